/*
 * An unchecked exception that carries an integer code set at construction and no message.
 */
package app.crypto;

public class ErrorCodeException extends RuntimeException {

    public int code;

    public ErrorCodeException(int errorCode) {
        this.code = errorCode;
    }
}
