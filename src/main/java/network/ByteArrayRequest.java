/*
 * A Volley request that does no decoding. parseNetworkResponse passes the body bytes through with
 * the cache headers from the reply, and deliverResponse hands them to the listener.
 */
package network;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

/**
 * A GET whose reply body is handed over as raw bytes.
 */
public class ByteArrayRequest extends Request<byte[]> {

	private final Response.Listener<byte[]> listener;

	public ByteArrayRequest(String url, Response.Listener<byte[]> listener, Response.ErrorListener errorListener) {
		super(Method.GET, url, errorListener);
		this.listener = listener;
	}

	@Override
	protected Response<byte[]> parseNetworkResponse(NetworkResponse response) {
		return Response.success(response.data, HttpHeaderParser.parseCacheHeaders(response));
	}

	@Override
	protected void deliverResponse(byte[] response) {
		// With a null listener the reply is dropped instead of throwing.
		if (listener != null) {
			listener.onResponse(response);
		}
	}
}
