package com.talrotia.library.mq.bs.more.Stock.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/** A holding that can be withdrawn: product (stock) id and the quantity on hold. */
public class Product {
    @Expose
    @SerializedName("product_id")
    private String productId;
    @Expose
    @SerializedName("qty")
    private int qty;

    public String getProductId() {
        return productId;
    }

    public int getQty() {
        return qty;
    }
}
