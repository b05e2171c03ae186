/*
 * Maps the gateway's portfolio holdings reply into a list of entries plus totals, with helpers
 * that convert entries into ClientPortfolioStruct objects and sort them. Gson fills
 * PortfolioHoldingEntry objects, whose annotated fields all live in the private base class
 * PortfolioHoldingOriginalEntry; the subclass adds unannotated fields. toClientPortfolioStructList
 * walks the list and converts each entry through toClientPortfolioStruct, which parses and
 * reformats numbers with TradeUtil. The nested Comparator picks a column by an int order code from
 * OrderComparator and compares two entries by that column, passing stock codes as well where the
 * helper takes them.
 */
package com.talrotia.android.iq.trade.api.response;

import android.util.Pair;

import com.talrotia.android.iq.util.OrderComparator;
import com.talrotia.library.external.struct.ClientPortfolioStruct;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.trade.TradeUtil;

/**
 * The list and the totals start null and stay null when their keys are missing. Only the list has
 * a setter, so the totals change only through deserialization.
 */
public class PortfolioHoldingResponse extends GatewayResponse {

    /**
     * The JSON key is portfolioHoldingList while the field is portfolioHoldingEntryList. The
     * annotation, not the field name, ties them together.
     */
    @Expose
    @SerializedName("portfolioHoldingList")
    private List<PortfolioHoldingEntry> portfolioHoldingEntryList = null;

    /**
     * The totalAssetsAmount
     */
    @Expose
    @SerializedName("totalAssetsAmount")
    private String totalAssetsAmount;

    /**
     * The totalAssetsType
     */
    @Expose
    @SerializedName("totalAssetsType")
    private String totalAssetsType;

    /**
     * The totalRecord
     */
    @Expose
    @SerializedName("totalRecord")
    private Integer totalRecord;

    /**
     * Builds a new list with one ClientPortfolioStruct per entry, in list order. The holding list
     * must be non-null because the loop reads it without a check. An empty list gives an empty
     * result.
     */
    @Deprecated
    public List<ClientPortfolioStruct> toClientPortfolioStructList() {
        final List<ClientPortfolioStruct> portfolioList = new ArrayList<>();
        // The loop variable has the private base type. This works because every
        // PortfolioHoldingEntry is one, and toClientPortfolioStruct is declared there.
        for (final PortfolioHoldingOriginalEntry entry : portfolioHoldingEntryList)
            portfolioList.add(entry.toClientPortfolioStruct());
        return portfolioList;
    }

    public List<PortfolioHoldingEntry> getPortfolioHoldingEntryList() {
        return portfolioHoldingEntryList;
    }

    public String getTotalAssetsAmount() {
        return totalAssetsAmount;
    }

    public String getTotalAssetsType() {
        return totalAssetsType;
    }

    public Integer getTotalRecord() {
        return totalRecord;
    }

    public void setPortfolioHoldingEntryList(List<PortfolioHoldingEntry> portfolioHoldingEntryList) {
        this.portfolioHoldingEntryList = portfolioHoldingEntryList;
    }

    /**
     * This class is private, but its fields reach callers through the public subclass
     * PortfolioHoldingEntry. Gson also fills fields inherited from superclasses, so these keys map
     * into subclass instances.
     */
    private static class PortfolioHoldingOriginalEntry{

        @Expose
        @SerializedName("avgPrice")
        private String avgPrice;
        @Expose
        @SerializedName("currency")
        private String currency;
        @Expose
        @SerializedName("lastClosingPrice")
        private String lastClosingPrice;
        @Expose
        @SerializedName("lastCloseAvgPrice")
        private String lastCloseAvgPrice;
        @Expose
        @SerializedName("marginRatio")
        private String marginRatio;
        @Expose
        @SerializedName("marginValue")
        private String marginValue;
        /**
         * may not be used in the future versions
         * The marketValue
         */
        @Expose
        @SerializedName("marketValue")
        private String marketValue;
        @Expose
        @SerializedName("prdCode")
        private String prdCode;
        @Expose
        @SerializedName("profitLoss")
        private String profitLoss;
        @Expose
        @SerializedName("profitLossPct")
        private String profitLossPct;
        @Expose
        @SerializedName("queuedQty")
        private String queuedQty;
        @Expose
        @SerializedName("recordIndex")
        private Integer recordIndex;
        @Expose
        @SerializedName("stockCcy")
        private String stockCcy;
        @Expose
        @SerializedName("stockCode")
        private String stockCode;
        @Expose
        @SerializedName("stockName")
        private String stockName;
        @Expose
        @SerializedName("stockOnHand")
        private String stockOnHand;
        /**
         * Its accessors are named gettMinus1Qty and settMinus1Qty, built from the field name with
         * its leading lowercase t.
         */
        @Expose
        @SerializedName("tMinus1Qty")
        private String tMinus1Qty;

