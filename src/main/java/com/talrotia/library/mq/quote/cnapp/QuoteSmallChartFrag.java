/*
 * Shows a quote chart with six interval tabs, an indicator spinner for the main chart and up to
 * four sub-chart spinners, and, for stocks, a side panel with recent trades or a buy/sell bar.
 * requestChartData posts the code and type to the handler, rebuilds the interval codes, and
 * selects the remembered tab. changeTab then builds a new TiChartParams, clears the drawer and
 * hands the params to subscribeData, which runs on the thread pool. Pushed quotes reach
 * handleQuoteStruct, which merges them into chartModel and the trade list and records in a map
 * what changed; handleUI reads that map, recalculates indicators and redraws through the throttled
 * invalidateChartView. onCreateView must run before requestChartData, because the tab layout and
 * chart views it uses are created there.
 */
package com.talrotia.library.mq.quote.cnapp;

import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.Keep;

import com.talrotia.centaline.android.R;
import com.talrotia.library.android.interfaces.OnClickSpreadPriceInterface;
import com.talrotia.library.android.request.ChartCommand;
import com.talrotia.library.android.util.AppUiHelper;
import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.android.util.ConfigurationUtils;
import com.talrotia.library.android.util.LoginSessionManager;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.chart.ui.ti.TiParameter;
import com.talrotia.library.chart.ui.ti.parameter.BBollParameter;
import com.talrotia.library.chart.ui.ti.parameter.MaParameter;
import com.talrotia.library.chart.ui.ti.parameter.SarParameter;
import com.talrotia.library.chart.ui.ti.parameter.VolParameter;
import com.talrotia.library.components.CustomSpinner;
import com.talrotia.library.components.MyListViewItemNoMove;
import com.talrotia.library.components.PullToRefreshLayout;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.mq.basefragments.BaseRefreshFragment;
import com.talrotia.library.mq.basefragments.RefreshContentFragment;
import com.talrotia.library.storage.struct.QuoteStruct;
import com.talrotia.mq.setting.SettingHelper;
import com.google.android.material.tabs.TabLayout;

import app.util.LoadMoreListener;
import app.log.ChartDataResponse;
import app.chart.TiChartParams;
import app.chart.TiChangeListener;
import app.chart.TiSettingPopup;
import app.chart.TiHelper;
import app.chart.LastTransAdapter;
import app.chart.drawing.ChartColors;
import app.chart.drawing.StockChartDrawer;
import app.chart.drawing.TiConfigs;
import app.chart.drawing.DisplayScale;
import app.chart.indicator.ChartDataHelper;
import app.chart.indicator.ChartData;
import app.chart2.ChartDrawUtil;
import app.request.RequestApi;
import app.market.data.OrderBookLevel;
import app.market.data.PricePercent;
import app.market.data.TransactionQueue;
import app.market.data.TransRecord;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

@Keep
public class QuoteSmallChartFrag extends BaseRefreshFragment {
    /**
     * Static, so every instance shares it: the tab last chosen in any instance is the one the next
     * requestChartData selects. It starts at the third tab. Indexes 0 and 1 are handled as
     * intraday tabs: area shape, hidden main-indicator spinner, and no main-indicator calculation.
     */
    static int currentIndex = 2;
    View chartLoadingView;//loading view of chart
    /**
     * The drawer is set as chartView's background drawable and calls back into mCall, so its data
     * and indicator lists must be replaced before chartView is invalidated.
     */
    StockChartDrawer dayWeekMonthChart;
    /**
     * Parallel to downTiParamerters: entry j of one describes entry j of the other, and
     * structDownSpinnerList depends on both having the same ten-item order.
     */
    String[] downAllTitles;
    TiParameter[] downTiParamerters;
    /**
     * Assigned by whichever of the two control set-ups initTiControls runs. The up spinner, the
     * settings icon and the settings popup all send their changes through it.
     */
    TiChangeListener outCtrlListener;
    TiConfigs.TiConfig tiConfig;
    /**
     * Axis value format, replaced in initChartConnections: two decimals for SH. and SZ. stocks and
     * for indexes, three decimals otherwise.
     */
    DecimalFormat infoVFmt = new DecimalFormat("0.000");
    /**
     * Sizes both per-tab arrays and bounds the tab-building loop; the timeTags array in initViews
     * holds six labels, so the two must agree.
     */
    private final int TAB_COUNT = 6;
    /**
     * Symbol currently shown. It stays null until the first requestChartData, and the push
     * handlers drop any quote whose code differs from it.
     */
    String mCode = null;
    /** Chart subscription command: "0" streams pushes, "1" asks once (see ChartRequestTask). */
    String commandType = "1";
    /**
     * Replaced from the "type" argument in onCreateView and again by each requestChartData. It
     * chooses the interval codes for tabs 2–5 and, at view creation, whether the summary views
     * exist.
     */
    ChartCommand.ReqTypeOfChart type = ChartCommand.ReqTypeOfChart.Stock;
    /**
     * Set from the fragment arguments. When true, only the main indicator can be changed, tab text
     * is smaller, no sub-chart indicators are requested and the summary panel stays off.
     */
    private boolean isFromTrade = false;
    private View view;
    private View chartView;
    /**
     * Replaced with a fresh object on every changeTab. Push handlers compare its code and interval
     * to decide whether an update belongs to the tab on screen.
     */
    private TiChartParams chartModel;
    private LastTransAdapter lastTransadapter;
    private MyListViewItemNoMove detailListView;
    private CustomSpinner upSpinner;
    /**
     * Same order as the titles in the up spinner (MA, EMA, WMA, BB, SAR), so a spinner position
     * indexes straight into this list.
     */
    private List<TiParameter> upAllTiParameters;
    /**
     * Sub-chart indicators in display order. Its size sets how many down spinners are visible and
     * adds 40 to the chart height for each entry.
     */
    private List<TiParameter> downTiList = new ArrayList<>();
    /**
     * Holds the single main-chart indicator; every handler that changes it clears the list before
     * adding.
     */
    private List<TiParameter> upTiParamList = new ArrayList<>();

    /**
     * Only one of these two rows is visible at a time; mCall.showTimeLayout switches between them
     * while the chart is touched.
     */
    private View ohlcLayout;

    private View intervelLayout;
    private TransTextView openTrans;
    private TransTextView highTrans;
    private TransTextView lowTrans;
    private TransTextView closeTrans;
    private TransTextView remarkTrans;
    private LinearLayout updown_ly;
    /**
     * Four text views that QuoteHelper.updateBuySellBarStruct fills together with updown_ly.
     */
    private TransTextView[] wholes;
    /**
     * Interval code per tab, filled by initChartConnections. Entries stay null until the first
     * code arrives, and handleQuoteStruct skips its chart update while the current entry is empty.
     */
    String[] intevelArray = new String[TAB_COUNT];
    /**
     * Per-tab sizes set next to the interval codes. For tab 1 the base of 330 becomes 240 for
     * A-shares or 420 for US codes, then 1 is added, giving 331, 241 or 421.
     */
    int[] chartSizeArray = new int[TAB_COUNT];

    /**
     * Set to the clock just before changeTab is called. changeTab subscribes only when the time it
     * was given still equals this field, so only the newest call sends a request.
     */
    long curRequestTime = -1;//用于检测当前的request请求是否最新

    /**
     * Previous close passed to the drawer and the trade adapter. It is reset to NaN on each
     * requestChartData and filled by handleClose.
     */
    double prvClose = Double.NaN;
    /**
     * Always false for indexes. When true, it picks the A-share interval codes and tab-1 size, the
     * remark view on tab 0, and the adapter's A-share mode, and it turns off the trade-row click.
     */
    boolean isAShareCode = false;
    /**
     * Set in requestChartData: true only for a Stock request, outside trade mode, whose code is
     * not a US code. It gates the whole side panel and the trade and bar data in
     * handleQuoteStruct.
     */
    boolean isSummaryEnable = false;//简要

    /**
     * Trades in ascending trade-number order. Older pages are inserted at index 0 and pushed
     * trades are appended at the end, so index 0 is the anchor for loading more and the last entry
     * is the newest. It is cleared in place, so the adapter keeps working on the same list object.
     */
    private List<TransRecord> allTransStructList = new ArrayList<>();

    /**
     * Latest value pushed under cache key "88". clearSummaryData sets it back to null, and
     * changeTab draws the bar only when it is present.
     */
    private PricePercent mBuySellBarStruct = null;
    private int defaultOHLCColor;
    private int curPanelIndex = 0;
    private View rightPanel;
    /**
     * Base heights. updateChartHeight subtracts tabHeight, so with two sub charts the call gets
     * 215 + 2 × 40 = 295 and the chart view becomes 265 tall.
     */
    private int chartheight = 215, tabHeight = 30;

    private TabLayout mTabLayout;
    private PullToRefreshLayout swipe;
    private int tabTxtColor, tabTxtActiveColor, queueListTxt, queueListBis, queueListAsk;
    /**
     * Must be set through setNeedPullToRefresh before onCreateView, because initSummaryViews reads
     * it to decide whether the list gets the swipe layout.
     */
    private boolean isNeedPullToRefresh = true;
    /**
     * On each press, asks the parent of the fragment's root view to stop intercepting touches, so
     * the rest of the gesture reaches the list. It returns false so the list still handles the
     * event itself.
     */
    View.OnTouchListener touchListener = new View.OnTouchListener() {

        public boolean onTouch(View v, android.view.MotionEvent event) {
            if (event.getAction() == android.view.MotionEvent.ACTION_DOWN) {
                view.getParent().requestDisallowInterceptTouchEvent(true);
            }
            return false;
        }

    };

