/*
 * Maps each quote screen to a fixed list of streaming field ids and forwards subscribe or
 * unsubscribe calls to QuoteRequestKt, passing that list and a market flag. Calls to request* go
 * through add and calls to remove* go through remove. Each pair here passes the same field array
 * and flag to both calls, so a removal names exactly what its request added. Single-code methods
 * wrap the code with one, while list methods pass the caller's list straight on. The class keeps
 * no state beyond its private constant arrays.
 */
package app.request;

import java.util.ArrayList;
import java.util.List;

/**
 * Streaming (SS) subscriptions of the quote screens: each request* adds the screen's field set for
 * the codes it shows on the TCP feed (QuoteRequestKt: aliases and special fields resolved), each
 * remove* drops the same set. US screens go to connection 1.
 */
public class UsIndustryRequests {
    /**
     * Thirteen ids shared by most HK/A-share list methods. The rank-stock, sector, IPO, ETF,
     * connect and watchlist methods, among others, reuse it, so changing it changes all of them
     * together.
     */
    private static final String[] LIST_FIELDS = {"2", "3", "4", "34", "36", "40", "49", "37", "38", "41", "42", "43", "55"};
    /**
     * LIST_FIELDS with one extra id, "54", inserted between "42" and "43". It is used by the
     * index, exchange rate, commodity/forex and connect quota methods.
     */
    private static final String[] INDEX_FIELDS = {"2", "3", "4", "34", "36", "40", "49", "37", "38", "41", "42", "54", "43", "55"};
    /**
     * TRADE_FIELDS starts with these same twenty-two ids in the same order and then adds twenty
     * more, so the two lists are kept in step by hand.
     */
    private static final String[] QUOTE_FIELDS = {"2", "3", "4", "40", "36", "41", "42", "9", "10", "11", "12", "54", "49", "37", "38", "34", "39", "85", "409", "86", "53", "52"};
    /**
     * The stock page's (QuoteDetailFragment): name, Stock Connect 319/437, the quote panel's fields of HK, warrant,
     * A-share and companion codes and its cash flow, the broker tab's order book (241, mobile 535), queue 83 and summaries.
     */
    private static final String[] PAGE_FIELDS = {"2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "18", "20", "21", "22", "28",
            "34", "36", "37", "38", "39", "40", "41", "42", "43", "44", "49", "52", "53", "54", "55", "56", "57", "59", "64", "66", "67",
            "68", "70", "75", "76", "78", "79", "80", "83", "84", "85", "86", "87", "88", "90", "91", "158", "200", "201", "202", "203",
            "209", "210", "217", "223", "227", "234", "237", "238", "239", "241", "248", "249", "250", "286", "289", "315", "318", "319",
            "323", "324S1", "325", "326", "327", "400", "401", "402", "417", "418", "419", "420", "421", "422", "424", "425", "426",
            "427", "428", "435", "436", "437", "438", "494", "495", "498", "499", "500", "501", "502", "503", "504", "505", "525",
            "526", "527", "528", "529", "530", "535", "OrderRatioAH"};
    /**
     * The HK order ticket's (PlaceOrderFragment): its quote, lot size 84, spread type 201, the order book (241, mobile
     * 535), bid/ask percent 87, trades 82S1, 286 and the CAS/POS fields 422-428, 435 and 525-530.
     */
    private static final String[] TRADE_FIELDS = {"2", "3", "4", "40", "36", "41", "42", "9", "10", "11", "12", "54", "49", "37", "38",
            "34", "39", "85", "409", "86", "53", "52", "84", "87", "201", "241", "535", "82S1", "286", "422", "424", "425", "426", "427",
            "428", "435", "525", "526", "527", "528", "529", "530"};
    /**
     * Fifteen ids for US multi-quotes; US_TRADE_FIELDS is this list plus "53" and "52".
     */
    private static final String[] US_QUOTE_FIELDS = {"4", "40", "36", "41", "42", "9", "10", "11", "12", "54", "49", "38", "34", "85", "302"};
    /** The US order ticket's (UsTradeQuoteFragment): its quote with bid 53 and ask 52. */
    private static final String[] US_TRADE_FIELDS = {"4", "40", "36", "41", "42", "9", "10", "11", "12", "54", "49", "38", "34", "85", "302", "53", "52"};
    /**
     * The US list set of nine ids: LIST_FIELDS without "2", "3", "43" and "55".
     */
    private static final String[] US_LIST_FIELDS = {"4", "34", "36", "40", "49", "37", "38", "41", "42"};
    /** An industry's average change (153) and its leading stocks up and down (901, 902). */
    private static final String[] INDUSTRY_FIELDS = {"153", "901", "902"};
    /**
     * Thirty ids shared by the warrant, CBBC and warrant/CBBC rank methods.
     */
    private static final String[] WARRANT_FIELDS = {"2", "3", "4", "34", "36", "40", "38", "37", "20", "64", "200", "66", "68", "28", "203", "202", "67", "79",
            "495", "494", "504", "503", "498", "75", "76", "22", "80", "70", "41", "42"};
    /**
     * The futures set of thirteen ids. It ends in "292", the same id that STATE_FIELDS holds
     * alone.
     */
    private static final String[] FUTURE_FIELDS = {"2", "3", "4", "34", "36", "40", "49", "37", "38", "41", "53", "52", "292"};
    /**
     * The first seven ids of LIST_FIELDS, used by the future and warrant underlying methods.
     */
    private static final String[] UNDERLY_FIELDS = {"2", "3", "4", "34", "36", "40", "49"};
    /**
     * All four ids of NOMINAL_FIELDS are also in TRANS_FIELDS, which adds "41" and "42".
     */
    private static final String[] NOMINAL_FIELDS = {"34", "36", "40", "49"};
    private static final String[] TRANS_FIELDS = {"34", "36", "40", "41", "42", "49"};
    /**
     * One-id sets: STATE_FIELDS goes with the HK flag and US_STATE_FIELDS with the US flag.
     */
    private static final String[] STATE_FIELDS = {"292"};
    private static final String[] US_STATE_FIELDS = {"302"};

