package stubs.server;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in endpoints of the chart server (charts and futures records): chart.example
 * /HttpServer/ChartServer/servlet/StockChartServlet, IndexChartServlet and /HttpServer/TransServer/servlet/FutServlet.
 * <p>
 * A chart request names code, minType (1/3/5/15/30/60 minutes; 100-107 day/week/month/year, with the index
 * codes 103-105), limit, col and dataType. The reply is one CSV line per bar, oldest first: epoch millis then the
 * columns col asks for ("CLOSE" gives time,close; otherwise time,open,high,low,close,volume). Bars are computed
 * from the instrument's {@link StandInData} quote: the intraday bars of today's session (09:30-16:00, futures
 * 09:15-16:30) run from the open through the day's high and low to the last price and share the day's volume; the
 * day/week/month bars walk back from the previous close, the newest one being today's open/high/low/last.
 * <p>
 * A futures-record request (FutServlet with intervalsScreen=1) gets 15-minute rows of time,open,high,low,last,
 * volume,turnover,premium (the premium against the future's index).
 * <p>
 * Futures codes ("HSI.202612", "HHI.202612") take the HSI futures quote (HSIF) for HSI and MHI and the index plus a
 * fixed basis for the others; stock and index codes ("SH.600519", "HSIS.HSI", "HSIS.CEI") take their own quote.
 */
public final class ChartEndpoints {

    private static final ZoneId HK = ZoneId.of("Asia/Hong_Kong");

    private ChartEndpoints() {
    }

    public static void register(StandInServer server) {
        StandInData data = server.data;
        server.route("chart.example", "/HttpServer/ChartServer/servlet/StockChartServlet", r -> chart(data, r, false));
        server.route("chart.example", "/HttpServer/ChartServer/servlet/IndexChartServlet", r -> chart(data, r, false));
        server.route("chart.example", "/HttpServer/TransServer/servlet/FutServlet", r -> "1".equals(r.param("intervalsScreen"))
                ? records(data, r) : chart(data, r, true));
    }

    /** Open, high, low, last, previous close and volume of a code; null when the data set has none. */
    static double[] quote(StandInData data, String code, boolean future) {
        if (code == null) return null;
        String c = code.trim();
        // the data set's stocks and indexes first ("SH.600519", "HSIS.CEI", "US.AAPL"), then futures contracts
        StandInData.Stock s = MarketTabEndpoints.find(data, c);
        // the index chart's codes come without "HSIS." (ChartCommand.exchangeIndexCode: HSIS.CEI -> CEI)
        if (s == null) s = MarketTabEndpoints.find(data, c.startsWith("HSIS.") ? c.substring(5) : "HSIS." + c);
        if (s == null && (future || c.matches("[A-Z]{3}\\.20\\d{4}"))) {
            String prefix = c.contains(".") ? c.substring(0, c.indexOf('.')) : c;
            if (prefix.equals("HSI") || prefix.equals("MHI")) {
                s = data.stocks.get("HSIF");
            } else {
                StandInData.Stock index = data.stocks.get(prefix.equals("HHI") || prefix.equals("MCH") ? "HSCEI" : "HSI");
                if (index == null) return null;
                double basis = 12;
                return new double[]{index.open + basis, index.high + basis, index.low + basis, index.last + basis,
                        index.prevClose + basis, Math.max(1, index.volume / 10 + 50_000)};
            }
        }
        if (s == null) return null;
        return new double[]{s.open, s.high, s.low, s.last, s.prevClose, s.volume};
    }

    static StandInServer.Reply chart(StandInData data, StandInServer.Request r, boolean future) {
        if ("VOL".equalsIgnoreCase(r.param("col"))) return volumes(data, r, future);
        double[] q = quote(data, r.param("code"), future);
        if (q == null) return StandInServer.Reply.text("");
        int minType = MarketTabEndpoints.parseInt(r.param("minType"), 5);
        int limit = Math.max(1, MarketTabEndpoints.parseInt(r.param("limit"), 200));
        boolean closeOnly = "CLOSE".equalsIgnoreCase(r.param("col"));
        List<double[]> bars = minType >= 100 ? history(q, minType, limit) : intraday(q, minType, future);
        StringBuilder sb = new StringBuilder();
        int from = Math.max(0, bars.size() - limit);
        for (int i = from; i < bars.size(); i++) {
            double[] b = bars.get(i);
            sb.append((long) b[0]).append(',');
            if (closeOnly) {
                sb.append(MarketTabEndpoints.num(b[4]));
            } else {
                sb.append(MarketTabEndpoints.num(b[1])).append(',').append(MarketTabEndpoints.num(b[2])).append(',')
                        .append(MarketTabEndpoints.num(b[3])).append(',').append(MarketTabEndpoints.num(b[4])).append(',').append((long) b[5]);
            }
            sb.append('\n');
        }
        return StandInServer.Reply.text(sb.toString());
    }

    /**
     * col=VOL: "time,volume" per bar, whole numbers (ChartDataHelper.createChartDataForVol). A Stock Connect quota
     * balance code ("HSIS.SDQ", "CSI.HDQ": the balance counter of MarketTabEndpoints with that suffix) gives the balance through
     * today's session, from the daily limit to the balance now; any other code its bars' volume.
     */
    static StandInServer.Reply volumes(StandInData data, StandInServer.Request r, boolean future) {
        String code = r.param("code") == null ? "" : r.param("code");
        String suffix = code.substring(code.indexOf('.') + 1);
        Long balance = null, limit = null;
        for (java.util.Map.Entry<String, Long> e : MarketTabEndpoints.QUOTA.entrySet()) {
            if (suffix.endsWith("DQ") && e.getKey().endsWith("." + suffix)) balance = e.getValue();
            if (suffix.endsWith("DQ") && e.getKey().endsWith("." + suffix.charAt(0) + "DL")) limit = e.getValue();
        }
        double[] q = balance != null && limit != null ? new double[]{0, 0, 0, 0, 0, 0} : quote(data, code, future);
        if (q == null) return StandInServer.Reply.text("");
        int minType = MarketTabEndpoints.parseInt(r.param("minType"), 5);
        int limitRows = Math.max(1, MarketTabEndpoints.parseInt(r.param("limit"), 200));
        List<double[]> bars = minType >= 100 ? history(q, minType, limitRows) : intraday(q, minType, future);
        StringBuilder sb = new StringBuilder();
        for (int i = Math.max(0, bars.size() - limitRows); i < bars.size(); i++) {
            long volume = balance != null && limit != null ? Math.round(limit - (limit - balance) * (i + 1.0) / bars.size()) : (long) bars.get(i)[5];
            sb.append((long) bars.get(i)[0]).append(',').append(volume).append('\n');
        }
        return StandInServer.Reply.text(sb.toString());
    }

    /**
     * Today's session in minType-minute bars {time, open, high, low, close, volume}: the close runs from the open to
     * the last price, touching the day's high a third of the way and its low two thirds of the way.
     */
    static List<double[]> intraday(double[] q, int minType, boolean future) {
        LocalDate today = LocalDate.now(HK);
        int start = future ? 9 * 60 + 15 : 9 * 60 + 30, end = future ? 16 * 60 + 30 : 16 * 60;
        int step = Math.max(1, minType);
        int n = Math.max(1, (end - start) / step);
        List<double[]> out = new ArrayList<>();
        double prev = q[0];
        for (int k = 1; k <= n; k++) {
            double t = (double) k / n;
            double close;
            if (t <= 1 / 3.0) close = q[0] + (q[1] - q[0]) * t * 3;
            else if (t <= 2 / 3.0) close = q[1] + (q[2] - q[1]) * (t - 1 / 3.0) * 3;
            else close = q[2] + (q[3] - q[2]) * (t - 2 / 3.0) * 3;
            close = Math.round(close * 1000) / 1000.0;
            int minute = start + k * step;
            long time = LocalDateTime.of(today, java.time.LocalTime.of(minute / 60 % 24, minute % 60)).atZone(HK).toInstant().toEpochMilli();
            out.add(new double[]{time, prev, Math.max(prev, close), Math.min(prev, close), close, Math.floor(q[5] / n)});
            prev = close;
        }
        return out;
    }

    /**
     * Day (100/103), week (101/104), month (102/105) or year bars back from today, oldest first. Each earlier close
     * moves from the one after it by a fixed wave of up to 1.5 %, so the series ends at today's last price.
     */
    static List<double[]> history(double[] q, int minType, int limit) {
        int kind = minType % 100 % 3; // 0 day, 1 week, 2 month (103-105 are the index codes of the same)
        if (minType == 106 || minType == 107) kind = 3;
        LocalDate day = LocalDate.now(HK);
        List<double[]> out = new ArrayList<>();
        double close = q[3];
        for (int i = 0; i < limit; i++) {
            double open = i == 0 ? q[0] : close * (1 - 0.004 * Math.cos(i));
            double high = i == 0 ? q[1] : Math.max(open, close) * 1.006;
            double low = i == 0 ? q[2] : Math.min(open, close) * 0.994;
            long time = day.atStartOfDay(HK).toInstant().toEpochMilli();
            out.add(0, new double[]{time, round(open), round(high), round(low), round(close), Math.floor(q[5] * (0.8 + 0.4 * Math.abs(Math.sin(i))))});
            close = i == 0 ? q[4] : close * (1 + 0.015 * Math.sin(i * 1.3));
            day = kind == 0 ? day.minusDays(day.getDayOfWeek().getValue() == 1 ? 3 : 1)
                    : kind == 1 ? day.minusWeeks(1) : kind == 2 ? day.minusMonths(1) : day.minusYears(1);
        }
        return out;
    }

    /** The highest high and lowest low of the day bars (history) dated within span of today, today's included: the 1-month and 52-week ranges. */
    static double[] range(double[] q, java.time.Period span) {
        long from = LocalDate.now(HK).minus(span).atStartOfDay(HK).toInstant().toEpochMilli();
        double[] r = {q[1], q[2]};
        for (double[] b : history(q, 100, 270)) if (b[0] > from) { r[0] = Math.max(r[0], b[2]); r[1] = Math.min(r[1], b[3]); }
        return r;
    }

    /** Futures records: today's 15-minute bars with turnover and the premium against the index. */
    static StandInServer.Reply records(StandInData data, StandInServer.Request r) {
        String code = r.param("code");
        double[] q = quote(data, code, true);
        if (q == null) return StandInServer.Reply.text("");
        String prefix = code.contains(".") ? code.substring(0, code.indexOf('.')) : code;
        StandInData.Stock index = data.stocks.get(prefix.equals("HHI") || prefix.equals("MCH") ? "HSCEI" : "HSI");
        double[] idx = index == null ? null : new double[]{index.open, index.high, index.low, index.last, index.prevClose, 0};
        List<double[]> bars = intraday(q, 15, true);
        List<double[]> idxBars = idx == null ? null : intraday(idx, 15, true);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bars.size(); i++) {
            double[] b = bars.get(i);
            double prem = idxBars == null ? 0 : b[4] - idxBars.get(i)[4];
            sb.append(String.format(Locale.US, "%d,%s,%s,%s,%s,%d,%d,%s%n", (long) b[0], MarketTabEndpoints.num(b[1]), MarketTabEndpoints.num(b[2]),
                    MarketTabEndpoints.num(b[3]), MarketTabEndpoints.num(b[4]), (long) b[5], (long) (b[5] * b[4] * 50), MarketTabEndpoints.num(Math.round(prem * 100) / 100.0)));
        }
        return StandInServer.Reply.text(sb.toString());
    }

    private static double round(double d) {
        return Math.round(d * 1000) / 1000.0;
    }
}
