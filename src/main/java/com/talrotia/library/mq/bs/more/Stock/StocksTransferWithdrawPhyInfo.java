package com.talrotia.library.mq.bs.more.Stock;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One stock row of a physical-certificate withdrawal, sent in product_list: product id, shares per
 * certificate and number of certificates.
 */
public class StocksTransferWithdrawPhyInfo {
    @Expose
    @SerializedName("product_id")
    private String productID;
    @Expose
    @SerializedName("qty")
    private int qty;
    @Expose
    @SerializedName("number_of_paper")
    private int numberOfPaper;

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

    public int getNumberOfPaper() {
        return numberOfPaper;
    }

    public void setNumberOfPaper(int numberOfPaper) {
        this.numberOfPaper = numberOfPaper;
    }
}
