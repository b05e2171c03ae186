package com.talrotia.android.iq.trade.api.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Reply to a request to resend a one-time password. All four values are kept as the strings
 * received, and sendTime is not parsed into a time here. Any field missing from the JSON stays
 * null.
 */
public class ResendOtpResponse extends GatewayResponse {

    /**
     * The default challenge code delivery channel
     */
    @Expose
    @SerializedName("defChannel")
    private String defChannel;

    /**
     * The challenge code delivery contact
     */
    @Expose
    @SerializedName("otpContact")
    private String otpContact;

    /**
     * The OTP prefix
     */
    @Expose
    @SerializedName("otpPrefix")
    private String otpPrefix;

    /**
     * The timestamp when challenge code was sent
     */
    @Expose
    @SerializedName("sendTime")
    private String sendTime;

    /**
     * @return
     *     The default challenge code delivery channel
     */
    public String getDefChannel() {
        return defChannel;
    }

    /**
     * @return
     *     The challenge code delivery contact
     */
    public String getOtpContact() {
        return otpContact;
    }

    public String getOtpPrefix() {
        return otpPrefix;
    }

    public String getSendTime() {
        return sendTime;
    }

    /**
     * @param defChannel
     *     The default challenge code delivery channel
     */
    public void setDefChannel(String defChannel) {
        this.defChannel = defChannel;
    }

    /**
     * @param otpContact
     *     The challenge code delivery contact
     */
    public void setOtpContact(String otpContact) {
        this.otpContact = otpContact;
    }

    /**
     * @param otpPrefix
     *     The OTP prefix
     */
    public void setOtpPrefix(String otpPrefix) {
        this.otpPrefix = otpPrefix;
    }

    public void setSendTime(String sendTime) {
        this.sendTime = sendTime;
    }

}
