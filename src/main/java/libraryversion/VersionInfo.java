package libraryversion;

/**
 * Tells which libraries, in which versions, the app runs with.
 */
public interface VersionInfo {

    /**
     * The libraries as "name/version" entries separated by spaces.
     */
    String getUserAgent();
}
