/*
 * Gson model of a dashboard reply. The top level holds ledger cash, net asset and stock market
 * value totals as strings, plus a list of per-market entries. Each entry repeats net asset and
 * market value and adds today's profit and loss, tagged with a market and a combine type. All
 * values stay as unparsed Strings, which matches the String-taking setters of AccountSummaryView.
 */
package com.talrotia.android.iq.trade.api.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DashboardResponse extends GatewayResponse{

    /**
     * Null when the key is absent, and Gson does not guarantee that entries are unique or in any
     * order.
     */
    @SerializedName("combineList")
    @Expose
    private List<MarketCombinedData> combineList = null;
    @SerializedName("ledgerCashBal")
    @Expose
    private String ledgerCashBal;
    @SerializedName("netAsset")
    @Expose
    private String netAsset;
    @SerializedName("stockMarketValueAmount")
    @Expose
    private String stockMarketValueAmount;

    public List<MarketCombinedData> getCombineList() {
        return combineList;
    }

    public String getLedgerCashBal() {
        return ledgerCashBal;
    }

    public String getNetAsset() {
        return netAsset;
    }

    public String getStockMarketValueAmount() {
        return stockMarketValueAmount;
    }

    public void setCombineList(List<MarketCombinedData> combineList) {
        this.combineList = combineList;
    }

    public void setLedgerCashBal(String ledgerCashBal) {
        this.ledgerCashBal = ledgerCashBal;
    }

    public void setNetAsset(String netAsset) {
        this.netAsset = netAsset;
    }

    public void setStockMarketValueAmount(String stockMarketValueAmount) {
        this.stockMarketValueAmount = stockMarketValueAmount;
    }


    /**
     * One entry of combineList. It carries only today's profit and loss, which the top level
     * lacks, so a profit figure must come from an entry.
     */
    public static class MarketCombinedData {

        @SerializedName("combineNetAsset")
        @Expose
        private String combineNetAsset;
        @SerializedName("combineStockMarketValueAmount")
        @Expose
        private String combineStockMarketValueAmount;
        @SerializedName("combineTodayProfitAndLoss")
        @Expose
        private String combineTodayProfitAndLoss;
        /**
         * combineType and market are free-form Strings with no validation, so callers that pick an
         * entry must match them exactly, including case.
         */
        @SerializedName("combineType")
        @Expose
        private String combineType;
        @SerializedName("market")
        @Expose
        private String market;

        public String getCombineNetAsset() {
            return combineNetAsset;
        }

        public String getCombineStockMarketValueAmount() {
            return combineStockMarketValueAmount;
        }

        public String getCombineTodayProfitAndLoss() {
            return combineTodayProfitAndLoss;
        }

        public String getCombineType() {
            return combineType;
        }

        public String getMarket() {
            return market;
        }

        public void setCombineNetAsset(String combineNetAsset) {
            this.combineNetAsset = combineNetAsset;
        }

        public void setCombineStockMarketValueAmount(String combineStockMarketValueAmount) {
            this.combineStockMarketValueAmount = combineStockMarketValueAmount;
        }

        public void setCombineTodayProfitAndLoss(String combineTodayProfitAndLoss) {
            this.combineTodayProfitAndLoss = combineTodayProfitAndLoss;
        }

        public void setCombineType(String combineType) {
            this.combineType = combineType;
        }

        public void setMarket(String market) {
            this.market = market;
        }


    }
}
