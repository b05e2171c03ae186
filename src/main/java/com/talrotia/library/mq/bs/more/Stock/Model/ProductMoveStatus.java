/*
 * Gson model of one stock transfer history row. ProductMoveStatusObject holds a page of these, and
 * ProductMoveStatusAdapter puts each field into one text view of a list row.
 */
package com.talrotia.library.mq.bs.more.Stock.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/** One stock transfer record: time, market, in or out, transfer type, stock, quantity and status. */
public class ProductMoveStatus {
    /**
     * Time, market, direction, type and status are kept as the strings the server sends; nothing
     * here parses or checks them.
     */
    @Expose
    @SerializedName("move_time")
    private String moveTime;
    @Expose
    @SerializedName("market")
    private String market;
    @Expose
    @SerializedName("in_out")
    private String inOut;
    @Expose
    @SerializedName("tran_type")
    private String tranType;
    @Expose
    @SerializedName("product_id")
    private String productId;
    @Expose
    @SerializedName("product_name")
    private String productName;
    /**
     * A long read from the JSON number; it stays 0 when the key is missing, and the adapter shows
     * it through an integer NumberFormat.
     */
    @Expose
    @SerializedName("qty")
    private long qty;
    @Expose
    @SerializedName("status")
    private String status;

    public String getMoveTime() {
        return moveTime;
    }

    public String getMarket() {
        return market;
    }

    public String getInOut() {
        return inOut;
    }

    public String getTranType() {
        return tranType;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductName() {
        return productName;
    }

    public long getQty() {
        return qty;
    }

    public String getStatus() {
        return status;
    }
}
