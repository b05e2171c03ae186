/*
 * Single-selection header sort controller whose header text arrays belong to each instance.
 * findTitleAndSetClick loads theme arrows and colours, sets the second field code by language,
 * maps each header view id to its field, order and view, and builds the popup. Header clicks and
 * popup choices set sortField, sortOrder and currentSortIndex, repaint through changeArrow,
 * refresh slot 1 of titleTexts/titleIcons when they are set, and call performRequest(false)
 * directly.
 */
package com.talrotia.library.mq.basefragments;

import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;

import com.talrotia.centaline.android.R;
import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.components.SortByFieldPopupWindow;
import com.talrotia.library.components.TitleArrowTextView;
import com.talrotia.library.external.utils.SettingLibHelper;

import java.util.HashMap;
import java.util.Map;

public abstract class SortableTitleFragment extends BaseSortableFragment {

    public String[] sortNames = new String[]{};
    public String sortOrder = "D";
    public String sortField = "1";
    public SortByFieldPopupWindow sortPopup;
    /**
     * Private and rewritten at index 1 on every setup call, so subclasses cannot supply their own
     * codes; it must be at least as long as titleViewIds.
     */
    private String[] sortFieldCodes = new String[]{"1", "2", "34", "40", "36"};
    private Drawable ascArrow;
    private Drawable descArrow;
    private Drawable normalArrow;
    private int textColor;
    private int selectedColor;

    private SparseArray<String> orderByIndex = new SparseArray<>();
    private SparseArray<String> fieldByIndex = new SparseArray<>();
    private SparseArray<TitleArrowTextView> viewByIndex = new SparseArray<>();
    public int[] titleViewIds;
    /**
     * View id of the highlighted header; -1 means none, -2 is set by setFieldAndOrder, and 0 comes
     * from a popup field with no header.
     */
    protected int currentSortIndex = -1;
    /**
     * With no initialiser this is 0 until the first click or popup choice.
     */
    protected int previousSortIndex;
    protected Map<String, Integer> indexByField = new HashMap<>();
    /**
     * Per instance and null until a subclass assigns it; changeIconAndTitle then writes index 1
     * here and in titleIcons.
     */
    public String[] titleTexts = null;

    public int[] titleIcons = null;

    /**
     * Find the views in header and set the click listener.
     *
     * @param rootView The view contains the TitleArrowTextView.
     */
    public void findTitleAndSetClick(View rootView) {
        // The getDrawable/getColor indexes 0 to 4 follow the order of this attribute array;
        // missing colours fall back to white.
        TypedArray ta = AppUtils.mainActivity.obtainStyledAttributes(new int[]{R.attr.com_talrotia_asc, R.attr.com_talrotia_desc,
        R.attr.com_talrotia_sorting_normal,R.attr.com_talrotia_field_header_txt,R.attr.com_talrotia_sort_selected_color});
        ascArrow = ta.getDrawable(0);
        descArrow = ta.getDrawable(1);
        normalArrow = ta.getDrawable(2);
        textColor = ta.getColor(3, Color.WHITE);
        selectedColor = ta.getColor(4, Color.WHITE);
        ta.recycle();
        // Tints the normal arrow with the header text colour so unselected arrows match unselected
        // text.
        normalArrow.setColorFilter(new LightingColorFilter(textColor, 0));
        // checkLan(TC) gives "2", checkLan(SC) gives "3", otherwise "4".
        sortFieldCodes[1] = SettingLibHelper.checkLan(SettingLibHelper.TC) ? "2" : SettingLibHelper.checkLan(SettingLibHelper.SC) ? "3" : "4";
        // Makes a popup entry of "2" follow the same language rule as header 1.
        if (sortNames.length > 1 && sortNames[1].equals("2")) {
            sortNames[1] = sortFieldCodes[1];
        }


        for (int i = 0, len = titleViewIds.length; i < len; i++) {
            int id = titleViewIds[i];
            TitleArrowTextView tatv = (TitleArrowTextView) rootView.findViewById(id);
            tatv.setOnClickListener(new SortTitleClickListener(id));
            viewByIndex.put(id, tatv);
            // If a later header has the same code, it replaces an earlier one here, so popup
            // choices map each code to its last header.
            indexByField.put(sortFieldCodes[i], id);
            // A header matching the saved selection keeps the current field and order when setup
            // runs again.
            if (id == currentSortIndex) {
                orderByIndex.put(id, sortOrder);
                fieldByIndex.put(id, sortField);
                tatv.setArrow(getArrowDrawable(sortOrder, true), "right");
                tatv.setTextColor(selectedColor);
                continue;

            }

            // Other headers start descending, so a first click sorts descending.
            orderByIndex.put(id, "D");
            fieldByIndex.put(id, sortFieldCodes[i]);

            tatv.setArrow(normalArrow, "right");
            tatv.setTextColor(textColor);

        }
        sortPopup = new SortByFieldPopupWindow(sortNames, true);
        // With no selected header the default is field "37" descending; -2 from setFieldAndOrder
        // keeps the caller's values.
        if (currentSortIndex == -1) {
            sortField = "37";
            sortOrder = "D";
        }

        sortPopup.setSortFieldOrder(sortField, sortOrder);
        sortPopup.setmCallback(new SortByFieldPopupWindow.OnSortFieldChangeListener() {
            @Override
            public void changeSortField(String sortField_, String sortOrder_) {
                // Empty choices are ignored and leave all state unchanged.
                if (TextUtils.isEmpty(sortField_)) return;
                previousSortIndex = currentSortIndex;

                // "myOrder" clears the header selection but leaves sortField and sortOrder as they
                // were.
                if (sortField_.equals("myOrder")) {
                    currentSortIndex = -1;
                } else {
                    if (indexByField.containsKey(sortField_)) {
                        currentSortIndex = indexByField.get(sortField_);
                    } else {
                        // A field with no header gets 0. No view is highlighted unless some header
                        // id is 0, but changeIconAndTitle shows the order icon.
                        currentSortIndex = 0;
                    }
                    sortField = sortField_;
                    sortOrder = sortOrder_;
                }

                changeArrow(currentSortIndex, previousSortIndex);
                changeIconAndTitle();
                performRequest(false);

            }
        });
        changeIconAndTitle();
    }

