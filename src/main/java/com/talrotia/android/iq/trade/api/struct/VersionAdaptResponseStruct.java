/*
 * Applies the same mapping as VersionAdaptResponse, reading the loginToken key into
 * loginSessionToken, for code in the struct package; it performs no validation.
 */
package com.talrotia.android.iq.trade.api.struct;

import com.talrotia.android.iq.trade.api.response.GatewayResponse;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class VersionAdaptResponseStruct extends GatewayResponse {
    @Expose
    @SerializedName("loginToken")
    private String loginSessionToken;

    public String getLoginSessionToken() {
        return loginSessionToken;
    }

    public void setLoginSessionToken(String loginSessionToken) {
        this.loginSessionToken = loginSessionToken;
    }
}