    /**
     * Lets the single-code methods reuse the list-based add and remove. Each call builds a fresh
     * one-element list, and a null code gives an empty list, which is still passed on.
     */
    private static List<String> one(String code) {
        List<String> codes = new ArrayList<String>();
        if (code != null) {
            codes.add(code);
        }
        return codes;
    }

    /**
     * The single point through which every subscription passes. Each caller chooses the isUS flag
     * alongside its field array; the flag is not derived from the array.
     */
    private static void add(List<String> codes, String[] fields, boolean isUS) {
        QuoteRequestKt.sendQuoteRequest(codes, fields, isUS);
    }

    /**
     * Mirror of add. Each remove* method below passes the same field array and flag as the
     * request* it undoes.
     */
    private static void remove(List<String> codes, String[] fields, boolean isUS) {
        QuoteRequestKt.removeQuoteRequest(codes, fields, isUS);
    }

    /**
     * Same subscription as requestCapFlowNameBar: one code with LIST_FIELDS on the HK flag.
     */
    public static void requestADUI(String code) {
        add(one(code), LIST_FIELDS, false);
    }

    public static void removeADUI(String code) {
        remove(one(code), LIST_FIELDS, false);
    }

    /**
     * The US variant changes both the field array and the flag.
     */
    public static void requestADUIUS(String code) {
        add(one(code), US_LIST_FIELDS, true);
    }

    public static void removeADUIUS(String code) {
        remove(one(code), US_LIST_FIELDS, true);
    }

    public static void requestCapFlowNameBar(String code) {
        add(one(code), LIST_FIELDS, false);
    }

    public static void removeCapFlowNameBar(String code) {
        remove(one(code), LIST_FIELDS, false);
    }

    /**
     * Exchange rates use the index set, not the list set.
     */
    public static void requestExchangeRate(List<String> codes) {
        add(codes, INDEX_FIELDS, false);
    }

