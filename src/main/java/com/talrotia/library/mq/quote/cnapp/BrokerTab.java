/*
 * Builds and drives a quote panel that shows either a multi-level order book with broker queues or
 * a single best bid/ask row, picking the mode by whether the stock code is numeric. updateCode
 * sets the mode, switches which sub-layouts are visible and chooses the key under which the
 * bid/ask percentage arrives. Updates arrive in two stages: setReturnData merges raw fields into
 * shared state (level map, broker rows, base prices) and records the changed keys in a change map,
 * then setValue reads that map and pushes the data into adapters and text views. clearAll resets
 * the shared state, and the two inner adapters render levels and queue rows, grouping refreshes
 * that come within 500 ms of each other.
 */
package com.talrotia.library.mq.quote.cnapp;

import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.talrotia.centaline.android.R;
import com.talrotia.library.android.util.AppUiHelper;
import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.android.util.ConfigurationUtils;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.MyListView;
import com.talrotia.library.components.NumberPickerPopup;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.external.utils.SettingLibHelper;
import com.talrotia.library.mq.bs.codelist.BSStockListUtil;

import app.chart2.BidAskUtils;
import app.broker.model.BrokerInfo;
import app.broker.BrokerCodeUtil;
import app.marketdata.MarketDataStore;
import app.util.NumberDisplay;
import app.market.data.BidAskPercent;
import app.market.data.BrokerList;
import app.market.data.BrokerMap;
import app.market.data.OrderBookLevel;
import app.market.data.SpreadMap;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BrokerTab {
    /**
     * Marker put into the change map when the broker rows were rebuilt; only its presence matters,
     * and setValue checks for it before copying the rows into the queue adapters.
     */
    private static final String BROKER_CHANGED = "adapter";
    /**
     * Order-book levels keyed by level index, where 0 is the best level. Entries are merged field
     * by field across updates, and the same map is copied into both level adapters.
     */
    private Map<Integer, OrderBookLevel> spreadStructs = new HashMap<Integer, OrderBookLevel>();
    /**
     * Each entry is a broker line ("code name"), a single-space blank row, or a level heading
     * ending in "|titleTag" that BrokerQueueAdapter strips and colours.
     */
    private List<String> bidRows = new ArrayList<>();
    private List<String> askRows = new ArrayList<>();
    private String stockCode;
    private String spreadCode;

    /**
     * -1 means unknown; priceColor leaves the default colour whenever its compare value is -1.
     */
    private double prevClose = -1;
    /**
     * Price text formatted to three decimals in setReturnData, used by buildBrokerRows as the base
     * for spread price lookups; null after clearAll.
     */
    private String bidOriginalPrice;
    private String askOriginalPrice;

    /**
     * Starts at -1, so the first updateCode always counts as a mode change and sets up the layout.
     */
    private int tabMode = -1; //0=HK (numeric code), 1=A-share
    private boolean tabChanged;
    /**
     * Set from BSStockListUtil.isCCOG for each code. In non-numeric mode it diverts best-price
     * updates away from setReturnData and setValue, and setReturnDataCCOG becomes the path that
     * fills the row.
     */
    private boolean ccogMode = false;
    /**
     * "87" in numeric mode and "158" otherwise; a BidAskPercent found under this key feeds the
     * percentage bar.
     */
    private String mainDataKey;
    /**
     * appendSpreadRows stops starting new levels once a row list holds more than this many
     * entries.
     */
    private final int maxDepth = 40; // number of broker rows

    private View rootView;

    // bid/ask percentage
    private ViewGroup percentLayout;
    private View askPercentBar;
    private View bidPercentBar;
    private TransTextView bidPercentText;
    private TransTextView askPercentText;

    // HK row
    private ViewGroup hkRow;

    // broker header row (Bid | Ask split)
    private ViewGroup brokerHeader;

    // A-share price row (bid price/volume, ask price/volume)
    private ViewGroup aRow;
    private TransTextView bidPriceText;
    private TransTextView bidVolumeText;
    private TransTextView askPriceText;
    private TransTextView askVolumeText;

    // queue titles and ask field
    private TransTextView bidQueueTitle;
    private TransTextView askQueueTitle;
    private ViewGroup askFieldLayout;

    // bid/ask level lists
    private MyListView bidListView;
    private MyListView askListView;
    private BidAskAdapter bidAdapter;
    private BidAskAdapter askAdapter;
    /**
     * Broker arrays, already resolved to display names, per spread number; null after clearAll and
     * recreated on the next broker map.
     */
    private Map<Integer, String[]> bidBrokers;
    private Map<Integer, String[]> askBrokers;

    // queue data lists
    private ViewGroup queueLayout;
    private BrokerQueueAdapter bidQueueAdapter;
    private BrokerQueueAdapter askQueueAdapter;

    // number selectors
    public NumberPickerPopup bidNumSelector;
    public NumberPickerPopup askNumSelector;
    /**
     * Read once here from configuration; when true, numeric mode hides the level-count selector,
     * the broker header and the queue lists.
     */
    private boolean hkMobileSs = true;

    /**
     * Generate view
     */
    BrokerTab() {
        // All views are inflated against the main activity and looked up once; the fields keep
        // these references for the tab's lifetime.
        LayoutInflater inflater = LayoutInflater.from(AppUtils.mainActivity);
        rootView = inflater.inflate(R.layout.com_talrotia_a_stock_tab_broker, null);

        // init view references
        percentLayout = (ViewGroup) rootView.findViewById(R.id.ln_percent);
        AppUtils.reSizeView(percentLayout, 0, 20);

        hkRow = (LinearLayout) rootView.findViewById(R.id.one_row_hk);

        AppUtils.reSizeView(rootView.findViewById(R.id.bidask_header), 0, 25);
        brokerHeader = (LinearLayout) rootView.findViewById(R.id.broker_header);
        AppUtils.reSizeView(brokerHeader, 0, 25);

        bidPercentBar = rootView.findViewById(R.id.bid_percent_bar);
        askPercentBar = rootView.findViewById(R.id.ask_percent_bar);
        bidPercentText = rootView.findViewById(R.id.bid_percent_txt);
        askPercentText = rootView.findViewById(R.id.ask_percent_txt);

        aRow = (LinearLayout) rootView.findViewById(R.id.one_row_a);
        bidPriceText = rootView.findViewById(R.id.bid_price);
        bidVolumeText = rootView.findViewById(R.id.bid_volume);
        askPriceText = rootView.findViewById(R.id.ask_price);
        askVolumeText = rootView.findViewById(R.id.ask_volume);


        View bal = rootView.findViewById(R.id.bid_a_ll);
        View aal = rootView.findViewById(R.id.ask_a_ll);
        // Tapping the best-bid area opens a buy ("B") order window at the price parsed back from
        // the text currently shown, for the current stock code.
        bal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                QuoteHelper.openNewOrderWindow(
                        "B",
                        StringUtil.parseDouble(bidPriceText.getText()),
                        stockCode);
            }
        });
        aal.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                QuoteHelper.openNewOrderWindow(
                        "S",
                        StringUtil.parseDouble(askPriceText.getText()),
                        stockCode);
            }
        });

        bidQueueTitle = (TransTextView) rootView.findViewById(R.id.bid_text);
        askQueueTitle = (TransTextView) rootView.findViewById(R.id.ask_text);
        askFieldLayout = (ViewGroup) rootView.findViewById(R.id.ask_field_ll);

        bidListView = (MyListView) rootView.findViewById(R.id.bid_list);
        askListView = (MyListView) rootView.findViewById(R.id.ask_list);
        // true makes the adapter read the bid side of each level; false reads the ask side.
        bidAdapter = new BidAskAdapter(true);
        bidListView.setAdapter(bidAdapter);
        askAdapter = new BidAskAdapter(false);
        askListView.setAdapter(askAdapter);
        bidListView.setFocusable(false);
        askListView.setFocusable(false);


        queueLayout = (LinearLayout) rootView.findViewById(R.id.listview_layout);
        ListView bidQueueList = (MyListView) rootView.findViewById(R.id.quote_broker_queuebid);
        ListView askQueueList = (MyListView) rootView.findViewById(R.id.quote_broker_queueask);
        bidQueueList.setFocusable(false);
        askQueueList.setFocusable(false);
        bidQueueAdapter = new BrokerQueueAdapter(R.attr.com_talrotia_quote_buy_text);
        askQueueAdapter = new BrokerQueueAdapter(R.attr.com_talrotia_quote_sell_text);

        // init number selectors
        hkMobileSs = ConfigurationUtils.isHkQuoteTypeMobileSs();
        // Choosing a count sets both level adapters together, so bid and ask lists always show the
        // same number of rows; choosing 1 also switches them to the larger text size.
        bidNumSelector = new NumberPickerPopup((TransTextView) rootView.findViewById(R.id.num_1), new int[]{1, 5, 10}, new NumberPickerPopup.NumberSelectListener() {
            public void onClick(int number) {
                bidAdapter.setMax(number);
                askAdapter.setMax(number);
            }
        });
        // The index points into the options array above: 0 picks 1 row and 1 picks 5 rows.
        bidNumSelector.setSelect(hkMobileSs ? 0 : 1);
        bidNumSelector.setVisibility(hkMobileSs ? View.GONE : View.VISIBLE);
        askNumSelector = new NumberPickerPopup((TransTextView) rootView.findViewById(R.id.num_2), new int[]{5, 10, 40}, new NumberPickerPopup.NumberSelectListener() {
            public void onClick(int number) {
                bidQueueAdapter.setMax(number);
                askQueueAdapter.setMax(number);
            }
        });
        // Index 0 picks 5 queue rows.
        askNumSelector.setSelect(0);

        bidQueueList.setAdapter(bidQueueAdapter);
        askQueueList.setAdapter(askQueueAdapter);
    }

    /**
     * Rewrites the array in place, replacing each numeric entry with its formatted code, a space
     * and the broker name in the current language (traditional, simplified, otherwise English).
     * Non-numeric entries are left as they are and null input returns null. When no broker info is
     * found the entry becomes the code followed by a trailing space, which the queue adapter later
     * trims.
     */
    private String[] appendBrokerNames(String[] brokers) {
        if (brokers == null)
            return null;
        String name = "";
        for (int i = 0; i < brokers.length; i++) {
            String code = brokers[i];
            if (!StringUtil.isNumeric(code))
                continue;
            // Reset for each entry so a name from an earlier broker is never carried into an entry
            // whose broker info is missing.
            name = "";
            code = BrokerCodeUtil.formatBrokerCode(code);
            BrokerInfo bi = MarketDataStore.getBrokerName(code, false);
            if (bi != null) {
                if (SettingLibHelper.checkLan(SettingLibHelper.TC))
                    name = bi.getTcName();
                else if (SettingLibHelper.checkLan(SettingLibHelper.SC))
                    name = bi.getScName();
                else
                    name = bi.getEngName();
                // A missing or empty name in the chosen language falls back to the English name.
                if (name == null || name.equals(""))
                    name = bi.getEngName();
            }
            brokers[i] = code + " " + name;
        }
        return brokers;
    }

    /**
     * Starts from the theme's default text colour (white if the attribute is unset), then uses the
     * up colour when the parsed text is above compare and the down colour when below. Equal
     * values, empty text or a compare of -1 keep the default. Example: text "10.50" against 10.40
     * gives the up colour. The theme attribute is read again on every call.
     */
    private static int priceColor(String text, double compare) {
        TypedArray a = AppUtils.mainActivity.obtainStyledAttributes(new int[]{R.attr.com_talrotia_txt01});
        int c = a.getColor(0, Color.WHITE);
        a.recycle();
        if (!TextUtils.isEmpty(text) && compare != -1) {
            double val = StringUtil.parseDouble(text);
            if (val > compare) {
                c = AppUtils.getColorByUpDown(true);
            } else if (val < compare) {
                c = AppUtils.getColorByUpDown(false);
            }
        }
        return c;
    }

    /**
     * The suffix is appended only for CCOG codes. updateCode calls this on every code change, so
     * the titles follow the current code.
     */
    private void updateQueueTitles() {
        String rt = ccogMode ? AuxiliaryUtil.getString(R.string.com_talrotia_fid_rt_suffix) : "";
        bidQueueTitle.setText(AuxiliaryUtil.getString(R.string.com_talrotia_fid_bid_queue) + rt);
        askQueueTitle.setText(AuxiliaryUtil.getString(R.string.com_talrotia_fid_ask_queue) + rt);
    }

    /**
     * The two bars share the row by layout weight, so weights 0.6 and 0.4 split it 60/40. Labels
     * use the "0%" pattern, so 0.6 shows as "60%". When both weights are zero, including null
     * input, both labels are blanked to a single space.
     */
    private void updatePercentBar(BidAskPercent percent) {
        float bidW = 0, askW = 0;
        if (percent != null) {
            bidW = percent.getBidPer().floatValue();
            askW = percent.getAskPer().floatValue();
        }

        // Width 0 with height -1 (match parent) lets the weight alone decide each bar's share.
        bidPercentBar.setLayoutParams(new LinearLayout.LayoutParams(0, -1, bidW));
        askPercentBar.setLayoutParams(new LinearLayout.LayoutParams(0, -1, askW));

        if (bidW > 0 || askW > 0) {
            DecimalFormat df = new DecimalFormat("0%");
            String bidStr = df.format(bidW);
            String askStr = df.format(askW);
            bidPercentText.setText(" " + bidStr);
            askPercentText.setText(askStr + " ");
        } else {
            askPercentText.setText(" ");
            bidPercentText.setText(" ");
        }
    }

    /**
     * Used by setValue in non-numeric mode and directly by setReturnDataCCOG. "49" updates
     * prevClose first so the colours below compare against the new value. "318" only signals a
     * change; the prices and volumes come from level 0 of spreadStructs, which the caller has
     * already merged. A volume is written only when present, so otherwise the earlier volume text
     * stays.
     */
    private void updateBidAskPrice(HashMap<String, Object> spreadData) {
        if (spreadData.containsKey("49")) {
            prevClose = StringUtil.parseDouble(spreadData.get("49").toString());
        }
        if (spreadData.containsKey("318")) {
            OrderBookLevel obl = spreadStructs.get(0);
            if (obl != null) {
                String bidPrice = StringUtil.formatStockNominal(obl.getBidPrice(), 2);
                bidPriceText.setText(bidPrice);
                bidPriceText.setTextColor(priceColor(bidPrice, prevClose));
                if (obl.getBidVolume() != null) {
                    bidVolumeText.setText(NumberDisplay.getNumberOfShareDisplay(obl.getBidVolume()));
                }
                String askPrice = StringUtil.formatStockNominal(obl.getAskPrice(), 2);
                askPriceText.setText(askPrice);
                askPriceText.setTextColor(priceColor(askPrice, prevClose));
                if (obl.getAskVolume() != null) {
                    askVolumeText.setText(NumberDisplay.getNumberOfShareDisplay(obl.getAskVolume()));
                }
            }
        }
    }

    /**
     * For a known index, each non-null field of the incoming level overwrites the stored one, so
     * partial updates keep earlier values; the spread number is not copied. An unknown index
     * stores the incoming object itself, or an empty level for null, so later merges change that
     * same object.
     */
    private void mergeSpreadStruct(int index, OrderBookLevel struct) {
        OrderBookLevel obl = spreadStructs.get(index);
        if (obl != null) {
            // merge
            if (struct == null)
                return;
            if (struct.getAskNumber() != null)
                obl.setAskNumber(struct.getAskNumber());
            if (struct.getBidNumber() != null)
                obl.setBidNumber(struct.getBidNumber());
            if (struct.getAskPrice() != null)
                obl.setAskPrice(struct.getAskPrice());
            if (struct.getBidPrice() != null)
                obl.setBidPrice(struct.getBidPrice());
            if (struct.getAskVolume() != null)
                obl.setAskVolume(struct.getAskVolume());
            if (struct.getBidVolume() != null)
                obl.setBidVolume(struct.getBidVolume());
        } else {
            spreadStructs.put(index, struct == null ? new OrderBookLevel() : struct);
        }
    }

    private void buildBrokerRows(BrokerMap brokerMap) {
        // These maps are only added to until clearAll resets them. A spread level from an earlier
        // broker map stays until a later map carries the same spread number.
        if (bidBrokers == null) bidBrokers = new HashMap<>();
        if (askBrokers == null) askBrokers = new HashMap<>();
        // Each spread number's entry is cast to BrokerList, and its bid and ask broker arrays are
        // resolved to names before storing, replacing any earlier arrays for that number.
        for (int spreadNo : brokerMap.getMap().keySet()) {
            String[] bidBroker = appendBrokerNames(((BrokerList) brokerMap.getMap().get(spreadNo)).getBidBrokers());
            String[] askBroker = appendBrokerNames(((BrokerList) brokerMap.getMap().get(spreadNo)).getAskBrokers());
            bidBrokers.put(spreadNo, bidBroker);
            askBrokers.put(spreadNo, askBroker);
        }
        // These limits set the highest spread number written for each side.
        int askLim = brokerMap.getAskLim();
        int bidLim = brokerMap.getBidLim();
        // The stored base price is parsed with Double.valueOf, with 0 as the base when none is
        // stored; the bid side passes "-" so its lookups use negative offsets.
        appendSpreadRows(bidBrokers, bidRows, bidLim, "-", bidOriginalPrice == null || bidOriginalPrice.equals("") ? 0 : Double.valueOf(bidOriginalPrice.equals("") ? "0" : bidOriginalPrice));
        appendSpreadRows(askBrokers, askRows, askLim, "+", askOriginalPrice == null || askOriginalPrice.equals("") ? 0 : Double.valueOf(askOriginalPrice.equals("") ? "0" : askOriginalPrice));
    }

    /**
     * Walks spread numbers 0 to lim inclusive. Level 0 adds its brokers with no heading, or one
     * blank row if absent. Each higher level adds a heading made of the sign, the number, "s", two
     * spaces, the looked-up price (empty when the lookup returns null) and "|titleTag", followed
     * by that level's brokers or one blank row. Example: sign "-" and i = 2 look up offset -2 and
     * give a heading starting "-2s  ".
     */
    private void appendSpreadRows(Map<Integer, String[]> brokers, List<String> rows, int lim, String sign, Double price) {
        String priceStr = "";
        for (int i = 0; i <= lim; i++) {
            // Checked before each level, so the last level added can push the list past maxDepth;
            // a new level starts only while the size is at most 40.
            if (rows.size() > maxDepth) return;
            if (brokers.get(i) != null) {
                if (i == 0)
                    rows.addAll(Arrays.asList(brokers.get(i)));
                else {
                    priceStr = "";
                    int sgn = sign.equals("-") ? -i : i;
                    if (MarketDataStore.getSpreadPrice(spreadCode, price, sgn) != null)
                        priceStr = StringUtil.formatRoundNumber(MarketDataStore.getSpreadPrice(spreadCode, price, sgn), 3);
                    rows.add(sign + i + "s  " + priceStr + "|titleTag");
                    if (brokers.get(i) != null)
                        rows.addAll(Arrays.asList(brokers.get(i)));
                }
            } else {
                if (i == 0)
                    rows.add(" ");
                else {
                    priceStr = "";
                    int sgn = sign.equals("-") ? -i : i;
                    if (MarketDataStore.getSpreadPrice(spreadCode, price, sgn) != null)
                        priceStr = StringUtil.formatRoundNumber(MarketDataStore.getSpreadPrice(spreadCode, price, sgn), 3);
                    rows.add(sign + i + "s  " + priceStr + "|titleTag");
                    rows.add(" ");
                }
            }
        }
    }

    /**
     * Resets per-code state before new data arrives. The broker maps are nulled under the same
     * lock that setReturnData and setValue use, so the next broker map starts from empty.
     * spreadStructs is cleared in place, keeping the same map object. Only the widgets of the
     * current mode are blanked: the best row in non-numeric mode, or in numeric mode the emptied
     * lists and level map pushed into the adapters plus a reset percentage bar. prevClose goes
     * back to -1 last, so later colouring has no reference until a new close arrives.
     */
    public void clearAll() {
        askOriginalPrice = null;
        bidOriginalPrice = null;
        synchronized (this) {
            bidBrokers = null;
            askBrokers = null;
        }
        spreadStructs.clear();
        if (tabMode == 1) {
            bidPriceText.setText("");
            bidVolumeText.setText("");
            askPriceText.setText("");
            askVolumeText.setText("");
        } else if (tabMode == 0) {
            askRows.clear();
            bidRows.clear();
            askQueueAdapter.setList(askRows);
            bidQueueAdapter.setList(bidRows);
            bidAdapter.clearOtherData();
            askAdapter.clearOtherData();
            bidAdapter.setBidAskMap(spreadStructs);
            askAdapter.setBidAskMap(spreadStructs);
            updatePercentBar(null);
        }
        prevClose = -1;
    }

    /**
     * Closes both count-selector popups.
     */
    public void dismiss() {
        bidNumSelector.dismiss();
        askNumSelector.dismiss();
    }

    /**
     * First stage of an update: copies fields from re into tab state and records in changeMap what
     * setValue must apply. In numeric mode "49" is passed on at three decimals, "53" and "52"
     * become the bid and ask base prices (also given to the level adapters), "201" sets the spread
     * code, "83" rebuilds broker rows and the bid/ask key merges levels. Outside numeric mode and
     * CCOG, "49" is passed on at two decimals and "318" merges level 0. A BidAskPercent under
     * mainDataKey is passed on in every mode.
     */
    public void setReturnData(Map<String, Object> re, Map<String, Object> changeMap) {
        if (tabMode == 0) {
            if (re.containsKey("49")) {
                changeMap.put("49", StringUtil.formatStockNominal(re.get("49"), 3));
            }
            if (re.containsKey("53")) {
                bidOriginalPrice = StringUtil.formatStockNominal(re.get("53"), 3);
                bidAdapter.setOriginalPrice(StringUtil.parseDouble(bidOriginalPrice));
                changeMap.put("53", bidOriginalPrice);
            }
            if (re.containsKey("52")) {
                askOriginalPrice = StringUtil.formatStockNominal(re.get("52"), 3);
                askAdapter.setOriginalPrice(StringUtil.parseDouble(askOriginalPrice));
                changeMap.put("52", askOriginalPrice);
            }
            if (re.containsKey("201"))
                spreadCode = re.get("201") == null ? "" : (String) re.get("201");

            // Rows are cleared even when the value is not a BrokerMap, and the marker is still
            // recorded, so the queues then show empty.
            if (re.containsKey("83")) {
                // Row lists are changed under this lock while setValue copies them under the same
                // lock, so a copy never sees a half-built list.
                synchronized (this) {
                    bidRows.clear();
                    askRows.clear();
                    if (re.get("83") != null && (re.get("83") instanceof BrokerMap)) {
                        buildBrokerRows((BrokerMap) re.get("83"));
                    }
                }
                changeMap.put(BROKER_CHANGED, "");
            }

            // Only indices 0 to 9 are merged; levels missing from this update keep their earlier
            // merged values.
            if (re.containsKey(BidAskUtils.getBidAsk())) {
                if (re.get(BidAskUtils.getBidAsk()) != null
                        && (re.get(BidAskUtils.getBidAsk()) instanceof SpreadMap)) {
                    SpreadMap spreadMap = (SpreadMap) re.get(BidAskUtils.getBidAsk());
                    synchronized (this) {
                        for (int i = 0; i < 10; i++) {
                            if (spreadMap.containKey(i)) {
                                OrderBookLevel struct = spreadMap.getStruct(i);
                                mergeSpreadStruct(i, struct);
                            }
                        }
                    }
                    changeMap.put(BidAskUtils.getBidAsk(), "");
                }
            }
        } else if (!ccogMode) {
            if (re.containsKey("49")) {
                changeMap.put("49", StringUtil.formatStockNominal(re.get("49"), 2));
            }
            if (re.containsKey("318")) {
                if (re.get("318") != null && (re.get("318") instanceof SpreadMap)) {
                    SpreadMap spreadMap = (SpreadMap) re.get("318");
                    // Runs once, so only level 0 (the best bid/ask) is merged in this mode.
                    for (int i = 0; i < 1; i++) {
                        if (spreadMap.containKey(i)) {
                            OrderBookLevel struct = spreadMap.getStruct(i);
                            mergeSpreadStruct(i, struct);
                        }
                    }
                    changeMap.put("318", "");
                }
            }
        }

        if (re.containsKey(mainDataKey)) {
            if (re.get(mainDataKey) != null && (re.get(mainDataKey) instanceof BidAskPercent))
                changeMap.put(mainDataKey, ((BidAskPercent) re.get(mainDataKey)));
        }
    }

    /**
     * Input path for CCOG codes with string values; it builds its own change map and applies it at
     * once through updateBidAskPrice instead of going through setValue. "3" becomes the previous
     * close when checkData gives a positive value. Prices from "11" and "12" are set only when
     * positive, and volumes from "24" and "25" are parsed by formatKMBToDouble and cut to whole
     * numbers, so 1234.9 becomes "1234".
     */
    public void setReturnDataCCOG(HashMap<String, String> re) {
        HashMap<String, Object> changeMap = new HashMap<>();
        if (re.containsKey("3")) {
            double prev = QuoteHelper.checkData(re.get("3"));
            if (prev > 0)
                changeMap.put("49", StringUtil.formatRoundNumber(prev, 2));
        }
        // Any one of the four keys builds a level; fields left null are skipped by
        // mergeSpreadStruct, so values from earlier updates stay.
        if (re.containsKey("11") || re.containsKey("12") || re.containsKey("24") || re.containsKey("25")) {
            OrderBookLevel struct = new OrderBookLevel();
            struct.setSpreadNo(0);
            double bidPrice = QuoteHelper.checkData(re.get("11"));
            if (bidPrice > 0) {
                struct.setBidPrice(StringUtil.formatStockNominal(bidPrice, 2));
            }
            double askPrice = QuoteHelper.checkData(re.get("12"));
            if (askPrice > 0) {
                struct.setAskPrice(StringUtil.formatStockNominal(askPrice, 2));
            }
            Double bidVol = StringUtil.formatKMBToDouble(re.get("24"));
            if (bidVol != null) struct.setBidVolume((bidVol.longValue()) + "");
            Double askVol = StringUtil.formatKMBToDouble(re.get("25"));
            if (askVol != null) struct.setAskVolume((askVol.longValue()) + "");
            mergeSpreadStruct(0, struct);
            changeMap.put("318", "");
        }
        updateBidAskPrice(changeMap);
    }

    /**
     * Second stage, fed the change map from setReturnData. In numeric mode it copies the rows into
     * the queue adapters and the level map into the level adapters under the lock, and "49" sets
     * the reference price for colouring. In non-numeric mode outside CCOG it refreshes the best
     * row. The percentage bar is updated in any mode.
     */
    public void setValue(HashMap<String, Object> info) {
        if (tabMode == 0) {
            if (info.containsKey(BROKER_CHANGED)) {
                synchronized (this) {
                    bidQueueAdapter.setList(bidRows);
                    askQueueAdapter.setList(askRows);
                }
            }
            if (info.containsKey(BidAskUtils.getBidAsk())) {
                synchronized (this) {
                    // setBidAskMap copies the map, so each adapter renders a snapshot and later
                    // merges appear only after the next call.
                    bidAdapter.setBidAskMap(spreadStructs);
                    askAdapter.setBidAskMap(spreadStructs);
                }
            }
            if (info.containsKey("49")) {
                prevClose = StringUtil.parseDouble(info.get("49").toString());
                bidAdapter.setPrvClose(prevClose);
                askAdapter.setPrvClose(prevClose);
            }
        } else if (!ccogMode) {
            updateBidAskPrice(info);
        }

        if (info.containsKey(mainDataKey)) {
            if (info.get(mainDataKey) != null && (info.get(mainDataKey) instanceof BidAskPercent))
                updatePercentBar(((BidAskPercent) info.get(mainDataKey)));
        }
    }

    /**
     * A numeric code selects mode 0 and any other code mode 1. Visibility and backgrounds change
     * only when the mode changes, so moving between two codes of the same kind keeps the layout.
     * Titles are refreshed on every call because CCOG state can differ between codes of the same
     * mode. Shown data is left alone; clearing is done by clearAll.
     */
    public void updateCode(String code) {
        stockCode = code;
        int oldTabMode = tabMode;
        ccogMode = BSStockListUtil.isCCOG(code);
        updateQueueTitles();

        tabMode = StringUtil.isNumeric(code) ? 0 : 1;
        tabChanged = oldTabMode != tabMode;
        if (tabChanged) {
            if (tabMode == 0) {
                mainDataKey = "87";
                bidNumSelector.setVisibility(hkMobileSs ? View.GONE : View.VISIBLE);
                hkRow.setVisibility(View.VISIBLE);
                brokerHeader.setVisibility(hkMobileSs ? View.GONE : View.VISIBLE);
                queueLayout.setVisibility(hkMobileSs ? View.GONE : View.VISIBLE);
                percentLayout.setVisibility(View.VISIBLE);
                aRow.setVisibility(View.GONE);
                bidQueueTitle.setBackgroundColor(AuxiliaryUtil.getColor(R.color.com_talrotia_transparent));
                askFieldLayout.setBackgroundColor(AuxiliaryUtil.getColor(R.color.com_talrotia_transparent));
            } else {
                mainDataKey = "158";
                bidNumSelector.setVisibility(View.GONE);
                hkRow.setVisibility(View.GONE);
                brokerHeader.setVisibility(View.GONE);
                queueLayout.setVisibility(View.GONE);
                percentLayout.setVisibility(View.GONE);
                aRow.setVisibility(View.VISIBLE);
                bidQueueTitle.setBackgroundColor(AuxiliaryUtil.getColor(R.color.com_talrotia_trade_bid));
                askFieldLayout.setBackgroundColor(AuxiliaryUtil.getColor(R.color.com_talrotia_trade_ask));
            }
        }
    }

    public View getTab_BrokerView() {
        return rootView;
    }

    /**
     * Renders maxRows order-book rows for one side, fixed at construction, reading each position's
     * level from its own copy of the level map. The count is maxRows even when fewer levels exist,
     * and missing levels show as blank rows.
     */
    private class BidAskAdapter extends BaseAdapter {
        private Map<Integer, OrderBookLevel> bidAskMap = new HashMap<>();
        /**
         * -1 means unset; while originalPrice is -1, full mode shows no price.
         */
        double prvClose = -1, originalPrice = -1;
        int maxRows;
        private boolean isBid = true;
        private boolean simpleMode = false;
        /**
         * -1 until setMax runs; then 16 for a single row and 12 otherwise.
         */
        private int priceTextSize = -1;
        private long lastNotifyTime = 0;
        private long notifyInterval = 500;
        private boolean shouldNotify = false;
        /**
         * Created on the thread that builds the adapter; delayed refreshes run on that thread.
         */
        private Handler handler = new Handler();
        private int lineNumColor;

        public BidAskAdapter(boolean isBid) {
            this.isBid = isBid;
            TypedArray a = AppUtils.mainActivity.obtainStyledAttributes(new int[]{
                    R.attr.com_talrotia_quote_buy_text,
                    R.attr.com_talrotia_quote_sell_text
            });
            // The line-number badge takes the buy colour for the bid side and the sell colour for
            // the ask side.
            lineNumColor = a.getColor(isBid ? 0 : 1, Color.WHITE);
            a.recycle();
        }

        class BidAskRowHolder {
            TransTextView lineNumText;
            TransTextView priceText;
            TransTextView volumeText;
            TransTextView numberText;
        }

        public void clearOtherData() {
            originalPrice = -1;
            prvClose = -1;
        }

        /**
         * Views are recycled with a holder. The click listener is bound once per view and reads
         * the holder's price text when tapped, so it uses whatever row is bound at that moment. In
         * full mode the price is not taken from the level; it is looked up from the base price
         * shifted by the level's spread number (negated for bids), and only when a base is set and
         * the volume is non-empty.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            BidAskRowHolder holder = null;
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(AppUtils.mainActivity);
                convertView = inflater.inflate(R.layout.com_talrotia_quote_bid_ask_item, parent, false);
                holder = new BidAskRowHolder();
                holder.lineNumText = (TransTextView) convertView.findViewById(R.id.line_num);
                holder.priceText = (TransTextView) convertView.findViewById(R.id.price);
                holder.volumeText = (TransTextView) convertView.findViewById(R.id.volume);
                holder.numberText = (TransTextView) convertView.findViewById(R.id.number);
                holder.lineNumText.setTextColor(Color.WHITE);
                holder.lineNumText.setBackgroundColor(lineNumColor);

                AppUtils.reSizeView(holder.lineNumText, 16, 16);
                final BidAskRowHolder clickHolder = holder;
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppUiHelper.startAniFIFO(v);
                        QuoteHelper.openNewOrderWindow(
                                (isBid ? "B" : "S"),
                                StringUtil.parseDouble(clickHolder.priceText.getText()),
                                stockCode);
                    }
                });
                convertView.setTag(holder);
            } else {
                holder = (BidAskRowHolder) convertView.getTag();
            }
            // The configuration is read again on every bind, so the number column follows its
            // current value.
            if (simpleMode || ConfigurationUtils.isHkQuoteTypeMobileSs())
                holder.numberText.setVisibility(View.GONE);
            else holder.numberText.setVisibility(View.VISIBLE);
            if (priceTextSize != -1) {
                holder.lineNumText.setTextSize(priceTextSize);
                int size = priceTextSize;
                // A single-row list uses price text size 22 rather than the 16 set by setMax, and
                // the price view height is the size plus 5.
                if (maxRows == 1) size = 22;
                AppUtils.reSizeView(holder.priceText, 0, size + 5);
                holder.priceText.setTextSize(size);
                holder.volumeText.setTextSize(priceTextSize);
                holder.numberText.setTextSize(priceTextSize);
            }

            holder.lineNumText.setVisibility(maxRows == 1 ? View.GONE : View.VISIBLE);
            OrderBookLevel obl = bidAskMap.get(position);

            String price = "", vol = "", number = "", no = "";
            if (obl != null) {
                no = (position + 1) + "";
                if (isBid) {
                    if (!simpleMode) {
                        vol = obl.getBidVolume();
                        if (originalPrice != -1 && !TextUtils.isEmpty(vol)) {
                            Double spreadPrice = MarketDataStore.getSpreadPrice(spreadCode, originalPrice, -obl.getSpreadNo());
                            if (spreadPrice != null) price = StringUtil.formatRoundNumber(spreadPrice, 3);
                        }
                        number = obl.getBidNumber();
                    } else {
                        vol = NumberDisplay.getNumberOfShareDisplay(obl.getBidVolume());
                        price = StringUtil.formatRoundNumber(obl.getBidPrice(), 2);
                    }
                } else {
                    if (!simpleMode) {
                        vol = obl.getAskVolume();
                        if (originalPrice != -1 && !TextUtils.isEmpty(vol)) {
                            Double spreadPrice = MarketDataStore.getSpreadPrice(spreadCode, originalPrice, obl.getSpreadNo());
                            if (spreadPrice != null)
                                price = StringUtil.formatRoundNumber(spreadPrice, 3);
                        }
                        number = obl.getAskNumber();
                    } else {
                        vol = NumberDisplay.getNumberOfShareDisplay(obl.getAskVolume());
                        price = StringUtil.formatRoundNumber(obl.getAskPrice(), 2);
                    }
                }
                holder.priceText.setTextColor(priceColor(price, prvClose));
            }
            // The shown price is also kept as a tag on the row under R.id.spread_price, empty when
            // the level is missing.
            convertView.setTag(R.id.spread_price, price);

            holder.lineNumText.setText(no);
            holder.priceText.setText(price);
            holder.volumeText.setText(vol);
            holder.numberText.setText(number);
            return convertView;
        }

        /**
         * If at least 500 ms have passed since the last refresh, it refreshes now; otherwise it
         * posts one refresh for the rest of the interval, and calls made before that runs are
         * dropped because shouldNotify is set. Example: last refresh at t=1000 and a call at
         * t=1200 post a delay of 300, so the refresh runs near t=1500.
         */
        public void notifyDataByTime() {
            long current = System.currentTimeMillis();
            if ((current - lastNotifyTime) >= notifyInterval) {
                notifyDataSetChanged();
                lastNotifyTime = System.currentTimeMillis();
            } else if (!shouldNotify) {
                shouldNotify = true;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        shouldNotify = false;
                        lastNotifyTime = System.currentTimeMillis();
                        notifyDataSetChanged();

                    }
                }, (notifyInterval - (current - lastNotifyTime)));
            }
        }

        public void setBidAskMap(Map<Integer, OrderBookLevel> map) {
            bidAskMap = new HashMap<>(map);
            notifyDataByTime();
        }

        /**
         * Refreshes at once, skipping the throttle, because the row count itself changes.
         */
        public void setMax(int newMax) {
            maxRows = newMax;
            if (maxRows == 1) {
                priceTextSize = 16;
            } else {
                priceTextSize = 12;
            }
            notifyDataSetChanged();
        }

        public void setPrvClose(double p) {
            prvClose = p;
            notifyDataByTime();
        }

        @Override
        public int getCount() {
            return maxRows;
        }

        @Override
        public Object getItem(int position) {
            return bidAskMap.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public void setOriginalPrice(double p) {
            originalPrice = p;
        }
    }

    /**
     * Static, so it keeps no link to the tab's state. It shows maxRows lines from its own copy of
     * a row list, and positions past the end of the list are blank.
     */
    private static class BrokerQueueAdapter extends BaseAdapter {
        private long lastNotifyTime = 0;
        private long notifyInterval = 500;
        private boolean shouldNotify = false;
        private Handler handler = new Handler();
        List<String> rows = new ArrayList<>();
        /**
         * listColor colours broker lines and titleColor, taken from the attribute passed in,
         * colours level headings.
         */
        int maxRows, titleColor, listColor, textColor;

        public BrokerQueueAdapter(int attr) {
            TypedArray a = AppUtils.mainActivity.obtainStyledAttributes(new int[]{
                    R.attr.com_talrotia_txt01,
                    R.attr.com_talrotia_broker_list,
                    attr
            });
            textColor = a.getColor(0, Color.WHITE);
            listColor = a.getColor(1, Color.WHITE);
            titleColor = a.getColor(2, Color.WHITE);
            a.recycle();
        }

        @Override
        public int getCount() {
            // The count is maxRows whatever the list size, so a shorter list leaves blank rows at
            // the end.
            if (rows == null) return 0;
            return maxRows;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            TextView text;
            if (v == null) {
                LayoutInflater inflater = LayoutInflater.from(AppUtils.mainActivity);
                v = inflater.inflate(R.layout.com_talrotia_quote_broker_text, parent, false);
                // Row height is 20 scaled by the app's resize factor and the screen density.
                v.getLayoutParams().height = (int)(20 * AppUtils.getResize()* AppUtils.density);
                text = (TextView) v.findViewById(R.id.text1);
                AppUtils.setTextSize(text, 12);
                v.setTag(text);
            } else {
                text = (TextView) v.getTag();
            }
            String rowText = "";
            if (position < rows.size()) {
                if (rows.get(position) != null)
                    rowText = rows.get(position);
                // A row counts as a heading when the text after its last "|" is exactly
                // "titleTag"; the suffix is removed and the title colour used. Other rows take the
                // list colour and are trimmed, so blank " " rows and codes with a trailing space
                // show cleanly.
                if (rowText.lastIndexOf("|") >= 0 &&
                        rowText.substring(rowText.lastIndexOf("|") + 1).equals("titleTag")) {
                    rowText = rowText.substring(0, rowText.lastIndexOf("|"));
                    text.setTextColor(titleColor);
                } else {
                    text.setTextColor(listColor);
                }
                text.setText(rowText.trim());
            } else {
                text.setText(rowText);
            }
            return v;
        }

        public void notifyDataByTime() {
            long current = System.currentTimeMillis();
            if ((current - lastNotifyTime) >= notifyInterval) {
                notifyDataSetChanged();
                lastNotifyTime = System.currentTimeMillis();
            } else if (!shouldNotify) {
                shouldNotify = true;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        shouldNotify = false;
                        lastNotifyTime = System.currentTimeMillis();
                        notifyDataSetChanged();
                    }
                }, (notifyInterval - (current - lastNotifyTime)));
            }
        }

        /**
         * Copies the entries into the adapter's own list, so clearing bidRows or askRows later has
         * no effect until the next setList; the refresh is throttled.
         */
        public void setList(List<String> list) {
            rows.clear();
            rows.addAll(list);
            notifyDataByTime();
        }

        /**
         * Refreshes at once, skipping the throttle, because the row count changes.
         */
        public void setMax(int newMax) {
            maxRows = newMax;
            notifyDataSetChanged();
        }
    }
}
