package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

/**
 * Stand-in for the outside servers the app calls (quote HTTP, trade gateway, unified login, content, brokerage
 * services, push and alert servlets, streaming TCP feeds). Not the real servers: one small program on loopback that
 * answers from {@link StandInData} and its own state. The test JVM maps the code's *.example hosts to 127.0.0.1 with
 * stubs/hosts. Each part adds its endpoints in a class {@code stubs.server.PnnEndpoints} with
 * {@code static void register(StandInServer server)}; {@link #start()} calls every such class that exists.
 */
public final class StandInServer {

    /** One HTTP request as the handlers see it: form and query parameters merged into {@link #params}. */
    public static final class Request {
        public String method, host, path, query, body;
        public final Map<String, String> params = new LinkedHashMap<>();
        public final Map<String, String> headers = new LinkedHashMap<>();

        public String param(String name) {
            return params.get(name);
        }
    }

    /** A reply: status, content type and bytes. */
    public static final class Reply {
        public final int status;
        public final String contentType;
        public final byte[] body;

        public Reply(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        public static Reply text(String s) {
            return new Reply(200, "text/plain; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
        }

        public static Reply json(String s) {
            return new Reply(200, "application/json; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
        }

        public static Reply html(String s) {
            return new Reply(200, "text/html; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
        }

        public static Reply status(int status, String s) {
            return new Reply(status, "text/plain; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
        }
    }

    public interface Handler {
        Reply handle(Request request) throws Exception;
    }

    /** HTTP port: 80, as the code's http://host/ URLs name no port. Overridden by -Dstandin.port. */
    public static final int HTTP_PORT = Integer.getInteger("standin.port", 80);

    private static StandInServer instance;

    private final Map<String, Handler> routes = new ConcurrentHashMap<>();
    private final Map<Integer, ServerSocket> tcp = new ConcurrentHashMap<>();
    private HttpServer http;
    public final StandInData data = new StandInData();

    /** Starts the stand-in once per JVM and returns it; later calls return the same one. */
    public static synchronized StandInServer start() {
        if (instance == null) {
            StandInServer s = new StandInServer();
            try {
                s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", HTTP_PORT), 64);
            } catch (IOException e) {
                throw new IllegalStateException("stand-in: cannot listen on 127.0.0.1:" + HTTP_PORT, e);
            }
            s.http.createContext("/", s::dispatch);
            s.http.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stand-in-http");
                t.setDaemon(true);
                return t;
            }));
            s.http.start();
            for (int i = 0; i <= 20; i++) {
                String name = String.format("stubs.server.P%02dEndpoints", i);
                try {
                    Class.forName(name).getMethod("register", StandInServer.class).invoke(null, s);
                } catch (ClassNotFoundException absent) {
                    // that part has no endpoints yet
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("stand-in: " + name + ".register failed", e);
                }
            }
            instance = s;
        }
        return instance;
    }

    /**
     * Registers a handler for a path on a host; host "*" answers for every host. A path ending in "*" matches
     * every path with that prefix.
     */
    public void route(String host, String path, Handler handler) {
        routes.put(host + path, handler);
    }

    /** Listens on a TCP port of 127.0.0.1 and hands each accepted connection to session, one thread each. */
    public synchronized void listenTcp(int port, Consumer<Socket> session) {
        if (tcp.containsKey(port)) return;
        try {
            ServerSocket ss = new ServerSocket();
            ss.setReuseAddress(true);
            ss.bind(new InetSocketAddress("127.0.0.1", port));
            tcp.put(port, ss);
            Thread accept = new Thread(() -> {
                while (!ss.isClosed()) {
                    try {
                        Socket socket = ss.accept();
                        Thread t = new Thread(() -> session.accept(socket), "stand-in-tcp-" + port);
                        t.setDaemon(true);
                        t.start();
                    } catch (IOException closed) {
                        return;
                    }
                }
            }, "stand-in-accept-" + port);
            accept.setDaemon(true);
            accept.start();
        } catch (IOException e) {
            throw new IllegalStateException("stand-in: cannot listen on 127.0.0.1:" + port, e);
        }
    }

    /** Closes a TCP listener (its open sessions stay until their handlers end them). */
    public void closeTcp(int port) throws IOException {
        ServerSocket ss = tcp.remove(port);
        if (ss != null) ss.close();
    }

    private Handler find(String host, String path) {
        for (String h : new String[] {host, "*"}) {
            Handler exact = routes.get(h + path);
            if (exact != null) return exact;
        }
        Handler best = null;
        int bestLength = -1;
        for (Map.Entry<String, Handler> e : routes.entrySet()) {
            String key = e.getKey();
            if (!key.endsWith("*")) continue;
            String prefix = key.substring(0, key.length() - 1);
            boolean match = (host + path).startsWith(prefix) || ("*" + path).startsWith(prefix);
            if (match && prefix.length() > bestLength) {
                best = e.getValue();
                bestLength = prefix.length();
            }
        }
        return best;
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        Request request = new Request();
        request.method = exchange.getRequestMethod();
        String host = exchange.getRequestHeaders().getFirst("Host");
        request.host = host == null ? "" : host.replaceAll(":\\d+$", "");
        request.path = exchange.getRequestURI().getRawPath();
        request.query = exchange.getRequestURI().getRawQuery();
        exchange.getRequestHeaders().forEach((k, v) -> request.headers.put(k, v.isEmpty() ? "" : v.get(0)));
        request.body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
        parseForm(request.query, request.params);
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type == null || type.contains("form")) parseForm(request.body, request.params);
        Reply reply;
        Handler handler = find(request.host, request.path);
        try {
            reply = handler == null ? Reply.status(404, "no stand-in for " + request.host + request.path) : handler.handle(request);
        } catch (Exception e) {
            reply = Reply.status(500, String.valueOf(e));
        }
        exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }

    static void parseForm(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
            } catch (IllegalArgumentException | java.io.UnsupportedEncodingException bad) {
                into.put(k, v);
            }
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
