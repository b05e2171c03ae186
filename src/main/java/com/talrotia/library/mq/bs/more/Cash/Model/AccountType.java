package com.talrotia.library.mq.bs.more.Cash.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/** A client account type that can receive a deposit. */
public class AccountType {
    @Expose
    @SerializedName("acc_type")
    private String accType;
    @Expose
    @SerializedName("name")
    private String name;

    public String getAccType() {
        return accType;
    }

    public String getName() {
        return name;
    }
}
