/*
 * Container row whose content follows the chosen order sub-type. The sub-type spinner always comes
 * first. It is followed by a limit price input for LIMIT, by a limit-spread option spinner for
 * LIMIT_SPREAD, or by nothing else for other values. All three children are built once and kept,
 * and switchSubType swaps which of them sit in the container. Keyboard focus requests are accepted
 * only while LIMIT is active.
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

public class SubTypeRow extends ContainerTicketRow implements BaseRow.KeyboardFocusListener {
    private SubTypeSpinner subTypeSpinner;
    private LimitSpreadSpinner limitSpreadSpinner;
    private LimitPriceRow limitPriceRow;

    /**
     * Null until switchSubType runs, whether from the spinner listener or from the owner.
     */
    private TicketData.SubType subType;
    /**
     * Set only by the limit-spread spinner's listener. It keeps its last value when the sub-type
     * changes or the row is reset.
     */
    private TicketData.LimitSpreadOption limitSpreadOption;

    public SubTypeRow(Context context, ViewGroup parentViewGroup,
                      NumericInputRow.ValueCallback2 valueCallback, boolean scrollViewRefreshEnabled, OrderKeyboard.CustomKeyboardHost customKeyboardCallback) {
        super(context, parentViewGroup);

        subTypeSpinner = new SubTypeSpinner(
                context,
                parentViewGroup,
                (position, text, data) -> SubTypeRow.this.onSubTypeSelected(position,
                        text, data));
        subTypeSpinner.initiateSpinner(context, new SpinnerRow.SpinnerState<>(
                new SpinnerPopup.SpinnerItems<>(
                        TicketData.SubType.getDisplayedStringList(context),
                        Arrays.asList(TicketData.SubType.values())
                ), 0, false)
        );

        limitSpreadSpinner = new LimitSpreadSpinner(
                context,
                parentViewGroup,
                (position, text, data) -> SubTypeRow.this.onLimitSpreadOptionSelected(position,
                        text, data));
        limitSpreadSpinner.initiateSpinner(context, new SpinnerRow.SpinnerState<>(
                new SpinnerPopup.SpinnerItems<>(
                        TicketData.LimitSpreadOption.getDisplayedStringList(),
                        Arrays.asList(TicketData.LimitSpreadOption.values())
                ), 0, false)
        );

        limitPriceRow = new LimitPriceRow(context, parentViewGroup, valueCallback,
                scrollViewRefreshEnabled, customKeyboardCallback);

        // At first only the sub-type spinner is in the container; switchSubType adds the price row
        // or the spread spinner.
        getContainer().addView(subTypeSpinner.getView());
    }

    @Override
    public void clearFocus() {
        subTypeSpinner.clearFocus();
        limitSpreadSpinner.clearFocus();
        limitPriceRow.clearFocus();
    }

    @Override
    public boolean onCustomKeyboardFocusRequest() {
        // Declines while no sub-type is set, and for LIMIT_SPREAD or any other value. Only LIMIT
        // moves focus into the limit price field and claims the request.
        if (subType == null) {
            return false;
        }

        switch (subType) {
            case LIMIT:
                limitPriceRow.focusOnEditText();
                return true;
            case LIMIT_SPREAD:
            default:
                return false;
        }
    }

    @Override
    public void resetRow() {
        subTypeSpinner.resetRow();
        limitSpreadSpinner.resetRow();
        limitPriceRow.resetRow();
    }

    public void switchSubType(TicketData.SubType newSubType) {
        this.subType = newSubType;

        // A null value is recorded, which makes focus requests decline, but the container keeps
        // whatever children it already had.
        if (newSubType == null) {
            return;
        }

        // Clearing first is required, because adding a view that already has a parent throws
        // IllegalStateException. For example, switching from LIMIT to LIMIT_SPREAD detaches the
        // price row and puts the spread spinner below the re-added sub-type spinner.
        getContainer().removeAllViews();
        getContainer().addView(subTypeSpinner.getView());

        switch (newSubType) {
            case LIMIT:
                getContainer().addView(limitPriceRow.getView());
                break;
            case LIMIT_SPREAD:
                getContainer().addView(limitSpreadSpinner.getView());
                break;
            default:
                break;
        }
    }

    private void onSubTypeSelected(int position, String text, TicketData.SubType data) {
        switchSubType(data);
    }

    private void onLimitSpreadOptionSelected(int position, String text,
                                             TicketData.LimitSpreadOption data) {
        this.limitSpreadOption = data;
    }

    /**
     * Returns the limit field's raw text even when that field is not currently in the container.
     */
    public String getEditTextLimitPrice() {
        return limitPriceRow.getEditTextString();
    }

    public TicketData.LimitSpreadOption getSelectedLimitSpreadOption() {
        return limitSpreadOption;
    }

    public TicketData.SubType getSelectedSubType() {
        return subType;
    }

    private static class SubTypeSpinner extends SpinnerRow<TicketData.SubType> {

        private SpinnerPopup.ItemSelectListener<TicketData.SubType> callback;

        public SubTypeSpinner(Context context, ViewGroup parentViewGroup,
                              SpinnerPopup.ItemSelectListener<TicketData.SubType> callback) {
            super(context, parentViewGroup, R.string.OrdTicket_subtype);
            this.callback = callback;
        }

        @Override
        public SpinnerPopup.ItemSelectListener<TicketData.SubType> getCallback() {
            return callback;
        }

    }

    private static class LimitSpreadSpinner extends SpinnerRow<TicketData.LimitSpreadOption> {

        private SpinnerPopup.ItemSelectListener<TicketData.LimitSpreadOption> callback;

        public LimitSpreadSpinner(Context context, ViewGroup parentViewGroup,
                                  SpinnerPopup.ItemSelectListener<TicketData.LimitSpreadOption> callback) {
            super(context, parentViewGroup, R.string.order_ticket_limit_price);
            this.callback = callback;
        }

        @Override
        public SpinnerPopup.ItemSelectListener<TicketData.LimitSpreadOption> getCallback() {
            return callback;
        }

    }

    /**
     * Unlike ConditionPriceRow, passes the limit-price string resource to PriceInputRow in the
     * constructor slot the others leave null.
     */
    private static class LimitPriceRow extends PriceInputRow {

        public LimitPriceRow(Context context, ViewGroup parentViewGroup,
                             NumericInputRow.ValueCallback2 valueCallback, boolean scrollViewRefreshEnabled, OrderKeyboard.CustomKeyboardHost customKeyboardCallback) {
            super(context, parentViewGroup, R.string.order_ticket_limit_price, valueCallback,
                    scrollViewRefreshEnabled, customKeyboardCallback);
        }

    }

}
