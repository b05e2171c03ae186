/*
 * Runs the trade-account login as a chain of asynchronous gateway calls and dialogs.
 * verifyTradeUser validates the input and calls requestLoginTradeApi, which sends a VersionAdapt
 * request. The session token from that reply goes to handleUserLogin, which builds the trade login
 * request with device and touch-ID flags. loginTradeServer sends that request, either directly or
 * after a second-password dialog; if the reply demands it, a second-factor dialog comes next.
 * loginMapping copies the reply into the static loginParams and picks the password dialog chain,
 * checkBind offers device binding or biometric registration, and loginQuoteServer sends an
 * encrypted token. A separate path, bindLoginCheck then checkDeviceBind, posts the binding state
 * to a handler; all steps share the static fields, so touchIdLogin needs a stored VersionAdapt
 * reply and loginParams is only created by a successful trade login.
 */
package com.talrotia.android.iq.util;

import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Message;
import android.text.TextUtils;

import app.log.JsonParser2;
import app.log.Md5Utils;

import com.talrotia.android.iq.loginutil.FADialog;
import com.talrotia.android.iq.trade.api.response.BeforeLoginResendOtpResponse;
import com.talrotia.android.iq.trade.api.response.CheckDeviceBindResponse;
import com.talrotia.android.iq.trade.api.response.UserLoginResponse;
import com.talrotia.android.iq.trade.api.response.VersionAdaptResponse;
import com.talrotia.android.iq.trade.order_ticket.OrderType;
import com.talrotia.centaline.android.R;
import com.talrotia.library.android.util.AppUiHelper;
import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.components.TradeMsgDialog;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.external.utils.MainHelper;
import com.talrotia.library.mq.notification.NotificationUtils;
import com.android.volley.VolleyError;
import com.talrotia.mq.setting.SettingHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import account.BiometricHelper;
import account.BiometricRegisterDialog;
import account.ChangePasswordDialog;
import account.DeviceBindDialog;
import account.ExpireReminderDialog;
import account.LoginPrefs;

import app.login.LoginDialogHelper;

import app.trade.OrderStatusConfig;
import app.trade.SecondPasswordDialog;
import app.trade.TradeUtil;

import app.trade.request.CheckDeviceBindRequest;
import app.trade.request.GatewayRequest;
import app.trade.request.LoginRequest;
import app.trade.request.VersionAdaptRequest;

import app.chart2.AesUtil;

import app.order.request.CheckDeviceBindParams;
import app.order.request.TradeRequestParams;
import app.order.request.UserLoginParams;
import app.order.request.VersionAdaptParams;

import config.AdShowConfig;

/**
 * Handles the trade-account login workflow: version adaptation, trade-server login,
 * second-factor and password dialogs, device binding and the final quote-server login.
 */
public class TradeLoginManager {

    // =====================================================================
    // State – login lifecycle
    // =====================================================================

    public static String loginAuthType = "2fa";
    /** Trade API code; checked in {@link #getTradeApi}. */
    public static String tradeApiCode = "";

    public static boolean tradeLoginProcessing = false;

    public static boolean bindCheckPending = false;

    public static boolean loginEnabled = true;

    /** Response payload from the VersionAdapt API call. */
    public static VersionAdaptResponse versionAdaptResponse;
    public static TradeRequestParams tradeRequest;
    /** Response payload of the before-login resend-OTP call. */
    public static BeforeLoginResendOtpResponse resendOtpResponse;

    // =====================================================================
    // State – user / account lists
    // =====================================================================

    /** Login values stored after a successful trade login, read via {@link #getValue}. */
    public static HashMap<String, String> loginParams;

    public static ArrayList<String> accountNumbers = new ArrayList<>();

    private static ArrayList<String> accountNumbersBackup = new ArrayList<>();

    /** Exchange list of the login reply, returned by {@link #getExchangeList}. */
    private static List<HashMap<String, String>> exchangeList;

    // =====================================================================
    // State – biometric / device binding (touch ID)
    // =====================================================================

    private static String touchIdEnabledFlag = "N";
    /**
     * Together with touchIdEnabledFlag, these flags are rewritten by handleUserLogin before each
     * trade login request and by checkDeviceBind after each CheckDeviceBind reply; the values
     * handleUserLogin picks are the ones sent in UserLoginParams.
     */
    private static String askBindFlag = "Y";
    private static String touchIdLoginFlag = "N";
    /** {@code "Y"} if touch-ID login is enabled on the system side (CheckDeviceBind API). */
    private static String sysEnableTouchIdFlag = "";

    /** {@code "Y"} if the device has been bound according to the CheckDeviceBind API. */
    private static String boundDeviceFlag = "";

    /** Device token (FCM RegId or stored UUID) sent with the trade login request. */
    public transient static String deviceId = "";

    // =====================================================================
    // State – UI dialogs
    // =====================================================================

    private static TradeMsgDialog msgDialog;
    /** Dialog shown when the server requests two-factor authentication. */
    private static FADialog faDialog = null;
    /** Dialog shown when the user must change their trade password. */
    private static ChangePasswordDialog passwordDialog = null;
    /** Dialog shown when the server reminds the user to change their password. */
    private static ExpireReminderDialog reminderDialog = null;
    /** Dialog shown when the device is not yet bound. */
    private static DeviceBindDialog fingerprintDialog = null;