    public static void removeExchangeRate(List<String> codes) {
        remove(codes, INDEX_FIELDS, false);
    }

    /**
     * requestFutureQuote and requestFutureWatchlist send identical subscriptions: FUTURE_FIELDS on
     * the HK flag.
     */
    public static void requestFutureQuote(List<String> codes) {
        add(codes, FUTURE_FIELDS, false);
    }

    public static void removeFutureQuote(List<String> codes) {
        remove(codes, FUTURE_FIELDS, false);
    }

    public static void requestFutureQuoteUnderly(String code) {
        add(one(code), UNDERLY_FIELDS, false);
    }

    public static void removeFutureQuoteUnderly(String code) {
        remove(one(code), UNDERLY_FIELDS, false);
    }

    public static void requestFutureWatchlist(List<String> codes) {
        add(codes, FUTURE_FIELDS, false);
    }

    public static void removeFutureWatchlist(List<String> codes) {
        remove(codes, FUTURE_FIELDS, false);
    }

    /**
     * Takes an ArrayList rather than a List, so a caller holding a plain List must copy or cast it
     * first.
     */
    public static void requestFutureWatchlistUnderly(ArrayList<String> codes) {
        add(codes, UNDERLY_FIELDS, false);
    }

    public static void removeFutureWatchlistUnderly(ArrayList<String> codes) {
        remove(codes, UNDERLY_FIELDS, false);
    }

    public static void requestIndustryOverviewListCodes(List<String> codes) {
        add(codes, LIST_FIELDS, false);
    }

    public static void removeIndustryOverviewListCodes(List<String> codes) {
        remove(codes, LIST_FIELDS, false);
    }

    public static void requestIntervalGainer(List<String> codes) {
        add(codes, LIST_FIELDS, false);
    }

    public static void removeIntervalGainer(List<String> codes) {
        remove(codes, LIST_FIELDS, false);
    }

    public static void requestMarginableAshare(List<String> codes) {
        add(codes, LIST_FIELDS, false);
    }

    public static void removeMarginableAshare(List<String> codes) {
        remove(codes, LIST_FIELDS, false);
    }

    public static void requestMarginableHK(List<String> codes) {
        add(codes, LIST_FIELDS, false);
    }

    public static void removeMarginableHK(List<String> codes) {
        remove(codes, LIST_FIELDS, false);
    }

    /**
     * The only marginable method on the US flag, with US_LIST_FIELDS.
     */
    public static void requestMarginableUS(List<String> codes) {
        add(codes, US_LIST_FIELDS, true);
    }

    public static void removeMarginableUS(List<String> codes) {
        remove(codes, US_LIST_FIELDS, true);
    }

    public static void requestMarketADUIBar(List<String> codes) {
        add(codes, LIST_FIELDS, false);
    }

    public static void removeMarketADUIBar(List<String> codes) {
        remove(codes, LIST_FIELDS, false);
    }

    /**
     * Commodity and forex lists share INDEX_FIELDS with the index methods.
     */
    public static void requestMarketCommodityForex(List<String> codes) {
        add(codes, INDEX_FIELDS, false);
    }

    public static void removeMarketCommodityForex(List<String> codes) {
        remove(codes, INDEX_FIELDS, false);
    }

    public static void requestMarketConnect(List<String> codes) {
        add(codes, LIST_FIELDS, false);
    }

    public static void removeMarketConnect(List<String> codes) {
        remove(codes, LIST_FIELDS, false);
    }

    public static void requestMarketConnectExpandA(List<String> codes) {
        add(codes, LIST_FIELDS, false);
    }

    public static void removeMarketConnectExpandA(List<String> codes) {
        remove(codes, LIST_FIELDS, false);
    }

    public static void requestMarketConnectExpandHK(List<String> codes) {
        add(codes, LIST_FIELDS, false);
    }

    public static void removeMarketConnectExpandHK(List<String> codes) {
        remove(codes, LIST_FIELDS, false);
    }

