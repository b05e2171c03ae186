package stubs.server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in endpoints of the news, push registration, price alerts and notification centre, not
 * the real servers. News articles are computed from the stand-in's instruments (a move story per
 * stock, a broker report per stock with a target price, rumours, commentary, features); alerts and
 * registered devices live in this class's state, and a monitored alert triggers once the stand-in
 * price meets its condition.
 * <ul>
 * <li>content.example /content/trade/{news_list,news_marking,news_commentary,news_related,news_multilang,news_detail,feature_detail}.php</li>
 * <li>www.quotes.example /apps/tq/api/get_data.php (feature topics), /apps/mobileapp/api/get_expert_info.php (authors)</li>
 * <li>gateway.example /MessageManager/SearchSystemMessageServlet (news pushes of the notification centre)</li>
 * <li>iq.example /AlertServer/servlet/{Search,Add,Modify,Delete}AlertServlet (JSON resultCode, list)</li>
 * <li>iq.example /PushServer/servlet/{MobileInfoServlet,DeleteDeviceServlet,ChangePriceAlertServlet}</li>
 * </ul>
 */
public final class NewsPushEndpoints {
    private static final String NEWS = "/content/trade/";
    private static final int PAGE = 20;
    /** The kinds of article, each with its own ids (100000 x (kind + 1) + n): other sections list the stock stories. */
    private static final List<String> KINDS = java.util.Arrays.asList("REALTIME", "NEWSRESREPORT", "RUMOURS", "COM_LATEST");
    /**
     * The Latest News categories (RequestApi.buildNewsListUrl: markid ECC, pseudocategory _Z5 in each language, _Z4_ ...):
     * the category at position p lists the stories of every fifth instrument from p.
     */
    private static final List<String> CATEGORIES = java.util.Arrays.asList("ECC", "_Z5", "_Z4_", "_Z2_", "_Z7_", "_Z8_",
            "_Z3_", "_Z9_", "_Z6_", "_Z10_", "_Z12_", "_Z15_", "_Z14_", "_Z18_", "_Z19_", "_Z17_");
    /** Most alerts one user may keep monitored (the add servlet answers -3 beyond it). */
    static final int ALERT_LIMIT = 20;

    /** Alerts by aid, each a map of the servlet's fields. */
    public static final Map<String, Map<String, String>> alerts = new LinkedHashMap<>();
    /** Registered devices by push token: uid, lang, product, clientChannel and "type.<id>" = on/off. */
    public static final Map<String, Map<String, String>> devices = new LinkedHashMap<>();
    /** Tokens received by ChangePriceAlertServlet. */
    static final java.util.Set<String> pidUpdates = new java.util.LinkedHashSet<>();
    private static final AtomicInteger nextAid = new AtomicInteger(1);

    private NewsPushEndpoints() {
    }

    public static void register(StandInServer server) {
        StandInData data = server.data;
        server.route("content.example", NEWS + "news_list.php", r -> list(data, r));
        server.route("content.example", NEWS + "news_marking.php", r -> list(data, r));
        server.route("content.example", NEWS + "news_commentary.php", r -> list(data, r));
        server.route("content.example", NEWS + "news_related.php", r -> list(data, r));
        server.route("content.example", NEWS + "news_multilang.php", r -> multilang(data, r));
        server.route("content.example", NEWS + "news_detail.php", r -> detail(data, r));
        server.route("content.example", NEWS + "feature_detail.php", r -> featureDetail(data, r));
        server.route("www.quotes.example", "/apps/tq/api/get_data.php", r -> features(data, r));
        server.route("www.quotes.example", "/apps/mobileapp/api/get_expert_info.php", r -> authors());
        server.route("gateway.example", "/MessageManager/SearchSystemMessageServlet", r -> pushes(data, r));
        server.route("iq.example", "/AlertServer/servlet/SearchAlertServlet", r -> searchAlerts(data, r));
        server.route("iq.example", "/AlertServer/servlet/AddAlertServlet", NewsPushEndpoints::addAlert);
        server.route("iq.example", "/AlertServer/servlet/ModifyAlertServlet", NewsPushEndpoints::modifyAlert);
        server.route("iq.example", "/AlertServer/servlet/DeleteAlertServlet", NewsPushEndpoints::deleteAlert);
        server.route("iq.example", "/PushServer/servlet/MobileInfoServlet", NewsPushEndpoints::registerDevice);
        server.route("iq.example", "/PushServer/servlet/DeleteDeviceServlet", NewsPushEndpoints::deleteDevice);
        server.route("iq.example", "/PushServer/servlet/ChangePriceAlertServlet", NewsPushEndpoints::changePriceAlert);
    }