    public static ArrayList<String> pendingAccountIds   = new ArrayList<>();
    public static ArrayList<String> pendingAccountTypes = new ArrayList<>();

    public static int loginAttemptCount = 0;

    // =====================================================================
    // Dialog chain – init, password-expired, reminder, second factor
    // =====================================================================

    /** Shows the IQ login dialog used on first login after a password reset. */
    private static void showIqLoginDialog(HashMap<String, String> hashMap, final DismissCallback callback) {
        // Second argument 0 here, while the expired path passes 2 and the reminder path passes 1;
        // the IQ login and session id come from the mapped reply and may be null if absent.
        ChangePasswordDialog iqDiag = new ChangePasswordDialog(AuxiliaryUtil.getCurActivity(), 0, hashMap.get("iqLogin"), hashMap.get("sessionId"));
        // passwordChanged is read only when the dialog closes, so the callback gets the final
        // state; onFirstLogin goes on to checkBind only when it is true.
        iqDiag.setOnDismissListener(dialogInterface -> callback.onDismiss(iqDiag.passwordChanged));
        // create() is called before show() only above API 21, the same guard used for the
        // change-password, reminder and device-bind dialogs; on API 21 and below show() runs
        // alone.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) iqDiag.create();
        iqDiag.show();
    }

    /**
     * Requests version adaptation, then checks the device binding with the
     * returned login session token.
     */
    public static synchronized void bindLoginCheck(final String userName) {
        // Cleared before each request so a reply from an earlier attempt is not reused;
        // touchIdLogin reads this field and needs it non-null, so it can only run once a reply has
        // been stored.
        versionAdaptResponse = null;
        // Created once and then reused; checkDeviceBind's onError and onBadServerResponse also
        // show messages through this shared dialog, so they depend on bindLoginCheck having run
        // first.
        msgDialog = msgDialog == null ? new TradeMsgDialog(TradeMsgDialog.NOLY_CONFIRM_BTN) : msgDialog;
        VersionAdaptRequest.getInstance().request(new GatewayRequest.GatewayCallback<VersionAdaptResponse>() {

            @Override
            public void onSuccess(VersionAdaptResponse response) {
                versionAdaptResponse = response;
                // The binding check runs with the fresh session token; its outcome is posted to
                // LoginDialogHelper.resultHandler, not returned here.
                checkDeviceBind(response.getLoginSessionToken());
            }

            @Override
            public void onError(VersionAdaptResponse response, String message) {
                // The reply is stored even on error, so versionAdaptResponse may be non-null after
                // a failed adaptation.
                versionAdaptResponse = response;
                AppUiHelper.showErrorMsg(message);
                // Passes 0, as the empty-username and VersionAdapt error paths do; trade-login
                // failures pass 1.
                if (LoginDialogHelper.getmLoginOrLogoutCall() != null)
                    LoginDialogHelper.getmLoginOrLogoutCall().enableWhenLoginFailed(0);
                LoginDialogHelper.dismissLoginOrLogoutPop();
            }

            @Override
            public boolean onResponseBeforeHandling(VersionAdaptResponse response) {
                // Closes the loading dialog before the superclass decides how the reply is
                // handled, so it is gone for whichever reply callback follows; network failures go
                // to onErrorResponse, which closes it itself.
                AppUiHelper.dismissLoadingDialog();
                return super.onResponseBeforeHandling(response);
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                AppUiHelper.dismissLoadingDialog();
                // A fresh dialog is used so that only confirming this connection error closes the
                // login popup; until then the popup stays open.
                TradeMsgDialog connectionErrorDialog = new TradeMsgDialog(TradeMsgDialog.NOLY_CONFIRM_BTN);
                connectionErrorDialog.showMsg(MainHelper.getConnectionErrorString());
                connectionErrorDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        LoginDialogHelper.dismissLoginOrLogoutPop();
                    }
                });
            }

