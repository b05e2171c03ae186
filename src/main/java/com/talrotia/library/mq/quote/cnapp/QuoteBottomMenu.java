/*
 * Builds and drives the action menus of a quote screen: a five-slot bottom bar, a "more" popup
 * shown above that bar, and a grid popup opened below a top view. updateCode must run before the
 * menus are used. It sets the current code, the market type, the matching watchlist and the
 * streaming flag, and these decide which items appear and what they act on. Every item view
 * carries an integer tag. One shared click listener maps that tag to a screen launch or to a
 * BottomMenuListener method, then closes any open popup. BottomMenuActions is the listener that
 * carries out add, remove, share and price alert, using the same code, watchlist and portfolio ids
 * this class keeps.
 */
package com.talrotia.library.mq.quote.cnapp;

import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import app.broker.BrokerCodeUtil;
import app.log.FileUriUtil;
import app.marketdata.MarketDataStore;
import app.model.QuoteData;
import app.pricealert.AlertManager;
import app.pricealert.EditCallback;
import app.pricealert.PriceEditPopup;
import com.talrotia.centaline.android.R;
import com.talrotia.library.android.interfaces.PortfolioCallback;
import com.talrotia.library.android.util.AppUiHelper;
import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.component.TalrotiaCustomToast;
import com.talrotia.library.components.PortfolioKeypadDialog;
import com.talrotia.library.components.TradeMsgDialog;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.components.TwoButtonPopup;
import com.talrotia.library.external.utils.MainHelper;
import com.talrotia.library.mq.basefragments.RefreshContentFragment;
import watchlist.PortfolioManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class QuoteBottomMenu {
    /**
     * Item type constants double as view tags, which clickListener reads back. Values 0 to 10 are
     * also keys of itemViews, filled by both constructors. tradeItem, openAccountItem and moreItem
     * lie outside that range and only appear through createBottomItem or addMenuItem.
     */
    private static final int shhkItem = 0, szhkItem = 1, shareItem = 2, addItem = 3, removeItem = 4, alertItem = 5, brokerItem = 6;
    private static final int marginItem = 7, capflowItem = 8, warrantsItem = 9, cbbcsItem = 10, tradeItem = 20, openAccountItem = 21, moreItem = 22;
    /**
     * Both popups are created on first show and then reused. Their dismiss listeners empty the
     * content, so the next opening rebuilds it.
     */
    private PopupWindow morePopup, topPopup;
    /**
     * Bottom bar slots in order: trade, warrants, share, alert, more. All stay null when the bar
     * is hidden, which is why updateCode checks slots 1 and 3 before using them.
     */
    private View[] bottomItems = new View[5];
    private View[] topItems = new View[4];
    /**
     * Replaced by updateCode with the watchlist of the current market. onRemove and
     * removeFromPortfolios remove the code from this list directly.
     */
    private ArrayList<String> watchListCodes = new ArrayList<>();
    /**
     * Set by updateCode only while logged in. It switches add and remove between the two-choice
     * dialog with portfolio lookups and plain watchlist handling.
     */
    private boolean streaming;
    // 101 HK, 102 SH, 103 SZ, 104 US
    private int marketType;
    private View bottomLayout;
    /**
     * Set by hasPortfolio when any matching portfolio entry has a non-empty shares-held value. It
     * only changes the wording of the remove confirmation.
     */
    private boolean hasHoldings;
    /**
     * Portfolio indices found to contain the current code: 1 to 5 for market 101, 7 to 11 for 104,
     * and 6 otherwise. hasPortfolio refills this list only while streaming.
     */
    private List<Integer> portfolioIds;
    private String code;
    private BottomMenuListener listener;
    private PriceEditPopup priceAlertView;
    /**
     * Zero width with weight 1, shared by every bar and grid item, so the items of one row split
     * its width evenly.
     */
    private LinearLayout.LayoutParams itemLayoutParams;
    private TradeMsgDialog removeDialog;
    private PortfolioKeypadDialog portfolioDialog;
    private TwoButtonPopup addDialog;
    private LinearLayout morePopupContent, topPopupContent;
    /**
     * Grid item views, built once per type 0 to 10 and moved into rows of the top popup on each
     * opening. They must be detached from an old row before being added again, which clearViews
     * does on dismiss.
     */
    private SparseArray<View> itemViews = new SparseArray<>();
    private RefreshContentFragment fragment;
    /**
     * Theme colors read in setupBottomLayout, each falling back to white when the attribute does
     * not resolve.
     */
    private int iconTint, selectedTint, textTint;

    /**
     * This public constructor leaves fragment null. The more popup, the add dialogs and the price
     * alert all call fragment.getView(), so they need the three-argument constructor. When the bar
     * is shown, this constructor also hides the more slot, bottomItems[4].
     */
    public QuoteBottomMenu(LinearLayout bottomLl, boolean hideBar) {
        portfolioIds = new ArrayList<>();
        // Tints must be read before any item is created, because createBottomItem uses iconTint
        // and createMoreItem uses textTint.
        setupBottomLayout(bottomLl, hideBar);
        for (int i = 0; i < 11; i++)
            itemViews.put(i, createMoreItem(i));
        if (!hideBar) {
            bottomItems[4].setVisibility(View.GONE);
        }
    }

    /**
     * Package-private constructor that keeps the host fragment. The fragment anchors popups and
     * dialogs and supplies getCodeName. Here the more slot stays visible.
     */
    QuoteBottomMenu(RefreshContentFragment fragment, LinearLayout bottomLl, boolean hideBar) {
        portfolioIds = new ArrayList<>();
        this.fragment = fragment;
        setupBottomLayout(bottomLl, hideBar);
        for (int i = 0; i < 11; i++)
            itemViews.put(i, createMoreItem(i));
    }

    public void setOnBottomListener(BottomMenuListener listener) {
        this.listener = listener;
    }

    // Places the item into rows of four; the first row is weighted by its item count
    private void addItemToRow(int index, int type, ViewGroup group) {
        // Example: index 5 gives row 1 and becomes the second cell of that row.
        int rowNo = index / 4;
        LinearLayout ll;
        // openTopPop passes consecutive indices starting at 0. A new row is therefore appended
        // exactly when the previous row already holds four items.
        if (group.getChildCount()>rowNo){
            ll = (LinearLayout) group.getChildAt(rowNo);
        }else{
            ll = new LinearLayout(AppUtils.mainActivity);
            ll.setOrientation(LinearLayout.HORIZONTAL);
            ll.setPadding(0,10,0,10);
            group.addView(ll,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // Row 0 raises its weight sum to its item count, so up to four items fill it. Later rows
        // keep a sum of 4, so each cell stays a quarter wide even in a short row. Example: six
        // items give row 0 a sum of 4 and row 1 two quarter-width cells, leaving half of row 1
        // empty.
        float weight = rowNo == 0 ? index + 1 : 4;
        ll.setWeightSum(weight);
        ll.addView(itemViews.get(type), itemLayoutParams);
    }

    /**
     * Inflates a fresh cell for the more popup on every call. The popup's dismiss handler drops
     * these cells. Only the add, remove, CBBCs and open-account types receive an icon and label
     * here.
     */
    private void addMenuItem(int type, ViewGroup group) {
        View v = LayoutInflater.from(AppUtils.mainActivity).inflate(R.layout.com_talrotia_quote_bottom_pop_menuitem, null);
        v.setTag(type);
        v.setOnClickListener(clickListener);
        ImageView iv = v.findViewById(R.id.icon);
        AppUtils.reSizeView(iv, 14, 14);
        TransTextView txt = v.findViewById(R.id.tv);
        // Padding of 8, scaled by the app resize factor and the screen density, then truncated to
        // whole pixels.
        int padding = (int) (8 * AppUtils.getResize() * AppUtils.density);
        v.setPadding(padding, padding, padding, padding);
        switch (type) {
            case addItem:
                iv.setImageResource(R.drawable.com_talrotia_ic_add);
                txt.setText(AppUtils.getString(R.string.com_talrotia_bottom_menu_add));
                break;
            case removeItem:
                iv.setImageResource(R.drawable.com_talrotia_ic_delete);
                txt.setText(AppUtils.getString(R.string.com_talrotia_bottom_menu_remove));
                break;

            case cbbcsItem:
                iv.setImageResource(R.drawable.com_talrotia_ic_cbbc);
                txt.setText(AppUtils.getString(R.string.com_talrotia_bottom_menu_cbbcs));
                break;
            case openAccountItem:
                iv.setImageResource(R.drawable.menu_account);
                txt.setText(AppUtils.getString(R.string.com_talrotia_menu_openacc));
                break;
        }
        group.addView(v);
    }

    /**
     * Builds one bottom-bar cell, tinting both icon and label with iconTint. A type not in the
     * switch gets drawable id 0 and an empty label.
     */
    private View createBottomItem(int type) {
        View v = LayoutInflater.from(AppUtils.mainActivity).inflate(R.layout.com_talrotia_a_stock_bottom_item, null);
        v.setTag(type);
        v.setOnClickListener(clickListener);
        ImageView iv = v.findViewById(R.id.item_iv);
        TransTextView tv = v.findViewById(R.id.item_txt);
        int id = 0;
        String s = "";
        switch (type) {
            case shareItem:
                s = AppUtils.getString(R.string.com_talrotia_bottom_menu_share);
                id = R.drawable.com_talrotia_quote_shortcut_share;
                break;
            case tradeItem:
                s = AppUtils.getString(R.string.com_talrotia_trade_place_order);
                id = R.drawable.com_talrotia_quote_shortcut_trade;
                break;
            case alertItem:
                s = AppUtils.getString(R.string.com_talrotia_bottom_menu_alert_short);
                id = R.drawable.com_talrotia_quote_shortcut_alert;
                break;
            case moreItem:
                s = AppUtils.getString(R.string.com_talrotia_more);
                id = R.drawable.com_talrotia_quote_shortcut_more;
                break;
            case warrantsItem:
                s = AppUtils.getString(R.string.com_talrotia_bottom_menu_warcbbc);
                id = R.drawable.warrant;
                break;
        }
        iv.setImageResource(id);
        tv.setText(s);
        iv.setColorFilter(iconTint);
        tv.setTextColor(iconTint);
        AppUtils.reSizeView(iv, 18, 18);
        tv.setTextSize(11);
        return v;
    }
    /**
     * Returns the display name held by whichever of three fragment types hosts the menu. Any other
     * fragment, or null, yields an empty string.
     */
    private String getCodeName() {
        if (fragment instanceof AlertQuoteFragment) {
            return ((AlertQuoteFragment) fragment).code;
        } else if(fragment instanceof QuoteDetailFragment) {
            return ((QuoteDetailFragment) fragment).code;
        }else if (fragment instanceof IndexFragment){
            return ((IndexFragment) fragment).codeName;
        }
        return "";
    }

    /**
     * Builds one cell of the top grid. The dark or classic drawable is chosen from the theme at
     * the moment the menu is constructed, since each cell is made only once.
     */
    private View createMoreItem(int type) {
        View v = LayoutInflater.from(AppUtils.mainActivity).inflate(R.layout.com_talrotia_a_stock_bottom_item, null);
        v.setTag(type);
        v.setOnClickListener(clickListener);
        ImageView iv = v.findViewById(R.id.item_iv);
        TransTextView tv = v.findViewById(R.id.item_txt);
        int id = 0;
        String s = "";
        switch (type) {
            case shhkItem:
                id = AppUiHelper.isDark() ? R.drawable.com_talrotia_quote_more_shhk : R.drawable.com_talrotia_quote_more_classic_shhk;
                s = AppUtils.getString(R.string.com_talrotia_bottom_menu_shhk);
                break;
            case szhkItem:
                id = AppUiHelper.isDark() ? R.drawable.com_talrotia_quote_more_szhk : R.drawable.com_talrotia_quote_more_classic_szhk;
                s = AppUtils.getString(R.string.com_talrotia_bottom_menu_szhk);
                break;
            case addItem:
                id = AppUiHelper.isDark() ? R.drawable.com_talrotia_quote_more_add : R.drawable.com_talrotia_quote_more_classic_add;
                s = AppUtils.getString(R.string.com_talrotia_bottom_menu_add);
                break;
            case removeItem:
                id = AppUiHelper.isDark() ? R.drawable.com_talrotia_quote_more_remove : R.drawable.com_talrotia_quote_more_classic_remove;
                s = AppUtils.getString(R.string.com_talrotia_bottom_menu_remove);
                break;
            case alertItem:
                id = AppUiHelper.isDark() ? R.drawable.com_talrotia_quote_more_alert : R.drawable.com_talrotia_quote_more_classic_alert;
                s = AppUtils.getString(R.string.com_talrotia_bottom_menu_alert);
                break;
            case shareItem:
                id = AppUiHelper.isDark() ? R.drawable.com_talrotia_quote_more_share : R.drawable.com_talrotia_quote_more_classic_share;
                s = AppUtils.getString(R.string.com_talrotia_bottom_menu_share);
                break;
            case brokerItem:
                id = AppUiHelper.isDark() ? R.drawable.com_talrotia_quote_more_broker : R.drawable.com_talrotia_quote_more_classic_broker;
                s = AppUtils.getString(R.string.com_talrotia_menu_broker_trans);
                break;
            case marginItem:
                id = AppUiHelper.isDark() ? R.drawable.com_talrotia_quote_more_financingstock : R.drawable.com_talrotia_quote_more_classic_financingstock;
                s = AppUtils.getString(R.string.com_talrotia_bottom_menu_marginable);
                break;
            case capflowItem:
                id = AppUiHelper.isDark() ? R.drawable.com_talrotia_quote_more_capitalflow : R.drawable.com_talrotia_quote_more_classic_capitalflow;
                s = AppUtils.getString(R.string.com_talrotia_bottom_menu_capflow);
                break;
            case warrantsItem:
                id = AppUiHelper.isDark() ? R.drawable.com_talrotia_quote_more_warrants : R.drawable.com_talrotia_quote_more_classic_warrants;
                s = AppUtils.getString(R.string.com_talrotia_bottom_menu_warcbbc);
                break;
            case cbbcsItem:
                id = AppUiHelper.isDark() ? R.drawable.com_talrotia_quote_more_cbbcs : R.drawable.com_talrotia_quote_more_classic_cbbcs;
                s = AppUtils.getString(R.string.com_talrotia_bottom_menu_cbbcs);
                break;
        }
        iv.setImageResource(id);
        tv.setText(s);
        tv.setTextColor(textTint);
        // Grid icons are sized 50 with 14-size text; bar icons use 18 with 11-size text.
        AppUtils.reSizeView(iv, 50, 50);
        tv.setTextSize(14);
        return v;
    }

    /**
     * Reads the three theme colors, then either fills the bar with five cells or hides it.
     * bottomLl may be null only when hideBar is true. It is stored in bottomLayout, whose height
     * showMorePopup uses as its vertical offset.
     */
    private void setupBottomLayout(LinearLayout bottomLl, boolean hideBar) {
        int[] attrs = new int[]{R.attr.com_talrotia_short_bar_icon, R.attr.com_talrotia_quote_bottom_pop_select, R.attr.com_talrotia_quote_bottom_pop_txt};
        TypedArray ta = (AppUtils.mainActivity).obtainStyledAttributes(attrs);
        iconTint = ta.getColor(0, Color.WHITE);
        selectedTint = ta.getColor(1, Color.WHITE);
        textTint = ta.getColor(2, Color.WHITE);
        // The colors are already copied into fields, so the TypedArray can be recycled here.
        ta.recycle();
        itemLayoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
        if (!hideBar) {
            bottomLl.setVisibility(View.VISIBLE);
            bottomItems[0] = createBottomItem(tradeItem);
            bottomItems[1] = createBottomItem(warrantsItem);
            // Warrants and alert start hidden. updateCode shows them later depending on market,
            // login and streaming.
            bottomItems[1].setVisibility(View.GONE);
            bottomItems[2] = createBottomItem(shareItem);
            bottomItems[3] = createBottomItem(alertItem);
            bottomItems[3].setVisibility(View.GONE);
            bottomItems[4] = createBottomItem(moreItem);
            for (int i = 0; i < 5; i++) {
                bottomLl.addView(bottomItems[i], itemLayoutParams);
            }
        } else {
            if (bottomLl != null) {
                bottomLl.setVisibility(View.GONE);
            }
        }
        bottomLayout = bottomLl;
    }

    // Collects the portfolios containing the current code; true if it is in the watchlist or any portfolio
    private boolean hasPortfolio() {
        // When not streaming, portfolioIds and hasHoldings keep their earlier values, and the
        // result depends on the watchlist and whatever portfolioIds already holds.
        if (streaming) {
            portfolioIds.clear();
            hasHoldings = false;
            // Each market checks its own portfolio range. For market 101 the five indices 1 to 5
            // are queried one by one.
            if (marketType == 101) {
                for (int i = 1; i < 6; i++) {
                    final int portfolioIndex = i;
                    // The callback records the index only when the status is 0 and that
                    // portfolio's map holds the current code.
                    PortfolioManager.getSyncPorfolio(i, new PortfolioCallback() {
                        @Override
                        public void showMessage(int returnStatus) {
                            if (returnStatus == 0) {
                                QuoteData data = (QuoteData) PortfolioManager.getPorMap(portfolioIndex).get(code);
                                if (data != null) {
                                    portfolioIds.add(portfolioIndex);
                                    if (!TextUtils.isEmpty(data.getShrHld())) {
                                        hasHoldings = true;
                                    }
                                }
                            }
                        }
                    });
                }
            } else if (marketType == 104) {
                // US portfolios use indices 7 to 11, matching 1 to 5 for market 101.
                for (int i = 7; i < 12; i++) {
                    final int portfolioIndex = i;
                    PortfolioManager.getSyncPorfolio(i, new PortfolioCallback() {
                        @Override
                        public void showMessage(int returnStatus) {
                            if (returnStatus == 0) {
                                QuoteData data = (QuoteData) PortfolioManager.getPorMap(portfolioIndex).get(code);
                                if (data != null) {
                                    portfolioIds.add(portfolioIndex);
                                    if (!TextUtils.isEmpty(data.getShrHld())) {
                                        hasHoldings = true;
                                    }
                                }
                            }
                        }
                    });
                }
            } else {
                // SH and SZ share a single portfolio, index 6.
                PortfolioManager.getSyncPorfolio(6, new PortfolioCallback() {
                    @Override
                    public void showMessage(int returnStatus) {
                        if (returnStatus == 0) {
                            QuoteData data = (QuoteData) PortfolioManager.getPorMap(6).get(code);
                            if (data != null) {
                                portfolioIds.add(6);
                                if (!TextUtils.isEmpty(data.getShrHld())) {
                                    hasHoldings = true;
                                }
                            }
                        }
                    }
                });
            }
        }
        // The result counts only the indices that callbacks have added by the time this line runs.
        return watchListCodes.contains(code) || portfolioIds.size() > 0;
    }

    /**
     * Shared by every item view; the tag set when the view was created identifies the action.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int item = -1;
            try {
                // A missing or non-numeric tag leaves item at -1. That value matches no case but
                // still closes the popups below.
                item = Integer.parseInt(v.getTag().toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
            // With no listener set, nothing happens, not even popup dismissal.
            if (listener == null)
                return;
            switch (item) {
                case shareItem:
                    listener.onShare();
                    break;
                case tradeItem:
                    // Passes true for fromBottom, because createBottomItem is the only place a
                    // tradeItem view is built.
                    listener.onTrade(true);
                    break;
                case alertItem:
                    listener.onPriceAlert();
                    break;
                case removeItem:
                    listener.onRemove();
                    break;
                case addItem:
                    listener.onAdd();
                    break;
                case capflowItem:
                    // Input for the next screen is left in static helper fields before
                    // startCommonAct is called with the screen number.
                    AppUtils.selectedRowIndex = 0;
                    AppUiHelper.pendingUrl = code;
                    AppUiHelper.startCommonAct(38);
                    break;
                case cbbcsItem:
                    MainHelper.setmJumpPosition(1);
                    // The symbol is replaced by its underlying code when MarketDataStore reports a
                    // non-empty one; otherwise the quote's own code is used.
                    AppUiHelper.defaultSymbolV=code;
                    if (!StringUtil.isEmpty(MarketDataStore.getUnderlyingCode(AppUiHelper.defaultSymbolV))) {
                        AppUiHelper.defaultSymbolV = MarketDataStore.getUnderlyingCode(AppUiHelper.defaultSymbolV);
                    }
                    AppUiHelper.startCommonAct(52);
                    break;
                case warrantsItem:
                    // Same steps as CBBCs, but with jump position 0 instead of 1.
                    MainHelper.setmJumpPosition(0);
                    AppUiHelper.defaultSymbolV=code;
                    if (!StringUtil.isEmpty(MarketDataStore.getUnderlyingCode(AppUiHelper.defaultSymbolV))) {
                        AppUiHelper.defaultSymbolV = MarketDataStore.getUnderlyingCode(AppUiHelper.defaultSymbolV);
                    }
                    AppUiHelper.startCommonAct(52);
                    break;
                case marginItem:
                    // SH and SZ share one marginable screen and US has its own. Every other
                    // market, including 101, falls to the last branch.
                    if (marketType == 102 || marketType == 103) {
                        AppUiHelper.pendingTitle = AppUtils.getString(R.string.com_talrotia_market_sh_sz);
                        AppUiHelper.startCommonAct(10053);
                    } else if(marketType == 104) {
                        AppUiHelper.pendingTitle = AppUtils.getString(R.string.com_talrotia_place_order_us);
                        AppUiHelper.startCommonAct(10052);
                    }else{
                        AppUiHelper.pendingTitle = AppUtils.getString(R.string.com_talrotia_market_hk);
                        AppUiHelper.startCommonAct(10051);
                    }
                    break;
                case brokerItem:
                    // The code reaches the broker screen through the static
                    // BrokerCodeUtil.stockCode.
                    BrokerCodeUtil.stockCode = code;
                    AppUiHelper.startCommonAct(10);
                    break;
                case szhkItem:
                    // Market 101 uses a different title and screen number from the other markets.
                    // The same split applies to shhkItem below.
                    if (marketType == 101) {
                        AppUiHelper.pendingTitle = AppUtils.getString(R.string.com_talrotia_ashare_hk_sz_title);
                        AppUiHelper.startCommonAct(41);
                    } else {
                        AppUiHelper.pendingTitle = AppUtils.getString(R.string.com_talrotia_ashare_sz);
                        AppUiHelper.startCommonAct(43);
                    }
                    break;
                case shhkItem:
                    if (marketType == 101) {
                        AppUiHelper.pendingTitle = AppUtils.getString(R.string.com_talrotia_ashare_hk_sh_title);
                        AppUiHelper.startCommonAct(40);
                    } else {
                        AppUiHelper.pendingTitle = AppUtils.getString(R.string.com_talrotia_ashare_sh);
                        AppUiHelper.startCommonAct(42);
                    }
                    break;
                case moreItem:
                    showMorePopup();
                    break;
            }
            // Every action except more closes both popups after running, so picking an entry also
            // closes the menu it came from. The more cell must leave its own popup open.
            if (item != moreItem) {
                if (morePopup != null && morePopup.isShowing()) {
                    morePopup.dismiss();
                }
                if (topPopup != null && topPopup.isShowing()) {
                    topPopup.dismiss();
                }
            }
        }
    };

    /**
     * Needs fragment to be set and updateCode to have run, because it reads fragment.getView(),
     * marketType and the streaming state.
     */
    private void showMorePopup() {
        if (morePopup == null) {
            View contentView = LayoutInflater.from(AppUtils.mainActivity).inflate(R.layout.com_talrotia_popup_container, null);
            morePopup = new PopupWindow(contentView, LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            // Outside touch, focus and a background drawable are set together so taps outside the
            // window can close it.
            morePopup.setOutsideTouchable(true);
            morePopup.setFocusable(true);
            morePopup.setBackgroundDrawable(new ColorDrawable());
            morePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // Each showing appends new cells, so emptying the content on dismiss stops
                    // entries from piling up.
                    clearViews(morePopupContent);
                }
            });
            morePopupContent = contentView.findViewById(R.id.content_ll);
        }
        // Entries are added only when the popup is not already showing, so a repeated tap does not
        // duplicate them.
        if (!morePopup.isShowing()) {
            View parent = fragment.getView();
            if (marketType == 101) {
                addMenuItem(cbbcsItem, morePopupContent);
            }
            // Streaming with a portfolio match offers both add and remove, and streaming without a
            // match offers add only. When not streaming, exactly one of add or remove is offered.
            if (streaming) {
                if (hasPortfolio()) {
                    addMenuItem(addItem, morePopupContent);
                    addMenuItem(removeItem, morePopupContent);
                } else {
                    addMenuItem(addItem, morePopupContent);
                }
            } else {
                if (!hasPortfolio()) {
                    addMenuItem(addItem, morePopupContent);
                } else {
                    addMenuItem(removeItem, morePopupContent);
                }
            }
            // Anchored to the bottom-right of the fragment view and lifted by the bar height plus
            // the navigation bar height, so it sits above the bar.
            morePopup.showAtLocation(parent, Gravity.RIGHT | Gravity.BOTTOM, 0,
                    bottomLayout.getHeight() + AppUtils.getNavigationBarHeight());
        }
    }

    /**
     * Each row is emptied before the rows are removed, so reused item views lose their parent and
     * can be added to a new row. Only one level of nesting is cleared.
     */
    private void clearViews(ViewGroup viewGroup) {
        if (viewGroup == null)
            return;
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View v = viewGroup.getChildAt(i);
            if (v instanceof ViewGroup) {
                ((ViewGroup) v).removeAllViews();
            }
        }
        viewGroup.removeAllViews();
    }

    private boolean addToWatchList() {
        // A validity result of -1 rejects the code before any list is touched.
        if (AppUtils.checkCodevalid(code) == -1) {
            new TalrotiaCustomToast(AppUtils.mainActivity)
                    .setText(AppUtils.getString(R.string.com_talrotia_keyboard_can_not_add_code))
                    .setDrawable(AppUtils.getDrawable(R.drawable.com_talrotia_error_sign))
                    .setTint(Color.WHITE)
                    .show();
            return false;
        }
        // The header starts as the A-share watchlist title and stays that way for markets 102 and
        // 103; markets 104 and 101 replace it.
        String header = AppUtils.getString(R.string.com_talrotia_title_edit_watchlsit_a);
        if (marketType == 102) {
            AppUtils.getString(R.string.com_talrotia_sh_watchlist);
        } else if (marketType == 103) {
            AppUtils.getString(R.string.com_talrotia_sz_watchlist);
        } else if (marketType == 104) {
            header = AppUtils.getString(R.string.com_talrotia_title_edit_watchlsit_us);
        } else {
            header = AppUtils.getString(R.string.com_talrotia_title_edit_watchlsit);
        }
        // A code already present, or a list of 50 or more codes, is refused with an error toast
        // and false. Otherwise PortfolioManager adds the code and true is returned. Example: with
        // 49 codes the add succeeds, and the next add is refused.
        if (watchListCodes != null && watchListCodes.contains(code)) {
            new TalrotiaCustomToast(AppUtils.mainActivity)
                    .setText(header + AppUtils.getString(R.string.com_talrotia_code_exist))
                    .setDrawable(AppUtils.getDrawable(R.drawable.com_talrotia_error_sign))
                    .setTint(Color.WHITE)
                    .show();
            return false;
        } else if (watchListCodes.size() >= 50) {
            new TalrotiaCustomToast(AppUtils.mainActivity)
                    .setText(header + AppUtils.getString(R.string.com_talrotia_portfolio_full))
                    .setDrawable(AppUtils.getDrawable(R.drawable.com_talrotia_error_sign))
                    .setTint(Color.WHITE)
                    .show();
            return false;
        } else {
            PortfolioManager.addWatchList(code);
            new TalrotiaCustomToast(AppUtils.mainActivity)
                    .setText(AppUtils.getString(R.string.com_talrotia_suc2, header))
                    .setDrawable(AppUtils.getDrawable(R.drawable.com_talrotia_success_sign))
                    .setTint(Color.WHITE)
                    .show();
            return true;
        }
    }

    /**
     * Default listener that performs the actions. As an inner class, it reads and changes the
     * outer menu's code, market, watchlist and portfolio state.
     */
    public class BottomMenuActions implements BottomMenuListener {

        /**
         * With justWatchlist true, only the watchlist is edited. Otherwise each portfolio in
         * portfolioIds is also purged. Watchlist indices 0 to 3 follow markets 101 to 104.
         */
        private void removeFromPortfolios(boolean justWatchlist) {
            watchListCodes.remove(code);
            if (marketType == 101) {
                // A new ArrayList copy is passed, so later changes to watchListCodes do not alter
                // the list handed over.
                PortfolioManager.editWatchList(new ArrayList<String>(watchListCodes), 0);
            } else if (marketType == 102) {
                PortfolioManager.editWatchList(new ArrayList<String>(watchListCodes), 1);
            } else if (marketType == 103) {
                PortfolioManager.editWatchList(new ArrayList<String>(watchListCodes), 2);
            } else if (marketType == 104) {
                PortfolioManager.editWatchList(new ArrayList<String>(watchListCodes), 3);
            }
            if (!justWatchlist) {
                for (int i = 0; i < portfolioIds.size(); i++) {
                    // The entry and its position are saved before the local removal, so a failed
                    // delete can put them back in the same place.
                    final int portfolioIndex = portfolioIds.get(i);
                    final Object data = PortfolioManager.getPorMap(portfolioIndex).get(code);
                    final int position = PortfolioManager.getPorCodes(portfolioIndex).indexOf(code);
                    PortfolioManager.getPorMap(portfolioIndex).remove(code);
                    PortfolioManager.getPorCodes(portfolioIndex).remove(code);
                    PortfolioManager.delPorfolio(portfolioIndex, code,
                            new PortfolioCallback() {
                                @Override
                                public void showMessage(int returnStatus) {
                                    // Status -1 restores the entry and 0 shows a success toast.
                                    // Any other status leaves the local removal in place without a
                                    // message.
                                    if (returnStatus == -1) {
                                        // Deletion failed: restore the local entry at its old position
                                        PortfolioManager.getPorMap(portfolioIndex).put(code, data);
                                        PortfolioManager.getPorCodes(portfolioIndex).add(position, code);
                                    } else if (returnStatus == 0) {
                                        new TalrotiaCustomToast(AppUtils.mainActivity)
                                                .setText(AppUtils.getString(R.string.com_talrotia_alert_msg_success_del))
                                                .show();
                                    }
                                }
                            });
                }
            }
        }

        /**
         * Example: index 3 gives the portfolio title followed by 3, index 6 gives the A-share
         * portfolio title, and index 8 formats the US title with 2.
         */
        private String getPortfolioName(int index) {
            if (index < 6) {
                return AppUtils.getString(R.string.com_talrotia_portfolio) + (index);
            } else if (index == 6) {
                return AppUtils.getString(R.string.com_talrotia_ashare_portfolio);
            } else {
                return AppUtils.getString(R.string.com_talrotia_por_us, (index - 6));
            }
        }

        @Override
        public void onShare() {
            share();
        }

        @Override
        public void onTrade(boolean fromBottom) {

        }

        @Override
        public void onAdd() {
            // An empty or null code exits silently; an invalid code shows an error toast.
            if (TextUtils.isEmpty(code)) {
                return;
            }
            if(AppUtils.checkCodevalid(code)==-1){
                new TalrotiaCustomToast(AppUtils.mainActivity)
                        .setText(AppUtils.getString(R.string.com_talrotia_invalid_cannot_add))
                        .setDrawable(AppUtils.getDrawable(R.drawable.com_talrotia_error_sign))
                        .setTint(Color.WHITE)
                        .show();
                return;
            }
            AppUiHelper.setGAevent("Quote", "Quote_Quote_ClickAddTo");
            // When streaming, the user chooses between the watchlist and a portfolio, with labels
            // set by market. Otherwise the code goes straight to the watchlist.
            if (streaming) {
                if (marketType == 102 || marketType == 103) {
                    addDialog = new TwoButtonPopup(AppUtils.mainActivity, AppUtils.getString(R.string.com_talrotia_add_to),
                            AppUtils.getString(R.string.com_talrotia_title_edit_watchlsit_a), AppUtils.getString(R.string.com_talrotia_ashare_portfolio));
                } else {
                    addDialog = new TwoButtonPopup(AppUtils.mainActivity, AppUtils.getString(R.string.com_talrotia_add_to),
                            marketType == 104 ? AppUtils.getString(R.string.com_talrotia_title_edit_watchlsit_us) : AppUtils.getString(R.string.com_talrotia_title_edit_watchlsit),
                            marketType == 104 ? AppUtils.getString(R.string.com_talrotia_us_portfolio) : AppUtils.getString(R.string.com_talrotia_portfolio));
                }
                addDialog.setOnBtnPopListener(new TwoButtonPopup.TwoButtonListener() {
                    @Override
                    public void Btn2Click() {
                        // The keypad dialog is built once and reused. Its save callbacks only show
                        // a toast naming the portfolio.
                        if (portfolioDialog == null) {
                            portfolioDialog = new PortfolioKeypadDialog(fragment, true, marketType == 104, null);
                            portfolioDialog.setCodeEdit(false, null, -1);
                            portfolioDialog.setOnAddListener(null, new PortfolioManager.PortfolioSaveCallback() {
                                @Override
                                public void preAddPortfolio(String name, int type) {

                                }

                                @Override
                                public void addPortfolio(String name, int type) {
                                    // Example: type 3 formats the HK portfolio title with 3, type
                                    // 6 uses the A-share title, and type 9 formats the US title
                                    // with 3.
                                    String msg = type<6?AppUtils.getString(R.string.com_talrotia_suc2,AppUtils.getString(R.string.com_talrotia_por_hk,type)):type == 6?AppUtils.getString(R.string.com_talrotia_suc2,AppUtils.getString(R.string.com_talrotia_ashare_portfolio)):
                                                    AppUtils.getString(R.string.com_talrotia_suc2,AppUtils.getString(R.string.com_talrotia_por_us,(type - 6)));
                                    new TalrotiaCustomToast(AppUtils.mainActivity)
                                            .setText(msg)
                                            .setDrawable(AppUtils.getDrawable(R.drawable.com_talrotia_success_sign))
                                            .setTint(Color.WHITE)
                                            .show();
                                }

                                @Override
                                public void preUpdatePortfolio(String name, int type) {

                                }

                                @Override
                                public void updatePortfolio(String name, int type) {
                                    String msg = type<6?AppUtils.getString(R.string.com_talrotia_suc2,AppUtils.getString(R.string.com_talrotia_por_hk,type)):type == 6?AppUtils.getString(R.string.com_talrotia_suc2,AppUtils.getString(R.string.com_talrotia_ashare_portfolio)):
                                            AppUtils.getString(R.string.com_talrotia_suc2,AppUtils.getString(R.string.com_talrotia_por_us,(type - 6)));
                                    new TalrotiaCustomToast(AppUtils.mainActivity)
                                            .setText(msg)
                                            .setDrawable(AppUtils.getDrawable(R.drawable.com_talrotia_success_sign))
                                            .setTint(Color.WHITE)
                                            .show();
                                }

                                @Override
                                public void failedSave(String name) {

                                }
                            });
                        }
                        // The preselected group follows the portfolio ranges: 1 for market 101, 7
                        // for 104, and 6 for SH and SZ. nonAShare is true for 101 and 104.
                        boolean nonAShare = false;
                        int groupNo = 1;
                        if (marketType == 101) {
                            nonAShare = true;
                        } else if (marketType == 104) {
                            nonAShare = true;
                            groupNo = 7;
                        } else {
                            groupNo = 6;
                        }
                        portfolioDialog.setPorSelected(groupNo, nonAShare);
                        portfolioDialog.setCodeName(code,getCodeName());
                        // The dialog is refreshed with the current code and name on every tap,
                        // even when it was already built.
                        if (!portfolioDialog.isShowing())portfolioDialog.showNotitle(fragment.getView());
                    }

                    @Override
                    public void Btn1Click() {
                        addToWatchList();
                    }
                });
                AppUiHelper.pendingTitle = "";
                addDialog.show(fragment.getView());
            } else {
                addToWatchList();
            }
        }

        @Override
        public void onPriceAlert() {
            // The popup is built once with empty callbacks and then reused for later codes.
            if (priceAlertView == null) {
                priceAlertView = new PriceEditPopup(new EditCallback() {
                    @Override
                    public void editSuccess() {

                    }

                    @Override
                    public void showLoading(boolean isShow) {

                    }

                    @Override
                    public void setData(Map<String, Object> map, List<String> list) {

                    }

                    @Override
                    public void delPasAtPosition(int position) {

                    }
                });
                priceAlertView.hideACTitle();
            }
            // A monitor count of -1 hands the popup, view and code to AlertManager. Any other
            // count shows the popup directly.
            if(AlertManager.getCurMonitorCount() != -1) {
                priceAlertView.show(fragment.getView(), 0, code);
            }else {
                AlertManager.getAlerteForQuotePage(priceAlertView, fragment.getView(), code);
            }
        }

        /**
         * Builds the confirmation text from every place the code is held. Example: a streaming
         * code in the HK watchlist and in portfolios 2 and 4 gives secCount 3. The first name is
         * the HK watchlist, the second is portfolio 2, and the text takes the delete_2 ending.
         */
        @Override
        public void onRemove() {
            int secCount = portfolioIds.size();
            String firPor = "";
            String secPor = "";
            String content = "";
            if (watchListCodes.contains(code)) {
                // Removing from the watchlist alone needs no confirmation. That is the case when
                // not streaming, or when no portfolio holds the code.
                if (!streaming || secCount == 0) {
                    removeFromPortfolios(true);
                    new TalrotiaCustomToast(AppUtils.mainActivity)
                            .setText(AppUtils.getString(R.string.com_talrotia_alert_msg_success_del))
                            .show();
                    return;
                } else {
                    firPor = AppUtils.getString(marketType == 101 ? R.string.com_talrotia_title_edit_watchlsit : marketType == 104 ? R.string.com_talrotia_title_edit_watchlsit_us : R.string.com_talrotia_title_edit_watchlsit_a);
                    secPor = getPortfolioName(portfolioIds.get(0));
                    // The watchlist counts as one more location alongside the portfolios.
                    secCount += 1;
                }
            } else {
                if (secCount > 0) {
                    firPor = getPortfolioName(portfolioIds.get(0));
                }
                if (secCount > 1)
                    secPor = getPortfolioName(portfolioIds.get(1));
            }
            // One location uses the single-item wording. Two or more list the first two names, and
            // the ending depends on whether more than two exist. With secCount 0, content stays
            // empty.
            if (secCount == 1) {
                content = AppUtils.getString(R.string.com_talrotia_bottom_remove_1) + getCodeName() + (hasHoldings ? AppUtils.getString(R.string.com_talrotia_bottom_onhand_1) : "?");
            } else if (secCount == 2) {
                content = AppUtils.getString(R.string.com_talrotia_bottom_remove_2) + getCodeName()
                        + (hasHoldings ? AppUtils.getString(R.string.com_talrotia_bottom_onhand_2) : "")
                        + AppUtils.getString(R.string.com_talrotia_bottom_from) + firPor + "、" + secPor + AppUtils.getString(R.string.com_talrotia_bottom_delete_1);
            } else if (secCount > 2) {
                content = AppUtils.getString(R.string.com_talrotia_bottom_remove_2) + getCodeName()
                        + (hasHoldings ? AppUtils.getString(R.string.com_talrotia_bottom_onhand_2) : "")
                        + AppUtils.getString(R.string.com_talrotia_bottom_from) + firPor + "、" + secPor + AppUtils.getString(R.string.com_talrotia_bottom_delete_2);
            }
            // Created once. Its confirm handler reads the outer fields when pressed, so it acts on
            // the code current at that moment.
            if (removeDialog == null) {
                removeDialog = new TradeMsgDialog(TradeMsgDialog.BOTH_BTN);
                removeDialog.setConfirmListener(new TradeMsgDialog.ConfirmListener() {
                    @Override
                    public void doConfirm() {
                        // Confirming removes the code from the watchlist as well as from every
                        // portfolio in portfolioIds.
                        removeFromPortfolios(false);
                    }
                });
            }
            removeDialog.showMsg(content);
        }

    }

    /**
     * Closes every dialog and popup that exists and is showing. Closing the popups also runs their
     * dismiss handlers, which restore window alpha and clear their rows.
     */
    public void dismissAll() {
        if (addDialog != null) {
            if (addDialog.isShowing()) {
                addDialog.dismiss();
            }
        }
        if (portfolioDialog != null) {
            if (portfolioDialog.isShowing())
                portfolioDialog.dismiss();
        }
        if (priceAlertView != null) {
            if (priceAlertView.isShowing())
                priceAlertView.dismiss();
        }
        if (removeDialog != null) {
            if (removeDialog.isShowing())
                removeDialog.dismiss();

        }
        if (topPopup != null) {
            if (topPopup.isShowing()) {
                topPopup.dismiss();
            }
        }
        if (morePopup != null) {
            if (morePopup.isShowing()) {
                morePopup.dismiss();
            }
        }
    }

    /**
     * The grid is refilled on every opening. itemIndex is the running index that addItemToRow turns
     * into rows of four.
     */
    public void openTopPop(View v, boolean hasSh, boolean hasSz) {
        // Built on first use at full width. Its dismiss handler restores full window alpha and
        // empties the grid.
        if (topPopup == null) {
            View viewc = LayoutInflater.from(AppUtils.mainActivity).inflate(R.layout.com_talrotia_a_stock_top_pop, null);
            topPopupContent = viewc.findViewById(R.id.top_content);
            topPopup = new PopupWindow(viewc, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            topPopup.setOutsideTouchable(true);
            topPopup.setFocusable(true);
            topPopup.setBackgroundDrawable(new ColorDrawable());
            topPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

                @Override
                public void onDismiss() {
                    WindowManager.LayoutParams params = AppUtils.mainActivity.getWindow().getAttributes();
                    params.alpha = 1f;
                    AppUtils.mainActivity.getWindow().setAttributes(params);
                    clearViews(topPopupContent);
                }
            });
        }
        if (!topPopup.isShowing()) {
            // The activity window is dimmed to 40% opacity while the grid is open.
            WindowManager.LayoutParams params = AppUtils.mainActivity.getWindow().getAttributes();
            params.alpha = 0.4f;
            AppUtils.mainActivity.getWindow().setAttributes(params);
            int itemIndex = 0;
            // Example: market 101 with both connect flags, streaming and a portfolio match yields
            // shhk, szhk, capflow, warrants, cbbcs, broker, alert, add, remove and share. That is
            // ten items, in rows of 4, 4 and 2.
            if (marketType == 101) {
                if (hasSh) {
                    addItemToRow(itemIndex++, shhkItem, topPopupContent);
                }
                if (hasSz) {
                    addItemToRow(itemIndex++, szhkItem, topPopupContent);
                }
                addItemToRow(itemIndex++, capflowItem, topPopupContent);
                addItemToRow(itemIndex++, warrantsItem, topPopupContent);
                addItemToRow(itemIndex++, cbbcsItem, topPopupContent);
            } else if (marketType == 102) {
                if (hasSh) {
                    addItemToRow(itemIndex++, shhkItem, topPopupContent);
                }
            }else if (marketType == 103){
                if (hasSz) {
                    addItemToRow(itemIndex++, szhkItem, topPopupContent);
                }
            }
            // Streaming always offers add, plus remove when hasPortfolio finds a match. Not
            // streaming offers one of the two.
            if (streaming) {
                if (marketType == 101) {
                    addItemToRow(itemIndex++, brokerItem, topPopupContent);
                    addItemToRow(itemIndex++, alertItem, topPopupContent);
                }
                addItemToRow(itemIndex++, addItem, topPopupContent);
                if (hasPortfolio()) {
                    addItemToRow(itemIndex++, removeItem, topPopupContent);
                }
            } else {
                if (!hasPortfolio()) {
                    addItemToRow(itemIndex++, addItem, topPopupContent);
                } else {
                    addItemToRow(itemIndex++, removeItem, topPopupContent);
                }
            }
            // Share is always the last cell of the grid.
            addItemToRow(itemIndex++, shareItem, topPopupContent);
            // On API level 24 the popup is placed by screen coordinates just below v instead of
            // being shown as a drop-down.
            if (Build.VERSION.SDK_INT != Build.VERSION_CODES.N) {
                topPopup.showAsDropDown(v);
            } else {
                int[] location = new int[2];
                v.getLocationOnScreen(location);
                int x = location[0];
                int y = location[1];
                topPopup.showAtLocation(v, Gravity.NO_GRAVITY, x, y + v.getHeight());
            }
        }
    }

    /**
     * Takes a screenshot, wraps the file as a URI with read permission granted to the receiver,
     * and offers it through a chooser. Nothing starts when no app resolves the send intent.
     */
    public void share() {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        File file = ScreenShot.shoot();
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareIntent.putExtra(Intent.EXTRA_STREAM, FileUriUtil.getUriForFile24(file));
        shareIntent.setType("image/*");
        Intent title = Intent.createChooser(shareIntent, "Share screen shot");
        if (shareIntent.resolveActivity(AppUtils.mainActivity.getPackageManager()) != null) {
            AppUtils.mainActivity.startActivity(title);
        }
    }

    /**
     * Expects a non-null code. The prefix sets the market: SH gives 102, SZ gives 103, US gives
     * 104, and anything else gives 101, each with its own watchlist.
     */
    public void updateCode(String code) {
        this.code = code;
        if (code.startsWith("SH")) {
            marketType = 102;
            watchListCodes = PortfolioManager.getAWatchListCode();
        } else if (this.code.startsWith("SZ")) {
            marketType = 103;
            watchListCodes = PortfolioManager.getAWatchListCode();
        } else if (this.code.startsWith("US")) {
            marketType = 104;
            watchListCodes = PortfolioManager.getUSWatchListCode();
        } else {
            marketType = 101;
            watchListCodes = PortfolioManager.getHKWatchListCode();
        }
        // The warrants cell shows only for market 101.
        if (bottomItems[1] != null) {
            bottomItems[1].setVisibility(marketType == 101 ? View.VISIBLE : View.GONE);
        }
        // When logged out, the alert cell is hidden and streaming keeps its previous value.
        if (!MainHelper.isLoginOn()) {
            if (bottomItems[3] != null) {
                bottomItems[3].setVisibility(View.GONE);
            }
        } else {
            streaming = AppUtils.isStreaming(code);
            if (bottomItems[3] != null) {
                // When logged in, the alert cell shows only for streaming codes outside market
                // 104.
                bottomItems[3].setVisibility((marketType == 104 ||!streaming) ? View.GONE : View.VISIBLE);
            }
        }
    }

    /**
     * Callbacks fired by clickListener; BottomMenuActions is the implementation in this file.
     */
    public interface BottomMenuListener {
        void onShare();

        void onTrade(boolean fromBottom);

        void onPriceAlert();

        void onRemove();

        void onAdd();
    }
}
