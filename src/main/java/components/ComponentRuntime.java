/*
 * Matches specs by provided class and by VALUE or SET kind, then creates each instance lazily
 * through a cache keyed by spec. Each factory gets a RestrictedContainer over this runtime, so its
 * lookups re-enter get or setOf and may build further components.
 */
package components;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The container that holds the components: each is created once, when first asked for, and its
 * factory sees the container restricted to the component's requirements.
 */
public final class ComponentRuntime implements Container {
    public final List<ComponentSpec<?>> specs;
    private final Map<ComponentSpec<?>, Object> instances = new HashMap<>();

    public ComponentRuntime(List<ComponentSpec<?>> specs) {
        this.specs = specs;
    }

    @Override
    public <T> T get(Class<T> type) {
        for (ComponentSpec<?> spec : specs) {
            // Class identity, not assignability: a spec providing a subclass never answers for its
            // supertype, and the first match in list order wins.
            if (spec.provides == type && spec.type == ComponentSpec.VALUE) {
                return type.cast(instance(spec));
            }
        }
        return null;
    }

    @Override
    public <T> Set<T> setOf(Class<T> type) {
        Set<T> set = new LinkedHashSet<>();
        for (ComponentSpec<?> spec : specs) {
            if (spec.provides == type && spec.type == ComponentSpec.SET) {
                set.add(type.cast(instance(spec)));
            }
        }
        return Collections.unmodifiableSet(set);
    }

    /**
     * The lock is reentrant, so a factory asking for another component on the same thread
     * proceeds; a null from a factory is not cached and runs again.
     */
    private synchronized Object instance(ComponentSpec<?> spec) {
        Object instance = instances.get(spec);
        if (instance == null) {
            instance = spec.factory.create(new RestrictedContainer(spec, this));
            instances.put(spec, instance);
        }
        return instance;
    }
}
