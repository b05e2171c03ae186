package app.market.data;

/**
 * The order (bid/ask) ratio of a stock, the value of the "OrderRatioAH" quote field.
 */
public class OrderRatioQuote {

    private Double orderRatio;

    public OrderRatioQuote() {
    }

    public OrderRatioQuote(Double orderRatio) {
        this.orderRatio = orderRatio;
    }

    public Double getOrderRatio() {
        return orderRatio;
    }

    public void setOrderRatio(Double orderRatio) {
        this.orderRatio = orderRatio;
    }
}
