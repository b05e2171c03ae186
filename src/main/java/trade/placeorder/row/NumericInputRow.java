/*
 * Order-ticket row with a title, a numeric EditText and optional plus and minus buttons that
 * repeat while held. The row never computes values itself: ValueCallback2 turns the current text
 * into the next or previous value, and onValueUpdated is called after every text change the row
 * makes. The enabled flag controls whether the row accepts keyboard focus, cursor placement and
 * programmatic text; disabling also clears the text.
 */
package trade.placeorder.row;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.talrotia.centaline.android.R;
import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.components.TransTextView;
import com.talrotia.mq.setting.SettingHelper;

import app.log.EditTextUtil;
import app.log.EditTextUtil.AutoRepeatTouch;

public abstract class NumericInputRow extends BaseRow implements BaseRow.KeyboardFocusListener {
    protected TransTextView minusButton;
    protected TransTextView titleText;
    protected TransTextView plusButton;
    protected EditText editText;
    private ValueCallback2 valueCallback;
    /**
     * Gates onCustomKeyboardFocusRequest, placeCursorOnEditText and setEditTextString; resetRow
     * ignores it.
     */
    private boolean enabled;

    /**
     * The views are looked up after super has inflated rowView; without includeButton the buttons
     * keep the layout's default visibility and get no touch handling.
     */
    public NumericInputRow(Context context, ViewGroup viewParent, Integer labelResId, boolean enabled, boolean includeButton, ValueCallback2 valueCallback) {
        super(context, viewParent);
        this.enabled = enabled;
        this.valueCallback = valueCallback;
        titleText = rowView.findViewById(R.id.row_title_ttv);
        minusButton = rowView.findViewById(R.id.minus_button_ttv);
        editText = rowView.findViewById(R.id.input_et);
        plusButton = rowView.findViewById(R.id.plus_button_ttv);

        applyTitle(context, labelResId);
        if (includeButton) {
            initButtons();
        }

        AppUtils.hideSoftInput(editText);
    }

    private void applyTitle(Context context, Integer labelResId) {
        // A null label id gives an empty title.
        String string = (labelResId != null) ? context.getString(labelResId) : "";
        titleText.setText(string);
    }

    private void incrementValue() {
        String oldValue = editText.getText().toString();
        String newValue = valueCallback.getValueIncrement(oldValue);
        // Nothing is written or reported when the callback returns the same string, so at a limit
        // (for example, a decrement from "0" that returns "0") the text, cursor and listeners are
        // left alone.
        if (!newValue.equals(oldValue)) {
            editText.setText(newValue);
            valueCallback.onValueUpdated();
            EditTextUtil.placeCursorOnEditText(editText);
        }
    }

    private void decrementValue() {
        String oldValue = editText.getText().toString();
        String newValue = valueCallback.getValueDecrement(oldValue);
        if (!newValue.equals(oldValue)) {
            editText.setText(newValue);
            valueCallback.onValueUpdated();

            EditTextUtil.placeCursorOnEditText(editText);
        }
    }

    /**
     * Disabling clears the text and notifies the callback, so listeners see an empty value;
     * enabling leaves the current text as it is.
     */
    public void enableInput(boolean enabled) {
        this.enabled = enabled;
        editText.setEnabled(enabled);
        plusButton.setEnabled(enabled);
        minusButton.setEnabled(enabled);
        if (!enabled) {
            editText.setText("");
            valueCallback.onValueUpdated();
        }
    }

    protected void initButtons() {
        plusButton.setVisibility(View.VISIBLE);
        minusButton.setVisibility(View.VISIBLE);

        TransTextView more = this.plusButton;
        TransTextView less = minusButton;
        String moreText = "+";
        String lessText = "—";
        // swapped layout: the increment action moves to the minus-side view
        if (SettingHelper.buttonType != 0) {
            more = this.minusButton;
            less = this.plusButton;
        }
        more.setText(moreText);
        less.setText(lessText);

        new AutoRepeatTouch(this::incrementValue, 300, 80).applyToView(more);
        new AutoRepeatTouch(this::decrementValue, 300, 80).applyToView(less);
    }

    @Override
    public boolean onCustomKeyboardFocusRequest() {
        // Returns false when disabled, so the caller knows no focus was taken.
        if (!enabled)
            return false;

        focusOnEditText();
        return true;
    }

    public void placeCursorOnEditText() {
        if (!enabled)
            return;
        // Moves the cursor to the end of the current text.
        editText.setSelection(editText.getText().length());
    }

    @Override
    public void resetRow() {
        // Clears and notifies even when the row is disabled, unlike setEditTextString.
        editText.setText("");
        valueCallback.onValueUpdated();
    }

    public void setEditTextString(String str) {
        if (!enabled)
            return;
        editText.setText(str);
        valueCallback.onValueUpdated();
    }

    @Override
    public void clearFocus() {
        editText.clearFocus();
    }

    public void focusOnEditText() {
        editText.requestFocus();
    }

    public String getEditTextString() {
        return editText.getText().toString();
    }

    @Override
    public int getLayoutRes() {
        return R.layout.com_talrotia_trade_placeorder_dynamic_ticket_numeric_input_with_button_row;
    }

    protected ValueCallback2 getNumericInputCallback() {
        return valueCallback;
    }

    public boolean isInputEnabled() {
        return this.enabled;
    }

    public void setTitleString(String string) {
        titleText.setText(string);
    }

    /**
     * Both value methods receive the current text and return the new text; returning the same
     * string means no change.
     */
    public interface ValueCallback2 {
        String getValueDecrement(String s);

        String getValueIncrement(String s);

        void onValueUpdated();
    }
}
