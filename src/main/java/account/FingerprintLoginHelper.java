/*
 * Chooses and runs the fingerprint flow for touch ID login and binding. The constructors record
 * the activity, an optional extra dialog to close, and whether fingerprint use is possible.
 * startFingerPrint uses a FingerprintAuthenticator on API 28 and up and a FingerprintDialog on API
 * 23 to 27; otherwise it shows a not-supported message. startFingerPrintDefault supplies the
 * listener: success in saving mode binds a touch ID token on the server, success in reading mode
 * logs in with touch ID or binds first, and failure closes both dialogs. The bound flag and the
 * token live in LoginPrefs.
 */
package account;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import app.order.request.TouchIdRequest;
import app.trade.request.GatewayRequest;
import app.trade.request.TouchIdSettingsRequest;

import com.talrotia.android.iq.trade.api.response.TouchIDSettingsResponse;
import com.talrotia.android.iq.util.TradeLoginManager;
import com.talrotia.centaline.android.R;
import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.components.TradeMsgDialog;
import com.android.volley.VolleyError;

public class FingerprintLoginHelper {
    private AlertDialog dialog = null;
    private FingerprintDialog fingerprintDialog;
    private FragmentActivity activity;
    /**
     * Static and reassigned by every constructor, so it holds the preferences of the activity
     * passed in most recently.
     */
    public static SharedPreferences prefs;
    /**
     * Static and recomputed by each constructor; it is true only when all three BiometricHelper
     * checks pass.
     */
    private static boolean fingerprintAvailable = true;

    public FingerprintLoginHelper(FragmentActivity activity) {
        this.activity = activity;
        prefs = activity.getSharedPreferences("FingerPrint", Context.MODE_PRIVATE);
        fingerprintAvailable = BiometricHelper.isHardwareSupported(activity) && BiometricHelper.isFingerprintAvailable(activity)
                               && BiometricHelper.isPermissionGranted(activity);

    }

    /**
     * Works like the first constructor but also keeps a dialog that the fingerprint outcomes
     * close.
     */
    public FingerprintLoginHelper(FragmentActivity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
        prefs = activity.getSharedPreferences("FingerPrint", Context.MODE_PRIVATE);
        fingerprintAvailable = BiometricHelper.isHardwareSupported(activity) && BiometricHelper.isFingerprintAvailable(activity)
                               && BiometricHelper.isPermissionGranted(activity);
    }

    public void startFingerPrintDefault() {
        startFingerPrint(new FingerprintResultListener() {
            @Override
            public void onSuccess(boolean isSavingPassword) {
                // The mode flag picks the follow-up: saving mode registers a new token, and
                // reading mode either logs in or binds.
                if (isSavingPassword) {
                    bindTouchIdToken();

                } else {
                    loginOrBindTouchId();
                }
            }

            @Override
            public void onFail(boolean isSavingPassword, boolean cancel) {
                // A helper failure, as opposed to the user pressing cancel.
                if (!cancel) {
                    if (isSavingPassword) {
                        // A saving-mode failure clears the binding and token; the failure message
                        // appears only if a binding existed before, so a failing first-time setup
                        // shows no message.
                        boolean wasBound = LoginPrefs.isTouchIdBound();
                        LoginPrefs.setIsTouchIdBound(false);
                        LoginPrefs.saveTouchToken("");

                        if (fingerprintDialog != null) {
                            fingerprintDialog.dismiss();
                        }
                        if (dialog != null) {
                            dialog.dismiss();

                        }

                        if (wasBound) {
                            new TradeMsgDialog(TradeMsgDialog.NOLY_CONFIRM_BTN).showMsg(AppUtils.getString(R.string.fingerprint_authentication_fail));
                        }


                    } else {
                        if (fingerprintDialog != null) {
                            fingerprintDialog.dismiss();
                        }
                        if (dialog != null) {
                            dialog.dismiss();
                        }

                        // In reading mode the binding is kept, and the failure message appears
                        // only while a binding exists.
                        if (LoginPrefs.isTouchIdBound()) {
                            new TradeMsgDialog(TradeMsgDialog.NOLY_CONFIRM_BTN).showMsg(AppUtils.getString(R.string.fingerprint_authentication_fail));
                        }

                    }
                } else {
                    // A user cancel only closes both dialogs, with no message and no change to the
                    // stored binding.
                    if (fingerprintDialog != null) {
                        fingerprintDialog.dismiss();
                    }
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
            }
        });

    }

    public void startFingerPrint(FingerprintResultListener listener) {
        if (!fingerprintAvailable) {
            showNotSupportedMsg();
            return;
        }
        // Saving mode is passed as true when no IV is stored, the same rule FingerprintDialog
        // applies.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            FingerprintAuthenticator fingerprintAuthenticator = new FingerprintAuthenticator(LoginPrefs.getLastIv() == null, listener);
            fingerprintAuthenticator.displayBiometricPrompt(activity, AppUtils.getString(R.string.fingerprint_title), AppUtils.getString(R.string.fingerprint_description));
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            fingerprintDialog = new FingerprintDialog(activity, listener);
            fingerprintDialog.show();
        } else {
            showNotSupportedMsg();

        }

    }

