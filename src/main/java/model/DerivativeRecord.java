/*
 * A plain holder with no logic. Each field is set and read only through its own getter and setter.
 * Nothing here checks one value against another or derives one from another, so the split fields
 * and draw hold whatever the building code stores.
 */
package model;

/**
 * One day of a derivative chart: the liquidity provider's buy/sell (average price and shares), the
 * outstanding quantity and its share, shares traded, the number of warrants, implied/historical
 * volatility and RSI figures, and the close. Shares traded split into LP buy, LP sell and others;
 * on a day the warrant count grows the split moves to the further* fields. draw is off when the
 * split comes out negative.
 */
public class DerivativeRecord {

    /**
     * Nothing ties date to the key the record is stored under in DerivativeChartData. Callers must
     * keep the two equal themselves.
     */
    private String stockCode;
    private String date;
    /**
     * The numeric fields are boxed, so a field that was never set reads as null, not zero.
     * Unboxing one in arithmetic without a null check throws NullPointerException.
     */
    private Double avgpricebuy;
    private Long lpbuy;
    private Double avgpricesell;
    private Long lpsell;
    private Long outstanding;
    private Double outstandingpercent;
    private Long sharestraded;
    private Long noofwar;
    private Double iv;
    private Double hv20;
    private Double rs19;
    private Double rsi14;
    private Double underlyhv;
    private Double close;
    /**
     * The four split fields start null and are filled only by the code that builds the record. A
     * record whose split was never computed has all four still null.
     */
    private Long others4Common;
    private Long furtherBuy;
    private Long furtherSell;
    private Long others4Further;
    /**
     * As a primitive, draw defaults to false, so a record stays undrawn until a caller explicitly
     * sets it true.
     */
    private boolean draw;

    public String getStockCode() {
        return stockCode;
    }

    public void setStockCode(String stockCode) {
        this.stockCode = stockCode;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public Double getAvgpricebuy() {
        return avgpricebuy;
    }

    public void setAvgpricebuy(Double avgpricebuy) {
        this.avgpricebuy = avgpricebuy;
    }

    public Long getLpbuy() {
        return lpbuy;
    }

    public void setLpbuy(Long lpbuy) {
        this.lpbuy = lpbuy;
    }

    public Double getAvgpricesell() {
        return avgpricesell;
    }

    public void setAvgpricesell(Double avgpricesell) {
        this.avgpricesell = avgpricesell;
    }

    public Long getLpsell() {
        return lpsell;
    }

    public void setLpsell(Long lpsell) {
        this.lpsell = lpsell;
    }

    public Long getOutstanding() {
        return outstanding;
    }

    public void setOutstanding(Long outstanding) {
        this.outstanding = outstanding;
    }

    public Double getOutstandingpercent() {
        return outstandingpercent;
    }

    public void setOutstandingpercent(Double outstandingpercent) {
        this.outstandingpercent = outstandingpercent;
    }

    public Long getSharestraded() {
        return sharestraded;
    }

    public void setSharestraded(Long sharestraded) {
        this.sharestraded = sharestraded;
    }

    public Long getNoofwar() {
        return noofwar;
    }

    public void setNoofwar(Long noofwar) {
        this.noofwar = noofwar;
    }

    public Double getIv() {
        return iv;
    }

    public void setIv(Double iv) {
        this.iv = iv;
    }

    public Double getHv20() {
        return hv20;
    }

    public void setHv20(Double hv20) {
        this.hv20 = hv20;
    }

    public Double getRs19() {
        return rs19;
    }

    public void setRs19(Double rs19) {
        this.rs19 = rs19;
    }

    public Double getRsi14() {
        return rsi14;
    }

    public void setRsi14(Double rsi14) {
        this.rsi14 = rsi14;
    }

    public Double getUnderlyhv() {
        return underlyhv;
    }

    public void setUnderlyhv(Double underlyhv) {
        this.underlyhv = underlyhv;
    }

    public Double getClose() {
        return close;
    }

    public void setClose(Double close) {
        this.close = close;
    }

    /**
     * This can return null when the split was not computed, so check it before unboxing or
     * comparing it to numbers.
     */
    public Long getOthers4Common() {
        return others4Common;
    }

    public void setOthers4Common(Long others4Common) {
        this.others4Common = others4Common;
    }

    public Long getFurtherBuy() {
        return furtherBuy;
    }

    public void setFurtherBuy(Long furtherBuy) {
        this.furtherBuy = furtherBuy;
    }

    public Long getFurtherSell() {
        return furtherSell;
    }

    public void setFurtherSell(Long furtherSell) {
        this.furtherSell = furtherSell;
    }

    public Long getOthers4Further() {
        return others4Further;
    }

    public void setOthers4Further(Long others4Further) {
        this.others4Further = others4Further;
    }

    /**
     * This is also false for any record where setDraw was never called. Readers cannot tell that
     * case apart from a split that came out negative.
     */
    public boolean isDraw() {
        return draw;
    }

    public void setDraw(boolean draw) {
        this.draw = draw;
    }
}
