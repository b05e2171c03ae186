package stubs.server;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in endpoints of the watchlist and search:
 * - personal portfolio tracker, iq.example/HttpServer/PortfolioServer/servlet/{PortfolioMemberList, AddPortfolioMember,
 *   DelPortfolioMember, UpdatePortfolioMember}: holdings per portfolio (cpcode 1-11) and user; the list answers one line
 *   per holding "code,shares,avgPrice,fee,yyyyMMdd,remarks,orderNo" (highest order number first), the changes answer
 *   "true" or "false";
 * - stocks registered for notifications, gateway.example/MessageManager/{Search,Mobile,Delete}PortfolioServlet (JSON
 *   resultCode/totalCount/result[{stock}]);
 * - popular HK stocks, content.example/content/trade/popularity_list.php?type=stock (JSON "stock" list, by turnover);
 * - news search, content.example/content/trade/news_search.php?type=all|house|rumours|commentary&keyword= (JSON
 *   succeed/rows over the news of the content stand-in, matched on code, headline or the stock's names).
 * - stock names (content/{arg}/stockName.php, usquote uscontent/{arg}/stockName.php) and the watchlist quote pages
 *   (wl_hkStockCollapse/Expand, wl_aStockCollapse/Expand, usquote wl_usStockCollapse): the quote rows of StockQuoteEndpoints.quote
 *   for the codes asked (fields 1-4 are the code and its names).
 */
public final class WatchlistEndpoints {
    private static final String PORTFOLIO = "/HttpServer/PortfolioServer/servlet/";
    private static final String MESSAGE = "/MessageManager/";
    /** Portfolio holdings: "uid|cpcode" -> code -> {shares, avg, fee, date, remarks, order}. */
    static final Map<String, Map<String, String[]>> portfolios = new LinkedHashMap<>();
    /** Stocks each user registered for notifications (MessageManager), in the order added. */
    static final Map<String, List<String>> noticeStocks = new LinkedHashMap<>();
    /** The portfolio servlet keeps at most this many codes per portfolio. */
    static final int PORTFOLIO_LIMIT = 50;

    private WatchlistEndpoints() {
    }

    public static void register(StandInServer server) {
        StandInData data = server.data;
        server.route("iq.example", PORTFOLIO + "PortfolioMemberList", WatchlistEndpoints::memberList);
        server.route("iq.example", PORTFOLIO + "AddPortfolioMember", r -> addMember(data, r));
        server.route("iq.example", PORTFOLIO + "DelPortfolioMember", WatchlistEndpoints::deleteMember);
        server.route("iq.example", PORTFOLIO + "UpdatePortfolioMember", r -> updateMember(data, r));
        server.route("gateway.example", MESSAGE + "SearchPortfolioServlet", WatchlistEndpoints::searchNotice);
        server.route("gateway.example", MESSAGE + "MobilePortfolioServlet", r -> addNotice(data, r));
        server.route("gateway.example", MESSAGE + "DeletePortfolioServlet", WatchlistEndpoints::deleteNotice);
        // Watchlist quotes and stock names: the quote rows of StockQuoteEndpoints, which also take the app's unpadded HK
        // codes ("700") and SH./SZ./US. prefixed codes.
        for (String content : new String[] {"content", "content_dl"}) {
            for (String arg : new String[] {"trade", "partner"}) {
                for (String page : new String[] {"wl_hkStockCollapse", "wl_hkStockExpand", "wl_aStockCollapse", "wl_aStockExpand"}) {
                    server.route("market-data.example", "/" + content + "/" + arg + "/" + page + ".php", r -> StockQuoteEndpoints.quote(data, r.param("code")));
                }
                server.route("usquote.example", "/us" + content + "/" + arg + "/wl_usStockCollapse.php", r -> StockQuoteEndpoints.quote(data, r.param("code")));
            }
        }
        for (String arg : new String[] {"trade", "partner"}) {
            server.route("market-data.example", "/content/" + arg + "/stockName.php", r -> StockQuoteEndpoints.quote(data, r.param("code")));
            server.route("usquote.example", "/uscontent/" + arg + "/stockName.php", r -> StockQuoteEndpoints.quote(data, r.param("code")));
        }
        for (String arg : new String[] {"trade", "partner"}) {
            server.route("content.example", "/content/" + arg + "/popularity_list.php", r -> popularity(data));
            server.route("content.example", "/content/" + arg + "/news_search.php", r -> newsSearch(data, r));
        }
    }

    // ------------------------------------------------------------------ portfolio tracker

    private static String key(StandInServer.Request r, String cpcode) {
        String uid = r.param("uid") == null ? "" : r.param("uid");
        return uid + "|" + cpcode;
    }

    /** The app keeps HK codes without leading zeros ("700"); the data set names them with five digits. */
    static String dataCode(String code) {
        if (code != null && code.matches("\\d{1,5}")) return String.format(Locale.ROOT, "%05d", Integer.parseInt(code));
        if (code != null && code.startsWith("US.")) return code.substring(3);
        if (code != null && (code.startsWith("SH.") || code.startsWith("SZ."))) return code.substring(3);
        if (code != null && code.startsWith("A.")) return code.substring(2);      // the A-share of an AH pair
        return code;
    }

    static synchronized StandInServer.Reply memberList(StandInServer.Request r) {
        Map<String, String[]> p = portfolios.getOrDefault(key(r, r.param("cpcode")), new LinkedHashMap<>());
        List<Map.Entry<String, String[]>> rows = new ArrayList<>(p.entrySet());
        rows.sort(Comparator.comparingInt((Map.Entry<String, String[]> e) -> Integer.parseInt(e.getValue()[5])).reversed());
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String[]> e : rows) {
            String[] v = e.getValue();
            sb.append(e.getKey()).append(',').append(v[0]).append(',').append(v[1]).append(',').append(v[2]).append(',')
                    .append(v[3]).append(',').append(v[4]).append(',').append(v[5]).append('\n');
        }
        return StandInServer.Reply.text(sb.toString());
    }

    /** A holding: shares and average price must be numbers of 0 or more; the code must name an instrument. */
    private static String[] holding(StandInData data, StandInServer.Request r, int order) {
        String code = r.param("ccode");
        if (code == null || code.isEmpty() || MarketTabEndpoints.find(data, dataCode(code)) == null) return null;
        String shares = r.param("choldingshares") == null || r.param("choldingshares").isEmpty() ? "0" : r.param("choldingshares");
        String avg = r.param("cavgprice") == null || r.param("cavgprice").isEmpty() ? "0" : r.param("cavgprice");
        String fee = r.param("chandingfee") == null || r.param("chandingfee").isEmpty() ? "0" : r.param("chandingfee");
        try {
            if (Double.parseDouble(shares) < 0 || Double.parseDouble(avg) < 0 || Double.parseDouble(fee) < 0) return null;
        } catch (NumberFormatException bad) {
            return null;
        }
        String date = r.param("yyyyMMdd") == null || r.param("yyyyMMdd").isEmpty()
                ? java.time.LocalDate.now().format(java.time.format.DateTimeFormatter.BASIC_ISO_DATE) : r.param("yyyyMMdd");
        return new String[] {shares, avg, fee, date, "-", String.valueOf(order)};
    }

    static synchronized StandInServer.Reply addMember(StandInData data, StandInServer.Request r) {
        Map<String, String[]> p = portfolios.computeIfAbsent(key(r, r.param("cpcode")), k -> new LinkedHashMap<>());
        String code = r.param("ccode");
        if (p.containsKey(code) || p.size() >= PORTFOLIO_LIMIT) return StandInServer.Reply.text("false\n");
        int top = -1;
        for (String[] v : p.values()) top = Math.max(top, Integer.parseInt(v[5]));
        String[] h = holding(data, r, top + 1);
        if (h == null) return StandInServer.Reply.text("false\n");
        p.put(code, h);
        return StandInServer.Reply.text("true\n");
    }

    static synchronized StandInServer.Reply deleteMember(StandInServer.Request r) {
        Map<String, String[]> p = portfolios.get(key(r, r.param("cpcode")));
        boolean removed = p != null && p.remove(r.param("ccode")) != null;
        return StandInServer.Reply.text(removed ? "true\n" : "false\n");
    }

    /**
     * One code: its holding is replaced (shares, average, fee, date). Comma lists of cpcode/ccode/corderno: the order
     * numbers of those codes are rewritten (the app's drag sort).
     */
    static synchronized StandInServer.Reply updateMember(StandInData data, StandInServer.Request r) {
        String cpcodes = r.param("cpcode") == null ? "" : r.param("cpcode");
        String ccodes = r.param("ccode") == null ? "" : r.param("ccode");
        if (r.param("corderno") != null) {
            String[] cp = cpcodes.split(","), cc = ccodes.split(","), no = r.param("corderno").split(",");
            if (cp.length != cc.length || cc.length != no.length) return StandInServer.Reply.text("false\n");
            for (int i = 0; i < cc.length; i++) {
                Map<String, String[]> p = portfolios.get(key(r, cp[i]));
                if (p == null || !p.containsKey(cc[i])) return StandInServer.Reply.text("false\n");
            }
            for (int i = 0; i < cc.length; i++) portfolios.get(key(r, cp[i])).get(cc[i])[5] = no[i];
            return StandInServer.Reply.text("true\n");
        }
        Map<String, String[]> p = portfolios.get(key(r, cpcodes));
        if (p == null || !p.containsKey(ccodes)) return StandInServer.Reply.text("false\n");
        String[] h = holding(data, r, Integer.parseInt(p.get(ccodes)[5]));
        if (h == null) return StandInServer.Reply.text("false\n");
        p.put(ccodes, h);
        return StandInServer.Reply.text("true\n");
    }

    // ------------------------------------------------------------------ notification stocks (MessageManager)

    static synchronized StandInServer.Reply searchNotice(StandInServer.Request r) {
        List<String> stocks = noticeStocks.getOrDefault(r.param("uid"), new ArrayList<>());
        StringBuilder sb = new StringBuilder("{\"resultCode\":\"0\",\"totalCount\":\"").append(stocks.size()).append("\",\"result\":[");
        for (int i = 0; i < stocks.size(); i++) {
            if (i > 0) sb.append(',');
            sb.append("{\"stock\":\"").append(stocks.get(i)).append("\"}");
        }
        return StandInServer.Reply.json(sb.append("]}").toString());
    }

    /** "stock" may list several codes separated by commas; -1 when one of them is no instrument. */
    static synchronized StandInServer.Reply addNotice(StandInData data, StandInServer.Request r) {
        String uid = r.param("uid");
        String stock = r.param("stock");
        if (uid == null || uid.isEmpty() || stock == null || stock.isEmpty()) return StandInServer.Reply.json("{\"resultCode\":\"-1\"}");
        List<String> codes = new ArrayList<>();
        for (String c : stock.split(",")) {
            if (c.isEmpty()) continue;
            if (MarketTabEndpoints.find(data, dataCode(c)) == null) return StandInServer.Reply.json("{\"resultCode\":\"-1\"}");
            codes.add(c);
        }
        List<String> list = noticeStocks.computeIfAbsent(uid, k -> new ArrayList<>());
        for (String c : codes) if (!list.contains(c)) list.add(c);
        return StandInServer.Reply.json("{\"resultCode\":\"0\"}");
    }

    static synchronized StandInServer.Reply deleteNotice(StandInServer.Request r) {
        List<String> list = noticeStocks.get(r.param("uid"));
        boolean removed = false;
        if (list != null && r.param("stock") != null) {
            for (String c : r.param("stock").split(",")) removed |= list.remove(c);
        }
        return StandInServer.Reply.json(removed ? "{\"resultCode\":\"0\"}" : "{\"resultCode\":\"-1\"}");
    }

    // ------------------------------------------------------------------ search

    /** The HK stocks and ETFs of the data set, most traded (turnover) first. */
    static StandInServer.Reply popularity(StandInData data) {
        List<StandInData.Stock> hk = new ArrayList<>();
        for (StandInData.Stock s : data.stocks.values()) {
            if ("HK".equals(s.market) && ("STOCK".equals(s.type) || "ETF".equals(s.type))) hk.add(s);
        }
        hk.sort(Comparator.comparingDouble((StandInData.Stock s) -> s.turnover()).reversed());
        StringBuilder sb = new StringBuilder("{\"stock\":[");
        for (int i = 0; i < hk.size(); i++) {
            StandInData.Stock s = hk.get(i);
            if (i > 0) sb.append(',');
            sb.append("{\"code\":\"").append(Integer.parseInt(s.code)).append("\",\"namesc\":\"").append(s.nameZh)
                    .append("\",\"nametc\":\"").append(s.nameZh).append("\",\"nameeng\":\"").append(s.nameEn).append("\"}");
        }
        return StandInServer.Reply.json(sb.append("]}").toString());
    }

    /**
     * News of the section whose headline or code contains the keyword (case-insensitive); an empty keyword finds
     * nothing. datatype: N news, H house view, R rumours, C commentary.
     */
    static StandInServer.Reply newsSearch(StandInData data, StandInServer.Request r) {
        String type = r.param("type") == null ? "all" : r.param("type");
        String keyword = r.param("keyword") == null ? "" : r.param("keyword").trim().toLowerCase(Locale.ROOT);
        String[][] sections = "house".equals(type) ? new String[][] {{"COM_LATEST", "H"}}
                : "rumours".equals(type) ? new String[][] {{"RUMOURS", "R"}}
                : "commentary".equals(type) ? new String[][] {{"COM_MORE", "C"}}
                : new String[][] {{"REALTIME", "N"}, {"COM_LATEST", "H"}, {"RUMOURS", "R"}};
        StringBuilder rows = new StringBuilder();
        int n = 0;
        if (!keyword.isEmpty()) {
            for (String[] section : sections) {
                for (Map<String, String> a : NewsPushEndpoints.articles(data, section[0], r.param("lang"))) {
                    String headline = a.getOrDefault("headline", "");
                    String code = a.getOrDefault("code", "");
                    StandInData.Stock s = data.stocks.get(code);
                    String names = s == null ? "" : (s.nameEn + " " + s.nameZh).toLowerCase(Locale.ROOT);
                    if (!headline.toLowerCase(Locale.ROOT).contains(keyword) && !code.toLowerCase(Locale.ROOT).contains(keyword)
                            && !names.contains(keyword)) continue;
                    if (n++ > 0) rows.append(',');
                    rows.append("{\"topic\":\"").append(json(a.getOrDefault("topic", ""))).append("\",\"headline\":\"").append(json(headline))
                            .append("\",\"newsdate\":\"").append(a.get("newsdate")).append("\",\"refid\":\"").append(a.get("refid"))
                            .append("\",\"language\":\"").append(a.get("language")).append("\",\"datatype\":\"").append(section[1]).append("\"}");
                }
            }
        }
        return StandInServer.Reply.json("{\"succeed\":\"true\",\"rows\":[" + rows + "]}");
    }

    static String json(String s) {
        return s.replace("\\", "\\\\").replace("\"", "\\\"");
    }
}
