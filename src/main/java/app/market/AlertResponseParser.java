package app.market;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses the JSON replies of the price-alert servlets. Every reply carries "resultCode" ("0" ok,
 * "-1" failed, "-3" not allowed); the search reply also carries "list", one object per alert
 * (aid, pid, stock, alerttype, value, status, time, triggerTime, triggerValue). Values are
 * handed on as strings. A reply that is not JSON gives an empty map (or -1 for a delete).
 */
public class AlertResponseParser {

    /**
     * Returns "resultCode" (String) and "list" (ArrayList of HashMap&lt;String, String&gt;, one per
     * alert, empty when the reply has none).
     */
    public HashMap<String, Object> formatSearchMsges(String result) {
        HashMap<String, Object> ret = new HashMap<String, Object>();
        try {
            JSONObject json = new JSONObject(result);
            ret.put("resultCode", json.optString("resultCode"));
            ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
            JSONArray jsonArray = json.optJSONArray("list");
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    list.add(toStringMap(jsonArray.getJSONObject(i)));
                }
            }
            ret.put("list", list);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Returns the reply's top-level fields as strings, "resultCode" among them.
     */
    public HashMap<String, String> formatAddMsges(String result) {
        return formatResult(result);
    }

    public HashMap<String, String> formatModifyMsges(String result) {
        return formatResult(result);
    }

    /**
     * Returns the reply's resultCode as a number, or -1 when the reply can't be read.
     */
    public int formatDelMsg(String result) {
        HashMap<String, String> map = formatResult(result);
        try {
            return Integer.parseInt(map.get("resultCode").trim());
        } catch (Exception e) {
            return -1;
        }
    }

    private HashMap<String, String> formatResult(String result) {
        try {
            return toStringMap(new JSONObject(result));
        } catch (JSONException e) {
            e.printStackTrace();
            return new HashMap<String, String>();
        }
    }

    private static HashMap<String, String> toStringMap(JSONObject obj) {
        HashMap<String, String> map = new HashMap<String, String>();
        Iterator<String> iterator = obj.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            // JSON null becomes "" so callers' equals/startsWith checks don't fail.
            map.put(key, obj.isNull(key) ? "" : String.valueOf(obj.opt(key)));
        }
        return map;
    }
}
