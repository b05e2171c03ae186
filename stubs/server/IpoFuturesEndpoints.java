package stubs.server;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in endpoints of the IPO centre, futures and dividend calendar, on content.example:
 * <ul>
 * <li>/content/{trade|partner}/upcomingipo.php?type=listing: IPOs open for application (JSON {"content":[{code,
 * namechi, nameeng, industry, appperiod, listdate, boardlot, offerp, admissionfee}], "remark"}), dated around today;</li>
 * <li>type=listed: IPOs already listed, one per HK stock of {@link StandInData}, with the offer price range ("lo - hi",
 * offered at hi) set below the previous close and the change since the offer computed from the last price ({code,
 * namechi, nameeng, nominal, offerprice, listprice, openlistdate, listdate, oversubscribtionrate, onelotsuccessrate,
 * changepct, accchg});</li>
 * <li>/content/{arg}/dividend.php, as_market_dividend.php, us_market_dividend.php?page=: the latest dividend
 * announcements of the HK, A-share and US stocks, 10 a page (JSON {pageno, noofpage, content[]}); the amount is 2 %
 * of the last price, the dates follow each stock's position (HK and A-share dd/MM/yyyy, US yyyy/MM/dd);</li>
 * <li>as_quote_dividend.php / us_quote_dividend.php?code=: the dividends of one A-share or US stock;</li>
 * <li>market-data.example /{content|content_dl}/{trade|partner}/futureQuote.php and futureDaily.php?code=: the quote
 * lines of futures contracts ("HSI.202612"), priced as the chart server prices them ({@link ChartEndpoints#quote}):
 * 1 code, 34 last, 36 change %, 40 change, 49 previous close, 54 open, 41 high, 42 low, 38 volume, 39 open
 * interest, 409 premium against the index, 53/52 bid/ask one tick around the last price (the streaming feed sends
 * the same fields, {@link #fields}, with the order book 120); futMarketStatus.php:
 * field 292 of the futures market by the Hong Kong clock, 1 in the night session (17:15-03:00), 2 in the day
 * session (09:15-16:30), 0 otherwise.</li>
 * </ul>
 * The futures tables of the "108" code lists, {@link #table108}: "37" the contract months of HSI and HHI futures
 * (the next four months, "HSI:HSI.yyyyMM,name|HSI.yyyyMM|..."), "39" their after-hours codes ("HSI|HS1|name#..."),
 * "41" their underlying indexes ("HSI:HSI$HSCEI:HHI"), "43" the futures screens (FuturesQuote and
 * FuturesPriceDepth: "Futures:screen@Main=pos|code|tc|sc|en,...#...").
 * <p>
 * The eIPO calls of the trade gateway (gateway.example/gateway/..., bodies and replies as {@link TradeGatewayEndpoints}: a
 * logged-in session, "|"-joined fields, JSON with URL-encoded values): ipoEnquiry (the IPOs above; the two already
 * open are current, the one opening today is future), ipoDetails (offer, dates in yyyyMMddHHmmss, the application
 * quantities as multiples of the board lot and their amounts at the top offer price plus 1.0077 %, margin ratios),
 * ipoChargesDetails (the handling fee, waived for cash applications), subscribeIpo (records an application of a
 * number of board lots; a second one for the same IPO is refused with RTN00010, a closed IPO with RTN00011),
 * ipoApplications (the account's applications) and ipoUnsubscribe (withdraws one while the IPO is open).
 */
public final class IpoFuturesEndpoints {

    private static final DateTimeFormatter DMY = DateTimeFormatter.ofPattern("dd/MM/yyyy");
    private static final DateTimeFormatter YMD_SLASH = DateTimeFormatter.ofPattern("yyyy/MM/dd");
    private static final int PAGE_SIZE = 10;

    /** IPOs open for application: code, English and Chinese name, industry, board lot, offer price. */
    private static final Object[][] UPCOMING = {
            {"09901", "EXAMPLE ROBOTICS", "範例機械人", "Industrials", 500, 12.80},
            {"09902", "SAMPLE BIOTECH", "樣本生物科技", "Healthcare", 1000, 6.45},
            {"06603", "DEMO CONSUMER", "示範消費", "Consumer", 200, 24.50},
    };

    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");
    /** The account's eIPO applications by application reference. */
    static final Map<String, String[]> applications = new ConcurrentHashMap<>();
    private static final AtomicInteger appSeq = new AtomicInteger(1000);

    private IpoFuturesEndpoints() {
    }

    public static void register(StandInServer server) {
        StandInData data = server.data;
        for (String arg : new String[]{"trade", "partner"}) {
            String base = "/content/" + arg + "/";
            server.route("content.example", base + "upcomingipo.php", r -> "listed".equals(r.param("type")) ? listed(data) : listing());
            server.route("content.example", base + "dividend.php", r -> latestDividends(data, "HK", r.param("page")));
            server.route("content.example", base + "as_market_dividend.php", r -> latestDividends(data, "A", r.param("page")));
            server.route("content.example", base + "us_market_dividend.php", r -> latestDividends(data, "US", r.param("page")));
            server.route("content.example", base + "as_quote_dividend.php", r -> stockDividends(data, r.param("code"), false));
            server.route("content.example", base + "us_quote_dividend.php", r -> stockDividends(data, r.param("code"), true));
            for (String content : new String[]{"content", "content_dl"}) {
                String quoteBase = "/" + content + "/" + arg + "/";
                server.route("market-data.example", quoteBase + "futureQuote.php", r -> futureQuote(data, r.param("code")));
                server.route("market-data.example", quoteBase + "futMarketStatus.php", r -> marketStatus(r.param("code")));
            }
        }
        server.route("market-data.example", "/content/trade/futureDaily.php", r -> futureQuote(data, r.param("code")));
        server.route("market-data.example", "/content/partner/futureDaily.php", r -> futureQuote(data, r.param("code")));
        gateway(server, "ipoEnquiry", f -> ipoEnquiry());
        gateway(server, "ipoDetails", f -> ipoDetails(TradeGatewayEndpoints.at(f, 2)));
        gateway(server, "ipoChargesDetails", f -> {
            Object[] ipo = ipo(TradeGatewayEndpoints.at(f, 2));
            if (ipo == null) return TradeGatewayEndpoints.error("RTN00004", "No such IPO").json();
            // The fields are ipoId, market, stockCode, chargeType ("C" cash, "M" margin), amount.
            boolean margin = "M".equalsIgnoreCase(TradeGatewayEndpoints.at(f, 5));
            return TradeGatewayEndpoints.ok().put("amount", "100").put("waive", margin ? "N" : "Y").json();
        });
        gateway(server, "subscribeIpo", f -> subscribe(data, f));
        gateway(server, "ipoApplications", f -> applicationsReply());
        gateway(server, "ipoUnsubscribe", f -> unsubscribe(TradeGatewayEndpoints.at(f, 3)));
    }

    interface GatewayCall {
        String answer(String[] fields) throws Exception;
    }

    /** A gateway call that needs a logged-in session (RTN00003 otherwise). */
    private static void gateway(StandInServer server, String name, GatewayCall call) {
        server.route(TradeGatewayEndpoints.HOST, TradeGatewayEndpoints.BASE + name, r -> {
            String[] fields = TradeGatewayEndpoints.fields(r.body);
            if (fields == null) return StandInServer.Reply.json(TradeGatewayEndpoints.error("RTN00001", "Empty or unreadable request body").json());
            if (TradeGatewayEndpoints.session(fields) == null) return StandInServer.Reply.json(TradeGatewayEndpoints.expired());
            return StandInServer.Reply.json(call.answer(fields));
        });
    }

    /** The IPO with this id (its code), or null. */
    static Object[] ipo(String id) {
        for (Object[] ipo : UPCOMING) if (ipo[0].equals(id)) return ipo;
        return null;
    }

    /** Opening day of an IPO: the first opened two days ago, each next one a day later. */
    static LocalDate opening(Object[] ipo) {
        int i = 0;
        while (UPCOMING[i] != ipo) i++;
        return LocalDate.now().minusDays(2 - i);
    }

    static boolean isOpen(Object[] ipo) {
        LocalDate today = LocalDate.now();
        return !opening(ipo).isAfter(today.minusDays(1)) && !opening(ipo).plusDays(4).isBefore(today);
    }

    static String ipoJson(Object[] ipo) {
        LocalDate open = opening(ipo), close = open.plusDays(4);
        double price = (Double) ipo[5];
        return TradeGatewayEndpoints.ok().put("ipoId", (String) ipo[0]).put("stockCode", (String) ipo[0]).put("stockNameEn", (String) ipo[1])
                .put("stockNameTw", (String) ipo[2]).put("stockNameCn", (String) ipo[2]).put("boardLot", String.valueOf(ipo[4]))
                .put("offerPriceLower", MarketTabEndpoints.num(Math.round(price * 0.9 * 100) / 100.0)).put("offerPriceHigher", MarketTabEndpoints.num(price))
                .put("stockCcy", "HKD").put("handlingFee", "100").put("handlingFeeCcy", "HKD").put("isMarginUse", "Y")
                .put("isPostponed", "N").put("allowSubscribe", isOpen(ipo) ? "Y" : "N")
                .put("startTime", open.atTime(9, 0).format(STAMP)).put("closeTime", close.atTime(12, 0).format(STAMP))
                .put("cashCutoffTime", close.atTime(12, 0).format(STAMP)).put("marginCutoffTime", close.minusDays(1).atTime(16, 0).format(STAMP))
                .put("listingDate", close.plusDays(5).atStartOfDay().format(STAMP)).put("estRefundDate", close.plusDays(4).atStartOfDay().format(STAMP))
                .put("announceDate", close.plusDays(4).atStartOfDay().format(STAMP)).put("priceFixDate", close.plusDays(1).atStartOfDay().format(STAMP))
                .put("allotResultEn", "").put("allotResultTw", "").json().replace("\"returnCode\":\"RTN00000\",\"returnMessage\":\"Success\",", "");
    }

    static String ipoEnquiry() {
        List<String> current = new ArrayList<>(), future = new ArrayList<>();
        for (Object[] ipo : UPCOMING) (isOpen(ipo) ? current : future).add(ipoJson(ipo));
        return TradeGatewayEndpoints.ok().raw("currentIPO", "[" + String.join(",", current) + "]")
                .raw("futureIPO", "[" + String.join(",", future) + "]").raw("closeIPO", "[]").json();
    }

    static String ipoDetails(String id) {
        Object[] ipo = ipo(id);
        if (ipo == null) return TradeGatewayEndpoints.error("RTN00004", "No such IPO").json();
        LocalDate open = opening(ipo), close = open.plusDays(4);
        int lot = (Integer) ipo[4];
        double price = (Double) ipo[5];
        List<String> qty = new ArrayList<>(), amt = new ArrayList<>();
        for (int n : new int[]{1, 2, 3, 4, 5, 10, 20}) {
            qty.add("\"" + (n * lot) + "\"");
            amt.add("\"" + MarketTabEndpoints.num(Math.round(n * lot * price * 1.010077 * 100) / 100.0) + "\"");
        }
        return TradeGatewayEndpoints.ok().put("ipoId", id).put("stockCode", id).put("stockNameEn", (String) ipo[1]).put("stockNameTw", (String) ipo[2])
                .put("stockNameCn", (String) ipo[2]).put("stockCcy", "HKD").put("lotSize", String.valueOf(lot))
                .put("offerPriceLower", MarketTabEndpoints.num(Math.round(price * 0.9 * 100) / 100.0)).put("offerPriceHigher", MarketTabEndpoints.num(price))
                .put("nominalValue", "0.0001").put("numOfOfferShares", String.valueOf(lot * 100000)).put("placingShares", String.valueOf(lot * 90000))
                .put("publicOfferShares", String.valueOf(lot * 10000)).put("fundRaised", MarketTabEndpoints.num(lot * 100000 * price))
                .put("handlingFee", "100").put("handlingFeeCcy", "HKD").put("allowSubscription", isOpen(ipo) ? "Y" : "N")
                .put("isAllowCashApp", "Y").put("isAllowMarginApp", "Y").put("isEnableCashApp", "Y").put("isEnableMarginApp", "Y")
                .put("isMarginUse", "Y").put("isPostponed", "N").put("isOtherCostCharge", "N").put("otherCost", "0")
                .put("startTime", open.atTime(9, 0).format(STAMP)).put("closeTime", close.atTime(12, 0).format(STAMP))
                .put("cashCutoffDate", close.atTime(12, 0).format(STAMP)).put("marginCutoffDate", close.minusDays(1).atTime(16, 0).format(STAMP))
                .put("paymentDate", close.atStartOfDay().format(STAMP)).put("refundDate", close.plusDays(4).atStartOfDay().format(STAMP))
                .put("allotmentDate", close.plusDays(4).atStartOfDay().format(STAMP)).put("listingDate", close.plusDays(5).atStartOfDay().format(STAMP))
                .put("lastUpdateTime", LocalDate.now().atTime(9, 0).format(STAMP)).put("basicIntRate", "3.5").put("clientIntDay", "7")
                .put("clientRebateRate", "0").put("loanPeriod", "7").put("loanRatioMax", "90").put("loanSizeMin", "10000")
                .put("loanSizeMax", "10000000").put("maxLoanAmt", "10000000")
                .raw("quantityList", "[" + String.join(",", qty) + "]").raw("appAmtList", "[" + String.join(",", amt) + "]")
                .raw("marginRatioList", "[\"50\",\"70\",\"90\"]")
                .raw("marginRatioObjList", "[{\"loanRatio\":\"50\",\"transLimit\":\"100000\"},{\"loanRatio\":\"70\",\"transLimit\":\"500000\"},{\"loanRatio\":\"90\",\"transLimit\":\"10000000\"}]")
                .raw("intRateList", "[\"3.5\",\"3.8\",\"4.2\"]").raw("intAmtList", "[\"0\",\"0\",\"0\"]")
                .raw("loanDataList", "[{\"fromLoanAmt\":\"0\",\"toLoanAmt\":\"10000000\",\"clientInterestRate\":\"3.5\",\"fundingCost\":\"3.0\",\"interestSpread\":\"0.5\",\"ratio\":\"90\"}]")
                .json();
    }

    /** Fields: session, timestamp, ipoId, market, stockCode, account, quantity, amount, margin ("Y"/"N"), marginRatio, remark. */
    static String subscribe(StandInData data, String[] f) {
        Object[] ipo = ipo(TradeGatewayEndpoints.at(f, 2));
        if (ipo == null) return TradeGatewayEndpoints.error("RTN00004", "No such IPO").json();
        if (!isOpen(ipo)) return TradeGatewayEndpoints.error("RTN00011", "The application period is closed").json();
        for (String[] app : applications.values()) {
            if (app[0].equals(ipo[0]) && "P".equals(app[4])) return TradeGatewayEndpoints.error("RTN00010", "You have already applied for this IPO").json();
        }
        int lot = (Integer) ipo[4];
        long qty = (long) MarketTabEndpoints.parseDouble(TradeGatewayEndpoints.at(f, 6));
        if (qty <= 0 || qty % lot != 0) return TradeGatewayEndpoints.error("RTN00004", "The quantity must be a multiple of the board lot").json();
        double amount = MarketTabEndpoints.parseDouble(TradeGatewayEndpoints.at(f, 7));
        boolean margin = "Y".equalsIgnoreCase(TradeGatewayEndpoints.at(f, 8));
        String ref = "APP" + appSeq.incrementAndGet();
        applications.put(ref, new String[]{(String) ipo[0], String.valueOf(qty), MarketTabEndpoints.num(amount), margin ? "Y" : "N", "P",
                LocalDate.now().atTime(10, 0).format(STAMP)});
        return TradeGatewayEndpoints.ok().put("appRefID", ref).put("appDetailRefID", ref + "-1").json();
    }

    static String applicationsReply() {
        List<String> list = new ArrayList<>();
        for (Map.Entry<String, String[]> e : applications.entrySet()) {
            String[] a = e.getValue();
            Object[] ipo = ipo(a[0]);
            boolean open = ipo != null && isOpen(ipo);
            String listing = ipo == null ? "" : opening(ipo).plusDays(9).atStartOfDay().format(STAMP);
            list.add(TradeGatewayEndpoints.ok().put("appRefID", e.getKey()).put("appDetailRefID", e.getKey() + "-1").put("ipoId", a[0]).put("stockCode", a[0])
                    .put("stockNameEn", ipo == null ? "" : (String) ipo[1]).put("stockNameTw", ipo == null ? "" : (String) ipo[2])
                    .put("stockNameCn", ipo == null ? "" : (String) ipo[2]).put("appQty", a[1]).put("appCost", a[2]).put("depositAmt", a[2])
                    .put("isMargin", a[3]).put("status", a[4]).put("appStatus", a[4]).put("appStatusName", "P".equals(a[4]) ? "Pending" : "Cancelled")
                    .put("submissionDate", a[5]).put("listingDate", listing).put("stockCcy", "HKD").put("qtyAlloted", "")
                    .put("allotResultEn", "").put("allotResultTw", "").put("refundAmt", "0").put("isChargeChanged", "N")
                    .put("allowAppCancel", open && "P".equals(a[4]) ? "Y" : "N").put("appAttribute", "").put("cancelDate", "")
                    .put("clientName", "").json().replace("\"returnCode\":\"RTN00000\",\"returnMessage\":\"Success\",", ""));
        }
        return TradeGatewayEndpoints.ok().raw("appList", "[" + String.join(",", list) + "]").json();
    }

    static String unsubscribe(String appRef) {
        String[] app = applications.get(appRef);
        if (app == null) return TradeGatewayEndpoints.error("RTN00004", "No such application").json();
        Object[] ipo = ipo(app[0]);
        if (ipo == null || !isOpen(ipo) || !"P".equals(app[4])) return TradeGatewayEndpoints.error("RTN00011", "The application can no longer be withdrawn").json();
        app[4] = "C";
        return TradeGatewayEndpoints.ok().json();
    }

    static StandInServer.Reply listing() {
        LocalDate today = LocalDate.now();
        StringBuilder sb = new StringBuilder("{\"content\":[");
        for (int i = 0; i < UPCOMING.length; i++) {
            Object[] ipo = UPCOMING[i];
            LocalDate open = today.minusDays(2 - i), close = open.plusDays(4), list = close.plusDays(5);
            int lot = (Integer) ipo[4];
            double price = (Double) ipo[5];
            // Admission fee: a board lot at the offer price plus the 1.0077 % brokerage, levy and trading fee.
            double fee = Math.round(lot * price * 1.010077 * 100) / 100.0;
            if (i > 0) sb.append(',');
            sb.append("{\"code\":\"").append(ipo[0]).append("\",\"nameeng\":\"").append(ipo[1]).append("\",\"namechi\":\"").append(ipo[2])
                    .append("\",\"industry\":\"").append(ipo[3]).append("\",\"appperiod\":\"").append(open.format(YMD_SLASH)).append(" - ")
                    .append(close.format(YMD_SLASH)).append("\",\"listdate\":\"").append(list.format(YMD_SLASH))
                    .append("\",\"boardlot\":\"").append(lot).append("\",\"offerp\":\"").append(MarketTabEndpoints.num(price))
                    .append("\",\"admissionfee\":\"").append(MarketTabEndpoints.num(fee)).append("\"}");
        }
        return StandInServer.Reply.json(sb.append("],\"remark\":\"").append(today.format(DMY)).append(" 09:00\"}").toString());
    }

    /** The HK stocks of the data set as recent listings: offered at the top of a range ("lo - hi", hi 10 % under the
     *  previous close), listed in turn. */
    static StandInServer.Reply listed(StandInData data) {
        LocalDate today = LocalDate.now();
        StringBuilder sb = new StringBuilder("{\"content\":[");
        int i = 0;
        for (StandInData.Stock s : data.list("HK", "STOCK")) {
            double offer = Math.round(s.prevClose * 0.9 * 100) / 100.0;
            double firstClose = Math.round(s.prevClose * 0.95 * 1000) / 1000.0;
            double firstOpen = Math.round(s.prevClose * 0.93 * 1000) / 1000.0;
            double firstDayChange = (firstClose - offer) / offer * 100;
            double accChange = (s.last - offer) / offer * 100;
            if (i > 0) sb.append(',');
            sb.append("{\"code\":\"").append(s.code).append("\",\"nameeng\":\"").append(s.nameEn).append("\",\"namechi\":\"").append(s.nameZh)
                    .append("\",\"nominal\":\"").append(MarketTabEndpoints.num(s.last)).append("\",\"offerprice\":\"")
                    .append(MarketTabEndpoints.num(Math.round(offer * 0.9 * 100) / 100.0)).append(" - ").append(MarketTabEndpoints.num(offer))
                    .append("\",\"listprice\":\"").append(MarketTabEndpoints.num(firstClose)).append("\",\"openlistdate\":\"").append(MarketTabEndpoints.num(firstOpen))
                    .append("\",\"listdate\":\"").append(today.minusDays(7L * (i + 1)).format(YMD_SLASH))
                    .append("\",\"oversubscribtionrate\":\"").append(String.format(Locale.US, "%.2f", 20.0 + 15 * i))
                    .append("\",\"onelotsuccessrate\":\"").append(String.format(Locale.US, "%.1f%%", Math.max(5.0, 80.0 - 20 * i)))
                    .append("\",\"changepct\":\"").append(String.format(Locale.US, "%.2f%%", firstDayChange))
                    .append("\",\"accchg\":\"").append(String.format(Locale.US, "%.2f%%", accChange)).append("\"}");
            i++;
        }
        return StandInServer.Reply.json(sb.append("],\"remark\":\"").append(today.format(DMY)).append(" 16:10\"}").toString());
    }

    /** The stocks of a market ("HK", "A" = SH and SZ, "US"), in data-set order. */
    static List<StandInData.Stock> stocksOf(StandInData data, String market) {
        List<StandInData.Stock> out = new ArrayList<>();
        for (StandInData.Stock s : data.stocks.values()) {
            if (!"STOCK".equals(s.type) && !"ETF".equals(s.type)) continue;
            if (market.equals("A") ? s.market.equals("SH") || s.market.equals("SZ") : s.market.equals(market)) out.add(s);
        }
        return out;
    }

    static StandInServer.Reply latestDividends(StandInData data, String market, String pageParam) {
        List<StandInData.Stock> stocks = stocksOf(data, market);
        int pages = Math.max(1, (stocks.size() + PAGE_SIZE - 1) / PAGE_SIZE);
        int page = Math.min(Math.max(1, MarketTabEndpoints.parseInt(pageParam, 1)), pages);
        boolean us = market.equals("US");
        DateTimeFormatter f = us ? YMD_SLASH : DMY;
        LocalDate today = LocalDate.now();
        StringBuilder sb = new StringBuilder("{\"pageno\":\"").append(page).append("\",\"noofpage\":\"").append(pages).append("\",\"content\":[");
        for (int i = (page - 1) * PAGE_SIZE, n = 0; i < Math.min(stocks.size(), page * PAGE_SIZE); i++, n++) {
            StandInData.Stock s = stocks.get(i);
            LocalDate ann = today.minusDays(3 + i), ex = today.plusDays(7 + i), pay = today.plusDays(30 + i);
            String particulars = (us ? "USD " : market.equals("A") ? "RMB " : "HKD ") + MarketTabEndpoints.num(Math.round(s.last * 0.02 * 1000) / 1000.0);
            if (n > 0) sb.append(',');
            sb.append("{\"code\":\"").append(s.code).append("\",\"name\":\"").append(us ? s.nameEn : s.nameZh)
                    .append("\",\"nameeng\":\"").append(s.nameEn).append("\",\"namechi\":\"").append(s.nameZh)
                    .append("\",\"anndate\":\"").append(ann.format(f)).append("\",\"exdate\":\"").append(ex.format(f))
                    .append("\",\"paydate\":\"").append(pay.format(f)).append("\",\"recorddate\":\"").append(ex.plusDays(1).format(f))
                    .append("\",\"bclsdatefrom\":\"").append(ex.plusDays(1).format(f)).append("\",\"bclsdatelo\":\"").append(ex.plusDays(3).format(f))
                    .append("\",\"finyear\":\"").append(today.getYear() - 1).append("/12\",\"particulars\":\"").append(particulars).append("\"}");
        }
        return StandInServer.Reply.json(sb.append("]}").toString());
    }

    /** The dividends of one A-share or US stock: this year's and last year's. */
    static StandInServer.Reply stockDividends(StandInData data, String code, boolean us) {
        String c = code == null ? "" : code.startsWith("US.") ? code.substring(3) : code;
        StandInData.Stock s = MarketTabEndpoints.find(data, c);
        StringBuilder sb = new StringBuilder("{\"code\":\"").append(code == null ? "" : code).append("\",\"name\":\"")
                .append(s == null ? "" : us ? s.nameEn : s.nameZh).append("\",\"content\":[");
        if (s != null) {
            DateTimeFormatter f = us ? YMD_SLASH : DMY;
            LocalDate today = LocalDate.now();
            for (int i = 0; i < 2; i++) {
                LocalDate ann = today.minusDays(3 + 365L * i);
                if (i > 0) sb.append(',');
                sb.append("{\"anndate\":\"").append(ann.format(f)).append("\",\"exdate\":\"").append(ann.plusDays(10).format(f))
                        .append("\",\"recorddate\":\"").append(ann.plusDays(11).format(f)).append("\",\"paydate\":\"").append(ann.plusDays(33).format(f))
                        .append("\",\"finyear\":\"").append(ann.getYear() - 1).append("/12\",\"particulars\":\"")
                        .append(us ? "USD " : "RMB ").append(MarketTabEndpoints.num(Math.round(s.last * 0.02 * 1000) / 1000.0)).append("\"}");
            }
        }
        return StandInServer.Reply.json(sb.append("]}").toString());
    }

    /** The fields futureQuote.php sends, in its order. */
    private static final String[] QUOTE_FIELDS = {"1", "34", "36", "40", "49", "54", "41", "42", "38", "39", "409", "53", "52"};

    static StandInServer.Reply futureQuote(StandInData data, String codeParam) {
        StringBuilder sb = new StringBuilder(MarketTabEndpoints.timeLines()).append(String.join(",", QUOTE_FIELDS)).append('\n');
        if (codeParam == null) return StandInServer.Reply.text(sb.toString());
        for (String c : codeParam.split(",")) {
            Map<String, String> m = fields(data, c.trim());
            if (m == null) continue;
            List<String> cells = new ArrayList<>();
            for (String f : QUOTE_FIELDS) cells.add(m.get(f));
            sb.append(String.join(",", cells)).append('\n');
        }
        return StandInServer.Reply.text(sb.toString());
    }

    /**
     * The quote of a futures contract (or index) as futureQuote.php and the streaming feed send it, and its order
     * book (120: "price|quantity|B or A|level" joined by "#", levels 1-5 one point apart from the last price,
     * level 1 at the bid and ask of 53/52); null for a code the chart server does not price.
     */
    static Map<String, String> fields(StandInData data, String code) {
        double[] q = ChartEndpoints.quote(data, code, true);
        if (code.isEmpty() || q == null) return null;
        String prefix = code.contains(".") ? code.substring(0, code.indexOf('.')) : code;
        StandInData.Stock index = data.stocks.get(prefix.equals("HHI") || prefix.equals("MCH") ? "HSCEI" : "HSI");
        double change = q[3] - q[4];
        double prem = index == null ? 0 : q[3] - index.last;
        Map<String, String> m = new java.util.LinkedHashMap<>();
        m.put("1", code);
        m.put("34", MarketTabEndpoints.num(q[3]));
        m.put("36", String.format(Locale.US, "%.2f", q[4] == 0 ? 0 : change / q[4] * 100));
        m.put("40", MarketTabEndpoints.num(Math.round(change * 100) / 100.0));
        m.put("49", MarketTabEndpoints.num(q[4]));
        m.put("54", MarketTabEndpoints.num(q[0]));
        m.put("41", MarketTabEndpoints.num(q[1]));
        m.put("42", MarketTabEndpoints.num(q[2]));
        m.put("38", String.valueOf((long) q[5]));
        m.put("39", String.valueOf((long) (q[5] * 1.5)));
        m.put("409", MarketTabEndpoints.num(Math.round(prem * 100) / 100.0));
        m.put("53", MarketTabEndpoints.num(q[3] - 1));
        m.put("52", MarketTabEndpoints.num(q[3] + 1));
        List<String> book = new ArrayList<>();
        for (int level = 1; level <= 5; level++) {
            long base = (long) q[5] / 1000 + level * 7L;
            book.add(MarketTabEndpoints.num(q[3] - level) + "|" + (3 + base % 20) + "|B|" + level);
            book.add(MarketTabEndpoints.num(q[3] + level) + "|" + (2 + (base * 3) % 20) + "|A|" + level);
        }
        m.put("120", String.join("#", book));
        return m;
    }

    /** The futures market's status (field 292) by the Hong Kong clock: 1 night session (17:15-03:00), 2 day session
     *  (09:15-16:30), 0 otherwise. */
    static String status() {
        java.time.LocalTime now = java.time.LocalTime.now(java.time.ZoneId.of("Asia/Hong_Kong"));
        int minute = now.getHour() * 60 + now.getMinute();
        return String.valueOf(minute >= 17 * 60 + 15 || minute < 3 * 60 ? 1 : minute >= 9 * 60 + 15 && minute <= 16 * 60 + 30 ? 2 : 0);
    }

    static StandInServer.Reply marketStatus(String codeParam) {
        String code = codeParam == null || codeParam.isEmpty() ? "HSI" : codeParam.split(",")[0].trim();
        return StandInServer.Reply.text(MarketTabEndpoints.timeLines() + "1,292\n" + code + "," + status() + "\n");
    }

    /** The futures of the data set: prefix, Chinese name, English name, underlying index of {@link StandInData}. */
    private static final String[][] FUTURES = {
            {"HSI", "恒生指數期貨", "Hang Seng Index Futures", "HSI"},
            {"HHI", "國企指數期貨", "HSCEI Futures", "HSCEI"},
    };

    /** The text of one futures "108" table, or "" for a table this part does not hold. */
    static String table108(String code) {
        if ("37".equals(code)) {
            LocalDate month = LocalDate.now().withDayOfMonth(1);
            List<String> markets = new ArrayList<>();
            for (String[] f : FUTURES) {
                List<String> months = new ArrayList<>();
                for (int i = 0; i < 4; i++) {
                    // yyyyMM: the month list's readers (FutureWatchlistEditFragment, FutureRecordFragment) read it so
                    String ym = month.plusMonths(i).format(DateTimeFormatter.ofPattern("yyyyMM"));
                    months.add(f[0] + "." + ym + (i == 0 ? "," + f[2] : ""));
                }
                markets.add(f[0] + ":" + String.join("|", months));
            }
            return String.join("$", markets);
        }
        if ("39".equals(code)) {
            // After-hours codes: the day contract's prefix, its night code (two letters and "1", as FutureUtil reads them).
            List<String> rows = new ArrayList<>();
            for (String[] f : FUTURES) rows.add(f[0] + "|" + f[0].substring(0, 2) + "1|" + f[2] + " (T+1)");
            return String.join("#", rows);
        }
        if ("41".equals(code)) {
            // Underlying index of each future: "index:future|...$...".
            List<String> rows = new ArrayList<>();
            for (String[] f : FUTURES) rows.add(f[3] + ":" + f[0]);
            return String.join("$", rows);
        }
        if ("43".equals(code)) {
            List<String> rows = new ArrayList<>();
            for (int i = 0; i < FUTURES.length; i++) {
                rows.add((i + 1) + "|" + FUTURES[i][0] + "|" + FUTURES[i][1] + "|" + FUTURES[i][1] + "|" + FUTURES[i][2]);
            }
            String zone = "Main=" + String.join(",", rows);
            return "Futures:FuturesQuote@" + zone + "#FuturesPriceDepth@" + zone + MarketTabEndpoints.marketScreens();
        }
        return "";
    }
}
