/*
 * Models a gateway reply that carries a list of push notification entries, read from JSON by Gson
 * through the @SerializedName keys. The outer class holds only the list. Each entry exposes its
 * content, ID, time, type and read state through plain getters and setters, with no checks or
 * conversion.
 */
package com.talrotia.android.iq.trade.api.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TradePushCenterResponse extends GatewayResponse {

    /**
     * Stays null if the reply has no tradePushCenterList key, so callers of getTradePushCenterList
     * must handle null as well as an empty list.
     */
    @Expose
    @SerializedName("tradePushCenterList")
    List<PushNotificationEntry> tradePushCenterList;

    public static class PushNotificationEntry {
        @Expose
        @SerializedName("content")
        String content;
        @Expose
        @SerializedName("messageID")
        String messageID;

        public String getContent() {
            return content;
        }

        public String getMessageID() {
            return messageID;
        }

        public String getMessageTime() {
            return messageTime;
        }

        public String getMessageType() {
            return messageType;
        }

        /**
         * Returns the boxed Boolean as parsed, so it is null when readStatus is missing from the
         * entry; unboxing it directly would throw NullPointerException.
         */
        public Boolean getReadStatus() {
            return readStatus;
        }

        public String getReadTime() {
            return readTime;
        }

        /**
         * Both time fields keep the raw strings from the reply; nothing here parses them or checks
         * their format.
         */
        @Expose
        @SerializedName("messageTime")
        String messageTime;
        @Expose
        @SerializedName("messageType")
        String messageType;
        @Expose
        @SerializedName("readStatus")
        Boolean readStatus;
        @Expose
        @SerializedName("readTime")
        String readTime;

        public void setContent(String content) {
            this.content = content;
        }

        public void setMessageID(String messageID) {
            this.messageID = messageID;
        }

        public void setMessageTime(String messageTime) {
            this.messageTime = messageTime;
        }

        public void setMessageType(String messageType) {
            this.messageType = messageType;
        }

        public void setReadStatus(Boolean readStatus) {
            this.readStatus = readStatus;
        }

        public void setReadTime(String readTime) {
            this.readTime = readTime;
        }
    }

    public List<PushNotificationEntry> getTradePushCenterList() {
        return tradePushCenterList;
    }

    public void setTradePushCenterList(List<PushNotificationEntry> tradePushCenterList) {
        this.tradePushCenterList = tradePushCenterList;
    }
}
