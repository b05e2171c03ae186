/*
 * Builds the good-till-date row of an order ticket: a switch plus a dropdown of expiry dates taken
 * from the login parameters. The constructor finds the views and then builds the dropdown. Raw
 * eight-digit values and their DD/MM/YYYY display strings are kept in two lists with the same
 * indexes, so a picked position maps back to the raw value held in selectedDate. changeInputMode
 * sets the switch, box, arrow and selection for each mode, and getSelectedGoodTillDate returns
 * null after any mode that clears the selection. Resetting the row is handed to the listener
 * passed in at construction.
 */
package com.talrotia.android.iq.trade.order_ticket.row;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;

import app.log.Logger;

import com.talrotia.android.iq.util.TradeLoginManager;
import com.talrotia.centaline.android.R;
import com.talrotia.library.components.TransTextView;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import app.trade.SpinnerPopup2;

import trade.placeorder.row.BaseRow;

public class GoodTillDateRow extends BaseRow {

    private Switch gtdSwitch;
    private LinearLayout boxLayout;
    private TransTextView dateText;
    private ImageView arrowImage;

    public final OnResetListener resetCallback;
    private SpinnerPopup2 dateDropdown;
    private String selectedDate;

    public GoodTillDateRow(Context context, ViewGroup rootView, OnResetListener resetCallback) {
        super(context, rootView);
        this.resetCallback = resetCallback;
        // findViews must run before initDropdown, because initDropdown, and changeInputMode on its
        // empty-list path, use gtdSwitch and boxLayout; in the other order they would still be
        // null.
        findViews();
        initDropdown();
    }

