/*
 * Holds a previous close, a rate described as a percentage of it, and a limit price; each is
 * stored as given and the rate is not calculated here.
 */
package app.market.data;

public class PriceRate {
    /** Previous Close */
    private Double preClose;
    /** % of Previous Close*/
    private Double rate;
    /** limit price*/
    private Double limPrice;

    public Double getPreClose() {
        return preClose;
    }

    public Double getRate() {
        return rate;
    }

    public void setLimPrice(Double limPrice) {
        this.limPrice = limPrice;
    }

    public void setPreClose(Double preClose) {
        this.preClose = preClose;
    }

    public void setRate(Double rate) {
        this.rate = rate;
    }
}
