/*
 * Gson model of an OTP resend reply. It holds six string fields read through getters, with no
 * setters, so outside this package only Gson fills them.
 */
package com.talrotia.android.iq.trade.api.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class BeforeLoginResendOtpResponse extends GatewayResponse {

    @SerializedName("defChannel")
    @Expose
    private String defChannel;
    @SerializedName("otpContact")
    @Expose
    private String otpContact;
    @SerializedName("otpId")
    @Expose
    private String otpId;
    @SerializedName("otpPrefix")
    @Expose
    private String otpPrefix;
    /**
     * sendTime is kept as a raw String. A missing key leaves this field, like the others, null.
     */
    @SerializedName("sendTime")
    @Expose
    private String sendTime;
    @SerializedName("seqId")
    @Expose
    private String seqId;

    public String getDefChannel() {
        return defChannel;
    }

    public String getOtpContact() {
        return otpContact;
    }

    public String getOtpId() {
        return otpId;
    }

    public String getOtpPrefix() {
        return otpPrefix;
    }

    public String getSendTime() {
        return sendTime;
    }

    public String getSeqId() {
        return seqId;
    }

}
