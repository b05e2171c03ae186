/*
 * Provides a numeric keypad in a PopupWindow at the bottom of the current activity that types into
 * whichever EditText was last passed to showKeyboard. The mode set there (1 for price, 2 for
 * quantity) decides what the extra key inserts and how the text is regrouped with thousands
 * separators after each key. It also decides whether a spinner row opens a SpinnerDialog of
 * neighbouring values. Price steps come from TradeUtil using priceLevel, or from US or A-share
 * rules when isUs or isAShare is set. Quantity steps come from qtyLot. After key presses, spinner
 * picks, Next and closing, KeyboardCallback.calTotalMoNey lets the host recompute totals.
 */
package app.trade;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talrotia.centaline.android.R;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.external.utils.AuxiliaryUtil;

import app.log.Logger;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

public class OrderKeyboard implements View.OnClickListener{
	Context context;
	LayoutInflater inflater;
	View keyboardView;
	public PopupWindow popup;
	/**
	 * Parses and formats A-share prices, and US prices of 1.0 or more, with two fixed decimals and
	 * grouping.
	 */
	protected NumberFormat decimal2Format = new DecimalFormat("#,###,##0.00");
	protected NumberFormat decimal3Format = new DecimalFormat("#,###,##0.000");
	/**
	 * Regroups price text that has no decimal point yet, so a fraction is never dropped by it.
	 */
	protected NumberFormat intFormat = new DecimalFormat("#,###,##0");
	protected NumberFormat qtyFormat = new DecimalFormat("#,###,###");
	/**
	 * Built lazily by getHintText on first use and then kept for the life of this keyboard.
	 */
	private String qtyHint = null;
	private String priceHint = null;
	/**
	 * Number of steps the spinner lists below and above the current value, so a list holds at most
	 * 101 entries.
	 */
	private int qtyStepCount = 50;
	private int priceStepCount = 50;

	/**
	 * 为false时spinner按降序显示
	 */
	private boolean reverseOrder = false;
	boolean enableCustom = false;

	TradeHomeFragment hostCallback = null;
	boolean isAShare = false;
	boolean isUs = false;
	String exchange = "HKEX";
	
	private boolean showPriceSpinner = true;
	private boolean showQtySpinner = true;

	EditText inputEdit;
	// 0: 无, 1: 价格, 2: 数量
	int mode = 0;
	/**
	 * -1 means no price ladder is known, and the price spinner then shows only "0"; a qtyLot of 0
	 * does the same for quantities.
	 */
	private int priceLevel = -1;
	private int qtyLot = 0;
	/**
	 * Starting price for the spinner when the field is empty, and the fallback when the field text
	 * cannot be parsed.
	 */
	private double nominal = 0;
	/**
	 * btnDoubleZero shows "." for price, "000" for quantity and "00" otherwise, and onClick
	 * inserts whatever label it currently shows.
	 */
	Button btn1, btn2, btn3, btn4, btn5, btn6, btn7, btn8, btn9, btn0, btnDoubleZero;
    LinearLayout btnBackspace;
    /**
     * Hidden in mode 0 and whenever the spinner for the current mode is switched off.
     */
    LinearLayout spinnerRow;
    TextView keyLabel;
	Button btnSearch;
	KeyboardCallback keyboardCallback;
    SpinnerDialog selectDialog;
	
