/*
 * Holds a stock's code, name, prices, lot size and spread type, with a copy constructor and a
 * clear() that resets the fields. currency is handled apart from the other fields: getCurrency
 * normalises it on the way out, and the reset leaves it alone.
 */
package app.trading;

public class StockInfo {
    private String stockCode;
    private String stockName;
    private double nominalPrice;
    private int lotSize;
    private int spreadType;
    private String currency;
    private double bidPrice;
    private double askPrice;
    private int tickSize;
    private String remark;
    public StockInfo() {
        resetFields();
    }

    /**
     * Shared by the constructor and clear(). It does not touch currency, so clear() keeps whatever
     * currency was set, and a new object starts with currency null.
     */
    private void resetFields()
    {
        this.stockCode = "";
        this.stockName = "";
        this.nominalPrice = 0D;
        this.lotSize = 0;
        this.spreadType = 0;
        this.askPrice = 0D;
        this.bidPrice = 0D;
        this.tickSize = 0;
        this.remark = "";
    }

    /**
     * Returns "" for a null currency, and otherwise at most the first three characters: "HKD1"
     * gives "HKD" and "US" stays "US". The stored value itself is not changed.
     */
    public String getCurrency()
    {
        if (this.currency == null)
            return "";
        if (this.currency.length()>3)
            return this.currency.substring(0,3);
        return this.currency;
    }

    /**
     * Copies every field, including the raw untrimmed currency, tickSize and remark; a null
     * argument throws NullPointerException at the first field read.
     */
    public StockInfo(StockInfo stockInfo) {
        this.stockCode = stockInfo.stockCode;
        this.stockName = stockInfo.stockName;
        this.nominalPrice = stockInfo.nominalPrice;
        this.lotSize = stockInfo.lotSize;
        this.spreadType = stockInfo.spreadType;
        this.currency = stockInfo.currency;
        this.bidPrice = stockInfo.bidPrice;
        this.askPrice = stockInfo.askPrice;
        this.tickSize = stockInfo.tickSize;
        this.remark = stockInfo.remark;
    }

    /**
     * Public entry to resetFields, so currency survives the reset.
     */
    public void clear () {
        this.resetFields();
    }

    public double getAskPrice() {
        return askPrice;
    }

    public double getBidPrice() {
        return bidPrice;
    }

    public int getLotSize() {
        return lotSize;
    }

    public double getNominalPrice() {
        return nominalPrice;
    }

    public int getSpreadType() {
        return spreadType;
    }

    public String getStockCode() {
        return stockCode;
    }

    public String getStockName() {
        return stockName;
    }

    public void setAskPrice(double askPrice) {
        this.askPrice = askPrice;
    }

    public void setBidPrice(double bidPrice) {
        this.bidPrice = bidPrice;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setLotSize(int lotSize) {
        this.lotSize = lotSize;
    }

    public void setNominalPrice(double nominalPrice) {
        this.nominalPrice = nominalPrice;
    }

    public void setSpreadType(int spreadType) {
        this.spreadType = spreadType;
    }

    public void setStockCode(String stockCode) {
        this.stockCode = stockCode;
    }
}
