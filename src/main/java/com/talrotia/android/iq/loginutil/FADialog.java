/*
 * Shows a second-factor OTP dialog and drives its resend and verify requests. The constructor
 * binds the views and builds the contact list from the login response map, merging in the contact
 * the code was sent to. It then fills the spinner, wires the handlers and calls updateOtpInfo to
 * show the masked contact, send time and prefix, and to start the resend countdown. Submit sends
 * prefix plus typed code through SecondLoginRequest with a SecondLoginCallback. Resend goes
 * through ResendOtpRequest, either with ResendOtpCallback for the current contact or with an
 * inline callback for a contact picked in the spinner. Callers read loginSuccess, hasError and
 * secondLoginResponse, which the callbacks write.
 */
package com.talrotia.android.iq.loginutil;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.CountDownTimer;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import adapter.SpinnerDropDownAdapter;

import app.trade.request.GatewayRequest;
import app.trade.request.ResendOtpRequest;
import app.trade.request.SecondLoginRequest;

import app.login.LoginDialogHelper;

import app.order.request.ContactRequest;
import app.order.request.OtpVerifyRequest;

import app.trade.TradeUtil;

import com.talrotia.android.iq.trade.api.response.ResendOtpResponse;
import com.talrotia.android.iq.trade.api.response.UserSecondLoginResponse;
import com.talrotia.android.iq.util.TradeLoginManager;
import com.talrotia.centaline.android.R;
import com.talrotia.library.android.util.AppUiHelper;
import com.talrotia.library.components.TradeMsgDialog;
import com.talrotia.library.external.utils.MainHelper;
import com.android.volley.VolleyError;
import com.talrotia.mq.setting.SettingHelper;

