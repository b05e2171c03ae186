/*
 * Shows a chart and a table comparing the total market turnover with its warrant and CBBC parts
 * for recent trading days. sendRequest fetches the history for three codes over HTTP, keyed by
 * date in turnoverByDate, then drops incomplete dates and sorts the rest ascending. It then fills
 * today's values, either from a TCP quote subscription or from a second HTTP request. Quote pushes
 * land in handleQuoteStruct, and handleUI merges today's values into the shared date list, map and
 * row cache that updateChart, buildRows and TurnoverAdapter all read. Every request path ends by
 * posting refreshMessage, so the loading state and pull-to-refresh are always closed.
 */
package app.market2;

import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.chart.indicator.ChartDataHelper;
import app.market.data.BullBearTurnover;
import app.market.data.CallPutTurnover;
import app.request.UrlConstants;

import com.talrotia.centaline.android.R;
import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.android.util.Bmp108Manager;
import com.talrotia.library.android.util.ConfigurationUtils;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.MyListView;
import com.talrotia.library.components.MyScrollView;
import com.talrotia.library.components.PullToRefreshLayout;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.mq.quote.cnapp.QuoteHelper;
import com.talrotia.library.storage.struct.QuoteStruct;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * 市場 股票/輪証/牛熊 成交比較报表
 */
public class TurnoverFragment extends com.talrotia.library.mq.basefragments.QuoteRefreshFragment {

	/**
	 * Kept from onCreateView so the adapter can inflate rows, and set to null in onDestroyView.
	 */
	private LayoutInflater inflater;// inflate 对象


	private TransTextView[] legendTexts;// 图例描述
	private View[] colorViews;// 渐变颜色
	private View chartView;
	private MyScrollView scrollView;// 滚动条
	private MyListView listView;
	private TransTextView timeText;

	private TurnoverAdapter adapter;
	/**
	 * When true the time row is hidden, and the URLs use the "content" path instead of
	 * "content_dl".
	 */
	private boolean isHkSs;

	/**
	 * One flag per legend button in legend order (stock, CBBC, warrant colour); the chart receives
	 * them reversed.
	 */
	private boolean[] barEnabled = {true, true, true};
	/**
	 * Date to a three-slot array indexed like codes: 0 is HSIS.AOI, 1 is WAR and 2 is CBBC.
	 */
	private Map<String, Double[]> turnoverByDate = new HashMap<>();
	/**
	 * Kept in ascending date order after each history load, because the chart takes the tail and
	 * the list reads it backwards.
	 */
	private List<String> dates = new ArrayList<String>();
	private Map<String, String> dateSet = new HashMap<String, String>();
	/**
	 * Cache of formatted table rows per date, shared by reference with the adapter.
	 */
	private Map<String, TurnoverRow> rows = new HashMap<String, TurnoverRow>();
	private SimpleDateFormat inputFormat;
	private SimpleDateFormat outputFormat;
	private TurnoverChartView chartDrawer;
	private int stockColor;
	private int warrantColor;
	private int cbbcColor;
	/**
	 * Ordered by legend index, so colorViews[i] gets barColors[i] back when legend i is
	 * re-enabled.
	 */
	private int[] barColors;//柱子默认颜色
	private int hideBarColor;//隐藏柱子颜色
	private int legendShowColor;
	private int legendHideColor;
	/**
	 * Quote field ids subscribed for HSIS.AOI; handleQuoteStruct maps 37, 94 and 93 to slots 0, 1
	 * and 2.
	 */
	private String[] fieldIds = {"37", "93", "94"};
	/**
	 * Today's date as yyyy-MM-dd, set only after a non-empty history load; handleUI uses it as the
	 * key for live values.
	 */
	private String currentDate = null;
	/**
	 * Message code that _refreshUI handles to end loading.
	 */
	private final int refreshMessage = 102;


