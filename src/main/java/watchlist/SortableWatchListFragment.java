/*
 * Tracks which header column the watchlist is sorted by, and in which direction, and shows that
 * state in a row of header views and a sort popup. findTitleAndSetClick must run first: it reads
 * arrow drawables and colours from the theme, ties each header id to a default field code and
 * builds the popup. A header tap goes through TitleClickListener and a popup pick through
 * changeFieldAndOrder; both update sortField, sortOrder and sortTitleId, restyle headers via
 * changeArrow, call the changePorSort hook and reload with performRequest. The pseudo-field
 * "myOrder", with title id -1, stands for the user's own ordering.
 */
package watchlist;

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

public abstract class SortableWatchListFragment extends BaseFragment2 {
    public String[] sortFields;
    public int[] titleIds;
    public int defaultTitleId = -1;
    public SortByFieldPopupWindow sortPopupWindow;
    public String sortOrder = "D";
    public String sortField = "1";
    protected String lastSortField = "-1";
    protected int sortTitleId = -1;
    protected int lastSortTitleId = R.id.code;
    protected Map<String, Integer> fieldToTitleId = new HashMap<>();
    private final String ASC_ORDER = "A";
    private final String DESC_ORDER = "D";
    /**
     * Parallel to titleIds by index, so header i sorts by defaultSortCodes[i]; index 1 is
     * rewritten in findTitleAndSetClick.
     */
    private String[] defaultSortCodes = new String[]{"1", "2", "34", "40", "36"};
    /**
     * These three maps are keyed by header view id; titleOrders remembers each header's last
     * direction, so returning to a header restores it.
     */
    private SparseArray<String> titleOrders = new SparseArray<String>();
    private SparseArray<String> titleFields = new SparseArray<String>();
    private SparseArray<TitleArrowTextView> titleViews = new SparseArray<TitleArrowTextView>();
    private Drawable ascArrow;
    private Drawable descArrow;
    private Drawable normalArrow;
    private int selectedTextColor;
    private int headerTextColor;

    /**
     * Gives the ascending or descending arrow only when fromAdapter is true, otherwise the neutral
     * arrow; any order other than "A" counts as descending.
     */
    private	Drawable getArrowDrawable(String sortOrder, boolean fromAdapter){
        if (ASC_ORDER.equals(sortOrder)) {
            if (fromAdapter) {
                return ascArrow;
            } else {
                return normalArrow;
            }
        } else {
            if (fromAdapter) {
                return descArrow;
            } else {
                return normalArrow;
            }
        }
    }
    /**
     * Resets the previously sorted header to the neutral arrow and header colour, then highlights
     * the new one; an id with no registered view, such as -1 or 0, is skipped. A negative titleId
     * means "myOrder", so the popup shows it with an empty order and the shared edit button reads
     * as edit; otherwise it reads as cancel-order.
     */
    public void changeArrow(int titleId, int lastSortTitleId) {
        TitleArrowTextView titleView = this.titleViews.get(titleId);
        TitleArrowTextView lastSortView = this.titleViews.get(lastSortTitleId);
        if (lastSortView != null) {
            lastSortView.setArrow(normalArrow, "right");
            lastSortView.setTextColor(headerTextColor);
        }
        if (titleView != null) {
            titleView.setArrow(getArrowDrawable(sortOrder,true), "right");
            titleView.setTextColor(this.selectedTextColor);
        }
        //设置popupwindow中的排序字段、排序
        if(this.sortPopupWindow != null) {
            if(titleId < 0) {
                this.sortPopupWindow.setSortFieldOrder("myOrder", "");
                WatchlistFragment.editButton.setText(AppUtils.getString(R.string.com_talrotia_more_edit));
            } else {
                this.sortPopupWindow.setSortFieldOrder(this.sortField, this.sortOrder);
                WatchlistFragment.editButton.setText(AppUtils.getString(R.string.com_talrotia_cancel_order));
            }
        }
    }

    public void changeFieldAndOrder(String field, String order) {
        // Saves the old title and field before overwriting them, so changeArrow can reset the old
        // header.
        lastSortTitleId = sortTitleId;
        lastSortField = sortField;
        if(field.equals("myOrder")) {
            // For "myOrder" the current sortOrder is left untouched.
            sortTitleId = -1;
            sortField = field;
        } else {
            if(fieldToTitleId.containsKey(field)) {
                sortTitleId = fieldToTitleId.get(field);
            } else {
                // A field with no header maps to 0, so no header is highlighted, but the popup
                // still shows the field because 0 is not negative.
                sortTitleId = 0;
            }
            sortField = field;
            sortOrder = order;
        }
        changeArrow(sortTitleId, lastSortTitleId);
    }
    /**
     * Needs findTitleAndSetClick to have filled titleIds and titleViews first.
     */
    public void clearListenerForTitle() {
        for (int i : titleIds) {
            TitleArrowTextView titleView = this.titleViews.get(i);
            titleView.setOnClickListener(null);
        }
    }

