/*
 * Collects the old, new and confirmation passwords and checks them locally. It then sends a
 * PasswordChangeBody carrying the session id through ChangePasswordRequest, while a loading dialog
 * covers the request. On success the stored biometric binding and touch token are cleared. Once
 * the user confirms the success message, biometric registration may be offered before the activity
 * finishes. Server error codes map to specific messages, and Cancel finishes the activity
 * directly.
 */
package com.talrotia.mq.setting;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import account.BiometricHelper;
import account.BiometricRegisterDialog;
import account.LoginPrefs;

import app.order.request.PasswordChangeBody;
import app.trade.request.GatewayRequest;

import app.trade.request.ChangePasswordRequest;

import com.talrotia.android.iq.trade.api.response.BasicGatewayResponse;
import com.talrotia.android.iq.util.TradeLoginManager;
import com.talrotia.centaline.android.R;
import com.talrotia.library.components.TradeMsgDialog;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.external.utils.MainHelper;
import com.talrotia.library.mq.basefragments.RefreshContentFragment;
import com.android.volley.VolleyError;

import java.util.HashMap;

public class ChangePasswordFragment extends RefreshContentFragment {

    private View rootView;
    private EditText newPwdEdit, oldPwdEdit, confirmPwdEdit;
    /**
     * One confirm-only dialog is reused for every validation and server message; the same instance
     * later carries the success confirm listener.
     */
    private TradeMsgDialog msgDialog = new TradeMsgDialog(TradeMsgDialog.NOLY_CONFIRM_BTN);
    private TradeMsgDialog loadingDialog = new TradeMsgDialog(TradeMsgDialog.LOADING);
    private TransTextView confirmButton, cancelButton;

