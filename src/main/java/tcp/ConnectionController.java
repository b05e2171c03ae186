package tcp;


import com.talrotia.library.android.util.AppUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Vector;

import app.heartbeat.HeartbeatMonitor;
import app.log.Logger;
import app.quote.push.QuoteListProcessor;
import network.NetErrorHandler;

/**
 * One streaming (SS) TCP connection: connNo 0 = HK/CN at ssip:ssport, 1 = US. After connecting it
 * sends "LOGIN|uid|token" and reads the pushed messages: blocks of lines ended by an empty line,
 * line 0 the header "type,seqNo,listSize":
 * <ul>
 * <li>H: heartbeat, line 1 the server time in epoch ms (HeartbeatMonitor of this connection);</li>
 * <li>S: a sorted list, line 1 the codes (QuoteListProcessor);</li>
 * <li>Q: quotes, line 1 the field ids, then one CSV row per code, parsed like an HTTP quote reply
 * and handed to the current page (message -1 of its handler).</li>
 * </ul>
 * A connection that drops, or that the heartbeat monitor gives up on (clearOldConnection), is
 * reported as network error 1, which opens the Reconnect screen.
 */
public class ConnectionController {

    private static final String TAG = "ConnectionController";
    private static final int CONNECT_TIMEOUT = 10000;

    private final int connNo;
    private Socket socket;
    private PrintWriter writer;
    private Thread readerThread;

    public ConnectionController(int connNo) {
        this.connNo = connNo;
    }

    public int getConnNo() {
        return connNo;
    }

    public synchronized boolean connect(String host, int port) {
        close();
        try {
            final Socket s = new Socket();
            s.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT);
            OutputStream out = s.getOutputStream();
            socket = s;
            writer = new PrintWriter(new java.io.OutputStreamWriter(out, StandardCharsets.UTF_8), true);
            writer.println("LOGIN|" + AppUtils.getUidDynamic() + "|" + AppUtils.getTokenDynamic());
            final BufferedReader reader = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
            readerThread = new Thread("ss-reader-" + connNo) {
                @Override
                public void run() {
                    readLoop(reader, s);
                }
            };
            readerThread.setDaemon(true);
            readerThread.start();
            return true;
        } catch (IOException e) {
            Logger.error(TAG, "connect " + host + ":" + port + " failed: " + e);
            close();
            return false;
        }
    }

    public boolean isConnected() {
        Socket s = socket;
        return s != null && s.isConnected() && !s.isClosed();
    }

    /** Writes one command line; false when there is no open connection. */
    public synchronized boolean send(String line) {
        if (writer == null || !isConnected()) {
            return false;
        }
        writer.println(line);
        return !writer.checkError();
    }

    /** A beat was missed: ask the server for a heartbeat at once. */
    public synchronized void setNeedNotifyHb(boolean needNotifyHb) {
        if (needNotifyHb && writer != null) {
            writer.println("HB");
        }
    }

    /** The heartbeat stopped: drop the socket and report the connection as lost. */
    public void clearOldConnection() {
        close();
        NetErrorHandler.processorNetError(1, connNo);
    }

    /** Closes the socket without reporting it. */
    public synchronized void close() {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                Logger.error(TAG, "close: " + e);
            }
        }
        socket = null;
        writer = null;
    }

    private void readLoop(BufferedReader reader, Socket mySocket) {
        Vector<String> message = new Vector<String>();
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.length() == 0) {
                    if (message.size() > 0) {
                        dispatch(message);
                        message = new Vector<String>();
                    }
                } else {
                    message.add(line);
                }
            }
        } catch (IOException e) {
            Logger.debug(TAG, "connection " + connNo + " read ended: " + e);
        }
        // a socket closed on purpose is no longer the current one; only a drop is reported
        boolean dropped;
        synchronized (this) {
            dropped = mySocket == socket;
        }
        if (dropped) {
            close();
            HeartbeatMonitor.getInstance(connNo).stopCounting();
            NetErrorHandler.processorNetError(1, connNo);
        }
    }

    private void dispatch(Vector<String> message) {
        String type = message.get(0).split(",", 2)[0];
        try {
            if ("H".equals(type)) {
                HeartbeatMonitor.getInstance(connNo).process(message);
            } else if ("S".equals(type)) {
                new QuoteListProcessor().process(message);
            } else if ("Q".equals(type)) {
                bmp.NetErrorHandler.pushQuotes(message);
            }
        } catch (Exception e) {
            Logger.error(TAG, "bad message " + message + ": " + e);
        }
    }
}
