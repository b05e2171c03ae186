/*
 * Shows a scrollable price chart for one instrument code, with a price-shape panel, indicator
 * panels, an interval bar, a code search popup and an OHLC readout for the bar under the
 * crosshair. `onCreateView` builds the views and a `TiChartParams` model and wires them to a
 * `ChartPainter`. `onResume` starts a `QuoteDataRequester` once, which leads to `initChart`; later
 * resumes call `refreshChartData`. User actions and incoming data all go through the
 * `TiChangeListener` in `controller`, which updates the model first and then pushes the new range,
 * data and crosshair to the painter before repainting. Streamed quotes arrive in `_refresh`, are
 * merged by `updateDataForChart`, and come back through `controller.updateChartData` on the
 * painter's thread.
 */
package app.chart;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Scroller;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.talrotia.library.android.mq.chart.ChartActivity;
import com.talrotia.library.android.request.ChartCommand;
import com.talrotia.library.android.request.ChartCommand.ReqTypeOfChart;
import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.android.util.Bmp108Manager;
import com.talrotia.library.android.util.ConfigurationUtils;
import com.talrotia.library.android.util.LoginSessionManager;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.chart.ui.ti.TiParameter;
import com.talrotia.library.chart.ui.ti.parameter.BBollParameter;
import com.talrotia.library.chart.ui.ti.parameter.MaParameter;
import com.talrotia.library.chart.ui.ti.parameter.SarParameter;
import com.talrotia.library.component.LibTransTextView;
import com.talrotia.library.external.BaseLibFragment;
import com.talrotia.library.external.RefreshContentLibFragment;
import com.talrotia.library.external.utils.SettingLibHelper;
import com.talrotia.library.storage.struct.QuoteQueue;
import com.talrotia.library.storage.struct.QuoteStruct;
import com.android.volley.Response;

