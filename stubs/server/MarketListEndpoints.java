package stubs.server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in endpoints of the market lists and warrants: the CBBC outstanding distribution of an underlying
 * (cbbcOutstandingDistribution.php / indexCbbcOutstandingDistribution.php, field 482 "call price:type|outstanding|
 * equivalent shares|percent|quantity$..."), the capital-flow history (chart.example MoneyFlowServlet: one line per
 * day, newest first: time, AM/PM buy, AM/PM sell, net flow, block AM/PM buy, block AM/PM sell, block net, turnover),
 * the whole-day trade summary (mkt_WholeDayTrans.php), a stock's capital flow today (quoteWholeDayTrans.php, fields
 * 88/400 "AM sell|AM buy|PM sell|PM buy" of all and of block trades; capitalFlow.php the same with the turnover and
 * volume, fields 37/38, for the quote panel), the capital-flow title quotes (capitalFlowTitle.php) and the
 * short-selling page of the market analysis WebView (www.quotes.example/apps/shortsell/index.html).
 * Everything is computed from {@link StandInData}: the warrants/CBBC of an underlying and the turnover of its stocks.
 * <p>
 * One answer of the shared routes belongs to these pages, so this class's route stands in front of it and hands
 * every other request on: the sorted ETF/REIT/L&amp;I product lists (commonSort.php reqID 6, category 4/15/16: the HK
 * instruments of that kind, sorted like every other list). Two "108" tables that CoreEndpoints sends are made here: 9, the HK stocks
 * with an American depositary receipt ({@link #ADR}, "code|code"), and 81, the hot sectors ("level,en,tc,sc,codes|...":
 * the sectors of {@link #SECTORS}, hottest first by the average change of their stocks).
 * Also the marginable product list of BSStockListUtil (URL "marginableStockList", {@link #marginableProducts}).
 */
public final class MarketListEndpoints {

    /** The HK sectors of the data set's stocks: English, traditional and simplified name, then the member codes. */
    static final String[][] SECTORS = {
            {"Information Technology", "資訊科技", "资讯科技", "00700"},
            {"Financials", "金融", "金融", "00005"},
            {"Telecommunications", "電訊", "电讯", "00941"},
            {"Conglomerates", "綜合企業", "综合企业", "00001"},
    };

    /** The data set's HK stocks that also trade in New York as depositary receipts. */
    static final List<String> ADR = List.of("00005", "00700", "00941");

    /** commonSort.php categories of request 6 that list one kind of HK product. */
    static final Map<String, String> PRODUCT_CATEGORIES = Map.of("4", "ETF", "15", "REIT", "16", "LIP");

    private MarketListEndpoints() {
    }

    public static void register(StandInServer server) {
        StandInData data = server.data;
        for (String content : new String[] {"content", "content_dl"}) {
            for (String arg : new String[] {"trade", "partner"}) {
                String base = "/" + content + "/" + arg + "/";
                server.route("market-data.example", base + "cbbcOutstandingDistribution.php", r -> distribution(data, r.param("code")));
                server.route("market-data.example", base + "indexCbbcOutstandingDistribution.php", r -> distribution(data, r.param("code")));
                server.route("market-data.example", base + "mkt_WholeDayTrans.php", r -> MarketTabEndpoints.quoteReply(data, "mkt_WholeDayTrans", r.param("code")));
                server.route("market-data.example", base + "quoteWholeDayTrans.php", r -> wholeDayTrans(data, r.param("code")));
                // The quote panel's capital flow today: the same figures with the turnover and volume of its VWAP.
                server.route("market-data.example", base + "capitalFlow.php", r -> wholeDayTrans(data, r.param("code"), "37", "38"));
                server.route("market-data.example", base + "capitalFlowTitle.php", r -> MarketTabEndpoints.quoteReply(data, "capitalFlowTitle", r.param("code")));
                server.route("market-data.example", base + "commonSort.php", r -> productSort(data, r));
                server.route("market-data.example", base + "turnoverHist.php", r -> turnoverHistory(data, r.param("code")));
                server.route("usquote.example", "/us" + base.substring(1) + "commonIndustrySort.php", r -> productSort(data, r));
            }
        }
        server.route("chart.example", "/HttpServer/TransServer/servlet/MoneyFlowServlet", r -> moneyFlow(data, r));
        server.route("www.quotes.example", "/apps/shortsell/index.html", r -> shortSellPage(data));
        // BSStockListUtil.requestMarginableStockList asks for the URL "marginableStockList" (http://marginableStockList/).
        for (String host : new String[] {"marginableStockList", "marginablestocklist"}) {
            server.route(host, "*", r -> StandInServer.Reply.text(marginableProducts(data)));
        }
    }

    /** The exchange code of each market in the marginable product list. */
    static final Map<String, String> EXCHANGE_CODES = Map.of("HK", "HKEX", "SH", "SH-A", "SZ", "SZ-A", "US", "US");

    /**
     * The marginable product list (XML read by BSStockListUtil.format_BSpreIPO_xml_to_Map): every stock and ETF of the
     * data set, product_id "exchange:code". The margin ratio follows the day's turnover: 70% from 1 billion, 50% from
     * 100 million, else 30%; the deposit ratio is the rest. The grey-market book of AShareFeedEndpoints is listed under PRE-IPO.
     */
    static String marginableProducts(StandInData data) {
        List<StandInData.Stock> stocks = new ArrayList<>();
        for (StandInData.Stock s : data.stocks.values()) {
            if (EXCHANGE_CODES.containsKey(s.market) && ("STOCK".equals(s.type) || "ETF".equals(s.type))) stocks.add(s);
        }
        synchronized (AShareFeedEndpoints.PRE_IPO) {
            stocks.addAll(AShareFeedEndpoints.PRE_IPO.values());
        }
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><products>");
        for (StandInData.Stock s : stocks) {
            String exchange = "PREIPO".equals(s.type) ? "PRE-IPO" : EXCHANGE_CODES.get(s.market);
            int margin = s.turnover() >= 1e9 ? 70 : s.turnover() >= 1e8 ? 50 : 30;
            AShareFeedEndpoints.product(sb, exchange, s, margin + "%", (100 - margin) + "%");
        }
        return sb.append("</products>").toString();
    }

    /** commonSort.php: request 6 of a product category lists those HK products; any other request is the market sort. */
    static StandInServer.Reply productSort(StandInData data, StandInServer.Request r) {
        String kind = PRODUCT_CATEGORIES.get(r.param("category"));
        if ("6".equals(r.param("reqID")) && INDUSTRY_CATEGORIES.containsKey(r.param("category"))) return industrySort(data, r);
        if (!"6".equals(r.param("reqID")) || kind == null) return MarketTabEndpoints.sortReply(data, r);
        String field = r.param("sortFieldID") == null || r.param("sortFieldID").isEmpty() ? "1" : r.param("sortFieldID");
        List<Map<String, String>> rows = new ArrayList<>();
        for (StandInData.Stock s : data.list("HK", kind)) rows.add(MarketTabEndpoints.fields(data, s.code));
        java.util.Comparator<Map<String, String>> cmp = "1".equals(field) || "2".equals(field)
                ? java.util.Comparator.comparing(m -> m.getOrDefault(field, ""))
                : java.util.Comparator.comparingDouble(m -> MarketTabEndpoints.parseDouble(m.get(field)));
        rows.sort("A".equalsIgnoreCase(r.param("sort")) ? cmp : cmp.reversed());
        int from = MarketTabEndpoints.parseInt(r.param("from"), 0), size = MarketTabEndpoints.parseInt(r.param("size"), 20);
        List<String> codes = new ArrayList<>();
        for (int i = from; i < rows.size() && codes.size() < size; i++) codes.add(rows.get(i).get("1"));
        return StandInServer.Reply.text(MarketTabEndpoints.timeLines() + String.join(",", codes) + "\n");
    }

    /** commonSort.php categories of request 6 that list the industries of a market: 7 HK, 18 US. */
    static final Map<String, String> INDUSTRY_CATEGORIES = Map.of("7", "HK", "18", "US");

    /**
     * The industries of a market as sorted rows: 1 the industry code, 153 the average change % of its stocks, 901 and
     * 902 its leading stock up and down (the member with the highest and the lowest change %), filtered and sorted
     * like any list. Always a table (header and rows), as IndustryUpDownFragment2/UsIndustryFragment2 read it; a request
     * without customFields (the US market page's industries) gets all three.
     */
    static StandInServer.Reply industrySort(StandInData data, StandInServer.Request r) {
        String market = INDUSTRY_CATEGORIES.get(r.param("category"));
        String field = r.param("sortFieldID") == null || r.param("sortFieldID").isEmpty() ? "153" : r.param("sortFieldID");
        List<Map<String, String>> rows = new ArrayList<>();
        for (String[] ind : data.industries) {
            Map<String, String> row = industryRow(data, ind, market);
            if (row != null && MarketTabEndpoints.Filters.matches(r.param("filters"), row)) rows.add(row);
        }
        java.util.Comparator<Map<String, String>> cmp = java.util.Comparator.comparingDouble(m -> MarketTabEndpoints.parseDouble(m.get(field)));
        rows.sort("A".equalsIgnoreCase(r.param("sort")) ? cmp : cmp.reversed());
        int from = MarketTabEndpoints.parseInt(r.param("from"), 0), size = MarketTabEndpoints.parseInt(r.param("size"), 20);
        List<String> ids = new ArrayList<>(List.of("1"));
        String custom = r.param("customFields") == null ? "153,901,902" : r.param("customFields");
        for (String f : custom.split(",")) if (!f.isEmpty() && !ids.contains(f)) ids.add(f);
        StringBuilder sb = new StringBuilder(MarketTabEndpoints.timeLines()).append(String.join(",", ids)).append('\n');
        for (int i = from; i < rows.size() && i < from + size; i++) {
            List<String> cells = new ArrayList<>();
            for (String f : ids) cells.add(rows.get(i).getOrDefault(f, ""));
            sb.append(String.join(",", cells)).append('\n');
        }
        return StandInServer.Reply.text(sb.toString());
    }

    /** One industry of a market as a row (see industrySort), null when none of its stocks trades there. */
    static Map<String, String> industryRow(StandInData data, String[] ind, String market) {
        StandInData.Stock up = null, down = null;
        double sum = 0;
        int n = 0;
        for (String c : ind[4].split(" ")) {
            StandInData.Stock s = data.stocks.get(c);
            if (s == null || !market.equals(s.market)) continue;
            sum += s.changePercent();
            n++;
            if (up == null || s.changePercent() > up.changePercent()) up = s;
            if (down == null || s.changePercent() < down.changePercent()) down = s;
        }
        if (n == 0) return null;
        Map<String, String> row = new java.util.LinkedHashMap<>();
        row.put("1", ind[0]);
        row.put("153", MarketTabEndpoints.num(Math.round(sum / n * 100) / 100.0));
        row.put("901", ("US".equals(market) ? "US." : "") + up.code);
        row.put("902", ("US".equals(market) ? "US." : "") + down.code);
        // a US industry trades on its stocks' exchange (the US lists' exchange filter, field 451)
        if ("US".equals(market)) row.put("451", MarketTabEndpoints.fields(data, "US." + up.code).get("451"));
        return row;
    }

    /** The quote fields of an industry code (the streaming feed's quotes of the industry lists), null for any other code. */
    static Map<String, String> industryFields(StandInData data, String code) {
        for (String[] ind : data.industries) {
            if (!ind[0].equals(code)) continue;
            Map<String, String> row = industryRow(data, ind, "HK");
            return row != null ? row : industryRow(data, ind, "US");
        }
        return null;
    }

    /**
     * turnoverHist.php?code=HSIS.AOI,WAR,CBBC: the market turnover of the 10 weekdays before today's trading day (the
     * last weekday, as in {@link CoreEndpoints#tradingDays}), one line per code
     * after the two time lines: "code,yyyy-MM-dd:turnover$...". HSIS.AOI is every HK instrument but the warrants and
     * CBBC, WAR the warrants, CBBC the CBBC; each day's value is today's, scaled by a fixed wave of the day.
     */
    static StandInServer.Reply turnoverHistory(StandInData data, String codeParam) {
        StringBuilder sb = new StringBuilder(MarketTabEndpoints.timeLines());
        if (codeParam == null) return StandInServer.Reply.text(sb.toString());
        for (String code : codeParam.split(",")) {
            code = code.trim();
            double today = 0;
            for (StandInData.Stock s : data.list("HK", null)) {
                boolean take = "WAR".equals(code) ? "WARRANT".equals(s.type) : "CBBC".equals(code) ? "CBBC".equals(s.type)
                        : "HSIS.AOI".equals(code) && !"WARRANT".equals(s.type) && !"CBBC".equals(s.type) && !"INDEX".equals(s.type);
                if (take) today += s.turnover();
            }
            if (today == 0) continue;
            List<String> days = new ArrayList<>();
            java.time.LocalDate day = java.time.LocalDate.now(CoreEndpoints.HK);
            while (CoreEndpoints.isWeekend(day)) day = day.minusDays(1);
            for (int i = 1; days.size() < 10; i++) {
                java.time.LocalDate d = day.minusDays(i);
                if (CoreEndpoints.isWeekend(d)) continue;
                days.add(0, d + ":" + Math.round(today * (1 + ((i * 7) % 11 - 5) / 25.0)));
            }
            sb.append(code).append(',').append(String.join("$", days)).append('\n');
        }
        return StandInServer.Reply.text(sb.toString());
    }

    /** Table 9: the ADR stocks the data set holds, in code order. */
    static String adrTable(StandInData data) {
        List<String> codes = new ArrayList<>();
        for (StandInData.Stock s : data.list("HK", "STOCK")) if (ADR.contains(s.code)) codes.add(s.code);
        return String.join("|", codes);
    }

    /**
     * The ADR of an HK stock of {@link #ADR} on the ADR page (mkt_adr.php): 90 its last New York close in HKD a share,
     * 0.5% above the HK shares' price, 91 its change %, the HK shares' change of the day.
     */
    static void adr(StandInData.Stock s, Map<String, String> row) {
        if (!ADR.contains(s.code)) return;
        row.put("90", MarketTabEndpoints.num(Math.round(s.last * 1.005 * 1000) / 1000.0));
        row.put("91", MarketTabEndpoints.num(s.changePercent()));
    }

    /** Table 81: "level,en,tc,sc,code code", the sectors ordered by the average change % of their stocks, hottest first. */
    static String hotSectors(StandInData data) {
        List<String[]> sectors = new ArrayList<>(List.of(SECTORS));
        sectors.sort(java.util.Comparator.comparingDouble((String[] s) -> averageChange(data, s[3])).reversed());
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < sectors.size(); i++) {
            String[] s = sectors.get(i);
            rows.add((i + 1) + "," + s[0] + "," + s[1] + "," + s[2] + "," + s[3]);
        }
        return String.join("|", rows);
    }

    static double averageChange(StandInData data, String codes) {
        double sum = 0;
        int n = 0;
        for (String c : codes.split(" ")) {
            StandInData.Stock s = data.stocks.get(c);
            if (s != null) {
                sum += s.changePercent();
                n++;
            }
        }
        return n == 0 ? 0 : sum / n;
    }

    /** The CBBC of an underlying: an HK stock code is its own underlying; any index code takes the HSI CBBC. */
    static List<StandInData.Stock> derivatives(StandInData data, String underlying) {
        List<StandInData.Stock> out = new ArrayList<>();
        for (StandInData.Stock s : data.stocks.values()) {
            if (!"CBBC".equals(s.type) && !"WARRANT".equals(s.type)) continue;
            boolean onIndex = s.nameEn.startsWith("HSI");
            StandInData.Stock u = MarketTabEndpoints.find(data, underlying);
            boolean sameStock = u != null && s.nameEn.startsWith(u.nameEn.split(" ")[0]);
            if ((underlying.matches("\\d+") && sameStock) || (!underlying.matches("\\d+") && onIndex)) out.add(s);
        }
        return out;
    }

    static StandInServer.Reply distribution(StandInData data, String codeParam) {
        StringBuilder sb = new StringBuilder(MarketTabEndpoints.timeLines()).append("1,2,3,4,34,36,40,49,482\n");
        if (codeParam == null) return StandInServer.Reply.text(sb.toString());
        for (String code : codeParam.split(",")) {
            Map<String, String> row = MarketTabEndpoints.fields(data, code.trim());
            if (row == null) continue;
            StringBuilder dist = new StringBuilder();
            // the CBBC of the underlying at their call prices (field 28 of their quotes)
            for (StandInData.Stock d : derivatives(data, code.trim())) {
                if (!"CBBC".equals(d.type)) continue;
                long outstanding = d.volume / 2;
                double equivalent = outstanding / 10_000.0;
                if (dist.length() > 0) dist.append('$');
                dist.append(MarketTabEndpoints.num(data.callPrices.get(d.code))).append(':').append(MarketTabEndpoints.typeField(d)).append('|')
                        .append(outstanding).append('|').append(equivalent).append('|').append(50).append('|').append(d.volume);
            }
            sb.append(String.join(",", row.get("1"), MarketTabEndpoints.csv(row.getOrDefault("2", "")), MarketTabEndpoints.csv(row.getOrDefault("3", "")),
                    MarketTabEndpoints.csv(row.getOrDefault("4", "")), row.getOrDefault("34", ""), row.getOrDefault("36", ""),
                    row.getOrDefault("40", ""), row.getOrDefault("49", ""), dist.toString())).append('\n');
        }
        return StandInServer.Reply.text(sb.toString());
    }

    /**
     * MoneyFlowServlet?code=&minType=100&limit=n: daily capital flow of a stock (or, for an index code, of all HK
     * stocks), newest first, from the previous trading day (today's comes from quoteWholeDayTrans). Buy and sell
     * split the day's turnover by the sign of the price change.
     */
    static StandInServer.Reply moneyFlow(StandInData data, StandInServer.Request r) {
        String code = r.param("code") == null ? "" : r.param("code");
        int limit = MarketTabEndpoints.parseInt(r.param("limit"), 20);
        java.time.LocalDate date = java.time.LocalDate.now(CoreEndpoints.HK);
        StringBuilder sb = new StringBuilder();
        for (int i = 1; i <= limit; i++) {
            do date = date.minusDays(1); while (CoreEndpoints.isWeekend(date));   // the HK trading day before, weekends skipped
            double[] f = flow(data, code, i);
            double buy = f[0], sell = f[1], blockBuy = buy * 0.3, blockSell = sell * 0.3;
            List<String> cells = new ArrayList<>();
            cells.add(String.valueOf(date.atStartOfDay(CoreEndpoints.HK).toInstant().toEpochMilli()));
            for (double v : new double[] {buy * 0.45, buy * 0.55, sell * 0.45, sell * 0.55, buy - sell,
                    blockBuy * 0.45, blockBuy * 0.55, blockSell * 0.45, blockSell * 0.55, blockBuy - blockSell, f[2]}) {
                cells.add(String.valueOf(Math.round(v)));
            }
            sb.append(String.join(",", cells)).append('\n');
        }
        return StandInServer.Reply.text(sb.toString());
    }

    /**
     * Buy, sell and turnover of code's stock (an index code: of all HK stocks) on day i back (0 today): the turnover
     * varies by day, and buy and sell split it by the sign of the price change.
     */
    static double[] flow(StandInData data, String code, int i) {
        // a stock's code: an HK number or an A-share's SH./SZ. code
        boolean own = code.matches("\\d+|S[HZ]\\.\\d+");
        StandInData.Stock stock = own ? MarketTabEndpoints.find(data, code) : null;
        double turnover = 0, change = 0;
        for (StandInData.Stock s : data.stocks.values()) {
            boolean take = own ? s == stock : "HK".equals(s.market) && "STOCK".equals(s.type);
            if (take) {
                turnover += s.turnover();
                change += s.changePercent();
            }
        }
        double t = turnover * (1 + ((i * 5) % 9 - 4) / 20.0);
        double buy = t * (0.5 + Math.max(-0.2, Math.min(0.2, (change - i % 3 + 1) / 100.0)));
        return new double[] {buy, t - buy, t};
    }

    /**
     * quoteWholeDayTrans.php?code=: today's capital flow of each code as quote rows, field 88 all trades and 400 the
     * block trades, each "AM sell|AM buy|PM sell|PM buy" (the same day as MoneyFlowServlet's first line), after the
     * code's quoteFields.
     */
    static StandInServer.Reply wholeDayTrans(StandInData data, String codes, String... quoteFields) {
        StringBuilder sb = new StringBuilder(MarketTabEndpoints.timeLines()).append("1,");
        for (String f : quoteFields) sb.append(f).append(',');
        sb.append("88,400\n");
        for (String code : codes == null ? new String[0] : codes.split(",")) {
            if (MarketTabEndpoints.find(data, code.trim()) == null) continue;
            double[] f = flow(data, code.trim(), 0);
            Map<String, String> quote = MarketTabEndpoints.fields(data, code.trim());
            sb.append(code.trim()).append(',');
            for (String id : quoteFields) sb.append(quote.getOrDefault(id, "")).append(',');
            sb.append(trades(f[0], f[1])).append(',').append(trades(f[0] * 0.3, f[1] * 0.3)).append('\n');
        }
        return StandInServer.Reply.text(sb.toString());
    }

    /** Today's net inflow (buy less sell) of a stock, field 18 of the A-share quote page ("Net Inflow"). */
    static String netInflow(StandInData data, String code) {
        double[] f = flow(data, code, 0);
        return String.valueOf(Math.round(f[0] - f[1]));
    }

    /** Today's block trades of a stock, field 400 as quoteWholeDayTrans.php gives it. */
    static String blockTrades(StandInData data, String code) {
        double[] f = flow(data, code, 0);
        return trades(f[0] * 0.3, f[1] * 0.3);
    }

    static String trades(double buy, double sell) {
        return Math.round(sell * 0.45) + "|" + Math.round(buy * 0.45) + "|" + Math.round(sell * 0.55) + "|" + Math.round(buy * 0.55);
    }

    /** The short-selling page: HK stocks by short-sell turnover (field 78 of the quote rows), with its share of the turnover. */
    static StandInServer.Reply shortSellPage(StandInData data) {
        List<Map<String, String>> rows = new ArrayList<>();
        for (StandInData.Stock s : data.stocks.values()) {
            if ("HK".equals(s.market) && "STOCK".equals(s.type)) rows.add(MarketTabEndpoints.fields(data, s.code));
        }
        rows.sort((a, b) -> Double.compare(MarketTabEndpoints.parseDouble(b.get("78")), MarketTabEndpoints.parseDouble(a.get("78"))));
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Short Selling</title></head><body><table>");
        for (Map<String, String> row : rows) {
            double shortSell = MarketTabEndpoints.parseDouble(row.get("78")), turnover = MarketTabEndpoints.parseDouble(row.get("37"));
            html.append("<tr><td>").append(row.get("1")).append("</td><td>").append(row.get("4")).append("</td><td>")
                    .append(row.get("78")).append("</td><td>").append(MarketTabEndpoints.num(Math.round(shortSell / turnover * 10000) / 100.0))
                    .append("%</td></tr>");
        }
        return StandInServer.Reply.html(html.append("</table></body></html>").toString());
    }
}
