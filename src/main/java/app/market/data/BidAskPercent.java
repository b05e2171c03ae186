package app.market.data;

/**
 * percentage of bid price,ask price
 *
 */
public class BidAskPercent {
    /** % of Bid Price*/
    private Double bidPer;
    /** % of Ask Price*/
    private Double askPer;

    /**
     * Both percentages are boxed and stay null until set, so callers must check before unboxing.
     */
    public Double getAskPer() {
        return askPer;
    }

    public Double getBidPer() {
        return bidPer;
    }

    public void setAskPer(Double askPer) {
        this.askPer = askPer;
    }

    public void setBidPer(Double bidPer) {
        this.bidPer = bidPer;
    }
}
