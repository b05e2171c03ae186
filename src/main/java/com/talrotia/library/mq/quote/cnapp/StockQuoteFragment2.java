/*
 * Shows one stock's header (code, name with reminder, nominal, change and change percent with a
 * coloured arrow) above a four-tab pager of child fragments, and passes refresh data on to the
 * active child. Quote data arrives either through quoteListener or through _refresh, which runs a
 * QuoteDataTask on AppUtils.singleThreadPool. Both paths feed each QuoteStruct to
 * handleQuoteStruct, which gathers formatted values for stockCode into a map, then post handleUI
 * on messageHandler to update the views. The code comes from pendingBundle or
 * AppUiHelper.currentCode, and the theme colours must be read before initViews because initSubMenu
 * calls changeTAB, which uses them.
 */
package com.talrotia.library.mq.quote.cnapp;

import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.model.RefreshItem;
import app.request.RequestApi;
import app.request.UsIndustryRequests;
import com.talrotia.centaline.android.R;
import com.talrotia.library.android.adapter.MyFragmentPageAdapter;
import com.talrotia.library.android.util.AppUiHelper;
import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.android.util.ConfigurationUtils;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.RefreshContentLibFragment;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.external.utils.SettingLibHelper;
import com.talrotia.library.mq.basefragments.BaseQuoteFragment;
import com.talrotia.library.mq.basefragments.RefreshContentFragment;
import com.talrotia.library.storage.struct.QuoteQueue;
import com.talrotia.library.storage.struct.QuoteStruct;
import watchlist.PortfolioManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StockQuoteFragment2 extends BaseQuoteFragment {
    /**
     * Only QuoteStructs whose code equals this value update the header, and the name-bar requests
     * are made for it.
     */
    protected String stockCode;
    private ImageView arrowImage;
    private TransTextView nameText, nominalText, changeText, changePercentText;
    private int selectedBackgroundColor, selectedTextColor, unselectedBackgroundColor, unselectedTextColor;
    /**
     * Set from field "49" in handleQuoteStruct and kept across updates, so a later nominal can be
     * formatted against it; it becomes "" when "49" is present with a null value and stays null
     * until then.
     */
    private String closePrice;
    /**
     * Static, so it outlives a recreated fragment; onCreateView reads it once and clears it.
     */
    public static Bundle pendingBundle = null;
    /**
     * Button i selects pager page i, which is fragments entry i as filled by initScoll.
     */
    private TransTextView[] tabButtons;
    /**
     * stockCode must be non-null here because startsWith is called on it; initSubMenu runs only
     * after pagerAdapter and tabButtons exist, since it uses both.
     */
    protected void initViews() {
        ImageView backView = view.findViewById(R.id.back);
        int size = AuxiliaryUtil.titleIconSize;
        AppUtils.reSizeView(backView, size, size);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        refresh = view.findViewById(R.id.refresh);
        size = AuxiliaryUtil.titleIconSize;
        AppUtils.reSizeView(refresh, size, size);
        // The refresh button is hidden whenever isHkQuoteTypeSs() is true.
        refresh.setVisibility(ConfigurationUtils.isHkQuoteTypeSs() ? View.GONE : View.VISIBLE);
        refresh.setOnClickListener(refreshListener);
        TransTextView code = view.findViewById(R.id.code);
        nameText = view.findViewById(R.id.name);
        nominalText = view.findViewById(R.id.nominal);
        changeText = view.findViewById(R.id.change);
        changePercentText = view.findViewById(R.id.changepre);
        arrowImage = view.findViewById(R.id.arrow);
        AppUtils.reSizeView(arrowImage, 13, 11);

        tabButtons = new TransTextView[4];
        tabButtons[0] = view.findViewById(R.id.btn1);
        tabButtons[1] = view.findViewById(R.id.btn2);
        tabButtons[2] = view.findViewById(R.id.btn3);
        tabButtons[3] = view.findViewById(R.id.btn4);
        for (int i = 0; i < tabButtons.length; i++) {
            tabButtons[i].setOnClickListener(new TabClickListener(i));
        }

        viewPager = view.findViewById(R.id.pager);
        pagerAdapter = new MyFragmentPageAdapter(this, getChildFragmentManager(), fragments);
        viewPager.addOnPageChangeListener(pageChangeListener);
        pagerReady = true;
        pageCreatedTime = System.currentTimeMillis();
        initSubMenu(0);
        // A code like "SH.600000" becomes the short SH label followed by "600000"; replace swaps
        // every "SH." occurrence, and a code starting "SH" without the dot stays unchanged.
        if (stockCode.startsWith("SH")) {
            code.setText(stockCode.replace("SH.", AppUtils.getString(R.string.com_talrotia_sh_short)));
        } else if (stockCode.startsWith("SZ")) {
            code.setText(stockCode.replace("SZ.", AppUtils.getString(R.string.com_talrotia_sz_short)));
        } else {
            code.setText(StringUtil.formatCode(stockCode, 5));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.com_talrotia_quote_trans_main_layout, null);
        // The shared current code is cleared after use, so a later instance cannot pick up the
        // same value.
        if (stockCode == null) {
            stockCode = AppUiHelper.currentCode;
            AppUiHelper.currentCode = "";
        }
        // A pending bundle overrides both an existing stockCode and the value taken from
        // currentCode.
        if (pendingBundle != null) {
            stockCode = pendingBundle.getString("CODE");
            pendingBundle = null;
        }
        // The attribute array order fixes the indexes read below: 0 selected text, 1 selected
        // background, 2 unselected text, 3 unselected background, each defaulting to white.
        TypedArray a = AppUtils.mainActivity.obtainStyledAttributes(new int[]{R.attr.com_talrotia_merge_selected_title_text, R.attr.com_talrotia_merge_selected_title_bg, R.attr.com_talrotia_merge_unselected_title_text, R.attr.com_talrotia_merge_unselected_title_bg});
        selectedTextColor = a.getColor(0, Color.WHITE);
        selectedBackgroundColor = a.getColor(1, Color.WHITE);
        unselectedTextColor = a.getColor(2, Color.WHITE);
        unselectedBackgroundColor = a.getColor(3, Color.WHITE);
        a.recycle();
        initViews();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // With updateType 1 the subscription starts on resume and is removed in onPause, so the
        // two stay paired.
        if (SettingLibHelper.updateType == 1)
            UsIndustryRequests.requestCapFlowNameBar(stockCode);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (SettingLibHelper.updateType == 1)
            UsIndustryRequests.removeCapFlowNameBar(stockCode);
    }

    /**
     * Builds a map from the whole queue and posts handleUI only when at least one field for
     * stockCode was found; time and error callbacks do nothing.
     */
    RefreshContentLibFragment.QuoteResponseListener quoteListener = new RefreshContentLibFragment.QuoteResponseListener() {
        @Override
        public void handleQuoteData(QuoteQueue stockValue) {
            if (stockValue.size() > 0) {
                final HashMap<String, Object> map = new HashMap<String, Object>();
                for (QuoteStruct quoteStruct : stockValue.getQueue()) {
                    handleQuoteStruct(quoteStruct, map);
                }
                if (map.size() > 0) {
                    messageHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            handleUI(map);
                        }
                    });
                }
            }
        }

        @Override
        public void handleTime(String[] value) {

        }

        @Override
        public void errorResponse() {

        }
    };

    /**
     * With updateType -1, a request answered through quoteListener is made; with 1, nothing
     * happens here because onResume already subscribed; any other value requests through
     * UsIndustryRequests.
     */
    public void getNameBar() {
        int updateType = SettingLibHelper.updateType;
        if (updateType == -1) {
            RequestApi.requestCapFlowTitle(quoteListener, stockCode);
        } else if (updateType != 1) {
            UsIndustryRequests.requestCapFlowNameBar(stockCode);
        }
    }

    /**
     * Empty codes and codes other than stockCode are skipped. Field "34" goes to map key "34" with
     * 3 decimals, "40" to "40" with 3, and "36" to "36" with 2.
     */
    public void handleQuoteStruct(QuoteStruct struct, HashMap<String, Object> map) {
        String key = struct.getCode();
        if (TextUtils.isEmpty(key)) {
            return;
        }
        Map<String, Object> fieldValues = struct.getFieldValueMap();
        if (key.equals(stockCode)) {
            // The name is built when any of "2", "3" or "4" is present; an absent one is passed as
            // null from get.
            if (fieldValues.containsKey("2") || fieldValues.containsKey("3") || fieldValues.containsKey("4")) {
                map.put("name", AppUtils.processCodeName(fieldValues.get("2"), fieldValues.get("3"), fieldValues.get("4")));
            }
            if (fieldValues.containsKey("315")) {
                map.put("reminder", QuoteHelper.getAEventFromMap(fieldValues));
            }
            if (fieldValues.containsKey("34")) {
                map.put("34", StringUtil.formatStockNominal(fieldValues.get("34"), 3));
            }
            if (fieldValues.containsKey("40")) {
                map.put("40", StringUtil.formateChg(fieldValues.get("40"), 3, true));
            }
            if (fieldValues.containsKey("36")) {
                map.put("36", StringUtil.formatChgPer(fieldValues.get("36"), 2, true));
            }
            if (fieldValues.containsKey("49")) {
                // Stored on the fragment rather than in the map, so it still applies to a nominal
                // that arrives in a later batch.
                closePrice = fieldValues.get("49") != null ? StringUtil.formatStockNominal(fieldValues.get("49"), 3) : "";
            }
        }
    }

    /**
     * Runs on the single-thread pool, so handleQuoteStruct is called off the UI thread; views are
     * touched only in the posted handleUI.
     */
    private class QuoteDataTask implements Runnable {
        private List<RefreshItem> dataList;

        @Override
        public void run() {
            final HashMap<String, Object> map = new HashMap<String, Object>();
            for (RefreshItem struct : dataList) {
                if (struct instanceof QuoteQueue) {
                    QuoteQueue stockValue = (QuoteQueue) struct;
                    if (stockValue.size() > 0) {
                        for (QuoteStruct quoteStruct : stockValue.getQueue()) {
                            handleQuoteStruct(quoteStruct, map);
                        }
                    }
                }
            }
            if (map.size() > 0) {
                messageHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        handleUI(map);
                    }
                });
            }
        }

        public void setDataStructList(List<RefreshItem> list) {
            // Copies the list so the task iterates its own list even if the caller later changes
            // the original.
            dataList = new ArrayList<RefreshItem>(list);
        }
    }

	/**
	 * Must run on the UI thread, which is why both callers post it through messageHandler; only
	 * keys present in the map update their views.
	 */
	public void handleUI(HashMap<String, Object> map) {
        if (map.containsKey("name")) {
            String name = map.get("name").toString();
            String reminder = "";
            if (map.containsKey("reminder")) {
                reminder = (String) map.get("reminder");
                // A space separates a non-empty reminder from the name only when checkLan(ENG) is
                // true.
                if (SettingLibHelper.checkLan(SettingLibHelper.ENG) && !TextUtils.isEmpty(reminder)) {
                    reminder += " ";
                }
            }
            // For example, reminder "R" and name "ABC" give "R ABC" when English is on and "RABC"
            // otherwise.
            nameText.setText(reminder + name);
        }
        if (map.containsKey("34")) {
            String nominal = map.get("34").toString();
            String old = this.nominalText.getText();
            // The animation runs only when a previous value was shown and differs, so the first
            // fill does not animate; the comparison uses the value before getNominalText rewrites
            // it.
            if (!"".equals(old) && !old.equals(nominal)) {
                PortfolioManager.startAniFIFO(this.nominalText);
            }
            nominal = QuoteHelper.getNominalText(nominal, closePrice);
            this.nominalText.setText(nominal);

        }
        if (map.containsKey("40")) {
            String change = map.get("40").toString();
            changeText.setText(change);
            // Going by the casts, entry 0 is the colour, 1 the arrow drawable and 2 its
            // visibility; that colour is applied to nominal, change and percent together, but only
            // when "40" arrives.
            Object[] arrows = AppUiHelper.getCurrentColorArrowInt(AppUtils.context, change);
            nominalText.setTextColor((Integer) arrows[0]);
            changeText.setTextColor((Integer) arrows[0]);
            changePercentText.setTextColor((Integer) arrows[0]);
            Drawable arrow = (Drawable) arrows[1];
            arrowImage.setImageDrawable(arrow);
            arrowImage.setVisibility((Integer) arrows[2]);
        }
        if (map.containsKey("36")) {
            String change = map.get("36").toString();
            changePercentText.setText(change);
        }
    }

    @Override
    public void _refreshUI(Message msg) {
    }

    @Override
    public void _refresh(List<RefreshItem> datas) {
        // An empty list is ignored entirely, the child included.
        if (datas.size() != 0) {
            QuoteDataTask task = new QuoteDataTask();
            task.setDataStructList(datas);
            AppUtils.singleThreadPool.execute(task);
            // The active child gets the same list on the calling thread while the header is parsed
            // on the pool.
            if (childFM != null) {
                childFM._refresh(datas);
            }
        }
    }

    final class TabClickListener implements View.OnClickListener {
        private int tabIndex;

        TabClickListener(int position) {
            tabIndex = position;
        }

        @Override
        public void onClick(View v) {
            viewPager.setCurrentItem(tabIndex);
        }
    }

    @Override
    protected void initSubMenu(int index) {
        // Clearing first keeps repeated calls from adding four more fragments each time.
        fragments.clear();
        initScoll(index);
        viewPager.setAdapter(pagerAdapter);
        currentPosition = 0;
        // A row index set elsewhere is used once and reset to -1; it must be below the fragment
        // count, since it indexes fragments directly.
        if (AppUtils.selectedRowIndex != -1) {
            currentPosition = AppUtils.selectedRowIndex;
            AppUtils.selectedRowIndex = -1;
        }
        childFM = (RefreshContentFragment) fragments.get(currentPosition);
        viewPager.setCurrentItem(currentPosition);
        changeTAB(currentPosition);
    }

    @Override
    protected void initScoll(int index) {
        // This order must match btn1 to btn4 and the indexes changeTAB highlights.
        fragments.add(new TradeTransPieFragment());
        fragments.add(new TransDetailsFragment());
        fragments.add(new TransChartFragment());
        fragments.add(new TurnoverFragment());
    }

    @Override
    public void changeSubMenu(int changeIndex) {
        // Indexes past the last fragment are ignored, leaving the current child and highlight
        // unchanged.
        if (changeIndex >= fragments.size())
            return;
        currentPosition = changeIndex;
        childFM = (RefreshContentFragment) fragments.get(currentPosition);
        changeTAB(changeIndex);
    }

    /**
     * Exactly one button, the one at index, gets the selected colours; all others get the
     * unselected pair.
     */
    private void changeTAB(int index) {
        for (int i = 0; i < tabButtons.length; i++) {
            tabButtons[i].setTextColor(i == index ? selectedTextColor : unselectedTextColor);
            tabButtons[i].setBackgroundColor(i == index ? selectedBackgroundColor : unselectedBackgroundColor);
        }
    }

    @Override
    public void configChangeByThemeSavaData() {
        // Saves the code so onCreateView of the recreated fragment reopens the same stock.
        pendingBundle = new Bundle();
        pendingBundle.putString("CODE", stockCode);
    }
}
