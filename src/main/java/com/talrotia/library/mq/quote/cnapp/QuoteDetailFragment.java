package com.talrotia.library.mq.quote.cnapp;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.talrotia.centaline.android.R;
import com.talrotia.library.android.util.AppUiHelper;
import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.android.util.ConfigurationUtils;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.MyScrollView;
import com.talrotia.library.components.PullToRefreshLayout;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.RefreshContentLibFragment;
import com.talrotia.library.mq.basefragments.BaseRefreshFragment;
import com.talrotia.library.storage.struct.QuoteQueue;
import com.talrotia.library.storage.struct.QuoteStruct;

import app.model.QuoteData;
import app.request.RequestApi;
import app.request.UsIndustryRequests;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Quote of one stock: name (fields 2/3/4), price 34, change 40 and 36, high 41, low 42, open 54,
 * previous close 49, turnover 37, volume 38, bid 53, ask 52, lot 84. Type 0 is
 * a full page with the quote action bar; types 1 and 2 are the upper and lower panes of the dual
 * quote screen (IndexBarFragment), which share the host's pull-to-refresh and scroll view. A full
 * page also shows the company information tabs (Quote_Part_Info) and the stock's related news
 * (RelatedNewsPanel). The
 * quote comes by streaming when the code's market is streamed, else by request (polled).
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
    /** The page's company information tabs and related news (full pages only). */
    private Quote_Part_Info infoPanel;
    private RelatedNewsPanel newsPanel;
    /** The code the info and news panels show. */
    private String panelCode;
    /** What is known of code's quote (its nominal price for the order window). */
    public QuoteData quoteStruct;
    private TransTextView nameText, nominalText, changeText, changePercentText;
    private TransTextView highText, lowText, openText, closeText, volumeText, turnoverText;
    private TransTextView bidText, askText, lotText, timeText;
    private ImageView arrowImage;
    /** Codes subscribed on the feed now (one at most). */
    private final List<String> subscribed = new ArrayList<String>();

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
        nominalText = view.findViewById(R.id.nominal);
        changeText = view.findViewById(R.id.change);
        changePercentText = view.findViewById(R.id.changepre);
        arrowImage = view.findViewById(R.id.arrow);
        AppUtils.reSizeView(arrowImage, 13, 11);
        highText = view.findViewById(R.id.high);
        lowText = view.findViewById(R.id.low);
        openText = view.findViewById(R.id.open);
        closeText = view.findViewById(R.id.close);
        volumeText = view.findViewById(R.id.volume);
        turnoverText = view.findViewById(R.id.turnover);
        bidText = view.findViewById(R.id.bid);
        askText = view.findViewById(R.id.ask);
        lotText = view.findViewById(R.id.boardlot);
        timeText = view.findViewById(R.id.time);
        LinearLayout bottomLl = view.findViewById(R.id.bottom_menu);
        if (type == 0) {
            if (contentScrollView != null && swipe != null) contentScrollView.setSwipe(swipe);
            bottomMenu = new QuoteBottomMenu(this, bottomLl, false);
            bottomMenu.setOnBottomListener(createMenuActions(bottomMenu));
            bottomMenu.updateCode(code);
            infoPanel = new Quote_Part_Info(0);
            ((ViewGroup) view.findViewById(R.id.content_ly)).addView(infoPanel.getTab_InfoView());
            newsPanel = new RelatedNewsPanel();
            ((ViewGroup) view.findViewById(R.id.related_news_ly)).addView(newsPanel.getTab_NewsView());
        } else {
            bottomLl.setVisibility(View.GONE);
        }
        return createView(view);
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
        clearValues();
        if (bottomMenu != null) {
            bottomMenu.updateCode(code);
        }
        performRequest(false);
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
        // The company pages and the news load once per code, and again on a manual refresh; the
        // quote itself is polled.
        if (newsPanel != null && (isRefresh || !code.equals(panelCode))) {
            panelCode = code;
            final String shown = code;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    infoPanel.updateCode(shown);
                    newsPanel.updateCode(shown);
                }
            });
        }
        if (isAllStreaming()) {
            if (!subscribed.contains(code)) {
                subscribed.add(code);
                if (isUsCode()) UsIndustryRequests.requestSSUSMultiquote(new ArrayList<String>(subscribed));
                else UsIndustryRequests.requestSSMultiquote(new ArrayList<String>(subscribed));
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
            RequestApi.requestQuoteStock(listener, code, ConfigurationUtils.isHkQuoteTypeRT());
        }
    }

    @Override
    public void removeRequest() {
        super.removeRequest();
        if (!subscribed.isEmpty()) {
            if (isUsCode()) UsIndustryRequests.removeSSUSMultiquote(new ArrayList<String>(subscribed));
            else UsIndustryRequests.removeSSMultiquote(new ArrayList<String>(subscribed));
            subscribed.clear();
        }
    }

    /** Formats the fields of code's quote into map for handleUI; quotes of other codes are ignored. */
    @Override
    public void handleQuoteStruct(QuoteStruct struct, HashMap<String, Object> map) {
        if (struct == null || !code.equals(struct.getCode())) {
            return;
        }
        Map<String, Object> f = struct.getFieldValueMap();
        if (quoteStruct == null) {
            quoteStruct = new QuoteData(code);
        }
        if (f.containsKey("2") || f.containsKey("3") || f.containsKey("4")) {
            map.put("name", AppUtils.processCodeName(f.get("2"), f.get("3"), f.get("4")));
        }
        putPrice(f, "34", map);
        if (map.containsKey("34")) {
            quoteStruct.setNominal(String.valueOf(map.get("34")));
        }
        putPrice(f, "41", map);
        putPrice(f, "42", map);
        putPrice(f, "49", map);
        putPrice(f, "54", map);
        putPrice(f, "53", map);
        putPrice(f, "52", map);
        if (f.containsKey("40")) map.put("40", StringUtil.formateChg(f.get("40"), 3, true));
        if (f.containsKey("36")) map.put("36", StringUtil.formatChgPer(f.get("36"), 2, true));
        if (f.containsKey("37")) map.put("37", amount(f.get("37")));
        if (f.containsKey("38")) map.put("38", amount(f.get("38")));
        if (f.containsKey("84") && f.get("84") != null) map.put("84", f.get("84").toString());
        if (!map.isEmpty()) {
            isNeedRefresh = true;
        }
    }

    private static void putPrice(Map<String, Object> f, String key, HashMap<String, Object> map) {
        if (f.containsKey(key)) {
            map.put(key, StringUtil.formatStockNominal(f.get(key), 3));
        }
    }

    private static String amount(Object value) {
        if (value == null) return "";
        return StringUtil.format2KBMIncludeLan(StringUtil.parseDouble(value.toString()), 2, true);
    }

    @Override
    public void handleUI(HashMap<String, Object> map) {
        if (nameText == null) {
            return;
        }
        if (map.containsKey("name")) nameText.setText(String.valueOf(map.get("name")));
        if (map.containsKey("34")) nominalText.setText(String.valueOf(map.get("34")));
        if (map.containsKey("40")) {
            String change = String.valueOf(map.get("40"));
            changeText.setText(change);
            Object[] arrows = AppUiHelper.getCurrentColorArrowInt(AppUtils.context, change);
            nominalText.setTextColor((Integer) arrows[0]);
            changeText.setTextColor((Integer) arrows[0]);
            changePercentText.setTextColor((Integer) arrows[0]);
            arrowImage.setImageDrawable((Drawable) arrows[1]);
            arrowImage.setVisibility((Integer) arrows[2]);
        }
        if (map.containsKey("36")) changePercentText.setText(String.valueOf(map.get("36")));
        if (map.containsKey("41")) highText.setText(String.valueOf(map.get("41")));
        if (map.containsKey("42")) lowText.setText(String.valueOf(map.get("42")));
        if (map.containsKey("54")) openText.setText(String.valueOf(map.get("54")));
        if (map.containsKey("49")) closeText.setText(String.valueOf(map.get("49")));
        if (map.containsKey("38")) volumeText.setText(String.valueOf(map.get("38")));
        if (map.containsKey("37")) turnoverText.setText(String.valueOf(map.get("37")));
        if (map.containsKey("53")) bidText.setText(String.valueOf(map.get("53")));
        if (map.containsKey("52")) askText.setText(String.valueOf(map.get("52")));
        if (map.containsKey("84")) lotText.setText(String.valueOf(map.get("84")));
    }

    private void clearValues() {
        if (nameText == null) return;
        for (TransTextView t : new TransTextView[]{nameText, nominalText, changeText, changePercentText, highText, lowText,
                openText, closeText, volumeText, turnoverText, bidText, askText, lotText}) {
            t.setText("");
        }
        arrowImage.setVisibility(View.GONE);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (bottomMenu != null) {
            bottomMenu.dismissAll();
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
