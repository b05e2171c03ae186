/*
 * Drives the quote summary panel shown with a chart: a collapsible price header, buy and sell
 * order-book lists, a trade list that can page back to older trades, and two switchable pages.
 * After initQuoteView binds the views, setCode fixes the chart type and code validity, and
 * sendRequest uses those and the configuration to choose a streaming TCP subscription or a
 * snapshot request. Streamed batches enter through _refreshData, where setreturnData or
 * setreturnDataUS turn raw field maps into cached strings and an output map keyed by the same
 * field IDs, and applyQuoteMap then paints the views from both. The cached price texts, both
 * order-book maps and transList are shared state that these steps, clear and setColor all read or
 * reset.
 */
package app.chart;

import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.talrotia.library.android.request.ChartCommand;
import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.android.util.ConfigurationUtils;
import com.talrotia.library.android.util.LoginSessionManager;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.MyListViewItemNoMove;
import com.talrotia.library.component.LibTransTextView;
import com.talrotia.library.external.utils.SettingLibHelper;
import com.talrotia.library.storage.struct.QuoteQueue;
import com.talrotia.library.storage.struct.QuoteStruct;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import app.chart.indicator.ChartDataHelper;
import app.log.ChartDataResponse;
import app.log.TimeCallback;
import app.market.data.OrderBookLevel;
import app.market.data.PricePercent;
import app.market.data.SpreadMap;
import app.market.data.TransRecord;
import app.market.data.TransactionQueue;
import app.model.RefreshItem;
import app.request.UrlConstants;
import app.res.DrawableIds;
import app.res.StringRes;
import app.res.ViewIds;
import app.util.LoadMoreListener;

/**
 * One instance serves one panel. Every piece of state lives in instance fields except expanded,
 * which is static.
 */
public class QuoteDetailPanel {
    /**
     * Built in the constructor and attached in initQuoteView to both btnBg and titleImage. Each
     * tap flips the shared expanded flag, and the header arrow image follows the new state.
     */
    View.OnClickListener expandClickListener;
    private LibTransTextView[] headers;
    private LibTransTextView currentPriceView;
    private MyListViewItemNoMove buyListView;
    private MyListViewItemNoMove sellListView;
    private LastTransAdapter detailAdapter;
    private MyListViewItemNoMove detailListView;
    /**
     * Filled by getChangeColors for the cached colorMode. downColor also colours the order-book
     * adapters in bindViews and refreshColors.
     */
    int upColor, downColor, flatColor;
    /**
     * Despite the int type, these hold drawable resource IDs for the change arrow, not colour
     * values.
     */
    int upRedColor, downRedColor, upGreenColor, downGreenColor;
    ChartPainter chart;
    private LibTransTextView remarkView;
    private LinearLayout updownLayout;
    private LibTransTextView[] wholeViews;
    private LibTransTextView[] titleTabs;
    public ImageView arrow;
    /**
     * Cache key for getChangeColors. The value -1 matches no mode, so the first call always fills
     * the palette fields.
     */
    private int colorMode = -1;
    public LibTransTextView nominalView;
    public LibTransTextView chgView;
    public LibTransTextView chgPerView;
    public LibTransTextView highView;
    public LibTransTextView lowView;
    public LibTransTextView closeView;
    public LibTransTextView openView;
    public LibTransTextView currencyView;
    public LibTransTextView btnTitleView;
    public LibTransTextView nameHigh, nameLow;
    /**
     * valueViews and nameViews are the three value and label pairs of the turnover area, indexed 0
     * to 2, and what each slot shows depends on chartType. quoteViews holds labels and
     * summaryViews holds values, so setColor can colour the two groups differently.
     */
    private LibTransTextView[] valueViews, nameViews, quoteViews, summaryViews;

    private int blueColor, mRSTextColor, lightBgColor, darkGrayPanel, selectedTextTabColor, mNameTextColor, mSelectedTextColor, mNavyColor, mGrayTextColor, mGrayColor, mOrangeColor, mDeepRedColor, mLightBlueColor, mListTextColor;
    /**
     * tabDepth and tabDetail both equal 0, so both name the first page of viewsList. tabQuote
     * names the second page.
     */
    private final int tabDepth = 0, tabDetail = 0, tabQuote = 1;
    /**
     * Index into viewsList and titleTabs. The click handlers change it, and selectTab shows the
     * matching page.
     */
    private int selectedTab = 0;
    /**
     * TCP field list for the trade and bid/ask feed. sendRequest rebuilds it, and removeRequest
     * unsubscribes it.
     */
    private List<String> codeList = new ArrayList<String>();
    private View quotePanel;
    private ImageView titleImage;
    private View chartRtLine, quoteLine, turnoverLayout;
    private View chartRtBg, btnBg, noTransLayout;
    private int tableTextColorAll, gridHeaderColor, arrowUpRes, arrowDownRes, mKColor;
    /**
     * Last value received under "88". It is kept so that selectTab can redraw the buy/sell bar
     * whenever the first page shows again, and clear resets it to null.
     */
    private PricePercent bidAskStruct = null;
    /**
     * Trade records kept oldest first: requestTransRecords prepends older pages and setreturnData
     * appends newer streamed ones. This same list object is what detailAdapter receives.
     */
    private List<TransRecord> transList = new ArrayList<TransRecord>();
    private View updateLayout, titleLayout;
    private View[] viewsList;
    /**
     * Static, so the collapsed or expanded state is shared by every instance and carries over to a
     * panel created later.
     */
    private static boolean expanded = true;
    private OrderBookAdapter buyAdapter, sellAdapter;
    private LibTransTextView updateTimeView, updateTitleView, tradeStatusView;

