package measurement;

/**
 * The configuration values that measurement reads.
 */
public final class Flags {
    // set per app instance; unset it is null
    public static final FlagOption PER_APP_FLAG = new FlagOption("measurement.per_app_flag", null);

    private Flags() {
    }
}
