package stubs.server;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in endpoints of the market tab: the quote lists of the market pages (mkt_*.php, quota.php, ashr_*.php,
 * indexes.php, mkt_forex/commodity, hks_industryADUI, us_* lists), the server-side sort (commonSort.php, also on
 * usquote.example), the HK multi-quote of the trade pages' holdings (quote.example multiquote.php), the Stock Connect
 * quota history (quotaTradeDay.php), the US order ticket's quote (tradeQuote.php), the list rows' small chart images
 * (content.example intraday_chart.php) and the stock screener page of the WebView (screen.example/mobile/index.html).
 * Quote replies use the delayed-quote text format:
 * two time lines, the CSV field-id header (field 1 = code), then one CSV row per code. Rows are computed from
 * {@link StandInData} plus the market-only instruments kept here (quota counters, forex, commodities, index aliases).
 */
public final class MarketTabEndpoints {

    /** Quote field ids the replies carry (name 2/3/4, nominal 34, change 40, change% 36, high/low 41/42, ...). */
    static final String[] FIELDS = {"1", "2", "3", "4", "16", "18", "34", "36", "37", "38", "40", "41", "42", "43", "49", "55", "78", "327", "451",
            "59", "142", "284", "461", "462", "463", "464", "231", "324", "106"};

    /** Codes of the app that name an instrument of the data set under another code. */
    static final Map<String, String> ALIASES = new LinkedHashMap<>();
    /** Forex, commodities and the market turnover counter: instruments only the market pages show (kept out of the shared set). */
    static final Map<String, StandInData.Stock> EXTRA = new LinkedHashMap<>();
    /** Quota counters of Stock Connect (field 37, HKD): DQ balance, DL daily limit, BT/ST buy/sell turnover. */
    static final Map<String, Long> QUOTA = new LinkedHashMap<>();

    static {
        ALIASES.put("HSIS.HSI", "HSI");
        ALIASES.put("HSIS.CEI", "HSCEI");
        ALIASES.put("CSI.000001", "000001.SH");
        ALIASES.put("US.DJI", "DJI");
        long limitNorth = 52_000_000_000L, limitSouth = 42_000_000_000L;
        QUOTA.put("GLOBAL.HDL", limitSouth);
        QUOTA.put("GLOBAL.KDL", limitSouth);
        QUOTA.put("GLOBAL.SDL", limitNorth);
        QUOTA.put("GLOBAL.ZDL", limitNorth);
        String[][] flows = {{"H", "GLOBAL", "HSIS"}, {"K", "GLOBAL", "HSIS"}, {"S", "HSIS", "HSIS"}, {"Z", "HSIS", "HSIS"}};
        long[][] buySell = {{6_300_000_000L, 4_100_000_000L}, {3_900_000_000L, 3_200_000_000L}, {7_800_000_000L, 8_600_000_000L}, {5_400_000_000L, 4_700_000_000L}};
        for (int i = 0; i < flows.length; i++) {
            String m = flows[i][0];
            long limit = QUOTA.get("GLOBAL." + m + "DL");
            QUOTA.put(flows[i][1] + "." + m + "DQ", limit - (buySell[i][0] - buySell[i][1]));
            QUOTA.put("HSIS." + m + "BT", buySell[i][0]);
            QUOTA.put("HSIS." + m + "ST", buySell[i][1]);
        }
    }

    private MarketTabEndpoints() {
    }

