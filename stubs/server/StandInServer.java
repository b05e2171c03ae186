package stubs.server;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.TrustManagerFactory;

import stubs.security.AndroidKeyStore;

/**
 * Stand-in for the outside servers the app calls (quote HTTP, trade gateway, unified login, content, brokerage
 * services, push and alert servlets, streaming TCP feeds). Not the real servers: one small program on loopback (HTTP on
 * port 80, HTTPS on 443) that answers from {@link StandInData} and its own state. The test JVM maps the code's *.example hosts to 127.0.0.1 with
 * stubs/hosts. Each group of pages adds its endpoints in a class {@code stubs.server.*Endpoints} with
 * {@code static void register(StandInServer server)}; {@link #start()} calls each of them.
 */
public final class StandInServer {

    /** One HTTP request as the handlers see it: form and query parameters merged into {@link #params}. */
    public static final class Request {
        public String method, host, path, query, body;
        public final Map<String, String> params = new LinkedHashMap<>();
        public final Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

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
    /** HTTPS port: 443, for the code's https://host/ URLs; same routes, a self-signed certificate the JVM is made to trust. */
    public static final int HTTPS_PORT = Integer.getInteger("standin.tlsPort", 443);
    /** Names in the certificate: every host stubs/hosts maps here. */
    private static final String CERT_NAMES = "dns:localhost,dns:bs.example,dns:empty,dns:app.brokerage.example,dns:iq.example,"
            + "dns:gateway.example,dns:content.example,dns:market-data.example,dns:usquote.example,dns:chart.example,ip:127.0.0.1";

    /**
     * The loopback address the stand-in listens on: where the hosts file in use maps the code's hosts (127.0.0.1 in
     * stubs/hosts), so that parallel test runs can each be given a loopback address of their own.
     */
    public static final String ADDRESS = hostsAddress();

    private static String hostsAddress() {
        try {
            return java.net.InetAddress.getByName("market-data.example").getHostAddress();
        } catch (IOException unmapped) {
            return "127.0.0.1";
        }
    }

    private static StandInServer instance;

    private final Map<String, Handler> routes = new ConcurrentHashMap<>();
    private final Map<Integer, ServerSocket> tcp = new ConcurrentHashMap<>();
    /** Set in an instance of a second class loader while the first one's listeners serve: it opens no sockets. */
    private boolean passive;
    public final StandInData data = new StandInData();

    /**
     * Starts the stand-in once per JVM and returns it; later calls return the same one. (A second class loader, such
     * as another Robolectric sandbox, gets its own instance, which does not listen while the first one does.) It also
     * installs the device keystore's stand-in ({@link AndroidKeyStore}).
     */
    public static synchronized StandInServer start() {
        if (instance == null) {
            AndroidKeyStore.install();
            StandInServer s = new StandInServer();
            try {
                s.open();
            } catch (RuntimeException e) {
                for (ServerSocket ss : s.tcp.values()) {
                    try {
                        ss.close();
                    } catch (IOException ignored) {
                        // closing what this failed start opened
                    }
                }
                throw e;
            }
            instance = s;
        }
        return instance;
    }

    /** Registers every endpoint class, then listens for HTTP and HTTPS (unless another class loader's instance does). */
    private void open() {
        passive = System.getProperty("standin.listening") != null;
        CoreEndpoints.register(this);
        AutocompleteEndpoints.register(this);
        UnifiedLoginEndpoints.register(this);
        TradeGatewayEndpoints.register(this);
        AShareFeedEndpoints.register(this);
        StockQuoteEndpoints.register(this);
        ChartEndpoints.register(this);
        MarketTabEndpoints.register(this);
        MarketListEndpoints.register(this);
        WatchlistEndpoints.register(this);
        NewsPushEndpoints.register(this);
        IpoFuturesEndpoints.register(this);
        BrokerageEndpoints.register(this);
        if (passive) return;
        listenTcp(HTTP_PORT, this::serve);
        try {
            SSLServerSocket tls = (SSLServerSocket) tlsContext().getServerSocketFactory().createServerSocket();
            accept(tls, ADDRESS, HTTPS_PORT, this::serve);
        } catch (Exception e) {
            throw new IllegalStateException("stand-in: cannot serve HTTPS on " + ADDRESS + ":" + HTTPS_PORT, e);
        }
        System.setProperty("standin.listening", "true");
    }

    /**
     * Registers a handler for a path on a host; host "*" answers for every host. A path ending in "*" matches
     * every path with that prefix.
     */
    public void route(String host, String path, Handler handler) {
        routes.put(host + path, handler);
    }

    /** Listens on a TCP port of {@link #ADDRESS} and hands each accepted connection to session, one thread each. */
    public void listenTcp(int port, Consumer<Socket> session) {
        listenTcp(ADDRESS, port, session);
    }

    /** The same on another loopback address (a feed that shares a port number with another listener). */
    public synchronized void listenTcp(String address, int port, Consumer<Socket> session) {
        if (passive || (tcp.containsKey(port) && address.equals(ADDRESS))) return;
        try {
            accept(new ServerSocket(), address, port, session);
        } catch (IOException e) {
            throw new IllegalStateException("stand-in: cannot listen on " + address + ":" + port, e);
        }
    }

    /** A second loopback address beside {@link #ADDRESS} (127.0.0.1 -> 127.1.0.1), for a feed on a port HTTPS holds. */
    public static String otherAddress() {
        String[] o = ADDRESS.split("\\.");
        return o[0] + "." + (Integer.parseInt(o[1]) + 1) + "." + o[2] + "." + o[3];
    }

