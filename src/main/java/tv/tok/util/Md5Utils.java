/*
 * Computes MD5 digests as lowercase hexadecimal text, returning an empty string for null input or
 * when the MD5 algorithm is unavailable.
 */
package tv.tok.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5-related utilities
 */
public class Md5Utils {

    public static String md5String(String str) {
        if (str == null) {
            return "";
        }
        // The string's bytes come from the platform default charset.
        return md5Hex(str.getBytes());
    }

    public static String md5Hex(byte[] data) {
        if (data == null) {
            return "";
        }
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(data);
            byte[] md5 = digest.digest();
            StringBuilder builder = new StringBuilder();
            for (byte b : md5) {
                // Masking with 0xFF stops sign extension, so byte -1 gives ff and not ffffffff.
                // The padding turns 0x0a into 0a, so 16 digest bytes always make 32 characters.
                String hex = Integer.toHexString(b & 0xFF);
                while (hex.length() < 2) {
                    hex = "0" + hex;
                }
                builder.append(hex);
            }
            return builder.toString();
        }
        catch (NoSuchAlgorithmException error) {
            error.printStackTrace();
            return "";
        }
    }
}
