/*
 * Reports the result of an IPO unsubscribe request in a one-button dialog. Failures show a failure
 * title with either a fixed message or the gateway's error text; success shows a message from the
 * adapter's activity and, once that dialog is dismissed, asks the adapter's refresh listener to
 * reload the history.
 */
package app.ipo;

import android.content.DialogInterface;

import com.talrotia.android.iq.trade.api.response.BasicGatewayResponse;
import com.talrotia.centaline.android.R;
import com.talrotia.library.components.TradeMsgDialog;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.android.volley.VolleyError;

import app.trade.request.GatewayRequest;

class UnsubscribeCallback extends GatewayRequest.GatewayCallback<BasicGatewayResponse> {
    final IpoHistoryAdapter adapter;

    UnsubscribeCallback(IpoHistoryAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onBadServerResponse() {
        // A bad server response and a network error share the same fixed failure message.
        TradeMsgDialog dialog = new TradeMsgDialog(TradeMsgDialog.NOLY_CONFIRM_BTN);
        dialog.setTitle(AuxiliaryUtil.getString(R.string.eipoalert_title_fail));
        dialog.showMsg(AuxiliaryUtil.getString(R.string.RTN00002));
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        TradeMsgDialog dialog = new TradeMsgDialog(TradeMsgDialog.NOLY_CONFIRM_BTN);
        dialog.setTitle(AuxiliaryUtil.getString(R.string.eipoalert_title_fail));
        dialog.showMsg(AuxiliaryUtil.getString(R.string.RTN00002));
    }

    @Override
    public void onError(BasicGatewayResponse response, String errorMsg) {
        TradeMsgDialog dialog = new TradeMsgDialog(TradeMsgDialog.NOLY_CONFIRM_BTN);
        dialog.setTitle(AuxiliaryUtil.getString(R.string.eipoalert_title_fail));
        // Unlike the other failures, the text here comes from the gateway.
        dialog.showMsg(errorMsg);
    }

    @Override
    public void onSuccess(BasicGatewayResponse response) {
        TradeMsgDialog dialog = new TradeMsgDialog(TradeMsgDialog.NOLY_CONFIRM_BTN);
        // The reload waits until the user dismisses the dialog.
        dialog.setOnDismissListener(di->onDismissRefresh(di));
        dialog.showMsg(adapter.activity.getString(R.string.eipoalert_message_unsubscribed));
    }

    private void onDismissRefresh(DialogInterface di){
        // The dialog interface argument is not used.
        adapter.refreshListener.onRefreshRequest();
    }
}
