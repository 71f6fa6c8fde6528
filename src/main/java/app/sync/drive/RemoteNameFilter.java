package app.sync.drive;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Set;

/**
 * Accepts the local pictures whose names are not on Drive yet.
 */
public final class RemoteNameFilter implements FilenameFilter {
    public final Set<String> remoteNames;

    public RemoteNameFilter(Set<String> remoteNames) {
        this.remoteNames = remoteNames;
    }

    @Override
    public final boolean accept(File dir, String name) {
        return !remoteNames.contains(name);
    }
}