	/**
	 * Builds all views at once through initKeyboard; isAShare switches spinner prices to two
	 * decimals and A-share stepping.
	 */
	public OrderKeyboard(final Context context,boolean enableCustom,
			TradeHomeFragment hostActivity,boolean isAShare
			) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		
		this.enableCustom = enableCustom;
		hostCallback = hostActivity;
		this.isAShare = isAShare;
		initKeyboard();
	}
	/**
	 * Same as the other constructor with isAShare left false.
	 */
	public OrderKeyboard(final Context context,boolean enableCustom,
			TradeHomeFragment hostActivity) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		
		this.enableCustom = enableCustom;
		hostCallback = hostActivity;
		initKeyboard();
	}
    /**
     * 自定义键盘的宿主
     */
	public interface CustomKeyboardHost{
		/**
		 * 显示一般键盘
		 */
		void showCustomKeyboard(EditText editText, int customKeyboardType);
		/**
		 * 隐藏键盘
		 */
		void hideCustomKeyboard();
		
		/**
		 * 设置单位额的值
		 */
		void setCustomKeyboardNominal(double nominal);
		View.OnTouchListener getEditShowCustomKeyboardOnTouchListener(int customKeyboardType);  
	}
	/**
	 * The listener receives Next, close and every value change; the key and spinner paths skip it
	 * when it is null.
	 */
	public void setMyKeyboardCallBack(KeyboardCallback keyboardCallback){
		this.keyboardCallback = keyboardCallback;
	}
	/**
	 * Returns the spinner-row label for the current mode and, as a side effect, relabels
	 * btnDoubleZero to match. With a step count of 50 the text is the left string, " 50 ", then
	 * the right string. Mode 0 returns "" and leaves the button as it is.
	 */
	private String getHintText(){
		switch(mode){
		case 2: {
			btnDoubleZero.setText("000");
			if (qtyHint == null)
				qtyHint = context.getResources().getString(R.string.orderSpinnerValue_left) + " " + qtyStepCount + " " + context.getResources().getString(R.string.orderSpinnerValue_qty_right);
			return qtyHint;
		}
		case 1:{
			btnDoubleZero.setText(".");
			if (priceHint == null){
				priceHint = context.getResources().getString(R.string.orderSpinnerValue_left) + " " + priceStepCount + " " + context.getResources().getString(R.string.orderSpinnerValue_price_right);
			}

			return priceHint;
		}
		}
		return "";
	}
    /**
     * Builds the values in ascending order: lower steps are pushed to the front, the current value
     * sits in the middle, and higher steps are appended. position records the current value's
     * index so the dialog opens on it.
     */
    private void showSpinnerDialog(EditText inputEdit) {
        String curValue;
        String title = "";
        List<String> listValue = new ArrayList<>();
        int position = 0;
        curValue = inputEdit.getText().toString();
        // Truncates to three decimals instead of rounding, e.g. 1.2345 is shown as "1.234".
        DecimalFormat priceFormat = new DecimalFormat("#,###,##0.000");
        priceFormat.setRoundingMode(RoundingMode.DOWN);
        switch (mode) {
            // 价格的spinner
            case 1: {
                if (priceLevel == -1)
                    listValue.add("0");
                else {
                    double basePrice;
                    double curDouble;
                    try {
                        String v = "";
                        // Parsing with a grouping format strips separators, e.g. "1,234.5" becomes
                        // 1234.5; an empty field later falls back to nominal.
                        if (!"".equals(curValue)) {
                            if (isUs) {
                                // US prices below 1.0 keep three decimals and the rest keep two.
                                if (TradeUtil.parseDouble(curValue, 0.0) < 1.0)
                                    v = priceFormat.parse(curValue).doubleValue() + "";
                                else
                                    v = decimal2Format.parse(curValue).doubleValue() + "";
                            } else if (isAShare) {
                                v = decimal2Format.parse(curValue).doubleValue() + "";
                            } else {
                                v = priceFormat.parse(curValue).doubleValue() + "";
                            }
                        }
                        if ("".equals(curValue))
                            basePrice = nominal;
                        else
                            basePrice = Double.parseDouble(v);

                    } catch (ParseException e) {
                        // Text the format rejects is parsed again by TradeUtil with nominal as the
                        // default.
                        basePrice = TradeUtil.parseDouble(curValue, nominal);
                    }
                    if (isAShare || isUs) {
                        if (isUs) {
                            // Clamps the base to the smallest US tick of 0.001, and for A-shares
                            // to 0.01, so the list never starts below it.
                            if (basePrice < 0.001)
                                basePrice = 0.001;
                            if (basePrice < 1.0)
                                listValue.add(0, priceFormat.format(basePrice));
                            else
                                listValue.add(0, decimal2Format.format(basePrice));
                        } else {
                            if (basePrice < 0.01)
                                basePrice = 0.01;
                            listValue.add(0, decimal2Format.format(basePrice));
                        }
                    } else {
                        // In other markets, a price that is not on the ladder for priceLevel is
                        // moved up to the next valid step before it is listed.
                        if (!TradeUtil.isValidPrice(priceLevel, basePrice)) {
                            basePrice = TradeUtil.getPriceUp(priceLevel, basePrice);
                        }
                        listValue.add(0, priceFormat.format(basePrice));
                    }
                    // 向下的价格从curDouble递减, 向上的价格从basePrice递增
                    curDouble = basePrice;
                    // Each lower step is derived from the previous one. Labels already in the list
                    // are skipped, so fewer than priceStepCount lower entries can appear.
                    for (int i = 0; i < priceStepCount; i++) {
                        String priceText;
                        if (isUs) {
                            curDouble = TradeUtil.getUSPriceDown(curDouble);
                            if (curDouble < 1.0)
                                priceText = priceFormat.format(curDouble);
                            else
                                priceText = decimal2Format.format(curDouble);
                        } else if (isAShare) {
                            curDouble = TradeUtil.getASharePriceDown(TradeUtil.minPrice, curDouble);
                            priceText = decimal2Format.format(curDouble);
                        } else {
                            curDouble = TradeUtil.getPriceDown(priceLevel, curDouble);
                            priceText = priceFormat.format(curDouble);
                        }
                        if (!listValue.contains(priceText))
                            listValue.add(0, priceText);
                    }

                    // The current value is last after all the front inserts, so its index is size
                    // minus one.
                    position = listValue.size() - 1;
                    // Upward steps advance basePrice itself on each pass, and these labels are
                    // appended without a duplicate check.
                    for (int i = 0; i < priceStepCount; i++) {
                        if (isUs) {
                            curDouble = TradeUtil.getUSPriceUp(basePrice);
                            if (curDouble < 1.0)
                                listValue.add(priceFormat.format(curDouble));
                            else
                                listValue.add(decimal2Format.format(curDouble));
                            basePrice = curDouble;
                        } else if (isAShare) {
                            curDouble = TradeUtil.getASharePriceUp(TradeUtil.minPrice, basePrice);
                            listValue.add(decimal2Format.format(curDouble));
                            basePrice = curDouble;
                        } else {
                            curDouble = TradeUtil.getPriceUp(priceLevel, basePrice);
                            basePrice = curDouble;
                            listValue.add(priceFormat.format(curDouble));
                        }
                    }
                }
                title = AuxiliaryUtil.getString(R.string.OrdTicket_Price);
                break;
            }
            // 数量的spinner
            case 2: {
                // Without a lot size no steps can be derived, so a single "0" is offered.
                if (qtyLot == 0)
                    listValue.add("0");
                else {
                    int curQty;
                    try {
                        String v = "";
                        if (!"".equals(curValue)) {
                            // Grouping-aware parse, e.g. "12,000" gives 12000.
                            v = qtyFormat.parse(curValue).intValue() + "";
                        } else {
                            v = "0";
                        }
                        curQty = Integer.parseInt(v);
                    } catch (ParseException e) {
                        curQty = StringUtil.parseToInt(curValue, 0);
                    }
                    // A quantity that is not a whole number of lots is raised to the next valid
                    // lot before stepping.
                    if (!TradeUtil.isValidQty(curQty, qtyLot))
                        curQty = TradeUtil.getQtyUp(curQty, qtyLot);
                    listValue.add(0, qtyFormat.format(curQty));
                    int downQty = curQty;
                    // Stepping down stops at the first quantity of zero or less, so the list holds
                    // no non-positive values and may be shorter than qtyStepCount.
                    for (int i = 0; i < qtyStepCount; i++) {
                        downQty = TradeUtil.getQtyDown(downQty, qtyLot);
                        if (downQty <= 0) {
                            break;
                        }
                        listValue.add(0, qtyFormat.format(downQty));
                    }
                    position = listValue.size() - 1;
                    for (int i = 0; i < qtyStepCount; i++) {
                        curQty = TradeUtil.getQtyUp(curQty, qtyLot);
                        listValue.add(qtyFormat.format(curQty));
                    }
                }
                title = AuxiliaryUtil.getString(R.string.OrdTicket_Qty);
                break;
            }
        }
        // Unless reverseOrder is set, the list is flipped and position mirrored: with 4 entries
        // and the current value at index 3, it moves to index 0, and with 101 entries index 50
        // stays 50.
        if (!reverseOrder) {
            List<String> listValues = new ArrayList<>();
            for (int i = listValue.size() - 1; i >= 0; i--) {
                listValues.add(listValue.get(i));
            }
            listValue = listValues;
            position = listValue.size() - position - 1;
        }
        // A new dialog is built on each open. A pick writes the label into the field, puts the
        // cursor at its end and asks for a recalculation.
        selectDialog = new SpinnerDialog(listValue, title);
        selectDialog.show();
        selectDialog.setSelect(position);
        selectDialog.setmCallback(new SpinnerDialog.SelectionListener() {
            @Override
            public void changeSelect(int position, String selectValue) {
                OrderKeyboard.this.inputEdit.setText(selectValue);
                OrderKeyboard.this.inputEdit.setSelection(selectValue.length());
                if (keyboardCallback != null) {
                    keyboardCallback.calTotalMoNey();
                }
            }
        });
    }
    /**
     * Called on every showKeyboard to refresh the label for the new mode. The listener reads the
     * inputEdit field when clicked, so it always targets the current field.
     */
    private void bindSpinnerView(final TextView keyLabel) {
    	keyLabel.setText(getHintText());
        spinnerRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSpinnerDialog(inputEdit);

            }
        });
    }

	
	//搜索点击事件监听
	void onSearchClicked() {
		// Only quantity mode closes the keypad on Next; price mode keeps it open while the host
		// moves on. A dismiss here fires the dismiss listener's own callbacks before
		// onNextItemClicked.
		if (popup != null && popup.isShowing()) {
			if(mode == 2) {
				popup.dismiss();
			}
		} 
		if(keyboardCallback != null){
			keyboardCallback.onNextItemClicked(mode);
			keyboardCallback.calTotalMoNey();
		}		
	}	
	
	
	//关闭键盘
	public void closeKeyBoard(){
		// Dismissing runs the OnDismissListener, which already calls onKeyboardClosed and
		// calTotalMoNey. When the popup was showing, these calls therefore run a second time.
		if(popup != null && popup.isShowing()) {
			popup.dismiss();
		}
		if(keyboardCallback != null){
			keyboardCallback.onKeyboardClosed();
			keyboardCallback.calTotalMoNey();
		}
	}
	
	
	
	/**
	 * 用于处理按钮点击监听
	 * */
	public interface KeyboardCallback{
		/**
		 * 点击搜索按钮
		 */
		void onNextItemClicked(int mode);
		/**
		 * 关闭键盘
		 */
		void onKeyboardClosed();
		void calTotalMoNey();
	}
	/**
	 * The keyboardView check makes repeat calls do nothing. Digit keys insert their own label
	 * text, so those labels are the characters typed.
	 */
	void initKeyboard(){
		if(null == keyboardView){	
			keyboardView = inflater.inflate(R.layout.com_talrotia_trade_order_keyboard, null);
			btn1 = (Button) keyboardView.findViewById(R.id.keyboard_btn1);
			btn2 = (Button) keyboardView.findViewById(R.id.keyboard_btn2);
			btn3 = (Button) keyboardView.findViewById(R.id.keyboard_btn3);
			btn4 = (Button) keyboardView.findViewById(R.id.keyboard_btn4);
			btn5 = (Button) keyboardView.findViewById(R.id.keyboard_btn5);
			btn6 = (Button) keyboardView.findViewById(R.id.keyboard_btn6);
			btn7 = (Button) keyboardView.findViewById(R.id.keyboard_btn7);
			btn8 = (Button) keyboardView.findViewById(R.id.keyboard_btn8);
			btn9 = (Button) keyboardView.findViewById(R.id.keyboard_btn9);
			btn0 = (Button) keyboardView.findViewById(R.id.keyboard_btn0);
			btnDoubleZero = (Button) keyboardView.findViewById(R.id.keyboard_btn00);
			AuxiliaryUtil.setTextSize(btn1, 18f);
			AuxiliaryUtil.setTextSize(btn2, 18f);
			AuxiliaryUtil.setTextSize(btn3, 18f);
			AuxiliaryUtil.setTextSize(btn4, 18f);
			AuxiliaryUtil.setTextSize(btn5, 18f);
			AuxiliaryUtil.setTextSize(btn6, 18f);
			AuxiliaryUtil.setTextSize(btn7, 18f);
			AuxiliaryUtil.setTextSize(btn8, 18f);
			AuxiliaryUtil.setTextSize(btn9, 18f);
			AuxiliaryUtil.setTextSize(btn0, 18f);
			AuxiliaryUtil.setTextSize(btnDoubleZero, 18f);
            btnBackspace = (LinearLayout) keyboardView.findViewById(R.id.keyboard_btn_backspace);
			btnSearch = (Button) keyboardView.findViewById(R.id.keyboard_btn_search);
			AuxiliaryUtil.setTextSize(btnSearch, 20f);
			Button[] buttons = {btn0, btn1, btn2, btn3, btn4, btn5, btn6, btn7, btn8, btn9};
			for (Button button: buttons) {
				button.setOnClickListener(this);
			}
			btnDoubleZero.setOnClickListener(this);
            btnBackspace.setOnClickListener(this);
            btnSearch.setOnClickListener(this);
			btnSearch.setText(AuxiliaryUtil.getString(R.string.com_talrotia_next));
            spinnerRow = (LinearLayout) keyboardView.findViewById(R.id.tableRowSpinner);
            keyLabel = (TextView) keyboardView.findViewById(R.id.tv_key);
            AuxiliaryUtil.setTextSize(keyLabel, 18f);
			AuxiliaryUtil.reSizeView(keyboardView.findViewById(R.id.tv_arro), 20, 20);
			// The popup spans the full width and wraps the keypad's height.
			popup = new PopupWindow(keyboardView,android.view.ViewGroup.LayoutParams.FILL_PARENT,android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
			// Runs on every dismissal, whether it comes from code or from the user, and notifies
			// the host.
			popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					keyboardCallback.onKeyboardClosed();
					keyboardCallback.calTotalMoNey();
				}
			});
		}
	}
	
	/**
	 * Strips separators and parses, e.g. "12,000" gives 12000. An empty field is rewritten to "0".
	 * Text outside int range, such as "3000000000", yields 0 and is logged.
	 */
	protected int getQty(){
		String qtyStr = inputEdit.getText().toString().replaceAll(",", "");
		if(qtyStr.equals("")){
			qtyStr = "0";
			inputEdit.setText("0");
		}
		int qty=0;
		try{
			qty = Integer.valueOf(qtyStr);
		}catch(Exception e){
			if (Log.isLoggable("PlaceOrderKeyboard", Log.ERROR)) {
                Logger.error("PlaceOrderKeyboard", e.toString());
            }
		}
		return qty;
	}
	
	public 
	@Override
	void onClick(View v) {
		// Keys do nothing in mode 0.
		if(mode == 0)
			return;
		final EditText edittext = inputEdit;
		int selectionStart = 0;
		int selectionEnd = 0;
		// With no selection, this removes the character before the cursor, and when that character
		// is a comma it also removes the digit before it, so "1,|234" becomes "234". A selection
		// is deleted as a whole.
		if (v.getId() == R.id.keyboard_btn_backspace) {// 退格
			int length = edittext.getText().toString().length();
			selectionStart = edittext.getSelectionStart();
			selectionEnd = edittext.getSelectionEnd();
			if (selectionStart == selectionEnd) {
				if (selectionStart > 0) {
					String temp_string = String.valueOf(edittext.getText().charAt(selectionStart - 1));
					if (temp_string != null && !temp_string.equals("") && temp_string.equals(",")){
		            	edittext.getText().delete(selectionStart-2,selectionEnd);
	                } else {
		            	edittext.getText().delete(selectionStart - 1,selectionEnd);
		           }
				}
			} else {
				edittext.getText().delete(selectionStart, selectionEnd);
			}
			// After deleting, quantity text is always regrouped, while price text is regrouped
			// only if it has no decimal point. An emptied field stays empty.
			String valueStr = edittext.getText().toString().replaceAll(",", "");
			if (mode == 2){
				if(!inputEdit.getText().toString().equals("")){
					inputEdit.setText(qtyFormat.format(TradeUtil.parseToLong(valueStr)));
					// The cursor moves by the change in length measured from the original cursor:
					// for "12,345" with the cursor at 6, the result "1,234" gives 5 - 6 + 6 = 5.
					int position = edittext.getText().toString().length() - length + selectionStart;
					if(position >=0) inputEdit.setSelection(position);
					else inputEdit.setSelection(0);
				}
			}else if(mode == 1){
				if(!inputEdit.getText().toString().equals("") && !valueStr.contains(".")){
					inputEdit.setText(intFormat.format(TradeUtil.parseToLong(valueStr)));
					int position = selectionStart + (edittext.getText().toString().length() - length);
					if(position >=0) inputEdit.setSelection(position);
					else inputEdit.setSelection(0);
				}
			}
		}else if (v.getId() == R.id.keyboard_btn00) {//双0 或 0 .
			final Button button = (Button) v;
			String curValue = (String) button.getText();
			// In price mode the key inserts "." only when the text has none yet, replacing any
			// selection, and the text is not regrouped.
			if (mode == 1){
				if (edittext.getText().toString().indexOf('.') < 0){
				    selectionStart = edittext.getSelectionStart();
					selectionEnd = edittext.getSelectionEnd();
					if(selectionEnd != selectionStart){
						edittext.getText().delete(selectionStart, selectionEnd);
					}
					edittext.getText().insert(selectionStart, curValue);
				}
			}else{
				int length = edittext.getText().toString().length();
				String mValue = (String) button.getText();
				selectionStart = edittext.getSelectionStart();
				selectionEnd = edittext.getSelectionEnd();
				if(selectionEnd != selectionStart){
					edittext.getText().delete(selectionStart, selectionEnd);
				}
				// Quantity mode inserts "000" and then regroups, e.g. "1|" becomes "1,000" with
				// the cursor at 1 + (5 - 1) = 5.
				edittext.getText().insert(selectionStart, mValue);
				if(mode == 2){
					int qty = getQty();
					inputEdit.setText(qtyFormat.format(qty));
					int position = selectionStart+(edittext.getText().toString().length()-length);
					// A computed position of 0 or less places the cursor at 1.
					if(position > 0){
						inputEdit.setSelection(position);
					}else{
						inputEdit.setSelection(1);
					}
				}
			}
		}else if (v.getId() == R.id.keyboard_btn_search) {
			// Next fires the host callback and closes only in quantity mode; the shared
			// recalculation below then runs once more.
			onSearchClicked();
		}else {
			// Any other key is a digit, and its label replaces the selection at the cursor.
			int length = edittext.getText().toString().length();
			final Button button = (Button) v;
			String mValue = (String) button.getText();
			selectionStart = edittext.getSelectionStart();
			selectionEnd = edittext.getSelectionEnd();
			if(selectionEnd != selectionStart){
				edittext.getText().delete(selectionStart, selectionEnd);
			}
			edittext.getText().insert(selectionStart, mValue);
			if(mode == 2){
				int qty = getQty();
				inputEdit.setText(qtyFormat.format(qty));
				int position = selectionStart+(edittext.getText().toString().length()-length);
				if(position > 0){
					inputEdit.setSelection(position);
				}else{
					inputEdit.setSelection(1);
				}
			}
			// Price text without a decimal point is regrouped, e.g. "123" plus "4" gives "1,234".
			// Once a "." is present, the text is left as typed.
			if(mode == 1){
				String valureStr = inputEdit.getText().toString().replaceAll(",", "");
				if(!valureStr.contains(".")){
					double curValue = TradeUtil.parseDouble(valureStr, 0);
					inputEdit.setText(intFormat.format(curValue));
					int position = selectionStart+(edittext.getText().toString().length()-length);
					if(position > 0){
						inputEdit.setSelection(position);
					}else{
						inputEdit.setSelection(1);
					}
				}
			}
		}
		// Every handled key ends with a recalculation request to the host.
		if(keyboardCallback != null){
			keyboardCallback.calTotalMoNey();
		}
	}
	
	/**
	 * Sets the target field, mode and step sizes, then shows the popup only if it is not already
	 * open, so switching fields reuses the open keypad. The spinner flags are read here, while
	 * nominal and isUs are read when the spinner opens.
	 */
	public void showKeyboard(EditText edittext, int mode, int priceLevel, int qtyLot) {
        this.inputEdit = edittext;
        this.mode = mode;
        this.priceLevel = priceLevel;
        this.qtyLot = qtyLot;
        if (popup != null && !popup.isShowing()) {
            popup.setBackgroundDrawable(new ColorDrawable());
            popup.setAnimationStyle(R.style.AnimationPopupWindow);
            // Anchored at the bottom of the current activity's decor view.
            popup.showAtLocation(AuxiliaryUtil.getCurActivity().getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        }
        if (mode == 1) {
            if (showPriceSpinner == false) {
                this.spinnerRow.setVisibility(View.GONE);
            } else {
                this.spinnerRow.setVisibility(View.VISIBLE);
                bindSpinnerView(this.keyLabel);
            }
            btnDoubleZero.setText(".");
        } else if (mode == 2) {
            if (showQtySpinner == false)
                this.spinnerRow.setVisibility(View.GONE);
            else {
                this.spinnerRow.setVisibility(View.VISIBLE);
                bindSpinnerView(this.keyLabel);
            }
            btnDoubleZero.setText("000");
        } else {
            this.spinnerRow.setVisibility(View.GONE);
            btnDoubleZero.setText("00");
        }
    }

    /**
     * Read when the spinner opens for an empty or unparseable field.
     */
    public void setNominal(double nominal) {

        this.nominal = nominal;
    }

    /**
     * Read only in showKeyboard, so a change applies from the next showKeyboard call.
     */
    public void setShowPriceSpinner(boolean showPriceSpinner) {
        this.showPriceSpinner = showPriceSpinner;
    }

    public void setShowQtySpinner(boolean showQtySpinner) {
        this.showQtySpinner = showQtySpinner;
    }

    /**
     * The spinner checks isUs before isAShare, so US rules win when both are set.
     */
    public void setUS(boolean isUs) {
        this.isUs = isUs;
    }

}
