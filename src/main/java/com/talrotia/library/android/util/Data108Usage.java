/*
 * Lets a screen observe 108 data for a set of codes. The observer listens on a LiveDataBus channel
 * named by Arrays.toString of the codes, so {"17","65"} uses "[17, 65]" and calls with the same
 * codes share a channel. Codes found in AppUtils.fieldIdSet count as loaded. If all are loaded the
 * key is published at once; otherwise the missing codes are requested, and each response callback
 * rechecks and publishes only when the set is complete.
 */
package com.talrotia.library.android.util;

import android.os.Looper;
import android.text.TextUtils;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;

import chart.LiveDataBus;
import app.request.RequestApi;
import app.res.StringRes;

import com.talrotia.library.android.request.RequestCommand;
import com.android.volley.Response;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Data108Usage {
  /**
   * Observes the 108 data of the given codes; the observer is notified once all codes are cached,
   * after the missing codes have been requested.
   *
   * @param owner lifecycle owner of the observer
   * @param codes codes of the 108 data
   * @param dataUpdateObserver observer notified with the key of the codes
   */
  public static void usage108Data(LifecycleOwner owner,
                                  String[] codes, Observer<Object> dataUpdateObserver) {
    // A null argument makes the call do nothing. An empty array has nothing missing, so the key is
    // published at once.
    if (codes == null || dataUpdateObserver == null || owner == null) return;
    //add observer to listen to data108 refresh
    final String key = Arrays.toString(codes);
    LiveDataBus.get().with(key).observe(owner, dataUpdateObserver);
    List<String> unCachedKeys = new ArrayList<>();
    if(checkCachedCodes(codes,unCachedKeys)){
      //refresh all
      if (Looper.myLooper() == Looper.getMainLooper()) {
        LiveDataBus.get().with(key).setValue(key);
      }else {
        LiveDataBus.get().with(key).postValue(key);
      }
    }else {
      //get list of codes need to load
      final DataCheckCallback callback =  new DataCheckCallback() {
        @Override
        public void checkData() {
          if(checkCachedCodes(codes,null)){
            if (Looper.myLooper() == Looper.getMainLooper()) {
              LiveDataBus.get().with(key).setValue(key);
            }else {
              LiveDataBus.get().with(key).postValue(key);
            }
          }
        }
      };
      //send request
      if (unCachedKeys.contains("indexJson")) {
        unCachedKeys.remove("indexJson");
        String jsonUrl = AppUtils.getString(StringRes.com_talrotia_index_json);
        RequestCommand.send4StringData(new Response.Listener<String>() {
          @Override
          public void onResponse(String response) {
            if (!StringUtil.isEmpty(response)) {
              Bmp108Manager.getBmpBrokerSender().finishInitBrokerNames("indexJson", response, true);
              callback.checkData();
            }
          }
        }, null, jsonUrl, null);
      }
      if (unCachedKeys.size()> 0){
        String tempCodes = "";
        String tempUSCodes = "";
        // Codes containing "_US" go to the US request with it removed, and the rest go to the HK
        // request, each as a comma-ended list: "5" and "AB_US" give "5," and "AB,".
        for (String unCachedKey : unCachedKeys) {
          if (unCachedKey.contains("_US")) {
            tempUSCodes+=unCachedKey.replace("_US","")+",";
          }else {
            tempCodes+=unCachedKey+",";
          }
        }
        if (!TextUtils.isEmpty(tempCodes)){
          RequestApi.request108Data(callback,tempCodes);
        }
        if (!TextUtils.isEmpty(tempUSCodes)){
          RequestApi.requestUS108Data(callback,tempUSCodes);
        }
      }
    }
  }

  public interface DataUpdateObserver extends Observer<Object>{}

  /**
   * Recheck hook passed to RequestApi's 108 requests, and called directly after the index JSON
   * response.
   */
  public interface DataCheckCallback {
    void checkData();
  }

  /**
   * Returns true for null codes. When unCachedKey is given, it is refilled with all codes and one
   * occurrence is removed for each loaded code, leaving the missing ones: codes {"5","8"} with
   * only "5" loaded leave ["8"].
   */
  private static boolean checkCachedCodes(String[] codes,List<String> unCachedKey){
    if (codes == null) return true;
    if(unCachedKey != null) {
      unCachedKey.clear();
      unCachedKey.addAll(Arrays.asList(codes));
    }
    boolean result = true;
    for (String code : codes) {
      if (!AppUtils.fieldIdSet.contains(code)) {
        result = false;
      }else if(unCachedKey != null) {
        unCachedKey.remove(code);
      }
    }
    return result;
  }
}
