package stubs.server;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in endpoints of the stock quote and broker pages:
 * - the quote pages of one stock, market-data.example/{content,content_dl}/{trade,partner}/{quoteStk, quoteBidAsk,
 *   quoteTitle, quoteETF, quoteCbbc, quoteWarr, quoteInlineWarrant}.php?code= and of a US stock,
 *   usquote.example/us{content,content_dl}/{trade,partner}/quoteUs.php?code=: the delayed-quote text format (two time
 *   lines, CSV field-id header, one row per code) with the detail fields besides the list fields of MarketTabEndpoints:
 *   bid 53 / ask 52 (one price step around the last price), 1-month high/low 9/10, 52-week high/low 11/12, open 54,
 *   lot 84, currency 85, the day's number of trades 39 (those of TransExServlet), the HK and A-share spread 86 (the price
 *   steps below and at the last price, "below|at"), the A-share limit up/down 325/326 and the Stock Connect flags
 *   319 / 437 of MarketTabEndpoints; for HK stocks also the order book: ten price levels a side 241 ("volume|orders|B or
 *   A|level", joined by "#"), the brokers queued at the first four levels 83 ("B or A|level|queue numbers") and the
 *   spread table 201 ("0"); for A-shares field 18 is the day's net inflow, which their page shows, not the market value;
 *   for warrants and CBBC their terms and what they give (TERMS_FIELDS, computed by terms, also for the lists of MarketTabEndpoints);
 * - the financial summary of a US stock, usquote.example/us{content,content_dl}/{trade,partner}/quoteFin.php?code=: EPS 45
 *   and diluted EPS 465, operating revenue 459, book value per share 460, cash flow per share 461, enterprise value 462,
 *   total revenue 463 and a line about the company 466, computed from the stock's price, volume and P/E (field 43);
 * - the broker activity servlet, iq.example/HttpServer/TransServer/servlet/BrokerServlet?code=&brokerType=: for a stock
 *   (types 2 turnover ranking, 3 net buyers, 4 net sellers) or for a broker (types 9, 6, 7, the same over its stocks),
 *   computed from each stock's volume shared among the brokers below;
 * - the five most traded price levels, chart.example/HttpServer/TransServer/servlet/TransSummaryServlet?code=&limit=:
 *   one line per level "rank,price,autoMatchedShares,otherShares";
 * - the day's trades of a stock, chart.example/HttpServer/TransServer/servlet/TransExServlet?code=&limit=[&transNo=]:
 *   "code,HHMMSS,transNo,type,side,volume,price", oldest first;
 * - the HK spread table, the "7" code table served by CoreEndpoints' commonList (spreadTable);
 * - the dividends of one stock, content.example/content/trade/compdividend.php?code= (JSON code/nameeng/namechi/content);
 * - the company information pages of the quote page (company_profile.php, financial_ratio.php, ... ?code=&style=big),
 *   HTML computed from the stock.
 */
public final class StockQuoteEndpoints {

    /**
     * Field ids of a warrant's or CBBC's terms and of what they give (see terms): exercise price 20, entitlement ratio 22,
     * call price 28, distance to it 203 and in % 202, implied volatility 64, delta 66, gearing 67, effective gearing 68,
     * premium 79, moneyness 200, outstanding quantity 75 and % 76, last trading day 70, expiry 21, trading days left 80,
     * the 10/20/50-day SMA 5/6/7 and the 9-day RSI 417.
     */
    static final String[] TERMS_FIELDS = {"20", "22", "28", "203", "202", "64", "66", "67", "68", "79", "200", "75", "76", "70", "21", "80",
            "5", "6", "7", "417"};

    /** Field ids of the single-stock quote pages. */
    static final String[] FIELDS;

    static {
        List<String> f = new ArrayList<>(java.util.Arrays.asList(MarketTabEndpoints.FIELDS));
        for (String x : new String[] {"9", "10", "11", "12", "39", "52", "53", "54", "84", "85", "86", "319", "437", "201", "241", "83", "325", "326"}) f.add(x);
        f.addAll(java.util.Arrays.asList(TERMS_FIELDS));
        FIELDS = f.toArray(new String[0]);
        f.add("318");
        TICKET_FIELDS = f.toArray(new String[0]);
    }

    /** Field ids of the order tickets' quote (tradeQuote.php): the quote pages' and the best bid and ask 318. */
    static final String[] TICKET_FIELDS;

    /** Brokers of the stand-in (code, name) and the share of a stock's volume each buys and sells (in %). */
    static final String[][] BROKERS = {
            {"1940", "EXAMPLE SECURITIES A"}, {"4821", "EXAMPLE SECURITIES B"}, {"5338", "EXAMPLE SECURITIES C"},
            {"6999", "EXAMPLE SECURITIES D"}, {"8456", "EXAMPLE SECURITIES E"}, {"3440", "EXAMPLE SECURITIES F"}};
    static final int[][] BUY_SELL = {{22, 14}, {18, 21}, {16, 12}, {9, 17}, {20, 15}, {15, 21}};

    private StockQuoteEndpoints() {
    }

    public static void register(StandInServer server) {
        StandInData data = server.data;
        for (String content : new String[] {"content", "content_dl"}) {
            for (String arg : new String[] {"trade", "partner"}) {
                String base = "/" + content + "/" + arg + "/";
                for (String page : new String[] {"quoteStk", "quoteBidAsk", "quoteTitle", "quoteETF", "quoteCbbc", "quoteWarr", "quoteInlineWarrant"}) {
                    server.route("market-data.example", base + page + ".php", r -> quote(data, r.param("code")));
                }
                // the HK and A-share order tickets' quote (PlaceOrderFragment, AShareOrderTicket)
                server.route("market-data.example", base + "tradeQuote.php", r -> quote(data, r.param("code"), TICKET_FIELDS));
                server.route("usquote.example", "/us" + content + "/" + arg + "/quoteUs.php", r -> quote(data, r.param("code")));
                server.route("usquote.example", "/us" + content + "/" + arg + "/quoteFin.php", r -> usFin(data, r.param("code")));
            }
        }
        server.route("iq.example", "/HttpServer/TransServer/servlet/BrokerServlet", r -> broker(data, r));
        server.route("chart.example", "/HttpServer/TransServer/servlet/TransSummaryServlet", r -> fiveTop(data, r));
        server.route("chart.example", "/HttpServer/TransServer/servlet/TransExServlet", r -> transactions(data, r));
        for (String arg : new String[] {"trade", "partner"}) {
            server.route("content.example", "/content/" + arg + "/compdividend.php", r -> dividend(data, r.param("code")));
            for (String page : new String[] {"company_profile", "business_review", "financial_ratio", "profit_loss", "financial_position",
                    "profit_estimation", "short_sell", "dividend_info", "ashare_company_profile", "ashare_dividend", "ashare_profit_loss",
                    "ashare_financial_position", "ashare_cashflow", "ashare_financial_ratio"}) {
                server.route("content.example", "/content/" + arg + "/" + page + ".php", r -> infoPage(data, page, r.param("code")));
            }
        }
    }

    /** The data-set instrument of an app code: "700" -> 00700, "US.AAPL" -> AAPL, "SH.600519" -> 600519. */
    static StandInData.Stock stock(StandInData data, String code) {
        if (code == null) return null;
        StandInData.Stock s = MarketTabEndpoints.find(data, code);
        if (s == null) s = MarketTabEndpoints.find(data, WatchlistEndpoints.dataCode(code));
        return s;
    }

    /** The HK spread table: the price step below each level (the last level covers every higher price). */
    static final double[] SPREAD_LEVELS = {0.25, 0.5, 10, 20, 100, 200, 500, 1000, 9995};
    static final double[] SPREAD_TICKS = {0.001, 0.005, 0.01, 0.02, 0.05, 0.1, 0.2, 0.5, 1};

    /** The HK price step of a price (spread table); US and A-share prices step by 0.01. */
    static double step(StandInData.Stock s) {
        return step(s.market, s.last);
    }

    /** The price step at a price of a market. */
    static double step(String market, double price) {
        if (!"HK".equals(market)) return 0.01;
        for (int i = 0; i < SPREAD_LEVELS.length - 1; i++) if (price < SPREAD_LEVELS[i]) return SPREAD_TICKS[i];
        return SPREAD_TICKS[SPREAD_TICKS.length - 1];
    }

    /** The "7" code table (MarketDataStore.SpreadFormatter): "0:level tick|level tick|..." for the default table "0". */
    public static String spreadTable() {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < SPREAD_LEVELS.length; i++) rows.add(MarketTabEndpoints.num(SPREAD_LEVELS[i]) + " " + MarketTabEndpoints.num(SPREAD_TICKS[i]));
        return "0:" + String.join("|", rows);
    }

    /** The quote fields of one code as the quote pages (and the streaming feed's pushes) send them; null for a code the data set lacks. */
    static Map<String, String> fields(StandInData data, String code) {
        StandInData.Stock s = stock(data, code);
        Map<String, String> row = s == null ? null : MarketTabEndpoints.fields(data, s.code);
        if (row == null) return null;
        row.put("1", code);
        if (!"INDEX".equals(s.type)) {
            double step = step(s);
            row.put("53", MarketTabEndpoints.num(Math.round((s.last - step) / step) * step));
            row.put("52", MarketTabEndpoints.num(Math.round((s.last + step) / step) * step));
            row.put("84", String.valueOf(s.lot));
            if (s.volume > 0) row.put("39", String.valueOf(TRADES));
            if (!"US".equals(s.market)) row.put("86", MarketTabEndpoints.num(step(s.market, s.last - 0.0001)) + "|" + MarketTabEndpoints.num(step));
            if (!"HK".equals(s.market) && !"US".equals(s.market)) {   // A-shares: the day's limits, 10% off the previous close
                row.put("325", MarketTabEndpoints.num(Math.round(s.prevClose * 110) / 100.0));
                row.put("326", MarketTabEndpoints.num(Math.round(s.prevClose * 90) / 100.0));
                // the best bid and ask as one level of 318 "orders|volume|B or A|level|price", the queues of depth's level 0
                String[] bid = depth(s).split("#")[0].split("\\|"), ask = depth(s).split("#")[1].split("\\|");
                row.put("318", bid[1] + "|" + bid[0] + "|B|0|" + row.get("53") + "#" + ask[1] + "|" + ask[0] + "|A|0|" + row.get("52"));
            }
            if ("HK".equals(s.market) && s.volume > 0) {
                row.put("201", "0");
                row.put("241", depth(s));
                row.put("83", queue(s));
            }
        }
        if (!"FUTURE".equals(s.type)) {
            // one-month and 52-week ranges of the code's day bars, as the chart draws them
            double[] q = {s.open, s.high, s.low, s.last, s.prevClose, s.volume};
            double[] month = ChartEndpoints.range(q, java.time.Period.ofMonths(1)), year = ChartEndpoints.range(q, java.time.Period.ofWeeks(52));
            row.put("9", MarketTabEndpoints.num(month[0]));
            row.put("10", MarketTabEndpoints.num(month[1]));
            row.put("11", MarketTabEndpoints.num(year[0]));
            row.put("12", MarketTabEndpoints.num(year[1]));
        }
        row.put("54", MarketTabEndpoints.num(s.open));
        row.put("85", "US".equals(s.market) ? "USD" : "HK".equals(s.market) ? "HKD" : "CNY");
        return row;
    }

    static StandInServer.Reply quote(StandInData data, String codeParam) {
        return quote(data, codeParam, FIELDS);
    }

    static StandInServer.Reply quote(StandInData data, String codeParam, String[] fields) {
        StringBuilder sb = new StringBuilder(MarketTabEndpoints.timeLines()).append(String.join(",", fields)).append('\n');
        if (codeParam != null) {
            for (String code : codeParam.split(",")) {
                code = code.trim();
                if (code.isEmpty()) continue;
                Map<String, String> row = fields(data, code);
                if (row == null) continue;
                // the A-share page reads field 18 as the day's net inflow (the lists, as the market value)
                StandInData.Stock s = stock(data, code);
                if ("STOCK".equals(s.type) && ("SH".equals(s.market) || "SZ".equals(s.market))) row.put("18", MarketListEndpoints.netInflow(data, code));
                List<String> cells = new ArrayList<>();
                for (String f : fields) cells.add(MarketTabEndpoints.csv(row.getOrDefault(f, "")));
                sb.append(String.join(",", cells)).append('\n');
            }
        }
        return StandInServer.Reply.text(sb.toString());
    }

    /**
     * The fields of a warrant's or CBBC's terms (StandInData.terms) into m, computed from them, its price, its underlying
     * (CoreEndpoints.underlyingOf) and its daily closes (ChartEndpoints.history): the premium and gearing on the underlying's
     * price; for a warrant its moneyness, the implied volatility that prices it (Black-Scholes, no interest or dividend)
     * and the delta at that volatility; for a CBBC the underlying's distance to the call price; the trading days from
     * today to the last trading day; the SMAs and RSI of its closes. Other codes get nothing.
     */
    static void terms(StandInData data, StandInData.Stock s, Map<String, String> m) {
        StandInData.Terms t = data.terms.get(s.code);
        StandInData.Stock u = t == null ? null : data.stocks.get(CoreEndpoints.underlyingOf(data, s));
        if (u == null) return;
        String type = MarketTabEndpoints.typeField(s);
        double dir = "BEAR".equals(type) || "PUT".equals(type) ? -1 : 1;
        double perShare = s.last * t.ratio;
        LocalDate today = LocalDate.now(CoreEndpoints.HK);
        m.put("20", MarketTabEndpoints.num(t.strike));
        m.put("22", MarketTabEndpoints.num(t.ratio));
        m.put("75", String.valueOf(t.outstanding));
        m.put("76", MarketTabEndpoints.num(round(t.outstanding * 100.0 / t.issued, 2)));
        m.put("70", t.lastTradingDay.format(DateTimeFormatter.ofPattern("dd/MM/yy")));
        m.put("21", t.expiry.format(DateTimeFormatter.ofPattern("MM/dd/yyyy")));
        int days = 0;
        for (LocalDate d = today.plusDays(1); !d.isAfter(t.lastTradingDay); d = d.plusDays(1)) if (!CoreEndpoints.isWeekend(d)) days++;
        m.put("80", String.valueOf(days));
        m.put("79", MarketTabEndpoints.num(round((dir * (t.strike - u.last) + perShare) / u.last * 100, 2)));
        double gearing = u.last / perShare;
        m.put("67", MarketTabEndpoints.num(round(gearing, 2)));
        if ("WARRANT".equals(s.type)) {
            double years = java.time.temporal.ChronoUnit.DAYS.between(today, t.expiry) / 365.0;
            double low = 0.001, high = 5;
            for (int i = 0; i < 60; i++) {
                double mid = (low + high) / 2;
                if (option(u.last, t.strike, years, mid, dir) > perShare) high = mid;
                else low = mid;
            }
            double vol = (low + high) / 2;
            double delta = normal((Math.log(u.last / t.strike) + vol * vol * years / 2) / (vol * Math.sqrt(years))) - (dir < 0 ? 1 : 0);
            m.put("64", MarketTabEndpoints.num(round(vol * 100, 2)));
            m.put("66", MarketTabEndpoints.num(round(delta, 3)));
            m.put("68", MarketTabEndpoints.num(round(gearing * Math.abs(delta), 2)));
            m.put("200", MarketTabEndpoints.num(round(dir * (u.last - t.strike) / t.strike * 100, 2)));
        }
        if (data.callPrices.containsKey(s.code)) {
            m.put("28", MarketTabEndpoints.num(data.callPrices.get(s.code)));
            double gap = Math.abs(u.last - data.callPrices.get(s.code));
            m.put("203", MarketTabEndpoints.num(round(gap, 3)));
            m.put("202", MarketTabEndpoints.num(round(gap / u.last * 100, 2)));
        }
        List<double[]> bars = ChartEndpoints.history(new double[] {s.open, s.high, s.low, s.last, s.prevClose, s.volume}, 100, 50);
        int[] spans = {10, 20, 50};
        for (int k = 0; k < spans.length; k++) {
            double sum = 0;
            for (int i = bars.size() - spans[k]; i < bars.size(); i++) sum += bars.get(i)[4];
            m.put(String.valueOf(5 + k), MarketTabEndpoints.num(round(sum / spans[k], 3)));
        }
        double gain = 0, loss = 0;
        for (int i = bars.size() - 9; i < bars.size(); i++) {
            double change = bars.get(i)[4] - bars.get(i - 1)[4];
            if (change > 0) gain += change;
            else loss -= change;
        }
        m.put("417", MarketTabEndpoints.num(round(loss == 0 ? 100 : 100 - 100 / (1 + gain / loss), 2)));
    }

    /** A call's (dir 1) or put's (dir -1) value a share, Black-Scholes without interest. */
    static double option(double spot, double strike, double years, double vol, double dir) {
        double d1 = (Math.log(spot / strike) + vol * vol * years / 2) / (vol * Math.sqrt(years)), d2 = d1 - vol * Math.sqrt(years);
        return dir * (spot * normal(dir * d1) - strike * normal(dir * d2));
    }

    /** The standard normal distribution function (Abramowitz and Stegun 26.2.17). */
    static double normal(double x) {
        double k = 1 / (1 + 0.2316419 * Math.abs(x));
        double tail = Math.exp(-x * x / 2) / Math.sqrt(2 * Math.PI)
                * k * (0.319381530 + k * (-0.356563782 + k * (1.781477937 + k * (-1.821255978 + k * 1.330274429))));
        return x >= 0 ? 1 - tail : tail;
    }

    static double round(double d, int places) {
        double f = Math.pow(10, places);
        return Math.round(d * f) / f;
    }

    /** Field ids of the US financial summary. */
    static final String[] FIN_FIELDS = {"1", "45", "465", "459", "460", "461", "462", "463", "466"};

    /**
     * The financial summary of US stocks: EPS is the price over the P/E of the quote pages, revenue and enterprise value
     * scale with the day's turnover and the market value (field 18 of MarketTabEndpoints).
     */
    static StandInServer.Reply usFin(StandInData data, String codeParam) {
        StringBuilder sb = new StringBuilder(MarketTabEndpoints.timeLines()).append(String.join(",", FIN_FIELDS)).append('\n');
        for (String code : codeParam == null ? new String[0] : codeParam.split(",")) {
            StandInData.Stock s = stock(data, code.trim());
            Map<String, String> q = s == null ? null : MarketTabEndpoints.fields(data, s.code);
            if (q == null || !"US".equals(s.market) || !"STOCK".equals(s.type)) continue;
            double eps = Math.round(s.last / Double.parseDouble(q.get("43")) * 100) / 100.0;
            long marketValue = Long.parseLong(q.get("18"));
            Map<String, String> row = new LinkedHashMap<>();
            row.put("1", code.trim());
            row.put("45", MarketTabEndpoints.num(eps));
            row.put("465", MarketTabEndpoints.num(Math.round(eps * 0.99 * 100) / 100.0));
            row.put("459", String.valueOf(Math.round(s.turnover() * 20)));
            row.put("460", MarketTabEndpoints.num(Math.round(eps * 4 * 100) / 100.0));
            row.put("461", MarketTabEndpoints.num(Math.round(eps * 1.2 * 100) / 100.0));
            row.put("462", String.valueOf(Math.round(marketValue * 1.05)));
            row.put("463", String.valueOf(Math.round(s.turnover() * 25)));
            row.put("466", s.nameEn + " is listed on " + q.get("451") + " and trades in lots of " + s.lot + " share(s).");
            List<String> cells = new ArrayList<>();
            for (String f : FIN_FIELDS) cells.add(MarketTabEndpoints.csv(row.get(f)));
            sb.append(String.join(",", cells)).append('\n');
        }
        return StandInServer.Reply.text(sb.toString());
    }

    /** Ten levels a side below the bid and above the ask: a few lots each (more further out), one order per two lots. */
    static String depth(StandInData.Stock s) {
        List<String> rows = new ArrayList<>();
        int seed = Math.floorMod(s.code.hashCode(), 7);
        for (int level = 0; level < 10; level++) {
            for (String side : new String[] {"B", "A"}) {
                long lots = 2 + (level * 3 + seed + ("B".equals(side) ? 1 : 4)) % 11;
                rows.add(lots * s.lot + "|" + (1 + lots / 2) + "|" + side + "|" + level);
            }
        }
        return String.join("#", rows);
    }

    /** The brokers queued at the first four levels a side, each under one of its queue numbers (brokerTable). */
    static String queue(StandInData.Stock s) {
        List<String> rows = new ArrayList<>();
        int seed = Math.floorMod(s.code.hashCode(), BROKERS.length);
        for (int level = 0; level < 4; level++) {
            for (String side : new String[] {"B", "A"}) {
                List<String> queued = new ArrayList<>();
                for (int k = 0; k < 2; k++) {
                    int b = (seed + level + k * 2 + ("B".equals(side) ? 0 : 3)) % BROKERS.length;
                    queued.add(String.valueOf(Integer.parseInt(BROKERS[b][0]) + 1 + (level + k) % 3));
                }
                rows.add(side + "|" + level + "|" + String.join(",", queued));
            }
        }
        return String.join("#", rows);
    }

    // ------------------------------------------------------------------ broker activity

    /** One broker's trades in one stock: {bought shares, sold shares}; the shares rotate among the brokers by stock. */
    static long[] trades(StandInData.Stock s, int broker) {
        int[] share = BUY_SELL[(broker + Math.floorMod(s.code.hashCode(), BROKERS.length)) % BROKERS.length];
        return new long[] {s.volume * share[0] / 100 / s.lot * s.lot, s.volume * share[1] / 100 / s.lot * s.lot};
    }

    /**
     * brokerType 2/3/4 with a stock code: one row per broker of that stock; 9/6/7 with a broker code: one row per HK
     * stock that broker traded. 2 and 9: "code,turnover,shares,sold,bought,soldTurnover,boughtTurnover,netTurnover,
     * netShares,avgPrice,yyyyMMdd" by turnover; 3/6 net buyers and 4/7 net sellers: "code,netTurnover,turnover,shares,
     * avgPrice,shareOfVolume%,shareOfTurnover%,yyyyMMdd,netShares", largest first. Unknown codes answer nothing.
     */
    static StandInServer.Reply broker(StandInData data, StandInServer.Request r) {
        String type = r.param("brokerType") == null ? "2" : r.param("brokerType");
        String code = r.param("code") == null ? "" : r.param("code");
        boolean byBroker = "9".equals(type) || "6".equals(type) || "7".equals(type);
        List<Object[]> rows = new ArrayList<>(); // {code, stock, broker index}
        if (byBroker) {
            int b = brokerIndex(code);
            if (b < 0) return StandInServer.Reply.text("");
            for (StandInData.Stock s : data.stocks.values()) {
                if ("HK".equals(s.market) && !"INDEX".equals(s.type) && !"FUTURE".equals(s.type) && s.volume > 0) {
                    rows.add(new Object[] {String.valueOf(Integer.parseInt(s.code)), s, b});
                }
            }
        } else {
            StandInData.Stock s = stock(data, code);
            if (s == null || !"HK".equals(s.market) || s.volume == 0) return StandInServer.Reply.text("");
            for (int b = 0; b < BROKERS.length; b++) rows.add(new Object[] {BROKERS[b][0], s, b});
        }
        String today = LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE);
        List<double[]> values = new ArrayList<>();
        List<String> codes = new ArrayList<>();
        for (Object[] row : rows) {
            StandInData.Stock s = (StandInData.Stock) row[1];
            long[] t = trades(s, (Integer) row[2]);
            double turnover = (t[0] + t[1]) * s.last;
            values.add(new double[] {turnover, t[0] + t[1], t[1], t[0], t[1] * s.last, t[0] * s.last, (t[0] - t[1]) * s.last, t[0] - t[1], s.last,
                    (t[0] + t[1]) * 100.0 / (2 * s.volume), turnover * 100.0 / (2 * s.turnover())});
            codes.add((String) row[0]);
        }
        List<Integer> order = new ArrayList<>();
        for (int i = 0; i < values.size(); i++) order.add(i);
        StringBuilder sb = new StringBuilder();
        if ("2".equals(type) || "9".equals(type)) {
            order.sort(Comparator.comparingDouble((Integer i) -> values.get(i)[0]).reversed());
            for (int i : order) {
                double[] v = values.get(i);
                sb.append(codes.get(i)).append(',').append(Math.round(v[0])).append(',').append((long) v[1]).append(',').append((long) v[2]).append(',')
                        .append((long) v[3]).append(',').append(Math.round(v[4])).append(',').append(Math.round(v[5])).append(',')
                        .append(Math.round(v[6])).append(',').append((long) v[7]).append(',').append(MarketTabEndpoints.num(v[8])).append(',')
                        .append(today).append('\n');
            }
        } else {
            boolean buyers = "3".equals(type) || "6".equals(type);
            order.removeIf(i -> buyers ? values.get(i)[7] <= 0 : values.get(i)[7] >= 0);
            order.sort(Comparator.comparingDouble((Integer i) -> Math.abs(values.get(i)[6])).reversed());
            for (int i : order) {
                double[] v = values.get(i);
                sb.append(codes.get(i)).append(',').append(Math.round(Math.abs(v[6]))).append(',').append(Math.round(v[0])).append(',')
                        .append((long) v[1]).append(',').append(MarketTabEndpoints.num(v[8])).append(',').append(pct(v[9])).append(',')
                        .append(pct(v[10])).append(',').append(today).append(',').append((long) Math.abs(v[7])).append('\n');
            }
        }
        return StandInServer.Reply.text(sb.toString());
    }

    /**
     * The broker table of the "108" code lists (table 5, read by MarketDataStore's broker formatter):
     * "code,englishName,traditionalName,simplifiedName,region,queueNumbers" per broker, joined by "|"; each broker
     * trades under its code and the next three numbers.
     */
    public static String brokerTable() {
        String[] regions = {"HK", "CN", "US", "EU", "TW", "OTHERS"};
        String[] zh = {"示例證券甲", "示例證券乙", "示例證券丙", "示例證券丁", "示例證券戊", "示例證券己"};
        List<String> rows = new ArrayList<>();
        for (int b = 0; b < BROKERS.length; b++) {
            int c = Integer.parseInt(BROKERS[b][0]);
            rows.add(BROKERS[b][0] + "," + BROKERS[b][1] + "," + zh[b] + "," + zh[b] + "," + regions[b] + ","
                    + (c + 1) + " " + (c + 2) + " " + (c + 3));
        }
        return String.join("|", rows);
    }

    static int brokerIndex(String code) {
        for (int b = 0; b < BROKERS.length; b++) {
            try {
                if (Integer.parseInt(BROKERS[b][0]) == Integer.parseInt(code)) return b;
            } catch (NumberFormatException bad) {
                return -1;
            }
        }
        return -1;
    }

    static String pct(double d) {
        return String.format(Locale.US, "%.2f", d);
    }

    // ------------------------------------------------------------------ five most traded price levels

    /**
     * The day's volume spread over the price steps between low and high (most at the last price, less further away),
     * the `limit` largest levels first; about 60 % of each level is auto-matched.
     */
    static StandInServer.Reply fiveTop(StandInData data, StandInServer.Request r) {
        StandInData.Stock s = stock(data, r.param("code"));
        int limit = MarketTabEndpoints.parseInt(r.param("limit"), 5);
        if (s == null || s.volume == 0 || "INDEX".equals(s.type)) return StandInServer.Reply.text("");
        double step = step(s);
        List<double[]> levels = new ArrayList<>();
        double total = 0;
        for (double p = s.low; p <= s.high + step / 2; p += step) {
            double w = 1.0 / (1 + Math.abs(p - s.last) / step);
            levels.add(new double[] {Math.round(p / step) * step, w});
            total += w;
        }
        for (double[] l : levels) l[1] = Math.round(s.volume * l[1] / total / s.lot) * s.lot;
        levels.sort(Comparator.comparingDouble((double[] l) -> l[1]).reversed());
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < levels.size() && i < limit; i++) {
            long shares = (long) levels.get(i)[1];
            long ams = shares * 6 / 10 / s.lot * s.lot;
            sb.append(i + 1).append(',').append(MarketTabEndpoints.num(levels.get(i)[0])).append(',').append(ams).append(',').append(shares - ams).append('\n');
        }
        return StandInServer.Reply.text(sb.toString());
    }

    // ------------------------------------------------------------------ transaction records

    /** Trades of the day per instrument in the stand-in. */
    static final int TRADES = 40;

    /**
     * The day's trades of a stock, numbered 1..40 from 09:30 one every 7 minutes (none at lunch), priced inside the day's
     * range and ending at the last price: "code,HHMMSS,transNo,type,side,volume,price", side A (at the ask, a buy) or B.
     * Answers the `limit` newest trades older than transNo (all when none is given), oldest first.
     */
    static StandInServer.Reply transactions(StandInData data, StandInServer.Request r) {
        String code = r.param("code");
        StandInData.Stock s = stock(data, code);
        if (s == null || s.volume == 0 || "INDEX".equals(s.type)) return StandInServer.Reply.text("");
        int limit = MarketTabEndpoints.parseInt(r.param("limit"), 20);
        int before = MarketTabEndpoints.parseInt(r.param("transNo"), TRADES + 1);
        double step = step(s);
        List<String> rows = new ArrayList<>();
        int newest = Math.min(TRADES, before - 1);
        for (int i = Math.max(1, newest - limit + 1); i <= newest; i++) {
            int minute = 9 * 60 + 30 + (i - 1) * 7;
            if (minute >= 12 * 60) minute += 60;
            double price = i == TRADES ? s.last : s.low + (s.high - s.low) * ((i * 37) % TRADES) / TRADES;
            price = Math.round(price / step) * step;
            rows.add(code + "," + String.format(Locale.ROOT, "%02d%02d00", minute / 60, minute % 60) + "," + i + ",," + (i % 2 == 0 ? "A" : "B")
                    + "," + (long) s.lot * (1 + (i * 13) % 9) + "," + MarketTabEndpoints.num(price));
        }
        return StandInServer.Reply.text(String.join("\n", rows) + (rows.isEmpty() ? "" : "\n"));
    }

    // ------------------------------------------------------------------ dividends and company pages

    /** Last year's final and this year's interim dividend, sized at 2 % and 1 % of the last price. */
    static StandInServer.Reply dividend(StandInData data, String code) {
        StandInData.Stock s = stock(data, code);
        if (s == null || "INDEX".equals(s.type)) return StandInServer.Reply.json("{\"code\":\"" + code + "\",\"nameeng\":\"\",\"namechi\":\"\",\"content\":[]}");
        LocalDate today = LocalDate.now();
        DateTimeFormatter f = DateTimeFormatter.ofPattern("dd/MM/yyyy");
        // financial year each dividend belongs to, as the rows show it ("2025/12" -> "2025-12")
        String[] finYears = {today.getYear() + "/06", (today.getYear() - 1) + "/12"};
        // paid in the currency of the stock's market
        String currency = "US".equals(s.market) ? "USD" : "HK".equals(s.market) ? "HKD" : "RMB";
        String[][] items = {
                {"Interim Dividend " + currency + " " + MarketTabEndpoints.num(Math.round(s.last * 0.01 * 1000) / 1000.0), today.minusDays(20).format(f),
                        today.plusDays(10).format(f), today.plusDays(30).format(f)},
                {"Final Dividend " + currency + " " + MarketTabEndpoints.num(Math.round(s.last * 0.02 * 1000) / 1000.0), today.minusDays(200).format(f),
                        today.minusDays(150).format(f), today.minusDays(130).format(f)}};
        StringBuilder sb = new StringBuilder("{\"code\":\"").append(code).append("\",\"nameeng\":\"").append(s.nameEn)
                .append("\",\"namechi\":\"").append(s.nameZh).append("\",\"content\":[");
        for (int i = 0; i < items.length; i++) {
            if (i > 0) sb.append(',');
            sb.append("{\"particulars\":\"").append(items[i][0]).append("\",\"releasedate\":\"").append(items[i][1])
                    .append("\",\"exdate\":\"").append(items[i][2]).append("\",\"payabledate\":\"").append(items[i][3]).append("\",\"finyear\":\"").append(finYears[i])
                    .append("\",\"bkclsfrm\":\"").append(LocalDate.parse(items[i][2], f).plusDays(1).format(f))
                    .append("\",\"bkclsto\":\"").append(LocalDate.parse(items[i][2], f).plusDays(3).format(f)).append("\"}");
        }
        return StandInServer.Reply.json(sb.append("]}").toString());
    }

    static StandInServer.Reply infoPage(StandInData data, String page, String code) {
        String c = code == null ? "" : code.replace("&style=big", "");
        StandInData.Stock s = stock(data, c);
        if (s == null) return StandInServer.Reply.html("<!DOCTYPE html><html><body><p id=\"nodata\">No data</p></body></html>");
        String title = page.replace("ashare_", "").replace('_', ' ');
        return StandInServer.Reply.html("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body>"
                + "<h3>" + s.nameEn + " (" + c + ")</h3><table>"
                + "<tr><td>Market</td><td>" + s.market + "</td></tr><tr><td>Lot size</td><td>" + s.lot + "</td></tr>"
                + "<tr><td>Last</td><td>" + MarketTabEndpoints.num(s.last) + "</td></tr><tr><td>Market value (last x volume)</td><td>"
                + Math.round(s.turnover()) + "</td></tr></table></body></html>");
    }
}
