/*
 * Shows a quote header and a price-bucketed distribution of outstanding bull and bear contracts
 * for one underlying, whose code is read from and written back to the shared
 * AppUiHelper.defaultSymbolV. onCreateView builds the views, and sendRequest asks for the
 * underlying quote and the outstanding distribution through quoteCallback. handleQuoteStruct fills
 * a map that the UI side reads: the nominal (handleUnderlyData) yields the range options and
 * spinner, and the bull/bear summary (handleUI) is cached in outstandingBar. refreshDistribution
 * needs both, so it runs from whichever arrives second and again on each spinner choice. A new
 * symbol, from search or from the shared field, clears all cached state through resetState.
 */
package app.cbbc;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrotia.centaline.android.R;
import com.talrotia.library.android.util.AppUiHelper;
import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.android.util.ConfigurationUtils;
import com.talrotia.library.android.util.Data108Usage;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.CustomSpinner;
import com.talrotia.library.components.MyListViewItemNoMove;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.RefreshContentLibFragment;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.mq.basefragments.QuoteRefreshFragment;
import com.talrotia.library.mq.quote.cnapp.QuoteHelper;
import com.talrotia.library.storage.struct.QuoteQueue;
import com.talrotia.library.storage.struct.QuoteStruct;

import adapter.WarrantDistributionAdapter;

