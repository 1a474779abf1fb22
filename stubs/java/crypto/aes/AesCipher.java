/**
 * Stand-in for the crypto.aes.AesCipher library class (not served): AES/CBC/PKCS5Padding through
 * javax.crypto. Only the member the app calls (AesUtil) is here. Gives null when the data does not
 * decrypt (AesUtil takes a null result as a corrupt file).
 */
package crypto.aes;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher {

    public static byte[] decrypt(byte[] key, byte[] iv, byte[] data) throws Exception {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
            return cipher.doFinal(data);
        } catch (GeneralSecurityException e) {
            return null;
        }
    }
}
