/*
 * Holds the values entered on one order ticket and defines the option sets the ticket offers for
 * sub-type, limit spread and trigger condition. Every field is a boxed type or reference, so any
 * of them can be null when the value is not set. Each nested enum pairs a code for the API with a
 * label for display. Its static list methods walk values() in declaration order, so index i in the
 * label list and index i in the code list describe the same constant, which lets a picker's
 * selected position be turned into the code to send.
 */
package com.talrotia.android.iq.trade.order_ticket;

import android.content.Context;

import com.talrotia.centaline.android.R;

import java.util.ArrayList;
import java.util.List;

public class TicketData {
    /**
     * Fields are package-private, so classes in this package can read or change them directly.
     * Auto-unboxing a null Double or Integer throws NullPointerException, so callers must
     * null-check before doing arithmetic.
     */
    Double price, orderCriteriaPrice, stopPrice, highestOrLowestPrice, upperOrlowerLimitPrice;
    Integer quantity;
    String stockCode, goodTillDate, remarks;

    SubType subOrderType;
    LimitSpreadOption priceSpread;
    Condition condition;

    /**
     * Arguments are stored exactly as passed, with no checks. The parameter order differs from the
     * field declarations: orderCriteriaPrice comes after stockCode, and stopPrice comes after
     * goodTillDate. Positional callers must follow the parameter list, not the field order.
     */
    public TicketData(Double price, Integer quantity, String stockCode, Double orderCriteriaPrice,
                      String goodTillDate, Double stopPrice, Double highestOrLowestPrice, Double upperOrlowerLimitPrice,
                      SubType subOrderType, LimitSpreadOption priceSpread,
                      Condition condition, String remarks) {
        this.price = price;
        this.quantity = quantity;
        this.stockCode = stockCode;
        this.orderCriteriaPrice = orderCriteriaPrice;
        this.goodTillDate = goodTillDate;
        this.stopPrice = stopPrice;
        this.highestOrLowestPrice = highestOrLowestPrice;
        this.upperOrlowerLimitPrice = upperOrlowerLimitPrice;
        this.subOrderType = subOrderType;
        this.priceSpread = priceSpread;
        this.condition = condition;
        this.remarks = remarks;
    }

    public Condition getCondition() {
        return condition;
    }

    public String getGoodTillDate() {
        return goodTillDate;
    }

    public Double getHighestOrLowestPrice() {
        return highestOrLowestPrice;
    }

    public Double getOrderCriteriaPrice() {
        return orderCriteriaPrice;
    }

    public Double getPrice() {
        return price;
    }

    public LimitSpreadOption getPriceSpread() {
        return priceSpread;
    }

    public Integer getQuantity() {
        return quantity;
    }

    public Double getStopPrice() {
        return stopPrice;
    }

    public SubType getSubOrderType() {
        return subOrderType;
    }

    public Double getUpperOrlowerLimitPrice() {
        return upperOrlowerLimitPrice;
    }


    /**
     * Each constant holds the code sent to the API and a string resource ID for its label. The
     * label is resolved only when a Context is supplied.
     */
    public enum SubType {
        LIMIT("L", R.string.OrdTicket_subtype_L),
        LIMIT_SPREAD("L", R.string.OrdTicket_subtype_L_S);

        String apiArgument;
        int displayedStringResId;

        SubType(String apiArgument, int displayedStringResId) {
            this.apiArgument = apiArgument;
            this.displayedStringResId = displayedStringResId;
        }

        /**
         * Builds a new list on every call, in values() order: LIMIT first, then LIMIT_SPREAD.
         */
        public static List<String> getApiArgumentList() {
            List<String> apiArgumentList = new ArrayList<>();
            for (SubType option : SubType.values()) {
                apiArgumentList.add(option.getApiArgument());
            }
            return apiArgumentList;
        }

        /**
         * Context.getString resolves each label in the context's current locale. The order matches
         * getApiArgumentList, so the two lists can be indexed together.
         */
        public static List<String> getDisplayedStringList(Context context) {
            List<String> displayedStringList = new ArrayList<>();
            for (SubType option : SubType.values()) {
                displayedStringList.add(option.getDisplayedString(context));
            }
            return displayedStringList;
        }

        public String getApiArgument() {
            return apiArgument;
        }

        public String getDisplayedString(Context context) {
            return context.getString(displayedStringResId);
        }
    }

    /**
     * Spread steps from one to ten. The API code is the signed count and the label adds an S
     * suffix, so PLUS_3S sends "+3" and shows "+3S".
     */
    public enum LimitSpreadOption {
        PLUS_1S("+1", "+1S"),
        PLUS_2S("+2", "+2S"),
        PLUS_3S("+3", "+3S"),
        PLUS_4S("+4", "+4S"),
        PLUS_5S("+5", "+5S"),
        PLUS_6S("+6", "+6S"),
        PLUS_7S("+7", "+7S"),
        PLUS_8S("+8", "+8S"),
        PLUS_9S("+9", "+9S"),
        PLUS_10S("+10", "+10S");

        String apiArgument, displayedString;

        LimitSpreadOption(String apiArgument, String displayedString) {
            this.apiArgument = apiArgument;
            this.displayedString = displayedString;
        }

        /**
         * Returns ten labels in declaration order, from "+1S" at index 0 to "+10S" at index 9.
         */
        public static List<String> getDisplayedStringList() {
            List<String> displayedStringList = new ArrayList<>();
            for (LimitSpreadOption option : LimitSpreadOption.values()) {
                displayedStringList.add(option.getDisplayedString());
            }
            return displayedStringList;
        }

        /**
         * Despite the local variable's name, this list holds API codes. Index 4, for example,
         * gives "+5", which matches "+5S" at index 4 of the label list.
         */
        public static List<String> getApiArgumentList() {
            List<String> displayedStringList = new ArrayList<>();
            for (LimitSpreadOption option : LimitSpreadOption.values()) {
                displayedStringList.add(option.getApiArgument());
            }
            return displayedStringList;
        }

        public String getApiArgument() {
            return apiArgument;
        }

        public String getDisplayedString() {
            return displayedString;
        }
    }

    /**
     * Trigger comparison for a conditional order, sent as a one-letter code with a localized
     * label.
     */
    public enum Condition {
        HIGHER_OR_EQUAL("H", R.string.order_ticket_condition_higher_or_equal),
        LOWER_OR_EQUAL("L", R.string.order_ticket_condition_lower_or_equal);

        String apiArgument;
        int displayedStringResId;

        /**
         * The parameter named displayedString receives a string resource ID, not text. It is
         * stored in displayedStringResId.
         */
        Condition(String apiArgument, int displayedString) {
            this.apiArgument = apiArgument;
            this.displayedStringResId = displayedString;
        }

        public static List<String> getApiArgumentList() {
            List<String> apiArgumentList = new ArrayList<>();
            for (Condition option : Condition.values()) {
                apiArgumentList.add(option.getApiArgument());
            }
            return apiArgumentList;
        }

        /**
         * Uses the same values() order as getApiArgumentList, so selected positions map directly
         * to codes.
         */
        public static List<String> getDisplayedStringList(Context context) {
            List<String> displayedStringList = new ArrayList<>();
            for (Condition option : Condition.values()) {
                displayedStringList.add(option.getDisplayedString(context));
            }
            return displayedStringList;
        }

        public String getApiArgument() {
            return apiArgument;
        }

        public String getDisplayedString(Context context) {
            return context.getString(displayedStringResId);
        }
    }
}
