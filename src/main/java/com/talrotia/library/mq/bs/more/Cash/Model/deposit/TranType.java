/*
 * Gson model of one deposit transaction type, a key with its display name; either stays null when
 * the JSON lacks it.
 */
package com.talrotia.library.mq.bs.more.Cash.Model.deposit;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/** A deposit transaction type: key and label. */
public class TranType {
    @Expose
    @SerializedName("key")
    private String key;
    @Expose
    @SerializedName("name")
    private String name;

    public String getKey() {
        return key;
    }

    public String getName() {
        return name;
    }
}
