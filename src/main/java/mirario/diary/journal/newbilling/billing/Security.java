package mirario.diary.journal.newbilling.billing;

import android.text.TextUtils;
import android.util.Base64;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

import logging.Logger;

/**
 * Checks that the store signed a purchase's data with the key of this app (RSA with SHA-1, as the
 * store signs purchases).
 */
public final class Security {

    /**
     * True only when signature is the store's signature of signedData under base64PublicKey.
     * Missing data or a signature that does not match gives false.
     *
     * @throws IOException when the key cannot be read as a base64 X.509 RSA public key
     */
    public static boolean verifyPurchase(String base64PublicKey, String signedData, String signature) throws IOException {
        if (TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature)) {
            Logger.warn("Purchase verification failed: missing data.");
            return false;
        }
        PublicKey key;
        try {
            byte[] encodedKey = Base64.decode(base64PublicKey, Base64.DEFAULT);
            key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(encodedKey));
        } catch (IllegalArgumentException | GeneralSecurityException e) {
            throw new IOException("Invalid key specification", e);
        }
        try {
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(key);
            verifier.update(signedData.getBytes(StandardCharsets.UTF_8));
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (IllegalArgumentException | GeneralSecurityException e) {
            // A signature that is not base64 or not an RSA signature does not match.
            Logger.warn(e, "Purchase verification failed");
            return false;
        }
    }
}
