/*
 * Builds a user-agent string from library versions. The set passed in is formatted once at
 * construction. On each getUserAgent call, the versions held in the shared registrar's set are
 * appended to it.
 */
package libraryversion;

import java.util.Collections;
import java.util.Iterator;
import java.util.Set;

public final class UserAgentInfo implements VersionInfo {
    public final String baseAgent;
    public final TaskCallback store;

    public UserAgentInfo(Set<LibraryVersion> versions, TaskCallback libraryVersionRegistrar) {
        this.baseAgent = toAgentString(versions);
        this.store = libraryVersionRegistrar;
    }

    // Joins the versions as "name/version" entries separated by spaces.
    public static String toAgentString(Set<LibraryVersion> versions) {
        StringBuilder builder = new StringBuilder();
        Iterator<LibraryVersion> iter = versions.iterator();
        // For {a/1, b/2} the result is "a/1 b/2"; the order follows the set's iterator, and an
        // empty set gives an empty string.
        while (iter.hasNext()) {
            LibraryVersion version = iter.next();
            builder.append(version.getLibraryName()).append('/').append(version.getVersion());
            if (iter.hasNext()) {
                builder.append(' ');
            }
        }
        return builder.toString();
    }

    @Override
    public final String getUserAgent() {
        TaskCallback store = this.store;
        Set<LibraryVersion> registered;
        synchronized ((Set) store.target) {
            registered = Collections.unmodifiableSet((Set<LibraryVersion>) store.target);
        }
        // With no registered versions only the base string is returned; otherwise base "a/1" and
        // registered {c/3} give "a/1 c/3".
        if (registered.isEmpty()) {
            return this.baseAgent;
        }
        TaskCallback current = this.store;
        Set<LibraryVersion> registeredNow;
        synchronized ((Set) current.target) {
            registeredNow = Collections.unmodifiableSet((Set<LibraryVersion>) current.target);
        }
        return this.baseAgent + ' ' + toAgentString(registeredNow);
    }
}
