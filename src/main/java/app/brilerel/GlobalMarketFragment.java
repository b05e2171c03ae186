/*
 * Shows a three-tab global market page: tab 0 is a static index panel, and tabs 1 and 2 are forex
 * and commodity quote lists that share one ListView, whose adapter selectTab swaps. structList
 * loads both code lists from MarketDataStore and seeds the shared resultMap with one QuoteData per
 * code. Quotes are written into those QuoteData objects by setReturnData, either through
 * handleQuoteStruct (whose change flags handleUI later consumes) or through the one-off requests
 * in startMyTimer. Each change flag is cleared only after its adapter has been told to redraw. The
 * static selectedTab keeps the chosen tab across fragment instances.
 */
package app.brilerel;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;

import com.talrotia.centaline.android.R;
import com.talrotia.centaline.vioo.AdvertisementHelper;
import com.talrotia.centaline.vioo.ViooWebpageUrlConstants;
import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.android.util.ConfigurationUtils;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.MyListViewItemNoMove;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.RefreshContentLibFragment;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.mq.basefragments.QuoteRefreshFragment;
import com.talrotia.library.storage.struct.QuoteQueue;
import com.talrotia.library.storage.struct.QuoteStruct;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import adapter.StringListAdapter;
import app.market2.BarLayoutHelper;
import app.marketdata.MarketDataStore;
import app.marketdata.StockInfo;
import app.model.QuoteData;
import app.request.RequestApi;
import app.request.UsIndustryRequests;
import quote.IndexQuote;

public class GlobalMarketFragment extends QuoteRefreshFragment {
    /**
     * Both adapters are built on the same resultMap; each shows only the codes in its own list.
     */
    private QuoteListAdapter forexAdapter, commodityAdapter;
    private View rootView;
    private View globalLayout;
    private LinearLayout commodityHeader, forexHeader;
    private View divider;
    /**
     * structList replaces these lists rather than filling them, so bindAdapters has to run
     * afterwards to give the new lists to the adapters.
     */
    private List<String> commodityCodes = new ArrayList<String>(), forexCodes = new ArrayList<String>();

    private MyListViewItemNoMove listView;
    /**
     * handleQuoteStruct checks this map before the commodity and forex lists, so a code present
     * here is treated only as an index.
     */
    private HashMap<String, IndexQuote> indexItems = new HashMap<String, IndexQuote>();

    /**
     * Set when a quote for that group has been stored and cleared once the matching view has been
     * refreshed.
     */
    private boolean forexChanged, commodityChanged, indexChanged;
    private int unselectedColor, selectedColor;
    private Drawable unselectedBg, selectedBg;
    private LinearLayout[] tabLayouts;
    private TransTextView[] tabLabels;
    /**
     * Static, so it is shared by every instance and survives view recreation; initViews restores
     * the tab from it.
     */
    public static int selectedTab;
    /**
     * requestCodes is the wanted set, rebuilt on each full sendRequest; subscribedCodes is what
     * was last subscribed, used for diffing and by removeRequest.
     */
    private List<String> requestCodes = new ArrayList<String>(), subscribedCodes = new ArrayList<String>();

    @Override
    public void handleQuoteStruct(QuoteStruct quote, HashMap<String, Object> storeData)  {
        String stockCode = quote.getCode();
        Map<String, Object> getMap = quote.getFieldValueMap();

        // Empty codes are dropped before any lookup.
        if (TextUtils.isEmpty(stockCode)) return;

        if (indexItems.containsKey(stockCode)) {
            updateIndexItem(indexItems.get(stockCode), getMap);
            indexChanged = true;
        } else if (commodityCodes.contains(stockCode)) {
            // Commodity 2位小數
            setReturnData(2, (QuoteData) resultMap.get(stockCode), getMap);
            commodityChanged = true;
        } else if (forexCodes.contains(stockCode)) {
            // Forex 4位小數
            setReturnData(4, (QuoteData) resultMap.get(stockCode), getMap);
            forexChanged = true;
        }

        // Because the flags stay set until handleUI clears them, an unmatched quote cannot reset
        // this to false; a forex update followed by an unknown code leaves it true.
        isNeedRefresh = indexChanged || commodityChanged || forexChanged;
    }

