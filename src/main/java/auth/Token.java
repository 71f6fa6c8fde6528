/*
 * Wraps one token string as a value whose equality, hash and string form all depend only on that
 * string.
 */
package auth;

import com.google.android.gms.common.internal.Objects;

import java.util.Arrays;

public final class Token {
    public Token(String token) {
        this.token = token;
    }

    @Override
    public final boolean equals(Object obj) {
        if (!(obj instanceof Token))
            return false;
        Token newToken = (Token) obj;
        return Objects.equal(token, newToken.token);
    }

    @Override
    public final int hashCode() {
        // Hashing a one-element array keeps the hash consistent with equals; a null token hashes
        // to 31 (31 * 1 + 0).
        return Arrays.hashCode(new Object[]{token});
    }

    @Override
    public final String toString() {
        Objects.ToStringHelper helper = Objects.toStringHelper(this);
        helper.add("token", token);
        return helper.toString();
    }

    public String token;
}
