/*
 * Keeps login-related settings in a private SharedPreferences store named PrefLogin and derives
 * account information from TradeLoginManager's login parameters. The account helpers strip
 * brackets and quotes from the list-shaped accountList and accountTypeList strings, then split
 * them on commas. Byte arrays such as the IV are stored as uppercase hex text through encodeBytes
 * and read back through decodeBytes. Each setter writes one key and commits synchronously, and
 * each getter returns a fixed default when its key is absent.
 */
package account;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.talrotia.android.iq.util.TradeLoginManager;
import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.external.utils.MainHelper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.UUID;

public class LoginPrefs {
    /**
     * Fetched once when the class loads; getSharedPreferences() fetches it again only if it is
     * null.
     */
    private static SharedPreferences prefs = AppUtils.context.getSharedPreferences("PrefLogin", Context.MODE_PRIVATE);

    /**
     * Replaces everything before the first hyphen of each account with the current user name, so
     * for user name U, 001-HKD becomes U-HKD. The output keeps the input's order and count.
     */
    public static List<String> accountListDisplayMapping(List<String> unmappedAccountList) {
        List<String> mappedList = new ArrayList<>();
        for (String account : unmappedAccountList) {
            int index = account.indexOf("-");
            String mappedAccount = MainHelper.getUserName() + account.substring(index);
            mappedList.add(mappedAccount);
        }
        return mappedList;
    }

    public static LinkedHashMap<String, String> accountListTypeMapping() {
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        // Removes [, ] and double quotes before splitting, so ["A-1","B-2"] yields A-1 and B-2.
        String[] accountList = TradeLoginManager.loginParams.get("accountList").replaceAll("\\[|\\]|\"", "").split(",");
        String[] accountTypeList = TradeLoginManager.loginParams.get("accountTypeList").replaceAll("\\[|\\]|\"", "").split(",");
        int i = 0;
        for (String account : accountList) {
            // Pairs accounts with types by position, in insertion order, and gives type C to any
            // account past the end of the type list. Accounts [A, B] with types [M] map to {A=M,
            // B=C}, and extra types are ignored.
            if (accountList.length != accountTypeList.length && i > accountTypeList.length - 1) {
                map.put(account, "C");
            } else {
                map.put(account, accountTypeList[i]);
            }
            i++;
        }
        return map;
    }



    /**
     * Reads two hex characters per byte, high nibble first, in either case, so "0aFF" gives {10,
     * -1}. An odd length or a non-hex character throws IllegalArgumentException.
     */
    public static byte[] decodeBytes(final String input) {
        final int len = input.length();
        if (len % 2 != 0)
            throw new IllegalArgumentException("hexBinary needs to be even-length: " + input);
        final byte[] out = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            final int h = hexDigitValue(input.charAt(i));
            final int l = hexDigitValue(input.charAt(i + 1));
            if (h == -1 || l == -1)
                throw new IllegalArgumentException("contains illegal character for hexBinary: " + input);
            out[i / 2] = (byte) (h * 16 + l);
        }
        return out;
    }

    public static String encodeBytes(final byte[] buf) {
        final StringBuilder result = new StringBuilder(2 * buf.length);
        for (final byte b : buf) {
            // Masking to 0..255 stops negative bytes from sign-extending, so -1 becomes 255 and is
            // written as FF.
            final int current = b & 0xff;
            result.append(HEX_DIGITS[current >> 4 & 0x0f]).append(HEX_DIGITS[current & 0x0f]);
        }
        return result.toString();
    }

    private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

    public static String getAccountIdCentaline() {
        // The first key is the first entry of accountList, because LinkedHashMap keeps insertion
        // order.
        return new ArrayList<String>(accountListTypeMapping().keySet()).get(0);
    }

    public static String getAccountNumByCCY(String currency) {
        try {
            String[] accountList = TradeLoginManager.loginParams.get("accountList").replaceAll("\\[|\\]|\"", "").split(",");
            for (int i = 0; i < accountList.length; i++) {
                // Matches by substring and returns the first account that contains the currency
                // text. It returns an empty string when nothing matches or parsing throws.
                if (!TextUtils.isEmpty(accountList[i]) && accountList[i].contains(currency)) {
                    return accountList[i];
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * Returns the last saved IV, or null if none was saved.
     */
    public static byte[] getLastIv() {
        byte[] iv = null;
        SharedPreferences prefs = getSharedPreferences();
        if (prefs != null) {
            String ivString = prefs.getString("LAST_USED_IV_SHARED_PREF_KEY", null);
            if (ivString != null) {
                // The value was stored by saveIv as hex; a malformed stored value makes
                // decodeBytes throw.
                iv = decodeBytes(ivString);
            }
        }
        return iv;
    }

    public static SharedPreferences getSharedPreferences() {
        if (prefs == null) {
            prefs = AppUtils.context.getSharedPreferences("PrefLogin", Context.MODE_PRIVATE);
        }
        return prefs;
    }

    public static String getUUid() {
        String uuid = getSharedPreferences().getString("UUID", "");
        // An empty stored value counts as missing, so a random UUID is created once and reused on
        // later calls.
        if (uuid.equals("")) {
            uuid = UUID.randomUUID().toString();
            SharedPreferences.Editor editor = getSharedPreferences().edit();
            editor.putString("UUID", uuid);
            // commit() writes synchronously, so the value is persisted before the method returns.
            editor.commit();
        }
        return uuid;
    }

    public static void saveBinded(boolean binded) {
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putBoolean("prevBinded", binded);
        editor.commit();
    }

    /**
     * Saves the IV as a hex string.
     */
    public static void saveIv(byte[] iv) {
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putString("LAST_USED_IV_SHARED_PREF_KEY", encodeBytes(iv));
        editor.commit();
    }

    public static void saveTouchToken(String token) {
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putString("touchIdToken", token);
        editor.commit();
    }

    public static void setDeviceBoundToken(String token) {
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putString("boundDeviceToken", token);
        editor.commit();
    }

    public static void setIsTouchIdBound(boolean ifNeed) {
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putBoolean("touchIdBinded", ifNeed);
        editor.commit();
    }

    public static void setNeverAskId(boolean ifNeed) {
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putBoolean("neverAskId", ifNeed);
        editor.commit();
    }

    private static int hexDigitValue(char ch) {
        if ('0' <= ch && ch <= '9')
            return ch - '0';
        if ('A' <= ch && ch <= 'F')
            return 10 + (ch - 'A');
        if ('a' <= ch && ch <= 'f')
            return 10 + (ch - 'a');
        // Tells decodeBytes that the character is not a hex digit.
        return -1;
    }

    public static String getDeviceBoundToken() {
        return getSharedPreferences().getString("boundDeviceToken", "");
    }

    public static boolean getNeverAskId() {
        return getSharedPreferences().getBoolean("neverAskId", false);
    }

    public static String getTouchToken() {
        return getSharedPreferences().getString("touchIdToken", "");
    }

    public static boolean isBinded() {
        return getSharedPreferences().getBoolean("prevBinded", false);
    }

    public static boolean isTouchIdBound() {
        return getSharedPreferences().getBoolean("touchIdBinded", false);
    }
}
