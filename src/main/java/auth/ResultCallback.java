package auth;

/**
 * Receives the outcome of a token request: the token response, or a message telling why there is
 * none.
 */
public interface ResultCallback {

    void sendTokenResult(Object response);

    void onResult(String message);
}
