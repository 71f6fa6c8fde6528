package auth;

import com.google.android.gms.common.api.Status;

/**
 * The answer to a token request: a token, or the status that tells why there is none.
 */
public final class TokenResponse {
    public final String token;
    public final Status status;

    public TokenResponse(String token, Status status) {
        this.token = token;
        this.status = status;
    }
}