    /**
     * Callbacks from the drawer. They rotate sub-chart indicators, move spinners to the plot
     * edges, switch between the OHLC and time rows, and fill the OHLC values while a point is
     * touched.
     */
    private StockChartDrawer.ChartListener mCall = new StockChartDrawer.ChartListener() {
        @Override
        public void changeTi(int index) {
            // The drawer passes a 1-based sub-chart index, so index − 1 is the spinner slot. The
            // selection moves to the next entry and wraps around: in an 8-entry spinner, position
            // 7 becomes 0. The old and new parameters are then swapped through changeSpinnerTi.
            if (index != -1 && chartModel != null) {
                // switch the sub chart's indicator to the next one in its spinner
                int spinnerIndex = index - 1;
                int preIndex = downSpinnerIndexs[spinnerIndex];
                int nextIndex = preIndex + 1;
                if (nextIndex == downSpinnerAdapters[spinnerIndex].getCount()) {
                    nextIndex = 0;
                }
                downSpinners[spinnerIndex].setSelection(nextIndex);
                TiParameter preTi = downTiParametersArray[spinnerIndex].get(preIndex);
                TiParameter selectTi = downTiParametersArray[spinnerIndex].get(nextIndex);
                changeSpinnerTi(selectTi, preTi);
            }
        }

        @Override
        public void handleSpinner(ChartDrawUtil.PlotPositions bounds) {
            // Drop view 0 belongs to the main plot and is always placed; view i for i ≥ 1 is
            // placed only while sub chart i exists, and bounds.top(i) gives that plot's top edge.
            if (bounds != null && dropViews != null && downTiList != null) {
                for (int i = 0; i < dropViews.length; i++) {
                    if (i == 0 || i <= downTiList.size()) {
                        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) dropViews[i].getLayoutParams();
                        if (layoutParams != null) {
                            layoutParams.topMargin = bounds.top(i);
                            dropViews[i].setLayoutParams(layoutParams);
                            // This runs while the chart draws, and the margin takes effect only at
                            // the next layout; the spinner is moved at once, before the chart view
                            // draws its children, so it does not stand at the top until then.
                            dropViews[i].offsetTopAndBottom(bounds.top(i) - dropViews[i].getTop());
                        }
                    }
                }
            }
        }

