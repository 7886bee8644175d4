package app.resources.ids;

public abstract class AttrIds {
    public static final int firstAttrId;
    public static final int secondAttrId;

    static {
        firstAttrId  = 0x7f010020;
        // Ids are fixed once in the static initializer and read as plain ints.
        secondAttrId = 0x7f010021;
    }
}