    /**
     * Change the arrow drawable according to the sort parameters.
     *
     * @param currentIndex  The current TitleArrowTextView resource id.
     * @param previousIndex The previous TitleArrowTextView resource id.
     */
    public void changeArrow(int currentIndex, int previousIndex) {
        // Missing ids give null and are skipped. The reset comes before the highlight, so when
        // both ids are the same header it ends up selected.
        TitleArrowTextView current = viewByIndex.get(currentIndex);
        TitleArrowTextView previous = viewByIndex.get(previousIndex);
        if (previous != null) {
            previous.setArrow(normalArrow, "right");
            previous.setTextColor(textColor);
        }
        if (current != null) {
            current.setArrow(getArrowDrawable(sortOrder, true), "right");
            current.setTextColor(selectedColor);
        }
    }

    private Drawable getArrowDrawable(String order, boolean isSelected) {
        // Any order other than "A", null included, gives the descending arrow.
        if ("A".equals(order)) return isSelected ? ascArrow : normalArrow;
        return isSelected ? descArrow : normalArrow;
    }

    public void changeIconAndTitle() {
        if (titleTexts != null) {
            // Needs sortPopup, so call this only after findTitleAndSetClick.
            titleTexts[1] = AppUtils.getString(R.string.com_talrotia_more_sort) + ":" + sortPopup.getNameString();
            // Without a selected header (-1 or -2) the icon is descending; an order that is
            // neither "A" nor "D" leaves it unchanged.
            if (currentSortIndex < 0) {
                titleIcons[1] = R.drawable.com_talrotia_desc;
            } else {
                if (sortOrder.equals("A"))
                    titleIcons[1] = R.drawable.com_talrotia_asc;
                else if (sortOrder.equals("D"))
                    titleIcons[1] = R.drawable.com_talrotia_desc;
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dismisses a popup that is still open so it does not outlive the fragment's view.
        if (sortPopup != null && sortPopup.isShowing()) {
            sortPopup.dismiss();
        }
    }

    /**
     * Reset all the arrow drawables to normal.
     */
    public void resetArrow() {
        for (int i = 0, len = titleViewIds.length; i < len; i++) {
            int id = titleViewIds[i];
            TitleArrowTextView current = viewByIndex.get(id);
            if (current != null) {
                current.setArrow(normalArrow, "right");
                current.setTextColor(textColor);
            }
        }
    }

    /**
     * Set the sort field and order by code.
     *
     * @param field The field code for sort
     * @param order The sort order "A" for ascending and "D" for descending
     */
    public void setFieldAndOrder(String field, String order) {
        sortField = field;
        sortOrder = order;
        // Only sets state, with no repaint; -2 stops a later findTitleAndSetClick from applying
        // the "37" default.
        currentSortIndex = -2;
    }

    /**
     * Adapter for click listeners.
     */
    class SortTitleClickListener implements View.OnClickListener {
        private int index;

        public SortTitleClickListener(int index) {
            this.index = index;
        }

        @Override
        public void onClick(View v) {
            previousSortIndex = currentSortIndex;
            currentSortIndex = index;

            // Example: the first click on header X takes X's stored order, "D" on first use; a
            // second click flips it to "A" and stores it for X.
            if (currentSortIndex != previousSortIndex) {
                sortField = fieldByIndex.get(currentSortIndex);
                sortOrder = orderByIndex.get(currentSortIndex);
            } else {
                sortOrder = sortOrder.equals("A") ? "D" : "A";
                orderByIndex.put(currentSortIndex, sortOrder);
            }
            changeArrow(currentSortIndex, previousSortIndex);

            if (sortPopup != null) {
                sortPopup.setSortFieldOrder(sortField, sortOrder);
            }

            // Requests before refreshing the title, while the popup path refreshes the title
            // first.
            performRequest(false);
            changeIconAndTitle();
        }


    }
}
