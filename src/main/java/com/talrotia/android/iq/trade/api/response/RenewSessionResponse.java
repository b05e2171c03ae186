package com.talrotia.android.iq.trade.api.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Carries the server token for the current trading session. It is null when the gateway reply has
 * no "serverToken" key.
 */
public class RenewSessionResponse extends GatewayResponse {

    /**
     * The Server token of the current trading session.
     */
    @Expose
    @SerializedName("serverToken")
    private String serverToken;

    /**
     * 
     * @return
     *     The Server token of the current trading session.
     */
    public String getServerToken() {
        return serverToken;
    }

    public void setServerToken(String serverToken) {
        this.serverToken = serverToken;
    }

}