	/**
	 * Both formats use yyyy-MM-dd, so this reformats the date into that pattern; an empty input or
	 * one that fails to parse is returned unchanged.
	 */
	private String convertDate(String date) {
		if (!TextUtils.isEmpty(date))
			try {
				Date parsedDate = inputFormat.parse(date);
				date = outputFormat.format(parsedDate);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		return date;
	}

	/**
	 * Returns epoch milliseconds, or -1 for empty or unparseable text, so such dates sort before
	 * all others.
	 */
	private long parseTime(SimpleDateFormat dateFormat, String time) {
		long result = -1;
		try {
			if (!TextUtils.isEmpty(time))
				result = dateFormat.parse(time).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Both formats must be set here before any response arrives, since convertDate and the sort
	 * comparator use them.
	 */
	private void initViews(View view) {
		inputFormat = StringUtil.getSimpleDateFormat("yyyy-MM-dd");
		outputFormat = StringUtil.getSimpleDateFormat("yyyy-MM-dd");
		swipe = (PullToRefreshLayout) view.findViewById(R.id.refresh_layout);
		swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// The flag tells _refreshUI to finish the pull animation once the reload posts
				// refreshMessage.
				isRefreshing = true;
				performRequest(true);
			}
		});
		scrollView = (MyScrollView) view.findViewById(R.id.scrollView);
		scrollView.setSwipe(swipe);
		legendShowColor = AppUtils.getColorFromAttr(AppUtils.context, R.attr.com_talrotia_market_trans_legend_txt_show);
		legendHideColor = AppUtils.getColorFromAttr(AppUtils.context, R.attr.com_talrotia_market_trans_legend_txt_hide);

		View timeLlView = view.findViewById(R.id.time_ll);
		timeText = (TransTextView) view.findViewById(R.id.time);
		// Under the SS quote type the time row stays hidden, because timeText is only filled on
		// the non-SS path.
		if (isHkSs) timeLlView.setVisibility(View.GONE);
		else timeLlView.setVisibility(View.VISIBLE);

		listView = (MyListView) view.findViewById(R.id.listview);
		// The adapter gets the same list and map objects, so any change here is seen after
		// notifyDataSetChanged.
		adapter = new TurnoverAdapter(dates, rows);
		listView.setAdapter(adapter);
		listView.setFocusable(false);
		chartView = view.findViewById(R.id.chart_view);
		AppUtils.reSizeView(chartView, -1, 160);
		View[] legendViews = {view.findViewById(R.id.btn1), view.findViewById(R.id.btn2), view.findViewById(R.id.btn3)};
		legendTexts = new TransTextView[]{(TransTextView) view.findViewById(R.id.legend1), (TransTextView) view.findViewById(R.id.legend2), (TransTextView) view.findViewById(R.id.legend3)};
		colorViews = new View[]{view.findViewById(R.id.colorView1), view.findViewById(R.id.colorView2), view.findViewById(R.id.colorView3)};
		stockColor = AppUtils.getColor(R.color.com_talrotia_market_trans_tr_stock);
		warrantColor = AppUtils.getColor(R.color.com_talrotia_market_trans_tr_warrant);
		cbbcColor = AppUtils.getColor(R.color.com_talrotia_market_trans_tr_cbbc);
		barColors = new int[]{stockColor, cbbcColor, warrantColor};
		hideBarColor = AppUtils.getColor(R.color.com_talrotia_trans_tr_chart_hide);
		for (int i = 0; i < 3; i++) {
			AppUtils.reSizeView(colorViews[i], 5, 15);
			legendViews[i].setOnClickListener(new LegendClickListener(i));
			legendTexts[i].setTextColor(legendShowColor);
		}
		// Chart series order is warrant, CBBC and remainder, so the colours are given in that
		// order, the reverse of barColors.
		chartDrawer = new TurnoverChartView(new int[]{warrantColor, cbbcColor, stockColor}, chartView, false);
		AppUtils.setBackgroundDrawable(chartView, chartDrawer);
	}

	/**
	 * 点击图例时，改变圆点的颜色、状态，改变图标绘制的图例及标题颜色
	 */
	private class LegendClickListener implements View.OnClickListener {

		private int index;

		public LegendClickListener(int index) {
			this.index = index;
		}

