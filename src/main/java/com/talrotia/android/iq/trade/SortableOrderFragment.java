/*
 * Manages the sortable column headers and the sort-by popup for a list fragment.
 * findTitleAndSetClick must run first: it chooses the columns for the list type, reads the theme
 * drawables and colours, wires header clicks, builds the popup, and applies the starting sort.
 * Header taps and popup choices both update the shared sortIndex, sortField and currentOrder, and
 * keep the header arrows, the popup selection, and the "more sort" title and icon in step. A
 * header tap then calls sendSortRequest, while a popup choice calls performRequest(false). The
 * field "tradeMyOrder" is the default ordering: it has no header (sortIndex -1) and keeps its own
 * direction in lastOrder.
 */
package com.talrotia.android.iq.trade;

import android.app.Dialog;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;

import com.talrotia.centaline.android.R;
import com.talrotia.library.components.SortByFieldPopupWindow;
import com.talrotia.library.components.TitleArrowTextView;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.external.utils.SettingLibHelper;

import java.util.HashMap;
import java.util.Map;

public abstract class SortableOrderFragment extends BaseListFragment{

	public static String defaultSortOrder = "A";
	public static String defaultSortField = "tradeMyOrder";
	public static String initialSortOrder = "A";
	public static String initialSortField = "tradeMyOrder";
	public static String fallbackSortOrder = "A";
	public static String fallbackSortField = "tradeMyOrder";
	
	/**
	 * Keyed by header view id: titleOrders holds the direction a header uses when it is next
	 * selected, and titleFields holds the sort key it sends.
	 */
	private SparseArray<String> titleOrders = new SparseArray<String>();
	private SparseArray<String> titleFields = new SparseArray<String>();
	private SparseArray<TitleArrowTextView> titleViews = new SparseArray<TitleArrowTextView>();
	private Drawable ascDrawable,descDrawable,sortingNormalDrawable;
	private int headerTextColor,selectedColor;
	public int[] titleIds;
	private String[] fieldKeys;
	private final String ascOrder = "A", descOrder = "D";
	
	SortByFieldPopupWindow sortPopup;
	protected Map<String, Integer> fieldIndexMap = new HashMap<String, Integer>();
	/**
	 * currentOrder is the direction of the column sort and lastOrder the direction of the default
	 * "tradeMyOrder" sort, kept apart so that returning to the default restores its own direction.
	 */
	public String currentOrder = "D", lastOrder = "D";
	public String sortField = "1";
	String[] sortFieldNames;
	/**
	 * sortIndex holds the view id of the selected header, or -1 for the default ordering;
	 * previousIndex keeps the earlier value so that header's arrow can be reset.
	 */
	protected int sortIndex = -1, previousIndex = R.id.code;
	
	/**
	 * iconIds[1] is the direction icon and titles[0] the "more sort" label; changeIconAndTitle
	 * rewrites both.
	 */
	int[] iconIds = {R.drawable.com_talrotia_icon_edit, R.drawable.com_talrotia_desc};
	String[] titles = {
			AuxiliaryUtil.getString(R.string.com_talrotia_more_sort),
	};
	public abstract void sendSortRequest();

	/**
	 * For example, "stock_code" with "A" in a type 2 list sets sortIndex to R.id.code and
	 * currentOrder to "A". "tradeMyOrder" sets sortIndex to -1 and changes only lastOrder. A field
	 * with no header sets sortIndex to 0, which no resource id equals, so no header is
	 * highlighted.
	 */
	private void changeFieldAndOrder(String field, String order) {
		previousIndex = sortIndex;

		if (field.equals("tradeMyOrder")) {
			sortIndex = -1;
			sortField = field;
			lastOrder = order;
		} else {
			if (fieldIndexMap.containsKey(field)){
				sortIndex = fieldIndexMap.get(field);
			}else {
				sortIndex = 0;
			}
			sortField = field;
			currentOrder = order;
		}
		changeArrow(sortIndex, previousIndex);
		if (sortIndex < 0)
			sortPopup.setSortFieldOrder("tradeMyOrder", lastOrder);
		else
			sortPopup.setSortFieldOrder(sortField, currentOrder);
		 
		changeIconAndTitle();
	}

	private void changeIconAndTitle() {
		// Needs sortPopup, so it can only run after findTitleAndSetClick has built the popup.
		titles[0] = AuxiliaryUtil.getString(R.string.com_talrotia_more_sort) + ":" + sortPopup.getNameString();
		// The default ordering always shows the descending icon, whatever lastOrder is.
		if (sortIndex < 0) {
			iconIds[1] = R.drawable.com_talrotia_desc;
		} else {
			if (currentOrder.equals(ascOrder))
				iconIds[1] = R.drawable.com_talrotia_asc;
			else if (currentOrder.equals(descOrder))
				iconIds[1] = R.drawable.com_talrotia_desc;
		}
	}

