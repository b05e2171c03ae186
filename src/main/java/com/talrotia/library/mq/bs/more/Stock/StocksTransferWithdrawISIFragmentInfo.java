package com.talrotia.library.mq.bs.more.Stock;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/** One stock row of an ISI withdrawal, sent in product_list: product id and quantity. */
public class StocksTransferWithdrawISIFragmentInfo {
    @Expose
    @SerializedName("product_id")
    private String productID;
    @Expose
    @SerializedName("qty")
    private int qty;

    public String getProductID() {
        return productID;
    }

    public void setProductID(String productID) {
        this.productID = productID;
    }

    public int getQty() {
        return qty;
    }

    public void setQty(int qty) {
        this.qty = qty;
    }
}
