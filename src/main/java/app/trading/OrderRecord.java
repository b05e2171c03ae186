/*
 * Holds one order's fields for display and is filled and read only through setters and getters,
 * with no logic of its own. In this class recordIndex, stockCcy, modifyQty and amount have setters
 * only, while condition and conditionPrice have getters only.
 */
package app.trading;

/**
 * One order of the order book as the order status page shows it: prices and quantities parsed to
 * numbers, the rest kept as the gateway sent it. Amount and modifiable quantity are derived by the
 * page (price x quantity, ordered - executed).
 */
public class OrderRecord {

    /**
     * This is a boxed Integer, so it stays null until set, while the primitive numeric fields
     * below start at 0 or 0.0.
     */
    private Integer recordIndex;
    private String orderType;
    private String exchangeCode;
    private String stockCode;
    private String stockUSCode;
    private String stockName;
    private String stockCcy;
    /**
     * If never set, this reads 0.0, which cannot be told apart from a real zero price.
     */
    private double orderPrice;
    /**
     * Quantities are int, so values above 2147483647 cannot be held.
     */
    private int orderQty;
    /**
     * Kept separate from orderPrice, and 0.0 unless set.
     */
    private double avgExePrice;
    private int exeQty;
    /**
     * Example: orderQty 1000 and exeQty 400 give a modifiable quantity of 600.
     */
    private int modifyQty;
    /**
     * Example: orderPrice 12.5 and orderQty 400 give an amount of 5000.0.
     */
    private double amount;
    /**
     * This class does not map these codes to labels.
     */
    private String status;
    private String queueType;
    /**
     * Dates are kept as the text received, with no parsing, so their format is whatever the source
     * sends.
     */
    private String orderDatetime;
    private String goodTillDate;
    private String refNumber;
    private String condition;
    /**
     * Unlike orderPrice, this price stays a string, so it is not rounded or converted here.
     */
    private String conditionPrice;

    public void setRecordIndex(Integer recordIndex) {
        this.recordIndex = recordIndex;
    }

    public String getOrderType() {
        return orderType;
    }

    public void setOrderType(String orderType) {
        this.orderType = orderType;
    }

    public String getExchangeCode() {
        return exchangeCode;
    }

    public void setExchangeCode(String exchangeCode) {
        this.exchangeCode = exchangeCode;
    }

    public String getStockCode() {
        return stockCode;
    }

    public void setStockCode(String stockCode) {
        this.stockCode = stockCode;
    }

    public String getStockUSCode() {
        return stockUSCode;
    }

    public void setStockUSCode(String stockUSCode) {
        this.stockUSCode = stockUSCode;
    }

    public String getStockName() {
        return stockName;
    }

    public void setStockName(String stockName) {
        this.stockName = stockName;
    }

    public void setStockCcy(String stockCcy) {
        this.stockCcy = stockCcy;
    }

    public double getOrderPrice() {
        return orderPrice;
    }

    public void setOrderPrice(double orderPrice) {
        this.orderPrice = orderPrice;
    }

    public int getOrderQty() {
        return orderQty;
    }

    public void setOrderQty(int orderQty) {
        this.orderQty = orderQty;
    }

    public double getAvgExePrice() {
        return avgExePrice;
    }

    public void setAvgExePrice(double avgExePrice) {
        this.avgExePrice = avgExePrice;
    }

    public int getExeQty() {
        return exeQty;
    }

    public void setExeQty(int exeQty) {
        this.exeQty = exeQty;
    }

    public void setModifyQty(int modifyQty) {
        this.modifyQty = modifyQty;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getQueueType() {
        return queueType;
    }

    public void setQueueType(String queueType) {
        this.queueType = queueType;
    }

    public String getOrderDatetime() {
        return orderDatetime;
    }

    public void setOrderDatetime(String orderDatetime) {
        this.orderDatetime = orderDatetime;
    }

    public String getGoodTillDate() {
        return goodTillDate;
    }

    public void setGoodTillDate(String goodTillDate) {
        this.goodTillDate = goodTillDate;
    }

    public String getRefNumber() {
        return refNumber;
    }

    public void setRefNumber(String refNumber) {
        this.refNumber = refNumber;
    }

    public String getCondition() {
        return condition;
    }

    public String getConditionPrice() {
        return conditionPrice;
    }
}
