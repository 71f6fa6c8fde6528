package measurement;

/**
 * A configuration value with its key and the value it has when none is set.
 */
public final class FlagOption {
    public final String key;
    public final Object defaultValue;

    public FlagOption(String key, Object defaultValue) {
        this.key = key;
        this.defaultValue = defaultValue;
    }

    // A null value stands for one that is not set.
    public Object getValue(Object value) {
        return value != null ? value : defaultValue;
    }
}
