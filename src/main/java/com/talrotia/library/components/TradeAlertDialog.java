/*
 * Centred, non-cancellable dialog that shows an alert message with one confirm button, which is
 * the only way to close it.
 */
package com.talrotia.library.components;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.talrotia.centaline.android.R;
import com.talrotia.library.android.util.AppUtils;

public class TradeAlertDialog extends Dialog {

	private View dialogView;
	
	public TradeAlertDialog(Context context) {
		super(context);
		setupViews();
	}
	
	private void setupViews() {
		dialogView = LayoutInflater.from(AppUtils.mainActivity).inflate(R.layout.com_talrotia_trade_alert_msg_pop, null);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 不显示标题
		setContentView(dialogView);
		Window w = getWindow();
	    WindowManager.LayoutParams lp = w.getAttributes();
	    w.setGravity(Gravity.CENTER);
	    // The integer division runs first; a 1082-pixel short side gives 1082 / 5 = 216, and 216
	    // times 4 = 864.
	    lp.width = AppUtils.screenShortSide / 5 * 4;
	    lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
	    w.setAttributes(lp);
	    getWindow().setBackgroundDrawable(new ColorDrawable());
	    TextView alertMsg = (TextView) dialogView.findViewById(R.id.alert_msg);
	    TransTextView confirm = (TransTextView) dialogView.findViewById(R.id.confirm);
	    AppUtils.setTextSize(alertMsg, 18);
	    AppUtils.reSizeView(confirm, 60, 30);
	    setCanceledOnTouchOutside(false);// 点击Dialog外部区域不关闭Dialog
	    // With this line and the one above, neither the back key nor a tap outside closes the
	    // dialog.
	    setCancelable(false);
	    confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Uses cancel() rather than dismiss(), so a registered OnCancelListener runs
				// before the dialog is dismissed.
				cancel();
			}
		});
	}
}
