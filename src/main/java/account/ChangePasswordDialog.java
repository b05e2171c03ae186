/*
 * Shows a modal form that changes the account password: the constructor inflates the layout, picks
 * the intro text from the dialog type and wires both buttons to onClick. Confirm checks that all
 * three fields are filled and that the two new entries match. It then sends the login name with
 * the old and new passwords through ChangePasswordRequest while a loading dialog is up. Success
 * clears the stored touch ID binding and token and shows a message dialog; when that closes, it
 * either offers biometric registration or closes this form. Cancel closes the form with
 * passwordChanged set to false.
 */
package account;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.log.Logger;

import app.order.request.PasswordChangeBody;

import app.trade.request.ChangePasswordRequest;
import app.trade.request.GatewayRequest;

import com.talrotia.android.iq.trade.api.response.BasicGatewayResponse;
import com.talrotia.centaline.android.R;
import com.talrotia.library.android.util.AppUiHelper;
import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.components.TradeMsgDialog;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.external.utils.MainHelper;
import com.android.volley.VolleyError;

public class ChangePasswordDialog extends AlertDialog implements View.OnClickListener {
    private Context context;
    private LayoutInflater inflater;
    private View contentView;
    private LinearLayout contentLayout;
    private TextView accountNoText, errorText, firstTimeText;
    private Button confirmButton, cancelButton;
    private EditText oldPwdEdit, newPwdEdit, confirmPwdEdit;
    /**
     * Static, so the value passed by the most recently constructed dialog is the one held for
     * every instance.
     */
    private static int dialogType;
    /**
     * Set to true only in the request's success callback and reset to false by cancel; it is
     * public, so it can be read after the dialog closes.
     */
    public boolean passwordChanged = false;
    private AlertDialog successDialog;
    /**
     * One message dialog is reused for every validation and server message this form shows.
     */
    private TradeMsgDialog msgDialog = new TradeMsgDialog(TradeMsgDialog.NOLY_CONFIRM_BTN);
    private String loginName;

