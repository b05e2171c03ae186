/*
 * Gson model of one stock transfer history reply: the account, one page of transfer records, and a
 * total count that covers all pages.
 */
package com.talrotia.library.mq.bs.more.Stock.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.talrotia.library.mq.bs.TelsaRaResultObject;

import java.util.List;

/** One page of the stock transfer history and the total number of records. */
public class ProductMoveStatusObject extends TelsaRaResultObject {
    @Expose
    @SerializedName("client_acc_code")
    private String clientAccCode;
    /**
     * Counts every record, not only this page's list, so it can be compared with the rows loaded
     * so far.
     */
    @Expose
    @SerializedName("total_count")
    private int totalCount;
    /**
     * Stays null when the reply has no such key.
     */
    @Expose
    @SerializedName("product_move_status")
    private List<ProductMoveStatus> productMoveStatus;

    public String getClientAccCode() {
        return clientAccCode;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public List<ProductMoveStatus> getProductMoveStatus() {
        return productMoveStatus;
    }
}