		@Override
		public void onClick(View v) {
			// Each click flips one bar, and the legend dot and text switch between the shown and
			// hidden colours.
			barEnabled[index] = !barEnabled[index];
			if (barEnabled[index]) {
				colorViews[index].setBackgroundColor(barColors[index]);
				legendTexts[index].setTextColor(legendShowColor);
			} else {
				colorViews[index].setBackgroundColor(hideBarColor);
				legendTexts[index].setTextColor(legendHideColor);
			}
			// Reversed so legend 0 (stock colour) controls series 2 (remainder) and legend 2
			// controls series 0 (slot 1).
			chartDrawer.setNeedDrawBar(new boolean[]{barEnabled[2], barEnabled[1], barEnabled[0]});
			chartView.invalidate();
		}
	}


	/**
	 * Builds three series from at most the last 10 dates. Series 0 takes slot 1, series 1 takes
	 * slot 2, and series 2 is slot 0 minus both, so the stacked bars add up to the total. For
	 * example {100, 20, 30} gives 20, 30 and 50.
	 */
	private void updateChart() {
		List<String> displayDates = new ArrayList<String>();
		if (dates.size() > 10)
			displayDates.addAll(dates.subList(dates.size() - 10, dates.size()));// 需要显示10棒，取10根数据的显示
		else
			displayDates.addAll(dates);
		List<Double>[] offChanging = new List[3];
		offChanging[0] = new ArrayList<Double>();
		offChanging[1] = new ArrayList<Double>();
		offChanging[2] = new ArrayList<Double>();
		for (int i = 0; i < displayDates.size(); i++) {
			Double[] turnoverArray = turnoverByDate.get(displayDates.get(i));
			// Dates with no array or fewer than three slots add nothing to any series.
			if (turnoverArray != null && turnoverArray.length >= 3) {//作空指針處理
				for (int j = 0; j < 3; j++) {
					if (j == 2) {
						// The remainder needs all three values; if any is null it is recorded as
						// 0.
						if (turnoverArray[0] != null && turnoverArray[1] != null && turnoverArray[2] != null) {
							offChanging[j].add(turnoverArray[0] - turnoverArray[1] - turnoverArray[2]);
						} else {
							offChanging[j].add(0d);
						}
					} else if (j == 1) {
						offChanging[j].add(turnoverArray[2] == null ? 0d : turnoverArray[2]);
					} else if (j == 0) {
						offChanging[j].add(turnoverArray[1] == null ? 0d : turnoverArray[1]);
					}
				}
			}
		}
		if (chartDrawer != null) {
			chartDrawer.setChartData(displayDates, offChanging);
			chartView.invalidate();
		}
	}

	/**
	 * Returns null unless there are exactly three slots; null slots count as 0. The percentages
	 * are slot 1 and slot 2 over slot 0, so total 200 and slot 1 of 30 give "(15%)" before
	 * rounding to three places.
	 */
	private TurnoverRow buildRow(String date, Double[] turnoverArray) {
		TurnoverRow turnoverRow = null;
		if (turnoverArray != null && turnoverArray.length == 3) {
			Double mtTurnover = turnoverArray[0] == null ? 0d : turnoverArray[0];
			Double warrantTurnover = turnoverArray[1] == null ? 0d : turnoverArray[1];
			Double cbbcTurnover = turnoverArray[2] == null ? 0d : turnoverArray[2];
			String mtTurnoverString = StringUtil.formatToKBM(mtTurnover, 3,false);
			String warrantTurnoverString = StringUtil.formatToKBM(warrantTurnover, 3,false);
			String cbbcTurnoverString = StringUtil.formatToKBM(cbbcTurnover, 3,false);
			Double warrantChgPer = warrantTurnover / mtTurnover * (double) 100;
			Double cbbcChgPer = cbbcTurnover / mtTurnover * (double) 100;
			String warrantChgPerString = "(" + StringUtil.formatRoundNumber(warrantChgPer, 3,false) + "%)";
			String cbbcChgPerString = "(" + StringUtil.formatRoundNumber(cbbcChgPer, 3,false) + "%)";
			turnoverRow = new TurnoverRow(date, mtTurnoverString, warrantTurnoverString, cbbcTurnoverString, warrantChgPerString, cbbcChgPerString);
		}
		return turnoverRow;
	}

