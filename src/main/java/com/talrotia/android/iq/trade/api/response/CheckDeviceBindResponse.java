/*
 * Gson model of a device-binding check. It holds four string fields, with a getter and a setter
 * each, on top of the fields inherited from GatewayResponse.
 */
package com.talrotia.android.iq.trade.api.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CheckDeviceBindResponse extends GatewayResponse {

    @SerializedName("boundDevice")
    @Expose
    private String boundDevice;
    /**
     * These flags arrive as Strings rather than booleans, so callers compare text values, and a
     * missing key yields null instead of false.
     */
    @SerializedName("enabledAppOTP")
    @Expose
    private String enabledAppOTP;
    @SerializedName("enabledTouchId")
    @Expose
    private String enabledTouchId;
    /**
     * Kept apart from enabledTouchId as a separate JSON key. Nothing here combines the two.
     */
    @SerializedName("sysEnableTouchId")
    @Expose
    private String sysEnableTouchId;

    public String getBoundDevice() {
        return boundDevice;
    }

    public String getEnabledAppOTP() {
        return enabledAppOTP;
    }

    public String getEnabledTouchId() {
        return enabledTouchId;
    }

    public String getSysEnableTouchId() {
        return sysEnableTouchId;
    }

    public void setBoundDevice(String boundDevice) {
        this.boundDevice = boundDevice;
    }

    public void setEnabledAppOTP(String enabledAppOTP) {
        this.enabledAppOTP = enabledAppOTP;
    }

    public void setEnabledTouchId(String enabledTouchId) {
        this.enabledTouchId = enabledTouchId;
    }

    public void setSysEnableTouchId(String sysEnableTouchId) {
        this.sysEnableTouchId = sysEnableTouchId;
    }

}
