package network;

import android.os.Message;

import com.talrotia.library.android.util.AppUtils;

/**
 * Reports a network error of the streaming (SS) connections to the main screen. Type 1 = the TCP
 * connection connNo (0 HK/CN, 1 US) is down: MainActivity's handler (message 1, obj = connNo)
 * opens the Reconnect screen. While one reconnect of a connection runs (AppUtils.isSearchReady
 * for 0, isTokenRefreshed for 1; Reconnect clears them when it ends) no other is started.
 */
public class NetErrorHandler {

	public static synchronized void processorNetError(int type, int connNo) {
		if (AppUtils.handler == null || AppUtils.isRefreshing) {
			return;
		}
		if (type == 1) {
			if (connNo == 1) {
				if (AppUtils.isTokenRefreshed) return;
				AppUtils.isTokenRefreshed = true;
			} else {
				if (AppUtils.isSearchReady) return;
				AppUtils.isSearchReady = true;
			}
		}
		Message msg = AppUtils.handler.obtainMessage(type, Integer.valueOf(connNo));
		AppUtils.handler.sendMessage(msg);
	}
}