    public ChangePasswordDialog(Context context, int dialogType, String accountNo, String loginName) {
        super(context);
        ChangePasswordDialog.dialogType = dialogType;
        this.context = context;
        this.loginName = loginName;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        contentView = inflater.inflate(R.layout.change_pw_dialog, null);
        contentLayout = (LinearLayout) contentView.findViewById(R.id.changePW_content_ll);
        firstTimeText = (TextView) contentView.findViewById(R.id.firstTime_login);
        setTitle(R.string.changePW_title);
        contentLayout.setVisibility(View.VISIBLE);

        // Type 0 keeps the layout's own text in firstTimeText, type 2 replaces it with the
        // expired-password text, and any other type hides it, so type 1 shows no intro line.
        if (dialogType == 0) {
            firstTimeText.setVisibility(View.VISIBLE);
        } else if (dialogType == 2) {
            firstTimeText.setText(R.string.pwd_exipre_text);
            firstTimeText.setVisibility(View.VISIBLE);
        } else {
            firstTimeText.setVisibility(View.GONE);
        }

        accountNoText = (TextView) contentView.findViewById(R.id.account_no);
        accountNoText.setText(context.getString(R.string.account_number, accountNo));
        errorText = (TextView) contentView.findViewById(R.id.err_respond_text);
        confirmButton = (Button) contentView.findViewById(R.id.confirm_btn);
        confirmButton.setOnClickListener(this);
        cancelButton = (Button) contentView.findViewById(R.id.cancel_btn);
        cancelButton.setOnClickListener(this);

        oldPwdEdit = (EditText) contentView.findViewById(R.id.old_pwd);
        newPwdEdit = (EditText) contentView.findViewById(R.id.new_pwd);
        confirmPwdEdit = (EditText) contentView.findViewById(R.id.confirm_pwd);
        setView(contentView);
        // Back and outside touches cannot close the dialog, so it closes only through the cancel
        // button or the success dialog's dismiss listener.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    @Override
    public void create() {
        super.create();
        // Sizes the window to 80% of the current activity's screen width and 70% of its height; on
        // a 1080 x 1920 display that is 864 x 1344 pixels, and the int casts drop any fraction.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        AuxiliaryUtil.getCurActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int dialogWidth = (int) (displayMetrics.widthPixels * 0.8);
        int dialogHeight = (int) (displayMetrics.heightPixels * 0.7);
        getWindow().setLayout(dialogWidth, dialogHeight);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.confirm_btn:
                // Field texts are read at click time; the request body below reads the old and new
                // fields again, and they still hold the same text at that point.
                String oldPassword = oldPwdEdit.getText().toString();
                String newPassword = newPwdEdit.getText().toString();
                String confirmPassword = confirmPwdEdit.getText().toString();
                // Fields are checked in the order old, new, confirm, and only the first empty one
                // is reported; its label has every colon removed before it is put into the input
                // prompt.
                if (AuxiliaryUtil.isEmpty(oldPassword)) {
                    msgDialog.showMsg(AuxiliaryUtil.getString(R.string.input, AuxiliaryUtil.getString(R.string.old_pwd).replace(":", "")));
                    return;
                }
                if (AuxiliaryUtil.isEmpty(newPassword)) {
                    msgDialog.showMsg(AuxiliaryUtil.getString(R.string.input, AuxiliaryUtil.getString(R.string.new_pwd).replace(":", "")));
                    return;
                }
                if (AuxiliaryUtil.isEmpty(confirmPassword)) {
                    msgDialog.showMsg(AuxiliaryUtil.getString(R.string.input, AuxiliaryUtil.getString(R.string.confirm_new_pwd).replace(":", "")));
                    return;
                }

                // On a mismatch only the two new-password fields are cleared and focus returns to
                // the first of them, so the old password stays filled in.
                if (!confirmPassword.equals(newPassword)) {
                    msgDialog.showMsg(AuxiliaryUtil.getString(R.string.alert));
                    newPwdEdit.setText("");
                    confirmPwdEdit.setText("");
                    newPwdEdit.requestFocus();

                } else {

                    // The loading dialog opened here is closed in onResponseBeforeHandling when a
                    // response arrives, or in onErrorResponse when the request fails at the
                    // network level.
                    AppUiHelper.showLoadingDialog();
                    ChangePasswordRequest.getInstance().request(new GatewayRequest.GatewayCallback<BasicGatewayResponse>() {
                        @Override
                        public void onBadServerResponse() {
                            // Server-side failures show a message and clear all three fields, so
                            // the user must retype everything before trying again.
                            msgDialog.showMsg(MainHelper.getConnectionErrorString());
                            oldPwdEdit.setText("");
                            newPwdEdit.setText("");
                            confirmPwdEdit.setText("");
                        }

                        @Override
                        public boolean onResponseBeforeHandling(BasicGatewayResponse basicGatewayResponse) {
                            AppUiHelper.dismissLoadingDialog();
                            // Returns the base callback's result unchanged, so the only thing
                            // added to its handling is closing the loading dialog.
                            return super.onResponseBeforeHandling(basicGatewayResponse);
                        }

                        @Override
                        public void onError(BasicGatewayResponse basicGatewayResponse, String msg) {
                            msgDialog.showMsg(msg);
                            oldPwdEdit.setText("");
                            newPwdEdit.setText("");
                            confirmPwdEdit.setText("");
                        }

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // A network error brings no response object, so the loading dialog
                            // must be closed here too.
                            AppUiHelper.dismissLoadingDialog();
                            msgDialog.showMsg(MainHelper.getConnectionErrorString());
                            oldPwdEdit.setText("");
                            newPwdEdit.setText("");
                            confirmPwdEdit.setText("");
                        }

                        @Override
                        public void onSuccess(BasicGatewayResponse basicGatewayResponse) {
                            // After a password change the stored touch ID binding and token are
                            // cleared, so biometric login has to be registered again.
                            passwordChanged = true;
                            LoginPrefs.setIsTouchIdBound(false);
                            LoginPrefs.saveTouchToken("");
                            AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                successDialog = alertDialog.create();
                            }
                            successDialog.setMessage(AppUtils.getString(R.string.pw_change_success_text));
                            // The neutral button only closes the success dialog; the follow-up
                            // work runs in its dismiss listener below.
                            successDialog.setButton(AlertDialog.BUTTON_NEUTRAL, context.getString(R.string.confirm_btn_text),
                                    (dialog, which) -> {
                                        successDialog.dismiss();

                                    });

                            // Registration is offered only when the fingerprint conditions hold,
                            // the user has not opted out, and no token is stored. When it is
                            // offered, the registration dialog's callback closes this dialog.
                            successDialog.setOnDismissListener(dialog -> {

                                if (BiometricHelper.checkAllFingerPrintCondition(getContext())  //Touch ID feature is supported
                                        && !LoginPrefs.getNeverAskId()                          //User didn't choose to never ask about Touch ID future
                                        && LoginPrefs.getTouchToken().equals("")) {  //user haven't Registered Touch ID yet
                                    BiometricRegisterDialog.showRegisterBiometricLoginDialogBox(() -> dismiss());

                                } else {
                                    dismiss();
                                }

                            });
                            successDialog.show();

                        }
                    }, new PasswordChangeBody(loginName, oldPwdEdit.getText().toString(), newPwdEdit.getText().toString()));
                }

                break;

            case R.id.cancel_btn:
                // Cancel marks the change as not done before the dialog closes.
                passwordChanged = false;
                Logger.debug("ChangePW ", "cancel value = " + passwordChanged);

                dismiss();

                break;
        }
    }


    @Override
    protected void onStart() {

        // Runs on each show and sets the window to full width and content height, replacing any
        // size that create set earlier.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        super.onStart();
    }

}
