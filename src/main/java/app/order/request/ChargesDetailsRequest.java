package app.order.request;

/**
 * Handling fee and loan limits of an IPO application of the given amount, cash ("C") or margin ("M").
 */
public class ChargesDetailsRequest extends BaseRequest{

    private String sessionId;
    private String ipoId;
    private String market;
    private String stockCode;
    private String chargeType;
    private String amount;

    public ChargesDetailsRequest(String sessionId, String ipoId, String market, String stockCode, String chargeType, String amount){
        this.sessionId = sessionId;
        this.ipoId = ipoId;
        this.market = market;
        this.stockCode = stockCode;
        this.chargeType = chargeType;
        this.amount = amount;
    }

    /**
     * Seven entries: session id, timestamp, IPO id, market, stock code, charge type, amount.
     */
    @Override
    public String[] toRequestParameterArray() {
        return new String[]{
                getSessionId(),
                getTimestamp(),
                getIpoId(),
                getMarket(),
                getStockCode(),
                getChargeType(),
                getAmount()
        };
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getIpoId() {
        return ipoId;
    }

    public String getMarket() {
        return market;
    }

    public String getStockCode() {
        return stockCode;
    }

    public String getChargeType() {
        return chargeType;
    }

    public String getAmount() {
        return amount;
    }
}
