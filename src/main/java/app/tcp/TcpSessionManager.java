/*
 * Opens a single TCP session in the background and passes the text the server sends to a
 * DataListener. The constructor starts a LoginTask, which creates a TcpClient, runs its read loop
 * on a separate thread, waits for the socket and then sends a LOGIN message carrying a timestamped
 * token. Received messages go through publishProgress, so dataReceived is called from
 * onProgressUpdate on the UI thread. regCode and unRegCode send REGISTER and UNREGISTER messages
 * on the same client until onDestroy stops it and drops it.
 */
package app.tcp;

import android.os.AsyncTask;
import android.text.TextUtils;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.Executors;

public class TcpSessionManager {


    public interface DataListener {
        void dataReceived(String dataString);
    }

    private DataListener dataListener;
    public TcpClient client;
    private ClientState state = null;


    public interface ClientState {

    }

    public class LoginTask extends AsyncTask<String, String, TcpClient> {
        @Override
        protected TcpClient doInBackground(String... message) {
            if (client == null) {
                //we create a TCPClient object and
                client = new TcpClient(new TcpClient.MessageListener() {
                    @Override
                    //here the messageReceived method is implemented
                    public void messageReceived(String message) {
                        //this method calls the onProgressUpdate
                        publishProgress(message);
                    }
                });

                // The read loop runs until the socket closes, so it gets its own thread and the
                // login is sent once the socket is connected.
                final TcpClient started = client;
                new Thread(started::run).start();
                try {
                    // Polls up to 200 times at 50 ms, about 10 seconds, and then sends the login
                    // whether or not the socket has connected.
                    for (int i = 0; i < 200 && !started.isConnect(); i++) {
                        Thread.sleep(50);
                    }
                    // The field is checked again because onDestroy may have cleared it during the
                    // wait.
                    if (client != null) {
                        String passtoken = createValidToken(Calendar.getInstance().getTime(), "");
                        client.sendMessage("LOGIN=" + passtoken);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            // Only the first value is forwarded, since each publishProgress call carries one
            // message.
            dataListener.dataReceived(values[0]);
        }
    }

    public TcpSessionManager(DataListener dataListener) {
        this.dataListener = dataListener;
        // Running on its own cached pool, rather than through execute(), keeps the login from
        // queuing behind other AsyncTasks on the shared serial executor.
        new LoginTask().executeOnExecutor(Executors.newCachedThreadPool());
    }

    private static String md5Hex(String message) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest(message.getBytes(Charset.forName("US-ASCII")));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff and left-padding give every byte two lowercase hex digits, so
                // 0x0a becomes "0a" and a digest is 32 characters long.
                String hex = Integer.toHexString(b & 0xff);
                while (hex.length() < 2) {
                    hex = "0" + hex;
                }
                sb.append(hex);
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // Returned only when MD5 is unavailable.
        return "";
    }

    public static String createValidToken(Date remoteDate, String tag) {
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd-HHmmss");
        Date currentTimeInSrv = remoteDate;
        try {
            // Formatting and then parsing truncates the time to whole seconds. The token is
            // "yyyyMMdd-HHmmss", a dash, and the MD5 hex of tag followed by that same timestamp.
            currentTimeInSrv = df.parse(df.format(remoteDate));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        String remoteCurrDateTimeStr = df.format(currentTimeInSrv);
        return remoteCurrDateTimeStr + "-" + md5Hex(tag + remoteCurrDateTimeStr);
    }

    public boolean isConnect() {
        if (client == null) return false;
        if (client.isConnect())
            return true;
        return false;
    }

    public void onDestroy() {
        if (client != null) {
            client.stopClient();
        }
        // Once this runs, regCode and unRegCode send nothing until a new manager is created.
        client = null;
    }

    public void regCode(String code) {
        // A null or empty code sends nothing.
        if (client != null && !TextUtils.isEmpty(code)) {
            client.sendMessage("REGISTER=" + code);
        }
    }

    public void unRegCode(String code) {
        if (client != null && !TextUtils.isEmpty(code)) {
            client.sendMessage("UNREGISTER=" + code);
        }
    }

}
