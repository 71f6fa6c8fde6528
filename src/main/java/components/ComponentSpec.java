package components;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Describes a component: the type it provides, whether it is the one instance of that type or
 * one of a set, what it takes from the container, and the factory that creates it.
 *
 * @param <T> the type the component provides
 */
public final class ComponentSpec<T> {
    public static final int VALUE = 0;
    public static final int SET = 1;

    public final Class<T> provides;
    public final int type;
    public final List<Requirement> requirements;
    public final InstanceFactory factory;

    public ComponentSpec(Class<T> provides, int type, List<Requirement> requirements, InstanceFactory factory) {
        this.provides = provides;
        this.type = type;
        this.requirements = Collections.unmodifiableList(new ArrayList<>(requirements));
        this.factory = factory;
    }

    public static <T> Builder<T> builder(Class<T> provides) {
        return new Builder<>(provides);
    }

    public static final class Builder<T> {
        public final Class<T> provides;
        // VALUE or SET
        public int type = VALUE;
        public InstanceFactory factory;
        public final List<Requirement> requirements = new ArrayList<>();

        public Builder(Class<T> provides) {
            this.provides = provides;
        }

        public Builder<T> add(Requirement requirement) {
            requirements.add(requirement);
            return this;
        }

        /**
         * @throws IllegalStateException when no factory was set
         */
        public ComponentSpec<T> build() {
            if (factory == null) {
                throw new IllegalStateException("Missing factory for " + provides.getName());
            }
            return new ComponentSpec<>(provides, type, requirements, factory);
        }
    }
}
