/*
 * Shows a numeric keypad in a popup that edits one EditText in place. Digit keys and a double-zero
 * key append text, the backspace key removes the selection or the character before the cursor, and
 * the confirm key closes the popup. Every key handler works on the field stored in editText, and
 * closing through dismiss() also hides that field's cursor.
 */
package com.talrotia.library.components;

import android.app.Activity;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.talrotia.centaline.android.R;
import com.talrotia.library.external.utils.AuxiliaryUtil;

public class KeypadPopup extends PopupWindow {
	private EditText editText;

	/**
	 * Width fills the parent, and height is whatever the caller passes, in pixels.
	 */
	public KeypadPopup(final EditText editText, int height, Activity mContext) {
		this.editText = editText;
		LayoutInflater mInflater = LayoutInflater.from(mContext);
		View content = mInflater.inflate(R.layout.com_talrotia_keyboard_keypad, null);
		setContentView(content);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(height);
		// 数字0-9
		Button num0 = (Button) content.findViewById(R.id.keyboard_btn0);
		Button num1 = (Button) content.findViewById(R.id.keyboard_btn1);
		Button num2 = (Button) content.findViewById(R.id.keyboard_btn2);
		Button num3 = (Button) content.findViewById(R.id.keyboard_btn3);
		Button num4 = (Button) content.findViewById(R.id.keyboard_btn4);
		Button num5 = (Button) content.findViewById(R.id.keyboard_btn5);
		Button num6 = (Button) content.findViewById(R.id.keyboard_btn6);
		Button num7 = (Button) content.findViewById(R.id.keyboard_btn7);
		Button num8 = (Button) content.findViewById(R.id.keyboard_btn8);
		Button num9 = (Button) content.findViewById(R.id.keyboard_btn9);
		Button num00 = (Button) content.findViewById(R.id.keyboard_btn00);
		// 回删
		LinearLayout backspace = (LinearLayout) content.findViewById(R.id.keyboard_btn_backspace);
		// 回删
		ImageView backspaceIV = (ImageView) content.findViewById(R.id.keyboard_btn_backspace_iv);
		
		// 确认
		Button confirm = (Button) content.findViewById(R.id.keyboard_btn_search);
		confirm.setText(AuxiliaryUtil.getString(R.string.com_talrotia_confirm));
		
		AuxiliaryUtil.setTextSize(num00, 18);
		AuxiliaryUtil.setTextSize(confirm, 20);
		AuxiliaryUtil.reSizeView(backspaceIV, 31, 21);

		// Each key's array position equals its digit, so the loop index is the text that key
		// appends. num00 is left out because it appends two characters.
		Button[] nums = new Button[] { num0, num1, num2, num3, num4, num5, num6, num7, num8, num9 };
		Button numBtn;
		for(int i=0,size=nums.length;i<size;i++){
			numBtn = nums[i];
			AuxiliaryUtil.setTextSize(numBtn, 18);
			// The listener captures this final copy, because i keeps changing as the loop runs.
			final int digit = i;
			numBtn.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					if(KeypadPopup.this.editText != null){
						KeypadPopup.this.editText.append(String.valueOf(digit));
					}
				}
			});
		}
		num00.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (KeypadPopup.this.editText != null) {
					KeypadPopup.this.editText.append("00");
				}
			}
		});
		backspace.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With no selection, start equals end and one character before the cursor is
				// removed. In "1234" with the cursor at 3, delete(2, 3) leaves "124". With a
				// selection from 1 to 3, delete(1, 3) removes "23" and leaves "14". A cursor at 0
				// deletes nothing.
				int start = editText.getSelectionStart();
				int end = editText.getSelectionEnd();
				if (start == end) {
					if (start > 0) {
						Editable editable = editText.getText();
						editable.delete(start - 1, end);
					}
				} else {
					Editable editable = editText.getText();
					editable.delete(start, end);
				}
			}
		});
		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	@Override
	public void dismiss() {
		super.dismiss();
		// Hiding the cursor here covers the confirm key and every other path that closes the popup
		// through this method.
		editText.setCursorVisible(false);
	}
}
