/*
 * Encrypts text with DESede in ECB mode without padding and returns it as a URL-encoded string.
 * The input is space-padded to a multiple of 8 bytes and encrypted through one shared Cipher. The
 * result is mapped byte-for-char via ISO-8859-1 and then URL-encoded as UTF-8.
 */
package app.log;

import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class TripleDesEncryptor {

    private static byte[] keyData = "YOUR_24_BYTE_DESEDE_KEY_".getBytes();
    private static Key key;
    private static Cipher cipher;

    static {
        try {
            // Created once at class load. If the algorithm or padding is unavailable, the error is
            // printed and cipher stays null, so every later encryption fails.
            cipher = Cipher.getInstance("DESede/ECB/NoPadding");
        }
        catch (NoSuchPaddingException e) {
            System.err.println("No such padding method");
            System.err.println(e.getMessage());
        }
        catch (NoSuchAlgorithmException e) {
            System.err.println("No such algorithm");
            System.err.println(e.getMessage());
        }
    }

    private static String padToBlockSize(String clearText) {
        StringBuffer sb = new StringBuffer();
        if (clearText == null) {
            return null;
        }
        sb.append(clearText);
        int expectedDivisible = 8; // DESede requires
        int p = 0;
        int byteLength = clearText.getBytes().length;
        // NoPadding needs whole 8-byte blocks. Example: "hello" is 5 bytes, so p = 3 and three
        // spaces make 8; "12345678" needs none.
        if (byteLength % expectedDivisible != 0) p = expectedDivisible - byteLength % expectedDivisible;
        for (int i = 0; i < p; i++) {
            sb.append(" ");
        }
        return sb.toString();
    }

    public static String encryptString(String s)   {
        try {
            byte[] buffer = getEncryptedData(s, keyData);
            // ISO-8859-1 maps each byte to one char, so URL-encoding as UTF-8 turns bytes 0x80 and
            // above into two escapes; for example, 0xE9 becomes %C3%A9.
            String strResult = new String(buffer, "ISO-8859-1");
            return URLEncoder.encode(strResult, "UTF-8");
        }catch (Exception e){
            // Any failure, including a null encryption result or null input, becomes null.
            return null;
        }
    }

    /**
     * Synchronized because the key and cipher are shared statics re-initialised on every call.
     */
    public static synchronized byte[] getEncryptedData(String clearText, byte[] keyData) {
        try {
            key = new SecretKeySpec(keyData, "DESede");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            // A null clearText makes padToBlockSize return null, and getBytes then throws
            // NullPointerException, which none of the catches below handle.
            byte[] clearTextBuffer = padToBlockSize(clearText).getBytes();
            return cipher.doFinal(clearTextBuffer);
        }
        catch (InvalidKeyException ie) {
            System.err.println("Error in performing password encryption");
            System.err.println("Invalid key is given to Cipher.init");
            System.err.println(ie.getMessage());
        }
        catch (BadPaddingException pe) {
            pe.printStackTrace(System.err);
        }
        catch (IllegalBlockSizeException ibe) {
            ibe.printStackTrace(System.err);
        }
        return null;
    }



}