	/**
	 * @return the arrow drawable for the given sort order and selection state
	 */
	private Drawable arrowDrawable(String sortOrder,boolean isSelected)
	{
		// Any order other than "A" is treated as descending; an unselected header always gets the
		// neutral drawable.
		if("A".equals(sortOrder))
			return isSelected ? ascDrawable : sortingNormalDrawable;
		else
			return isSelected ? descDrawable : sortingNormalDrawable;
	}
	
	/**
	 * Highlights the selected title and resets the previously selected one.
	 */
	public void changeArrow(int sortIndex, int previousIndex)
	{
		// Either lookup can be null, for example for sortIndex -1, and each is guarded separately.
		TitleArrowTextView selectTitle = titleViews.get(sortIndex);
		TitleArrowTextView unselectTitle = titleViews.get(previousIndex);
		if(unselectTitle!= null)
		{
			unselectTitle.setArrow(sortingNormalDrawable, "right");
			unselectTitle.setTextColor(headerTextColor);
		}
		if(selectTitle!=null)
		{
			Drawable drawable = arrowDrawable(currentOrder, true);
			// arrowDrawable returns the field itself, so this tints the stored asc or desc
			// drawable, not a copy.
			drawable.setTint(selectedColor);

			selectTitle.setArrow(drawable, "right");
			selectTitle.setTextColor(selectedColor);
		}
	}
	/**
	 * clear the listener for sorttitle
	 */
	public void clearListenerForTitle(View v)
	{
		// Removes the click listener from every registered header; the view argument is not used.
		for(int i:titleIds)
		{
			titleViews.get(i).setOnClickListener(null);
		}
	}
	/**
	 * Finds the sortable titles for the given list type and sets their click listeners.
	 */
	public void findTitleAndSetClick(int type, View v, String sortField, String sortOrder) {
		this.sortField = sortField;
		this.currentOrder = sortOrder;
		int[] ids = new int[]{
				R.attr.com_talrotia_asc,
				R.attr.com_talrotia_desc,
				R.attr.com_talrotia_sorting_normal,
				R.attr.com_talrotia_field_header_txt,
				R.attr.com_talrotia_sort_selected_color,
		};
		TypedArray a = AuxiliaryUtil.getCurActivity().obtainStyledAttributes(ids);
		ascDrawable = a.getDrawable(0);
		descDrawable = a.getDrawable(1);
		sortingNormalDrawable = a.getDrawable(2);
		headerTextColor = a.getColor(3, Color.WHITE);
		selectedColor = a.getColor(4, Color.WHITE);
		// LightingColorFilter multiplies each colour channel by headerTextColor and adds nothing,
		// so the neutral arrow takes on the header text colour.
		sortingNormalDrawable.setColorFilter(new LightingColorFilter(headerTextColor, 0));
		a.recycle();

		// Types 1 and 4 use the same columns. In every case sortFieldNames is "tradeMyOrder"
		// followed by fieldKeys, which is why the name key sits one index later there.
		if (type == 3) {
			titleIds = new int[] { R.id.buy_sell, R.id.name, R.id.code, R.id.quantity, R.id.exe_price, R.id.order_time };
			fieldKeys = new String[] { "buy_sell", "stock_name", "stock_code", "Quantity", "exe_price", "exe_time" };
			sortFieldNames = new String[] { "tradeMyOrder", "buy_sell", "stock_name", "stock_code", "Quantity", "exe_price", "exe_time" };
		} else if (type == 2) {
			titleIds = new int[] { R.id.code, R.id.name, R.id.nominal, R.id.currency, R.id.onhand, R.id.marketvalue };
			fieldKeys = new String[] { "stock_code", "stock_name", "stock_nominal", "currency", "stock_on_hand", "market_val" };
			sortFieldNames = new String[] { "tradeMyOrder", "stock_code", "stock_name", "stock_nominal", "currency", "stock_on_hand", "market_val" };
		} else if (type == 1) {
			titleIds = new int[] { R.id.buy_sell, R.id.status, R.id.name,  R.id.code, R.id.quantity, R.id.exe_price, R.id.trade, R.id.exe_time };
			fieldKeys = new String[] { "buy_sell", "order_status", "stock_name", "stock_code", "Quantity", "exe_price", "trade", "exe" };
			sortFieldNames = new String[] { "tradeMyOrder", "buy_sell", "order_status", "stock_name", "stock_code", "Quantity", "exe_price", "trade", "exe" };
		}
		else if(type ==4){
			titleIds = new int[]{R.id.buy_sell,R.id.status,R.id.name,R.id.code,R.id.quantity,R.id.exe_price,R.id.trade,R.id.exe_time};
			fieldKeys = new String[]{"buy_sell","order_status","stock_name","stock_code","Quantity","exe_price","trade","exe"};
			sortFieldNames = new String[]{"tradeMyOrder","buy_sell","order_status","stock_name","stock_code","Quantity","exe_price","trade","exe"};
		}
		// The key of the name column is replaced by the language-dependent name key. It is mirrored
		// one place later in sortFieldNames because of the leading "tradeMyOrder".
		int nameIdx = (type == 1 || type == 4) ? 2 : 1;
		fieldKeys[nameIdx] = getNameSortField();// the name sort field depends on the language
		if (sortFieldNames.length > nameIdx)
			sortFieldNames[nameIdx + 1] = fieldKeys[nameIdx];
		// Each header is resized, given its own click listener, and registered by view id, and its
		// field key is mapped to that id. The header matching sortIndex starts selected with the
		// current field and order; every other header starts at "D" with its own key.
		for (int i = 0, len = titleIds.length; i < len; i++) {
			final int titleId = titleIds[i];
			TitleArrowTextView t = v.findViewById(titleId);
			AuxiliaryUtil.reSizeView(t, 0, 20);
			t.setOnClickListener(new SortTitleClickListener(titleId));
			titleViews.put(titleId, t);
			fieldIndexMap.put(fieldKeys[i], titleId);
			if (titleId == sortIndex) {
				titleOrders.put(titleId, this.currentOrder);
				titleFields.put(titleId, this.sortField);
				t.setArrow(arrowDrawable(this.currentOrder, true), "right");
				t.setTextColor(selectedColor);
			} else {
				titleOrders.put(titleId, "D");
				titleFields.put(titleId, fieldKeys[i]);
				t.setArrow(sortingNormalDrawable, "right");
				t.setTextColor(headerTextColor);
			}
		}
		// The popup lists every sort field, including the default; an empty field from its
		// callback is ignored.
		sortPopup = new SortByFieldPopupWindow(sortFieldNames, true);
		sortPopup.setmCallback(new SortByFieldPopupWindow.OnSortFieldChangeListener() {
			
			@Override
			public void changeSortField(String sortField, String sortOrder) {
				if(TextUtils.isEmpty(sortField))
					return;
				changeFieldAndOrder(sortField, sortOrder);
				performRequest(false);
			}
		});
		// The starting sort goes through changeFieldAndOrder so the arrows, popup and title agree.
		// For the default ordering, lastOrder is used rather than the order passed in.
		if ("tradeMyOrder".equals(this.sortField))
			changeFieldAndOrder(this.sortField, lastOrder);
		else
			changeFieldAndOrder(this.sortField, this.currentOrder);
	}

