package stubs.server;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stands in for the grey-market / A-share quote feed on TCP port 8000 that app/tcp/TcpClient and TcpSessionManager
 * talk to (AShareOrderTicket, PreIpoOrderFragment). Not the real feed. Framing both ways: int32 little-endian length,
 * then that many ASCII bytes. Commands: {@code LOGIN=<yyyyMMdd-HHmmss>-<md5(tag + time)>} (tag is empty in the app),
 * {@code REGISTER=<exchange>:<code>}, {@code UNREGISTER=<exchange>:<code>}. A push is the registered code followed by
 * {@code field=value} entries, separated by tabs (the client turns tabs into new lines): 1 nominal, 3 previous close,
 * 4 open, 5 high, 6 low, 7 volume, 8 turnover, 9 lot, 11 bid, 12 ask, 24 bid volume, 25 ask volume, 18 / 19 the bid /
 * ask book ("orders,price,volume@...", best first), 26 the latest trades ("time,price,volume@...", newest first). A
 * REGISTER first gets the code's static record, 9 lot and 28 currency, then its push. Each value is
 * computed from {@link StandInData} (A-shares, exchange codes SH-A / SZ-A) or from the pre-IPO grey-market book kept
 * here (exchange code PRE-IPO). A bad LOGIN gets {@code LOGIN=FAIL} and the connection is closed.
 * Also serves that book as the pre-IPO product list (XML) at the app's list URL "preIPOStockList", and the Connect
 * A-shares this feed quotes as the broker's CCOG product list ("ccogStockList", read by BSStockListUtil at start).
 */
public final class AShareFeedEndpoints {

    public static final int QUOTE_PORT = 8000;
    /** Seconds between pushes of the registered codes. */
    static final long PUSH_INTERVAL_MS = 3000;

    /** Grey-market (pre-IPO) instruments, which the shared data set does not hold: code -> stock. */
    static final Map<String, StandInData.Stock> PRE_IPO = new LinkedHashMap<>();

    private AShareFeedEndpoints() {
    }

    public static void register(StandInServer server) {
        synchronized (PRE_IPO) {
            if (PRE_IPO.isEmpty()) {
                PRE_IPO.put("09999", new StandInData.Stock("09999", "HK", "PREIPO", "EXAMPLE TECH", "示例科技", 12.36, 11.80, 200, 1_250_000));
                PRE_IPO.put("09888", new StandInData.Stock("09888", "HK", "PREIPO", "SAMPLE BIO", "樣本生物", 5.02, 5.20, 500, 640_000));
            }
        }
        // PreIpoOrderFragment asks RequestCommand for the URL "preIPOStockList" (http://preIPOStockList/): the grey-market
        // product list as XML, read by BSStockListUtil.format_BSpreIPO_xml_to_Map.
        for (String host : new String[] {"preIPOStockList", "preipostocklist"}) {
            server.route(host, "*", request -> StandInServer.Reply.text(preIpoProducts()));
        }
        for (String host : new String[] {"ccogStockList", "ccogstocklist"}) {
            server.route(host, "*", request -> StandInServer.Reply.text(ccogProducts(server.data)));
        }
        server.listenTcp(QUOTE_PORT, socket -> new Session(server.data, socket).run());
        // TcpClient dials InetAddress.getByName(""), the loopback address itself, not a name the hosts file maps; when
        // this run's stand-in has another address, also listen there if no other run holds that port.
        String loopback = java.net.InetAddress.getLoopbackAddress().getHostAddress();
        if (!loopback.equals(StandInServer.ADDRESS)) {
            try {
                server.listenTcp(loopback, QUOTE_PORT, socket -> new Session(server.data, socket).run());
            } catch (IllegalStateException taken) {
                // another stand-in on this machine serves the loopback port
            }
        }
    }

    /** The grey-market book as the product list XML; product_id is the code the feed registers (PRE-IPO:code). */
    static String preIpoProducts() {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><products>");
        synchronized (PRE_IPO) {
            for (StandInData.Stock s : PRE_IPO.values()) {
                // Margin financing is offered at a tenth of the price in whole percent, capped at 50%.
                int margin = (int) Math.min(50, Math.round(s.last * 10));
                product(sb, "PRE-IPO", s, margin + "", (100 - margin) + "");
            }
        }
        return sb.append("</products>").toString();
    }

