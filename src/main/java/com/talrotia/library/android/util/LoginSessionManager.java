/*
 * Runs the quote-server login and keeps its session alive, holding all state in static fields
 * shared across Volley callbacks, worker threads and the helper listener and thread classes.
 * loginQuoteServer posts the login request and parses the returned map for a token, package codes
 * and stream-server addresses. Depending on the resulting HK and US quote types, it either
 * resolves "host:port" addresses and opens TCP connections first, or goes straight to finishLogin.
 * finishLogin stores the session timestamp, notifies loginCallback and starts a repeating timer
 * that calls renewQuoteServer; goToLogout undoes the rights, storage and connection. loginCallback
 * must be set before any login completes, because finishLogin and notifyLoginFailed call it
 * without a null check.
 */
package com.talrotia.library.android.util;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;

import com.talrotia.library.android.interfaces.LoginOrLogoutViewsInterface;
import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.external.utils.debug.options.QuotePackageOverridingOption;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import app.res.StringRes;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

import app.log.JsonParser2;
import app.log.Logger;
import app.debugoptions.DebugFlags;
import app.chart2.ConnectionUtils;
import storage.IqStorage;

public class LoginSessionManager {

    /**
     * Set to true in loginQuoteServer only when the login result's "China" entry equals "N"; this
     * class never sets it back to false.
     */
    public static boolean isChinaUser = false;


    /**
     * Package-private so SsipConnectThread can write them. They come from "hk.ssip" when
     * serverRegion is "HK" and from "cn.ssip" otherwise, or from the ssip URL response, and are
     * written just before buildTcpConnection(0).
     */
    static String ssip, ssport;// hk ss ipport
    /**
     * ssipUS is the whole body of the US ssip response and ssportUS is always "443"; both are
     * written before buildTcpConnection(1).
     */
    static String ssipUS, ssportUS;// us ss ipport
    /**
     * Three states: -1 means the address is still pending, 1 means ssip/ssport are ready and 0
     * means resolution failed. The field is volatile because Volley callbacks write it while the
     * polling thread in loginQuoteServer reads it.
     */
    private static volatile int hkIpFlag = -1; //ss hk 成功與否
    /**
     * Same three states as hkIpFlag, but 0 is tolerated: the poller still proceeds and the US
     * quote type is lowered to 1.
     */
    private static volatile int usIpFlag = -1; //ss us 成功與否
    /**
     * Set by applyQuotePackageCode and reset to false only in goToLogout.
     */
    private static boolean futureSsRight = false; // granted by package code 7100
    private static boolean futureDepthRight = false; // granted by package code 7150
    /**
     * Assigned at the start of loginQuoteServer, before the request is sent, so renewQuoteServer
     * uses it even when the login falls back.
     */
    private static String iqLogin = ""; // united login id (userid)
    /**
     * Set in finishLogin from the result's "timestamp", or to "" when the result is null; it is
     * sent as LOGIN_TIMESTAMP by renewQuoteServer and as sessionId by requestRtUserCount.
     */
    private static String dlTimestamp; // session id (timestamp from login result)
    public static String serverRegion;
    public static LoginOrLogoutViewsInterface loginCallback;
    /**
     * Becomes true as soon as any login response arrives, and false again when that response lacks
     * token/productid or the request fails; renewQuoteServer sends nothing while it is false.
     */
    public static boolean quoteLoggedIn = false; // united login flag
    /**
     * Cleared by requestVerifyCompany and set back to true only after the termination dialog has
     * been shown, so other responses and errors leave it false.
     */
    public static boolean companyVerifyFinished = true;
    public static boolean quoteFlagQ;
    public static boolean quoteFlagT;
    /**
     * Cached copies of the saved credentials; loadSavedUserInfo fills them and saveUserInfo
     * overwrites them.
     */
    private static boolean autoLogin;
    private static String userName;
    private static String userPwd;

