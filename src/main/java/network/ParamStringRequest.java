/*
 * Extends Volley's StringRequest only to add form params and to turn off response caching.
 * Decoding follows the charset in the reply headers, with UTF-8 as the fallback.
 */
package network;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * A string request that can carry form params (method 1 = POST). The reply is read as UTF-8
 * unless the server names another charset.
 */
public class ParamStringRequest extends StringRequest {

	private final Map<String, String> params;

	public ParamStringRequest(String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
		this(Method.GET, url, null, listener, errorListener);
	}

	public ParamStringRequest(int method, String url, Map<String, String> params,
			Response.Listener<String> listener, Response.ErrorListener errorListener) {
		super(method, url, listener, errorListener);
		this.params = params;
		// Caching is off, so every call goes to the network and no stale reply is served from the
		// disk cache.
		setShouldCache(false);
	}

	/**
	 * Volley encodes these as the form body of a POST or PUT. A null map gives no body.
	 */
	@Override
	protected Map<String, String> getParams() {
		return params;
	}

	@Override
	protected Response<String> parseNetworkResponse(NetworkResponse response) {
		String text;
		try {
			text = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			text = new String(response.data);
		}
		return Response.success(text, HttpHeaderParser.parseCacheHeaders(response));
	}
}
