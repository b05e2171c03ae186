/*
 * Asks the user whether to enable biometric login, starts enrollment through
 * FingerprintLoginHelper and then reports the outcome. The static entry point does one of two
 * things. Under a debug flag it shows a simulation that stores a fixed token and marks touch ID as
 * bound. Otherwise it shows this dialog, sizes it, and on dismissal chains a result dialog unless
 * the cancel button was pressed. The result text comes from LoginPrefs.isTouchIdBound() at the
 * moment of dismissal, so enrollment must record the bound state before this dialog closes. The
 * caller's Runnable is the continuation run when the flow ends.
 */
package account;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.debugoptions.DebugFlags;

import com.talrotia.centaline.android.R;
import com.talrotia.library.external.utils.AuxiliaryUtil;

public class BiometricRegisterDialog extends AlertDialog {

    private Context context;
    private LayoutInflater inflater;
    private View dialogView;
    private boolean bindSuccess;
    /**
     * Set only by the cancel button. The dismiss listener in showRegisterBiometricLoginDialogBox
     * reads it to choose between running the continuation directly and showing the result dialog.
     */
    public boolean userCancelled = false;
    private AlertDialog dialogRef = null;

    public BiometricRegisterDialog(Context context, boolean bindSuccess) {
        super(context);
        this.bindSuccess = bindSuccess;
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.dialogView = inflater.inflate(R.layout.ask_fingerprint_dialog, null);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        setupViews(dialogView, bindSuccess);
    }


    /**
     * With bindSuccess true the dialog reports a successful binding. On hardware without biometric
     * support it then collapses to a single confirm button with the checkbox hidden. With false it
     * is the plain enrollment prompt.
     */
    private void setupViews(View dialogView, boolean bindSuccess) {
        setView(dialogView);
        CheckBox neverShowCb = dialogView.findViewById(R.id.never_show_cb);
        // Each toggle writes straight to LoginPrefs, so the never-ask choice is stored
        // immediately, whatever button is pressed afterwards.
        neverShowCb.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                LoginPrefs.setNeverAskId(true);
            } else {
                LoginPrefs.setNeverAskId(false);
            }
        });

        Button bindtouchBtn = dialogView.findViewById(R.id.bindtouch_btn);
        Button cancelBtn = dialogView.findViewById(R.id.cancel_btn);
        TextView bindIdContent = dialogView.findViewById(R.id.bind_id_content);

        if (bindSuccess) {
            setTitle(R.string.bind_result_title);
            bindIdContent.setText(R.string.bind_success_text);
            if (!BiometricHelper.isHardwareSupported(AuxiliaryUtil.getCurActivity())) {
                bindtouchBtn.setVisibility(View.GONE);
                cancelBtn.setText(R.string.confirm_btn_text);
                bindIdContent.setText(R.string.bind_success_text2);
                neverShowCb.setVisibility(View.GONE);
            }
        } else {
            setTitle(R.string.fingerprint_bind_title);
            bindIdContent.setText(R.string.fingerprint_bind_content);
        }

        bindtouchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click builds a new helper on the current activity and hands it this dialog.
                // This listener itself never dismisses the dialog.
                FingerprintLoginHelper helper = new FingerprintLoginHelper(AuxiliaryUtil.getCurActivity(), BiometricRegisterDialog.this);
                helper.startFingerPrintDefault();
            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag must be set before cancel(), because cancelling fires the dismiss
                // listener, which has to see true to skip the result dialog.
                userCancelled = true;
                cancel();
            }
        });
    }

    /**
     * Sizes the window to 80% of screen width and 60% of screen height. For example, a 1080x1920
     * screen gives 864x1152 pixels.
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

    /**
     * In debug mode both buttons run the continuation, and only "register" writes the token and
     * bound flag first.
     */
    public static void showRegisterBiometricLoginDialogBox(Runnable initialPageRunnable) {

        if (DebugFlags.debugFlagD.isEnabled()) {

            AlertDialog.Builder builder = new AlertDialog.Builder(AuxiliaryUtil.getCurActivity());
            builder.setMessage("simulating biometric registration")
                    .setPositiveButton("register", (dialog, which) -> {
                        LoginPrefs.saveTouchToken("debugLoginToken");
                        LoginPrefs.setIsTouchIdBound(true);
                        initialPageRunnable.run();
                    })
                    .setNegativeButton("cancel", (dialog, which) -> initialPageRunnable.run()).show();
        } else {

            BiometricRegisterDialog registerDialog = new BiometricRegisterDialog(AuxiliaryUtil.getCurActivity(), false);
            // Only above LOLLIPOP is the overridden create(), with its window sizing, called
            // explicitly before show().
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                registerDialog.create();
            }
            registerDialog.show();

            // Fires on the cancel button and on any other dismissal, such as one made during
            // enrollment. In the second case the bound flag decides which result text appears.
            registerDialog.setOnDismissListener(dialog -> {
                if (registerDialog.userCancelled) {
                    initialPageRunnable.run();
                } else {
                    registerDialog.showResultDialog(LoginPrefs.isTouchIdBound(), initialPageRunnable);
                }
            });

        }
    }

    /**
     * Closing the result dialog also dismisses this dialog and then runs the continuation. Its
     * window is 80% of this dialog's decor view in each direction, so 864x1152 becomes 691x921.
     */
    private void showResultDialog(boolean isSuccess, Runnable initialPageRunnable) {
        View workflowView = inflater.inflate(R.layout.fingerprint_dialog_result, null);
        AlertDialog.Builder middleDialogBuilder = new AlertDialog.Builder(context);
        middleDialogBuilder.setTitle(R.string.fingerprint_result_title);
        middleDialogBuilder.setOnDismissListener(dialogInterface -> {
            dismiss();
            initialPageRunnable.run();
        });
        middleDialogBuilder.setView(workflowView);
        final AlertDialog resultDialog = middleDialogBuilder.create();
        TextView resultTv = workflowView.findViewById(R.id.result_tv);
        Button resultConfirmBtn = workflowView.findViewById(R.id.result_confirm_btn);
        resultTv.setText(isSuccess ? R.string.fingerprint_result_success : R.string.fingerprint_result_fail);
        resultConfirmBtn.setOnClickListener(view -> dismissDialog(resultDialog, view));
        resultDialog.show();
        resultDialog.getWindow().setLayout((int) (getWindow().getDecorView().getWidth() * 0.8), (int) (getWindow().getDecorView().getHeight() * 0.8));
    }

    /**
     * Dismissing fires the result dialog's dismiss listener, which runs the continuation.
     */
    private static void dismissDialog(AlertDialog dialog, View view) {
        dialog.dismiss();
    }

}