        /**
         * Matches two runs of word characters (letters, digits, underscore) joined by one hyphen.
         * Because \\w excludes the hyphen, "AB-CD-EF" first matches "AB-CD". The pattern is
         * compiled once and reused by every call.
         */
        private static final Pattern PRD_CODE_PATTERN = Pattern.compile("(\\w+)-(\\w+)");

        /**
         * Returns the text before the hyphen in the first match, so "AB-CD" gives "AB". Returns
         * null when prdCode holds no such pair. prdCode must be non-null, since Pattern.matcher
         * throws NullPointerException on null.
         */
        public String getMarket(){
            final Matcher matcher = PRD_CODE_PATTERN.matcher(prdCode);
            // find accepts a match anywhere in the string, so surrounding text, as in " AB-CD ",
            // still yields "AB".
            if(matcher.find())
                return matcher.group(1);
            else
                return null;
        }

        /**
         * Uses the same match as getMarket and returns both groups as an android.util.Pair, first
         * the part before the hyphen and then the part after, so "AB-CD" gives ("AB", "CD").
         * Returns null, not a Pair of nulls, when nothing matches; prdCode must be non-null here
         * too.
         */
        public Pair<String, String> getMarketAndCurrency(){
            final Matcher matcher = PRD_CODE_PATTERN.matcher(prdCode);
            if(matcher.find())
                return new Pair<>(matcher.group(1), matcher.group(2));
            else
                return null;
        }

        /**
         * Copies eight values from one entry into a new ClientPortfolioStruct, normalising the
         * numeric text through TradeUtil. Null fields follow three rules. A null recordIndex
         * becomes 0. A null currency or stockCcy becomes an empty string. A null stockCode,
         * stockName or any of the three numbers leaves that struct field unset. Margin, profit and
         * closing-price fields are not copied.
         */
        @Deprecated
        public ClientPortfolioStruct toClientPortfolioStruct() {
            final ClientPortfolioStruct clientPortfolioStruct = new ClientPortfolioStruct();
            final Integer recordIndex = getRecordIndex();
            // Unboxing a null Integer would throw, so the explicit 0 covers a missing recordIndex.
            clientPortfolioStruct.setRecordIndex(recordIndex == null ? 0 : recordIndex);

            final String stockCode = getStockCode();
            if (stockCode != null)
                clientPortfolioStruct.setStockCode(stockCode);

            final String stockName = getStockName();
            if (stockName != null)
                clientPortfolioStruct.setStockName(stockName);

            // Parsed as an int with 0 passed as the fallback, then formatted. Commas are
            // removed first, as in the comparator.
            final String stockOnHand = getStockOnHand();
            if (stockOnHand != null)
                clientPortfolioStruct.setStockOnHand(TradeUtil.getFormattedQty(TradeUtil.parseToInt(stockOnHand.replace(",", ""), 0)));

            final String queuedQty = getQueuedQty();
            // Unlike stockOnHand, queuedQty keeps its commas, is parsed as a double rather than an
            // int, and falls back to 0.0.
            if (queuedQty != null)
                clientPortfolioStruct.setQueuedQty(TradeUtil.getFormattedQty(TradeUtil.parseDouble(queuedQty, 0.0)));

            final String avgPrice = getAvgPrice();
            // Parsed as a double with 0.0 as the fallback, then formatted as a price rather than a
            // quantity.
            if (avgPrice != null)
                clientPortfolioStruct.setAvgPrice(TradeUtil.getFormattedPrice(TradeUtil.parseDouble(avgPrice, 0.0)));

            final String currency = getCurrency();
            // Both currency fields always receive a non-null value, so readers of the struct need
            // no null check for them.
            if (currency != null)
                clientPortfolioStruct.setCurrency(currency);
            else
                clientPortfolioStruct.setCurrency("");

            final String stockCcy = getStockCcy();
            if (stockCcy != null)
                clientPortfolioStruct.setStockCurrency(stockCcy);
            else
                clientPortfolioStruct.setStockCurrency("");

            return clientPortfolioStruct;
        }

