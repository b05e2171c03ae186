package com.talrotia.library.mq.quote.cnapp;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.android.volley.VolleyError;
import com.google.android.material.tabs.TabLayout;
import com.talrotia.android.iq.trade.api.response.PortfolioHoldingResponse;
import com.talrotia.android.iq.util.TradeLoginManager;
import com.talrotia.centaline.android.R;
import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.android.util.ConfigurationUtils;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.MyScrollView;
import com.talrotia.library.components.MyTabLayout;
import com.talrotia.library.components.PullToRefreshLayout;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.struct.ClientPortfolioStruct;
import com.talrotia.library.external.utils.MainHelper;
import com.talrotia.library.external.RefreshContentLibFragment;
import com.talrotia.library.mq.basefragments.BaseFragment;
import com.talrotia.library.mq.basefragments.BaseRefreshFragment;
import com.talrotia.library.mq.bs.codelist.BSStockListUtil;
import com.talrotia.library.storage.struct.QuoteQueue;
import com.talrotia.library.storage.struct.QuoteStruct;

import account.LoginPrefs;
import app.model.QuoteData;
import app.order.request.CurrencyRequest;
import app.trade.request.GatewayRequest;
import app.trade.request.PortfolioHoldingRequest;
import app.request.RequestApi;
import app.request.UsIndustryRequests;
import app.tcp.TcpSessionManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Quote of one stock, drawn by the quote panel (StockQuotePanel: price, bid/ask, high/low, lot,
 * spread, the collapsible fields and the AH / DTDC / ADR / underlying companions) from the replies
 * of its code and companions; the page itself shows the name (fields 2/3/4) and the quote time. Type
 * 0 is a full page with the quote action bar and the tabs of MyTabLayout: HK codes show the broker
 * queue (BrokerTab), transactions (the panel's trans tab with capital flow, the most traded prices
 * and dividends), company information (Quote_Part_Info) and related news (RelatedNewsPanel);
 * A-share codes the same, the broker queue only for Connect codes (the A-share feed fills it); US codes show
 * information, financials and dividends (UsQuoteDetailPanel) and news. Types 1 and 2 are the upper
 * and lower panes of the dual quote screen (IndexBarFragment), which share the host's
 * pull-to-refresh and scroll view. The quote comes by streaming when the code's market is
 * streamed, else by request (polled).
 */
public class QuoteDetailFragment extends BaseRefreshFragment {
    /** The stock code shown. */
    public String code = "";
    /** 0 page, 1 upper pane, 2 lower pane. */
    protected int type;
    /** The page's root view (the layout com_talrotia_quote_detail). */
    protected View view;
    protected MyScrollView contentScrollView;
    protected QuoteBottomMenu bottomMenu;
    /** The quote panel of every type. */
    private StockQuotePanel stockPanel;
    /** The page's tabs (full pages only): company information, related news, broker queue, US details. */
    private Quote_Part_Info infoPanel;
    private RelatedNewsPanel newsPanel;
    private BrokerTab brokerTab;
    private UsQuoteDetailPanel usPanel;
    private MyTabLayout tabLayout;
    private ViewGroup tabContent;
    /** The code the panels show. */
    private String panelCode;
    /** Map key of the broker tab's share of a reply (BrokerTab keeps its own keys). */
    private static final String BROKER_DATA = "broker";
    /** What is known of code's quote (its nominal price for the order window). */
    public QuoteData quoteStruct;
    private TransTextView nameText, timeText;
    /** Whether the code trades through the Shanghai (field 319) and the Shenzhen (437) Stock Connect link. */
    private boolean hasSh, hasSz;
    /** Codes subscribed on the feed now (the code and its companions). */
    private final List<String> subscribed = new ArrayList<String>();
    /** The A-share feed (port 8000) of a CCOG code or AH companion, as AShareOrderTicket keeps one; null otherwise. */
    private volatile TcpSessionManager ccogClient;

