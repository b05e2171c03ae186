/*
 * Receives the result of submitting an OTP and reports it through the owning FADialog. Success
 * stores the response, sets loginSuccess to true and dismisses the dialog, so callers can read
 * both after dismissal. A bad reply shows a fixed message in the owner's error line and an error
 * response shows its code; neither touches loginSuccess or hasError. A network failure hides the
 * spinner, shows a connection error and, when a login callback is registered, reports the value 1.
 */
package com.talrotia.android.iq.loginutil;

import android.annotation.SuppressLint;
import android.view.View;

import com.talrotia.android.iq.trade.api.response.UserSecondLoginResponse;
import com.talrotia.centaline.android.R;
import com.talrotia.library.android.util.AppUiHelper;
import com.talrotia.library.components.TradeMsgDialog;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.external.utils.MainHelper;
import com.android.volley.VolleyError;

import app.trade.request.GatewayRequest;

import app.login.LoginDialogHelper;

class SecondLoginCallback extends GatewayRequest.GatewayCallback<UserSecondLoginResponse> {

    @Override
    public void onBadServerResponse() {
        // The message comes from the RTN00001 string resource, not from the response.
        this.owner.errRespondText.setText(AuxiliaryUtil.getString(R.string.RTN00001));
        this.owner.errRespondText.setVisibility(View.VISIBLE);
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        this.owner.hideLoading();
        AppUiHelper.dismissLoadingDialog();
        new TradeMsgDialog(TradeMsgDialog.NOLY_CONFIRM_BTN).showMsg(MainHelper.getConnectionErrorString());
        if (LoginDialogHelper.getmLoginOrLogoutCall() != null) {
            LoginDialogHelper.getmLoginOrLogoutCall().enableWhenLoginFailed(1);//1: login fail.
        }
    }

    @Override
    @SuppressLint("MissingSuperCall")
    public boolean onResponseBeforeHandling(UserSecondLoginResponse response) {
        this.owner.hideLoading();
        // Hides the spinner and returns false without calling the base method, which the
        // SuppressLint annotation allows.
        return false;
    }

    @Override
    public void onSuccess(UserSecondLoginResponse response) {
        // The response is stored before dismiss so whatever runs on dismissal can already read it.
        this.owner.secondLoginResponse = response;
        this.owner.loginSuccess = true;
        this.owner.dismiss();
    }

    @Override
    public void onError(UserSecondLoginResponse response, String errorCode) {
        this.owner.errRespondText.setText(errorCode);
        this.owner.errRespondText.setVisibility(View.VISIBLE);
    }

    final FADialog owner;

    SecondLoginCallback(FADialog fADialog) {
        this.owner = fADialog;
    }
}