        /**
         *
         * @return
         *     The avgPrice
         */
        public String getAvgPrice() {
            return avgPrice;
        }

        /**
         *
         * @return
         *     The currency
         */
        public String getCurrency() {
            return currency;
        }

        /**
         *
         * @return
         *     The lastCloseAvgPrice
         */
        public String getLastCloseAvgPrice() {
            return lastCloseAvgPrice;
        }

        /**
         *
         * @return
         *     The lastClosingPrice
         */
        public String getLastClosingPrice() {
            return lastClosingPrice;
        }

        /**
         *
         * @return
         *     The marginRatio
         */
        public String getMarginRatio() {
            return marginRatio;
        }

        /**
         *
         * @return
         *     The marginValue
         */
        public String getMarginValue() {
            return marginValue;
        }

        /**
         * may not be used in the future versions
         * The marketValue
         */
        @Deprecated
        public String getMarketValue() {
            return marketValue;
        }

        /**
         *
         * @return
         *     The prdCode
         */
        public String getPrdCode() {
            return prdCode;
        }

        /**
         *
         * @return
         *     The profitLoss
         */
        public String getProfitLoss() {
            return profitLoss;
        }

        /**
         *
         * @return
         *     The profitLossPct
         */
        public String getProfitLossPct() {
            return profitLossPct;
        }

        /**
         *
         * @return
         *     The queuedQty
         */
        public String getQueuedQty() {
            return queuedQty;
        }

        /**
         *
         * @return
         *     The recordIndex
         */
        public Integer getRecordIndex() {
            return recordIndex;
        }

        /**
         *
         * @return
         *     The stockCcy
         */
        public String getStockCcy() {
            return stockCcy;
        }

        /**
         *
         * @return
         *     The stockCode
         */
        public String getStockCode() {
            return stockCode;
        }

        /**
         *
         * @return
         *     The stockName
         */
        public String getStockName() {
            return stockName;
        }

        /**
         *
         * @return
         *     The stockOnHand
         */
        public String getStockOnHand() {
            return stockOnHand;
        }

        /**
         *
         * @return
         *     The tMinus1Qty
         */
        public String gettMinus1Qty() {
            return tMinus1Qty;
        }

        /**
         *
         * @param avgPrice
         *     The avgPrice
         */
        public void setAvgPrice(String avgPrice) {
            this.avgPrice = avgPrice;
        }

        /**
         *
         * @param currency
         *     The currency
         */
        public void setCurrency(String currency) {
            this.currency = currency;
        }

        /**
         *
         * @param lastCloseAvgPrice
         *     The lastCloseAvgPrice
         */
        public void setLastCloseAvgPrice(String lastCloseAvgPrice) {
            this.lastCloseAvgPrice = lastCloseAvgPrice;
        }

        /**
         *
         * @param lastClosingPrice
         *     The lastClosingPrice
         */
        public void setLastClosingPrice(String lastClosingPrice) {
            this.lastClosingPrice = lastClosingPrice;
        }

        /**
         *
         * @param marginRatio
         *     The marginRatio
         */
        public void setMarginRatio(String marginRatio) {
            this.marginRatio = marginRatio;
        }

        /**
         *
         * @param marginValue
         *     The marginValue
         */
        public void setMarginValue(String marginValue) {
            this.marginValue = marginValue;
        }

        /**
         * may not be used in the future versions
         * @param marketValue
         * The marketValue
         */
        @Deprecated
        public void setMarketValue(String marketValue) {
            this.marketValue = marketValue;
        }

        /**
         *
         * @param prdCode
         *     The prdCode
         */
        public void setPrdCode(String prdCode) {
            this.prdCode = prdCode;
        }

        /**
         *
         * @param profitLoss
         *     The profitLoss
         */
        public void setProfitLoss(String profitLoss) {
            this.profitLoss = profitLoss;
        }

        /**
         *
         * @param profitLossPct
         *     The profitLossPct
         */
        public void setProfitLossPct(String profitLossPct) {
            this.profitLossPct = profitLossPct;
        }

