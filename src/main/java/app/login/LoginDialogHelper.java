/*
 * Builds one app-wide login dialog and one logout confirmation dialog, keeping all of their state
 * in static fields. show(Context) picks between them: when a user is logged in it opens
 * LoginLogoutDialog; otherwise it creates a Dialog and calls createLoginView, which stores every
 * control in a static field, restores saved inputs and registers loginViewsCallback with
 * MainHelper. Login results come back through that callback: success restarts MainActivity, and
 * failure re-enables the form on the callback's handler. Fingerprint binding state arrives as a
 * text message on resultHandler. clearLoginViews nulls the view fields after dismissal, so most
 * methods that touch them first check dialog or the field for null.
 */
package app.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.talrotia.android.iq.MainActivity;
import com.talrotia.android.iq.util.TradeLoginManager;
import com.talrotia.android.iq.util.VersionChecker;
import com.talrotia.centaline.android.R;
import com.talrotia.library.android.interfaces.LoginOrLogoutViewsInterface;
import com.talrotia.library.android.util.AePushUtil;
import com.talrotia.library.android.util.AppUiHelper;
import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.android.util.ConfigurationUtils;
import com.talrotia.library.components.TradeMsgDialog;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.external.utils.MainHelper;
import com.talrotia.library.external.utils.SettingLibHelper;
import com.talrotia.library.mq.bs.openacc.Common.TelsaRaAPI;
import com.talrotia.library.mq.quote.cnapp.QuoteHelper;
import com.talrotia.mq.setting.SettingHelper;

import config.AdShowConfig;

import app.log.Logger;
import app.trade.DisclaimerDialog;
import app.trade.OrderStatusConfig;
import app.trade.TradeDashboardFragment;
import app.trade.TradeUtil;
import app.trade.request.LogoutRequest;
import app.order.request.SessionRequest;
import app.brilerel.QuotePageFragment;
import account.BiometricHelper;
import account.FingerprintLoginHelper;
import account.LoginPrefs;
import web.view.BrokerWebActivity;

import executor.ThreadExecutors;

import java.util.List;

/**
 * Every member is static, so at most one login form and one logout popup are tracked at a time.
 * The view fields below refer to the current form only between createLoginView and
 * clearLoginViews.
 */
