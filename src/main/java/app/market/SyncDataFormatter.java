/*
 * Turns comma-separated records into maps keyed by seven fixed field names. A null input returns
 * null.
 */
package app.market;

import java.util.ArrayList;
import java.util.HashMap;

public class SyncDataFormatter {
  public static ArrayList<HashMap<String, String>> format4Sync(ArrayList<String> result) {
    if (result == null)
      return null; 
    ArrayList<HashMap<String, String>> ret = new ArrayList<HashMap<String, String>>();
    for (String str : result) {
      HashMap<String, String> map = new HashMap<String, String>();
      String[] arr = str.split(",");
      // Lines with fewer than seven fields are skipped. Because split drops trailing empty
      // strings, "A,1,2,3,4,," yields five parts and is also skipped.
      if (arr.length < 7)
        continue; 
      map.put("code", arr[0]);
      map.put("shrHld", arr[1]);
      map.put("priceAvg", arr[2]);
      map.put("handingfee", arr[3]);
      map.put("date", arr[4]);
      map.put("remarks", arr[5]);
      map.put("corderNO", arr[6]);
      ret.add(map);
    } 
    return ret;
  }
}