    public static void register(StandInServer server) {
        StandInData data = server.data;
        addMarketOnly();
        String[] quotePages = {"mkt_hkStockCollapse", "mkt_hkStockExpand", "mkt_indexCollapse", "mkt_indexExpand", "mkt_exchange",
                "mkt_adr", "mkt_leadStock", "mkt_etfExpand", "mkt_dtdc", "mkt_ah", "mkt_warrantExpand", "mkt_cbbcExpand",
                "mkt_shortsellExpand", "mkt_intervalExpand", "mkt_forex", "mkt_commodity", "quota", "quoteIdx", "quoteIdxbar",
                "ashr_hkStockCollapse", "ashr_hkStockExpand", "ashr_aStockCollapse", "ashr_aStockExpand", "hks_industryADUI",
                "quoteAShare", "fh_brileRelAnalysis", "capitalFlow", "cht_quote", "marginable", "cbbcList", "warrList",
                "turnoverToday", "quoteUnderlying"};
        for (String content : new String[] {"content", "content_dl"}) {
            for (String arg : new String[] {"trade", "partner"}) {
                String base = "/" + content + "/" + arg + "/";
                for (String page : quotePages) {
                    server.route("market-data.example", base + page + ".php", r -> quoteReply(data, page, r.param("code")));
                }
                // Any other quote page of the market lists (its name may still change in UrlConstants) answers the
                // codes asked in the same format; exact routes of this or other parts win over this prefix.
                server.route("market-data.example", base + "*", r -> quoteReply(data, "", r.param("code")));
                server.route("usquote.example", "/us" + base.substring(1) + "*", r -> quoteReply(data, "", r.param("code")));
                // the HK multi-quote (partnerMultiQuote) of the dashboard's and the holdings page's HK holdings
                server.route("quote.example", base + "multiquote.php", r -> quoteReply(data, "", r.param("code")));
                server.route("market-data.example", base + "commonSort.php", r -> sortReply(data, r));
                server.route("market-data.example", base + "quotaTradeDay.php", MarketTabEndpoints::quotaHistory);
                for (String page : new String[] {"mkt_usStockCollapse", "us_industryADUI", "mkt_leadStock", "marginable"}) {
                    server.route("usquote.example", "/us" + base.substring(1) + page + ".php", r -> quoteReply(data, page, r.param("code")));
                }
                server.route("usquote.example", "/us" + base.substring(1) + "commonSort.php", r -> sortReply(data, r));
                server.route("usquote.example", "/us" + base.substring(1) + "commonIndustrySort.php", r -> sortReply(data, r));
                server.route("usquote.example", "/us" + base.substring(1) + "us_tradeStatus.php", r -> tradeStatus());
                server.route("usquote.example", "/us" + base.substring(1) + "tradeQuote.php", r -> tradeQuote(data, r.param("code")));
            }
        }
        server.route("screen.example", "/mobile/index.html", r -> screener(data, r));
        server.route("content.example", "/content/trade/indexes.php", r -> quoteReply(data, "indexes", r.param("code")));
        server.route("content.example", "/content/partner/indexes.php", r -> quoteReply(data, "indexes", r.param("code")));
        server.route("content.example", "/content/trade/intraday_chart.php", r -> smallChart(data, r.param("code")));
    }

    /** Forex, commodities and the market turnover counter: instruments only the market pages show. */
    static synchronized void addMarketOnly() {
        if (!EXTRA.isEmpty()) return;
        Object[][] fx = {{"FOREX.USD/HKD", "USD/HKD", 7.7812, 7.7790}, {"FOREX.USD/CNY", "USD/CNY", 7.2450, 7.2512},
                {"FOREX.USD/JPY", "USD/JPY", 151.32, 150.87}, {"FOREX.EUR/USD", "EUR/USD", 1.0821, 1.0846},
                {"FOREX.USD/XAU", "GOLD", 2391.5, 2377.2}, {"FOREX.USD/XAG", "SILVER", 28.41, 28.66}, {"FOREX.USD/WTI", "WTI OIL", 78.12, 77.35}};
        for (Object[] f : fx) {
            EXTRA.put((String) f[0], new StandInData.Stock((String) f[0], "GLOBAL", "FOREX", (String) f[1], (String) f[1], (Double) f[2], (Double) f[3], 1, 0));
        }
        EXTRA.put("HSIS.CCI", new StandInData.Stock("HSIS.CCI", "HK", "INDEX", "HS CHINA AFFILIATED CORP", "紅籌指數", 3701.85, 3688.20, 1, 0));
        EXTRA.put("HSIS.AOI", new StandInData.Stock("HSIS.AOI", "HK", "TURNOVER", "MARKET TURNOVER", "大市成交", 1, 1, 1, 0));
    }

    /**
     * The market screens of 108 table 43 (appended to the futures screens of that table): "#SCREEN@Main=pos|code|tc|sc|en,..."
     * for ForexList and CommodityList, the lists of the global market page, from the instruments kept here.
     */
    public static String marketScreens() {
        addMarketOnly();
        List<String> forex = new ArrayList<>(), commodity = new ArrayList<>();
        for (StandInData.Stock s : EXTRA.values()) {
            if (!s.code.startsWith("FOREX.")) continue;
            boolean isCommodity = s.code.startsWith("FOREX.USD/X") || s.code.startsWith("FOREX.USD/W");
            List<String> into = isCommodity ? commodity : forex;
            into.add((into.size() + 1) + "|" + s.code + "|" + s.nameZh + "|" + s.nameZh + "|" + s.nameEn);
        }
        return "#ForexList@Main=" + String.join(",", forex) + "#CommodityList@Main=" + String.join(",", commodity);
    }

