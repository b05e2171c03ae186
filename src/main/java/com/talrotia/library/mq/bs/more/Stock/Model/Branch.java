package com.talrotia.library.mq.bs.more.Stock.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/** A branch where physical share certificates can be collected: code-table key and its name. */
public class Branch {
    @Expose
    @SerializedName("code_table_key")
    private String codeTableKey;
    @Expose
    @SerializedName("description")
    private String description;

    public String getCodeTableKey() {
        return codeTableKey;
    }

    public String getDescription() {
        return description;
    }
}
