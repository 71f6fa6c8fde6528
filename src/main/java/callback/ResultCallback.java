package callback;

/**
 * Receives a resource once it has been loaded.
 */
public interface ResultCallback<T> {

    void onResourceReady(Object resource);
}
