/*
 * Maps the reply to a new order request, keeping the dtdcStockCode, refNum and transferRequest
 * keys as raw strings with plain getters and setters. Each field stays null when its key is absent
 * from the reply.
 */
package com.talrotia.android.iq.trade.api.struct;

import com.talrotia.android.iq.trade.api.response.GatewayResponse;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class NewOrderResponseStruct extends GatewayResponse {
    @Expose
    @SerializedName("dtdcStockCode")
    private String dtdcStockCode;
    @Expose
    @SerializedName("refNum")
    private String refNum;
    @Expose
    @SerializedName("transferRequest")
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
