/*
 * Holds a first-step login reply and flattens it into a string map. Gson fills the fields declared
 * here, including a list of Contact entries, on top of those inherited from LoginResponseStruct.
 * getAdaptingHashMap then copies both the inherited and the local values under fixed keys and
 * turns the lists into JSON-like array text. Each Contact writes itself as a small JSON object
 * string, and isSecondLoginRequired tests the raw isSecLoginRequired string.
 */
package com.talrotia.android.iq.trade.api.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.List;

public class UserLoginResponse extends LoginResponseStruct {
    @Expose
    @SerializedName("channel")
    private String channel;
    @Expose
    @SerializedName("contactInfo")
    private String contactInfo;
    @Expose
    @SerializedName("contactList")
    private List<Contact> contactList = null;
    @Expose
    @SerializedName("isSecLoginRequired")
    private String isSecLoginRequired;
    @Expose
    @SerializedName("otpPrefix")
    private String otpPrefix;
    @Expose
    @SerializedName("sendTime")
    private String sendTime;
    @Expose
    @SerializedName("seqId")
    private String seqId;

    /**
     * Builds a new map on each call. Values come straight from the getters, so any null result is
     * stored as a null value, which HashMap allows. The notification key is added only when a
     * notification object exists, whereas contactList is always present.
     */
    public HashMap<String, String> getAdaptingHashMap() {
        HashMap<String, String> ret = new HashMap<String, String>();
        ret.put("errorCode", getErrorCode());
        ret.put("errorMessage", getErrorMessage());
        ret.put("returnCode", getReturnCode());
        ret.put("returnMessage", getReturnMessage());
        ret.put("sessionId", getSessionId());
        ret.put("clientName", getClientName());
        ret.put("accountId", getAccountId());
        ret.put("contactInfo", getContactInfo());
        ret.put("otpPrefix", getOtpPrefix());
        ret.put("firstLogin", getFirstLogin());
        ret.put("goodTillDates", getGoodTillDates());
        ret.put("iqLogin", getIqLogin());
        ret.put("iqPwd", getIqPwd());
        ret.put("tradeDate", getTradeDate());
        ret.put("reminder", getReminder());
        ret.put("pwdReasonCode", getPwdReasonCode());
        ret.put("sysDays", getSysDays());
        ret.put("userDays", getUserDays());
        ret.put("isSecLoginRequired", getIsSecLoginRequired());
        ret.put("isForceForget", getIsForceForget());
        ret.put("channel", getChannel());
        ret.put("sendTime", getSendTime());
        ret.put("seqId", getSeqId());
        ret.put("accountList", createJsonArrayString(getAccountList()));
        ret.put("accountTypeList", createJsonArrayString(getAccountTypeList()));
        if (getNotification() != null) ret.put("notification", getNotification().getJsonObjectString());

        final List<Contact> contactList = getContactList();
        if (contactList != null && contactList.size() > 0) {
            StringBuilder contactListStringBuilder = new StringBuilder();
            contactListStringBuilder.append("[");
            int i;
            // Appends every contact but the last, each followed by a comma, and leaves i at size -
            // 1, so the append after the loop adds the last contact without a comma. With three
            // contacts the loop runs for i = 0 and 1 and index 2 is appended after it. With one
            // contact the loop body never runs and index 0 is appended.
            for (i = 0; i < contactList.size() - 1; i++) {
                Contact c = contactList.get(i);
                contactListStringBuilder.append(c.getJsonObjectString());
                contactListStringBuilder.append(",");
            }
            contactListStringBuilder.append(contactList.get(i).getJsonObjectString());
            contactListStringBuilder.append("]");
            ret.put("contactList", contactListStringBuilder.toString());
        } else {
            // A null or empty list gives the text [] rather than a missing key.
            ret.put("contactList", "[]");
        }
        return ret;
    }

    public String getChannel() {
        return channel;
    }

    public String getContactInfo() {
        return contactInfo;
    }

    public List<Contact> getContactList() {
        return contactList;
    }

    public String getIsSecLoginRequired() {
        return isSecLoginRequired;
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

    /**
     * True only for the exact string Y; null, a lowercase y or any other value gives false.
     */
    public boolean isSecondLoginRequired() {
        return "Y".equals(isSecLoginRequired);
    }

    public static class Contact {
        @Expose
        @SerializedName("channel")
        private String channel;
        @Expose
        @SerializedName("contactInfo")
        private String contactInfo;
        @Expose
        @SerializedName("seqId")
        private String seqId;

        /**
         * Concatenates the three fields into one object with quoted values. A null field is
         * written as the text null inside quotes, so a missing channel gives "channel": "null".
         */
        public String getJsonObjectString() {
            String retStr = "{" +
                    "\"channel\": " + "\"" + getChannel() + "\"" +
                    "," +
                    "\"contactInfo\": " + "\"" + getContactInfo() + "\"" +
                    "," +
                    "\"seqId\": " + "\"" + getSeqId() + "\"" +
                    "}";
            return retStr;
        }

        public String getChannel() {
            return channel;
        }

        public String getContactInfo() {
            return contactInfo;
        }

        public String getSeqId() {
            return seqId;
        }
    }

}
