/*
 * Drives a list header whose title views act as sort buttons and keeps it in step with a sort
 * popup. findTitleAndSetClick must run first. It loads arrow drawables and colours from the
 * activity theme, maps each header view id to its field code, stored order and view, and creates
 * the popup. Header clicks and popup choices both update the shared sortField, sortOrder and
 * currentSortIndex, then repaint arrows through changeArrow, refresh slot 1 of the static
 * titleTexts/titleIcons, and call onTitleSortClick. currentSortIndex holds a header view id, -1
 * after a "myOrder" choice, or -2 after setFieldAndOrder.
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

public abstract class IndexedSortableTitleFragment extends BaseIndexedSortableFragment {

    /**
     * Static, so every instance of every subclass shares it. changeIconAndTitle writes only index
     * 1, so when this is non-null it needs at least two entries, and titleIcons must then be
     * non-null with at least two entries too.
     */
    public static String[] titleTexts;

    public static int[] titleIcons;

    /**
     * Labels handed to the popup; an entry of "2" at index 1 is replaced during setup by the
     * language-dependent field code.
     */
    public String[] sortNames = new String[]{};

    protected final String ascValue = "A";
    protected final String descValue = "D";

    public String sortOrder = descValue;

    public String sortField = "1";

    /**
     * Receives the old sortField on every header click and on every popup choice other than
     * "myOrder".
     */
    public String previousSortField = "1";

    public SortByFieldPopupWindow sortPopup;
    /**
     * Field code per header position: the header at titleViewIds[i] sorts by sortFieldCodes[i], so
     * this array must be at least as long as titleViewIds.
     */
    protected String[] sortFieldCodes = new String[]{"1", "2", "34", "40", "36"};
    private Drawable ascArrow;
    private Drawable descArrow;
    private Drawable normalArrow;
    private int textColor;
    private int selectedColor;

    /**
     * These three maps are keyed by header view id, not by position; they hold each header's last
     * order, its field code and its view.
     */
    private SparseArray<String> orderByIndex = new SparseArray<>();
    private SparseArray<String> fieldByIndex = new SparseArray<>();
    private SparseArray<TitleArrowTextView> viewByIndex = new SparseArray<>();
    public int[] titleViewIds;
    /**
     * View id of the highlighted header; -1 means none, -2 is set by setFieldAndOrder, and 0 comes
     * from a popup field that no header maps to.
     */
    protected int currentSortIndex = -1;
    protected int previousSortIndex = -1;
    protected Map<String, Integer> indexByField = new HashMap<>();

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
        // Multiplies the normal arrow's colour channels by the header text colour, so unselected
        // arrows match unselected text.
        normalArrow.setColorFilter(new LightingColorFilter(textColor, 0));
        // Rewritten only while still "2", so a subclass's own code is kept. checkLan(TC) gives "2",
        // checkLan(SC) gives "3", otherwise "4".
        if (sortFieldCodes.length>1 && "2".equals(sortFieldCodes[1])) {
            sortFieldCodes[1] = SettingLibHelper.checkLan(SettingLibHelper.TC) ? "2" : SettingLibHelper.checkLan(SettingLibHelper.SC) ? "3" : "4";
        }
        // Makes a popup entry of "2" follow the same language rule as header 1.
        if (sortNames.length>1 && sortNames[1].equals("2")) {
            sortNames[1] = sortFieldCodes[1];
        }


        for (int i = 0, len = titleViewIds.length; i < len; i++) {
            int id = titleViewIds[i];
            TitleArrowTextView tatv = rootView.findViewById(id);
            tatv.setOnClickListener(new IndexedSortTitleClickListener(id));
            viewByIndex.put(id, tatv);
            // If a later header has the same field code, it overwrites an earlier one here, so a
            // popup choice maps each code to its last header.
            indexByField.put(sortFieldCodes[i], id);
            // A header matching the saved selection keeps the current field and order, so running
            // setup again on a new view restores that state.
            if (id == currentSortIndex) {
                orderByIndex.put(id, sortOrder);
                fieldByIndex.put(id, sortField);
                tatv.setArrow(getArrowDrawable(sortOrder, true), "right");
                tatv.setTextColor(selectedColor);
                continue;

            }

            // Every other header starts descending, so its first click sorts descending.
            orderByIndex.put(id, descValue);
            fieldByIndex.put(id, sortFieldCodes[i]);

            tatv.setArrow(normalArrow, "right");
            tatv.setTextColor(textColor);

        }
        sortPopup = new SortByFieldPopupWindow(sortNames, true);
        // With no selected header the default is field "37" descending; -2 from setFieldAndOrder
        // skips this and keeps the caller's values.
        if (currentSortIndex == -1) {
            sortField = "37";
            sortOrder = descValue;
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
                        // A field with no header gets 0. changeArrow then finds no view for it
                        // unless some header id is 0, while changeIconAndTitle treats 0 as
                        // selected and shows the order icon.
                        currentSortIndex = 0;
                    }

                    previousSortField = sortField;
                    sortField = sortField_;
                    sortOrder = sortOrder_;
                }

                changeArrow(currentSortIndex, previousSortIndex);
                changeIconAndTitle();
                onTitleSortClick();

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
        // SparseArray.get returns null for ids it lacks, such as -1 or -2, so either side may be
        // skipped. The reset comes before the highlight, so when both ids are the same header it
        // ends up selected.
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
        if (ascValue.equals(order)) return isSelected ? ascArrow : normalArrow;
        return isSelected ? descArrow : normalArrow;
    }

    public void changeIconAndTitle() {
        if (titleTexts != null) {
            // Needs sortPopup, so call this only after findTitleAndSetClick; the text is the
            // localised prefix, a colon, and the popup's current name.
            titleTexts[1] = AppUtils.getString(R.string.com_talrotia_more_sort) + ":" + sortPopup.getNameString();
            // Without a selected header (-1 or -2) the icon is descending; an order that is
            // neither "A" nor "D" leaves the icon unchanged.
            if (currentSortIndex < 0) {
                titleIcons[1] = R.drawable.com_talrotia_desc;
            } else {
                if (sortOrder.equals(ascValue))
                    titleIcons[1] = R.drawable.com_talrotia_asc;
                else if (sortOrder.equals(descValue))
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
     * Hook shared by header clicks and popup choices; subclasses can override it to change what a
     * sort change triggers.
     */
    protected void onTitleSortClick() {
        cancelTimer();
        performRequest(false);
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
        // Only sets state, with no repaint. -2 differs from -1, so a later findTitleAndSetClick
        // keeps these values instead of applying the "37" default.
        currentSortIndex = -2;
    }

    /**
     * Adapter for click listeners.
     */
    class IndexedSortTitleClickListener implements View.OnClickListener {
        /**
         * View id of the header this listener is attached to.
         */
        private int index;

        public IndexedSortTitleClickListener(int index) {
            this.index = index;
        }

        @Override
        public void onClick(View v) {
            previousSortIndex = currentSortIndex;
            currentSortIndex = index;
            previousSortField = sortField;

            // Example: the first click on header X takes X's stored order, "D" on first use. A
            // second click flips it to "A" and stores it, so X comes back ascending after another
            // header has been chosen.
            if (currentSortIndex != previousSortIndex) {
                sortField = fieldByIndex.get(currentSortIndex);
                sortOrder = orderByIndex.get(currentSortIndex);
                TitleArrowTextView previous = viewByIndex.get(previousSortIndex);
                if (previous != null) {
                    previous.setArrow(normalArrow, "right");
                    previous.setTextColor(textColor);
                }
            } else {
                sortOrder = sortOrder.equals(ascValue) ? descValue : ascValue;
                orderByIndex.put(currentSortIndex, sortOrder);
            }
            changeArrow(currentSortIndex, previousSortIndex);

            if (sortPopup != null) {
                sortPopup.setSortFieldOrder(sortField, sortOrder);
            }

            onTitleSortClick();
            changeIconAndTitle();
        }


    }
}
