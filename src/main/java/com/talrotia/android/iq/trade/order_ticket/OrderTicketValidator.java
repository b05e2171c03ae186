/*
 * Checks a ticket's price and quantity against its selected order type and shows a toast for the
 * first problem found. The reject helpers return true on failure, while checkOrderTypeSelected
 * returns true on success; checkIfInputIsValid combines them into one pass or fail result and
 * stops at the first failure, so at most one toast appears.
 */
package com.talrotia.android.iq.trade.order_ticket;

import com.talrotia.centaline.android.R;
import com.talrotia.library.external.utils.AuxiliaryUtil;

import app.trade.TradeUtil;

public class OrderTicketValidator {
    private static boolean rejectNonPositivePrice(Double price){
        if((price == null || price <= 0)){
            TradeUtil.showToast(AuxiliaryUtil.getString(R.string.OrdTicket_invalid_price));
            return true;
        }
        return false;
    }

    /**
     * For order types that must not carry a price: null and 0 pass, and any other value, negative
     * ones included, is rejected.
     */
    private static boolean rejectNonZeroPrice(Double price){
        if(price != null && price != 0){
            TradeUtil.showToast(AuxiliaryUtil.getString(R.string.OrdTicket_invalid_price));
            return true;
        }
        return false;
    }

    /**
     * A null quantity fails outright; the lot-size rule itself belongs to TradeUtil.isValidQty.
     */
    private static boolean rejectInvalidQuantity(Integer qty, int lotSize){
        if(qty ==null || !TradeUtil.isValidQty(qty, lotSize)) {
            TradeUtil.showToast(AuxiliaryUtil.getString(R.string.OrdTicket_invalid_qty));
            return true;
        }
        return false;
    }

    private static boolean checkOrderTypeSelected(OrderType orderType) {
        if (orderType == null) {
            TradeUtil.showToast(AuxiliaryUtil.getString(R.string.RTN00202));
            return false;
        }
        return true;
    }

    // checks price and quantity (against the lot size) for the selected order type
    public static boolean checkIfInputIsValid(OrderRequestParams mTicketParams, TicketData data, int lotSize) {
        if (!checkOrderTypeSelected(mTicketParams.getOrderType())) {
            return false;
        }
        // Limit-like types need a positive price, and market-like types need a price of null or 0;
        // both also need a valid quantity. Any other type, such as STOP_LIMIT, passes with no
        // checks.
        switch (mTicketParams.getOrderType()) {
            case LIMIT:
            case ENHANCED_LIMIT:
            case SPECIAL_LIMIT:
            case AT_AUCTION_LIMIT:
            case CAS_ALO:
            case MARKET_IF_TOUCH:
                if (rejectNonPositivePrice(data.price)) {
                    return false;
                }
                if (rejectInvalidQuantity(data.quantity, lotSize)) {
                    return false;
                }
                break;
            case AT_AUCTION:
            case MARKET:
            case CAS_AO:
                if (rejectNonZeroPrice(data.price)) {
                    return false;
                }
                if (rejectInvalidQuantity(data.quantity, lotSize)) {
                    return false;
                }
                break;
        }
        return true;
    }
}