import app.chart.drawing.ChartColors;
import app.chart.drawing.DisplayScale;
import app.chart.drawing.TiConfigs;
import app.chart.indicator.ChartData;
import app.chart.indicator.ChartDataHelper;
import app.index.model.IndexEntry;
import app.log.Logger;
import app.marketdata.MarketDataStore;
import app.marketdata.StockInfo;
import app.marketdata.TradingHours;
import app.model.RefreshItem;
import app.request.RequestApi;
import app.res.AttrRes;
import app.res.DrawableIds;
import app.res.LayoutRes;
import app.res.StringRes;
import app.res.ViewIds;
import refresh.ScreenRefresher;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChartFragment extends BaseLibFragment implements CodeSearchPopup.SearchCallback {
	
	/**
	 * Widest default window, in bars. `changeNewChartData` and `updateChartData` open the x range
	 * on the last 50 bars, so 120 bars gives [70, 120].
	 */
	private final int maxVisibleBars = 50;
	
	/**
	 * Narrowest default window, in bars. With fewer bars the right edge is still put at 10, so 4
	 * bars gives [-0.5, 10] and the bars fill only the left part of the chart.
	 */
	private final int minVisibleBars = 10;
	
	private SurfaceView chartSurface;
	
	private TextView codeText;
	private TextView nameText;
	private TextView colorLabel;
	private TextView colorText;
	private View nameLayout;
	private View deleteIcon;
	private TextView mainShapeText;
	private TextView tisText;
	private TextView mainShapeLabel;
	private TextView tisLabel;
	private ImageView refreshIcon;
	private ImageView closeIcon;
	private ImageView searchIcon;

	//normal
	private LibTransTextView highValue;
	private LibTransTextView openValue;
	private LibTransTextView lowValue;
	private LibTransTextView closeValue;
	private LibTransTextView timeValue;
	//prot
	private LibTransTextView highLabel;
	private LibTransTextView highProtValue;
	private LibTransTextView lowLabel;
	private LibTransTextView lowProtValue;
	private LibTransTextView openLabel;
	private LibTransTextView openProtValue;
	private LibTransTextView closeLabel;
	private LibTransTextView closeProtValue;
	private LibTransTextView timeText;
	
	private View colorLayout;
	private View ohlcProtLayout;
	/**
	 * Holds the full-mode OHLC row. It is only looked up when `isFullMode` is true.
	 */
	View ohlcLayout;
	private View menuLayout;
	
	private View mainShapeLayout;
	
	private View tsiLayout;
	
	/**
	 * Both colours come from the activity theme attributes in `onCreateView` and fall back to
	 * `Color.BLUE` if an attribute is missing.
	 */
	private int controlBgActive;
	private int controlBg;
	
	/**
	 * Central handler for every chart change: code, interval, indicators, x range, crosshair,
	 * shape and reload. It is created in `initListeners`, so it is null until `onCreateView` has
	 * run.
	 */
	TiChangeListener controller;
	/**
	 * Drives fling scrolling. `computeScroll` turns the scroller's pixel offsets into shifts of
	 * the bar range.
	 */
	Scroller scroller;
	
	/**
	 * Per-chart state shared by the UI thread, the subscription tasks and `_refresh`. Its code,
	 * interval, range, crosshair and data are set here before `chartView` is told about them.
	 */
	public TiChartParams chartModel;
	
	private View rootView;
	
	/**
	 * Highlighted minute button when the next-month future row is shown. `updateIntervalTv`
	 * un-highlights it before picking a new one.
	 */
	private LibTransTextView selectedMinuteView;
	/**
	 * Highlighted button in the normal interval row. For any minute interval this is the `minutes`
	 * dropdown label itself.
	 */
	private LibTransTextView intervalSelected;
	
	private LibTransTextView minutes1;
	private LibTransTextView minutes3;
	private LibTransTextView minutes5;
	private LibTransTextView minutes15;
	private LibTransTextView minutes30;
	private LibTransTextView minutes60;
	
	private LibTransTextView dayk;
	private LibTransTextView weekk;
	private LibTransTextView monthk;
	private LibTransTextView yeark;
	private LibTransTextView minutes;
	
	LinearLayout timeLayout;

	private ImageView minutesArrow;
	/**
	 * Lower-panel indicator keys in display order. It is read from and written back to the
	 * "whichChartDownTiSelectOld" preference as a string joined with `separator`. Adding a key
	 * moves it to the end, so it never holds duplicates.
	 */
	private List<String> downTiTypes;
	
	/**
	 * Selects between the full layout and the compact "prot" layout. `onCreateView` sets it to
	 * true before inflating, so the full layout and its OHLC fields are the ones that get bound
	 * there.
	 */
	boolean isFullMode = false;
	
	private String separator = ",";
	
	/**
	 * Set in `onPause` and cleared in `onResume`. The polling loop in `refreshBmpDataForCurPage`
	 * stops waiting once it is true.
	 */
	boolean paused = false;
	
	/**
	 * Becomes true only at the end of `initChart`. Until then, clicks on the name, interval,
	 * shape, indicator and pro-stick controls are ignored, and `onResume` starts a load instead of
	 * a refresh.
	 */
	private boolean initialized = false;

	
	/**
	 * Key handed to the indicator settings popup. `initChart` sets it to the same "TI-Chart1" key
	 * used to load `tiConfig`.
	 */
	String chartKey;
	Thread loadThread;
	
	private TiSettingPopup tiSettingPopup;
	private CodeSearchPopup codeSearchPopup;
	
	/**
	 * Code as shown to the user. For futures it is kept in the form `changeMonthTo108` produces,
	 * while `chartModel` holds the month form.
	 */
	public String currentCode;
	
	private String savedCode;
	private String savedName;
	
	/**
	 * Code passed to the pro-stick chart. It is recomputed by `updateProStickCode` and may be null
	 * when no match exists.
	 */
	private String proStickCode;
	
	/**
	 * Built lazily from `MarketDataStore` and stays null while that list is empty, so
	 * `getIndexName` keeps trying to load it.
	 */
	private Map<String,String> indexNameMap;
	
	ChartPainter chartView;
	public TiConfigs.TiConfig tiConfig;
	
	/**
	 * True only after the search popup reports a chosen code. If it is still false when the popup
	 * closes, the saved code and name are restored.
	 */
	boolean searchCodeChanged = false;
	/**
	 * Static, so every instance shares one text size. `applyTextSizes` applies it to the header
	 * labels.
	 */
	public static int textSize = 13;
	/**
	 * Trading-hours info, kept only while a minute interval is selected and set to null for day
	 * and longer intervals.
	 */
	private TradingHours timeInfo;

	/**
	 * Theme colours filled by `applyThemeColors`. They stay 0 until a style has been applied.
	 */
	int primaryTextColor;
	int secondaryTextColor;
	int valueTextColor;
	int selectedTextColor;
	int inactiveTextColor;
	int backgroundColor;

	private View.OnClickListener intervalClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			onIntervalClick(v);
		}
	};

	/**
	 * Three fixed decimals for non-US prices, so 12.5 is shown as "12.500". US prices go through
	 * `AppUtils.formatUsPrice` instead.
	 */
	DecimalFormat priceFormat = new DecimalFormat("0.000");
	private LinearLayout normalTimeLayout;
	private LinearLayout futureTimeLayout;

	/**
	 * Builds one upper indicator from `upTi` and one lower indicator per key, in list order, all
	 * from `tiConfig`. It appends to the model's existing lists, so it is called once, from
	 * `initChart`, with those lists still empty. The painter is then handed the same list objects.
	 */
	protected void readConfig(String upTi, List<String> downTis){
		chartModel.getUpTiParams().add(TiHelper.getTiParameterByKey(upTi,tiConfig));
		List<TiParameter> downTiParams = chartModel.getDownTiParams();
		if (downTis.size()!=0){
			for (String downTi:downTis){
				downTiParams.add(TiHelper.getTiParameterByKey(downTi,tiConfig));
			}
		}
		chartView.setTiList(chartModel.getUpTiParams(), chartModel.getDownTiParams());
	}
	
	@Override
	public void _refresh(List<RefreshItem> refreshData) {
		// An empty batch changes nothing, so it skips the screen refresh too.
		if (refreshData.size() <= 0)
			return;
		TiChartParams dataModel = chartModel;
		// Field-id mapping is built once, on the first batch after the map is empty, from this
		// chart's single code and interval.
		if(dataModel != null && AppUtils.fieldCountMap.isEmpty()){
			ArrayList<String> codeList =new ArrayList<String>(1);
			ArrayList<String> intervalList =new ArrayList<String>(1);
			codeList.add(dataModel.getCode());
			intervalList.add(dataModel.getInterval());
			AppUtils.reformToRealFieldID(intervalList, false, codeList);
		}
		// Only the full layout has a quote panel. It gets every batch, whatever the code.
		if (dataModel.quoteStruct!=null){
			dataModel.quoteStruct._refreshData(refreshData);
		}
		for (RefreshItem rd : refreshData) {
			if (rd instanceof QuoteQueue) {
				QuoteQueue qq = (QuoteQueue) rd;
				if (qq.size() > 0) {
					for(QuoteStruct ts : qq.getQueue()) {
						String key = ts.getCode();
						// Queues can carry other codes. Only records for the charted code are
						// merged.
						if(key == null || !key.equals(dataModel.getCode())) {
							continue;
						}
						Map<String, Object> record = ts.getFieldValueMap();
						try {
							// A record is used only if it carries a value under the current
							// interval's key.
							if (record.get(dataModel.getInterval()) != null) {
								// Locks the model while merging, so a chart-data swap from another
								// thread cannot happen between the null check and the merge.
								synchronized (dataModel) {
									if (dataModel.getChartData() != null) {
										updateDataForChart(key, record, dataModel, true, false/*isBmp*/);
									} else {
										// No chart data has loaded yet, so the record is buffered
										// in `data` instead of being merged.
										dataModel.data.add(record);
									}
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
		ScreenRefresher.refreshScreen();
	}
	
	@Override
	public void _refreshUI(Message msg) {
        // Message 1 carries a name string in `obj`. A null name clears the label.
        if (msg.what == 1) {
        	String currentName = (String)msg.obj;
            nameText.setText(currentName == null ? "" : currentName);
        }
	}
	
	int lastScrollX;
	
	/**
	 * Called on each frame of a fling. It converts the scroller's previous and current x pixels
	 * into bar positions and shifts the range by their difference.
	 */
	public void computeScroll() {
		if(scroller != null  && chartView != null && controller != null && chartView.xRange!= null) {
			if(scroller.computeScrollOffset()) {
				int scrollX = scroller.getCurrX();
				double scrollValue0 = chartView.xRange.toValue(lastScrollX).doubleValue();
				double scrollValue1 = chartView.xRange.toValue(scrollX).doubleValue();
				double diff = scrollValue1 - scrollValue0;
				double[] range = chartView.xRange.getValueRange();
				double left = range[0];
				double right = range[1];
				// Clamps the shift so the left edge stops at -1. For example, range [2, 52] with a
				// shift of 5 would give -3, so the shift becomes 3 and the result is [-1, 49].
				if (left - diff < -1) {
					diff = left + 1;	
				} else if (right - diff > chartView.getItemCount()) {
					diff = right - chartView.getItemCount();
				}
				controller.updateXRange(range[0] - diff, range[1] - diff);
				// Remembers the pixel position, so the next frame only applies the delta since
				// this one.
				lastScrollX = scrollX;
			}
		}
	}
	/**
	 * Returns true only when a dynamic session is active, the code is non-empty and the market the
	 * code belongs to has its streaming flag set. Callers use the result both to decide on
	 * subscribing and unsubscribing and to hide the manual refresh button.
	 */
	public boolean needSendOrRemoveTcp(String code, ReqTypeOfChart type) {
		boolean canSendOrRemove = false;
		if (!AppUtils.isDynamicSession || TextUtils.isEmpty(code)) {
			return canSendOrRemove;
		}
		
		// "SH." codes depend on the SH flag. "SZ.0" and "SZ.3" codes depend on the SZ flag. US
		// codes return the US flag directly. Everything else, including other "SZ." codes, takes
		// the final branch.
		if (code.startsWith("SH.")) {
			if (!ConfigurationUtils.isShQuoteTypeSs()) {
				return canSendOrRemove;
			}
		} else if (code.startsWith("SZ.0") || code.startsWith("SZ.3")) {
			if (!ConfigurationUtils.isSzQuoteTypeSs()) {
				return canSendOrRemove;
			}
		} else if (ChartDataHelper.isUSStockIndex(code)) {
			return ConfigurationUtils.isUSQuoteTypeSs();
		} else {
			// Final branch: the HK flag must be on. Futures also need future streaming rights.
			// Non-future codes starting with "CSI." or "SZSE." are excluded.
			if (ConfigurationUtils.isHkQuoteTypeSs()) {
				if (type == ReqTypeOfChart.Future) {
					if (!LoginSessionManager.isFutureSsRight()) {
						return canSendOrRemove;
					}					
				} else {
					if (code.startsWith("CSI.") || code.startsWith("SZSE.")) {
						return canSendOrRemove;
					}					
				}
			} else {
				return canSendOrRemove;
			}
		}
		
		return true;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle bundle) {
		isFullMode = true;
		// Every key here must be present in `AppUtils.fieldIdSet` before `isBmpDataReady` reports
		// true. Keys ending in "_US" are requested through the US path.
		requiredKeys = new String[]{"37", "43", "18", "indexJson", "17", "65", "75", "87_US"};
		initialized = false;
		paused = false;
		// Resets shared app flags and the search popup, so a recreated view starts without a popup
		// from a previous view.
		AppUtils.isRunning = false;
		codeSearchPopup = null;
		SettingLibHelper.changeLanOnly(AppUtils.context, SettingLibHelper.globalLan);
		// `isFullMode` was set to true just above, so the full layout is inflated here.
		rootView = inflater.inflate(!isFullMode ? LayoutRes.com_talrotia_chart_main_prot :LayoutRes.com_talrotia_chart_main,container, false);
		// `bindViews` must run before `applyColorStyle` further down, because `applyThemeColors`
		// colours the interval buttons it binds.
		bindViews(rootView);
		menuLayout = rootView.findViewById(ViewIds.chart_menu_ly);
		scroller = new Scroller(AppUtils.context);
		TypedArray typedArray = AppUtils.mainActivity.obtainStyledAttributes(new int[] {
			AttrRes.com_talrotia_chart_control_bg_active,
			AttrRes.com_talrotia_chart_control_bg
		});
		controlBgActive = typedArray.getColor(0, Color.BLUE);
		controlBg = typedArray.getColor(1, Color.BLUE);
		// The `TypedArray` is recycled right after the two colours are read, as the platform
		// requires.
		typedArray.recycle();
		mainShapeLayout = rootView.findViewById(ViewIds.main_shape_ly);
		tsiLayout = rootView.findViewById(ViewIds.tsi_ly);
		
		chartSurface = (SurfaceView)rootView.findViewById(ViewIds.chartView);
		codeText = (TextView)rootView.findViewById(ViewIds.codeTv);
		nameText = (TextView)rootView.findViewById(ViewIds.nameTv);
		colorText = (TextView)rootView.findViewById(ViewIds.color);
		nameLayout = rootView.findViewById(ViewIds.name_ly);
		deleteIcon = rootView.findViewById(ViewIds.delete_icon);
		mainShapeText = (TextView)rootView.findViewById(ViewIds.mainShpaeTv);
		tisText = (TextView)rootView.findViewById(ViewIds.tisTv);
		mainShapeLabel = (TextView)rootView.findViewById(ViewIds.mainShpaeTv_name);
		colorLabel = (TextView)rootView.findViewById(ViewIds.color_name);
		tisLabel = (TextView)rootView.findViewById(ViewIds.tisTv_name);
		refreshIcon = (ImageView)rootView.findViewById(ViewIds.refreshTv);
		closeIcon = (ImageView)rootView.findViewById(ViewIds.close_chart);
		searchIcon = (ImageView) rootView.findViewById(ViewIds.search_icon);
		if (isFullMode){
			openValue = (LibTransTextView)rootView.findViewById(ViewIds.open);
			highValue = (LibTransTextView)rootView.findViewById(ViewIds.high);
			lowValue = (LibTransTextView)rootView.findViewById(ViewIds.low);
			closeValue = (LibTransTextView)rootView.findViewById(ViewIds.close);
			timeValue = (LibTransTextView)rootView.findViewById(ViewIds.show_time);
			ohlcLayout = rootView.findViewById(ViewIds.ohlc_layout);
		}else{
			ohlcProtLayout = rootView.findViewById(ViewIds.ohlc_prot);
			highLabel = (LibTransTextView)rootView.findViewById(ViewIds.high_name);
			lowLabel = (LibTransTextView)rootView.findViewById(ViewIds.low_name);
			openLabel = (LibTransTextView)rootView.findViewById(ViewIds.open_name);
			closeLabel = (LibTransTextView)rootView.findViewById(ViewIds.close_name);
			highLabel.setText(AppUtils.getString(StringRes.com_talrotia_fid_high_short)+":");
			lowLabel.setText(AppUtils.getString(StringRes.com_talrotia_fid_low_short)+":");
			openLabel.setText(AppUtils.getString(StringRes.com_talrotia_fid_open_short)+":");
			closeLabel.setText(AppUtils.getString(StringRes.com_talrotia_fid_close_short)+":");
			highProtValue = (LibTransTextView)rootView.findViewById(ViewIds.high);
			lowProtValue = (LibTransTextView)rootView.findViewById(ViewIds.low);
			openProtValue = (LibTransTextView)rootView.findViewById(ViewIds.open);
			closeProtValue = (LibTransTextView)rootView.findViewById(ViewIds.close);
			timeText = (LibTransTextView)rootView.findViewById(ViewIds.time);
		}
		colorLayout = rootView.findViewById(ViewIds.color_ly);
		setSearchMode(false);
		
		// The model and its indicator lists are created before the painter, because `setTiList` is
		// handed these same list objects.
		this.chartModel = new TiChartParams();
		List<TiParameter> upList = new ArrayList<TiParameter>(1);
		this.chartModel.setUpTiParams(upList);
		List<TiParameter> downList = new ArrayList<TiParameter>(4);
		this.chartModel.setDownTiParams(downList);
		
		chartView = new ChartPainter(this);
		chartView.setTiList(chartModel.getUpTiParams(), chartModel.getDownTiParams());
		// Creates the quote panel and attaches it to the model as `quoteStruct`. It needs
		// `chartView` to exist already.
		setupQuoteView(rootView);
		chartView.init(chartSurface);
		ChartColors.preferences = AppUtils.context.getSharedPreferences("Chart", Context.MODE_PRIVATE);

		// Font sizes are set once the root view has been measured. The scale factor times a base
		// size times density gives, for example, 1 × 11 × 2 = 22 for the info font.
		displayScale.scheduleMeasureByViewOnce(rootView, new Runnable() {

			@Override
			public void run() {
				chartView.setInfoFontSize(AppUtils.getResize() * 11 * AppUtils.density);
				chartView.setXAxisFontSize(AppUtils.getResize() * 10 * AppUtils.density);
				chartView.setYAxisFontSize(AppUtils.getResize() * 11 * AppUtils.density);
			}
		});

		
		initListeners();
		
		if(AppUtils.getAppStatus() != null) {
			AppUtils.getAppStatus().initCCOGTCP();
		}

		// A white app background selects style 1 and any other background selects style 0. The
		// later toggle flips between these two.
		if(SettingLibHelper.bgColor == SettingLibHelper.WHITE){
			ChartColors.currentStyleId = 1;
		}else{
			ChartColors.currentStyleId = 0;
		}
		applyColorStyle(ChartColors.currentStyleId);
		chartView.setStyle(ChartColors.getCur());
		if (!isFullMode) applyOhlcTheme(ChartColors.currentStyleId);
		if (chartModel.quoteStruct!=null)
			chartModel.quoteStruct.setColor(ChartColors.currentStyleId);
		applyTextSizes(rootView);

		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (chartView != null) {
			chartView.destory();
		}
		if (tiSettingPopup != null) {
			tiSettingPopup.dismiss();
			tiSettingPopup = null;
		}
		// Clears the globally selected fragment only if none is set or it is an instance of this
		// same class, so another screen's selection is left alone.
		if (AppUtils.getBaseSelectedFragment() == null
				|| AppUtils.getBaseSelectedFragment().getClass().getName().equals(getClass().getName())) {
			AppUtils.setBaseSelectedFragment(null);
		}
		if (AppUtils.getAppStatus() != null) {
			AppUtils.getAppStatus().closeCCOGTCP();
		}
	}

	private void applyColorStyle(int styleId) {
		// Style 0 is labelled deep, and every other id is labelled light.
		boolean isDeepColor = styleId == 0;
		colorText.setText(AppUtils.getString(isDeepColor?StringRes.com_talrotia_chart_deep_color:StringRes.com_talrotia_chart_light_color));
		applyThemeColors(styleId);
	}

	/**
	 * Sets the theme colours for style 0 or 1 and repaints the header labels and buttons with
	 * them. Every interval button is first reset to the inactive colour, then the two selected
	 * views are re-coloured, so the highlight survives a theme switch.
	 */
	private void applyThemeColors(int styleId) {
		int borderColor;
		int menuIconRes = DrawableIds.com_talrotia_submenu_arrow;
		if (styleId == 0) {
			primaryTextColor = Color.rgb(255, 255, 255);
			secondaryTextColor = Color.rgb(137, 145, 152);
			valueTextColor = Color.rgb(255, 255, 255);
			selectedTextColor = Color.rgb(245, 46, 46);
			inactiveTextColor = Color.rgb(137, 145, 152);
			backgroundColor = Color.rgb(16, 19, 24);
			borderColor = Color.rgb(51, 51, 51);
			menuIconRes = DrawableIds.com_talrotia_icon_submenu_arrow;
		} else if (styleId == 1) {
			primaryTextColor = Color.rgb(0, 0, 0);
			secondaryTextColor = Color.rgb(137, 145, 152);
			valueTextColor = Color.rgb(0, 0, 0);
			selectedTextColor = Color.rgb(245, 46, 46);
			inactiveTextColor = Color.rgb(137, 145, 152);
			backgroundColor = Color.rgb(255, 255, 255);
			borderColor = Color.rgb(242, 242, 242);
		}
		dayk.setTextColor(inactiveTextColor);
		weekk.setTextColor(inactiveTextColor);
		monthk.setTextColor(inactiveTextColor);
		yeark.setTextColor(inactiveTextColor);
		minutes.setTextColor(inactiveTextColor);
		minutesArrow.setImageResource(menuIconRes);
		minutes1.setTextColor(inactiveTextColor);
		minutes3.setTextColor(inactiveTextColor);
		minutes5.setTextColor(inactiveTextColor);
		minutes15.setTextColor(inactiveTextColor);
		minutes30.setTextColor(inactiveTextColor);
		minutes60.setTextColor(inactiveTextColor);
		if (selectedMinuteView != null) {
			selectedMinuteView.setTextColor(selectedTextColor);
		}
		if (intervalSelected != null) {
			intervalSelected.setTextColor(selectedTextColor);
		}
		codeText.setTextColor(primaryTextColor);
		nameText.setTextColor(primaryTextColor);
		mainShapeLabel.setTextColor(secondaryTextColor);
		colorLabel.setTextColor(secondaryTextColor);
		tisLabel.setTextColor(secondaryTextColor);
		mainShapeText.setTextColor(valueTextColor);
		colorText.setTextColor(valueTextColor);
		tisText.setTextColor(valueTextColor);
		rootView.setBackgroundColor(backgroundColor);
	}
	

	/**
	 * Looks up an index's display name by code. It returns null when the index list has not loaded
	 * or the code is not in it.
	 */
	private String getIndexName(String quoteCode) {
		if(indexNameMap == null) {
			loadIndexNames();
		}
		if(indexNameMap != null) {
			return indexNameMap.get(quoteCode);
		}
		return null;
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(v.getId()==ViewIds.color_ly){
				// Toggles between styles 0 and 1, updates the label, painter, quote panel and
				// compact OHLC colours, then saves the choice.
				ChartColors.currentStyleId = ChartColors.currentStyleId == 1 ? 0 : 1;
				applyColorStyle(ChartColors.currentStyleId);
				chartView.setStyle(ChartColors.getCur());
				if (chartModel.quoteStruct!=null)
					chartModel.quoteStruct.setColor(ChartColors.currentStyleId);
				if (!isFullMode)
					applyOhlcTheme(ChartColors.currentStyleId);
				ChartColors.saveStyle(ChartColors.currentStyleId);
				// The OHLC values are drawn again in the new style's value colour.
				showInfoAt(chartModel.getInfoItem());
				chartView.repaintChart();
			}else if(v.getId() == ViewIds.name_ly){
				if (!initialized)return;
				// Keeps the shown code and name, so the dismiss listener can put them back when
				// the search ends without a new code.
				savedCode = ""+codeText.getText();
				savedName = ""+nameText.getText();
				// The popup and its dismiss listener are created once and reused for later
				// searches.
				if(codeSearchPopup == null) {
					codeSearchPopup = new CodeSearchPopup(AppUtils.mainActivity, ChartFragment.this, "Chart");
					codeSearchPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
						
						@Override
						public void onDismiss() {
							codeSearchPopup.hideSoftKeyboard();
							// Restores the old text when the field was left empty or no code was
							// chosen. Otherwise the text from the search stays.
							if(TextUtils.isEmpty(codeText.getText()) || !searchCodeChanged) {
								nameText.setText(savedName);
								codeText.setText(savedCode);
							}
							setSearchMode(false);
						}
					});
				}
				searchCodeChanged = false;
				setSearchMode(true);
				codeSearchPopup.setCurChartCode(chartModel.getCode(), chartModel.getType());
				codeSearchPopup.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
			}else if(v.getId()==ViewIds.minutes){
				if (!initialized) return;
				// A new interval menu is built on every click from the current interval and code.
				// Its width is 190 scaled by `displayScale`.
				IntervalPopupMenu menu = new IntervalPopupMenu(AppUtils.context, chartModel.getInterval(),controller);
				menu.setChartCode(chartModel.getCode());
				chartModel.isNextMonthFut();
				menu.setOutsideTouchable(false);
				menu.setWidth(Math.round(190 * displayScale.ratio()));
				menu.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
				displayScale.configView(menu.getContentView());
				menu.showAsDropDown(v);
			}else if(v.getId()==ViewIds.mainShpaeTv){
				if (!initialized) return;
				PopupWindow menu = new ShapePopupMenu(AppUtils.mainActivity, chartModel.getMainShape(),controller);
				menu.setOutsideTouchable(false);
				menu.setWidth(Math.round(200*displayScale.ratio()));
				menu.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
				displayScale.configView(menu.getContentView());
				menu.showAsDropDown(v);
			}else if(v.getId()==ViewIds.tisTv){
				if (!initialized) return;
				controller.showSettingPw();
			}else if(v.getId() == ViewIds.proSticksChartTv){
				// open ProStickChart
				if (!initialized) return;
				FragmentActivity mainActivity = AppUtils.mainActivity;
				// Switching to the pro-stick chart works only inside `ChartActivity`. It passes
				// the pro-stick code, the current interval and the chart type.
				if(mainActivity instanceof ChartActivity){
					Bundle b = new Bundle();
					b.putString("code",proStickCode);
					b.putString("interval",chartModel.getInterval());
					b.putSerializable("type",chartView.getType());
					ChartActivity activity = (ChartActivity)mainActivity;
					activity.switchToProStick(b);
				}
			}else if(v.getId() == ViewIds.refreshTv){
				refresh();
			}else if(v.getId() == ViewIds.close_chart){
			    // Finishes the whole hosting activity and sets the shared flags that record the
			    // chart as closed and quotes as not loaded.
			    AppUtils.mainActivity.finish();
			    AppUtils.chartClosed = true;
				AppUtils.isQuoteLoaded = false;
			}
		}
	}; 

	private void initListeners() {
		controller = new TiChangeListener() {

			@Override
			public void changeCode(final String code,final ReqTypeOfChart type) {
				// Does nothing when the code is unchanged. Otherwise it unsubscribes while the
				// model still holds the old code and interval, since `unsubscribeData` reads them
				// from the model.
				TiChartParams model = ChartFragment.this.chartModel;
				final String oldCode = model.getCode();
				if (!code.equals(oldCode)) {
					final String oldInterval = model.getInterval();
					// The current interval is re-mapped to one valid for the new code before it is
					// stored.
					final  String newInterval = ChartDataHelper.getCorrectInterval(code, oldInterval);
						
					unsubscribeData(model);
					if (model.quoteStruct!=null) model.quoteStruct.removeRequest();
					model.setCode(code);
					model.setInterval(newInterval);
					toggleFutureTimeLayout(model.isNextMonthFut());
					if (model.quoteStruct!=null) model.quoteStruct.setCode(code);
					updateIntervalTv(model.getInterval());
					// Shows `currentCode` rather than `code`, so for futures the header gets the
					// form set by `onFinishSearchCode`.
					updateCodeAndNameTv(currentCode,type);
					// The painter is given whatever data, range and crosshair the model now holds.
					// The request and subscription at the end load data for the new code.
					chartView.setChartData(model.getChartData());
					double[] xRange = model.getXRange();
					chartView.setXRange(xRange[0], xRange[1]);
					double[] crossValue = model.getCrossValue();
					chartView.setCrossline(crossValue[0], crossValue[1]);
					showInfoAt(model.getInfoItem());
					chartView.repaintChart();
					chartView.setType(type);
					// Trading-hours info is kept only for minute intervals.
					if(ChartDataHelper.isMin(model.getInterval())){
						timeInfo = ChartDataHelper.getTimeInfo(code);
					}else {
						timeInfo = null;
					}
					// New requests are sent only after the model and header are fully switched to
					// the new code.
					if (model.quoteStruct!=null) model.quoteStruct.sendRequest();
					subscribeData(model);
				}
			}
				
			@Override
			public void changeInterval(final String interval) {
				final TiChartParams model = ChartFragment.this.chartModel;
				// Ignores a repeat of the current interval. Otherwise it saves the choice, then
				// unsubscribes before the model's interval changes.
				if (!interval.equals(model.getInterval())) {
					AppUtils.getChartParameterForPref().edit().putString("whichTIIntervalChartSelect", interval).commit();
					unsubscribeData(model);
					model.setInterval(interval);
					updateIntervalTv(interval);
					chartView.setChartData(model.getChartData());
					showInfoAt(model.getInfoItem());
					double[] xRange = model.getXRange();
					chartView.setXRange(xRange[0], xRange[1]);
					double[] crossValue = model.getCrossValue();
					chartView.setCrossline(crossValue[0], crossValue[1]);
					chartView.repaintChart();
					subscribeData(model);
				}
			}

			@Override
			public void addTi(boolean addToUpTi,
					TiParameter tiParameter) {
				TiChartParams model = ChartFragment.this.chartModel;
				// Indicator values are computed on any data already loaded before the indicator is
				// added, so the next repaint can draw it.
				ChartData data = model.getChartData();
				if (data != null) {
					ChartDataHelper.calTiData(data, tiParameter, data.getTiDataMap());
				}
				String string = null;
				if (addToUpTi) {
					model.getUpTiParams().add(tiParameter);
					chartView.setUpTiList(model.getUpTiParams());
					if (tiParameter instanceof MaParameter) {
						// MaParameter type 0, 1 and 2 are saved as "sma", "ema" and "wma", as the
						// popup's dismiss reads them back; any other upper type saves null.
						int maType = ((MaParameter) tiParameter).getType();
						string = maType == 1 ? "ema" : maType == 2 ? "wma" : "sma";
					} else if (tiParameter instanceof BBollParameter) {
						string = "bb";
					} else if (tiParameter instanceof SarParameter) {
						string = "sar";
					}
					AppUtils.getChartParameterForPref().edit().putString("whichChartUpTiSelect",string).commit();
				} else {
					// Lower indicator: its type key is moved to the end of `downTiTypes` and the
					// whole list is saved, which fixes the order `showSettingPw` rebuilds from.
					model.getDownTiParams().add(tiParameter);
					chartView.setDownTiList(model.getDownTiParams());
					string = TiHelper.getTypeByTiParameter(tiParameter);
					if (downTiTypes.contains(string)){
						downTiTypes.remove(string);
					}
					downTiTypes.add(string);
					AppUtils.getChartParameterForPref().edit().putString("whichChartDownTiSelectOld", AppUtils.convertToString(downTiTypes)).commit();
				}
				chartView.setChartData(data);
				chartView.repaintChart();
			}

			
			@Override
			public void removeTi(boolean removeFromUpTi,
					TiParameter tiParameter) {
				TiChartParams chartModel = ChartFragment.this.chartModel;
				if (chartModel==null)
					return;
				ChartData chartData = chartModel.getChartData();
				// Without loaded data it returns before touching the lists or preferences, so the
				// indicator stays listed.
				if (chartData==null)
					return;
				chartData.removeTiData(tiParameter);
				String string = null;
				if (removeFromUpTi) {
					chartModel.getUpTiParams().remove(tiParameter);
					chartView.setUpTiList(chartModel.getUpTiParams());
				} else {
					string = TiHelper.getTypeByTiParameter(tiParameter);
					// Only a non-null key is removed from the saved list. The list is saved again
					// either way.
					if (string != null)
						downTiTypes.remove(string);
					AppUtils.getChartParameterForPref().edit().putString("whichChartDownTiSelectOld", AppUtils.convertToString(downTiTypes)).commit();
					chartModel.getDownTiParams().remove(tiParameter);
					chartView.setDownTiList(chartModel.getDownTiParams());
				}
				chartView.setChartData(chartData);
				chartView.repaintChart();
			}

			
			@Override
			public void changeNewChartData(final TiChartParams model, ChartData chartData) {
				// Installs freshly loaded data and opens the default window on its last bars. For
				// example, 120 bars gives [70, 120] and 30 bars gives [-0.5, 30].
				model.setChartData(chartData);
				if (chartData != null) {
					double x = Math.max(chartData.size(), minVisibleBars);
					model.setXRange(Math.max(-0.5, (x - maxVisibleBars)), x);
				}
				// With null data the model keeps its range, which after `refresh` is [0, 0].
				double[] xRange = model.getXRange();
				chartView.setXRange(xRange[0], xRange[1]);
				chartView.setChartData(chartData);
				showInfoAt(model.getInfoItem());
				chartView.repaintChart();
			}

			@Override
			public void updateChartData(final TiChartParams model, final int startIndex, final boolean isLastX) {
				ChartData chartData = model.getChartData();
				chartView.setChartData(chartData);
				if (chartData != null) {
					// The user was viewing the newest bar, so the window keeps its width and
					// slides to the new end. A width of 50 with 121 bars gives [71, 121].
					if (isLastX){
						double[] xRange = chartView.getXRange();
						double x = chartData.size();
						model.setXRange(x - (xRange[1] - xRange[0]), x);
					} else {
						// When the user is not at the end, the range is reset only while all bars
						// still fit the default window. Longer data keeps the model's current
						// range.
						if (chartData.size() <= maxVisibleBars){
							double x = Math.max(chartData.size(), minVisibleBars);
							model.setXRange(Math.max(-0.5, (x - maxVisibleBars)), x);
						}
					}
					double[] xRange = model.getXRange();
					chartView.setXRange(xRange[0], xRange[1]);
				}
				
				// The readout and repaint are posted to the chart surface's queue.
				chartSurface.post(new Runnable() {
					@Override
					public void run() {
						showInfoAt(model.getInfoItem());
						chartView.repaintChart();
					}
				});
			}

			@Override
			public void updateXRange(double left, double right) {
				// Ranges past -1 on the left or past the item count on the right are rejected
				// outright. An unchanged range is also skipped to avoid a repaint.
				if (left < -1 || right > chartView.getItemCount()) {
					return;
				}
				TiChartParams model = ChartFragment.this.chartModel;
				double[] oldXRange = model.getXRange();
				if (oldXRange != null && oldXRange.length == 2) {
					if (left == oldXRange[0] && right == oldXRange[1]) {
						return;
					}
				}
				
				model.setXRange(left, right);
				double[] newXRange = model.getXRange();
				chartView.setXRange(newXRange[0], newXRange[1]);
				chartView.repaintChart();
			}

			@Override
			public void updateCrossValue(double xValue, double yValue) {
				TiChartParams model = ChartFragment.this.chartModel;
				model.setCrossValue(xValue, yValue);
				// NaN means no crosshair, which selects info item -1 (the last bar). Otherwise the
				// x value is rounded to the nearest bar, so 12.6 becomes 13.
				if (Double.isNaN(xValue)) {
					model.setInfoItem(-1);
				} else {
					model.setInfoItem((int) Math.round(xValue));
				}
				double[] crossValue = model.getCrossValue();
				chartView.setCrossline(crossValue[0], crossValue[1]);
				showInfoAt(model.getInfoItem());
				chartView.repaintChart();
			}
			
			@Override
			public void showSettingPw() {
				// Does nothing before `tiConfig` is loaded or while a settings popup is already
				// showing.
				if (tiConfig == null) return;
				if (tiSettingPopup != null && tiSettingPopup.isShowing()) return;
				tiSettingPopup = new TiSettingPopup(true, AppUtils.mainActivity, displayScale, chartModel.getUpTiParams(),chartModel.getDownTiParams(), controller,tiConfig);
				tiSettingPopup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
				tiSettingPopup.setHeight( rootView.getHeight());
				tiSettingPopup.setColorConfig(ChartColors.getCur());
				tiSettingPopup.setTiConfig(tiConfig);
				tiSettingPopup.setCurDetail();
				tiSettingPopup.setChartKey(chartKey);
				tiSettingPopup.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
				tiSettingPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
						// When the popup ends with an invalid config, the current indicators are
						// kept and only the reference is dropped.
						if(!tiSettingPopup.configValid){
							tiSettingPopup = null;
							return;
						}
						tiSettingPopup = null;
						// Rebuilds both lists from the saved choices: one upper indicator from
						// "whichChartUpTiSelect", which defaults to "sma", and one lower indicator
						// per entry of `downTiTypes` in order. New list objects are assigned to
						// the model instead of editing the old ones.
						String upStr = AppUtils.getChartParameterForPref().getString("whichChartUpTiSelect", "sma");
						List<TiParameter> newUpList = new ArrayList<TiParameter>(chartModel.getUpTiParams());
						List<TiParameter> newDownList = new ArrayList<TiParameter>(chartModel.getUpTiParams());
						newUpList.clear();
						newDownList.clear();
						newUpList.add(TiHelper.getTiParameterByKey(upStr,tiConfig));
						for (String string : downTiTypes) {
							TiParameter tiParameter = TiHelper.getTiParameterByKey(string,tiConfig);
							newDownList.add(tiParameter);
						}
						ChartData chartData = chartModel.getChartData();
						chartModel.setUpTiParams(newUpList);
						chartModel.setDownTiParams(newDownList);
						// Indicator values are recomputed for the new lists on any loaded data
						// before the painter gets them.
						if (chartData != null) {
							ChartDataHelper.calTiData(chartData, chartModel.getUpTiParams(), chartData.getTiDataMap());
							ChartDataHelper.calTiData(chartData, chartModel.getDownTiParams(), chartData.getTiDataMap());
						}
						chartView.setUpTiList(newUpList);
						chartView.setDownTiList(newDownList);
						chartView.setChartData(chartData);
						chartView.repaintChart();	
					}
				});
			}
			
			@Override
			public void setMainShapeType(String mainShapeType) {
				TiChartParams model = ChartFragment.this.chartModel;
				// Only a different shape is saved and applied. The model is set before
				// `updateMainShapeTv`, which reads the shape from the model.
				if (!mainShapeType.equals(model.getMainShape())) {
					AppUtils.getChartParameterForPref().edit().putString("whichChartMainTypeSelect",mainShapeType).commit();
					model.setMainShape(mainShapeType);
					updateMainShapeTv(mainShapeType);
					chartView.setMainShapeType(model.getMainShape());
					chartView.repaintChart();
				}
			}
			@Override
			public void refresh() {
				TiChartParams model = ChartFragment.this.chartModel;
				// Clears the crosshair, data and range, so the chart shows nothing until new data
				// arrives, then re-sends the quote request and subscribes again.
				model.setInfoItem(-1);
				model.setCrossValue(Double.NaN, Double.NaN);
				model.setChartData(null);
				model.setXRange(0, 0);
				if (model.quoteStruct!=null) model.quoteStruct.sendRequest();
				subscribeData(model);
			}
		};
		chartSurface.setOnTouchListener(new ChartTouchListener(this));
		nameLayout.setOnClickListener(onClickListener);
		codeText.setOnClickListener(onClickListener);
		mainShapeText.setOnClickListener(onClickListener);
		tisText.setOnClickListener(onClickListener);
		refreshIcon.setOnClickListener(onClickListener);
		colorLayout.setOnClickListener(onClickListener);
		closeIcon.setOnClickListener(onClickListener);
		minutes.setOnClickListener(onClickListener);
		dayk.setOnClickListener(intervalClickListener);
		weekk.setOnClickListener(intervalClickListener);
		monthk.setOnClickListener(intervalClickListener);
		yeark.setOnClickListener(intervalClickListener);
		minutes1.setOnClickListener(intervalClickListener);
		minutes3.setOnClickListener(intervalClickListener);
		minutes5.setOnClickListener(intervalClickListener);
		minutes15.setOnClickListener(intervalClickListener);
		minutes30.setOnClickListener(intervalClickListener);
		minutes60.setOnClickListener(intervalClickListener);
	}
	
	/**
	 * Maps an interval button to an interval key by market. US codes get the "US" suffix, A-share
	 * codes the "A" suffix, and others neither. Day, week, month and year pick a separate key when
	 * the chart type is Index.
	 */
	private void onIntervalClick(View v) {
		String quoteCode = chartModel.getCode();
		boolean isUs = ChartDataHelper.isUSStockIndex(quoteCode);
		boolean isAShare = false;
		if (!isUs) {
			isAShare = ChartDataHelper.isAShareStockIndex(chartModel.getCode());
		}
		// "I5" is kept for the 5-minute button on other markets and for any id not matched below.
		String interval = "I5";
		int id = v.getId();
		if (id == ViewIds.minute1) {
			interval = isUs ? "I1US" : isAShare ? "I1A" : "I1";
		} else if (id == ViewIds.minute3) {
			interval = isUs ? "I3US" : isAShare ? "I3A" : "I3";
		} else if (id == ViewIds.minute5) {
			if (isUs) {
				interval = "I5US";
			} else if (isAShare) {
				interval = "I5A";
			}
		} else if (id == ViewIds.minute15) {
			interval = isUs ? "I15US" : isAShare ? "I15A" : "I15";
		} else if (id == ViewIds.minute30) {
			interval = isUs ? "I30US" : isAShare ? "I30A" : "I30";
		} else if (id == ViewIds.minute60) {
			interval = isUs ? "I60US" : isAShare ? "I60A" : "I60";
		} else if (id == ViewIds.dayk) {
			interval = isUs ? "I100US" : (chartModel.getType() == ReqTypeOfChart.Index ? "I103" : "I100");
		} else if (id == ViewIds.weekk) {
			interval = isUs ? "I101US" : (chartModel.getType() == ReqTypeOfChart.Index ? "I104" : "I101");
		} else if (id == ViewIds.monthk) {
			interval = isUs ? "I102US" : (chartModel.getType() == ReqTypeOfChart.Index ? "I105" : "I102");
		} else if (id == ViewIds.yeark) {
			interval = isUs ? "I106US" : (chartModel.getType() == ReqTypeOfChart.Index ? "I107" : "I106");
		}
		if (controller != null) {
			controller.changeInterval(interval);
		}
	}
	
	private void unsubscribeData(TiChartParams chartModel) {
		// An unsubscribe is sent only where `needSendOrRemoveTcp` allows a subscription for this
		// code and chart type.
		if (needSendOrRemoveTcp(chartModel.getCode(), chartView.getType())) {
		ChartCommand.unsubscribeSSData(chartModel.getCode(),chartModel.getInterval(),ChartDataHelper.isUSStockIndex(chartModel.getCode()));
		}
	}

	private void subscribeData(TiChartParams chartModel) {
		// Subscribing runs on the shared thread pool, off the caller's thread.
		AppUtils.threadPool.execute(new SubscribeDataTask(this, chartModel));
	}
	
	/**
	 * Merges one streamed record into the existing chart data. The caller must already have
	 * checked that the data is non-null, and in `_refresh` it holds the model's lock. Minute and
	 * day, week, month or year intervals use different merge helpers, and any other interval is
	 * not merged.
	 */
	final void updateDataForChart(final String code, final Map<String, Object> map, final TiChartParams chartModel, 
			final boolean isChangeCode, final boolean isBmp) {
		final ChartData cData = chartModel.getChartData();
		String oldInterval = chartModel.getInterval();
		int oldSize = cData.size();
		// The view counts as at the end when its right edge is at or past the old bar count and
		// beyond 10. With 100 bars and a right edge of 100 this is true, so after the merge the
		// window follows the new bar.
		boolean isViewEndOfData = chartView.getXRange()[1] >= oldSize && chartView.getXRange()[1] > 10;
		// Index handed on to `updateChartData`: two bars before the old end, floored at 0. For
		// example, 100 bars gives 98.
		final int startIndex = Math.max(0, oldSize - 2);
		if(ChartDataHelper.isMin(oldInterval)) {
			ChartDataHelper.setReturnCodeDataForMinute(map, oldInterval, code,cData,isBmp);
		} else if(ChartDataHelper.isDayWeekMonthYear(oldInterval)) {
			ChartDataHelper.setReturnCodeDataForDayWeekMonth(map, oldInterval, code,cData,isBmp);
		}
		
		final boolean isLastX = isViewEndOfData;
		// Indicator recalculation and the range update are posted to the painter's queue after the
		// merge on this thread.
		chartView.post(new Runnable() {
			@Override
			public void run() {
				ChartDataHelper.calTiData(cData, chartModel.getUpTiParams(), cData.getTiDataMap());
				ChartDataHelper.calTiData(cData, chartModel.getDownTiParams(), cData.getTiDataMap());
				controller.updateChartData(chartModel, startIndex, isLastX);
			}
		});
	}

	/**
	 * Fills the OHLC readout and crosshair label for a bar. An index of -1 means the last bar
	 * shown, and an index outside the data clears the readout.
	 */
	private void showInfoAt(int index) {
		chartView.setShowInfoIndex(index);
		int dataIndex = index == -1 ? chartView.getItemCount() - 1 : index;
		ChartData chartData = chartModel.getChartData();
		String emptyTime = "";
		if (chartData != null && dataIndex >= 0 && dataIndex < chartData.size()) {
			String time = chartData.getTimeList().get(dataIndex);
			// The last bar shows the data's max time instead of its own time entry.
			if (dataIndex == chartData.size() - 1) {
				time = chartData.getMaxTime();
			}
			// format yyyyMMddHHmm or yyyyMMdd for display
			if (time != null && time.length() == 12) {
				String converted = ChartDataHelper.convertTime24To00(time);
				time = new StringBuffer(converted.substring(0, 4)).append("-").append(converted.substring(4, 6)).append("-")
						.append(converted.substring(6, 8)).append("  ").append(converted.substring(8, 10)).append(":")
						.append(converted.substring(10, 12)).toString();
			} else if (time != null && time.length() == 8) {
				time = new StringBuffer(time.substring(0, 4)).append("-").append(time.substring(4, 6)).append("-")
						.append(time.substring(6, 8)).toString();
			}
			Double openPrice = chartData.getOpenList().get(dataIndex);
			Double highPrice = chartData.getHighList().get(dataIndex);
			Double lowPrice = chartData.getLowList().get(dataIndex);
			Double closePrice = chartData.getCloseList().get(dataIndex);
			Double previousItemClose = null;
			int previousIndex = dataIndex - 1;
			if (previousIndex >= 0 && previousIndex < chartData.size()) {
				previousItemClose = chartData.getCloseList().get(previousIndex);
			}
			// The previous bar's close is the reference price. The first bar falls back to the
			// data's `prevClose`.
			Double prevClose = previousItemClose == null ? chartData.prevClose : previousItemClose;
			if (isFullMode) {
				updateOHLCInfo(openPrice, highPrice, lowPrice, closePrice, prevClose, time, priceFormat);
			}
			TiChartParams model = chartModel;
			// The crosshair time label is shortened by interval: the last five characters (HH:mm)
			// for minutes, the first seven (yyyy-MM) for months, the first four for years, and the
			// full text otherwise.
			String crossTime = model != null
					? ChartDataHelper.isMin(model.getInterval()) ? time.substring(time.length() - 5)
					: ChartDataHelper.isMonth(chartModel.getInterval()) ? time.substring(0, 7)
					: ChartDataHelper.isYear(chartModel.getInterval()) ? time.substring(0, 4) : time : emptyTime;
			chartView.setCrossStr(crossTime,
					ChartDataHelper.isUSStockIndex(chartModel.getCode())
					? AppUtils.formatUsPrice(chartData.getCloseList().get(dataIndex))
					: priceFormat.format(chartData.getCloseList().get(dataIndex)));
		} else if (isFullMode) {
			updateOHLCInfo(null, null, null, null, null, "", priceFormat);
		} else {
			timeText.setText("");
			openProtValue.setText("");
			highProtValue.setText("");
			lowProtValue.setText("");
			closeProtValue.setText("");
		}
	}
	
	/**
	 * The load runs on its own thread, and the `Thread` is kept in `loadThread`.
	 */
	private void startLoadThread(final Bundle bundle) {
		loadThread = new QuoteDataRequester(this, bundle);
		loadThread.start();
	}

	/**
	 * Reads the saved interval, shape and indicators, builds the indicators, then sets the code,
	 * interval, type and header from the launch bundle. It ends by marking the fragment as
	 * initialized. Defaults are "I5", "Candle", "sma" and "vol".
	 */
	final void initChart(Bundle bundle) {
		SharedPreferences chartPreferences = AppUtils.getChartParameterForPref();
		String interval = "I5";
		String savedInterval = chartPreferences.getString("whichTIIntervalChartSelect", "I5");
		String mainShape = AppUtils.getChartParameterForPref().getString("whichChartMainTypeSelect", "Candle");
		String upTi = AppUtils.getChartParameterForPref().getString("whichChartUpTiSelect", "sma");
		downTiTypes = AppUtils.convertStringToList(AppUtils.getChartParameterForPref()
				.getString("whichChartDownTiSelectOld", "vol"), separator);
		chartKey = "TI-Chart1";
		tiConfig = TiConfigs.getTiUsedConfig("TI-Chart1", AppUtils.getChartParameterForPref());
		readConfig(upTi, downTiTypes);
		if (bundle != null) {
			String code = bundle.getString("code");
			// A missing code becomes "1". An empty code falls back to the last chart code, then to
			// the app default.
			if (code == null) {
				code = "1";
			}
			if (TextUtils.isEmpty(code)) {
				code = AppUtils.lastChartCode;
				if (TextUtils.isEmpty(code)) {
					code = AppUtils.defaultCode;
				}
			}
			// A bundle interval overrides the saved one. If the result is empty, "SH." and "SZ."
			// codes get "I5A" and other codes keep "I5".
			String bundleInterval = bundle.getString("interval");
			if (bundleInterval != null) {
				savedInterval = bundleInterval;
			}
			if (TextUtils.isEmpty(savedInterval)) {
				if (code.startsWith("SH.") || code.startsWith("SZ.")) {
					interval = "I5A";
				}
			} else {
				interval = savedInterval;
			}
			ReqTypeOfChart type = null;
			if (bundle.containsKey("type")) {
				type = (ReqTypeOfChart) bundle.getSerializable("type");
			}
			if (type == null) {
				type = ChartCommand.getTypeForChart(code);
			}
			// The bundle is cleared after it is read, so its values are used once.
			bundle.clear();
			if (chartModel.getCode() != null) {
				chartModel.getCode().equals("");
			}
			chartView.setType(type);
			// Futures keep two forms. A code with a dot after its first character is stored in the
			// model as given and shown in the converted form. A code without one is shown as given
			// and stored converted to the month form.
			if (ReqTypeOfChart.Future.equals(type)) {
				if (code.indexOf(".") > 0) {
					currentCode = ChartCommand.changeMonthTo108(code);
				} else {
					currentCode = code;
					code = ChartCommand.change108ToMonth(code);
				}
			} else {
				currentCode = code;
			}
			// The interval is corrected for the code before it is stored and shown.
			String correctInterval = ChartDataHelper.getCorrectInterval(code, interval);
			chartModel.setCode(code);
			chartModel.setInterval(correctInterval);
			toggleFutureTimeLayout(chartModel.isNextMonthFut());
			updateCodeAndNameTv(currentCode, type);
			updateIntervalTv(correctInterval);
			chartModel.setMainShape(mainShape);
			updateMainShapeTv(mainShape);
			chartView.setMainShapeType(chartModel.getMainShape());
		}
		updateProStickCode(currentCode, chartView.getType());
		chartView.setChartSize();
		chartView.repaintChart();
		initialized = true;
	}
	
	@Override
	public void refreshBmpDataForCurPage(){
		super.refreshBmpDataForCurPage();
		// On a background thread, checks each required key and collects the missing ones into
		// comma-separated request lists. For example, a missing "17" and "87_US" give "17," and
		// "87,". It requests them, then polls every 500 ms until `isBmpDataReady` or `paused`.
		loadThread = new Thread(){
			@Override
			public void run() {
				boolean dataReady = true;
				String hkFidNames = "";
				String usFidNames = "";
				boolean indexJsonLoaded = true;
				for (String key:requiredKeys){
					if (!AppUtils.fieldIdSet.contains(key)){
						if ("indexJson".equals(key)){
							indexJsonLoaded = false;
						}else{
							if (key.contains("_US")){
								usFidNames = usFidNames + key.replace("_US", "") + ",";
							}else{
								hkFidNames = hkFidNames + key + ",";
							}
						}
						dataReady = false;
					}
				}
				
				if (!dataReady){
					if (!TextUtils.isEmpty(hkFidNames)){
						RequestApi.request108Data(null, hkFidNames);
					}
					if (!TextUtils.isEmpty(usFidNames)){
						RequestApi.requestUS108Data(null, usFidNames);
					}
					if (!indexJsonLoaded){
						Bmp108Manager.getBmpBrokerSender().requestIndexJsonData();
					}
					// poll until the requested data has arrived or the fragment is paused
					dataReady = isBmpDataReady();
					while(!dataReady && !paused){
						try {
							Thread.sleep(500);
							dataReady = isBmpDataReady();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
				
				// The chart is refreshed on `messageHandler` only once data is ready. If the loop
				// ended because of a pause, nothing is posted.
				if (dataReady){
					messageHandler.post(new Runnable() {
						@Override
						public void run() {
							if(ChartDataHelper.isMin(chartModel.getInterval())){
								timeInfo = ChartDataHelper.getTimeInfo(ChartFragment.this.chartModel.getCode());
							}else {
								timeInfo = null;
							}
								
							refresh();
						}
					});
				}
			}
			
		};
		loadThread.start();
	}
	/**
	 * True only when every required key is in `AppUtils.fieldIdSet` and all four "today" strings
	 * in `ChartDataHelper` are non-empty.
	 */
	final boolean isBmpDataReady(){
		for (String key : requiredKeys) {
			if (!AppUtils.fieldIdSet.contains(key)) {
				return false;
			}
		}
		
		if (!TextUtils.isEmpty(ChartDataHelper.todayHk)
			&& !TextUtils.isEmpty(ChartDataHelper.todaySh)
			&& !TextUtils.isEmpty(ChartDataHelper.todaySz)
			&& !TextUtils.isEmpty(ChartDataHelper.todayUs)){
			return true;
		}
		
		
		return false;
	}
	/**
	 * Set in `onCreateView` and read by the load loop and `isBmpDataReady`.
	 */
	String[] requiredKeys;
	public void setTCPData(HashMap<String,String> map){
		// Raw quote fields go straight to the quote panel, which exists only in full mode.
		if (chartModel!=null && chartModel.quoteStruct!=null) 
			chartModel.quoteStruct.applyRawQuote(map);
	}

	/**
	 * Recomputes trading-hours info for minute intervals, points the quote panel at the model's
	 * code, then reloads through `controller.refresh`.
	 */
	final void refreshChartData() {
		if(ChartDataHelper.isMin(this.chartModel.getInterval())){
			timeInfo = ChartDataHelper.getTimeInfo(this.chartModel.getCode());
		}else {
			timeInfo = null;
		}
		if (chartModel.quoteStruct!=null)
			chartModel.quoteStruct.setCode(chartModel.getCode());
		controller.refresh();
	}

	/**
	 * Sets the header code and name for a code, finding the type from the code when none is given.
	 * The refresh button is hidden when a live subscription can be used and shown otherwise.
	 */
	protected void updateCodeAndNameTv(String code, ReqTypeOfChart type) {
		if (type==null)
			type = ChartCommand.getTypeForChart(code);
		if(needSendOrRemoveTcp(code, type)) {
			refreshIcon.setVisibility(View.GONE);
		} else {
			refreshIcon.setVisibility(View.VISIBLE);
		}
		
		if(ChartDataHelper.isUSStockIndex(code)) {
			codeText.setText(MarketDataStore.getUSIBCode(code));
			// US codes show the code from `getUSIBCode`. The name is taken from the quote
			// response's value under key "4" and posted to `messageHandler` before the label is
			// set.
			RequestCommand.sendQuoteRequestBmpHandleBySelf(new RefreshContentLibFragment.QuoteResponseListener() {
				@Override
				public void handleTime(String[] time) {
				}
				@Override
				public void errorResponse() {
				}
				@Override
				public void handleQuoteData(QuoteQueue quoteQueue) {
					if (quoteQueue != null) {
						for (QuoteStruct qs: quoteQueue.getQueue()) {
							if (qs.getFieldValueMap().containsKey("4")) {
								final String name = (String) qs.getFieldValueMap().get("4");
								messageHandler.post(new Runnable() {
									@Override
									public void run() {
										nameText.setText(name);
									}
								});
							}
						}
					}
				}
			}, AppUtils.getString(StringRes.com_talrotia_us_stock_name), code, null, false);
			return;
		}
	
		if (ReqTypeOfChart.Stock.equals(type)) {
			codeText.setText(StringUtil.formatAShareAndHkCode(code, 5));
			RequestCommand.getNameData(new Response.Listener<List<String>>() {
				@Override
				public void onResponse(List<String> nameList) {
					// Takes the first name returned and keeps only the text after the first "|",
					// so "X|Y" becomes "Y". An empty result shows an empty name.
					List<String> retrieveName = RequestCommand.retrieveName(nameList);
					String currentName = "";
					if(retrieveName.size() > 0) {
						currentName = retrieveName.get(0);
					}
					if(currentName.contains("|")) {
						currentName = currentName.substring(currentName.indexOf("|") + 1);
					} 
					final String name = currentName;
					messageHandler.post(new Runnable() {
						@Override
						public void run() {
							nameText.setText(name == null ? "" : name);
						}
					});
				}
			}, code);
		} else if(ReqTypeOfChart.Index.equals(type)) {
			// Index and future codes both display through `getFutureDisplayCode`. Index names come
			// from the lazily loaded map and future names from `ChartCommand`.
			codeText.setText(ChartCommand.getFutureDisplayCode(code));
			nameText.setText(getIndexName(code));
		} else if(ReqTypeOfChart.Future.equals(type)) {
			codeText.setText(ChartCommand.getFutureDisplayCode(code));
			nameText.setText(ChartCommand.getFutureIndexName(code));
		}
	}

	public ChartFragment() {
		super();
	}

	private LibTransTextView previousMinuteView;
	private LibTransTextView previousIntervalView;

	/**
	 * Binds the interval row views. It must run before `applyThemeColors` and `initListeners`,
	 * which use them without null checks.
	 */
	private void bindViews(View rootView) {
		if(rootView != null) {
			timeLayout = (LinearLayout)rootView.findViewById(ViewIds.time_ly);
			normalTimeLayout =  (LinearLayout)rootView.findViewById(ViewIds.normal_time_ly);
			futureTimeLayout = (LinearLayout)rootView.findViewById(ViewIds.future_time_ly);
			dayk = (LibTransTextView)rootView.findViewById(ViewIds.dayk);
			weekk = (LibTransTextView)rootView.findViewById(ViewIds.weekk);
			monthk = (LibTransTextView)rootView.findViewById(ViewIds.monthk);
			yeark = (LibTransTextView)rootView.findViewById(ViewIds.yeark);
			minutes = (LibTransTextView)rootView.findViewById(ViewIds.minutes);
			minutesArrow = (ImageView)rootView.findViewById(ViewIds.minutes_arrow);
			minutes1 = (LibTransTextView)rootView.findViewById(ViewIds.minute1);
			minutes3 = (LibTransTextView)rootView.findViewById(ViewIds.minute3);
			minutes5 = (LibTransTextView)rootView.findViewById(ViewIds.minute5);
			minutes15 = (LibTransTextView)rootView.findViewById(ViewIds.minute15);
			minutes30 = (LibTransTextView)rootView.findViewById(ViewIds.minute30);
			minutes60 = (LibTransTextView)rootView.findViewById(ViewIds.minute60);
		}
	}

	private void toggleFutureTimeLayout(boolean isFutureSelect){

		// The next-month future row of minute buttons replaces the normal interval row, and the
		// two rows are never both shown.
		if(isFutureSelect){
			normalTimeLayout.setVisibility(View.GONE);
			futureTimeLayout.setVisibility(View.VISIBLE);
		}else{
			normalTimeLayout.setVisibility(View.VISIBLE);
			futureTimeLayout.setVisibility(View.GONE);
		}
	}


	private void loadIndexNames() {
		List<IndexEntry> indexList = MarketDataStore.getIndexJsonList();
		// An empty or null list leaves the map null, so `getIndexName` tries to load it again next
		// time.
		if(indexList != null && indexList.size() > 0) {
			indexNameMap = new HashMap<String,String>();
			for(IndexEntry entry : indexList) {
				indexNameMap.put(entry.getCode(), entry.getName());
			}
		}
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}
	
	@Override
	public void onResume() {
		// Registers this fragment as the selected one, and as the main fragment while it is
		// visible, before the base class resumes.
		AppUtils.setBaseSelectedFragment(this);
		if(!  isHidden()) {
			AppUtils.mainFragment = this;
			Logger.d("BaseFragment", this +"   CommonUtils.currentMainFragment ");
		}
		Bundle bundle = getArguments();
		SettingLibHelper.changeLanOnly(AppUtils.context,SettingLibHelper.globalLan);
		super.onResume();
		// Clearing `paused` lets a pending data poll continue. After the first load, a resume only
		// re-requests data.
		paused = false;
		if (initialized){
			refreshChartData(); 
		}else {
			startLoadThread(bundle);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		Logger.d("BaseFragment", this +"   onStart");
		SettingLibHelper.changeLanOnly(AppUtils.context,SettingLibHelper.globalLan);
	}

	/**
	 * Called when the Fragment is no longer resumed. This is generally tied to
	 * {@link Activity#onPause() Activity.onPause} of the containing Activity's
	 * lifecycle.
	 */
	@Override
	public void onPause() {
		// Setting `paused` ends the polling in `refreshBmpDataForCurPage`. The quote request and
		// live subscription are then dropped while the screen is not visible.
		super.onPause();
		paused = true;

		if (chartModel.quoteStruct!=null)
			chartModel.quoteStruct.removeRequest();
		unsubscribeData(chartModel);
		if (codeSearchPopup != null && codeSearchPopup.isShowing()) {
			codeSearchPopup.hideSoftKeyboard();
		}
		// Dismissing the settings popup runs its dismiss listener, which may apply the saved
		// indicator choice.
		if (tiSettingPopup != null){
			tiSettingPopup.dismiss();
		}
	}

	/**
	 * Reads the shape from the model, not from the argument, so callers set the model first. An
	 * unknown shape leaves the label unchanged.
	 */
	protected void updateMainShapeTv(String mainShape) {
		Resources resources = AppUtils.resources;
		if ("Candle".equals(chartModel.getMainShape())) {
			mainShapeText.setText(resources.getString(StringRes.com_talrotia_chart_optMainShapeCandle));
		} else if ("HighLow".equals(chartModel.getMainShape())) {
			mainShapeText.setText(resources.getString(StringRes.com_talrotia_chart_optMainShapeHighLow));
		} else if ("Line".equals(chartModel.getMainShape())) {
			mainShapeText.setText(resources.getString(StringRes.com_talrotia_chart_optMainShapeLine));
		} else if ("Area".equals(chartModel.getMainShape())) {
			mainShapeText.setText(resources.getString(StringRes.com_talrotia_chart_optMainShapeArea));
		}
	}

	protected void updateIntervalTv(String interval) {
		// In the next-month future layout, a separate button per minute length is underlined. In
		// the normal layout, all minute lengths share the `minutes` dropdown, whose text becomes
		// the chosen length.
		if (chartModel.isNextMonthFut()) {
			previousMinuteView = selectedMinuteView;
			if (previousMinuteView != null) {
				previousMinuteView.setBottomlineText(false);
				previousMinuteView.setTextColor(inactiveTextColor);
			}
			if (ChartDataHelper.is1Min(interval)) {
				selectedMinuteView = minutes1;
			} else if (ChartDataHelper.is3Min(interval)) {
				selectedMinuteView = minutes3;
			} else if (ChartDataHelper.is5Min(interval)) {
				selectedMinuteView = minutes5;
			} else if (ChartDataHelper.is15Min(interval)) {
				selectedMinuteView = minutes15;
			} else if (ChartDataHelper.is30Min(interval)) {
				selectedMinuteView = minutes30;
			} else if (ChartDataHelper.is60Min(interval)) {
				selectedMinuteView = minutes60;
			}
			selectedMinuteView.setBottomlineText(true);
			selectedMinuteView.setTextColor(selectedTextColor);
		} else {
			previousIntervalView = intervalSelected;
			if (previousIntervalView != null) {
				previousIntervalView.setBottomlineText(false);
				previousIntervalView.setTextColor(inactiveTextColor);
			}
			// The dropdown text is reset to its generic label first, so it reads generically again
			// when a day or longer interval is chosen.
			minutes.setText(AppUtils.getString(StringRes.com_talrotia_chart_time_minutes));
			Resources resources = AppUtils.resources;
			if (ChartDataHelper.is1Min(interval)) {
				intervalSelected = minutes;
				intervalSelected.setText(resources.getString(StringRes.com_talrotia_chart_optIntervalMin_1));
			} else if (ChartDataHelper.is3Min(interval)) {
				intervalSelected = minutes;
				intervalSelected.setText(resources.getString(StringRes.com_talrotia_chart_optIntervalMin_3));
			} else if (ChartDataHelper.is5Min(interval)) {
				intervalSelected = minutes;
				intervalSelected.setText(resources.getString(StringRes.com_talrotia_chart_optIntervalMin_5));
			} else if (ChartDataHelper.is15Min(interval)) {
				intervalSelected = minutes;
				intervalSelected.setText(resources.getString(StringRes.com_talrotia_chart_optIntervalMin_15));
			} else if (ChartDataHelper.is30Min(interval)) {
				intervalSelected = minutes;
				intervalSelected.setText(resources.getString(StringRes.com_talrotia_chart_optIntervalMin_30));
			} else if (ChartDataHelper.is60Min(interval)) {
				intervalSelected = minutes;
				intervalSelected.setText(resources.getString(StringRes.com_talrotia_chart_optIntervalMin_60));
			} else if (ChartDataHelper.isDay(interval)) {
				intervalSelected = dayk;
			} else if (ChartDataHelper.isWeek(interval)) {
				intervalSelected = weekk;
			} else if (ChartDataHelper.isMonth(interval)) {
				intervalSelected = monthk;
			} else if (ChartDataHelper.isYear(interval)) {
				intervalSelected = yeark;
			} 
			if (intervalSelected != null) {
				intervalSelected.setBottomlineText(true);
				intervalSelected.setTextColor(selectedTextColor);
			}
		}
	}
	
	/**
	 * Stock codes other than "SH.", "SZ." and US codes use their own code. Other types look up a
	 * match in `MarketDataStore`, and the result is null when none is found.
	 */
	private void updateProStickCode(String code, ReqTypeOfChart type) {
		proStickCode =null;
		if (ReqTypeOfChart.Stock.equals(type)){
			if (!TextUtils.isEmpty(code)&& !code.startsWith("SH.")&& !code.startsWith("SZ.")&&!ChartDataHelper.isUSStockIndex(code)){
				proStickCode=code;
			}
		}else{
			StockInfo byTalrotiaCode = MarketDataStore.getProsticByTalrotiaCode(code);
			if (byTalrotiaCode!=null)
				proStickCode=byTalrotiaCode.getCode();
		}
	}

	/**
	 * Colours only the compact OHLC panel, so it returns at once in full mode. The local
	 * `valueTextColor` hides the field of the same name.
	 */
	private void applyOhlcTheme(int styleId) {
		if (isFullMode) return;
		int panelBgColor;
		int panelTextColor;
		int panelBorderColor;
		int valueTextColor;
		int labelTextColor;
		if (styleId == 1) {
			panelBgColor = Color.rgb(177, 239, 255);
			panelTextColor = Color.rgb(0, 0, 0);
			panelBorderColor = Color.rgb(242, 242, 242);
			valueTextColor = Color.rgb(0, 122, 255);
			labelTextColor = Color.rgb(0, 0, 0);
		} else {
			panelBgColor = Color.rgb(26, 57, 85);
			panelTextColor = Color.rgb(255, 255, 255);
			panelBorderColor = Color.rgb(51, 51, 51);
			valueTextColor = Color.rgb(0, 207, 235);
			labelTextColor = Color.rgb(255, 255, 255);
		}
		timeText.setBackgroundColor(panelBgColor);
		ohlcProtLayout.setBackgroundColor(panelBorderColor);
		timeText.setTextColor(panelTextColor);
		highLabel.setTextColor(labelTextColor);
		lowLabel.setTextColor(labelTextColor);
		openLabel.setTextColor(labelTextColor);
		closeLabel.setTextColor(labelTextColor);
		highProtValue.setTextColor(valueTextColor);
		lowProtValue.setTextColor(valueTextColor);
		openProtValue.setTextColor(valueTextColor);
		closeProtValue.setTextColor(valueTextColor);
	}
	
	/**
	 * Writes the four prices and the time into the full-mode readout, leaving a null price blank.
	 * Each price's colour comes from `AppUtils.getOHLCColor` with the reference close and the
	 * theme's value colour.
	 */
	public void updateOHLCInfo(Double openPrice, Double highPrice, Double lowPrice, Double closePrice, Double prevClose, String timeStr, DecimalFormat format) {
		boolean isUsCode = ChartDataHelper.isUSStockIndex(chartModel.getCode());
		timeValue.setText(timeStr);
		openValue.setText(openPrice == null ? "" : (isUsCode ? AppUtils.formatUsPrice(openPrice) : format.format(openPrice)));
		highValue.setText(highPrice == null ? "" : (isUsCode ? AppUtils.formatUsPrice(highPrice) : format.format(highPrice)));
		lowValue.setText(lowPrice == null ? "" : (isUsCode ? AppUtils.formatUsPrice(lowPrice) : format.format(lowPrice)));
		closeValue.setText(closePrice == null ? "" : (isUsCode ? AppUtils.formatUsPrice(closePrice) : format.format(closePrice)));
		
		openValue.setTextColor(AppUtils.getOHLCColor(openPrice, prevClose,valueTextColor));
		highValue.setTextColor(AppUtils.getOHLCColor(highPrice, prevClose,valueTextColor));
		lowValue.setTextColor(AppUtils.getOHLCColor(lowPrice, prevClose,valueTextColor));
		closeValue.setTextColor(AppUtils.getOHLCColor(closePrice, prevClose,valueTextColor));
	}
	
	private void applyTextSizes(View rootView) {
		AppUtils.setTextSize(codeText, textSize);
		AppUtils.setTextSize(nameText, textSize);
		AppUtils.setTextSize(colorLabel, textSize);
		AppUtils.setTextSize(colorText, textSize);
		AppUtils.setTextSize(mainShapeLabel, textSize);
		AppUtils.setTextSize(mainShapeText, textSize);
		AppUtils.setTextSize(tisLabel, textSize);
		AppUtils.setTextSize(tisText, textSize);
		
		AppUtils.reSizeView(refreshIcon, 25, 25);
		AppUtils.reSizeView(closeIcon, 25, 25);
		AppUtils.reSizeView(searchIcon, 22, 22);
		AppUtils.reSizeView(deleteIcon, 22, 22);
		// The menu row height depends on the layout mode: 30 in full mode and 86 in the compact
		// layout.
		if (isFullMode)
			AppUtils.reSizeView(menuLayout, -1, 30);
		else AppUtils.reSizeView(menuLayout, -1, 86);
		View menuLayout2 = this.rootView.findViewById(ViewIds.chart_menu_ly2);
		AppUtils.reSizeView(menuLayout2, -1, 20);
		
	}

	/**
	 * The quote panel exists only in full mode. Elsewhere `quoteStruct` stays null, which is why
	 * the code checks it before every use.
	 */
	private void setupQuoteView(View rootView) {
		if (rootView!=null && isFullMode){
			QuoteDetailPanel quoteDetail = new QuoteDetailPanel();
			quoteDetail.setChart(chartView);
			quoteDetail.initQuoteView(rootView);
			chartModel.setQuoteStruct(quoteDetail);
		}
	}
	
	@Override
	public void onSearchChanged(String result) {
		codeText.setText(result);
	}
	
	/**
	 * Search mode shows only the delete icon in the name area. Leaving it restores the code, name
	 * and search icon and removes the area's background.
	 */
	private void setSearchMode(boolean searching) {
		if (searching){
			deleteIcon.setVisibility(View.VISIBLE);
			nameText.setVisibility(View.GONE);
			codeText.setVisibility(View.GONE);
			searchIcon.setVisibility(View.GONE);
		}else{
			deleteIcon.setVisibility(View.GONE);
			nameText.setVisibility(View.VISIBLE);
			codeText.setVisibility(View.VISIBLE);
			searchIcon.setVisibility(View.VISIBLE);
			AppUtils.setBackgroundDrawable(nameLayout, null);
		}
	}

	/**
	 * The tracker is obtained on first use and collects every move until `releaseVelocityTracker`.
	 */
	final void trackVelocity(MotionEvent ev) {
		if(velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(ev);
	}

	/**
	 * Clears, recycles and nulls the tracker, so the next `trackVelocity` obtains a new one.
	 */
	final void releaseVelocityTracker() {
		if(velocityTracker != null) {
			velocityTracker.clear();
			velocityTracker.recycle();
			velocityTracker = null;
		}
	}

	/**
	 * Stops a running fling at its current position. A finished scroller is left alone.
	 */
	final void stopScroll() {
		if(scroller != null) {
			if(!scroller.isFinished()) {
				scroller.abortAnimation();
			}
		}
	}

	VelocityTracker velocityTracker = null;

	private DisplayScale displayScale = new DisplayScale(1196f, 700f, 0.5f);

	/**
	 * Keeps the picked code for display. For futures it converts the code to the month form before
	 * the model switch, as `initChart` does, so the model always holds the month form.
	 */
	@Override
	public void onFinishSearchCode(String code, ReqTypeOfChart type) {
		currentCode = code;
		searchCodeChanged = true;
		updateProStickCode(code, type);
		if (ReqTypeOfChart.Future.equals(type)){
			code = ChartCommand.change108ToMonth(code);
		}
		controller.changeCode(code,type);
	}

	@Override
	public void refresh() {
		controller.refresh();
	}
}
