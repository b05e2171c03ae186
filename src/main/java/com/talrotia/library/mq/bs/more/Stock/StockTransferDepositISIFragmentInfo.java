package com.talrotia.library.mq.bs.more.Stock;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One stock row of an investor-settlement-instruction (ISI) deposit, sent in product_list:
 * exchange, stock code and quantity.
 */
public class StockTransferDepositISIFragmentInfo {
    @Expose
    @SerializedName("exchange")
    private String exchange;
    @Expose
    @SerializedName("product_id")
    private String stockCode;
    @Expose
    @SerializedName("qty")
    private long qty;

    public void setExchange(String exchange) {
        this.exchange = exchange;
    }

    public void setStockCode(String stockCode) {
        this.stockCode = stockCode;
    }

    public void setQty(long qty) {
        this.qty = qty;
    }

    /** A row needs an exchange, a stock code and a positive quantity. */
    public boolean isValid() {
        return !TextUtils.isEmpty(exchange) && !TextUtils.isEmpty(stockCode) && qty > 0;
    }
}
