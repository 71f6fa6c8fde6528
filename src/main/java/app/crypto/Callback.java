package app.crypto;

/**
 * Single-method listener that receives one result value of type T.
 */
public interface Callback<T> {

    /**
     * Notifies for a result value change.
     *
     * @param response a value
     */
    void onResult(T response);
}
