package tradeparams;

import app.order.request.BaseRequest;

/**
 * Body of an eIPO subscription: the IPO, the amount applied for (by the quantity chosen), the
 * maximum offer price, the account, and for a margin application the margin ratio, the funding
 * amount and the interest rate; broker and remark last.
 */
public class SubscribeIpoParams extends BaseRequest {

    private String sessionId;
    private String ipoCode;
    private String appAmount;
    private String maxPrice;
    private String accountId;
    private String marginRatio;
    private String funding;
    private String interestRate;
    private String broker;
    private String remark;

    public SubscribeIpoParams(String sessionId, String ipoCode, String appAmount, String maxPrice, String accountId,
                              String marginRatio, String funding, String interestRate, String broker, String remark) {
        this.sessionId = sessionId;
        this.ipoCode = ipoCode;
        this.appAmount = appAmount;
        this.maxPrice = maxPrice;
        this.accountId = accountId;
        this.marginRatio = marginRatio;
        this.funding = funding;
        this.interestRate = interestRate;
        this.broker = broker;
        this.remark = remark;
    }

    /**
     * Eleven entries: session id, timestamp, then the fields in constructor order.
     */
    @Override
    public String[] toRequestParameterArray() {
        return new String[]{sessionId, getTimestamp(), ipoCode, appAmount, maxPrice, accountId,
                marginRatio, funding, interestRate, broker, remark};
    }
}
