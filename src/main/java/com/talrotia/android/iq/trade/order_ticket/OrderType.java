/*
 * Lists the order types the ticket supports, each with a one-character API code, buy and sell
 * label resources, a flag that disables price input, and a good-till-date input mode. Static
 * lookups map API codes back to types. getAvailableOrderTypes picks the types offered for a side
 * and exchange: a server-provided struct kept in a static field wins when it covers the exchange,
 * and built-in defaults apply otherwise. The helpers turn that array into display labels or API
 * codes in the same order.
 */
package com.talrotia.android.iq.trade.order_ticket;

import android.content.Context;

import com.talrotia.android.iq.trade.api.struct.AvailableOrderTypeStruct;
import com.talrotia.android.iq.trade.order_ticket.row.GoodTillDateRow;
import com.talrotia.centaline.android.R;
import com.talrotia.library.android.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

public enum OrderType {
    /**
     * Price input is disabled only for AT_AUCTION, MARKET and CAS_AO. Good-till-date input is
     * compulsory for STOP_LIMIT, TWO_WAY_LIMIT, TARGET_BUY_SELL, CONDITIONAL and MARKET_IF_TOUCH,
     * and off for all the others.
     */
    LIMIT("L",          R.string.order_type_buy_L,  R.string.order_type_sell_L,  false, GoodTillDateRow.InputMode.OFF),
    ENHANCED_LIMIT("E", R.string.order_type_buy_E,  R.string.order_type_sell_E,  false, GoodTillDateRow.InputMode.OFF),
    SPECIAL_LIMIT("S",  R.string.order_type_buy_S,  R.string.order_type_sell_S,  false, GoodTillDateRow.InputMode.OFF),
    AT_AUCTION("A",     R.string.order_type_buy_A,  R.string.order_type_sell_A,  true,  GoodTillDateRow.InputMode.OFF),
    AT_AUCTION_LIMIT("I", R.string.order_type_buy_I, R.string.order_type_sell_I, false, GoodTillDateRow.InputMode.OFF),
    MARKET("M",         R.string.order_type_buy_M,  R.string.order_type_sell_M,  true,  GoodTillDateRow.InputMode.OFF),
    STOP_LIMIT("P",     R.string.order_type_buy_P,  R.string.order_type_sell_P,  false, GoodTillDateRow.InputMode.COMPULSORY),
    TWO_WAY_LIMIT("2",  R.string.order_type_buy_2,  R.string.order_type_sell_2,  false, GoodTillDateRow.InputMode.COMPULSORY),
    TARGET_BUY_SELL("T",R.string.order_type_buy_T,  R.string.order_type_sell_T,  false, GoodTillDateRow.InputMode.COMPULSORY),
    CAS_AO("K",         R.string.order_type_buy_K,  R.string.order_type_sell_K,  true,  GoodTillDateRow.InputMode.OFF),
    CAS_ALO("J",        R.string.order_type_buy_J,  R.string.order_type_sell_J,  false, GoodTillDateRow.InputMode.OFF),
    CONDITIONAL("G",    R.string.order_type_buy_G,  R.string.order_type_sell_G,  false, GoodTillDateRow.InputMode.COMPULSORY),
    MARKET_IF_TOUCH("H",R.string.order_type_buy_H,  R.string.order_type_sell_H,  false, GoodTillDateRow.InputMode.COMPULSORY);

    /**
     * The buy and sell defaults hold the same eight types in the same order.
     */
    private static final OrderType[] DEFAULT_HK_AVAILABLE_BUY_ORDER_TYPES = {
            LIMIT,
            ENHANCED_LIMIT,
            SPECIAL_LIMIT,
            AT_AUCTION,
            AT_AUCTION_LIMIT,
            MARKET,
            CAS_AO,
            CAS_ALO
    };

    private static final OrderType[] DEFAULT_HK_AVAILABLE_SELL_ORDER_TYPES = {
            LIMIT,
            ENHANCED_LIMIT,
            SPECIAL_LIMIT,
            AT_AUCTION,
            AT_AUCTION_LIMIT,
            MARKET,
            CAS_AO,
            CAS_ALO
    };

    /**
     * The "US" exchange gets only these two types, whatever the side.
     */
    private static final OrderType[] DEFAULT_US_AVAILABLE_ORDER_TYPES = {
            LIMIT,
            MARKET
    };

    /**
     * Mutable static state set through setServerReturnedOrderTypes. Null means there is no server
     * list, and every lookup then falls back to the defaults.
     */
    private static AvailableOrderTypeStruct serverReturnedOrderTypes = null;

    String apiArgument;
    int buyDisplayResId;
    int sellDisplayResId;
    boolean disablePriceRowInput;
    GoodTillDateRow.InputMode goodTillDateInputMode;

    OrderType(String apiArgument, int buyDisplayResId, int sellDisplayResId, boolean disablePriceRowInput, GoodTillDateRow.InputMode goodTillDateInputMode) {
        this.apiArgument = apiArgument;
        this.buyDisplayResId = buyDisplayResId;
        this.sellDisplayResId = sellDisplayResId;
        this.disablePriceRowInput = disablePriceRowInput;
        this.goodTillDateInputMode = goodTillDateInputMode;
    }

