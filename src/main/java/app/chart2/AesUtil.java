/*
 * Encrypts text with AES (ECB mode, PKCS7 padding) through the Bouncy Castle provider into a hex
 * string, and decrypts such hex back to UTF-8 text. Each public method first calls initialize so
 * the "BC" provider is registered, then builds a fresh Cipher from a key read from a system
 * property. The two encode methods differ only in which key property they read. Exceptions are
 * caught and printed: the encode methods then return an empty string, while decode returns null.
 */
package app.chart2;

import java.security.Security;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.util.encoders.Hex;

import app.debugoptions.DebugFlags;
import app.log.Logger;

public class AesUtil {
    /**
     * Set once the provider has been added, so later calls to initialize do not register another
     * provider instance.
     */
    public static boolean initialized;


    /** 初始化java算法庫  */
    public static void initialize() {
        if (initialized) {
            return;
        }
        // Cipher.getInstance below names the provider "BC", so this registration must happen
        // before any cipher lookup, or the lookup throws and the call returns its failure value.
        Security.addProvider(new BouncyCastleProvider());
        initialized = true;
    }

    /**
     * The key is read on every call, so changing the property affects later calls. Its bytes
     * become the raw AES key, and AES accepts only 16, 24 or 32 bytes; any other length makes
     * cipher.init throw.
     */
    private static String getKey() {
        return System.getProperty("app.aesKey", "REPLACE_WITH_AES_KEY");
    }

    /**
     * Same as getKey but for a separate property; only Aes256QuoteEncode uses this key.
     */
    private static String getQuoteKey() { return System.getProperty("app.aesQuoteKey", "REPLACE_WITH_QUOTE_KEY");}

    /**
     * Aes256 加密
     * @param inputTarget 原文
     * @return    加密結果的十六進制字串，失敗時為空字串
     */
    public static String Aes256Encode(String inputTarget) {
        if (DebugFlags.legacyFlag.isEnabled()) {
            Logger.debug(DebugFlags.legacyFlag.tag, "AESUtil Aes256Encode Key: ****");
        }
        // Remains the empty string if any step in the try block throws.
        String result = "";
        AesUtil.initialize();
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS7Padding", "BC");
            // getBytes() here uses the platform default charset, while the plaintext below is
            // encoded explicitly as UTF-8.
            SecretKey mSecretKey = new SecretKeySpec(getKey().getBytes(), "AES");
            cipher.init(Cipher.ENCRYPT_MODE, mSecretKey);
            // PKCS7 always adds at least one byte of padding, so a 5-byte input pads to one
            // 16-byte block and a 16-byte input pads to two blocks.
            result = HexUtil.byteArrayToHexString(cipher.doFinal(inputTarget.getBytes("UTF-8")));
        } catch (Exception e) {
            e.printStackTrace();
        }
        Logger.debug("AESUtil", "1\nKey : ****\n" +
                "Aes256Encode : " + inputTarget + "\n" +
                " result : " + result);

        if (DebugFlags.legacyFlag.isEnabled()) {
            Logger.debug(DebugFlags.legacyFlag.tag, "AESUtil Aes256Encode Original Message: " + inputTarget);
            Logger.debug(DebugFlags.legacyFlag.tag, "AESUtil Aes256Encode Encrypted Message: " + result);
        }

        return result;
    }

    /**
     * Same steps as Aes256Encode but keyed with getQuoteKey. Its output cannot be read back by
     * Aes256Decode, which uses getKey.
     */
    public static String Aes256QuoteEncode(String inputTarget) {
        if (DebugFlags.legacyFlag.isEnabled()) {
            Logger.debug(DebugFlags.legacyFlag.tag, "AESUtil Aes256Encode Key: ****");
        }
        String result = "";
        AesUtil.initialize();
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS7Padding", "BC");
            SecretKey mSecretKey = new SecretKeySpec(getQuoteKey().getBytes(), "AES");
            cipher.init(Cipher.ENCRYPT_MODE, mSecretKey);
            result = HexUtil.byteArrayToHexString(cipher.doFinal(inputTarget.getBytes("UTF-8")));
        } catch (Exception e) {
            e.printStackTrace();
        }
        Logger.debug("AESUtil", "1\nKey : ****\n" +
                "Aes256Encode : " + inputTarget + "\n" +
                " result : " + result);

        if (DebugFlags.legacyFlag.isEnabled()) {
            Logger.debug(DebugFlags.legacyFlag.tag, "AESUtil Aes256Encode Original Message: " + inputTarget);
            Logger.debug(DebugFlags.legacyFlag.tag, "AESUtil Aes256Encode Encrypted Message: " + result);
        }

        return result;
    }
    /** Aes256 解密 */
    public static String Aes256Decode(String inputTarget) {
        // Null rather than an empty string on failure, so callers must check for null.
        String result = null;
        AesUtil.initialize();
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS7Padding", "BC");
            SecretKey mSecretKey = new SecretKeySpec(getKey().getBytes(), "AES");
            cipher.init(Cipher.DECRYPT_MODE, mSecretKey);
            // Invalid hex, a wrong key or bad padding all throw here, leaving result null.
            byte[] deCode = cipher.doFinal(Hex.decode(inputTarget));
            result = new String(deCode, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
