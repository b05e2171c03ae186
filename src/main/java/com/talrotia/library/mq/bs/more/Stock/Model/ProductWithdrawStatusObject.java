package com.talrotia.library.mq.bs.more.Stock.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.talrotia.library.mq.bs.TelsaRaResultObject;

import java.util.List;

/**
 * Reply of the stock withdraw status call: the client's account, the holdings that can be
 * withdrawn, the payment options and the collection branches.
 */
public class ProductWithdrawStatusObject extends TelsaRaResultObject {
    @Expose
    @SerializedName("client_acc_code")
    private String clientAccCode;
    @Expose
    @SerializedName("pay_method")
    private List<PayMethod> payMethod;
    @Expose
    @SerializedName("product")
    private List<Product> product;
    @Expose
    @SerializedName("branch")
    private List<Branch> branch;

    public String getClientAccCode() {
        return clientAccCode;
    }

    public List<PayMethod> getPayMethod() {
        return payMethod;
    }

    public List<Product> getProduct() {
        return product;
    }

    public List<Branch> getBranch() {
        return branch;
    }
}
