package com.talrotia.library.mq.bs.openacc.Object;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/** One choice of an account-registration form list (asset or income range): its value and label. */
public class AccRegFormOptionObject {
    @Expose
    @SerializedName("value")
    private String value;
    @Expose
    @SerializedName("text")
    private String text;

    public String getValue() {
        return value;
    }

    public String getText() {
        return text;
    }
}