    /**
     * The Connect (CCOG) A-shares as the product list XML, product_id "SH-A:600519": the data set's A-share stocks, all
     * eligible for Stock Connect (field 319 of MarketTabEndpoints), which this feed quotes under the same codes.
     */
    static String ccogProducts(StandInData data) {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><products>");
        for (StandInData.Stock s : data.stocks.values()) {
            if ("STOCK".equals(s.type) && ("SH".equals(s.market) || "SZ".equals(s.market))) product(sb, s.market + "-A", s, "", "");
        }
        return sb.append("</products>").toString();
    }

    /** One product of a product list (read by BSStockListUtil.format_BSpreIPO_xml_to_Map), product_id "exchange:code". */
    static void product(StringBuilder sb, String exchange, StandInData.Stock s, String margin, String deposit) {
        sb.append("<product><product_id>").append(exchange).append(':').append(s.code).append("</product_id>")
                .append("<product_name>").append(s.nameEn).append("</product_name>")
                .append("<exchange_code>").append(exchange).append("</exchange_code>")
                .append("<product_code>").append(s.code).append("</product_code>")
                .append("<product_name_gb>").append(s.nameZh).append("</product_name_gb>")
                .append("<product_name_big5>").append(s.nameZh).append("</product_name_big5>")
                .append("<product_name_eng>").append(s.nameEn).append("</product_name_eng>")
                .append("<margin_ratio>").append(margin).append("</margin_ratio>")
                .append("<deposit_ratio>").append(deposit).append("</deposit_ratio></product>");
    }

    /** The stock behind a registered code, or null: "SH-A:600519", "SZ-A:000001", "PRE-IPO:09999". */
    static StandInData.Stock lookup(StandInData data, String registered) {
        int colon = registered.indexOf(':');
        if (colon < 0) return null;
        String exchange = registered.substring(0, colon);
        String code = registered.substring(colon + 1);
        switch (exchange) {
            case "PRE-IPO":
                synchronized (PRE_IPO) {
                    return PRE_IPO.get(code);
                }
            case "SH-A":
            case "SZ-A": {
                StandInData.Stock s = data.stocks.get(code);
                String market = exchange.substring(0, 2);
                return s != null && market.equals(s.market) && !"INDEX".equals(s.type) ? s : null;
            }
            default:
                return null;
        }
    }

    /** The push for one code: the code, then the fields, tab-separated. */
    static String push(String registered, StandInData.Stock s) {
        // A-shares: one 0.01 step either side of the last price, as the quote pages' best bid and ask (StockQuoteEndpoints.step);
        // the grey market: one HK step below it.
        boolean aShare = !"PREIPO".equals(s.type);
        double spread = aShare ? StockQuoteEndpoints.step(s) : tick(s.last);
        double bid = round3(s.last - spread);
        double ask = round3(aShare ? s.last + spread : s.last);
        StringBuilder sb = new StringBuilder(registered);
        field(sb, "1", fmt(s.last));
        field(sb, "3", fmt(s.prevClose));
        field(sb, "4", fmt(s.open));
        field(sb, "5", fmt(s.high));
        field(sb, "6", fmt(s.low));
        field(sb, "7", String.valueOf(s.volume));
        field(sb, "8", String.valueOf((long) s.turnover()));
        field(sb, "9", String.valueOf(s.lot));
        field(sb, "11", fmt(bid));
        field(sb, "12", fmt(ask));
        // The queue at the best prices: a tenth of a day's volume in whole lots on each side.
        long queue = Math.max(1, s.volume / 10 / Math.max(1, s.lot)) * s.lot;
        field(sb, "24", String.valueOf(queue));
        field(sb, "25", String.valueOf(queue / 2 + s.lot));
        // Five levels a side one step apart, the best ones holding the queues above; the day's last three trades.
        StringBuilder bids = new StringBuilder(), asks = new StringBuilder(), trades = new StringBuilder();
        for (int level = 0; level < 5; level++) {
            String sep = level == 0 ? "" : "@";
            bids.append(sep).append(1 + level).append(',').append(fmt(round3(bid - level * spread))).append(',').append(queue + level * s.lot);
            asks.append(sep).append(1 + level).append(',').append(fmt(round3(ask + level * spread))).append(',').append(queue / 2 + s.lot + level * s.lot);
        }
        java.time.LocalTime now = java.time.LocalTime.now(java.time.ZoneId.of("Asia/Hong_Kong")).withNano(0);
        for (int i = 0; i < 3; i++) {
            trades.append(i == 0 ? "" : "@").append(now.minusMinutes(i)).append(',').append(fmt(i == 0 ? s.last : i == 1 ? bid : ask))
                    .append(',').append(s.lot * (i + 1));
        }
        field(sb, "18", bids.toString());
        field(sb, "19", asks.toString());
        field(sb, "26", trades.toString());
        return sb.toString();
    }

