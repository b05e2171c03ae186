/*
 * Drives a reset-password screen that works from state shared on TradeLoginManager:
 * resendOtpResponse supplies the OTP prefix and contact, tradeRequest supplies the user, and
 * versionAdaptResponse supplies the session token. onCreateView looks up the views, then draws the
 * prefix and a masked contact. The resend button locks itself for 60 seconds and asks for a new
 * OTP; a successful reply replaces the shared response and redraws it. Submit checks the form
 * first, then sends the new password. A successful reset clears the stored touch binding and shows
 * a dialog whose dismissal opens the account summary page.
 */
package com.talrotia.mq.setting;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.talrotia.android.iq.trade.api.response.BasicGatewayResponse;
import com.talrotia.android.iq.trade.api.response.BeforeLoginResendOtpResponse;
import com.talrotia.android.iq.util.TradeLoginManager;
import com.talrotia.centaline.android.R;
import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.components.TradeMsgDialog;
import com.talrotia.library.mq.basefragments.RefreshContentFragment;
import com.talrotia.library.mq.bs.more.Menu;
import com.talrotia.library.mq.bs.more.MoreNavigator;
import com.android.volley.VolleyError;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import account.LoginPrefs;

import app.trade.ResponseMessages;

import app.order.request.ForgetPasswordBody;
import app.trade.request.ResendOtpRequest;
import app.trade.request.ForgetPasswordRequest;
import app.trade.request.GatewayRequest;

public class ResetPasswordFragment extends RefreshContentFragment {
    View rootView;
    TextView otpPrefixTv;
    EditText otpEt;
    EditText newPasswordEt;
    EditText reenterPasswordEt;
    TextView submitButton;
    TextView errorMsgTv;
    TextView otpStatusTv;
    TextView resendButton;

    /**
     * Holds the one countdown that is running; it is replaced on each resend and cancelled when
     * the view is destroyed.
     */
    CountDownTimer countDownTimer;

    /**
     * Must run before setupViews and before any click handler, because every view field stays null
     * until this runs.
     */
    private void findViews() {
        resendButton = rootView.findViewById(R.id.resend_otp_button);
        otpPrefixTv = rootView.findViewById(R.id.otp_prefix_tv);
        otpEt = rootView.findViewById(R.id.otp_et);
        otpStatusTv = rootView.findViewById(R.id.otp_status_tv);
        newPasswordEt = rootView.findViewById(R.id.enter_new_password_et);
        reenterPasswordEt = rootView.findViewById(R.id.reenter_new_password_et);
        errorMsgTv = rootView.findViewById(R.id.error_msg_tv);
        submitButton = rootView.findViewById(R.id.submit_button_tv);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.com_talrotia_reset_password_centaline, null);
        // The order matters: setupViews reads the fields that findViews fills.
        findViews();
        setupViews();

