/*
 * Draws a row of sortable column titles and keeps them, a sort popup and the fields sortField and
 * sortOrder in step. findTitleAndSetClick must run first: it loads the arrow drawables and
 * colours, registers each title view under its view id and builds the popup. A title click or a
 * popup choice changes the field and order, calls changeArrow to repaint the old and new titles
 * and relabel the shared WatchlistFragment.editButton, then calls performRequest(false). The field
 * "myOrder" means no title is selected, shown by index -1.
 */
package watchlist;

import android.content.res.TypedArray;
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

public abstract class SortableListFragment extends QuoteListFragment {
	/**
	 * Holds the view id of the highlighted title, not a position; -1 means the "myOrder" order
	 * with no title highlighted.
	 */
	protected int currentSortIndex = -1;
	protected int previousSortIndex = R.id.code;
	private final String ascOrder = "A";
	private final String descOrder = "D";
	public String sortOrder = "D";
	public String sortField = "1";
	private int selectedTextColor, normalTextColor;
	public int[] sortableTitleIds;
	private Drawable ascArrow, descArrow, normalArrow;
	String[] sortFieldCodes = {"1","2","34","40","36","37","38"};
	SortByFieldPopupWindow sortPopup;

	/**
	 * Field code per title, in the same order as sortableTitleIds, so position i in both arrays is
	 * the same column.
	 */
	private String[] currentSortCodes = {"1","2","34","40","36"};
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Dismissing here keeps the popup from staying on screen after this fragment's views are
		// destroyed.
		if (sortPopup != null && sortPopup.isShowing()) {
			sortPopup.dismiss();
		}
	}

	/**
	 * These three are keyed by title view id: the last order used on each title, the field it
	 * sorts by, and its view. titleIndexByField is the reverse map from field code to view id.
	 */
	private SparseArray<String> orderByTitleId = new SparseArray<String>();
	private SparseArray<String> fieldByTitleId = new SparseArray<String>();
	private SparseArray<TitleArrowTextView> arrowViewByTitleId = new SparseArray<TitleArrowTextView>();
	protected Map<String, Integer> titleIndexByField = new HashMap<String, Integer>();

	/**
	 * Any order other than "A" counts as descending; withArrow false gives the neutral arrow
	 * whatever the order.
	 */
	private Drawable getDrawableFrom(String order, boolean withArrow) {
		if(ascOrder.equals(order)){
			return withArrow?ascArrow:normalArrow;
		}else{
			return withArrow?descArrow:normalArrow;
		}
	}
	/**
	 * Change the arrow, called when selected index change.
	 */
	public void changeArrow(int newIdx, int oldIdx) {
		// An id with no registered view, such as -1, is skipped.
		TitleArrowTextView currentTV = arrowViewByTitleId.get(newIdx);
		TitleArrowTextView previousTV = arrowViewByTitleId.get(oldIdx);
		if (previousTV != null) {
			previousTV.setArrow(normalArrow, "right");
			previousTV.setTextColor(normalTextColor);
		}
		if (currentTV != null) {
			currentTV.setArrow(getDrawableFrom(sortOrder, true), "right");
			currentTV.setTextColor(selectedTextColor);
		}
		if (sortPopup != null){
			if(newIdx<0){
				sortPopup.setSortFieldOrder("myOrder", "");
				WatchlistFragment.editButton.setText(AppUtils.getString(R.string.com_talrotia_more_edit));
			}else{
				sortPopup.setSortFieldOrder(this.sortField, this.sortOrder);
				WatchlistFragment.editButton.setText(AppUtils.getString(R.string.com_talrotia_cancel_order));
			}
		}
	}

	protected void changeFieldAndOrder(String sortField, String sortOrder) {
		previousSortIndex = currentSortIndex;
		// For "myOrder" the stored sortOrder is left as it was. A popup-only code with no title,
		// such as "37" or "38", falls back to index 0, which highlights a title only if a view is
		// registered under key 0.
		if (sortField.equals("myOrder")) {
			currentSortIndex = -1;
			this.sortField = sortField;
		} else {
			if(titleIndexByField.containsKey(sortField))currentSortIndex = titleIndexByField.get(sortField);
			else currentSortIndex = 0;
			this.sortField = sortField;
			this.sortOrder = sortOrder;
		}
		changeArrow(currentSortIndex, previousSortIndex);
	}

	private class TitleClickListener implements View.OnClickListener {
		private int titleId;

		TitleClickListener(int titleId) {
			this.titleId = titleId;
		}

		@Override
		public void onClick(View v) {
			// A different title brings back its remembered field and order; clicking the selected
			// title again flips the order and remembers it, e.g. code shown D, next click A, next
			// D.
			previousSortIndex = currentSortIndex;
			currentSortIndex = titleId;
			if (currentSortIndex != previousSortIndex) {
				sortField = fieldByTitleId.get(currentSortIndex);
				sortOrder = orderByTitleId.get(currentSortIndex);
			} else {
				sortOrder = sortOrder.equals(ascOrder) ? descOrder : ascOrder;
				orderByTitleId.put(currentSortIndex, sortOrder);
			}
			changeArrow(currentSortIndex, previousSortIndex);
			if (sortPopup != null) sortPopup.setSortFieldOrder(sortField, sortOrder);
			quitEditMode();
			performRequest(false);
			WatchlistFragment.editButton.setText(AppUtils.getString(R.string.com_talrotia_cancel_order));
		}
	}

	public void findTitleAndSetClick(View rootView, String defaultField, String defaultOrder) {
		sortField = defaultField;
		sortOrder = defaultOrder;
		TypedArray a = AppUtils.mainActivity.obtainStyledAttributes(new int[]{R.attr.com_talrotia_asc, R.attr.com_talrotia_desc, R.attr.com_talrotia_sorting_normal, R.attr.com_talrotia_field_header_txt, R.attr.com_talrotia_sort_selected_color});
		ascArrow = a.getDrawable(0);
		descArrow = a.getDrawable(1);
		normalArrow = a.getDrawable(2);
    	normalTextColor = a.getColor(3, -1);
		selectedTextColor=a.getColor(4, -1);
    	a.recycle();
    	normalArrow.setColorFilter(new LightingColorFilter(normalTextColor, 0));
		sortableTitleIds = new int[] {R.id.code, R.id.name, R.id.nominal, R.id.change, R.id.changePer};
		// Name column code: realtime uses "4"; otherwise "2" for TC, "3" for SC, "4" for any other
		// language. sortFieldCodes[1] is then copied from it so the popup and the title agree.
		if(isRealtime) currentSortCodes = new String[]{"1","4","34","40","36"};
		else {
			currentSortCodes[1] = SettingLibHelper.checkLan(SettingLibHelper.TC)?"2":(SettingLibHelper.checkLan(SettingLibHelper.SC)?"3":"4");
		}
		if(sortFieldCodes.length>1)sortFieldCodes[1] = currentSortCodes[1];
		for (int i = 0, iEnd = sortableTitleIds.length; i < iEnd; i++) {
			int id = sortableTitleIds[i];
			TitleArrowTextView textView = (TitleArrowTextView) rootView.findViewById(id);
			textView.setOnClickListener(new TitleClickListener(id));
			arrowViewByTitleId.put(id, textView);
			titleIndexByField.put(currentSortCodes[i], id);
			// Only a title whose id already equals currentSortIndex starts with the default order;
			// each other title starts descending with its own field code.
			if (id == currentSortIndex) {
				orderByTitleId.put(id, sortOrder);
				fieldByTitleId.put(id, sortField);
				textView.setArrow(getDrawableFrom(sortOrder, true), "right");
				textView.setTextColor(selectedTextColor);
			} else {
				orderByTitleId.put(id, descOrder);
				fieldByTitleId.put(id, currentSortCodes[i]);
				textView.setArrow(normalArrow, "right");
				textView.setTextColor(normalTextColor);
			}
		}
		sortPopup = new SortByFieldPopupWindow(sortFieldCodes,true);
		sortPopup.setmCallback(new SortByFieldPopupWindow.OnSortFieldChangeListener() {
			@Override
			public void changeSortField(String sortField, String sortOrder) {
				// An empty field from the popup changes nothing and sends no request.
				if (TextUtils.isEmpty(sortField)) return;
				quitEditMode();
				changeFieldAndOrder(sortField, sortOrder);
				performRequest(false);
			}
		});
		if("myOrder".equals(sortField)) changeFieldAndOrder(sortField, "");
		else changeFieldAndOrder(sortField, sortOrder);
	}

	/**
	 * Clear the title view's touch listener, can be called after
	 * findTitleAndSetClick(rootView).
	 */
	public void clearListenerForTitle() {
		// sortableTitleIds is only set by findTitleAndSetClick, so that must have run first.
		for (int id : sortableTitleIds) {
			TitleArrowTextView tv = arrowViewByTitleId.get(id);
			tv.setOnClickListener(null);
		}
	}
	public void reset() {
		changeFieldAndOrder("myOrder", "");
		performRequest(false);
	}
}
