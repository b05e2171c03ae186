package com.talrotia.android.iq.trade.api.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Reply to the Touch ID settings call: the token the device keeps for fingerprint login.
 */
public class TouchIDSettingsResponse extends GatewayResponse {

    @SerializedName("loginToken")
    @Expose
    private String loginToken;

    public String getLoginToken() {
        return loginToken;
    }
}
