package com.talrotia.android.iq.trade.api.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Reply to an order cancellation: the reference number of the order under "refNum".
 */
public class CancelOrderResponse extends GatewayResponse {

    @SerializedName("refNum")
    @Expose
    private String refNum;

    public String getRefNum() {
        return refNum;
    }

    public void setRefNum(String refNum) {
        this.refNum = refNum;
    }
}
