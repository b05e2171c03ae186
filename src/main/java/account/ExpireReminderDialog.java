/*
 * Shows a modal reminder with the login expiry date and two buttons, each of which closes the
 * dialog. The constructor inflates the layout, wires the buttons and sets the title and view.
 * create() then sizes the window from the current activity's display. A caller reads confirmed
 * after dismissal to learn which button was pressed.
 */
package account;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.talrotia.android.iq.util.TradeLoginManager;
import com.talrotia.centaline.android.R;
import com.talrotia.library.external.utils.AuxiliaryUtil;

public class ExpireReminderDialog extends AlertDialog {
    private TextView dateText;
    private Button changeNowButton;
    private Button changeLaterButton;
    /**
     * Set to true only by the change-now button; it stays false when the user picks change-later.
     */
    public boolean confirmed = false;

    public ExpireReminderDialog(Context context) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.reminder_dialog, null);
        dateText = view.findViewById(R.id.remind_date_tv);
        // Formats the ExpireDate login parameter into the reminder string resource.
        dateText.setText(context.getString(R.string.reminder_change_later_text, TradeLoginManager.loginParams.get("ExpireDate")));
        changeNowButton = view.findViewById(R.id.change_now_btn);
        changeLaterButton = view.findViewById(R.id.change_later_btn);
        changeNowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmed = true;
                dismiss();
            }
        });
        changeLaterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setTitle(R.string.reminder_title);
        // Back presses and outside touches won't close it, so the user has to pick one of the
        // buttons.
        setCancelable(false);
        setView(view);
    }

    @Override
    public void create(){
        super.create();
        DisplayMetrics metrics = new DisplayMetrics();
        AuxiliaryUtil.getCurActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Runs after super.create() so the window exists. On a 1080×1920 display the dialog
        // becomes 864×1152 pixels: 80% of the width and 60% of the height, truncated to int.
        getWindow().setLayout((int) (metrics.widthPixels * 0.8), (int) (metrics.heightPixels * 0.6));
    }
}
