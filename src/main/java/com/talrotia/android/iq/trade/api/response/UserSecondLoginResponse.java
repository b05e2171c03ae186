/*
 * Flattens a second-step login reply into a string map, using only fields inherited from
 * LoginResponseStruct because this class declares none of its own.
 */
package com.talrotia.android.iq.trade.api.response;

import java.util.HashMap;

public class UserSecondLoginResponse extends LoginResponseStruct {
    /**
     * Returns a fresh map on each call, with the same key scheme as UserLoginResponse but with
     * serverToken added and without the keys for fields that only UserLoginResponse declares.
     * notification is added only when present, and null getter results are stored as null values.
     */
    public HashMap<String, String> getAdaptingHashMap(){
        HashMap<String, String> ret = new HashMap<>();
        ret.put("errorCode", getErrorCode());
        ret.put("errorMessage", getErrorMessage());
        ret.put("returnCode", getReturnCode());
        ret.put("returnMessage", getReturnMessage());
        ret.put("accountId", getAccountId());
        ret.put("clientName", getClientName());
        ret.put("firstLogin", getFirstLogin());
        ret.put("goodTillDates", getGoodTillDates());
        ret.put("iqLogin", getIqLogin());
        ret.put("iqPwd", getIqPwd());
        ret.put("isForceForget", getIsForceForget());
        ret.put("serverToken", getServerToken());
        ret.put("sessionId", getSessionId());
        ret.put("sysDays", getSysDays());
        ret.put("tradeDate", getTradeDate());
        ret.put("userDays", getUserDays());
        ret.put("reminder", getReminder());
        ret.put("pwdReasonCode", getPwdReasonCode());
        ret.put("accountList", createJsonArrayString(getAccountList()));
        ret.put("accountTypeList", createJsonArrayString(getAccountTypeList()));
        if (getNotification() != null) ret.put("notification", getNotification().getJsonObjectString());
        return ret;
    }
}
