package com.talrotia.library.mq.bs.more.Stock.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.talrotia.library.mq.bs.TelsaRaResultObject;

import java.util.List;

/** Reply of the stock deposit status call: the client's account and the payment options. */
public class ProductDepositStatusObject extends TelsaRaResultObject {
    @Expose
    @SerializedName("client_acc_code")
    private String clientAccCode;
    @Expose
    @SerializedName("pay_method")
    private List<PayMethod> payMethod;

    public String getClientAccCode() {
        return clientAccCode;
    }

    public List<PayMethod> getPayMethod() {
        return payMethod;
    }
}
