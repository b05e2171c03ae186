/*
 * Binds this device to the logged-in trading session through a gateway request, then verifies the
 * binding and shows a result dialog. Both the start and the retry button send DeviceBindRequest
 * with the session id and TradeLoginManager.deviceId. On success the token and bound flag go to
 * LoginPrefs and CheckDeviceBindRequest follows. Its answer decides whether closing the result
 * dialog just dismisses this dialog or first offers biometric enrollment through
 * BiometricRegisterDialog. Any failure replaces the message text and swaps the start button for
 * the retry button, leaving the dialog open. A loading dialog covers each request.
 */
package account;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.order.request.CheckDeviceBindParams;
import app.order.request.DeviceBindParams;
import app.trade.request.DeviceBindRequest;
import app.trade.request.CheckDeviceBindRequest;
import app.trade.request.GatewayRequest;

import com.talrotia.android.iq.trade.api.response.BasicGatewayResponse;
import com.talrotia.android.iq.trade.api.response.CheckDeviceBindResponse;
import com.talrotia.android.iq.util.TradeLoginManager;
import com.talrotia.centaline.android.R;
import com.talrotia.library.android.util.AppUiHelper;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.android.volley.VolleyError;

public class DeviceBindDialog extends AlertDialog implements android.view.View.OnClickListener {

    private Context context;
    private LayoutInflater inflater;
    /**
     * The start button shows until the first failure. After that only the retry button is visible,
     * and both send the same request.
     */
    private TextView messageView;
    private Button againButton;
    private Button startButton;
    private boolean bindingInProgress = false;

