/*
 * Hashes the text's UTF-8 bytes with MD5 and builds the hex text one byte at a time.
 */
package app.log;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 of a text (UTF-8) as 32 lower-case hex digits; "" when MD5 is not available.
 */
public class Md5Utils {

    public static String getMD5Str(String str) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // The 0xff mask stops a negative byte from printing as ffffff plus its digits.
                String hex = Integer.toHexString(b & 0xff);
                // toHexString drops a leading zero, so 0x0A gives "a"; a '0' is prepended to keep
                // two digits per byte.
                if (hex.length() < 2) {
                    sb.append('0');
                }
                sb.append(hex);
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            Logger.error("Md5Utils", e.getMessage());
            return "";
        }
    }
}