    /**
     * Reads the "goodTillDates" login parameter, URL-decodes it as UTF-8, splits it on commas and
     * keeps only the entries that are exactly eight digits; a decoded value such as "12345678,abc"
     * yields just "12345678". Any exception is printed and the list is returned as far as it was
     * built.
     */
    private List<String> getGoodTillDates() {
        List<String> retList = new ArrayList<>();
        try {
            String str = TradeLoginManager.loginParams.get("goodTillDates");
            String utf8Str = URLDecoder.decode(str, "UTF-8");

            String[] dateArr = utf8Str.split(",");
            // matches() tests the whole entry, so an entry with spaces, dashes or more than eight
            // digits is dropped rather than trimmed.
            Pattern datePattern = Pattern.compile("\\d{8}");
            for (String date : dateArr) {
                if (datePattern.matcher(date).matches()) {
                    retList.add(date);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return retList;
    }

    private void initDropdown() {
        final List<String> dbDateList = getGoodTillDates();
        // With no dates, the row is disabled and no dropdown or click listeners are set, so
        // dateDropdown stays null; this is why changeInputMode checks it for null.
        if (dbDateList.size() == 0) {
            Logger.e("Morgan-2021_10_06", "error: good till dates are empty in order ticket!");
            changeInputMode(InputMode.DISABLED);
            return;
        }
        List<String> displayDateList = new ArrayList<>();
        for (String date : dbDateList) {
            displayDateList.add(formatGtdString(date));
        }
        // displayDateList is built in the same order as dbDateList, so the position the dropdown
        // reports indexes both lists.
        dateDropdown = new SpinnerPopup2(displayDateList, boxLayout);
        dateDropdown.setmCallback((position, dateText) -> onDateSelected(dbDateList, position, dateText));

        boxLayout.setOnClickListener(this::onDropdownClick);
        gtdSwitch.setOnClickListener(this::onSwitchClick);
    }

    private void findViews() {
        gtdSwitch = (Switch) rowView.findViewById(R.id.gtd_switch);
        boxLayout = (LinearLayout) rowView.findViewById(R.id.gtd_box_ll);
        dateText = (TransTextView) rowView.findViewById(R.id.gtd_ttv);
        arrowImage = (ImageView) rowView.findViewById(R.id.gtd_down_arrow_iv);
    }

    private void onDateSelected(List<String> dbDateList, int position, String dateText) {
        // Stores the raw eight-digit value, not the shown text, so getSelectedGoodTillDate returns
        // the unformatted form.
        selectedDate = dbDateList.get(position);
        this.dateText.setText(dateText);
    }

    private void onDropdownClick(View view) {
        if (!dateDropdown.isShowing()) {
            // The popup is sized to the box's current width each time it opens, and a click while
            // it is already showing does nothing.
            dateDropdown.setWidth(boxLayout.getWidth());
            dateDropdown.show();
        }
    }

    private void onSwitchClick(View view) {
        if (gtdSwitch.isChecked()) {
            changeInputMode(InputMode.ON);
        } else {
            changeInputMode(InputMode.OFF);
        }
    }

    /**
     * ON and COMPULSORY differ only in whether the switch is shown. TODAY_ONLY stays checked but
     * disables the box, so no other date can be opened. OFF and DISABLED show "--" and set
     * selectedDate to null. The three checked modes ask the dropdown to select index 0 when it
     * exists.
     */
    public void changeInputMode(InputMode inputMode) {
        switch (inputMode) {
            case ON:
                rowView.setVisibility(View.VISIBLE);
                gtdSwitch.setVisibility(View.VISIBLE);
                gtdSwitch.setChecked(true);
                boxLayout.setEnabled(true);
                arrowImage.setVisibility(View.VISIBLE);
                if (dateDropdown != null) dateDropdown.setSelect(0);
                break;
            case OFF:
                rowView.setVisibility(View.VISIBLE);
                gtdSwitch.setVisibility(View.VISIBLE);
                gtdSwitch.setChecked(false);
                boxLayout.setEnabled(false);
                arrowImage.setVisibility(View.INVISIBLE);
                dateText.setText("--");
                selectedDate = null;
                break;
            case COMPULSORY:
                rowView.setVisibility(View.VISIBLE);
                gtdSwitch.setVisibility(View.GONE);
                gtdSwitch.setChecked(true);
                boxLayout.setEnabled(true);
                arrowImage.setVisibility(View.VISIBLE);
                if (dateDropdown != null) dateDropdown.setSelect(0);
                break;
            case DISABLED:
                rowView.setVisibility(View.VISIBLE);
                gtdSwitch.setVisibility(View.GONE);
                gtdSwitch.setChecked(false);
                boxLayout.setEnabled(false);
                arrowImage.setVisibility(View.INVISIBLE);
                dateText.setText("--");
                selectedDate = null;
                break;
            case TODAY_ONLY:
                rowView.setVisibility(View.VISIBLE);
                gtdSwitch.setVisibility(View.GONE);
                gtdSwitch.setChecked(true);
                boxLayout.setEnabled(false);
                arrowImage.setVisibility(View.INVISIBLE);
                if (dateDropdown != null) dateDropdown.setSelect(0);
                break;
        }
    }

    public String getSelectedGoodTillDate() {
        return selectedDate;
    }

    /**
     * Reorders the string by slicing characters 6 onward, 4–5 and 0–3, so "12345678" becomes
     * "78/56/1234". A string shorter than six characters, or null, makes substring throw and is
     * returned unchanged; a six- or seven-character string is still reordered.
     */
    public static String formatGtdString(String dateString) {
        try {
            String day = dateString.substring(6);
            String month = dateString.substring(4, 6);
            String year = dateString.substring(0, 4);
            return day + "/" + month + "/" + year;
        } catch (Exception e) {
            return dateString;
        }
    }

    @Override
    public void clearFocus() {
    }

    @Override
    public int getLayoutRes() {
        return R.layout.com_talrotia_trade_placeorder_dynamic_ticket_row_gtd;
    }

    @Override
    public void resetRow() {
        // The row does not reset its own views here; all reset work is done by the owner's
        // listener.
        resetCallback.onReset();
    }

    public interface OnResetListener {
        void onReset();
    }

    public enum InputMode {
        ON, OFF, COMPULSORY, DISABLED, TODAY_ONLY
    }

}