    /**
     * Quota uses INDEX_FIELDS, although the other connect methods above use LIST_FIELDS.
     */
    public static void requestMarketConnectQuota(List<String> codes) {
        add(codes, INDEX_FIELDS, false);
    }

    public static void removeMarketConnectQuota(List<String> codes) {
        remove(codes, INDEX_FIELDS, false);
    }

    public static void requestMarketETF(List<String> codes) {
        add(codes, LIST_FIELDS, false);
    }

    public static void removeMarketETF(List<String> codes) {
        remove(codes, LIST_FIELDS, false);
    }

    public static void requestMarketHKHotSector(List<String> codes) {
        add(codes, LIST_FIELDS, false);
    }

    public static void removeMarketHKHotSector(List<String> codes) {
        remove(codes, LIST_FIELDS, false);
    }

    public static void requestMarketHKIndex(List<String> codes) {
        add(codes, INDEX_FIELDS, false);
    }

    public static void removeMarketHKIndex(List<String> codes) {
        remove(codes, INDEX_FIELDS, false);
    }

    public static void requestMarketIPO(List<String> codes) {
        add(codes, LIST_FIELDS, false);
    }

    public static void removeMarketIPO(List<String> codes) {
        remove(codes, LIST_FIELDS, false);
    }

    public static void requestMarketIndex(List<String> codes) {
        add(codes, INDEX_FIELDS, false);
    }

    public static void removeMarketIndex(List<String> codes) {
        remove(codes, INDEX_FIELDS, false);
    }

    /**
     * Industry codes take only the three industry ids. requestMarketUSIndustryCodes uses the same
     * array on the US flag.
     */
    public static void requestMarketIndustryCodes(List<String> codes) {
        add(codes, INDUSTRY_FIELDS, false);
    }

    public static void removeMarketIndustryCodes(List<String> codes) {
        remove(codes, INDUSTRY_FIELDS, false);
    }

    public static void requestMarketQuoteIndex(String code) {
        add(one(code), INDEX_FIELDS, false);
    }

    public static void removeMarketQuoteIndex(String code) {
        remove(one(code), INDEX_FIELDS, false);
    }

    public static void requestMarketQuoteIndexCurlist(List<String> codes) {
        add(codes, INDEX_FIELDS, false);
    }

    public static void removeMarketQuoteIndexCurlist(List<String> codes) {
        remove(codes, INDEX_FIELDS, false);
    }

    /**
     * Subscribes one code to the single id "292", which FUTURE_FIELDS also contains.
     */
    public static void requestMarketState(String code) {
        add(one(code), STATE_FIELDS, false);
    }

    public static void removeMarketState(String code) {
        remove(one(code), STATE_FIELDS, false);
    }

    /**
     * Four methods share TRANS_FIELDS for one code: this one and the quote trans pie, record and
     * turnover calls below.
     */
    public static void requestMarketTransPie(String code) {
        add(one(code), TRANS_FIELDS, false);
    }

    public static void removeMarketTransPie(String code) {
        remove(one(code), TRANS_FIELDS, false);
    }

    /**
     * Same INDUSTRY_FIELDS as the HK call; only the flag differs.
     */
    public static void requestMarketUSIndustryCodes(List<String> codes) {
        add(codes, INDUSTRY_FIELDS, true);
    }

    public static void removeMarketUSIndustryCodes(List<String> codes) {
        remove(codes, INDUSTRY_FIELDS, true);
    }

    public static void requestQuoteIndexbar(List<String> codes) {
        add(codes, INDEX_FIELDS, false);
    }

    public static void removeQuoteIndexbar(List<String> codes) {
        remove(codes, INDEX_FIELDS, false);
    }

    /**
     * Nominal tracking for one code uses the smallest quote set here, four ids.
     */
    public static void requestQuoteNominal(String code) {
        add(one(code), NOMINAL_FIELDS, false);
    }

    public static void removeQuoteNominal(String code) {
        remove(one(code), NOMINAL_FIELDS, false);
    }