    /** True when the token is the time stamp followed by md5(tag + time stamp), with the app's empty tag. */
    static boolean validToken(String token) {
        int dash = token.lastIndexOf('-');
        if (dash != 15) return false;
        String time = token.substring(0, dash);
        if (!time.matches("\\d{8}-\\d{6}")) return false;
        return md5Hex(time).equals(token.substring(dash + 1));
    }

    /** HKEX-style price step below the price, so bid = ask - one step. */
    static double tick(double price) {
        if (price < 0.25) return 0.001;
        if (price < 0.5) return 0.005;
        if (price < 10) return 0.01;
        if (price < 20) return 0.02;
        if (price < 100) return 0.05;
        if (price < 200) return 0.1;
        if (price < 500) return 0.2;
        if (price < 1000) return 0.5;
        if (price < 2000) return 1;
        return 2;
    }

    private static void field(StringBuilder sb, String key, String value) {
        sb.append('\t').append(key).append('=').append(value);
    }

    private static double round3(double d) {
        return Math.round(d * 1000) / 1000.0;
    }

    private static String fmt(double d) {
        return String.format(java.util.Locale.US, "%.3f", d);
    }

    static String md5Hex(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.US_ASCII));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) sb.append(String.format("%02x", b & 0xff));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static byte[] frame(String message) {
        byte[] body = message.getBytes(StandardCharsets.US_ASCII);
        ByteBuffer bb = ByteBuffer.allocate(4 + body.length).order(ByteOrder.LITTLE_ENDIAN);
        bb.putInt(body.length);
        bb.put(body);
        return bb.array();
    }

    /** Reads one frame; null at end of stream. */
    static String readFrame(InputStream in) throws IOException {
        byte[] len = in.readNBytes(4);
        if (len.length < 4) return null;
        int n = ByteBuffer.wrap(len).order(ByteOrder.LITTLE_ENDIAN).getInt();
        if (n < 0 || n > 1 << 20) throw new IOException("bad frame length " + n);
        byte[] body = in.readNBytes(n);
        if (body.length < n) return null;
        return new String(body, StandardCharsets.US_ASCII);
    }

    /** One client connection: reads commands, pushes the registered codes now and every PUSH_INTERVAL_MS. */
    static final class Session {
        private final StandInData data;
        private final Socket socket;
        private final Set<String> registered = ConcurrentHashMap.newKeySet();
        private volatile boolean open = true;

        Session(StandInData data, Socket socket) {
            this.data = data;
            this.socket = socket;
        }

        void run() {
            Thread pusher = new Thread(this::pushLoop, "stand-in-8000-push");
            pusher.setDaemon(true);
            pusher.start();
            try (Socket s = socket) {
                InputStream in = s.getInputStream();
                String command;
                while (open && (command = readFrame(in)) != null) {
                    handle(command.trim());
                }
            } catch (IOException ignored) {
                // the client went away
            } finally {
                open = false;
            }
        }

        private void handle(String command) throws IOException {
            int eq = command.indexOf('=');
            String verb = eq < 0 ? command : command.substring(0, eq);
            String arg = eq < 0 ? "" : command.substring(eq + 1);
            switch (verb) {
                case "LOGIN":
                    if (validToken(arg)) {
                        send("LOGIN=OK");
                    } else {
                        send("LOGIN=FAIL");
                        open = false;
                        socket.close();
                    }
                    break;
                case "REGISTER": {
                    StandInData.Stock stock = lookup(data, arg);
                    if (stock != null) {
                        registered.add(arg);
                        // the static record before the quote, so the ticket knows the currency when it prices the amount
                        send(arg + "\t9=" + stock.lot + "\t28=" + ("HK".equals(stock.market) ? "HKD" : "CNY"));
                        send(push(arg, stock));
                    }
                    break;
                }
                case "UNREGISTER":
                    registered.remove(arg);
                    break;
                default:
                    break;
            }
        }

        private void pushLoop() {
            while (open) {
                try {
                    Thread.sleep(PUSH_INTERVAL_MS);
                    for (String code : registered) {
                        StandInData.Stock stock = lookup(data, code);
                        if (stock != null) send(push(code, stock));
                    }
                } catch (InterruptedException | IOException e) {
                    open = false;
                }
            }
        }

        private synchronized void send(String message) throws IOException {
            OutputStream out = socket.getOutputStream();
            out.write(frame(message));
            out.flush();
        }
    }
}
