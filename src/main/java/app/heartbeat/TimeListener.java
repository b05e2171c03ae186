package app.heartbeat;

/**
 * Told the server time (epoch ms) each heartbeat brings.
 */
public interface TimeListener {
    void onTimeReceived(long time);
}