    public static QuoteDetailFragment newInstance(String code, int type) {
        QuoteDetailFragment fragment = new QuoteDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putString("CODE", code);
        bundle.putInt("TYPE", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    /** The dual quote screen hands its panes its own pull-to-refresh and scroll view. */
    public void setSwipe(PullToRefreshLayout swipe, MyScrollView scrollView) {
        this.swipe = swipe;
        if (scrollView != null) {
            scrollView.setSwipe(swipe);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            if (args.getString("CODE") != null) code = args.getString("CODE");
            type = args.getInt("TYPE", 0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.com_talrotia_quote_detail, null);
        contentScrollView = view.findViewById(R.id.myScollView);
        nameText = view.findViewById(R.id.name);
        timeText = view.findViewById(R.id.time);
        // The panel opens companion codes (AH, DTDC, underlying) through the host page's onChange.
        Fragment host = getParentFragment();
        stockPanel = new StockQuotePanel(host instanceof BaseFragment ? (BaseFragment) host : null, view, mHandler);
        panelCode = null;
        LinearLayout bottomLl = view.findViewById(R.id.bottom_menu);
        if (type == 0) {
            if (contentScrollView != null && swipe != null) contentScrollView.setSwipe(swipe);
            bottomMenu = new QuoteBottomMenu(this, bottomLl, false);
            bottomMenu.setOnBottomListener(createMenuActions(bottomMenu));
            bottomMenu.updateCode(code);
            // The stock's name heads the page; a tap drops the action bar's top grid below it.
            nameText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    bottomMenu.openTopPop(v, hasSh, hasSz);
                }
            });
            infoPanel = new Quote_Part_Info(0);
            newsPanel = new RelatedNewsPanel();
            brokerTab = new BrokerTab();
            usPanel = new UsQuoteDetailPanel();
            tabContent = view.findViewById(R.id.content_ly);
            tabLayout = view.findViewById(R.id.tab_layout);
            tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    showTab(String.valueOf(tab.getTag()));
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {
                }
            });
        } else {
            bottomLl.setVisibility(View.GONE);
        }
        return createView(view);
    }

    /** Puts the view of a MyTabLayout tab (its tag: 0 broker, 1 news, 2 transactions, 3 info, 4 financials, 5 dividends) under the tabs. */
    private void showTab(String tag) {
        View tabView;
        if ("0".equals(tag)) tabView = brokerTab.getTab_BrokerView();
        else if ("1".equals(tag)) tabView = newsPanel.getTab_NewsView();
        else if ("2".equals(tag)) tabView = stockPanel.getTab_TransView();
        else if ("3".equals(tag)) tabView = isUsCode() ? usPanel.getInfoView() : infoPanel.getTab_InfoView();
        else if ("4".equals(tag)) tabView = usPanel.getFinView();
        else if ("5".equals(tag)) tabView = usPanel.getDividendView();
        else return;
        tabContent.removeAllViews();
        if (tabView.getParent() != null) ((ViewGroup) tabView.getParent()).removeView(tabView);
        tabContent.addView(tabView);
    }

    /**
     * Switches the panels to code: the quote panel relabels its rows for the code's type, the tabs
     * are those of its market, and the panels' own requests (transactions, dividends, financials,
     * company pages, news) go out once per code.
     */
    private void showCode(String shown) {
        hasSh = hasSz = false;
        nameText.setText("");   // handleUI sets it only from a reply that carries one
        stockPanel.clearAll();
        stockPanel.updateCode(shown);
        if (type != 0) {
            return;
        }
        brokerTab.clearAll();
        brokerTab.updateCode(shown);
        infoPanel.updateCode(shown);
        newsPanel.updateCode(shown);
        if (isUsCode()) {
            usPanel.clearAll();
            usPanel.updateCode(shown);
            usPanel.getDividend();
            usPanel.getFinData();
            tabLayout.setTitles(new String[]{"3", "4", "5", "1"});
        } else {
            stockPanel.getDataForTrans();
            tabLayout.setTitles((shown.startsWith("SH.") || shown.startsWith("SZ.")) && !BSStockListUtil.isCCOG(shown) ? new String[]{"2", "3", "1"} : new String[]{"0", "2", "3", "1"});
        }
        tabLayout.setVisibility(View.VISIBLE);
        requestOnHand(shown);
    }

    /** After login, the account's holding of code (the gateway's holdings of its market) shows on the panel. */
    private void requestOnHand(final String shown) {
        if (!MainHelper.isLoginOn()) {
            return;
        }
        PortfolioHoldingRequest.getInstance().request(new GatewayRequest.GatewayCallback<PortfolioHoldingResponse>() {
            @Override
            public void onSuccess(PortfolioHoldingResponse response) {
                if (!shown.equals(code) || view == null || response.getPortfolioHoldingEntryList() == null) return;
                for (ClientPortfolioStruct holding : response.toClientPortfolioStructList()) {
                    String held = holding.getStockCode();
                    if (held != null && (held.equalsIgnoreCase(shown.replace("US.", ""))
                            || (StringUtil.isNumeric(held) && StringUtil.isNumeric(shown) && StringUtil.parseToInt(held) == StringUtil.parseToInt(shown)))) {
                        stockPanel.handleOnHand(holding);
                        break;
                    }
                }
            }

            @Override
            public void onError(PortfolioHoldingResponse response, String erroMsg) {
            }

            @Override
            public void onBadServerResponse() {
            }

            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }, new CurrencyRequest(TradeLoginManager.getValue("sessionId"), LoginPrefs.getAccountIdCentaline(), "", "", isUsCode() ? "US" : "HK"));
    }

    /** The action bar's handlers: share first scrolls back to the top. */
    protected QuoteBottomMenu.BottomMenuListener createMenuActions(QuoteBottomMenu menu) {
        return new ScrollTopShare(menu);
    }

    /** Shows another code; the old subscription is dropped and the new code requested. */
    public void changeCode(String newCode) {
        if (TextUtils.isEmpty(newCode) || newCode.equals(code)) {
            return;
        }
        removeRequest();
        code = newCode;
        quoteStruct = null;
        if (bottomMenu != null) {
            bottomMenu.updateCode(code);
        }
        performRequest(false);
    }

    /** The action bar's items for the code, on the main thread: performRequest also runs on the thread setUserVisibleHint starts. */
    protected void postBarCode() {
        if (bottomMenu == null) return;
        final String shown = code;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (shown.equals(code)) bottomMenu.updateCode(shown);
            }
        });
    }

    protected boolean isUsCode() {
        return code.startsWith("US.");
    }

    @Override
    public boolean isAllStreaming() {
        return AppUtils.isStreaming(code);
    }

    @Override
    public void sendRequest(boolean isRefresh) {
        if (TextUtils.isEmpty(code)) {
            setLoadingVisibility(false);
            return;
        }
        // The panels (new with each view) switch to a new code on the main thread before its quote
        // is asked for and drawn; the quote itself is polled.
        if (!code.equals(panelCode) || (isRefresh && type == 0)) {
            final String shown = code;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!shown.equals(code) || view == null) return;
                    panelCode = shown;
                    showCode(shown);
                    requestQuote();
                }
            });
            return;
        }
        requestQuote();
    }

    /** The code and the companions its panel shows (AH, DTDC, underlying). */
    private List<String> panelCodes() {
        List<String> codes = new ArrayList<String>();
        codes.add(code);
        if (stockPanel.isAH() && !TextUtils.isEmpty(stockPanel.aShareCode)) codes.add(stockPanel.aShareCode);
        if (stockPanel.isDTDC() && !TextUtils.isEmpty(stockPanel.dtdcCode)) codes.add(stockPanel.dtdcCode);
        if (!TextUtils.isEmpty(stockPanel.underlyingCode)) codes.add(stockPanel.underlyingCode);
        return codes;
    }

    private void requestQuote() {
        if (ccogClient == null) openCcog();
        if (isAllStreaming()) {
            List<String> codes = panelCodes();
            if (!subscribed.containsAll(codes)) {
                unsubscribe();
                subscribed.addAll(codes);
                if (isUsCode()) UsIndustryRequests.requestSSUSMultiquote(new ArrayList<String>(subscribed));
                else UsIndustryRequests.requestQuotePage(new ArrayList<String>(subscribed));
            }
            setLoadingVisibility(false);
            return;
        }
        RefreshContentLibFragment.QuoteResponseListener listener = new RefreshContentLibFragment.QuoteResponseListener() {
            @Override
            public void handleQuoteData(QuoteQueue queue) {
                HashMap<String, Object> map = new HashMap<String, Object>();
                for (QuoteStruct qs : queue.getQueue()) {
                    handleQuoteStruct(qs, map);
                }
                if (isNeedRefresh) {
                    handleCallback(map);
                }
            }

            @Override
            public void handleTime(String[] times) {
                if (times != null && times.length > 0 && timeText != null) {
                    final String time = times[0];
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            timeText.setText(time);
                        }
                    });
                }
            }

            @Override
            public void errorResponse() {
                setLoadingVisibility(false);
                if (isRefreshing) compeleteRefresh();
            }
        };
        if (isUsCode()) {
            RequestApi.requestQuoteUSstock(listener, code);
        } else {
            RequestApi.requestQuoteStock(listener, TextUtils.join(",", panelCodes()), ConfigurationUtils.isHkQuoteTypeRT());
            // The A-share rows' turnover rate (324S1) and order ratio (OrderRatioAH) come with the A-share quote.
            if (code.startsWith("SH.") || code.startsWith("SZ.")) RequestApi.requestQuoteAshare(listener, code);
        }
    }

    /**
     * The prices of a CCOG code (or of the AH companion when that is CCOG) come from the A-share feed: the quote panel
     * (setReturnDataCCOG) and the broker tab take its pushes; the code is registered once the session has logged in,
     * as AShareOrderTicket.sendRequest does.
     */
    private void openCcog() {
        String ccog = BSStockListUtil.isCCOG(code) ? code : stockPanel.isAH() && BSStockListUtil.isCCOG(stockPanel.aShareCode) ? stockPanel.aShareCode : null;
        if (ccog == null) return;
        final String shown = code, feedCode = BSStockListUtil.getBSCCOGCode(ccog);
        final TcpSessionManager client = ccogClient = new TcpSessionManager(new TcpSessionManager.DataListener() {
            @Override
            public void dataReceived(String data) {
                HashMap<String, String> map = new HashMap<String, String>();
                for (String kv : data.split("\n")) {
                    String[] kt = kv.split("=");
                    if (kt.length == 2) map.put(kt[0], kt[1]);
                }
                if (!shown.equals(code) || view == null) return;
                stockPanel.setReturnDataCCOG(map);
                if (brokerTab != null && BSStockListUtil.isCCOG(code)) brokerTab.setReturnDataCCOG(map);
            }
        });
        new Thread() {
            @Override
            public void run() {
                try {
                    while (client == ccogClient && !client.isConnect()) Thread.sleep(200);
                    if (client == ccogClient) client.regCode(feedCode);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    @Override
    public void removeRequest() {
        super.removeRequest();
        unsubscribe();
        if (ccogClient != null) {
            ccogClient.onDestroy();
            ccogClient = null;
        }
    }

    private void unsubscribe() {
        if (!subscribed.isEmpty()) {
            if (isUsCode()) UsIndustryRequests.removeSSUSMultiquote(new ArrayList<String>(subscribed));
            else UsIndustryRequests.removeQuotePage(new ArrayList<String>(subscribed));
            subscribed.clear();
        }
    }

    /**
     * Hands code's quote to the panels (the quote panel and the broker tab format it into map for
     * handleUI) and the companions' quotes to the quote panel; quotes of other codes are ignored.
     */
    @Override
    public void handleQuoteStruct(QuoteStruct struct, HashMap<String, Object> map) {
        if (struct == null || struct.getCode() == null || stockPanel == null) {
            return;
        }
        String structCode = struct.getCode();
        Map<String, Object> fieldValues = struct.getFieldValueMap();
        if (code.equals(structCode)) {
            if (quoteStruct == null) {
                quoteStruct = new QuoteData(code);
            }
            if (fieldValues.containsKey("2") || fieldValues.containsKey("3") || fieldValues.containsKey("4")) {
                map.put("name", AppUtils.processCodeName(fieldValues.get("2"), fieldValues.get("3"), fieldValues.get("4")));
            }
            if (fieldValues.containsKey("319")) hasSh = fieldValues.get("319") != null && !TextUtils.isEmpty(fieldValues.get("319").toString());
            if (fieldValues.containsKey("437")) hasSz = fieldValues.get("437") != null && !TextUtils.isEmpty(fieldValues.get("437").toString());
            stockPanel.setReturnData(fieldValues, map);
            if (map.containsKey("34")) {
                quoteStruct.setNominal(String.valueOf(map.get("34")));
            }
            if (brokerTab != null && !isUsCode()) {
                HashMap<String, Object> brokerMap = new HashMap<String, Object>();
                brokerTab.setReturnData(fieldValues, brokerMap);
                if (!brokerMap.isEmpty()) map.put(BROKER_DATA, brokerMap);
            }
        } else if (structCode.equals(stockPanel.aShareCode)) {
            stockPanel.setAShareData(fieldValues, map);
        } else if (structCode.equals(stockPanel.dtdcCode)) {
            stockPanel.setDTDCData(fieldValues, map);
        } else if (structCode.equals(stockPanel.underlyingCode)) {
            stockPanel.setUnderlyData(fieldValues, map);
        }
        if (!map.isEmpty()) {
            isNeedRefresh = true;
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void handleUI(HashMap<String, Object> map) {
        if (nameText == null || !code.equals(panelCode)) {
            return;
        }
        if (map.containsKey("name")) nameText.setText(String.valueOf(map.get("name")));
        if (isAllStreaming()) timeText.setText(AppUtils.getTime());   // the feed's time (its heartbeat's)
        if (stockPanel.getCodeType() == stockPanel.codeTypeUs) {
            stockPanel.setValueUS(map);
        } else {
            stockPanel.setValue(map);
        }
        if (map.get(BROKER_DATA) instanceof HashMap && brokerTab != null) {
            brokerTab.setValue((HashMap<String, Object>) map.get(BROKER_DATA));
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (bottomMenu != null) {
            bottomMenu.dismissAll();
        }
        if (stockPanel != null) {
            stockPanel.dismiss();
        }
        if (brokerTab != null) {
            brokerTab.dismiss();
        }
    }

    private class ScrollTopShare extends QuoteBottomMenu.BottomMenuActions {
        ScrollTopShare(QuoteBottomMenu menu) {
            menu.super();
        }

        @Override
        public void onShare() {
            // Scrolls back to the top before the base share action runs.
            contentScrollView.scrollTo(0, 0);
            super.onShare();
        }
    }
}
