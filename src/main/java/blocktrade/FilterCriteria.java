package blocktrade;

/**
 * What the block-trade list keeps: trades of at least this volume and turnover, in a trading
 * period (0 all day, 1 morning, 2 afternoon) and of a trade type (0 all); isneedFilter off keeps
 * every trade.
 */
public class FilterCriteria {

    private long volume;
    private long turnover;
    private int tradingPeriod;
    private int tradeType;
    private boolean isneedFilter;

    public long getVolume() {
        return volume;
    }

    public void setVolume(long volume) {
        this.volume = volume;
    }

    public long getTurnover() {
        return turnover;
    }

    public void setTurnover(long turnover) {
        this.turnover = turnover;
    }

    public int getTradingPeriod() {
        return tradingPeriod;
    }

    public void setTradingPeriod(int tradingPeriod) {
        this.tradingPeriod = tradingPeriod;
    }

    public int getTradeType() {
        return tradeType;
    }

    public void setTradeType(int tradeType) {
        this.tradeType = tradeType;
    }

    public boolean isIsneedFilter() {
        return isneedFilter;
    }

    public void setIsneedFilter(boolean isneedFilter) {
        this.isneedFilter = isneedFilter;
    }

}