    private void showNotSupportedMsg() {
        new TradeMsgDialog(TradeMsgDialog.NOLY_CONFIRM_BTN).showMsg(AppUtils.getString(R.string.fingerprint_notsupport_msg));
    }


    /**
     * Sends the session id and the device-bound token in a touch ID settings request; on success
     * it stores the returned login token and sets the binding flag.
     */
    private void bindTouchIdToken() {
        TouchIdSettingsRequest.getInstance().request(new GatewayRequest.GatewayCallback<TouchIDSettingsResponse>() {
            @Override
            public void onBadServerResponse() {
            }

            @Override
            public boolean onResponseBeforeHandling(TouchIDSettingsResponse tradeResponse) {
                // Both dialogs close when a response arrives, and the base result is returned
                // unchanged.
                if (fingerprintDialog != null) {
                    fingerprintDialog.dismiss();
                }
                if (dialog != null) {
                    dialog.dismiss();
                }

                return super.onResponseBeforeHandling(tradeResponse);
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                if (fingerprintDialog != null) {
                    fingerprintDialog.dismiss();
                }
                if (dialog != null) {
                    dialog.dismiss();
                }
            }

            // Server errors and bad responses leave the stored token and binding as they were.
            @Override
            public void onError(TouchIDSettingsResponse tradeResponse, String msg) {

            }

            @Override
            public void onSuccess(TouchIDSettingsResponse touchIDSettingsResponse) {
                LoginPrefs.saveTouchToken(touchIDSettingsResponse.getLoginToken());
                LoginPrefs.setIsTouchIdBound(true);


            }
        }, new TouchIdRequest(TradeLoginManager.loginParams.get("sessionId"), LoginPrefs.getDeviceBoundToken(), "Y", "Y")
        );
    }

    private void loginOrBindTouchId() {
        if (LoginPrefs.isTouchIdBound()) {
            // With a binding in place the login runs directly; only the fingerprint sheet is
            // closed here, not the extra dialog.
            TradeLoginManager.touchIdLogin();
            if (fingerprintDialog != null) {
                fingerprintDialog.dismiss();
            }

        } else {

            // This is the same bind request as bindTouchIdToken.
            TouchIdSettingsRequest.getInstance().request(new GatewayRequest.GatewayCallback<TouchIDSettingsResponse>() {
                @Override
                public void onBadServerResponse() {
                }

                @Override
                public boolean onResponseBeforeHandling(TouchIDSettingsResponse tradeResponse) {
                    if (fingerprintDialog != null) {
                        fingerprintDialog.dismiss();
                    }
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    return super.onResponseBeforeHandling(tradeResponse);
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    if (fingerprintDialog != null) {
                        fingerprintDialog.dismiss();
                    }
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }

                @Override
                public void onError(TouchIDSettingsResponse tradeResponse, String msg) {

                }

                @Override
                public void onSuccess(TouchIDSettingsResponse touchIDSettingsResponse) {

                    LoginPrefs.saveTouchToken(touchIDSettingsResponse.getLoginToken());
                    LoginPrefs.setIsTouchIdBound(true);


                }
            }, new TouchIdRequest(TradeLoginManager.loginParams.get("sessionId"), LoginPrefs.getDeviceBoundToken(), "Y", "Y")
            );
        }

    }

    /**
     * cancel is true only when FingerprintDialog's cancel button is pressed.
     */
    public interface FingerprintResultListener {
        void onSuccess(boolean isSavingPassword);

        void onFail(boolean isSavingPassword, boolean cancel);
    }

    public void dismissDialog() {
        // Does nothing when no fingerprint sheet has been created.
        if (fingerprintDialog == null) return;
        fingerprintDialog.dismiss();
    }


}
