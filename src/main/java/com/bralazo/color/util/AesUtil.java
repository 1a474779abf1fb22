/*
 * Decrypts payloads laid out as a 16-byte IV followed by ciphertext. It uses the key from
 * ColorAppManager's getNetKey, encoded as UTF-8, and passes the plaintext to FileUtil as text or
 * bytes.
 */
package com.bralazo.color.util;

import com.bralazo.color.ColorAppManager;
import crypto.aes.AesCipher;

import java.util.Arrays;

public class AesUtil {

    public static String decryptToString(byte[] data) throws Exception {

        if (data != null) {
            byte[] iv = Arrays.copyOfRange(data, 0, 16);
            // Everything after the first 16 bytes is ciphertext, so the input must hold at least
            // 16 bytes.
            byte[] source = Arrays.copyOfRange(data, 16, data.length);
            byte[] decryptedData = AesCipher.decrypt(getKey().getBytes("utf-8"), iv, source);
            if (decryptedData != null) {
                return FileUtil.decodeToString(decryptedData);
            }
        }
        // Null input or a null decrypt result gives an empty string here, while decryptToBytes
        // returns null.
        return "";
    }


    public static byte[] decryptToBytes(byte[] data) throws Exception {

        if (data != null) {
            byte[] iv = Arrays.copyOfRange(data, 0, 16);
            byte[] source = Arrays.copyOfRange(data, 16, data.length);
            byte[] decryptedData = AesCipher.decrypt(getKey().getBytes("utf-8"), iv, source);
            if (decryptedData != null) {
                return FileUtil.decode(decryptedData);
            }
        }
        return null;
    }


    private static String getKey() {
        return ColorAppManager.getInstance().getNetKey();
    }


}