        /**
         *
         * @param queuedQty
         *     The queuedQty
         */
        public void setQueuedQty(String queuedQty) {
            this.queuedQty = queuedQty;
        }

        /**
         *
         * @param recordIndex
         *     The recordIndex
         */
        public void setRecordIndex(Integer recordIndex) {
            this.recordIndex = recordIndex;
        }

        /**
         *
         * @param stockCcy
         *     The stockCcy
         */
        public void setStockCcy(String stockCcy) {
            this.stockCcy = stockCcy;
        }

        /**
         *
         * @param stockCode
         *     The stockCode
         */
        public void setStockCode(String stockCode) {
            this.stockCode = stockCode;
        }

        /**
         *
         * @param stockName
         *     The stockName
         */
        public void setStockName(String stockName) {
            this.stockName = stockName;
        }

        /**
         *
         * @param stockOnHand
         *     The stockOnHand
         */
        public void setStockOnHand(String stockOnHand) {
            this.stockOnHand = stockOnHand;
        }

        /**
         *
         * @param tMinus1Qty
         *     The tMinus1Qty
         */
        public void settMinus1Qty(String tMinus1Qty) {
            this.tMinus1Qty = tMinus1Qty;
        }

    }

    public static class PortfolioHoldingEntry extends PortfolioHoldingOriginalEntry{


        /**
         * may not be used in the future versions
         * The AvgCost
         */
        @Deprecated
        private String AvgCost;

        /**
         * may not be used in the future versions
         * The loanPercent
         */
        @Deprecated
        private String loanPercent;

        /**
         * may not be used in the future versions
         * The marginValueCcyAdjusted
         */
        @Deprecated
        private String marginValueCcyAdjusted;

        /**
         * may not be used in the future versions
         * The marketValueCcyAdjusted
         */
        @Deprecated
        private String marketValueCcyAdjusted;

        /**
         * Read only by the comparator's ORDER_BY_NOMINAL case here, and passed there to compareMKT
         * as is, even when null.
         */
        private String nominal;
        /**
         * Read by the ORDER_BY_MKTVALUE case. It is separate from the base class's annotated
         * marketValue field.
         */
        private String mktValue;



        /**
         * may not be used in the future versions
         * @return
         * The AvgCost
         */
        @Deprecated
        public String getAvgCost() {
            return AvgCost;
        }

        /**
         * may not be used in the future versions
         * @return
         * The loanPercent
         */
        @Deprecated
        public String getLoanPercent() {
            return loanPercent;
        }

        /**
         * may not be used in the future versions
         * @return
         * The marginValueCcyAdjusted
         */
        @Deprecated
        public String getMarginValueCcyAdjusted() {
            return marginValueCcyAdjusted;
        }

        /**
         * may not be used in the future versions
         * @return
         * The marketValueCcyAdjusted
         */
        @Deprecated
        public String getMarketValueCcyAdjusted() {
            return marketValueCcyAdjusted;
        }

        public String getMktValue() {
            return mktValue;
        }

        public String getNominal() {
            return nominal;
        }

        /**
         * may not be used in the future versions
         * @param avgCost
         * The AvgCost
         */
        @Deprecated
        public void setAvgCost(String avgCost) {
            this.AvgCost = avgCost;
        }

        /**
         * may not be used in the future versions
         * @param loanPercent
         * The loanPercent
         */
        @Deprecated
        public void setLoanPercent(String loanPercent) {
            this.loanPercent = loanPercent;
        }

        /**
         * may not be used in the future versions
         * @param marginValueCcyAdjusted
         * The marginValueCcyAdjusted
         */
        @Deprecated
        public void setMarginValueCcyAdjusted(String marginValueCcyAdjusted) {
            this.marginValueCcyAdjusted = marginValueCcyAdjusted;
        }

        /**
         * may not be used in the future versions
         * @param marketValueCcyAdjusted
         * The marketValueCcyAdjusted
         */
        @Deprecated
        public void setMarketValueCcyAdjusted(String marketValueCcyAdjusted) {
            this.marketValueCcyAdjusted = marketValueCcyAdjusted;
        }

        public void setMktValue(String mktValue) {
            this.mktValue = mktValue;
        }

        public void setNominal(String nominal) {
            this.nominal = nominal;
        }