    public DeviceBindDialog(Context context) {
        super(context);
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.bind_dialog, null);
        this.messageView = dialogView.findViewById(R.id.content_tv);
        this.startButton = dialogView.findViewById(R.id.start_bind_btn);
        startButton.setOnClickListener(this);
        this.againButton = dialogView.findViewById(R.id.again_bind_btn);
        againButton.setOnClickListener(this);
        setTitle(R.string.bind_title);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        setView(dialogView);

    }

    /**
     * Same sizing as the registration dialog: 80% of screen width by 60% of height, so 1080x1920
     * gives 864x1152.
     */
    @Override
    public void create() {
        super.create();
        DisplayMetrics dm = new DisplayMetrics();
        Activity activity = AuxiliaryUtil.getCurActivity();
        Display d = activity.getWindowManager().getDefaultDisplay();
        d.getMetrics(dm);
        int widthOfSizeTen = (int) (dm.widthPixels * 0.8);
        int widthOfSizeSix = (int) (dm.heightPixels * 0.6);
        getWindow().setLayout(widthOfSizeTen, widthOfSizeSix);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.start_bind_btn || id == R.id.again_bind_btn) {
            AppUiHelper.showLoadingDialog();
            // The session id is read from TradeLoginManager.loginParams at click time. The literal
            // "Y" is passed as the touchId argument.
            bindDevice(TradeLoginManager.loginParams.get("sessionId"), TradeLoginManager.deviceId, "Y");
        }
    }

    /**
     * Here deviceBoundToken is the device id, and that is the value saved on success for
     * checkDeviceBinding to send back.
     */
    private void bindDevice(String sessionId, String deviceBoundToken, String touchId) {
        DeviceBindRequest.getInstance().request(
                new GatewayRequest.GatewayCallback<BasicGatewayResponse>() {
                    @Override
                    public boolean onResponseBeforeHandling(BasicGatewayResponse response) {
                        // The loading dialog is dismissed here because onSuccess, onError and
                        // onBadServerResponse do not dismiss it. onErrorResponse dismisses it
                        // itself.
                        AppUiHelper.dismissLoadingDialog();
                        return super.onResponseBeforeHandling(response);
                    }

                    @Override
                    public void onSuccess(BasicGatewayResponse response) {
                        // The token must be stored before checkDeviceBinding runs, since that call
                        // sends LoginPrefs.getDeviceBoundToken() as its parameter.
                        LoginPrefs.setDeviceBoundToken(deviceBoundToken);
                        LoginPrefs.saveBinded(true);
                        checkDeviceBinding();
                    }

                    @Override
                    public void onError(BasicGatewayResponse response, String errorMessage) {
                        // Shows the server's error text as is and switches the dialog into retry
                        // mode.
                        messageView.setText(errorMessage);
                        startButton.setVisibility(View.GONE);
                        againButton.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onBadServerResponse() {
                        messageView.setText(R.string.bind_fail);
                        startButton.setVisibility(View.GONE);
                        againButton.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        AppUiHelper.dismissLoadingDialog();
                        messageView.setText(R.string.bind_fail);
                        startButton.setVisibility(View.GONE);
                        againButton.setVisibility(View.VISIBLE);
                    }
                },
                new DeviceBindParams(sessionId, deviceBoundToken, "", touchId));
    }

    private void checkDeviceBinding() {
        // A second loading dialog is opened because the bind request's loading dialog was already
        // dismissed before onSuccess.
        AppUiHelper.showLoadingDialog();
        CheckDeviceBindRequest.getInstance().request(
                new GatewayRequest.GatewayCallback<CheckDeviceBindResponse>() {
                    @Override
                    public boolean onResponseBeforeHandling(CheckDeviceBindResponse response) {
                        AppUiHelper.dismissLoadingDialog();
                        return super.onResponseBeforeHandling(response);
                    }

                    @Override
                    public void onSuccess(CheckDeviceBindResponse response) {
                        // The response's enabled flag is overwritten with the local bound state.
                        // The branch below reads only getSysEnableTouchId.
                        response.setEnabledTouchId(LoginPrefs.isTouchIdBound() ? "Y" : "N");

                        // When the server sends "N" for the system setting, closing the result
                        // dialog just dismisses this one. Enrollment is offered only if
                        // BiometricHelper's conditions pass, never-ask is off and the stored touch
                        // token is empty, so a device that already saved a token skips it.
                        if ("N".equals(response.getSysEnableTouchId())) {
                            showBindResultDialog(() -> dismiss());
                        } else if (BiometricHelper.checkAllFingerPrintCondition(context) && !LoginPrefs.getNeverAskId() && LoginPrefs.getTouchToken().equals("")) {
                            showBindResultDialog(() -> registerBiometric());
                        } else {
                            showBindResultDialog(() -> dismiss());
                        }

                    }

                    @Override
                    public void onError(CheckDeviceBindResponse response, String errorMessage) {
                        messageView.setText(errorMessage);
                        startButton.setVisibility(View.GONE);
                        againButton.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onBadServerResponse() {
                        messageView.setText(R.string.bind_fail);
                        startButton.setVisibility(View.GONE);
                        againButton.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        AppUiHelper.dismissLoadingDialog();
                        messageView.setText(R.string.bind_fail);
                        startButton.setVisibility(View.GONE);
                        againButton.setVisibility(View.VISIBLE);
                    }

                    private void registerBiometric() {
                        BiometricRegisterDialog.showRegisterBiometricLoginDialogBox(() -> {
                            // This dialog stays open during enrollment and closes only when that
                            // flow runs its continuation.
                            dismiss(); //close the device binding dialog
                        });
                    }
                }, new CheckDeviceBindParams(TradeLoginManager.loginParams.get("sessionId"), LoginPrefs.getDeviceBoundToken()));
    }


    /**
     * Closing the result dialog, by its confirm button or otherwise, runs the given Runnable. Its
     * window is 80% of this dialog's decor view, so 864x1152 gives 691x921.
     */
    private void showBindResultDialog(Runnable initialPageRunnable) {
        View workflowView = inflater.inflate(R.layout.bind_result, null);
        AlertDialog.Builder middleDialogBuilder = new AlertDialog.Builder(context);
        middleDialogBuilder.setTitle(R.string.bind_result_title);
        middleDialogBuilder.setOnDismissListener(dialog -> onBindResultDismissed(initialPageRunnable, dialog));
        middleDialogBuilder.setView(workflowView);
        final AlertDialog resultDialog = middleDialogBuilder.create();
        View confirmBt = workflowView.findViewById(R.id.bind_result_confirm);
        confirmBt.setOnClickListener(view -> dismissDialog(resultDialog, view));
        resultDialog.show();
        resultDialog.getWindow().setLayout((int) (getWindow().getDecorView().getWidth() * 0.8), (int) (getWindow().getDecorView().getHeight() * 0.8));
    }

    /**
     * A null Runnable is tolerated, and then nothing runs after the result dialog closes.
     */
    private static void onBindResultDismissed(Runnable initialPageRunnable, DialogInterface dialogInterface) {
        if (initialPageRunnable != null) {
            initialPageRunnable.run();
        }
    }

    private static void dismissDialog(AlertDialog dialog, View view) {
        dialog.dismiss();
    }
}
