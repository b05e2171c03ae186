/*
 * Opens and replaces the two streaming connections and tracks the current controller and sender of
 * each under the class lock. initConnection resolves the host and port, connects, installs a new
 * sender and starts its heartbeat; destory tears a connection down completely, while destory1 only
 * closes it. Every connection number other than 1 maps to connection 0.
 */
package connection;

import android.text.TextUtils;

import com.talrotia.library.android.util.LoginSessionManager;

import app.chart2.ConnectionUtils;
import app.heartbeat.HeartbeatMonitor;
import app.log.Logger;
import tcp.ConnectionController;
import tcp.TcpSender;

/**
 * Owns the two streaming (SS) connections: 0 = HK/CN at LoginSessionManager ssip:ssport, 1 = US at
 * ssipUS:ssportUS. A connection that comes up gets a sender (ConnectionUtils.setTcpSender), its
 * heartbeat monitor started, and the quote subscriptions of the previous sender sent again.
 */
public class TcpConnectionManager {

    private static final String TAG = "TcpConnectionManager";

    public static ConnectionController primaryController;
    public static ConnectionController secondaryController;
    private static TcpSender primarySender;
    private static TcpSender secondarySender;

    /**
     * Creates whichever controller is missing without connecting it; initConnection also creates
     * one on demand, so calling this first is optional.
     */
    public static synchronized void initController() {
        if (primaryController == null) {
            primaryController = new ConnectionController(0);
        }
        if (secondaryController == null) {
            secondaryController = new ConnectionController(1);
        }
    }

    /**
     * Returns false if no host is set, the port text does not parse, connect fails, or the
     * connection was torn down while connecting.
     */
    public static boolean initConnection(int connNo) {
        ConnectionController controller;
        String host;
        String port;
        synchronized (TcpConnectionManager.class) {
            // Only 1 selects the US connection; 0, 2 or -1 all select connection 0.
            if (connNo == 1) {
                if (secondaryController == null) {
                    secondaryController = new ConnectionController(1);
                }
                controller = secondaryController;
                host = LoginSessionManager.getSsipUS();
                port = LoginSessionManager.getSsportUS();
            } else {
                if (primaryController == null) {
                    primaryController = new ConnectionController(0);
                }
                controller = primaryController;
                host = LoginSessionManager.getSsip();
                port = LoginSessionManager.getSsport();
            }
        }
        if (TextUtils.isEmpty(host)) {
            return false;
        }
        int portNo;
        try {
            // An empty port falls back to 443; " 8080 " is trimmed and gives 8080; "80a" is logged
            // and gives false.
            portNo = Integer.parseInt(TextUtils.isEmpty(port) ? "443" : port.trim());
        } catch (NumberFormatException e) {
            Logger.error(TAG, "bad port " + port);
            return false;
        }
        // connect runs outside the class lock, so a slow connect does not block destory or the
        // other connection.
        if (!controller.connect(host.trim(), portNo)) {
            return false;
        }
        TcpSender sender;
        synchronized (TcpConnectionManager.class) {
            // If destory ran during connect, the field is null or a newer controller, so this
            // connection is closed and discarded rather than given a sender.
            if (controller != (connNo == 1 ? secondaryController : primaryController)) {
                controller.close();
                return false;
            }
            // The previous sender's subscriptions are copied under its map's monitor, so a
            // reconnect after destory1 restores them; after destory there is no old sender and the
            // new one starts empty.
            TcpSender old = connNo == 1 ? secondarySender : primarySender;
            sender = new TcpSender(controller);
            if (old != null) {
                synchronized (old.codeFieldMap) {
                    sender.codeFieldMap.putAll(old.codeFieldMap);
                }
            }
            if (connNo == 1) {
                secondarySender = sender;
            } else {
                primarySender = sender;
            }
            ConnectionUtils.setTcpSender(sender, connNo);
        }
        // Runs after the class lock is released: the monitor is given the new controller, and the
        // copied subscriptions are sent on the new link.
        HeartbeatMonitor monitor = HeartbeatMonitor.getInstance(connNo);
        monitor.setTCPConnectController(controller);
        monitor.resetCounter();
        sender.resubscribeAll();
        return true;
    }

    /** Closes the connection and forgets it, with its sender and subscriptions. */
    public static synchronized void destory(int connNo) {
        // Stops the heartbeat first, then nulls the controller; an initConnection still connecting
        // sees the mismatch and closes its own link.
        stopHeartbeatTimer(connNo);
        if (connNo == 1) {
            if (secondaryController != null) secondaryController.close();
            secondaryController = null;
            secondarySender = null;
        } else {
            if (primaryController != null) primaryController.close();
            primaryController = null;
            primarySender = null;
        }
        ConnectionUtils.setTcpSender(null, connNo);
    }

    /** Closes the connection but keeps the controller and the subscriptions to send again. */
    public static synchronized void destory1(int connNo) {
        // Because the controller and sender remain set, the next initConnection reuses this
        // controller and its sender copies this one's subscriptions.
        ConnectionController controller = connNo == 1 ? secondaryController : primaryController;
        if (controller != null) {
            controller.close();
        }
    }

    /**
     * Not synchronized; destory calls it while holding the class lock.
     */
    public static void stopHeartbeatTimer(int connNo) {
        HeartbeatMonitor.getInstance(connNo).stopCounting();
    }
}