    // ---------------------------------------------------------------- news

    /** One article per instrument and kind; newest first, 10 minutes apart. */
    static List<Map<String, String>> articles(StandInData data, String section, String lang) {
        List<Map<String, String>> out = new ArrayList<>();
        long now = System.currentTimeMillis() / 60000 * 60000;
        int i = 0, base = 100000 * (1 + Math.max(0, KINDS.indexOf("COM_MORE".equals(section) ? "COM_LATEST" : section)));
        for (StandInData.Stock s : data.stocks.values()) {
            if ("INDEX".equals(s.type)) continue;
            Map<String, String> a = new LinkedHashMap<>();
            String name = "EN".equalsIgnoreCase(lang) ? s.nameEn : s.nameZh;
            String move = s.change() >= 0 ? "rises" : "falls";
            String id = String.valueOf(base + i);
            a.put("refid", id);
            a.put("newsid", id);
            a.put("oldnewsid", String.valueOf(base + 800000 + i));
            a.put("language", lang == null ? "TC" : lang.toUpperCase(Locale.ROOT));
            a.put("code", s.code);
            long time = now - i * 600_000L;
            a.put("newsdate", fmt("yyyy-MM-dd HH:mm", time));
            a.put("newsdate2", fmt("yyyyMMddHHmmss", time));
            a.put("topic", "");   // the lists show topic + headline; plain stories have no topic
            switch (section) {
                case "NEWSRESREPORT":
                    // Risers get a buy (rating 1, 15% upside), fallers a hold (rating 3, 5% upside).
                    boolean buy = s.change() >= 0;
                    double target = Math.round(s.last * (buy ? 1.15 : 1.05) * 100) / 100.0;
                    a.put("headline", "Example Securities rates " + name + " (" + s.code + ") " + (buy ? "buy" : "hold") + ", target " + target);
                    a.put("relresreport", "[{\"code\":\"" + s.code + "\",\"resfirmname\":\"Example Securities\",\"rating\":\""
                            + (buy ? "BUY" : "HOLD") + "\",\"ratingval\":\"" + (buy ? 1 : 3) + "\",\"targetprice\":\"" + target + "\"}]");
                    break;
                case "RUMOURS":
                    a.put("headline", name + " " + move + " " + Math.abs(s.changePercent()) + "%");
                    a.put("topic", "【傳聞】");
                    break;
                case "COM_LATEST":
                case "COM_MORE":
                    // author, NewsAuthorUtils.separator, title: NewsFragment takes the author from the headline
                    a.put("headline", "Example Analyst\uFF0D" + name + " " + move + " to " + s.last);
                    // column title, separator, author: the commentary rows show "author  title"
                    a.put("topic", "《Market view\uFF0DExample Analyst》");
                    break;
                default:
                    a.put("headline", name + " (" + s.code + ") " + move + " " + Math.abs(s.changePercent()) + "% to " + s.last);
                    break;
            }
            out.add(a);
            i++;
        }
        return out;
    }

    private static StandInServer.Reply list(StandInData data, StandInServer.Request r) {
        String section = r.param("section") == null ? "REALTIME" : r.param("section");
        List<Map<String, String>> all = articles(data, section, r.param("lang"));
        String related = r.param("relatedcode") != null ? r.param("relatedcode") : r.param("code");
        String category = r.param("pseudocategory") != null ? r.param("pseudocategory") : r.param("markid");
        int slot = category == null ? -1 : CATEGORIES.indexOf(category.startsWith("_Z5") ? "_Z5" : category);
        String cursor = r.param("newsdate_newsid_to");
        // The cursor is the last row's newsdate ("yyyy-MM-dd HH:mm") or newsdate2 ("yyyyMMddHHmmss"), then "_" and its id.
        String before = cursor == null ? null : (cursor.split("_")[0].replaceAll("\\D", "") + "00000000000000").substring(0, 14);
        List<Map<String, String>> page = new ArrayList<>();
        java.util.Set<String> codes = new java.util.HashSet<>();
        if (related != null) {
            for (String c : related.split("[|,]")) {
                if (!c.isEmpty()) codes.add(c.matches("\\d{1,5}") ? String.format("%05d", Integer.parseInt(c)) : c);
            }
        }
        for (Map<String, String> a : all) {
            if (!codes.isEmpty() && !codes.contains(a.get("code"))) continue;
            if (slot >= 0 && parseInt(a.get("refid"), 0) % 100000 % 5 != slot % 5) continue;
            if (before != null && !before.startsWith("00000") && a.get("newsdate2").compareTo(before) >= 0) continue;
            if (page.size() < PAGE) page.add(a);
        }
        return StandInServer.Reply.json(content(page));
    }

