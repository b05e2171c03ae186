package blocktrade;

import app.market.data.PricePercent;
import java.util.ArrayList;
import java.util.List;

/**
 * The block-trade state of one stock: every trade received (HTTP replies replace the list, streamed
 * trades are added), the trades the filter keeps, the block totals, their bid/ask ratio and VWAP
 * (x1000), and the volume and turnover of all trades.
 */
public class BlockTradeResult {

    private List<TradeRecord> allRecords = new ArrayList<TradeRecord>();
    private List<TradeRecord> filteredRecords = new ArrayList<TradeRecord>();
    private BlockTradeTotals blockTrade = new BlockTradeTotals();
    private PricePercent blockTradeRatio;
    private int blockTradeVWAP;
    private boolean containAllRecord;
    private long allVolume;
    private long allTurnover;

    public List<TradeRecord> getAllRecords() {
        return allRecords;
    }

    public void setAllRecords(List<TradeRecord> allRecords) {
        this.allRecords = allRecords;
    }

    public List<TradeRecord> getFilteredRecords() {
        return filteredRecords;
    }

    public void setFilteredRecords(List<TradeRecord> filteredRecords) {
        this.filteredRecords = filteredRecords;
    }

    public BlockTradeTotals getBlockTrade() {
        return blockTrade;
    }

    public void setBlockTrade(BlockTradeTotals blockTrade) {
        this.blockTrade = blockTrade;
    }

    public PricePercent getBlockTradeRatio() {
        return blockTradeRatio;
    }

    public void setBlockTradeRatio(PricePercent blockTradeRatio) {
        this.blockTradeRatio = blockTradeRatio;
    }

    public int getBlockTradeVWAP() {
        return blockTradeVWAP;
    }

    public void setBlockTradeVWAP(int blockTradeVWAP) {
        this.blockTradeVWAP = blockTradeVWAP;
    }

    public boolean isContainAllRecord() {
        return containAllRecord;
    }

    public void setContainAllRecord(boolean containAllRecord) {
        this.containAllRecord = containAllRecord;
    }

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

    public void updateAllVolume(long volume) {
        allVolume += volume;
    }

    public void updateAllTurnover(long turnover) {
        allTurnover += turnover;
    }

    /** A full HTTP reply: the trades it holds replace those held. */
    public void updateHTTPRecords(List<TradeRecord> records) {
        allRecords = new ArrayList<TradeRecord>(records);
    }

    /** Streamed trades: added after those held. */
    public void updateSSRecords(List<TradeRecord> records) {
        allRecords.addAll(records);
    }

}
