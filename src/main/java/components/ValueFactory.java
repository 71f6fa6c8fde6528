package components;

/**
 * Gives a value that exists before the container does.
 */
public final class ValueFactory implements InstanceFactory {
    public final Object value;

    public ValueFactory(Object value) {
        this.value = value;
    }

    @Override
    public Object create(Container container) {
        return value;
    }
}