        return createView(rootView);
    }

    private void setupViews(){
        showOtpInfo();
        resendButton.setText(getString(R.string.resend));
        resendButton.setOnClickListener(this::onResendClicked);
        submitButton.setOnClickListener(this::onSubmitClicked);
    }

    private void onResendClicked(View view){
        resendOtpWithTimer();
    }

    /**
     * The dialog argument is not used; any dismissal ends the whole activity.
     */
    private void onErrorDialogDismissed(DialogInterface ignored){
        requireActivity().finish();
    }

    private void showOtpInfo(){
        // Without resendOtpResponse there is no prefix or contact to show; dismissing the error closes the whole
        // activity.
        if(TradeLoginManager.resendOtpResponse == null){
            TradeMsgDialog dialog = new TradeMsgDialog(TradeMsgDialog.NOLY_CONFIRM_BTN);
            dialog.setTitle((R.string.error));
            dialog.showMsg(ResponseMessages.getRespString("RTN00002"));
            dialog.setOnDismissListener(this::onErrorDialogDismissed);
            return;
        }
        //show otp
        otpPrefixTv.setText(TradeLoginManager.resendOtpResponse.getOtpPrefix());
        String contact = maskContact(TradeLoginManager.resendOtpResponse.getOtpContact());
        otpStatusTv.setText(getString(R.string.otp_have_been_sent_to, contact));
    }

    /**
     * Errors are shown inline. INVISIBLE hides the message but keeps its space, so the form does
     * not shift when the error goes away.
     */
    private void onSubmitClicked(View view){
        //form validation
        String errorMsg = validateForm();
        if(errorMsg == null){
            errorMsgTv.setVisibility(View.INVISIBLE);
            submitNewPassword();
        }else{
            errorMsgTv.setVisibility(View.VISIBLE);
            errorMsgTv.setText(errorMsg);
        }
    }

    /**
     * Returns the first failing check, in this order: empty OTP, then either password empty, then
     * the two passwords differ; null means the form is valid. For example, OTP "123", new "a" and
     * re-entered "b" gives the mismatch message. Nothing is trimmed, so a field of spaces counts
     * as filled.
     */
    private String validateForm(){
        final String otp = otpEt.getText().toString();
        final String newPassword = newPasswordEt.getText().toString();
        final String reenterPassword = reenterPasswordEt.getText().toString();

        if(otp.equals("")){
            return requireContext().getString(R.string.com_talrotia_empty_otp);
        }else if(newPassword.equals("") || reenterPassword.equals("")){
            return requireContext().getString(R.string.com_talrotia_empty_pwd);
        }else if(!newPassword.equals(reenterPassword)){
            return requireContext().getString(R.string.confirm_pwd_isError);
        }

        return null;
    }

    // resend otp
    private void resendOtp(){
        // Without a tradeRequest nothing is sent and no loading indicator appears, though the
        // countdown has already started.
        if(TradeLoginManager.tradeRequest == null){
            return;
        }

        setLoadingVisibility(true);
        ResendOtpRequest.getInstance().request(new GatewayRequest.GatewayCallback<BeforeLoginResendOtpResponse>(){
            @Override
            public boolean onResponseBeforeHandling(BeforeLoginResendOtpResponse response) {
                // Hides the loading indicator as soon as any response arrives, then hands over to
                // the base handling, which picks the outcome method below.
                setLoadingVisibility(false);
                return super.onResponseBeforeHandling(response);
            }

            @Override
            public void onSuccess(BeforeLoginResendOtpResponse response) {
                // Replacing resendOtpResponse with the new response means the next submit uses the new prefix, and
                // showOtpInfo redraws the prefix and contact to match while the page is still shown (it needs the
                // context, which is gone once the user has left).
                TradeLoginManager.resendOtpResponse = response;
                if (isAdded()) {
                    showOtpInfo();
                }
            }

            @Override
            public void onError(BeforeLoginResendOtpResponse resp, String errorMsg) {
                // Shows the message the server sent; a bad reply or a network failure passes null
                // to get the standard text.
                TradeMsgDialog.showStandardErrorMessageDialog(errorMsg);
            }

            @Override
            public void onBadServerResponse() {
                TradeMsgDialog.showStandardErrorMessageDialog(null);
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                TradeMsgDialog.showStandardErrorMessageDialog(null);
            }
        }, TradeLoginManager.tradeRequest);
    }

    // reset password
    private void submitNewPassword(){
        // check requirement
        if(TradeLoginManager.versionAdaptResponse == null || TradeLoginManager.tradeRequest == null || TradeLoginManager.resendOtpResponse == null){
            // Returns silently with no message; the caller has already hidden the inline error.
            return;
        }

        setLoadingVisibility(true);
        // The OTP is sent as prefix, dash, then the typed code, so prefix "AB" and code "123456"
        // become "AB-123456". Only the first password field is sent; the re-entered one is used
        // only by validateForm.
        ForgetPasswordRequest.getInstance().request(new GatewayRequest.GatewayCallback<BasicGatewayResponse>(){
            @Override
            public boolean onResponseBeforeHandling(BasicGatewayResponse response) {
                setLoadingVisibility(false);
                return super.onResponseBeforeHandling(response);
            }

            @Override
            public void onSuccess(BasicGatewayResponse response) {
                // A changed password makes the stored touch binding and touch token stale, so both
                // are cleared before the success dialog.
                LoginPrefs.setIsTouchIdBound(false);
                LoginPrefs.saveTouchToken("");
                final TradeMsgDialog dialog = new TradeMsgDialog(TradeMsgDialog.NOLY_CONFIRM_BTN);
                dialog.setOnDismissListener((dialogInterface) -> {
                            MoreNavigator.jumpToTradePage(Menu.TradePage.ACCOUNT_SUMMARY);
                        }
                );
                dialog.showMsg(R.string.change_success);

            }

            @Override
            public void onError(BasicGatewayResponse resp, String errorMsg) {
                TradeMsgDialog.showStandardErrorMessageDialog(errorMsg);
            }

            @Override
            public void onBadServerResponse() {
                TradeMsgDialog.showStandardErrorMessageDialog(null);
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                TradeMsgDialog.showStandardErrorMessageDialog(null);
            }
        }, new ForgetPasswordBody(TradeLoginManager.versionAdaptResponse.getLoginSessionToken(), TradeLoginManager.resendOtpResponse.getOtpPrefix() + "-" + otpEt.getText().toString(), newPasswordEt.getText().toString(), TradeLoginManager.tradeRequest.getUserId()));
    }

    /**
     * Matches digits only, at least four of them. The first two and last two digits are kept and
     * the middle is masked.
     */
    private static final Pattern PHONE_PATTERN = Pattern.compile("^(\\d{2})(\\d*)(\\d{2})$");
    // returns a string of '*' with the same length as the given text
    private String maskDigits(String text){
        if(text == null || text.length() == 0) return "";
        int len = text.length();
        String asterisks = String.format("%0" + len +"d", 0).replace("0", "*");

        return asterisks;
    }
    private String maskContact(String contact){
        if(contact == null) return null;
        //phone number => first two digit + masked digits + last two digit
        Matcher phoneMatcher = PHONE_PATTERN.matcher(contact);
        if(phoneMatcher.matches() && phoneMatcher.groupCount() == 3){
            //phone number
            return phoneMatcher.group(1) + maskDigits(phoneMatcher.group(2)) + phoneMatcher.group(3);
        }


        //email
        Matcher emailMatcher = EMAIL_PATTERN.matcher(contact);
        if(emailMatcher.matches() && emailMatcher.groupCount() == 4){
            return emailMatcher.group(1) + maskDigits(emailMatcher.group(2)) + emailMatcher.group(3) + emailMatcher.group(4);
        }

        return contact;
    }
    /**
     * The local part keeps its first and last character, and the middle goes to maskDigits. Each
     * domain label is 1 to 63 characters and starts and ends with a letter or digit. The field is
     * declared below its use, which is fine because static fields are set up when the class loads.
     */
    private static final Pattern EMAIL_PATTERN = Pattern.compile("^([a-zA-Z0-9.!#$%&'*+/=?^_`{|}~-])([a-zA-Z0-9.!#$%&'*+/=?^_`{|}~-]*)([a-zA-Z0-9.!#$%&'*+/=?^_`{|}~-])(@[a-zA-Z0-9](?:[a-zA-Z0-9-]{0,61}[a-zA-Z0-9])?(?:\\.[a-zA-Z0-9](?:[a-zA-Z0-9-]{0,61}[a-zA-Z0-9])?)*)$");


    private void resendOtpWithTimer(){
        // The countdown starts before the request, so the button stays locked for 60 seconds even
        // when resendOtp returns early on a null tradeRequest.
        startResendCountdown();
        resendOtp();
    }
    private void startResendCountdown(){
        //timer
        resendButton.setText(requireContext().getString(R.string.resend_with_timer,String.valueOf(60)));
        resendButton.setClickable(false);
        resendButton.setTextColor(Color.GRAY);
        // Cancelling the earlier timer keeps two countdowns from writing to the button together.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        countDownTimer = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // The division truncates, so 59,800 ms left shows as 59.
                String timeLeftStr = String.valueOf((int)(millisUntilFinished / 1000));
                resendButton.setText(requireContext().getString(R.string.resend_with_timer, timeLeftStr));
                resendButton.setClickable(false);
                resendButton.setTextColor(Color.GRAY);
            }

            @Override
            public void onFinish() {
                // Unlocks the button and restores the themed text colour in place of the grey.
                resendButton.setText(Html.fromHtml(requireContext().getString(R.string.resend)));
                resendButton.setClickable(true);
                resendButton.setTextColor(AppUtils.getColorFromAttr(requireContext(), R.attr.com_talrotia_common_text_color));
            }
        };

        countDownTimer.start();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Stops ticks after the view is gone; onTick and onFinish call requireContext and write to
        // views that no longer exist.
        if(countDownTimer != null){
            countDownTimer.cancel();
        }
    }

    @Override
    public void sendRequest(boolean refreshOnly) {
        setLoadingVisibility(false);
    }

    @Override
    public void _refreshUI(Message msg) {

    }
}
