package store;

/** Thrown when a store holds no value under the key asked for. */
public class StoreException extends Exception {

    public StoreException(String message) {
        super(message);
    }
}
