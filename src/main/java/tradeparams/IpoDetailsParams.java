package tradeparams;

import app.order.request.BaseRequest;

/**
 * Body of the IPO details request for one IPO.
 */
public class IpoDetailsParams extends BaseRequest {

    private String sessionId;
    private String ipoCode;

    public IpoDetailsParams(String sessionId, String ipoCode) {
        this.sessionId = sessionId;
        this.ipoCode = ipoCode;
    }

    /**
     * Three entries: session id, timestamp, IPO code.
     */
    @Override
    public String[] toRequestParameterArray() {
        return new String[]{sessionId, getTimestamp(), ipoCode};
    }
}
