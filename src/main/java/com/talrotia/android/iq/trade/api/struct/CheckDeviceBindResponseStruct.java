/*
 * Maps a device binding check reply: Gson reads four string flags from the boundDevice,
 * enabledAppOTP, enabledTouchId and sysEnableTouchId keys, and each flag has a plain getter and
 * setter. The values stay raw strings with no conversion to booleans, so callers must interpret
 * them and allow for null when a key is missing.
 */
package com.talrotia.android.iq.trade.api.struct;

import com.talrotia.android.iq.trade.api.response.GatewayResponse;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CheckDeviceBindResponseStruct extends GatewayResponse {
    @Expose
    @SerializedName("boundDevice")
    private String boundDevice;
    @Expose
    @SerializedName("enabledAppOTP")
    private String enabledAppOTP;
    @Expose
    @SerializedName("enabledTouchId")
    private String enabledTouchId;
    @Expose
    @SerializedName("sysEnableTouchId")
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
