/*
 * Running sums that start at zero: the update methods add their argument, the setters overwrite a
 * total outright, and nothing is validated or derived. Nothing here decides which side or session
 * a trade belongs to; the caller picks the update method, and a reset means setting each field
 * back to zero or using a new instance.
 */
package blocktrade;

/**
 * Totals of the block trades of one stock: volume and turnover, and the turnover on the bid and
 * ask side before (AM) and after (PM) the midday cut-off. Turnovers are x1000 like the prices.
 */
public class BlockTradeTotals {

    private long allVolume;
    private long allTurnover;
    /**
     * The four side-and-session buckets are kept apart from allTurnover, which is not computed
     * from them, so each trade must be added to both.
     */
    private long bidAMTurnover;
    private long bidPMTurnover;
    private long askAMTurnover;
    private long askPMTurnover;

    public long getAllVolume() {
        return allVolume;
    }

    public void setAllVolume(long allVolume) {
        this.allVolume = allVolume;
    }

    public long getAllTurnover() {
        return allTurnover;
    }

    public void setAllTurnover(long allTurnover) {
        this.allTurnover = allTurnover;
    }

    public long getBidAMTurnover() {
        return bidAMTurnover;
    }

    public void setBidAMTurnover(long bidAMTurnover) {
        this.bidAMTurnover = bidAMTurnover;
    }

    public long getBidPMTurnover() {
        return bidPMTurnover;
    }

    public void setBidPMTurnover(long bidPMTurnover) {
        this.bidPMTurnover = bidPMTurnover;
    }

    public long getAskAMTurnover() {
        return askAMTurnover;
    }

    public void setAskAMTurnover(long askAMTurnover) {
        this.askAMTurnover = askAMTurnover;
    }

    public long getAskPMTurnover() {
        return askPMTurnover;
    }

    public void setAskPMTurnover(long askPMTurnover) {
        this.askPMTurnover = askPMTurnover;
    }

    /**
     * Adds rather than replaces, so 500 then 300 gives 800, and a trade passed in twice counts
     * twice.
     */
    public void updateAllVolume(long volume) {
        allVolume += volume;
    }

    public void updateAllTurnover(long turnover) {
        allTurnover += turnover;
    }

    public void updateBidAMTurnover(long turnover) {
        bidAMTurnover += turnover;
    }

    public void updateBidPMTurnover(long turnover) {
        bidPMTurnover += turnover;
    }

    public void updateAskAMTurnover(long turnover) {
        askAMTurnover += turnover;
    }

    public void updateAskPMTurnover(long turnover) {
        askPMTurnover += turnover;
    }

}