    /**
     * get the version name for the app
     * @return App version name
     */
    private static String cachedVersionName;
    /**
     * Looks up the version name once and caches it; while the cache is non-empty the package
     * manager is not queried again, and a failed lookup caches "3.0.1" instead.
     */
    public static String getVersionName(){
        if (StringUtil.isEmpty(cachedVersionName)) {
            try {
                cachedVersionName = AppUtils.context.getPackageManager().getPackageInfo(AppUtils.context.getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                cachedVersionName = "3.0.1";
            }
        }
        return cachedVersionName;
    }

    /**
     * request verify company
     */
    public static void requestVerifyCompany() {
        companyVerifyFinished = false;
        Logger.debug("UMS_LOG", "requestVerifyCompany");
        RequestCommand.send4StringCommon(new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Responses are ignored entirely while AppUtils.isDynamicSession is set.
                if(!AppUtils.isDynamicSession){
                    Logger.debug("UMS_LOG", "response VerifyCompany= " + response);
                    // A body that is not a JSON object yields an empty map, so the key checks
                    // below simply fail and no dialog appears.
                    HashMap<String, String> resMap = parseJsonToMap(response);

                    // && binds tighter than ||, so either a "status" of T or a "mobile" of T
                    // triggers the dialog; the check is case-insensitive, so
                    // {"status":"F","mobile":"t"} also matches.
                    if(resMap.containsKey("status") && resMap.get("status").toUpperCase().equals("T")||
                            resMap.containsKey("mobile") && resMap.get("mobile").toUpperCase().equals("T")
                            ) {
                        // The dialog is attached to the current activity and cannot be cancelled,
                        // so its only button is the way out: it finishes the main activity and
                        // then ends the process.
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(AuxiliaryUtil.getCurActivity());
                        // set title
                        alertDialogBuilder.setTitle(AuxiliaryUtil.getString(StringRes.com_talrotia_checkversion_title)).setMessage(AuxiliaryUtil.getString(StringRes.com_talrotia_checkversion_termination)).setCancelable(false).setPositiveButton(AuxiliaryUtil.getString(StringRes.com_talrotia_checkversion_close), new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, int id) {
                                if (AuxiliaryUtil.getMainActivity() != null) {
                                    AuxiliaryUtil.getMainActivity().finish();
                                }
                                System.exit(0);
                            }
                        });
                        // create alert dialog
                        AlertDialog alertDialog = alertDialogBuilder.create();
                        // show it
                        alertDialog.show();
                        // This runs right after show(), not after the button is pressed.
                        companyVerifyFinished = true;
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors are only logged; companyVerifyFinished stays false.
                Logger.debug("UMS_LOG", "requestVerifyCompany error" + (error != null ? error.getMessage() : ""));
            }
        }, AppUtils.getUMSVerifyCompanyApi() + "?company=" + AppUtils.getString(StringRes.com_talrotia_company_trade), "");
    }

    /**
     * init timer for UMS VerifySession
     * @param sessionId SessionId
     */
    public static void initTimerforSessionExpired(final String sessionId){
        // Cancelling first means repeated calls replace the schedule instead of stacking several
        // renewal timers.
        cancelTimerforSessionExpired();
        // A daemon timer, so its thread does not keep the JVM alive.
        sessionTimer = new Timer(true);
        sessionTimerTask = new TimerTask() {
            @Override
            public void run() {
                // Each tick renews the trade session through tradeApiCallback and then the quote
                // session.
                AppUtils.tradeApiCallback.renewSession(sessionId);
                renewQuoteServer();
            }

        };
        // The timeout is in minutes and is read only at this point: the default 15 gives
        // 15*60*1000 = 900000 ms for both the first delay and the period. A later setQuoteTimeOut
        // only takes effect on the next call, and a value of 0 or less makes scheduleAtFixedRate
        // throw IllegalArgumentException.
        sessionTimer.scheduleAtFixedRate(sessionTimerTask, getQuoteTimeOut() * 60* 1000 , getQuoteTimeOut() * 60* 1000);
    }

    /**
     * cancel timer for UMS VerifySession
     */
    public static void cancelTimerforSessionExpired() {
        // Calling this when nothing is scheduled does nothing; nulling both fields lets
        // initTimerforSessionExpired create fresh ones.
        if (sessionTimerTask != null) {
            sessionTimerTask.cancel();
            sessionTimerTask = null;
        }
        if (sessionTimer != null) {
            sessionTimer.cancel();
            // purge drops the cancelled task from the timer's queue.
            sessionTimer.purge();
            sessionTimer = null;
        }
    }
    private static Timer sessionTimer;
    private static TimerTask sessionTimerTask;


    /**
     * load saved quote info
     */
    static void loadSavedUserInfo() {
        // Same private "userInfo" file that saveUserInfo writes.
        SharedPreferences setting = AppUtils.context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        if (setting != null) {
            userName = setting.getString("loginId", "");
            userPwd = setting.getString("loginPassword", "");
            autoLogin = setting.getBoolean("autoLogin", false);
            // Defaults to "HK" when no server has been saved.
            serverRegion = setting.getString("loginServer", "HK");
            AuxiliaryUtil.setServerType(!"HK".equals(serverRegion)); // true when the region is not HK
        }
    }

    /**
     * Writes the login fields to "userInfo" and mirrors them into the static cache. loginServer
     * comes from the current serverRegion, not from a parameter, and the static userPwd receives
     * loginPassword even when the stored copy is cleared.
     */
    public static void saveUserInfo(String userName, String loginPassword, boolean rememberMe, boolean autoLogin, boolean fromSettings) {
        SharedPreferences setting = AppUtils.context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        if (setting != null) {
            SharedPreferences.Editor editor = setting.edit();
            editor.putString("loginServer", serverRegion);
            // The password is persisted only when both rememberMe and fromSettings are true;
            // putString with null removes the key in every other case.
            if (rememberMe && fromSettings) {
                editor.putString("loginPassword", loginPassword);
            }else{
                editor.putString("loginPassword", null);
            }


            editor.putString("loginId", userName);
            editor.putBoolean("rememberMe", rememberMe);

            editor.putBoolean("autoLogin", autoLogin);
            LoginSessionManager.autoLogin = autoLogin;
            LoginSessionManager.userName = userName;
            LoginSessionManager.userPwd = loginPassword;
            // apply() commits to memory at once and writes to disk asynchronously.
            editor.apply();
        }
    }

    //notify login failed
    static void notifyLoginFailed() {
        // Messages 15 and 16 go to the shared handler; finishLogin sends only 15.
        AppUtils.handler.sendEmptyMessage(15);
        AppUtils.handler.sendEmptyMessage(16);
        // No null check here, so loginCallback must already be set.
        loginCallback.enableWhenLoginFailed(1);
    }

    /**
     * SessionId
     * @return session id
     */
    public static String getDl_timestamp() {
        return dlTimestamp;
    }

    /**
     * united login id
     * @return iq login  (userID)
     */
    public static String getIqLogin() {
        // Turns a null or empty id into "", so request strings never contain "null".
        return TextUtils.isEmpty(iqLogin) ? "" : iqLogin;
    }


    /**
     * @return auto login status
     */
    public static boolean isAutoLogin() {
        return autoLogin;
    }
    /**
     * Affects the next initTimerforSessionExpired and the sessionTimeout parameter sent by
     * renewQuoteServer.
     */
    public static void setQuoteTimeOut(int time){
        quoteTimeOut = time;
    }

    public static int getQuoteTimeOut(){
        return quoteTimeOut;
    }

    /**
     * @return ss address for HK quote
     */
    public static String getSsip() {
        return ssip;
    }

    /**
     * set ss address for HK quote
     * @param ssip ssip address
     */
    public static void setSsip(String ssip) {
        LoginSessionManager.ssip = ssip;
    }

    /**
     * get ss port for HK quote
     * @return ss port
     */
    public static String getSsport() {
        return ssport;
    }

    /**
     * set ss port for HK quote
     * @param ssport ss port
     */
    public static void setSsport(String ssport) {
        LoginSessionManager.ssport = ssport;
    }

    /**
     * get ss address for US quote
     * @return ss address
     */
    public static String getSsipUS() {
        return ssipUS;
    }

    /**
     * set ss address for US quote
     * @param ssip ss address
     */
    public static void setSsipUS(String ssip) {
        LoginSessionManager.ssipUS = ssip;
    }

    /**
     * get ss port for US quote
     * @return ss port
     */
    public static String getSsportUS() {
        return ssportUS;
    }

    /**
     * @return username of the quote
     */
    public static String getUserName() {
        return userName;
    }

    /**
     * @return password of the quote
     */
    public static String getUserPwd() {
        return userPwd;
    }


    /**
     * @return if the futureSSRight
     */
    public static boolean isFutureSsRight() {
        return futureSsRight;
    }

    /**
     * @return if the futureDepthRight
     */
    public static boolean isFutureDepthRight() {
        return futureDepthRight;
    }

    /**
     * UMS login (united login)
     * @param request full request parameters
     * @param requestUserId userId
     * @param requestSessionId session id
     */
    public static void loginQuoteServer(final String request, String requestUserId, final String requestSessionId) {
        iqLogin = requestUserId;

        // Start time used only to log how long the login call took.
        final long startGetIP = System.currentTimeMillis();
        Logger.debug("UMS_LOG", "request loginQuoteServer");

        RequestCommand.send4StringCommon(new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Set before the result is inspected; the fallback branch below clears it again.
                quoteLoggedIn = true;

                final long endGetIP = System.currentTimeMillis();
                Logger.debug("BS_CN_Login", endGetIP - startGetIP + " ms,  VerifyUser");

                // A null or empty map, or one missing token or productid, leads to the fallback
                // branch.
                HashMap<String, String> result = JsonParser2.formatLoginResult2(response);

                // check token and productid exist
                if (result != null && !result.isEmpty() && result.containsKey("token") && result.containsKey("productid")) {

                    //UserId should be company_userid
                    AppUtils.uid = AppUtils.getString(StringRes.com_talrotia_company_trade) + "_" + requestUserId;

                    // containsKey was checked above, but the value itself may be null, which is
                    // stored as "".
                    String token = result.get("token") == null ? "" : result.get("token");
                    AppUtils.token = token;

                    if (result.containsKey("China") && result.get("China").equals("N")) {
                        isChinaUser = true;
                    }

                    if (result.containsKey("userid")) {
                        AppUtils.uidStatic = (result.get("userid"));
                    }

                    //Package code will remain in default if parsing failed.
                    ConfigurationUtils.usQuoteType = 0;
                    // Every login starts from these values, and applyQuotePackageCode only moves
                    // them by its priority rules, so codes from a previous login do not carry
                    // over; a lone 7092, for example, moves hkQuoteType from 0 to 1.
                    ConfigurationUtils.hkQuoteType = 0;
                    ConfigurationUtils.szQuoteType = 3;
                    ConfigurationUtils.shQuoteType = 3;

                    // productid is itself JSON text and is kept both as the raw string and as the
                    // parsed tree.
                    if (result.containsKey("productid") && result.get("productid") != null && result.get("productid").length() != 0) {
                        try {
                            AppUtils.productId = result.get("productid");
                            // Lenient parsing accepts loosely formed text such as unquoted
                            // strings.
                            Gson gson = new GsonBuilder().setLenient().create();
                            AppUtils.quoteJson = gson.fromJson(AppUtils.productId, JsonElement.class);

                            // Only the array form is processed; an object or a primitive leaves
                            // the defaults set above.
                            if (AppUtils.quoteJson instanceof JsonArray) {
                                final Iterator<JsonElement> i = AppUtils.quoteJson.getAsJsonArray().iterator();
                                while (i.hasNext()) {


                                    final JsonElement moduleObj = i.next();

                                    // getAsJsonObject throws when an element is not an object. The
                                    // catch below then stops the loop, but codes applied from
                                    // earlier elements stay in effect.
                                    final JsonObject moduleJsonObj = moduleObj.getAsJsonObject();

                                    if (moduleJsonObj.has("module")) {

                                        final JsonElement module = moduleJsonObj.get("module");

                                        // When the debug override is enabled, its configured codes
                                        // are applied for every element that has "module", and the
                                        // element's real codes are ignored.
                                        QuotePackageOverridingOption quotePackageOPtion = DebugFlags.quotePackageOption;
                                        //  Overriding the quoting package Types for local debugging purpose
                                        if (quotePackageOPtion.isEnabled()) {
                                            Logger.debug(quotePackageOPtion.tag, "----> Overriding quoting package types");
                                            QuotePackageOverridingOption.QuotationPackage[] sQuotedPackages = quotePackageOPtion.getAccountTypes();
                                            for (QuotePackageOverridingOption.QuotationPackage iQuotedPackage : sQuotedPackages)
                                                applyQuotePackageCode(String.valueOf(iQuotedPackage.getCode()), moduleJsonObj);
                                        } else if (module instanceof JsonArray) { // Multiple quotes Package

                                            // Codes are applied in order. For SS/RT, order does
                                            // not matter because higher tiers are never lowered:
                                            // ["7092","7093"] goes 1 then 3, and ["7093","7092"]
                                            // stays at 3.
                                            final JsonArray jsonArray = module.getAsJsonArray();
                                            for (int j = 0; j < jsonArray.size(); j++) {
                                                applyQuotePackageCode(jsonArray.get(j).getAsString(), moduleJsonObj);
                                            }

                                        } else { // Single quotes Package

                                            // A single code given as a string or number.
                                            applyQuotePackageCode(module.getAsString(), moduleJsonObj);
                                        }
                                    }
                                }
                            }

                        } catch (Exception e) {
                            // Parse failures are logged only, and login continues with whatever
                            // types were set so far.
                            Logger.error("AuthenticationUtils", e.getMessage());
                        }
                    }


                    // For HK RT or DL, no HK stream address is needed, so connectQuoteServer
                    // handles only the optional US stream and then finishes login.
                    if(ConfigurationUtils.isHkQuoteTypeRT()){
                        connectQuoteServer(result, requestSessionId);
                    }else if(ConfigurationUtils.isHkQuoteTypeDL()){
                        connectQuoteServer(result, requestSessionId);
                    }else{

                        // Body for the ssip URL request; it shadows the outer request parameter.
                        final String request = "uid=" + AppUtils.uid
                                + "&region=" + serverRegion + "&token=" + token;

                        // When US is also SS, the HK and US addresses are resolved in parallel and
                        // a poller waits for both; otherwise requestSsip resolves HK alone.
                        if(ConfigurationUtils.isUSQuoteTypeSs()){
                            //have to wait 2 ip up, or ss fail
                            hkIpFlag = -1;
                            final long startGetIP = System.currentTimeMillis();
                            String cnSSIP = result.get("cn.ssip");
                            String hkSSIP = result.get("hk.ssip");

                            // The address from the login result is used only when it splits into
                            // exactly two parts. "host:9000" gives ssip "host" and ssport "9000";
                            // a bare host, or a value with several colons, falls through to the
                            // network request.
                            if("HK".equals(serverRegion) && !TextUtils.isEmpty(hkSSIP) && hkSSIP.split(":").length == 2){
                                Logger.debug("BS_CN_Login","hkSSIP = "+hkSSIP);
                                ssip = hkSSIP.split(":")[0];
                                ssport = hkSSIP.split(":")[1];
                                hkIpFlag = 1;
                            }else if(!"HK".equals(serverRegion) && !TextUtils.isEmpty(cnSSIP) && cnSSIP.split(":").length == 2){
                                Logger.debug("BS_CN_Login","cnSSIP = "+cnSSIP);
                                ssip = cnSSIP.split(":")[0];
                                ssport = cnSSIP.split(":")[1];
                                hkIpFlag = 1;
                            }else{
                                Logger.debug("BS_CN_Login","request SSIP ");
                                RequestCommand.send4StringCommon(new Response.Listener<String>() {
                                    @Override
                                    public void onResponse(String response) {
                                        // The body is accepted when it is shorter than 100
                                        // characters and contains a colon, and it is split at the
                                        // first colon, so "h:1:2" gives port "1:2".
                                        if (response.length() < 100 && response.contains(":")) {
                                            ssip = response.substring(0, response.indexOf(":"));
                                            ssport = response.substring(response.indexOf(":") + 1);
                                            final long endGetIP = System.currentTimeMillis();
                                            Logger.debug("BS_CN_Login", endGetIP - startGetIP + " ms, " + " HK SSIP:" + ssip + ":" + ssport);
                                            hkIpFlag = 1;
                                        }else{
                                            // A value of 0 makes the poller fail the login once
                                            // the US flag has settled.
                                            hkIpFlag = 0;
                                        }
                                    }
                                }, new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        hkIpFlag = 0;
                                    }
                                }, AppUtils.getString(StringRes.com_talrotia_ssip_url), request);
                            }

                            //get us ip
                            usIpFlag = -1;
                            final long startGetUSIP = System.currentTimeMillis();
                            // The whole US response body becomes the host, with a fixed port of
                            // 443 and no format check.
                            RequestCommand.send4StringCommon(new Response.Listener<String>() {
                                @Override
                                public void onResponse(String response) {
                                    ssipUS = response;
                                    ssportUS = "443";
                                    final long endGetIP = System.currentTimeMillis();
                                    Logger.debug("BS_CN_Login", endGetIP - startGetUSIP + " ms, " + " US SSIP:" + ssipUS + ":" + ssportUS);
                                    usIpFlag = 1;
                                }
                            }, new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    usIpFlag = 0;// give up us
                                }
                            }, AppUtils.getString(StringRes.com_talrotia_ssip_us_url), "");


                            // Polls every 100 ms. It proceeds when HK is 1 and US is 1 or 0, keeps
                            // waiting while either flag is -1, and otherwise, which means HK is 0
                            // with US settled, reports failure. The loop exits only after both
                            // flags leave -1.
                            new Thread(){
                                @Override
                                public void run() {
                                    while (true){
                                        if(hkIpFlag == 1 && (usIpFlag == 1 || usIpFlag == 0)){
                                            break;
                                        }

                                        if(hkIpFlag == -1 || usIpFlag == -1){
                                            //wait
                                        }else{
                                            Logger.debug("fail","hk/us ss fail, hkIPFlag = "+hkIpFlag+", usIPFlag = "+usIpFlag);
                                            notifyLoginFailed();
                                            return;
                                        }

                                        try {
                                            // An interrupt is printed and the loop continues.
                                            Thread.sleep(100);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    //ip is ready, then we can connect ss
                                    ConnectionUtils.initController();

                                    boolean isUsSsConnected = false;
                                    // The HK connection (index 0) must succeed or login fails; US
                                    // (index 1) is tried only after HK succeeds and only when its
                                    // address arrived.
                                    if(!ConnectionUtils.buildTcpConnection(0)){
                                        ConnectionUtils.closeTcpConnection();
                                        Logger.debug("fail","hk ss fail");
                                        notifyLoginFailed();
                                        return;
                                    }else{
                                        if(usIpFlag == 1)
                                            isUsSsConnected = ConnectionUtils.buildTcpConnection(1);
                                    }

                                    // A missing or failed US stream lowers US to type 1, but login
                                    // still completes.
                                    if(usIpFlag == 0 || !isUsSsConnected) {
                                        ConfigurationUtils.usQuoteType = 1;
                                    }

                                    //after connecting to SS, send 108 again
                                    try {
                                        // Failures here are printed and do not stop finishLogin.
                                        Bmp108Manager.initSs108DataInThread(Bmp108Manager.getBmpBrokerSender());
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    // finishLogin runs on this worker thread.
                                    finishLogin(result,requestSessionId);

                                }
                            }.start();
                        }else{
                            requestSsip(result, requestSessionId,request);
                        }

                    }

                }else{
                    // Fallback when the result lacks token or productid: a default identity is
                    // used and login still completes, with HK type 0.
                    quoteLoggedIn = false;

                    // use the default quote package
                    AppUtils.uid = "BMPuser"; // company_userid
                    AppUtils.token = AppUtils.tokenFallback;
                    AppUtils.uidStatic = ""; // ums uid
                    ConfigurationUtils.hkQuoteType = 0;

                    // Passing a null result makes finishLogin store an empty session timestamp; as
                    // on the other paths, it runs off the Volley callback thread.
                    new Thread() {
                        @Override
                        public void run() {
                            finishLogin(null,requestSessionId);
                        }
                    }.start();


                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.debug("UMS_LOG", "error loginQuoteServer =" + (error != null ? error.getMessage() : ""));

                // A network error takes the same fallback as an incomplete response.
                quoteLoggedIn = false;
                // use the default quote package
                AppUtils.uid = "BMPuser"; // company_userid
                AppUtils.token = AppUtils.tokenFallback;
                AppUtils.uidStatic = ""; // ums uid
                ConfigurationUtils.hkQuoteType = 0;

                new Thread() {
                    @Override
                    public void run() {
                        finishLogin(null,requestSessionId);
                    }
                }.start();
            }
        }, AppUtils.getUMSloginApi(), request);

    }

    /**
     * Maps one package code onto the quote-type fields. HK priority is 3 (7093) over 1 (7092) over
     * 4 (7081) and 0 (7091); US priority is 2 (11093) over 1 (11092) over 0 (11091). A string that
     * is not a number becomes code 0 and changes nothing.
     */
    private static void applyQuotePackageCode(String str, final JsonObject sJsonObj) {
        int code = 0;
        try {
            code = Integer.parseInt(str);
        } catch (Exception e) {
            Logger.error("AuthenticationUtils", e.getMessage());
        }
        switch (code) {
            case 7091:  // HK
                // 7091 can lower a 4 to 0, so order matters between 7081 and 7091: ["7081","7091"]
                // ends at 0, while ["7091","7081"] ends at 4.
                if (ConfigurationUtils.hkQuoteType != 1 && ConfigurationUtils.hkQuoteType != 3) { // In case user has purchased SS/RT
                    ConfigurationUtils.hkQuoteType = 0;
                }
                break;
            case 7092:                // Honor RT type
                if (ConfigurationUtils.hkQuoteType != 3) { // In case user has purchased SS
                    ConfigurationUtils.hkQuoteType = 1;
                }
                break;
            case 7093:                // Honor SS type. Highest priority.
                // No condition, so 7093 overrides whatever earlier codes set.
                ConfigurationUtils.hkQuoteType = 3;
                break;
            case 7100:                // future ss right
                futureSsRight = true;
                break;
            case 7150:                //Future depth
                futureDepthRight = true;
                break;
            case 7081:
                // 7081 sets 4 unless an RT (1) or SS (3) type is already set.
                if (ConfigurationUtils.hkQuoteType != 3 && ConfigurationUtils.hkQuoteType != 1) {
                    ConfigurationUtils.hkQuoteType = 4;
                }
                break;
            case 11091:    //US
                // if not with RT/SS package, then disabled
                if (ConfigurationUtils.usQuoteType != 1 && ConfigurationUtils.usQuoteType != 2) {
                    ConfigurationUtils.usQuoteType = 0;
                }
                break;
            case 11092:                // RT
                if (ConfigurationUtils.usQuoteType != 2) { // In case user has purchased SS
                    ConfigurationUtils.usQuoteType = 1;
                }
                break;
            case 11093:                // SS
                ConfigurationUtils.usQuoteType = 2;
                break;
            default:
                break;
        }

    }

    /**
     * update quote session
     */
    public static void renewQuoteServer(){
        // Sends the stored login id, the session timestamp from finishLogin and the current
        // timeout in minutes.
        final String request = "Company=" + AuxiliaryUtil.getString(StringRes.com_talrotia_company_trade)
                + "&Userid=" + getIqLogin() + "&LOGIN_TIMESTAMP=" + getDl_timestamp()
                + "&sessionTimeout="+getQuoteTimeOut();
        Logger.debug("UMS_LOG", "request renewQuoteServer (VerifySession), params = " + request);
        // The request string is built and logged even when the send is skipped.
        if (quoteLoggedIn) {
            RequestCommand.send4StringCommon(new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // Responses are only logged; a failed renewal changes no state.
                    Logger.debug("UMS_LOG", "result renewQuoteServer = " + response);

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Logger.debug("UMS_LOG", "error renewQuoteServer =" + (error != null ? error.getMessage() : ""));

                }
            }, AppUtils.getUMSVerifySessionApi(), request);
        }
    }
    /**
     * Default renewal period and session timeout in minutes.
     */
    private static int quoteTimeOut = 15;

    /**
     * logout for the quote server
     */
    public static synchronized void goToLogout(){
        new Thread(){
            @Override
            public void run() {
                new Thread(){
                    @Override
                    public void run() {
                        ConnectionUtils.closeTcpConnection();
                    }
                }.start();
                // Package rights are cleared here and set again only by applyQuotePackageCode on
                // the next login.
                futureSsRight = false;
                futureDepthRight = false;
                ConfigurationUtils.initConfig();
                IqStorage.resetMap();
                Bmp108Manager.resetAfterLogout();
                AppUtils.setSecBase(null);
                AppUtils.setShowSec(false);
                Bmp108Manager.start108Timer(0L);
                // Unlike finishLogin and notifyLoginFailed, this path checks loginCallback for
                // null.
                if (loginCallback != null) {
                    loginCallback.onLogout();
                }
            }
        }.start();
    }

    /**
     * Called from finishLogin; it clears symbol storage and sector state left from before the
     * login, then notifies loginCallback.
     */
    private static synchronized void onLoginSuccess(){
        if (ConfigurationUtils.isHkQuoteTypeSs()) {
            //HK SS: stop 108 timer
            Bmp108Manager.cancelBmp108Timer();
        }
        IqStorage.resetMap();// clear previous symbol
        AppUtils.setSecBase(null);// clear sector info
        AppUtils.setShowSec(false);
        if (loginCallback != null) {
            loginCallback.onLogOnSuccess();
        }
    }

    /**
     * Used when HK is RT or DL. If US is SS, it fetches the US address and UsSsipResponseListener
     * connects on its own thread. A failed fetch lowers US to 1 and finishes login directly on the
     * error callback; otherwise finishLogin runs on a new thread.
     */
    private static void connectQuoteServer(HashMap<String,String> result, String requestSessionId){
        if (ConfigurationUtils.isUSQuoteTypeSs()) {
            // Copied into final locals so the anonymous listeners can capture them.
            final HashMap loginResult = result;
            final String sessionId = requestSessionId;

            RequestCommand.send4StringCommon(new UsSsipResponseListener(loginResult, sessionId), new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    ConfigurationUtils.usQuoteType = 1;
                    finishLogin(loginResult, sessionId);
                }
            }, AppUtils.getString(StringRes.com_talrotia_ssip_us_url), "");
        }else{
            final HashMap loginResult = result;
            final String sessionId = requestSessionId;
            new Thread() {
                @Override
                public void run() {
                    finishLogin(loginResult, sessionId);
                }
            }.start();
        }
    }
    /**
     * Completes every successful or fallback login. It sets the delay-index flag and the session
     * timestamp, requests the RT user count when relevant, saves user info through the callback,
     * resets state, signals the handler, dismisses the login view and starts the renewal timer. It
     * is called from worker threads and Volley callbacks, and it needs loginCallback to be set.
     */
    static void finishLogin(HashMap<String, String> result, String sessionId){
        // setup flag of delay quotes of index
        if (ConfigurationUtils.isHkQuoteTypeSs()) {
            // HK SS uses index mode 3; other types use 0 or 1, depending on
            // isShowingHourlyDelayIndex.
            ConfigurationUtils.hourlyDelayIndex = 3;
        } else {
            ConfigurationUtils.hourlyDelayIndex = ConfigurationUtils.isShowingHourlyDelayIndex() ? 0 : 1;
        }
        // A fallback login passes null, so renewals send an empty LOGIN_TIMESTAMP.
        if(result == null){
            dlTimestamp = "";
        }else{
            dlTimestamp = result.get("timestamp");
        }

        if(ConfigurationUtils.isHkQuoteTypeRT()){
            requestRtUserCount();
        }
        loginCallback.saveUserInfo(AppUtils.context);
        onLoginSuccess();
        AppUtils.handler.sendEmptyMessage(15);
        loginCallback.dismiss();
        // The timer renews with the caller's session id, not with dlTimestamp.
        initTimerforSessionExpired(sessionId);
    }

    /**
     * Converts a flat JSON object into a string map. On JSONException it returns the entries
     * collected so far, which is an empty map when the text is not a JSON object.
     */
    private static HashMap<String, String> parseJsonToMap(String json){
        HashMap<String, String> result = new HashMap<String, String>();
        try {
            JSONObject jobject = new JSONObject(json);
            Iterator<String> iterator = jobject.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                result.put(key, jobject.getString(key));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }
    /**
     * Fetches quotecount on a new thread and stores it in AppUtils.userCount. No error listener is
     * passed, and the debug override replaces the count with a fixed value.
     */
    private static void requestRtUserCount(){
        new Thread(){
            @Override
            public void run() {
                RequestCommand.send4ListCommon(new Response.Listener<List<String>>(){
                    @Override
                    public void onResponse(List<String> result) {
                        HashMap<String, Object> resultMap = AppUtils.formatQuoteAPI(result);
                        if(resultMap.containsKey("quotecount")){
                            AppUtils.userCount = (String) resultMap.get("quotecount");
                            QuotePackageOverridingOption quotePackageOPtion = DebugFlags.quotePackageOption;
                            if (quotePackageOPtion.isEnabled()) {
                                AppUtils.userCount = "222222";
                            }
                        }
                        Logger.debug("devuser","initRTUserCount："+AppUtils.userCount);
                    }},
                        null, AppUtils.getUMSQuoteApi(), 	"sessionId=" + dlTimestamp + "&code=0&userId=" + AppUtils.uidStatic + "&company="+AppUtils.getString(StringRes.com_talrotia_company_trade)+"&level=1");
            }
        }.start();

    }

    /**
     * Handles HK SS when US is not SS. A valid address for the current region taken from the login
     * result is used directly on a new thread; otherwise the ssip URL is queried and
     * SsipConnectThread connects. A failed connection or request ends in notifyLoginFailed.
     */
    private static void requestSsip(final HashMap<String, String> result, final String requestSessionId, final String request){
        final String cnSSIP = result.get("cn.ssip");
        final String hkSSIP = result.get("hk.ssip");

        // Same two-part check as in loginQuoteServer, chosen by region.
        if (("HK".equals(serverRegion) && !TextUtils.isEmpty(hkSSIP) && hkSSIP.split(":").length == 2)
                || (!"HK".equals(serverRegion) && !TextUtils.isEmpty(cnSSIP) && cnSSIP.split(":").length == 2)) {

            // The TCP connect runs on a worker thread so the Volley callback that called this
            // method is not held up.
            new Thread() {
                @Override
                public void run() {

                    if ("HK".equals(serverRegion)) {
                        Logger.debug("BS_CN_Login", "hkSSIP = " + hkSSIP);
                        ssip = hkSSIP.split(":")[0];
                        ssport = hkSSIP.split(":")[1];
                    } else {
                        Logger.debug("BS_CN_Login", "cnSSIP = " + cnSSIP);
                        ssip = cnSSIP.split(":")[0];
                        ssport = cnSSIP.split(":")[1];
                    }
                    ConnectionUtils.initController();

                    if(!ConnectionUtils.buildTcpConnection(0)){
                        ConnectionUtils.closeTcpConnection();
                        Logger.debug("fail","us ss fail");
                        notifyLoginFailed();
                    }else{

                        //after connecting to SS, send 108 again
                        try {
                            Bmp108Manager.initSs108DataInThread(Bmp108Manager.getBmpBrokerSender());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        finishLogin(result, requestSessionId);
                    }
                }
            }.start();
        } else {
            // http get ssip first
            RequestCommand.send4StringCommon(new SsipResponseListener(result, requestSessionId), new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // When the address cannot be fetched, login fails outright, with no fallback
                    // to the default identity.
                    Logger.debug("fail","request ssip fail");
                    notifyLoginFailed();
                }
            }, AppUtils.getString(StringRes.com_talrotia_ssip_url), request);
        }
    }

}