	/**
	 * Rebuilds the cached row for every date in dates, replacing any existing entry.
	 */
	private void buildRows() {
		if (dates != null) {
			for (int i = 0; i < dates.size(); i++) {
				String date = dates.get(i);
				Double[] turnoverArray = turnoverByDate.get(date);
				rows.put(date, buildRow(date, turnoverArray));
			}
		}
	}

	@Override
	public void _refreshUI(Message msg) {
		super._refreshUI(msg);
		switch (msg.what) {
			case refreshMessage: {
				setLoadingVisibility(false);
				// Finishes the pull animation only when the refresh came from a swipe, not for a
				// timer or first load.
				if (isRefreshing) {
					isRefreshing = false;
					swipe.refreshFinish(0);
				}
				break;
			}
		}
	}

	/**
	 * Live values for today in the same slot order as turnoverByDate; handleUI puts this same
	 * array into the map, so later pushes change that entry in place.
	 */
	private Double[] currentValues = {0d, 0d, 0d};
	/**
	 * Only HSIS.AOI is read. Each field present overwrites its slot, treats a null value as 0 and
	 * sets isNeedRefresh.
	 */
	@Override
	public void handleQuoteStruct(QuoteStruct quoteStruct, HashMap<String, Object> copy) {
		if (quoteStruct != null) {
			String code = quoteStruct.getCode();
			Map<String, Object> map = quoteStruct.getFieldValueMap();
			if ("HSIS.AOI".equals(code)) {
				if (map.containsKey("37")) {
					Long allTurnover = (Long) map.get("37");
					currentValues[0] = allTurnover != null ? allTurnover.doubleValue() : 0d;
					isNeedRefresh = true;
				}
				if (map.containsKey("94")) {
					// Field 94 fills slot 1, the same slot the WAR history uses.
					CallPutTurnover cbbc = (CallPutTurnover) map.get("94");
					if (cbbc != null)
						currentValues[1] = cbbc.getAllTurnover() == null ? 0d : cbbc.getAllTurnover().doubleValue();
					else
						currentValues[1] = 0d;
					isNeedRefresh = true;
				}
				if (map.containsKey("93")) {
					// Field 93 fills slot 2, the same slot the CBBC history uses.
					BullBearTurnover war = (BullBearTurnover) map.get("93");
					if (war != null)
						currentValues[2] = war.getAllTurnover() == null ? 0d : war.getAllTurnover().doubleValue();
					else
						currentValues[2] = 0d;
					isNeedRefresh = true;
				}
			}
		}

	}

	/**
	 * Does nothing until the history has loaded, so live values never show without past dates.
	 */
	@Override
	public void handleUI(HashMap<String, Object> copy) {
		if (dates != null && dates.size() > 0) {
			// Today is appended once at the end, which keeps the list in order because it is later
			// than the sorted history.
			if (!dates.contains(currentDate)) dates.add(currentDate);
			turnoverByDate.put(currentDate, currentValues);
			updateChart();// 更新表格，行情会不停的更新
			// The row is rebuilt on each update because the values in currentValues keep changing.
			rows.put(currentDate, buildRow(currentDate, currentValues));
			TurnoverRow todayRow = rows.get(currentDate);
			if (adapter != null) adapter.notifyDataSetChanged();
			if (chartDrawer != null) chartDrawer.updatePopData(currentDate);
		}
	}


	// inflate listview Item view
	class TurnoverAdapter extends BaseAdapter {

		/**
		 * Reads the themed row background once; it falls back to white if the attribute is
		 * missing.
		 */
		public TurnoverAdapter(List<String> dates, Map<String, TurnoverRow> rows) {
			super();
			this.dates = dates;
			this.rows = rows;
			TypedArray a = AppUtils.mainActivity.obtainStyledAttributes(new int[]{R.attr.com_talrotia_market_trans_turnover_listitem_bg});//使用判斷夜間的顏色
			backgroundColor = a.getColor(0, Color.WHITE);
			a.recycle();
		}

		class ViewHolder {
			TransTextView dateText;
			TransTextView mtTurnoverText;
			TransTextView warrantTurnoverText;
			TransTextView warrantChgPerText;
			TransTextView cbbcTurnoverText;
			TransTextView cbbcChgPerText;
		}

