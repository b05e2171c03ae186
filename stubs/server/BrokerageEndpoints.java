package stubs.server;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static stubs.server.NewsPushEndpoints.array;
import static stubs.server.NewsPushEndpoints.fmt;
import static stubs.server.NewsPushEndpoints.object;
import static stubs.server.NewsPushEndpoints.parseInt;
import static stubs.server.NewsPushEndpoints.quote;

/**
 * Stand-in endpoints of the brokerage services, web pages and ads, not the real servers.
 * Replies are computed from the stand-in account (id, cash, holdings, orders) and this class's
 * state: stock transfers (deposits add a pending record, withdrawals take shares off the holdings),
 * cash deposit requests, HKIDR acceptance.
 * <ul>
 * <li>empty /api/... (TelsaRaAPI.bsServerUrl + R.string.bs_* paths): JSON; every call checks the
 * token "acct-yyyyMMdd-HHmmss-md5(acct + salt + time)" that TelsaRaAPI builds</li>
 * <li>bs.example (R.string.web_host): /_mobile/*.aspx pages, /_mobile/MenuList.xml (BSTV menu),
 * /api/ProductInfo/getproductmapcode (CSV nonIB,IB)</li>
 * <li>app.brokerage.example (Vioo): /adv, /api/api/web/advertisement/check-adv,
 * /api/api/web/hkidr/check-status, content pages (/hkidr-end records the acceptance)</li>
 * </ul>
 * The code calls these hosts over https; the stand-in listens on HTTP.
 */
public final class BrokerageEndpoints {
    /** TelsaRaAPI.getTokenParamsToBSServer's placeholder salt (the code's own placeholder, not a secret). */
    static final String TOKEN_SALT = "YOUR_TOKEN_SALT";

    /** Stock transfer records, newest last: move_time, market, in_out, tran_type, product_id, product_name, qty, status. */
    public static final List<Map<String, String>> moves = new ArrayList<>();
    /** Cash deposit requests received. */
    static final List<Map<String, String>> cashDeposits = new ArrayList<>();
    public static volatile boolean hkidrAccepted = false;

    private BrokerageEndpoints() {
    }

    public static void register(StandInServer server) {
        StandInData d = server.data;
        server.route("empty", "/api/CashInOut/DepositStatus", r -> bs(d, r, () -> depositStatus(d)));
        server.route("empty", "/api/CashInOut/DepositDo", r -> bs(d, r, () -> depositDo(d, r)));
        server.route("empty", "/api/Statement/List", r -> bs(d, r, () -> statements(d, r)));
        server.route("empty", "/api/ProductInfo/ProductMoveStatus", r -> bs(d, r, () -> moveStatus(d, r)));
        server.route("empty", "/api/ProductInfo/ProductDepositStatus", r -> bs(d, r, () -> productDepositStatus(d)));
        server.route("empty", "/api/ProductInfo/ProductDepositDo", r -> bs(d, r, () -> productDepositDo(d, r)));
        server.route("empty", "/api/ProductInfo/ProductWithdrawStatus", r -> bs(d, r, () -> productWithdrawStatus(d)));
        server.route("empty", "/api/ProductInfo/ProductWithdrawDo", r -> bs(d, r, () -> productWithdrawDo(d, r)));
        server.route("empty", "/api/Notice/Account", r -> bs(d, r, () -> accountNotices(d, r)));
        server.route("empty", "/api/Notice/Promotion", r -> bs(d, r, () -> promotions(d, r)));
        server.route("empty", "/api/Service/LiveChatUrl", BrokerageEndpoints::liveChat);
        server.route("empty", "/api/Notice/QuoteHeadline", r -> headline(d, r));
        server.route("bs.example", "/api/ProductInfo/getproductmapcode", r -> productMap(d));
        server.route("bs.example", "/_mobile/MenuList.xml", r -> menu());
        server.route("bs.example", "/_mobile/*", r -> page(d, r));
        server.route("app.brokerage.example", "/api/api/web/advertisement/check-adv", r -> StandInServer.Reply.json(
                "{\"isEnabled\":" + adEnabled(r.param("type"), r.param("screen"), r.param("access")) + "}"));
        server.route("app.brokerage.example", "/api/api/web/hkidr/check-status", r -> StandInServer.Reply.json(
                "{\"isAccepted\":" + hkidrAccepted + "}"));
        server.route("app.brokerage.example", "/adv", BrokerageEndpoints::adPage);
        server.route("app.brokerage.example", "/*", BrokerageEndpoints::viooPage);
    }

