/*
 * Groups a condition dropdown and a price input into one container row of the order ticket. The
 * dropdown lists every TicketData.Condition value beside its display string, starting at position
 * 0, and its listener stores the chosen value for getSelectedCondition. Focus clearing, resetting
 * and custom keyboard requests are passed on to both children. The children are built against the
 * same parent view group, but their views are placed inside this row's container.
 */
package app.orderticket;

import android.content.Context;
import android.view.ViewGroup;

import com.talrotia.android.iq.trade.order_ticket.TicketData;
import com.talrotia.centaline.android.R;

import java.util.Arrays;

import app.trade.OrderKeyboard;
import app.trade.SpinnerPopup;

import trade.placeorder.row.BaseRow;
import trade.placeorder.row.ContainerTicketRow;
import trade.placeorder.row.NumericInputRow;
import trade.placeorder.row.PriceInputRow;
import trade.placeorder.row.SpinnerRow;

public class ConditionRow extends ContainerTicketRow implements BaseRow.KeyboardFocusListener {
    private final ConditionSpinner conditionSpinner;
    private final ConditionPriceRow conditionPriceRow;
    /**
     * Set only in onConditionSelected, so it stays null until the dropdown's listener has reported
     * a choice.
     */
    private TicketData.Condition selectedCondition;

    public ConditionRow(Context context, ViewGroup parentViewGroup,
                        NumericInputRow.ValueCallback2 valueCallback, boolean scrollViewRefreshEnabled,
                        OrderKeyboard.CustomKeyboardHost customKeyboardCallback) {
        super(context, parentViewGroup);

        conditionSpinner = new ConditionSpinner(
                context,
                parentViewGroup,
                (position, text, data) -> ConditionRow.this.onConditionSelected(position,
                        text, data));
        // The display strings and Condition.values() are two lists matched by index: picking
        // position n shows string n and delivers the nth enum constant. The two lists must
        // therefore have the same length and order.
        conditionSpinner.initiateSpinner(context, new SpinnerRow.SpinnerState<>(
                new SpinnerPopup.SpinnerItems<>(
                        TicketData.Condition.getDisplayedStringList(context),
                        Arrays.asList(TicketData.Condition.values())
                ), 0, false)
        );

        conditionPriceRow = new ConditionPriceRow(
                context,
                parentViewGroup,
                valueCallback,
                scrollViewRefreshEnabled,
                customKeyboardCallback
        );

        // Children are added in this order, so the dropdown comes before the price input inside
        // the container.
        getContainer().addView(conditionSpinner.getView());
        getContainer().addView(conditionPriceRow.getView());
    }

    @Override
    public void clearFocus() {
        conditionSpinner.clearFocus();
        conditionPriceRow.clearFocus();
    }

    @Override
    public void resetRow() {
        conditionSpinner.resetRow();
        conditionPriceRow.resetRow();
    }

    private void onConditionSelected(int position, String text,
                                     TicketData.Condition data) {
        selectedCondition = data;
    }

    /**
     * Returns the price field's raw text unparsed; an empty field gives whatever the child row
     * returns for it.
     */
    public String getEditTextString() {
        return conditionPriceRow.getEditTextString();
    }

    public TicketData.Condition getSelectedCondition() {
        return selectedCondition;
    }

    @Override
    public boolean onCustomKeyboardFocusRequest() {
        conditionPriceRow.onCustomKeyboardFocusRequest();
        return true;
    }

    /**
     * Passes null in the slot where SubTypeRow's LimitPriceRow passes a string resource id.
     */
    private static class ConditionPriceRow extends PriceInputRow {

        public ConditionPriceRow(Context context, ViewGroup parentViewGroup,
                                 NumericInputRow.ValueCallback2 valueCallback, boolean scrollViewRefreshEnabled, OrderKeyboard.CustomKeyboardHost customKeyboardCallback) {
            super(context, parentViewGroup, null, valueCallback,
                    scrollViewRefreshEnabled, customKeyboardCallback);
        }

    }

    /**
     * Keeps the listener from its constructor and returns it from getCallback, the method
     * SpinnerRow declares for obtaining the selection listener.
     */
    private static class ConditionSpinner
            extends SpinnerRow<TicketData.Condition> {

        private SpinnerPopup.ItemSelectListener<TicketData.Condition> callback;

        public ConditionSpinner(Context context, ViewGroup parentViewGroup,
                                SpinnerPopup.ItemSelectListener<TicketData.Condition> callback) {
            super(context, parentViewGroup, R.string.order_ticket_stop_price);
            this.callback = callback;
        }

        @Override
        public SpinnerPopup.ItemSelectListener<TicketData.Condition> getCallback() {
            return callback;
        }

    }

}