    @Override
    public void handleUI(HashMap<String, Object> sendObject) {
        // The index tab has no adapter, so its flag is only reset.
        if (indexChanged) {
            indexChanged = false;
        }
        if (commodityChanged) {
            commodityAdapter.notifyDataSetChanged();
            commodityChanged = false;
        }
        if (forexChanged) {
            forexAdapter.notifyDataSetChanged();
            forexChanged = false;
        }

        // Runs on every UI pass, even when no flag was set.
        setLoadingVisibility(false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // iconMap is a static map in BarLayoutHelper; these entries are added only when it is
        // empty, so if another screen filled it first, they are not added here.
        if (BarLayoutHelper.iconMap.size() == 0) {
            BarLayoutHelper.iconMap.put("FOREX.USD/HKD", R.drawable.com_talrotia_forex_hk);
            BarLayoutHelper.iconMap.put("FOREX.USD/CNY", R.drawable.com_talrotia_forex_china);
            BarLayoutHelper.iconMap.put("FOREX.USD/JPY", R.drawable.com_talrotia_forex_japan);
            BarLayoutHelper.iconMap.put("FOREX.EUR/USD", R.drawable.com_talrotia_forex_euro);
            BarLayoutHelper.iconMap.put("FOREX.GBP/USD", R.drawable.com_talrotia_forex_uk);
            BarLayoutHelper.iconMap.put("FOREX.USD/CHF", R.drawable.com_talrotia_forex_swiss);
            BarLayoutHelper.iconMap.put("FOREX.USD/CAD", R.drawable.com_talrotia_forex_canada);
            BarLayoutHelper.iconMap.put("FOREX.AUD/USD", R.drawable.com_talrotia_forex_aus);
            BarLayoutHelper.iconMap.put("FOREX.NZD/USD", R.drawable.com_talrotia_forex_nz);
            // Keys must equal the quote codes exactly, because getView looks icons up by code.
            BarLayoutHelper.iconMap.put("FOREX.USD/XAU", R.drawable.com_talrotia_commodity_gold);
            BarLayoutHelper.iconMap.put("FOREX.USD/XAG", R.drawable.com_talrotia_commodity_silver);
            // Oil icons are theme attributes, resolved when the row is drawn
            BarLayoutHelper.iconMap.put("FOREX.USD/BCO", R.attr.com_talrotia_commodity_oil);
            // getView treats any code containing "BCO" or "WTI" as a theme attribute; any other
            // code mapped to an attribute id would be passed to setImageResource.
            BarLayoutHelper.iconMap.put("FOREX.USD/WTI", R.attr.com_talrotia_commodity_oil);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.com_talrotia_market_global_layout, container, false);
        initViews();

        code108 = new String[] {"indexJson", "43"};
        return rootView;
    }

    private void initViews() {
        listView = rootView.findViewById(R.id.listview);
        // Must run before swipe is read below and in selectTab.
        initPullToRefresh(rootView);
        if (swipe.getPullable()) {
            listView.setSwipe(swipe);
        }
        unselectedColor = Color.parseColor("#899198");
        selectedColor = AuxiliaryUtil.getColor(R.color.white);
        selectedBg = AuxiliaryUtil.getDrawable(R.drawable.com_talrotia_trade_dark_selected_bg);
        unselectedBg = AuxiliaryUtil.getDrawable(R.drawable.com_talrotia_trade_dark_unselected_bg);
        // The array order (index, forex, commodity) is the tab index selectTab uses; tabLabels
        // must keep the same order.
        tabLayouts = new LinearLayout[] {(LinearLayout) rootView.findViewById(R.id.index_ll), (LinearLayout) rootView.findViewById(R.id.forex_ll),
                (LinearLayout) rootView.findViewById(R.id.commodity_ll)};
        tabLabels = new TransTextView[] {(TransTextView) rootView.findViewById(R.id.global_index_tv), (TransTextView) rootView.findViewById(R.id.forex_tv),
                (TransTextView) rootView.findViewById(R.id.commodity_tv)};

        for (int i = 0; i < tabLayouts.length; i++) {
            // Copied into a final local so that each listener captures its own tab number.
            final int index = i;
            tabLayouts[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectTab(index, true);
                    showAd(index);
                }
            });
        }

