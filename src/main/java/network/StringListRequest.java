/*
 * Decodes the reply the same way ParamStringRequest does, splits it into lines off the main
 * thread, and hands the list to the listener. Caching is off, and params, when set, become the
 * form body.
 */
package network;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A request whose text reply is handed over as its lines (quote replies: time lines, the field-id
 * header, then CSV rows). With params it is a form POST (method 1).
 */
public class StringListRequest extends Request<List<String>> {

	private final Response.Listener<List<String>> listener;
	private final Map<String, String> params;

	public StringListRequest(String url, Response.Listener<List<String>> listener, Response.ErrorListener errorListener) {
		this(Method.GET, url, null, listener, errorListener);
	}

	public StringListRequest(int method, String url, Map<String, String> params,
			Response.Listener<List<String>> listener, Response.ErrorListener errorListener) {
		super(method, url, errorListener);
		this.listener = listener;
		this.params = params;
		// With caching off, a repeated quote request always fetches fresh lines.
		setShouldCache(false);
	}

	@Override
	protected Map<String, String> getParams() {
		return params;
	}

	@Override
	protected Response<List<String>> parseNetworkResponse(NetworkResponse response) {
		String text;
		try {
			text = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			text = new String(response.data);
		}
		return Response.success(splitLines(text), HttpHeaderParser.parseCacheHeaders(response));
	}

	/**
	 * Splits on \n and strips one trailing \r per line, so LF and CRLF replies give the same
	 * lines. For example, "a\r\nb\r\n\r\n" splits to "a\r", "b\r", "\r", which strips to "a", "b",
	 * "", and the loop below removes the last one, leaving ["a","b"].
	 */
	static List<String> splitLines(String text) {
		List<String> lines = new ArrayList<String>();
		for (String line : text.split("\n")) {
			if (line.endsWith("\r")) {
				line = line.substring(0, line.length() - 1);
			}
			lines.add(line);
		}
		// a trailing newline leaves no empty last line
		while (!lines.isEmpty() && lines.get(lines.size() - 1).length() == 0) {
			// Only blank lines at the end are dropped. A blank line between rows stays, and an
			// empty reply yields an empty list.
			lines.remove(lines.size() - 1);
		}
		return lines;
	}

	@Override
	protected void deliverResponse(List<String> response) {
		// With a null listener the parsed lines are discarded without error.
		if (listener != null) {
			listener.onResponse(response);
		}
	}
}