		private List<String> dates = new ArrayList<String>();
		private Map<String, TurnoverFragment.TurnoverRow> rows = new HashMap<String, TurnoverFragment.TurnoverRow>();
		private int backgroundColor = Color.WHITE;

		@Override
		public View getView(final int position, View view, ViewGroup parent) {
			ViewHolder holder;
			// init view
			if (view == null) {
				holder = new ViewHolder();
				view = TurnoverFragment.this.inflater.inflate(R.layout.com_talrotia_market_trans_turnover_list_item, parent, false);
				holder.dateText = (TransTextView) view.findViewById(R.id.date);
				holder.mtTurnoverText = (TransTextView) view.findViewById(R.id.mt_total);
				holder.warrantTurnoverText = (TransTextView) view.findViewById(R.id.warrant_total);
				holder.warrantChgPerText = (TransTextView) view.findViewById(R.id.warrant_per);
				holder.cbbcTurnoverText = (TransTextView) view.findViewById(R.id.cbbc_total);
				holder.cbbcChgPerText = (TransTextView) view.findViewById(R.id.cbbc_per);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			// set values, newest date first
			if (dates != null && dates.size() > dates.size() - position - 1) {
				// Rows are read from the end of dates, so position 0 shows the newest date.
				TurnoverFragment.TurnoverRow turnoverRow = this.rows.get(this.dates.get(this.dates.size() - position - 1));
				if (turnoverRow != null) {
					holder.dateText.setText(turnoverRow.getDate());
					holder.mtTurnoverText.setText(turnoverRow.getMtTurnover());
					holder.warrantTurnoverText.setText(turnoverRow.getWarrantTurnover());
					holder.warrantChgPerText.setText(turnoverRow.getWarrantChgPer());
					holder.cbbcTurnoverText.setText(turnoverRow.getCbbcTurnover());
					holder.cbbcChgPerText.setText(turnoverRow.getCbbcChgPer());
				} else {
					holder.dateText.setText("");
					holder.mtTurnoverText.setText("");
					holder.warrantTurnoverText.setText("");
					holder.warrantChgPerText.setText("");
					holder.cbbcTurnoverText.setText("");
					holder.cbbcChgPerText.setText("");
				}
			}
			// set backgroundColor
			int bgColor = Color.WHITE;
			// Even positions use the themed colour and odd ones have their background removed,
			// which gives alternating stripes.
			if (position % 2 == 0) {
				bgColor = this.backgroundColor;
				view.setBackgroundColor(bgColor);
			} else {
				AppUtils.setBackgroundDrawable(view, null);
			}

			return view;
		}

		/**
		 * At most 20 rows are shown; with the reversed indexing these are the 20 newest dates.
		 */
		@Override
		public int getCount() {
			return dates.size() <= 20 ? dates.size() : 20;
		}

		@Override
		public Object getItem(int position) {
			return this.dates.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

	}

	class TurnoverRow {
		String date;
		String mtTurnover;
		String warrantTurnover;
		String cbbcTurnover;
		String warrantChgPer;
		String cbbcChgPer;

		public TurnoverRow(String date, String mtTurnover, String warrantTurnover, String cbbcTurnover, String warrantChgPer, String cbbcChgPer) {
			super();
			this.date = date;
			this.mtTurnover = mtTurnover;
			this.warrantTurnover = warrantTurnover;
			this.cbbcTurnover = cbbcTurnover;
			this.warrantChgPer = warrantChgPer;
			this.cbbcChgPer = cbbcChgPer;
		}

		public String getCbbcChgPer() {
			return cbbcChgPer;
		}

		public String getCbbcTurnover() {
			return cbbcTurnover;
		}

		public String getDate() {
			return date;
		}

		public String getMtTurnover() {
			return mtTurnover;
		}

		public String getWarrantChgPer() {
			return warrantChgPer;
		}

		public String getWarrantTurnover() {
			return warrantTurnover;
		}

	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.com_talrotia_market_trans_turnover_main, null);
		// Set before createView, because the base class reads code108.
		code108 = new String[]{"17", "65", "75"};
		isHkSs = ConfigurationUtils.isHkQuoteTypeSs();
		this.inflater = inflater;
		initViews(view);
		return createView(view);
	}