        commodityHeader = rootView.findViewById(R.id.commodity_header);
        forexHeader = rootView.findViewById(R.id.forex_header);
        divider = rootView.findViewById(R.id.line);
        AppUtils.reSizeView(commodityHeader, 0, 24);
        AppUtils.reSizeView(forexHeader, 0, 24);

        // Must come before selectTab, which uses the globalLayout that initPopup looks up.
        initPopup();
        commodityAdapter = new QuoteListAdapter(resultMap);
        forexAdapter = new QuoteListAdapter(resultMap);

        // Binds whatever lists the fields hold now; structList rebinds when new lists are loaded.
        bindAdapters();
        // false: restoring the saved tab does not start a fetch.
        selectTab(selectedTab, false);

        if (selectedTab == 0) {
            // Posted, so it runs on the UI thread after the current setup has finished.
            rootView.post(new Runnable() {
                @Override
                public void run() {
                    setLoadingVisibility(false);
                }
            });
        }
    }

    private void selectTab(int index, boolean startTimer) {
        selectedTab = index;
        // Pull-to-refresh is re-enabled for every tab; only tab 0 turns it off again.
        swipe.setPullable(true);
        if (selectedTab == 0) {
            swipe.setPullable(false);
            setLoadingVisibility(false);
            commodityHeader.setVisibility(View.GONE);
            forexHeader.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
            globalLayout.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else if (selectedTab == 1) {
            commodityHeader.setVisibility(View.GONE);
            forexHeader.setVisibility(View.VISIBLE);
            divider.setVisibility(View.VISIBLE);
            globalLayout.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            listView.setAdapter(forexAdapter);
        } else {
            commodityHeader.setVisibility(View.VISIBLE);
            forexHeader.setVisibility(View.GONE);
            divider.setVisibility(View.VISIBLE);
            globalLayout.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            listView.setAdapter(commodityAdapter);
        }

        // Highlights the chosen tab and dims the others.
        for (int i = 0; i < tabLayouts.length; i++) {
            if (index == i) {
                AuxiliaryUtil.setBackgroundDrawable(tabLayouts[i], selectedBg);
                tabLabels[i].setTextColor(selectedColor);
            } else {
                AuxiliaryUtil.setBackgroundDrawable(tabLayouts[i], unselectedBg);
                tabLabels[i].setTextColor(unselectedColor);
            }
        }

        // A tap passes true, so the new tab is fetched immediately.
        if (startTimer)
            startMyTimer(false);
    }

    @Override
    public void removeRequest() {
        // Does nothing unless the quote type check passes; otherwise both the base removal and
        // this removal run.
        if (!ConfigurationUtils.isHkQuoteTypeSs()) {
            return;
        }
        super.removeRequest();
        UsIndustryRequests.removeMarketCommodityForex(subscribedCodes);
        // Cleared so that the next diffing sendRequest treats every code as new.
        subscribedCodes.clear();
    }

    @Override
    public void sendRequest(boolean sendOnly) {
        if (!ConfigurationUtils.isHkQuoteTypeSs()) {
            return;
        }
        // With sendOnly true, this method sends nothing.
        if (!sendOnly) {
            requestCodes.clear();
            requestCodes.addAll(commodityCodes);
            requestCodes.addAll(forexCodes);
            // For command type "2" only the difference is sent: with [A,B] subscribed and [B,C]
            // wanted, checkCodes gives a request of [C] and a removal of [A].
            if (commandType.equals("2")) {
                List<String>[] resultCodes = checkCodes(requestCodes, subscribedCodes);
                UsIndustryRequests.removeMarketCommodityForex(resultCodes[1]);
                UsIndustryRequests.requestMarketCommodityForex(resultCodes[0]);
                subscribedCodes.clear();
                subscribedCodes.addAll(requestCodes);
            } else {
                // Other command types request the full list again.
                UsIndustryRequests.requestMarketCommodityForex(requestCodes);
                subscribedCodes.clear();
                subscribedCodes.addAll(requestCodes);
            }
        }
    }

    /**
     * Returns the codes in list order and, as a side effect, puts a fresh QuoteData carrying the
     * name into resultMap for each code; a null list yields an empty list, and a duplicate code
     * gets a second list entry while its later QuoteData replaces the earlier one.
     */
    private List<String> buildCodeList(List<StockInfo> stockList) {
        List<String> result = new ArrayList<String>();
        int len = stockList == null ? 0 : stockList.size();
        for (int i = 0; i < len; i++) {
            String id = stockList.get(i).getCode();
            result.add(id);
            QuoteData quote = new QuoteData(id);
            quote.setName(stockList.get(i).getName());
            resultMap.put(id, quote);
        }

        return result;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void initPopup() {
        // Before onCreateView, rootView is null and globalLayout stays unset.
        if (rootView == null) return;
        globalLayout = rootView.findViewById(R.id.global_layout);
        rootView.findViewById(R.id.global_popup_layout);
        rootView.findViewById(R.id.global_popup_textview).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                dialog.setMessage(R.string.com_talrotia_global_popup_msg);
                dialog.setPositiveButton(R.string.com_talrotia_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The OK button opens the link string with ACTION_VIEW; cancel only closes
                        // the dialog.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.com_talrotia_global_index_link))));
                    }
                });
                dialog.setNegativeButton(R.string.com_talrotia_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                dialog.create().show();
            }
        });
    }

    @Override
    public void startMyTimer(boolean mayRefresh) {
        // Tab 1 always runs a one-off forex request; tab 2 hands over to the base timer when the
        // quote type check passes and otherwise runs a one-off commodity request; tab 0 starts
        // nothing.
        switch (selectedTab) {
            case 1 :
                // The forex codes are joined into one string by StringUtil.convertToString for the
                // request.
                RequestApi.requestMarketForex(new RefreshContentLibFragment.QuoteResponseListener() {
                    @Override
                    public void handleQuoteData(QuoteQueue quoteStructQueue) {
                        QuoteStruct quote;
                        // An empty queue skips the loop and leaves forexChanged as it was.
                        if (quoteStructQueue.size() > 0) {
                            List<QuoteStruct> list = quoteStructQueue.getQueue();
                            for (int i = 0; i < list.size(); i++) {
                                quote = list.get(i);
                                String stockCode = quote.getCode();
                                Map<String, Object> getMap = quote.getFieldValueMap();

                                if (!TextUtils.isEmpty(stockCode) && forexCodes.contains(stockCode)) {
                                    // Forex 4位小數
                                    setReturnData(4, (QuoteData) resultMap.get(stockCode), getMap);
                                    forexChanged = true;
                                }
                            }
                        }

                        if (forexChanged) {
                            // The view work is posted through mHandler instead of being done in
                            // the callback.
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    setLoadingVisibility(false);
                                    if (isRefreshing) {
                                        // Ends the pull-to-refresh animation when a user pull
                                        // started the fetch.
                                        compeleteRefresh();
                                    }
                                    forexAdapter.notifyDataSetChanged();
                                    forexChanged = false;
                                }
                            });
                        }
                    }

                    @Override
                    public void handleTime(String[] times) {

                    }

                    @Override
                    public void errorResponse() {

                    }
                }, StringUtil.convertToString(forexCodes));
                break;

            case 2:
                // Under this quote type, commodities are kept current by the subscriptions made in
                // sendRequest, so the base timer is used instead.
                if (ConfigurationUtils.isHkQuoteTypeSs()) {
                    super.startMyTimer(mayRefresh);
                    return;
                }

                RequestApi.requestMarketCommodity(new RefreshContentLibFragment.QuoteResponseListener() {

                    @Override
                    public void handleQuoteData(QuoteQueue quoteStructQueue) {
                        QuoteStruct quote;
                        if (quoteStructQueue.size() > 0) {
                            List<QuoteStruct> list = quoteStructQueue.getQueue();
                            for (int i = 0; i < list.size(); i++) {
                                quote = list.get(i);
                                String stockCode = quote.getCode();
                                Map<String, Object> getMap = quote.getFieldValueMap();

                                if (!TextUtils.isEmpty(stockCode) && commodityCodes.contains(stockCode)) {
                                    // Commodity 2位小數
                                    setReturnData(2, (QuoteData) resultMap.get(stockCode), getMap);
                                    commodityChanged = true;
                                }
                            }
                        }

                        if (commodityChanged) {
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    setLoadingVisibility(false);
                                    if (isRefreshing) {
                                        compeleteRefresh();
                                    }
                                    commodityAdapter.notifyDataSetChanged();
                                    commodityChanged = false;
                                }
                            });
                        }
                    }

                    @Override
                    public void handleTime(String[] times) {

                    }

                    @Override
                    public void errorResponse() {

                    }
                }, StringUtil.convertToString(commodityCodes));
                break;
        }
    }

    @Override
    public void structList() {
        super.structList();
        if (resultMap != null) resultMap.clear();
        commodityCodes = buildCodeList(MarketDataStore.getScreenList("CommodityList"));
        forexCodes = buildCodeList(MarketDataStore.getScreenList("ForexList"));
        // Rebinding is posted to mHandler so that the adapter lists change on the handler's
        // thread.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                bindAdapters();
            }
        });
    }

    /**
     * Needs the adapters created in initViews.
     */
    private void bindAdapters() {
        commodityAdapter.setList(commodityCodes);
        forexAdapter.setList(forexCodes);
    }

    /**
     * A key is applied only when present, so partial updates keep the other fields; a present but
     * null value clears nominal, high, low or close to "". Change and percent change go through
     * formateChg with two decimals.
     */
    private void updateIndexItem(IndexQuote indexQuote, Map<String, Object> getMap) {
        if (getMap.containsKey("40")) indexQuote.setChange(StringUtil.formateChg(getMap.get("40"), 2, true));
        if (getMap.containsKey("36")) indexQuote.setPerChg(StringUtil.formateChg(getMap.get("36"), 2, true));
        if (getMap.containsKey("34")) indexQuote.setNominal(getMap.get("34") == null ? "" :
                StringUtil.formatRoundNumber(getMap.get("34"), 2, false));
        if (getMap.containsKey("41")) indexQuote.setHigh(getMap.get("41") == null ? "" :
                StringUtil.formatRoundNumber(getMap.get("41"), 2, false));
        if (getMap.containsKey("42")) indexQuote.setLow(getMap.get("42") == null ? "" :
                StringUtil.formatRoundNumber(getMap.get("42"), 2, false));
        if (getMap.containsKey("49")) indexQuote.setClose(getMap.get("49") == null ? "" :
                StringUtil.formatRoundNumber(getMap.get("49"), 2, false));
    }

    /**
     * Each row reads its code from the list given to setList and looks up that code's QuoteData in
     * quoteMap.
     */
    private class QuoteListAdapter extends StringListAdapter {
        private String currencyLabel;
        public Map<String, Object> quoteMap = new HashMap<String, Object>();

        QuoteListAdapter(Map<String, Object> map) {
            // The initial map is replaced by the caller's map, so quotes written by setReturnData
            // show without copying.
            quoteMap = map;
            currencyLabel = AppUtils.getString(R.string.com_talrotia_usd);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(AppUtils.mainActivity).inflate(R.layout.com_talrotia_forex_listitem, parent, false);
                // Rows are 45 dp tall, scaled by AppUtils.getResize.
                convertView.getLayoutParams().height = (int) (45f * AppUtils.getResize() * AppUtils.density);
                viewHolder = new ViewHolder();
                viewHolder.name = (TransTextView) convertView.findViewById(R.id.name);
                viewHolder.high = (TransTextView) convertView.findViewById(R.id.high);
                viewHolder.low = (TransTextView) convertView.findViewById(R.id.low);
                viewHolder.bid = (TransTextView) convertView.findViewById(R.id.bid);
                viewHolder.ask = (TransTextView) convertView.findViewById(R.id.ask);
                viewHolder.icon = (ImageView) convertView.findViewById(R.id.icon);
                AppUtils.reSizeView(viewHolder.icon, 21, 16);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            QuoteData quote = (QuoteData) quoteMap.get(items.get(position));
            if (quote != null) {
                String code = quote.getCode();
                String name = quote.getName();
                if (name != null) {
                    // Removes the currency label and the slash; with a label of "USD", "EUR/USD"
                    // becomes "EUR".
                    name = name.replace(currencyLabel, "");
                    name = name.replace("/", "");
                viewHolder.name.setText(name);
            } else {
                viewHolder.name.setText("");
            }
            // Bid and ask show the values that setReturnData stores from keys "53" and "52".
            viewHolder.bid.setText(quote.getIep());
            viewHolder.ask.setText(quote.getIev());
            viewHolder.high.setText(quote.getHigh());
            viewHolder.low.setText(quote.getLow());

            if (BarLayoutHelper.iconMap.get(code) != null) {
                viewHolder.icon.setVisibility(View.VISIBLE);
                if (!code.contains("BCO") && !code.contains("WTI")) {
                    viewHolder.icon.setImageResource(BarLayoutHelper.iconMap.get(code));
                } else {
                    // Oil icons are resolved from the current theme; the TypedArray is recycled
                    // after use.
                    TypedArray arr = AppUtils.mainActivity.obtainStyledAttributes(new int[] {BarLayoutHelper.iconMap.get(code)});
                    viewHolder.icon.setImageDrawable(arr.getDrawable(0));
                    arr.recycle();
                }
            } else {
                // INVISIBLE keeps the icon's space, so the text columns stay aligned.
                viewHolder.icon.setVisibility(View.INVISIBLE);
            }
        }

        return convertView;
    }

        class ViewHolder {
            TransTextView name;
            TransTextView high, low;
            TransTextView bid, ask;
            ImageView icon;
        }
    }

    /**
     * Formats high, low, bid and ask at the given precision (2 for commodities, 4 for forex).
     * Absent keys leave a field unchanged, present null values clear it to "", and a null
     * quoteData is ignored.
     */
    public void setReturnData(int precision, QuoteData quoteData, Map<String, Object> getMap) {

        if (quoteData == null) return;

        if (getMap.containsKey("41")) quoteData.setHigh(getMap.get("41") == null ? "" :
                StringUtil.formatRoundNumber(getMap.get("41"), precision));
        if (getMap.containsKey("42")) quoteData.setLow(getMap.get("42") == null ? "" :
                StringUtil.formatRoundNumber(getMap.get("42"), precision));
        if (getMap.containsKey("53")) quoteData.setIep(getMap.get("53") == null ? "" :
                StringUtil.formatRoundNumber(getMap.get("53"), precision));
        if (getMap.containsKey("52")) quoteData.setIev(getMap.get("52") == null ? "" :
                StringUtil.formatRoundNumber(getMap.get("52"), precision));
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // When the page becomes visible, refresh is shown and the ad check runs for the current
        // tab.
        if (isVisibleToUser) {
            setRefreshVisibility(true);
            showAd(selectedTab);
        }
    }

    private void showAd(int i) {
        // The ad check runs outside a dynamic session, or inside one only while the fragment is
        // visible.
        if (!AppUtils.isDynamicSession || isVisible) {


            AdvertisementHelper
                    .checkIsAdvertisementRequired(
                            ViooWebpageUrlConstants.Query.Type.BANNER,
                            ViooWebpageUrlConstants.Query.Screen.QUOTES,
                            AppUtils.getMenuChangedCallback()::updateAD
                    );
        }
    }
}
