package app.trade.request;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.android.volley.Response;
import com.talrotia.centaline.android.R;
import com.talrotia.library.external.utils.AuxiliaryUtil;

/**
 * Plain-text gateway calls of the older order tickets: the reply string goes straight to the
 * caller's listener (max quantity as JSON "max_qty") or to a Handler (holding quantity).
 */
public class MaxQtyApi {

    /**
     * Max quantity for one side ("B"/"S") of a stock at a price; optional exchange and condition.
     */
    public static void sendMaxQtyRequest(Response.Listener<String> listener, Response.ErrorListener errorListener,
                                         String sessionId, String side, String exchangeCode, String stockCode,
                                         String price, String condition) {
        Context context = AuxiliaryUtil.getGlobalContext();
        if (context == null) {
            return;
        }
        GatewayRequest.sendRequest(listener, errorListener,
                context.getString(R.string.trade_url) + context.getString(R.string.max_qty_url), true,
                sessionId, side, exchangeCode, stockCode, price, condition);
    }

    /**
     * Portfolio holding of one stock for the quote page: the reply JSON goes to the handler as a
     * Message (what 0, obj = reply) and an empty reply or error as what 1.
     */
    public static void sendQuoteAPIPortfolioHolding(final Handler handler, String key, String value) {
        Context context = AuxiliaryUtil.getGlobalContext();
        if (context == null || handler == null) {
            return;
        }
        GatewayRequest.sendRequest(response -> {
                    Message msg = handler.obtainMessage(response == null || response.length() == 0 ? 1 : 0, response);
                    handler.sendMessage(msg);
                }, error -> handler.sendEmptyMessage(1),
                context.getString(R.string.trade_url) + context.getString(R.string.clientportfolio_url), true,
                key, value);
    }
}
