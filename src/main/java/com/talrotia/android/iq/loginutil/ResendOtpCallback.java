/*
 * Receives the result of a resend-OTP request started from the dialog's resend link and writes it
 * back into the owning FADialog. A malformed reply or an error code is shown in the owner's error
 * line, sets loginSuccess to false and sets hasError to true. A network failure hides the spinner,
 * shows a connection error message and, when a login callback is registered, reports a failure
 * with the value 1. Success redraws the owner's OTP labels and restarts its countdown.
 */
package com.talrotia.android.iq.loginutil;

import android.view.View;

import com.talrotia.android.iq.trade.api.response.ResendOtpResponse;
import com.talrotia.library.android.util.AppUiHelper;
import com.talrotia.library.components.TradeMsgDialog;
import com.talrotia.library.external.utils.MainHelper;
import com.android.volley.VolleyError;

import app.trade.request.GatewayRequest;

import app.login.LoginDialogHelper;

class ResendOtpCallback extends GatewayRequest.GatewayCallback<ResendOtpResponse> {
    @Override
    public void onBadServerResponse() {
        this.owner.errRespondText.setText("INVALID RESPONSE ERROR");
        this.owner.errRespondText.setVisibility(View.VISIBLE);
        this.owner.loginSuccess = false;
        this.owner.hasError = true;
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        this.owner.hideLoading();

        AppUiHelper.dismissLoadingDialog();
        new TradeMsgDialog(TradeMsgDialog.NOLY_CONFIRM_BTN).showMsg(MainHelper.getConnectionErrorString());
        if (LoginDialogHelper.getmLoginOrLogoutCall() != null) {
            LoginDialogHelper.getmLoginOrLogoutCall().enableWhenLoginFailed(1);
        }
    }

    @Override
    public void onError(ResendOtpResponse response, String errorCode) {
        this.owner.errRespondText.setText(errorCode);
        this.owner.errRespondText.setVisibility(View.VISIBLE);
        this.owner.loginSuccess = false;
        this.owner.hasError = true;
    }

    @Override
    public boolean onResponseBeforeHandling(ResendOtpResponse response) {
        // Every handled response closes the owner's spinner here before the base class decides
        // what follows.
        this.owner.hideLoading();
        return super.onResponseBeforeHandling(response);
    }

    @Override
    public void onSuccess(ResendOtpResponse response) {
        // Uses the owner's current selectedContact, so the masked contact shown matches the one
        // the request went to.
        this.owner.updateOtpInfo(this.owner.selectedContact, response.getSendTime(), response.getOtpPrefix());
    }

    /**
     * Reached from the owner's package-private fields and methods, which is why this class shares
     * FADialog's package.
     */
    final FADialog owner;

    ResendOtpCallback(FADialog fADialog) {
        this.owner = fADialog;
    }
}
