package stubs.server;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the unified login (UMS "cams" login), not the real server:
 * POST http://iq.example/UMS/CamsLogin with form company=&lt;company&gt;&amp;token=&lt;token&gt;, where the token is
 * "userId=&lt;id&gt;&amp;channel=WEB&amp;services=MOBILE&amp;timestamp=..." (the app AES-encrypts it with AesUtil's
 * quote key, which this stand-in decrypts with; an empty or unreadable token is refused). The reply is a JSON array with one object: token, userid,
 * China ("Y"/"N") and productid, the quote packages the user bought ({@link #PACKAGES}) as a JSON array of
 * {"module":[codes]}. A refused login answers [{"status":"F"}] without token, so the app falls back to delayed quotes.
 */
public final class UnifiedLoginEndpoints {
    static final String HOST = "iq.example";
    static final String PATH = "/UMS/CamsLogin";

    /** Quote packages bought per user: 7092 HK real-time, 11091 US delayed (see LoginSessionManager). */
    public static final Map<String, String[]> PACKAGES = new LinkedHashMap<>();
    /** Tokens handed out, by user. */
    static final Map<String, String> tokens = new LinkedHashMap<>();

    private UnifiedLoginEndpoints() {
    }

    public static void register(StandInServer server) {
        StandInData data = server.data;
        PACKAGES.put(data.accountId, new String[]{"7092", "11091"});
        server.route(HOST, PATH, r -> camsLogin(data, r));
    }

    static StandInServer.Reply camsLogin(StandInData data, StandInServer.Request r) {
        String user = userOf(r.param("token"));
        String[] packages = user == null ? null : PACKAGES.get(user);
        if (packages == null) {
            return StandInServer.Reply.json("[{\"status\":\"F\",\"message\":\"invalid token\"}]");
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        synchronized (tokens) {
            tokens.put(user, token);
        }
        StringBuilder modules = new StringBuilder("[{\"module\":[");
        for (int i = 0; i < packages.length; i++) {
            if (i > 0) modules.append(',');
            modules.append('"').append(packages[i]).append('"');
        }
        modules.append("]}]");
        // productid is itself JSON, sent as a string value.
        String productId = modules.toString().replace("\"", "\\\"");
        return StandInServer.Reply.json("[{\"token\":\"" + token + "\",\"userid\":\"" + user + "\",\"China\":\"Y\","
                + "\"productid\":\"" + productId + "\",\"company\":\"" + (r.param("company") == null ? "" : r.param("company")) + "\"}]");
    }

    /** The userId of a token, plain or encrypted with the quote key; null for an empty or unreadable one. */
    static String userOf(String token) {
        if (token == null || token.isEmpty()) return null;
        String t = URLDecoder.decode(token, StandardCharsets.UTF_8);
        if (t.matches("[0-9A-Fa-f]{32,}")) t = TradeGatewayEndpoints.decrypt(t, "getQuoteKey");
        if (t == null) return null;
        for (String kv : t.split("&")) {
            if (kv.startsWith("userId=")) return kv.substring(7);
        }
        return null;
    }
}