    interface Body {
        String json() throws Exception;
    }

    /** Runs a BS API call after the token check; a bad token answers err_code TOKEN_INVALID. */
    static StandInServer.Reply bs(StandInData d, StandInServer.Request r, Body body) throws Exception {
        if (!tokenValid(d, r.param("token"))) {
            return StandInServer.Reply.json("{\"isSuccess\":false,\"err_code\":\"TOKEN_INVALID\",\"remark\":\"\"}");
        }
        return StandInServer.Reply.json(body.json());
    }

    static boolean tokenValid(StandInData d, String token) {
        if (token == null) return false;
        String[] p = token.split("-");
        if (p.length != 4 || !p[0].equals(d.accountId)) return false;
        String time = p[1] + "-" + p[2];
        return md5(p[0] + TOKEN_SALT + time).equalsIgnoreCase(p[3]);
    }

    static String md5(String s) {
        try {
            byte[] h = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
            return String.format("%032x", new BigInteger(1, h));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String ok(String extra) {
        return "{\"isSuccess\":true,\"err_code\":\"\",\"remark\":\"\"" + (extra.isEmpty() ? "" : "," + extra) + "}";
    }

    private static String done(String remark) {
        return "{\"isSuccess\":true,\"err_code\":\"\",\"remark\":" + quote(remark) + "}";
    }

    private static String fail(String code) {
        return "{\"isSuccess\":false,\"err_code\":" + quote(code) + ",\"remark\":\"\"}";
    }

    private static final String PAY_METHODS = "\"pay_method\":[{\"key\":\"PayMethodYes\",\"name\":\"Pay by cash account\"},{\"key\":\"PayMethodNo\",\"name\":\"No payment\"}]";

    // ---------------------------------------------------------------- cash

    private static String depositStatus(StandInData d) {
        return ok("\"client_acc_code\":" + quote(d.accountId)
                + ",\"account_type\":[{\"acc_type\":\"A\",\"name\":\"Cash account\"},{\"acc_type\":\"M\",\"name\":\"Margin account\"}]"
                + ",\"deposit_channel\":[{\"key\":\"BANK\",\"description\":\"Bank transfer\",\"tran_type\":\"DEP\"},{\"key\":\"CHQ\",\"description\":\"Cheque\",\"tran_type\":\"DEP\"},{\"key\":\"FPS\",\"description\":\"FPS\",\"tran_type\":\"DEP\"}]"
                + ",\"ccy_bank_acc\":[{\"currency\":\"HKD\",\"bank_code\":\"001\",\"account_no\":\"001-000001-001\",\"display_name\":\"HKD 001-000001-001\"},{\"currency\":\"USD\",\"bank_code\":\"001\",\"account_no\":\"001-000001-002\",\"display_name\":\"USD 001-000001-002\"}]");
    }

    private static synchronized String depositDo(StandInData d, StandInServer.Request r) {
        double amt = NewsPushEndpoints.parseDouble(r.param("amt"));
        if (!(amt > 0)) return fail("AMOUNT_INVALID");
        Map<String, String> dep = new LinkedHashMap<>(r.params);
        dep.put("status", "Pending");
        cashDeposits.add(dep);
        return done("Deposit request received");
    }

    // ---------------------------------------------------------------- statements

    private static String statements(StandInData d, StandInServer.Request r) {
        String month = r.param("start_month") == null ? fmt("MMyy", System.currentTimeMillis()) : r.param("start_month");
        String file = "[{\"name\":\"Monthly statement " + month + "\",\"url\":\"http://bs.example/_mobile/VendorStatement.aspx?acc=" + d.accountId + "&month=" + month + "\"}]";
        return ok("\"client_acc_code\":" + quote(d.accountId) + ",\"hk_stock_statement\":" + file
                + ",\"hk_other_stock_statement\":[],\"future_statement\":[],\"stock_option_statement\":[],\"global_stock_statement\":[]"
                + ",\"global_other_stock_statement\":[],\"bullion_statement\":[],\"fx_statement\":[]");
    }

    // ---------------------------------------------------------------- stock transfers

    private static synchronized String moveStatus(StandInData d, StandInServer.Request r) {
        int start = parseInt(r.param("start_index"), 0);
        int count = parseInt(r.param("request_count"), 20);
        List<Map<String, String>> page = new ArrayList<>();
        for (int i = moves.size() - 1 - start; i >= 0 && page.size() < count; i--) page.add(moves.get(i));
        StringBuilder sb = new StringBuilder("[");
        for (int i = 0; i < page.size(); i++) {
            Map<String, String> m = new LinkedHashMap<>(page.get(i));
            String qty = m.remove("qty");
            String o = object(m);
            sb.append(o, 0, o.length() - 1).append(",\"qty\":").append(qty).append('}');
            if (i < page.size() - 1) sb.append(',');
        }
        return ok("\"client_acc_code\":" + quote(d.accountId) + ",\"total_count\":" + moves.size()
                + ",\"product_move_status\":" + sb.append(']'));
    }

    private static String productDepositStatus(StandInData d) {
        return ok("\"client_acc_code\":" + quote(d.accountId) + "," + PAY_METHODS);
    }

    private static synchronized String productDepositDo(StandInData d, StandInServer.Request r) {
        List<Map<String, String>> rows = rows(r.param("product_list"));
        if (rows.isEmpty()) return fail("NO_PRODUCT");
        for (Map<String, String> row : rows) {
            row.put("product_id", hkCode(row.get("product_id")));
            StandInData.Stock s = d.stocks.get(row.get("product_id"));
            if (s == null || parseInt(row.get("qty"), 0) <= 0) return fail("PRODUCT_INVALID");
        }
        for (Map<String, String> row : rows) {
            addMove(d, row.get("product_id"), "IN", r.param("product_tran_type"), parseInt(row.get("qty"), 0), "Pending");
        }
        return done("Stock deposit request received");
    }

    private static String productWithdrawStatus(StandInData d) {
        StringBuilder products = new StringBuilder("[");
        int i = 0;
        for (Map.Entry<String, Long> h : d.holdings.entrySet()) {
            if (i++ > 0) products.append(',');
            products.append("{\"product_id\":").append(quote(h.getKey())).append(",\"qty\":").append(h.getValue()).append('}');
        }
        return ok("\"client_acc_code\":" + quote(d.accountId) + "," + PAY_METHODS + ",\"product\":" + products.append(']')
                + ",\"branch\":[{\"code_table_key\":\"HQ\",\"description\":\"Head office\"},{\"code_table_key\":\"KLN\",\"description\":\"Kowloon branch\"}]");
    }

    /** Takes the shares off the holdings when every row is covered; PHY rows count qty x number_of_paper. */
    private static synchronized String productWithdrawDo(StandInData d, StandInServer.Request r) {
        List<Map<String, String>> rows = rows(r.param("product_list"));
        if (rows.isEmpty()) return fail("NO_PRODUCT");
        Map<String, Long> wanted = new LinkedHashMap<>();
        for (Map<String, String> row : rows) {
            long qty = parseInt(row.get("qty"), 0);
            if (row.containsKey("number_of_paper")) qty *= parseInt(row.get("number_of_paper"), 0);
            if (qty <= 0) return fail("QTY_INVALID");
            wanted.merge(hkCode(row.get("product_id")), qty, Long::sum);
        }
        for (Map.Entry<String, Long> w : wanted.entrySet()) {
            Long held = d.holdings.get(w.getKey());
            if (held == null || held < w.getValue()) return fail("INSUFFICIENT_HOLDING");
        }
        for (Map.Entry<String, Long> w : wanted.entrySet()) {
            long left = d.holdings.get(w.getKey()) - w.getValue();
            if (left == 0) d.holdings.remove(w.getKey());
            else d.holdings.put(w.getKey(), left);
            addMove(d, w.getKey(), "OUT", r.param("product_tran_type"), w.getValue(), "Processing");
        }
        return done("Stock withdrawal request received");
    }

    public static void addMove(StandInData d, String code, String inOut, String type, long qty, String status) {
        StandInData.Stock s = d.stocks.get(code);
        Map<String, String> m = new LinkedHashMap<>();
        m.put("move_time", fmt("yyyy-MM-dd HH:mm", System.currentTimeMillis()));
        m.put("market", s == null ? "" : s.market);
        m.put("in_out", inOut);
        m.put("tran_type", type == null ? "" : type);
        m.put("product_id", code);
        m.put("product_name", s == null ? "" : s.nameEn);
        m.put("qty", String.valueOf(qty));
        m.put("status", status);
        moves.add(m);
    }

    /** An HK code as the data set keys it: the app sends what was typed ("941" -> 00941). */
    static String hkCode(String code) {
        return code != null && code.matches("\\d{1,5}") ? String.format("%05d", Integer.parseInt(code)) : code;
    }

    /** The objects of a JSON array of flat objects, values as text. */
    static List<Map<String, String>> rows(String json) {
        List<Map<String, String>> out = new ArrayList<>();
        if (json == null) return out;
        Matcher obj = Pattern.compile("\\{([^{}]*)\\}").matcher(json);
        while (obj.find()) {
            Map<String, String> row = new LinkedHashMap<>();
            Matcher kv = Pattern.compile("\"(\\w+)\"\\s*:\\s*(\"([^\"]*)\"|[-\\d.]+|true|false|null)").matcher(obj.group(1));
            while (kv.find()) row.put(kv.group(1), kv.group(3) != null ? kv.group(3) : kv.group(2));
            out.add(row);
        }
        return out;
    }

    // ---------------------------------------------------------------- notices

    /** One notice per order of the account, then the cash balance; idx counts across pages from 1. */
    private static String accountNotices(StandInData d, StandInServer.Request r) {
        List<Map<String, String>> all = new ArrayList<>();
        for (Map<String, String> o : d.orders) {
            Map<String, String> n = new LinkedHashMap<>();
            n.put("CREATE_TIME", TradeGatewayEndpoints.pushTime(o.get("orderDatetime"), "").substring(0, 16));
            n.put("NOTIFY_CODE", "ORDER");
            n.put("DESTINATION", d.accountId);
            n.put("CONTENT", "Order " + ("B".equals(o.get("orderType")) ? "Buy" : "Sell") + " " + o.get("orderQty") + " " + o.get("stockCode")
                    + " @ " + o.get("orderPrice") + " " + o.get("status"));
            all.add(n);
        }
        Map<String, String> cash = new LinkedHashMap<>();
        cash.put("CREATE_TIME", fmt("yyyy-MM-dd HH:mm", System.currentTimeMillis()));
        cash.put("NOTIFY_CODE", "CASH");
        cash.put("DESTINATION", d.accountId);
        cash.put("CONTENT", "Cash balance HKD " + String.format("%,.2f", d.cash));
        all.add(cash);
        return history(all, r);
    }

    /** One promotion per ETF/warrant/CBBC of the data set. */
    private static String promotions(StandInData d, StandInServer.Request r) {
        List<Map<String, String>> all = new ArrayList<>();
        for (StandInData.Stock s : d.stocks.values()) {
            if (!s.type.equals("ETF") && !s.type.equals("WARRANT") && !s.type.equals("CBBC")) continue;
            Map<String, String> n = new LinkedHashMap<>();
            n.put("create_time", fmt("yyyy-MM-dd HH:mm", System.currentTimeMillis()));
            n.put("promotion_id", s.code);
            n.put("title", "Low commission on " + s.nameEn);
            n.put("body", s.nameEn + " (" + s.code + ") trades at " + s.last + " this week.");
            n.put("url", "http://bs.example/_mobile/VendorPromotionPlan.aspx?code=" + s.code + "&external=false");
            n.put("link_type", "INTERNAL");
            all.add(n);
        }
        return history(all, r);
    }

    private static String history(List<Map<String, String>> all, StandInServer.Request r) {
        int start = Math.max(1, parseInt(r.param("start_index"), 1));
        int count = parseInt(r.param("request_count"), 20);
        StringBuilder sb = new StringBuilder("[");
        for (int i = start - 1, n = 0; i < all.size() && n < count; i++, n++) {
            if (n > 0) sb.append(',');
            String o = object(all.get(i));
            sb.append(o, 0, o.length() - 1).append(",\"idx\":").append(i + 1).append('}');
        }
        return ok("\"total_count\":" + all.size() + ",\"history\":" + sb.append(']'));
    }

    /**
     * The live-chat page URL for the JSON body LiveChatFragment posts (form field noKey):
     * TheToken "yyyyMMdd-HHmmss-md5(salt + time)", Lang, Data.UID. A bad token gets an empty reply.
     */
    private static StandInServer.Reply liveChat(StandInServer.Request r) {
        String json = r.param("noKey") != null ? r.param("noKey") : r.body;
        Matcher token = Pattern.compile("\"TheToken\"\\s*:\\s*\"(\\d{8}-\\d{6})-(\\w+)\"").matcher(json == null ? "" : json);
        if (!token.find() || !md5(TOKEN_SALT + token.group(1)).equalsIgnoreCase(token.group(2))) {
            return StandInServer.Reply.text("");
        }
        Matcher lang = Pattern.compile("\"Lang\"\\s*:\\s*\"(\\w*)\"").matcher(json);
        Matcher uid = Pattern.compile("\"UID\"\\s*:\\s*\"(\\w*)\"").matcher(json);
        return StandInServer.Reply.text("http://bs.example/_mobile/LiveChat.aspx?lang=" + (lang.find() ? lang.group(1) : "")
                + "&uid=" + (uid.find() ? uid.group(1) : ""));
    }

    /** The home headline: the Hang Seng Index move. */
    private static StandInServer.Reply headline(StandInData d, StandInServer.Request r) {
        StandInData.Stock hsi = d.stocks.get("HSI");
        String msg = hsi.nameEn + " " + (hsi.change() >= 0 ? "up " : "down ") + Math.abs(hsi.change()) + " (" + hsi.changePercent() + "%)";
        return StandInServer.Reply.json("{\"msg\":" + quote(msg) + ",\"url\":\"http://bs.example/_mobile/VendorNews.aspx?code=HSI\"}");
    }

    // ---------------------------------------------------------------- web host

    private static StandInServer.Reply productMap(StandInData d) {
        StringBuilder sb = new StringBuilder();
        for (StandInData.Stock s : d.list("US", null)) {
            if (!s.type.equals("INDEX")) sb.append(s.code).append(',').append(s.code).append(".US\n");
        }
        return StandInServer.Reply.text(sb.toString());
    }

    private static StandInServer.Reply menu() {
        return new StandInServer.Reply(200, "text/xml; charset=utf-8", ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><menu><section name=\"FinTV\">"
                + "<item type=\"video\" value=\"http://bs.example/_mobile/tv/live.mp4\">Live market TV</item>"
                + "<item type=\"page\" value=\"http://bs.example/_mobile/VendorTV.aspx\">Programme guide</item>"
                + "<item type=\"phone\" value=\"21234567\">Hotline</item>"
                + "</section></menu>").getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    /**
     * Any /_mobile page: its name, the account of the token (or of the uid the live-chat address carries), cash and
     * holdings at stand-in prices.
     */
    private static StandInServer.Reply page(StandInData d, StandInServer.Request r) {
        StringBuilder sb = new StringBuilder("<html><body><h3>").append(r.path.substring(r.path.lastIndexOf('/') + 1)).append("</h3>");
        if (tokenValid(d, r.param("token")) || (r.path.endsWith("/LiveChat.aspx") && d.accountId.equals(r.param("uid")))) {
            sb.append("<p>Account ").append(d.accountId).append("</p><p>Cash HKD ").append(String.format("%,.2f", d.cash)).append("</p><table>");
            for (Map.Entry<String, Long> h : d.holdings.entrySet()) {
                StandInData.Stock s = d.stocks.get(h.getKey());
                sb.append("<tr><td>").append(h.getKey()).append("</td><td>").append(h.getValue()).append("</td><td>")
                        .append(s == null ? "" : String.format("%,.2f", s.last * h.getValue())).append("</td></tr>");
            }
            sb.append("</table>");
        } else {
            sb.append("<p>Please log in.</p>");
        }
        return StandInServer.Reply.html(sb.append("</body></html>").toString());
    }

    // ---------------------------------------------------------------- Vioo

    /** Banners show on every screen; the centre pop-up only for logged-in (PRIVATE) users. */
    static boolean adEnabled(String type, String screen, String access) {
        if ("CENTER".equals(type)) return "PRIVATE".equals(access);
        return type != null;
    }

    private static StandInServer.Reply adPage(StandInServer.Request r) {
        return StandInServer.Reply.html("<html><body><div class=\"ad\">" + r.param("type") + " ad for " + r.param("screen")
                + " (" + r.param("lang") + ")</div></body></html>");
    }

    private static StandInServer.Reply viooPage(StandInServer.Request r) {
        if (r.path.startsWith("/hkidr-end")) hkidrAccepted = true;
        String next = r.path.startsWith("/hkidr-form") ? "<a href=\"/hkidr-end\">Accept</a>" : "";
        return StandInServer.Reply.html("<html><body><h3>" + r.path + "</h3>" + next + "</body></html>");
    }
}
