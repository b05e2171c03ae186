package trade.placeorder.row;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.talrotia.centaline.android.R;
import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.utils.AuxiliaryUtil;

import app.trade.SpinnerPopup;

/**
 * A label plus a popup selector. The current state and the state that reset returns to are kept
 * separately.
 */
public abstract class SpinnerRow<T> extends BaseRow {
    protected LinearLayout spinnerContainer;
    protected TransTextView titleText;
    protected TransTextView spinnerText;
    protected ImageView arrowImage;
    protected SpinnerPopup<T> spinner;
    protected SpinnerRow.SpinnerState<T> initialState;
    protected SpinnerRow.SpinnerState<T> state;

    /**
     * spinner is still null at this point, so setEnableSpinner returns at once. The views keep
     * their layout appearance until initiateSpinner runs.
     */
    public SpinnerRow(Context context, ViewGroup viewParent, Integer labelResId) {
        super(context, viewParent);
        bindViews();
        applyTitle(context, labelResId);
        setEnableSpinner(false);
    }

    private void bindViews() {
        titleText = rowView.findViewById(R.id.row_title_ttv);
        spinnerContainer = rowView.findViewById(R.id.spinner_container_ll);
        spinnerText = rowView.findViewById(R.id.spinner_ttv);
        arrowImage = rowView.findViewById(R.id.spinner_down_arrow_iv);
    }

    private void applyTitle(Context context, Integer labelResId) {
        String string = labelResId != null ? context.getString(labelResId) : "";
        titleText.setText(string);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.com_talrotia_trade_placeorder_dynamic_ticket_spinner_row;
    }

    private void onSpinnerItemSelected(int pos, String text, T data) {
        // The displayed text changes before the optional callback runs.
        spinnerText.setText(text);
        if (getCallback() != null)
            getCallback().onItemSelected(pos, text, data);
    }

    private void showDropDown(View v) {
        // Stops a second drop-down from opening while one is showing.
        if (!spinner.isShowing())
            spinner.showAsDropDown();
    }

    /**
     * This method must be invoked before {@link #setState(SpinnerState)}
     *
     * @param context
     * @param initialState - requires a valid initial state
     */
    public void initiateSpinner(Context context, SpinnerRow.SpinnerState<T> initialState) {
        spinner = new SpinnerPopup<>(context);
        spinner.setAnchorView(spinnerContainer);
        //keep copies of init and current state internally
        setInitialState(initialState);
        // The copy shares the items object with initialState but has its own position and locked
        // values.
        setState(new SpinnerState(initialState));

        spinner.setCallback((int pos, String text, T object) -> {
            onSpinnerItemSelected(pos, text, object);
        });
    }

    /**
     * Set false to disable, set true to show dropdown ui for use be clicked
     */
    public void setEnableSpinner(boolean enable) {
        // Does nothing until initiateSpinner has created the popup.
        if (spinner == null)
            return;

        if (enable) {
            arrowImage.setVisibility(View.VISIBLE);
            AuxiliaryUtil.setBackgroundDrawable(spinnerContainer, AuxiliaryUtil.getDrawable(
                    AppUtils.getDrawableResFromAttr(AuxiliaryUtil.getCurActivity(), R.attr.trade_place_order_type)));
            spinnerContainer.setOnClickListener((View v) -> {
                showDropDown(v);
            });
            spinnerContainer.setEnabled(true);
        } else {
            arrowImage.setVisibility(View.INVISIBLE);
            AuxiliaryUtil.setBackgroundDrawable(spinnerContainer, AuxiliaryUtil.getDrawable(R.drawable.com_talrotia_trade_disable_edittext));
            spinnerContainer.setEnabled(false);
        }
    }

    /**
     * This method must be invoked after {@link #initiateSpinner(Context, SpinnerState)}
     *
     * @param state - the data to be set on spinner. data will be disabled if state == null or first item == null
     */
    public void setState(SpinnerState<T> state) {
        // Stored before the checks, so a null or blank-item state is still the current state.
        this.state = state;

        // null is allowed here if logout, or locked
        if (spinner == null || state == null) {
            if (spinner != null) {
                spinner.setData(null);
                spinner.setSelectedItem(-1);
            }
            spinnerText.setText("");
            setEnableSpinner(false);
            return;
        }

        spinner.setData(state.data);
        spinner.setSelectedItem(state.position);

        //special case: if item == null, content of spinnerText is blank and disabled
        if (state.data == null || state.data.getData(0) == null) {
            spinnerText.setText("");
            setEnableSpinner(false);
            return;
        }

        // A locked state keeps the spinner disabled even when it has data.
        setEnableSpinner(!state.locked);
    }

    @Override
    public void clearFocus() {
    }

    public abstract SpinnerPopup.ItemSelectListener<T> getCallback();

    @Override
    public void resetRow() {
        resetSpinner();
    }

    /**
     * This method must be invoked after {@link #initiateSpinner(Context, SpinnerState)}
     */
    public void resetSpinner() {
        // Passes the initial state object itself, not a copy.
        setState(initialState);
    }

    /**
     * set the initial state of spinner, used by {@link #resetSpinner()}
     */
    public void setInitialState(SpinnerRow.SpinnerState<T> state) {
        this.initialState = state;
    }

    /**
     * a simple data object to store spinner ui args such as current data, current item, current locked
     */
    public static class SpinnerState<T> {
        boolean locked;
        SpinnerPopup.SpinnerItems<T> data;
        /**
         * -1 means no selection.
         */
        int position = -1;

        public SpinnerState(SpinnerPopup.SpinnerItems<T> items, int position, boolean locked) {
            this.locked = locked;
            this.position = position;
            this.data = items;
        }

        public SpinnerState(SpinnerPopup.SpinnerItems<T> items, T item, boolean locked) {
            this.locked = locked;
            // Null items give position -1.
            this.position = items != null ? items.getPosition(item) : -1;
            this.data = items;
        }

        public SpinnerState(SpinnerState<T> other) {
            this.locked = other.locked;
            this.position = other.position;
            this.data = other.data;
        }
    }
}
