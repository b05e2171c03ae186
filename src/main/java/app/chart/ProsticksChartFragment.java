/*
 * Shows a chart image, rendered by a server, for one code in daily, weekly or monthly periods,
 * each with five zoom levels of data points. On its first resume it takes code, interval and type
 * from the fragment arguments and sets the period from the interval. It then waits until the chart
 * view has been measured before the first request. Period buttons, zoom buttons, refresh and a
 * code search popup all end in subImage, which drops any response whose code, period or zoom has
 * changed since the request. storeChartArgs hands the matching code, interval and type to the
 * hosting ChartActivity so the indicator chart can reuse them.
 */
package app.chart;

import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talrotia.library.android.mq.chart.ChartActivity;
import com.talrotia.library.android.request.ChartCommand;
import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.external.BaseLibFragment;
import com.android.volley.Response;

import java.util.List;

import app.chart.drawing.DisplayScale;
import app.chart.indicator.ChartDataHelper;
import app.marketdata.MarketDataStore;
import app.marketdata.StockInfo;
import app.model.RefreshItem;
import app.res.AttrRes;
import app.res.DrawableIds;
import app.res.LayoutRes;
import app.res.ViewIds;

/**
 * Prostock 图表主 Fragment，负责展示与交互逻辑
 */
public class ProsticksChartFragment extends BaseLibFragment implements CodeSearchPopup.SearchCallback {

    /** 当前展示的代码标识 */
    private String chartCode;
    /** 当前请求图片的代码 */
    private String searchCode;
    /** 缓存的搜索代码（用于取消搜索回退） */
    private String savedCode;
    /** 缓存的搜索名称（用于取消搜索回退） */
    private String savedName;
    /** 当前代码的图表类型 */
    private ChartCommand.ReqTypeOfChart reqType;

    private ImageView chartView;
    private TextView codeTv;
    private TextView nameTv;
    private View nameLayout;
    private ImageView closeIcon;
    private ImageView refreshIcon;
    private ImageView searchIcon;
    private ImageView deleteIcon;
    private TextView dailyOptTv;
    private TextView weeklyOptTv;
    private TextView monthlyOptTv;
    private TextView tiChartTv;
    private ImageView zoomInTv;
    private ImageView zoomOutTv;

    /**
     * Built on the first tap on the name area and reused by later taps within the same view.
     */
    private CodeSearchPopup searchPopup;
    private View rootView;

    /** 缩放档位的数据点数定义 */
    int[][] zoomLevels = new int[][]{
            {11, 22, 44, 66, 132},
            {12, 26, 52, 78, 104},
            {12, 24, 36, 48, 60}
    };
    /** 当前周期索引 */
    private int periodIndex = 0;
    /** 当前缩放档位索引 */
    private int zoomIndex = 1;
    /** 当前周期类型 */
    private int periodType = 0;
    /** 当前缩放对应的点数 */
    private int zoomValue = zoomLevels[periodIndex][zoomIndex];
    /** 是否通过搜索切换代码 */
    boolean codeFromSearch = false;

    /** 在视图测量完成后执行回调 */
    private DisplayScale displayScale = new DisplayScale(1196, 700, 0.5f);

