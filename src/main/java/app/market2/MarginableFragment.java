/*
 * Shows the marginable-stock list for one market, picked by listType: 0 HK, 1 SH, 2 SZ, 3 US.
 * structList builds codeList and the shared resultMap from a BSStockListUtil ratio map.
 * sendRequest and requestCodes push the shown codes to the adapter and start a request thread.
 * Quotes come back either through quoteCallback when polling or through UsIndustryRequests
 * subscriptions when streaming, and setReturnData copies the fields into each QuoteData. Search
 * text passes through a one-slot queue to a thread that runs between onResume and onPause and
 * posts matches back as message 100020. Header clicks re-sort codeList on a worker thread, using a
 * per-field cache.
 */
package app.market2;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Message;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.talrotia.centaline.android.R;
import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.android.util.ConfigurationUtils;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.component.TalrotiaCustomToast;
import com.talrotia.library.components.KeypadPopup;
import com.talrotia.library.components.MyListViewItemNoMove;
import com.talrotia.library.components.TitleArrowTextView;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.RefreshContentLibFragment;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.mq.basefragments.BaseListFragment;
import com.talrotia.library.mq.basefragments.MultiFieldSortableTitleFragment;
import com.talrotia.library.mq.bs.codelist.BSStockListUtil;
import com.talrotia.library.mq.quote.cnapp.QuoteHelper;
import com.talrotia.library.storage.struct.QuoteQueue;
import com.talrotia.library.storage.struct.QuoteStruct;
import com.talrotia.mq.setting.SettingHelper;
import app.model.QuoteData;
import model.MarginRatioInfo;
import app.market.data.OrderRatioQuote;
import app.market.data.PricePercent;
import app.market.data.VolumeStats;
import app.quote.search.SearchLauncher;
import app.request.RequestApi;
import app.request.UsIndustryRequests;
import adapter.MarginListAdapter;
import adapter.SyncedHeaderController;
import raldelia.HKQuoteHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

/**
 * Sortable list fragment whose rows are the QuoteData objects in the inherited resultMap, keyed by
 * normalised stock code.
 */
public class MarginableFragment extends MultiFieldSortableTitleFragment {
	private ViewGroup timeContainer;
	private TransTextView timeText;
	/**
	 * Full code list for the market, in the order of the last sort; codes holds either this same
	 * list or a filtered subset of it.
	 */
	private List<String> codeList;
	private KeypadPopup suggestionPopup;
	/**
	 * Market selector read from the "type" argument in onCreate; nearly every branch in the class
	 * switches on it.
	 */
	private int listType;
	/**
	 * Only used by handleTime, and only when listType is not 3; listType 3 sets it to "HK" as
	 * well.
	 */
	private String marketCode = "";
	private int requestedOrientation;
	/**
	 * Sorted copies of codeList keyed by sortField, so clicking the same header again reverses the
	 * list instead of sorting it again.
	 */
	private Map<String, List<String>> sortCache = new HashMap<>();
	private EditText searchEdit;
	private TransTextView clearButton;
	private View rootView;
	/**
	 * The search thread compares the newest text against previousQuery and skips text that repeats
	 * the last query it took.
	 */
	private String currentQuery = "";
	private String previousQuery = "";