    static StandInData.Stock find(StandInData data, String code) {
        StandInData.Stock s = data.stocks.get(code);
        if (s == null) s = data.stocks.get(ALIASES.getOrDefault(code, code));
        if (s == null && code.startsWith("US.")) s = data.stocks.get(code.substring(3));
        // HK codes come unpadded ("700" -> 00700), A-shares with their exchange ("SH.600519" -> 600519)
        if (s == null && !code.equals(WatchlistEndpoints.dataCode(code))) s = data.stocks.get(WatchlistEndpoints.dataCode(code));
        return s != null ? s : EXTRA.get(code);
    }

    /** The codes a list page shows when it asks for none: the instruments of that page's group. */
    static List<String> defaultCodes(StandInData data, String page) {
        List<String> out = new ArrayList<>();
        List<StandInData.Stock> all = new ArrayList<>(data.stocks.values());
        all.addAll(EXTRA.values());
        for (StandInData.Stock s : all) {
            boolean take = page.startsWith("mkt_forex") ? s.code.startsWith("FOREX.") && !s.code.contains("/X") && !s.code.contains("/W")
                    : page.startsWith("mkt_commodity") ? s.code.startsWith("FOREX.USD/X") || s.code.startsWith("FOREX.USD/W")
                    : page.startsWith("quota") ? false
                    : page.contains("Idx") || page.contains("index") || page.equals("indexes") ? "INDEX".equals(s.type)
                    : false;
            if (take) out.add(s.code);
        }
        if (page.startsWith("quota")) out.addAll(QUOTA.keySet());
        return out;
    }

    static StandInServer.Reply quoteReply(StandInData data, String page, String codeParam) {
        List<String> codes = new ArrayList<>();
        if (codeParam == null || codeParam.isEmpty()) {
            codes.addAll(defaultCodes(data, page));
        } else {
            for (String c : codeParam.split(",")) if (!c.trim().isEmpty()) codes.add(c.trim());
        }
        // The forex and commodity pages and the US order ticket also show a bid (field 53) and an ask (52) around the last price.
        List<String> ids = new ArrayList<>(List.of(FIELDS));
        boolean global = page.startsWith("mkt_forex") || page.startsWith("mkt_commodity") || page.equals("tradeQuote");
        if (global) ids.addAll(List.of("52", "53"));
        // The HK market page's breadth, short selling and net flow (HSIS.AOI and MAIN, see market).
        if (page.equals("fh_brileRelAnalysis") || page.equals("mkt_WholeDayTrans")) ids.addAll(List.of("160", "227", "455", "456", "419"));
        // The index page's, the US order ticket's and the chart page's open (54).
        if (page.startsWith("mkt_index") || page.equals("tradeQuote") || page.equals("cht_quote")) ids.add("54");
        // The HK market's CBBC (93, bear|bull) and warrant (94, put|call) turnover, also today's on the turnover page.
        if (page.equals("fh_brileRelAnalysis") || page.equals("mkt_WholeDayTrans") || page.equals("turnoverToday")) ids.addAll(List.of("93", "94"));
        // The marginable lists also show the fluctuation, the order ratio (HK and A-share) and the HK block trades (400).
        boolean marginable = page.equals("marginable");
        if (marginable) ids.addAll(List.of("Fluctuation", "OrderRatio", "OrderRatioAH", "400"));
        // The A-share quote of the quote page (RequestApi.requestQuoteAshare) also gives the order ratio and, in field 18, the
        // net inflow; the turnover rate (324S1) the app makes of the volume 38 and float shares 324.
        boolean aShare = page.equals("quoteAShare");
        if (aShare) ids.add("OrderRatioAH");
        // The ADR page's right-hand side: the ADR's price in HKD a share (90) and its change % (91), see MarketListEndpoints.adr.
        boolean adr = page.equals("mkt_adr");
        if (adr) ids.addAll(List.of("90", "91"));
        // The chart page's quote panel shows the last price with its currency (85) and, as the streaming feed gives it, the
        // 1-month high/low 9/10 (an index's summary shows them) and the 52-week high/low 11/12 of the quote pages (StockQuoteEndpoints).
        boolean chart = page.equals("cht_quote");
        if (chart) ids.addAll(List.of("85", "9", "10", "11", "12"));
        // The warrant and CBBC lists' terms: exercise and call price, distance to it, premium, gearing, ... (StockQuoteEndpoints.terms);
        // also the warrant and CBBC rankings' rows (exercise price, implied volatility, distance to call in %).
        if (page.equals("cbbcList") || page.equals("warrList") || page.equals("mkt_warrantExpand") || page.equals("mkt_cbbcExpand")) ids.addAll(List.of(StockQuoteEndpoints.TERMS_FIELDS));
        // The AH sector, its RMB rate and the Stock Connect quota show HK and A-shares: their update time line lists
        // the times of HK, SH and SZ (QuoteHelper.getLatestRefreshTime).
        String times = timeLines();
        if (page.equals("mkt_ah") || page.equals("mkt_exchange") || page.equals("quota")) {
            String update = times.split("\n")[1];
            times = times.split("\n")[0] + "\n" + String.join(",", update, update, update) + "\n";
        }
        StringBuilder sb = new StringBuilder(times).append(String.join(",", ids)).append('\n');
        for (String code : codes) {
            Map<String, String> row = fields(data, code);
            if (row == null) continue;
            StandInData.Stock fx = global ? find(data, code) : null;
            if (fx != null) {
                double spread = fx.last * 0.0002;
                row.put("53", num(fx.last - spread));
                row.put("52", num(fx.last + spread));
            }
            if (marginable && row.containsKey("142")) {
                StandInData.Stock s = find(data, code);
                row.put("Fluctuation", row.get("142"));
                row.put("OrderRatio", num(orderRatio(s)));
                row.put("OrderRatioAH", row.get("OrderRatio"));
                if ("HK".equals(s.market)) row.put("400", MarketListEndpoints.blockTrades(data, code));
            }
            if (aShare && row.containsKey("142")) {
                row.put("OrderRatioAH", num(orderRatio(find(data, code))));
                row.put("18", MarketListEndpoints.netInflow(data, code));              // the A-share page's Net Inflow
            }
            if (adr && row.containsKey("142")) MarketListEndpoints.adr(find(data, code), row);
            StandInData.Stock listed = chart ? find(data, code) : null;
            if (listed != null) row.put("85", "US".equals(listed.market) ? "USD" : "HK".equals(listed.market) ? "HKD" : "CNY");
            if (listed != null) for (String f : List.of("9", "10", "11", "12")) row.put(f, StockQuoteEndpoints.fields(data, code).getOrDefault(f, ""));
            List<String> cells = new ArrayList<>();
            for (String f : ids) cells.add(csv(row.getOrDefault(f, "")));
            sb.append(String.join(",", cells)).append('\n');
        }
        return StandInServer.Reply.text(sb.toString());
    }

