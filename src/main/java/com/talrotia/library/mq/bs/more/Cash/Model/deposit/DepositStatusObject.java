package com.talrotia.library.mq.bs.more.Cash.Model.deposit;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.talrotia.library.mq.bs.TelsaRaResultObject;
import com.talrotia.library.mq.bs.more.Cash.Model.AccountType;

import java.util.List;

/**
 * Reply of the cash deposit status call: the client's account, the account types, deposit channels
 * and company bank accounts the deposit form offers.
 */
public class DepositStatusObject extends TelsaRaResultObject {
    @Expose
    @SerializedName("client_acc_code")
    private String clientAccCode;
    @Expose
    @SerializedName("account_type")
    private List<AccountType> accountType;
    @Expose
    @SerializedName("deposit_channel")
    private List<DepositChannel> depositChannel;
    @Expose
    @SerializedName("ccy_bank_acc")
    private List<CcyBankAcc> ccyBankAcc;

    public String getClientAccCode() {
        return clientAccCode;
    }

    public List<AccountType> getAccountType() {
        return accountType;
    }

    public List<DepositChannel> getDepositChannel() {
        return depositChannel;
    }

    public List<CcyBankAcc> getCcyBankAcc() {
        return ccyBankAcc;
    }

    /** A reply is usable when it names the account and offers at least one deposit channel. */
    public boolean isValid() {
        return clientAccCode != null && depositChannel != null && !depositChannel.isEmpty();
    }
}
