/*
 * Quantity row with an extra button that asks MaxQtyRequester for quantity choices and writes the
 * picked one into the field. Order details come from a PositionOrderSource supplied by the caller.
 * They are read on each tap, so they reflect the ticket as it is at that moment. A pick sets the
 * text, selects it and notifies the numeric input callback.
 */
package app.orderticket;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.talrotia.android.iq.trade.order_ticket.OrderType;
import com.talrotia.centaline.android.R;
import com.talrotia.library.components.TransTextView;

import account.LoginPrefs;

import app.trade.OrderKeyboard;

import trade.MaxQtyRequester;

public class QuantityPositionRow extends QuantityRow {

    public interface PositionOrderSource {
        int getLotSize();
        String getStockCode();
        String getExchangeCode();
        OrderType getOrderType();

        String getPrice();
        String getLowerLimitPrice();
        String getStopPrice();
        String getHighestBuyingPrice();

        String getOrderId();


        boolean isFromTradeEdit();
    }

    public QuantityPositionRow(Context context, ViewGroup parentViewGroup,
                               ValueCallback2 valueCallback, boolean scrollViewRefreshEnabled,
                               OrderKeyboard.CustomKeyboardHost customKeyboardCallback, PositionOrderSource positionSource) {
        super(context, parentViewGroup, valueCallback, scrollViewRefreshEnabled,
                customKeyboardCallback);

        TransTextView positionButton = rowView.findViewById(R.id.position_button_ttv);

        // One requester is created per row and reused for every tap, since the click lambda
        // captures it.
        MaxQtyRequester positionSpinner = new MaxQtyRequester(
                positionButton,
                (position, text) -> onPositionPicked(position, text)
        );

        positionButton
                .setOnClickListener(
                        (v) -> requestPositionDialog(positionSource, positionSpinner, v));
    }

    private void onPositionPicked(int position, String text) {
        // Selecting all the text lets the next keystroke replace the picked value; the callback
        // then reports the new quantity.
        editText.setText(text);
        editText.selectAll();
        getNumericInputCallback().onValueUpdated();
    }


    private static void requestPositionDialog(PositionOrderSource positionSource,
                                              MaxQtyRequester positionSpinner, View v) {

        // Nothing is requested while the lot size is 0 or the stock code, exchange code or order
        // type is null. Prices and order id are forwarded as they are, null or not.
        if (positionSource.getLotSize() == 0) {
            return;
        }

        String stockCode = positionSource.getStockCode();
        if (stockCode == null) {
            return;
        }

        String exchCode = positionSource.getExchangeCode();
        if (exchCode == null) {
            return;
        }

        OrderType orderType = positionSource.getOrderType();
        if (orderType == null) {
            return;
        }

        final String defaultInquiryType = "N";

        String price = positionSource.getPrice();
        String lowerLimit = positionSource.getLowerLimitPrice();
        String stopPrice = positionSource.getStopPrice();
        String highestBuyingPrice = positionSource.getHighestBuyingPrice();
        String orderId = positionSource.getOrderId();
        // Inquiry type is "M" when the ticket edits an existing trade, otherwise "N".
        String inquiryType = positionSource.isFromTradeEdit() ? "M" : defaultInquiryType;

        // The account id is read from LoginPrefs on each request, not cached in the row.
        positionSpinner.requestAndShow(
                LoginPrefs.getAccountIdCentaline(),
                positionSource.getLotSize(),
                stockCode,
                exchCode,
                orderType,
                inquiryType,
                orderId,
                price,
                lowerLimit,
                stopPrice,
                highestBuyingPrice
        );
    }

    /**
     * Replaces QuantityRow's layout with one that contains the position button the constructor
     * looks up.
     */
    @Override
    public int getLayoutRes() {
        return R.layout.com_talrotia_trade_placeorder_dynamic_ticket_row_quantity_and_position;
    }

}
