package com.talrotia.library.mq.bs;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The common reply of the brokerage-services API: success flag, error code (empty on success) and
 * a remark to show the user.
 */
public class TelsaRaResultObject {
    @Expose
    @SerializedName("isSuccess")
    private boolean isSuccess;
    @Expose
    @SerializedName("err_code")
    private String err_code;
    @Expose
    @SerializedName("remark")
    private String remark;

    public boolean getIsSuccess() {
        return isSuccess;
    }

    public String getErr_code() {
        return err_code;
    }

    public String getRemark() {
        return remark;
    }
}
