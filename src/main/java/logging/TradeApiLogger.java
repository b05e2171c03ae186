/*
 * Writes trade API traffic to the debug log. logRequest numbers each request and prints its URL,
 * its body and, when decoding succeeds, the decrypted body; logResponse prints the reply under the
 * same number. Callers pass the number returned by logRequest to logResponse to pair the two.
 */
package logging;

import app.chart2.AesUtil;
import app.log.Logger;

public class TradeApiLogger extends RequestCounter {

    public TradeApiLogger(boolean enabled) {
        super(enabled);
    }

    public TradeApiLogger(boolean enabled, String tag) {
        super(enabled, tag);
    }

    public int logRequest(String urlString, String requestBodyString) {
        // Counted before the enabled check, so numbers keep increasing while logging is off.
        int requestNumber = this.incrementAndGetCallCount();
        if (!enabled) {
            return requestNumber;
        }

        Logger.debug(tag, "//--------------------------------------(Trade API Request)---------------------------------------//");
        Logger.debug(tag, "-----> Request #" + requestNumber);
        Logger.debug(tag, "---> URL      : " + urlString);
        Logger.debug(tag, "---> Body     : " + requestBodyString);

        String decrypted = null;
        // Any exception from decoding leaves decrypted null, so a body that fails to decode only
        // skips the decrypted line.
        try {
            decrypted = AesUtil.Aes256Decode(requestBodyString);
        } catch (Exception ignored) {
        } // No need to print anything if there is an error
        if (decrypted != null) {
            Logger.debug(tag, "-> (decrypted): " + decrypted);
        }

        return requestNumber;
    }

    public void logResponse(String response, int requestNumber) {
        if (!enabled) {
            return;
        }
        Logger.debug(tag, "<--- Response #" + requestNumber);
        Logger.debug(tag, response);
        Logger.debug(tag, "//------------------------------------------------------------------------------------------------//");
    }
}
