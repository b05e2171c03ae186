/*
 * Describes one warrant by call price, outstanding amount and percentage, equivalent share,
 * quantity and a type string, all null until set. BullBearSummary reads its type, call price,
 * outstanding and equivalent share, and counts it only when the type is exactly "BULL" or "BEAR".
 */
package app.market.data;

public class WarrantStruct {
    private Double callPrice;
    private Double outstanding;
    private Double equivalentShare;
    private Double outstandingPercent;
    private Double quantity;
    /**
     * BullBearSummary matches this case-sensitively, so "bull" is ignored there.
     */
    private String type;

    public WarrantStruct() {
        super();

    }

    public Double getCallPrice() {
        return callPrice;
    }

    public Double getEquivalentShare() {
        return equivalentShare;
    }

    public Double getOutstanding() {
        return outstanding;
    }

    public String getType() {
        return type;
    }

    public void setCallPrice(Double callPrice) {
        this.callPrice = callPrice;
    }

    public void setEquivalentShare(Double equivalentShare) {
        this.equivalentShare = equivalentShare;
    }

    public void setOutstanding(Double outstanding) {
        this.outstanding = outstanding;
    }

    public void setOutstandingPercent(Double outstandingPercent) {
        this.outstandingPercent = outstandingPercent;
    }

    public void setQuantity(Double quantity) {
        this.quantity = quantity;
    }

    public void setType(String type) {
        this.type = type;
    }

}
