/*
 * Turns three JSON reply shapes into positional lists. Each list holds two header values followed
 * by a list of maps, one map per object in "content", copying every key of that object. Any
 * JSONException is printed and whatever was gathered so far is returned, so the list may hold zero
 * to three elements, and callers must check its size before indexing.
 */
package app.market;

import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.external.utils.SettingLibHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DividendParser {
    /**
     * The returned layout is [pageno, noofpage, content].
     */
    public ArrayList<Object> formatDividendNewsest(String result) {
        ArrayList<Object> ret = new ArrayList<Object>();
        ArrayList content = new ArrayList();

        try {
            JSONObject json = new JSONObject(result);
            // getString throws when a key is missing, which ends parsing early and leaves a
            // shorter list.
            ret.add(json.getString("pageno"));
            ret.add(json.getString("noofpage"));
            JSONArray jsonArray = json.getJSONArray("content");

            for(int i = 0; i < jsonArray.length(); ++i) {
                HashMap<String, Object> map = new HashMap();
                JSONObject obj = jsonArray.getJSONObject(i);
                Iterator<String> iterator = obj.keys();

                while(iterator.hasNext()) {
                    String key = iterator.next();
                    // Values are stored as the JSON library returns them: nested objects and
                    // arrays stay JSONObject and JSONArray, and JSON null becomes JSONObject.NULL.
                    map.put(key, obj.get(key));
                }

                content.add(map);
            }

            ret.add(content);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * The returned layout is [code, name, content], with the name chosen by the language setting.
     */
    public ArrayList<Object> formatDividendPersonal(String result) {
        ArrayList<Object> ret = new ArrayList<Object>();
        ArrayList content = new ArrayList();

        try {
            JSONObject json = new JSONObject(result);
            ret.add(json.getString("code"));
            if (SettingLibHelper.checkLan(SettingLibHelper.ENG)) {
                // The English setting prefers "nameeng" and falls back to "namechi" when it is
                // empty. Every other setting does the reverse.
                ret.add(StringUtil.isEmpty(json.getString("nameeng")) ? json.getString("namechi") : json.getString("nameeng"));
            } else {
                ret.add(StringUtil.isEmpty(json.getString("namechi")) ? json.getString("nameeng") : json.getString("namechi"));
            }

            JSONArray jsonArray = json.getJSONArray("content");

            for(int i = 0; i < jsonArray.length(); ++i) {
                HashMap<String, Object> map = new HashMap();
                JSONObject obj = jsonArray.getJSONObject(i);
                Iterator<String> iterator = obj.keys();

                while(iterator.hasNext()) {
                    String key = iterator.next();
                    map.put(key, obj.get(key));
                }

                content.add(map);
            }

            ret.add(content);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * The returned layout is [code, name, content], taken from a single "name" field with no
     * language choice.
     */
    public ArrayList<Object> formatDividendPersonalUS(String result) {
        ArrayList<Object> ret = new ArrayList<Object>();
        ArrayList content = new ArrayList();

        try {
            JSONObject json = new JSONObject(result);
            ret.add(json.getString("code"));
            ret.add(json.getString("name"));
            JSONArray jsonArray = json.getJSONArray("content");

            for(int i = 0; i < jsonArray.length(); ++i) {
                HashMap<String, Object> map = new HashMap();
                JSONObject obj = jsonArray.getJSONObject(i);
                Iterator<String> iterator = obj.keys();

                while(iterator.hasNext()) {
                    String key = iterator.next();
                    map.put(key, obj.get(key));
                }

                content.add(map);
            }

            ret.add(content);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return ret;
    }
}
