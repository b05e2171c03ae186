/*
 * Drives list-header sorting where several header views can share one field code, and keeps it in
 * step with a sort popup. findTitleAndSetClick loads theme arrows and colours, groups header view
 * ids by field code in indexesByField, and builds the popup. selectedIndexes then points at the
 * group list of the active field, or is null after a "myOrder" choice. Header clicks and popup
 * choices update sortField, sortOrder and that list, then repaint the old and new groups through
 * changeArrow, refresh slot 1 of the static titleTexts/titleIcons, and call onTitleSortClick.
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class MultiFieldSortableTitleFragment extends BaseMultiSortableFragment {

    /**
     * Static and shared by all instances; changeIconAndTitle writes index 1 of both arrays, so
     * when titleTexts is non-null both need at least two entries.
     */
    public static String[] titleTexts;
    public static int[] titleIcons;
    public String[] sortNames = new String[]{};
    protected final String ascValue = "A";
    protected final String descValue = "D";
    public String sortOrder = descValue;
    public String sortField = "1";

    public String previousSortField = "1";
    public SortByFieldPopupWindow sortPopup;
    /**
     * The header at titleViewIds[i] sorts by sortFieldCodes[i], so this array must be at least as
     * long as titleViewIds; equal codes put headers in one group.
     */
    protected String[] sortFieldCodes = new String[]{"1", "2", "34", "40", "36"};
    private Drawable ascArrow;
    private Drawable descArrow;
    protected Drawable normalArrow;
    protected int textColor;
    private int selectedColor;

    private SparseArray<String> orderByIndex = new SparseArray<>();
    protected SparseArray<String> fieldByIndex = new SparseArray<>();
    private SparseArray<TitleArrowTextView> viewByIndex = new SparseArray<>();
    public int[] titleViewIds;
    /**
     * The list object stored in indexesByField for the active field, so onClick can compare by
     * reference; null means no header group is selected.
     */
    protected ArrayList<Integer> selectedIndexes;
    protected ArrayList<Integer> previousIndexes;
    /**
     * Field code to every header view id that sorts by it, in titleViewIds order.
     */
    protected Map<String, ArrayList<Integer>> indexesByField = new HashMap<>();
    /**
     * Passed to the popup constructor; only the three-argument overload sets it, and the value is
     * kept for later setup calls.
     */
    private boolean showAllOption = false;

    /**
     * Find the views in header and set the click listener.
     *
     * @param rootView The view contains the TitleArrowTextView.
     */
    public void findTitleAndSetClick(View rootView) {
        // Defaults to field "37" and keeps the current showAllOption.
        findTitleAndSetClick(rootView, "37");
    }

    public void findTitleAndSetClick(View rootView, String defSortField, boolean showAllOption) {
        this.showAllOption = showAllOption;
        findTitleAndSetClick(rootView, defSortField);
    }

    public void findTitleAndSetClick(View rootView, String defSortField) {
        // The getDrawable/getColor indexes 0 to 4 follow the order of this attribute array;
        // missing colours fall back to white.
        TypedArray ta = AppUtils.mainActivity.obtainStyledAttributes(new int[]{R.attr.com_talrotia_asc, R.attr.com_talrotia_desc,
                R.attr.com_talrotia_sorting_normal, R.attr.com_talrotia_field_header_txt, R.attr.com_talrotia_sort_selected_color});
        ascArrow = ta.getDrawable(0);
        descArrow = ta.getDrawable(1);
        normalArrow = ta.getDrawable(2);
        textColor = ta.getColor(3, Color.WHITE);
        selectedColor = ta.getColor(4, Color.WHITE);
        ta.recycle();
        // Tints the normal arrow with the header text colour so unselected arrows match unselected
        // text.
        normalArrow.setColorFilter(new LightingColorFilter(textColor, 0));
        // Rewritten only while still "2", so a subclass that already set its own code keeps it.
        // Otherwise checkLan(TC) gives "2", checkLan(SC) gives "3", and anything else gives "4".
        if (sortFieldCodes.length > 1 && "2".equals(sortFieldCodes[1])) {
            sortFieldCodes[1] = SettingLibHelper.checkLan(SettingLibHelper.TC) ? "2" : SettingLibHelper.checkLan(SettingLibHelper.SC) ? "3" : "4";
        }
        if (sortNames.length > 1 && sortNames[1].equals("2")) {
            sortNames[1] = sortFieldCodes[1];
        }


        for (int i = 0, len = titleViewIds.length; i < len; i++) {
            int id = titleViewIds[i];
            TitleArrowTextView tatv = (TitleArrowTextView) rootView.findViewById(id);
            tatv.setOnClickListener(new MultiSortTitleClickListener(id));
            viewByIndex.put(id, tatv);
            // Builds one list per code. Example: codes {"1","2","1"} for ids A, B, C give "1" →
            // [A, C] and "2" → [B].
            if (indexesByField.get(sortFieldCodes[i]) == null) {
                indexesByField.put(sortFieldCodes[i], new ArrayList<Integer>());
            }
            indexesByField.get(sortFieldCodes[i]).add(id);
            // Headers in the saved selection keep the current field and order; on a first call
            // selectedIndexes is still null, so every header starts normal.
            if (selectedIndexes != null && selectedIndexes.contains(id)) {
                orderByIndex.put(id, sortOrder);
                fieldByIndex.put(id, sortField);
                tatv.setArrow(getArrowDrawable(sortOrder, true), "right");
                tatv.setTextColor(selectedColor);
                continue;
            }

            orderByIndex.put(id, descValue);
            fieldByIndex.put(id, sortFieldCodes[i]);

            tatv.setArrow(normalArrow, "right");
            tatv.setTextColor(textColor);
        }
        sortPopup = new SortByFieldPopupWindow(sortNames, true, showAllOption);
        // Runs after the loop, so on a first call the default field's headers are not highlighted
        // here, and sortOrder is left as it is. If no header has defSortField, the list stays null
        // and the default applies again on the next setup call.
        if (selectedIndexes == null) {
            sortField = defSortField;
            selectedIndexes = indexesByField.get(sortField);
        }

        sortPopup.setSortFieldOrder(sortField, sortOrder);
        sortPopup.setmCallback(new SortByFieldPopupWindow.OnSortFieldChangeListener() {
            @Override
            public void changeSortField(String sortField_, String sortOrder_) {
                // Empty choices are ignored and leave all state unchanged.
                if (TextUtils.isEmpty(sortField_)) return;
                previousIndexes = selectedIndexes;

                // "myOrder" clears the selection but leaves sortField and sortOrder as they were,
                // so changeIconAndTitle shows the descending icon.
                if (sortField_.equals("myOrder")) {
                    selectedIndexes = null;
                } else {
                    if (indexesByField.containsKey(sortField_)) {
                        selectedIndexes = indexesByField.get(sortField_);
                    } else {
                        // An unknown field gets an empty list, so no header is highlighted, but
                        // the list is non-null and changeIconAndTitle shows the order icon.
                        selectedIndexes = new ArrayList<>();
                    }
                    previousSortField = sortField;
                    sortField = sortField_;
                    sortOrder = sortOrder_;
                }
                changeArrow(selectedIndexes, previousIndexes);
                changeIconAndTitle();
                onTitleSortClick();

            }
        });
        changeIconAndTitle();

    }

    /**
     * Change the arrow drawable according to the sort parameters.
     *
     * @param selectedIndexes  The current TitleArrowTextView resource ids.
     * @param previousIndexes The previous TitleArrowTextView resource ids.
     */
    public void changeArrow(List<Integer> selectedIndexes, List<Integer> previousIndexes) {
        // Unknown ids are skipped. Previous headers are reset before the new ones are painted, so
        // a header in both lists ends up selected.
        if (previousIndexes != null) {
            for (int index : previousIndexes) {
                TitleArrowTextView previous = viewByIndex.get(index);
                if (previous != null) {
                    previous.setArrow(normalArrow, "right");
                    previous.setTextColor(textColor);
                }
            }
        }
        if (selectedIndexes != null) {
            for (int index : selectedIndexes) {
                TitleArrowTextView current = viewByIndex.get(index);
                if (current != null) {
                    current.setArrow(getArrowDrawable(sortOrder, true), "right");
                    current.setTextColor(selectedColor);
                }
            }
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
            // A null selection shows the descending icon; an order that is neither "A" nor "D"
            // leaves the icon unchanged.
            if (selectedIndexes == null) {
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
        // Sets only field and order; selectedIndexes and arrows are left unchanged, and the setup
        // default still applies while selectedIndexes is null.
        sortField = field;
        sortOrder = order;
    }

    /**
     * Adapter for click listeners.
     */
    class MultiSortTitleClickListener implements View.OnClickListener {
        private int index;

        public MultiSortTitleClickListener(int index) {
            this.index = index;
        }

        @Override
        public void onClick(View v) {
            previousIndexes = selectedIndexes;
            // fieldByIndex gives this header's own code, or the field that was active when setup
            // marked it selected, so every header in one group yields the same list.
            selectedIndexes = indexesByField.get(fieldByIndex.get(index));
            previousSortField = sortField;

            // Reference comparison: the same list object means the same field group, so the click
            // flips the order. With "1" → [A, C], clicking A and then C turns "D" into "A".
            if (selectedIndexes != previousIndexes) {
                sortField = fieldByIndex.get(index);
                sortOrder = orderByIndex.get(index);
            } else {
                sortOrder = sortOrder.equals(ascValue) ? descValue : ascValue;
                // Only the clicked header stores the flipped order; other headers in its group
                // keep their own stored order.
                orderByIndex.put(index, sortOrder);
            }
            changeArrow(selectedIndexes, previousIndexes);

            // The popup shows the field and order picked by the header click.
            if (sortPopup != null) {
                sortPopup.setSortFieldOrder(sortField, sortOrder);
            }

            onTitleSortClick();
            changeIconAndTitle();
        }


    }
}
