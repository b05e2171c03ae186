/*
 * Holds the stock and broker codes shared across screens as mutable statics; formatBrokerCode
 * turns "12" into "0012" and returns unparseable input unchanged.
 */
package app.broker;

import android.annotation.SuppressLint;

public class BrokerCodeUtil {
    public static String stockCode = "1";
    public static String brokerCode = "1940";

    @SuppressLint("DefaultLocale")
    public static String formatBrokerCode(String str) {
        try {
            return String.format("%04d", Integer.parseInt(str));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return str;
    }
}