    private static StandInServer.Reply multilang(StandInData data, StandInServer.Request r) {
        List<Map<String, String>> out = new ArrayList<>();
        String ids = r.param("refid_lang") == null ? "" : r.param("refid_lang");
        for (String one : ids.split("[|,]")) {
            String[] p = one.split("_");
            if (p.length < 2) continue;
            for (Map<String, String> a : articles(data, kindOf(p[0]), p[1])) {
                if (a.get("refid").equals(p[0])) out.add(a);
            }
        }
        return StandInServer.Reply.json(content(out));
    }

    private static StandInServer.Reply detail(StandInData data, StandInServer.Request r) {
        String id = r.param("refId") != null ? r.param("refId") : r.param("refid");
        for (Map<String, String> a : articles(data, kindOf(id), r.param("lang"))) {
            if (a.get("refid").equals(id)) {
                StandInData.Stock s = data.stocks.get(a.get("code"));
                Map<String, String> d = new LinkedHashMap<>(a);
                d.put("content", "<p>" + a.get("headline") + ". Previous close " + s.prevClose + ", high " + s.high
                        + ", low " + s.low + ", volume " + s.volume + ".</p>");
                return StandInServer.Reply.json(object(d));
            }
        }
        return StandInServer.Reply.json("{}");
    }

    /** The kind of article an id belongs to (see {@link #KINDS}). */
    private static String kindOf(String refid) {
        int kind = parseInt(refid, 0) / 100000 - 1;
        return kind >= 0 && kind < KINDS.size() ? KINDS.get(kind) : "REALTIME";
    }

    private static StandInServer.Reply featureDetail(StandInData data, StandInServer.Request r) {
        for (Map<String, String> f : featureItems(data, null)) {
            if (f.get("newsid").equals(r.param("newsid"))) {
                Map<String, String> d = new LinkedHashMap<>(f);
                d.put("content", "<p>" + f.get("hl") + "</p>");
                return StandInServer.Reply.json(object(d));
            }
        }
        return StandInServer.Reply.json("{}");
    }

    private static List<Map<String, String>> featureItems(StandInData data, String alias) {
        List<Map<String, String>> out = new ArrayList<>();
        long now = System.currentTimeMillis();
        int i = 0;
        for (StandInData.Stock s : data.stocks.values()) {
            String topic = s.market.equals("US") ? "us" : "hk";
            if (alias != null && !alias.equals(topic)) { i++; continue; }
            Map<String, String> f = new LinkedHashMap<>();
            f.put("newsid", String.valueOf(500 + i));
            f.put("hl", "Feature: " + s.nameEn + " at " + s.last);
            f.put("timestamp", fmt("dd/MM/yyyy HH:mm", now - i * 3_600_000L));
            f.put("cattitle", topic.equals("us") ? "US Markets" : "HK Markets");
            f.put("images", "");
            out.add(f);
            i++;
        }
        return out;
    }

    private static StandInServer.Reply features(StandInData data, StandInServer.Request r) {
        String type = r.param("type") == null ? "" : r.param("type");
        if (type.equals("topic_menu")) {
            return StandInServer.Reply.json("{\"topic_menu\":[{\"name\":\"HK Markets\",\"alias\":\"hk\"},{\"name\":\"US Markets\",\"alias\":\"us\"}]}");
        }
        List<Map<String, String>> items = featureItems(data, type.equals("topic_catlist") ? r.param("alias") : null);
        int limit = parseInt(r.param("limit"), items.size());
        return StandInServer.Reply.json(content(items.subList(0, Math.min(limit, items.size()))));
    }

    private static StandInServer.Reply authors() {
        String one = "[{\"author\":\"Example Analyst\",\"title\":\"Market view\",\"image\":\"\",\"date\":\"\",\"type\":\"Analysts\",\"shareurl\":\"http://content.example/news/share.php?newsid=%@\"}]";
        return StandInServer.Reply.json("{\"tc\":" + one + ",\"sc\":" + one + "}");
    }

