/*
 * Price row that uses a custom order keyboard instead of the soft keyboard. Gaining focus shows
 * that keyboard and selects all the text. Losing focus parses the text and rewrites it through
 * priceFormatter, then notifies the value callback; a disabled row is cleared instead. It always
 * passes true for enabled, so it starts enabled.
 */
package trade.placeorder.row;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.talrotia.library.android.util.AppUtils;

import app.log.EditTextUtil;

import app.trade.OrderKeyboard;

import java.util.function.Function;

import trade.PriceFormatter;

public abstract class PriceInputRow extends NumericInputRow {
    private OrderKeyboard.CustomKeyboardHost keyboardCallback;
    /**
     * Defaults to PriceFormatter.formatPrice; setPriceFormatter replaces it, and later focus
     * losses use the replacement.
     */
    private Function<Double, String> priceFormatter = PriceFormatter::formatPrice;

    public PriceInputRow(Context context, ViewGroup parentView, Integer labelResId, ValueCallback2 valueCallback, boolean includeButton, OrderKeyboard.CustomKeyboardHost keyboardCallback) {
        super(context, parentView, labelResId, true, includeButton, valueCallback);
        this.keyboardCallback = keyboardCallback;
        // Must come after keyboardCallback is assigned, because initEditText calls
        // getCustomKeyboardCallback.
        initEditText();
    }

    private void onFocusChanged(View view, boolean hasFocus) {
        NumericInputRow.ValueCallback2 callback;
        if (hasFocus) {
            if (isInputEnabled()) {
                getCustomKeyboardCallback().showCustomKeyboard((EditText) view, 1);
                editText.selectAll();
            }
        } else {
            String editTextString = editText.getText().toString();
            if (isInputEnabled()) {
                // Empty text is left as is, and no update is reported.
                if (!TextUtils.isEmpty(editTextString)) {
                    Double price = PriceFormatter.parsePriceString(editText.getText().toString());
                    String formatPrice = priceFormatter.apply(price);
                    editText.setText(formatPrice);
                    callback = getNumericInputCallback();
                    callback.onValueUpdated();
                    EditTextUtil.placeCursorOnEditText(editText);
                }
            } else {
                // A disabled row is cleared on focus loss and the callback is notified of the
                // empty value.
                editText.setText("");
                callback = getNumericInputCallback();
                callback.onValueUpdated();
            }
        }
    }

    /**
     * Initialize the edit text
     */
    @SuppressLint("ClickableViewAccessibility")
    protected void initEditText() {
        AppUtils.hideSoftInput(editText);
        editText.setOnTouchListener(getCustomKeyboardCallback().getEditShowCustomKeyboardOnTouchListener(1));
        editText.setOnFocusChangeListener((View v, boolean hasFocus) -> {
            onFocusChanged(v, hasFocus);
        });

    }

    public OrderKeyboard.CustomKeyboardHost getCustomKeyboardCallback() {
        return keyboardCallback;
    }

    public void setPriceFormatter(Function<Double, String> priceFormatter) {
        this.priceFormatter = priceFormatter;
    }
}
