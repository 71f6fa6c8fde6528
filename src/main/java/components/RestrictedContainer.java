package components;

import java.util.Set;

/**
 * What a component's factory sees of the container: only the types the component declared as
 * requirements.
 */
public final class RestrictedContainer implements Container {
    public final ComponentSpec<?> spec;
    public final Container container;

    public RestrictedContainer(ComponentSpec<?> spec, Container container) {
        this.spec = spec;
        this.container = container;
    }

    @Override
    public <T> T get(Class<T> type) {
        check(type, false);
        return container.get(type);
    }

    @Override
    public <T> Set<T> setOf(Class<T> type) {
        check(type, true);
        return container.setOf(type);
    }

    // A set requirement allows setOf only; any other allows get only.
    private void check(Class<?> type, boolean set) {
        for (Requirement requirement : spec.requirements) {
            if (requirement.type == type && (requirement.kind == Requirement.SET) == set) {
                return;
            }
        }
        throw new IllegalArgumentException(spec.provides.getName() + " did not declare " + type.getName()
                + (set ? " as a set requirement" : " as a requirement"));
    }
}
