/*
 * Gson model of a reply that carries a list of history entries. Each entry holds four string
 * fields that are read through getters only.
 */
package com.talrotia.android.iq.trade.api.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AeTradePushHistoryResponse extends GatewayResponse{
    /**
     * Package-private and null when the key is absent, so callers of the getter must null-check
     * before iterating.
     */
    @SerializedName("aeTradePushHistoryList")
    @Expose
    List<AeTradePushHistoryEntry> aeTradePushHistoryList;


    public List<AeTradePushHistoryEntry> getAeTradePushHistoryList() {
        return aeTradePushHistoryList;
    }

    /**
     * Has getters only, so outside this package its fields are filled solely by Gson. messageTime
     * stays a raw String and is never parsed into a time.
     */
    public static class AeTradePushHistoryEntry{
        @SerializedName("content")
        @Expose
        String content;

        @SerializedName("event")
        @Expose
        String event;
        @SerializedName("messageTime")
        @Expose
        String messageTime;

        @SerializedName("userID")
        @Expose
        String userID;

        public String getContent() {
            return content;
        }

        public String getEvent() {
            return event;
        }

        public String getMessageTime() {
            return messageTime;
        }

        public String getUserID() {
            return userID;
        }

    }
}
