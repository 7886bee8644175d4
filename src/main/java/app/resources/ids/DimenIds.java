package app.resources.ids;

public abstract class DimenIds {
    public static final int dimenId;

    static {
        // Id is fixed once in the static initializer and read as int.
        dimenId = 0x7f0702ca;
    }
}
