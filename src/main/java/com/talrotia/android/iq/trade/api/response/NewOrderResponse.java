/*
 * Holds the reply to a new-order request as Gson maps it from JSON: a refNum, a value keyed
 * dtdcStockCode and a transferRequest value, all kept as strings alongside whatever
 * GatewayResponse carries, with setters that only store values.
 */
package com.talrotia.android.iq.trade.api.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class NewOrderResponse extends GatewayResponse {


    @SerializedName("dtdcStockCode")
    @Expose
    private String dtdcStockCode;
    @SerializedName("refNum")
    @Expose
    private String refNum;
    @SerializedName("transferRequest")
    @Expose
    private String transferRequest;

    public String getDtdcStockCode() {
        return dtdcStockCode;
    }

    public String getRefNum() {
        return refNum;
    }

    public String getTransferRequest() {
        return transferRequest;
    }

    public void setDtdcStockCode(String dtdcStockCode) {
        this.dtdcStockCode = dtdcStockCode;
    }

    public void setRefNum(String refNum) {
        this.refNum = refNum;
    }

    public void setTransferRequest(String transferRequest) {
        this.transferRequest = transferRequest;
    }

}
