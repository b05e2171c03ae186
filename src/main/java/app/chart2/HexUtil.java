/*
 * Converts bytes to hex text by looking up each half-byte in a digit table; null input gives null.
 */
package app.chart2;

/**
 * Hex text of bytes, two upper-case digits per byte.
 */
public class HexUtil {

    private static final char[] DIGITS = "0123456789ABCDEF".toCharArray();

    public static String byteArrayToHexString(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        char[] out = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            // The mask removes the sign bits the shift keeps: for a negative byte like 0xAB the
            // shift gives 0xFA, the mask gives 0x0A, and the digit is A.
            out[i * 2] = DIGITS[(bytes[i] >> 4) & 0x0F];
            out[i * 2 + 1] = DIGITS[bytes[i] & 0x0F];
        }
        return new String(out);
    }
}
