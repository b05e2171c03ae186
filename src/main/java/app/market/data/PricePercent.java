/*
 * Holds a bid and an ask value together with their percentages, overall and split into morning and
 * afternoon. Every field is a nullable Double stored as given, and no percentage is computed from
 * bid or ask here. A caller must set each value it later reads; an unset one reads back as null
 * rather than 0.
 */
package app.market.data;

public class PricePercent {
    /** % of bid price */
    private Double bidPer;
    /** % of ask price */
    private Double askPer;
    /** % in morning */
    private Double bidAMPer;
    private Double askAMPer;
    /** % in afternoon */
    private Double bidPMPer;
    private Double askPMPer;

    /**
     * Raw bid and ask figures sit beside the percentages, and nothing here ties the two together.
     */
    private Double bid;
    private Double ask;

    public Double getAsk() {
        return ask;
    }

    public Double getAskAMPer() {
        return askAMPer;
    }

    public Double getAskPMPer() {
        return askPMPer;
    }

    public Double getAskPer() {
        return askPer;
    }

    public Double getBid() {
        return bid;
    }

    public Double getBidAMPer() {
        return bidAMPer;
    }

    public Double getBidPMPer() {
        return bidPMPer;
    }

    public Double getBidPer() {
        return bidPer;
    }

    public void setAsk(Double ask) {
        this.ask = ask;
    }

    public void setAskAMPer(Double askAMPer) {
        this.askAMPer = askAMPer;
    }

    public void setAskPMPer(Double askPMPer) {
        this.askPMPer = askPMPer;
    }

    public void setAskPer(Double askPer) {
        this.askPer = askPer;
    }

    public void setBid(Double bid) {
        this.bid = bid;
    }

    public void setBidAMPer(Double bidAMPer) {
        this.bidAMPer = bidAMPer;
    }

    public void setBidPMPer(Double bidPMPer) {
        this.bidPMPer = bidPMPer;
    }

    public void setBidPer(Double bidPer) {
        this.bidPer = bidPer;
    }
}
