/*
 * Gson model of one company bank account entry in the ccy_bank_acc list of the deposit status
 * reply. Its fields are only read through getters and stay null when the JSON omits their keys.
 */
package com.talrotia.library.mq.bs.more.Cash.Model.deposit;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/** A company bank account that takes deposits in one currency. */
public class CcyBankAcc {
    @Expose
    @SerializedName("currency")
    private String currency;
    @Expose
    @SerializedName("bank_code")
    private String bankCode;
    @Expose
    @SerializedName("account_no")
    private String accountNo;
    @Expose
    @SerializedName("display_name")
    private String displayName;

    public String getCurrency() {
        return currency;
    }

    public String getBankCode() {
        return bankCode;
    }

    public String getAccountNo() {
        return accountNo;
    }

    public String getDisplayName() {
        return displayName;
    }
}
