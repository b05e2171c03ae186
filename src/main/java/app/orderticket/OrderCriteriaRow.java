/*
 * Row for choosing an order criterion from a popup list and typing a matching price. TradeUtil
 * supplies two arrays matched by index: the API argument values and their display strings.
 * Selecting an entry writes the argument into the shared CriteriaState and shows or hides the
 * price input. The price field opens the custom keyboard in mode 1 on focus and reformats its text
 * through PriceFormatter when focus is lost. The constructor's order matters: arrays load before
 * views are bound, and views are bound before the listener and spinner setup that use them.
 */
package app.orderticket;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.talrotia.centaline.android.R;
import com.talrotia.library.components.TransTextView;

import app.trade.OrderKeyboard;
import app.trade.SpinnerPopup2;

import app.trade.request.TradeUtil;

import trade.PriceFormatter;

import trade.placeorder.row.BaseRow;

public class OrderCriteriaRow extends BaseRow {

    /**
     * The same object the caller passed in, so writes to apiOrderCriteria in onCriteriaSelected
     * are visible to that caller too.
     */
    private CriteriaState criteriaState;
    private OrderKeyboard.CustomKeyboardHost keyboardCallback;

    EditText inputEditText;
    TransTextView criteriaText;
    ImageView downArrowIcon;

    /**
     * readOnly controls whether the spinner can be used, whether touches open the custom keyboard
     * and whether the arrow shows. apiOrderCriteria holds the current API argument, and an empty
     * string disables and hides the price input.
     */
    public static class CriteriaState {
        private boolean readOnly;

        private String apiOrderCriteria;

        public CriteriaState(boolean readOnly, String apiOrderCriteria) {
            this.readOnly = readOnly;
            this.apiOrderCriteria = apiOrderCriteria;
        }
    }

    private KeyboardNominalListener nominalListener;

    private String[] apiArguments;
    private String[] displayedStrings;

    private SpinnerPopup2 criteriaSpinner;

    public interface KeyboardNominalListener {
        void requestUpdateCustomKeyboardNominal();
    }

    public OrderCriteriaRow(
            Context context, ViewGroup parentViewGroup,
            CriteriaState criteriaState,
            OrderKeyboard.CustomKeyboardHost keyboardCallback,
            KeyboardNominalListener nominalListener
    ) {

        super(context, parentViewGroup);

        this.criteriaState = criteriaState;
        this.keyboardCallback = keyboardCallback;
        this.nominalListener = nominalListener;

        loadCriteriaArrays(context);
        bindViews();
        initEditText();
        setupCriteriaSpinner();
    }

    private void loadCriteriaArrays(Context context) {
        apiArguments = TradeUtil.getOrderCriteriaApiArgumentArray();
        displayedStrings = TradeUtil.getOrderCriteriaStringArray(context);
    }

    private void bindViews() {
        inputEditText = rowView.findViewById(R.id.order_criteria_input_et);
        criteriaText = rowView.findViewById(R.id.order_criteria_ttv);
        downArrowIcon = rowView.findViewById(R.id.order_criteria_down_arrow_iv);
    }

    /**
     * Built from the display strings and the criteria label, with the negation of readOnly as its
     * third argument.
     */
    private void setupCriteriaSpinner() {
        criteriaSpinner = new SpinnerPopup2(displayedStrings,
                criteriaText, !criteriaState.readOnly);
        criteriaSpinner.setmCallback((position, text) -> OrderCriteriaRow.this.onCriteriaSelected(position, text));

    }

    /**
     * On gaining focus, shows the custom keyboard in mode 1 and selects all the text so that
     * typing replaces it. On losing focus, non-empty text is parsed and rewritten in
     * PriceFormatter's format, while empty text stays empty.
     */
    private void onInputFocusChanged(View view, boolean hasFocus) {
        if (hasFocus) {
            keyboardCallback.showCustomKeyboard((EditText) view, 1);
            inputEditText.selectAll();

        } else {
            if (inputEditText.getText().toString().equals("")) {
                inputEditText.setText("");
            } else {
                Double numValue = parsePriceInput(inputEditText.getText().toString());
                String result = formatPriceInput(numValue);
                inputEditText.setText(result);
            }
        }
    }

    private void onCriteriaSelected(int position, String text) {
        criteriaText.setText(text);
        // position indexes apiArguments, so that array must match displayedStrings in length and
        // order or the wrong argument, or an out-of-range index, results.
        criteriaState.apiOrderCriteria = apiArguments[position];

        // An empty argument clears the input, disables it and hides it while keeping its space
        // (INVISIBLE, not GONE). Any other argument asks the listener to refresh the keyboard
        // nominal and shows the field again.
        if (criteriaState.apiOrderCriteria.equals("")) {
            inputEditText.setText("");
            inputEditText.setEnabled(false);
            inputEditText.setVisibility(View.INVISIBLE);

        } else {
            nominalListener.requestUpdateCustomKeyboardNominal();

            inputEditText.setEnabled(true);
            inputEditText.setVisibility(View.VISIBLE);

        }
    }

    private void setArrowVisible(boolean visible) {
        if (visible) {
            downArrowIcon.setVisibility(View.VISIBLE);
        } else {
            downArrowIcon.setVisibility(View.GONE);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void resetRow() {
        // Read-only rows lose their touch listener. Editable rows get the host's listener in mode
        // 1, the same mode the focus handler uses.
        if (criteriaState.readOnly) {
            inputEditText.setOnTouchListener(null);
        } else {
            inputEditText.setOnTouchListener(keyboardCallback
                    .getEditShowCustomKeyboardOnTouchListener(1));
        }
        inputEditText.setText("");

        // Moves the spinner back to the first criteria entry, and shows the arrow only for
        // editable rows.
        criteriaSpinner.setSelect(0);
        setArrowVisible(!criteriaState.readOnly);
    }

    /**
     * apiOrderCriteria must be non-null because equals is called on it. The spinner moves to the
     * index whose argument matches. The formatted condPrice is written to the input only when
     * condPrice is non-null.
     */
    public void setOrderCriteria(String apiOrderCriteria, Double condPrice) {
        for (int i = 0; i < apiArguments.length; ++i) {
            if (apiOrderCriteria.equals(apiArguments[i])) {
                criteriaSpinner.setSelect(i);
            }

            if (condPrice != null) {
                String priceStr = formatPriceInput(condPrice);
                inputEditText.setText(priceStr);
            }
        }
    }

    /**
     * Parses the field's current raw text, so it also reflects typing that has not yet been
     * reformatted by a focus loss.
     */
    public Double getEditTextPriceValue() {
        return parsePriceInput(inputEditText.getText().toString());
    }

    /**
     * This wrapper and formatPriceInput keep parsing and formatting in one place for the focus
     * handler, setOrderCriteria and the getter.
     */
    private static Double parsePriceInput(String input) {
        return PriceFormatter.parsePriceString(input);
    }

    private void initEditText() {
        inputEditText.setOnFocusChangeListener(
                (view, hasFocus) -> OrderCriteriaRow.this.onInputFocusChanged(view, hasFocus));
    }

    private static String formatPriceInput(Double num) {
        return PriceFormatter.formatPrice(num);
    }

    @Override
    public void clearFocus() {
        inputEditText.clearFocus();
    }

    public String getApiOrderCriteriaString() {
        return criteriaState.apiOrderCriteria;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.com_talrotia_trade_placeorder_dynamic_ticket_row_order_criteria;
    }

}
