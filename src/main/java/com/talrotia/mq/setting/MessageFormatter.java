/*
 * Parses JSON response strings into HashMaps keyed by field name. Each method returns null for
 * null or empty input, and also when the text is not valid JSON. Once the JSON object parses, the
 * map already exists, so a missing field still gives a map, which is empty or partly filled
 * depending on where parsing stopped. Parse errors are printed and swallowed, never thrown.
 */
package com.talrotia.mq.setting;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageFormatter {
    // Format the response
    public HashMap<String, String> formatAddMsges(String result) {
        // The map stays null unless the JSON text parses. If "resultCode" is missing, getString
        // throws before put, and an empty map is returned.
        HashMap<String, String> map = null;
        if(result != null && !result.equals("")) {
            try {
                JSONObject codeObject = new JSONObject(result);
                map = new HashMap<String, String>();
                map.put("resultCode", codeObject.getString("resultCode"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return map;
    }

    /**
     * Always records resultCode. Only when it equals "0" does it also add totalCount, kept as a
     * string, and a list of "stock" values under "result".
     */
    public HashMap<String, Object> formatSelectMsges(String result) {
        HashMap<String, Object> map = null;
        if(result != null && !result.equals("")) {
            try {
                JSONObject codeObject = new JSONObject(result);
                map = new HashMap<String, Object>();
                map.put("resultCode", codeObject.getString("resultCode"));
                if(codeObject.getString("resultCode").equals("0")) {
                    int count = 0;
                    map.put("totalCount", codeObject.getString("totalCount"));
                    // A missing "result" array throws to the outer catch, which leaves resultCode
                    // and totalCount in the map but no "result".
                    JSONArray stocksArray = codeObject.getJSONArray("result");
                    count = stocksArray.length();
                    // Any failure while reading items, such as an element that is not an object or
                    // one without "stock", is swallowed here, and "result" is then left out of the
                    // map.
                    try{
                        ArrayList<String> stocks = new ArrayList<String>();
                        for(int i = 0; i < count; i++) {
                            JSONObject obj = (JSONObject) stocksArray.get(i);
                            // Entries whose stock is empty are skipped. For example, three items
                            // with one empty stock give a list of two.
                            if(!obj.getString("stock").toString().equals("")) {
                                stocks.add(obj.getString("stock").toString());
                            }
                        }
                        map.put("result", stocks);
                    }catch (Exception ex){}
                } else if (codeObject.getString("resultCode").equals("-1")) {
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return map;
    }
}