    public void findTitleAndSetClick(View parentView, String sortField, String sortOrder) {
        this.sortField = sortField;
        this.sortOrder = sortOrder;

        // The TypedArray is recycled right after its five values are read, so they must be copied
        // into fields first.
        TypedArray array = AppUtils.mainActivity.obtainStyledAttributes(new int[] {
                R.attr.com_talrotia_asc,
                R.attr.com_talrotia_desc,
                R.attr.com_talrotia_sorting_normal,
                R.attr.com_talrotia_field_header_txt,
                R.attr.com_talrotia_sort_selected_color
        });
        ascArrow = array.getDrawable(0);
        descArrow = array.getDrawable(1);
        normalArrow = array.getDrawable(2);
        headerTextColor = array.getColor(3, Color.WHITE);
        selectedTextColor = array.getColor(4, Color.WHITE);
        array.recycle();

        // Multiplies the neutral arrow's colour by the header text colour (adding 0), tinting it
        // to match the header text.
        normalArrow.setColorFilter(new LightingColorFilter((headerTextColor), 0));


        titleIds =  new int[]  {
                R.id.code,
                R.id.name,
                R.id.nominal,
                R.id.change,
                R.id.changePer
        };
        if(usMode) {
            defaultSortCodes =  new String[]  {
                    "1",
                    "4",
                    "34",
                    "40",
                    "36"
            };
        } else {
            // Language picks the name-column sort code: "2" for TC, "3" for SC, otherwise "4"; US
            // mode always uses "4".
            defaultSortCodes[1] = SettingLibHelper.checkLan(SettingLibHelper.TC)? "2" : SettingLibHelper.checkLan(SettingLibHelper.SC)? "3" : "4";
        }

        // Keeps the popup's second entry matching the name header's code; sortFields must be set
        // before this call.
        if(sortFields.length > 1) {
            sortFields[1] = defaultSortCodes[1];
        }
        int i_size = titleIds.length;
        for (int i = 0; i < i_size; i++) {
            int titleId = titleIds[i];
            TitleArrowTextView titleView = (TitleArrowTextView)parentView.findViewById(titleId);
            titleView.setOnClickListener(new TitleClickListener(titleId));
            titleViews.put(titleId, titleView);
            fieldToTitleId.put(defaultSortCodes[i], titleId);
            // With sortTitleId still at its initial -1, every header starts descending with its
            // default code and the neutral arrow.
            if (titleId != sortTitleId) {
                titleOrders.put(titleId, DESC_ORDER);
                titleFields.put(titleId, defaultSortCodes[i]);
                titleView.setArrow(normalArrow, "right");
                titleView.setTextColor(headerTextColor);
            } else {
                titleOrders.put(titleId, sortOrder);
                titleFields.put(titleId, sortField);
                titleView.setArrow(getArrowDrawable(sortOrder,true),"right");
                titleView.setTextColor(selectedTextColor);
            }
        }

        sortPopupWindow = new SortByFieldPopupWindow(sortFields, true);
        sortPopupWindow.setmCallback(new SortByFieldPopupWindow.OnSortFieldChangeListener() {
            @Override
            public void changeSortField(String sortField, String sortOrder) {
                // Empty selections are ignored; otherwise it leaves edit mode before applying the
                // new sort and reloading.
                if(TextUtils.isEmpty(sortField)) return;
                quitEditMode();
                changeFieldAndOrder(sortField, sortOrder);
                changePorSort(sortField, sortOrder);
                performRequest(false);
            }
        });
        // "myOrder" has no direction, so the popup gets an empty order.
        if("myOrder".equals(this.sortField)) {
            sortPopupWindow.setSortFieldOrder(this.sortField, "");
        } else {
            sortPopupWindow.setSortFieldOrder(this.sortField, this.sortOrder);
        }
    }

    /**
     * Empty hook that subclasses override to react to a new field and order.
     */
    public void changePorSort(String field, String sortOrder){}

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dismisses a showing popup so it does not stay on screen after the fragment's views are
        // gone.
        if(sortPopupWindow != null && sortPopupWindow.isShowing()) {
            sortPopupWindow.dismiss();
        }
    }

    /**
     * Returns to the user's own order and reloads.
     */
    public void reset() {
        changeFieldAndOrder("myOrder","");
        performRequest(false);
    }

    private class TitleClickListener implements View.OnClickListener {
        private int titleId;
        TitleClickListener(int titleId) {
            this.titleId = titleId;
        }

        /**
         * Tapping a different header adopts its remembered field and order (default "D"); tapping
         * the same header flips the order and stores it. Example: the first tap on the change
         * header gives field "40", order "D"; a second tap gives "A".
         */
        @Override
        public void onClick(View v) {
            SortableWatchListFragment.this.lastSortTitleId = sortTitleId;
            if(sortTitleId != titleId) {
                sortTitleId = titleId;
                lastSortField = sortField;
                sortField = titleFields.get(sortTitleId);
                sortOrder = titleOrders.get(sortTitleId);
            } else {
                sortOrder = sortOrder.equals(ASC_ORDER) ? DESC_ORDER : ASC_ORDER;
                titleOrders.put(sortTitleId, sortOrder);
            }
            quitEditMode();
            changeArrow(sortTitleId, lastSortTitleId);
            changePorSort(sortField, sortOrder);
            performRequest(false);
            WatchlistFragment.editButton.setText(AppUtils.getString(R.string.com_talrotia_cancel_order));
        }


    }
}
