/*
 * Gson model of a two-factor settings reply. It holds a list of entries, each pairing a channel
 * string with a boxed defaulted flag.
 */
package com.talrotia.android.iq.trade.api.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CheckTwoFaSettingsResponse extends GatewayResponse{

    /**
     * The explicit null matches what Gson leaves when the key is absent, so callers must
     * null-check before iterating.
     */
    @SerializedName("twoFaSettingsList")
    @Expose
    private List<TwoFaSettings> twoFaSettingsList = null;

    public List<TwoFaSettings> getTwoFaSettingsList() {
        return twoFaSettingsList;
    }

    public void setTwoFaSettingsList(List<TwoFaSettings> twoFaSettingsList) {
        this.twoFaSettingsList = twoFaSettingsList;
    }

    public static class TwoFaSettings {

        @SerializedName("channel")
        @Expose
        private String channel;
        /**
         * Boxed Boolean, so it is null when the key is absent, and auto-unboxing that null throws
         * NullPointerException.
         */
        @SerializedName("defaulted")
        @Expose
        private Boolean defaulted;

        public String getChannel() {
            return channel;
        }

        public Boolean getDefaulted() {
            return defaulted;
        }

        public void setChannel(String channel) {
            this.channel = channel;
        }

        public void setDefaulted(Boolean defaulted) {
            this.defaulted = defaulted;
        }

    }
}