    public static void requestQuoteTransPie(String code) {
        add(one(code), TRANS_FIELDS, false);
    }

    public static void removeQuoteTransPie(String code) {
        remove(one(code), TRANS_FIELDS, false);
    }

    public static void requestQuoteTransRecord(String code) {
        add(one(code), TRANS_FIELDS, false);
    }

    public static void removeQuoteTransRecord(String code) {
        remove(one(code), TRANS_FIELDS, false);
    }

    public static void requestQuoteTransTurnover(String code) {
        add(one(code), TRANS_FIELDS, false);
    }

    public static void removeQuoteTransTurnover(String code) {
        remove(one(code), TRANS_FIELDS, false);
    }

    /**
     * Multi-quote with QUOTE_FIELDS. The page and trade methods use the larger PAGE_FIELDS and
     * TRADE_FIELDS instead.
     */
    public static void requestSSMultiquote(List<String> codes) {
        add(codes, QUOTE_FIELDS, false);
    }

    public static void removeSSMultiquote(List<String> codes) {
        remove(codes, QUOTE_FIELDS, false);
    }

    /**
     * The largest set here: every code in the list is subscribed to all of PAGE_FIELDS.
     */
    public static void requestQuotePage(List<String> codes) {
        add(codes, PAGE_FIELDS, false);
    }

    public static void removeQuotePage(List<String> codes) {
        remove(codes, PAGE_FIELDS, false);
    }

    public static void requestSSUSMultiquote(List<String> codes) {
        add(codes, US_QUOTE_FIELDS, true);
    }

    public static void removeSSUSMultiquote(List<String> codes) {
        remove(codes, US_QUOTE_FIELDS, true);
    }

    /**
     * TRADE_FIELDS contains all of QUOTE_FIELDS, so this also covers what requestSSMultiquote
     * would send for the same codes.
     */
    public static void requestTradeQuote(List<String> codes) {
        add(codes, TRADE_FIELDS, false);
    }

    public static void removeTradeQuote(List<String> codes) {
        remove(codes, TRADE_FIELDS, false);
    }

    public static void requestUSListStockCodeData(List<String> codes) {
        add(codes, US_LIST_FIELDS, true);
    }

    public static void removeUSListStockCodeData(List<String> codes) {
        remove(codes, US_LIST_FIELDS, true);
    }

    /**
     * US_TRADE_FIELDS is the US multi-quote set plus "53" and "52", so this request covers all of
     * requestSSUSMultiquote's ids for the same codes.
     */
    public static void requestUSTradeQuote(List<String> codes) {
        add(codes, US_TRADE_FIELDS, true);
    }

    public static void removeUSTradeQuote(List<String> codes) {
        remove(codes, US_TRADE_FIELDS, true);
    }

    /**
     * The warrant/CBBC method and the warrant quote method send the same WARRANT_FIELDS; only the
     * caller differs.
     */
    public static void requestWarrCBBCMT(List<String> codes) {
        add(codes, WARRANT_FIELDS, false);
    }

    public static void removeWarrCBBCMT(List<String> codes) {
        remove(codes, WARRANT_FIELDS, false);
    }

    public static void requestWarrantQuote(List<String> codes) {
        add(codes, WARRANT_FIELDS, false);
    }

    public static void removeWarrantQuote(List<String> codes) {
        remove(codes, WARRANT_FIELDS, false);
    }

    /**
     * A warrant's underlying uses the same seven ids as a future's underlying.
     */
    public static void requestWarrantUnderly(String code) {
        add(one(code), UNDERLY_FIELDS, false);
    }

    public static void removeWarrantUnderly(String code) {
        remove(one(code), UNDERLY_FIELDS, false);
    }

    /** HK/A-share rank lists, by the ranks' shared list fields. */
    public static void requestMarketHKRankStock(List<String> codes) {
        // The rank-stock and short-sell rank calls both use LIST_FIELDS.
        add(codes, LIST_FIELDS, false);
    }

    public static void removeMarketHKRankStock(List<String> codes) {
        remove(codes, LIST_FIELDS, false);
    }

