package com.talrotia.library.mq.bs.more.Cash.Model.deposit;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/** A way to deposit cash (bank transfer, cheque, FPS...): key, label and the transaction type it books. */
public class DepositChannel {
    @Expose
    @SerializedName("key")
    private String key;
    @Expose
    @SerializedName("description")
    private String description;
    @Expose
    @SerializedName("tran_type")
    private String tranType;

    public String getKey() {
        return key;
    }

    public String getDescription() {
        return description;
    }

    public String getTranType() {
        return tranType;
    }
}
