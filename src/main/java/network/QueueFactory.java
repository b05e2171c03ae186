package network;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;

import java.io.File;

/**
 * Makes and starts the app's Volley request queue: disk cache in the app's cache dir ("volley"),
 * HTTP over HttpURLConnection (HurlStack). Built directly rather than through
 * Volley.newRequestQueue, whose pre-API-9 branch needs the Apache HTTP client.
 */
public class QueueFactory {

	public static RequestQueue newRequestQueue(Context context) {
		File cacheDir = new File(context.getCacheDir(), "volley");
		RequestQueue queue = new RequestQueue(new DiskBasedCache(cacheDir), new BasicNetwork(new HurlStack()));
		queue.start();
		return queue;
	}
}