    /**
     * Set from the measured chart view, but subImage overwrites both with fixed sizes before each
     * request.
     */
    private int chartWidth;
    private int chartHeight;
    /**
     * Ordered daily, weekly, monthly, so the array index equals periodType.
     */
    private View[] optionViews;
    private int normalBgColor;
    private int selectedBgColor;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Also stored in the field because the search popup is anchored to it.
        View rootView = inflater.inflate(LayoutRes.com_talrotia_chart_prosticks_main, container, false);
        this.rootView = rootView;
        // A recreated view drops the old popup, so the next tap builds one tied to the new views.
        searchPopup = null;
        // Index 0 is the active button background and index 1 the normal one; both fall back to
        // blue.
        TypedArray typedArray = AppUtils.mainActivity.obtainStyledAttributes(new int[]{
                AttrRes.com_talrotia_chart_control_bg_active, AttrRes.com_talrotia_chart_control_bg
        });
        selectedBgColor = typedArray.getColor(0, Color.BLUE);
        normalBgColor = typedArray.getColor(1, Color.BLUE);
        typedArray.recycle();
        chartView = rootView.findViewById(ViewIds.chartView);
        codeTv = rootView.findViewById(ViewIds.codeTv);
        nameTv = rootView.findViewById(ViewIds.nameTv);
        nameLayout = rootView.findViewById(ViewIds.name_ly);
        closeIcon = rootView.findViewById(ViewIds.close_chart);
        refreshIcon = rootView.findViewById(ViewIds.refreshTv);
        deleteIcon = rootView.findViewById(ViewIds.delete_icon);
        dailyOptTv = rootView.findViewById(ViewIds.optDaily);
        weeklyOptTv = rootView.findViewById(ViewIds.optWeekly);
        monthlyOptTv = rootView.findViewById(ViewIds.optMonthly);
        tiChartTv = rootView.findViewById(ViewIds.tiChartTv);
        optionViews = new View[]{dailyOptTv, weeklyOptTv, monthlyOptTv};

        zoomInTv = rootView.findViewById(ViewIds.zoomInTv);
        zoomOutTv = rootView.findViewById(ViewIds.zoomOutTv);
        searchIcon = rootView.findViewById(ViewIds.search_icon);
        // The view starts in non-search mode: name shown, delete icon hidden, no search
        // background.
        setSearchActive(false);

        // The callback sets chartReady, which onResume polls before making the first image
        // request.
        displayScale.scheduleMeasureByViewOnce(rootView, new Runnable() {
            @Override
            public void run() {
                chartWidth = chartView.getWidth();
                chartHeight = chartView.getHeight();
                chartReady = true;
            }
        });