	/**
	 * SortTitleClickListener Title click listener 
	 */
	class SortTitleClickListener implements android.view.View.OnClickListener
	{
		private int titleId;

		public SortTitleClickListener(int titleId)
		{
			this.titleId=titleId;
		}

		@Override
		public void onClick(View v)
		{
			previousIndex = sortIndex;
			sortIndex = titleId;
			if(sortIndex!=previousIndex)
			{
				//use new sortfield and sortorder
				sortField = titleFields.get(sortIndex);
				currentOrder = titleOrders.get(sortIndex);
			}
			else
			{
				//sortfield is same ,change order
				currentOrder = currentOrder.equals(ascOrder) ? descOrder : ascOrder;
				titleOrders.put(sortIndex,currentOrder);
			}
			
			//change selected arrow;
			changeArrow(sortIndex, previousIndex);
			// The popup exists only after findTitleAndSetClick, so a tap before that updates the
			// arrows but not the popup or title.
			if(sortPopup!=null)
			{
				sortPopup.setSortFieldOrder(sortField, currentOrder);
				changeIconAndTitle();
			}
			sendSortRequest();
		}
		
	}

	/**
	 * Returns "2" when the language is TC, "3" when it is SC, and "4" for any other language;
	 * findTitleAndSetClick uses this as the name column's sort key.
	 */
	public String getNameSortField() {
		return SettingLibHelper.checkLan(SettingLibHelper.TC) ? "2" : SettingLibHelper.checkLan(SettingLibHelper.SC) ? "3" : "4";
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The popup is a Dialog, so an open popup is dismissed when the fragment's view is
		// destroyed.
		Dialog popup = this.sortPopup;
		if (popup != null && popup.isShowing()) {
			this.sortPopup.dismiss();
		}
	}
}
