/*
 * Shows a full-screen disclaimer dialog with a "show again" check box and a confirm button. The
 * constructor inflates the layout, sizes the window to the screen and then calls setupViews.
 * setupViews decides whether the check box is visible and wires the confirm button. On confirm, a
 * checked box stores a per-account flag in the "PrefAll" preferences. If the pending flags are
 * set, the app switches to the trade menu and shows a welcome message, and then the dialog closes.
 */
package app.trade;

import com.talrotia.library.android.ModuleManager;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;

import androidx.fragment.app.FragmentActivity;

import app.log.TripleDesEncryptor;

import com.talrotia.android.iq.MainActivity;
import com.talrotia.android.iq.util.TradeLoginManager;
import com.talrotia.centaline.android.R;
import com.talrotia.library.android.util.AppUiHelper;
import com.talrotia.library.components.TradeMsgDialog;
import com.talrotia.library.external.utils.AuxiliaryUtil;

public class DisclaimerDialog extends Dialog {
	private View contentView;
	private Button confirmButton;
	CheckBox showAgainCheckBox;
	SharedPreferences prefs;

	public DisclaimerDialog(Context context, boolean isShow) {
		super(context);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LayoutInflater inflater = LayoutInflater.from(AuxiliaryUtil.getCurActivity());
		contentView = inflater.inflate(R.layout.com_talrotia_trade_disclaimer, null);
		setContentView(contentView);
		Window dialogWindow = getWindow();
		WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.CENTER);
		layoutParams.width = AuxiliaryUtil.getScreenWidth();
		layoutParams.height = AuxiliaryUtil.getScreenHeight();
		dialogWindow.setAttributes(layoutParams);

		// A ColorDrawable with no colour is transparent, so this replaces the default dialog frame
		// and only the inflated layout shows.
		this.getWindow().setBackgroundDrawable(new ColorDrawable());
		this.setCanceledOnTouchOutside(true);
		setupViews(isShow);
	}
	private void setupViews(boolean isShow){
		showAgainCheckBox = (CheckBox) contentView.findViewById(R.id.is_show);
		// The check box is visible only when allowAmend is true and the caller passed isShow. When
		// it is hidden it cannot be checked, so confirming stores nothing.
		if(!OrderStatusConfig.allowAmend) {
			showAgainCheckBox.setVisibility(View.GONE);
		} else {
			showAgainCheckBox.setVisibility(isShow ? View.VISIBLE : View.GONE);
		}
		AuxiliaryUtil.setTextSize(contentView.findViewById(R.id.disclaimer_title), 16);
		AuxiliaryUtil.setTextSize(contentView.findViewById(R.id.is_show), 16);
		confirmButton = (Button) contentView.findViewById(R.id.disclaimer1_confirm);
		AuxiliaryUtil.setTextSize(confirmButton, 16);
		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(showAgainCheckBox.isChecked()) {
					String accountId = TradeLoginManager.getValue("accountId");
					prefs = AuxiliaryUtil.getGlobalContext().getSharedPreferences("PrefAll", Context.MODE_PRIVATE);
					// The key is "isShow" plus the encrypted account id, so each account keeps its
					// own flag. commit() writes synchronously before the dialog closes.
					prefs.edit().putInt("isShow" + TripleDesEncryptor.encryptString(accountId), 1).commit();
				}

				FragmentActivity mainActivity = AuxiliaryUtil.getMainActivity();
				// All three conditions must hold, and the instanceof check guards the cast below.
				// flagF is cleared afterwards, so the welcome message shows only once until
				// something sets it again.
				if(AppUiHelper.flagF && TradeLoginManager.bindCheckPending && mainActivity instanceof MainActivity){
					((MainActivity) mainActivity).changeMainMenu(ModuleManager.TRADE);
					TradeMsgDialog tradeMsgDialog=new TradeMsgDialog(mainActivity, TradeMsgDialog.NOLY_CONFIRM_BTN);
					tradeMsgDialog.showMsg(AuxiliaryUtil.getString(R.string.game_welcome_msg));
					tradeMsgDialog.show();
					AppUiHelper.flagF = false;
				}

				// Reached on every confirm, whether or not a flag was stored.
				dismiss();
			}
		});
	}
}
