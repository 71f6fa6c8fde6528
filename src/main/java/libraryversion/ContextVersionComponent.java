/*
 * Builds a LibraryVersion entry whose version is read at creation time: create asks the container
 * for the Context, passes it to the stored extractor and pairs the result with the fixed library
 * name. A null name or version makes LibraryVersionEntry throw.
 */
package libraryversion;

import android.content.Context;

import components.Container;
import components.InstanceFactory;
import components.RestrictedContainer;

public final class ContextVersionComponent implements InstanceFactory {
    public final String libraryName;
    public final VersionComponents.VersionExtractor<Context> versionExtractor;

    public ContextVersionComponent(String libraryName, VersionComponents.VersionExtractor<Context> versionExtractor) {
        this.libraryName = libraryName;
        this.versionExtractor = versionExtractor;
    }

    @Override
    public final Object create(Container container) {
        String name = libraryName;
        String version = versionExtractor.extract((Context) ((RestrictedContainer) container).get(Context.class));
        return new LibraryVersionEntry(name, version);
    }
}
