/*
 * Holds the order type codes listed per market for buy and sell, as read from JSON by Gson.
 * getOrderTypesContainer picks a market's container. The container then picks a side and converts
 * that code list through OrderType.fromApiArgumentList.
 */
package com.talrotia.android.iq.trade.api.struct;

import com.talrotia.android.iq.trade.order_ticket.OrderType;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

// Designed to be generated from ordinary JSON file or JsonObject
public class AvailableOrderTypeStruct implements Serializable {
    @Expose
    @SerializedName("hk")
    OrderTypeContainer hkOrderTypesContainer;
    @Expose
    @SerializedName("us")
    OrderTypeContainer usOrderTypesContainer;

    public static class OrderTypeContainer implements Serializable {
        @Expose
        @SerializedName("buy")
        List<String> buyOrderTypes;
        @Expose
        @SerializedName("sell")
        List<String> sellOrderTypes;

        // "B" maps the buy list, "S" the sell list, to predefined OrderType objects
        public List<OrderType> getOrderTypeList(String buyOrSell) {
            // Sides are compared case-sensitively, and the raw list is passed as it is, so it can
            // be null when the JSON lacked that key.
            if ("B".equals(buyOrSell)) {
                return OrderType.fromApiArgumentList(buyOrderTypes);

            } else if ("S".equals(buyOrSell)) {
                return OrderType.fromApiArgumentList(sellOrderTypes);
            }
            // Any side other than B or S, including null, gives null.
            return null;
        }

        public List<String> getBuyOrderTypes() {
            return buyOrderTypes;
        }

        public List<String> getSellOrderTypes() {
            return sellOrderTypes;
        }
    }


    public OrderTypeContainer getOrderTypesContainer(String mkt) {
        // mkt must not be null, because equals is called on it. HKG selects the hk container, US
        // selects the us container, and any other code, such as a lowercase us, returns null.
        if (mkt.equals("HKG")) {
            return hkOrderTypesContainer;
        } else if (mkt.equals("US")) {
            return usOrderTypesContainer;
        }
        return null;
    }

    public OrderTypeContainer getHkOrderTypesContainer() {
        return hkOrderTypesContainer;
    }

    public OrderTypeContainer getUsOrderTypesContainer() {
        return usOrderTypesContainer;
    }
}