	/**
	 * Turns keys of the form "MARKET:code" into list codes. "SZ-A:000001" becomes "SZ.000001",
	 * "SH-A:x" becomes "SH.x" and "US:x" becomes "US.x", while an HKEX code goes through
	 * StringUtil.parseToInt and its number text is used. Keys that do not split into exactly two
	 * parts, or that carry another prefix, are skipped. Each kept code gets a fresh QuoteData
	 * holding its margin and deposit ratios.
	 */
	private void buildCodeList(LinkedHashMap<String, MarginRatioInfo> linkMap) {
		codeList = new ArrayList<String>();

		// Cleared first so codes missing from the new map leave no stale rows behind.
		resultMap.clear();
		Iterator<Map.Entry<String, MarginRatioInfo>> iter = linkMap.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, MarginRatioInfo> entry = iter.next();
			String mapKey = entry.getKey();
			MarginRatioInfo mapValue = entry.getValue();
			String keyToAdd = "";
			String[] keys = mapKey.split(":");
			if (keys.length == 2) {
				switch (keys[0]) {
					case "SZ-A":
						keyToAdd = "SZ" + "." + keys[1];
						break;
					case "SH-A":
						keyToAdd = "SH" + "." + keys[1];
						break;
					case "HKEX":
						keyToAdd = "" + StringUtil.parseToInt(keys[1]);
						break;
					case "US":
						keyToAdd = "US" + "." + keys[1];
						break;
					default:
						break;
				}
			}
			// An empty key means the prefix was not recognised, so the entry is dropped.
			if (!TextUtils.isEmpty(keyToAdd)) {
				// Spaces become dots, so "US:BRK B" ends up as "US.BRK.B".
				String key = keyToAdd.replaceAll(" ", ".");
				codeList.add(key);
				QuoteData tmpQuoteData = new QuoteData(key);
				tmpQuoteData.setMargin_ratio(mapValue.getMargin_ratio());
				tmpQuoteData.setDeposit_ratio(mapValue.getDeposit_ratio());
				resultMap.put(key, tmpQuoteData);
			}
		}
	}


	/**
	 * 搜索文本
	 */
	private final BlockingQueue<String> searchQueue = new ArrayBlockingQueue<String>(1);
	/**
	 * Feeds the search thread and toggles the clear button.
	 */
	private final TextWatcher searchWatcher = new TextWatcher(){
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
									  int after) {
		}
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
								  int count) {
			// Clearing first keeps the single slot free for add, so only the newest text waits for
			// the search thread to take.
			searchQueue.clear();
			searchQueue.add(s.toString());
		}
		@Override
		public void afterTextChanged(Editable s) {
			if("".equals(searchEdit.getText().toString())){
				clearButton.setVisibility(View.GONE);
			}else{
				clearButton.setVisibility(View.VISIBLE);
			}
		}
	};

	/**
	 * Adds the list-specific columns for non-US lists after the HKQuoteHelper setters have run. HK
	 * reads market cap, bid/ask percents and OrderRatio. SH and SZ read the turnover rate and
	 * OrderRatioAH. The change-percent, fluctuation, volume-ratio and VWAP keys apply to all of
	 * these lists.
	 */
	private void applyQuoteFields(QuoteData quoteData, Map<String, Object> quoteMap) {
		if (this.listType == 0) {
			if (quoteMap.containsKey("18")) {
				// A key present with a null value blanks the field, while an absent key leaves the
				// old value in place.
				quoteData.setMktCap(quoteMap.get("18") == null ? "" : StringUtil.formatToKBM((Double) quoteMap.get("18"), 2));
			}

			if (quoteMap.containsKey("400")) {
				PricePercent pricePercent = (PricePercent) quoteMap.get("400");
				if (pricePercent != null) {
					quoteData.setBid(StringUtil.formatToKBM((pricePercent).getBid(), 2));
					quoteData.setAsk(StringUtil.formatToKBM((pricePercent).getAsk(), 2));
				}
			}

			// A null OrderRatio is skipped, so the previous special-order value remains.
			if (quoteMap.containsKey("OrderRatio") && quoteMap.get("OrderRatio") != null) {
				quoteData.setSpcl_order(StringUtil.formatRoundNumber(quoteMap.get("OrderRatio"), 2, true));
			}
		} else {
			if (quoteMap.containsKey("324S1")) {
				final VolumeStats volumeStats = (VolumeStats) quoteMap.get("324S1");
				if (volumeStats != null) {
					// The turnover rate arrives as a fraction and is scaled to a percent; 0.0123
					// gives "1.23%".
					quoteData.setTurnover_rate(StringUtil.formatRoundNumber(Double.valueOf(volumeStats.getTurnOverRate().doubleValue() * 100.0), 2) + "%");
				}
			}

			if (quoteMap.containsKey("OrderRatioAH") && quoteMap.get("OrderRatioAH") != null) {
				quoteData.setSpcl_order(StringUtil.formatRoundNumber((((OrderRatioQuote) quoteMap.get("OrderRatioAH")).getOrderRatio()), 2, true));
			}
		}

		if (quoteMap.containsKey("36")) {
			quoteData.setChgPercent(StringUtil.formatChgPer(quoteMap.get("36"), 2, true, false));
		}

		if (quoteMap.containsKey("Fluctuation")) {
			quoteData.setFluc(quoteMap.get("Fluctuation") == null ? "" : StringUtil.formatRoundNumber((quoteMap.get("Fluctuation")), 2));
		}

		if (quoteMap.containsKey("59")) {
			quoteData.setVolume_ratio(quoteMap.get("59") == null ? "" : StringUtil.formatRoundNumber(quoteMap.get("59"), 2));
		}

		if (quoteMap.containsKey("284")) {
			quoteData.setVwap(quoteMap.get("284") != null ? StringUtil.formatRoundNumber(quoteMap.get("284"), 3) : "");
		}
	}

	/**
	 * Checks whether any installed activity handles ACTION_RECOGNIZE_SPEECH. If none does, it
	 * shows a toast and launches nothing.
	 */
	private void startVoiceInput() {
		PackageManager manager = AppUtils.mainActivity.getPackageManager();
		Intent segmentIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		List<ResolveInfo> listSeg = manager.queryIntentActivities(segmentIntent, 0);
		if (listSeg.size() == 0) {
			// 语音识别程序无法使用
			TalrotiaCustomToast toast = new TalrotiaCustomToast(AppUtils.mainActivity);
			toast.setText(AppUtils.getString(R.string.com_talrotia_recognition_cannotUse)).setDuration(Toast.LENGTH_LONG).show();
		} else {
			SearchLauncher.active = true;
			Intent searchIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
			searchIntent.putExtra(RecognizerIntent.EXTRA_PROMPT, AppUtils.getString(R.string.com_talrotia_recognition_lanage));
			// 语音输入格式
			switch (SettingHelper.voiceInputLan) {
				case 0:
					searchIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "zh_HK");
					break;
				case 1:
					searchIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "zh_CN");
					break;
				case 2:
					searchIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "en_US");
					break;
			}
			// Launched through the parent fragment with request code 1234, so the result goes to
			// the parent; without a parent, nothing starts.
			if (getParentFragment() != null)
				getParentFragment().startActivityForResult(searchIntent, 1234);
		}
	}

	/**
	 * 按当前排序字段排序
	 */
	private synchronized void sortCodes(final List<String> codes){
		// Asks java.util.Arrays for the legacy merge sort, which skips TimSort's contract check
		// that can throw on an inconsistent comparator, where the runtime honours this property.
		System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
		Collections.sort(codes, new Comparator<String>() {
			@Override
			public int compare(String lhs, String rhs) {
				QuoteData lData = (QuoteData) resultMap.get(lhs);
				QuoteData rData = (QuoteData) resultMap.get(rhs);
				// Code order is plain string order, reversed only when sortOrder is "D".
				if ("getCode".equals(sortField)) {
					int result = lhs.compareTo(rhs);
					if ("D".equals(sortOrder))
						result *= -1;
					return result;
				} else {
					String l = null, r = null;
					// Ratio columns strip "%" and compare as doubles, highest first, whatever
					// sortOrder holds. For "50%" against "30%", ld=50 and rd=30, so the result is
					// -1 and the 50% row comes first.
					if ("getMargin_ratio".equals(sortField)) {
						if (lData != null)
							l = lData.getMargin_ratio();
						if (rData != null)
							r = rData.getMargin_ratio();
					} else if ("getDeposit_ratio".equals(sortField)) {
						if (lData != null)
							l = lData.getDeposit_ratio();
						if (rData != null)
							r = rData.getDeposit_ratio();
					}
					if (l != null)
						l = l.replace("%", "");
					if (r != null)
						r = r.replace("%", "");
					double ld = StringUtil.parseDouble(l);
					double rd = StringUtil.parseDouble(r);
					if (ld == rd)
						return 0;
					else if (ld < rd) {
						return 1;
					} else {
						return -1;
					}
				}
			}
		});
	}

	/**
	 * Makes tempList the current codes and posts the adapter update to the handler thread. It then
	 * swaps pendingCodes for the subset returned by QuoteHelper.getTempListWithCache for listView
	 * and starts a new request thread to fetch it.
	 */
	private void requestCodes(final List<String> tempList) {
		codes = tempList;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				updateAdapterCodes(tempList);
			}
		});
		List<String> stockList = QuoteHelper.getTempListWithCache(listView, tempList);
		pendingCodes.clear();
		pendingCodes.addAll(stockList);
		new BaseListFragment.RequestThread().start();
	}

	/**
	 * 初始化View
	 */
	private void initViews() {
		this.requestedOrientation = Configuration.ORIENTATION_PORTRAIT;
		if(this.getActivity()!=null){
			this.requestedOrientation = this.getActivity().getRequestedOrientation();
		}
		ImageView magnifier = (ImageView) rootView.findViewById(R.id.search_bar_search_icon);
		searchEdit =  (EditText) rootView.findViewById(R.id.search_bar_edit_text);
		clearButton = (TransTextView) rootView.findViewById(R.id.search_bar_clear);
		ImageView voiceInput = (ImageView)rootView.findViewById(R.id.search_bar_voice);
		voiceInput.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startVoiceInput();
			}
		});
		ImageView refresh = (ImageView)rootView.findViewById(R.id.refresh);
		refresh.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				performRequest(false);
			}
		});
		AppUtils.reSizeView(refresh, AuxiliaryUtil.titleIconSize, 0);
		int padding =  (int)(3 * AuxiliaryUtil.getResize() * AuxiliaryUtil.getDensity());
		refresh.setPadding(0, 0, padding * 2, 0);
		AppUtils.reSizeView(magnifier, LinearLayout.LayoutParams.WRAP_CONTENT, 24);
		AppUtils.reSizeView(searchEdit, LinearLayout.LayoutParams.WRAP_CONTENT, 30);
		AppUtils.reSizeView(voiceInput, 25, 20);
		AppUtils.setTextSize(searchEdit, 16.0F);
		// Non-US lists type through the KeypadPopup, so the system keyboard is suppressed; the US
		// list keeps the normal keyboard.
		if(listType != 3)
			AppUtils.hideSoftInput(searchEdit);

		searchEdit.addTextChangedListener(searchWatcher);
		searchEdit.setCursorVisible(false);
		searchEdit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				searchEdit.setCursorVisible(true);
				if(listType != 3) {
					if (suggestionPopup == null) {
						// Popup height is a fraction of the screen's long side: a third in
						// portrait, a quarter otherwise. For a 1920 px side that gives 640 or 480.
						suggestionPopup = new KeypadPopup(searchEdit, AppUtils.screenLongSide / (requestedOrientation != Configuration.ORIENTATION_PORTRAIT ? 4 : 3), getActivity());
					}
					if (!suggestionPopup.isShowing()) {
						suggestionPopup.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
					}
				}
			}
		});
		magnifier.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				searchEdit.performClick();
			}
		});
		clearButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing the text also fires the watcher, so the search thread gets the empty
				// query too. The full list is requested here straight away.
				searchEdit.setText("");
				requestCodes(codeList);
			}
		});

		// Only the first three headers sort, and their field names must match the strings the
		// comparator in sortCodes checks.
		sortFieldCodes = new String[]{"getCode", "getMargin_ratio", "getDeposit_ratio"};
		titleViewIds = new int[]{R.id.header1, R.id.header2, R.id.header3};

		int[] headerIds = {R.id.header1, R.id.header2, R.id.header3, R.id.header4,
				R.id.header5, R.id.header6, R.id.header7, R.id.header8,
				R.id.header9, R.id.header10, R.id.header11, R.id.header12,
				R.id.header13, R.id.header14, R.id.header15, R.id.header16,R.id.header17};
		String[] headerArray;
		if(listType == 0){
			headerArray = new String[]{AuxiliaryUtil.getString(R.string.com_talrotia_list_codename),
					AuxiliaryUtil.getString(R.string.com_talrotia_list_margin_ratio),
					AuxiliaryUtil.getString(R.string.com_talrotia_list_deposit_ratio),
					AuxiliaryUtil.getString(R.string.com_talrotia_list_nominal),
					AuxiliaryUtil.getString(R.string.com_talrotia_list_changePer),
					AuxiliaryUtil.getString(R.string.com_talrotia_list_change),
					AuxiliaryUtil.getString(R.string.com_talrotia_fid_volume),
					AuxiliaryUtil.getString(R.string.com_talrotia_fid_turnover),
					AuxiliaryUtil.getString(R.string.com_talrotia_list_blk_buy),
					AuxiliaryUtil.getString(R.string.com_talrotia_list_blk_sell),
					AuxiliaryUtil.getString(R.string.com_talrotia_vwap),
					AuxiliaryUtil.getString(R.string.com_talrotia_fid_peratio),
					AuxiliaryUtil.getString(R.string.com_talrotia_list_fluc),
					AuxiliaryUtil.getString(R.string.com_talrotia_fid_mkt_cap_short),
					AuxiliaryUtil.getString(R.string.com_talrotia_fid_volume_ratio_short),
					AuxiliaryUtil.getString(R.string.com_talrotia_fid_order)};
		}else if(listType == 3){
			headerArray = new String[]{AuxiliaryUtil.getString(R.string.com_talrotia_list_codename),
					AuxiliaryUtil.getString(R.string.com_talrotia_list_margin_ratio),
					AuxiliaryUtil.getString(R.string.com_talrotia_list_deposit_ratio),
					AuxiliaryUtil.getString(R.string.com_talrotia_list_nominal),
					AuxiliaryUtil.getString(R.string.com_talrotia_list_changePer),
					AuxiliaryUtil.getString(R.string.com_talrotia_list_change),
					AuxiliaryUtil.getString(R.string.com_talrotia_fid_volume),
					AuxiliaryUtil.getString(R.string.com_talrotia_fid_peratio),
					AuxiliaryUtil.getString(R.string.com_talrotia_fid_mkt_cap_short)};
		}
		else{
			headerArray = new String[]{AuxiliaryUtil.getString(R.string.com_talrotia_list_codename),
					AuxiliaryUtil.getString(R.string.com_talrotia_list_margin_ratio),
					AuxiliaryUtil.getString(R.string.com_talrotia_list_deposit_ratio),
					AuxiliaryUtil.getString(R.string.com_talrotia_list_nominal),
					AuxiliaryUtil.getString(R.string.com_talrotia_list_changePer),
					AuxiliaryUtil.getString(R.string.com_talrotia_list_change),
					AuxiliaryUtil.getString(R.string.com_talrotia_fid_volume),
					AuxiliaryUtil.getString(R.string.com_talrotia_fid_turnover),
					AuxiliaryUtil.getString(R.string.com_talrotia_vwap),
					AuxiliaryUtil.getString(R.string.com_talrotia_fid_peratio),
					AuxiliaryUtil.getString(R.string.com_talrotia_fid_mkt_cap_short),
					AuxiliaryUtil.getString(R.string.com_talrotia_fid_tnvr),
					AuxiliaryUtil.getString(R.string.com_talrotia_fid_volume_ratio_short),
					AuxiliaryUtil.getString(R.string.com_talrotia_fid_order)};
		}
		// Starts at index 1, so the first header keeps its existing text and only the later labels
		// are set from the array.
		for(int i = 1 ; i < headerArray.length; i++){
			TitleArrowTextView headerView = (TitleArrowTextView)rootView.findViewById(headerIds[i]);
			headerView.setText(headerArray[i]);
		}
		// Hides the headers the current market does not use. The US list has 9 labels, so header10
		// through header17 are hidden.
		for(int id = headerArray.length; id < 17; id++ ){
			rootView.findViewById(headerIds[id]).setVisibility(View.GONE);
		}

		final ImageView vertical = (ImageView) rootView.findViewById(R.id.vertical_icon);

		final ImageView horizontal = (ImageView)rootView.findViewById(R.id.horizontal_icon);
		AppUtils.reSizeView(vertical, 20, 30);
		AppUtils.reSizeView(horizontal, 0, 45);


		initPullToRefresh(rootView);

		listView = (MyListViewItemNoMove) rootView.findViewById(R.id.list);

		listAdapter = new MarginListAdapter(listType, resultMap);

		listView.setAdapter(listAdapter);
		if(swipe.getPullable()){
			setSwipeToListView(swipe);
		}
		listView.setOnScrollListener(this);

		final View header = rootView.findViewById(R.id.header);
		findTitleAndSetClick(header, "");
		AppUtils.reSizeView(header, 0, 30);
		// The adapter must be a MarginListAdapter that is also a SyncedHeaderController, or this
		// cast fails.
		SyncedHeaderController adapter = (MarginListAdapter) listAdapter;
		// Portrait shows the icon that opens the landscape screen through a
		// MarginableAshareFragment parent. Landscape shows the icon that finishes its activity,
		// and the refresh button only when not streaming.
		if (this.requestedOrientation == Configuration.ORIENTATION_PORTRAIT) {
			AppUtils.reSizeView(header.findViewById(R.id.placeholder), 20, 0);
			adapter.setPaddingRight(20);
			refresh.setVisibility(View.GONE);
			vertical.setVisibility(View.VISIBLE);
			vertical.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					AppUtils.isMenuInitialized = true;
					if (getParentFragment() instanceof MarginableAshareFragment) {
						((MarginableAshareFragment) getParentFragment()).startLandAct();
					}
				}
			});
		} else {
			refresh.setVisibility(isStreaming?View.GONE:View.VISIBLE);
			horizontal.setVisibility(View.VISIBLE);
			horizontal.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					getActivity().finish();
					AppUtils.isLayoutInitialized = true;
					AppUtils.isQuoteLoaded = false;
				}

			});
		}
		// Sets 2 in portrait and 5 in landscape.
		adapter.setScCount(requestedOrientation == Configuration.ORIENTATION_PORTRAIT ? 2 : 5);
		adapter.setHeader(header);
		timeContainer = (ViewGroup) rootView.findViewById(R.id.time_ll);
		timeText = (TransTextView)timeContainer.findViewById(com.talrotia.centaline.android.R.id.time);
	}

	/**
	 * The "type" argument is read back in onCreate into listType.
	 */
	public static final MarginableFragment newInstance(int listType) {
		MarginableFragment f = new MarginableFragment();
		Bundle args = new Bundle();
		args.putInt("type", listType);
		f.setArguments(args);
		return f;
	}


	@Override
	public void _refreshUI(Message msg) {
		super._refreshUI(msg);
		// 11113 updates the US trading-status line. 100020 carries the filtered codes from the
		// search thread.
		switch (msg.what) {
			case 11113:
				timeContainer.setVisibility(View.VISIBLE);
				String string = UsQuoteUtils.getUsStatus(UsQuoteUtils.usTradeStatus);
				if(isStreaming){
					timeText.setText(string);
				}else{
					// When polling, the label is the last-update tip for real-time US quotes and
					// the 15-minute-delay tip otherwise, followed by status, update time and the
					// provider remark.
					timeText.setText(AppUtils.getString(ConfigurationUtils.isUSQuoteTypeRT() ? R.string.com_talrotia_tip_last_update : R.string.com_talrotia_tip_dl15)
							+ string + " " + UsQuoteUtils.updateTime + AppUtils.getComma() + AppUtils.getString(R.string.remark_provided_by_talrotia));
				}
				break;
			case 100020:
				List<String> list = (List<String>) msg.obj;
				listAdapter.setList(list);
				// Scrolls to the top only when there is at least one match, then requests quotes
				// for exactly the matched codes.
				if(list != null && list.size() > 0){
					listView.setSelection(0);
				}
				requestCodes(list);
				break;
		}
	}

	public void appendText(String selectedString){
		// Does nothing if the view has not been created yet.
		if(searchEdit!=null) searchEdit.append(selectedString);
	}

	@Override
	public boolean onBackPressed() {
		// An open keypad popup consumes the back press before the base class sees it.
		if(suggestionPopup != null && suggestionPopup.isShowing()){
			suggestionPopup.dismiss();
			return true;
		}else{
			return super.onBackPressed();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Each market passes its own streaming setting to initRight. The refresh button is then
		// shown only when isStreaming is false.
		Bundle b = getArguments();
		if (b != null) {
			listType = b.getInt("type");
			if(listType == 0){
				initRight(ConfigurationUtils.isHkQuoteTypeSs());
				marketCode = "HK";
			}else if(listType == 1){
				initRight(ConfigurationUtils.isShQuoteTypeSs());
				marketCode = "SH";
			}else if(listType == 2){
				initRight(ConfigurationUtils.isSzQuoteTypeSs());
				marketCode = "SZ";
			}else if(listType == 3){
				initRight(ConfigurationUtils.isUSQuoteTypeSs());
				marketCode = "HK";
			}
			setRefreshVisibility(!isStreaming);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// Inflated without a parent; createView wraps the result.
		rootView = inflater.inflate(R.layout.com_talrotia_marginable_layout, null);
		initViews();
		return createView(rootView);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Dismissed here so the popup does not stay attached after its anchor view is gone.
		if(suggestionPopup!=null &&suggestionPopup.isShowing()){
				suggestionPopup.dismiss();
		}
	}

	/**
	 * Ends the search loop once set; onPause also interrupts the thread, which wakes it from
	 * take().
	 */
	private boolean paused = false;
	private Thread searchThread;
	@Override
	public void onPause() {
		super.onPause();
		paused = true;
		if (searchThread != null)
			searchThread.interrupt();
	}

	@Override
	public void onResume() {
		super.onResume();
		paused = false;
		// A new search thread starts on every resume. It blocks on the queue, skips repeated text
		// and filters the full codeList by substring.
		searchThread = new Thread() {
			@Override
			public void run() {
				while (!paused) {
					try {
						previousQuery = currentQuery;
						currentQuery = searchQueue.take();
						if (previousQuery.equals(currentQuery))
							continue;
						List<String> currentList = new ArrayList<>();
						for (String code : codeList) {
							// The "US." prefix is removed before matching and the query is
							// upper-cased. So "aap" matches "US.AAPL", but a prefix such as "SH"
							// still matches every SH code.
							if (code.replace("US.", "").contains(currentQuery.toUpperCase())) {
								currentList.add(code);
							}
						}
						mHandler.sendMessage(mHandler.obtainMessage(100020, currentList));
					} catch (InterruptedException e) {
						e.printStackTrace();
						break;
					}
				}
			}
		};
		searchThread.start();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		super.onScrollStateChanged(view, scrollState);
		// Only finger-driven scrolling hides the input; fling and idle states do not.
		if (scrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL){
			dismissKeyboard();
			if(listAdapter != null){
				((MarginListAdapter) listAdapter).getObserver().NotifyOnScrollChanged();
			}
		}
	}

	private void dismissKeyboard() {
		// The US list uses the system keyboard, while other lists use the keypad popup, so each
		// case closes its own input.
		if (listType == 3) {
			InputMethodManager inputMethodManager = (InputMethodManager) AppUtils.mainActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
			if (inputMethodManager != null)
				inputMethodManager.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
		} else {
			if (suggestionPopup != null && suggestionPopup.isShowing())
				suggestionPopup.dismiss();
		}
	}

	@Override
	protected synchronized void onTitleSortClick() {
		setLoadingVisibility(true);
		new Thread(new Runnable() {
			@Override
			public void run() {
				List<String> tmp = sortCache.get(sortField);
				if (tmp == null) {
					tmp = new ArrayList<String>(codeList);
					sortCodes(tmp);
					sortCache.put(sortField, tmp);
				} else {
					if (codeList == tmp)
						Collections.reverse(tmp);
				}
				codeList = tmp;
				// A smaller codes means a search filter is active. Its codes are rebuilt in the
				// new order, keeping only those already in the filter.
				if (codes.size() < codeList.size()) {
					List<String> codeTmp = new ArrayList<String>(codes);
					codes.clear();
					for (String code : codeList) {
						if (codeTmp.contains(code)) {
							codes.add(code);
						}
					}
				} else {
					codes = codeList;
				}

				// Runs on this worker thread; it re-requests the codes in their new order.
				performRequest(false);


			}
		}).start();
	}


	@Override
	public void removeCurQuoteRequestTcp(List<String> codes) {
		if(isStreaming){
			if(listType == 0){
				UsIndustryRequests.removeMarginableHK(codes);
			}
			else if(listType == 1 ||listType == 2){
				UsIndustryRequests.removeMarginableAshare(codes);
			}
			else if(listType == 3){
				UsIndustryRequests.removeMarginableUS(codes);
			}
		}
	}


	@Override
	public void removeRequest() {
		// Drops the US trading-status feed as well as every active quote subscription, then
		// forgets them.
		if(isStreaming){
			if(listType == 3){
				UsIndustryRequests.removeUSTradeStatus();
			}
			removeCurQuoteRequestTcp(activeCodes);
			activeCodes.clear();
		}
	}


	@Override
	public void sendCurQuoteRequestTcp(List<String> codes) {
		if(listType == 0){
			if(isStreaming){
				UsIndustryRequests.requestMarginableHK(codes);
			}else{
				RequestApi.requestMarginable(quoteCallback, codes);
			}
		}
		else if(listType == 1 ||listType == 2){
			if(isStreaming){
				UsIndustryRequests.requestMarginableAshare(codes);
			}else{
				RequestApi.requestMarginable(quoteCallback, codes);
			}
		}
		else if(listType == 3){
			if(isStreaming){
				UsIndustryRequests.requestMarginableUS(codes);
			}else{
				RequestApi.requestMarginableUS(quoteCallback, codes);
				UsQuoteUtils.sendTradeStatus(mHandler);
			}
		}
	}


	/**
	 * Turns each polled QuoteStruct into tmpMap. It hands the map to handleCallback on the handler
	 * thread only while isNeedRefresh is set, clearing the flag first. An empty queue is ignored.
	 */
	RefreshContentLibFragment.QuoteResponseListener quoteCallback = new RefreshContentLibFragment.QuoteResponseListener() {

		@Override
		public void handleQuoteData(final QuoteQueue quotes) {
			if (quotes.size() > 0) {
				final HashMap tmpMap = new HashMap<>();
				for (QuoteStruct quote : quotes.getQueue()) {
					handleQuoteStruct(quote,tmpMap);
				}

				if(isNeedRefresh){
					isNeedRefresh = false;
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							handleCallback(tmpMap);
						}
					});
				}
			}
		}

		@Override
		public void handleTime(String[] times) {
			// The US time line is set through message 11113 instead.
			if (listType != 3) {
				timeContainer.setVisibility(View.VISIBLE);
				String timeString = AppUtils.getString(R.string.com_talrotia_tip_dl15)
						+ QuoteHelper.getAllRefreshTime(times, marketCode);
				timeText.setText(timeString);
			}
		}

		@Override
		public void errorResponse() {
		}
	};

	@Override
	public void sendRequest(boolean isUpdate) {
		if(codes.size() == 0){
			setLoadingVisibility(false);
			if(isRefreshing)
				compeleteRefresh();
			isNeedRefresh = true;
			if(pendingCodes.size() > 0) {
				removeCurQuoteRequestTcp(pendingCodes);
				pendingCodes.clear();
				activeCodes.clear();
			}
			return;
		}
		if (!isStreaming) {
			requestCodes(codes);
		} else if (!isUpdate) {
			if (listType == 3) {
				UsIndustryRequests.requestUSTradeStatus();
			}
			requestCodes(codes);
		}
	}


	@Override
	public void setReturnData(String code, QuoteData quoteData, Map<String, Object> map) {
		if(listType == 3){//US
			if(map.containsKey("223"))
				quoteData.setEvent(AppUtils.getStringFromMap(map, "223"));
			if(map.containsKey("286"))
				quoteData.setSuspend(AppUtils.getStringFromMap(map, "286"));
			// Field 451 picks the exchange: NASDAQ reads financial status from field 470, any
			// other value from field 471.
			if(map.containsKey("451")){
				String marketCode = AppUtils.getStringFromMap(map, "451");
				quoteData.setFin_status(QuoteHelper.getStringFromMap(map,"NASDAQ".equals(marketCode)?"470":"471"));
			}
			if(map.containsKey("4"))
				quoteData.setName(AppUtils.processCodeName(null,null, (map.get("4"))));
			if(map.containsKey("9"))
				quoteData.setMthHigh(QuoteHelper.formatUsPrice(map.get("9")));
			if(map.containsKey("10"))
				quoteData.setMthLow(QuoteHelper.formatUsPrice(map.get("10")));
			if(map.containsKey("11"))
				quoteData.setWkHigh52(QuoteHelper.formatUsPrice(map.get("11")));
			if(map.containsKey("12"))
				quoteData.setWkLow52(QuoteHelper.formatUsPrice(map.get("12")));
			if(map.containsKey("49"))
				quoteData.setPrvClose(QuoteHelper.formatUsPrice(map.get("49")));
			if(map.containsKey("34"))
				quoteData.setNominal(QuoteHelper.formatUsPrice(map.get("34")));
			if(map.containsKey("40"))
				quoteData.setChg(StringUtil.formateChg(map.get("40"), 3, true));
			if(map.containsKey("36"))
				quoteData.setChgPercent(StringUtil.formatChgPer(map.get("36"), 2, true, false));
			if(map.containsKey("41"))
				quoteData.setHigh(QuoteHelper.formatUsPrice(map.get("41")));
			if(map.containsKey("42"))
				quoteData.setLow(QuoteHelper.formatUsPrice(map.get("42")));
			if(map.containsKey("18"))
				quoteData.setMktCap(map.get("18") == null ? "" : StringUtil.formatToKBM((Double)map.get("18"), 2));
			if(map.containsKey("43"))
				quoteData.setPeRatio(map.get("43") == null ? "" : StringUtil.formatToKBM((Double)map.get("43"), 2));
			if(map.containsKey("38"))
				quoteData.setVolume(StringUtil.formatToKBMVolume((Long)map.get("38"), 2));
		}else{
			if(listType == 0){
				HKQuoteHelper.setReturnCodeDataForHK(code, quoteData, map);
			}else{
				HKQuoteHelper.setReturnCodeData(code, quoteData, map);
			}
			applyQuoteFields(quoteData, map);
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Hiding the page also hides the keyboard or keypad popup.
		if (!isVisibleToUser) {
			dismissKeyboard();
		}
	}


	@Override
	public void structList() {
		if(listType == 0){
			buildCodeList(BSStockListUtil.getMarginableStockMap_hk());
		}else if(listType == 1){
			buildCodeList(BSStockListUtil.getMarginableStockMap_sh());
		}else if(listType == 2){
			buildCodeList(BSStockListUtil.getMarginableStockMap_sz());
		}else if(listType == 3){
			buildCodeList(BSStockListUtil.getMarginableStockMap_us());
		}
		codes = codeList;
	}

	@Override
	public void handleUI(HashMap<String, Object> object) {
		// Quote values are already written into resultMap's QuoteData objects, so only a redraw is
		// needed.
		listAdapter.notifyDataSetChanged();

	}

}
