/*
 * Shows a bottom sheet for fingerprint login and runs a FingerprintAuthHelper behind it. The mode
 * is fixed when the sheet is created, and the helper's results are forwarded to the
 * FingerprintResultListener. A success also closes the sheet.
 */
package account;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import androidx.core.hardware.fingerprint.FingerprintManagerCompat;

import com.talrotia.centaline.android.R;
import com.google.android.material.bottomsheet.BottomSheetDialog;

public class FingerprintDialog extends BottomSheetDialog implements FingerprintAuthHelper.AuthCallback {

    private Context context;
    private Button cancelButton;
    private FingerprintLoginHelper.FingerprintResultListener listener;
    private FingerprintManagerCompat fingerprintManager;

    public FingerprintDialog(Context context, FingerprintLoginHelper.FingerprintResultListener listener) {
        super(context);
        this.context = context;
        this.listener = listener;
        fingerprintManager = FingerprintManagerCompat.from(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fingerprint_dialog_content);
        setCanceledOnTouchOutside(false);
        // No stored IV means no key has been paired with an IV yet, so the sheet runs in saving
        // mode.
        final boolean savingPassword = LoginPrefs.getLastIv() == null;
        cancelButton = findViewById(R.id.cancel_button);
        cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Cancel reports a user cancel and leaves closing the sheet to the
                        // listener.
                        listener.onFail(savingPassword, true);
                    }
                }

        );

        cancelButton.setText("Cancel");

        new FingerprintAuthHelper(context, this, savingPassword).startAuth(fingerprintManager);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onFailure(boolean savingPassword, String message) {
        Log.e("Dialog", "Auth Fail");
        Log.e("Dialog", message);
        // Helper failures are reported with cancel set to false, which tells them apart from the
        // cancel button.
        listener.onFail(savingPassword, false);
    }

    @Override
    public void onSuccess(boolean isSavingPassword) {
        listener.onSuccess(isSavingPassword);
        Log.e("Dialog", "Auth Success:::::result = " + isSavingPassword);
        dismiss();
    }

    /**
     * Help text from the sensor is not shown.
     */
    @Override
    public void onHelp(int helpMsgId, String helpString) {

    }

}
