/*
 * Each constant's key is its name; LAST_TIME_AD's value is the clock time when the enum class
 * loaded.
 */
package app.settings;

public enum PrefKey implements KeyedValue {

    LAST_TIME_AD(System.currentTimeMillis());

    private final Object value;

    private PrefKey(Object value) {
        this.value = value;
    }

    @Override
    public Object getValue() {
        return value;
    }

    @Override
    public String getKey() {
        return name();
    }
}
