/*
 * Encrypts and decrypts text with AES-CBC under a key derived from a passphrase. The IV is packed
 * with the ciphertext, so decrypt needs only the passphrase. key() supplies the fixed passphrase,
 * which a_2Test also uses to build its stored values.
 */
package crypto;

import android.util.Base64;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES in CBC mode. The stored text is Base64 of a random 16-byte IV followed by the ciphertext.
 */
public class Crypto {
    /**
     * cipher hashes this text with MD5, so a passphrase of any length gives a 16-byte key.
     */
    public static String key() {
        return "YOUR_STORE_KEY_PLACEHOLDER";
    }

    public static String encrypt(String key, String text) throws Exception {
        byte[] iv = new byte[16];
        // A fresh random IV on each call means the same text encrypts to different output each
        // time.
        new SecureRandom().nextBytes(iv);
        byte[] sealed = cipher(Cipher.ENCRYPT_MODE, key, iv).doFinal(text.getBytes("UTF-8"));
        // Layout: bytes 0 to 15 are the IV, then the ciphertext. For example, the 9 bytes of
        // "secret-42" pad to 16, so out is 32 bytes long and its Base64 is 44 characters.
        byte[] out = new byte[iv.length + sealed.length];
        System.arraycopy(iv, 0, out, 0, iv.length);
        System.arraycopy(sealed, 0, out, iv.length, sealed.length);
        return Base64.encodeToString(out, Base64.NO_WRAP);
    }

    public static String decrypt(String key, String text) throws Exception {
        byte[] in = Base64.decode(text, Base64.NO_WRAP);
        // The first 16 bytes are the IV and the rest is decrypted. Input shorter than 16 bytes
        // gives a negative length, and doFinal then throws.
        Cipher cipher = cipher(Cipher.DECRYPT_MODE, key, Arrays.copyOf(in, 16));
        return new String(cipher.doFinal(in, 16, in.length - 16), "UTF-8");
    }

    private static Cipher cipher(int mode, String key, byte[] iv) throws Exception {
        // The key text is hashed to the 16 bytes that AES-128 takes.
        byte[] keyBytes = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(keyBytes, "AES"), new IvParameterSpec(iv));
        return cipher;
    }
}