	/**
	 * Empties the collections shared with the adapter and notifies it, so the list holds no rows
	 * that point to cleared data. It also detaches the chart drawable and closes its popup.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		turnoverByDate.clear();
		dates.clear();
		dateSet.clear();
		rows.clear();
		if (adapter != null) adapter.notifyDataSetChanged();
		inputFormat = null;
		outputFormat = null;
		if (chartView != null) {
			AppUtils.setBackgroundDrawable(chartView, null);
		}
		if (chartDrawer != null) {
			chartDrawer.dismissPop();
		}
		inflater = null;
	}

	/**
	 * Only the SS path subscribes to HSIS.AOI over TCP, so only that path unsubscribes.
	 */
	@Override
	public void removeRequest() {
		if (!ConfigurationUtils.isHkQuoteTypeSs()) return;
		super.removeRequest();
		RequestCommand.removeQuoteRequestTcp("HSIS.AOI", fieldList);
	}

	/**
	 * Clears the date list, row cache and codes, but not turnoverByDate; arrays for dates already
	 * seen are reused, and only the slots present in the response are overwritten.
	 */
	@Override
	public void sendRequest(boolean isSendInterval) {
		dates.clear();
		dateSet.clear();
		rows.clear();
		codes.clear();
		// The order of codes gives the slot index used throughout: 0 HSIS.AOI, 1 WAR and 2 CBBC.
		codes.add("HSIS.AOI");
		codes.add("WAR");
		codes.add("CBBC");
		String url = String.format(UrlConstants.turnoverHistory, isHkSs ? "content" : "content_dl");
		String param = "code=" + QuoteHelper.convertToCsvString(codes);
		RequestCommand.send4ListData(new Response.Listener<List<String>>() {//获取代码历史成交资料
			@Override
			public void onResponse(List<String> response) {
				if (response != null && response.size() > 3) {// 返回数据处理
					if (turnoverByDate == null) turnoverByDate = new HashMap<>();
					try {
						for (int i = 2; i < response.size(); i++) {
							String[] content = StringUtil.buildCsvArray(response.get(i));
							if (content == null || content.length != 2) continue;
							String code = content[0];
							String datas = content[1];
							// Unknown codes are skipped; a known code's position in codes becomes
							// the slot it fills.
							int codeIndex = codes.indexOf(code);
							if (codeIndex < 0 || datas == null) continue;
							// Data is "date:value" entries joined by "$". A value "a|b" stores
							// a+b, so "5|7" gives 12, and any other number of parts leaves the
							// slot unchanged.
							String[] data = datas.split("\\$");
							for (int j = 0; j < data.length; j++) {
								String[] date = data[j].split(":");//0 为时间  1为成交量
								if (date.length != 2) continue;
								String dateString = convertDate(date[0]);
								if (!dates.contains(dateString)) {//若List中 没有该时间，则添加，并Map也添加
									dates.add(dateString);
									dateSet.put(dateString, dateString);
								}
								//若HashMap中 没有该时间，则填充之。
								Double[] daterVal = turnoverByDate.get(dateString);
								if (daterVal == null) {
									// The array length follows codes.size(), which is 3 here,
									// matching the checks in buildRow and updateChart.
									daterVal = new Double[codes.size()];//0 为stock 1 为warrent  2为cbbc,  所以数组长度应为3
									turnoverByDate.put(dateString, daterVal);
								}
								String[] turnover = date[1].split("\\|");
								if (turnover.length == 2)
									daterVal[codeIndex] = StringUtil.parseDouble(turnover[0], 0) + StringUtil.parseDouble(turnover[1], 0);
								if (turnover.length == 1)
									daterVal[codeIndex] = StringUtil.parseDouble(turnover[0], 0);
							}
						}
						// Iterates over a copy so dates can be removed safely; any date missing
						// one of the three values is dropped from both the list and the map.
						List<String> dates2 = new ArrayList<>(dates);
						for (String date2 : dates2) {
							Double[] turnoverNumbers = turnoverByDate.get(date2);
							if (turnoverNumbers == null || turnoverNumbers.length < 3 || turnoverNumbers[0] == null || turnoverNumbers[1] == null || turnoverNumbers[2] == null) {
								dates.remove(date2);
								turnoverByDate.remove(date2);
							}
						}

						// 时间排序
						Collections.sort(dates, new Comparator<String>() {
							@Override
							public int compare(String t1, String t2) {
								// Compares parsed times rather than strings, giving ascending
								// order.
								return Long.valueOf(parseTime(outputFormat, t1)).compareTo(Long.valueOf(parseTime(outputFormat, t2)));
							}
						});
						if (dates != null && dates.size() > 0) {
							String lastHistDate = dates.get(dates.size() - 1);// 取得最后一根数据的日期
							// getToday returns yyyyMMdd text; it is reformatted to match the
							// history keys so the comparison below works.
							String today = ChartDataHelper.getToday("1");// 今日时间
							Date date = StringUtil.getSimpleDateFormat("yyyyMMdd").parse(today);
							currentDate = outputFormat.format(date);
							buildRows();// build listview rows
							// If the history already ends today, nothing live is needed; otherwise
							// today's values come from a quote subscription or a second request.
							if (!lastHistDate.equals(currentDate)) {
								if (ConfigurationUtils.isHkQuoteTypeSs()) {
									fieldList.clear();
									// The field list is replaced, not appended to, so repeated
									// loads do not add the ids again.
									Collections.addAll(fieldList, fieldIds);
									RequestCommand.sendQuoteRequestTcp("HSIS.AOI", fieldList, commandType);// 订阅当日成交数据
								} else {
									String urlToday = String.format(UrlConstants.turnoverToday, isHkSs ? "content" : "content_dl");
									RequestCommand.send4ListData(new Response.Listener<List<String>>() {
										@Override
										public void onResponse(List<String> response) {
											String[] times = new String[2];
											if (response != null && response.size() > 0) {
												Vector<String> videoMsgs = new Vector<>();
												videoMsgs.add("1,1,1");
												for (int i = 0; i < response.size(); i++) {
													if (i == 0) {
														times[0] = response.get(0);
													} else if (i == 1) {
														times[1] = response.get(1);
													} else {
														videoMsgs.add(response.get(i));
													}
												}
												/*Broker Names of BMP and DL*/
												Bmp108Manager.initBmpBrokerNameSender();
												AppUtils.threadPool.execute(new Runnable() {
													@Override
													public void run() {
														Bmp108Manager.getBmpProcess().processData(videoMsgs);
													}
												});

											} else {
												// With an empty reply, only the history is drawn.
												updateChart();// update chart
												if (adapter != null) adapter.notifyDataSetChanged();
											}
											// The time label is set even for an empty reply, in
											// which case both time entries are null.
											timeText.setText(AppUtils.getString(R.string.com_talrotia_tip_dl15) + QuoteHelper.getAllRefreshTime(times, "HK") + AppUtils.getComma() + AppUtils.getString(R.string.remark_provided_by_talrotia));
										}
									}, new Response.ErrorListener() {
										@Override
										public void onErrorResponse(VolleyError error) {
											// On failure, the history loaded so far is still
											// shown.
											updateChart();// update chart
											if (adapter != null) adapter.notifyDataSetChanged();
										}
									}, urlToday + "?code=HSIS.AOI", null);
								}
							} else {
								updateChart();// update chart
								if (adapter != null) adapter.notifyDataSetChanged();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// Posted for every reply, even short or failed ones, so loading always ends.
				mHandler.sendEmptyMessage(refreshMessage);
			}

		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				//无异常提示
				mHandler.sendEmptyMessage(refreshMessage);
			}
		}, url, param);
	}

	/**
	 * Under the SS quote type the base timer drives requests; otherwise one load is sent at once.
	 */
	@Override
	public void startMyTimer(boolean isSendInterval) {
		// if not SS, send request directly
		if (ConfigurationUtils.isHkQuoteTypeSs()) {
			super.startMyTimer(isSendInterval);
		} else {
			sendRequest(isSendInterval);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}
}
