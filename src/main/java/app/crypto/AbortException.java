/*
 * An unchecked exception type with no message, cause or extra state.
 */
package app.crypto;

public class AbortException extends RuntimeException {
}
