/*
 * Loads and refreshes the "108" code data from the BMP service. initNetData logs in, clears the
 * four trade-day strings in ChartDataHelper and requests them for HK and US, then polls until the
 * login and both trade-day callbacks have settled. When all three succeed, resolveTradeDays
 * compares the newest trade days with those saved in preferences. On the same day only codes
 * missing from the "108Data" preferences are requested, in batches of ten; on a new day the market
 * caches are cleared and full code lists are requested. Start-up then schedules an hourly refresh
 * timer, or under auto login sets a quote flag, and reports progress to a HandlerInterface as bits
 * of collectCount.
 */
package com.talrotia.library.android.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.lifecycle.MutableLiveData;

import app.chart.indicator.ChartDataHelper;
import app.chart2.ConnectionUtils;
import app.log.TimeCallback;
import app.marketdata.MarketDataStore;
import app.request.RequestApi;
import app.request.UrlConstants;
import app.res.StringRes;
import app.util.CodeListLoader;

import com.talrotia.library.android.interfaces.HandlerInterface;
import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.external.BaseLibFragment;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import storage.IqStorage;

import bmp.NetErrorHandler;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementation Logic:
 * 1.login bmp to get token and request the 108 data codes
 *
 * 2.Set the listener to collect count and receive bmp data return
 *
 * 3.Wait for 3 parts of callback (login, hk trade day, us trade day) to judge if the data is complete.
 */

public class Bmp108Manager {

  /**
   * Status of each start-up step: -1 while its response is pending, 0 after an error, 1 after a
   * response. They are volatile because callbacks set them on other threads while initBmp108Data
   * polls them.
   */
  private static volatile int loginStatus;
  private static volatile int hkDayStatus;
  private static volatile int usDayStatus;
  private static String pref108DataName = "108Data";
  private static String pref108DataTempName = "108DataTemp";
  private static SharedPreferences pref108Data;
  private static SharedPreferences pref108DataTemp;
  private static HandlerInterface handlerInterface;
  private static NetErrorHandler bmpProcess;
  private static Timer refreshTimer;
  private static CodeListLoader bmpBrokerNameSender;
  /**
   * getValue reports null as false, and setValue drops null and unchanged values, so observers are
   * told only when the same-trade-day answer flips. postValue also ends in this setValue on the
   * main thread.
   */
  private static final MutableLiveData<Boolean> isSameTradeDayState = new MutableLiveData<Boolean>() {
    @Override
    public Boolean getValue() {
      return Boolean.TRUE.equals(super.getValue());
    }

    @Override
    public void setValue(Boolean value) {
      Boolean oldValue = super.getValue();
      if (value == null) return;
      if (oldValue == value) return;
      if (value.equals(oldValue)) return;
      super.setValue(value);
    }
  };

  /**
   * Bit mask reported through sendMessage. AppInitializer sets bit 1, any login response sets bit
   * 4, and complete start-up data sets bit 2. On failure the mask is reduced to bits 1 and 8.
   */
  static volatile int collectCount = 0;

  public static void initNetData() {
    //1.login bmp
    loginBmp();

    //2.get 108 common data
    initBmp108Data();
  }

  /**
   * Creates the sender and the error handler together, and recreates both if either is missing, so
   * the handler is linked to the sender created with it.
   */
  public static void initBmpBrokerNameSender() {
    if (bmpBrokerNameSender == null || bmpProcess == null) {
      bmpBrokerNameSender = new CodeListLoader();
      bmpProcess = new NetErrorHandler(0);
      bmpProcess.initMap();
      bmpProcess.setBrokerNameSender(bmpBrokerNameSender);
    }
  }

  public static synchronized void setCollectCount(int collectCount) {
    Bmp108Manager.collectCount = collectCount;
  }

  public static NetErrorHandler getBmpProcess() {
    return bmpProcess;
  }

  /**
   * Builds the sender on demand, so callers get one even before initNetData has run.
   */
  public static CodeListLoader getBmpBrokerSender() {
    initBmpBrokerNameSender();
    return bmpBrokerNameSender;
  }

  public static void sendMessage(int message) {
    if (handlerInterface != null) handlerInterface.handleMessage(message);
  }

