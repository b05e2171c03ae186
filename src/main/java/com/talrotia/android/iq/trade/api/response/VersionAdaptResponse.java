/*
 * Reads the loginToken key of a gateway reply into loginSessionToken, with a plain getter and
 * setter and no checks.
 */
package com.talrotia.android.iq.trade.api.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class VersionAdaptResponse extends GatewayResponse {
    @Expose
    @SerializedName("loginToken")
    private String loginSessionToken;

    public String getLoginSessionToken() {
        return this.loginSessionToken;
    }

    public void setLoginSessionToken(String loginSessionToken) {
        this.loginSessionToken = loginSessionToken;
    }
}