public class LoginDialogHelper {
    /**
     * Assigned together with LoginState.loginDialog in show and cleared together in
     * clearLoginViews. A null value means no login form exists, and the callbacks and helpers
     * return early on it.
     */
    public static Dialog dialog = null; //login dialog
    /**
     * Replaced on every showLogoutPopup and set back to null by dismissLoginOrLogoutPop.
     */
    public static LoginLogoutDialog logoutDialog = null;
    private static EditText usernameEdit;
    private static EditText passwordEdit;
    private static CheckBox rememberCheck;
    private static CheckBox autoLoginCheck;
    private static Switch rememberSwitch;
    private static Button loginButton;
    private static Spinner serverSpinner;
    private static LinearLayout infoLayout;
    private static TextView infoText;
    /**
     * Acts only on messages whose what is 1 and whose obj is a String. It returns when infoLayout
     * is null, which is the case after clearLoginViews. A non-blank string is copied into
     * infoText, and every branch sets the info row's visibility to GONE.
     */
    private static Handler messageHandler = new Handler() {
        public void handleMessage(Message message) {
            if (message.what == 1) {
                String str = (String) message.obj;
                if (infoLayout == null) {
                    return;
                }
                if (str != null) {
                    // The pattern removes all whitespace, so a string such as "  \n" counts as
                    // blank.
                    if ("".equals(str.replaceAll("\\s*", ""))) {
                        infoLayout.setVisibility(View.GONE);
                    } else {
                        infoLayout.setVisibility(View.GONE);
                        infoText.setText(str);
                    }
                } else {
                    infoLayout.setVisibility(View.GONE);
                }
            }
        }
    };
    /**
     * While a flag is true, the next onCheckedChanged of a control that reads it skips its
     * setGAevent call and lowers the flag.
     */
    private static boolean suppressRememberEvent = false;
    private static boolean suppressAutoLoginEvent = false;
    /**
     * MainHelper receives this instance through setmLoginOrLogoutCall in createLoginView, and
     * getmLoginOrLogoutCall returns it. Its Handler is created with the no-argument constructor,
     * so it posts to the looper of the thread that first initializes this class.
     */
    private static LoginOrLogoutViewsInterface loginViewsCallback = new LoginOrLogoutViewsInterface() {
        private Handler handler = new Handler();

        /**
         * dismiss dialog
         */
        @Override
        public void dismiss() {
            // Dismissing runs onDialogDismissed through the listener set in show. clearLoginViews
            // then drops the references to the form's views.
            if (dialog == null) {
                return;
            }
            dialog.dismiss();
            clearLoginViews();
        }

        /**
         * Handler Login Dialog when login success
         */
        @Override
        public void onLogOnSuccess() {
            // The color id list is rebuilt from colorResIds on every success. Each pending flag
            // then becomes refresh flags: review sets review, header sets header, trade sets
            // header and trade, and IPO sets trade. For example, with pendingTradeLogin and
            // pendingIpoLogin both true, refreshHeaderAfterLogin and refreshTradeAfterLogin become
            // true and refreshReviewAfterLogin is left as it was.
            AppUiHelper.widgetColorIds.clear();
            AppUiHelper.widgetColorIds.addAll(AppUiHelper.colorResIds);
            if (AppUiHelper.pendingReviewLogin) {
                AppUiHelper.refreshReviewAfterLogin = true;
            }
            if (AppUiHelper.pendingHeaderLogin) {
                AppUiHelper.refreshHeaderAfterLogin = true;
            }
            if (AppUiHelper.pendingTradeLogin) {
                AppUiHelper.refreshHeaderAfterLogin = true;
                AppUiHelper.refreshTradeAfterLogin = true;
            }
            if (AppUiHelper.pendingIpoLogin) {
                AppUiHelper.refreshTradeAfterLogin = true;
            }
            // For a login started from a notification, the bundle's "lv2Code" string goes into
            // QuoteHelper.currentRefreshTime. The target id is added to the color list and mapped
            // to the default status text.
            if (AppUiHelper.pendingNotificationLogin){
                if (AppUiHelper.pendingNewsBundle != null) {
                    QuoteHelper.currentRefreshTime = AppUiHelper.pendingNewsBundle.getString("lv2Code");
                    AppUiHelper.lastNotificationBundle = AppUiHelper.pendingNewsBundle;
                }
                AppUiHelper.widgetColorIds.add(AppUiHelper.notificationTargetId);
                AppUiHelper.idStringMap.put(AppUiHelper.notificationTargetId, AppUiHelper.defaultFinStatusText);
            }
            TelsaRaAPI.requestBSUsCodeMappingAPI();
            // The restart runs before the dialog is dismissed. It starts a new MainActivity with
            // loginState true and finishes the current activities.
            restartMainActivity(true);
            // updateType is reloaded from the setup preferences, defaulting to 1, only when one of
            // the Ss quote types is configured.
            if (ConfigurationUtils.isHkQuoteTypeSs() || ConfigurationUtils.isUSQuoteTypeSs()) {
                SettingLibHelper.updateType = SettingHelper.getSetupPref().getInt("updateType", 1);
            }
            // A login can also finish with no form shown, as on the auto-login path noted in
            // enableWhenLoginFailed, so the dismissal is skipped then.
            if (dialog == null) {
                return;
            }
            dialog.dismiss();
            clearLoginViews();

        }

        /**
         * Handler Logout Dialog when logout
         */
        @Override
        public void onLogout() {
            // The logout request is built from the current sessionId. The token, session-expiry
            // timer and trade login flags are then reset to their idle values, tradeApiCode goes
            // back to the trade_url string, and updateType becomes -1. The main activity is
            // restarted last, with loginState false.
            QuoteHelper.getRtData().setCode(null);
            TradeUtil.dismissessionExpiredDialog();
            LogoutRequest.getInstance().request(null, new SessionRequest(TradeLoginManager.getValue("sessionId")));
            AdShowConfig.getInstance().setServerToken(null);
            MainHelper.cancelTimerforSessionExpired();
            TradeLoginManager.bindCheckPending = false;
            TradeLoginManager.tradeLoginProcessing = false;
            TradeLoginManager.tradeApiCode = AuxiliaryUtil.getString(R.string.trade_url);
            SettingLibHelper.updateType = -1;
            restartMainActivity(false);
        }

        /**
         * Save current user input data to the local file
         */
        @Override
        public void saveUserInfo(Context argContext) {
            // The view fields are read below, so nothing is saved without a form. argContext is
            // not read. The remember value stored comes from rememberSwitch, not from
            // rememberCheck.
            if (dialog == null) {
                return;
            }
            SettingHelper.changeUserUid();

            //save current user input data
            MainHelper.saveUserInfo(usernameEdit.getText().toString(),
                    passwordEdit.getText().toString(),
                    rememberSwitch.isChecked(),
                    autoLoginCheck.isChecked(), OrderStatusConfig.allowCancel);
        }

        /**
         * Reset Login Dialog when login fail
         */
        @Override
        public void enableWhenLoginFailed(final int argIndex) {
            // Posting to the handler runs the view changes on its looper, whatever thread reports
            // the failure. argIndex 0 focuses the username and 1 the password; any other value
            // only re-enables the inputs.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    focusField(argIndex);

                    // Auto-login failed while no login dialog is shown: log out
                    if (dialog == null && AuxiliaryUtil.isAutoLogin() && MainHelper.isLoginOn()) {
                        MainHelper.goToLogout();
                    }
                    // These three resets match the ones in onLogout, so a failed attempt leaves
                    // the trade login state idle for the next try.
                    TradeLoginManager.bindCheckPending = false;
                    TradeLoginManager.tradeLoginProcessing = false;
                    TradeLoginManager.tradeApiCode = AuxiliaryUtil.getString(R.string.trade_url);
                }
            });
        }
    };
    /**
     * Handle finger login
     */
    public static Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // msg.obj must not be null, since toString is called on it before any other check.
            String result = msg.obj.toString();
            String boundFlag = result.substring(0, 1);
            // The result string is read by position: index 0 is the binding flag, index 2 the
            // active flag, and everything from index 4 on is the auto-prompt flag; indexes 1 and 3
            // are skipped. For example "Y,Y,Y" gives all three flags "Y". A string shorter than 4
            // characters makes substring(4) throw, and exactly 4 characters gives an empty autoPromptFlag.
            String activeFlag = result.substring(2, 3);
            String autoPromptFlag = result.substring(4);
            // Parsing happens before this check, so a malformed string throws even when no form
            // exists.
            if (dialog == null) {
                return;
            }
            // A bound and active result locks the username to the saved name, moves focus to the
            // password and checks remember. It may also trigger the fingerprint prompt. A bound
            // but inactive result sets up the form the same way without the prompt, and it
            // null-checks each view.
            if ("Y".equals(boundFlag)) {
                if ("Y".equals(activeFlag)) {
                    fingerBound = true;
                    fingerActive = true;
                    usernameEdit.setEnabled(false);
                    usernameEdit.setText(MainHelper.getUserName());
                    //make sure cursor appear in password field
                    passwordEdit.requestFocus();
                    rememberCheck.setChecked(true);
                    // directly call fingerprint login
                    if (BiometricHelper.isHardwareSupported(AuxiliaryUtil.getCurActivity())) {
                        if ("Y".equals(autoPromptFlag) && !TextUtils.isEmpty(LoginPrefs.getTouchToken())) {
                            // Both finger flags were just set to true, so this click reaches the
                            // fingerprint branch of the listener from initFingerLogin whenever
                            // LoginPrefs still reports touch ID as bound.
                            fingerLoginText.performClick();
                        }
                    }
                } else {
                    fingerBound = true;
                    fingerActive = false;
                    if (usernameEdit != null) {
                        usernameEdit.setEnabled(false);
                        usernameEdit.setText(MainHelper.getUserName());
                    }
                    if (passwordEdit != null) {
                        passwordEdit.requestFocus();
                    }
                    if (rememberCheck != null) {
                        rememberCheck.setChecked(true);
                    }
                }
            } else {
                // An unbound result shows the expired-binding message and unlocks the username
                // field for typing.
                fingerBound = false;
                fingerActive = false;
                new TradeMsgDialog(TradeMsgDialog.NOLY_CONFIRM_BTN).showMsg(AppUtils.getString(R.string.bind_info_expired));
                SharedPreferences p = AuxiliaryUtil.getGlobalContext().getSharedPreferences("userInfo",
                        Context.MODE_PRIVATE);
                // The username is cleared only when the rememberMe preference is false. With
                // rememberMe true, the saved name stays and the cursor moves to its end.
                if (p != null && !p.getBoolean("rememberMe", false)) {
                    usernameEdit.setText("");
                }
                usernameEdit.setEnabled(true);
                usernameEdit.requestFocus();
                if (usernameEdit.getText().length() > 0) {
                    usernameEdit.setSelection(usernameEdit.getText().length());
                }
            }
        }

    };
    /**
     * initFingerLogin resets this to false each time a form is built, resultHandler sets it, and
     * the fingerLoginText click listener reads it.
     */
    private static boolean fingerBound = false;
    private static TextView fingerLoginText;
    private static boolean fingerActive = false;
    /**
     * Captured in createLoginView and passed to TradeLoginManager.verifyTradeUser from both the
     * login button and the auto-login path in show.
     */
    private static Context context;  // Login Context
    /**
     * Focus to fill in the field when login error comes.
     */
    private static void focusField(int argIndex) {
        if (dialog == null) {
            return;
        }
        // A bound account keeps its username locked even after a failed login, so only the
        // password can be retyped.
        if(LoginPrefs.isBinded()){
            usernameEdit.setEnabled(false);
        }else {
            usernameEdit.setEnabled(true);
        }
        passwordEdit.setEnabled(true);
        // Undoes disableLoginInputs by re-enabling the button and restoring its login color.
        loginButton.setEnabled(true);
        loginButton.setBackgroundColor(AuxiliaryUtil.getColor(R.color.login));
        switch (argIndex) {
            case 0:
                usernameEdit.requestFocus();
                usernameEdit.setSelection(usernameEdit.getText().length());
                break;
            case 1:
                passwordEdit.requestFocus();
                passwordEdit.setSelection(passwordEdit.getText().length());
                break;
        }
    }

    /**
     * Reads a color from the current activity's theme, falling back to Color.BLUE when the
     * attribute is not set. The TypedArray is recycled before return. Each call returns a new
     * drawable with a transparent fill, a 50 px corner radius and a 2 px stroke, so the info row
     * and the call button never share one instance.
     */
    private static GradientDrawable createInfoBackground() {
        final TypedArray typedArray = AuxiliaryUtil.getCurActivity().obtainStyledAttributes(
                new int[] {R.attr.com_talrotia_nav_icon_active});
        final int borderColor = typedArray.getColor(0, Color.BLUE);
        typedArray.recycle();
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(Color.TRANSPARENT);
        drawable.setCornerRadius(50);
        drawable.setStroke(2, borderColor);
        return drawable;
    }

    /**
     * Spinner positions map to regions: 0 is HK, 1 is GZ and every other position is SH.
     * restoreSavedInputs applies the reverse mapping, where any unknown region selects index 2.
     * Each selection writes the region through MainHelper and then calls
     * SettingHelper.changeServerRegion.
     */
    private static void initServerSpinner(View view) {
        if (view == null) {
            return;
        }
        View serverTitleText = view.findViewById(R.id.server_title);
        AuxiliaryUtil.setTextSize(serverTitleText, 14f);

        serverSpinner = view.findViewById(R.id.server_spinner);
        AuxiliaryUtil.reSizeView(serverSpinner, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        View serverSpinnerIcon = view.findViewById(R.id.spinner_icon);
        AuxiliaryUtil.reSizeView(serverSpinnerIcon, 25, 25);

        ArrayAdapter<String> adapt = new ArrayAdapter<>(AuxiliaryUtil.getCurActivity(),
                R.layout.com_talrotia_spinner_item,
                AuxiliaryUtil.getGlobalResources().getStringArray(R.array.com_talrotia_login_server_options));
        adapt.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        serverSpinner.setAdapter(adapt);
        serverSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) {
                    MainHelper.setServerRegion("HK");
                } else if (position == 1) {
                    MainHelper.setServerRegion("GZ");
                } else {
                    MainHelper.setServerRegion("SH");
                }
                SettingHelper.changeServerRegion();
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Tapping the call row opens a two-button confirmation, and only its confirm action dials.
     */
    private static void initCallButton(View parent) {
        final View callView = parent.findViewById(R.id.call_ly);
        AuxiliaryUtil.setBackgroundDrawable(callView, createInfoBackground());
        callView.setOnClickListener(view -> showHotlineDialog(view));
    }

    /**
     * The flags are reset here so that state from an earlier form does not carry into a new one
     * before resultHandler reports.
     */
    private static void initFingerLogin(View view) {
        fingerBound = false;
        fingerActive = false;
        fingerLoginText = (TextView) view.findViewById(R.id.finger_login_tv);
        fingerLoginText.setPaintFlags(fingerLoginText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        AuxiliaryUtil.setTextSize(fingerLoginText, 16f);
        // The listener handles three cases. When bound, active, touch ID bound and a token is
        // stored, it starts the fingerprint prompt. When bound but inactive with the same touch ID
        // state, it shows the disabled message. Otherwise it shows the not-bound or not-registered
        // message, depending on LoginPrefs.isBinded. Example: bound true, active false, touch ID
        // bound and token set gives the disabled message.
        fingerLoginText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fingerBound && fingerActive && LoginPrefs.isTouchIdBound() && !LoginPrefs.getTouchToken().equals("")) {
                    // Build.VERSION_CODES.M is API level 23. Older devices get a not-supported
                    // message instead of the prompt.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        //finger print feature
                        FingerprintLoginHelper mFingerprintLoginHelper = new FingerprintLoginHelper(AuxiliaryUtil.getCurActivity());
                        mFingerprintLoginHelper.startFingerPrintDefault();
                    } else {
                        new TradeMsgDialog(TradeMsgDialog.NOLY_CONFIRM_BTN).showMsg(AuxiliaryUtil.getString(R.string.fingerprint_notsupport_msg));
                    }
                } else if (fingerBound && !fingerActive && LoginPrefs.isTouchIdBound() && !LoginPrefs.getTouchToken().equals("")) {
                    new TradeMsgDialog(TradeMsgDialog.NOLY_CONFIRM_BTN).showMsg(AuxiliaryUtil.getString(R.string.fingerprint_disabled));
                } else {
                    // This local named dialog shadows the static field, so nothing here touches
                    // the login form.
                    TradeMsgDialog dialog = new TradeMsgDialog(TradeMsgDialog.NOLY_CONFIRM_BTN);
                    if (!LoginPrefs.isBinded()){
                        dialog.showMsg(AuxiliaryUtil.getString(R.string.fingerprint_notbind_msg));
                    }else {
                        dialog.showMsg(AppUtils.getString(R.string.fingerprint_notreg_msg));
                    }
                }
            }
        });
    }

    private static void initResetPassword(View view) {
        TextView resetPasswordText = view.findViewById(R.id.reset_password_tv);
        resetPasswordText.setPaintFlags(resetPasswordText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        resetPasswordText.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The title is stored in pendingTitle before startCommonAct runs.
                        AppUiHelper.pendingTitle = AppUtils.getString(R.string.com_talrotia_forget_pwd);
                        AppUiHelper.startCommonAct(1013302);
                    }
                });
    }

    /**
     * ACTION_DIAL opens the dialer with the number prefilled and does not place the call itself.
     * FLAG_ACTIVITY_NEW_TASK is set on the intent before it is started from the current activity.
     */
    private static void dialHotline() {
        Intent intent = new Intent("android.intent.action.DIAL", Uri.parse("tel:12345678"));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AuxiliaryUtil.getCurActivity().startActivity(intent);
    }

    private static void showHotlineDialog(View view) {
        TradeMsgDialog dlg = new TradeMsgDialog(TradeMsgDialog.BOTH_BTN);
        dlg.setBothBtnText(AuxiliaryUtil.getString(R.string.phone_yes),
                AuxiliaryUtil.getString(R.string.phone_no));
        dlg.setTitle(AuxiliaryUtil.getString(R.string.phone_hotline));
        dlg.showMsg(AuxiliaryUtil.getString(R.string.phone_call, "12345678"));
        dlg.setConfirmListener(() -> dialHotline());
    }

    /**
     * Runs on every dismissal of the login form, whether after success or after cancel. On
     * success, onLogOnSuccess has already turned the pending flags into refresh flags before it
     * dismisses, so clearing them here loses nothing. When still logged out, the after-login
     * navigation, push flags, IPO parameters, selected row and landing pages are also dropped.
     */
    private static void onDialogDismissed(DialogInterface dialog) {
        // clear the pending login flags
        AppUiHelper.pendingReviewLogin = false;
        AppUiHelper.pendingHeaderLogin = false;
        AppUiHelper.pendingTradeLogin = false;
        AppUiHelper.pendingIpoLogin = false;
        AppUiHelper.pendingNotificationLogin = false;

        if (!MainHelper.isLoginOn()) {
            AppUiHelper.afterLoginJump = false;
            AppUiHelper.afterLoginReload = false;
            AppUiHelper.afterLoginRedirect = false;
            AppUiHelper.afterLoginRefresh = false;
            AppUiHelper.afterLoginReopen = false;
            TelsaRaAPI.preIpoLoginParams = "";
            AppUtils.selectedRowIndex = -1;
            AePushUtil.clearFlags();

            TradeDashboardFragment.pendingTradePage = null;
            QuotePageFragment.landingPage = null;
        }
    }

    /**
     * Callers must have set dialog before this runs; show does so before calling createLoginView.
     * Outcomes with a saved name: with remember true, the name is filled, the password is filled
     * only when allowCancel is true, and focus goes to the password. With remember false and
     * allowCancel true, the name is filled and focus goes to the password. With both false,
     * nothing is filled and focus goes to the username.
     */
    private static void restoreSavedInputs() {
        if (dialog == null) {
            return;
        }
        SharedPreferences prefs = AuxiliaryUtil.getGlobalContext().getSharedPreferences("userInfo",
                Context.MODE_PRIVATE);
        if (prefs != null) {
            String userName = MainHelper.getUserName();
            String password = MainHelper.getUserPwd();
            boolean remember = prefs.getBoolean("rememberMe", false);
            boolean autoLogin = prefs.getBoolean("autoLogin", false);

            if (!TextUtils.isEmpty(userName)) {
                if (remember) {
                    if (OrderStatusConfig.allowCancel) {
                        usernameEdit.setText(userName);
                        passwordEdit.setText(password);
                    } else {
                        usernameEdit.setText(userName);
                    }
                    // make sure cursor appear in password field
                    passwordEdit.requestFocus();
                    passwordEdit.setSelection(passwordEdit.getText().length());
                } else {
                    if (OrderStatusConfig.allowCancel) {
                        usernameEdit.setText(userName);
                        passwordEdit.requestFocus();
                        passwordEdit.setSelection(passwordEdit.getText().length());
                    } else {
                        usernameEdit.requestFocus();
                        usernameEdit.setSelection(usernameEdit.getText().length());
                    }
                }
            } else {
                usernameEdit.requestFocus();
                usernameEdit.setSelection(usernameEdit.getText().length());
            }
            // set the selection for server
            String region = MainHelper.getServerRegion();
            if ("HK".equals(region)) {
                serverSpinner.setSelection(0);
            } else if ("GZ".equals(region)) {
                serverSpinner.setSelection(1);
            } else {
                serverSpinner.setSelection(2);
            }
            // Both flags are raised so the programmatic setChecked calls below do not log
            // analytics events. setChecked only notifies listeners when the state changes, so a
            // flag stays raised until the next change of a control that reads it. rememberCheck
            // and rememberSwitch share one flag, so it is raised again before each is set.
            suppressRememberEvent = true;
            suppressAutoLoginEvent = true;
            rememberCheck.setChecked(remember);
            suppressRememberEvent = true;
            rememberSwitch.setChecked(remember);
            // Checking autoLoginCheck makes its listener check rememberCheck, so a saved autoLogin
            // true with rememberMe false still ends with rememberCheck checked.
            autoLoginCheck.setChecked(autoLogin);
        }
    }

    /**
     * show Logout Dialog
     */
    private static void showLogoutPopup() {
        // Any open popup, including the login form, is closed first, so the two dialogs are never
        // shown together.
        dismissLoginOrLogoutPop();
        logoutDialog = new LoginLogoutDialog(AuxiliaryUtil.getCurActivity(), R.style.MyDialog);
        // pendingTradeLogin is reset on every dismissal of the popup. The confirm button reads it
        // before calling dismiss, so its refresh flag is set in time.
        logoutDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                AppUiHelper.pendingTradeLogin = false;
            }
        });
        logoutDialog.show();
    }

    /**
     * Restart the main activity
     */
    private static void restartMainActivity(boolean isLogin) {
        // Nothing happens without a current activity. Both activities are captured before the new
        // MainActivity starts. The old main activity is then finished and its reference in
        // MainHelper cleared, and the current activity is finished last. The loginState extra
        // carries the login result to the new instance.
        if (AuxiliaryUtil.getCurActivity() != null) {
            Intent mainIntent = new Intent(AuxiliaryUtil.getCurActivity(), MainActivity.class);
            mainIntent.putExtra("loginState", isLogin);
            Activity lastActivity = AuxiliaryUtil.getCurActivity();
            Activity mainActivity = AuxiliaryUtil.getMainActivity();
            AuxiliaryUtil.getCurActivity().startActivity(mainIntent);
            if (mainActivity != null) {
                mainActivity.finish();
                MainHelper.setMainActivity(null);
            }
            lastActivity.finish();
        }
    }

    /**
     * Only references are dropped here; the dialog is not dismissed, so callers dismiss it first.
     * MainHelper's snack bar reference is cleared along with the dialog.
     */
    public static void clearLoginViews() {
        dialog = LoginState.loginDialog = null;
        MainHelper.setSnackBarLoginDialog(null);
        usernameEdit = null;
        passwordEdit = null;
        rememberCheck = null;
        autoLoginCheck = null;
        rememberSwitch = null;
        loginButton = null;
        serverSpinner = null;

        infoLayout = null;
        infoText = null;
    }

    /**
     * logoutDialog is always set to null, but the login dialog is only dismissed here, and its
     * listener then runs onDialogDismissed. Exceptions thrown while dismissing are caught and
     * printed, so callers carry on.
     */
    public static void dismissLoginOrLogoutPop() {
        try {
            if (logoutDialog != null && logoutDialog.isShowing()) {
                logoutDialog.dismiss();
            }
            logoutDialog = null;
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    public static boolean isShowing() {
        // True while either dialog is on screen. For that reason importUserNumber still
        // null-checks the login fields.
        return (dialog != null && dialog.isShowing()) || (logoutDialog != null && logoutDialog.isShowing());
    }

    /**
     * Stretches the login dialog to full width and to the app screen height. It must run after
     * setContentView, as show does. Any exception, including a null window, is caught and printed.
     */
    public static void setDialogWindowAttr() {
        if (dialog == null) {
            return;
        }
        try {
            Window win = dialog.getWindow();
            WindowManager.LayoutParams lp = win.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = AuxiliaryUtil.getAppScreenHeight();
            win.setAttributes(lp);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * The given name overrides the one restoreSavedInputs filled in. When a user is logged in,
     * show opens only the logout popup, and the name is set only if a username field still exists.
     */
    public static void show(Context context, String userName) {
        show(context);
        if (usernameEdit != null) {
            usernameEdit.setText(userName);
        }
    }

    /**
     * Order matters here. The checked-change listeners are attached before restoreSavedInputs,
     * which is why that method raises the suppress flags. The binding check and the callback
     * registration run last, once every field is assigned.
     */
    private static View createLoginView(Context context) {
        LoginDialogHelper.context = context;
        View view = LayoutInflater.from(context).inflate(R.layout.login, null);

        initFingerLogin(view);
        initCallButton(view);
        initResetPassword(view);

        View fluctuatedView =view.findViewById(R.id.fluctuated_ly);
        fluctuatedView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DisclaimerDialog dialog = new DisclaimerDialog(AuxiliaryUtil.getCurActivity(), false);
                dialog.show();
            }
        });

        View openAccountButton = view.findViewById(R.id.open_account);
        openAccountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the more-menu popup and any open dialogs before starting the broker web
                // page for a result with request code 8800.
                AppUtils.getMenuChangedCallback().operateMorePop("dismiss");
                dismissLoginOrLogoutPop();
                Activity selectedActivity = AuxiliaryUtil.getCurActivity();
                if (selectedActivity != null)
                    selectedActivity.startActivityForResult(new Intent(selectedActivity, BrokerWebActivity.class), 8800);
            }
        });

        rememberSwitch = (Switch) view.findViewById(R.id.remember_name_switch);

        TextView versionText = (TextView) view.findViewById(R.id.version);
        AuxiliaryUtil.setTextSize(versionText, 12f);
        versionText.setText(AuxiliaryUtil.getString(R.string.com_talrotia_version) + " " + VersionChecker.getVersionName());

        ((ImageView) view.findViewById(R.id.cancel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginViewsCallback.dismiss();
            }
        });
        usernameEdit = (EditText) view.findViewById(R.id.username);
        passwordEdit = (EditText) view.findViewById(R.id.password);

        AuxiliaryUtil.setTextSize(usernameEdit, 14f);
        AuxiliaryUtil.setTextSize(passwordEdit, 14f);

        rememberCheck = (CheckBox) view.findViewById(R.id.remember_cb);
        autoLoginCheck = (CheckBox) view.findViewById(R.id.auto_login_cb);

        // autoLoginCheck is hidden but still restored and saved. A saved autoLogin true therefore
        // still drives the auto-login attempt in show.
        View divider = view.findViewById(R.id.view2);
        divider.setVisibility(View.GONE);
        autoLoginCheck.setVisibility(View.GONE);

        // allowCancel picks the label, matching restoreSavedInputs, which refills the password
        // only when allowCancel is true.
        if (OrderStatusConfig.allowCancel) {
            rememberCheck.setText(AuxiliaryUtil.getString(R.string.com_talrotia_login_remember_password));
        } else {
            rememberCheck.setText(AuxiliaryUtil.getString(R.string.com_talrotia_login_remember_username));
        }
        // Together with the two remember listeners below, this keeps auto-login implying remember.
        // Checking auto-login checks rememberCheck, and unchecking either remember control
        // unchecks auto-login.
        autoLoginCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!suppressAutoLoginEvent) {
                    if (isChecked) {
                        AppUiHelper.setGAevent("Login", "Login_Autologin");
                    }
                }
                if (suppressAutoLoginEvent) {
                    suppressAutoLoginEvent = false;
                }
                if (isChecked) {
                    if (!rememberCheck.isChecked()) {
                        rememberCheck.setChecked(true);
                    }
                }
            }
        });
        rememberCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!suppressRememberEvent) {
                    if (isChecked) {
                        AppUiHelper.setGAevent("Login", "Login_Remember_me");
                    }
                }
                if (suppressRememberEvent) {
                    suppressRememberEvent = false;
                }
                if (!isChecked) {
                    if (autoLoginCheck.isChecked()) {
                        autoLoginCheck.setChecked(false);
                    }
                }
            }
        });
        // rememberSwitch shares suppressRememberEvent with rememberCheck. Whichever control
        // changes first lowers the flag for both.
        rememberSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!suppressRememberEvent) {
                    if (isChecked) {
                        AppUiHelper.setGAevent("Login", "Login_Remember_me");
                    }
                }
                if (suppressRememberEvent) {
                    suppressRememberEvent = false;
                }
                if (!isChecked) {
                    if (autoLoginCheck.isChecked()) {
                        autoLoginCheck.setChecked(false);
                    }
                }
            }
        });
        AuxiliaryUtil.reSizeView(rememberCheck, ViewGroup.LayoutParams.WRAP_CONTENT, 35);
        AuxiliaryUtil.reSizeView(autoLoginCheck, ViewGroup.LayoutParams.WRAP_CONTENT, 35);
        AuxiliaryUtil.setTextSize(rememberCheck, 16f);
        AuxiliaryUtil.setTextSize(autoLoginCheck, 16f);

        loginButton = (Button) view.findViewById(R.id.login);
        infoLayout = (LinearLayout) view.findViewById(R.id.info_ly);
        infoText = (TextView) view.findViewById(R.id.bs_info);

        AuxiliaryUtil.setBackgroundDrawable(infoLayout, createInfoBackground());

        TextView remarkTxt = (TextView) view.findViewById(R.id.remark);
        AuxiliaryUtil.setTextSize(loginButton, 16f);
        AuxiliaryUtil.setTextSize(remarkTxt, 14f);
        AuxiliaryUtil.setTextSize(infoText, 16f);

        AuxiliaryUtil.reSizeView(view.findViewById(R.id.cancel), 25, 25);

        LinearLayout loginServerOption = (LinearLayout) view.findViewById(R.id.server_option);
        remarkTxt.setVisibility(View.GONE);

        insertBuildVariantText((LinearLayout) view.findViewById(R.id.login_ll));

        initServerSpinner(view);

        loginButton.setText(AuxiliaryUtil.getString(R.string.com_talrotia_login));
        loginButton.setBackgroundColor(AuxiliaryUtil.getColor(R.color.login));
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                        if (!VersionChecker.isHadCheckVersion()) {//判断有否检查过更新，如果没有则检查一下，如果是需提示的版本要不使用正常功能
                            // When the version has not been checked, the user sees the version
                            // message with the CheckVersion code appended. A background check is
                            // started and no login is attempted.
                            new TradeMsgDialog(TradeMsgDialog.NOLY_CONFIRM_BTN).showMsg(VersionChecker.getCheckVersiosMsg() + MainHelper.LoginErrorCode.CheckVersion.code);
                            ThreadExecutors.onBackgroundThread().execute(new Runnable() {
                                @Override
                                public void run() {
                                    VersionChecker.checkVersion();
                                }
                            });
                            return;
                    }
                    AppUiHelper.setGAevent("Login", "Login_OK");
                    // The inputs are disabled before the request so further taps cannot start a
                    // second login. enableWhenLoginFailed re-enables them.
                    disableLoginInputs();
                    TradeLoginManager.verifyTradeUser(LoginDialogHelper.context,usernameEdit.getText().toString(), passwordEdit.getText().toString());

                } finally {
                    // The finally block clears the password on every path, including the
                    // version-check return. This happens after verifyTradeUser has already
                    // received the password text.
                    if (passwordEdit != null) {
                        passwordEdit.setText("");
                    }
                }
            }
        });
        restoreSavedInputs();

        // For a bound account with a saved name, bindLoginCheck is started. Otherwise any touch ID
        // binding flag and stored touch token are cleared.
        if (LoginPrefs.isBinded()) {
            if (!MainHelper.getUserName().equals("")) {
                TradeLoginManager.bindLoginCheck(MainHelper.getUserName());
            }
        } else {
            if (LoginPrefs.isTouchIdBound()) {
                LoginPrefs.setIsTouchIdBound(false);
            }

            if (!LoginPrefs.getTouchToken().equals("")) {
                LoginPrefs.saveTouchToken("");
            }
        }
        MainHelper.setmLoginOrLogoutCall(loginViewsCallback);

        return view;
    }

    public static void show(Context context) {
        // A logged-in user gets the logout popup. Otherwise an already-showing form is dismissed,
        // which runs its listener, and a new Dialog is registered with MainHelper and LoginState
        // before createLoginView runs.
        if (MainHelper.isLoginOn()) {
            showLogoutPopup();
        } else {
            AppUiHelper.setGAscreen("Login");
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
                dialog = LoginState.loginDialog = null;
            }
            MainHelper.setSnackBarLoginDialog(dialog = LoginState.loginDialog = new Dialog(context, R.style.MyDialog));
            dialog.setOnDismissListener(dialog -> onDialogDismissed(dialog));
            View view = createLoginView(context);
            dialog.setContentView(view);
            setDialogWindowAttr();
            dialog.show();
            // Auto-login runs only when logged out, autoLoginCheck was restored as checked and the
            // need-auto-login flag is set. It submits the restored fields, and the password is
            // non-empty only when remember and allowCancel were both true.
            if (!MainHelper.isLoginOn() && autoLoginCheck.isChecked() && AuxiliaryUtil.isNeedHandleAutoLogin()) {
                loginButton.setEnabled(false);
                loginButton.setBackgroundColor(AuxiliaryUtil.getColor(R.color.disable));
                TradeLoginManager.verifyTradeUser(LoginDialogHelper.context,usernameEdit.getText().toString(), passwordEdit.getText().toString());
            }
            // The flag is cleared on every logged-out show, so auto-login is tried at most once
            // per setNeedHandleAutoLogin(true).
            AuxiliaryUtil.setNeedHandleAutoLogin(false);
        }
    }

    /**
     * Returns without a form; otherwise it locks both fields and the button, which focusField
     * later unlocks.
     */
    private static void disableLoginInputs() {
        if (dialog == null) {
            return;
        }
        usernameEdit.setEnabled(false);
        passwordEdit.setEnabled(false);
        loginButton.setEnabled(false);
        loginButton.setBackgroundColor(AuxiliaryUtil.getColor(R.color.disable));
    }

    public static LoginOrLogoutViewsInterface getmLoginOrLogoutCall() {
        return loginViewsCallback;
    }

    public static void importUserNumber(String userNum) {
        // Posting to the main thread lets callers on other threads use this method. The name is
        // set and the password cleared only while a dialog is showing and the fields exist.
        ThreadExecutors.onMainThread().execute(new Runnable() {
            @Override
            public void run() {
                if (isShowing()) {
                    if (usernameEdit != null) {
                        usernameEdit.setText(userNum);
                    }
                    if (passwordEdit != null) {
                        passwordEdit.setText("");
                    }
                }
            }
        });
    }

    /**
     * The body is empty, so the call in createLoginView leaves the container unchanged.
     */
    public static void insertBuildVariantText(LinearLayout loginContainer) {
    }

    /**
     * The popup is sized by integer arithmetic, with width screenWidth / 3 * 2 and height
     * screenHeight / 5. For a 1000 by 1920 screen, that gives 1000 / 3 = 333, times 2 is 666, and
     * a height of 384.
     */
    private static class LoginLogoutDialog extends Dialog {
        /**
         * The field initializer runs before the constructor body, so the listener exists when the
         * buttons are wired.
         */
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm sets the trade refresh flag before logging out and dismissing. Back
                // dismisses, and when a relogin prompt was shown it marks it cancelled and calls
                // onResume on the last fragment. Any exception from that lookup, such as an empty
                // list making get(-1) throw, is logged.
                if (v.getId() == R.id.sure) {
                    if (AppUiHelper.pendingTradeLogin) {
                        AppUiHelper.refreshTradeAfterLogin = true;
                    }
                    MainHelper.goToLogout();
                    dismiss();
                    AppUiHelper.setGAevent("Exit", "Exit_OK");
                    TradeUtil.disclaimerShowing = false;
                } else if (v.getId() == R.id.backLogout) {
                    dismiss();
                    if (AppUiHelper.reloginPrompt) {
                        try {
                            AppUiHelper.reloginCancelled = true;
                            List<Fragment> list = AuxiliaryUtil.getCurActivity()
                                    .getSupportFragmentManager().getFragments();
                            list.get(list.size() - 1).onResume();
                        } catch (Exception e) {
                            Logger.errorWithException("Error", "error", e);
                        }
                    }
                    AppUiHelper.reloginPrompt = false;
                    AppUiHelper.setGAevent("Exit", "Exit_Cancel");
                }
            }
        };
        private View contentView;

        public LoginLogoutDialog(Context context, int theme) {
            super(context, theme);

            int height = AuxiliaryUtil.getScreenHeight() / 5;
            int width = AuxiliaryUtil.getScreenWidth() / 3 * 2;
            contentView = LayoutInflater.from(AuxiliaryUtil.getCurActivity()).inflate(R.layout.com_talrotia_login_logout_pop, null);

            TransTextView sureBtn = contentView.findViewById(R.id.sure);
            sureBtn.setOnClickListener(clickListener);

            TransTextView backBtn = contentView.findViewById(R.id.backLogout);
            backBtn.setOnClickListener(clickListener);

            final TransTextView msgText = contentView.findViewById(R.id.tv_msg);
            // With a relogin prompt pending, the message and button labels switch to the relogin,
            // yes and no strings.
            if (AppUiHelper.reloginPrompt) {
                if (msgText != null) {
                    msgText.setText(AuxiliaryUtil.getString(R.string.relogin));
                    sureBtn.setText(AuxiliaryUtil.getString(R.string.yes));
                    backBtn.setText(AuxiliaryUtil.getString(R.string.no));
                }
            }
            setContentView(contentView);

            Window dialogWindow = getWindow();
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.width = width;
            lp.height = height;
            dialogWindow.setAttributes(lp);

        }
    }
}