    /**
     * password requirement codes mapped to their description strings
     */
    HashMap<String, Integer> pwdRequirements = new HashMap<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.com_talrotia_setting_change_password, null);
        initViews();
        return rootView;
    }

    @Override
    public void sendRequest(boolean allowRefresh) {
    }

    @Override
    public void _refreshUI(Message msg) {
    }

    /**
     * Checks the fields in the order old, new, confirm and stops at the first empty one. The
     * prompt is filled with that field's label minus any colon, so a label ending in ":" shows
     * without it.
     */
    private void onConfirmClicked(View v) {
        final String oldPwd = oldPwdEdit.getText().toString();
        final String newPwd = newPwdEdit.getText().toString();
        final String confirmNewPwd = confirmPwdEdit.getText().toString();
        if (AuxiliaryUtil.isEmpty(oldPwd)) {
            msgDialog.showMsg(AuxiliaryUtil.getString(R.string.input, AuxiliaryUtil.getString(R.string.old_pwd).replace(":", "")));
            return;
        }
        if (AuxiliaryUtil.isEmpty(newPwd)) {
            msgDialog.showMsg(AuxiliaryUtil.getString(R.string.input, AuxiliaryUtil.getString(R.string.new_pwd).replace(":", "")));
            return;
        }
        if (AuxiliaryUtil.isEmpty(confirmNewPwd)) {
            msgDialog.showMsg(AuxiliaryUtil.getString(R.string.input, AuxiliaryUtil.getString(R.string.confirm_new_pwd).replace(":", "")));
            return;
        }
        // On a mismatch, both new-password fields are wiped and focus returns to the new field so
        // the user retypes both. The old password is kept.
        if (!confirmNewPwd.equals(newPwd)) {
            msgDialog.showMsg(AuxiliaryUtil.getString(R.string.alert));
            newPwdEdit.setText("");
            confirmPwdEdit.setText("");
            newPwdEdit.requestFocus();
        } else {
            // Closing the activity is passed in as the action to run once the success flow ends.
            changePassword(oldPwd, newPwd, () -> ChangePasswordFragment.this.finishActivity());
        }
    }

    /**
     * Shows the loading dialog before the request is sent; it is dismissed in
     * onResponseBeforeHandling or in onErrorResponse.
     */
    private void changePassword(String oldPwd, String newPwd, Runnable a) {
        loadingDialog.Loading(AuxiliaryUtil.getString(R.string.change_pwd));
        ChangePasswordRequest.getInstance().request(new GatewayRequest.GatewayCallback<BasicGatewayResponse>() {
            @Override
            public void onSuccess(BasicGatewayResponse resp) {
                // A changed password invalidates the stored biometric login, so the bound flag and
                // touch token are reset before the success message appears.
                LoginPrefs.setIsTouchIdBound(false);
                LoginPrefs.saveTouchToken("");
                // The follow-up runs only when the user confirms the success dialog.
                msgDialog.setConfirmListener(()->checkBiometricThenRun(a));
                msgDialog.showMsg(AuxiliaryUtil.getString(R.string.change_success));
            }

            @Override
            public boolean onResponseBeforeHandling(BasicGatewayResponse resp) {
                // Dismisses the loading dialog for every parsed response before success or error
                // handling. The superclass result decides whether handling continues.
                loadingDialog.dismiss();
                return super.onResponseBeforeHandling(resp);
            }

            @Override
            public void onError(BasicGatewayResponse response, String message) {
                // Two error codes get local messages; any other code shows the message delivered
                // with the response.
                switch (response.getErrorCode()) {
                    case "RTN00100":
                        msgDialog.showMsg(AuxiliaryUtil.getString(R.string.pwd_incorrect));
                        break;
                    case "RTN00104":
                        msgDialog.showMsg(AuxiliaryUtil.getString(R.string.newpwd_same));
                        break;
                    default:
                        msgDialog.showMsg(message);
                }
            }

            @Override
            public void onBadServerResponse() {
                /* do nothing */
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // A transport failure dismisses the loading dialog and shows the error.
                loadingDialog.dismiss();
                msgDialog.showMsg(MainHelper.getConnectionErrorString());
            }

            // Offers biometric registration only when all three hold: the device meets the
            // fingerprint conditions, the user has not opted out, and the stored token is empty.
            // Since onSuccess has just saved an empty token, the last test always passes on this
            // path. If the dialog is shown, the runnable is handed to it as its callback;
            // otherwise it runs at once.
            private void checkBiometricThenRun(Runnable runnable) {
                if (BiometricHelper.checkAllFingerPrintCondition(ChangePasswordFragment.this.getContext()) && !LoginPrefs.getNeverAskId() && LoginPrefs.getTouchToken().equals("")) {
                    BiometricRegisterDialog.showRegisterBiometricLoginDialogBox(()->runAction(runnable));
                } else {
                    runnable.run();
                }
            }

            private void runAction(Runnable runnable) {
                runnable.run();
            }
        }, new PasswordChangeBody(TradeLoginManager.getValue("sessionId"), oldPwd, newPwd));
    }

    /**
     * Fills the requirement map, titles the page with the account number, sizes the three inputs,
     * hides the description title and wires both buttons. It does nothing if the layout was not
     * inflated.
     */
    private void initViews() {
        if (rootView != null) {
            pwdRequirements.put("REQ_U_OR_L", R.string.pwd_requirement_upper_or_lower);
            pwdRequirements.put("REQ_U_AND_L", R.string.pwd_requirement_upper_and_lower);
            pwdRequirements.put("REQ_NUM", R.string.pwd_requirement_number);
            pwdRequirements.put("INV_SPACE", R.string.pwd_requirement_nospace);
            ((TransTextView) rootView.findViewById(R.id.title)).setText(String.format(AuxiliaryUtil.getString(R.string.account_number), MainHelper.getUserName()));
            newPwdEdit = (EditText) rootView.findViewById(R.id.new_pwd);
            oldPwdEdit = (EditText) rootView.findViewById(R.id.old_pwd);
            confirmPwdEdit = (EditText) rootView.findViewById(R.id.confirm_new_pwd);
            AuxiliaryUtil.reSizeView(newPwdEdit, 0, 32);
            AuxiliaryUtil.reSizeView(oldPwdEdit, 0, 32);
            AuxiliaryUtil.reSizeView(confirmPwdEdit, 0, 32);
            AuxiliaryUtil.setTextSize(newPwdEdit, 16f);
            AuxiliaryUtil.setTextSize(oldPwdEdit, 16f);
            AuxiliaryUtil.setTextSize(confirmPwdEdit, 16f);
            TextView descriptionTitle = (TextView) rootView.findViewById(R.id.description_title);
            AuxiliaryUtil.setTextSize(descriptionTitle, 18f);
            descriptionTitle.setVisibility(View.GONE);
            TextView descriptionTV = (TextView) rootView.findViewById(R.id.description);
            AuxiliaryUtil.setTextSize(descriptionTV, 16f);
            confirmButton = (TransTextView) rootView.findViewById(R.id.confirm);
            cancelButton = (TransTextView) rootView.findViewById(R.id.cancel);
            confirmButton.setOnClickListener(v -> ChangePasswordFragment.this.onConfirmClicked(v));
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().finish();
                }
            });
        }
    }

    private void finishActivity() {
        getActivity().finish();
    }
}
