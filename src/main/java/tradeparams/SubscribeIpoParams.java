package tradeparams;

import app.order.request.BaseRequest;

/**
 * Body of an eIPO subscription, as the subscription form sends it: the IPO, its market and stock code, the account,
 * the quantity chosen and its application amount, whether it is a margin application ("Y"/"N") and the margin
 * ratio (empty for cash), then a remark.
 */
public class SubscribeIpoParams extends BaseRequest {

    private String sessionId;
    private String ipoId;
    private String exchange;
    private String stockCode;
    private String accountId;
    private String qty;
    private String appAmount;
    private String ctrMargin;
    private String marginRatio;
    private String remark;

    public SubscribeIpoParams(String sessionId, String ipoId, String exchange, String stockCode, String accountId,
                              String qty, String appAmount, String ctrMargin, String marginRatio, String remark) {
        this.sessionId = sessionId;
        this.ipoId = ipoId;
        this.exchange = exchange;
        this.stockCode = stockCode;
        this.accountId = accountId;
        this.qty = qty;
        this.appAmount = appAmount;
        this.ctrMargin = ctrMargin;
        this.marginRatio = marginRatio;
        this.remark = remark;
    }

    /**
     * Eleven entries: session id, timestamp, then the fields in constructor order.
     */
    @Override
    public String[] toRequestParameterArray() {
        return new String[]{sessionId, getTimestamp(), ipoId, exchange, stockCode, accountId,
                qty, appAmount, ctrMargin, marginRatio, remark};
    }
}