    /** The order ratio of a stock in %: (bid - ask) / (bid + ask) of the volumes queued in its order book (StockQuoteEndpoints.depth). */
    static double orderRatio(StandInData.Stock s) {
        long bid = 0, ask = 0;
        for (String level : StockQuoteEndpoints.depth(s).split("#")) {
            String[] p = level.split("\\|");
            if ("B".equals(p[2])) bid += Long.parseLong(p[0]);
            else ask += Long.parseLong(p[0]);
        }
        return Math.round((bid - ask) * 10000.0 / (bid + ask)) / 100.0;
    }

    /** The field values of one code, or null when the data set has no such code. */
    static Map<String, String> fields(StandInData data, String code) {
        Map<String, String> m = new LinkedHashMap<>();
        m.put("1", code);
        if (QUOTA.containsKey(code)) {
            m.put("37", String.valueOf(QUOTA.get(code)));
            return m;
        }
        if ("RMB".equals(code)) {
            // The RMB rate in HKD (USD/HKD over USD/CNY), field 106 "rate|rate" as the AH and Stock Connect pages read it
            addMarketOnly();
            String rate = num(Math.round(EXTRA.get("FOREX.USD/HKD").last / EXTRA.get("FOREX.USD/CNY").last * 10000) / 10000.0);
            m.put("34", rate);
            m.put("106", rate + "|" + rate);
            return m;
        }
        if ("HSIS.AOI".equals(code) || "MAIN".equals(code)) return market(data, m);
        StandInData.Stock s = find(data, code);
        if (s == null) return null;
        m.put("2", s.nameZh);
        m.put("3", s.nameZh);
        m.put("4", s.nameEn);
        m.put("16", typeField(s));
        m.put("34", num(s.last));
        m.put("36", num(s.changePercent()));
        m.put("37", String.valueOf((long) s.turnover()));
        // 235: the turnover again, the field the rank pages' turnover tabs sort on
        m.put("235", String.valueOf((long) s.turnover()));
        m.put("38", String.valueOf(s.volume));
        m.put("40", num(s.change()));
        m.put("41", num(s.high));
        m.put("42", num(s.low));
        m.put("54", num(s.open));
        m.put("49", num(s.prevClose));
        if ("STOCK".equals(s.type)) {
            m.put("18", String.valueOf(Math.round(s.last * s.volume * 40.0)));
            m.put("43", num(Math.round(s.last / Math.max(0.01, s.prevClose * 0.05) * 100) / 100.0));
            m.put("55", num(Math.round(300.0 / Math.max(1, s.last) * 100) / 100.0));
            if ("HK".equals(s.market)) m.put("78", String.valueOf(Math.round(s.turnover() * 0.12)));
            // the time of that short-selling figure (227), as HSIS.AOI's (market) gives it
            if ("HK".equals(s.market)) m.put("227", java.time.LocalDateTime.now(CoreEndpoints.HK).format(java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
        }
        if ("STOCK".equals(s.type) || "ETF".equals(s.type)) {
            // Volume ratio, fluctuation (% of previous close), VWAP, and the change % within 5/15/30/60 minutes
            // (the later windows hold more of the day's change).
            m.put("59", num(Math.round((0.6 + (s.volume % 97) / 60.0) * 100) / 100.0));
            m.put("142", num(Math.round((s.high - s.low) / s.prevClose * 10000) / 100.0));
            m.put("284", num(Math.round((s.high + s.low + s.last) / 3 * 1000) / 1000.0));
            double[] share = {0.1, 0.25, 0.5, 0.8};
            for (int i = 0; i < share.length; i++) m.put(String.valueOf(461 + i), num(Math.round(s.changePercent() * share[i] * 100) / 100.0));
        }
        if ("US".equals(s.market) && !"INDEX".equals(s.type)) m.put("451", "NASDAQ");
        // The issuer of a warrant/CBBC (231, as table 29 names it); a stock's float shares (324), 60 days' volume
        if (data.issuers.containsKey(s.code)) m.put("231", data.issuers.get(s.code));
        // a warrant's or CBBC's terms and what they give: exercise and call price, premium, gearing, ... (StockQuoteEndpoints.terms)
        StockQuoteEndpoints.terms(data, s, m);
        if ("STOCK".equals(s.type)) m.put("324", String.valueOf(s.volume * 60));
        // Stock Connect eligibility ("C" buy and sell): 319 via the Shanghai link (HK southbound, Shanghai northbound),
        // 437 via the Shenzhen link (HK southbound, Shenzhen northbound); every stock of the HK and A-share markets here is eligible.
        if ("STOCK".equals(s.type) && !"US".equals(s.market)) {
            if (!"SZ".equals(s.market)) m.put("319", "C");
            if (!"SH".equals(s.market)) m.put("437", "C");
        }
        if ("SH".equals(s.market) || "SZ".equals(s.market)) {
            double limit = s.prevClose * 0.1;
            m.put("327", s.change() >= limit - 0.005 ? "1" : s.change() <= -limit + 0.005 ? "2" : "0");
        }
        return m;
    }

    /**
     * The HK market (fh_brileRelAnalysis.php, mkt_WholeDayTrans.php): HSIS.AOI its turnover (37), its stocks up|unchanged|
     * down|untraded (160), the time of the short-selling figures (227) and its capital flow "AM sell|AM buy|PM sell|PM buy"
     * (455) and the block trades' part of it (456, as a stock's 400); MAIN (the main board) its short-selling turnover (78,
     * as each stock's) and that turnover's share in % (419).
     */
    static Map<String, String> market(StandInData data, Map<String, String> m) {
        long total = 0, stocks = 0, shortSell = 0;
        long[] counts = new long[4];
        long[] derivatives = new long[4];   // bear, bull, put, call
        for (StandInData.Stock x : data.stocks.values()) {
            if (!"HK".equals(x.market)) continue;
            total += (long) x.turnover();
            String type = typeField(x);
            int slot = "BEAR".equals(type) ? 0 : "BULL".equals(type) ? 1 : "PUT".equals(type) ? 2 : "CALL".equals(type) ? 3 : -1;
            if (slot >= 0) derivatives[slot] += (long) x.turnover();
            if (!"STOCK".equals(x.type)) continue;
            stocks += (long) x.turnover();
            shortSell += Math.round(x.turnover() * 0.12);
            counts[x.volume == 0 ? 3 : x.change() > 0 ? 0 : x.change() < 0 ? 2 : 1]++;
        }
        if ("MAIN".equals(m.get("1"))) {
            m.put("78", String.valueOf(shortSell));
            m.put("419", num(Math.round(shortSell * 10000.0 / Math.max(1, stocks)) / 100.0));
            return m;
        }
        double[] flow = MarketListEndpoints.flow(data, "HSIS.AOI", 0);
        m.put("37", String.valueOf(total));
        m.put("93", derivatives[0] + "|" + derivatives[1]);
        m.put("94", derivatives[2] + "|" + derivatives[3]);
        m.put("160", counts[0] + "|" + counts[1] + "|" + counts[2] + "|" + counts[3]);
        m.put("227", java.time.LocalDateTime.now(CoreEndpoints.HK).format(java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
        m.put("455", MarketListEndpoints.trades(flow[0], flow[1]));
        m.put("456", MarketListEndpoints.trades(flow[0] * 0.3, flow[1] * 0.3));
        return m;
    }

    static String typeField(StandInData.Stock s) {
        if ("WARRANT".equals(s.type)) return "CALL";
        if ("CBBC".equals(s.type)) return s.nameEn.contains("BEAR") ? "BEAR" : "BULL";
        return s.type;
    }

    /**
     * commonSort.php: the codes of a category (1 HK stocks, 2 CBBC, 3 warrants, SH/SZ or 9/11 A-shares, US, an index code for
     * the HK stocks, an industry code for its members, otherwise every stock of the set; for request 4 the warrants, 5 the CBBC of the
     * underlying) passing the filters, sorted by one field, from/size window.
     * Reply: two time lines and one CSV line of codes (RequestCommand.send4SortedCodes reads line index 2).
     */
    static StandInServer.Reply sortReply(StandInData data, StandInServer.Request r) {
        String category = r.param("category") == null ? "" : r.param("category");
        String field = r.param("sortFieldID") == null ? "1" : r.param("sortFieldID");
        boolean asc = "A".equalsIgnoreCase(r.param("sort"));
        int from = parseInt(r.param("from"), 0), size = parseInt(r.param("size"), 20);
        List<Map<String, String>> rows = new ArrayList<>();
        // Requests 4 (warrants) and 5 (CBBC) list the derivatives of the underlying named by the category.
        boolean derivatives = "4".equals(r.param("reqID")) || "5".equals(r.param("reqID"));
        List<StandInData.Stock> under = derivatives ? MarketListEndpoints.derivatives(data, category) : null;
        // customCodes (the watchlist's sort): only those codes, in the form sent
        String asked = r.param("customCodes") == null ? "" : r.param("customCodes");
        for (String c : asked.split(",")) {
            Map<String, String> row = c.trim().isEmpty() ? null : fields(data, c.trim());
            if (row != null && Filters.matches(r.param("filters"), row)) rows.add(row);
        }
        for (StandInData.Stock s : asked.isEmpty() ? data.stocks.values() : List.<StandInData.Stock>of()) {
            boolean take = derivatives ? under.contains(s) && s.type.equals("4".equals(r.param("reqID")) ? "WARRANT" : "CBBC") : inCategory(data, s, category);
            if (!take) continue;
            Map<String, String> row = fields(data, "US".equals(s.market) ? "US." + s.code : s.code);
            if (row != null && Filters.matches(r.param("filters"), row)) rows.add(row);
        }
        Comparator<Map<String, String>> cmp = Comparator.comparingDouble(m -> parseDouble(m.get(field)));
        if ("1".equals(field)) cmp = Comparator.comparing(m -> m.get("1"));
        rows.sort(asc ? cmp : cmp.reversed());
        List<String> codes = new ArrayList<>();
        for (int i = from; i < rows.size() && codes.size() < size; i++) codes.add(rows.get(i).get("1"));
        String custom = r.param("customFields");
        if (custom != null && !custom.isEmpty()) {
            // With customFields the reply is a table: the field-id header ("1" first), then one row per sorted code.
            List<String> ids = new ArrayList<>();
            ids.add("1");
            for (String f : custom.split(",")) if (!f.isEmpty() && !"1".equals(f)) ids.add(f);
            StringBuilder sb = new StringBuilder(timeLines()).append(String.join(",", ids)).append('\n');
            for (int i = from; i < rows.size() && i < from + size; i++) {
                List<String> cells = new ArrayList<>();
                for (String f : ids) cells.add(csv(rows.get(i).getOrDefault(f, "")));
                sb.append(String.join(",", cells)).append('\n');
            }
            return StandInServer.Reply.text(sb.toString());
        }
        return StandInServer.Reply.text(timeLines() + String.join(",", codes) + "\n");
    }

    static boolean inCategory(StandInData data, StandInData.Stock s, String category) {
        switch (category) {
            case "1": return "HK".equals(s.market) && ("STOCK".equals(s.type) || "ETF".equals(s.type));
            case "2": return "CBBC".equals(s.type);
            case "3": return "WARRANT".equals(s.type);
            case "SH": case "SZ": case "US": return category.equals(s.market) && !"INDEX".equals(s.type);
            // the A-share lists of the Stock Connect pages: 9 Shanghai, 11 Shenzhen
            case "9": return "SH".equals(s.market) && "STOCK".equals(s.type);
            case "11": return "SZ".equals(s.market) && "STOCK".equals(s.type);
            case "US.NASDAQ": return "US".equals(s.market) && !"INDEX".equals(s.type);
            case "US.NYSE": case "US.NYSE-M": case "US.ARCA": return false;
            default:
                if (category.startsWith("HSIS.") || category.startsWith("CSI.") || category.startsWith("SZSE.")) {
                    String market = category.startsWith("HSIS.") ? "HK" : category.startsWith("CSI.") ? "SH" : "SZ";
                    return market.equals(s.market) && "STOCK".equals(s.type);
                }
                // an industry code (HK request 2, US request 21): the industry's member stocks
                for (String[] ind : data.industries) if (ind[0].equals(category)) return (" " + ind[4] + " ").contains(" " + s.code + " ");
                return "STOCK".equals(s.type);
        }
    }

    /**
     * quotaTradeDay.php: Stock Connect history, one line per HK trade day (minType 100, newest first, weekends skipped)
     * or month (102): epoch ms, then one value per requested column. Values are derived from today's counters, scaled by the day.
     */
    static StandInServer.Reply quotaHistory(StandInServer.Request r) {
        String[] cols = (r.param("col") == null ? "" : r.param("col")).split("\\|");
        int limit = parseInt(r.param("limit"), 10);
        boolean monthly = "102".equals(r.param("minType"));
        long day = 86_400_000L, now = System.currentTimeMillis() / day * day;
        java.time.LocalDate date = java.time.LocalDate.now(CoreEndpoints.HK).plusDays(1);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < limit; i++) {
            if (!monthly) do date = date.minusDays(1); while (CoreEndpoints.isWeekend(date));
            long t = monthly ? now - 30L * day * i : date.atStartOfDay(CoreEndpoints.HK).toInstant().toEpochMilli();
            List<String> cells = new ArrayList<>();
            cells.add(String.valueOf(t));
            int n = 0;
            for (String c : cols) {
                if (c.isEmpty()) continue;
                double base = QUOTA.getOrDefault("GLOBAL." + c, QUOTA.getOrDefault("HSIS." + c, 5_000_000_000L + 250_000_000L * n));
                double factor = 1 + ((i * 7 + n * 3) % 11 - 5) / 50.0;
                cells.add(String.valueOf(Math.round(base * factor * (monthly ? 20 : 1))));
                n++;
            }
            while (cells.size() < 7) cells.add("0");
            sb.append(String.join(",", cells)).append('\n');
        }
        return StandInServer.Reply.text(sb.toString());
    }

    /**
     * The stock screener page (screen.example/mobile/index.html?token&lang&userType&updownColor, shown in the app's
     * WebView): the HK stocks passing the optional filters minChg/maxChg (percent change) and minTurnover, sorted by
     * turnover; each row opens the quote through the page's App bridge (jumpToQuote), and one button adds the whole
     * result to the watchlist (addToWatchList with the codes joined by commas).
     */
    static StandInServer.Reply screener(StandInData data, StandInServer.Request r) {
        double minChg = r.param("minChg") == null ? -1e9 : parseDouble(r.param("minChg"));
        double maxChg = r.param("maxChg") == null ? 1e9 : parseDouble(r.param("maxChg"));
        double minTurnover = r.param("minTurnover") == null ? 0 : parseDouble(r.param("minTurnover"));
        boolean chinese = "tc".equals(r.param("lang")) || "sc".equals(r.param("lang"));
        List<StandInData.Stock> hits = new ArrayList<>();
        for (StandInData.Stock st : data.stocks.values()) {
            if ("HK".equals(st.market) && "STOCK".equals(st.type) && st.changePercent() >= minChg && st.changePercent() <= maxChg
                    && st.turnover() >= minTurnover) hits.add(st);
        }
        hits.sort(Comparator.comparingDouble((StandInData.Stock st) -> st.turnover()).reversed());
        StringBuilder rows = new StringBuilder();
        List<String> codes = new ArrayList<>();
        for (StandInData.Stock st : hits) {
            codes.add(st.code);
            rows.append("<tr onclick=\"App.jumpToQuote('").append(st.code).append("')\"><td>").append(st.code).append("</td><td>")
                    .append(chinese ? st.nameZh : st.nameEn).append("</td><td>").append(num(st.last)).append("</td><td>")
                    .append(num(st.changePercent())).append("%</td></tr>");
        }
        return StandInServer.Reply.html("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Stock Screener</title></head><body>"
                + "<p id=\"count\">" + hits.size() + "</p><table>" + rows + "</table>"
                + "<button onclick=\"App.addToWatchList('" + String.join(",", codes) + "')\">+</button></body></html>");
    }

    /**
     * intraday_chart.php, the list rows' small chart (an image): the stand-in draws no charts, so a code of the data set
     * gets a plain grey PNG of the chart's 5:3 shape.
     */
    static StandInServer.Reply smallChart(StandInData data, String code) throws java.io.IOException {
        if (code == null || find(data, code) == null) return StandInServer.Reply.status(404, "no such code");
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(150, 90, java.awt.image.BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 150; x++) for (int y = 0; y < 90; y++) image.setRGB(x, y, 0x9E9E9E);
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(image, "png", png);
        return new StandInServer.Reply(200, "image/png", png.toByteArray());
    }

    /**
     * tradeQuote.php of the US order ticket: the quotes of the codes asked, and for the code "US" the session state (field
     * 302, as us_tradeStatus.php gives it).
     */
    static StandInServer.Reply tradeQuote(StandInData data, String codeParam) {
        String[] lines = new String(quoteReply(data, "tradeQuote", codeParam).body, java.nio.charset.StandardCharsets.UTF_8).split("\n");
        lines[2] += ",302";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < lines.length; i++) sb.append(lines[i]).append(i > 2 ? ",\n" : "\n");
        if (("," + codeParam + ",").contains(",US,")) sb.append("US").append(",".repeat(lines[2].split(",").length - 1)).append(usStatus()).append('\n');
        return StandInServer.Reply.text(sb.toString());
    }

    /** us_tradeStatus.php: the US session state as field 302 of code "US" (O open, C closed, P pre, R after hours). */
    static StandInServer.Reply tradeStatus() {
        return StandInServer.Reply.text(timeLines() + "1,302\nUS," + usStatus() + "\n");
    }

    static String usStatus() {
        java.time.ZonedDateTime ny = java.time.ZonedDateTime.now(java.time.ZoneId.of("America/New_York"));
        int minute = ny.getHour() * 60 + ny.getMinute();
        boolean weekday = ny.getDayOfWeek().getValue() <= 5;
        return !weekday ? "C" : minute < 240 ? "C" : minute < 570 ? "P" : minute < 960 ? "O" : minute < 1200 ? "R" : "C";
    }

    /** The two time lines before every quote reply: trade day and update time. */
    static String timeLines() {
        java.time.LocalDateTime t = java.time.LocalDateTime.now(java.time.ZoneId.of("Asia/Hong_Kong"));
        return t.format(java.time.format.DateTimeFormatter.ofPattern("yyyy/MM/dd")) + "\n"
                + t.format(java.time.format.DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm")) + "\n";
    }

    static String num(double d) {
        return String.format(Locale.US, "%.4f", d).replaceAll("0+$", "").replaceAll("\\.$", "");
    }

    static String csv(String s) {
        return s.contains(",") || s.contains("\"") ? "\"" + s.replace("\"", "\"\"") + "\"" : s;
    }

    static int parseInt(String s, int def) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return def;
        }
    }

    static double parseDouble(String s) {
        try {
            return Double.parseDouble(s);
        } catch (Exception e) {
            return Double.NEGATIVE_INFINITY;
        }
    }

    /**
     * The sort filters of the app: "a;b", "a,b" or "a&b" both; within "a|b" terms on the same field are alternatives and
     * terms on different fields all hold ("(451=NYSE|451=NASDAQ|36>0)": on either exchange, and rising). Each term is
     * "field op value" with op one of >=, <=, >, <, = (text compare for =, number compare otherwise); parentheses are dropped.
     */
    static final class Filters {
        static boolean matches(String filters, Map<String, String> row) {
            if (filters == null || filters.trim().isEmpty()) return true;
            for (String all : filters.split("[;,&]")) {
                Map<String, Boolean> byField = new LinkedHashMap<>();
                for (String term : all.replace("(", "").replace(")", "").split("\\|")) {
                    if (!term.trim().isEmpty()) byField.merge(term.trim().split("[<>=]")[0], term(term.trim(), row), Boolean::logicalOr);
                }
                if (byField.containsValue(false)) return false;
            }
            return true;
        }

        static boolean term(String t, Map<String, String> row) {
            for (String op : new String[] {">=", "<=", ">", "<", "="}) {
                int i = t.indexOf(op);
                if (i < 0) continue;
                String value = row.get(t.substring(0, i));
                String want = t.substring(i + op.length());
                if (value == null) return false;
                if (op.equals("=")) return value.equalsIgnoreCase(want);
                double a = parseDouble(value), b = parseDouble(want);
                switch (op) {
                    case ">=": return a >= b;
                    case "<=": return a <= b;
                    case ">": return a > b;
                    default: return a < b;
                }
            }
            return true;
        }
    }
}
