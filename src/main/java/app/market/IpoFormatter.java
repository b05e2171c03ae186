package app.market;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses the content server's upcoming-IPO replies (upcomingipo.php): a JSON object whose
 * "content" array holds one object per IPO. Each IPO becomes a map of its fields, values as text
 * (JSON null as ""), in the server's order. If parsing fails, the IPOs read so far are returned.
 */
public class IpoFormatter {

    /**
     * IPOs now open for application: code, namechi/nameeng, industry, appperiod, listdate,
     * boardlot, offerp, admissionfee.
     */
    public static ArrayList<HashMap<String, Object>> formatListingIpo(String result) {
        return formatContent(result);
    }

    /**
     * IPOs already listed: code, namechi/nameeng, offerprice, listprice, openlistdate, listdate,
     * oversubscribtionrate, onelotsuccessrate, changepct, accchg.
     */
    public static ArrayList<HashMap<String, Object>> formatListedIpo(String result) {
        return formatContent(result);
    }

    private static ArrayList<HashMap<String, Object>> formatContent(String result) {
        ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
        try {
            JSONObject json = new JSONObject(result);
            JSONArray jsonArray = json.getJSONArray("content");
            for (int i = 0; i < jsonArray.length(); i++) {
                HashMap<String, Object> map = new HashMap<String, Object>();
                JSONObject obj = jsonArray.getJSONObject(i);
                Iterator<String> iterator = obj.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    map.put(key, obj.isNull(key) ? "" : String.valueOf(obj.get(key)));
                }
                list.add(map);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }
}
