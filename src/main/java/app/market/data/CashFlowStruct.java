/*
 * Holds one cash-flow sample: a long time value, buy and sell amounts split into am and pm, a
 * cash-flow figure, the same set again for block trades, and a turnover. Every setter just stores
 * its argument, so no field is derived from the others, and any relation between cashFlow and the
 * buy and sell amounts is not enforced by this class.
 */
package app.market.data;

public class CashFlowStruct {
    /**
     * Primitive fields default to 0 rather than null, so a value that was never set cannot be told
     * apart from a real zero.
     */
    private long time;
    private double amBuy;
    private double pmBuy;
    private double amSell;
    private double pmSell;
    private double cashFlow;

    /**
     * The block values mirror the am/pm buy and sell layout above but are kept separately and are
     * not folded into the plain buy, sell or cashFlow fields.
     */
    private double blockAmBuy;
    private double blockPmBuy;
    private double blockAmSell;
    private double blockPmSell;
    private double blockCashFlow;

    /**
     * Stored as its own value, not summed from the buy and sell fields.
     */
    private double turnOver;

    public double getAmBuy() {
        return amBuy;
    }

    public double getAmSell() {
        return amSell;
    }

    public double getBlockAmBuy() {
        return blockAmBuy;
    }

    public double getBlockAmSell() {
        return blockAmSell;
    }

    public double getBlockPmBuy() {
        return blockPmBuy;
    }

    public double getBlockPmSell() {
        return blockPmSell;
    }

    public double getCashFlow() {
        return cashFlow;
    }

    public double getPmBuy() {
        return pmBuy;
    }

    public double getPmSell() {
        return pmSell;
    }

    public long getTime() {
        return time;
    }

    public double getTurnOver() {
        return turnOver;
    }

    public void setAmBuy(double amBuy) {
        this.amBuy = amBuy;
    }

    public void setAmSell(double amSell) {
        this.amSell = amSell;
    }

    public void setBlockAmBuy(double blockAmBuy) {
        this.blockAmBuy = blockAmBuy;
    }

    public void setBlockAmSell(double blockAmSell) {
        this.blockAmSell = blockAmSell;
    }

    public void setBlockCashFlow(double blockCashFlow) {
        this.blockCashFlow = blockCashFlow;
    }

    public void setBlockPmBuy(double blockPmBuy) {
        this.blockPmBuy = blockPmBuy;
    }

    public void setBlockPmSell(double blockPmSell) {
        this.blockPmSell = blockPmSell;
    }

    public void setCashFlow(double cashFlow) {
        this.cashFlow = cashFlow;
    }

    public void setPmBuy(double pmBuy) {
        this.pmBuy = pmBuy;
    }

    public void setPmSell(double pmSell) {
        this.pmSell = pmSell;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setTurnOver(double turnOver) {
        this.turnOver = turnOver;
    }

}
