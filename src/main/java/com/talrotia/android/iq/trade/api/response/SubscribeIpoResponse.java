/*
 * Carries the two reference identifiers the gateway returns for an IPO subscription, mapped by
 * Gson from the appRefID and appDetailRefID keys. Both stay null when the reply omits them. The
 * accessors only read and write the fields.
 */
package com.talrotia.android.iq.trade.api.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SubscribeIpoResponse extends GatewayResponse {

    @SerializedName("appDetailRefID")
    @Expose
    private String appDetailRefID;
    @SerializedName("appRefID")
    @Expose
    private String appRefID;

    /**
     * 
     * @return
     * The appDetailRefID
     */
    public String getAppDetailRefID() {
        return appDetailRefID;
    }

    /**
     * 
     * @return
     * The appRefID
     */
    public String getAppRefID() {
        return appRefID;
    }

    /**
     * 
     * @param appDetailRefID
     * The appDetailRefID
     */
    public void setAppDetailRefID(String appDetailRefID) {
        this.appDetailRefID = appDetailRefID;
    }

    /**
     * 
     * @param appRefID
     * The appRefID
     */
    public void setAppRefID(String appRefID) {
        this.appRefID = appRefID;
    }

}
