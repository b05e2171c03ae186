package com.talrotia.library.mq.bs.more.Stock;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One stock row of a settlement-instruction (SI) deposit, sent in product_list: exchange, stock
 * code and quantity.
 */
public class StocksTransferDepositSIInfo {
    @Expose
    @SerializedName("exchange")
    private String exchange;
    @Expose
    @SerializedName("product_id")
    private String stockCode;
    @Expose
    @SerializedName("qty")
    private long stockOnHold;

    public void setExchange(String exchange) {
        this.exchange = exchange;
    }

    public void setStockCode(String stockCode) {
        this.stockCode = stockCode;
    }

    public void setStockOnHold(long stockOnHold) {
        this.stockOnHold = stockOnHold;
    }

    /** A row needs an exchange, a stock code and a positive quantity. */
    public boolean isValid() {
        return !TextUtils.isEmpty(exchange) && !TextUtils.isEmpty(stockCode) && stockOnHold > 0;
    }
}
