/*
 * Collects an account and an authentication value, and on confirm runs two chained gateway calls:
 * a version-adapt request keyed by the account, then a resend-OTP request built from the session
 * token that the first call returns. Success opens the reset-password screen. The steps pass data
 * through static fields on TradeLoginManager (versionAdaptResponse, tradeRequest,
 * resendOtpResponse) rather than through arguments, so requestOtp depends on tradeRequest having
 * been assigned first. The loading indicator is turned on at confirm and turned off again on every
 * path where the chain ends.
 */
package com.talrotia.mq.setting;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.util.Consumer;

import app.order.request.ResendOtpParams;
import app.order.request.VersionAdaptParams;
import app.trade.SpinnerPopup2;
import app.trade.request.GatewayRequest;
import app.trade.request.ResendOtpRequest;
import app.trade.request.VersionAdaptRequest;
import com.talrotia.android.iq.trade.api.response.BeforeLoginResendOtpResponse;
import com.talrotia.android.iq.trade.api.response.VersionAdaptResponse;
import com.talrotia.android.iq.util.TradeLoginManager;
import com.talrotia.centaline.android.R;
import com.talrotia.library.android.util.AppUiHelper;
import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.components.TradeMsgDialog;
import com.talrotia.library.external.utils.SettingLibHelper;
import com.talrotia.library.mq.basefragments.RefreshContentFragment;
import com.android.volley.VolleyError;

public class ForgetPasswordFragment extends RefreshContentFragment {
    View rootView;
    EditText accountEt;
    SpinnerPopup2 authMethodPicker;
    TextView authMethodSpinnerText;
    EditText authMethodEt;
    LinearLayout authMethodSpinnerLayout;
    TextView authMethodLabel;
    TextView confirmButtonTv;
    TextView errorMsgTv;

    /**
     * Must run after rootView is inflated; onCreateView calls it before the picker and the confirm
     * listener are set up, because both use these views.
     */
    private void findViews() {
        accountEt = rootView.findViewById(R.id.account_et);

        authMethodSpinnerLayout = rootView.findViewById(R.id.authentication_method_spinner_ll);
        authMethodSpinnerText = rootView.findViewById(R.id.authentication_method_spinner_tv);
        authMethodLabel = rootView.findViewById(R.id.authentication_method_tv);
        authMethodEt = rootView.findViewById(R.id.authentication_method_et);

        confirmButtonTv = rootView.findViewById(R.id.confirm_button_tv);

        errorMsgTv = rootView.findViewById(R.id.error_msg_tv);
    }

    private void initAuthMethodPicker() {
        Context context = getContext();
        if (context == null) return;
        // The picker's entries come from a string-array resource, and the popup is anchored to the
        // spinner row. If there is no context yet, the method returns before this point and no
        // picker is built.
        authMethodPicker = new SpinnerPopup2(context.getResources().getStringArray(R.array.authentication_method_array), authMethodSpinnerLayout);
        authMethodPicker.setmCallback((int position, String itemText) -> onAuthMethodSelected(context, position, itemText));
        authMethodSpinnerLayout.setOnClickListener(this::showAuthMethodPicker);
        // Preselects the first entry, which is the phone-number option that onAuthMethodSelected
        // gives its own hint.
        authMethodPicker.setSelect(0);
    }

    /**
     * Copies the chosen text into both the spinner and the field label, then clears the input so
     * that a value typed for one method is not sent under another. Only position 0 sets a hint;
     * other positions keep whatever hint was last set.
     */
    private void onAuthMethodSelected(Context context, int position, String itemText) {
        authMethodSpinnerText.setText(itemText);
        authMethodLabel.setText(itemText);
        if (position == 0) {
            authMethodEt.setHint(context.getText(R.string.tfa_please_enter_phone_number));
        }
        authMethodEt.setText(null);
    }

    private void bindConfirmListener() {
        confirmButtonTv.setOnClickListener(this::onConfirmClicked);
    }

    private void onConfirmClicked(View v) {
        // Hidden again in onResetPasswordResponse, onResetPasswordError, showVersionError and on a
        // missing session token.
        setLoadingVisibility(true);
        // Version adapt has to come first because its session token is part of the OTP request
        // parameters.
        requestVersionAdapt(this::handleVersionAdapt, this::showVersionError);
    }