    /** News pushes: one per instrument whose move passes 1%, typed 105 (news). */
    private static StandInServer.Reply pushes(StandInData data, StandInServer.Request r) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> a : articles(data, "REALTIME", r.param("lang"))) {
            StandInData.Stock s = data.stocks.get(a.get("code"));
            if (Math.abs(s.changePercent()) < 1) continue;
            Map<String, String> m = new LinkedHashMap<>();
            m.put("lang", a.get("language"));
            m.put("date", a.get("newsdate"));
            m.put("refid", a.get("refid"));
            m.put("msg", a.get("headline"));
            m.put("msgid", a.get("oldnewsid"));
            m.put("typeid", "105");
            out.add(m);
        }
        return StandInServer.Reply.json(content(out));
    }

    // ---------------------------------------------------------------- alerts

    private static synchronized StandInServer.Reply searchAlerts(StandInData data, StandInServer.Request r) {
        String uid = r.param("uid");
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> a : alerts.values()) {
            if (uid != null && !uid.equals(a.get("uid"))) continue;
            checkTrigger(data, a);
            out.add(a);
        }
        // The alert server answers -1 when the user has no alerts (AlertManager: monitorCount 0, no data).
        return StandInServer.Reply.json(out.isEmpty() ? "{\"resultCode\":\"-1\"}" : "{\"resultCode\":\"0\",\"list\":" + array(out) + "}");
    }

    /** A monitored alert ("U") triggers ("SS") once the stand-in quote meets its condition. */
    static void checkTrigger(StandInData data, Map<String, String> a) {
        if (!"U".equals(a.get("status"))) return;
        String code = a.get("stock");
        StandInData.Stock s = data.stocks.get(code);
        if (s == null && code.matches("\\d+")) s = data.stocks.get(String.format("%05d", Integer.parseInt(code)));
        if (s == null) return;
        double v = parseDouble(a.get("value"));
        double now;
        boolean hit;
        switch (a.get("alerttype")) {
            case "52": now = s.last; hit = now >= v; break;                       // ask rises to value
            case "53": now = s.last; hit = now <= v; break;                       // bid falls to value
            case "36": now = s.changePercent(); hit = Math.abs(now) >= v; break;  // change % beyond value
            case "40": now = s.change(); hit = Math.abs(now) >= v; break;         // change beyond value
            case "38": now = s.volume; hit = now >= v; break;                     // volume reaches value
            default: return;
        }
        if (hit) {
            a.put("status", "SS");
            a.put("triggerTime", String.valueOf(System.currentTimeMillis()));
            a.put("triggerValue", String.valueOf(now));
        }
    }

    /**
     * AddAlertServlet: alerttype and value are comma lists of equal length (PriceEditPopup sends
     * "53,38," / "10,5000,"), one alert each on the code; -3 when the user's monitored alerts would
     * pass ALERT_LIMIT, -1 when the lists are missing or differ in length.
     */
    private static synchronized StandInServer.Reply addAlert(StandInServer.Request r) {
        String uid = r.param("uid");
        List<String> types = new ArrayList<>(), values = new ArrayList<>();
        for (String t : (r.param("alerttype") == null ? "" : r.param("alerttype")).split(",")) if (!t.isEmpty()) types.add(t);
        for (String v : (r.param("value") == null ? "" : r.param("value")).split(",")) if (!v.isEmpty()) values.add(v);
        if (r.param("code") == null || types.isEmpty() || types.size() != values.size()) {
            return StandInServer.Reply.json("{\"resultCode\":\"-1\"}");
        }
        int monitored = 0;
        for (Map<String, String> a : alerts.values()) {
            if (uid != null && uid.equals(a.get("uid")) && "U".equals(a.get("status"))) monitored++;
        }
        if (monitored + types.size() > ALERT_LIMIT) return StandInServer.Reply.json("{\"resultCode\":\"-3\"}");
        for (int i = 0; i < types.size(); i++) {
            Map<String, String> a = new LinkedHashMap<>();
            String aid = String.valueOf(nextAid.getAndIncrement());
            a.put("aid", aid);
            a.put("uid", uid);
            a.put("pid", r.param("pid"));
            a.put("stock", r.param("code"));
            a.put("alerttype", types.get(i));
            a.put("value", values.get(i));
            a.put("status", "U");
            a.put("time", String.valueOf(System.currentTimeMillis()));
            alerts.put(aid, a);
        }
        return StandInServer.Reply.json("{\"resultCode\":\"0\"}");
    }

    private static synchronized StandInServer.Reply modifyAlert(StandInServer.Request r) {
        Map<String, String> a = alerts.get(r.param("aid"));
        if (a == null || !"U".equals(a.get("status"))) return StandInServer.Reply.json("{\"resultCode\":\"-1\"}");
        if (r.param("alerttype") != null) a.put("alerttype", r.param("alerttype"));
        if (r.param("value") != null) a.put("value", r.param("value"));
        if (r.param("code") != null) a.put("stock", r.param("code"));
        a.put("time", String.valueOf(System.currentTimeMillis()));
        return StandInServer.Reply.json("{\"resultCode\":\"0\"}");
    }

    private static synchronized StandInServer.Reply deleteAlert(StandInServer.Request r) {
        return StandInServer.Reply.json(alerts.remove(r.param("aid")) != null ? "{\"resultCode\":\"0\"}" : "{\"resultCode\":\"-1\"}");
    }

    // ---------------------------------------------------------------- push registration

    /**
     * MobileInfoServlet: registers the device (token) with its uid, language and product, and
     * switches each messageTypeID to the matching status ("on"/"off", comma lists of equal length).
     */
    private static synchronized StandInServer.Reply registerDevice(StandInServer.Request r) {
        String token = r.param("token");
        if (token == null || token.isEmpty()) return StandInServer.Reply.json("{\"resultCode\":\"-1\"}");
        String[] types = r.param("messageTypeID") == null ? new String[0] : r.param("messageTypeID").split(",");
        String[] states = r.param("status") == null ? new String[0] : r.param("status").split(",");
        if (types.length != states.length) return StandInServer.Reply.json("{\"resultCode\":\"-1\"}");
        Map<String, String> d = devices.computeIfAbsent(token, k -> new LinkedHashMap<>());
        for (String k : new String[] {"uid", "lang", "product", "clientChannel"}) {
            if (r.param(k) != null) d.put(k, r.param(k));
        }
        for (int i = 0; i < types.length; i++) d.put("type." + types[i], states[i]);
        return StandInServer.Reply.json("{\"resultCode\":\"0\"}");
    }

    /** DeleteDeviceServlet?token=: forgets the device; -1 when it was not registered. */
    private static synchronized StandInServer.Reply deleteDevice(StandInServer.Request r) {
        String token = r.param("token");
        return StandInServer.Reply.json(token != null && devices.remove(token) != null ? "{\"resultCode\":\"0\"}" : "{\"resultCode\":\"-1\"}");
    }

    /** ChangePriceAlertServlet?token=: records the (encoded) uid/push-id pairing; -2 when it was already recorded. */
    private static synchronized StandInServer.Reply changePriceAlert(StandInServer.Request r) {
        String token = r.param("token");
        if (token == null || token.isEmpty()) return StandInServer.Reply.json("{\"resultCode\":\"-1\"}");
        boolean known = pidUpdates.contains(token);
        pidUpdates.add(token);
        return StandInServer.Reply.json(known ? "{\"resultCode\":\"-2\"}" : "{\"resultCode\":\"0\"}");
    }

    // ---------------------------------------------------------------- JSON helpers

    static String content(List<Map<String, String>> items) {
        return "{\"content\":" + array(items) + "}";
    }

    static String array(List<Map<String, String>> items) {
        StringBuilder sb = new StringBuilder("[");
        for (Iterator<Map<String, String>> it = items.iterator(); it.hasNext(); ) {
            sb.append(object(it.next()));
            if (it.hasNext()) sb.append(',');
        }
        return sb.append(']').toString();
    }

    /** Values that are already JSON arrays ("[...]") are written as they are. */
    static String object(Map<String, String> m) {
        StringBuilder sb = new StringBuilder("{");
        for (Iterator<Map.Entry<String, String>> it = m.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<String, String> e = it.next();
            sb.append(quote(e.getKey())).append(':');
            String v = e.getValue();
            sb.append(v != null && v.startsWith("[") ? v : quote(v));
            if (it.hasNext()) sb.append(',');
        }
        return sb.append('}').toString();
    }

    static String quote(String s) {
        if (s == null) return "null";
        StringBuilder sb = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') sb.append('\\').append(c);
            else if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
            else sb.append(c);
        }
        return sb.append('"').toString();
    }

    static String fmt(String pattern, long time) {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(time));
    }

    static int parseInt(String s, int dflt) {
        try {
            return Integer.parseInt(s);
        } catch (Exception e) {
            return dflt;
        }
    }

    static double parseDouble(String s) {
        try {
            return Double.parseDouble(s);
        } catch (Exception e) {
            return Double.NaN;
        }
    }
}
