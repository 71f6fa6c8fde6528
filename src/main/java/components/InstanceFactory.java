package components;

/**
 * Creates the instance of a component, taking what it needs from the container.
 */
public interface InstanceFactory {
    Object create(Container container);
}
