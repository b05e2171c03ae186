package stubs.server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the servers of the core and shell, not the real servers:
 * <ul>
 * <li>BMP quote login: GET http://market-data.example/bmp/login.php?uid&amp;pwd -&gt; JSON {valid:"Y"|"N", token}; the
 * anonymous delayed-quote account is the one the app is built with ({@link #BMP_USER}).</li>
 * <li>The "108" code tables: GET .../content/{partner|trade}/commonList.php?code=a,b (HK/A-share) and
 * usquote.example/uscontent/{partner|trade}/commonList.php?code=87 (US). Reply: two time lines, the header "1,108",
 * one CSV row per table: code and its text. Tables 17/65/75/87 are the trading days (epoch ms joined by "|": the 4
 * trading days before today, today, the 5 after); 8, 9, 19, 18, 60, 70, 81 are computed from {@link StandInData}, 5 (brokers) is StockQuoteEndpoints' broker list; a table
 * the data set has nothing for is sent empty. 108selector.php sends every HK table in "content" groups ended by
 * "*****"; indexJson.php the index catalogue; msIbCode.php the US code map (JSON).</li>
 * <li>UMS: iq.example/UMS/VerifyCompany?company= -&gt; {status, mobile} ("T" = terminated, {@link #terminated});
 * VerifySession -&gt; {status:"Y"|"N"} from the CamsLogin sessions of UnifiedLoginEndpoints; Quote -&gt; the real-time quote count left
 * (and the quote fields of the code asked, as StockQuoteEndpoints' quote pages send them);
 * SSIP -&gt; "&lt;stand-in address&gt;:{@link #SS_PORT}"; SSIPUS -&gt; the second loopback address (US feed on 443).</li>
 * <li>Gateway version check: gateway.example/gateway/checkVersion, body "platform|version|fcmToken" -&gt;
 * returnCode RTN00000 (current), RTN00006 (update offered), RTN00005 (below {@link #minVersion}), RTN00009 (platform
 * not supported).</li>
 * <li>The streaming (SS) TCP feed on {@link #SS_PORT} (HK/CN) and 443 (US), the protocol of tcp.ConnectionController:
 * command lines LOGIN|uid|token, ADDQUOTE|icode|key|codes|fields, REMOVEQUOTE|codes|fields,
 * ADDSORT|reqID|seqNo|key|category|sortField|order|from|size|customFields|filters|customCodes,
 * REMOVESORT|reqID|seqNo|key, HB; pushed messages are line blocks ended by an empty line, header
 * "type,seqNo,listSize": H (line 1 = server time, epoch ms) every 15 s and on HB, S (line 1 = the sorted codes) and
 * Q (line 1 = field ids, then CSV rows, values from StockQuoteEndpoints.fields, else MarketTabEndpoints.fields, futures contracts
 * IpoFuturesEndpoints.fields, industries MarketListEndpoints.industryFields, 292 the futures market's status) on subscribe and every
 * {@link #PUSH_MS} ms.</li>
 * </ul>
 */
public final class CoreEndpoints {

    static final String BMP_USER = "YOUR_BMP_USER";
    static final String BMP_PASSWORD = "YOUR_BMP_PASSWORD";
    public static final int SS_PORT = 9100;
    public static final int SS_US_PORT = 443;
    static final long HEARTBEAT_MS = 15_000;
    static final long PUSH_MS = 5_000;
    static final ZoneId HK = ZoneId.of("Asia/Hong_Kong");
    static final ZoneId NY = ZoneId.of("America/New_York");

    /** Companies whose service is terminated (VerifyCompany answers "T"). */
    public static final Set<String> terminated = ConcurrentHashMap.newKeySet();
    /** Lowest app version the gateway still supports, and the current one. */
    public static volatile String minVersion = "5.0.0.0";
    public static volatile String latestVersion = "5.0.0.7";
    /** BMP tokens handed out. */
    static final Set<String> bmpTokens = ConcurrentHashMap.newKeySet();
    /** Real-time snapshot quotes left per user (UMS Quote). */
    static final Map<String, Integer> quoteCounts = new ConcurrentHashMap<>();
    static final int QUOTE_ALLOWANCE = 500;

    private CoreEndpoints() {
    }

    public static void register(StandInServer server) {
        StandInData data = server.data;
        server.route("market-data.example", "/bmp/login.php", CoreEndpoints::bmpLogin);
        for (String content : new String[] {"content", "content_dl"}) {
            for (String arg : new String[] {"partner", "trade"}) {
                server.route("market-data.example", "/" + content + "/" + arg + "/commonList.php", r -> commonList(data, r.param("code"), false));
                server.route("usquote.example", "/us" + content + "/" + arg + "/commonList.php", r -> commonList(data, r.param("code"), true));
            }
        }
        server.route("market-data.example", "/content/trade/108selector.php", r -> selector(data));
        server.route("market-data.example", "/content/trade/indexJson.php", r -> StandInServer.Reply.json(indexJson(data)));
        server.route("usquote.example", "/us/content/trade/msIbCode.php", r -> StandInServer.Reply.json(msIbCodes(data)));
        server.route("iq.example", "/UMS/VerifyCompany", CoreEndpoints::verifyCompany);
        server.route("iq.example", "/UMS/VerifySession", CoreEndpoints::verifySession);
        server.route("iq.example", "/UMS/Quote", r -> quoteCount(data, r));
        server.route("iq.example", "/UMS/SSIP", r -> StandInServer.Reply.text(StandInServer.ADDRESS + ":" + SS_PORT));
        server.route("iq.example", "/UMS/SSIPUS", r -> StandInServer.Reply.text(StandInServer.otherAddress()));
        server.route("gateway.example", "/gateway/checkVersion", CoreEndpoints::checkVersion);
        // Once per JVM, as the HTTP listener: another Robolectric sandbox's stand-in leaves the feeds to the first one.
        if (System.getProperty("standin.p01.listening") == null) {
            server.listenTcp(SS_PORT, socket -> new FeedSession(data, socket, false).run());
            // port 443 of the stand-in's own address serves HTTPS, so the US feed takes the second loopback address
            server.listenTcp(StandInServer.otherAddress(), SS_US_PORT, socket -> new FeedSession(data, socket, true).run());
            System.setProperty("standin.p01.listening", "true");
        }
    }

    // ---------------------------------------------------------------- BMP

    static StandInServer.Reply bmpLogin(StandInServer.Request r) {
        if (BMP_USER.equals(r.param("uid")) && BMP_PASSWORD.equals(r.param("pwd"))) {
            String token = UUID.randomUUID().toString().replace("-", "");
            bmpTokens.add(token);
            return StandInServer.Reply.json("{\"valid\":\"Y\",\"token\":\"" + token + "\"}");
        }
        return StandInServer.Reply.json("{\"valid\":\"N\",\"token\":\"\"}");
    }

    static StandInServer.Reply commonList(StandInData data, String codeParam, boolean us) {
        StringBuilder sb = new StringBuilder(MarketTabEndpoints.timeLines()).append("1,108\n");
        if (codeParam != null) {
            for (String code : codeParam.split(",")) {
                code = code.trim();
                if (code.isEmpty()) continue;
                sb.append(code).append(',').append(MarketTabEndpoints.csv(table(data, code, us))).append('\n');
            }
        }
        return StandInServer.Reply.text(sb.toString());
    }

    /** Every HK table, one "content" group each (CodeListLoader.requestHKAShareCodes). */
    static StandInServer.Reply selector(StandInData data) {
        StringBuilder sb = new StringBuilder();
        for (String code : new String[] {"4", "5", "7", "8", "9", "18", "19", "29", "37", "39", "40", "41", "43", "60", "70", "77", "78", "79", "81"}) {
            sb.append("content\n").append(MarketTabEndpoints.timeLines()).append("1,108\n")
                    .append(code).append(',').append(MarketTabEndpoints.csv(table(data, code, false))).append("\n*****\n");
        }
        return StandInServer.Reply.text(sb.toString());
    }

    /** The text of one 108 table. */
    static String table(StandInData data, String code, boolean us) {
        switch (code) {
            case "17":
            case "65":
            case "75":
                return tradingDays(HK);
            case "87":
                return us ? tradingDays(NY) : "";
            case "8": {
                // every HK security (stocks, indexes, ETFs, REITs ...), each followed by its warrants/CBBC with their kind;
                // HK codes as the app keys them, unpadded ("700")
                List<String> groups = new ArrayList<>();
                for (StandInData.Stock s : data.list("HK", null)) {
                    if ("WARRANT".equals(s.type) || "CBBC".equals(s.type) || "FUTURE".equals(s.type)) continue;
                    StringBuilder g = new StringBuilder(s.code.replaceFirst("^0+(?=\\d)", ""));
                    for (StandInData.Stock d : data.list("HK", null)) {
                        if (("WARRANT".equals(d.type) || "CBBC".equals(d.type)) && underlyingOf(data, d).equals(s.code)) {
                            g.append(',').append(d.code.replaceFirst("^0+(?=\\d)", "")).append(' ').append(MarketTabEndpoints.typeField(d));
                        }
                    }
                    groups.add(g.toString());
                }
                return String.join("|", groups);
            }
            case "5":
                return StockQuoteEndpoints.brokerTable();
            case "7":
                return StockQuoteEndpoints.spreadTable();
            case "19": {
                List<String> etfs = new ArrayList<>();
                for (StandInData.Stock s : data.list("HK", "ETF")) etfs.add(s.code);
                return String.join("|", etfs);
            }
            case "18":
                return "HK,STOCK,0930,1200,1300,1300,1600|HK,FUTURE,0915,1200,1300,1300,1630|SH,STOCK,0930,1130,1300,1300,1500"
                        + "|SZ,STOCK,0930,1130,1300,1300,1500|US,STOCK,0930,1600,1600,1600,1600";
            case "4": {
                // AH pairs: "H,A.code,SSE|..." (MarketDataStore.AhCodeFormatter), the A-share in the "A." form the app keys,
                // requests and shows it by (PremiumListAdapter, StockQuotePanel), the exchange of the A-share
                List<String> rows = new ArrayList<>();
                data.ahPairs.forEach((h, a) -> rows.add(h + ",A." + a + "," + ("SH".equals(data.stocks.get(a).market) ? "SSE" : "SZSE")));
                return String.join("|", rows);
            }
            case "40": {
                // dual counters: "hkd|name|rmb|name#..." (DtdcCodeFormatter reads fields 0 and 2)
                List<String> rows = new ArrayList<>();
                data.dualCounters.forEach((h, r) -> rows.add(h + "|" + data.stocks.get(h).nameEn + "|" + r + "|" + data.stocks.get(r).nameEn));
                return String.join("#", rows);
            }
            case "29": {
                // warrant issuers: "en,sc,tc&&..." (IssueSetFormatter); the English name is the value of field 231
                List<String> rows = new ArrayList<>();
                for (String issuer : new java.util.TreeSet<>(data.issuers.values())) rows.add(issuer + "," + issuer + "," + issuer);
                return String.join("&&", rows);
            }
            case "77":
                // HK industries: "code,tc,sc,en|..." (HkIndustryFormatter)
                return industryTable(data, "HK", false);
            case "90":
                // US industries: "code,en|..." (UsIndustryFormatter)
                return us ? industryTable(data, "US", true) : "";
            case "60":
                return aShares(data, "SH");
            case "70":
                return aShares(data, "SZ");
            case "43":
                return IpoFuturesEndpoints.table108(code) + chartScreen(data);
            case "9":
                // ADR and hot sectors, made by MarketListEndpoints
                return us ? "" : MarketListEndpoints.adrTable(data);
            case "81":
                return us ? "" : MarketListEndpoints.hotSectors(data);
            default:
                return IpoFuturesEndpoints.table108(code);
        }
    }

    /** The industries of a market (their members' market): "code,tc,sc,en" or, for US, "code,en", joined by "|". */
    static String industryTable(StandInData data, String market, boolean us) {
        List<String> rows = new ArrayList<>();
        for (String[] ind : data.industries) {
            StandInData.Stock first = data.stocks.get(ind[4].split(" ")[0]);
            if (first == null || !market.equals(first.market)) continue;
            rows.add(us ? ind[0] + "," + ind[1] : ind[0] + "," + ind[2] + "," + ind[3] + "," + ind[1]);
        }
        return String.join("|", rows);
    }

    /** The underlying of a warrant/CBBC: the HK stock or index whose English name starts its name. */
    static String underlyingOf(StandInData data, StandInData.Stock derivative) {
        String first = derivative.nameEn.split(" ")[0];
        for (StandInData.Stock s : data.list("HK", null)) {
            if (s == derivative || "WARRANT".equals(s.type) || "CBBC".equals(s.type)) continue;
            if (s.nameEn.startsWith(first) || s.code.equals(first)) return s.code;
        }
        return "";
    }

    static String aShares(StandInData data, String market) {
        List<String> rows = new ArrayList<>();
        for (StandInData.Stock s : data.list(market, "STOCK")) {
            rows.add(market + "." + s.code + ",A," + s.nameZh + "," + s.nameZh + "," + s.nameEn);
        }
        return String.join("|", rows);
    }

    /** Epoch ms (midnight of the market's day) of the 4 weekdays before today, today and the 5 after. */
    static String tradingDays(ZoneId zone) {
        LocalDate today = LocalDate.now(zone);
        while (isWeekend(today)) today = today.minusDays(1);
        List<LocalDate> days = new ArrayList<>();
        LocalDate d = today;
        for (int i = 0; i < 4; ) {
            d = d.minusDays(1);
            if (!isWeekend(d)) {
                days.add(0, d);
                i++;
            }
        }
        days.add(today);
        d = today;
        for (int i = 0; i < 5; ) {
            d = d.plusDays(1);
            if (!isWeekend(d)) {
                days.add(d);
                i++;
            }
        }
        List<String> out = new ArrayList<>();
        for (LocalDate day : days) out.add(String.valueOf(day.atStartOfDay(zone).toInstant().toEpochMilli()));
        return String.join("|", out);
    }

    static boolean isWeekend(LocalDate d) {
        return d.getDayOfWeek() == DayOfWeek.SATURDAY || d.getDayOfWeek() == DayOfWeek.SUNDAY;
    }

    /**
     * The index catalogue (MarketDataStore.IndexJsonFormatter): per language, local/china/global indexes; the local list
     * opens with the market turnover (HSIS.AOI, MarketTabEndpoints), the first row of the HK index list, which shows its turnover.
     */
    static String indexJson(StandInData data) {
        MarketTabEndpoints.addMarketOnly();
        StringBuilder sb = new StringBuilder("[{");
        String[] langs = {"tc", "sc", "eng"};
        String[][] regions = {{"local", "HK"}, {"china", "SH"}, {"global", "US"}};
        for (int l = 0; l < langs.length; l++) {
            if (l > 0) sb.append(',');
            sb.append('"').append(langs[l]).append("\":{");
            for (int g = 0; g < regions.length; g++) {
                if (g > 0) sb.append(',');
                sb.append('"').append(regions[g][0]).append("\":{\"items\":[");
                boolean first = true;
                List<StandInData.Stock> items = new ArrayList<>(data.list(regions[g][1], "INDEX"));
                if (g == 0) items.add(0, MarketTabEndpoints.EXTRA.get("HSIS.AOI"));
                for (StandInData.Stock s : items) {
                    if (!first) sb.append(',');
                    first = false;
                    String name = "eng".equals(langs[l]) ? s.nameEn : s.nameZh;
                    sb.append("{\"code\":\"").append(appCode(s.code)).append("\",\"name\":\"").append(name)
                            .append("\",\"longName\":\"").append(name).append("\",\"header\":\"").append(name)
                            .append("\",\"hasDetail\":\"Y\",\"realtime\":\"").append("US".equals(s.market) ? "N" : "Y").append("\"}");
                }
                sb.append("]}");
            }
            sb.append('}');
        }
        return sb.append("}]").toString();
    }

    /** An index under the code the app names it by (MarketTabEndpoints.ALIASES: HSCEI is HSIS.CEI), else its own. */
    static String appCode(String code) {
        for (Map.Entry<String, String> a : MarketTabEndpoints.ALIASES.entrySet()) if (a.getValue().equals(code)) return a.getKey();
        return code;
    }

    /**
     * The full-screen chart's screen of indexes ("#Chart@1=pos|code|tc|sc|en,..." in table 43): each name "HSCEI - 國企指數",
     * whose part before " - " ChartCommand.getFutureDisplayCode shows beside the index's name.
     */
    static String chartScreen(StandInData data) {
        List<String> rows = new ArrayList<>();
        for (String market : new String[] {"HK", "SH", "US"}) {
            for (StandInData.Stock s : data.list(market, "INDEX")) {
                rows.add((rows.size() + 1) + "|" + appCode(s.code) + "|" + s.code + " - " + s.nameZh + "|" + s.code + " - " + s.nameZh + "|" + s.code + " - " + s.nameEn);
            }
        }
        return "#Chart@1=" + String.join(",", rows);
    }

    /** US codes as the exchange feed names them -> the app's code ("US." + ticker). */
    static String msIbCodes(StandInData data) {
        StringBuilder sb = new StringBuilder("{");
        boolean first = true;
        for (StandInData.Stock s : data.list("US", "STOCK")) {
            if (!first) sb.append(',');
            first = false;
            sb.append('"').append(s.code).append("\":\"US.").append(s.code).append('"');
        }
        return sb.append('}').toString();
    }

    // ---------------------------------------------------------------- UMS

    static StandInServer.Reply verifyCompany(StandInServer.Request r) {
        String company = r.param("company") == null ? "" : r.param("company");
        String status = terminated.contains(company) ? "T" : "A";
        return StandInServer.Reply.json("{\"company\":\"" + company + "\",\"status\":\"" + status + "\",\"mobile\":\"" + status + "\"}");
    }

    static StandInServer.Reply verifySession(StandInServer.Request r) {
        String user = r.param("Userid");
        boolean known;
        synchronized (UnifiedLoginEndpoints.tokens) {
            known = user != null && UnifiedLoginEndpoints.tokens.containsKey(user);
        }
        return StandInServer.Reply.json("{\"status\":\"" + (known ? "Y" : "N") + "\"}");
    }

    /**
     * Real-time snapshot count: code=0 only asks, any other code uses one and gets that stock's quote fields beside the
     * count. Reply in the AppUtils.formatQuoteAPI layout: time lines, the quote time (dd/MM/yyyy HH:mm, as
     * QuoteHelper.formatTime reads it), "*****", "*****", "quote", the field ids, the values.
     */
    static StandInServer.Reply quoteCount(StandInData data, StandInServer.Request r) {
        String user = r.param("userId") == null ? "" : r.param("userId");
        int left = quoteCounts.getOrDefault(user, QUOTE_ALLOWANCE);
        String code = r.param("code");
        if (code != null && !"0".equals(code) && left > 0) {
            left--;
        }
        quoteCounts.put(user, left);
        // A code asked for (level 1, the order ticket) also gets its quote fields after the count, as the quote pages send them.
        String header = "quotecount", row = String.valueOf(left);
        if (code != null && !"0".equals(code)) {
            String[] quote = new String(StockQuoteEndpoints.quote(data, code).body, StandardCharsets.UTF_8).split("\n");
            if (quote.length > 3) {
                header += "," + quote[2];
                row += "," + quote[3];
            }
        }
        return StandInServer.Reply.text(MarketTabEndpoints.timeLines() + java.time.LocalDateTime.now(HK).format(java.time.format.DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm")) + "\n*****\n*****\nquote\n" + header + "\n" + row + "\n");
    }

    // ---------------------------------------------------------------- gateway

    static StandInServer.Reply checkVersion(StandInServer.Request r) {
        String[] f = TradeGatewayEndpoints.fields(r.body);
        if (f == null) return StandInServer.Reply.json(TradeGatewayEndpoints.error("RTN00001", "Empty or unreadable request body").json());
        if (!"ANP".equals(TradeGatewayEndpoints.at(f, 0))) {
            return StandInServer.Reply.json(new TradeGatewayEndpoints.Json().put("returnCode", "RTN00009").put("returnMessage", "Platform not supported").json());
        }
        String version = TradeGatewayEndpoints.at(f, 1);
        String code = compareVersions(version, minVersion) < 0 ? "RTN00005" : compareVersions(version, latestVersion) < 0 ? "RTN00006" : "RTN00000";
        // like the gateway: errorCode is always sent, the code itself only for an unsupported version
        return StandInServer.Reply.json(new TradeGatewayEndpoints.Json().put("returnCode", code).put("returnMessage", code)
                .put("errorCode", "RTN00005".equals(code) ? code : "").put("errorMessage", code).json());
    }

    static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? MarketTabEndpoints.parseInt(x[i], 0) : 0;
            int q = i < y.length ? MarketTabEndpoints.parseInt(y[i], 0) : 0;
            if (p != q) return Integer.compare(p, q);
        }
        return 0;
    }

    // ---------------------------------------------------------------- streaming feed

    /** One streaming connection: its quote and sort subscriptions and the pushes computed from the data set. */
    static final class FeedSession {
        final StandInData data;
        final Socket socket;
        final boolean us;
        final Map<String, Set<String>> quotes = new LinkedHashMap<>();
        final Map<Integer, String[]> sorts = new LinkedHashMap<>();
        Writer out;
        volatile boolean loggedIn;

        FeedSession(StandInData data, Socket socket, boolean us) {
            this.data = data;
            this.socket = socket;
            this.us = us;
        }

        void run() {
            try {
                out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
                Thread pusher = new Thread(this::pushLoop, "stand-in-ss-push");
                pusher.setDaemon(true);
                pusher.start();
                BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
                String line;
                while ((line = in.readLine()) != null) {
                    command(line.split("\\|", -1));
                }
            } catch (IOException closed) {
                // the app closed the connection
            } finally {
                try {
                    socket.close();
                } catch (IOException ignored) {
                }
            }
        }

        void command(String[] c) throws IOException {
            switch (c[0]) {
                case "LOGIN":
                    loggedIn = c.length > 2;
                    heartbeat();
                    break;
                case "HB":
                    heartbeat();
                    break;
                case "ADDQUOTE": {
                    if (c.length < 5) return;
                    List<String> codes = split(c[3]);
                    synchronized (this) {
                        for (String code : codes) quotes.computeIfAbsent(code, k -> new LinkedHashSet<>()).addAll(split(c[4]));
                    }
                    pushQuotes(codes);
                    break;
                }
                case "REMOVEQUOTE": {
                    if (c.length < 3) return;
                    synchronized (this) {
                        for (String code : split(c[1])) {
                            Set<String> fields = quotes.get(code);
                            if (fields == null) continue;
                            fields.removeAll(split(c[2]));
                            if (fields.isEmpty()) quotes.remove(code);
                        }
                    }
                    break;
                }
                case "ADDSORT": {
                    if (c.length < 12) return;
                    int seq = MarketTabEndpoints.parseInt(c[2], -1);
                    synchronized (this) {
                        sorts.put(seq, c);
                    }
                    pushSort(seq, c);
                    break;
                }
                case "REMOVESORT":
                    if (c.length < 3) return;
                    synchronized (this) {
                        sorts.remove(MarketTabEndpoints.parseInt(c[2], -1));
                    }
                    break;
                default:
                    break;
            }
        }

        void pushLoop() {
            long lastBeat = System.currentTimeMillis();
            while (!socket.isClosed()) {
                try {
                    Thread.sleep(PUSH_MS);
                    if (!loggedIn) continue;
                    List<String> codes;
                    Map<Integer, String[]> sortCopy;
                    synchronized (this) {
                        codes = new ArrayList<>(quotes.keySet());
                        sortCopy = new LinkedHashMap<>(sorts);
                    }
                    if (!codes.isEmpty()) pushQuotes(codes);
                    for (Map.Entry<Integer, String[]> e : sortCopy.entrySet()) pushSort(e.getKey(), e.getValue());
                    if (System.currentTimeMillis() - lastBeat >= HEARTBEAT_MS) {
                        heartbeat();
                        lastBeat = System.currentTimeMillis();
                    }
                } catch (InterruptedException | IOException e) {
                    return;
                }
            }
        }

        synchronized void send(String message) throws IOException {
            out.write(message);
            out.write("\n\n");
            out.flush();
        }

        void heartbeat() throws IOException {
            send("H,0,0\n" + System.currentTimeMillis());
        }

        /** One Q message per set of codes with the same fields. */
        void pushQuotes(List<String> codes) throws IOException {
            Map<String, List<String>> byFields = new LinkedHashMap<>();
            synchronized (this) {
                for (String code : codes) {
                    Set<String> fields = quotes.get(code);
                    if (fields == null || fields.isEmpty()) continue;
                    byFields.computeIfAbsent(String.join(",", fields), k -> new ArrayList<>()).add(code);
                }
            }
            for (Map.Entry<String, List<String>> e : byFields.entrySet()) {
                List<String> fields = new ArrayList<>(Arrays.asList(e.getKey().split(",")));
                fields.remove("1");
                StringBuilder sb = new StringBuilder("Q,0,").append(e.getValue().size()).append("\n1");
                for (String f : fields) sb.append(',').append(f);
                int rows = 0;
                for (String code : e.getValue()) {
                    // a stock's quote fields as its quote page has them (bid/ask, month and 52-week range, ...), else the list fields
                    Map<String, String> values = StockQuoteEndpoints.fields(data, code);
                    if (values == null) values = MarketTabEndpoints.fields(data, code);
                    // futures contracts ("HSI.202612", after hours "HS1.202612") as futureQuote.php prices them
                    if (values == null && code.matches("[A-Z][A-Z0-9]{2}\\.\\d{6}")) values = IpoFuturesEndpoints.fields(data, code);
                    // an industry: its average change and leading stocks, as the industry lists' sort has them
                    if (values == null) values = MarketListEndpoints.industryFields(data, code);
                    // the code "US": the US session state (302), as us_tradeStatus.php gives it
                    if (values == null && "US".equals(code)) values = new LinkedHashMap<>(Map.of("302", MarketTabEndpoints.usStatus()));
                    if (values == null) continue;
                    values.putIfAbsent("292", IpoFuturesEndpoints.status());   // the futures market's status, as futMarketStatus.php
                    sb.append('\n').append(MarketTabEndpoints.csv(code));
                    for (String f : fields) sb.append(',').append(MarketTabEndpoints.csv(values.getOrDefault(f, "")));
                    rows++;
                }
                if (rows > 0) send(sb.toString());
            }
        }

        /**
         * The sorted window of a sort subscription, as commonSort.php answers the same request: on the HK feed MarketListEndpoints'
         * products and industries in front of MarketTabEndpoints' sort, on the US feed MarketTabEndpoints' sort and, for its industries, MarketListEndpoints'
         * (commonIndustrySort.php). An industry reply is a table: its codes are the first column of the rows.
         */
        void pushSort(int seq, String[] c) throws IOException {
            StandInServer.Request r = new StandInServer.Request();
            r.params.put("reqID", c[1]);
            r.params.put("category", c[4]);
            r.params.put("sortFieldID", c[5]);
            r.params.put("sort", c[6]);
            r.params.put("from", c[7]);
            r.params.put("size", c[8]);
            // the filters may hold "|" (either of two values): they are every field between customFields and customCodes
            r.params.put("filters", String.join("|", Arrays.asList(c).subList(10, c.length - 1)));
            r.params.put("customCodes", c[c.length - 1]);
            StandInServer.Reply reply = us && !MarketListEndpoints.INDUSTRY_CATEGORIES.containsKey(c[4])
                    ? MarketTabEndpoints.sortReply(data, r) : MarketListEndpoints.productSort(data, r);
            String[] lines = new String(reply.body, StandardCharsets.UTF_8).split("\n");
            List<String> codes = lines.length > 2 && !lines[2].startsWith("1,") ? split(lines[2]) : new ArrayList<>();
            for (int i = 3; i < lines.length; i++) codes.add(lines[i].split(",")[0]);
            send("S," + seq + "," + codes.size() + (codes.isEmpty() ? "" : "\n" + String.join(",", codes)));
        }

        static List<String> split(String csv) {
            List<String> out = new ArrayList<>();
            for (String s : csv.split(",")) if (!s.trim().isEmpty()) out.add(s.trim());
            return out;
        }
    }
}
