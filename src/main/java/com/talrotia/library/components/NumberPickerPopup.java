/*
 * Turns a TransTextView into a picker. Tapping the anchor opens a popup below it that lists the
 * constructor's values. Tapping a value writes it into the anchor, passes it to the listener and
 * closes the popup. The popup is built on the first tap and reused after that, so the slot texts
 * show the values as they were at that first tap.
 */
package com.talrotia.library.components;

import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.talrotia.centaline.android.R;
import com.talrotia.library.android.util.AppUtils;

public class NumberPickerPopup {

	private TransTextView anchorView;
	/**
	 * There are three fixed slots, num_1 to num_3, so values may hold at most three entries.
	 */
	private TransTextView[] numberViews = new TransTextView[3];
	private PopupWindow popupWindow;
	private int[] values;
	private NumberSelectListener selectListener;

	public NumberPickerPopup(TransTextView anchorView, int[] values, NumberSelectListener listener) {
		this.anchorView = anchorView;
		this.values = values;
		selectListener = listener;
		anchorView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPopup();
			}
		});
	}

	private void showPopup() {
		if (popupWindow == null) {
			View content = LayoutInflater.from(AppUtils.mainActivity).inflate(R.layout.com_talrotia_pop_num_layout, null);
			numberViews[0] = (TransTextView) content.findViewById(R.id.num_1);
			numberViews[1] = (TransTextView) content.findViewById(R.id.num_2);
			numberViews[2] = (TransTextView) content.findViewById(R.id.num_3);
			popupWindow = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			// i carries over into the second loop, which hides the slots past the last value; with
			// values {5, 10}, the third slot is set to GONE.
			int i = 0;
			for (; i < values.length; i++) {
				numberViews[i].setText("" + values[i]);
				numberViews[i].setVisibility(View.VISIBLE);
				numberViews[i].setOnClickListener(new NumberClickListener(i));
			}
			for (; i < numberViews.length; i++) {
				numberViews[i].setVisibility(View.GONE);
			}
			popupWindow.setOutsideTouchable(true);
			popupWindow.setFocusable(true);
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
		}
		// Both branches place the popup 10 pixels below the anchor. On API level N, the position
		// is computed from the anchor's screen location plus its height instead of using
		// showAsDropDown.
		if(Build.VERSION.SDK_INT!=Build.VERSION_CODES.N){
			popupWindow.showAsDropDown(anchorView, 0, 10);
		}else{
			int[] location = new int[2];
			anchorView.getLocationOnScreen(location);
			int x = location[0];
			int y = location[1];
			popupWindow.showAtLocation(anchorView,
					Gravity.NO_GRAVITY, x, y+anchorView.getHeight()+10);
		}
	}

	class NumberClickListener implements View.OnClickListener {

		int index;

		NumberClickListener(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {
			setSelect(index);
			popupWindow.dismiss();
		}

	}

	/**
	 * Unlike setSelectPos, this notifies the listener; index must lie inside values.
	 */
	public void setSelect(int index) {
		int value = values[index];
		anchorView.setText("" + value);
		if (selectListener != null) {
			selectListener.onClick(value);
		}
	}

	/**
	 * Updates only the anchor text without calling the listener, and ignores an index at or past
	 * the end of values.
	 */
	public void setSelectPos(int index) {
		if (index < values.length) {
			int value = values[index];
			anchorView.setText("" + value);
		}
	}

	public void dismiss() {
		if (popupWindow != null && popupWindow.isShowing())
			popupWindow.dismiss();
	}

	public void setVisibility(int visibility) {
		anchorView.setVisibility(visibility);
	}

	/**
	 * Receives the chosen value itself, not its slot index.
	 */
	public interface NumberSelectListener {
		void onClick(int number);
	}
}
