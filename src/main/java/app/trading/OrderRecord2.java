/*
 * Holds one order or trade row as strings plus an integer index, each set and read field by field
 * with no validation or conversion.
 */
package app.trading;

public class OrderRecord2 {
    private int recordIndex;
    private String orderType;
    private String stockCode;
    private String stockName;
    private String exePrice;
    private String tradeQty;
    private String orderDatetime;
    private String exeTime;
    private String refNumber;
    private String tradeRef;
    private String exchangeCode;
    private String status;

    /**
     * exePrice and tradeQty start as the text "0" and every other string starts as "", so a partly
     * filled record still returns non-null text from its getters; recordIndex starts at 0.
     */
    public OrderRecord2() {
        this.recordIndex = 0;
        this.orderType = "";
        this.stockCode = "";
        this.stockName = "";
        this.exePrice = "0";
        this.tradeQty = "0";
        this.orderDatetime = "";
        this.exeTime = "";
        this.refNumber = "";
        this.tradeRef = "";
        this.exchangeCode = "";
        this.status = "";
    }

    public String getExchangeCode() {
        return this.exchangeCode;
    }

    public String getExePrice() {
        return this.exePrice;
    }

    public String getExeTime() {
        return this.exeTime;
    }

    public String getOrderDatetime() {
        return this.orderDatetime;
    }

    public String getOrderType() {
        return this.orderType;
    }

    public String getRefNumber() {
        return this.refNumber;
    }

    public String getStatus() {
        return this.status;
    }

    public String getStockCode() {
        return this.stockCode;
    }

    public String getStockName() {
        return this.stockName;
    }

    public String getTradeQty() {
        return this.tradeQty;
    }

    /**
     * Like every setter here, this stores the argument as given, so a null replaces the non-null
     * default from the constructor.
     */
    public void setExchangeCode(String str) {
        this.exchangeCode = str;
    }

    public void setExePrice(String str) {
        this.exePrice = str;
    }

    public void setExeTime(String str) {
        this.exeTime = str;
    }

    /**
     * Stores into orderDatetime despite the parameter name; getOrderDatetime reads it back.
     */
    public void setOrderDatetime(String tradeDatetime) {
        this.orderDatetime = tradeDatetime;
    }

    public void setOrderType(String str) {
        this.orderType = str;
    }

    public void setRecordIndex(int recordIndex) {
        this.recordIndex = recordIndex;
    }

    public void setRefNumber(String str) {
        this.refNumber = str;
    }

    public void setStatus(String str) {
        this.status = str;
    }

    public void setStockCode(String stockCode) {
        this.stockCode = stockCode;
    }

    public void setStockName(String stockName) {
        this.stockName = stockName;
    }

    public void setTradeQty(String str) {
        this.tradeQty = str;
    }

    public void setTradeRef(String str) {
        this.tradeRef = str;
    }
}
