/*
 * Shows a lot-size popup filled with the largest buy and sell quantities. requestAndShow clears
 * the popup, sends two max-quantity requests with identical order fields and the stored session
 * id, "B" for buy and "S" for sell, and calls show() without waiting for either answer. Each
 * success callback fills only its own side, true for buy and false for sell. A failed request
 * leaves its side as cleared.
 */
package trade;

import android.view.View;

import com.talrotia.android.iq.trade.api.response.MaxQtyResponse;
import com.talrotia.android.iq.trade.order_ticket.OrderType;
import com.talrotia.android.iq.util.TradeLoginManager;
import com.android.volley.VolleyError;

import app.order.request.MaxQtyOrderRequest;

import app.trade.LotSelectPopup;
import app.trade.TradeUtil;

import app.trade.request.GatewayRequest;
import app.trade.request.MaxQtyRequest;

public class MaxQtyRequester {

    private final LotSelectPopup popup;

    /**
     * Wires the listener into the popup once, so every later requestAndShow reports through it.
     */
    public MaxQtyRequester(View view, LotSelectPopup.LotSelectListener listener) {
        popup = new LotSelectPopup(view);
        popup.setmCallback(listener);
    }

    public void requestAndShow(String accountNo,
                               final int lotSize,
                               String price,
                               String stopPrice,
                               OrderType orderType,
                               String currencyCode,
                               String exchangeCode,
                               String stockCode,
                               String orderCondition,
                               String validityCode,
                               String expiryDate) {
        // Clears earlier results first so a side whose request fails shows no stale numbers.
        this.popup.clearData();

        // Buy side
        MaxQtyRequest.getInstance().request(new GatewayRequest.GatewayCallback<MaxQtyResponse>() {
            // Every failure callback does nothing, so the buy side keeps the state clearData left.
            @Override
            public void onBadServerResponse() {
            }

            @Override
            public void onSuccess(MaxQtyResponse response) {
                // A missing or unparsable quantity becomes 0 and is then skipped.
                double maxQtyEstimate = TradeUtil.parseDouble(response.getQuantity(), 0);

                // Example: a quantity of "1500" with lotSize 100 calls setData(1500.0, 100, true);
                // a quantity of 0 or a lotSize of 0 leaves the buy side empty.
                if (maxQtyEstimate > 0 && lotSize != 0) {
                    MaxQtyRequester.this.popup.setData(maxQtyEstimate, lotSize, true);
                }
            }

            @Override
            public void onError(MaxQtyResponse response, String errorMsg) {
            }

            @Override
            public void onErrorResponse(VolleyError volleyError) {
            }
        }, new MaxQtyOrderRequest(TradeLoginManager.getValue("sessionId"), accountNo, "B", price, stopPrice, orderType, currencyCode, exchangeCode, stockCode, orderCondition, validityCode, expiryDate));

        // Sell side
        MaxQtyRequest.getInstance().request(new GatewayRequest.GatewayCallback<MaxQtyResponse>() {
            @Override
            public void onBadServerResponse() {
            }

            @Override
            public void onSuccess(MaxQtyResponse response) {
                // Same parsing and guard as the buy side, but setData gets false to fill the sell
                // side.
                double maxQtyEstimate = TradeUtil.parseDouble(response.getQuantity(), 0);
                if (maxQtyEstimate > 0 && lotSize != 0) {
                    MaxQtyRequester.this.popup.setData(maxQtyEstimate, lotSize, false);
                }
            }

            @Override
            public void onError(MaxQtyResponse response, String errorMsg) {
            }

            @Override
            public void onErrorResponse(VolleyError volleyError) {
            }
        }, new MaxQtyOrderRequest(TradeLoginManager.getValue("sessionId"), accountNo, "S", price, stopPrice, orderType, currencyCode, exchangeCode, stockCode, orderCondition, validityCode, expiryDate));
        // Runs right after both requests are sent, so the popup may appear before either side is
        // filled.
        this.popup.show();
    }
}