import app.chart.indicator.ChartDataHelper;
import app.log.Logger;
import app.market2.BarLayoutHelper;
import app.marketdata.MarketDataStore;
import app.market.data.BullBearSummary;
import app.market.data.WarrantStruct;
import app.quote.search.SearchLauncher;
import app.request.RequestApi;
import app.request.UsIndustryRequests;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WarrantDistributionFragment extends QuoteRefreshFragment {

    private View rootView;
    private LayoutInflater inflater;
    private TransTextView codeText;
    private TextView nameText;
    private TransTextView nominalText;
    private TransTextView changeText;
    private TransTextView changePreText;
    private ImageView arrowImage;
    private View percentLayout;
    private TransTextView bullRatioText;
    private TransTextView bearRatioText;
    private TransTextView bullRatioView;
    private TransTextView bearRatioView;
    private TransTextView axisText;
    private TransTextView barTitleText;
    private MyListViewItemNoMove listView;
    private ViewGroup timeLayout;
    private TransTextView timeText;
    private TransTextView todayText;
    private View noDataView;
    private View dataView;
    private TransTextView noDataText;
    private View listDataLayout;
    private CustomSpinner spinner;
    private CustomSpinner.TextSpinnerAdapter spinnerAdapter;
    private WarrantDistributionAdapter listAdapter;
    private TransTextView minText;
    private TransTextView centerText;
    private TransTextView maxText;

    /**
     * Index into rangeTitles of the chosen bucket size; -1 means no choice yet, which lets
     * getRangeOptions pick a default.
     */
    private int selectedRangeIndex = -1;
    /**
     * Bucket sizes as text; stays null until the first nominal arrives, so refreshDistribution
     * draws nothing before then.
     */
    private String[] rangeTitles = null;
    /**
     * Last bull/bear summary received, kept so a later nominal update or spinner choice can
     * rebuild the list without a new request.
     */
    private BullBearSummary outstandingBar;
    /**
     * Null until the underlying nominal is known; handleUI only builds the distribution once this
     * is set.
     */
    private Double underlyingNominal;
    /**
     * Gap between the top of one bucket and the bottom of the next; set by getRangeOptions to 1
     * for the two index codes and 0.01 otherwise.
     */
    private double priceStep = 1;
    private String market = "HK";
    private String underlyingCode = "";
    private String closePrice;
    private String underlyingName;

    /**
     * Writes the value from ChartDataHelper.getHkLastDay into todayText, splitting its first eight
     * characters 4-2-2 and joining them with hyphens; shorter or empty values are ignored.
     */
    private Data108Usage.DataUpdateObserver quoteListener = new Data108Usage.DataUpdateObserver() {
        @Override
        public void onChanged(Object data) {
            String lastday = ChartDataHelper.getHkLastDay();
            if (todayText != null && !TextUtils.isEmpty(lastday) && lastday.length() >= 8) {
                todayText.setText(lastday.substring(0, 4) + "-" + lastday.substring(4, 6) + "-" + lastday.substring(6, 8));
            }
        }
    };

    /**
     * Code and search taps open a search limited by the builder flags with this fragment as the
     * result target; name and underlying taps open the current underlying.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.code:
                case R.id.search_ly:
                    new SearchLauncher.SearchLauncherBuilder(getActivity()).isFromQuoteOrRefresh(true).isOnlyHCode(true).isWarrantCBBC(true).build(WarrantDistributionFragment.this);
                    break;
                case R.id.name:
                case R.id.underly_ly:
                    // With no underlying yet there is nothing to open, so the tap is ignored.
                    if (TextUtils.isEmpty(underlyingCode)) return;
                    if (TextUtils.isEmpty(underlyingCode)) {
                        return;
                    } else {
                        // Numeric codes are opened by search code with screen 1; other codes are
                        // placed in the shared symbol and name map and opened with screen 7.
                        if (StringUtil.isNumeric(underlyingCode)) {
                            AppUtils.setSearchCode(underlyingCode);
                            AppUiHelper.startCommonAct(1);
                            break;
                        } else {
                            AppUiHelper.defaultSymbolS = underlyingCode;
                            AppUiHelper.extraParamsMap.put(AppUiHelper.defaultSymbolS, underlyingName);
                            AppUiHelper.startCommonAct(7);
                            break;
                        }
                    }
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getArguments();
        // The underlying comes from the shared symbol field, not from the arguments, so another
        // screen that sets that field chooses what this fragment shows.
        underlyingCode = AppUiHelper.defaultSymbolV;
        this.inflater = inflater;
        rootView = inflater.inflate(R.layout.com_talrotia_warrant_distribution_layout, null);
        initRight(ConfigurationUtils.isHkQuoteTypeSs());
        initViews();
        return createView(rootView);
    }

    /**
     * Finds and styles every view, registers the date listener and list click handler, adds the
     * scale footer, and then sets the empty state and titles for the current code.
     */
    private void initViews() {
        bindViews();
        initPullToRefresh(rootView);
        View bullView = rootView.findViewById(R.id.bull_view);
        View bearView = rootView.findViewById(R.id.bear_view);
        AppUtils.reSizeView(bullView, 13, 13);
        AppUtils.reSizeView(bearView, 13, 13);

        percentLayout = rootView.findViewById(R.id.ln_percent);
        bullRatioText = (TransTextView) rootView.findViewById(R.id.bull_ratie_txt);
        bearRatioText = (TransTextView) rootView.findViewById(R.id.bear_ratie_txt);
        bullRatioView = (TransTextView) rootView.findViewById(R.id.bull_ratie_view);
        bearRatioView = (TransTextView) rootView.findViewById(R.id.bear_ratie_view);
        axisText = (TransTextView) rootView.findViewById(R.id.axis_txt);
        barTitleText = (TransTextView) rootView.findViewById(R.id.bar_title);

        int bull_color = AppUtils.getColorByUpDown(true);
        int bear_color = AppUtils.getColorByUpDown(false);
        bullView.setBackgroundColor(bull_color);
        bearView.setBackgroundColor(bear_color);
        bullRatioView.setBackgroundColor(bull_color);
        bearRatioView.setBackgroundColor(bear_color);

        listView = (MyListViewItemNoMove) rootView.findViewById(R.id.listview);
        timeLayout = (ViewGroup) rootView.findViewById(R.id.time_ll);
        timeText = (TransTextView) timeLayout.findViewById(R.id.time);
        todayText = (TransTextView) rootView.findViewById(R.id.today);
        // Subscribes quoteListener so todayText follows updates of the item keyed "17".
        Data108Usage.usage108Data(this, new String[]{"17"}, quoteListener);

        noDataView = rootView.findViewById(R.id.nodata);
        dataView = rootView.findViewById(R.id.data);
        noDataText = (TransTextView) rootView.findViewById(R.id.nodata_txt);
        listDataLayout = rootView.findViewById(R.id.list_data_layout);
        listView = (MyListViewItemNoMove) rootView.findViewById(R.id.listview);
        listAdapter = new WarrantDistributionAdapter();
        listView.setAdapter(listAdapter);
        listView.setSwipe(swipe);
        // A row tap opens the contract list for that bucket, passing the row's displayed min and
        // max text and whether it is a bull row; rows without a ViewHolder tag are skipped.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                if(view.getTag()!=null) {
                    WarrantDistributionAdapter.ViewHolder holder = (WarrantDistributionAdapter.ViewHolder) view.getTag();
                    WarrantGroupSummary warrantGroupSummary = (WarrantGroupSummary) listAdapter.getItem(position);
                    if(holder!=null) {
                        // Written back to the shared field so the opened screen sees the same
                        // underlying.
                        AppUiHelper.defaultSymbolV = underlyingCode;
                        Bundle data = new Bundle();
                        data.putString("code", underlyingCode);
                        data.putString("min", holder.minText.getText());
                        data.putString("max", holder.maxText.getText());
                        data.putBoolean("isBull", warrantGroupSummary.isBull());
                        AppUiHelper.startWarantCbbc(underlyingCode, data, 53);
                    }
                }
            }
        });

        // The footer holds the 0, centre and max labels of the value scale that
        // refreshDistribution fills in.
        View listFooter = inflater.inflate(R.layout.com_talrotia_warrant_distribution_list_footer_layout, null);
        View ratiobar = listFooter.findViewById(R.id.rate_bar);
        ViewGroup.LayoutParams layoutParams = ratiobar.getLayoutParams();
        // The ratio bar is 1.03 times half the screen width, for example 1080 px gives 540 * 1.03
        // = 556.2, cast to 556.
        double midwidth = AuxiliaryUtil.getScreenWidth() * 0.5;
        double ratio = (midwidth) * 1.03;
        int ratiobar_width = (int) ratio;
        // A zero or negative computed width falls back to the width set in the footer layout.
        if (ratiobar_width <= 0) {
            ratiobar_width = layoutParams.width;
        }
        ratiobar.setLayoutParams(new LinearLayout.LayoutParams(ratiobar_width, layoutParams.height));

        centerText = (TransTextView) listFooter.findViewById(R.id.center);
        maxText = (TransTextView) listFooter.findViewById(R.id.max);
        minText = (TransTextView) listFooter.findViewById(R.id.min);
        listView.addFooterView(listFooter);
        updateEmptyState();
        updateAxisTitles();
    }

    /**
     * Binds the header views and sends taps on the code, name, search and underlying areas to
     * clickListener.
     */
    private void bindViews() {
        codeText = (TransTextView) rootView.findViewById(R.id.code);
        AppUtils.reSizeView(codeText, 80, 0);
        nameText = (TextView) rootView.findViewById(R.id.name);
        AppUtils.setTextSize(nameText, 15);
        nominalText = (TransTextView) rootView.findViewById(R.id.nominal);
        changeText = (TransTextView) rootView.findViewById(R.id.change);
        changePreText = (TransTextView) rootView.findViewById(R.id.changepre);
        arrowImage = (ImageView) rootView.findViewById(R.id.arrow);
        AppUtils.reSizeView(arrowImage, 13,11);
        ImageView searchIcon = (ImageView) rootView.findViewById(R.id.search_icon);
        AppUtils.reSizeView(searchIcon,ViewGroup.LayoutParams.WRAP_CONTENT,24);
        rootView.findViewById(R.id.search_ly).setOnClickListener(clickListener);
        codeText.setOnClickListener(clickListener);
        nameText.setOnClickListener(clickListener);
        rootView.findViewById(R.id.underly_ly).setOnClickListener(clickListener);
    }

    /**
     * With no code the no-data view shows a prompt to search; otherwise the data view is shown and
     * the no-data text is set ahead for the case where the bar arrives empty.
     */
    private void updateEmptyState() {
        if (TextUtils.isEmpty(underlyingCode)) {
            noDataText.setText(AppUtils.getString(R.string.com_talrotia_warrant_distribution_search));
            noDataView.setVisibility(View.VISIBLE);
            dataView.setVisibility(View.GONE);
        } else {
            noDataText.setText(AppUtils.getString(R.string.com_talrotia_nodata));
            noDataView.setVisibility(View.GONE);
            dataView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Numeric and non-numeric underlyings use different axis and ratio header texts; with no code
     * the titles are left unchanged.
     */
    private void updateAxisTitles() {
        if (TextUtils.isEmpty(underlyingCode)) {
            return;
        }
        if (StringUtil.isNumeric(underlyingCode)) {
            axisText.setText(AuxiliaryUtil.getString(R.string.com_talrotia_warrant_distribution_axis2));
            barTitleText.setText(AuxiliaryUtil.getString(R.string.com_talrotia_warrant_distribution_ratio_header2));
        } else {
            axisText.setText(AuxiliaryUtil.getString(R.string.com_talrotia_warrant_distribution_axis1));
            barTitleText.setText(AuxiliaryUtil.getString(R.string.com_talrotia_warrant_distribution_ratio_header1));
        }
    }

    @Override
    protected void readBundleData() {
        super.readBundleData();
        // A different shared symbol means a new underlying. The previous one's state (bar, nominal,
        // range, list) is reset as after a search, on the handler since this may run on the
        // visibility thread; the post runs before any reply to the requests that follow.
        if (!underlyingCode.equals(AppUiHelper.defaultSymbolV)) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    resetState();
                    updateEmptyState();
                    updateAxisTitles();
                }
            });
            // Set at once rather than inside the post, so the requests sent after this call
            // already use the new code.
            underlyingCode = AppUiHelper.defaultSymbolV;
        }
    }

    /**
     * The underlying subscription is removed only in streaming mode.
     */
    @Override
    public void removeRequest() {
        super.removeRequest();
        if (isStreaming) {
            UsIndustryRequests.removeWarrantUnderly(underlyingCode);
        }
    }

    /**
     * Sends the quote and distribution requests for the current underlying, both answered by
     * quoteCallback.
     */
    @Override
    public void sendRequest(boolean snap) {
        super.sendRequest(snap);
        // With no underlying no request is sent; the loading view and the pull-to-refresh are
        // still ended on the handler so they do not hang.
        if(TextUtils.isEmpty(underlyingCode)) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    Logger.info("index","sendRequest gone");
                    setLoadingVisibility(false);
                    compeleteRefresh();
                }
            });
            return;
        }
        // The last argument of both requests is the opposite of isStreaming.
        RequestApi.requestQuoteUnderly(quoteCallback, underlyingCode, !isStreaming);
        RequestApi.requestOutstandingDistubution(quoteCallback, underlyingCode, !isStreaming);
    }

    RefreshContentLibFragment.QuoteResponseListener quoteCallback = new RefreshContentLibFragment.QuoteResponseListener() {

        @Override
        public void handleTime(String[] refreshTime) {
            String title = isStreaming ? AppUtils.getString(R.string.com_talrotia_tip_realtime) : AppUtils.getString(R.string.com_talrotia_tip_dl15);
            timeLayout.setVisibility(View.VISIBLE);
            timeText.setText(title + QuoteHelper.getAllRefreshTime(refreshTime, market) + AppUtils.getComma() + AppUtils.getString(R.string.remark_provided_by_talrotia));
        }

        @Override
        public void errorResponse() {
        }

        // Gathers every struct in the reply into one map and hands it to handleCallback on the
        // handler, but only when handleQuoteStruct has set isNeedRefresh; an empty queue only
        // hides the loading view.
        @Override
        public void handleQuoteData(QuoteQueue host) {
            Logger.info("index","handleQuoteData gone ");
            setLoadingVisibility(false);
            if(host.size()>0) {
                HashMap<String, Object> map = new HashMap<>();
                for (QuoteStruct data : host.getQueue()) {
                    Logger.info("index", "code:" + data.getCode() + "  " + data.getFieldValueMap());
                    handleQuoteStruct(data, map);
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

    /**
     * Only structs for the current underlying are used, so a late reply for a previous code is
     * dropped.
     */
    @Override
    public void handleQuoteStruct(QuoteStruct quoteStruct, HashMap<String, Object> map) {
        if (quoteStruct.getCode().equals(underlyingCode)) {
            handleUnderlyData(quoteStruct.getFieldValueMap(), map);
            if (!map.isEmpty()) {
                isNeedRefresh = true;
            }
            // The summaries under "482" and "483" both go to the "bar" key; when both are present,
            // the one under "483" is kept because it is written second.
            if (quoteStruct.getFieldValueMap().containsKey("482")) {
                map.put("bar", (BullBearSummary) quoteStruct.getFieldValueMap().get("482"));
                isNeedRefresh = true;
            }
            if (quoteStruct.getFieldValueMap().containsKey("483")) {
                map.put("bar", (BullBearSummary) quoteStruct.getFieldValueMap().get("483"));
                isNeedRefresh = true;
            }
        }
    }

    /**
     * Turns raw quote fields into display strings in hMap and, as a side effect, updates
     * underlyingName, underlyingNominal, rangeTitles and closePrice.
     */
    public void handleUnderlyData(Map<String, Object> host, Map<String, Object> hMap) {
        // Numeric codes are shown with 3 decimals and others with 2.
        int formatter = StringUtil.isNumeric(underlyingCode) ? 3 : 2;
        if (host.containsKey("2") || host.containsKey("3") || host.containsKey("4")) {
            // Name is built from fields "2", "3" and "4" and put in the map only when non-empty.
            underlyingName = AppUtils.processCodeName(host.get("2"), host.get("3"), host.get("4"));
            if (!TextUtils.isEmpty(underlyingName)) {
                hMap.put("unname", underlyingName);
            }
        }
        // A null nominal becomes an empty display string and 0.0 as a number, so the range options
        // then come from the lowest price tier.
        if (host.containsKey("34")) {
            hMap.put("unnominal", host.get("34") == null ? "" : StringUtil.formatRoundNumber(host.get("34"), formatter));
            underlyingNominal = (host.get("34") == null ? 0.0 : (Double) host.get("34"));
            if (listAdapter != null) {
                listAdapter.setCurrentNomianl(underlyingNominal);
            }
            // Must run before setupSpinner and refreshDistribution, since it sets
            // selectedRangeIndex and priceStep that both read.
            rangeTitles = getRangeOptions(underlyingCode, underlyingNominal);
            // Spinner and list are rebuilt on the handler; the list is rebuilt only if a bar
            // summary has already been received.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    setupSpinner();
                    if (outstandingBar != null) {
                        refreshDistribution(outstandingBar);
                    }
                }
            });
        }
        if (host.containsKey("49")) {
            closePrice = host.get("49") == null ? "" : StringUtil.formatRoundNumber(host.get("49"), formatter);
        }
        if (host.containsKey("40")) {
            hMap.put("unchg", StringUtil.formateChg(host.get("40"), formatter, true));
        }
        if (host.containsKey("36")) {
            hMap.put("unchgpre", StringUtil.formatChgPer(host.get("36"), 2, true));
        }

    }

    /**
     * The "bar" key may hold null, which clears the list and shows the no-data view; a non-null
     * summary draws the ratio bar and, once the nominal is known, the bucket list.
     */
    @Override
    public void handleUI(HashMap<String, Object> map) {
        if (map.containsKey("bar")) {
            outstandingBar = (BullBearSummary) map.get("bar");
            if (outstandingBar == null) {
                listAdapter.setList(new ArrayList<WarrantGroupSummary>());
                listDataLayout.setVisibility(View.GONE);
                noDataView.setVisibility(View.VISIBLE);
            } else {
                listDataLayout.setVisibility(View.VISIBLE);
                noDataView.setVisibility(View.GONE);
                BarLayoutHelper.handleOutstandingBar(outstandingBar, percentLayout, bullRatioText, bearRatioText, bullRatioView, bearRatioView);
                if (underlyingNominal != null) {
                    refreshDistribution(outstandingBar);
                }
            }
        }
        updateQuoteFields(map);
    }

    /**
     * Code text: numeric codes go through StringUtil.formatCode with width 5; other codes drop
     * everything up to the first dot, so "HSIS.HSI" shows "HSI", and a code with no dot is shown
     * whole because indexOf gives -1.
     */
    private void updateQuoteFields(HashMap<String, Object> map) {
        if (TextUtils.isEmpty(underlyingCode)) return;
        String code_ = underlyingCode;
        boolean filter = code_.matches("[0-9]+");
        if (!filter) {
            code_ = code_.substring(code_.indexOf(".") + 1);
        } else {
            code_ = StringUtil.formatCode(code_, 5);
        }
        codeText.setText(code_);
        if(map.containsKey("unname")){
            nameText.setText(map.get("unname").toString());
        }
        if (map.containsKey("unclose")) {
            closePrice = map.get("unclose").toString();
        }
        if (map.containsKey("unnominal")) {
            String last = map.get("unnominal").toString();
            if (listAdapter != null) {
                listAdapter.setCurrentNomianl(StringUtil.parseDouble(last,0.0));
            }
            // For numeric codes the nominal text is built from both the last price and closePrice.
            nominalText.setText(filter ? QuoteHelper.getNominalText(last, closePrice) : last);
        }
        // The change text joins the change and percent strings, and the colour and arrow returned
        // for the change string (colour, drawable, visibility) are applied to the nominal, the
        // change and the arrow.
        if (map.containsKey("unchgpre")) {
            String unchg = map.get("unchg").toString();
            String change = map.get("unchgpre").toString();
            changeText.setText(unchg + change);
            Object[] chgStyle = AppUiHelper.getCurrentColorArrowInt(AppUtils.context, unchg);
            nominalText.setTextColor((Integer) chgStyle[0]);
            changeText.setTextColor((Integer) chgStyle[0]);
            arrowImage.setImageDrawable((Drawable) chgStyle[1]);
            arrowImage.setVisibility((Integer) chgStyle[2]);
        }
    }

    /**
     * Rebuilds the list for the chosen bucket size: bull and bear call price spans are cut into
     * buckets, equivalent shares are summed per bucket, at most N buckets per side are kept, and
     * the scale labels are set from the largest total.
     */
    private void refreshDistribution(BullBearSummary bar) {
        List<WarrantGroupSummary> datas = new ArrayList<>();
        // Nothing is drawn until both a summary and range options exist.
        if (bar == null || rangeTitles == null || rangeTitles.length <= selectedRangeIndex)
            return;
        double range = StringUtil.parseDouble(rangeTitles[selectedRangeIndex],0.0);
        // Numeric underlyings show up to 10 buckets per side, others up to 15.
        int N = StringUtil.isNumeric(underlyingCode) ? 10 : 15;
        Double maxBullCallPrice = bar.getHighestBullCallPrice();
        Double minBullCallPrice = bar.getLowestBullCallPrice();

        // Bull and bear spans are bucketed with the same range and step, so both halves of the
        // list use the same bucket size.
        List<Double[]> bullPriceRanges = buildPriceRanges(maxBullCallPrice, minBullCallPrice, range, priceStep);
        List<Double> bullGroupTotalEquivalentShareList = computeEquivalentShares(bullPriceRanges, bar.getBullStructList(), range);
        Double maxBearCallPrice = bar.getHighestBearCallPrice();
        Double minBearCallPrice = bar.getLowestBearCallPrice();

        List<Double[]> bearPriceRanges = buildPriceRanges(maxBearCallPrice, minBearCallPrice, range, priceStep);
        List<Double> bearGroupTotalEquivalentShareList = computeEquivalentShares(bearPriceRanges, bar.getBearStructList(), range);

        List<WarrantGroupSummary> bulls = buildEntries(bullPriceRanges, bullGroupTotalEquivalentShareList, true, N);
        List<WarrantGroupSummary> bears = buildEntries(bearPriceRanges, bearGroupTotalEquivalentShareList, false, N);

        // Bears come first and bulls after; each side keeps its highest-price-first order from
        // buildPriceRanges.
        datas.addAll(bears);
        datas.addAll(bulls);
        Double bullHighest = maxTotal(bulls);
        Double bearHighest = maxTotal(bears);
        if (listAdapter != null) {
            listAdapter.setHighest(bullHighest, bearHighest);
            listAdapter.setList(datas);

            double bullMaxTotal = bullHighest == null ? 0.0 : bullHighest.doubleValue();
            double bearMaxTotal = bearHighest == null ? 0.0 : bearHighest.doubleValue();
            // The scale top is 3% above the largest bucket total, and the middle label is half of
            // that, both floored: with bull 1000 and bear 1500 the labels are 0, 772 and 1545.
            double maxValue = Math.max(bullMaxTotal, bearMaxTotal) * 1.03;
            double centerValue = maxValue / 2;
            maxValue = Math.floor(maxValue);
            centerValue = Math.floor(centerValue);
            minText.setText("0");
            maxText.setText(StringUtil.formatRoundNumber(maxValue, 0));
            centerText.setText(StringUtil.formatRoundNumber(centerValue, 0));
        }
    }

    /**
     * The spinner is created on the first nominal; later calls only swap in the new titles and
     * reapply the selection that getRangeOptions may have changed.
     */
    private void setupSpinner() {
        if (spinner == null) {
            spinner = (CustomSpinner) rootView.findViewById(R.id.news_talrotia_spinner);
            spinner.setTitleTextPrefix(AuxiliaryUtil.getString(R.string.com_talrotia_warrant_distribution_range_title) + " ");
            spinnerAdapter = new CustomSpinner.TextSpinnerAdapter(rangeTitles);
            spinner.setAdapter(spinnerAdapter);
            spinner.setSelection(selectedRangeIndex);
            spinner.setOnItemClickListener(new CustomSpinner.OnItemClickedListener() {
                @Override
                public void onItemClick(int position) {
                    selectedRangeIndex = position;
                    refreshDistribution(outstandingBar);
                }
            });
        } else {
            // Titles may change with the price tier, for example from three options to four, when
            // a new nominal arrives.
            spinnerAdapter.setTitles(rangeTitles);
            spinner.setSelection(selectedRangeIndex);
        }
    }

    /**
     * Takes the code chosen in search; if MarketDataStore maps it to an underlying, that
     * underlying is used instead, and an empty result leaves the current state as it is.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String code = "";
        if (data != null) {
            code = data.getStringExtra("code");
        }
        if (!StringUtil.isEmpty(MarketDataStore.getUnderlyingCode(code))) {
            code = MarketDataStore.getUnderlyingCode(code);
        }
        // State is reset before the new code is stored, so views and cached data from the previous
        // underlying are cleared first.
        if (!TextUtils.isEmpty(code)) {
            resetState();
            AppUiHelper.defaultSymbolV = code;
            underlyingCode = code;
            updateEmptyState();
            updateAxisTitles();
        }
    }

    /**
     * Clears every cached value, view and list of the current underlying; -1 makes the next
     * nominal choose a default range again.
     */
    private void resetState() {
        outstandingBar = null;
        underlyingNominal = null;
        selectedRangeIndex = -1;
        resetQuoteViews();
        resetRatioViews();
        if (spinnerAdapter != null) {
            spinnerAdapter.setTitles(new String[0]);
            spinner.setSelection(0);
        }
        listAdapter.setHighest(0.0, 0.0);
        listAdapter.setList(new ArrayList<WarrantGroupSummary>());
        listDataLayout.setVisibility(View.GONE);
    }

    /**
     * Empties the header texts and removes the arrow image.
     */
    private void resetQuoteViews() {
        codeText.setText("");
        nameText.setText("");
        nominalText.setText("");
        changeText.setText("");
        changePreText.setText("");
        arrowImage.setImageDrawable(null);
    }

    /**
     * Hides the coloured ratio bars and clears their percentage texts.
     */
    private void resetRatioViews() {
        bullRatioView.setVisibility(View.GONE);
        bearRatioView.setVisibility(View.GONE);
        bullRatioText.setText("");
        bearRatioText.setText("");
    }

    // Collects at most N groups, starting from the first non-empty group (bulls from the top, bears from the bottom).
    private List<WarrantGroupSummary> buildEntries(List<Double[]> bullPriceRanges, List<Double> bullGroupTotalEquivalentShareList, boolean isBull, int N) {
        // Missing buckets or totals give an empty list.
        List<WarrantGroupSummary> entries = new ArrayList<>();
        if (bullPriceRanges == null || bullPriceRanges.isEmpty() || bullGroupTotalEquivalentShareList == null || bullGroupTotalEquivalentShareList.isEmpty())
            return entries;
        int start, i;
        // start stays -1 until the first bucket whose total is neither null nor zero; after that
        // every later bucket, empty ones included, is added until N entries are reached. For
        // example, with 15 buckets where 0 to 2 are empty and N is 10, bulls take buckets 3 to 12.
        if (isBull) {
            for (i = 0, start = -1; i < bullGroupTotalEquivalentShareList.size(); i++) {
                if (bullGroupTotalEquivalentShareList.get(i)!=null) {
                    if (bullGroupTotalEquivalentShareList.get(i) != 0.0) {
                        start = i;
                    }
                }
                if (start == -1 || entries.size()>=N) continue;
                entries.add(new WarrantGroupSummary(bullPriceRanges.get(i),bullGroupTotalEquivalentShareList.get(i),true));
            }
        } else {
            // Bears walk from the lowest bucket upward and insert at the front, so the result is
            // still ordered from highest to lowest price.
            for (i = bullGroupTotalEquivalentShareList.size() - 1, start = -1; i >= 0; i--) {
                if (bullGroupTotalEquivalentShareList.get(i) != null) {
                    if (bullGroupTotalEquivalentShareList.get(i) != 0.0) {
                        start = i;
                    }
                }
                if (start == -1 || entries.size()>=N) continue;
                entries.add(0,new WarrantGroupSummary(bullPriceRanges.get(i), bullGroupTotalEquivalentShareList.get(i), false));
            }
        }
        return entries;
    }

    // Splits the call price span into {low, high} buckets of the given range, from the highest bucket down.
    private List<Double[]> buildPriceRanges(Double maxCallPrice, Double minCallPrice, double range, double n) {
        List<Double[]> priceRanges = new ArrayList<>();
        if (maxCallPrice == null || minCallPrice == null) return priceRanges;
        // The top bucket ends one step below the next multiple of range above the highest call
        // price: for max 1.23, range 0.1 and step 0.01, the first bucket is 1.20 to 1.29.
        double priceIndex = StringUtil.sub(StringUtil.mul(Math.ceil(StringUtil.div(maxCallPrice,range)),range) , n);
        double min = priceIndex, max = computeRangeMin(min, range, n);
        // A highest price that sits exactly on a multiple, such as 1.30, lies above 1.29, so the
        // first bucket moves up one range to 1.30 to 1.39.
        if (maxCallPrice > priceIndex) {
            priceIndex = StringUtil.add(priceIndex, range);
            min = priceIndex;
            max = computeRangeMin(min, range, n);
        }
        priceRanges.add(new Double[]{max, min});
        // Buckets move down one range at a time until one starts at or below the lowest call
        // price: with min 0.95 this adds 1.10 to 1.19, 1.00 to 1.09 and 0.90 to 0.99, for four
        // buckets.
        while (minCallPrice < max) {
            priceIndex = StringUtil.sub(priceIndex, range);
            min = priceIndex;
            max = computeRangeMin(priceIndex, range, n);
            priceRanges.add(new Double[]{max, min});
        }
        Logger.error("chart", "maxCallPrice:" + maxCallPrice + "   minCallPrice:" + minCallPrice + "  range:" + range + "   N:" + n);
        for (int i = 0; i < priceRanges.size(); i++) {
            Logger.info("chart", i + "  min:" + priceRanges.get(i)[0] + "  max:" + priceRanges.get(i)[1]);
        }
        return priceRanges;
    }

    /**
     * Gives the bucket's low end from its high end: high + step - range, so 1.29 gives 1.20.
     */
    private double computeRangeMin(double min, double range, double n) {
        return StringUtil.sub(StringUtil.add(min, n), range);
    }

    /**
     * Returns one total per bucket, in bucket order; a bucket with no contracts keeps null rather
     * than 0.
     */
    private List<Double> computeEquivalentShares(List<Double[]> rangePriceList, List<WarrantStruct> guCodeEntityList, double range) {
        if (guCodeEntityList == null || guCodeEntityList.isEmpty() || rangePriceList == null || rangePriceList.isEmpty())
            return new ArrayList<>();
        // Fixed-size list filled with nulls; set works on it, but adding would throw.
        List<Double> groupTotalEquivalentShareList = Arrays.asList(new Double[rangePriceList.size()]);
        Logger.info("chart", "getGroupTotalEquivalentShareList  totalList size: " + groupTotalEquivalentShareList.size() + "  " + rangePriceList.size()+"  "+guCodeEntityList.size());
        for (int i = 0; i < guCodeEntityList.size(); i++) {
            double callPrice = guCodeEntityList.get(i).getCallPrice();
            double equivalentShare = guCodeEntityList.get(i).getEquivalentShare();
            // Each contract's equivalent share is added to the bucket its call price falls in.
            int index = findRangeIndex(rangePriceList, range, callPrice);
            Logger.error("chart", "取得的Index:" + index + "  price:" + callPrice + "  " + (index == -1 ? "" : rangePriceList.get(index)[0] + "  " + rangePriceList.get(index)[1]));
            if (index != -1 && index < rangePriceList.size()) {
                Double[] priceRange = rangePriceList.get(index);
                Logger.info("chart", i + index + "  price:" + callPrice + "   priceRange[0]:" + priceRange[0] + "  " + priceRange[1]);
                // The index only comes from arithmetic, so the price is checked against the
                // bucket's own bounds; a price in the step gap, such as 1.095 between 1.09 and
                // 1.10, maps to bucket 1.00 to 1.09, fails the check and is not counted.
                if (callPrice >= priceRange[0] && callPrice <= priceRange[1]) {
                    Double groupTotal = groupTotalEquivalentShareList.get(index);
                    Double totalValue = groupTotal == null ? equivalentShare : groupTotal + equivalentShare;
                    Logger.info("chart", i + "   totalValue:" + totalValue + "   equivalentShare:" + equivalentShare);
                    groupTotalEquivalentShareList.set(index, totalValue);
                }
            }
        }
        return groupTotalEquivalentShareList;
    }

    // Buckets are ordered from highest to lowest, so the index is counted back from the end of the list.
    private int findRangeIndex(List<Double[]> rangePriceList, double range, double callPrice) {
        if (rangePriceList == null || rangePriceList.isEmpty()) return -1;
        // The outer bounds are the low end of the last bucket and the high end of the first.
        double min = rangePriceList.get(rangePriceList.size() - 1)[0];
        double max = rangePriceList.get(0)[1];
        if(callPrice >= min && callPrice <= max) {
            double offset = (callPrice - min) / range;
            Logger.info("chart", "getIndexInRange  " + offset + "  " + ((int) offset) + "  call:" + callPrice + "  min:" + min + "  range:" + range + "   " + StringUtil.div(StringUtil.sub(callPrice, min),range));
            // With buckets 1.29 down to 0.90 and range 0.1, price 1.05 gives (1.05 - 0.90) / 0.1 =
            // 1.5, cast to 1, so the index is 4 - 1 - 1 = 2, the bucket 1.00 to 1.09.
            return rangePriceList.size() - ((int) StringUtil.div(StringUtil.sub(callPrice, min),range)) - 1;
        }else{
            return -1;
        }
    }

    /**
     * Returns the largest bucket total, or null for an empty list.
     */
    private Double maxTotal(List<WarrantGroupSummary> list) {
        if (list == null || list.isEmpty()) return null;
        List<WarrantGroupSummary> copyList = new ArrayList<>(list);
        // A copy is sorted in descending order so the list passed in keeps its display order.
        Collections.sort(copyList, new Comparator<WarrantGroupSummary>() {
            @Override
            public int compare(WarrantGroupSummary warrantGroupSummary, WarrantGroupSummary t1) {
                int result;
                double d1 = warrantGroupSummary.getTotal();
                double d2 = t1.getTotal();
                if (d1 > d2) {
                    result = -1;
                } else if (d1 < d2) {
                    result = 1;
                } else {
                    result = 0;
                }
                Logger.info("chart", "d1:" + d1 + "  d2:" + d2 + "   result:" + result);
                return result;
            }
        });
        return copyList.get(0).getTotal();
    }

    // Returns the selectable range sizes for the underlying and sets the price step as a side effect.
    private String[] getRangeOptions(String code, double price) {
        String[] options = null;
        // The two index codes use whole-point bucket sizes with a step of 1 and default to the
        // first option, 100.
        if ("HSIS.HSI".equals(code) || "HSIS.CEI".equals(code)) {
            // -1 marks a new underlying and is set by readBundleData and resetState. Only then is
            // a default index chosen; otherwise the chosen range is kept across nominal updates
            // while it stays within the option list.
            if (selectedRangeIndex == -1) {
                selectedRangeIndex = 0;
            }
            priceStep = 1;
            options = new String[]{"100", "200", "300", "500"};
        } else {
            if (selectedRangeIndex == -1) {
                selectedRangeIndex = 1;
            }
            priceStep= 0.01;
            // For other codes the options depend on the nominal tier, and the default index 1 is
            // the middle option: a nominal of 25.4 gives 0.5, 1 and 2, with 1 chosen.
            if (price <= 0.3) {
                options = new String[]{"0.01", "0.05", "0.1"};
            }else if (price <= 0.5) {
                options = new String[]{"0.05", "0.15", "0.2"};
            } else if (price <= 10) {
                options = new String[]{"0.1", "0.2", "0.5"};
            } else if (price <= 50) {
                options = new String[]{"0.5", "1", "2"};
            } else if (price <= 100) {
                options = new String[]{"1", "2", "5", "10"};
            } else {
                options = new String[]{"2", "5", "10"};
            }
            // A kept index is clamped when the new tier has fewer options, for example index 3
            // ("10" at a nominal of 80) becomes 2 when the nominal rises above 100.
            if (selectedRangeIndex >= options.length) {
                selectedRangeIndex = options.length - 1;
            }
        }
        return options;
    }
}
