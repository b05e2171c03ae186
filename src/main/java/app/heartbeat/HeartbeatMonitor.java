/*
 * Tracks heartbeat messages from a connection and forces a reconnect when too many timer ticks
 * pass without one. process takes the server time from element 1 of each message, formats and
 * publishes it, and lowers missedCount. resetCounter starts a daemon timer whose ticks raise the
 * same counter under this object's monitor. When a tick brings the count to 3, the timer is
 * stopped and the connection controller's old connection is cleared. getInstance keeps one
 * instance for type 1 and one for every other type.
 */
package app.heartbeat;

import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.android.util.StringUtil;

import tcp.ConnectionController;
import app.quote.receiver.DataReceiver;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

public class HeartbeatMonitor extends DataReceiver {

    /**
     * Returned by getInstance for type 1; instance serves every other type.
     */
    private static HeartbeatMonitor secondaryInstance;

    private static HeartbeatMonitor instance;
    // count heart beat

    int missedCount = -1;
    long intervalMs = 15 * 1000;//15s
    private Timer timer = null;
    private TimerTask timerTask = null;
    String lastTime;
    ConnectionController connectionController;
    private TimeListener timeListener;
    private HeartbeatMonitor() {
    }

    /**
     * Reads serverTime as epoch milliseconds. A non-numeric value prints the message elements to
     * stderr and skips all updates.
     */
    private void handleTimeMessage(String serverTime, Vector struct) {
        try {
            long time = Long.parseLong(serverTime);
            Timestamp timestamp = new Timestamp(time);
            SimpleDateFormat timeFormat =
                    StringUtil.getSimpleDateFormat("HH:mm");
            SimpleDateFormat dateAndTimeFormat =
                    StringUtil.getSimpleDateFormat("dd/MM/yyyy HH:mm");
            lastTime = timeFormat.format(timestamp);
            AppUtils.setTime(dateAndTimeFormat.format(timestamp));
            if (timeListener!=null){
                timeListener.onTimeReceived(time);
            }
        } catch (NumberFormatException ne) {
            for (int i = 0; i < struct.size(); i++)
                System.err.println(i + " : " + struct.get(i));
        }

    }
    /**
     * Both instances are created lazily without locking.
     */
    public static  HeartbeatMonitor getInstance(int type){
        if (type==1){
            if (secondaryInstance==null){
                secondaryInstance=new HeartbeatMonitor();
            }
            return secondaryInstance;
        }else {
            if (instance==null){
                instance=new HeartbeatMonitor();
            }
            return instance;
        }
    }
    public void doWhenNoData() {
        System.err.println("Reconnect by cant receiving heartbeat!");
        if (connectionController != null) {
            connectionController.clearOldConnection();
        }
    }


    @Override
    public synchronized void process(Vector struct) {
        readHeader(struct);
        setNetworkIndicator(0);
        String serverTime = null;
        // Element 1 carries the server time; shorter messages only get their header read.
        if (struct != null && struct.size() > 1) {
            try {
                serverTime = (String) struct.get(1);
            } catch (ArrayIndexOutOfBoundsException e) {
                System.out.println("heartbeat : struct.size < 1");
            }
        }
        if (serverTime != null) {
            handleTimeMessage(serverTime, struct);
            // The first beat after a reset sets the counter back to -1, discarding ticks counted
            // before it arrived.
            if (firstBeat) {
                missedCount = -1;
                setNetworkIndicator(0);
                firstBeat = false;
            } else {
                receiveHeartBeat();
            }
        }
    }

    /**
     * Each beat cancels out one timer tick.
     */
    public synchronized void receiveHeartBeat() {
        missedCount--;

    }

    boolean firstBeat = true;

    public synchronized void resetCounter() {
        missedCount = -1;
        firstBeat = true;
        setNetworkIndicator(0);
        // stopCounting nulls the timer, so a new daemon timer is always created here.
        stopCounting();
        if (timer == null)
            timer = new Timer(true);

        timerTask = new TimerTask() {
            @Override
            public void run() {
                int count;
                synchronized (HeartbeatMonitor.this) {
                    count = ++missedCount;
                }
               // From -1: tick at 3s gives 0, 18s gives 1, 33s gives 2, 48s gives 3 and a
               // reconnect, unless beats lower the count.
               if(count<=0){
                    setNetworkIndicator(0);
                } else {
                    if (count >= 3) {

                        setNetworkIndicator(2);
                        // The next beat after a reconnect resets the counter instead of
                        // decrementing it.
                        firstBeat = true;
                        stopCounting();
                        doWhenNoData();
                    } else {
                        setNetworkIndicator(1);
                    }
                }

            }
        };
        // First tick after 3 seconds, then every intervalMs.
        timer.scheduleAtFixedRate(timerTask, 3 * 1000, intervalMs);
    }
    /**
     * Only code 1 has an effect here, setting the controller's heartbeat notify flag.
     */
    public void  setNetworkIndicator(int code){
        if (code==1&&connectionController!=null){
            connectionController.setNeedNotifyHb(true);
        }
    }

    /**
     * A cancelled Timer cannot schedule again, hence both fields are nulled.
     */
    public synchronized void stopCounting() {
        missedCount = -1;
        if (timerTask != null)
            timerTask.cancel();
        if (timer != null)
            timer.cancel();
        timerTask = null;
        timer = null;
    }

    public void resetCounterNum() {
        missedCount = -1;
    }

    public void setTCPConnectController(ConnectionController connectController) {
        this.connectionController = connectController;
    }


}
