/*
 * Computes a file's MD5 as 32 lowercase hex characters. It uses one MessageDigest that is shared
 * by all calls and created once when the class loads.
 */
package com.bralazo.color.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {
    protected static char[] HEX_DIGITS = {'0', '1', '2', '3', '4', '5', '6', '7',
            '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    protected static MessageDigest digest = null;

    static {
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            LogUtil.debug("初始化失败，MessageDigest不支持MD5Util。");
        }
    }

    private static void appendHexByte(byte b, StringBuffer buf) {
        // The high four bits pick the first character and the low four bits the second, so byte
        // 0xAB gives "ab" and 0x05 gives "05".
        buf.append(HEX_DIGITS[(b & 0xf0) >> 4]);
        buf.append(HEX_DIGITS[b & 0xf]);
    }

    private static String toHex(byte[] bytes) {
        return toHexRange(bytes, 0, bytes.length);
    }

    private static String toHexRange(byte[] bytes, int begin, int len) {
        StringBuffer sbuffer = new StringBuffer(len * 2);

        int end = begin + len;
        for (int i = begin; i < end; i++) {
            appendHexByte(bytes[i], sbuffer);
        }
        return sbuffer.toString();
    }


    public static String md5File(File file) {
        InputStream is = null;
        try {
            is = new FileInputStream(file);
            byte[] buffer = new byte[1024];
            int read = 0;
            // Reads up to 1024 bytes at a time until read returns -1 at the end of the file.
            while ((read = is.read(buffer)) > 0) {
                digest.update(buffer, 0, read);
            }
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // digest() also resets the shared digest, so the next call starts fresh. After an
        // IOException the hash covers only the bytes read so far.
        return toHex(digest.digest());
    }

}
