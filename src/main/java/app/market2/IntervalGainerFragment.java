/*
 * Shows a sortable quote list with four interval tabs, where each tab puts its own field code into
 * the third header column (index 2) and re-sorts by it descending. The tab choice and the sort
 * state live in static fields, so they are shared across instances and survive onPause/onResume
 * through a static Bundle. Data arrives on one of two paths chosen by isStreaming: streaming sort
 * and quote subscriptions, or polling requests whose results come back through mHandler messages
 * and refreshCallback. A code-list message fills codes, builds the sort structures and starts a
 * SortTask, while quote callbacks feed handleCallback and then handleUI.
 */
package app.market2;

import android.content.res.Configuration;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.talrotia.centaline.android.R;
import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.android.util.ConfigurationUtils;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.MyListViewItemNoMove;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.RefreshContentLibFragment;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.mq.basefragments.BaseMultiSortableFragment;
import com.talrotia.library.mq.basefragments.MultiFieldSortableTitleFragment;
import com.talrotia.library.mq.quote.cnapp.QuoteHelper;
import com.talrotia.library.storage.struct.QuoteQueue;
import com.talrotia.library.storage.struct.QuoteStruct;

import adapter.IntervalGainerAdapter;
import app.model.QuoteData;
import app.request.RequestApi;
import app.request.UrlConstants;
import app.request.UsIndustryRequests;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IntervalGainerFragment extends MultiFieldSortableTitleFragment {

	private View rootView;
	private ViewGroup timeLayout;
	private TransTextView timeText;
	private TransTextView timeText2;
	private int orientation = Configuration.ORIENTATION_PORTRAIT;
	private LinearLayout noDataLayout;
	private IntervalGainerAdapter intervalAdapter;
	private List<TransTextView> tabs;
	private int tabSize, selectedColor, unselectedColor;
	private GradientDrawable selectedDrawable, unselectedDrawable;
	/**
	 * Index i must match tab i (the button labelled intervals[i]) and the column the adapter shows
	 * for setShowWhich(i), so reordering pairs a tab with another field.
	 */
	private String[] tabsField = new String[] { "461", "462", "463", "464" };// PLS
																				// DO
																				// NOT
																				// CHANGE
																				// THIS
																				// ORDER
	private static int selectedTab = 0;
	// sort state kept between pause and resume
	private static Bundle savedState;
	/**
	 * The same four keys are read from the fragment arguments in onCreate and used for the static
	 * savedState bundle.
	 */
	private String selectedIndexesKey = "key1";
	private String previousIndexesKey = "key2";
	private String sortFieldKey = "key3";
	private String sortOrderKey = "key4";

	/**
	 * Drops the saved sort state so the next onResume keeps the current fields instead of
	 * restoring them; the static selectedTab is not reset here.
	 */
	public static void clearBundle() {
		if (savedState != null) {
			savedState.clear();
			savedState = null;
		}
	}

	/**
	 * Must run before the first refreshSortState in onResume, which uses tabs, intervalAdapter and
	 * the column arrays built here.
	 */
	private void initViews() {
		selectedColor = AuxiliaryUtil.getColor(R.color.com_talrotia_sub_section_active_txt);
		unselectedColor = AuxiliaryUtil.getColor(R.color.com_talrotia_sub_section_inactive_txt);
		LinearLayout btnchart = (LinearLayout) rootView.findViewById(R.id.btn_ll);
		// Corner radius of 8 scaled by resize factor and density, e.g. resize 1 and density 2 give
		// 16 px.
		float cr = 8 * AppUtils.getResize() * AppUtils.density;
		selectedDrawable = new GradientDrawable();
		selectedDrawable.setCornerRadius(cr);
		selectedDrawable.setStroke(1, selectedColor);

		unselectedDrawable = new GradientDrawable();
		unselectedDrawable.setCornerRadius(cr);
		unselectedDrawable.setStroke(1, unselectedColor);

		int[] intervals = { 5, 15, 30, 60 };
		int paddingHSpace = (int) (8 * AppUtils.getResize() * AppUtils.density);
		tabSize = intervals.length;
		tabs = new ArrayList<TransTextView>();
		for (int i = 0; i < tabSize; i++) {
			TransTextView btn = new TransTextView(AuxiliaryUtil.getCurActivity(), null);
			// Width 0 with weight 1 makes the four buttons share the row equally.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
			params.setMargins(paddingHSpace, 0, paddingHSpace, 0);
			btn.setLayoutParams(params);
			btn.setPadding(paddingHSpace / 2, paddingHSpace / 4, paddingHSpace / 2, paddingHSpace / 4);
			btn.setText(intervals[i] + AuxiliaryUtil.getString(R.string.com_talrotia_list_min));
			btn.setTextSize(16);
			// Each listener keeps its own index, which is later compared with the static
			// selectedTab.
			btn.setOnClickListener(new tabclick(i));
			tabs.add(btn);
			btnchart.addView(btn);
		}

		// Fifteen codes, one per entry of titleViewIds; entry 2 only holds a starting value and is
		// replaced by the selected tab's code.
		sortFieldCodes = new String[] { "1", "34", "461", "36", "40", "18", "43", "461", "462", "463", "464", "38", "37", "284", "142" };
		titleViewIds = new int[] { R.id.header1, R.id.header2, R.id.header3, R.id.header4, R.id.header5, R.id.header6, R.id.header7, R.id.header8, R.id.header9, R.id.header10, R.id.header11, R.id.header12, R.id.header13, R.id.header14, R.id.header15 };
		initPullToRefresh(rootView);
		noDataLayout = (LinearLayout) rootView.findViewById(R.id.nodata);
		listView = (MyListViewItemNoMove) rootView.findViewById(R.id.list);
		intervalAdapter = new IntervalGainerAdapter(resultMap);
		listView.setAdapter(intervalAdapter);
		if (swipe.getPullable())
			setSwipeToListView(swipe);
		listView.setOnScrollListener(this);
		View head = rootView.findViewById(R.id.header);
		// Set before findTitleAndSetClick so the third header registers with the current tab's
		// field, not the default.
		sortFieldCodes[2] = tabsField[selectedTab];
		findTitleAndSetClick(head, sortFieldCodes[2]);
		AppUtils.reSizeView(head, 0, 30);
		ImageView landScapeLayout = (ImageView) rootView.findViewById(R.id.vertical_icon);
		ImageView landScapeImage = (ImageView) rootView.findViewById(R.id.horizontal_icon);
		AppUtils.reSizeView(landScapeLayout, 20, 30);
		AppUtils.reSizeView(landScapeImage, 0, 45);

		ImageView refresh = (ImageView) rootView.findViewById(R.id.refresh);
		refresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				performRequest(false);
			}
		});
		AppUtils.reSizeView(refresh, AuxiliaryUtil.titleIconSize, AuxiliaryUtil.titleIconSize);
		if (getActivity() != null) {
			// Without an activity the field keeps its portrait default.
			orientation = getActivity().getRequestedOrientation();
		}
		// Portrait shows the switch-to-landscape icon and hides refresh; otherwise the refresh
		// button appears only when polling and calls performRequest(false).
		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			intervalAdapter.setPaddingRight(20);
			refresh.setVisibility(View.GONE);
			landScapeLayout.setVisibility(View.VISIBLE);

			landScapeLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The global flag is set before the parent is asked to open the landscape
					// screen; with any other parent type the click only sets the flag.
					AppUtils.isMenuInitialized = true;
					if (getParentFragment() instanceof GainerFragment) {
						((GainerFragment) getParentFragment()).startLandAct();
					}
				}
			});
		} else {
			refresh.setVisibility(isStreaming ? View.GONE : View.VISIBLE);
			landScapeImage.setVisibility(View.VISIBLE);
			landScapeImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Closes the landscape activity and sets the global flags for the screen that
					// becomes visible again.
					getActivity().finish();
					AppUtils.isLayoutInitialized = true;
					AppUtils.isQuoteLoaded = false;
				}
			});
		}
		// Two columns in portrait, five otherwise.
		intervalAdapter.setScCount(orientation == Configuration.ORIENTATION_PORTRAIT ? 2 : 5);
		intervalAdapter.setHeader(head, 110);
		timeLayout = (ViewGroup) rootView.findViewById(R.id.time_ll);
		timeText = (TransTextView) timeLayout.findViewById(com.talrotia.centaline.android.R.id.time);
		timeText2 = (TransTextView) timeLayout.findViewById(R.id.time2);
	}

	/**
	 * Clicking the selected tab does nothing; otherwise it saves the old indexes and field,
	 * because previousSortField lets sendRequest cancel the old streaming sort, forces descending
	 * order, sorts by the tab's field and then triggers the sort.
	 */
	class tabclick implements View.OnClickListener {
		private int tab;

		tabclick(int tab) {
			this.tab = tab;
		}

		@Override
		public void onClick(View v) {
			if (selectedTab == tab) {
				return;
			}
			selectedTab = tab;
			previousIndexes = selectedIndexes;
			previousSortField = sortField;
			sortOrder = "D";
			sortField = tabsField[selectedTab];
			refreshSortState();
			onTitleSortClick();
		}
	}

	private void updateTabColor() {
		for (int i = 0; i < tabSize; i++) {
			TransTextView btn = tabs.get(i);
			btn.setTextColor(selectedTab == i ? selectedColor : unselectedColor);
			AppUtils.setBackgroundDrawable(btn, selectedTab == i ? selectedDrawable : unselectedDrawable);
		}
	}

	/**
	 * Example: moving from tab 0 to tab 1 sets sortField to 462, removes the third header's id
	 * from the 461 list it was under and adds it once to the 462 list. This branch expects
	 * indexesByField to hold a list for sortField, and it changes that stored list directly.
	 */
	private void refreshSortState() {
		sortFieldCodes[2] = tabsField[selectedTab];
		Integer selectedTvId = titleViewIds[2];
		selectedIndexes = indexesByField.get(sortField);
		if (sortField.equals(sortFieldCodes[2])) {
			List<Integer> indexes = indexesByField.get(fieldByIndex.get(selectedTvId));
			if (indexes != null)
				indexes.remove(selectedTvId);
			if (!selectedIndexes.contains(selectedTvId)) {
				selectedIndexes.add(selectedTvId);
			}
		}
		fieldByIndex.put(selectedTvId, sortFieldCodes[2]);
		updateTabColor();
		intervalAdapter.setShowWhich(selectedTab);
		changeArrow(selectedIndexes, previousIndexes);
		changeIconAndTitle();
	}

	/**
	 * Restores the state saved in onPause before super.onResume runs; the tab itself is static and
	 * needs no restoring.
	 */
	@Override
	public void onResume() {
		if (savedState != null) {
			selectedIndexes = savedState.getIntegerArrayList(selectedIndexesKey);
			previousIndexes = savedState.getIntegerArrayList(previousIndexesKey);
			sortField = savedState.getString(sortFieldKey);
			sortOrder = savedState.getString(sortOrderKey);
			sortFieldCodes[2] = tabsField[selectedTab];
		}
		refreshSortState();
		super.onResume();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		super.onScrollStateChanged(view, scrollState);
		// Only a touch scroll notifies the adapter's observer; fling and idle states do not.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
			if (intervalAdapter != null) {
				intervalAdapter.getObserver().NotifyOnScrollChanged();
			}
		}
	}

	@Override
	public void _refreshUI(Message msg) {
		super._refreshUI(msg);
		switch (msg.what) {
		// Finishes the loading indicator and any pull refresh, then rebinds the current codes.
		case 2:
			setLoadingVisibility(false);
			if (isRefreshing) {
				compeleteRefresh();
			}
			intervalAdapter.setList(codes);
			break;
		// msg.obj is a comma-separated code string; an empty result shows the no-data view,
		// otherwise the sort data and the visible, cached codes are prepared before the sort
		// thread starts.
		case 8575494:
			String content = (String) msg.obj;
			codes.clear();
			codes.addAll(QuoteHelper.convertStringToList(content, ","));
			intervalAdapter.setList(codes);
			if (codes.size() == 0) {
				listView.setVisibility(View.GONE);
				noDataLayout.setVisibility(View.VISIBLE);
				setLoadingVisibility(false);
			} else {
				listView.setVisibility(View.VISIBLE);
				noDataLayout.setVisibility(View.GONE);
				structureDataForSort(codes);
				visibleCodes = QuoteHelper.getTempListWithCache(listView, codes);
				(new BaseMultiSortableFragment.SortTask()).start();
			}
			break;
		// msg.obj is the market array from refreshCallback.handleTime; the label is a realtime or
		// delayed prefix, the HK refresh time, a comma and the provider text, and only the first
		// time view is set.
		case 7859631:
			timeLayout.setVisibility(View.VISIBLE);

			String title;
			if (ConfigurationUtils.isHkQuoteTypeSs()) {
				title = AuxiliaryUtil.getString(R.string.com_talrotia_tip_realtime);
			} else {
				title = AuxiliaryUtil.getString(R.string.com_talrotia_tip_dl15);
			}
			title += QuoteHelper.getAllRefreshTime((String[]) msg.obj, "HK");
			title = title + AppUtils.getComma() + AuxiliaryUtil.getString(R.string.tip_quote_provider);
			timeText.setText(title);
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Arguments can seed the sort state, but onResume overwrites it when savedState exists.
		Bundle bundle = getArguments();
		if (bundle != null) {
			selectedIndexes = bundle.getIntegerArrayList(selectedIndexesKey);
			previousIndexes = bundle.getIntegerArrayList(previousIndexesKey);
			sortField = bundle.getString(sortFieldKey);
			sortOrder = bundle.getString(sortOrderKey);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.com_talrotia_interval_gainer_layout, null);
		// The header setup runs before initViews, and createView wraps the inflated root.
		initRight(false);
		initViews();
		return createView(rootView);
	}

	@Override
	public void onPause() {
		super.onPause();
		saveState();
	}

	/**
	 * Reuses the static bundle, so the last pause of any instance wins.
	 */
	private void saveState() {
		if (savedState == null) {
			savedState = new Bundle();
		} else {
			savedState.clear();
		}
		savedState.putIntegerArrayList(selectedIndexesKey, selectedIndexes);
		savedState.putIntegerArrayList(previousIndexesKey, previousIndexes);
		savedState.putString(sortFieldKey, sortField);
		savedState.putString(sortOrderKey, sortOrder);
	}

	@Override
	public void sendRequest(boolean isPressed) {
		// With streaming, a pressed call sends nothing; otherwise the old subscription under
		// previousSortField is cancelled when an id exists, then ranks 0–100 are requested for the
		// current field and order.
		if (isStreaming) {
			if (!isPressed) {
				if (sortRequestId != -1) {
					RequestCommand.removeSortRequestTcp("6", sortRequestId, previousSortField);
				}
				sendSortRequest("6", "1", sortField, sortOrder, 0, 100, "", "", "", false);
			}
		} else {
			// Polling asks for 10000 codes in the realtime quote type and 20 otherwise; the list
			// returns to mHandler.
			RequestCommand.send4SortedCodes(mHandler, String.format(UrlConstants.commonSort, "content"), "6", "1", sortField, sortOrder, 0, ConfigurationUtils.isHkQuoteTypeSs() ? 10000 : 20, "", "");
		}
	}

	@Override
	public void removeRequest() {
		// Resetting sortRequestId to -1 stops the next sendRequest from cancelling a subscription
		// that is already gone.
		if (isStreaming) {
			RequestCommand.removeSortRequestTcp("6", sortRequestId, sortField);
			sortRequestId = -1;
			UsIndustryRequests.removeMarketHKRankStock(rankCodes);
			rankCodes.clear();
		}
	}

	/**
	 * Streaming subscribes to the visible codes, while polling fetches them once through
	 * refreshCallback.
	 */
	@Override
	public void sendCurQuoteRequestTcp(List<String> curQuoteCodes) {
		if(isStreaming){
			UsIndustryRequests.requestIntervalGainer(curQuoteCodes);
		}else{
			RequestApi.requestIntervalGainer(refreshCallback,curQuoteCodes);
		}
	}
	
	@Override
	public void removeCurQuoteRequestTcp(List<String> curQuoteCodes) {
		// Only streaming subscriptions need cancelling; polling requests leave nothing open.
		if(isStreaming){
			UsIndustryRequests.removeIntervalGainer(curQuoteCodes);
		}
	}

	@Override
	public void setReturnData(String key, QuoteData quoteData, Map<String, Object> map) {
		// The shared fields are filled first, and the fields this list needs are added after them.
		BarLayoutHelper.setReturnCodeData(key, quoteData, map);
		setExtraFields(quoteData, map);
	}

	/**
	 * A field changes only when its key is present; most null values become an empty string, a
	 * null OrderRatio keeps the old value, and 461–464 fill the per-interval changes that the tabs
	 * sort by.
	 */
	private void setExtraFields(QuoteData quoteData, Map<String, Object> map) {
		if (map.containsKey("43"))
			quoteData.setPeRatio(map.get("43") == null ? "" : StringUtil.formatToKBM((Double) map.get("43"), 2));
		
		if (map.containsKey("142"))
			quoteData.setFluc(map.get("142") == null ? "" : StringUtil.formatRoundNumber(map.get("142"), 2));

		if (map.containsKey("18"))
			quoteData.setMktCap(map.get("18") == null ? "" : StringUtil.formatToKBM((Double) map.get("18"), 2));
		
		if (map.containsKey("59"))
			quoteData.setVolume_ratio(map.get("59") == null ? "" : StringUtil.formatRoundNumber(map.get("59"), 2));
		
		if (map.containsKey("OrderRatio")) {
			if (map.get("OrderRatio") != null){
				quoteData.setSpcl_order(StringUtil.formatRoundNumber(map.get("OrderRatio"), 2, true));
			}
		}

		if (map.containsKey("284"))
			quoteData.setVwap(map.get("284") == null ? "" : StringUtil.formatRoundNumber(map.get("284"), 3));

		if (map.containsKey("36"))
			quoteData.setChgPercent(StringUtil.formatChgPer(map.get("36"), 2, true, false));

		if (map.containsKey("461"))
			quoteData.setChangewithin5min(StringUtil.formatChgPer(map.get("461"), 2, true, false));

		if (map.containsKey("462"))
			quoteData.setChangewithin15min(StringUtil.formatChgPer(map.get("462"), 2, true, false));

		if (map.containsKey("463"))
			quoteData.setChangewithin30min(StringUtil.formatChgPer(map.get("463"), 2, true, false));

		if (map.containsKey("464"))
			quoteData.setChangewithin1hr(StringUtil.formatChgPer(map.get("464"), 2, true, false));
	}

	@Override
	protected void updateAdapterCodes(List<String> codes) {
		intervalAdapter.setList(codes);
	}

	@Override
	public void handleUI(HashMap<String, Object> urlMap) {
		intervalAdapter.notifyDataSetChanged();
	}

	RefreshContentLibFragment.QuoteResponseListener refreshCallback = new RefreshContentLibFragment.QuoteResponseListener() {
		// Errors are ignored, so the list keeps its last data.
		public void errorResponse() {
		}

		@Override
		public void handleTime(String[] markets) {
			Handler handler = mHandler;
			Message msg = Message.obtain(handler, 7859631, markets);
			handler.sendMessage(msg);
		}

		@Override
		public void handleQuoteData(QuoteQueue quoteDatas) {
			// An empty queue changes nothing; otherwise every struct is merged into one map, which
			// is handed to the handler thread only when isNeedRefresh is set.
			if (quoteDatas.size() > 0) {
				final HashMap<String, Object> map = new HashMap<String, Object>();
				for (QuoteStruct qs : quoteDatas.getQueue()) {
					handleQuoteStruct(qs, map);
				}
				if (isNeedRefresh) {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							handleCallback(map);
						}
					});
				}
			}
		}
	};
}
