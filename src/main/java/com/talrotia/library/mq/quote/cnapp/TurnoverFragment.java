/*
 * Shows a stock's daily turnover history as a list of up to 21 rows and a three-series bar chart
 * of the same days. sendRequest clears state, builds an empty today record and then fetches the
 * history. Each parsed day becomes a formatted row in dataMap, keyed by date in dateList order
 * with the newest first, plus three amounts in chartLists. When the newest history day is not
 * today, pendingToday is set and today's figures come from either a subscription or a one-shot
 * today request. Pushed quotes fill todayRecord in handleQuoteStruct, and handleUI then inserts or
 * replaces the first entry of every list before redrawing the chart and list.
 */
package com.talrotia.library.mq.quote.cnapp;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.talrotia.centaline.android.R;
import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.android.util.Bmp108Manager;
import com.talrotia.library.android.util.ConfigurationUtils;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.MyListView;
import com.talrotia.library.components.MyScrollView;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.mq.basefragments.BaseRefreshFragment;
import com.talrotia.library.mq.basefragments.RefreshContentFragment;
import com.talrotia.library.storage.struct.QuoteStruct;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import app.chart.indicator.ChartDataHelper;
import app.market2.TurnoverChartView;
import app.market.data.CashFlowStruct;
import app.market.data.PricePercent;
import app.market.TradeRecordParser;
import app.request.RequestApi;
import app.request.UsIndustryRequests;

public class TurnoverFragment extends BaseRefreshFragment {

    private StockQuoteFragment2 parentFragment;
    private String stockCode;
    private MyScrollView scrollView;

    private LayoutInflater inflater;
    /**
     * Parsed history with the newest day first, because index 0 is compared with today's record.
     * handleUI inserts or replaces index 0.
     */
    List<CashFlowStruct> turnoverList = new ArrayList<CashFlowStruct>();
    private MyListView listView;
    private TurnoverAdapter listAdapter;

    private TransTextView timeView;
    private boolean hkQuoteTypeSs;
    private View chartView;
    SimpleDateFormat dateFormat;
    private TurnoverChartView barChart;
    private int hiddenBarColor;
    private int[] barColors;
    private int showColor;
    private int hideColor;
    private TransTextView[] legendViews;
    private View[] colorViews;
    /**
     * Visibility of the three bar series. All start shown; BarToggleListener flips them and passes
     * the array to the chart.
     */
    private boolean[] barVisible = {true, true, true};

    /**
     * Today's row, rebuilt by initTodayRecord on every request and filled from pushed fields. Its
     * time is compared with the first history entry to decide whether today is already present.
     */
    private CashFlowStruct todayRecord;

    /**
     * Formatted dates in the same order as turnoverList. They are the keys into dataMap and fix
     * the order of the list rows.
     */
    private List<String> dateList = new ArrayList<String>();
    /**
     * A repeated date overwrites its map entry, while dateList keeps both positions.
     */
    private Map<String, String[]> dataMap = new HashMap<String, String[]>();
    /**
     * Three per-day series, index-aligned with dateList: the buy sum, the sell sum and the rest of
     * turnover, as computed by splitAmounts.
     */
    private List<Double>[] chartLists = new List[]{new ArrayList<Double>(), new ArrayList<Double>(), new ArrayList<Double>()};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View headerView = inflater.inflate(R.layout.com_talrotia_quote_trans_turnover_main, null);

        code108 = new String[]{"17", "65", "75"};

