package core;

/**
 * Unchecked, so callers need not declare it.
 */
public class ResultException extends java.lang.RuntimeException {
    /**
     * Constructs an instance of
     * {@code ResultException} with the specified detail message.
     *
     * @param msg the detail message.
     */
    public ResultException(String msg) {
        super(msg);
    }

    public ResultException(String msg, Throwable cause) {
        // Keeps the cause so its stack trace is reported along with this one.
        super(msg, cause);
    }
}
