package components;

/**
 * A type that a component takes from the container.
 */
public final class Requirement {
    public static final int OPTIONAL = 0;
    public static final int REQUIRED = 1;
    public static final int SET = 2;

    public final Class<?> type;
    // OPTIONAL, REQUIRED or SET: SET asks for every instance added to the type's set
    public final int kind;
    // 0: the instance itself is handed in
    public final int injection;

    public Requirement(Class<?> type, int kind, int injection) {
        this.type = type;
        this.kind = kind;
        this.injection = injection;
    }
}
