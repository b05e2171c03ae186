package network;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Makes the app's started Volley request queue (disk cache in the app's cache dir, HTTP stack
 * over HttpURLConnection).
 */
public class QueueFactory {

	public static RequestQueue newRequestQueue(Context context) {
		return Volley.newRequestQueue(context);
	}
}
