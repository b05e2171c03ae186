package app.chart2;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import app.log.Logger;

/**
 * Encodes a short text (a request token) with a key: AES/ECB/PKCS5Padding under the first 16 bytes
 * of MD5(key), as hex text. Returns null when it fails.
 */
public class CryptoUtil {

    public static String encode(String text, String key) {
        try {
            byte[] keyBytes = MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8));
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyBytes, "AES"));
            return HexUtil.byteArrayToHexString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            Logger.error("CryptoUtil", "encode failed: " + e);
            return null;
        }
    }
}
