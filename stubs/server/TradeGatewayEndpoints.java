package stubs.server;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the trade gateway (not the real server): http://gateway.example/gateway/&lt;call&gt;.
 * A request body is the app's BaseRequest array, each value URI-encoded and joined with "|" (the app AES-encrypts
 * it with the key in app.chart2.AesUtil, which this stand-in reads to decrypt it; with the placeholder key the app's
 * body is empty and the call is answered RTN00001).
 * Replies are JSON with returnCode / errorCode / errorMessage and URL-encoded string values, computed from
 * {@link StandInData}'s account (id, password, cash, holdings, orders) and this class's state: login tokens,
 * sessions (timeout, RTN00003 once expired), one-time passwords, bound devices (bind expires after
 * {@link #BIND_DAYS} days), touch tokens and the password's age (expiry after {@link #PASSWORD_DAYS} days,
 * reminder in its last {@link #REMIND_DAYS} days).
 * <ul>
 * <li>versionAdapt, login, secondLogin, resendOtp, logout, renewSession, language</li>
 * <li>checkDeviceBind, bindDevice, touchIdSettings, changePassword, forgetPassword</li>
 * <li>dashboard, clientPortfolio, accountInfo, orderBook, newOrder, modifyOrder, cancelOrder, maxQty, tradeHistory,
 * tradePushCenter, aePushHistory</li>
 * </ul>
 */
public final class TradeGatewayEndpoints {
    static final String HOST = "gateway.example";
    static final String BASE = "/gateway/";
    static final int PASSWORD_DAYS = 90;
    static final int REMIND_DAYS = 14;
    static final int BIND_DAYS = 180;
    static final int DEFAULT_TIMEOUT_MIN = 15;
    static final long DAY = 24L * 3600 * 1000;

    /** One logged-in session. */
    static final class Session {
        final String id;
        long lastActive = System.currentTimeMillis();
        int timeoutMin = DEFAULT_TIMEOUT_MIN;
        /** False until the OTP of the second login step is verified, when one is required. */
        boolean verified;
        String otpPrefix, otp, deviceToken, serverToken, language = "B";

        Session(String id) {
            this.id = id;
        }
    }

    /** VersionAdapt login tokens -> user id. */
    static final Map<String, String> loginTokens = new ConcurrentHashMap<>();
    /** Before-login OTPs (forgotten password) by login token: prefix and code. */
    static final Map<String, String[]> preLoginOtps = new ConcurrentHashMap<>();
    static final Map<String, Session> sessions = new ConcurrentHashMap<>();
    /** Bound device tokens -> time of binding. */
    static final Map<String, Long> boundDevices = new ConcurrentHashMap<>();
    /** Fingerprint login tokens by device token. */
    static final Map<String, String> touchTokens = new ConcurrentHashMap<>();
    /** When the account password was last set. */
    static volatile long passwordSetAt = System.currentTimeMillis();
    private static final AtomicInteger seq = new AtomicInteger(1);

    private TradeGatewayEndpoints() {
    }

    public static void register(StandInServer server) {
        StandInData d = server.data;
        route(server, "versionAdapt", f -> versionAdapt(d, f));
        route(server, "login", f -> login(d, f));
        route(server, "secondLogin", f -> secondLogin(d, f));
        route(server, "resendOtp", f -> resendOtp(d, f));
        route(server, "logout", f -> {
            Session s = session(f);
            if (s == null) return expired();
            sessions.remove(s.id);
            return ok().json();
        });
        route(server, "renewSession", f -> {
            Session s = session(f);
            if (s == null) return expired();
            s.timeoutMin = Math.max(1, parseInt(at(f, 2), DEFAULT_TIMEOUT_MIN));
            s.serverToken = UUID.randomUUID().toString();
            return ok().put("serverToken", s.serverToken).json();
        });
        route(server, "language", f -> {
            Session s = session(f);
            if (s == null) return expired();
            s.language = at(f, 2);
            return ok().json();
        });
        route(server, "checkDeviceBind", f -> checkDeviceBind(f));
        route(server, "bindDevice", f -> bindDevice(f));
        route(server, "touchIdSettings", f -> touchIdSettings(f));
        route(server, "changePassword", f -> changePassword(d, f));
        route(server, "forgetPassword", f -> forgetPassword(d, f));
        route(server, "dashboard", f -> dashboard(d, f));
        route(server, "clientPortfolio", f -> portfolio(d, f));
        route(server, "accountInfo", f -> accountInfo(d, f));
        route(server, "orderBook", f -> orderBook(d, f));
        route(server, "newOrder", f -> newOrder(d, f));
        route(server, "modifyOrder", f -> modifyOrder(d, f));
        route(server, "cancelOrder", f -> cancelOrder(d, f));
        route(server, "maxQty", f -> maxQty(d, f));
        route(server, "tradeHistory", f -> tradeHistory(d, f));
        route(server, "tradePushCenter", f -> pushes(d, f, "tradePushCenterList"));
        route(server, "aePushHistory", f -> pushes(d, f, "aeTradePushHistoryList"));
    }

    interface Call {
        String answer(String[] fields) throws Exception;
    }

    private static void route(StandInServer server, String name, Call call) {
        server.route(HOST, BASE + name, r -> {
            String[] fields = fields(r.body);
            if (fields == null) return StandInServer.Reply.json(error("RTN00001", "Empty or unreadable request body").json());
            return StandInServer.Reply.json(call.answer(fields));
        });
    }

    /** The "|"-joined, URI-encoded body as fields; null when it is empty or not a plain body. */
    static String[] fields(String body) {
        if (body != null && body.indexOf('|') < 0 && body.matches("[0-9A-Fa-f]{32,}")) body = decrypt(body, "getKey");
        if (body == null || body.isEmpty()) return null;
        String[] parts = body.split("\\|", -1);
        for (int i = 0; i < parts.length; i++) {
            try {
                parts[i] = URLDecoder.decode(parts[i].replace("+", "%2B"), "UTF-8");
            } catch (Exception e) {
                // kept as sent
            }
        }
        return parts;
    }

    /** The hex AES text decrypted with the key the app encrypts with (AesUtil's keyMethod); null when that fails. */
    static String decrypt(String hex, String keyMethod) {
        try {
            java.lang.reflect.Method key = app.chart2.AesUtil.class.getDeclaredMethod(keyMethod);
            key.setAccessible(true);
            app.chart2.AesUtil.initialize();
            javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance("AES/ECB/PKCS7Padding", "BC");
            cipher.init(javax.crypto.Cipher.DECRYPT_MODE, new javax.crypto.spec.SecretKeySpec(((String) key.invoke(null)).getBytes(), "AES"));
            byte[] bytes = new byte[hex.length() / 2];
            for (int i = 0; i < bytes.length; i++) bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
            return new String(cipher.doFinal(bytes), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    static String at(String[] f, int i) {
        return i < f.length ? f[i] : "";
    }

    // ---------------------------------------------------------------- login

    static String versionAdapt(StandInData d, String[] f) {
        if (!d.accountId.equals(at(f, 0))) return error("RTN00100", "Invalid account or password").json();
        String token = "LT" + UUID.randomUUID().toString().replace("-", "");
        loginTokens.put(token, d.accountId);
        return ok().put("loginToken", token).json();
    }

    /**
     * Fields: login token, timestamp, password, language, device token, device id, platform, touch-ID-enabled,
     * ask-bind, touch-ID-login.
     */
    static String login(StandInData d, String[] f) {
        String user = loginTokens.get(at(f, 0));
        if (user == null) return error("RTN00002", "Login token expired, please log in again").json();
        String deviceToken = at(f, 4);
        boolean touchLogin = "Y".equals(at(f, 9));
        if (touchLogin) {
            String touch = touchTokens.get(deviceToken);
            if (touch == null || !touch.equals(at(f, 2))) return error("E1010", "Fingerprint login is no longer valid, please log in with your password").json();
        } else if (!d.accountPassword.equals(at(f, 2))) {
            return error("RTN00100", "Invalid account or password").json();
        }
        loginTokens.remove(at(f, 0));
        Session s = new Session("S" + UUID.randomUUID().toString().replace("-", ""));
        s.deviceToken = deviceToken;
        s.language = at(f, 3);
        s.serverToken = UUID.randomUUID().toString();
        // An unbound device proves itself with an OTP first; a bound one (or a fingerprint login) goes straight in.
        s.verified = touchLogin || isBound(deviceToken);
        Json j = ok();
        accountFields(d, s, j);
        j.put("isSecLoginRequired", s.verified ? "N" : "Y");
        if (!s.verified) {
            newOtp(s);
            j.put("otpPrefix", s.otpPrefix).put("channel", "SMS").put("contactInfo", PHONE).put("sendTime", now())
                    .put("seqId", "1").raw("contactList", "[{\"channel\":\"SMS\",\"contactInfo\":\"" + enc(PHONE) + "\",\"seqId\":\"1\"},"
                    + "{\"channel\":\"Email\",\"contactInfo\":\"" + enc(EMAIL) + "\",\"seqId\":\"2\"}]");
        }
        sessions.put(s.id, s);
        return j.json();
    }

    static final String PHONE = "91234567";
    static final String EMAIL = "client@example.com";

    /** Fields: session id, timestamp, OTP ("prefix-code", as the app shows the prefix), login id. */
    static String secondLogin(StandInData d, String[] f) {
        Session s = sessions.get(at(f, 0));
        if (s == null) return expired();
        if (s.otp == null || !(s.otpPrefix + "-" + s.otp).equals(at(f, 2))) return error("RTN00103", "Incorrect one-time password").json();
        s.verified = true;
        s.otp = null;
        s.lastActive = System.currentTimeMillis();
        Json j = ok();
        accountFields(d, s, j);
        return j.json();
    }

    /**
     * After login: session id, timestamp, contact, user id (a new OTP for the session). Before login (forgotten
     * password): login token, timestamp, channel, user id, language.
     */
    static String resendOtp(StandInData d, String[] f) {
        Session s = sessions.get(at(f, 0));
        if (s != null) {
            newOtp(s);
            return ok().put("defChannel", "SMS").put("otpContact", at(f, 2).isEmpty() ? PHONE : at(f, 2))
                    .put("otpPrefix", s.otpPrefix).put("sendTime", now()).json();
        }
        String user = loginTokens.get(at(f, 0));
        if (user == null || !user.equals(at(f, 3))) return error("RTN00100", "Invalid account").json();
        String channel = at(f, 2);
        // The forgotten-password page sends what the user typed: a phone number or an email address.
        boolean email = channel.contains("@") || "Email".equalsIgnoreCase(channel);
        String contact = channel.matches("\\d+") || channel.contains("@") ? channel : email ? EMAIL : PHONE;
        if (!contact.equals(PHONE) && !contact.equalsIgnoreCase(EMAIL)) return error("RTN00102", "The contact does not match the account").json();
        String prefix = prefix();
        preLoginOtps.put(at(f, 0), new String[]{prefix, code()});
        return ok().put("defChannel", email ? "Email" : "SMS").put("otpContact", contact)
                .put("otpId", String.valueOf(seq.getAndIncrement())).put("otpPrefix", prefix).put("sendTime", now())
                .put("seqId", "1").json();
    }

    /** The code of the last OTP sent (for a session or a login token): what the user would read off the SMS. */
    public static String lastOtp(String sessionOrLoginToken) {
        Session s = sessions.get(sessionOrLoginToken);
        if (s != null) return s.otp;
        String[] o = preLoginOtps.get(sessionOrLoginToken);
        return o == null ? null : o[1];
    }

    private static void newOtp(Session s) {
        s.otpPrefix = prefix();
        s.otp = code();
    }

    private static String prefix() {
        return "" + (char) ('A' + (int) (Math.random() * 26)) + (char) ('A' + (int) (Math.random() * 26));
    }

    private static String code() {
        return String.format(Locale.US, "%06d", (int) (Math.random() * 1_000_000));
    }

    /** The account's one trading sub-account as accountList gives it: "account-subaccount" (the app keeps the part from "-"). */
    static String subAccount(StandInData d) {
        return d.accountId + "-01";
    }

    /** The login reply's account part, with the password expiry computed from its age. */
    private static void accountFields(StandInData d, Session s, Json j) {
        long age = (System.currentTimeMillis() - passwordSetAt) / DAY;
        long left = PASSWORD_DAYS - age;
        String reminder = left <= REMIND_DAYS ? "Y" : "N";
        String reason = left <= 0 ? "EXPIRED" : left <= REMIND_DAYS ? "REMIND" : "";
        String today = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
        j.put("sessionId", s.id).put("accountId", d.accountId).put("clientName", "STAND-IN CLIENT")
                .raw("accountList", "[\"" + subAccount(d) + "\"]").raw("accountTypeList", "[\"C\"]")
                .put("firstLogin", "N").put("isForceForget", "N").put("iqLogin", d.accountId).put("iqPwd", "")
                .put("reminder", reminder).put("pwdReasonCode", reason).put("sysDays", String.valueOf(Math.max(left, 0)))
                .put("userDays", String.valueOf(age)).put("tradeDate", today + "000000")
                .put("goodTillDates", goodTillDates()).put("serverToken", s.serverToken)
                .raw("notification", "{\"Q\":\"Y\",\"PF\":\"Y\",\"FF\":\"Y\",\"X\":\"Y\"}")
                .raw("orderTypeList", "{\"hk\":{\"buy\":" + HK_ORDER_TYPES + ",\"sell\":" + HK_ORDER_TYPES + "},"
                        + "\"us\":{\"buy\":[\"L\",\"M\"],\"sell\":[\"L\",\"M\"]}}")
                .raw("exchangeList", exchanges(d));
    }

    /** Exchange code and Traditional / Simplified Chinese / English name of each market of the data set. */
    private static final Map<String, String[]> EXCHANGES = Map.of("HK", new String[] {"HKEX", "香港交易所", "香港交易所", "HKEX"},
            "SH", new String[] {"SH-A", "上海A股", "上海A股", "Shanghai A"}, "SZ", new String[] {"SZ-A", "深圳A股", "深圳A股", "Shenzhen A"},
            "US", new String[] {"US", "美國", "美国", "US"});

    /** The exchanges the account trades on: those of the data set's stocks, in data-set order. */
    static String exchanges(StandInData d) {
        List<String> markets = new ArrayList<>();
        StringBuilder b = new StringBuilder("[");
        for (StandInData.Stock s : d.list(null, "STOCK")) {
            String[] e = EXCHANGES.get(s.market);
            if (e == null || markets.contains(s.market)) continue;
            markets.add(s.market);
            b.append(b.length() > 1 ? "," : "").append(new Json().put("exchangeCode", e[0]).put("tcName", e[1]).put("scName", e[2]).put("enName", e[3]).json());
        }
        return b.append("]").toString();
    }

    /** The order types this account may place in Hong Kong (OrderType api arguments). */
    static final String HK_ORDER_TYPES = "[\"L\",\"E\",\"S\",\"A\",\"I\",\"P\",\"G\"]";

    private static String goodTillDates() {
        SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd", Locale.US);
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < 5; i++) {
            if (i > 0) b.append(',');
            b.append(f.format(new Date(System.currentTimeMillis() + i * DAY)));
        }
        return b.toString();
    }

    // ---------------------------------------------------------------- session, device, password

    /** The live, verified session named by the first field; an expired one is dropped (RTN00003). */
    static Session session(String[] f) {
        Session s = sessions.get(at(f, 0));
        if (s == null || !s.verified) return null;
        long now = System.currentTimeMillis();
        if (now - s.lastActive > s.timeoutMin * 60_000L) {
            sessions.remove(s.id);
            return null;
        }
        s.lastActive = now;
        return s;
    }

    static String expired() {
        return error("RTN00003", "Session expired, please log in again").json();
    }

    static boolean isBound(String deviceToken) {
        Long at = deviceToken == null ? null : boundDevices.get(deviceToken);
        if (at == null) return false;
        if (System.currentTimeMillis() - at > BIND_DAYS * DAY) {
            boundDevices.remove(deviceToken);
            touchTokens.remove(deviceToken);
            return false;
        }
        return true;
    }

    /** Fields: session id (or, before login, the version check's login token), timestamp, device token. */
    static String checkDeviceBind(String[] f) {
        if (session(f) == null && !loginTokens.containsKey(at(f, 0))) return expired();
        String token = at(f, 2);
        boolean bound = isBound(token);
        return ok().put("boundDevice", bound ? "Y" : "N").put("enabledAppOTP", "Y")
                .put("enabledTouchId", bound && touchTokens.containsKey(token) ? "Y" : "N").put("sysEnableTouchId", "Y").json();
    }

    /** Fields: session id, timestamp, device token, touch token, touch ID flag ("Y" bind, "N" unbind). */
    static String bindDevice(String[] f) {
        Session s = session(f);
        if (s == null) return expired();
        String token = at(f, 2);
        if (token.isEmpty()) return error("RTN00001", "No device token").json();
        if ("N".equals(at(f, 4))) {
            boundDevices.remove(token);
            touchTokens.remove(token);
        } else {
            boundDevices.put(token, System.currentTimeMillis());
        }
        return ok().json();
    }

    /** Fields: session id, timestamp, device token, enable flag, token flag. */
    static String touchIdSettings(String[] f) {
        if (session(f) == null) return expired();
        String token = at(f, 2);
        if ("Y".equals(at(f, 3))) {
            if (!isBound(token)) return error("RTN00109", "Please bind this device first").json();
            String touch = "T" + UUID.randomUUID().toString().replace("-", "");
            touchTokens.put(token, touch);
            return ok().put("loginToken", touch).json();
        }
        touchTokens.remove(token);
        return ok().json();
    }

    /** Fields: session id, timestamp, old password, new password. */
    static String changePassword(StandInData d, String[] f) {
        if (session(f) == null) return expired();
        if (!d.accountPassword.equals(at(f, 2))) return error("RTN00100", "Old password incorrect").json();
        if (at(f, 2).equals(at(f, 3))) return error("RTN00104", "New password must differ from the old one").json();
        String bad = passwordRule(at(f, 3));
        if (bad != null) return error("RTN00108", bad).json();
        setPassword(d, at(f, 3));
        return ok().json();
    }

    /** Fields: login token, timestamp, OTP (prefix-code), new password, user id. */
    static String forgetPassword(StandInData d, String[] f) {
        String[] otp = preLoginOtps.get(at(f, 0));
        if (otp == null || !d.accountId.equals(at(f, 4))) return error("RTN00002", "Request expired, please start again").json();
        if (!(otp[0] + "-" + otp[1]).equals(at(f, 2))) {
            return error("RTN00103", "Incorrect one-time password").json();
        }
        String bad = passwordRule(at(f, 3));
        if (bad != null) return error("RTN00108", bad).json();
        preLoginOtps.remove(at(f, 0));
        loginTokens.remove(at(f, 0));
        setPassword(d, at(f, 3));
        return ok().json();
    }

    private static void setPassword(StandInData d, String password) {
        d.accountPassword = password;
        passwordSetAt = System.currentTimeMillis();
        touchTokens.clear();
    }

    /** The gateway's password rules: 8+ characters, no spaces, a letter and a number; null when met. */
    static String passwordRule(String p) {
        if (p.length() < 8) return "Password must have at least 8 characters";
        if (p.contains(" ")) return "Password must not contain spaces";
        if (!p.matches(".*\\d.*")) return "Password must contain a number";
        if (!p.matches(".*[A-Za-z].*")) return "Password must contain a letter";
        return null;
    }

    // ---------------------------------------------------------------- account

    /** The app's market names: "HK", "US", "CN" (A-shares); funds ("Fund") the stand-in account holds none of. */
    static String market(StandInData.Stock s) {
        return "US".equals(s.market) ? "US" : "SH".equals(s.market) || "SZ".equals(s.market) ? "CN" : "HK";
    }

    static String currency(StandInData.Stock s) {
        return "US".equals(s.market) ? "USD" : "SH".equals(s.market) || "SZ".equals(s.market) ? "CNY" : "HKD";
    }

    /** "HK"/"HKG"/"US"/"CN"/"Fund" (a comma list allowed), or empty/"ALL" for every market. */
    static boolean inMarket(StandInData.Stock s, String m) {
        if (m == null || m.isEmpty() || "ALL".equalsIgnoreCase(m)) return true;
        for (String one : m.split(",")) {
            String x = one.trim().toUpperCase(Locale.US);
            if (x.equals("HKG")) x = "HK";
            if (x.equals(market(s))) return true;
        }
        return false;
    }

    /** HK codes are kept with 5 digits; the app may send "700" or "00700" or "HK.00700". */
    static StandInData.Stock stock(StandInData d, String code) {
        if (code == null) return null;
        String c = code.replaceAll("^(HK|US|SH|SZ)\\.", "").trim();
        if (c.matches("\\d{1,5}")) c = String.format(Locale.US, "%05d", Integer.parseInt(c));
        StandInData.Stock s = d.stocks.get(c);
        if (s != null) return s;
        // Grey-market (pre-IPO) orders name an instrument of the A-share/pre-IPO feed's own book.
        synchronized (AShareFeedEndpoints.PRE_IPO) {
            s = AShareFeedEndpoints.PRE_IPO.get(code.trim());
            return s != null ? s : AShareFeedEndpoints.PRE_IPO.get(c);
        }
    }

    static double marketValue(StandInData d, String m) {
        double mv = 0;
        for (Map.Entry<String, Long> h : d.holdings.entrySet()) {
            StandInData.Stock s = d.stocks.get(h.getKey());
            if (s != null && inMarket(s, m)) mv += s.last * h.getValue();
        }
        return mv;
    }

    static double todayPl(StandInData d, String m) {
        double pl = 0;
        for (Map.Entry<String, Long> h : d.holdings.entrySet()) {
            StandInData.Stock s = d.stocks.get(h.getKey());
            if (s != null && inMarket(s, m)) pl += (s.last - s.prevClose) * h.getValue();
        }
        return pl;
    }

    /** Cash held by queued buy orders. */
    static double queuedBuys(StandInData d) {
        double held = 0;
        for (Map<String, String> o : d.orders) {
            if ("B".equals(o.get("orderType")) && isQueued(o)) {
                held += parse(o.get("orderPrice")) * (parseInt(o.get("orderQty"), 0) - parseInt(o.get("exeQty"), 0));
            }
        }
        return held;
    }

    static boolean isQueued(Map<String, String> o) {
        String st = o.get("status");
        return "REG".equals(st) || "PFL".equals(st);
    }

    /** Fields: session id, timestamp, account id, currency, market list, view-only flag. */
    static String dashboard(StandInData d, String[] f) {
        if (session(f) == null) return expired();
        if (!d.accountId.equals(at(f, 2)) && !subAccount(d).equals(at(f, 2))) return error("RTN00201", "Unknown account").json();
        String markets = at(f, 4);
        double mv = marketValue(d, markets);
        StringBuilder list = new StringBuilder("[");
        for (String m : markets.isEmpty() ? new String[]{"HK", "US", "Fund"} : markets.split(",")) {
            m = m.trim();
            double mmv = marketValue(d, m);
            if (list.length() > 1) list.append(',');
            list.append(new Json().put("market", m).put("combineType", "S").put("combineNetAsset", money(mmv))
                    .put("combineStockMarketValueAmount", money(mmv)).put("combineTodayProfitAndLoss", money(todayPl(d, m))).json());
        }
        list.append(']');
        return ok().put("netAsset", money(d.cash + mv)).put("ledgerCashBal", money(d.cash))
                .put("stockMarketValueAmount", money(mv)).raw("combineList", list.toString()).json();
    }

    /** Fields: session id, timestamp, account id, currency, stock code, exchange/market. */
    static String portfolio(StandInData d, String[] f) {
        if (session(f) == null) return expired();
        String code = at(f, 4);
        String m = at(f, 5);
        StringBuilder list = new StringBuilder("[");
        int n = 0;
        double total = 0;
        for (Map.Entry<String, Long> h : d.holdings.entrySet()) {
            StandInData.Stock s = d.stocks.get(h.getKey());
            if (s == null || !inMarket(s, m) || !code.isEmpty() && stock(d, code) != s) continue;
            double avg = avgCost(d, s.code);
            double value = s.last * h.getValue();
            total += value;
            if (n > 0) list.append(',');
            list.append(new Json().put("stockCode", s.code).put("stockName", s.nameEn).put("stockCcy", currency(s))
                    .put("currency", currency(s)).put("stockOnHand", String.valueOf(h.getValue()))
                    .put("queuedQty", String.valueOf(queuedSell(d, s.code))).put("tMinus1Qty", String.valueOf(h.getValue()))
                    .put("avgPrice", price(avg)).put("lastClosingPrice", price(s.last)).put("lastCloseAvgPrice", price(s.prevClose))
                    .put("marketValue", money(value)).put("profitLoss", money((s.last - avg) * h.getValue()))
                    .put("profitLossPct", avg == 0 ? "0.00" : String.format(Locale.US, "%.2f", (s.last - avg) / avg * 100))
                    .put("marginRatio", "0").put("marginValue", "0").put("prdCode", market(s) + "-" + currency(s)).num("recordIndex", n).json());
            n++;
        }
        list.append(']');
        return ok().num("totalRecord", n).put("totalAssetsAmount", money(total)).put("totalAssetsType", at(f, 3))
                .raw("portfolioHoldingList", list.toString()).json();
    }

    /** Average cost from the filled buys of the stand-in's orders; the previous close for the starting holdings. */
    static double avgCost(StandInData d, String code) {
        double qty = 0, cost = 0;
        for (Map<String, String> o : d.orders) {
            if (code.equals(o.get("stockCode")) && "B".equals(o.get("orderType"))) {
                double q = parseInt(o.get("exeQty"), 0);
                qty += q;
                cost += q * parse(o.get("avgExePrice"));
            }
        }
        Long held = d.holdings.get(code);
        StandInData.Stock s = d.stocks.get(code);
        if (held != null && held > qty && s != null) {
            cost += (held - qty) * s.prevClose;
            qty = held;
        }
        return qty == 0 ? 0 : cost / qty;
    }

    static long queuedSell(StandInData d, String code) {
        long q = 0;
        for (Map<String, String> o : d.orders) {
            if (code.equals(o.get("stockCode")) && "S".equals(o.get("orderType")) && isQueued(o)) {
                q += parseInt(o.get("orderQty"), 0) - parseInt(o.get("exeQty"), 0);
            }
        }
        return q;
    }

    static String accountInfo(StandInData d, String[] f) {
        if (session(f) == null) return expired();
        double mv = marketValue(d, "");
        double held = queuedBuys(d);
        return ok().put("cashBalance", money(d.cash)).put("ledgerBalance", money(d.cash)).put("holdFund", money(held))
                .put("purchasingPower", money(d.cash - held)).put("tradingLimit", money(d.cash - held))
                .put("securitiesVal", money(mv)).put("totalEquities", money(d.cash + mv)).put("loanLimit", "0")
                .put("lockUpCashBalance", money(held)).put("marginCall", "0").put("marginVal", "0")
                .put("t1Value", "0").put("t2Value", "0").json();
    }

    // ---------------------------------------------------------------- orders

    /** Fields: session id, timestamp, account, order type (side), stock code, status, exchange. */
    static String orderBook(StandInData d, String[] f) {
        if (session(f) == null) return expired();
        String side = at(f, 3), code = at(f, 4), status = at(f, 5);
        StringBuilder list = new StringBuilder("[");
        int n = 0;
        for (int i = d.orders.size() - 1; i >= 0; i--) {
            Map<String, String> o = d.orders.get(i);
            if (!side.isEmpty() && !side.equals(o.get("orderType"))) continue;
            if (!code.isEmpty() && stock(d, code) != stock(d, o.get("stockCode"))) continue;
            if (!status.isEmpty() && !status.equals(o.get("status"))) continue;
            if (n > 0) list.append(',');
            Json j = new Json();
            for (String k : new String[]{"refNumber", "stockCode", "stockName", "stockCcy", "market", "orderType", "queueType",
                    "orderPrice", "orderQty", "exeQty", "avgExePrice", "status", "orderDatetime", "goodTillDate"}) {
                j.put(k, o.get(k));
            }
            list.append(j.num("recordIndex", n).json());
            n++;
        }
        list.append(']');
        return ok().num("totalRecord", n).raw("orderBookList", list.toString()).json();
    }

    /**
     * PlaceOrderRequest fields: session, timestamp, account, side, code, order type, currency, price, quantity,
     * good-till date, ... A buy at or above the last price (or a sell at or below it) fills at once at the last
     * price; any other order queues.
     */
    static String newOrder(StandInData d, String[] f) {
        if (session(f) == null) return expired();
        String side = at(f, 3);
        StandInData.Stock s = stock(d, at(f, 4));
        if (s == null) return error("RTN00202", "Unknown stock code").json();
        double price = parse(at(f, 7));
        long qty = parseInt(at(f, 8), 0);
        if (!"B".equals(side) && !"S".equals(side)) return error("RTN00203", "Invalid order side").json();
        if (qty <= 0 || qty % s.lot != 0) return error("RTN00204", "Quantity must be a multiple of the board lot " + s.lot).json();
        boolean market = "M".equals(at(f, 5)) || "A".equals(at(f, 5));
        if (!market && price <= 0) return error("RTN00205", "Invalid price").json();
        if (market) price = s.last;
        if ("B".equals(side) && price * qty > d.cash - queuedBuys(d)) return error("RTN00206", "Insufficient buying power").json();
        if ("S".equals(side)) {
            long held = d.holdings.getOrDefault(s.code, 0L) - queuedSell(d, s.code);
            if (qty > held) return error("RTN00207", "Insufficient stock holding").json();
        }
        Map<String, String> o = new LinkedHashMap<>();
        String ref = String.format(Locale.US, "%08d", 10_000_000 + seq.getAndIncrement());
        o.put("refNumber", ref);
        o.put("stockCode", s.code);
        o.put("stockName", s.nameEn);
        o.put("stockCcy", currency(s));
        // The order book names markets by exchange code, "HKEX", "SH-A"/"SZ-A" or "US" (the app prefixes A-share codes from it).
        o.put("market", "SH".equals(s.market) || "SZ".equals(s.market) ? s.market + "-A" : "HK".equals(market(s)) ? "HKEX" : market(s));
        o.put("orderType", side);
        o.put("queueType", at(f, 5).isEmpty() ? "L" : at(f, 5));
        o.put("orderPrice", price(price));
        o.put("orderQty", String.valueOf(qty));
        o.put("exeQty", "0");
        o.put("avgExePrice", "0");
        o.put("status", "REG");
        o.put("orderDatetime", new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date()));
        o.put("goodTillDate", at(f, 9).matches("\\d{8}") ? at(f, 9) : new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date()));
        synchronized (d) {
            d.orders.add(o);
            if ("B".equals(side) ? price >= s.last : price <= s.last) fill(d, o, s);
        }
        return ok().put("refNum", ref).put("dtdcStockCode", "").put("transferRequest", "N").json();
    }

    /** Executes the rest of a queued order at the stock's last price: holdings, cash and the order follow. */
    static void fill(StandInData d, Map<String, String> o, StandInData.Stock s) {
        long rest = parseInt(o.get("orderQty"), 0) - parseInt(o.get("exeQty"), 0);
        if (rest <= 0) return;
        boolean buy = "B".equals(o.get("orderType"));
        d.cash += (buy ? -1 : 1) * s.last * rest;
        d.holdings.merge(s.code, buy ? rest : -rest, Long::sum);
        if (d.holdings.get(s.code) == 0) d.holdings.remove(s.code);
        o.put("exeQty", o.get("orderQty"));
        o.put("avgExePrice", price(s.last));
        o.put("status", "FFL");
        o.put("exeTime", new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date()));
        o.put("tradeRef", "T" + o.get("refNumber"));
    }

    static Map<String, String> order(StandInData d, String ref) {
        for (Map<String, String> o : d.orders) if (ref.equals(o.get("refNumber"))) return o;
        return null;
    }

    /** Fields: session, timestamp, ref no, stock code, price, quantity, exchange. */
    static String modifyOrder(StandInData d, String[] f) {
        if (session(f) == null) return expired();
        Map<String, String> o = order(d, at(f, 2));
        if (o == null) return error("RTN00208", "Order not found").json();
        if (!isQueued(o)) return error("RTN00209", "The order can no longer be amended").json();
        StandInData.Stock s = stock(d, o.get("stockCode"));
        double price = parse(at(f, 4));
        long qty = parseInt(at(f, 5), 0);
        if (price <= 0 || qty < parseInt(o.get("exeQty"), 0) || s != null && qty % s.lot != 0) return error("RTN00204", "Invalid price or quantity").json();
        synchronized (d) {
            o.put("orderPrice", price(price));
            o.put("orderQty", String.valueOf(qty));
            if (s != null && ("B".equals(o.get("orderType")) ? price >= s.last : price <= s.last)) fill(d, o, s);
        }
        return ok().put("refNum", o.get("refNumber")).json();
    }

    /** Fields: session, timestamp, ref no, stock code, exchange. */
    static String cancelOrder(StandInData d, String[] f) {
        if (session(f) == null) return expired();
        Map<String, String> o = order(d, at(f, 2));
        if (o == null) return error("RTN00208", "Order not found").json();
        if (!isQueued(o)) return error("RTN00209", "The order can no longer be cancelled").json();
        o.put("status", "CAN");
        return ok().put("refNum", o.get("refNumber")).json();
    }

    /**
     * MaxQtyOrderRequest (13 fields: session, timestamp, account, side, code, exchange, currency, order type,
     * price, ...) or the ticket form (6 fields: session, side, exchange, code, price, condition).
     */
    static String maxQty(StandInData d, String[] f) {
        if (session(f) == null) return expired();
        boolean full = f.length >= 13;
        String side = full ? at(f, 3) : at(f, 1);
        StandInData.Stock s = stock(d, full ? at(f, 4) : at(f, 3));
        if (s == null) return error("RTN00202", "Unknown stock code").json();
        double price = parse(full ? at(f, 8) : at(f, 4));
        if (price <= 0) price = s.last;
        long qty;
        if ("B".equals(side)) {
            long lots = (long) Math.floor((d.cash - queuedBuys(d)) / (price * s.lot));
            qty = Math.max(lots, 0) * s.lot;
        } else {
            qty = d.holdings.getOrDefault(s.code, 0L) - queuedSell(d, s.code);
        }
        return ok().put("quantity", String.valueOf(qty)).put("max_qty", String.valueOf(qty)).json();
    }

    /** Fields: session, timestamp, account, stock code, exchange, from date, to date, ref no. */
    static String tradeHistory(StandInData d, String[] f) {
        if (session(f) == null) return expired();
        String from = at(f, 5).replace("-", "").replace("/", ""), to = at(f, 6).replace("-", "").replace("/", "");
        StringBuilder list = new StringBuilder("[");
        int n = 0;
        for (Map<String, String> o : d.orders) {
            String t = o.get("exeTime");
            if (t == null) continue;
            String day = t.substring(0, 8);
            if (!from.isEmpty() && day.compareTo(from) < 0 || !to.isEmpty() && day.compareTo(to) > 0) continue;
            if (!at(f, 3).isEmpty() && stock(d, at(f, 3)) != stock(d, o.get("stockCode"))) continue;
            if (n > 0) list.append(',');
            list.append(new Json().put("refNumber", o.get("refNumber")).put("tradeRef", o.get("tradeRef"))
                    .put("stockCode", o.get("stockCode")).put("stockName", o.get("stockName")).put("stockCcy", o.get("stockCcy"))
                    .put("exchangeCode", o.get("market")).put("orderType", o.get("orderType")).put("exePrice", o.get("avgExePrice"))
                    .put("tradeQty", o.get("exeQty")).put("exeTime", t).put("orderDatetime", o.get("orderDatetime"))
                    .put("status", o.get("status")).num("recordIndex", n).json());
            n++;
        }
        list.append(']');
        return ok().num("totalRecord", n).raw("tradeHistoryList", list.toString()).json();
    }

    /**
     * Trade pushes: one per order, newest first (what the gateway would have pushed on each status), then one fill per
     * holding of the account. The trade push centre gives each time as "yyyy-MM-dd HH:mm:ss", the AE push history as
     * epoch milliseconds.
     */
    static String pushes(StandInData d, String[] f, String listKey) {
        if (session(f) == null) return expired();
        StringBuilder list = new StringBuilder("[");
        int n = 0;
        for (int i = d.orders.size() - 1; i >= 0; i--) {
            Map<String, String> o = d.orders.get(i);
            if (n > 0) list.append(',');
            String msg = ("B".equals(o.get("orderType")) ? "Buy " : "Sell ") + o.get("stockCode") + " " + o.get("orderQty")
                    + " @ " + o.get("orderPrice") + ": " + o.get("status");
            String type = "FFL".equals(o.get("status")) ? "FF" : "CAN".equals(o.get("status")) ? "X" : "Q";
            list.append(new Json().put("messageID", o.get("refNumber")).put("messageType", type).put("event", type)
                    .put("content", msg).put("messageTime", pushTime(o.get("orderDatetime"), listKey)).put("readStatus", "N")
                    .put("userID", d.accountId).json());
            n++;
        }
        // Then the fills that built the account's holdings, bought at the previous close on the weekday before today
        java.time.LocalDate day = java.time.LocalDate.now(CoreEndpoints.HK).minusDays(1);
        while (CoreEndpoints.isWeekend(day)) day = day.minusDays(1);
        String time = day.format(java.time.format.DateTimeFormatter.BASIC_ISO_DATE) + "100000";
        for (Map.Entry<String, Long> h : d.holdings.entrySet()) {
            if (n > 0) list.append(',');
            String msg = "Buy " + h.getKey() + " " + h.getValue() + " @ " + price(d.stocks.get(h.getKey()).prevClose) + ": FFL";
            list.append(new Json().put("messageID", "H" + h.getKey()).put("messageType", "FF").put("event", "FF")
                    .put("content", msg).put("messageTime", pushTime(time, listKey)).put("readStatus", "Y").put("userID", d.accountId).json());
            n++;
        }
        list.append(']');
        return ok().num("totalRecord", n).raw(listKey, list.toString()).json();
    }

    /** A time kept as yyyyMMddHHmmss in the form the push list's reader takes (see {@link #pushes}). */
    static String pushTime(String time, String listKey) {
        java.time.LocalDateTime t = java.time.LocalDateTime.parse(time, java.time.format.DateTimeFormatter.ofPattern("yyyyMMddHHmmss"));
        return "aeTradePushHistoryList".equals(listKey) ? String.valueOf(t.atZone(java.time.ZoneId.systemDefault()).toInstant().toEpochMilli())
                : t.format(java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }

    // ---------------------------------------------------------------- JSON

    static String now() {
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
    }

    static double parse(String s) {
        try {
            return Double.parseDouble(s.replace(",", ""));
        } catch (Exception e) {
            return 0;
        }
    }

    static int parseInt(String s, int def) {
        try {
            return (int) Double.parseDouble(s.replace(",", ""));
        } catch (Exception e) {
            return def;
        }
    }

    static String money(double v) {
        return String.format(Locale.US, "%.2f", v);
    }

    static String price(double v) {
        return String.format(Locale.US, "%.3f", v);
    }

    static String enc(String v) {
        return URLEncoder.encode(v, StandardCharsets.UTF_8);
    }

    static Json ok() {
        // errorCode is always sent, empty on success (the app calls equals on it)
        return new Json().put("returnCode", "RTN00000").put("returnMessage", "Success").put("errorCode", "");
    }

    static Json error(String code, String message) {
        return new Json().put("returnCode", code).put("errorCode", code).put("errorMessage", message);
    }

    /** A flat JSON object: string values URL-encoded (the app URL-decodes every string), raw values as given. */
    static final class Json {
        private final List<String> parts = new ArrayList<>();

        Json put(String key, String value) {
            if (value != null) parts.add("\"" + key + "\":\"" + enc(value) + "\"");
            return this;
        }

        Json num(String key, long value) {
            parts.add("\"" + key + "\":" + value);
            return this;
        }

        Json raw(String key, String json) {
            parts.add("\"" + key + "\":" + json);
            return this;
        }

        String json() {
            return "{" + String.join(",", parts) + "}";
        }
    }
}
