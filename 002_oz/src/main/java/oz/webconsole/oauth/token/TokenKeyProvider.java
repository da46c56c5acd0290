package oz.webconsole.oauth.token;

import java.security.MessageDigest;
import java.security.SecureRandom;

import oz.webconsole.oauth.common.exception.OAuthError;

/**
 * Makes a fresh random key value: 32 lowercase hex digits (an MD5 digest of random bytes).
 */
public class TokenKeyProvider {

    private static final char[] HEX = "0123456789abcdef".toCharArray();
    private static final SecureRandom random = new SecureRandom();

    public String generateValue() throws OAuthError {
        byte[] seed = new byte[32];
        random.nextBytes(seed);
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest(seed);
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                sb.append(HEX[(b >> 4) & 0x0f]).append(HEX[b & 0x0f]);
            }
            return sb.toString();
        } catch (Exception e) {
            throw OAuthError.create("server_error", "OAuth token key cannot be generated: " + e.getMessage(), 1000007);
        }
    }
}