        /**
         * Implements java.util.Comparator over entries and inherits the order constants, the
         * setAsc direction flag and the compare helpers from OrderComparator. The order field can
         * be changed through setOrderBy, so one instance can sort by another column; do not change
         * it while a sort is running.
         */
        public static class Comparator extends OrderComparator implements java.util.Comparator<PortfolioHoldingEntry> {
            int order;

            public Comparator(int order, boolean isAsc){
                this.order = order;
                setAsc(isAsc);
            }

            /**
             * Only the exact string "A" passes true to setAsc. Any other value, including null or
             * lowercase "a", passes false. equals is called on the literal, so a null argument
             * does not throw.
             */
            public Comparator(int order, String isAsc){
                this.order = order;
                setAsc("A".equals(isAsc));
            }

            public void setOrderBy(int order){
                this.order = order;
            }

            @Override
            public int compare(PortfolioHoldingEntry o1, PortfolioHoldingEntry o2) {
                // If either entry is null the result is 0, so null elements are not ordered
                // against the rest.
                if (o1 == null || o2 == null) return 0;
                switch (order) {
                    case ORDER_BY_CODE:
                        return compareCode(o1.getStockCode(), o2.getStockCode());
                    case ORDER_BY_NAME:
                        return compareName(o1.getStockName(), o2.getStockName());
                    case ORDER_BY_AVG_PRIVE:
                        // Average price is parsed without removing commas, unlike ORDER_BY_ONHAND and QUANTITY,
                        // with 0.0 passed as the fallback.
                        return compareDoubleAndCode(TradeUtil.parseDouble(o1.getAvgPrice(), 0.0), TradeUtil.parseDouble(o2.getAvgPrice(), 0.0), o1.getStockCode(), o2.getStockCode());
                    case ORDER_BY_ONHAND:
                        // Commas are stripped before parseToInt, so "1,200" becomes 1200.
                        // stockOnHand must be non-null on both entries because replace is called
                        // on it directly. Here o2's value is passed first while the codes stay in
                        // o1, o2 order, the reverse of the other numeric cases.
                        return compareIntAndCode(TradeUtil.parseToInt(o2.getStockOnHand().replace(",", ""), 0), TradeUtil.parseToInt(o1.getStockOnHand().replace(",", ""), 0), o1.getStockCode(), o2.getStockCode());
                    case ORDER_BY_MKTVALUE:
                        // compareMKT receives the raw strings, so any parsing and null handling is
                        // left to it. The same holds for the marginVal, nominal, avg-cost and
                        // profit-loss cases.
                        return compareMKT(o1.getMktValue(), o2.getMktValue(), o1.getStockCode(), o2.getStockCode());
                    case ORDER_BY_marginVal:
                        return compareMKT(o1.getMarginValue(), o2.getMarginValue(), o1.getStockCode(), o2.getStockCode());
                    case ORDER_BY_NOMINAL:
                        return compareMKT(o1.getNominal(), o2.getNominal(), o1.getStockCode(), o2.getStockCode());
                    case EXCHANGE_CODE:
                        // The first two arguments are the same constant for both entries, so the
                        // result can vary only with the stock codes. No exchange field is read.
                        return compareStringAndRef("", "", o1.getStockCode(), o2.getStockCode());
                    case QUANTITY:
                        // Both queuedQty values must be non-null, as in ORDER_BY_ONHAND. Commas are removed
                        // first, so "2,500.5" is read as 2500.5.
                        return compareDoubleAndCode(TradeUtil.parseDouble(o1.getQueuedQty().replace(",", ""), 0.00), TradeUtil.parseDouble(o2.getQueuedQty().replace(",", ""), 0.00), o1.getStockCode(), o2.getStockCode());
                    case ORDER_BY_AVGCOST:
                        return compareMKT(o1.getAvgCost(), o2.getAvgCost(), o1.getStockCode(), o2.getStockCode());
                    case ORDER_BY_ProfitLoss:
                        return compareMKT(o1.getProfitLoss(), o2.getProfitLoss(), o1.getStockCode(), o2.getStockCode());
                    case ORDER_BY_CURRENCY:
                        // Only the currencies are passed, without stock codes, so compareName has
                        // nothing to break ties between entries in one currency.
                        return compareName(o1.getCurrency(), o2.getCurrency());
                    default:
                        // An order value outside these cases makes every pair equal. A stable sort
                        // such as Collections.sort then leaves the list in its input order.
                        return 0;
                }
            }
        }
    }

}
