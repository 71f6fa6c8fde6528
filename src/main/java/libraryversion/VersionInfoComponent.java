/*
 * Creates the UserAgentInfo component from every LibraryVersion the container resolves. Each
 * instance is paired with one process-wide TaskCallback registrar that all created instances
 * share.
 */
package libraryversion;

import java.util.Set;

import components.Container;
import components.InstanceFactory;
import components.RestrictedContainer;

public final class VersionInfoComponent implements InstanceFactory {
    public static final VersionInfoComponent INSTANCE = new VersionInfoComponent();

    @Override
    public final Object create(Container container) {
        Set<LibraryVersion> resolved = ((RestrictedContainer) container).setOf(LibraryVersion.class);
        // Lazily creates the shared registrar with double-checked locking.
        TaskCallback taskCallback = TaskCallback.instance;
        // The volatile field lets the unlocked read see a fully built object, and the second read
        // inside the lock stops two threads from each creating one. Kind 0 gives the registrar a
        // HashSet target.
        if (taskCallback == null) {
            synchronized (TaskCallback.class) {
                taskCallback = TaskCallback.instance;
                if (taskCallback == null) {
                    taskCallback = new TaskCallback(0);
                    TaskCallback.instance = taskCallback;
                }
            }
        }
        return new UserAgentInfo(resolved, taskCallback);
    }
}
