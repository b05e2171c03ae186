/*
 * Numeric quantity row that takes input through the app's custom keyboard in mode 2 instead of the
 * system soft keyboard. The system input is hidden, and the custom keyboard is shown both on touch
 * and on gaining focus, where the text is also fully selected.
 */
package app.orderticket;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.talrotia.centaline.android.R;
import com.talrotia.library.android.util.AppUtils;

import app.trade.OrderKeyboard;

import trade.placeorder.row.NumericInputRow;

public class QuantityRow extends NumericInputRow {

    private OrderKeyboard.CustomKeyboardHost keyboardCallback;

    public QuantityRow(Context context, ViewGroup parentViewGroup,
                       ValueCallback2 valueCallback, boolean scrollViewRefreshEnabled,
                       OrderKeyboard.CustomKeyboardHost customKeyboardCallback) {
        super(context, parentViewGroup, R.string.OrdTicket_Qty, true,
                scrollViewRefreshEnabled, valueCallback);
        // initEditText must run after this assignment, because it gets the host through
        // getCustomKeyboardCallback.
        this.keyboardCallback = customKeyboardCallback;

        initEditText();
    }

    private void onQuantityFocusChanged(View v, boolean hasFocus) {
        // Losing focus does nothing here, unlike the price field in OrderCriteriaRow, so the text
        // is not reformatted.
        if (hasFocus) {
            getCustomKeyboardCallback().showCustomKeyboard((EditText) v, 2);
            editText.selectAll();
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initEditText() {
        AppUtils.hideSoftInput(editText);
        editText.setOnTouchListener(
                getCustomKeyboardCallback()
                        .getEditShowCustomKeyboardOnTouchListener(2));

        editText.setOnFocusChangeListener(
                (v, hasFocus) -> QuantityRow.this.onQuantityFocusChanged(v, hasFocus));
    }

    public OrderKeyboard.CustomKeyboardHost getCustomKeyboardCallback() {
        return keyboardCallback;
    }

}
