/*
 * Builds an order price row from OrderPriceRow with a dropdown that chooses how the price is set:
 * specified, nominal, bid 1 or ask 1. The plus and minus buttons step the price through the
 * numeric callback. Step buttons and touches on the field first put the dropdown back on index 0,
 * which is SPECIFIED, so a hand-entered price is always treated as specified. A mode picked in the
 * dropdown is stored in inputMode and passed to the listener given at construction. Gaining focus
 * opens the custom keyboard, and losing focus rewrites the text through PriceFormatter or clears
 * it when input is disabled.
 */
package com.talrotia.android.iq.trade.order_ticket.row;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import app.log.EditTextUtil;

import com.talrotia.centaline.android.R;
import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.components.TransTextView;
import com.talrotia.mq.setting.SettingHelper;

import java.util.Arrays;
import java.util.List;

import app.trade.OrderKeyboard;
import app.trade.SpinnerPopup;

import trade.PriceFormatter;

import app.orderticket.OrderPriceRow;

import trade.placeorder.row.NumericInputRow;

public class PriceWithSpinnerRow extends OrderPriceRow {

    private LinearLayout conditionLayout;
    private TransTextView conditionText;

    private SpinnerPopup<InputMode> conditionSpinner;

    private InputMode inputMode = InputMode.SPECIFIED;

    public PriceWithSpinnerRow(Context context, ViewGroup rootView, NumericInputRow.ValueCallback2 callback,
                               boolean keyPadOnFocus, OrderKeyboard.CustomKeyboardHost keyboardCallback,
                               OnSpinnerItemSelectedListener onSpinnerItemSelectedListener) {
        super(context, rootView, callback, keyPadOnFocus, keyboardCallback);
        // findViews must come before setupSpinner, which anchors the popup to conditionLayout and
        // sets its click listener.
        findViews();
        setupSpinner(context, onSpinnerItemSelectedListener);
    }

    private void findViews() {
        conditionLayout = (LinearLayout) rowView.findViewById(R.id.price_condition_ll);
        conditionText = (TransTextView) rowView.findViewById(R.id.price_condition_ttv);
    }

    private void setupSpinner(Context context, OnSpinnerItemSelectedListener onSpinnerItemSelectedListener) {
        conditionSpinner = new SpinnerPopup<>(context);
        conditionSpinner.setAnchorView(conditionLayout);

        conditionLayout.setOnClickListener(this::onConditionClick);
        // Labels from order_price_array are paired by index with dbInputModeList, so the array
        // must list its labels in the same order: specified, nominal, bid 1, ask 1.
        List<String> displayInputModeList = Arrays.asList(
                context.getResources().getStringArray(R.array.order_price_array));
        List<InputMode> dbInputModeList = Arrays.asList(
                InputMode.SPECIFIED, InputMode.NOMINAL, InputMode.BID_1, InputMode.ASK_1);
        SpinnerPopup.SpinnerItems<InputMode> spinnerData = new SpinnerPopup.SpinnerItems<>(
                displayInputModeList, dbInputModeList);
        conditionSpinner.setData(spinnerData);

        conditionSpinner.setCallback((position, inputModeName, inputMode) -> onConditionSelected(onSpinnerItemSelectedListener,
                position, inputModeName, inputMode));

        // Starts in SPECIFIED, which matches index 0 of the dropdown list.
        this.inputMode = InputMode.SPECIFIED;
    }

    /**
     * Asks the numeric callback for the next value. Only when that value differs from the current
     * text does it reset the dropdown, write the new text, signal the update and move the cursor;
     * if the same string comes back, nothing changes and no update is sent.
     */
    private void incrementPrice() {
        String currentPrice = editText.getText().toString();
        String newPrice = getNumericInputCallback().getValueIncrement(currentPrice);
        if (!newPrice.equals(currentPrice)) {
            resetInputModeSpinner();
            editText.setText(newPrice);
            getNumericInputCallback().onValueUpdated();
            EditTextUtil.placeCursorOnEditText(editText);
        }
    }

    /**
     * Mirrors incrementPrice, using the callback's decrement.
     */
    private void decrementPrice() {
        String currentPrice = editText.getText().toString();
        String newPrice = getNumericInputCallback().getValueDecrement(currentPrice);
        if (!newPrice.equals(currentPrice)) {
            resetInputModeSpinner();
            editText.setText(newPrice);
            getNumericInputCallback().onValueUpdated();
            EditTextUtil.placeCursorOnEditText(editText);
        }
    }

    /**
     * Resets the dropdown before handing the event to the custom-keyboard listener, so tapping the
     * field to type switches back to SPECIFIED. The delegated listener's return value decides
     * whether the touch is consumed.
     */
    private boolean onPriceTouch(View.OnTouchListener editShowCustomKeyboardOnTouchListener, View v, MotionEvent event) {
        resetInputModeSpinner();
        return editShowCustomKeyboardOnTouchListener.onTouch(v, event);
    }

