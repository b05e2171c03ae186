package stubs.server;

import java.util.Locale;

/**
 * Stand-in endpoint of the market-data model: the stock autocomplete of app.market.BrokerAutoFormatter,
 * content.example/content/trade/autocomplete.php?lang=TC|SC&exchange=HK|US|AS2&q=. The reply is a JSON array of the
 * {@link StandInData} stocks of that exchange (HK and the A-shares for HK, the search's "HK/A Shares" tab; US; SH and
 * SZ for AS2) whose code starts with q or whose English or Chinese name contains it (case-insensitive), at most 20, as
 * {code, mscode (US), namech, nameen}; HK codes without leading zeros, the real code the app pads for display
 * (PortfolioKeypadDialog, StringUtil.formatCodeByRealCode).
 */
public final class AutocompleteEndpoints {

    private static final int MAX_RESULTS = 20;

    private AutocompleteEndpoints() {
    }

    public static void register(StandInServer server) {
        StandInData data = server.data;
        server.route("content.example", "/content/trade/autocomplete.php", r -> autocomplete(data, r.param("exchange"), r.param("q")));
    }

    static StandInServer.Reply autocomplete(StandInData data, String exchange, String query) {
        String ex = exchange == null ? "HK" : exchange;
        String q = query == null ? "" : query.trim().toUpperCase(Locale.US);
        StringBuilder sb = new StringBuilder("[");
        int n = 0;
        for (StandInData.Stock s : data.stocks.values()) {
            if ("INDEX".equals(s.type) || "FUTURE".equals(s.type)) continue;
            boolean aShare = "SH".equals(s.market) || "SZ".equals(s.market);
            boolean market = ex.startsWith("US") ? "US".equals(s.market) : ex.equals("AS2") ? aShare : "HK".equals(s.market) || aShare;
            if (!market) continue;
            String code = s.code;
            boolean match = q.isEmpty() || code.startsWith(q) || stripZeros(code).startsWith(stripZeros(q))
                    || s.nameEn.toUpperCase(Locale.US).contains(q) || s.nameZh.contains(query == null ? "" : query.trim());
            if (!match) continue;
            if (n++ >= MAX_RESULTS) break;
            if (sb.length() > 1) sb.append(',');
            String shown = "SH".equals(s.market) || "SZ".equals(s.market) ? s.market + "." + code : "HK".equals(s.market) ? stripZeros(code) : code;
            sb.append("{\"code\":\"").append(shown).append("\",\"mscode\":\"").append(ex.startsWith("US") ? "US." + code : shown)
                    .append("\",\"namech\":\"").append(s.nameZh).append("\",\"nameen\":\"").append(s.nameEn).append("\"}");
        }
        return StandInServer.Reply.json(sb.append(']').toString());
    }

    private static String stripZeros(String s) {
        String t = s.replaceFirst("^0+", "");
        return t.isEmpty() ? s : t;
    }
}