  public static void setHandlerInterface(
      HandlerInterface handlerInterface) {
    Bmp108Manager.handlerInterface = handlerInterface;
  }

  /**
   * Holds whether the newest HK-side trade day equals the saved one. resolveTradeDays updates it
   * on start-up and on each timer run.
   */
  public static MutableLiveData<Boolean> isSameTradeDay() {
    return isSameTradeDayState;
  }

  //1.init bmp108 data(at the splash activity)
  private static void initBmp108Data() {
    // Reset before sending so the wait loop cannot pass on statuses left from an earlier run.
    // loginBmp has already set loginStatus to -1.
    hkDayStatus = -1;
    usDayStatus = -1;
    sendBmpRequests(new TimeCallback() {
      @Override
      public void handleTime(String[] times) {
        hkDayStatus = 1;
      }

      @Override
      public void errorResponse() {
        hkDayStatus = 0;
      }
    },
    new TimeCallback() {
      @Override
      public void handleTime(String[] times) {
        usDayStatus = 1;
      }

      @Override
      public void errorResponse() {
        usDayStatus = 0;
      }
    },true);
    //wait until all three responses succeeded or none is pending any more
    while (!(loginStatus == 1 && hkDayStatus == 1 && usDayStatus == 1) &&
        (loginStatus == -1 || hkDayStatus == -1 || usDayStatus == -1)) {
      try {
        Thread.sleep(100);
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
    }

    //data complete
    if (loginStatus == 1 && hkDayStatus == 1 && usDayStatus == 1) {
      boolean[] today = resolveTradeDays();
      // Under auto login no refresh timer is started, and quoteFlagQ is set instead.
      boolean isTcpQuickConnect = LoginSessionManager.isAutoLogin();
      if (!isTcpQuickConnect) {
        //timer for getting bmp data
        start108Timer(refreshInterval);
      }else {
        //tcp connect
        LoginSessionManager.quoteFlagQ = true;
      }
      // The class lock guards the read-modify-write because the login callback and start-up update
      // the mask from different threads.
      synchronized (Bmp108Manager.class) { collectCount |= 2; }
      sendMessage(collectCount);
      //request quote data
      processBmpCodes(isTcpQuickConnect ? 1 : 0, today[0], today[1]);
    } else {
      if (AppUtils.getmRetry() != null) {
        AppUtils.getmRetry().retry();
      }
      //error to connect bmp
      synchronized (Bmp108Manager.class) { collectCount &= 9; }
      sendMessage(collectCount);
    }
  }

  private static boolean[] resolveTradeDays() {
    long start = System.currentTimeMillis();
    // Busy-waits for at most 10 seconds until the four day strings, cleared by sendBmpRequests,
    // are filled in by the responses. After a timeout, any still-empty string is parsed as it is.
    while (System.currentTimeMillis() - start <= 10000L &&
        (TextUtils.isEmpty(ChartDataHelper.todayHk)||TextUtils.isEmpty(ChartDataHelper.todaySh)||
            TextUtils.isEmpty(ChartDataHelper.todaySz)||TextUtils.isEmpty(ChartDataHelper.todayUs))){
    }
    int hkDay = StringUtil.parseToInt(ChartDataHelper.todayHk);
    int shDay = StringUtil.parseToInt(ChartDataHelper.todaySh);
    int szDay = StringUtil.parseToInt(ChartDataHelper.todaySz);
    // The HK-side day is the largest of the todayHk, todaySh and todaySz values: 5, 7 and 6 give
    // 7.
    int maxHKDay;
    if (hkDay > shDay) {
      maxHKDay = hkDay > szDay ? hkDay : szDay;
    } else {
      maxHKDay = shDay > szDay ? shDay : szDay;
    }
    boolean today;
    int sharedPer = AppUtils.getPref().getInt("lastTradingDay", -1);
    // It is the same day only when a saved value exists and equals the new one. A new value is
    // saved unless it is -1, so the next run compares against it; for example, saved 7 and new 8
    // gives false and saves 8.
    today = sharedPer != -1 && sharedPer == maxHKDay;
    if (!today && maxHKDay != -1) {
      SharedPreferences.Editor editor = AppUtils.getPref().edit();
      editor.putInt("lastTradingDay",maxHKDay);
      editor.apply();
    }
    int maxUSDay = StringUtil.parseToInt(ChartDataHelper.todayUs);
    boolean todayUS;
    sharedPer = AppUtils.getPref().getInt("lastTradingDayUS", -1);
    todayUS = sharedPer != -1 && sharedPer == maxUSDay;
    if (!todayUS && maxUSDay != -1) {
      SharedPreferences.Editor editor = AppUtils.getPref().edit();
      editor.putInt("lastTradingDayUS",maxUSDay);
      editor.apply();
    }
    // A new HK-side day clears IqStorage's map; a new US day alone does not.
    if (!today) {
      IqStorage.resetMap();
    }
    // setValue is allowed only on the main thread, so other threads go through postValue.
    if (Looper.myLooper() == Looper.getMainLooper()) {
      isSameTradeDayState.setValue(today);
    } else {
      isSameTradeDayState.postValue(today);
    }
    return new boolean[]{today, todayUS};
  }

  private static void processBmpCodes(int type, boolean today, boolean todayUS) {
    //request 108 data by broker in hk/us page
    requestBmpCodes(today, todayUS);
  }

  /**
   * HK codes come from getBmp108Codes(false) and US codes from getBmp108Codes(true).
   */
  private static void requestBmpCodes(boolean today, boolean todayUS) {
    initBmpBrokerNameSender();
    processHKBmpCodes(today, bmpBrokerNameSender.getBmp108Codes(false));
    processUSBmpCodes(todayUS, bmpBrokerNameSender.getBmp108Codes(true));
  }

  /**
   * On the same day, filterCachedCodes hands cached codes to the sender and only the rest are
   * requested, with "indexJson" fetched by its own request; nothing is sent when every code is
   * cached. On a new day the stored data and loaded codes are cleared, and the HK A-share code
   * list is requested.
   */
  private static void processHKBmpCodes(boolean today, List<String> bmp108CodeList) {
    if (today) {
      List<String> noCacheCodes = new ArrayList<>();
      noCacheCodes.clear();
      noCacheCodes = filterCachedCodes(bmp108CodeList, bmpBrokerNameSender);
      if (noCacheCodes == null || noCacheCodes.size() == 0) return;
      if (noCacheCodes.contains("indexJson")) {
        noCacheCodes.remove("indexJson");
        bmpBrokerNameSender.requestIndexJsonData();
      }
      requestBmpInBatches(noCacheCodes, 10, UrlConstants.commonList);
    } else {
      refreshHKCodes();
      bmpBrokerNameSender.requestHKAShareCodes();
    }
  }

  /**
   * Mirrors the HK path for US codes, with "MS_IB" taking its own request.
   */
  private static void processUSBmpCodes(boolean todayUS, List<String> bmp108CodeList) {
    if (todayUS) {
      List<String> noCacheCodes = new ArrayList<>();
      noCacheCodes.clear();
      noCacheCodes = filterCachedCodes(bmp108CodeList, bmpBrokerNameSender);
      if (noCacheCodes == null || noCacheCodes.size() == 0) return;
      if (noCacheCodes.contains("MS_IB")) {
        noCacheCodes.remove("MS_IB");
        bmpBrokerNameSender.requestMSIBMap();
      }
      requestBmpInBatches(noCacheCodes, 10, UrlConstants.usCommonList);
    } else {
      refreshUSCodes();
      bmpBrokerNameSender.requestAllUSCodes();
    }
  }

  /**
   * Cancelling first keeps a single timer. The first run waits duration milliseconds, and later
   * runs follow every refreshInterval, which is read when the timer is scheduled.
   */
  public static void start108Timer(long duration) {
    cancelBmp108Timer();
    scheduleBmp108Timer(duration);
  }

  private static synchronized void scheduleBmp108Timer(long duration) {
    refreshTimer = new Timer();
    long bmpRefreshTime = refreshInterval;
    refreshTimer.scheduleAtFixedRate(new TimerTask() {
      @Override
      public void run() {
        // Runs on the Timer thread and may block up to 10 seconds in resolveTradeDays before
        // posting to the main looper. Type 3 is used during a dynamic session, 2 otherwise.
        boolean[] tradeDays = checkTradeDayInThread();//not on ui thread
        new Handler(AppUtils.context.getMainLooper()).post(new Runnable() {
          @Override
          public void run() {
            int type = AppUtils.isDynamicSession ? 3 : 2;
            handleFromBackgroundInMain(type,tradeDays[0],tradeDays[1]);
          }
        });
      }
    }, duration, bmpRefreshTime);
  }

  /**
   * Still in background thread
   * 1.check trade day and send bmp requests
   * 2.resolve trade day
   */
  public static boolean[] checkTradeDayInThread() {
    // Sends the trade-day requests without callbacks or retry, so the three status fields stay
    // untouched and only the four day strings mark completion.
    sendBmpRequests(null,null,false);
    return resolveTradeDays();
  }

  private static void clearPref108Data() {
    if (pref108Data == null) return;
    // Only key "8" is removed. write108Data also keeps a copy of "8" in the temp preferences,
    // which stays readable through read108DataTemp.
    pref108Data.edit().remove("8").apply();
  }

  private static void loadSs108Codes(boolean today, boolean todayUS,
                                     CodeListLoader loader) {
    // Index 0 of the loader's lists is processed as HK and index 1 as US. On a new HK-side day,
    // code "5" is also requested.
    if (loader == null) return;
    List<String>[] ss108Codes = loader.getSs108Codes();
    processHKBmpCodes(today, ss108Codes[0]);
    processUSBmpCodes(todayUS, ss108Codes[1]);
    if (!today) RequestApi.request108Data(null, "5");
  }

  /**
   * Any response counts as success: loginStatus becomes 1 and bit 4 is set even when valid is not
   * "Y" or the JSON fails to parse. The token is stored only for "Y", and only a network error
   * sets the status to 0.
   */
  static void loginBmp() {
    loginStatus = -1;
    StringBuilder url = new StringBuilder(AppUtils.getString(StringRes.com_talrotia_login_bmp));
    url.append("?uid=YOUR_BMP_USER&pwd=YOUR_BMP_PASSWORD");
    RequestCommand.send4StringData(new Response.Listener<String>() {
      @Override
      public void onResponse(String response) {
        try {
          JSONObject loginData = new JSONObject(response);
          String valid = (String) loginData.get("valid");
          if ("Y".equals(valid)) {
            AppUtils.tokenFallback = (String) loginData.get("token");
          }
        } catch (JSONException e) {
          e.printStackTrace();
        }
        synchronized (Bmp108Manager.class) { collectCount |= 4; }
        sendMessage(collectCount);
        loginStatus = 1;
      }
    }, new Response.ErrorListener() {
      @Override
      public void onErrorResponse(VolleyError error) {
        loginStatus = 0;
      }
    }, url.toString(), null);
  }

  /**
   * Opens the "108Data" preferences lazily through AppUtils.context, and returns null for a code
   * with no stored data.
   */
  private static String read108Data(String codesString) {
    if (pref108Data == null) {
      pref108Data = AppUtils.context.getSharedPreferences(pref108DataName, Context.MODE_PRIVATE);
    }
    if (pref108Data == null) return null;
    return pref108Data.getString(codesString, null);
  }

  /**
   * Returns null for a null or empty list. Cached codes go straight to
   * loader.finishInitBrokerNames with false. Uncached ones are returned with every "_US" removed,
   * so "AB_US" is looked up under "AB_US" but requested as "AB".
   */
  private static List<String> filterCachedCodes(List<String> toFilterCodeList,
                                                CodeListLoader loader) {
    if (toFilterCodeList == null) return null;
    if (toFilterCodeList.size() == 0) return null;
    int codeCount = toFilterCodeList.size();
    List<String> noCacheCodes = new ArrayList<>();
    for (int i = 0; i < codeCount; i++) {
      String currentCode = toFilterCodeList.get(i);
      String tempStr = read108Data(currentCode);
      //cached108 data
      if (!StringUtil.isEmpty(tempStr)) {
        if (loader != null) loader.finishInitBrokerNames(currentCode, tempStr, false);
      } else {
        if (currentCode.endsWith("_US")) currentCode = currentCode.replace("_US", "");
        noCacheCodes.add(currentCode);
      }
    }
    return noCacheCodes;
  }

  private static boolean writeTempData(String codesString, String result) {
    if (pref108DataTemp == null) {
      pref108DataTemp = AppUtils.context.getSharedPreferences(pref108DataTempName, Context.MODE_PRIVATE);
    }
    if (pref108DataTemp == null) return false;
    SharedPreferences.Editor sPrefEdit = pref108DataTemp.edit();
    sPrefEdit.putString(codesString, result);
    return sPrefEdit.commit();
  }

  public static String read108DataTemp(String codesString) {
    if (pref108DataTemp == null) {
      pref108DataTemp = AppUtils.context.getSharedPreferences(pref108DataTempName, Context.MODE_PRIVATE);
    }
    if (pref108DataTemp == null) return null;
    return pref108DataTemp.getString(codesString, null);
  }

  /**
   * commit writes synchronously and returns whether the write succeeded. Key "8" is first copied
   * to the temp preferences as well.
   */
  public static boolean write108Data(String codesString, String result) {
    if (pref108Data == null) {
      pref108Data = AppUtils.context.getSharedPreferences(pref108DataName, Context.MODE_PRIVATE);
    }
    if (pref108Data == null) return false;
    if ("8".equals(codesString)) {
      writeTempData(codesString, result);
    }
    SharedPreferences.Editor sPrefEdit = pref108Data.edit();
    sPrefEdit.putString(codesString, result);
    return sPrefEdit.commit();
  }

  /**
   * Splits the list into groups of perCount codes, each sent without retry or callback. For
   * example, 23 codes at 10 per request give 3 requests covering 0-10, 10-20 and 20-23.
   */
  private static void requestBmpInBatches(List<String> noCacheCodes, int perCount,
                                          String urlWithList) {
    if (noCacheCodes != null && noCacheCodes.size() > 0) {
      int multiplyOfForty = noCacheCodes.size() / perCount;
      int requestBmpCount = noCacheCodes.size() % perCount == 0 ? multiplyOfForty : multiplyOfForty + 1;
      int startPosition;
      int endPosition;
      int totalSize = noCacheCodes.size();
      for (int i = 1; i <= requestBmpCount; i++) {
        startPosition = (i - 1) * perCount;
        endPosition = i * perCount;
        if (endPosition >= totalSize) endPosition = totalSize;
        List<String> subList = noCacheCodes.subList(startPosition, endPosition);
        if (subList != null && subList.size() > 0) {
          String codes = StringUtil.convertToString(subList);
          RequestCommand.sendQuoteRequestBmpNoRetry(null,urlWithList,codes,"");
        }
      }
    }
  }

  private static void sendBmpRequests(TimeCallback hkTimeCallback,TimeCallback usTimeCallback,
      boolean hasRetry) {
    // The trading list and the four day strings are cleared first, so resolveTradeDays waits for
    // fresh values rather than reading the previous ones.
    MarketDataStore.clearTradingList();
    ChartDataHelper.todayHk = null;
    ChartDataHelper.todaySh = null;
    ChartDataHelper.todaySz = null;
    ChartDataHelper.todayUs = null;
    if (hasRetry) {
      // hasRetry picks the retrying or non-retrying request for both markets; the day codes sent
      // are the same either way.
      RequestCommand.sendQuoteRequestBmp(hkTimeCallback, UrlConstants.commonList, "17,65,75", "");
      RequestCommand.sendQuoteRequestBmp(usTimeCallback, UrlConstants.usCommonList, "87", "");
    } else {
      RequestCommand.sendQuoteRequestBmpNoRetry(hkTimeCallback, UrlConstants.commonList, "17,65,75", "");
      RequestCommand.sendQuoteRequestBmpNoRetry(usTimeCallback, UrlConstants.usCommonList, "87", "");
    }
  }

  /*
   * type 2: refresh bmp data, 3: dynamic session, 4: close tcp and clear the data of the past trade day
   */
  public static void handleFromBackgroundInMain(int type,boolean today,boolean todayUS) {
    // When both markets are on the saved trade day, only a dynamic session with quoteFlagT set
    // acts. It clears the flag, logs out, and a second later sends message 13 to AppUtils.handler;
    // every other type returns without work.
    if (today && todayUS) {
      if (type == 3) {//dynamic session
        if (LoginSessionManager.quoteFlagT) {
          LoginSessionManager.quoteFlagT = false;
          LoginSessionManager.goToLogout();
          new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

            @Override
            public void run() {
              AppUtils.handler.sendEmptyMessage(13);
            }
          }, 1000);
        }
      }
      return;
    }
    // From here at least one market has a new trade day, and a dynamic session just logs out.
    if (type == 3) {
      LoginSessionManager.goToLogout();
      return;
    }
    // Type 4 closes the TCP connection on a separate thread, clears the codes of each market that
    // has a new day, and drops the token. Any type other than 2 or 4 does nothing.
    if (type != 2) {
      if (type == 4) {
        AppUtils.isRefreshing = true;
        new Thread() {
          @Override
          public void run() {
            super.run();
            ConnectionUtils.closeTcpConnection();
          }
        }.start();
        if (!today) {
          refreshHKCodes();
        }
        if (!todayUS) {
          refreshUSCodes();
        }
        AppUtils.token = null;
      }
      return;
    }

