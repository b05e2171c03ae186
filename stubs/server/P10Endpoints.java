package stubs.server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in endpoints of the market lists and warrants (P10): the CBBC outstanding distribution of an underlying
 * (cbbcOutstandingDistribution.php / indexCbbcOutstandingDistribution.php, field 482 "strike:type|outstanding|
 * equivalent shares|percent|quantity$..."), the capital-flow history (chart.example MoneyFlowServlet: one line per
 * day, newest first: time, AM/PM buy, AM/PM sell, net flow, block AM/PM buy, block AM/PM sell, block net, turnover),
 * the whole-day trade summary (mkt_WholeDayTrans.php), the capital-flow title quotes (capitalFlowTitle.php) and the
 * short-selling page of the market analysis WebView (www.quotes.example/apps/shortsell/index.html).
 * Everything is computed from {@link StandInData}: the warrants/CBBC of an underlying and the turnover of its stocks.
 */
public final class P10Endpoints {

    private P10Endpoints() {
    }

    public static void register(StandInServer server) {
        StandInData data = server.data;
        for (String content : new String[] {"content", "content_dl"}) {
            for (String arg : new String[] {"trade", "partner"}) {
                String base = "/" + content + "/" + arg + "/";
                server.route("market-data.example", base + "cbbcOutstandingDistribution.php", r -> distribution(data, r.param("code")));
                server.route("market-data.example", base + "indexCbbcOutstandingDistribution.php", r -> distribution(data, r.param("code")));
                server.route("market-data.example", base + "mkt_WholeDayTrans.php", r -> P09Endpoints.quoteReply(data, "mkt_WholeDayTrans", r.param("code")));
                server.route("market-data.example", base + "capitalFlowTitle.php", r -> P09Endpoints.quoteReply(data, "capitalFlowTitle", r.param("code")));
            }
        }
        server.route("chart.example", "/HttpServer/TransServer/servlet/MoneyFlowServlet", r -> moneyFlow(data, r));
        server.route("www.quotes.example", "/apps/shortsell/index.html", r -> shortSellPage(data));
    }

    /** The CBBC of an underlying: an HK stock code is its own underlying; any index code takes the HSI CBBC. */
    static List<StandInData.Stock> derivatives(StandInData data, String underlying) {
        List<StandInData.Stock> out = new ArrayList<>();
        for (StandInData.Stock s : data.stocks.values()) {
            if (!"CBBC".equals(s.type) && !"WARRANT".equals(s.type)) continue;
            boolean onIndex = s.nameEn.startsWith("HSI");
            StandInData.Stock u = P09Endpoints.find(data, underlying);
            boolean sameStock = u != null && s.nameEn.startsWith(u.nameEn.split(" ")[0]);
            if ((underlying.matches("\\d+") && sameStock) || (!underlying.matches("\\d+") && onIndex)) out.add(s);
        }
        return out;
    }

    static StandInServer.Reply distribution(StandInData data, String codeParam) {
        StringBuilder sb = new StringBuilder(P09Endpoints.timeLines()).append("1,2,3,4,34,36,40,49,482\n");
        if (codeParam == null) return StandInServer.Reply.text(sb.toString());
        for (String code : codeParam.split(",")) {
            Map<String, String> row = P09Endpoints.fields(data, code.trim());
            if (row == null) continue;
            double spot = P09Endpoints.parseDouble(row.get("34"));
            StringBuilder dist = new StringBuilder();
            int i = 0;
            for (StandInData.Stock d : derivatives(data, code.trim())) {
                boolean bear = d.nameEn.contains("BEAR");
                double strike = Math.round(spot * (bear ? 1.03 + 0.02 * i : 0.97 - 0.02 * i) * 100) / 100.0;
                long outstanding = d.volume / 2;
                double equivalent = outstanding / 10_000.0;
                if (dist.length() > 0) dist.append('$');
                dist.append(strike).append(':').append(bear ? "BEAR" : "BULL").append('|').append(outstanding).append('|')
                        .append(equivalent).append('|').append(50).append('|').append(d.volume);
                i++;
            }
            sb.append(String.join(",", row.get("1"), P09Endpoints.csv(row.getOrDefault("2", "")), P09Endpoints.csv(row.getOrDefault("3", "")),
                    P09Endpoints.csv(row.getOrDefault("4", "")), row.getOrDefault("34", ""), row.getOrDefault("36", ""),
                    row.getOrDefault("40", ""), row.getOrDefault("49", ""), dist.toString())).append('\n');
        }
        return StandInServer.Reply.text(sb.toString());
    }

    /**
     * MoneyFlowServlet?code=&minType=100&limit=n: daily capital flow of a stock (or, for an index code, of all HK
     * stocks), newest first. Buy and sell split the day's turnover by the sign of the price change.
     */
    static StandInServer.Reply moneyFlow(StandInData data, StandInServer.Request r) {
        String code = r.param("code") == null ? "" : r.param("code");
        int limit = P09Endpoints.parseInt(r.param("limit"), 20);
        double turnover = 0, change = 0;
        for (StandInData.Stock s : data.stocks.values()) {
            boolean take = code.matches("\\d+") ? s.code.equals(code) : "HK".equals(s.market) && "STOCK".equals(s.type);
            if (take) {
                turnover += s.turnover();
                change += s.changePercent();
            }
        }
        long day = 86_400_000L, today = System.currentTimeMillis() / day * day;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < limit; i++) {
            double t = turnover * (1 + ((i * 5) % 9 - 4) / 20.0);
            double buyShare = 0.5 + Math.max(-0.2, Math.min(0.2, (change - i % 3 + 1) / 100.0));
            double buy = t * buyShare, sell = t - buy;
            double blockBuy = buy * 0.3, blockSell = sell * 0.3;
            List<String> cells = new ArrayList<>();
            cells.add(String.valueOf(today - day * i));
            for (double v : new double[] {buy * 0.45, buy * 0.55, sell * 0.45, sell * 0.55, buy - sell,
                    blockBuy * 0.45, blockBuy * 0.55, blockSell * 0.45, blockSell * 0.55, blockBuy - blockSell, t}) {
                cells.add(String.valueOf(Math.round(v)));
            }
            sb.append(String.join(",", cells)).append('\n');
        }
        return StandInServer.Reply.text(sb.toString());
    }

    /** The short-selling page: HK stocks by short-sell turnover (field 78 of the quote rows), with its share of the turnover. */
    static StandInServer.Reply shortSellPage(StandInData data) {
        List<Map<String, String>> rows = new ArrayList<>();
        for (StandInData.Stock s : data.stocks.values()) {
            if ("HK".equals(s.market) && "STOCK".equals(s.type)) rows.add(P09Endpoints.fields(data, s.code));
        }
        rows.sort((a, b) -> Double.compare(P09Endpoints.parseDouble(b.get("78")), P09Endpoints.parseDouble(a.get("78"))));
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Short Selling</title></head><body><table>");
        for (Map<String, String> row : rows) {
            double shortSell = P09Endpoints.parseDouble(row.get("78")), turnover = P09Endpoints.parseDouble(row.get("37"));
            html.append("<tr><td>").append(row.get("1")).append("</td><td>").append(row.get("4")).append("</td><td>")
                    .append(row.get("78")).append("</td><td>").append(P09Endpoints.num(Math.round(shortSell / turnover * 10000) / 100.0))
                    .append("%</td></tr>");
        }
        return StandInServer.Reply.html(html.append("</table></body></html>").toString());
    }
}
