package components;

import java.util.Set;

/**
 * Hands out the instances of the components it holds, by the type they provide.
 */
public interface Container {

    /**
     * The one instance provided for the type, or null when no component provides it.
     */
    <T> T get(Class<T> type);

    /**
     * Every instance that components add to the set of the type; empty when there are none.
     */
    <T> Set<T> setOf(Class<T> type);
}