        applyTextSizes(rootView);
        return rootView;
    }

    /** 应用各控件的字号与尺寸 */
    private void applyTextSizes(View root) {
        // All labels use the shared ChartFragment.textSize, so they change together.
        AppUtils.setTextSize(codeTv, ChartFragment.textSize);
        AppUtils.setTextSize(nameTv, ChartFragment.textSize);
        AppUtils.setTextSize(dailyOptTv, ChartFragment.textSize);
        AppUtils.setTextSize(weeklyOptTv, ChartFragment.textSize);
        AppUtils.setTextSize(monthlyOptTv, ChartFragment.textSize);
        AppUtils.setTextSize(tiChartTv, ChartFragment.textSize);
        AppUtils.reSizeView(root.findViewById(ViewIds.chart_header), FrameLayout.LayoutParams.MATCH_PARENT, 43);
        AppUtils.reSizeView(searchIcon, 25, 25);
        AppUtils.reSizeView(deleteIcon, 25, 25);
        AppUtils.reSizeView(closeIcon, 25, 25);
        AppUtils.reSizeView(refreshIcon, 30, 30);
    }

    /** 绑定所有交互事件 */
    private void bindClickListeners() {
        // One listener serves every control and chooses its action by view id.
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == ViewIds.name_ly) {
                    // The shown code and name are saved first because onSearchChanged overwrites
                    // codeTv while the user types.
                    savedCode = codeTv.getText() + "";
                    savedName = nameTv.getText() + "";
                    if (searchPopup == null) {
                        searchPopup = new CodeSearchPopup(AppUtils.mainActivity, ProsticksChartFragment.this, "ProsticksChart");
                        searchPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                            @Override
                            public void onDismiss() {
                                // The saved text comes back when the field was cleared or no code
                                // was picked, so cancelling a search leaves the old code shown.
                                if (TextUtils.isEmpty(codeTv.getText()) || !codeFromSearch) {
                                    nameTv.setText(savedName);
                                    codeTv.setText(savedCode);
                                }
                                setSearchActive(false);
                            }
                        });
                    }
                    // Reset on every opening so a pick from an earlier search cannot block the
                    // restore.
                    codeFromSearch = false;
                    setSearchActive(true);
                    searchPopup.setCurChartCode(chartCode, reqType);
                    searchPopup.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
                } else if (v.getId() == ViewIds.optDaily) {
                    // Changing period resets zoom to index 1; for example, weekly gives
                    // zoomLevels[1][1] = 26 points. The old image is cleared so it is not shown
                    // under the new period.
                    if (periodType != 0) {
                        periodType = 0;
                        periodIndex = 0;
                        zoomIndex = 1;
                        zoomValue = zoomLevels[periodIndex][zoomIndex];
                        chartView.setImageDrawable(null);
                        storeChartArgs(reqType);
                        subImage(searchCode, periodType);
                        updateOptionColors(periodType);
                    }
                } else if (v.getId() == ViewIds.optWeekly) {
                    if (periodType != 1) {
                        periodType = 1;
                        periodIndex = 1;
                        zoomIndex = 1;
                        zoomValue = zoomLevels[periodIndex][zoomIndex];
                        chartView.setImageDrawable(null);
                        storeChartArgs(reqType);
                        subImage(searchCode, periodType);
                        updateOptionColors(periodType);
                    }
                } else if (v.getId() == ViewIds.optMonthly) {
                    if (periodType != 2) {
                        periodType = 2;
                        periodIndex = 2;
                        zoomIndex = 1;
                        zoomValue = zoomLevels[periodIndex][zoomIndex];
                        chartView.setImageDrawable(null);
                        storeChartArgs(reqType);
                        subImage(searchCode, periodType);
                        updateOptionColors(periodType);
                    }
                } else if (v.getId() == ViewIds.zoomInTv) {
                    // Zoom in moves to fewer points, for example daily 22 → 11, and stops at index
                    // 0; zoom out moves toward index 4 (daily 132).
                    if (zoomIndex > 0) {
                        zoomIndex--;
                        zoomValue = zoomLevels[periodIndex][zoomIndex];
                        doRefreshAction();
                    }
                } else if (v.getId() == ViewIds.zoomOutTv) {
                    if (zoomIndex < zoomLevels[periodIndex].length - 1) {
                        zoomIndex++;
                        zoomValue = zoomLevels[periodIndex][zoomIndex];
                        doRefreshAction();
                    }
                } else if (v.getId() == ViewIds.tiChartTv) {
                    // Going back to the indicator chart pops the back stack only when the host is
                    // a ChartActivity.
                    if (AppUtils.mainActivity instanceof ChartActivity) {
                        AppUtils.mainActivity.getSupportFragmentManager().popBackStack();
                    }
                } else if (v.getId() == ViewIds.close_chart) {
                    // Closing ends the whole activity and sets the two AppUtils layout and quote
                    // flags.
                    AppUtils.mainActivity.finish();
                    AppUtils.isLayoutInitialized = true;
                    AppUtils.isQuoteLoaded = false;
                } else if (v.getId() == ViewIds.refreshTv) {
                    subImage(searchCode, periodType);
                }
            }
        };
        nameLayout.setOnClickListener(clickListener);
        codeTv.setOnClickListener(clickListener);
        dailyOptTv.setOnClickListener(clickListener);
        weeklyOptTv.setOnClickListener(clickListener);
        monthlyOptTv.setOnClickListener(clickListener);
        zoomInTv.setOnClickListener(clickListener);
        zoomOutTv.setOnClickListener(clickListener);
        tiChartTv.setOnClickListener(clickListener);
        chartView.setOnClickListener(clickListener);
        closeIcon.setOnClickListener(clickListener);
        refreshIcon.setOnClickListener(clickListener);
    }

    /** 根据当前周期更新按钮状态 */
    private void updateOptionColors(int type) {
        // Highlights only the button whose index equals type; a type outside 0–2 leaves all three
        // normal.
        for (int i = 0; i < optionViews.length; i++) {
            if (i == type) {
                optionViews[i].setBackgroundColor(selectedBgColor);
            } else {
                optionViews[i].setBackgroundColor(normalBgColor);
            }
        }
    }

    @Override
    public void onFinishSearchCode(String code, ChartCommand.ReqTypeOfChart type) {
        // The flag tells the popup's dismiss listener to keep the picked code instead of restoring
        // the saved one.
        codeFromSearch = true;
        searchCode = code;
        chartCode = code;
        reqType = type;
        updateCodeAndNameTv(searchCode, type);
        chartView.setImageDrawable(null);
        storeChartArgs(reqType);
        subImage(searchCode, periodType);

        setSearchActive(false);
    }

    @Override
    public void onSearchChanged(String s) {
        // Shows the typed text in the code field while searching.
        codeTv.setText(s);
    }

    /** 切换搜索状态的 UI 形态 */
    private void setSearchActive(boolean active) {
        // Search mode hides the name and shows the delete icon on a rounded background; leaving it
        // reverses these steps.
        if (active) {
            deleteIcon.setVisibility(View.VISIBLE);
            nameTv.setVisibility(View.GONE);
            nameLayout.setBackgroundResource(DrawableIds.com_talrotia_chart_search__cornor);
        } else {
            deleteIcon.setVisibility(View.GONE);
            nameTv.setVisibility(View.VISIBLE);
            AppUtils.setBackgroundDrawable(nameLayout, null);
        }
    }

    /** 将当前参数缓存给指标图表复用 */
    private void storeChartArgs(ChartCommand.ReqTypeOfChart type) {
        // Stocks use chartCode directly. Other types are mapped through MarketDataStore, and an
        // unknown code falls back to "HSIS.HSI" treated as an index. Example: a future with no
        // mapping, viewed weekly, stores "HSIS.HSI" with "I104".
        String code;
        String interval = "I100";
        if (ChartCommand.ReqTypeOfChart.Stock.equals(type)) {
            code = chartCode;
        } else {
            StockInfo info = MarketDataStore.getTalrotiaByProstickCode(chartCode);
            if (info != null) {
                code = info.getCode();
            } else {
                code = "HSIS.HSI";
                type = ChartCommand.ReqTypeOfChart.Index;
            }
        }
        // Index intervals are I103/I104/I105 for daily/weekly/monthly; all other types use
        // I100/I101/I102.
        if (ChartCommand.ReqTypeOfChart.Index.equals(type)) {
            switch (periodType) {
                case 1:
                    interval = "I104";
                    break;
                case 2:
                    interval = "I105";
                    break;
                case 0:
                    interval = "I103";
                    break;
            }
        } else {
            switch (periodType) {
                case 1:
                    interval = "I101";
                    break;
                case 2:
                    interval = "I102";
                    break;
                default:
                    interval = "I100";
                    break;
            }
        }
        // The cast requires the host to be a ChartActivity; any other host throws
        // ClassCastException.
        Bundle args = new Bundle();
        args.putString("code", code);
        args.putString("interval", interval);
        args.putSerializable("type", type);
        ((ChartActivity) AppUtils.mainActivity).storeArgToTiChart(args);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The listener is reinstalled on every resume; the same handler simply replaces the old
        // one.
        bindClickListeners();
        // Used when the arguments lack a code or an interval.
        String code = "1";
        String interval = "I100";

        Bundle bundle = getArguments();
        if (bundle != null) {
            String argCode = bundle.getString("code");
            if (argCode != null) {
                code = argCode;
            }
            String argInterval = bundle.getString("interval");
            if (argInterval != null) {
                interval = argInterval;
            }
            // The type from the arguments is taken only while no code is chosen, so it cannot
            // override a type picked through search.
            if (bundle.containsKey("type") && (chartCode == null || chartCode.equals(""))) {
                reqType = (ChartCommand.ReqTypeOfChart) bundle.getSerializable("type");
            }
            // Kept so a recreated fragment starts from the launch arguments. They apply only on
            // first show, so a later onResume keeps the user's choices.
        }

        // First show only. A weekly interval gives periodType 1, and with zoomIndex still at 1
        // that is 26 points. searchCode is also set to the code inside the call below.
        if (chartCode == null || chartCode.equals("")) {
            chartCode = code;
            if (ChartDataHelper.isWeek(interval)) {
                periodType = 1;
            } else if (ChartDataHelper.isMonth(interval)) {
                periodType = 2;
            } else {
                periodType = 0;
            }
            periodIndex = periodType;
            zoomValue = zoomLevels[periodIndex][zoomIndex];
            updateCodeAndNameTv(searchCode = chartCode, reqType);
            initOptionSelection(periodType);
        }

        // Runs at once; until the measure callback sets chartReady, it reposts itself on chartView
        // every 1 ms.
        new Runnable() {
            @Override
            public void run() {
                if (chartReady) {
                    doRefreshAction();
                } else {
                    chartView.postDelayed(this, 1);
                }
            }
        }.run();
        storeChartArgs(reqType);
    }

    private boolean chartReady = false;

    /** 初始化选中状态 */
    private void initOptionSelection(int type) {
        // Highlights from the periodType field; the argument does not affect the result.
        updateOptionColors(periodType);
    }

    /** 请求图表图片，仅在参数未变化时显示结果 */
    public void subImage(final String code, final int type) {
        // A null or empty code sends no request and leaves the current image.
        if (code == null || code.length() == 0) {
            return;
        }
        // Captured at request time. Example: if daily zoom 22 is requested and the user zooms out
        // before the reply, zoomValue becomes 44 and the late reply is ignored.
        final int zoom = zoomValue;
        // Every request asks for a 1184 × 591 image, whatever size was measured.
        chartWidth = 1184;
        chartHeight = 591;
        ChartCommand.getProstickImage(new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap bitmap) {
                if (code.equals(searchCode) && type == periodType && zoom == zoomValue) {
                    chartView.setImageDrawable(new BitmapDrawable(bitmap));
                }
            }
        }, code, type, reqType, chartWidth, chartHeight, zoom);
    }

    /** 根据类型更新代码与名称文本 */
    protected void updateCodeAndNameTv(final String code, ChartCommand.ReqTypeOfChart type) {
        // For stocks the code is formatted with width 5, and the name arrives later. Only the text
        // after the first "|" is kept, so "X|Name" shows "Name", and the text is posted through
        // messageHandler. Index and future use the same display helpers; any other type leaves
        // both texts unchanged.
        if (ChartCommand.ReqTypeOfChart.Stock.equals(type)) {
            codeTv.setText(StringUtil.formatCode(code, 5));
            RequestCommand.getNameData(new Response.Listener<List<String>>() {
                @Override
                public void onResponse(List<String> response) {
                    List<String> charList = RequestCommand.retrieveName(response);
                    String name = "";
                    if (charList.size() > 0) {
                        name = charList.get(0);
                    }
                    int pipeIndex = name.indexOf("|");
                    if (pipeIndex >= 0) {
                        name = name.substring(name.indexOf("|") + 1);
                    }
                    final String finalName = name;
                    messageHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            nameTv.setText(finalName == null ? "" : finalName);
                        }
                    });

                }
            }, code);
        } else if (ChartCommand.ReqTypeOfChart.Index.equals(type)) {
            codeTv.setText(ChartCommand.getFutureDisplayCode(code));
            nameTv.setText(ChartCommand.getFutureIndexName(code));
        } else if (ChartCommand.ReqTypeOfChart.Future.equals(type)) {
            codeTv.setText(ChartCommand.getFutureDisplayCode(code));
            nameTv.setText(ChartCommand.getFutureIndexName(code));
        }
    }

    /** 刷新图表 */
    public void doRefreshAction() {
        // Re-requests with the current code, period and zoom.
        subImage(searchCode, periodType);
    }

    /**
     * Data refresh pushes are ignored; the chart changes only through subImage.
     */
    @Override
    public void _refresh(List<RefreshItem> items) {

    }

    @Override
    public void _refreshUI(Message msg) {

    }

}