            @Override
            public void onBadServerResponse() {
                msgDialog.showMsg(MainHelper.getConnectionErrorString());
                if (LoginDialogHelper.getmLoginOrLogoutCall() != null)
                    LoginDialogHelper.getmLoginOrLogoutCall().enableWhenLoginFailed(0);
                LoginDialogHelper.dismissLoginOrLogoutPop();
            }
        }, new VersionAdaptParams(userName));
    }

    /** Shows the change-password dialog triggered by a password-expiry response. */
    private static void showPasswordExpiredDialog(HashMap<String, String> hashMap, DialogInterface.OnDismissListener dismissListener) {
        // Passes 2 and the saved user name; whether the password was changed is decided by the
        // caller's dismiss listener.
        passwordDialog = new ChangePasswordDialog(AuxiliaryUtil.getCurActivity(), 2, MainHelper.getUserName(), hashMap.get("sessionId"));
        passwordDialog.setOnDismissListener(dismissListener);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) passwordDialog.create();
        passwordDialog.show();
    }

    /** Shows the reminder dialog when the server indicates the password will expire soon. */
    private static void showReminderDialog(int expireDays, DialogInterface.OnDismissListener dismissListener) {
        // Stores the day count as text, e.g. 7 becomes "7", before the dialog is built;
        // loginParams must already exist, which loginTradeServer's success handler ensures.
        loginParams.put("ExpireDate", String.valueOf(expireDays));
        reminderDialog = new ExpireReminderDialog(AuxiliaryUtil.getCurActivity());
        reminderDialog.setOnDismissListener(dismissListener);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) reminderDialog.create();
        reminderDialog.show();
    }

    /**
     * Called after the trade login has been mapped.  Shows the device-bind dialog or
     * the biometric registration check where needed, then logs in to the quote server.
     */
    public static void checkBind(final HashMap<String, String> params, final boolean othBind) {
        // othBind is true only when loginMapping was reached through the second-factor dialog; a
        // direct trade login passes false. Every branch below ends in loginQuoteServer, either
        // directly, on a dialog dismissal, or from a verifyBiometricAndLogin callback.
        if (othBind) {
            if (!LoginPrefs.isBinded()) {
                // The other dialog references are dropped so only the device-bind dialog is held
                // while it is open.
                faDialog = null;
                passwordDialog = null;
                reminderDialog = null;
                fingerprintDialog = new DeviceBindDialog(AuxiliaryUtil.getCurActivity());
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) fingerprintDialog.create();
                fingerprintDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        // The quote login follows whatever the user did in the bind dialog, so
                        // declining to bind does not stop the login.
                        loginQuoteServer(params);
                    }
                });
                fingerprintDialog.show();
            } else {
                loginQuoteServer(params);
            }
        }else if (!LoginPrefs.isTouchIdBound()
                && LoginPrefs.getTouchToken().equals("")
                && BiometricHelper.checkAllFingerPrintCondition(AuxiliaryUtil.getCurActivity())) {
            // Reached only when touch ID is not bound, no touch token is stored and the device
            // passes the fingerprint checks; the user's never-ask choice skips the offer.
            if (!LoginPrefs.getNeverAskId()) {
                verifyBiometricAndLogin(params);
            } else {
                loginQuoteServer(params);
            }
        } else {
            loginQuoteServer(params);
        }
    }

    /** Convenience accessor for {@link #loginParams}; returns "" on missing key. */
    public static String getValue(String key) {
        // containsKey is checked rather than the value, so a key stored with a null value returns
        // null, not "".
        if (loginParams != null && loginParams.containsKey(key)) {
            return loginParams.get(key);
        }
        return "";
    }

    // =====================================================================
    // Entry points – login to the trade server
    // =====================================================================

    /**
     * Builds and sends the second-stage (trade) login request.
     *
     * @param cOTPToken       Login session token from the VersionAdapt response
     * @param cOTPUsername    Username
     * @param cOTPPassword    Password
     * @param isTouchIdLogin  {@code true} when this login was triggered by a biometric event
     */
    public static void handleUserLogin(String cOTPToken, String cOTPUsername, String cOTPPassword, boolean isTouchIdLogin) {
        try {
            // UTF-8 is always supported, so in practice only a null token reaches the catch; it
            // then stays null and is passed on as is.
            cOTPToken = URLEncoder.encode(cOTPToken, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        String regId = NotificationUtils.getRegistIdFCM();
        // The FCM registration id is preferred; an empty one falls back to the stored UUID.
        // getRegistIdFCM must not return null, since equals is called on it.
        deviceId = regId.equals("") ? LoginPrefs.getUUid() : regId;

        UserLoginParams cOTPRequest = null;
        try {
            String token = LoginPrefs.getDeviceBoundToken();
            // The stored device-bound token is sent if present, otherwise the device id from
            // above, so both arguments can carry the same value.
            token = token.equals("") ? deviceId : token;

            // Flag sets by case: biometric login sends Y,N,Y; a bound device sends N,N,N; an
            // unbound device sends N,Y,N (enabled, ask-bind, touch-login).
            if (isTouchIdLogin) {
                // Biometric (touch-ID / face-ID) login path
                touchIdEnabledFlag = "Y";
                askBindFlag        = "N";
                touchIdLoginFlag   = "Y";
            } else if (LoginPrefs.isBinded()) {
                // Standard login, device already bound – no biometric needed
                touchIdEnabledFlag = "N";
                askBindFlag        = "N";
                touchIdLoginFlag   = "N";
            } else {
                // Device not bound yet – ask the user to bind
                touchIdEnabledFlag = "N";
                askBindFlag        = "Y";
                touchIdLoginFlag   = "N";
            }
            cOTPRequest = new UserLoginParams(cOTPToken, cOTPPassword, SettingHelper.getLanguage(), token, deviceId, "ANP", touchIdEnabledFlag, askBindFlag, touchIdLoginFlag);

        } catch (Exception e) {
            // Any exception here leaves cOTPRequest null, and that null is still passed to the
            // dialog or to loginTradeServer below.
            e.printStackTrace();
        }

        // When a second password is required, the prepared request is handed to
        // SecondPasswordDialog and loginTradeServer is not called here.
        if (OrderStatusConfig.secondPasswordRequired) {
            // A second password is required before the trade login – show that dialog first
            SecondPasswordDialog secondPswDialog = new SecondPasswordDialog("", "", "", cOTPUsername, cOTPPassword);
            secondPswDialog.setUserLoginRequestParameters(cOTPRequest);
            secondPswDialog.show();
        } else {
            loginTradeServer(cOTPUsername, cOTPPassword, cOTPRequest);
        }
    }

    // =====================================================================
    // Dialog-chain results – LoginFlowListener
    // =====================================================================

    /**
     * Maps the trade-server login response parameters into {@link #loginParams}
     * and walks through the login dialog chain.
     */
    public static void loginMapping(final HashMap<String, String> params, final boolean othBind) {
        // Unlike the failure paths, there is no null check on the login callback here, so one must
        // be registered whenever a login succeeds.
        LoginDialogHelper.getmLoginOrLogoutCall().saveUserInfo(AppUtils.context);

        // Persists the account id outside loginParams; apply() writes asynchronously and does not
        // report failure.
        AuxiliaryUtil.getGlobalContext()
                .getSharedPreferences("PrefsETrade", Context.MODE_PRIVATE)
                .edit()
                .putString("accountId", params.get("accountId"))
                .apply();

        // loginParams must be non-null; it is created in loginTradeServer's success handler before
        // any call here.
        loginParams.put("language",  "B");
        loginParams.put("sessionId", params.get("sessionId"));
        loginParams.put("clientName", params.get("clientName"));
        loginParams.put("accountId",  params.get("accountId"));
        loginParams.put("iqLogin",    params.get("iqLogin"));
        loginParams.put("iqPwd",      params.get("iqPwd"));
        // Keeps the first eight characters; a tradeDate shorter than eight characters, or a
        // missing one, throws before the dialog chain starts.
        loginParams.put("tradeDate",  params.get("tradeDate").substring(0, 8));

        // Only goodTillDates is URL-decoded before storing; the other values are stored as
        // received.
        String goodTillDatesJson = Uri.decode(params.get("goodTillDates"));
        loginParams.put("goodTillDates",   goodTillDatesJson);
        loginParams.put("accountList",     params.get("accountList"));
        loginParams.put("accountTypeList", params.get("accountTypeList"));

        // Extract per-channel push notification enable flags from the embedded JSON
        Map json = JsonParser2.getJSONData(params.get("notification"));
        // Each channel flag is cast to String; a channel missing from the JSON stores null, which
        // getValue then returns as null.
        loginParams.put("PUSH_ENABLE_Q",  (String) json.get("Q"));
        loginParams.put("PUSH_ENABLE_PF", (String) json.get("PF"));
        loginParams.put("PUSH_ENABLE_FF", (String) json.get("FF"));
        loginParams.put("PUSH_ENABLE_X",  (String) json.get("X"));

        // The loading dialog is closed before any chain dialog can appear, and each chain callback
        // closes it again on dismissal.
        AppUiHelper.dismissLoadingDialog();

        // Walk through the dialog chain (init → password-expired → reminder → main)
        dispatchLoginType(params, new LoginFlowListener() {
            @Override
            public void onFirstLogin() {
                showIqLoginDialog(params, othIqBind -> {
                    AppUiHelper.dismissLoadingDialog();
                    // A first login whose password was not changed stops here and re-enables the
                    // login UI instead of continuing.
                    if (othIqBind) {
                        checkBind(params, othBind);
                    } else if (LoginDialogHelper.getmLoginOrLogoutCall() != null) {
                        LoginDialogHelper.getmLoginOrLogoutCall().enableWhenLoginFailed(1);
                    }
                });
            }

            @Override
            public void onPasswordExpired() {
                showPasswordExpiredDialog(params, dialogInterface -> {
                    AppUiHelper.dismissLoadingDialog();
                    // The listener reads the static passwordDialog, so that field must not be
                    // replaced while the dialog is open; it is cleared in both branches once the
                    // result is read.
                    if (!passwordDialog.passwordChanged) {
                        passwordDialog = null;
                        if (LoginDialogHelper.getmLoginOrLogoutCall() != null)
                            LoginDialogHelper.getmLoginOrLogoutCall().enableWhenLoginFailed(1);
                    } else {
                        passwordDialog = null;
                        checkBind(params, othBind);
                    }
                });
            }

            @Override
            public void onReminderNeeded(int expireDays) {
                showReminderDialog(expireDays, dialogInterface -> {
                    AppUiHelper.dismissLoadingDialog();
                    // Confirming opens a mode-1 change-password dialog whose dismissal continues
                    // to checkBind whether or not the password changed; declining goes straight to
                    // checkBind, so a reminder never blocks the login.
                    if (reminderDialog.confirmed) {
                        reminderDialog = null;
                        passwordDialog = new ChangePasswordDialog(AuxiliaryUtil.getCurActivity(), 1, MainHelper.getUserName(), params.get("sessionId"));
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) passwordDialog.create();
                        passwordDialog.setOnDismissListener(dialogInterface1 -> checkBind(params, othBind));
                        passwordDialog.show();
                    } else {
                        reminderDialog = null;
                        checkBind(params, othBind);
                    }
                });
            }

            @Override
            public void onNormalLogin() {
                checkBind(params, othBind);
            }
        });
    }

    /**
     * Logs in to the quote server with an encrypted token built from the
     * account's IQ login.
     */
    public static void loginQuoteServer(HashMap<String, String> params) {
        AppUiHelper.showLoadingDialog();
        // The account type is the first character left after stripping brackets and quotes, e.g.
        // ["M","C"] gives M; an empty list "[]" leaves an empty string and charAt(0) throws.
        MainHelper.setAccountId(params.get("accountId"));
        // extract account type from list value, e.g. ["C"] or ["C","M"] gives C
        MainHelper.setAccountType("" + params.get("accountTypeList").replaceAll("\\[|\\]|\"", "").charAt(0));
        String username = params.get("iqLogin");
        // A null or empty IQ login falls back to the account id, which then becomes both the
        // token's userId and the username argument.
        if (username == null || "".equals(username)) {
            username = params.get("accountId");
        }

        String password = params.get("iqPwd");
        String sessionId = params.get("sessionId");

        String prefix = Md5Utils.getMD5Str(
                username
                        + AuxiliaryUtil.getString(R.string.com_talrotia_company_trade));
        String token = "userId=" + username;
        // The plain token reads userId=<user>&channel=WEB&services=MOBILE&timestamp= followed by a
        // 14-digit local timestamp in the device's default locale.
        token += "&channel=WEB&services=MOBILE&timestamp=" + new SimpleDateFormat("yyyyMMddHHmmss",
                Locale.getDefault()).format(System.currentTimeMillis());
        try {
            token = AesUtil.Aes256QuoteEncode(token);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The final string is company=<company resource>&token=<encrypted token>, sent together
        // with the username and session id.
        prefix = "company="
                + AuxiliaryUtil
                .getString(R.string.com_talrotia_company_trade);
        prefix+= "&token=" + token;
        MainHelper.loginQuoteServer(prefix, username, sessionId);
    }

    /**
     * Calls the Gateway login endpoint (second-stage / trade server).
     * On success, parses the response and calls {@link #loginMapping}.
     * On error, displays an appropriate error dialog.
     */
    public static void loginTradeServer(final String cOTPUsername, final String cOTPPassword, final UserLoginParams cOTPRequest) {
        AppUiHelper.showLoadingDialog();
        LoginRequest.getInstance().request(new GatewayRequest.GatewayCallback<UserLoginResponse>() {
            @Override
            public void onSuccess(UserLoginResponse response) {
                // Created only on the first successful login and reused afterwards, so keys not
                // overwritten by a later login keep their earlier values.
                if(loginParams==null)
                    loginParams = new HashMap<>();

                // The session id is stored at once so it is present while the second-factor dialog
                // runs; loginMapping overwrites it with the mapped value later.
                loginParams.put("sessionId", response.getSessionId());
            	//set serverToken
            	AdShowConfig.getInstance().setServerToken(response.getServerToken());

                //dynamic OrderType
                OrderType.setServerReturnedOrderTypes(response.getAvailableOrderTypeStruct());
                // Set from this first-stage reply; after a successful second factor,
                // showSecondFactorDialog replaces it.
                exchangeList = response.getExchangeList();

                HashMap<String, String> hashMap = response.getAdaptingHashMap();
                // The response indicates 2FA is required
                if (response.isSecondLoginRequired()) {
                    showSecondFactorDialog(hashMap, cOTPUsername);
                } else {
                    loginMapping(hashMap, false);
                }
            }

            @Override
            public void onError(UserLoginResponse response, String message) {
            	// E1010 clears the touch-ID binding and token, so the next checkBind meets its
            	// biometric conditions again and may offer registration.
            	if("E1010".equals(response.getErrorCode())) {
                    LoginPrefs.setIsTouchIdBound(false);
                    LoginPrefs.saveTouchToken("");
            	}
            	// This local dialog shadows the static msgDialog, so the shared one is not touched
            	// on this path.
            	TradeMsgDialog msgDialog = new TradeMsgDialog(TradeMsgDialog.NOLY_CONFIRM_BTN);
            	msgDialog.showMsg(message);
            	if (LoginDialogHelper.getmLoginOrLogoutCall() != null)
                    LoginDialogHelper.getmLoginOrLogoutCall().enableWhenLoginFailed(1);
            }

            @Override
            public boolean onResponseBeforeHandling(UserLoginResponse response) {
                AppUiHelper.dismissLoadingDialog();
                return super.onResponseBeforeHandling(response);
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                AppUiHelper.dismissLoadingDialog();
                // E1 plus the UserLogin code separates this network failure from the VersionAdapt
                // failures, which show E2 and E3.
                AppUiHelper.showErrorMsg(AuxiliaryUtil.getString(R.string.com_talrotia_net_error) + ":E1 "
                        + MainHelper.LoginErrorCode.UserLogin.code);
                if (LoginDialogHelper.getmLoginOrLogoutCall() != null)
                    LoginDialogHelper.getmLoginOrLogoutCall().enableWhenLoginFailed(1);
            }

            @Override
            public void onBadServerResponse() {
                TradeMsgDialog msgDialog = new TradeMsgDialog(TradeMsgDialog.NOLY_CONFIRM_BTN);
                msgDialog.showMsg(AuxiliaryUtil.getString(R.string.RTN00001));
                if (LoginDialogHelper.getmLoginOrLogoutCall() != null)
                    LoginDialogHelper.getmLoginOrLogoutCall().enableWhenLoginFailed(1);
            }
        }, cOTPRequest);
    }

    /**
     * Entry point for standard username/password login.
     * Validates the input and passes the credentials on to {@link #checkTradeAPIVersion}.
     */
    public static void verifyTradeUser(Context context, String userName, String passWord) {
        AppUiHelper.setMsgDialog();
        // An empty username passes 0 and an empty password passes 1 to the failure callback;
        // neither case sends a request.
        if (TextUtils.isEmpty(userName)) {
            AppUiHelper.showErrorMsg(AuxiliaryUtil.getString(R.string.com_talrotia_user_info_error));
            if (LoginDialogHelper.getmLoginOrLogoutCall() != null)
                LoginDialogHelper.getmLoginOrLogoutCall().enableWhenLoginFailed(0);
            return;
        }

        if (TextUtils.isEmpty(passWord)) {
            AppUiHelper.showErrorMsg(AuxiliaryUtil.getString(R.string.com_talrotia_user_info_error));
            if (LoginDialogHelper.getmLoginOrLogoutCall() != null)
                LoginDialogHelper.getmLoginOrLogoutCall().enableWhenLoginFailed(1);
            return;
        }

        // Dismissing before showing keeps a single loading dialog when a previous one is still
        // open.
        AppUiHelper.dismissLoadingDialog();
        AppUiHelper.showLoadingDialog();
        checkTradeAPIVersion(context, userName, passWord);
    }

    // =====================================================================
    // Private helpers
    // =====================================================================

    /**
     * Checks the current device binding status and, if the device is bound and
     * touch ID is enabled on the system side, offers biometric login registration
     * before logging in to the quote server.
     */
    private static void verifyBiometricAndLogin(final HashMap<String, String> params) {
        String token = LoginPrefs.getDeviceBoundToken();
        // Fallback order is the stored bound token, then the FCM id, then the UUID; e.g. empty
        // bound token and empty FCM id give the UUID.
        token = token.equals("") ? (!NotificationUtils.getRegistIdFCM().equals("") ? NotificationUtils.getRegistIdFCM() : LoginPrefs.getUUid()) : token;

        CheckDeviceBindRequest.getInstance().request(new GatewayRequest.GatewayCallback<CheckDeviceBindResponse>() {
            @Override
            public void onSuccess(CheckDeviceBindResponse response) {
                response.setEnabledTouchId(LoginPrefs.isTouchIdBound() ? "Y" : "N");
                // System-side touch ID off skips the offer; only a bound device with system touch
                // ID not off sees the registration prompt.
                if ("N".equals(response.getSysEnableTouchId())) {
                    loginQuoteServer(params);
                } else {
                    if ("Y".equals(response.getBoundDevice())) {
                        // Device is bound – show biometric registration prompt
                        BiometricRegisterDialog.showRegisterBiometricLoginDialogBox(() -> {
                            // The quote login waits for the registration dialog's callback, so it
                            // runs once the prompt is finished with.
                            loginQuoteServer(params);
                        });
                    } else {
                        loginQuoteServer(params);
                    }
                }
            }

            @Override
            public void onError(CheckDeviceBindResponse response, String message) {
                // Failures of the binding check never block the login; each one goes straight to
                // the quote server.
                loginQuoteServer(params);
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                loginQuoteServer(params);
            }

            @Override
            public void onBadServerResponse() {
                loginQuoteServer(params);
            }
        }, new CheckDeviceBindParams(loginParams.get("sessionId"), token));
    }

    /** Routes to the appropriate {@link LoginFlowListener} callback based on login flags. */
    private static void dispatchLoginType(HashMap<String, String> hashMap, LoginFlowListener listener) {
        // firstLogin or isForceForget take precedence over the reminder flag; with neither and no
        // reminder the login is normal.
        if ("Y".equals(hashMap.get("firstLogin")) || "Y".equals(hashMap.get("isForceForget"))) {
            listener.onFirstLogin();
        } else if ("Y".equals(hashMap.get("reminder"))) {
            String pwdReasonCode = hashMap.get("pwdReasonCode");
            // Reason codes are matched ignoring case; e.g. sysDays "5" gives onReminderNeeded(5),
            // while "abc" or a missing value throws NumberFormatException and falls back to
            // onPasswordExpired.
            if ("REMIND".equalsIgnoreCase(pwdReasonCode)) {
                try {
                    listener.onReminderNeeded(Integer.parseInt(hashMap.get("sysDays")));
                } catch (NumberFormatException e) {
                    listener.onPasswordExpired();
                }
            } else if ("INIT".equalsIgnoreCase(pwdReasonCode)) {
                listener.onFirstLogin();
            } else {
                // Any other reason code, null included, is treated as an expired password.
                listener.onPasswordExpired();
            }
        } else {
            listener.onNormalLogin();
        }
    }

    /**
     * Shows the two-factor authentication dialog when the server requires 2FA.
     *
     * @param hashMap  Parameters from the second-stage login response,
     *                 used to populate the FADialog.
     */
    private static void showSecondFactorDialog(HashMap<String, String> hashMap, String cOTPUsername) {
        // The channel key of the first-stage reply selects the authentication method shown in the
        // dialog.
        FADialog.AuthenticationMethod method = FADialog.AuthenticationMethod.fromKey(hashMap.get("channel"));
        faDialog = new FADialog(AuxiliaryUtil.getCurActivity(), method, hashMap, cOTPUsername);
        faDialog.setOnDismissListener(dialogInterface -> {
            // Login continues only when the dialog reports success and holds a second reply;
            // either condition missing re-enables the login UI with 1.
            if (faDialog.loginSuccess && faDialog.secondLoginResponse != null) {
            	// On success, the second-factor response replaces the server token, order types and
            	// exchanges that were already set from the first-stage response.
            	AdShowConfig.getInstance().setServerToken(faDialog.secondLoginResponse.getServerToken());
                OrderType.setServerReturnedOrderTypes(faDialog.secondLoginResponse.getAvailableOrderTypeStruct());
                exchangeList = faDialog.secondLoginResponse.getExchangeList();
                HashMap<String, String> map = faDialog.secondLoginResponse.getAdaptingHashMap();
                faDialog = null;
                // true marks the later checkBind as a second-factor login, which leads to the
                // device-bind branch.
                loginMapping(map, true);
            } else {
                faDialog = null;
                if (LoginDialogHelper.getmLoginOrLogoutCall() != null)
                    LoginDialogHelper.getmLoginOrLogoutCall().enableWhenLoginFailed(1);
            }
            // Runs after both branches, so the loading dialog is closed whatever the second-factor
            // outcome.
            AppUiHelper.dismissLoadingDialog();
        });
        faDialog.show();
    }

    // Passes the credentials on to requestLoginTradeApi.
    public static void checkTradeAPIVersion(final Context context, final String userName, final String password) {
        requestLoginTradeApi(userName, password);
    }

    /**
     * Sends the VersionAdapt request and then calls
     * {@link #handleUserLogin} to proceed with the second-stage login.
     *
     * @param userName  Trade account username
     * @param password  Trade account password
     */
    public static void requestLoginTradeApi(final String userName, final String password) {
        // Same VersionAdapt request as bindLoginCheck, but success continues to a non-biometric
        // trade login and errors do not close the login popup.
        versionAdaptResponse = null;
        VersionAdaptRequest.getInstance().request(new GatewayRequest.GatewayCallback<VersionAdaptResponse>() {
            @Override
            public void onSuccess(VersionAdaptResponse response) {
                versionAdaptResponse = response;
                // The session token from the reply is the first argument; false selects the
                // password flag sets rather than the biometric ones.
                handleUserLogin(response.getLoginSessionToken(), userName, password, false);
            }

            @Override
            public void onError(VersionAdaptResponse response, String message) {
                versionAdaptResponse = response;
                AppUiHelper.showErrorMsg(message);
                if (LoginDialogHelper.getmLoginOrLogoutCall() != null)
                    LoginDialogHelper.getmLoginOrLogoutCall().enableWhenLoginFailed(0);
            }

            @Override
            public boolean onResponseBeforeHandling(VersionAdaptResponse response) {
                AppUiHelper.dismissLoadingDialog();
                return super.onResponseBeforeHandling(response);
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                AppUiHelper.dismissLoadingDialog();
                AppUiHelper.showErrorMsg(AuxiliaryUtil.getString(R.string.com_talrotia_net_error) + ":E2 "
                        + MainHelper.LoginErrorCode.VersionAdapt.code);
                if (LoginDialogHelper.getmLoginOrLogoutCall() != null)
                    LoginDialogHelper.getmLoginOrLogoutCall().enableWhenLoginFailed(1);
            }

            @Override
            public void onBadServerResponse() {
                AppUiHelper.showErrorMsg(AuxiliaryUtil.getString(R.string.com_talrotia_net_error) + ":E3 "
                        + MainHelper.LoginErrorCode.VersionAdapt.code);
                if (LoginDialogHelper.getmLoginOrLogoutCall() != null)
                    LoginDialogHelper.getmLoginOrLogoutCall().enableWhenLoginFailed(0);
            }
        }, new VersionAdaptParams(userName));
    }

    /**
     * Asks the CheckDeviceBind API whether this device is bound and updates the
     * local binding and touch-ID flags.
     *
     * <p>The result is posted as {@code "bound,touchIdEnabled,sysEnableTouchId"} to
     * {@link LoginDialogHelper#resultHandler}.
     */
    private static void checkDeviceBind(final String loginCookie) {
            String regId = "";

            try {
                regId = URLEncoder.encode(NotificationUtils.getRegId(), "UTF-8");
                URLEncoder.encode(loginCookie, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                regId = NotificationUtils.getRegId();
                e.printStackTrace();
            } finally {
                if (regId.equals("")) {
                    regId = LoginPrefs.getUUid();
                }
            }

            String token = LoginPrefs.getDeviceBoundToken();
            // Same fallback order as verifyBiometricAndLogin: bound token, then FCM id, then UUID;
            // this token is what the request sends.
            token = token.equals("") ? (!NotificationUtils.getRegistIdFCM().equals("") ? NotificationUtils.getRegistIdFCM() : LoginPrefs.getUUid()) : token;
            // Closed by onResponseBeforeHandling for replies and by onErrorResponse for network
            // failures.
            AppUiHelper.showLoadingDialog();
            CheckDeviceBindRequest.getInstance().request(new GatewayRequest.GatewayCallback<CheckDeviceBindResponse>() {
                @Override
                public void onSuccess(CheckDeviceBindResponse response) {
                    // The touch-ID state is taken from local preferences, not from the server,
                    // before the values are normalised.
                    response.setEnabledTouchId(LoginPrefs.isTouchIdBound() ? "Y" : "N");
                    // Normalise the response values to "Y"/"N" for internal flag consistency
                    boundDeviceFlag      = "Y".equals(response.getBoundDevice())      ? "Y" : "N";
                    touchIdEnabledFlag   = "Y".equals(response.getEnabledTouchId())   ? "Y" : "N";
                    sysEnableTouchIdFlag = "Y".equals(response.getSysEnableTouchId()) ? "Y" : "N";

                    // Touch-ID login is set only when local touch ID and the system flag are both
                    // Y; e.g. bound Y, local Y, system N posts "Y,N,N" and clears nothing else.
                    if (boundDeviceFlag.equals("Y")) {
                        LoginPrefs.saveBinded(true);
                        askBindFlag      = "N";
                        touchIdLoginFlag = "N";
                        if (touchIdEnabledFlag.equals("Y")) {
                            if (sysEnableTouchIdFlag.equals("Y")) {
                                // Touch ID enabled on both the device and the system side
                                touchIdLoginFlag = "Y";
                            } else {
                                touchIdEnabledFlag = "N";
                                touchIdLoginFlag   = "N";
                            }
                        } else {
                            // With local touch ID off, the stored touch token is cleared even
                            // though the device stays bound.
                            LoginPrefs.saveTouchToken("");
                        }
                        // The flags go to the handler as one comma-joined string in bound,
                        // touch-enabled, system order.
                        Message msg = LoginDialogHelper.resultHandler.obtainMessage();
                        msg.obj = boundDeviceFlag.concat(",")
                                .concat(touchIdEnabledFlag)
                                .concat(",")
                                .concat(sysEnableTouchIdFlag);
                        LoginDialogHelper.resultHandler.sendMessage(msg);
                    } else {
                        // An unbound device clears all four binding preferences; the touch-ID flag
                        // is not adjusted here, so e.g. "N,Y,Y" can be posted.
                        LoginPrefs.saveBinded(false);
                        LoginPrefs.setIsTouchIdBound(false);
                        LoginPrefs.saveTouchToken("");
                        LoginPrefs.setDeviceBoundToken("");
                        Message msg = LoginDialogHelper.resultHandler.obtainMessage();
                        msg.obj = boundDeviceFlag.concat(",")
                                .concat(touchIdEnabledFlag)
                                .concat(",")
                                .concat(sysEnableTouchIdFlag);
                        LoginDialogHelper.resultHandler.sendMessage(msg);
                    }
                }

                @Override
                public void onError(CheckDeviceBindResponse response, String message) {
                    // Errors only show the message; this path does not call the login failure
                    // callback.
                    msgDialog.showMsg(message);
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    AppUiHelper.dismissLoadingDialog();
                    TradeMsgDialog connectionErrorDialog = new TradeMsgDialog(TradeMsgDialog.NOLY_CONFIRM_BTN);
                    connectionErrorDialog.showMsg(MainHelper.getConnectionErrorString());
                    connectionErrorDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            LoginDialogHelper.dismissLoginOrLogoutPop();
                        }
                    });
                }

                @Override
                public void onBadServerResponse() {
                    msgDialog.showMsg(MainHelper.getConnectionErrorString());
                }

                @Override
                public boolean onResponseBeforeHandling(CheckDeviceBindResponse response) {
                    AppUiHelper.dismissLoadingDialog();
                    return super.onResponseBeforeHandling(response);
                }
            }, new CheckDeviceBindParams(loginCookie, token));
    }



    public static List<HashMap<String, String>> getExchangeList() {
        // Returns the stored list itself, null before any successful trade login; it holds the
        // second-factor reply's list when that step succeeded.
        return exchangeList;
    }

    public static String getTradeApi(){
        return TradeUtil.isEmpty(tradeApiCode) ? AuxiliaryUtil.getString(R.string.trade_url) : AuxiliaryUtil.getString(R.string.trade_url);
    }

    public static void touchIdLogin() {
        // The saved touch token is sent as the password with the biometric flags Y,N,Y;
        // versionAdaptResponse must hold a stored reply or this throws.
        handleUserLogin(versionAdaptResponse.getLoginSessionToken(), MainHelper.getUserName(), LoginPrefs.getTouchToken(), true);
    }

    // =====================================================================
    // Inner interfaces
    // =====================================================================

    /** Callback chain for the first-login / expired / reminder / normal dispatch. */
    interface LoginFlowListener {
        /**
         * dispatchLoginType calls exactly one of these methods for each mapped reply.
         */
        void onFirstLogin();

        void onPasswordExpired();

        /**
         * expireDays is the parsed sysDays value of the reply.
         */
        void onReminderNeeded(int expireDays);

        void onNormalLogin();
    }

    /** Generic callback used by dialog-dismiss listeners only. */
    private interface DismissCallback {
        /**
         * passChanged carries the dialog's passwordChanged value at dismissal time.
         */
        void onDismiss(boolean passChanged);
    }
}
