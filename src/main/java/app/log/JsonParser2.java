/*
 * Flattens one JSON object into a String-to-String map, taken either from the first element of a
 * JSON array or from a URL-decoded object string. Each value is read with getString, so numbers
 * and nested objects arrive as their text form.
 */
package app.log;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonParser2 {

    public static HashMap<String, String> formatLoginResult2(String inputJson){
        HashMap<String, String> rtnHashMap = new HashMap<String, String>();
        try{
            JSONArray jArr = new JSONArray(inputJson);
            // Only index 0 is read; an empty array or a non-object first element throws
            // JSONException, leaving the map empty.
            JSONObject obj = jArr.getJSONObject(0);
            Iterator<?> keys = obj.keys();


            while(keys.hasNext()){
                String key =(String)keys.next();
                String value = obj.getString(key);
                rtnHashMap.put(key, value);
            }
        }
        catch (JSONException e){
            e.printStackTrace();
        }
        return rtnHashMap;
    }

    public static HashMap<String, String> getJSONData(String inputJson){
        HashMap<String, String> rtnHashMap = new HashMap<String, String>();
        try {
            // Decoding turns %XX escapes back into characters and '+' into a space, so "a+b"
            // becomes "a b"; if decoding fails, the raw string is parsed instead.
            inputJson = URLDecoder.decode(inputJson, "UTF-8");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        try{
            JSONObject obj = new JSONObject(inputJson);
            Iterator<?> keys = obj.keys();

            while(keys.hasNext()){
                String key =(String)keys.next();
                String value = obj.getString(key);
                rtnHashMap.put(key, value);
            }
        }
        catch (JSONException e){
            // malformed input yields an empty or partial map
        }
        return rtnHashMap;
    }

}
