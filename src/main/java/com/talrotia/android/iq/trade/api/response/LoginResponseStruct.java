/*
 * Models the login reply as Gson fills it from JSON: session and account identifiers, account
 * lists, password and reminder state, a notification block, the trade date and the exchange list.
 * Several server flags arrive as strings, and the is… helpers turn them into booleans by exact
 * comparison with "Y". Two helpers go the other way and rebuild JSON text: createJsonArrayString
 * for string lists and Notification.getJsonObjectString for the notification flags.
 */
package com.talrotia.android.iq.trade.api.response;

import com.talrotia.android.iq.trade.api.struct.AvailableOrderTypeStruct;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.List;

public abstract class LoginResponseStruct extends GatewayResponse {

    @SerializedName("accountId")
    @Expose
    private String accountId;
    @SerializedName("sessionId")
    @Expose
    private String sessionId;
    /**
     * accountList and accountTypeList stay null when their keys are absent; createJsonArrayString
     * turns that null into an empty string rather than [].
     */
    @SerializedName("accountList")
    @Expose
    private List<String> accountList = null;
    @SerializedName("sysDays")
    @Expose
    private String sysDays;
    @SerializedName("userDays")
    @Expose
    private String userDays;
    @SerializedName("accountTypeList")
    @Expose
    private List<String> accountTypeList = null;
    @SerializedName("goodTillDates")
    @Expose
    private String goodTillDates;
    /**
     * The JSON key orderTypeList maps onto a field with a different name, so renaming the field is
     * harmless but changing the annotation breaks deserialization.
     */
    @SerializedName("orderTypeList")
    @Expose
    private AvailableOrderTypeStruct availableOrderTypeStruct;
    @SerializedName("clientName")
    @Expose
    private String clientName;
    @SerializedName("notification")
    @Expose
    private Notification notification;
    @SerializedName("iqPwd")
    @Expose
    private String iqPwd;
    @SerializedName("pwdReasonCode")
    @Expose
    private String pwdReasonCode;
    @SerializedName("serverToken")
    @Expose
    private String serverToken;
    @SerializedName("firstLogin")
    @Expose
    private String firstLogin;
    @SerializedName("iqLogin")
    @Expose
    private String iqLogin;
    @SerializedName("isForceForget")
    @Expose
    private String isForceForget;
    @SerializedName("reminder")
    @Expose
    private String reminder;
    @SerializedName("tradeDate")
    @Expose
    private String tradeDate;
    /** The exchanges the account trades on: exchangeCode, tcName, scName, enName each. */
    @SerializedName("exchangeList")
    @Expose
    private List<HashMap<String, String>> exchangeList;

    /**
     * Builds a JSON array of quoted strings by hand: null gives "", an empty list gives [], and
     * otherwise the loop writes every element except the last, each followed by the "," separator,
     * leaving i at the last index so the final element is closed with "] and no trailing comma.
     * For example, [A, B] gives ["A","B"], and [A] skips the loop and gives ["A"]. A null element
     * is written as the text null inside quotes.
     */
    public static String createJsonArrayString(List<String> list) {

        if (list == null)
            return "";
        if (list.size() == 0) {
            return "[]";
        }

        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("[\"");
        int i;
        for (i = 0; i < list.size() - 1; i++) {
            stringBuilder.append(list.get(i));
            stringBuilder.append("\",\"");
        }

        stringBuilder.append(list.get(i));
        stringBuilder.append("\"]");

        return stringBuilder.toString();
    }

    public String getAccountId() {
        return accountId;
    }

    public List<String> getAccountList() {
        return accountList;
    }

    public List<String> getAccountTypeList() {
        return accountTypeList;
    }

    public AvailableOrderTypeStruct getAvailableOrderTypeStruct() {
        return availableOrderTypeStruct;
    }

    public String getClientName() {
        return clientName;
    }

    public String getFirstLogin() {
        return firstLogin;
    }

    public String getGoodTillDates() {
        return goodTillDates;
    }

    public String getIqLogin() {
        return iqLogin;
    }

    public String getIqPwd() {
        return iqPwd;
    }

    public String getIsForceForget() {
        return isForceForget;
    }

    public Notification getNotification() {
        return notification;
    }

    public String getPwdReasonCode() {
        return pwdReasonCode;
    }

    public String getReminder() {
        return reminder;
    }

    public String getServerToken() {
        return serverToken;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getSysDays() {
        return sysDays;
    }

    public String getTradeDate() {
        return tradeDate;
    }

    public List<HashMap<String, String>> getExchangeList() {
        return exchangeList;
    }

    public String getUserDays() {
        return userDays;
    }

    /**
     * Each check is an exact, case-sensitive match on "Y", so null, "y" or any other value reads
     * as false.
     */
    public boolean isFirstLogin() {
        return "Y".equals(firstLogin);
    }

    public boolean isForceForgetPassword() {
        return "Y".equals(isForceForget);
    }

    public boolean isReminderRequired() {
        return "Y".equals(reminder);
    }

    public static class Notification {

        @SerializedName("FF")
        @Expose
        private String ff;
        @SerializedName("PF")
        @Expose
        private String pf;
        @SerializedName("Q")
        @Expose
        private String q;
        @SerializedName("X")
        @Expose
        private String x;

        /**
         * Writes the flags in the order FF, Q, PF, X, which differs from the field order; string
         * concatenation renders a null flag as the quoted text "null", so the output always has
         * four string members.
         */
        public String getJsonObjectString() {
            return "{" +
                    "\"FF\":\"" + getFf() + '\"' +
                    ",\"Q\":\"" + getQ() + '\"' +
                    ",\"PF\":\"" + getPf() + '\"' +
                    ",\"X\":\"" + getX() + '\"' +
                    "}";
        }

        public String getFf() {
            return ff;
        }

        public String getPf() {
            return pf;
        }

        public String getQ() {
            return q;
        }

        public String getX() {
            return x;
        }

        public boolean isFf() {
            return "Y".equals(ff);
        }

        public boolean isPf() {
            return "Y".equals(pf);
        }

        public boolean isQ() {
            return "Y".equals(q);
        }

        public boolean isX() {
            return "Y".equals(x);
        }
    }
}