        this.inflater = inflater;
        // Cached here only for the time label; sendRequest and removeRequest query the setting
        // again each time.
        hkQuoteTypeSs = ConfigurationUtils.isHkQuoteTypeSs();
        // Used by formatDate. onDestroyView nulls it, after which formatDate returns null.
        dateFormat = StringUtil.getSimpleDateFormat("yyyy-MM-dd");
        initViews(headerView);
        return createView(headerView);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assumes the parent is a StockQuoteFragment2. The stock code is copied only here, so
        // without a parent stockCode stays null for every request.
        parentFragment = (StockQuoteFragment2) getParentFragment();
        if (parentFragment != null) {
            stockCode = parentFragment.stockCode;
        }
    }

    /**
     * Feeds the chart the newest 21 days in oldest-to-newest order. With 30 dates, indices 0..20
     * (newest first) are taken and reversed, so the newest bar ends up last. The three series are
     * cut and reversed the same way to stay aligned with the dates.
     */
    private void updateChart() {
        List<String> realDates = new ArrayList<String>();
        if (dateList != null) {
            if (dateList.size() > 21) {
                realDates.addAll(dateList.subList(0, 21));
            } else {
                realDates.addAll(dateList);
            }
        }
        Collections.reverse(realDates);
        List[] realLists = {new ArrayList(), new ArrayList(), new ArrayList()};
        if (chartLists != null) {
            for (int i = 0; i < chartLists.length; i++) {
                List<Double> mList = chartLists[i];
                if (mList != null && mList.size() > 21) {
                    realLists[i] = new ArrayList<Double>(mList.subList(0, 21));
                } else {
                    // Both branches copy, so reversing leaves chartLists newest-first for later
                    // index-0 updates in handleUI.
                    realLists[i] = new ArrayList<Double>(mList);
                }
                Collections.reverse(realLists[i]);
            }
        }
        barChart.setChartData(realDates, realLists);
        // The chart is installed as this view's background drawable, so the view must be
        // invalidated to repaint.
        chartView.invalidate();
    }

    /**
     * Clears pendingToday and builds a fresh record whose time is today's date from
     * ChartDataHelper, parsed as yyyyMMdd. If that date is empty or fails to parse, the time keeps
     * whatever a new CashFlowStruct starts with.
     */
    private void initTodayRecord() {
        pendingToday = false;
        todayRecord = new CashFlowStruct();
        SimpleDateFormat sdf = null;
        try {
            sdf = StringUtil.getSimpleDateFormat("yyyyMMdd");
            String date = ChartDataHelper.getToday(stockCode);
            if (!TextUtils.isEmpty(date)) {
                Date d = sdf.parse(date);
                todayRecord.setTime(d.getTime());
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

    }

    /**
     * Resolves legend text colours from theme attributes (-1 if absent), wires the three toggle
     * buttons to their series and installs the chart drawable on the chart view.
     */
    private void initViews(View headerView) {
        initPullToRefresh(headerView);
        int[] attrs = new int[]{R.attr.com_talrotia_market_trans_legend_txt_show, R.attr.com_talrotia_market_trans_legend_txt_hide};
        TypedArray arrTemp = AppUtils.mainActivity.obtainStyledAttributes(attrs);
        showColor = arrTemp.getColor(0, -1);
        hideColor = arrTemp.getColor(1, -1);
        arrTemp.recycle();

        timeView = (TransTextView) headerView.findViewById(R.id.time);
        if (hkQuoteTypeSs) {
            timeView.setVisibility(View.GONE);
        } else {
            timeView.setVisibility(View.VISIBLE);
        }
        scrollView = (MyScrollView) headerView.findViewById(R.id.scrollView);
        if (swipe.getPullable()) {
            scrollView.setSwipe(swipe);
        }
        listView = (MyListView) headerView.findViewById(R.id.listview);
        listAdapter = new TurnoverAdapter(dateList, dataMap);
        listView.setAdapter(listAdapter);
        listView.setFocusable(false);
        chartView = headerView.findViewById(R.id.chart_view);
        AppUtils.reSizeView(chartView, ViewGroup.LayoutParams.MATCH_PARENT, 160);
        View[] btnViews = new View[3];
        btnViews[0] = headerView.findViewById(R.id.btn1);
        btnViews[1] = headerView.findViewById(R.id.btn2);
        btnViews[2] = headerView.findViewById(R.id.btn3);
        legendViews = new TransTextView[]{(TransTextView) headerView.findViewById(R.id.legend1), (TransTextView) headerView.findViewById(R.id.legend2), (TransTextView) headerView.findViewById(R.id.legend3)};
        colorViews = new View[]{headerView.findViewById(R.id.colorView1), headerView.findViewById(R.id.colorView2), headerView.findViewById(R.id.colorView3)};
        barColors = new int[]{AppUtils.getColor(R.color.com_talrotia_trans_tr_chart_buy), AppUtils.getColor(R.color.com_talrotia_trans_tr_chart_sell), AppUtils.getColor(R.color.com_talrotia_trans_tr_chart_other)};
        hiddenBarColor = AppUtils.getColor(R.color.com_talrotia_trans_tr_chart_hide);
        // Index i ties together a button, a legend, a colour swatch, a bar colour and a chart
        // series. All legends start in the shown colour.
        for (int i = 0; i < 3; i++) {
            AppUtils.reSizeView(colorViews[i], 5, 15);
            btnViews[i].setOnClickListener(new BarToggleListener(i));
            legendViews[i].setTextColor(showColor);
        }
        barChart = new TurnoverChartView(barColors, chartView, true);
        AppUtils.setBackgroundDrawable(chartView, barChart);
    }

    /**
     * Averages the first five days after currIndex (older days, since the list is newest first)
     * that have non-zero turnover, skipping zero days. For following turnovers 10, 0, 20, 30, 40,
     * 50 it uses 10, 20, 30, 40 and 50 and returns 30. Fewer than five such days returns
     * Double.MAX_VALUE, which callers display as "--".
     */
    private double averageTurnover(List<CashFlowStruct> list, int currIndex) {//计算5日均值
        if (list != null && list.size() >= 0) {
            double turnoverTotal = 0;
            int count = 0;
            for (int i = currIndex + 1; i < list.size(); i++) {
                if (list.get(i).getTurnOver() != 0) {
                    count++;
                    turnoverTotal += list.get(i).getTurnOver();
                }
                if (count == 5) {
                    break;
                }
            }
            return count == 5 ? (turnoverTotal / 5) : Double.MAX_VALUE;
        } else {
            return Double.MAX_VALUE;
        }
    }


    /**
     * Splits a day's turnover into three bar values: getAmBuy plus getPmBuy, getAmSell plus
     * getPmSell, and the remainder. Turnover 100 with buys 30+10 and sells 20+15 gives 40, 35 and
     * 25. A null day returns three null entries.
     */
    private Double[] splitAmounts(CashFlowStruct cashFlow) {
        if (cashFlow == null) return new Double[3];
        Double big = cashFlow.getAmBuy() + cashFlow.getPmBuy();
        Double small = cashFlow.getAmSell() + cashFlow.getPmSell();
        Double other = cashFlow.getTurnOver() - big - small;
        return new Double[]{big, small, other};
    }

    /**
     * Returns the day's turnover minus that of the nearest later index (an older day) with
     * non-zero turnover. For 500 followed by 0, 0, 420 this gives 80. A null day, zero turnover on
     * the day, or no non-zero older day gives Double.MAX_VALUE; a null or empty list gives 0.
     */
    private double turnoverChange(List<CashFlowStruct> list, int currIndex) {
        //成交额变化
        if (list != null && list.size() > 0) {
            CashFlowStruct currDay = list.get(currIndex);
            if (currDay != null) {
                if (currDay.getTurnOver() == 0) {
                    return Double.MAX_VALUE;
                } else {
                    double value = 0;
                    for (int i = currIndex + 1; i < list.size(); i++) {
                        value = list.get(i).getTurnOver();
                        if (value != 0) break;
                    }
                    if (value != 0) {
                        return currDay.getTurnOver() - value;
                    }
                }
            } else {
                return Double.MAX_VALUE;
            }
        } else {
            return 0;
        }
        // Reached when no older day had non-zero turnover.
        return Double.MAX_VALUE;
    }


    /**
     * Holds the fragment's own dateList and dataMap by reference, so changes made by sendRequest
     * or handleUI appear after notifyDataSetChanged.
     */
    class TurnoverAdapter extends BaseAdapter {
        private List<String> dates = new ArrayList<String>();
        private Map<String, String[]> dataMap = new HashMap<String, String[]>();//用map来存储日期/成交额/变化/均值，长度4


        public TurnoverAdapter(List<String> dateList, Map<String, String[]> dataMap) {
            this.dates = dateList;
            this.dataMap = dataMap;
            int[] attrs = new int[]{R.attr.com_talrotia_list_bg};
            TypedArray arrTemp = AppUtils.mainActivity.obtainStyledAttributes(attrs);
            // Background for even positions, taken from the theme's list background attribute; it
            // falls back to opaque black if the attribute is absent.
            oddColor = arrTemp.getColor(0, 0xFF000000);
            arrTemp.recycle();
        }

        class RowHolder {
            TransTextView dateView;
            TransTextView turnoverView;
            TransTextView lastDayView;
            TransTextView avgView;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            RowHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.com_talrotia_quote_trans_turnover_list_item, parent, false);
                holder = new RowHolder();
                holder.dateView = (TransTextView) convertView.findViewById(R.id.date);
                holder.turnoverView = (TransTextView) convertView.findViewById(R.id.turnover);
                holder.lastDayView = (TransTextView) convertView.findViewById(R.id.last_day);
                holder.avgView = (TransTextView) convertView.findViewById(R.id.avg);
                convertView.setTag(holder);
            } else {
                holder = (RowHolder) convertView.getTag();
            }

            // If position is past the dates, the recycled row keeps its old texts.
            if (dates != null && dates.size() > position) {
                String[] record = dataMap.get(dates.get(position));
                if (record != null) {
                    holder.dateView.setText(record[0]);
                    holder.turnoverView.setText("0".equals(record[1]) ? "--" : record[1]);
                    holder.lastDayView.setText(record[2]);
                    holder.avgView.setText(record[3]);
                } else {
                    holder.dateView.setText("");
                    holder.turnoverView.setText("");
                    holder.lastDayView.setText("");
                    holder.avgView.setText("");
                }
            }

            // Even rows get the themed colour and odd rows no background, giving stripes. Both
            // branches set a background because rows are recycled.
            if (position % 2 == 0) {
                convertView.setBackgroundColor(oddColor);
            } else {
                AppUtils.setBackgroundDrawable(convertView, null);
            }
            return convertView;
        }

        /**
         * Field initialisers run before the constructor body, so the themed value set in the
         * constructor replaces this default.
         */
        private int oddColor = 0xFFFFFFFF;

        @Override
        public int getCount() {
            // Caps the list at 21 rows, matching the 21 days the chart shows.
            return dates.size() <= 21 ? dates.size() : 21;
        }

        @Override
        public Object getItem(int position) {
            return dates.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
    }

    /**
     * True while the history lacks today and today's figures are still expected; handleQuoteStruct
     * ignores quotes otherwise. initTodayRecord clears it on every request.
     */
    boolean pendingToday = false;

    @Override
    public void sendRequest(boolean isStreaming) {
        turnoverList.clear();
        dateList.clear();
        dateList.clear();
        chartLists = new List[]{new ArrayList<Double>(), new ArrayList<Double>(), new ArrayList<Double>()};
        initTodayRecord();
        RequestApi.requestQuoteTransTurnoverHistory(new Response.Listener<List<String>>() {
            @Override
            public void onResponse(List<String> result) {
                setLoadingVisibility(false);
                // The parsed list replaces turnoverList. Its index 0 is the newest day and is
                // compared with today's record below.
                turnoverList = TradeRecordParser.format(result);
                List<CashFlowStruct> list = turnoverList;
                long latestDayInList = 0;
                if (list != null && list.size() > 0) {
                    latestDayInList = list.get(0).getTime();
                }

                if (list != null) {
                    CashFlowStruct currDay = null;
                    for (int i = 0; i < list.size(); i++) {
                        currDay = list.get(i);
                        String timeLong = formatDate(currDay.getTime());
                        // Both helpers compare against later entries, which are older days.
                        double turnoverLatestDay = averageTurnover(turnoverList, i);
                        double turnoverChange = turnoverChange(turnoverList, i);
                        dateList.add(timeLong);
                        dataMap.put(timeLong, new String[]{
                                timeLong,
                                StringUtil.formatToKBM(currDay.getTurnOver(), 2, false),
                                turnoverChange == Double.MAX_VALUE ? "--" : StringUtil.formatToKBM(turnoverChange, 2, true),
                                (turnoverLatestDay == Double.MAX_VALUE ? "--" : StringUtil.formatToKBM(turnoverLatestDay, 2, false))

                        });

                        // Appended in the same order as dateList, so chart index i matches row i.
                        Double[] amounts = splitAmounts(currDay);
                        if (amounts != null && amounts.length >= 3 && chartLists != null) {
                            chartLists[0].add(amounts[0]);
                            chartLists[1].add(amounts[1]);
                            chartLists[2].add(amounts[2]);
                        }
                    }
                }

                // The history already starts with today, so it is drawn at once. Otherwise today's
                // figures must still arrive.
                if (latestDayInList == todayRecord.getTime()) {
                    updateChart();
                    if (listAdapter != null) {
                        listAdapter.notifyDataSetChanged();
                    }
                } else {
                    pendingToday = true;
                    // Under this setting the fragment subscribes by stock code, and removeRequest
                    // drops the subscription under the same setting. Otherwise a one-shot today
                    // request is made.
                    if (ConfigurationUtils.isHkQuoteTypeSs()) {
                        UsIndustryRequests.requestQuoteTransTurnover(stockCode);
                    } else {
                        RequestApi.requestQuoteTransTurnoverToday(new Response.Listener<List<String>>() {
                            @Override
                            public void onResponse(List<String> todayResult) {
                                // The first two entries fill tempArr, which is used only for the
                                // refresh-time text. Any further entries are queued after a
                                // leading "1,1,1" entry for Bmp108Manager.
                                String[] tempArr = new String[2];
                                if (todayResult != null && todayResult.size() > 0) {
                                    final Vector<String> cSubTypes = new Vector<String>();
                                    cSubTypes.add("1,1,1");
                                    for (int i1 = 0; i1 < todayResult.size(); i1++) {
                                        if (i1 == 0) {
                                            tempArr[0] = todayResult.get(0);
                                        } else if (i1 == 1) {
                                            tempArr[1] = todayResult.get(1);
                                        } else {
                                            cSubTypes.add(todayResult.get(i1));
                                        }
                                    }
                                    //获取108的数据并对数据进行处理
                                    Bmp108Manager.initBmpBrokerNameSender();

                                    // The queued entries are processed on the shared thread pool,
                                    // off the calling thread.
                                    AppUtils.threadPool.execute(new Runnable() {
                                        @Override
                                        public void run() {
                                            Bmp108Manager.getBmpProcess().processData(cSubTypes);
                                        }
                                    });
                                } else {
                                    // With no today data, the history alone is drawn.
                                    updateChart();
                                    if (listAdapter != null) {
                                        listAdapter.notifyDataSetChanged();
                                    }
                                }
                                // The refresh-time label is set whether or not today's data came
                                // back; when it did not, tempArr holds two nulls.
                                String prompStr = AppUtils.getString(R.string.com_talrotia_tip_dl15);
                                timeView.setText(prompStr + QuoteHelper.getAllRefreshTime(tempArr, "HK"));
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // On failure the history is still shown, without a today entry.
                                updateChart();
                                if (listAdapter != null) {
                                    listAdapter.notifyDataSetChanged();
                                }
                            }
                        }, stockCode);
                    }
                }

            }
        }, stockCode);

        if (parentFragment != null) {
            parentFragment.getNameBar();
        }
    }

    @Override
    public void removeRequest() {
        // Stop receiving the turnover push data
        if (!ConfigurationUtils.isHkQuoteTypeSs()) {
            return;
        }
        super.removeRequest();
        UsIndustryRequests.removeQuoteTransTurnover(stockCode);
    }

    /**
     * Formats as yyyy-MM-dd, and returns null once onDestroyView has cleared dateFormat.
     */
    private String formatDate(long time) {
        Date d = new Date(time);
        return dateFormat != null ? dateFormat.format(d) : null;
    }

    @Override
    public boolean isAllStreaming() {
        return false;
    }

    @Override
    public void handleQuoteStruct(QuoteStruct quoteStruct, HashMap<String, Object> uiUpdaters) {
        String code = quoteStruct.getCode();
        // Ignores quotes for other codes, and any quotes that arrive when the history already had
        // today.
        if (!pendingToday || !code.equals(stockCode)) return;
        Map<String, Object> maps = quoteStruct.getFieldValueMap();
        if (maps.containsKey("88")) {
            PricePercent amounts = (PricePercent) maps.get("88");
            if (todayRecord != null && amounts != null) {
                todayRecord.setAmBuy(amounts.getBid());
                todayRecord.setAmSell(amounts.getAsk());
                // 这里不需要取CashFlow的值，自己算一下就成
                todayRecord.setCashFlow(amounts.getBid() - amounts.getAsk());
                uiUpdaters.put("today", null);
            } else { // 加进这一个else分支，是为了防止数据没返回，列表和图不能显示今日那一根bar,也就没有刷新
                todayRecord.setAmBuy(0);
                todayRecord.setAmSell(0);
                todayRecord.setCashFlow(0);
                uiUpdaters.put("today", null);
            }
        }
        if (maps.containsKey("37")) {
            if (maps.get("37") != null) {
                todayRecord.setTurnOver(StringUtil.parseDouble(maps
                        .get("37").toString()));
                uiUpdaters.put("today", null);
            } else {
                todayRecord.setTurnOver(0);
                uiUpdaters.put("today", null);
            }
        }
        // isNeedRefresh is an inherited flag, set here whenever today's figures changed.
        if (uiUpdaters != null && uiUpdaters.containsKey("today")) {
            isNeedRefresh = true;
        }
    }


    @Override
    public void handleUI(HashMap<String, Object> uiUpdaters) {
        if (uiUpdaters == null || !uiUpdaters.containsKey("today")) return;
        boolean add = true;
        CashFlowStruct temp = null;
        if (turnoverList != null && turnoverList.size() > 0) {
            temp = turnoverList.get(0);
        }
        if (temp != null && temp.getTime() == todayRecord.getTime()) {//如果有了今天的数据就直接把历史数据加上最新数据的赋值替换
            add = false;
            turnoverList.set(0, todayRecord);
        } else {//否则就把刚刚生成的今天的数据直接拼入list第一条前面
            add = true;
            if (turnoverList == null) {
                turnoverList = new ArrayList<CashFlowStruct>();
            }
            turnoverList.add(0, todayRecord);
        }
        CashFlowStruct currDay = turnoverList.get(0);
        String timeLong = formatDate(currDay.getTime());
        double turnoverLatestDay = averageTurnover(turnoverList, 0);
        double turnoverChange = turnoverChange(turnoverList, 0);
        String[] values = new String[]{timeLong, StringUtil.formatToKBM(currDay.getTurnOver(), 2, false),
                turnoverChange == Double.MAX_VALUE ? "--" : StringUtil.formatToKBM(turnoverChange, 2, true),
                turnoverLatestDay == Double.MAX_VALUE ? "--" : StringUtil.formatToKBM(turnoverLatestDay, 2, false)
        };

        // Keyed by date, so a replaced day overwrites its old row.
        dataMap.put(timeLong, values);
        // Replacing at index 0 relies on the history having filled the chart series starting with
        // the same day; on insert, the date is also prepended to dateList.
        if (add) {
            dateList.add(0, timeLong);
            Double[] amounts = splitAmounts(currDay);
            if (amounts != null && amounts.length >= 3) {
                chartLists[0].add(0, amounts[0]);
                chartLists[1].add(0, amounts[1]);
                chartLists[2].add(0, amounts[2]);
            }
        } else {
            Double[] amounts = splitAmounts(currDay);
            if (amounts != null && amounts.length >= 3) {
                chartLists[0].set(0, amounts[0]);
                chartLists[1].set(0, amounts[1]);
                chartLists[2].set(0, amounts[2]);
            }
        }
        updateChart();
        if (listAdapter != null) {
            listAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        parentFragment = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        dateFormat = null;
        dataMap.clear();
        dateList.clear();
        chartLists = new List[]{new ArrayList<Double>(), new ArrayList<Double>(), new ArrayList<Double>()};
        if (listAdapter != null) {
            listAdapter.notifyDataSetChanged();
        }
        if (chartView != null) {
            AppUtils.setBackgroundDrawable(chartView, null);
        }
        if (barChart != null) {
            barChart.dismissPop();
        }
        inflater = null;
    }

    /**
     * Toggles one bar series. It flips the series' flag, greys the swatch and legend when hidden
     * or restores the series colour when shown, then passes the whole flag array to the chart and
     * repaints.
     */
    private class BarToggleListener implements View.OnClickListener {

        private int index;

        public BarToggleListener(int i) {
            this.index = i;
        }

        @Override
        public void onClick(View v) {
            barVisible[index] = !barVisible[index];
            if (barVisible[index]) {
                colorViews[index].setBackgroundColor(barColors[index]);
                legendViews[index].setTextColor(showColor);
            } else {
                colorViews[index].setBackgroundColor(hiddenBarColor);
                legendViews[index].setTextColor(hideColor);
            }
            barChart.setNeedDrawBar(barVisible);
            chartView.invalidate();
        }
    }
}