    private void handleVersionAdapt(VersionAdaptResponse versionAdaptResponse) {
        // Stored globally before the token check, so a response without a token still replaces any
        // earlier one.
        TradeLoginManager.versionAdaptResponse = versionAdaptResponse;
        if (versionAdaptResponse.getLoginSessionToken() == null) {
            TradeMsgDialog.showStandardErrorMessageDialog(null);
            setLoadingVisibility(false);
            return;
        }

        // Despite its name, this is the text the user typed into the authentication field, not the
        // label of the spinner item.
        String selectedMethod = authMethodEt.getText().toString();
        // Built and stored here because requestOtp reads TradeLoginManager.tradeRequest instead of
        // taking parameters. The last argument is "G" when the global language equals
        // SettingLibHelper.SC and "B" otherwise.
        TradeLoginManager.tradeRequest = new ResendOtpParams(
                TradeLoginManager.versionAdaptResponse.getLoginSessionToken(),
                selectedMethod,
                accountEt.getText().toString(),
                SettingLibHelper.globalLan == SettingLibHelper.SC ? "G" : "B");

        requestOtp(this::onResetPasswordResponse, this::onResetPasswordError);
    }

    /**
     * Keeps the OTP response globally and sets the pending title before starting the common
     * activity with the fixed id 1013303.
     */
    private void onResetPasswordResponse(BeforeLoginResendOtpResponse response) {
        TradeLoginManager.resendOtpResponse = response;
        AppUiHelper.pendingTitle = AppUtils.getString(R.string.com_talrotia_resetpwd);
        AppUiHelper.startCommonAct(1013303);
        setLoadingVisibility(false);
    }

    private void onResetPasswordError(String errorMsg) {
        TradeMsgDialog.showStandardErrorMessageDialog(errorMsg);
        setLoadingVisibility(false);
    }

    private void showVersionError(String errorMsg) {
        TradeMsgDialog.showStandardErrorMessageDialog(errorMsg);
        setLoadingVisibility(false);
    }

    private void showAuthMethodPicker(View v) {
        authMethodPicker.show();
    }

    /**
     * Maps the four GatewayCallback outcomes onto two consumers. Success passes the response on. A
     * server error passes its message, while a bad server response or a Volley network error
     * passes null, so onError must accept a null message.
     */
    private void requestVersionAdapt(Consumer<VersionAdaptResponse> onSuccess, Consumer<String> onError) {
        VersionAdaptRequest request = VersionAdaptRequest.getInstance();
        request.request(new GatewayRequest.GatewayCallback<VersionAdaptResponse>() {
            @Override
            public void onSuccess(VersionAdaptResponse response) {
                onSuccess.accept(response);
            }

            @Override
            public void onError(VersionAdaptResponse response, String errorMessage) {
                onError.accept(errorMessage);
            }

            @Override
            public void onBadServerResponse() {
                onError.accept(null);
            }

            @Override
            public void onErrorResponse(VolleyError err) {
                onError.accept(null);
            }
        }, new VersionAdaptParams(accountEt.getText().toString()));
    }

    /**
     * Uses the same mapping of callback outcomes as requestVersionAdapt. It sends whatever
     * TradeLoginManager.tradeRequest holds at the moment of the call.
     */
    private void requestOtp(Consumer<BeforeLoginResendOtpResponse> onSuccess, Consumer<String> onError) {
        ResendOtpRequest request = ResendOtpRequest.getInstance();
        request.request(new GatewayRequest.GatewayCallback<BeforeLoginResendOtpResponse>() {
            @Override
            public void onSuccess(BeforeLoginResendOtpResponse response) {
                onSuccess.accept(response);
            }

            @Override
            public void onError(BeforeLoginResendOtpResponse response, String errorMessage) {
                onError.accept(errorMessage);
            }

            @Override
            public void onBadServerResponse() {
                onError.accept(null);
            }

            @Override
            public void onErrorResponse(VolleyError err) {
                onError.accept(null);
            }
        }, TradeLoginManager.tradeRequest);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent. The view returned is whatever the base class's createView
        // builds around rootView.
        rootView = inflater.inflate(R.layout.com_talrotia_forget_password_centaline, null);
        findViews();
        initAuthMethodPicker();
        bindConfirmListener();

        return createView(rootView);
    }

    @Override
    public void _refreshUI(Message msg) {

    }

    @Override
    public void sendRequest(boolean isTimer) {
        setLoadingVisibility(false);
    }
}