    /**
     * Linear search by exact, case-sensitive code. A null or unknown code returns null; for
     * example, "2" gives TWO_WAY_LIMIT and "l" gives null.
     */
    public static OrderType fromApiArgument(String apiArgument) {
        if (apiArgument == null) {
            return null;
        }
        for (OrderType orderType : OrderType.values()) {
            if (orderType.getApiArgument().equals(apiArgument)) {
                return orderType;
            }
        }
        return null;
    }

    /**
     * Unknown or null codes are dropped, so the result can be shorter than the input, while
     * duplicates are kept. For example, ["L","X","M"] gives [LIMIT, MARKET]. A null input returns
     * null rather than an empty list.
     */
    public static List<OrderType> fromApiArgumentList(List<String> list) {
        if (list == null) {
            return null;
        }
        List<OrderType> returnedList = new ArrayList<>();
        for (String val : list) {
            OrderType orderType = fromApiArgument(val);
            if (orderType != null) {
                returnedList.add(orderType);
            }
        }
        return returnedList;
    }

    /**
     * Falls back to the defaults only when the server lookup returns null. An empty array from the
     * server is kept, so a side with no listed types offers nothing.
     */
    public static OrderType[] getAvailableOrderTypes(String customizedSide, String exchangeCode) {
        OrderType[] serverOrderTypes = getServerReturnedAvailableOrderTypes(customizedSide, exchangeCode);
        if (serverOrderTypes == null) {
            serverOrderTypes = getDefaultAvailableOrderTypes(customizedSide, exchangeCode);
        }
        return serverOrderTypes;
    }

    /**
     * "US" is checked before the side, so it wins for any side. Any other exchange, including
     * null, uses the HK lists. A side other than "B" or "S" gives an empty array. The shared
     * static arrays are returned themselves, not copies.
     */
    public static OrderType[] getDefaultAvailableOrderTypes(String customizedSide, String exchangeCode) {
        if ("US".equals(exchangeCode)) {
            return DEFAULT_US_AVAILABLE_ORDER_TYPES;
        } else if ("B".equals(customizedSide)) {
            return DEFAULT_HK_AVAILABLE_BUY_ORDER_TYPES;
        } else if ("S".equals(customizedSide)) {
            return DEFAULT_HK_AVAILABLE_SELL_ORDER_TYPES;
        }

        return new OrderType[0];
    }

    /**
     * Three cases return null and send the caller to the defaults: no stored struct, exchange
     * "US", or no container for the exchange. A container with no list for the side gives an empty
     * array instead.
     */
    public static OrderType[] getServerReturnedAvailableOrderTypes(String customizedSide, String exchangeCode) {
        if (serverReturnedOrderTypes == null) {
            // There is no server returned order type
            return null;
        } else if ("US".equals(exchangeCode)) {
            return null;
        } else {
            AvailableOrderTypeStruct.OrderTypeContainer container = serverReturnedOrderTypes.getOrderTypesContainer(exchangeCode);

            if (container == null) {
                return null;
            }

            List<OrderType> orderTypeList = container.getOrderTypeList(customizedSide);
            if (orderTypeList == null) {
                return new OrderType[0];
            }

            return orderTypeList.toArray(new OrderType[0]);
        }
    }

    /**
     * Labels follow the order of getAvailableOrderTypes. Index i therefore matches index i of
     * createApiArgumentArray for the same side and exchange, as long as the stored server struct
     * is not replaced between the two calls.
     */
    public static List<String> createDisplayedStringList(Context context, String customizedSide, String exchangeCode) {
        OrderType[] orderTypeArray = getAvailableOrderTypes(customizedSide, exchangeCode);
        List<String> displayedStringList = new ArrayList<>(orderTypeArray.length);
        for (OrderType orderType : orderTypeArray) {
            displayedStringList.add(orderType.getDisplayedString(context, customizedSide));
        }
        return displayedStringList;
    }

    public static String[] createApiArgumentArray(String customizedSide, String exchangeCode) {
        OrderType[] orderTypeArray = getAvailableOrderTypes(customizedSide, exchangeCode);
        String[] apiArgumentArray = new String[orderTypeArray.length];
        for (int i = 0; i < orderTypeArray.length; ++i) {
            apiArgumentArray[i] = orderTypeArray[i].getApiArgument();
        }
        return apiArgumentArray;
    }

    /**
     * Uses AppUtils.mainActivity as the context for the label lookups.
     */
    public static List<String> createDisplayedStringList(String customizedSide, String exchangeCode) {
        return createDisplayedStringList(AppUtils.mainActivity, customizedSide, exchangeCode);
    }

    public String getDisplayedString(String customizedSide) {
        return getDisplayedString(AppUtils.mainActivity, customizedSide);
    }

    /**
     * Any side other than "B" gets the sell label.
     */
    public String getDisplayedString(Context context, String customizedSide) {
        if (customizedSide.equals("B")) {
            return context.getString(buyDisplayResId);
        } else {
            return context.getString(sellDisplayResId);
        }
    }

    /**
     * Replacing the struct, or clearing it with null, changes what every later availability lookup
     * returns.
     */
    public static void setServerReturnedOrderTypes(AvailableOrderTypeStruct serverReturnedOrderTypes) {
        OrderType.serverReturnedOrderTypes = serverReturnedOrderTypes;
    }

    public String getApiArgument() {
        return apiArgument;
    }

    public GoodTillDateRow.InputMode getGoodTillDateInputMode() {
        return goodTillDateInputMode;
    }

    public boolean isDisablePriceRowInput() {
        return disablePriceRowInput;
    }
}
