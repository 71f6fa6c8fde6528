/*
 * Factory methods that describe LibraryVersion components for the component container.
 * libraryComponent fixes the name and version now and serves that entry through a ValueFactory.
 * contextLibraryComponent instead declares a Context requirement and leaves reading the version to
 * ContextVersionComponent when the container creates the instance.
 */
package libraryversion;

import android.content.Context;

import components.ComponentSpec;
import components.Requirement;
import components.ValueFactory;

public final class VersionComponents {
    public interface VersionExtractor<T> {
        String extract(T value);
    }

    /**
     * The entry is built eagerly, so a null name or version throws here rather than when the
     * component is resolved.
     */
    public static ComponentSpec<?> libraryComponent(String libraryName, String version) {
        LibraryVersionEntry libraryVersionEntry = new LibraryVersionEntry(libraryName, version);

        ComponentSpec.Builder versionBuilder = ComponentSpec.builder(LibraryVersion.class);
        versionBuilder.type = 1;
        versionBuilder.factory = new ValueFactory(libraryVersionEntry);
        return versionBuilder.build();
    }

    public static ComponentSpec<?> contextLibraryComponent(String libraryName, VersionExtractor<Context> versionExtractor) {
        ComponentSpec.Builder extractor = ComponentSpec.builder(LibraryVersion.class);
        extractor.type = 1;
        extractor.add(new Requirement(Context.class, 1, 0));
        extractor.factory = new ContextVersionComponent(libraryName, versionExtractor);
        return extractor.build();
    }
}