    // Type 2 logs in again without waiting for the result and requests codes for both markets. The
    // page in view is refreshed outside dynamic sessions.
    loginBmp();
    //request hk/us data
    requestBmpCodes(today, todayUS);
    if (!AppUtils.isDynamicSession) {
      BaseLibFragment fragment = AppUtils.mainFragment;
      if (fragment != null){
        fragment.refreshBmpDataForCurPage();
      }
    }
  }

  /**
   * Clears stored key "8" and the HK market data. It then removes the HK 108 codes plus "5" from
   * AppUtils.fieldIdSet, so Data108Usage treats them as missing.
   */
  private static void refreshHKCodes() {
    clearPref108Data();
    MarketDataStore.clearForLoginOrLoginOut(false);

    List<String> hkCodeList = bmpBrokerNameSender.getBmp108Codes(false);
    hkCodeList.add("5");
    removeCodesFromMarketList(hkCodeList);
  }

  /**
   * The US variant clears no stored key.
   */
  private static void refreshUSCodes() {
    MarketDataStore.clearForLoginOrLoginOut(true);
    List<String> usCodeList = bmpBrokerNameSender.getBmp108Codes(true);
    removeCodesFromMarketList(usCodeList);
  }

  /**
   * Removes through the iterator so the set can be changed while it is walked.
   */
  private static void removeCodesFromMarketList(List<String> allCodeList) {
    Iterator<String> iterator = AppUtils.fieldIdSet.iterator();
    String code;
    while (iterator.hasNext()) {
      code = iterator.next();
      if (allCodeList.contains(code)) iterator.remove();
    }
  }

  /**
   * After a logout: drops the market data the session loaded (MarketDataStore's logout caches)
   * and forgets which 108 tables are loaded, so the timer started next loads them again.
   */
  public static void resetAfterLogout() {
    MarketDataStore.clearForLoginOrLoginOut(false);
    AppUtils.fieldIdSet.clear();
  }

  /**
   * Shares the class lock with scheduleBmp108Timer, so cancel and schedule cannot interleave.
   */
  public static synchronized void cancelBmp108Timer() {
    if (refreshTimer != null) {
      refreshTimer.cancel();
      refreshTimer = null;
    }
  }

  /**
   * Milliseconds between timer runs; 3600000 is one hour. It is public and mutable, and read only
   * when a timer is scheduled.
   */
  public static long refreshInterval = 3600000L;

  /**
   * Resolve trade days and request 108 data, to be called off the main thread
   */
  public static void initSs108DataInThread(final CodeListLoader loader) {
    // Blocks the calling thread for up to 10 seconds while the trade-day strings arrive.
    boolean[] tradeDays = checkTradeDayInThread();
    loadSs108Codes(tradeDays[0],tradeDays[1],loader);
  }
}
