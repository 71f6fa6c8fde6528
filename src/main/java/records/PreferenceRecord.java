package records;

/** One value of a preference store and the key it is stored under. */
public final class PreferenceRecord {

    public final String key;
    public final String value;

    public PreferenceRecord(String key, String value) {
        this.key = key;
        this.value = value;
    }

    @Override
    public String toString() {
        return key + "=" + value;
    }
}
