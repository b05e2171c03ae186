package app.trade.request;

import android.content.Context;

import com.talrotia.android.iq.trade.api.response.AeTradePushHistoryResponse;
import com.talrotia.android.iq.trade.api.response.BasicGatewayResponse;
import com.talrotia.android.iq.trade.api.response.GatewayResponse;
import com.talrotia.centaline.android.R;
import com.talrotia.library.external.utils.AuxiliaryUtil;

import app.order.request.BaseRequest;
import app.order.request.LanguageRequest;
import app.order.request.PushHistoryRequest;
import trade.response.ResponseHandler;

/**
 * Singleton for the session calls that have no request class of their own: the trade alert (AE)
 * push history and the session language. Each goes to its own path under trade_url; bodies are
 * encrypted and replies decrypted like every gateway call.
 */
public class RequestManager extends GatewayRequest<BaseRequest, GatewayResponse> {

    private static class InstanceHolder {
        private static final RequestManager INSTANCE = new RequestManager();
    }

    public static RequestManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    @Override
    public String getUrl(Context context) {
        return context.getString(R.string.trade_url) + context.getString(R.string.ae_push_history_url);
    }

    @Override
    public boolean isRequireEncryption() {
        return true;
    }

    public void request(GatewayCallback<AeTradePushHistoryResponse> callback, PushHistoryRequest request) {
        sendRequest(AeTradePushHistoryResponse.class, callback, request, true);
    }

    /**
     * A null callback sends the language and ignores the reply.
     */
    public void request(GatewayCallback<BasicGatewayResponse> callback, LanguageRequest request) {
        Context context = AuxiliaryUtil.getGlobalContext();
        if (context == null) {
            return;
        }
        String url = context.getString(R.string.trade_url) + context.getString(R.string.language_url);
        sendRequest(s -> new ResponseHandler<>(BasicGatewayResponse.class).parseAndHandle(s, callback, true),
                callback, url, isRequireEncryption(), request.toRequestParameterArray());
    }
}
