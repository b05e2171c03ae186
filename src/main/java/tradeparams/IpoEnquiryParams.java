package tradeparams;

import app.order.request.BaseRequest;

/**
 * Body of the IPO enquiry (the IPOs open for subscription). ipoCode and status narrow the list;
 * empty values ask for every IPO.
 */
public class IpoEnquiryParams extends BaseRequest {

    private String sessionId;
    private String ipoCode;
    private String status;

    public IpoEnquiryParams(String sessionId, String ipoCode, String status) {
        this.sessionId = sessionId;
        this.ipoCode = ipoCode;
        this.status = status;
    }

    /**
     * Four entries: session id, timestamp, IPO code, status.
     */
    @Override
    public String[] toRequestParameterArray() {
        return new String[]{sessionId, getTimestamp(), ipoCode, status};
    }
}
