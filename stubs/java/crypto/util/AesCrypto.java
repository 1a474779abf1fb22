/**
 * Stand-in for the crypto.util.AesCrypto library class (not served): AES/CBC/PKCS5Padding through
 * javax.crypto, key and IV given as text (UTF-8 bytes). Only the member the app calls
 * (ColorAppManager.getNetKey) is here. Gives null when the data does not decrypt.
 */
package crypto.util;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCrypto {

    public static byte[] decrypt(String key, String iv, byte[] data) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
                    new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8)));
            return cipher.doFinal(data);
        } catch (GeneralSecurityException e) {
            return null;
        }
    }
}