    private void accept(ServerSocket ss, String address, int port, Consumer<Socket> session) throws IOException {
        ss.setReuseAddress(true);
        ss.bind(new InetSocketAddress(address, port), 64);
        if (address.equals(ADDRESS)) tcp.put(port, ss);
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

    /**
     * One HTTP/1.1 exchange per connection. Written on a plain socket rather than the JDK's HttpServer because the
     * app sends raw filter expressions such as {@code filters=36>0} or {@code (16=CALL|16=PUT)} in query strings,
     * which a strict URI parser refuses before any handler runs.
     */
    private void serve(Socket socket) {
        try (Socket s = socket) {
            InputStream in = new BufferedInputStream(s.getInputStream());
            String line = readLine(in);
            if (line == null || line.isEmpty()) return;
            String[] first = line.split(" ");
            Request request = new Request();
            request.method = first[0];
            String target = first.length > 1 ? first[1] : "/";
            for (String h = readLine(in); h != null && !h.isEmpty(); h = readLine(in)) {
                int colon = h.indexOf(':');
                if (colon > 0) request.headers.put(h.substring(0, colon).trim(), h.substring(colon + 1).trim());
            }
            if (target.startsWith("http://") || target.startsWith("https://")) {
                int slash = target.indexOf('/', target.indexOf("//") + 2);
                request.headers.putIfAbsent("Host", slash < 0 ? target.substring(target.indexOf("//") + 2) : target.substring(target.indexOf("//") + 2, slash));
                target = slash < 0 ? "/" : target.substring(slash);
            }
            String host = request.headers.get("Host");
            request.host = host == null ? "" : host.replaceAll(":\\d+$", "");
            int q = target.indexOf('?');
            request.path = q < 0 ? target : target.substring(0, q);
            request.query = q < 0 ? null : target.substring(q + 1);
            request.body = new String(readBody(in, request.headers), StandardCharsets.UTF_8);
            parseForm(request.query, request.params);
            String type = request.headers.get("Content-Type");
            if (type == null || type.contains("form")) parseForm(request.body, request.params);
            Reply reply;
            Handler handler = find(request.host, request.path);
            try {
                reply = handler == null ? Reply.status(404, "no stand-in for " + request.host + request.path) : handler.handle(request);
            } catch (Exception e) {
                reply = Reply.status(500, String.valueOf(e));
            }
            OutputStream out = s.getOutputStream();
            out.write(("HTTP/1.1 " + reply.status + (reply.status < 400 ? " OK" : " Error") + "\r\nContent-Type: " + reply.contentType
                    + "\r\nContent-Length: " + reply.body.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
            if (!"HEAD".equals(request.method)) out.write(reply.body);
            out.flush();
        } catch (IOException dropped) {
            // the client went away
        }
    }

    private static byte[] readBody(InputStream in, Map<String, String> headers) throws IOException {
        String length = headers.get("Content-Length");
        if (length != null) {
            byte[] body = new byte[Integer.parseInt(length.trim())];
            for (int off = 0, n; off < body.length && (n = in.read(body, off, body.length - off)) > 0; ) off += n;
            return body;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if ("chunked".equalsIgnoreCase(headers.get("Transfer-Encoding"))) {
            for (int size; (size = Integer.parseInt(readLine(in).split(";")[0].trim(), 16)) > 0; ) {
                for (int i = 0; i < size; i++) out.write(in.read());
                readLine(in);
            }
            readLine(in);
        }
        return out.toByteArray();
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (int c; (c = in.read()) >= 0; ) {
            if (c == '\n') return sb.toString();
            if (c != '\r') sb.append((char) c);
        }
        return sb.length() == 0 ? null : sb.toString();
    }

    /**
     * A self-signed certificate for the hosts the stand-in answers, made with the JDK's keytool; the JVM's default
     * trust (javax.net.ssl.trustStore, HttpsURLConnection and the default SSLContext) is pointed at it, so the
     * app's https:// calls reach the stand-in.
     */
    private static SSLContext tlsContext() throws Exception {
        File dir = Files.createTempDirectory("stand-in-tls").toFile();
        File keys = new File(dir, "keys.p12");
        File trust = new File(dir, "trust.p12");
        char[] pass = "standin".toCharArray();
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "standin",
                "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650", "-dname", "CN=stand-in", "-ext", "SAN=" + CERT_NAMES,
                "-storetype", "PKCS12", "-keystore", keys.getPath(), "-storepass", "standin", "-keypass", "standin")
                .redirectErrorStream(true).start();
        readAll(p.getInputStream());
        if (p.waitFor() != 0) throw new IOException("keytool failed");
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keys)) {
            keyStore.load(in, pass);
        }
        KeyStore trustStore = KeyStore.getInstance("PKCS12");
        trustStore.load(null, pass);
        trustStore.setCertificateEntry("standin", keyStore.getCertificate("standin"));
        try (OutputStream out = new FileOutputStream(trust)) {
            trustStore.store(out, pass);
        }
        System.setProperty("javax.net.ssl.trustStore", trust.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", "standin");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, pass);
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(trustStore);
        SSLContext server = SSLContext.getInstance("TLS");
        server.init(kmf.getKeyManagers(), null, null);
        SSLContext client = SSLContext.getInstance("TLS");
        client.init(null, tmf.getTrustManagers(), null);
        SSLContext.setDefault(client);
        HttpsURLConnection.setDefaultSSLSocketFactory(client.getSocketFactory());
        return server;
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
