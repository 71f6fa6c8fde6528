/*
 * Immutable value holding a library name and its version string, both of which must be non-null.
 */
package libraryversion;

public final class LibraryVersionEntry extends LibraryVersion {
    public final String libraryName;
    public final String version;

    public LibraryVersionEntry(String libraryName, String version) {
        // Both checks throw NullPointerException during construction, so the getters, equals and
        // hashCode never see null fields.
        if (libraryName == null) {
            throw new NullPointerException("Null libraryName");
        }
        this.libraryName = libraryName;
        if (version == null) {
            throw new NullPointerException("Null version");
        }
        this.version = version;
    }

    @Override
    public final String getLibraryName() {
        return this.libraryName;
    }

    @Override
    public final String getVersion() {
        return this.version;
    }

    @Override
    public final String toString() {
        return "LibraryVersion{libraryName=" + this.libraryName + ", version=" + this.version + "}";
    }

    @Override
    public final boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // Equality accepts any LibraryVersion and compares through its getters, so an entry of
        // another subclass with the same name and version counts as equal.
        if (!(o instanceof LibraryVersion)) {
            return false;
        }
        LibraryVersion other = (LibraryVersion) o;

        return this.libraryName.equals(other.getLibraryName()) && this.version.equals(other.getVersion());
    }

    @Override
    public final int hashCode() {
        // Mixes the name hash with the constant 1000003 before combining it with the version hash,
        // so swapping name and version generally changes the result; it uses the same two fields
        // as equals.
        return ((this.libraryName.hashCode() ^ 1000003) * 1000003) ^ this.version.hashCode();
    }
}
