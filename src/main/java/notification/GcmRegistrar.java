/*
 * Sends device push registration requests to the server's MobileInfoServlet as form parameters.
 * Every request carries the NotificationUtils.getFcmId() value as product, the token, the
 * logged-in uid when one is set, the language and the fixed channel "ADR". register and unregister
 * also send comma-joined message type ids with a matching list of "on" or "off" statuses, and
 * report the outcome to the caller's callback. changeLan sends only the base fields and ignores
 * the outcome. Every reply passes through GcmResultListener, which reduces the JSON body to a
 * boolean.
 */
package notification;

import android.content.Context;
import android.text.TextUtils;

import app.log.Logger;

import com.talrotia.library.android.interfaces.GCMRegistOrUnRegistInterface;
import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.external.utils.SettingLibHelper;
import com.talrotia.library.mq.notification.NotificationUtils;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import config.ServerConfig;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * GCM registration
 */
// 添加或移除消息类型(GCM推播)
public final class GcmRegistrar {
	/**
	 * Builds two parallel comma-separated strings: the ids in the given order, and one status per
	 * id, "on" when flag is true and "off" otherwise. For example, flag false with "3" and "7"
	 * gives {"3,7", "off,off"}. The comma is left off after the last element, so both lists have
	 * the same count. An empty array gives two empty strings; callers only pass one or more ids.
	 */
	private static String[] joinMessageTypes(boolean flag, String... messageTypeIds) {
		int size = messageTypeIds.length;
		String suffix = flag ? "on" : "off";
		String ids = "";
		String statuses = "";
		for (int i = 0; i < size; i++) {
			if (i < size - 1) {
				ids += messageTypeIds[i] + ",";
				statuses += suffix + ",";
			} else {
				ids += messageTypeIds[i];
				statuses += suffix;
			}
		}
		return new String[] { ids, statuses };
	}

	/**
	 * Sends the base parameters with the current language from SettingLibHelper and no message
	 * types. Both the success and the error listener do nothing, so the caller never learns the
	 * outcome.
	 */
	public static void changeLan(Context context, String token) {
		final String lang = SettingLibHelper.getLang();

		final String url = ServerConfig.getSERVER_URL() + "/MobileInfoServlet";
		String product = NotificationUtils.getFcmId();
		final Map<String, String> params = new HashMap<String, String>();
		params.put("product", product);
		params.put("token", token);
		// 登录帐号
		if (!TextUtils.isEmpty(AppUtils.uid))
			params.put("uid", AppUtils.uid);
		params.put("lang", lang);
		params.put("clientChannel", "ADR");
		RequestCommand.sendGcmRequest(url, params, new GcmResultListener() {

			@Override
			public void handleResult(boolean result) {
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {

			}

		});

	}

	public static void register(final GCMRegistOrUnRegistInterface callback, final String token, String... messageTypes) {
		String url = ServerConfig.getSERVER_URL() + "/MobileInfoServlet";
		final Map<String, String> params = new HashMap<String, String>();
		String lang = SettingLibHelper.getLang();
		String product = NotificationUtils.getFcmId();
		params.put("product", product);
		params.put("token", token);
		// 登录帐号
		if (!TextUtils.isEmpty(AppUtils.uid))
			params.put("uid", AppUtils.uid);
		// Message type fields are added only for a non-empty list; otherwise the request carries
		// just the base fields.
		if (messageTypes != null && messageTypes.length > 0) {
			String[] messageTypeStringArray = joinMessageTypes(true, messageTypes);
			String messageTypeIds = messageTypeStringArray[0];
			String status = messageTypeStringArray[1];
			params.put("messageTypeID", messageTypeIds);
			params.put("status", status);
		}
		params.put("lang", lang);
		params.put("clientChannel", "ADR");
		RequestCommand.sendGcmRequest(url, params, new GcmResultListener() {
			@Override
			public void handleResult(boolean result) {
				if (callback != null)
					callback.registOrUnRegistResult(result);
			}
		}, new Response.ErrorListener() {

			// A transport error reaches the callback as false, the same result as a reply whose
			// resultCode is not "0".
			@Override
			public void onErrorResponse(VolleyError error) {
				if (callback != null)
					callback.registOrUnRegistResult(false);
			}

		});

	}

	/**
	 * Unlike register, the language comes from the caller rather than SettingLibHelper, and each
	 * listed type is sent with status "off".
	 */
	public static void unregister(final GCMRegistOrUnRegistInterface callback, String token, String lang, String... messageTypes) {
		String url = ServerConfig.getSERVER_URL() + "/MobileInfoServlet";

		final Map<String, String> params = new HashMap<String, String>();
		String product = NotificationUtils.getFcmId();
		params.put("product", product);
		params.put("token", token);
		// 登录帐号
		if (!TextUtils.isEmpty(AppUtils.uid))
			params.put("uid", AppUtils.uid);
		if (messageTypes != null && messageTypes.length > 0) {
			String[] messageTypeStringArray = joinMessageTypes(false, messageTypes);
			String messageTypeIds = messageTypeStringArray[0];
			String status = messageTypeStringArray[1];
			params.put("messageTypeID", messageTypeIds);
			params.put("status", status);
		}
		params.put("lang", lang);
		params.put("clientChannel", "ADR");
		RequestCommand.sendGcmRequest(url, params, new GcmResultListener() {

			@Override
			public void handleResult(boolean result) {
				if (callback != null)
					callback.registOrUnRegistResult(result);
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				if (callback != null)
					callback.registOrUnRegistResult(false);
			}

		});

	}

	/**
	 * Turns the raw string reply into success only when the JSON field resultCode equals "0". A
	 * body that is not JSON, or that lacks resultCode, raises JSONException and counts as failure.
	 */
	public static abstract class GcmResultListener implements Response.Listener<String> {
		@Override
		public void onResponse(String result) {
			Logger.info("MYGCM", "start gcm request  " + result + "  ");
			boolean flag = false;
			try {
				flag = new JSONObject(result).getString("resultCode").equals("0");
			} catch (JSONException e) {
				e.printStackTrace();
				flag = false;
			}
			Logger.info("MYGCM", "edn gcm request    " + flag);
			// Runs for every reply that reaches onResponse, so subclasses get a result whether the
			// request succeeded or not.
			handleResult(flag);
		}

		public abstract void handleResult(boolean result);
	}
}
