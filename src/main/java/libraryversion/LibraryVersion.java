package libraryversion;

/**
 * The name and version of a library, as a user agent names it.
 */
public abstract class LibraryVersion {

    public abstract String getLibraryName();

    public abstract String getVersion();
}
