/*
 * Hashes a byte array with MD5 and formats the digest as hex text, which PayParams.sign uses for
 * its signature.
 */
package app.media;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HashUtil {
    /**
     * MD5 of the bytes as 32 lower-case hex digits.
     */
    public static String hashHex(byte[] bytes) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
                // Masking with 0xff stops a negative byte from sign-extending, so byte -1 prints
                // as ff and never as a longer value.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