        @Override
        public void showTimeLayout(boolean show) {
            if (show) {
                intervelLayout.setVisibility(View.VISIBLE);
                ohlcLayout.setVisibility(View.GONE);
            } else {
                intervelLayout.setVisibility(View.GONE);
                ohlcLayout.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void updateOHLCInfo(Double open, Double high, Double low, Double close, Double prevClose, NumberFormat format) {
            // A null value leaves its field blank. US codes are formatted with
            // AppUtils.formatUsPrice and all other codes with the drawer's format. Each colour
            // comes from comparing the value with prevClose in AppUiHelper.getOHLCColor.
            boolean isUsStockIndex = ChartDataHelper.isUSStockIndex(mCode);
            openTrans.setText(open == null ? "" : isUsStockIndex ? AppUtils.formatUsPrice(open) : format.format(open));
            highTrans.setText(high == null ? "" : isUsStockIndex ? AppUtils.formatUsPrice(high) : format.format(high));
            lowTrans.setText(low == null ? "" : isUsStockIndex ? AppUtils.formatUsPrice(low) : format.format(low));
            closeTrans.setText(close != null ? isUsStockIndex ? AppUtils.formatUsPrice(close) : format.format(close) : "");
            openTrans.setTextColor(AppUiHelper.getOHLCColor(open, prevClose, defaultOHLCColor));
            highTrans.setTextColor(AppUiHelper.getOHLCColor(high, prevClose, defaultOHLCColor));
            lowTrans.setTextColor(AppUiHelper.getOHLCColor(low, prevClose, defaultOHLCColor));
            closeTrans.setTextColor(AppUiHelper.getOHLCColor(close, prevClose, defaultOHLCColor));
        }

        @Override
        public boolean isTimeLayoutShow() {
            return intervelLayout.getVisibility() == View.VISIBLE;
        }

        @Override
        public boolean needPullTorefresh() {
            return isNeedPullToRefresh;
        }
    };

    private ImageView settingIcon;
    private TiSettingPopup chartSettingPw;
    final String usedTiConfigKey = "TI-Chart1";
    private View[] dropViews;
    private CustomSpinner[] downSpinners = new CustomSpinner[4];
    private CustomSpinner.TextSpinnerAdapter[] downSpinnerAdapters = new CustomSpinner.TextSpinnerAdapter[4];
    private int[] downSpinnerIndexs = new int[4];
    private List<TiParameter>[] downTiParametersArray = new List[4];

    private List<String> mDownTiList;
    private String mUpTi;

    /**
     * Replaces preTi with selectTi at the same position in both the persisted key list and
     * downTiList, so the sub-chart order stays the same. If preTi's key is not in the key list,
     * nothing changes. Only the new indicator's data is calculated, and the spinner lists are
     * rebuilt because the set of free choices changed.
     */
    private void changeSpinnerTi(TiParameter selectTi, TiParameter preTi) {
        String preKey = TiHelper.getTypeByTiParameter(preTi);
        String key = TiHelper.getTypeByTiParameter(selectTi);


        int index = mDownTiList.indexOf(preKey);
        if (index < 0) {
            return;
        }
        mDownTiList.set(index, key);
        // Saved with commit, which writes synchronously. readAndStructTiList reads the value back
        // by splitting it on commas.
        AppUtils.getChartParameterForPref().edit().putString("whichChartDownTiSelectOld", AppUtils.convertToString(mDownTiList)).commit();

        index = downTiList.indexOf(preTi);
        downTiList.set(index, selectTi);
        dayWeekMonthChart.setDownTiList(downTiList);

        if (chartModel == null)
            return;
        ChartData chartData = chartModel.getChartData();
        if (chartData != null) {
            ChartDataHelper.calTiData(chartData, selectTi, chartData.getTiDataMap());
        }

        // The drawer is given the data again so it draws the new indicator; chartView.invalidate
        // then shows it.
        dayWeekMonthChart.setChartData(chartModel.getChartData(), tiConfig);
        setDownDropViewsVisibility();
        structDownSpinnerList();
        chartView.invalidate();
    }

    /**
     * Stores the tab, sets up the side panel for it, builds a fresh TiChartParams for the tab's
     * interval, clears the drawer, and finally subscribes if requestTime is still the latest. The
     * side panel appears only on tab 0 and only while summaries are enabled.
     */
    private void changeTab(int index, long requestTime) {
        currentIndex = index;
        if (isSummaryEnable) {
            if (index == 0) {
                rightPanel.setVisibility(View.VISIBLE);

                // Either the trade list with the remark line or the buy/sell bar is shown. The
                // list is used for A-shares and whenever ConfigurationUtils.isHkQuoteTypeSs() is
                // false.
                if (isAShareCode || !ConfigurationUtils.isHkQuoteTypeSs()) {
                    remarkTrans.setVisibility(View.VISIBLE);
                    updown_ly.setVisibility(View.GONE);
                    // The list is emptied before the first page is fetched, so
                    // getMoreTranslData(null) takes its empty-list branch and the footer state
                    // starts over.
                    clearSummaryData();
                    lastTransadapter.setList(allTransStructList);
                    getMoreTranslData(null);
                } else {
                    remarkTrans.setVisibility(View.GONE);
                    updown_ly.setVisibility(View.VISIBLE);
                    if (mBuySellBarStruct != null)
                        QuoteHelper.updateBuySellBarStruct(wholes, mBuySellBarStruct, updown_ly);
                }
            } else {
                rightPanel.setVisibility(View.GONE);
            }
        } else {
            if (rightPanel != null) {
                rightPanel.setVisibility(View.GONE);
            }
        }

        TiChartParams sendModel = new TiChartParams();
        // The new model is stored before the subscription is sent, so pushes for the previous
        // interval no longer match chartModel in handleQuoteStruct.
        this.chartModel = sendModel;
        sendModel.setCode(mCode);
        sendModel.setInterval(intevelArray[index]);

        // Global statics that record the interval and code now being shown.
        AppUtils.pushUrl = intevelArray[index];
        AppUtils.pushMessage = mCode;

        String type = "Candle";
        VolParameter volParam = new VolParameter();

        sendModel.setUpTiParams(new ArrayList<>());
        // Tabs 0 and 1 are drawn as an area with no main-indicator spinner; the other tabs are
        // drawn as candles with the spinner shown.
        if (index < 2) { //分钟图
            type = "Area";
            volParam.setShowSma(false);
            if (dropViews != null && dropViews[0] != null)
                dropViews[0].setVisibility(View.GONE);
        } else {
            if (dropViews != null && dropViews[0] != null)
                dropViews[0].setVisibility(View.VISIBLE);
        }

        sendModel.setUpTiParams(upTiParamList);

        sendModel.setDownTiParams(new ArrayList<>());
        // In trade mode the model keeps an empty sub-indicator list, so no sub charts are
        // calculated or drawn.
        if (!isFromTrade) {
            sendModel.setDownTiParams(downTiList);
        }

        // The drawer's data and previous close are cleared, so the old tab's bars do not stay on
        // screen while the new interval loads.
        if (dayWeekMonthChart != null) {
            dayWeekMonthChart.setCurrentSelectedTab(currentIndex);
            dayWeekMonthChart.setMainShapeType(type);
            dayWeekMonthChart.setChartData(null, tiConfig);
            dayWeekMonthChart.setPrvClose(Double.NaN);
        }
        if (requestTime != curRequestTime) {//检测查询的时间如果为最后的request 则发送请求 避免多次发送请求
            return;
        }
        subscribeData(sendModel);
    }

    /**
     * Empties the trade list in place, hides the load-more footer and drops the buy/sell bar data;
     * the adapter is not told, so callers pass the list back to it.
     */
    private void clearSummaryData() {
        allTransStructList.clear();
        this.detailListView.setFooterViewVisibility(false);
        mBuySellBarStruct = null;
    }

    /**
     * create footer view
     */
    private void createFooterView() {
        // The oldest trade (index 0) is the anchor: loading more asks for the records before its
        // trade number. Nothing is requested while the list is empty.
        detailListView.SetOnLoadingMoreListener(new LoadMoreListener() {
            @Override
            public void onLoadingMore() {
                if (allTransStructList != null && allTransStructList.size() > 0) {
                    TransRecord priceDetail = allTransStructList.get(0);
                    if (priceDetail != null) {
                        getMoreTranslData(priceDetail.getTransNo());
                    }
                }
            }
        });

        detailListView.initFooterView(12, AppUtils.getString(R.string.com_talrotia_more_detail));
    }

    /**
     * @param lastTransNo 查询此交易笔数之前的record
     */
    private void getMoreTranslData(final String lastTransNo) {
        ChartDataResponse chartDataResponse = new ChartDataResponse(lastTransNo) {
            @Override
            public void handleChartData(List<String> data) {
                if (lastTransNo == null) {
                    if (symbolCode == null || !symbolCode.equals(mCode)) {
                        return;
                    }
                } else if (!lastTransNo.equals(cacheKey)) {
                    return;
                }
                if (data != null) {
                    List<TransRecord> tempList = new ArrayList<>();
                    for (int i = 0; i < data.size(); i++) {
                        try {
                            // Only rows with at least 7 CSV fields are used. Field 1 is a
                            // six-digit time and a five-digit one gets a leading zero, so "93015"
                            // becomes "093015" and then "09:30:15". Fields 2–6 are the trade
                            // number, type, bid/ask flag, volume and price. A row that throws,
                            // such as one with an empty time, is skipped by the catch.
                            String[] array = StringUtil.buildCsvArray(data.get(i));
                            if (null != array && 7 <= array.length) {
                                TransRecord record = new TransRecord();
                                if (!TextUtils.isEmpty(array[1])) {
                                    if (array[1].length() == 5) {
                                        array[1] = "0" + array[1];
                                    }
                                }
                                record.setTime(array[1].substring(0, 2) + ":" + array[1].substring(2, 4) + ":" + array[1].substring(4));
                                record.setTransNo(array[2]);
                                record.setTransType(array[3]);
                                record.setBidAskFlag(array[4]);
                                record.setVolume(StringUtil.parseToLong(array[5]));
                                record.setPrice(StringUtil.parseDouble(array[6]));
                                tempList.add(record);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Merges an older page in front of the saved trades. An empty list takes the
                    // page whole. If the page reaches into the saved range, only the part older
                    // than the first saved trade is inserted. For example, with saved trades
                    // starting at 120, a page 101..120 gives index 18 (trade 119), and 101..119 is
                    // inserted.
                    if (tempList.size() > 0) {
                        if (allTransStructList == null) {
                            allTransStructList = new ArrayList<>(tempList);
                        } else {
                            if (allTransStructList.size() == 0) {
                                allTransStructList.addAll(tempList);
                            } else {
                                TransRecord lastNew = tempList.get(tempList.size() - 1);
                                TransRecord firstSaved = allTransStructList.get(0);

                                if (StringUtil.parseToInt(lastNew.getTransNo()) >= StringUtil.parseToInt(firstSaved.getTransNo())) {
                                    int oldTransIndex = -1;
                                    // Scans from the newest record down to the first one older
                                    // than the first saved trade. Everything up to that index is
                                    // older too, assuming the page is in ascending order.
                                    for (int i = tempList.size() - 1; i >= 0; i--) {
                                        if (StringUtil.parseToInt(tempList.get(i).getTransNo()) < StringUtil.parseToInt(firstSaved.getTransNo())) {
                                            oldTransIndex = i;
                                            break;

                                        }
                                    }
                                    if (oldTransIndex >= 0) {
                                        allTransStructList.addAll(0, tempList.subList(0, oldTransIndex + 1));
                                    }

                                } else {
                                    allTransStructList.addAll(0, tempList);
                                }
                            }
                        }
                    }

                    // The footer is hidden when the list is empty or when the oldest trade number
                    // is 1 or less, because no older page can exist.
                    if (allTransStructList != null) {
                        if (allTransStructList.size() == 0) {
                            detailListView.setFooterViewVisibility(false);
                        } else if (allTransStructList.size() > 0 && StringUtil.parseToInt(allTransStructList.get(0).getTransNo()) <= 1) {
                            detailListView.setFooterViewVisibility(false);
                        } else {
                            detailListView.setFooterViewVisibility(true);
                        }
                        lastTransadapter.setList(allTransStructList);
                        detailListView.setLoadingView(false);
                    }
                }
            }
        };
        chartDataResponse.setParams(mCode, null, null);
        // The same mCode is used to tag the response and to make the request, which is what the
        // symbol check in the callback compares against.
        RequestApi.requestQuoteTransRecord(chartDataResponse, mCode, lastTransNo, 20);
    }

    /**
     * Fills the interval code and size for each of the six tabs. A US code takes the US variant
     * first, then an A-share code the A variant, then the default; Index requests use their own
     * codes for tabs 2–5. It runs only when the code changes, and it reads the isAShareCode value
     * that requestChartData has just set.
     */
    private void initChartConnections(String code) {
        boolean isUsStockIndex = ChartDataHelper.isUSStockIndex(code);

        for (int i = 0; i < TAB_COUNT; i++) {
            switch (i) {
                case 0:
                    intevelArray[i] = isUsStockIndex ? "I1US" : isAShareCode ? "I1A" : "I1";
                    chartSizeArray[i] = 400;
                    break;
                case 1:
                    intevelArray[i] = isUsStockIndex ? "I5US" : isAShareCode ? "I5A" : "I5";
                    chartSizeArray[i] = 330;
                    if (isAShareCode)
                        chartSizeArray[i] = 240;
                    else if (ChartDataHelper.isUSStockIndex(code))
                        chartSizeArray[i] = 420;
                    chartSizeArray[i] += 1;
                    break;
                case 2:
                    if (ChartCommand.ReqTypeOfChart.Index == this.type)
                        intevelArray[i] = "I103";
                    else
                        intevelArray[i] = isUsStockIndex ? "I100US" : "I100";
                    chartSizeArray[i] = 66;
                    break;
                case 3:
                    if (ChartCommand.ReqTypeOfChart.Index == this.type)
                        intevelArray[i] = "I104";
                    else
                        intevelArray[i] = isUsStockIndex ? "I101US" : "I101";
                    chartSizeArray[i] = 53;
                    break;
                case 4:
                    if (ChartCommand.ReqTypeOfChart.Index == this.type)
                        intevelArray[i] = "I105";
                    else
                        intevelArray[i] = isUsStockIndex ? "I102US" : "I102";
                    chartSizeArray[i] = 60;
                    break;
                case 5:
                    if (ChartCommand.ReqTypeOfChart.Index == this.type)
                        intevelArray[i] = "I107";
                    else
                        intevelArray[i] = isUsStockIndex ? "I106US" : "I106";
                    chartSizeArray[i] = 480;
                    break;
            }
        }

        // Stocks whose codes start with SH. or SZ. and all indexes get two decimals; other stocks
        // get three. Other request types keep the previous format.
        if (type == ChartCommand.ReqTypeOfChart.Stock) {
            if (code.startsWith("SH.") ||
                    code.startsWith("SZ.")) {
                infoVFmt = new DecimalFormat("0.00");
            } else {
                infoVFmt = new DecimalFormat("0.000");
            }
        } else if (type == ChartCommand.ReqTypeOfChart.Index) {
            infoVFmt = new DecimalFormat("0.00");
        }

        if (dayWeekMonthChart != null)
            dayWeekMonthChart.setAxisValueFmt(infoVFmt);

    }

    /**
     * Builds five drop views: view 0 holds the main-indicator spinner and views 1–4 hold the
     * sub-chart spinners, each with its own adapter and a listener bound to its slot.
     * readAndStructTiList runs after the loop because it needs upSpinner and the down spinners to
     * exist. The listener created at the end carries add, remove and settings-popup changes to the
     * drawer and the preferences.
     */
    private void initMainAndSubTiControls() {
        // Scale passed to the settings popup; it is fixed to the real screen sides before use.
        final DisplayScale scale = new DisplayScale(1196.0F, 700.0F, 0.5F);
        scale.setRealSize(AppUtils.screenLongSide, AppUtils.screenShortSide);
        settingIcon = (ImageView) view.findViewById(R.id.ti_setting);
        settingIcon.setVisibility(View.VISIBLE);
        AppUtils.reSizeView(settingIcon, 20, 20);
        settingIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                outCtrlListener.showSettingPw();
            }
        });
        // Same order as downTiParamerters in readAndStructTiList: DMI, MACD, OBV, ROC, RSI, STC,
        // STCL, VOL, WILL, KDJ.
        downAllTitles = new String[]{
                AppUtils.getString(R.string.com_talrotia_chart_optTiDmi),
                AppUtils.getString(R.string.com_talrotia_chart_optTiMacd),
                AppUtils.getString(R.string.com_talrotia_chart_optTiObv),
                AppUtils.getString(R.string.com_talrotia_chart_optTiRoc),
                AppUtils.getString(R.string.com_talrotia_chart_optTiRsi),
                AppUtils.getString(R.string.com_talrotia_chart_optTiStc),
                AppUtils.getString(R.string.com_talrotia_chart_optTiStcl),
                AppUtils.getString(R.string.com_talrotia_chart_optTiVol),
                AppUtils.getString(R.string.com_talrotia_chart_optTiWill),
                AppUtils.getString(R.string.com_talrotia_chart_optTikdj),
        };
        String[] upAllTitles = new String[]{
                AppUtils.getString(R.string.com_talrotia_chart_optTiMa),
                AppUtils.getString(R.string.com_talrotia_chart_optTi_ema),
                AppUtils.getString(R.string.com_talrotia_chart_optTi_wma),
                AppUtils.getString(R.string.com_talrotia_chart_optTiBb),
                AppUtils.getString(R.string.com_talrotia_chart_optTiSar),
        };

        int[] dropViewContainerIds = new int[]{R.id.drop_btn0, R.id.drop_btn1, R.id.drop_btn2, R.id.drop_btn3, R.id.drop_btn4};
        CustomSpinner[] spinners = new CustomSpinner[dropViewContainerIds.length];
        dropViews = new View[dropViewContainerIds.length];
        for (int i = 0; i < dropViewContainerIds.length; i++) {
            dropViews[i] = chartView.findViewById(dropViewContainerIds[i]);
            AppUtils.reSizeView(dropViews[i], 75, 16);
            spinners[i] = (CustomSpinner) dropViews[i].findViewById(R.id.spinner);

            spinners[i].setListViewDividerNUll();
            spinners[i].setPopupWidth(TiHelper.getDropSpnnerWidth());
            spinners[i].setSpinnerTextSize(12);
            spinners[i].setIconVisibility(false);

            // Drop view 0 is hidden on the intraday tabs (0 and 1), following currentIndex as it
            // stands now; changeTab updates it later.
            if (i == 0) {
                dropViews[i].setVisibility(currentIndex < 2 ? View.GONE : View.VISIBLE);
                upSpinner = spinners[0];
            } else {
                // Spinner i (i ≥ 1) fills down slot i − 1, and its listener is told that slot so
                // it can find the slot's parameter list.
                downSpinners[i - 1] = spinners[i];
                downSpinnerAdapters[i - 1] = new CustomSpinner.TextSpinnerAdapter(new ArrayList<>(), R.layout.com_talrotia_custom_spinner_item_for_smallchart);
                downSpinners[i - 1].setAdapter(downSpinnerAdapters[i - 1]);
                downSpinnerAdapters[i - 1].setAdapterLayout(25, 12, 2);
                downSpinners[i - 1].setOnItemClickListener(new DownSpinnerItemClickListener(i - 1));
            }
        }

        CustomSpinner.TextSpinnerAdapter upSpinnerAdapter = new CustomSpinner.TextSpinnerAdapter(upAllTitles, R.layout.com_talrotia_custom_spinner_item_for_smallchart);
        upSpinnerAdapter.setAdapterLayout(25, 12, 2);
        upSpinner.setAdapter(upSpinnerAdapter);
        upSpinner.setOnItemClickListener(new CustomSpinner.OnItemClickedListener() {
            @Override
            public void onItemClick(int position) {
                // A position in upAllTitles selects the parameter at the same position in
                // upAllTiParameters.
                outCtrlListener.addTi(true, upAllTiParameters.get(position));
            }
        });

        readAndStructTiList();


        //监听
        outCtrlListener = new TiChangeListener() {
            @Override
            public void refresh() {

            }

            @Override
            public void addTi(boolean isOnMainChart, TiParameter newTi) {
                // Indicator data is calculated before the drawer is updated. A main-chart
                // indicator replaces the current one; a sub-chart indicator is appended, and its
                // key is moved to the end of the key list so both lists keep the same order. The
                // height then grows by 40 per sub chart.
                ChartData chartData = chartModel.getChartData();
                if (chartData != null) {
                    ChartDataHelper.calTiData(chartData, newTi, chartData.getTiDataMap());
                }
                String name = null;
                if (isOnMainChart) {
                    chartModel.getUpTiParams().clear();
                    chartModel.getUpTiParams().add(newTi);
                    dayWeekMonthChart.setUpTiList(chartModel.getUpTiParams());

                    int pos = upAllTiParameters.indexOf(newTi);
                    upSpinner.setSelection(pos);

                    // Maps MA types 0, 1 and 2 to "sma", "ema" and "wma", BB to "bb" and SAR to
                    // "sar"; any other parameter leaves the name null. These names are the keys
                    // that readAndStructTiList passes to TiHelper.getTiParameterByKey.
                    if (newTi instanceof MaParameter) {
                        MaParameter maTemp = (MaParameter) newTi;
                        if (maTemp.getType() == 0) {
                            name = "sma";
                        } else if (maTemp.getType() == 1) {
                            name = "ema";
                        } else if (maTemp.getType() == 2) {
                            name = "wma";
                        }
                    } else if (newTi instanceof BBollParameter) {
                        name = "bb";
                    } else if (newTi instanceof SarParameter) {
                        name = "sar";
                    }

                    AppUtils.getChartParameterForPref().edit().putString("whichChartUpTiSelect", name).commit();
                } else {
                    downTiList.add(newTi);
                    dayWeekMonthChart.setDownTiList(downTiList);
                    String key = TiHelper.getTypeByTiParameter(newTi);
                    if (mDownTiList.contains(key)) {
                        mDownTiList.remove(key);
                    }
                    mDownTiList.add(key);
                    AppUtils.getChartParameterForPref().edit().putString("whichChartDownTiSelectOld", AppUtils.convertToString(mDownTiList)).commit();
                }


                dayWeekMonthChart.setChartData(chartData, tiConfig);

                setDownDropViewsVisibility();
                structDownSpinnerList();

                updateChartHeight(chartheight + downTiList.size() * 40);
                chartView.invalidate();
            }

            @Override
            public void removeTi(boolean isOnMainChart, TiParameter ti2Remove) {
                // Does nothing until the model has data. Otherwise the indicator's data is removed
                // first, then it is dropped from the main list or from both the sub-chart key list
                // and downTiList.
                if (chartModel == null || chartModel.getChartData() == null) {
                    return;
                }

                chartModel.getChartData().removeTiData(ti2Remove);

                if (isOnMainChart) {
                    chartModel.getUpTiParams().remove(ti2Remove);
                    dayWeekMonthChart.setUpTiList(chartModel.getUpTiParams());
                } else {
                    String key = TiHelper.getTypeByTiParameter(ti2Remove);
                    if (key != null) {
                        mDownTiList.remove(key);
                    }
                    AppUtils.getChartParameterForPref().edit().putString("whichChartDownTiSelectOld", AppUtils.convertToString(mDownTiList)).commit();
                    downTiList.remove(ti2Remove);
                    dayWeekMonthChart.setDownTiList(chartModel.getDownTiParams());
                }
                dayWeekMonthChart.setChartData(chartModel.getChartData(), tiConfig);


                setDownDropViewsVisibility();
                structDownSpinnerList();

                updateChartHeight(chartheight + downTiList.size() * 40);
                chartView.invalidate();
            }

            @Override
            public void showSettingPw() {
                // No popup is built until a config has been loaded, and a popup that is already
                // open is left as it is.
                if (tiConfig == null) {
                    return;
                }

                if (chartSettingPw != null && chartSettingPw.isShowing()) {

                } else {
                    chartSettingPw = new TiSettingPopup(false, AppUtils.mainActivity, scale, chartModel.getUpTiParams(),
                            chartModel.getDownTiParams(), outCtrlListener, tiConfig);
                    chartSettingPw.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
                    chartSettingPw.setHeight(AppUtils.screenBaseHeight);
                    chartSettingPw.setColorConfig(ChartColors.getCur());
                    chartSettingPw.setTiConfig(tiConfig);
                    chartSettingPw.setCurDetail();
                    chartSettingPw.setChartKey(usedTiConfigKey);
                    chartSettingPw.showAtLocation(view, Gravity.BOTTOM, 0, 0);

                    chartSettingPw.setOnDismissListener(new PopupWindow.OnDismissListener() {

                        @Override
                        public void onDismiss() {
                            // When the popup closes with an invalid config, nothing is rebuilt.
                            // When the config is valid, both indicator lists are rebuilt from the
                            // stored keys against tiConfig, so settings changed in the popup take
                            // effect.
                            if (chartSettingPw.configValid) {
                                chartSettingPw = null;
                            } else {
                                chartSettingPw = null;
                                return;
                            }

                            // config ti again
                            TiParameter tempParam = null;
                            String up = AppUtils.getChartParameterForPref().getString("whichChartUpTiSelect", "sma");
                            tempParam = TiHelper.getTiParameterByKey(up, tiConfig);
                            upTiParamList.clear();
                            downTiList.clear();
                            upTiParamList.add(tempParam);
                            for (String down : mDownTiList) {
                                tempParam = TiHelper.getTiParameterByKey(down, tiConfig);
                                downTiList.add(tempParam);
                            }

                            ChartData updatedChartData = chartModel.getChartData();
                            chartModel.setUpTiParams(upTiParamList);
                            chartModel.setDownTiParams(downTiList);


                            if (updatedChartData != null) {
                                // The main indicator is not calculated on the intraday tabs (0 and
                                // 1), where its spinner is hidden; handleUI follows the same rule.
                                if (currentIndex != 0 && currentIndex != 1) {
                                    ChartDataHelper.calTiData(updatedChartData, chartModel.getUpTiParams(), updatedChartData.getTiDataMap());
                                }
                                ChartDataHelper.calTiData(updatedChartData, chartModel.getDownTiParams(), updatedChartData.getTiDataMap());
                            }
                            dayWeekMonthChart.setUpTiList(upTiParamList);
                            dayWeekMonthChart.setDownTiList(downTiList);
                            dayWeekMonthChart.setChartData(updatedChartData, tiConfig);
                            chartView.invalidate();
                        }
                    });
                }
            }

            // The remaining callbacks have no effect in this chart.
            @Override
            public void changeCode(String code, ChartCommand.ReqTypeOfChart reqType) {
            }

            @Override
            public void changeInterval(String interval) {
            }

            @Override
            public void changeNewChartData(TiChartParams newChartParam, ChartData newData) {
            }

            @Override
            public void updateXRange(double startI, double endI) {
            }

            @Override
            public void updateCrossValue(double open, double high) {
            }

            @Override
            public void updateChartData(TiChartParams chartParams, int offset, boolean isUpdate) {
            }

            @Override
            public void setMainShapeType(String mainShapeType) {
            }
        };
    }

    /**
     * Sets up only the main-indicator spinner, for trade mode. No sub-chart spinners or key list
     * are created here, and the main indicator starts as the config's SMA instead of being read
     * from the preferences.
     */
    private void initMainTiControls() {
        dropViews = new View[1];
        dropViews[0] = chartView.findViewById(R.id.drop_btn0);
        dropViews[0].setVisibility(currentIndex < 2 ? View.GONE : View.VISIBLE);
        AppUtils.reSizeView(dropViews[0], 75, 16);

        String[] upAllTitles = new String[]{
                AppUtils.getString(R.string.com_talrotia_chart_optTiMa),
                AppUtils.getString(R.string.com_talrotia_chart_optTi_ema),
                AppUtils.getString(R.string.com_talrotia_chart_optTi_wma),
                AppUtils.getString(R.string.com_talrotia_chart_optTiBb),
                AppUtils.getString(R.string.com_talrotia_chart_optTiSar),
        };

        CustomSpinner.TextSpinnerAdapter adapter = new CustomSpinner.TextSpinnerAdapter(upAllTitles, R.layout.com_talrotia_custom_spinner_item_for_smallchart);
        adapter.setAdapterLayout(25, 12, 2);

        upSpinner = (CustomSpinner) dropViews[0].findViewById(R.id.spinner);

        upSpinner.setListViewDividerNUll();

        upSpinner.setPopupWidth(TiHelper.getDropSpnnerWidth());
        upSpinner.setSpinnerTextSize(12);
        upSpinner.setIconVisibility(false);

        upSpinner.setAdapter(adapter);
        upSpinner.setOnItemClickListener(position -> {
            outCtrlListener.addTi(true, upAllTiParameters.get(position));
        });

        //监听
        outCtrlListener = new TiChangeListener() {
            @Override
            public void refresh() {

            }

            @Override
            public void addTi(boolean isOnMainChart, TiParameter newTi) {
                // Only the main-chart branch changes the indicator lists here. Data is still
                // calculated for any indicator passed in, and the drawer is given the data again.
                ChartData chartData = chartModel.getChartData();
                if (chartData != null) {
                    ChartDataHelper.calTiData(chartData, newTi, chartData.getTiDataMap());
                }
                if (isOnMainChart) {
                    chartModel.getUpTiParams().clear();
                    chartModel.getUpTiParams().add(newTi);
                    dayWeekMonthChart.setUpTiList(chartModel.getUpTiParams());
                    int pos = upAllTiParameters.indexOf(newTi);
                    upSpinner.setSelection(pos);

                    String name = null;
                    if (newTi instanceof MaParameter) {
                        MaParameter maTemp = (MaParameter) newTi;
                        if (maTemp.getType() == 0) {
                            name = "sma";
                        } else if (maTemp.getType() == 1) {
                            name = "ema";
                        } else if (maTemp.getType() == 2) {
                            name = "wma";
                        }
                    } else if (newTi instanceof BBollParameter) {
                        name = "bb";
                    } else if (newTi instanceof SarParameter) {
                        name = "sar";
                    }

                    AppUtils.getChartParameterForPref().edit().putString("whichChartUpTiSelect", name).commit();

                }

                dayWeekMonthChart.setChartData(chartData, tiConfig);
                structDownSpinnerList();
                chartView.invalidate();
            }

            // Returns early until the model has data; this mirrors the remove handler of the full
            // control set-up, but without height or spinner-visibility changes.
            @Override
            public void removeTi(boolean isOnMainChart, TiParameter ti2Remove) {
                if (chartModel == null || chartModel.getChartData() == null) {
                    return;
                }

                chartModel.getChartData().removeTiData(ti2Remove);

                if (isOnMainChart) {
                    chartModel.getUpTiParams().remove(ti2Remove);
                    dayWeekMonthChart.setUpTiList(chartModel.getUpTiParams());

                } else {
                    String key = TiHelper.getTypeByTiParameter(ti2Remove);
                    if (key != null) {
                        mDownTiList.remove(key);
                    }
                    AppUtils.getChartParameterForPref().edit().putString("whichChartDownTiSelectOld", AppUtils.convertToString(mDownTiList)).commit();

                    downTiList.remove(ti2Remove);
                    dayWeekMonthChart.setDownTiList(chartModel.getDownTiParams());
                }
                dayWeekMonthChart.setChartData(chartModel.getChartData(), tiConfig);

                structDownSpinnerList();

                chartView.invalidate();
            }

            @Override
            public void showSettingPw() {

            }

            @Override
            public void changeCode(String code, ChartCommand.ReqTypeOfChart reqType) {
            }

            @Override
            public void changeInterval(String interval) {
            }

            @Override
            public void changeNewChartData(TiChartParams newChartParam, ChartData newData) {
            }

            @Override
            public void updateXRange(double startI, double endI) {
            }

            @Override
            public void updateCrossValue(double open, double high) {
            }

            @Override
            public void updateChartData(TiChartParams chartParams, int offset, boolean isUpdate) {
            }

            @Override
            public void setMainShapeType(String mainShapeType) {

            }
        };

        TiConfigs.TiConfig tiUsedConfig = TiConfigs.getTiUsedConfig(usedTiConfigKey, AppUtils.getChartParameterForPref());
        this.tiConfig = tiUsedConfig;

        upAllTiParameters = Arrays.asList(tiUsedConfig.sma, tiUsedConfig.ema, tiUsedConfig.wma, tiUsedConfig.bb, tiUsedConfig.sar);

        // Turns off the fourth moving-average line for the MA-based indicators before SMA is put
        // on the main chart.
        tiUsedConfig.sma.setSma4(false);
        tiUsedConfig.ema.setSma4(false);
        tiUsedConfig.wma.setSma4(false);
        upTiParamList.add(tiUsedConfig.sma);
    }

    /**
     * Inflates the side panel's ViewStub, which can be done only once; this runs only when the
     * type is not Index at view creation. It sizes the panel to the chart height, reads theme
     * colours and releases the TypedArray, sets up the trade list with its footer and item click,
     * and finds the remark, bar and value views.
     */
    private void initSummaryViews() {
        AppUtils.reSizeView((rightPanel = ((ViewStub) view.findViewById(R.id.right_panel_ly)).inflate()), 0, chartheight);
        rightPanel.setVisibility(View.GONE);
        int redColor = Color.rgb(0xED, 0x1C, 0x24);

        TypedArray theme = AppUtils.mainActivity.obtainStyledAttributes(new int[]
                {R.attr.com_talrotia_queue_txt, R.attr.com_talrotia_queue_nav_txt, R.attr.com_talrotia_queue_nav_active, R.attr.com_talrotia_queue_list_txt, R.attr.com_talrotia_queue_list_bid, R.attr.com_talrotia_queue_list_ask,
                        R.attr.com_talrotia_queue_bg,
                });
        tabTxtColor = theme.getColor(0, 0xffffffff);
        tabTxtColor = theme.getColor(1, 0xffffffff);
        tabTxtActiveColor = theme.getColor(2, 0xffffffff);

        queueListTxt = theme.getColor(3, 0xffffffff);
        queueListBis = theme.getColor(4, 0xffffffff);
        queueListAsk = theme.getColor(5, 0xffffffff);
        int queuebg = theme.getColor(6, 0xffffffff);

        theme.recycle();


        View bgView = view.findViewById(R.id.right_panel_bg);
        detailListView = (MyListViewItemNoMove) view.findViewById(R.id.detail_listview);
        detailListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping a trade opens another screen unless the code is an A-share, after
                // putting the row index and code in shared statics.
                if (!isAShareCode) {
                    AppUtils.selectedRowIndex = 1;
                    AppUiHelper.pendingUrl = mCode;
                    AppUiHelper.startCommonAct(38);
                }
            }
        });

        // Base padding of 14 scaled by the app's resize factor and screen density; for example, a
        // factor of 1 and density 3 give 42 px.
        int padding = (int) (14 * AppUtils.getResize() * AppUtils.density);
        LayoutInflater layoutInflater = LayoutInflater.from(AppUtils.mainActivity);
        lastTransadapter = new LastTransAdapter(layoutInflater, padding, true, 10);
        detailListView.setAdapter(lastTransadapter);
        // The swipe layout is used only if setNeedPullToRefresh supplied one before this ran.
        if (isNeedPullToRefresh)
            detailListView.setSwipe(swipe);
        createFooterView();
        detailListView.setFocusable(false);
        TransTextView priceDetailBtn = (TransTextView) view.findViewById(R.id.price_detail_btn);
        priceDetailBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUiHelper.startCommonAct(26);
            }
        });

        remarkTrans = (TransTextView) view.findViewById(R.id.remark);
        updown_ly = (LinearLayout) view.findViewById(R.id.updown_ly);

        wholes = new TransTextView[]{
                (TransTextView) view.findViewById(R.id.whole1),
                (TransTextView) view.findViewById(R.id.whole2),
                (TransTextView) view.findViewById(R.id.whole3),
                (TransTextView) view.findViewById(R.id.whole4)
        };
        // keep the parent from intercepting touches on the list
        detailListView.setOnTouchListener(touchListener);
    }

    /**
     * Chooses how indicators can be changed. NO_CONTROL_SMA_ONLY adds a fixed SMA with periods 10,
     * 20 and 50; the other two modes build spinners and a change listener.
     */
    private void initTiControls(TiControlMode controlMode) {
        switch (controlMode) {
            case NO_CONTROL_SMA_ONLY: {
                MaParameter maParameter = new MaParameter();
                maParameter.setSma(new int[]{10, 20, 50});
                maParameter.setSma4(false);
                upTiParamList.add(maParameter);
                break;
            }
            case CONTROL_MAIN_TI:
                initMainTiControls();
                break;
            case CONTROL_MAIN_AND_SUB_TI:
                initMainAndSubTiControls();
                break;
        }
    }

    /**
     * Creates the chart views, attaches the drawer as chartView's background and adds the six
     * interval tabs. The panel and indicator controls are built last, because they use the chart
     * view and drop views found here.
     */
    private void initViews() {
        TypedArray theme = AppUtils.mainActivity.obtainStyledAttributes(new int[]{R.attr.com_talrotia_quote_data});
        defaultOHLCColor = theme.getColor(0, 0xffffffff);
        theme.recycle();

        chartLoadingView = view.findViewById(R.id.chart_loading);
        chartLoadingView.setVisibility(View.GONE);

        ohlcLayout = view.findViewById(R.id.ohlc_layout);
        AppUtils.reSizeView(ohlcLayout, LinearLayout.LayoutParams.MATCH_PARENT, tabHeight);

        intervelLayout = view.findViewById(R.id.intervel_layout);

        openTrans = (TransTextView) view.findViewById(R.id.open);
        highTrans = (TransTextView) view.findViewById(R.id.high);
        lowTrans = (TransTextView) view.findViewById(R.id.low);
        closeTrans = (TransTextView) view.findViewById(R.id.close);

        ///////////chart
        chartView = view.findViewById(R.id.chart_view);
        dayWeekMonthChart = new StockChartDrawer();
        dayWeekMonthChart.setCrossEvent(chartView, mCall);

        AppUtils.setBackgroundDrawable(chartView, dayWeekMonthChart);
        chartView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        AppUtils.reSizeView((mTabLayout = (TabLayout) view.findViewById(R.id.chart_tab_layout)), LinearLayout.LayoutParams.MATCH_PARENT, tabHeight);

        final String[] timeTags = new String[]{
                AppUtils.getString(R.string.com_talrotia_chart_time_minute_hour),
                AppUtils.getString(R.string.com_talrotia_chart_time_5day),
                AppUtils.getString(R.string.com_talrotia_chart_time_dayk),
                AppUtils.getString(R.string.com_talrotia_chart_time_weekk),
                AppUtils.getString(R.string.com_talrotia_chart_time_monthk),
                AppUtils.getString(R.string.com_talrotia_chart_time_yeark),
        };

        int[][] states = new int[][]{new int[]{-android.R.attr.state_selected}, new int[]{android.R.attr.state_selected}};

        int normalColor = Color.rgb(0x89, 0x91, 0x98);
        int checkedColor = Color.rgb(0x5F, 0x9D, 0xF0);
        int[] colors = new int[]{normalColor, checkedColor};
        ColorStateList tabTxtColorStateList = new ColorStateList(states, colors);

        for (int i = 0; i < TAB_COUNT; i++) {
            TabLayout.Tab tab = mTabLayout.newTab();
            tab.setCustomView(R.layout.com_talrotia_a_stock_tab_item);
            View customView = tab.getCustomView();
            TextView tabText = (TextView) customView.findViewById(R.id.text1);

            if (isFromTrade) {
                AppUtils.setTextSize(tabText, 10);
            } else {
                AppUtils.setTextSize(tabText, 14);
            }

            AppUtils.reSizeView(customView, 60, ViewGroup.LayoutParams.MATCH_PARENT);

            tabText.setText(timeTags[i]);
            // The tab at currentIndex is added already selected. The listener is registered
            // afterwards, so this first selection does not reach changeTab; requestChartData
            // starts the first load.
            mTabLayout.addTab(tab, i == currentIndex);
        }
        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // A new timestamp is taken before each changeTab, and changeTab subscribes only
                // for the newest one.
                curRequestTime = System.currentTimeMillis();
                changeTab(tab.getPosition(), curRequestTime);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // TabLayout reports the unselect before the select, so chartModel here still holds
                // the previous tab's params when its stream is cancelled.
                if (needSendOrRemoveTcp(mCode, type)) {
                    unsubscribeData(chartModel);
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        if (type != ChartCommand.ReqTypeOfChart.Index) {
            initSummaryViews();
        }
        initTiControls(isFromTrade ? TiControlMode.CONTROL_MAIN_TI : TiControlMode.CONTROL_MAIN_AND_SUB_TI);
    }

    /**
     * Throttle state: at most one redraw per 1500 ms, plus at most one delayed redraw waiting at a
     * time.
     */
    private long lastInvalidateTime = 0, spaceTime = 1500;
    private boolean hasPost = false;

    /**
     * to avoid invalidting charts too frequently per second
     */
    final void invalidateChartView() {
        long now = System.currentTimeMillis();
        //if call invalidate before spaceTime interval, post to handler at spaceTime
        if (now - lastInvalidateTime >= spaceTime) {
            lastInvalidateTime = System.currentTimeMillis();
            chartView.invalidate();
        } else if (!hasPost) {
            hasPost = true;
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    hasPost = false;
                    lastInvalidateTime = System.currentTimeMillis();
                    chartView.invalidate();
                }
            }, spaceTime);
        }
        //otherwise, just ignore
    }

    /**
     * Loads the shared indicator config and rebuilds the main and sub-chart lists from the
     * preferences: the main key defaults to "sma" and the sub-chart keys to "vol". It then sets
     * the up spinner selection, the chart height, the spinner visibility and the spinner lists.
     * upSpinner must already exist, which is why initMainAndSubTiControls calls this after its
     * spinner loop.
     */
    private void readAndStructTiList() {
        TiConfigs.TiConfig tiUsedConfig = TiConfigs.getTiUsedConfig(usedTiConfigKey, AppUtils.getChartParameterForPref());
        this.tiConfig = tiUsedConfig;

        upAllTiParameters = Arrays.asList(tiUsedConfig.sma, tiUsedConfig.ema, tiUsedConfig.wma, tiUsedConfig.bb, tiUsedConfig.sar);
        // down spinner
        downTiParamerters = new TiParameter[]{
                tiUsedConfig.dmi, tiUsedConfig.macd, tiUsedConfig.obv, tiUsedConfig.roc, tiUsedConfig.rsi,
                tiUsedConfig.stc, tiUsedConfig.stcl, tiUsedConfig.vol, tiUsedConfig.will, tiUsedConfig.kdj,
        };

        mUpTi = AppUtils.getChartParameterForPref().getString("whichChartUpTiSelect", "sma");

        TiParameter tempParam = TiHelper.getTiParameterByKey(mUpTi, tiConfig);

        upTiParamList.clear();
        upTiParamList.add(tempParam);
        int pos = upAllTiParameters.indexOf(tempParam);
        upSpinner.setSelection(pos);

        mDownTiList = AppUtils.convertStringToList(AppUtils.getChartParameterForPref().getString("whichChartDownTiSelectOld", "vol"), ",");
        downTiList.clear();
        downTiList.addAll(readDownTiConfig(mDownTiList));
        updateChartHeight(chartheight + downTiList.size() * 40);
        setDownDropViewsVisibility();
        structDownSpinnerList();
    }

    /**
     * Maps each stored key to its parameter in tiConfig, in order; an empty key list gives an
     * empty result.
     */
    private List<TiParameter> readDownTiConfig(List<String> downtiKeyString) {
        //update downTis
        List<TiParameter> result = new ArrayList<TiParameter>();
        if (downtiKeyString.size() == 0)
            return result;

        for (String key : downtiKeyString) {
            result.add(TiHelper.getTiParameterByKey(key, tiConfig));
        }

        return result;
    }

    /**
     * Down view i (1–4) is shown exactly when sub chart i exists: with two sub charts, views 1 and
     * 2 show and views 3 and 4 are hidden. View 0 is left as it is.
     */
    private void setDownDropViewsVisibility() {
        if (downTiList == null || dropViews == null)
            return;
        for (int i = 1; i < dropViews.length; i++) {
            if (i <= downTiList.size())
                dropViews[i].setVisibility(View.VISIBLE);
            else
                dropViews[i].setVisibility(View.GONE);
        }
    }

    /**
     * Each slot offers every sub-chart indicator not used by another slot, plus its own. With
     * [VOL, MACD], slot 0 lists nine entries without MACD, with VOL selected. The selected index
     * is stored so the click handlers can find the previous indicator. Requires downTiParamerters
     * and the down adapters, which initMainAndSubTiControls sets up.
     */
    private void structDownSpinnerList() {
        if (downTiList == null)
            return;
        int size = downTiList.size();
        TiParameter curTi;
        List<TiParameter> tiListCurSpinner;
        List<String> titleList;
        for (int i = 0; i < size; i++) {
            curTi = downTiList.get(i);
            tiListCurSpinner = new ArrayList<TiParameter>();
            titleList = new ArrayList<String>();
            for (int j = 0; j < downTiParamerters.length; j++) {
                if (!downTiList.contains(downTiParamerters[j]) || curTi == downTiParamerters[j]) {
                    tiListCurSpinner.add(downTiParamerters[j]);
                    titleList.add(downAllTitles[j]);
                }
            }

            downTiParametersArray[i] = tiListCurSpinner;
            downSpinnerAdapters[i].setTitles(titleList);
            downSpinners[i].setSelection(tiListCurSpinner.indexOf(curTi));
            downSpinnerIndexs[i] = tiListCurSpinner.indexOf(curTi);
        }
    }

    /**
     * Cancels the stream only under the same conditions needSendOrRemoveTcp checks for the params'
     * code and the current type, passing the US flag for the code.
     */
    private void unsubscribeData(TiChartParams param) {
        if (param == null) {
            return;
        }
        String code = param.getCode();
        if (needSendOrRemoveTcp(code, type)) {
            boolean isUS = ChartDataHelper.isUSStockIndex(code);
            ChartCommand.unsubscribeSSData(code, param.getInterval(), isUS);
        }
    }

    /**
     * Copies the non-null fields of the incoming level onto the level already stored under
     * askAndBids. If none is stored, it stores the incoming level, or a new empty one when the
     * incoming level is null.
     */
    private void update(int askAndBids, OrderBookLevel bidask, Map<Integer, OrderBookLevel> orderBookMap) {
        OrderBookLevel ba = orderBookMap.get(askAndBids);
        if (ba != null) {
            if (bidask.getAskNumber() != null)
                ba.setAskNumber(bidask.getAskNumber());
            if (bidask.getBidNumber() != null)
                ba.setBidNumber(bidask.getBidNumber());

            if (bidask.getAskPrice() != null)
                ba.setAskPrice(bidask.getAskPrice());
            if (bidask.getBidPrice() != null)
                ba.setBidPrice(bidask.getBidPrice());

            if (bidask.getAskVolume() != null)
                ba.setAskVolume(bidask.getAskVolume());
            if (bidask.getBidVolume() != null)
                ba.setBidVolume(bidask.getBidVolume());
        } else {
            if (bidask == null)
                bidask = new OrderBookLevel();
            orderBookMap.put(askAndBids, bidask);
        }
    }

    /**
     * Chooses the merge routine by interval: minute intervals and day/week/month/year intervals
     * each have their own ChartDataHelper routine. Any other interval leaves the data unchanged.
     */
    final void updateDataForChart(String code, Map<String, Object> cmd, TiChartParams chartParams, boolean isPortrait, boolean chartData_isMin) {
        ChartData curData = chartParams.getChartData();

        String interval = chartParams.getInterval();

        if (ChartDataHelper.isMin(interval)) {
            ChartDataHelper.setReturnCodeDataForMinute(cmd, interval, code, curData, chartData_isMin);
        } else if (ChartDataHelper.isDayWeekMonthYear(interval)) {
            ChartDataHelper.setReturnCodeDataForDayWeekMonth(cmd, interval, code, curData, chartData_isMin);
        }
    }

    /**
     * Inflates the layout without a parent. A "type" argument of "index" selects Index; any other
     * value, or a missing value, selects Stock. Without arguments, the field defaults stay.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.com_talrotia_small_chart_main, null);

        Bundle bundle = getArguments();
        if (bundle != null) {
            String paramType = bundle.getString("type");
            if ("index".equals(paramType)) {
                type = ChartCommand.ReqTypeOfChart.Index;
            } else {
                type = ChartCommand.ReqTypeOfChart.Stock;
            }
            isFromTrade = bundle.getBoolean("isFromTrade", false);
        }
        initViews();
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closing the popup runs its dismiss listener, which applies the settings only if the
        // popup marked its config valid.
        if (chartSettingPw != null) {
            chartSettingPw.dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Chart style 1 is used for the white background setting and style 0 otherwise. Outside
        // trade mode the indicator choices are read again, so changes saved while the fragment was
        // paused show up.
        if (SettingHelper.bgColor == SettingHelper.WHITE) {
            ChartColors.currentStyleId = 1;
        } else {
            ChartColors.currentStyleId = 0;
        }

        if (!isFromTrade) {
            readAndStructTiList();
        }
        ChartColors style = ChartColors.getCur();
        if (dayWeekMonthChart != null) {
            dayWeekMonthChart.setStyle(style);
            dayWeekMonthChart.setFromTrade(isFromTrade);
        }
    }

    /**
     * Call this before onCreateView; the summary list takes the swipe layout only when it is
     * built.
     */
    public void setNeedPullToRefresh(boolean isNeedPullToRefresh, PullToRefreshLayout swipe) {
        this.isNeedPullToRefresh = isNeedPullToRefresh;
        this.swipe = swipe;
    }

    /**
     * The given height includes the tab row, which is subtracted; the chart view and, if present,
     * the side panel get the rest.
     */
    public void updateChartHeight(int height) {
        int chartHeight = height - tabHeight;
        if (chartView != null) {
            AppUtils.reSizeView(chartView, 0, chartHeight);
        }
        if (rightPanel != null) {
            AppUtils.reSizeView(rightPanel, 0, chartHeight);
        }
    }

    /**
     * Clears the drawn chart and previous close through the throttled redraw and, when summaries
     * are on, empties the trade list and shows it empty.
     */
    public void clearChartAndData() {
        if (dayWeekMonthChart != null) {
            dayWeekMonthChart.setChartData(null, tiConfig);
            dayWeekMonthChart.setPrvClose(Double.NaN);
            invalidateChartView();
        }

        if (isSummaryEnable) {
            clearSummaryData();
            lastTransadapter.setList(allTransStructList);
        }
    }

    /**
     * Uses cache entry "49" as the previous close, or NaN if it is missing. The drawer update is
     * posted to chartView, so it runs on the UI thread and reads the field at run time: if two
     * calls come close together, the later value is drawn.
     */
    public void handleClose(String symbol, Map<String, Object> cacheMap) {
        if (!symbol.equals(mCode))
            return;
        double prvClose = Double.NaN;
        if (cacheMap.get("49") != null)
            prvClose = StringUtil.parseDouble(cacheMap.get("49").toString());
        this.prvClose = prvClose;
        if (lastTransadapter != null)
            this.lastTransadapter.setPrvClose(prvClose);
        if (chartModel != null && chartModel.getChartData() != null) {
            if (symbol.equals(chartModel.getCode())) {
                chartView.post(new Runnable() {

                    @Override
                    public void run() {
                        dayWeekMonthChart.setPrvClose(QuoteSmallChartFrag.this.prvClose);
                        invalidateChartView();
                    }
                });
            }
        }
    }

    /**
     * Runs before handleUI, and every key it puts into hashMap tells handleUI what to refresh.
     * Quotes for other symbols are ignored. Bar and trade data are taken only while summaries are
     * on. Chart data is merged only when the quote's code and the current tab's interval match
     * chartModel; if the model has no ChartData yet, the map is stored in chartModel.data.
     */
    @Override
    public void handleQuoteStruct(QuoteStruct quote, HashMap<String, Object> hashMap) {
        String symbol = quote.getCode();

        if (!symbol.equals(mCode)) {
            return;
        }
        Map<String, Object> cacheMap = quote.getFieldValueMap();

        if (isSummaryEnable) {
            if (cacheMap.containsKey("88")) {
                mBuySellBarStruct = (PricePercent) cacheMap.get("88");
                hashMap.put("88", symbol);
            }
            if (cacheMap.containsKey("82S1")) {
                if (cacheMap.get("82S1") != null && cacheMap.get("82S1") instanceof TransactionQueue) {
                    TransactionQueue transQueue = (TransactionQueue) cacheMap.get("82S1");
                    if (transQueue != null && transQueue.getTransQueueStruct() != null) {
                        Vector<TransRecord> transRecordStruts = transQueue.getTransQueueStruct();
                        if (transRecordStruts != null && transRecordStruts.size() > 0) {
                            TransRecord oldLastTrans = null;
                            if (allTransStructList != null && allTransStructList.size() > 0)
                                oldLastTrans = allTransStructList.get(allTransStructList.size() - 1);

                            // If the list is empty, or if the first pushed trade is newer than the
                            // newest saved one, all pushed trades are appended and the footer is
                            // updated on the handler.
                            if (oldLastTrans == null || StringUtil.parseToInt(oldLastTrans.getTransNo()) < StringUtil.parseToInt(transRecordStruts.get(0).getTransNo())) {
                                allTransStructList.addAll(transRecordStruts);
                                mHandler.post(new Runnable() {

                                    @Override
                                    public void run() {
                                        if (allTransStructList != null && allTransStructList.size() > 0 && StringUtil.parseToInt(allTransStructList.get(0).getTransNo()) <= 1) {
                                            detailListView.setFooterViewVisibility(false);
                                        } else {
                                            detailListView.setFooterViewVisibility(true);
                                        }
                                        detailListView.setLoadingView(false);
                                    }
                                });
                            } else {
                                List<TransRecord> newTransRecord = new ArrayList<TransRecord>();

                                // Otherwise the pushed trades newer than the newest saved one are
                                // collected from the end, stopping at the first older one, and
                                // appended in ascending order. With 50 saved and 48..53 pushed,
                                // 53, 52 and 51 are collected and 51, 52 and 53 appended.
                                for (int i = transRecordStruts.size() - 1; i >= 0; i--) {
                                    if (StringUtil.parseToInt(transRecordStruts.get(i).getTransNo()) > StringUtil.parseToInt(oldLastTrans.getTransNo())) {
                                        newTransRecord.add(transRecordStruts.get(i));
                                    } else {
                                        break;
                                    }
                                }

                                for (int i = newTransRecord.size() - 1; i >= 0; i--) {
                                    allTransStructList.add(newTransRecord.get(i));
                                }
                            }


                            // When the list already had trades before this push, the newest entry
                            // is flagged with setLasted(true).
                            if (oldLastTrans != null) {
                                if (allTransStructList != null && allTransStructList.size() > 0)
                                    allTransStructList.get(allTransStructList.size() - 1).setLasted(true);
                            }
                        }
                    }
                }
                hashMap.put("82S1", symbol);
            }
        }

        if (chartModel == null)
            return;

        if (symbol.equals(chartModel.getCode())) {
            if (!TextUtils.isEmpty(intevelArray[currentIndex])) {
                if (intevelArray[currentIndex].equals(chartModel.getInterval())) {
                    if (cacheMap.get(chartModel.getInterval()) != null) {
                        // The model is locked while pushed data is merged, so this update and
                        // another thread working on the same model under this lock cannot
                        // interleave.
                        synchronized (chartModel) {
                            if (chartModel.getChartData() != null) {
                                updateDataForChart(chartModel.getCode(), cacheMap, chartModel, true, false);
                                hashMap.put("code", chartModel.getCode());
                                hashMap.put("interval", chartModel.getInterval());
                            } else {
                                chartModel.data.add(cacheMap);
                            }
                        }
                    }
                }
            }
        }
        // mark the UI for refresh
        if (hashMap.size() > 0) {
            isNeedRefresh = true;
        }
    }


    /**
     * Acts on the keys handleQuoteStruct recorded. Chart changes trigger indicator recalculation
     * (main indicators only off the intraday tabs) and a throttled redraw. Bar and trade-list
     * changes are applied only when the recorded symbol is still mCode.
     */
    @Override
    public void handleUI(HashMap<String, Object> hashMap) {
        if (TextUtils.isEmpty(mCode)) return;
        if (hashMap.containsKey("code") && hashMap.containsKey("interval")) {
            String lsCode = (String) hashMap.get("code");
            String lsInterval = (String) hashMap.get("interval");

            if (chartModel != null && lsCode.equals(chartModel.getCode())) {
                if (lsInterval.equals(chartModel.getInterval())) {
                    ChartData data = chartModel.getChartData();
                    if (data != null) {
                        if (currentIndex != 0 && currentIndex != 1) {
                            //update
                            ChartDataHelper.calTiData(data, chartModel.getUpTiParams(), data.getTiDataMap());
                        }
                        ChartDataHelper.calTiData(data, chartModel.getDownTiParams(), data.getTiDataMap());

                        if (dayWeekMonthChart != null)
                            dayWeekMonthChart.setChartData(data, tiConfig);
                        invalidateChartView();
                    }
                }
            }
        }

        if (mCode.equals(hashMap.get("88"))) {
            QuoteHelper.updateBuySellBarStruct(wholes, mBuySellBarStruct, updown_ly);
        }

        if (mCode.equals(hashMap.get("82S1"))) {
            lastTransadapter.setList(allTransStructList);
        }
    }


    /**
     * 判断code是否需要发送tcp
     */
    public boolean needSendOrRemoveTcp(String code, ChartCommand.ReqTypeOfChart type) {
        if (StringUtil.isEmpty(code)) {
            return false;
        } else {
            //未登录时且图表不允许实时的情况下
            if (!AppUtils.isDynamicSession) {
                return false;//
            }
            boolean needTCP = false;
            if (ChartDataHelper.isUSStockIndex(code)) {
                if (ConfigurationUtils.isUSQuoteTypeSs()) {
                    needTCP = true;
                }
            } else if (code.startsWith("SH.") || code.startsWith("CSI.")) {
                if (ConfigurationUtils.isShQuoteTypeSs()) {
                    needTCP = true;
                }
            } else if (code.startsWith("SZ.0") || code.startsWith("SZ.3") || code.startsWith("SZSE.")) {
                if (ConfigurationUtils.isSzQuoteTypeSs()) {
                    needTCP = true;
                }
            } else {
                if (ConfigurationUtils.isHkQuoteTypeSs() && (type != ChartCommand.ReqTypeOfChart.Future || LoginSessionManager.isFutureSsRight())) {
                    needTCP = true;
                }
            }
            return needTCP;
        }
    }

    /**
     * Bound to one down-spinner slot. The clicked position indexes that slot's current list, and
     * the previous indicator is found from the index structDownSpinnerList stored.
     */
    class DownSpinnerItemClickListener implements CustomSpinner.OnItemClickedListener {

        public DownSpinnerItemClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onItemClick(int position) {
            TiParameter preTi = downTiParametersArray[this.position].get(downSpinnerIndexs[this.position]);
            TiParameter selectTi = downTiParametersArray[this.position].get(position);
            changeSpinnerTi(selectTi, preTi);
        }

        private int position;

    }

    @Override
    public void setRefreshSelectedFragment() {

    }

    private OnClickSpreadPriceInterface spreadChangeCall;

    public void setSpreadChangeCall(OnClickSpreadPriceInterface l) {
        spreadChangeCall = l;
    }

    /**
     * Indicator control modes; initViews picks CONTROL_MAIN_TI in trade mode and
     * CONTROL_MAIN_AND_SUB_TI otherwise.
     */
    private enum TiControlMode {
        /**
         * no technical indicator selection; the main chart shows SMA only.
         */
        NO_CONTROL_SMA_ONLY,

        /**
         * just controlling main technical indicator is supported.
         */
        CONTROL_MAIN_TI,
        /**
         * control main and sub technical indicator is supported.
         */
        CONTROL_MAIN_AND_SUB_TI
    }

    /**
     * All state changes are posted to mHandler. The flags are set before initChartConnections
     * because it reads isAShareCode, and interval codes are rebuilt only when the code changes.
     * The drawer and summary data are cleared before the tab is loaded.
     */
    public void requestChartData(final String code, final ChartCommand.ReqTypeOfChart reqType) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                prvClose = Double.NaN;
                type = reqType;

                isAShareCode = (reqType == ChartCommand.ReqTypeOfChart.Index) ? false : ChartDataHelper.isAShareStockIndex(code);
                isSummaryEnable = !isFromTrade && !ChartDataHelper.isUSStockIndex(code) && reqType == ChartCommand.ReqTypeOfChart.Stock;


                boolean codeChanged = false;
                if (mCode == null || !mCode.equals(code)) {
                    codeChanged = true;
                    initChartConnections(code);
                }
                mCode = code;

                if (dayWeekMonthChart != null) {
                    dayWeekMonthChart.setCode(code, reqType);
                    dayWeekMonthChart.setChartData(null, tiConfig);
                    invalidateChartView();
                }

                // for extra data
                if (isSummaryEnable) {
                    clearSummaryData();
                    if (codeChanged) {
                        lastTransadapter.setList(allTransStructList);
                    }
                    lastTransadapter.setAShare(isAShareCode);
                }

                // If the remembered tab is already selected, select() would report a reselection
                // and skip onTabSelected, so changeTab is called directly; otherwise selecting the
                // tab triggers it through the listener.
                if (mTabLayout.getSelectedTabPosition() == currentIndex) {
                    curRequestTime = System.currentTimeMillis();
                    changeTab(currentIndex, curRequestTime);
                } else {
                    mTabLayout.getTabAt(currentIndex).select();
                }
            }
        });
    }


    /**
     * The request for the params runs as a ChartRequestTask on the shared thread pool, off the
     * calling thread.
     */
    private void subscribeData(TiChartParams param) {
        AppUtils.threadPool.execute(new ChartRequestTask(this, param));

    }

    /**
     * Cancels the stream of the tab now shown, if a model exists and needSendOrRemoveTcp allows
     * it.
     */
    public void removeChartRequest() {
        if (chartModel != null) {
            unsubscribeData(chartModel);
        }
    }

}