    /**
     * Paired with removeMarketHKRankShortWar, which removes the same WARRANT_FIELDS; the rank CBBC
     * pair below works the same way.
     */
    public static void requestMarketHKRankWar(List<String> codes) {
        add(codes, WARRANT_FIELDS, false);
    }

    public static void removeMarketHKRankShortWar(List<String> codes) {
        remove(codes, WARRANT_FIELDS, false);
    }

    public static void requestMarketHKRankCbbc(List<String> codes) {
        add(codes, WARRANT_FIELDS, false);
    }

    public static void removeMarketHKRankShortCbbc(List<String> codes) {
        remove(codes, WARRANT_FIELDS, false);
    }

    public static void requestMarketHKRankShortSell(List<String> codes) {
        add(codes, LIST_FIELDS, false);
    }

    public static void removeMarketHKRankShortSell(List<String> codes) {
        remove(codes, LIST_FIELDS, false);
    }

    /**
     * Sends the same subscription as requestMarketHKHotSector, so removeMarketHKHotSector undoes
     * it; both use LIST_FIELDS on the HK flag.
     */
    public static void requestMarketHKHotSectorSort(List<String> codes, String sortType) {
        add(codes, LIST_FIELDS, false);
    }

    /**
     * Sector lists use LIST_FIELDS on the HK flag, and removeMarketSector mirrors this exactly.
     */
    public static void requestMarketSector(List<String> codes, String sectorType) {
        add(codes, LIST_FIELDS, false);
    }

    public static void removeMarketSector(List<String> codes, String sectorType) {
        remove(codes, LIST_FIELDS, false);
    }

    /**
     * Subscribes one code at a time. Either removal overload below drops it; the list overload can
     * take several codes at once.
     */
    public static void requestMarketIndustryStockListCodes(String code) {
        add(one(code), LIST_FIELDS, false);
    }

    public static void removeMarketIndustryStockListCodes(String code) {
        remove(one(code), LIST_FIELDS, false);
    }

    /**
     * The list overload of the removal, with the same fields and flag as the single-code one.
     */
    public static void removeMarketIndustryStockListCodes(List<String> codes) {
        remove(codes, LIST_FIELDS, false);
    }

    /**
     * The US counterpart: US_LIST_FIELDS on the US flag, with the same single-code and list
     * removal overloads.
     */
    public static void requestMarketUSIndustryStockListCodes(String code) {
        add(one(code), US_LIST_FIELDS, true);
    }

    public static void removeMarketUSIndustryStockListCodes(String code) {
        remove(one(code), US_LIST_FIELDS, true);
    }

    public static void removeMarketUSIndustryStockListCodes(List<String> codes) {
        remove(codes, US_LIST_FIELDS, true);
    }

    /** US market trading status: code "US", field "302". */
    public static void requestUSTradeStatus() {
        // The fixed code "US" goes through one, so this subscription always holds exactly one
        // code.
        add(one("US"), US_STATE_FIELDS, true);
    }

    public static void removeUSTradeStatus() {
        remove(one("US"), US_STATE_FIELDS, true);
    }

    /** Watchlist quotes: the HK/A-share fields on connection 0 when isHk, the US fields on connection 1 when isUs. */
    public static void requestWatchList(List<String> codes, boolean isHk, boolean isUs) {
        // The two flags are checked independently. If both are true, the same codes are subscribed
        // twice, once per market with its own field set; if both are false, nothing is sent.
        if (isHk) {
            add(codes, LIST_FIELDS, false);
        }
        if (isUs) {
            add(codes, US_LIST_FIELDS, true);
        }
    }

    public static void removeWatchList(List<String> codes, boolean isHk, boolean isUs) {
        // Must be called with the same flags as requestWatchList so that the matching field sets
        // are removed; a flag left false leaves that market's subscription in place.
        if (isHk) {
            remove(codes, LIST_FIELDS, false);
        }
        if (isUs) {
            remove(codes, US_LIST_FIELDS, true);
        }
    }
}
