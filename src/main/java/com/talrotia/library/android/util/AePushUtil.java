/*
 * Holds one pending push target in static fields and routes the app to it when handleAePush runs.
 * Target ties each incoming id string to a Menu page, and lookup resolves the stored targetId
 * through a map built once from all constants. The query methods read the same targetId, so their
 * answers follow the last setAePushTargetId call until clearFlags resets it. Stock code and
 * redirect URL are only stored and returned here; marketCode is set but never read in this file.
 */
package com.talrotia.library.android.util;

import com.talrotia.library.mq.bs.more.Menu;
import com.talrotia.library.mq.bs.more.MoreNavigator;

import java.util.HashMap;
import java.util.Map;

import app.trade.TradeStatusFragment;

public class AePushUtil {

    /**
     * Shared across the whole process; null means no pending target.
     */
    private static String targetId;
    private static String redirectUrl;
    private static String stockCode;
    private static String marketCode;

    public enum Target {
        HOMEPAGE("Overview_Homepage", Menu.QuotePage.INDIVIDUAL_STOCKS),
        WEBSITE("Website", null),
        TRADE_PLACE_ORDER("Trade_PlaceOrder", Menu.TradePage.PLACE_ORDER),
        TRADE_ORDER_BOOK("Trade_OrderBook", Menu.TradePage.ORDER_BOOK_HISTORY),
        TRADE_PORTFOLIO("Trade_Portfolio", Menu.TradePage.PORTFOLIO),
        TRADE_HISTORY("Trade_History", Menu.TradePage.ORDER_BOOK_HISTORY),
        TRADE_EIPO("Trade_eIPO", Menu.IpoPage.NEW_IPO),
        TRADE_FUND_IN_OUT("Trade_FundInOut", Menu.TradePage.CASH_IO),
        QUOTE("Quote_Quote", Menu.QuotePage.INDIVIDUAL_STOCKS),
        LOGIN("Login", Menu.TradePage.ACCOUNT_SUMMARY),
        /**
         * Overview_Home and Overview_Homepage are distinct ids leading to the same page. idString
         * values must stay unique, since a duplicate would overwrite the earlier constant in
         * LOOKUP_MAP.
         */
        OVERVIEW_HOMEPAGE("Overview_Home", Menu.QuotePage.INDIVIDUAL_STOCKS);

        public String idString;
        public Menu menu;

        Target(String idString, Menu menu) {
            this.idString = idString;
            this.menu = menu;
        }

        /**
         * Keyed by the exact, case-sensitive idString.
         */
        private static final Map<String, Target> LOOKUP_MAP = new HashMap<>();
        static {
            for (Target target : values()) {
                LOOKUP_MAP.put(target.idString, target);
            }
        }

        public static Target lookup(String idString) {
            return LOOKUP_MAP.get(idString);
        }
    }

    public static void handleAePush() {
        // A null or unknown id finds no entry, so nothing happens.
        Target target = Target.lookup(targetId);
        if (target == null) {
            return;
        }

        // WEBSITE is handled before the menu check because its menu is null.
        if (target.equals(Target.WEBSITE)) {
            AppUiHelper.pendingTitle = "";
            AppUiHelper.startCommonAct(5001);
            return;
        }

        // Order book and history share the ORDER_BOOK_HISTORY page; the tab index, 0 or 1, is set
        // before the jump so the page opens on the right tab.
        if (target.equals(Target.TRADE_ORDER_BOOK)) {
            TradeStatusFragment.pendingTabIndex = 0;
        } else if (target.equals(Target.TRADE_HISTORY)) {
            TradeStatusFragment.pendingTabIndex = 1;
        }

        // Any target with no menu stops here.
        Menu cmd = target.menu;
        if (cmd == null) {
            return;
        }

        MoreNavigator.jumpToPage(cmd);
    }

    /**
     * Resets all four fields, so every later check behaves as if no push arrived.
     */
    public static void clearFlags() {
        targetId = null;
        stockCode = null;
        marketCode = null;
        redirectUrl = null;
    }

    public static boolean isCurrentTargetTradeRelated() {
        Target target = Target.lookup(targetId);
        if (target == null) {
            return false;
        } else {
            // WEBSITE's null menu fails instanceof, so it counts as not trade related.
            return target.menu instanceof Menu.TradePage;
        }
    }

    public static boolean isCurrentTargetRequireLogin() {
        return isCurrentTargetTradeRelated() || isCurrentTarget(Target.LOGIN);
    }

    public static boolean isCurrentTarget(Target target) {
        // Calls equals on the constant's id, so a null targetId gives false rather than throwing.
        return target.idString.equals(targetId);
    }

    public static void setAePushMarketCode(String marketCode) {
        AePushUtil.marketCode = marketCode;
    }

    public static void setAePushRedirectUrl(String redirectUrl) {
        AePushUtil.redirectUrl = redirectUrl;
    }

    public static String getAePushRedirectUrl() {
        return redirectUrl;
    }

    public static void setAePushStockCode(String stockCode) {
        AePushUtil.stockCode = stockCode;
    }

    public static String getAePushStockCode() {
        return stockCode;
    }

    public static void setAePushTargetId(String targetId) {
        AePushUtil.targetId = targetId;
    }
}
