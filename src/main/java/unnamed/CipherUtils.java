package unnamed;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-128/CBC keyed by the SHA-256 of the given key string (first half key, second half IV), so
 * the same key and text always give the same result: the passcode check re-encrypts the input
 * and compares it with the stored value.
 */
public class CipherUtils {

    /** Base64 of the encrypted UTF-8 text, or null on failure. */
    public static String encrypt(String key, String plain) {
        try {
            byte[] out = getCipher(key, Cipher.ENCRYPT_MODE).doFinal(plain.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            return null;
        }
    }

    /** A cipher for streams (Cipher.ENCRYPT_MODE or Cipher.DECRYPT_MODE). */
    public static Cipher getCipher(String key, int mode) throws GeneralSecurityException {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(digest, 0, 16, "AES"), new IvParameterSpec(digest, 16, 16));
        return cipher;
    }
}