import java.net.URLDecoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class FADialog extends AlertDialog {

    /**
     * Countdown length in seconds; it is also the first number shown on the resend text.
     */
    private final int resendSeconds = 60;
    public boolean loginSuccess = false;
    public boolean hasError = false;
    public UserSecondLoginResponse secondLoginResponse;
    public String loginId;
    /**
     * Parses the 14-digit send time given by the server, in the pattern yyyyMMddHHmmss.
     */
    private static final SimpleDateFormat timestampFormat = new SimpleDateFormat("yyyyMMddHHmmss", SettingHelper.getCurLocale());
    /**
     * The parentheses are literal pattern characters, so a parsed time is shown already wrapped,
     * as (HH:mm:ss).
     */
    private static final SimpleDateFormat displayTimeFormat = new SimpleDateFormat("(HH:mm:ss)", SettingHelper.getCurLocale());
    private CountDownTimer resendTimer;
    private TextView contextText, otpPrefixText, expiryTimeText;
    TextView errRespondText;
    private TextView resendOtpText;
    private EditText otpEditText;
    private List<ContactInfo> contactList;
    private Spinner contactSpinner;


    private Button submitButton, cancelButton, anotherResendButton;
    ContactInfo selectedContact;
    private final List<String> errorCodes = Arrays.asList("RTN00100", "RTN00108", "R0032", "R0033", "R0031");
    private ProgressDialog loadingDialog;

    /**
     * Order matters: bindViews must run before setClickListeners and the listeners below because
     * they use the view fields. selectedContact must exist before buildContactList merges it in.
     * updateOtpInfo runs after the spinner is set up so its button check can read the selection.
     */
    public FADialog(Context context, AuthenticationMethod method, HashMap<String, String> secondLoginResponse, String loginId) {
        super(context);

        hostContext = context;
        this.loginId = loginId;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.fa_dialog, null);
        setTitle(R.string.FA_title);
        setCanceledOnTouchOutside(false);
        // findViewId()
        bindViews(v);

        // event handler
        setClickListeners();
        otpEditText.setOnEditorActionListener((view, actionId, keyEvent) -> onEditorAction(view, actionId, keyEvent));

        // initialize spinner contact info
        selectedContact = new ContactInfo(secondLoginResponse.get("channel"), secondLoginResponse.get("contactInfo"));
        contactList = buildContactList(secondLoginResponse, selectedContact);

        if (contactList.size() > 0) {
            // The alternate-resend button is enabled only when the first spinner entry differs
            // from the current contact; with an empty list it keeps its layout default.
            anotherResendButton.setEnabled(!isSameContact(selectedContact, contactList.get(0)));
        }

        // Spinner positions line up with contactList indexes because buildSpinnerItems walks
        // contactList in order.
        ArrayAdapter<String> dataAdapter = new SpinnerDropDownAdapter(getContext(), R.layout.spinner_layout, buildSpinnerItems(), contactSpinner);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        contactSpinner.setAdapter(dataAdapter);
        contactSpinner.setSelection(0);
        contactSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (selectedContact != null && anotherResendButton != null) {
                    // Re-evaluated on each selection so the button can never resend to the contact
                    // that already holds the active code.
                    anotherResendButton.setEnabled(!isSameContact(selectedContact, contactList.get(position)));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // This resend path sends the iqLogin value from the response as the account, while
        // onResendClicked sends MainHelper.getAccountId().
        String accId = secondLoginResponse.get("iqLogin");
        anotherResendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Guards against no selection and against a position outside contactList.
                if (contactSpinner != null && contactList != null && contactSpinner.getSelectedItemPosition() != AdapterView.INVALID_POSITION && contactList.size() > contactSpinner.getSelectedItemPosition()) {
                    // The picked contact becomes current before the request, so onSuccess redraws
                    // the dialog for it.
                    selectedContact = contactList.get(contactSpinner.getSelectedItemPosition());
                    showLoading();
                    ResendOtpRequest.getInstance().request(new GatewayRequest.GatewayCallback<ResendOtpResponse>() {
                        @Override
                        public void onBadServerResponse() {
                            errRespondText.setText("INVALID RESPONSE ERROR");
                            errRespondText.setVisibility(View.VISIBLE);
                            loginSuccess = false;
                            hasError = true;
                        }

                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            hideLoading();

                            AppUiHelper.dismissLoadingDialog();
                            new TradeMsgDialog(TradeMsgDialog.NOLY_CONFIRM_BTN).showMsg(MainHelper.getConnectionErrorString());
                            if (LoginDialogHelper.getmLoginOrLogoutCall() != null) {
                                LoginDialogHelper.getmLoginOrLogoutCall().enableWhenLoginFailed(1);
                            }
                        }

                        @Override
                        public void onError(ResendOtpResponse response, String errorCode) {
                            errRespondText.setText(errorCode);
                            errRespondText.setVisibility(View.VISIBLE);
                            loginSuccess = false;
                            hasError = true;
                        }

                        @Override
                        public boolean onResponseBeforeHandling(ResendOtpResponse response) {
                            hideLoading();
                            // Hides the spinner and then defers to the base class's return value.
                            return super.onResponseBeforeHandling(response);
                        }

                        @Override
                        public void onSuccess(ResendOtpResponse response) {
                            updateOtpInfo(selectedContact, response.getSendTime(), response.getOtpPrefix());
                        }
                    }, new ContactRequest(TradeLoginManager.loginParams.get("sessionId"), selectedContact.channel, Uri.decode(selectedContact.contactInfo), accId));
                }

            }
        });

        // init the display session
        updateOtpInfo(selectedContact, secondLoginResponse.get("sendTime"), secondLoginResponse.get("otpPrefix"));

        setView(v);
    }

    private void onCancelClicked(View v) {
        loginSuccess = false;
        dismiss();
    }

    /**
     * Does nothing unless resendOtpText and the contact are present and sendTime and otpPrefix are
     * non-empty. In that case the labels keep their old text and the timer is not restarted. A
     * channel that fromKey does not recognise gets the SMS wording, and maskContact returns it
     * unmasked.
     */
    final void updateOtpInfo(ContactInfo contactInfo, String sendTime, String otpPrefix) {
        if (resendOtpText != null
                && contactInfo != null
                && !TextUtils.isEmpty(sendTime)
                && !TextUtils.isEmpty(otpPrefix)) {
            String tmpContactInfo = "";
            AuthenticationMethod method = AuthenticationMethod.fromKey(contactInfo.channel);
            if (!TextUtils.isEmpty(contactInfo.contactInfo)) {
                tmpContactInfo = TradeUtil.turnUnicode(contactInfo.contactInfo);
            }
            if (contextText != null) {
                if (method == AuthenticationMethod.SMS) {
                    contextText.setText(getContext().getString(R.string.FA_SMS_context, maskContact(tmpContactInfo, method)));
                } else if (method == AuthenticationMethod.Email) {
                    contextText.setText(getContext().getString(R.string.FA_email_context, maskContact(tmpContactInfo, method)));
                } else {
                    contextText.setText(getContext().getString(R.string.FA_SMS_context, maskContact(tmpContactInfo, method)));
                }

            }

            // expiryTime
            if (!TextUtils.isEmpty(sendTime) && sendTime.length() == 14 && expiryTimeText != null) {
                String timeString = "";
                try {
                    Date sendDate = timestampFormat.parse(sendTime);
                    timeString = displayTimeFormat.format(sendDate);

                } catch (ParseException e) {
                    // error case, ignore this field ...
                    e.printStackTrace();
                }
                expiryTimeText.setText(timeString);
            }

            // otp prefix
            if (otpPrefixText != null) {
                // A prefix "AB" shows as "AB-"; that label text is later prepended to the typed
                // code on submit.
                otpPrefixText.setText(!TextUtils.isEmpty(otpPrefix) ? (otpPrefix + "-") : "");
            }

            resendOtpText.setText(Html.fromHtml(getContext().getString(R.string.FA_resend_count, String.valueOf(resendSeconds))));
            resendOtpText.setClickable(false);
            resendOtpText.setTextColor(Color.GRAY);

            // Cancelling first stops an older countdown from writing to the same view after a
            // resend.
            if (resendTimer != null) resendTimer.cancel();
            // 60 × 1000 ms with a 1000 ms tick; each tick shows whole seconds left, so 59400 ms
            // left reads as 59.
            resendTimer = new CountDownTimer(resendSeconds * 1000, 1000) {

                public void onTick(long millisUntilFinished) {
                    resendOtpText.setText(Html.fromHtml(getContext().getString(R.string.FA_resend_count, String.valueOf((int) (millisUntilFinished / 1000)))));
                    resendOtpText.setClickable(false);
                    resendOtpText.setTextColor(Color.GRAY);
                }

                // The resend text becomes clickable only here, so onResendClicked cannot fire
                // during the countdown.
                public void onFinish() {
                    resendOtpText.setText(Html.fromHtml(getContext().getString(R.string.FA_resend)));
                    resendOtpText.setClickable(true);
                    resendOtpText.setTextColor(Color.BLACK);
                }
            }.start();

            if (anotherResendButton != null && contactList != null && contactSpinner != null && contactSpinner.getSelectedItemPosition() != AdapterView.INVALID_POSITION && contactList.size() > contactSpinner.getSelectedItemPosition()) {
                // After a resend to the spinner's contact, the selection now equals the current
                // contact, so the button turns off.
                anotherResendButton.setEnabled(!isSameContact(contactInfo, contactList.get(contactSpinner.getSelectedItemPosition())));
            }
        }
    }

    /**
     * Builds a fresh spinner dialog on the host context on each call and keeps it in loadingDialog
     * so hideLoading can close it.
     */
    private void showLoading() {
        loadingDialog = new ProgressDialog(hostContext);
        loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        loadingDialog.setMessage(hostContext.getResources().getString(R.string.loading));
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    /**
     * SMS values must split into exactly two parts on "-", and the number needs more than 4
     * characters. Its first 2 and last 2 characters are kept, so "12-345678" becomes "12-34**78".
     * Email values must split into exactly two parts on "@", and the local part needs more than 2
     * characters. Its first and last characters are kept, so "abcde" becomes "a***e" and the
     * domain is unchanged. Anything else is returned unchanged, and null becomes "".
     */
    private String maskContact(String info, AuthenticationMethod channel) {
        if (TextUtils.isEmpty(info)) {
            info = "";
        }
        if (channel == AuthenticationMethod.SMS) {
            if (info.split("-").length == 2) {
                String countryCode = info.split("-")[0];
                String contactNumber = info.split("-")[1];

                String mask = "";
                if (contactNumber.length() > 4) {
                    for (int i = 0; i < contactNumber.length() - 4; i++) {
                        mask += "*";
                    }
                    info = countryCode.concat("-").concat(contactNumber.substring(0, 2)).concat(mask).concat(contactNumber.substring(contactNumber.length() - 2, contactNumber.length()));
                }
            }
        } else if (channel == AuthenticationMethod.Email) {
            if ((info.split("@")).length == 2) {
                String localPart = (info.split("@"))[0];
                String domain = (info.split("@"))[1];

                int infoLength = localPart.length();
                String mask = "";
                if (infoLength > 2) {
                    for (int i = 0; i < localPart.length() - 2; i++) {
                        mask += "*";
                    }
                    info = (((localPart.substring(0, 1)).concat(mask)).concat(localPart.substring(localPart.length() - 1, localPart.length()))).concat("@").concat(domain);
                }
            }
        }

        return info;
    }

    /**
     * Safe to call repeatedly; it only acts on a showing dialog and then clears the reference.
     */
    final void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.cancel();
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * Parses the contactList entry and keeps only items with both a channel and a contactInfo. The
     * selected contact is appended when no item matches its channel and its URL-decoded
     * contactInfo. An empty contactList entry or a null selectedContact gives an empty list. A
     * parse error, or any other exception, returns the items collected so far.
     */
    private List<ContactInfo> buildContactList(HashMap<String, String> secondLoginResponse, ContactInfo selectedContact) {
        List<ContactInfo> rtn = new ArrayList<>();
        if (selectedContact != null) {
            if (!TextUtils.isEmpty(secondLoginResponse.get("contactList"))) {
                try {
                    List<HashMap<String, String>> contactList = TradeUtil.getListByKey(secondLoginResponse.get("contactList"));

                    for (HashMap<String, String> item : contactList) {
                        if (!TextUtils.isEmpty(item.get("channel")) && !TextUtils.isEmpty(item.get("contactInfo"))) {
                            rtn.add(new ContactInfo(item.get("channel"), item.get("contactInfo")));
                        }
                    }
                    boolean needAdd = true;
                    for (ContactInfo item : rtn) {
                        String itemContactInfo = selectedContact.contactInfo;
                        try {
                            // Only the decoded copy is used for this comparison; if the contact is
                            // appended, it keeps its raw form.
                            itemContactInfo = URLDecoder.decode(itemContactInfo, "UTF-8");
                        } catch (Exception e) {
                            // keep the raw value
                        }
                        if (itemContactInfo.equals(item.contactInfo) && selectedContact.channel.equals(item.channel)) {
                            needAdd = false;
                            break;
                        }
                    }
                    if (needAdd) {
                        rtn.add(selectedContact);
                    }
                } catch (Exception e) {
                    // contactList field has incorrect format.
                }
            }
        }
        return rtn;
    }

    /**
     * Each label is the channel, a space and the masked contact. An exception stops the loop and
     * returns the labels built so far.
     */
    private List<String> buildSpinnerItems() {
        List<String> rtn = new ArrayList<>();
        try {
            for (ContactInfo item : contactList) {
                rtn.add(item.channel + " " + maskContact(item.contactInfo, AuthenticationMethod.fromKey(item.channel)));
            }
        } catch (Exception e) {
            // ignore
        }
        return rtn;
    }

    private void bindViews(View v) {
        contextText = v.findViewById(R.id.context);
        errRespondText = v.findViewById(R.id.err_respond_text);
        // The error line stays hidden until a callback writes to it.
        errRespondText.setVisibility(View.GONE);
        otpPrefixText = v.findViewById(R.id.otp_prefix);
        expiryTimeText = v.findViewById(R.id.expiry_time);
        resendOtpText = (TextView) v.findViewById(R.id.resend_otp_text);
        otpEditText = (EditText) v.findViewById(R.id.edit_box);
        submitButton = (Button) v.findViewById(R.id.submit_btn);
        cancelButton = (Button) v.findViewById(R.id.cancel_btn);
        contactSpinner = v.findViewById(R.id.spinner);
        anotherResendButton = v.findViewById(R.id.another_resend_btn);
    }

    private void setClickListeners() {
        resendOtpText.setOnClickListener(view -> onResendClicked(view));
        submitButton.setOnClickListener(view -> onSubmitClicked(view));
        cancelButton.setOnClickListener(view -> onCancelClicked(view));
    }

    /**
     * Resends to the current contact with ResendOtpCallback, which on success restarts the
     * countdown through updateOtpInfo.
     */
    private void onResendClicked(View v) {
        if (selectedContact != null) {
            showLoading();
            ResendOtpRequest.getInstance().request(new ResendOtpCallback(this), new ContactRequest(TradeLoginManager.loginParams.get("sessionId"), selectedContact.channel, Uri.decode(selectedContact.contactInfo), MainHelper.getAccountId()));
        }

    }

    /**
     * Clears any earlier error first. An empty code only marks the field with the error background
     * and sends nothing. Otherwise "AB-" and "123456" are sent as "AB-123456" with the session id
     * and loginId.
     */
    private void onSubmitClicked(View v) {
        if (errRespondText != null) {
            errRespondText.setVisibility(View.GONE);
            errRespondText.setText("");
        }

        if (otpEditText != null) {
            if (otpEditText.getText().length() > 0) {
                otpEditText.setBackgroundResource(R.drawable.edittext_bg);
                showLoading();
                SecondLoginRequest.getInstance().request(new SecondLoginCallback(this), new OtpVerifyRequest(TradeLoginManager.loginParams.get("sessionId"), otpPrefixText.getText().toString() + otpEditText.getText().toString(), this.loginId));
            } else {
                otpEditText.setBackgroundResource(R.drawable.edittext_error_bg);
            }
        }
    }

    /**
     * The keyboard's Send action goes through the same path as tapping submit.
     */
    private boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == android.view.inputmethod.EditorInfo.IME_ACTION_SEND) {
            submitButton.performClick();
            return true;
        }
        return false;
    }

    /**
     * A null contact or null field throws inside the try and yields false.
     */
    private boolean isSameContact(ContactInfo a, ContactInfo b) {
        try {
            return a.channel.equals(b.channel) && a.contactInfo.equals(b.contactInfo);
        } catch (Exception e) {
            // err case ...
        }
        return false;
    }

    public enum AuthenticationMethod {
        Email("Email"), SMS("SMS");
        String key;

        AuthenticationMethod(String key) {
            this.key = key;
        }

        /**
         * Matching ignores case, so "sms" gives SMS; an unknown or null key returns null.
         */
        public static AuthenticationMethod fromKey(String key) {
            for (AuthenticationMethod item : AuthenticationMethod.values()) {
                if (item.key.equalsIgnoreCase(key)) {
                    return item;
                }
            }
            return null;
        }

        public String getKey() {
            return key;
        }
    }

    /**
     * Plain channel and contact pair with no equals override, so isSameContact does the comparing.
     */
    public static class ContactInfo {
        String channel, contactInfo;

        public ContactInfo(String channel, String contactInfo) {
            this.channel = channel;
            this.contactInfo = contactInfo;
        }
    }

    /**
     * Set in the constructor and used by showLoading to build the progress dialog.
     */
    private Context hostContext;
    private String inputText = "";
}
