/*
 * Focusable popup showing a message and two labelled buttons, centred over a parent view's window.
 * Either button calls the matching method of an optional TwoButtonListener and then closes the
 * popup. A tap outside closes it without any callback.
 */
package com.talrotia.library.components;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.talrotia.centaline.android.R;
import com.talrotia.library.android.util.AppUtils;

public class TwoButtonPopup extends PopupWindow {
	private View popupView;
	private TransTextView messageText;
	private TransTextView firstButton;
	private TransTextView secondButton;

	public TwoButtonPopup(Context context, String message, String btn1, String btn2) {
		super(context);
		LayoutInflater mInflater = LayoutInflater.from(context);
		popupView = mInflater.inflate(R.layout.com_talrotia_btn_popup, null);
		setContentView(popupView);
		setFocusable(true);
		setBackgroundDrawable(new BitmapDrawable());
		setOutsideTouchable(true);
		setWidth((int) (AppUtils.screenShortSide * 0.7));
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

		messageText = (TransTextView) popupView.findViewById(com.talrotia.centaline.android.R.id.text);
		firstButton = (TransTextView) popupView.findViewById(R.id.btn1);
		secondButton = (TransTextView) popupView.findViewById(R.id.btn2);
		messageText.setText(message);
		firstButton.setText(btn1);
		secondButton.setText(btn2);
		// clickListener is a field initializer, which runs before this constructor body, so it is
		// already set here.
		firstButton.setOnClickListener(clickListener);
		secondButton.setOnClickListener(clickListener);
	}

	private TwoButtonListener listener;
	public void setOnBtnPopListener(TwoButtonListener listener){
		this.listener = listener;
	}

	public void show(View parent){
		// A null parent returns without showing anything.
		if(parent == null)	return;
		showAtLocation(parent, Gravity.CENTER, 0, 0);
	}

	View.OnClickListener clickListener = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			switch(v.getId()){
				case R.id.btn1:
					if(listener != null){
						listener.Btn1Click();
					}
					break;
				case R.id.btn2:
					if(listener != null){
						listener.Btn2Click();
					}
					break;
			}
			// The callback runs first, and a click still closes the popup when no listener is set.
			dismiss();
		}
	};

	public interface TwoButtonListener{
		void Btn1Click();
		void Btn2Click();
	}
}