    /**
     * On gaining focus with input enabled, it opens the custom keyboard with the same argument 1
     * used in initEditText and selects all the text so typing replaces it. On losing focus,
     * non-empty text is parsed and reformatted when input is enabled, or cleared when it is
     * disabled, and both cases signal an update. Empty text with input enabled is left as it is
     * and no update is sent.
     */
    private void onPriceFocusChange(View v, boolean isFocusing) {
        if (isFocusing) {
            if (isInputEnabled()) {
                getCustomKeyboardCallback().showCustomKeyboard((EditText) v, 1);
                editText.selectAll();
            }
        } else {
            String priceString = editText.getText().toString();
            if (isInputEnabled()) {
                if (!TextUtils.isEmpty(priceString)) {
                    priceString = PriceFormatter.formatPrice(
                            PriceFormatter.parsePriceString(editText.getText().toString()));
                    editText.setText(priceString);
                    getNumericInputCallback().onValueUpdated();
                    EditTextUtil.placeCursorOnEditText(editText);
                }
            } else {
                editText.setText("");
                getNumericInputCallback().onValueUpdated();
            }
        }
    }

    private void onConditionSelected(OnSpinnerItemSelectedListener onSpinnerItemSelectedListener,
                                     int position, String s, InputMode inputMode) {
        // A null mode is ignored: the label, inputMode and listener are all left untouched.
        if (inputMode == null) {
            return;
        }
        conditionText.setText(s);
        this.inputMode = inputMode;
        // clearFocus is called for every mode except SPECIFIED; the listener is then notified for
        // every non-null mode.
        if (!InputMode.SPECIFIED.equals(inputMode)) {
            clearFocus();
        }
        onSpinnerItemSelectedListener.onSpinnerItemSelected(inputMode);
    }

    @Override
    protected void initButtons() {
        plusButton.setVisibility(View.VISIBLE);
        minusButton.setVisibility(View.VISIBLE);
        TransTextView increaseButton;
        TransTextView decreaseButton;
        // buttonType 0 keeps plus as the increase button; any other value swaps the roles, so the
        // button in the minus position increases the price. The decrease label is an em dash, not
        // a hyphen.
        if (SettingHelper.buttonType == 0) {
            increaseButton = plusButton;
            decreaseButton = minusButton;
        } else {
            increaseButton = minusButton;
            decreaseButton = plusButton;
        }
        increaseButton.setText("+");
        decreaseButton.setText("—");

        // Touch handling on each button is delegated to EditTextUtil.AutoRepeatTouch, bound to the
        // matching step method.
        final EditTextUtil.AutoRepeatTouch increaseTouchHelper = new EditTextUtil.AutoRepeatTouch(this::incrementPrice, 300, 80);
        final EditTextUtil.AutoRepeatTouch decreaseTouchHelper = new EditTextUtil.AutoRepeatTouch(this::decrementPrice, 300, 80);
        increaseTouchHelper.applyToView(increaseButton);
        decreaseTouchHelper.applyToView(decreaseButton);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void initEditText() {
        // The soft input is hidden because this field uses the custom keyboard, which the touch
        // and focus listeners below open.
        AppUtils.hideSoftInput(editText);

        // The keyboard's touch listener is fetched once and wrapped so the dropdown reset always
        // runs before it.
        View.OnTouchListener editShowCustomKeyboardOnTouchListener = getCustomKeyboardCallback().getEditShowCustomKeyboardOnTouchListener(1);
        editText.setOnTouchListener((v, event) -> onPriceTouch(editShowCustomKeyboardOnTouchListener, v, event));
        editText.setOnFocusChangeListener(this::onPriceFocusChange);
    }

    @Override
    public void resetRow() {
        super.resetRow();
        // Runs after the base reset so the condition also returns to index 0 (SPECIFIED).
        resetInputModeSpinner();
    }

    /**
     * true installs a click handler that opens the dropdown, the same as the one set in
     * setupSpinner; false removes it, so taps on the condition box then do nothing.
     */
    public void setInputModeSpinnerClickable(boolean clickable) {
        if (clickable) {
            conditionLayout.setOnClickListener(this::onConditionLayoutClick);
        } else {
            conditionLayout.setOnClickListener(null);
        }
    }

    public void setInputModeSpinnerVisibility(boolean visible) {
        if (visible) {
            conditionLayout.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the box's space, so the price field does not shift
            // when the box is hidden.
            conditionLayout.setVisibility(View.INVISIBLE);
        }
    }

    private void onConditionClick(View view) {
        conditionSpinner.showAsDropDown();
    }

    private void onConditionLayoutClick(View v) {
        conditionSpinner.showAsDropDown();
    }

    /**
     * Holds the last non-null mode passed to onConditionSelected, or SPECIFIED if none has been
     * chosen.
     */
    public InputMode getCurrentInputMode() {
        return inputMode;
    }

    public void resetInputModeSpinner() {
        // Index 0 is SPECIFIED in the list built by setupSpinner.
        conditionSpinner.setSelectedItem(0);
    }

    public enum InputMode {
        SPECIFIED, NOMINAL, BID_1, ASK_1,
    }

    public interface OnSpinnerItemSelectedListener {
        void onSpinnerItemSelected(InputMode inputMode);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.com_talrotia_trade_placeorder_dynamic_ticket_row_price_and_price_condition;
    }

}
