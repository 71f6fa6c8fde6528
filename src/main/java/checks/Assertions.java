package checks;

/**
 * Checks of conditions the code relies on; a broken one is a fault in the program.
 */
public final class Assertions {

    private Assertions() {
    }

    /**
     * @throws AssertionError with the message when the condition does not hold
     */
    public static void assertTrue(boolean condition, String message) {
        if (!condition) {
            throw new AssertionError(message);
        }
    }
}