    /**
     * A tap on the tab that is already showing returns early, so it causes no re-layout.
     */
    private View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == ViewIds.depth_title) {
                if (selectedTab == tabDepth) {
                    return;
                }
                selectedTab = tabDepth;
                selectTab(selectedTab);
            } else if (v.getId() == ViewIds.detail_title) {
                if (selectedTab == tabDetail) {
                    return;
                }
                selectedTab = tabDetail;
                selectTab(selectedTab);
            } else if (v.getId() == ViewIds.quote_title) {
                if (selectedTab == tabQuote) {
                    return;
                }
                selectedTab = tabQuote;
                selectTab(selectedTab);
            }
        }
    };

    /**
     * Result of AppUtils.checkCodevalid for the current code, set in refreshSectionLabels, and -1
     * until setCode runs. 0 selects the "241" order-book feed and the non-A-share layout. 1 or 2
     * selects the "318" feed. Any other value hides the turnover area for stocks.
     */
    int codeValidity = -1;

    /**
     * Only builds the expand listener. The views it touches are bound later by initQuoteView, so a
     * tap before then would dereference null fields.
     */
    public QuoteDetailPanel() {
        expandClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (expanded) {
                    expanded = false;
                    titleImage.setImageResource(arrowDownRes);
                    quotePanel.setVisibility(View.GONE);
                } else {
                    expanded = true;
                    titleImage.setImageResource(arrowUpRes);
                    quotePanel.setVisibility(View.VISIBLE);
                }
            }
        };
    }

    /**
     * String caches filled by setreturnData, setreturnDataUS or applyRawQuote. applyQuoteMap and
     * applyChartFields mostly read these fields rather than the map values, so a cache must be set
     * before its key is applied.
     */
    private String nominalPrice, changePerText, highPrice, lowPrice;
    private String turnoverText, volumeText, tradesText;
    /**
     * prevClose starts at -1.0. setreturnData stores NaN when the close value is null, and
     * applyRawQuote only accepts a positive close.
     */
    private double lastPrice, prevClose = -1.0;
    /**
     * Codes on the current TCP subscription: the chart code, plus the literal "US" for US stocks
     * and indices. removeRequest unsubscribes with this same list.
     */
    List<String> requestCodes = new ArrayList<String>();
    List<String> fields292 = new ArrayList<String>();
    /**
     * Field IDs subscribed for non-US codes; usStockFields is the US counterpart. The same IDs are
     * the keys that setreturnData and setreturnDataUS read from incoming maps.
     */
    public String[] stockFields = {"40", "36", "41", "42", "9", "10", "11", "12", "54", "49", "37", "38", "34", "39", "85", "409", "86", "53", "52"};
    public String[] usStockFields = {"40", "36", "41", "42", "9", "10", "11", "12", "54", "49", "38", "34", "85", "302"};
    public List<String> quoteFields = new ArrayList<String>();
    public String requestUrl;
    private String[] stockLabels, futureLabels, indexLabels;
    /**
     * Passed unchanged to every sendQuoteRequestTcp call.
     */
    private String requestType = "2";
    /**
     * Selects the snapshot endpoint variant, either "content" or "content_dl". shouldUseRealtime
     * rewrites it on each request, and sendRequest formats it into the URL and picks the title
     * text from it.
     */
    private String currencyCode, contentType = "content";
    private ChartCommand.ReqTypeOfChart chartType;
    /**
     * highValue, lowValue and the two times come from fields "9" to "12". AppUtils.handleHigh and
     * handleLow receive all four, and index charts also show highValue and lowValue in the
     * turnover slots.
     */
    private String highValue, lowValue, highTime, lowTime;

    /**
     * Returns {text colour, arrow drawable ID, arrow visibility} for a change string. The palette
     * fields are rebuilt only when colorMode differs from the cached one. Plus signs, spaces,
     * percent signs and commas are stripped before parsing, so "-1,234.5%" becomes -1234.5. Any
     * other stray character makes parseDouble throw NumberFormatException.
     */
    private int[] getChangeColors(String upDowm, int colorMode) {
        int[] temp = new int[3];
        if (this.colorMode != colorMode) {
            this.colorMode = colorMode;
            if (colorMode == 1) {
                upColor = Color.rgb(0, 161, 75);
                downColor = Color.rgb(237, 28, 36);
                flatColor = Color.rgb(0, 0, 0);
                upRedColor = DrawableIds.com_talrotia_classic_up_red;
                downRedColor = DrawableIds.com_talrotia_classic_down_red;
                upGreenColor = DrawableIds.com_talrotia_classic_up_green;
                downGreenColor = DrawableIds.com_talrotia_classic_down_green;
            } else {
                upColor = Color.rgb(28, 170, 61);
                downColor = Color.rgb(255, 61, 1);
                flatColor = Color.rgb(202, 202, 202);
                upRedColor = DrawableIds.com_talrotia_dark_up_red;
                downRedColor = DrawableIds.com_talrotia_dark_down_red;
                upGreenColor = DrawableIds.com_talrotia_dark_up_green;
                downGreenColor = DrawableIds.com_talrotia_dark_down_green;
            }
        }
        // An empty or null string counts as flat: flatColor text and a hidden arrow.
        if (TextUtils.isEmpty(upDowm)) {
            temp[0] = flatColor;
            temp[1] = downRedColor;
            temp[2] = View.INVISIBLE;
            return temp;
        }
        Double change = Double.parseDouble(upDowm.toString().replaceAll("[+ % ,]", ""));
        // RED_UP swaps the mapping: a rise gets downColor with the red up arrow, and a fall gets
        // upColor with the green down arrow. In the other mode a rise takes upColor with the green
        // up arrow. Zero is flat in both modes.
        if (SettingLibHelper.upDownColor == SettingLibHelper.RED_UP) {
            if (change > 0) {
                temp[0] = downColor;
                temp[1] = upRedColor;
                temp[2] = View.VISIBLE;
            } else if (change < 0) {
                temp[0] = upColor;
                temp[1] = downGreenColor;
                temp[2] = View.VISIBLE;
            } else {
                temp[0] = flatColor;
                temp[1] = downRedColor;
                temp[2] = View.INVISIBLE;
            }
        } else {
            if (change > 0) {
                temp[0] = upColor;
                temp[1] = upGreenColor;
                temp[2] = View.VISIBLE;
            } else if (change < 0) {
                temp[0] = downColor;
                temp[1] = downRedColor;
                temp[2] = View.VISIBLE;
            } else {
                temp[0] = flatColor;
                temp[1] = downRedColor;
                temp[2] = View.INVISIBLE;
            }
        }
        return temp;
    }

    /**
     * Pushes prevClose to all three adapters. The null checks let this run before bindViews has
     * created them.
     */
    private void applyPrevClose() {
        if (buyAdapter != null)
            buyAdapter.setPrvClose(prevClose);
        if (sellAdapter != null)
            sellAdapter.setPrvClose(prevClose);
        if (detailAdapter != null)
            detailAdapter.setPrvClose(prevClose);
    }

    /**
     * Returns true when HK quotes stream (type Ss) and leaves contentType untouched. Otherwise it
     * picks "content" for type Bmp and "content_dl" for anything else, and returns false.
     */
    private boolean resolveHkContent() {
        if (ConfigurationUtils.isHkQuoteTypeSs()) {
            return true;
        } else {
            if (ConfigurationUtils.isHkQuoteTypeBmp()) {
                contentType = "content";
            } else {
                contentType = "content_dl";
            }
        }
        return false;
    }

    /**
     * Returns true when US quotes stream (type Ss). Otherwise type DL maps to "content_dl" and
     * anything else to "content", the reverse default of resolveHkContent.
     */
    private boolean resolveUsContent() {
        if (ConfigurationUtils.isUSQuoteTypeSs()) {
            return true;
        } else {
            if (ConfigurationUtils.isUSQuoteTypeDL()) {
                contentType = "content_dl";
            } else {
                contentType = "content";
            }
        }
        return false;
    }

    /**
     * Set only in sendRequest, from regCCOG for stocks whose validity is not 0. While it is true,
     * setreturnData and applyQuoteMap skip their snapshot-only blocks, and the labels carry the
     * realtime suffix.
     */
    private boolean realtime;

    /**
     * Relabels high, low, close, turnover and volume. When realtime it uses the short strings plus
     * the RT suffix, otherwise the full high, low and close strings; turnover and volume always
     * use the short form. The length checks guard the quoteViews and nameViews slots.
     */
    private void refreshLabels() {

        int textColor = gridHeaderColor;
        currencyView.setTextColor(textColor);
        String fieldSuffix = realtime ? AppUtils.getString(StringRes.com_talrotia_fid_rt_suffix_short) : "";

        nameHigh.setText((realtime ? AppUtils.getString(StringRes.com_talrotia_fid_high_short) : AppUtils.getString(StringRes.com_talrotia_fid_high)) + fieldSuffix);
        nameLow.setText((realtime ? AppUtils.getString(StringRes.com_talrotia_fid_low_short) : AppUtils.getString(StringRes.com_talrotia_fid_low)) + fieldSuffix);
        nameHigh.setTextColor(textColor);
        nameLow.setTextColor(textColor);
        if (quoteViews.length > 2) {
            quoteViews[2].setText((realtime ? AppUtils.getString(StringRes.com_talrotia_fid_close_short) : AppUtils.getString(StringRes.com_talrotia_fid_close)) + fieldSuffix);
            quoteViews[2].setTextColor(textColor);
        }
        if (nameViews.length > 0) {
            nameViews[0].setText(AppUtils.getString(StringRes.com_talrotia_fid_turnover_short) + (realtime ? AppUtils.getString(StringRes.com_talrotia_fid_rt_suffix_short) : ""));
            nameViews[0].setTextColor(textColor);
        }
        if (nameViews.length > 1) {
            nameViews[1].setText(AppUtils.getString(StringRes.com_talrotia_fid_volume_short) + (realtime ? AppUtils.getString(StringRes.com_talrotia_fid_rt_suffix_short) : ""));
            nameViews[1].setTextColor(textColor);
        }
    }
    /**
     * Sets palette fields only, and nothing is repainted here; setColor and refreshColors apply
     * them. colorId 1 picks one palette and every other value picks the second, and several
     * colours are the same in both.
     */
    private void applyColorScheme(int colorId) {
        if (colorId == 1) {
            mSelectedTextColor = Color.rgb(245, 46, 46);
            mRSTextColor = Color.rgb(255, 255, 255);
            darkGrayPanel = Color.rgb(32, 38, 45);
            lightBgColor = Color.rgb(242, 242, 242);
            gridHeaderColor = Color.rgb(137, 145, 152);
            tableTextColorAll = Color.rgb(0, 0, 0);
            arrowUpRes = DrawableIds.com_talrotia_icon_submenu_arrow_up;
            arrowDownRes = DrawableIds.com_talrotia_icon_submenu_arrow;
            mOrangeColor = Color.rgb(255, 102, 51);
            mDeepRedColor = Color.rgb(204, 51, 0);
            blueColor = Color.rgb(0, 102, 204);
            mNavyColor = Color.rgb(51, 102, 153);
            mGrayColor = Color.rgb(85, 85, 85);
            selectedTextTabColor = Color.rgb(245, 46, 46);
            mNameTextColor = Color.rgb(255, 255, 255);
            mGrayTextColor = Color.rgb(137, 145, 152);
            mKColor = Color.rgb(208, 26, 111);

            mLightBlueColor = Color.rgb(15, 121, 191);
            mListTextColor = Color.rgb(137, 145, 152);
        } else {
            mSelectedTextColor = Color.rgb(245, 46, 46);
            mRSTextColor = Color.rgb(255, 255, 255);
            darkGrayPanel = Color.rgb(32, 38, 45);
            lightBgColor = Color.rgb(18, 28, 35);
            gridHeaderColor = Color.rgb(137, 145, 152);
            tableTextColorAll = Color.rgb(255, 255, 255);
            arrowUpRes = DrawableIds.com_talrotia_icon_submenu_arrow_up;
            arrowDownRes = DrawableIds.com_talrotia_icon_submenu_arrow;
            mOrangeColor = Color.rgb(179, 45, 33);
            mDeepRedColor = Color.rgb(227, 47, 54);
            blueColor = Color.rgb(84, 136, 206);
            mNavyColor = Color.rgb(60, 91, 133);
            mGrayColor = Color.rgb(137, 145, 152);
            selectedTextTabColor = Color.rgb(245, 46, 46);
            mNameTextColor = Color.rgb(16, 19, 24);
            mGrayTextColor = Color.rgb(137, 145, 152);
            mKColor = Color.rgb(208, 26, 111);

            mLightBlueColor = Color.rgb(15, 121, 191);
            mListTextColor = Color.rgb(137, 145, 152);
        }
    }

    /**
     * Second half of initQuoteView: it creates the three adapters, registers trade paging, and
     * wires the page and row taps. The adapters take whatever mListTextColor and downColor hold at
     * this point, and refreshColors re-applies both after setColor.
     */
    private void bindViews(View v) {
        // A null root leaves every field bound here as null, so later calls that use them would
        // throw.
        if (v == null) return;
        titleLayout = v.findViewById(ViewIds.title_ly);
        // The page order fixes the tab indexes: 0 is detail_ly and 1 is quote_ly, matching the
        // order of titleTabs built below.
        viewsList = new View[]{v.findViewById(ViewIds.detail_ly), v.findViewById(ViewIds.quote_ly)};
        currentPriceView = (LibTransTextView) v.findViewById(ViewIds.current_price);
        buyListView = (MyListViewItemNoMove) v.findViewById(ViewIds.buy_listview);

        buyAdapter = new OrderBookAdapter(true, 10, buyListView,11);
        buyAdapter.setColor(mListTextColor,downColor);
        buyListView.setAdapter(buyAdapter);
        sellListView = (MyListViewItemNoMove) v.findViewById(ViewIds.sell_listview);
        sellAdapter = new OrderBookAdapter(false, 10, sellListView,11);
        sellAdapter.setColor(mListTextColor,downColor);
        sellListView.setAdapter(sellAdapter);
        headers = new LibTransTextView[]{(LibTransTextView) v.findViewById(ViewIds.time_header), (LibTransTextView) v.findViewById(ViewIds.price_header),
                (LibTransTextView) v.findViewById(ViewIds.volume_header)};
        detailListView = (MyListViewItemNoMove) v.findViewById(ViewIds.detail_listview);
        // row height in pixels is 14 scaled by getResize and density, e.g. 1.0 * 14 * 2.0 = 28.
        int rowHeight = (int) (AppUtils.getResize() * 14.0F * AppUtils.density);
        detailAdapter = new LastTransAdapter(LayoutInflater.from(AppUtils.mainActivity), rowHeight,true,11);
        detailListView.setAdapter(detailAdapter);
        setupDetailList();
        updateLayout = v.findViewById(ViewIds.update_ly);
        updateTimeView = (LibTransTextView) v.findViewById(ViewIds.update_time_trans);
        tradeStatusView = (LibTransTextView) v.findViewById(ViewIds.trade_status_trans);
        updateTitleView = (LibTransTextView) v.findViewById(ViewIds.update_title_trans);
        updownLayout = (LinearLayout) v.findViewById(ViewIds.updown_ly);
        remarkView = (LibTransTextView) v.findViewById(ViewIds.remark);
        wholeViews = new LibTransTextView[]{(LibTransTextView) v.findViewById(ViewIds.whole1), (LibTransTextView) v.findViewById(ViewIds.whole2),
                (LibTransTextView) v.findViewById(ViewIds.whole3), (LibTransTextView) v.findViewById(ViewIds.whole4)};
        titleTabs = new LibTransTextView[]{(LibTransTextView) v.findViewById(ViewIds.detail_title), (LibTransTextView) v.findViewById(ViewIds.quote_title)};
        for (LibTransTextView title : titleTabs) {
            title.setOnClickListener(tabClickListener);
        }
        for (int i = 0; i < viewsList.length; i++) {
            // Copied into a final local so each listener keeps its own page number.
            final int index = i;
            viewsList[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // tapping a page moves on to the next one, the last page wraps around
                    if (index < viewsList.length - 1) {
                        selectedTab++;
                    } else {
                        selectedTab = tabDepth;
                    }

                    selectTab(selectedTab);

                }
            });
        }
        // Tapping a row in any of the three lists advances selectedTab by one without wrapping,
        // unlike the page handlers above.
        buyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedTab++;
                selectTab(selectedTab);
            }
        });
        sellListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedTab++;
                selectTab(selectedTab);
            }
        });
        detailListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedTab++;
                selectTab(selectedTab);
            }
        });
    }

    /**
     * Paints the views from the merged output of setreturnData. A key there mostly just signals
     * that a field changed, and the value shown comes from the cached fields. US codes take the
     * first branch with US formatting. Other codes also pass the order-book maps, the buy/sell bar
     * data and the trade list to their adapters when those keys are present.
     */
    private void applyQuoteMap(Map<String, Object> map) {
        if (map == null) {
            return;
        }
        // The US branch ignores realtime and formats open, close and change with the US
        // formatters. It also resets the close label to the full string.
        if (ChartDataHelper.isUSStockIndex(code)) {
            if (map.containsKey("85")) {
                currencyView.setText(currencyCode);
            }
            if (map.containsKey("54")) {
                openView.setText(map.get("54") == null ? "" : AppUtils.formatUsQuotePrice(map.get("54")).toString());
            }
            if (map.containsKey("49")) {
                closeView.setText(map.get("49") == null ? "" : AppUtils.formatUsQuotePrice(map.get("49")).toString());
                quoteViews[2].setText(AppUtils.getString(StringRes.com_talrotia_fid_close));
            }
            if (map.containsKey("34")) {
                nominalView.setText(nominalPrice);
            }
            if (map.containsKey("36")) {
                int[] temp = getChangeColors(changePerText, colorMode);
                if (temp != null) {
                    nominalView.setTextColor(temp[0]);
                    arrow.setBackgroundResource(temp[1]);
                    arrow.setVisibility(temp[2]);
                }
                chgPerView.setText(changePerText);
            }
            if (map.containsKey("40")) {
                chgView.setText(map.get("40") != null ? AppUtils.formatUsQuoteChg(map.get("40")).toString() : "");
            }
            if (map.containsKey("41")) {
                highView.setText(highPrice);
            }
            if (map.containsKey("42")) {
                lowView.setText(lowPrice);
            }
            // Present whenever a high, low, extreme value or time changed. handleHigh and
            // handleLow then restyle the labels, while an empty price restores the plain label and
            // default colours.
            if (map.containsKey("isNeedCalulate")) {
                if (!TextUtils.isEmpty(highPrice)) {
                    AppUtils.handleHigh(nameHigh, StringRes.com_talrotia_fid_high, highView, highPrice, highTime, highValue, gridHeaderColor, tableTextColorAll);
                } else {
                    highView.setTextColor(tableTextColorAll);
                    nameHigh.setTextColor(gridHeaderColor);
                    nameHigh.setText(AppUtils.getString(StringRes.com_talrotia_fid_high));
                }
                if (!TextUtils.isEmpty(lowPrice)) {
                    AppUtils.handleLow(nameLow, StringRes.com_talrotia_fid_low, lowView, lowPrice, lowTime, lowValue, gridHeaderColor, tableTextColorAll);
                } else {
                    lowView.setTextColor(tableTextColorAll);
                    nameLow.setTextColor(gridHeaderColor);
                    nameLow.setText(AppUtils.getString(StringRes.com_talrotia_fid_low));
                }
            }
            // Stock charts put the turnover text into the second slot here.
            if (chartType == ChartCommand.ReqTypeOfChart.Stock) {
                valueViews[1].setText(turnoverText);
            } else if (chartType == ChartCommand.ReqTypeOfChart.Stock) {
                valueViews[0].setTextColor(tableTextColorAll);
                nameViews[0].setTextColor(gridHeaderColor);
                valueViews[0].setText(highValue);
                valueViews[1].setText(lowValue);
            }
        } else {
            // In snapshot mode only, the currency, current-price line and all applyChartFields
            // values are updated; in realtime they are left as they are.
            if (!realtime) {
                if (map.containsKey("85")) {
                    currencyView.setText(currencyCode);
                    currentPriceView.setText(AppUtils.getString(StringRes.com_talrotia_chart_cur_price, currencyCode, nominalPrice));
                }
                applyChartFields(map);
            }
            if (map.containsKey("54")) {
                openView.setText(map.get("54") != null ? map.get("54").toString() : "");
            }

            // These slots are rewritten on every call from the cached texts, whatever keys
            // arrived. An index shows highValue and lowValue, a future shows turnover and trades,
            // and a stock shows volume, turnover and trades, or only trades in realtime.
            if (chartType == ChartCommand.ReqTypeOfChart.Stock) {
                if (!realtime) {
                    valueViews[0].setText(volumeText);
                    valueViews[1].setText(turnoverText);
                }
                valueViews[2].setText(tradesText);

            } else if (chartType == ChartCommand.ReqTypeOfChart.Index) {
                quoteViews[2].setText(AppUtils.getString(StringRes.com_talrotia_fid_close));
                valueViews[0].setTextColor(tableTextColorAll);
                nameViews[0].setTextColor(gridHeaderColor);
                valueViews[0].setText(highValue);
                valueViews[1].setText(lowValue);
            } else {
                quoteViews[2].setText(AppUtils.getString(StringRes.com_talrotia_fid_close));
                valueViews[0].setTextColor(tableTextColorAll);
                nameViews[0].setTextColor(gridHeaderColor);
                valueViews[1].setText(turnoverText);
                valueViews[2].setText(tradesText);
            }
            // Only futures react; updatePremium does nothing for other chart types.
            if (map.containsKey("409")) {
                updatePremium(map.get("409").toString());
            }
            // The value under "241" or "318" is only a flag. setreturnData already merged the
            // levels into the map, and passing the map here lets the adapters redraw.
            if (map.containsKey("241")) {
                buyAdapter.setBidAskMap(bidAskMap);
                sellAdapter.setBidAskMap(bidAskMap);
            }
            if (map.containsKey("318")) {
                buyAdapter.setBidAskMap(bidAskMapAlt);
                sellAdapter.setBidAskMap(bidAskMapAlt);
            }
            if (map.containsKey("88")) {
                AppUtils.updateBuySellBarStruct(wholeViews, bidAskStruct, updownLayout);
            }
            // The value under "82S1" is transList itself, already merged by setreturnData.
            if (map.containsKey("82S1")) {
                detailAdapter.setList(transList);
            }
        }
    }

    /**
     * Chooses the label set and the visible rows for chartType, and caches codeValidity for later
     * steps. Each nameViews slot takes labels[i], so each label array needs at least three
     * entries. The arrays are built in initQuoteView, which must therefore run first.
     */
    private void refreshSectionLabels() {

        String[] labels = null;
        if (chartType == ChartCommand.ReqTypeOfChart.Stock) {
            labels = stockLabels;
            codeValidity = AppUtils.checkCodevalid(code);
            // Validity 0 shows both rows, 1 or 2 hides only the no-trades row, and any other value
            // hides both.
            if (codeValidity == 0) {
                noTransLayout.setVisibility(View.VISIBLE);
                turnoverLayout.setVisibility(View.VISIBLE);
            } else if (codeValidity == 1 || codeValidity == 2) {
                noTransLayout.setVisibility(View.GONE);
                turnoverLayout.setVisibility(View.VISIBLE);
            } else {
                noTransLayout.setVisibility(View.GONE);
                turnoverLayout.setVisibility(View.GONE);
            }
            currencyView.setVisibility(View.VISIBLE);
        } else if (chartType == ChartCommand.ReqTypeOfChart.Index) {
            labels = indexLabels;
            noTransLayout.setVisibility(View.GONE);
            turnoverLayout.setVisibility(View.VISIBLE);
            currencyView.setVisibility(View.GONE);
        } else {
            labels = futureLabels;
            noTransLayout.setVisibility(View.VISIBLE);
            currencyView.setVisibility(View.GONE);
            turnoverLayout.setVisibility(View.VISIBLE);
        }
        for (int i = 0; i < nameViews.length; i++) {
            nameViews[i].setText(labels[i]);
        }

    }

    /**
     * Order-book levels keyed by depth index 0 to 9 and merged across partial updates: bidAskMap
     * for validity 0 via "241", bidAskMapAlt for validity 1 or 2 via "318". clear empties both.
     */
    private Map<Integer, OrderBookLevel> bidAskMap = new HashMap<Integer, OrderBookLevel>();
    private Map<Integer, OrderBookLevel> bidAskMapAlt = new HashMap<Integer, OrderBookLevel>();

    /**
     * updates arrive partially, so only the non-null parts of level overwrite the stored level and
     * missing values keep their last known ones, and a null level counts as an empty one; an index
     * not yet present stores level as given, or an empty level for null.
     */
    private void mergeBidAsk(int index, OrderBookLevel level, Map<Integer, OrderBookLevel> map) {
        level = level == null ? new OrderBookLevel() : level;
        OrderBookLevel tempMap = map.get(index);
        if (tempMap != null) {
            if (level.getAskNumber() != null)
                tempMap.setAskNumber(level.getAskNumber());
            if (level.getBidNumber() != null)
                tempMap.setBidNumber(level.getBidNumber());
            if (level.getAskPrice() != null)
                tempMap.setAskPrice(level.getAskPrice());
            if (level.getBidPrice() != null)
                tempMap.setBidPrice(level.getBidPrice());
            if (level.getAskVolume() != null)
                tempMap.setAskVolume(level.getAskVolume());
            if (level.getBidVolume() != null)
                tempMap.setBidVolume(level.getBidVolume());
        } else {
            map.put(index, level);
        }

    }

    /**
     * Acts only for futures: it formats the value with formatPrice, then labels and colours slot 0
     * by sign. In English, "12" becomes "+12" with the high label and the up colour. "-5" keeps
     * its minus in English but loses it in other languages, with the low label and down colour.
     * Zero or empty keeps the neutral label and default colours.
     */
    private String updatePremium(String value) {
        if (chartType == ChartCommand.ReqTypeOfChart.Future) {
            value = formatPrice(value, chartType);
            String text = AppUtils.getString(StringRes.com_talrotia_future_water_premium);

            int nameTextColor = gridHeaderColor;
            int valueTextColor = tableTextColorAll;

            if (!TextUtils.isEmpty(value)) {
                double premVal = Double.parseDouble(value);
                if (premVal > 0) {
                    if ("eng".equals(SettingLibHelper.getLang())) {
                        value = "+" + value;
                    }
                    text = AppUtils.getString(StringRes.com_talrotia_future_water_high);
                    nameTextColor = AppUtils.getColorByUpDown(true);
                    valueTextColor = AppUtils.getColorByUpDown(true);
                } else if (premVal < 0) {
                    if (!"eng".equals(SettingLibHelper.getLang())) {
                        value = value.replace("-", "");
                    }
                    text = AppUtils.getString(StringRes.com_talrotia_future_water_low);
                    nameTextColor = AppUtils.getColorByUpDown(false);
                    valueTextColor = AppUtils.getColorByUpDown(false);
                }
            }

            nameViews[0].setTextColor(nameTextColor);
            valueViews[0].setTextColor(valueTextColor);

            nameViews[0].setText(text);
            valueViews[0].setText(value);
        }
        return value;

    }

    /**
     * Shows only viewsList[position] and styles its title as selected, so a position outside 0 to
     * 1 hides every page. Arriving at page 0 also redraws the buy/sell bar from bidAskStruct,
     * posted to updownLayout's queue rather than run at once.
     */
    private void selectTab(int position) {
        selectedTab = position;
        for (int j = 0; j < viewsList.length; j++) {

            if (j == position) {
                viewsList[j].setVisibility(View.VISIBLE);
                titleTabs[j].setTextColor(selectedTextTabColor);
                titleTabs[j].setBottomlineText(true);
                titleTabs[j].setFakeBoldText(true);
                if (j == 0) {
                    updownLayout.post(new Runnable() {
                        @Override
                        public void run() {
                            AppUtils.updateBuySellBarStruct(wholeViews, bidAskStruct, updownLayout);
                        }
                    });
                }
            } else {
                viewsList[j].setVisibility(View.GONE);
                titleTabs[j].setTextColor(mGrayColor);
                titleTabs[j].setBottomlineText(false);
                titleTabs[j].setFakeBoldText(false);
            }
        }
    }

    /**
     * Re-applies the palette to tabs, headers, the title background and the adapters. selectTab
     * runs first so the tab text colours use the current palette.
     */
    private void refreshColors() {

        selectTab(selectedTab);
        for (LibTransTextView textView : headers) {
            textView.setTextColor(mGrayColor);
        }
        titleLayout.setBackgroundColor(mNameTextColor);
        buyAdapter.setColor(mListTextColor,downColor);
        buyAdapter.notifyDataSetChanged();
        sellAdapter.setColor(mListTextColor,downColor);
        sellAdapter.notifyDataSetChanged();
        detailAdapter.notifyDataSetChanged();
        wholeViews[0].setBackgroundColor(mNavyColor);
        wholeViews[1].setBackgroundColor(blueColor);
        wholeViews[2].setBackgroundColor(mDeepRedColor);
        wholeViews[3].setBackgroundColor(mOrangeColor);
        currentPriceView.setTextColor(mListTextColor);
    }

    /**
     * Registers the load-more callback and the footer row that triggers it.
     */
    private void setupDetailList() {
        detailListView.SetOnLoadingMoreListener(new LoadMoreListener() {

            @Override
            public void onLoadingMore() {
                // load the records older than the first one shown
                if (transList != null && transList.size() > 0) {
                    TransRecord transRecord = transList.get(0);
                    if (transRecord != null) {
                        requestTransRecords(transRecord.getTransNo());
                    }
                }
            }
        });
        detailListView.initFooterView(12, AppUtils.getString(StringRes.com_talrotia_more_detail));
    }

    /**
     * Rounds a price to a decimal count chosen by chart type and code prefix. A null price gives
     * an empty string.
     */
    private String formatPrice(Object price, ChartCommand.ReqTypeOfChart requestType) {
        if (price == null) {
            return "";
        }
        // For stocks, 1234.5 gets two decimals. Below 1000, codes prefixed SH. or SZ. get two and
        // all others three. The text is parsed with new Double, so non-numeric text throws
        // NumberFormatException, and code must already be set.
        if (requestType == ChartCommand.ReqTypeOfChart.Stock) {
            if (new Double(price.toString()).doubleValue() > 999.999) {
                return StringUtil.formatRoundNumber(price, 2);
            } else {
                if (code.startsWith("SH.") || code.startsWith("SZ.")) {
                    return StringUtil.formatRoundNumber(price, 2);
                } else {
                    return StringUtil.formatRoundNumber(price, 3);
                }
            }
        } else if (requestType == ChartCommand.ReqTypeOfChart.Future) {
            if (code.startsWith("VHS")) {
                return StringUtil.formatRoundNumber(price, 2);
            } else if (code.startsWith("CHH")) {
                return StringUtil.formatRoundNumber(price, 1);
            } else if (code.startsWith("CUS") || code.startsWith("CU1")) {
                return StringUtil.formatRoundNumber(price, 4);
            } else {
                return StringUtil.formatRoundNumber(price, 0);
            }
        } else {
            return StringUtil.formatRoundNumber(price, 2);
        }
    }

    /**
     * Fetches up to 20 trades over HTTP. A null or empty transNo asks for the newest page;
     * otherwise it asks for the page before that trade number. Nothing is sent without a dynamic
     * token. The delayed flag is added unless the code has validity 0 and HK quotes stream.
     */
    private void requestTransRecords(final String transNo) {
        if (StringUtil.isEmpty(AppUtils.getTokenDynamic()))
            return;
        String requestUrl = AppUtils.getString(StringRes.com_talrotia_trans_record_url);
        String requestCode = "code=" + code + "&limit=20" + AppUtils.getUid_Token();
        if (!TextUtils.isEmpty(transNo)) {
            requestCode += "&transNo=" + transNo;
        }
        if (codeValidity != 0 || !ConfigurationUtils.isHkQuoteTypeSs()) {
            requestCode += "&isDelay=y";
        }
        RequestCommand.send4ListData(new ChartDataResponse(transNo) {
            @Override
            public void handleChartData(List<String> data) {
                // ignore replies to an outdated request
                if (!TextUtils.isEmpty(transNo) && !transNo.equals(cacheKey)) {
                    return;
                }
                // Each row is CSV with at least seven columns: 1 time, 2 trade number, 3 type, 4
                // bid/ask flag, 5 volume, 6 price. Shorter rows are dropped, and a row that throws
                // while parsing is logged and skipped.
                if (data != null) {
                    List<TransRecord> newData = new ArrayList<TransRecord>();
                    for (int i = 0; i < data.size(); i++) {
                        try {
                            String[] items = StringUtil.buildCsvArray(data.get(i));
                            if (items == null || items.length < 7)
                                continue;
                            TransRecord record = new TransRecord();
                            // A five-digit time gains a leading zero, so 93015 becomes 093015 and
                            // then 09:30:15. An empty or too-short time makes substring throw, and
                            // the catch skips that row.
                            if (!TextUtils.isEmpty(items[1]) && items[1].length() == 5)
                                items[1] = "0" + items[1];
                            record.setTime(items[1].substring(0, 2) + ":" + items[1].substring(2, 4) + ":" + items[1].substring(4));
                            record.setTransNo(items[2]);
                            record.setTransType(items[3]);
                            record.setBidAskFlag(items[4]);
                            record.setVolume(StringUtil.parseToLong(items[5]));
                            record.setPrice(StringUtil.parseDouble(items[6]));
                            newData.add(record);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (newData.size() > 0) {
                        if (transList == null) {
                            transList = new ArrayList<TransRecord>(newData);
                        } else if (transList.size() == 0) {
                            transList.addAll(newData);
                        } else {
                            // Example: the shown list starts at trade 101 and the page holds 95 to
                            // 104. The last trade, 104, is not below 101, so the backward scan
                            // stops at 100 and only 95 to 100 are prepended. A page ending below
                            // 101 is prepended whole.
                            TransRecord last = newData.get(newData.size() - 1);
                            TransRecord first = transList.get(0);
                            if (StringUtil.parseToInt(last.getTransNo()) >= StringUtil.parseToInt(first.getTransNo())) {
                                // keep only the records older than the ones already shown
                                int getPos = -1;
                                for (int i = newData.size() - 1; i >= 0; i--) {
                                    if (StringUtil.parseToInt(newData.get(i).getTransNo()) < StringUtil.parseToInt(first.getTransNo())) {
                                        getPos = i;
                                        break;
                                    }
                                }
                                // If no record is older than the first one shown, getPos stays -1
                                // and nothing is added.
                                if (getPos >= 0) {
                                    transList.addAll(0, newData.subList(0, getPos + 1));
                                }
                            } else {
                                transList.addAll(0, newData);
                            }
                        }
                    }

                    if (transList != null) {
                        // The footer hides when the list is empty or the oldest trade number is 1
                        // or less, since there is no older page to request then.
                        if (transList.size() == 0 || (transList.size() > 0 && StringUtil.parseToInt(transList.get(0).getTransNo()) <= 1)) {
                            detailListView.setFooterViewVisibility(false);
                        } else {
                            detailListView.setFooterViewVisibility(true);
                        }
                        detailAdapter.setList(transList);
                        detailListView.setLoadingView(false);
                    }

                }

            }
        }, null, requestUrl, requestCode);
    }

    /**
     * Set by setCode and null until then; shouldUseRealtime returns false while it is null.
     */
    private String code;

    /**
     * Must run before sendRequest, because it fixes chartType and codeValidity, which decide the
     * request path and layout. It sends nothing and does not clear old data.
     */
    public void setCode(String code) {
        this.code = code;
        chartType = ChartCommand.getTypeForChart(code);
        refreshSectionLabels();

    }

    /**
     * Converts a raw string-keyed quote into the IDs applyChartFields reads. "1" feeds the price
     * under "34", "3" the previous close under "49", "5" and "6" the high and low, "7" turnover
     * under "38", and "8" volume under "37". "11" and "12" set the adapters' reference prices.
     */
    void applyRawQuote(HashMap<String, String> quote) {
        Map<String, Object> mapData = new HashMap<String, Object>();
        boolean needCalculate = false;
        if (quote.containsKey("28")) {
            currencyCode = quote.get("28");
        }
        if (quote.containsKey("1")) {
            lastPrice = StringUtil.parseDouble(quote.get("1"));
            // A price that is not positive leaves nominalPrice empty and adds no "34" entry.
            nominalPrice = lastPrice > 0 ? StringUtil.formatRoundNumber(lastPrice, 2) : "";
            if (lastPrice > 0) {
                mapData.put("34", nominalPrice);
            }
        }
        if (quote.containsKey("3")) {
            // Only a positive close reaches the adapters and the output. A non-positive one still
            // overwrites prevClose, which then blocks the change calculation below.
            prevClose = StringUtil.parseDouble(quote.get("3"));
            if (prevClose > 0) {
                applyPrevClose();
                mapData.put("49", StringUtil.formatRoundNumber(prevClose, 2));
            }
        }
        if (quote.containsKey("5")) {
            double val = StringUtil.parseDouble(quote.get("5"));
            highPrice = val > 0 ? StringUtil.formatRoundNumber(val, 2) : "";
            mapData.put("41", highPrice);
            needCalculate = true;
        }
        if (quote.containsKey("6")) {
            double val = StringUtil.parseDouble(quote.get("6"));
            lowPrice = val > 0 ? StringUtil.formatRoundNumber(val, 2) : "";
            mapData.put("42", lowPrice);
            needCalculate = true;
        }
        if (needCalculate) {
            mapData.put("isNeedCalulate", true);
        }
        if (quote.containsKey("7")) {
            turnoverText = quote.get("7") == null ? "" : StringUtil.formatToKBM(StringUtil.formatKMBToDouble(quote.get("7")), 2);
            mapData.put("38", turnoverText);
        }
        if (quote.containsKey("8")) {
            volumeText = quote.get("8") == null ? "" : StringUtil.formatToKBM(StringUtil.formatKMBToDouble(quote.get("8")), 2);
            mapData.put("37", volumeText);
        }
        if (quote.containsKey("11")) {
            double val = StringUtil.parseDouble(quote.get("11"));
            if (val > 0) {
                buyAdapter.setOriginalPrice(val);
            }
        }
        if (quote.containsKey("12")) {
            double val = StringUtil.parseDouble(quote.get("12"));
            if (val > 0) {
                sellAdapter.setOriginalPrice(val);
            }
        }
        // Change and percent are computed only when price or close arrived in this call and both
        // are positive. For example, price 10.5 and close 10.0 give a change of 0.5 and a percent
        // of 0.5 * 100 / 10.0 = 5.
        if ((mapData.containsKey("34") || mapData.containsKey("49")) && lastPrice > 0 && prevClose > 0) {
            mapData.put("40", StringUtil.formateChg(lastPrice - prevClose, 2, true));
            mapData.put("36", changePerText = StringUtil.formatChgPer((lastPrice - prevClose) * 100 / prevClose, 2, true, false));
        }
        applyChartFields(mapData);
    }

    /**
     * Shared painter for applyRawQuote and the snapshot branch of applyQuoteMap. Most texts come
     * from the cached fields, but "37", "38", "40" and "49" are read from the map itself. In
     * realtime, high and low only replace the text when non-empty and keep the realtime labels.
     */
    private void applyChartFields(Map<String, Object> mapData) {
        if (mapData.containsKey("49")) {
            closeView.setText(mapData.get("49") == null ? "" : mapData.get("49").toString());
        }
        if (mapData.containsKey("34")) {
            nominalView.setText(nominalPrice);
            currentPriceView.setText(AppUtils.getString(StringRes.com_talrotia_chart_cur_price, currencyCode, nominalPrice));
        }
        if (mapData.containsKey("36")) {
            int[] temp = getChangeColors(changePerText, colorMode);
            if (temp != null) {
                nominalView.setTextColor(temp[0]);
                arrow.setBackgroundResource(temp[1]);
                arrow.setVisibility(temp[2]);
            }
            chgPerView.setText(changePerText);
        }
        if (mapData.containsKey("40")) {
            chgView.setText(mapData.get("40") != null ? mapData.get("40").toString() : "");
        }
        if (mapData.containsKey("37")) {
            valueViews[0].setText(mapData.get("37").toString());
        }
        if (mapData.containsKey("38")) {
            valueViews[1].setText(mapData.get("38").toString());
        }
        if (mapData.containsKey("41")) {
            highView.setText(highPrice);
        }
        if (mapData.containsKey("42")) {
            lowView.setText(lowPrice);
        }
        if (mapData.containsKey("isNeedCalulate")) {
            if (realtime) {
                if (!TextUtils.isEmpty(highPrice)) {
                    highView.setText(highPrice);
                }
                if (!TextUtils.isEmpty(lowPrice)) {
                    lowView.setText(lowPrice);
                }
            } else {
                if (!TextUtils.isEmpty(highPrice)) {
                    AppUtils.handleHigh(nameHigh, StringRes.com_talrotia_fid_high, highView, highPrice, highTime, highValue, gridHeaderColor, tableTextColorAll);
                } else {
                    highView.setTextColor(tableTextColorAll);
                    nameHigh.setTextColor(gridHeaderColor);
                    nameHigh.setText(AppUtils.getString(StringRes.com_talrotia_fid_high));
                }
                if (!TextUtils.isEmpty(lowPrice)) {
                    AppUtils.handleLow(nameLow, StringRes.com_talrotia_fid_low, lowView, lowPrice, lowTime, lowValue, gridHeaderColor, tableTextColorAll);
                } else {
                    lowView.setTextColor(tableTextColorAll);
                    nameLow.setTextColor(gridHeaderColor);
                    nameLow.setText(AppUtils.getString(StringRes.com_talrotia_fid_low));
                }
            }
        }
    }

    /**
     * Entry point for streamed batches. Each QuoteQueue is walked: codes starting with "US" go to
     * setreturnDataUS and the rest to setreturnData, all writing into one returnData map. That map
     * is applied once at the end if anything was added. Items of other types are ignored, and
     * setreturnDataUS paints directly without adding to returnData.
     */
    public void _refreshData(List<RefreshItem> refreshData) {
        if (refreshData != null && refreshData.size() > 0) {
            Map<String, Object> returnData = new HashMap<String, Object>();
            for (RefreshItem item : refreshData) {
                if (item instanceof QuoteQueue) {
                    QuoteQueue quoteQueue = (QuoteQueue) item;
                    if (quoteQueue != null) {
                        for (QuoteStruct struct : quoteQueue.getQueue()) {
                            String symbol = struct.getCode();
                            if (symbol.startsWith("US")) {
                                setreturnDataUS(symbol, struct.getFieldValueMap(), returnData);
                                continue;
                            }
                            setreturnData(symbol, struct.getFieldValueMap(), returnData);
                        }
                    }
                }
            }
            if (returnData.size() > 0) {
                applyQuoteMap(returnData);
            }
        }
    }

    /**
     * Resets the panel before a new request. transList is emptied in place, so detailAdapter keeps
     * the same list object, and both adapters get the emptied bidAskMap. The cached strings such
     * as nominalPrice and changePerText keep their old values until the next update.
     */
    public void clear() {
        bidAskStruct = null;
        bidAskMapAlt.clear();
        bidAskMap.clear();
        buyAdapter.clearOtherData();
        sellAdapter.clearOtherData();
        buyAdapter.setBidAskMap(bidAskMap);
        sellAdapter.setBidAskMap(bidAskMap);
        transList.clear();
        detailAdapter.setList(transList);
        detailListView.setFooterViewVisibility(false);
        nominalView.setText("");
        chgView.setText("");
        chgPerView.setText("");
        highView.setText("");
        lowView.setText("");
        openView.setText("");
        closeView.setText("");
        currencyView.setText("");
        currentPriceView.setText(AppUtils.getString(StringRes.com_talrotia_chart_cur_price, new String[]{"", ""}));
        for (LibTransTextView view : valueViews) {
            view.setText("");
        }
        arrow.setVisibility(View.GONE);
    }

    /**
     * First call for a new layout: it binds the header views and builds the field and label
     * arrays, then calls bindViews. It must run before setCode and setColor, which use nameViews,
     * the label arrays and summaryViews.
     */
    public void initQuoteView(View v) {
        quotePanel = v.findViewById(ViewIds.quote_panel);
        chartRtLine = v.findViewById(ViewIds.chart_rt_line);
        quoteLine = v.findViewById(ViewIds.quote_line);
        btnBg = v.findViewById(ViewIds.btn_bg);
        titleImage = (ImageView) v.findViewById(ViewIds.title_img);
        AppUtils.reSizeView(titleImage, 12, 7);
        quoteLine.setVisibility(View.VISIBLE);
        // Restores the collapse state from the static flag, so a new panel opens the way the last
        // one was left.
        if (!expanded) {
            titleImage.setImageResource(arrowDownRes);
            quotePanel.setVisibility(View.GONE);
        } else {
            titleImage.setImageResource(arrowUpRes);
            quotePanel.setVisibility(View.VISIBLE);
        }
        quoteFields.clear();

        requestUrl = String.format(UrlConstants.chartQuote, ConfigurationUtils.isHkQuoteTypeSs() ? "content" : "content_dl");
        for(String fields:stockFields){
            quoteFields.add(fields);
        }

        fields292.clear();
        fields292.add("292");

        quoteFields = Arrays.asList(stockFields);
        String STOCK1 = AppUtils.getString(StringRes.com_talrotia_fid_turnover_short),
                STOCK2 = AppUtils.getString(StringRes.com_talrotia_fid_volume_short),
                STOCK3 = AppUtils.getString(StringRes.com_talrotia_fid_no_of_tr_short),

                FUT1 = AppUtils.getString(StringRes.com_talrotia_fid_prem_short),
                INDEX_HIGH = AppUtils.getString(StringRes.com_talrotia_fid_onemthhigh_1),
                INDEX_LOW = AppUtils.getString(StringRes.com_talrotia_fid_onemthlow_1);
        stockLabels = new String[]{STOCK1, STOCK2, STOCK3};
        futureLabels = new String[]{FUT1, AppUtils.getString(StringRes.com_talrotia_fid_volume_short_future), STOCK3};
        indexLabels = new String[]{INDEX_HIGH, INDEX_LOW, ""};

        nominalView = (LibTransTextView) quotePanel.findViewById(ViewIds.nominal);
        chgView = (LibTransTextView) quotePanel.findViewById(ViewIds.chg);
        chgPerView = (LibTransTextView) quotePanel.findViewById(ViewIds.chg_per);
        highView = (LibTransTextView) quotePanel.findViewById(ViewIds.high);
        lowView = (LibTransTextView) quotePanel.findViewById(ViewIds.low);
        nameHigh = (LibTransTextView) quotePanel.findViewById(ViewIds.high_name);
        nameLow = (LibTransTextView) quotePanel.findViewById(ViewIds.low_name);
        openView = (LibTransTextView) quotePanel.findViewById(ViewIds.open);
        closeView = (LibTransTextView) quotePanel.findViewById(ViewIds.close);

        valueViews = new LibTransTextView[]{(LibTransTextView) v.findViewById(ViewIds.turnover), (LibTransTextView) v.findViewById(ViewIds.volume), (LibTransTextView) v.findViewById(ViewIds.no_of_tr)};
        nameViews = new LibTransTextView[]{(LibTransTextView) v.findViewById(ViewIds.name_turnover), (LibTransTextView) v.findViewById(ViewIds.name_volume), (LibTransTextView) v.findViewById(ViewIds.name_trans)};
        turnoverLayout = v.findViewById(ViewIds.turnover_ly);
        noTransLayout = v.findViewById(ViewIds.no_Trans_ly);
        arrow = (ImageView) v.findViewById(ViewIds.arrow);
        AppUtils.reSizeView(arrow, 9, 9);
        currencyView = (LibTransTextView) v.findViewById(ViewIds.currency);
        btnBg = v.findViewById(ViewIds.btn_bg);
        chartRtBg = v.findViewById(ViewIds.chart_rt_bg);
        btnTitleView = (LibTransTextView) v.findViewById(ViewIds.btn_title);

        // Reuses nameViews and currencyView, so setColor colours them as labels. quoteViews[2] is
        // the close label that refreshLabels and applyQuoteMap rename.
        quoteViews = new LibTransTextView[]{(LibTransTextView) v.findViewById(ViewIds.name_chg), (LibTransTextView) v.findViewById(ViewIds.name_chg_per),
                (LibTransTextView) v.findViewById(ViewIds.name_close), (LibTransTextView) v.findViewById(ViewIds.name_open),
                nameViews[0], nameViews[1], nameViews[2], currencyView};

        summaryViews = new LibTransTextView[]{chgView, chgPerView, closeView, openView, valueViews[0], valueViews[1], valueViews[2]};
        btnBg.setOnClickListener(expandClickListener);
        titleImage.setOnClickListener(expandClickListener);
        bindViews(v);
    }

    /**
     * Undoes sendRequest's subscriptions: unRegCCOG for the code, then, in a dynamic session,
     * removal of the quote fields and the codeList fields. The US field list is used when
     * requestCodes holds "US", which only the US streaming path adds. Call it before setCode
     * changes the code, since it reads the current code and requestCodes.
     */
    public void removeRequest() {
        if (AppUtils.getAppStatus() != null) {
            AppUtils.getAppStatus().unRegCCOG(code);
        }
        if (AppUtils.isDynamicSession) {

            if(requestCodes!=null&&requestCodes.contains("US")){
                RequestCommand.removeQuoteRequestTcp(requestCodes, Arrays.asList(usStockFields),true);
            }else{
                RequestCommand.removeQuoteRequestTcp(requestCodes, quoteFields);
            }
            RequestCommand.removeQuoteRequestTcp(requestCodes, codeList);
        }
    }

    /**
     * Starts a fresh load for the current code. It clears the panel, decides streaming versus
     * snapshot through shouldUseRealtime (which also sets contentType), and then sets up the stock
     * trade and order-book feeds. initQuoteView and setCode must have run first.
     */
    public void sendRequest() {
        clear();
        requestCodes.clear();

        boolean canRealTime = shouldUseRealtime();
        // The streaming path hides the update-time line and subscribes over TCP, using the US
        // field list when the code is a US stock or index.
        if (canRealTime) {
            updateLayout.setVisibility(View.GONE);

            btnTitleView.setText(AppUtils.getString(StringRes.com_talrotia_realtime));
            updateTitleView.setText("");
            requestCodes.add(code);

            if (ChartDataHelper.isUSStockIndex(code)){
                requestCodes.add("US");
                RequestCommand.sendQuoteRequestTcp(requestCodes, Arrays.asList(usStockFields), requestType,true);
            }else{
                RequestCommand.sendQuoteRequestTcp(requestCodes, quoteFields, requestType);
            }

        } else {

            // The snapshot path shows the update-time line, with a title and caption that follow
            // contentType.
            updateLayout.setVisibility(View.VISIBLE);

            if ("content".equals(contentType)) {
                btnTitleView.setText(AppUtils.getString(StringRes.com_talrotia_realtime));
                updateTitleView.setText(AppUtils.getString(StringRes.com_talrotia_chart_update));
            } else if ("content_dl".equals(contentType)) {
                btnTitleView.setText(AppUtils.getString(StringRes.com_talrotia_dl));
                updateTitleView.setText(AppUtils.getString(StringRes.com_talrotia_chart_update_delay));
            }

            if (ChartDataHelper.isUSStockIndex(code)) {

                // timeData[1] is split on spaces. The first token, split on "/", is shown with its
                // first two parts swapped and joined by "-". The second token loses its last three
                // characters, and the third token is appended. Any shape mismatch falls back to
                // showing the raw text.
                RequestCommand.sendQuoteRequestBmp(new TimeCallback() {
                    @Override
                    public void handleTime(String[] timeData) {
                        if (timeData != null && timeData.length > 1) {
                            try {
                                String[] timeString = timeData[1].split(" ");
                                String[] date = timeString[0].split("/");
                                updateTimeView.setText(date[1] + "-" + date[0] + " " + timeString[1].substring(0, timeString[1].length() - 3) + " " + timeString[2]);
                            } catch (Exception e) {
                                e.printStackTrace();
                                updateTimeView.setText(timeData[1]);
                            }
                        }
                    }

                    @Override
                    public void errorResponse() {
                    }
                }, String.format(UrlConstants.usChartQuote, contentType), String.format("US,%s", code), "");
            } else {
                RequestCommand.send4CodesData(String.format(UrlConstants.chartQuote, contentType), code, new Handler(Looper.getMainLooper()) {
                    @Override
                    public void handleMessage(Message msg) {
                        // Only one message code is handled. A payload that is not exactly two
                        // strings is skipped, and only the text before the first comma of the
                        // second string is shown.
                        switch (msg.what) {
                            // update time of the quote snapshot
                            case 7859631:
                                String[] con = (String[]) msg.obj;
                                if (con.length != 2) break;
                                String updateTime = (con[1]).split(",")[0];
                                if (updateTimeView != null)
                                    updateTimeView.setText(updateTime);
                                break;
                        }
                    }
                }, "", false);
            }
        }
        // Reset on every request; only the stock branch below can set it again, through regCCOG.
        realtime = false;

        //对美股特殊处理
        if (ChartDataHelper.isUSStockIndex(code)) {
            titleLayout.setVisibility(View.GONE);
            //切换成quote页面
            selectTab(tabQuote);
            viewsList[1].setClickable(false);
        } else {
            if (chartType == ChartCommand.ReqTypeOfChart.Stock) {
                btnTitleView.setText(ConfigurationUtils.isHkQuoteTypeSs() ? AppUtils.getString(StringRes.com_talrotia_chart_summary_title) : AppUtils.getString(StringRes.com_talrotia_chart_summary_title_dl));
                currencyView.setText("");
                titleLayout.setVisibility(View.VISIBLE);

                // Restores the page the user had, since the US and non-stock branches force the
                // quote page.
                selectTab(selectedTab);
                codeList.clear();
                // For validity 0, the remark and the buy/sell bar swap visibility depending on
                // whether the stream is in use.
                if (codeValidity == 0) {
                    detailAdapter.setAShare(false);
                    buyAdapter.setAShare(false);
                    sellAdapter.setAShare(false);

                    if (canRealTime) {
                        remarkView.setVisibility(View.GONE);
                        updownLayout.setVisibility(View.VISIBLE);
                    } else {
                        remarkView.setVisibility(View.VISIBLE);
                        updownLayout.setVisibility(View.GONE);
                    }
                } else {
                    // other validities: regCCOG decides realtime (the A-share feed, which
                    // ChartFragment.setTCPData applies), which the title, the update line and the
                    // currency slot show as streaming (RT) or delayed (DL).
                    if (AppUtils.getAppStatus() != null) {
                        realtime = AppUtils.getAppStatus().regCCOG(code);
                    }
                    btnTitleView.setText(AppUtils.getString(realtime ? StringRes.com_talrotia_chart_summary_title : StringRes.com_talrotia_chart_summary_title_dl));
                    updateLayout.setVisibility(realtime ? View.GONE : View.VISIBLE);
                    currencyView.setText(realtime ? AppUtils.getString(StringRes.com_talrotia_RT) : AppUtils.getString(StringRes.com_talrotia_DL));
                    remarkView.setVisibility(View.VISIBLE);
                    updownLayout.setVisibility(View.GONE);
                    detailAdapter.setAShare(true);
                    buyAdapter.setAShare(true);
                    sellAdapter.setAShare(true);
                }
                refreshLabels();
                // When streaming, it subscribes to "88" and to the real field IDs for "82S1" for
                // the same codes. Otherwise it reloads the trade list from the newest page with a
                // null trade number.
                if (canRealTime) {
                    codeList.add("88");
                    List<String> fields = new ArrayList<String>();
                    fields.add("82S1");
                    codeList.addAll(AppUtils.reformToRealFieldID(fields, false, requestCodes));
                    RequestCommand.sendQuoteRequestTcp(requestCodes, codeList, requestType);
                } else {
                    transList.clear();
                    detailAdapter.setList(transList);
                    detailListView.setFooterViewVisibility(false);
                    requestTransRecords(null);
                }
                // Only stock charts let the second page be tapped to cycle pages.
                viewsList[1].setClickable(true);
            } else {
                titleLayout.setVisibility(View.GONE);
                //切换成quote页面
                selectTab(tabQuote);
                viewsList[1].setClickable(false);
            }
        }

    }

    /**
     * Returns whether the TCP stream should be used, and sets contentType for the snapshot path as
     * a side effect. It is true only for US codes with US type Ss, for stocks with validity 0 and
     * HK type Ss, for futures with HK type Ss plus the future right, and for other types outside
     * the CSI. and SZSE. prefixes with HK type Ss.
     */
    private boolean shouldUseRealtime() {
        if (code == null)
            return false;
        if (ChartDataHelper.isUSStockIndex(code)) {
            return resolveUsContent();
        }

        if (chartType == ChartCommand.ReqTypeOfChart.Stock) {
            // Stocks with a validity other than 0, 1 or 2 keep whatever contentType the previous
            // request left.
            if (codeValidity == 0) {
                return resolveHkContent();
            } else if (codeValidity == 1) {
                contentType = "content_dl";
            } else if (codeValidity == 2) {
                contentType = "content_dl";
            }
        } else if (chartType == ChartCommand.ReqTypeOfChart.Future) {
            if (ConfigurationUtils.isHkQuoteTypeSs() && LoginSessionManager.isFutureSsRight()) {
                return true;
            } else {
                if (ConfigurationUtils.isHkQuoteTypeBmp()) {
                    contentType = "content";
                } else {
                    contentType = "content_dl";
                }
            }
        } else {
            if (code.startsWith("CSI.")) {
                contentType = "content_dl";
            } else if (code.startsWith("SZSE.")) {
                contentType = "content_dl";
            } else {
                return resolveHkContent();
            }
        }
        return false;
    }

    /**
     * Applies palette colorId to every view. The same id also becomes the cached mode in
     * getChangeColors, which switches the change colours and arrow drawables. initQuoteView must
     * have run so the view arrays exist.
     */
    public void setColor(int colorId) {
        this.applyColorScheme(colorId);
        for (LibTransTextView textView : quoteViews) {
            textView.setTextColor(gridHeaderColor);
        }
        for (LibTransTextView textView : summaryViews) {
            textView.setTextColor(tableTextColorAll);
        }
        int lineColor = darkGrayPanel;
        chartRtLine.setBackgroundColor(lineColor);
        quoteLine.setBackgroundColor(lineColor);
        btnBg.setBackgroundColor(mSelectedTextColor);
        btnTitleView.setTextColor(mRSTextColor);

        AppUtils.handleHigh(nameHigh, StringRes.com_talrotia_fid_high, highView, highPrice, highTime, highValue, gridHeaderColor, tableTextColorAll);
        AppUtils.handleLow(nameLow, StringRes.com_talrotia_fid_low, lowView, lowPrice, lowTime, lowValue, gridHeaderColor, tableTextColorAll);
        // realtime keeps the labels that refreshLabels set, as applyChartFields does.
        if (realtime)
            refreshLabels();

        int[] temp = getChangeColors(changePerText, colorId);
        if (temp != null) {
            nominalView.setTextColor(temp[0]);
            arrow.setBackgroundResource(temp[1]);
            arrow.setVisibility(temp[2]);
        }
        // Re-applies the collapse arrow from the palette's arrow resources.
        if (!expanded) {
            titleImage.setImageResource(arrowDownRes);
        } else {
            titleImage.setImageResource(arrowUpRes);
        }
        refreshColors();
    }

    /**
     * Parses one non-US quote struct, and only the current code is used. It updates the cached
     * strings, the adapter prices and spreads, and the merged order-book and trade data. It then
     * records in returnData which fields changed, mostly as formatted text. In realtime, the
     * snapshot-only block is skipped.
     */
    public void setreturnData(String symbol, Map<String, Object> map, Map<String, Object> returnData) {

        // Stock changes for SH. and SZ. codes get 2 decimals and all other codes get 3.
        int upDownDigits = symbol.startsWith("SH.") || symbol.startsWith("SZ.") ? 2 : 3;
        if (symbol.equals(code)) {
            // A value such as "0.01|0.02" sets a buy spread of 0.01 and a sell spread of 0.02. A
            // split into any other count is ignored, and an empty value sets -1.0 on both.
            if (map.containsKey("86")) {
                String spread = (String) map.get("86");
                if (!TextUtils.isEmpty(spread)) {
                    String[] split = spread.split("[|]");
                    if (split != null && split.length == 2) {
                        buyAdapter.setSpread(StringUtil.parseDouble(split[0]));
                        sellAdapter.setSpread(StringUtil.parseDouble(split[1]));
                    }
                } else {
                    buyAdapter.setSpread(-1.0);
                    sellAdapter.setSpread(-1.0);
                }
            }
            if (map.containsKey("49")) {
                // Stored as NaN when the value is null, and passed to the adapters either way.
                prevClose = map.get("49") == null ? Double.NaN : StringUtil.parseDouble(map.get("49").toString());
                applyPrevClose();
                returnData.put("49", formatPrice(map.get("49"), chartType));
            }

            boolean needCalculate = false;

            if (!realtime) {
                if (map.containsKey("53")) {
                    // The value must be a Double; null becomes -1.0 before it reaches the adapter.
                    Double price = (Double) map.get("53");
                    double val = price == null ? -1.0 : price.doubleValue();
                    buyAdapter.setOriginalPrice(val);
                }
                if (map.containsKey("52")) {
                    Double price = (Double) map.get("52");
                    double val = price != null ? price.doubleValue() : -1.0;
                    sellAdapter.setOriginalPrice(val);
                }
                if (map.containsKey("85")) {
                    currencyCode = AppUtils.getCurrencyFromMap(map, "85");
                    returnData.put("85", currencyCode);
                }

                if (map.containsKey("34")) {
                    nominalPrice = formatPrice(map.get("34"), chartType);
                    // An empty price falls back to the close text, so "" with a close of "10.20"
                    // shows "10.20". closeView still holds the text painted by the previous
                    // update, because this call's "49" is only shown later in applyQuoteMap.
                    if (chartType == ChartCommand.ReqTypeOfChart.Stock || codeValidity == 0) {
                        nominalPrice = getNominalText(nominalPrice, closeView.getText());
                    }
                    returnData.put("34", nominalPrice);
                }
                if (map.containsKey("36")) {
                    changePerText = StringUtil.formatChgPer(map.get("36"), 2, true, false);
                    returnData.put("36", changePerText);
                }
                if (map.containsKey("40")) {
                    String chg = null;
                    if (chartType == ChartCommand.ReqTypeOfChart.Future) {
                        chg = formatPrice(map.get("40"), chartType);
                    } else if (chartType == ChartCommand.ReqTypeOfChart.Index) {
                        chg = StringUtil.formateChg(map.get("40"), 2, false);
                    } else {
                        chg = StringUtil.formateChg(map.get("40"), upDownDigits, false);
                    }
                    if (!TextUtils.isEmpty(chg)) {
                        // A positive change gains a plus sign, so 0.05 becomes "+0.05"; zero and
                        // negative values stay unchanged.
                        if (Double.parseDouble(chg) > 0) {
                            chg = "+" + chg;
                        }
                    }
                    returnData.put("40", chg);
                }

                if (map.containsKey("37")) {
                    // The value must be a Long, or the cast throws ClassCastException. The same
                    // holds for non-future turnover below.
                    volumeText = StringUtil.formatToKBM((Long) map.get("37"), 2);

                }
                if (map.containsKey("38")) {
                    if (chartType.equals(ChartCommand.ReqTypeOfChart.Future)) {
                        // Future turnover is shown as a whole number, while other types use the
                        // K/M/B short form.
                        turnoverText = StringUtil.formatRoundNumber(map.get("38"), 0);
                    } else {
                        turnoverText = StringUtil.formatToKBM((Long) map.get("38"), 2);
                    }

                }

                if (map.containsKey("41")) {
                    highPrice = formatPrice(map.get("41"), chartType);
                    highView.setText(highPrice);
                    needCalculate = true;
                }

                if (map.containsKey("42")) {
                    lowPrice = formatPrice(map.get("42"), chartType);
                    lowView.setText(lowPrice);
                    needCalculate = true;
                }
            }

            if (map.containsKey("409")) {
                returnData.put("409", map.get("409") == null ? "" : map.get("409").toString());
            }
            if (map.containsKey("39")) {
                tradesText = StringUtil.formatRoundNumber(map.get("39"), 0);

            }

            if (map.containsKey("9")) {
                highValue = formatPrice(map.get("9"), chartType);
                needCalculate = true;
            }
            if (map.containsKey("10")) {
                lowValue = formatPrice(map.get("10"), chartType);
                needCalculate = true;
            }

            if (map.containsKey("11")) {
                highTime = AppUtils.getStringFromMap(map, "11");
                needCalculate = true;
            }

            if (map.containsKey("12")) {
                lowTime = AppUtils.getStringFromMap(map, "12");
                needCalculate = true;
            }

            if (map.containsKey("54")) {
                returnData.put("54", formatPrice(map.get("54"), chartType));
            }

            if (needCalculate)
                returnData.put("isNeedCalulate", true);

            if (chartType == ChartCommand.ReqTypeOfChart.Stock)   //股票
            {
                if (map.containsKey("82S1")) {
                    if (map.get("82S1") != null && map.get("82S1") instanceof TransactionQueue) {
                        TransactionQueue tq = (TransactionQueue) map.get("82S1");
                        if (tq != null && tq.getTransQueueStruct() != null) {
                            Vector<TransRecord> list = tq.getTransQueueStruct();
                            if (list != null && list.size() > 0) {
                                TransRecord lastTrans = null;
                                if (transList != null && transList.size() > 0) {
                                    lastTrans = transList.get(transList.size() - 1);
                                }
                                // Example: the shown list ends at trade 120 and the update holds
                                // 115 to 125. The backward scan collects 125 down to 121, stops at
                                // 120, and the records are appended in ascending order. If nothing
                                // is shown yet, or the update starts above 120, it is appended
                                // whole and the footer follows the oldest number.
                                if (lastTrans != null && StringUtil.parseToInt(lastTrans.getTransNo()) >= StringUtil.parseToInt(list.get(0).getTransNo())) {
                                    // append only the records newer than the last one shown
                                    List<TransRecord> tempList = new ArrayList<TransRecord>();
                                    for (int i = list.size() - 1; i >= 0 && StringUtil.parseToInt(list.get(i).getTransNo()) > StringUtil.parseToInt(lastTrans.getTransNo()); i--) {
                                        tempList.add(list.get(i));
                                    }
                                    for (int i = tempList.size() - 1; i >= 0; i--) {
                                        transList.add(tempList.get(i));
                                    }
                                } else {
                                    transList.addAll(list);
                                    if (transList != null && transList.size() > 0 && StringUtil.parseToInt(transList.get(0).getTransNo()) <= 1) {
                                        detailListView.setFooterViewVisibility(false);
                                    } else {
                                        detailListView.setFooterViewVisibility(true);
                                    }
                                }
                                // Marks the newest record only when the update extended an
                                // existing list; a first fill marks nothing.
                                if (lastTrans != null && transList != null && transList.size() > 0) {
                                    transList.get(transList.size() - 1).setLasted(true);
                                }
                            }
                        }
                    }
                    // Added even when no record changed, so applyQuoteMap re-sets the adapter list
                    // each time "82S1" arrives.
                    returnData.put("82S1", transList);
                }
                if (map.containsKey("88")) {
                    returnData.put("88", bidAskStruct = (PricePercent) map.get("88"));
                }

                // For validity 0, depths 0 to 9 present in the update are merged into bidAskMap.
                // The "" entry only tells applyQuoteMap to refresh the adapters.
                if (codeValidity == 0 && map.containsKey("241") && map.get("241") != null && map.get("241") instanceof SpreadMap) {
                    SpreadMap spMap = (SpreadMap) map.get("241");
                    for (int i = 0; i < 10; i++) {
                        if (spMap.containKey(i))
                            mergeBidAsk(i, spMap.getStruct(i), bidAskMap);
                    }
                    returnData.put("241", "");
                }

                if ((codeValidity == 1 || codeValidity == 2) && map.containsKey("318") && map.get("318") != null
                        && map.get("318") instanceof SpreadMap) {
                    SpreadMap spMap = (SpreadMap) map.get("318");
                    for (int i = 0; i < 10; i++) {
                        if (spMap.containKey(i))
                            mergeBidAsk(i, spMap.getStruct(i), bidAskMapAlt);
                    }
                    returnData.put("318", "");
                }
            }

        }
    }

    /**
     * Handles US quotes straight on the views instead of through returnData. The "US" market entry
     * only updates the trade-status text. Entries for the current code set price, change, high and
     * low, and the summary slots.
     */
    public void setreturnDataUS(String symbol, Map<String, Object> map, Map<String, Object> returnData) {
        if ("US".equals(symbol)) {
            if (map.containsKey("302")) {
                final String tradeStatus = (String) map.get("302");
                if (tradeStatusView != null) {
                    // Posted to the status view's queue, so the text is set when that runnable
                    // runs rather than during this call.
                    tradeStatusView.post(new Runnable() {
                        @Override
                        public void run() {
                            String statusStr = AppUtils.getString(StringRes.com_talrotia_tip_trade_status_UNKNOWN);
                            if (!TextUtils.isEmpty(tradeStatus)) {
                                // Each of the five known letters picks its status string. An empty
                                // value or any other letter keeps the unknown status.
                                switch (tradeStatus) {
                                    case "O":
                                        statusStr = AppUtils.getString(StringRes.com_talrotia_tip_trade_status_O);
                                        break;
                                    case "P":
                                        statusStr = AppUtils.getString(StringRes.com_talrotia_tip_trade_status_P);
                                        break;
                                    case "R":
                                        statusStr = AppUtils.getString(StringRes.com_talrotia_tip_trade_status_R);
                                        break;
                                    case "N":
                                        statusStr = AppUtils.getString(StringRes.com_talrotia_tip_trade_status_N);
                                        break;
                                    case "C":
                                        statusStr = AppUtils.getString(StringRes.com_talrotia_tip_trade_status_C);
                                        break;
                                }
                            }
                            tradeStatusView.setText(statusStr);
                        }
                    });
                }
            }
        }


        if (symbol.equals(code)) {
            if (map.containsKey("85")) {
                currencyView.setText(AppUtils.getCurrencyFromMap(map, "85"));
            }
            if (map.containsKey("49")) {
                closeView.setText(AppUtils.formatUsQuotePrice(map.get("49")));
            }
            if (map.containsKey("34")) {
                nominalPrice = AppUtils.formatUsQuotePrice(map.get("34"));
                if (chartType == ChartCommand.ReqTypeOfChart.Stock || codeValidity == 0) {
                    nominalView.setText(getNominalText(nominalPrice, closeView.getText()));
                } else {
                    nominalView.setText(nominalPrice);
                }
                // An empty price also clears a non-empty close text.
                if (TextUtils.isEmpty(nominalPrice) && !TextUtils.isEmpty(closeView.getText())) {
                    closeView.setText("");
                }
            }
            if (map.containsKey("36")) {
                changePerText = StringUtil.formatChgPer(map.get("36"), 2, true, false);
                int[] temp = getChangeColors(changePerText, colorMode);
                if (temp != null) {
                    nominalView.setTextColor(temp[0]);
                    arrow.setBackgroundResource(temp[1]);
                    arrow.setVisibility(temp[2]);
                }
                chgPerView.setText(changePerText);
            }
            if (map.containsKey("38")) {
                turnoverText = StringUtil.formatToKBMVolume((Long) map.get("38"), 2);
            }
            if (map.containsKey("40")) {
                String change = null;
                if (chartType == ChartCommand.ReqTypeOfChart.Index) {
                    change = StringUtil.formateChg(map.get("40"), 2, false);
                    if (!TextUtils.isEmpty(change)) {
                        if (Double.parseDouble(change) > 0) {
                            change = "+" + change;
                        }
                    }
                } else {
                    change = AppUtils.formatUsQuoteChg(map.get("40"));
                }
                chgView.setText(change);
            }
            boolean needCalulate = false;
            if (map.containsKey("9")) {
                highValue = AppUtils.formatUsPrice(map.get("9"));
                needCalulate = true;
            }
            if (map.containsKey("10")) {
                lowValue = AppUtils.formatUsPrice(map.get("10"));
                needCalulate = true;
            }
            if (map.containsKey("11")) {
                highTime = AppUtils.getStringFromMap(map, "11");
                needCalulate = true;
            }
            if (map.containsKey("12")) {
                lowTime = AppUtils.getStringFromMap(map, "12");
                needCalulate = true;
            }
            if (map.containsKey("41")) {
                highPrice = AppUtils.formatUsQuotePrice(map.get("41"));
                highView.setText(highPrice);
                needCalulate = true;
            }
            if (map.containsKey("42")) {
                lowPrice = AppUtils.formatUsQuotePrice(map.get("42"));
                lowView.setText(lowPrice);
                needCalulate = true;
            }

            if (map.containsKey("54")) {
                openView.setText(AppUtils.formatUsQuotePrice(map.get("54")));
            }

            if (needCalulate) {
                if (!TextUtils.isEmpty(highPrice)) {
                    AppUtils.handleHigh(nameHigh, StringRes.com_talrotia_fid_high, highView, highPrice, highTime, highValue, gridHeaderColor, tableTextColorAll);
                } else {
                    highView.setTextColor(tableTextColorAll);
                    nameHigh.setTextColor(gridHeaderColor);
                    nameHigh.setText(AppUtils.getString(StringRes.com_talrotia_fid_high));
                }
                if (!TextUtils.isEmpty(lowPrice)) {
                    AppUtils.handleLow(nameLow, StringRes.com_talrotia_fid_low, lowView, lowPrice, lowTime, lowValue, gridHeaderColor, tableTextColorAll);
                } else {
                    lowView.setTextColor(tableTextColorAll);
                    nameLow.setTextColor(gridHeaderColor);
                    nameLow.setText(AppUtils.getString(StringRes.com_talrotia_fid_low));
                }
            }
            // volumeText and tradesText are not set by this method, so they show whatever earlier
            // updates cached.
            if (chartType == ChartCommand.ReqTypeOfChart.Stock) {
                valueViews[0].setTextColor(tableTextColorAll);
                nameViews[0].setTextColor(gridHeaderColor);
                valueViews[0].setText(volumeText);
                valueViews[1].setText(turnoverText);
                valueViews[2].setText(tradesText);
            } else if (chartType == ChartCommand.ReqTypeOfChart.Index) {
                valueViews[0].setTextColor(tableTextColorAll);
                nameViews[0].setTextColor(gridHeaderColor);
                valueViews[0].setText(highValue);
                valueViews[1].setText(lowValue);
            }

        }
    }

    /**
     * Returns the price, or the close text when the price is empty. A null close gives "", so ("",
     * "10.20") returns "10.20" and ("", null) returns "".
     */
    public static String getNominalText(String nominalPrice, String closePrice){
        if(TextUtils.isEmpty(nominalPrice)){
            return closePrice == null?"": closePrice;
        }
        return nominalPrice;
    }

    /**
     * Only stores the painter in the package-visible chart field.
     */
    public void setChart(ChartPainter chart) {
        this.chart = chart;
    }
}
