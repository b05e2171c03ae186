/*
 * Holds the web-host page URLs and static helpers that react to landing links and call the account
 * server. LandingHandle reads the "page" value of a parsed landing URL and routes to login
 * dialogs, the quote or IPO tab, or the EDDA cash-in screen, leaving flags in AppUiHelper for
 * later steps to act on. Most request methods build a URL as getBsServer() plus a path from string
 * resources plus a query that starts with getTokenParamsToBSServer, and hand it to
 * RequestCommand.send4StringCommon. The deposit submit instead posts synchronously over
 * HttpsURLConnection. A code mapping is fetched into usCodeMapping, cached in setup preferences
 * and reloaded from there when the fetch fails.
 */
package com.talrotia.library.mq.bs.openacc.Common;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.UrlQuerySanitizer;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;

import androidx.fragment.app.FragmentActivity;

import app.log.Logger;
import app.log.Md5Utils;

import com.talrotia.android.iq.MainActivity;
import com.talrotia.centaline.android.R;
import com.talrotia.library.android.ModuleManager;
import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppUiHelper;
import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.android.util.ConfigurationUtils;
import com.talrotia.library.external.MyActivityManager;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.external.utils.MainHelper;
import com.talrotia.library.external.utils.SettingLibHelper;
import com.talrotia.library.mq.bs.openacc.Object.TelCountryCode;
import com.talrotia.library.mq.quote.cnapp.QuoteHelper;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.talrotia.mq.setting.SettingHelper;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;

import javax.net.ssl.HttpsURLConnection;

import app.calendar.IpoFragment;

import app.brilerel.QuotePageFragment;
import com.talrotia.library.mq.bs.more.Menu;

import app.login.LoginDialogHelper;

public class TelsaRaAPI {
    public static String preIpoLoginParams = "";//pre-IPO query (ipo_id, ipo_ccy) saved before login
    /**
     * Each of these URLs is built once, when the class is first loaded, from the web_host string
     * resource. A later change to that resource does not reach them.
     */
    public static String mobileBaseUrl = "https://"+ AuxiliaryUtil.getString(R.string.web_host)+"/_mobile";
    public static String ipoBaoBaoUrl = "https://"+ AuxiliaryUtil.getString(R.string.web_host)+"/_mobile/VendorIPOBaoBao.aspx";
    public static String ipoListBeforeLoginUrl = "https://"+ AuxiliaryUtil.getString(R.string.web_host)+"/.web/_mobile/IPOList_baobaobeforelogin.aspx";
    public static String ipoHistoryUrl = "https://"+ AuxiliaryUtil.getString(R.string.web_host)+"/_mobile/VendorIPOHistory.aspx";
    public static String personalInfoUrl = "https://"+ AuxiliaryUtil.getString(R.string.web_host)+"/_mobile/VendorPersonalInfo.aspx";
    public static String corpActionUrl = "https://"+ AuxiliaryUtil.getString(R.string.web_host)+"/_mobile/VendorCorpAction.aspx";
    public static String statementUrl = "https://"+ AuxiliaryUtil.getString(R.string.web_host)+"/_mobile/VendorStatement.aspx";
    public static String cashBalanceUrl = "https://"+ AuxiliaryUtil.getString(R.string.web_host)+"/_mobile/VendorCashBalance.aspx";
    //異常記錄api
    public static String exceptionLogUrl = "https://"+ AuxiliaryUtil.getString(R.string.web_host)+"/_mobile/MobileExceptionLog.aspx";
    public static String accountOpenUrl = "https://"+ AuxiliaryUtil.getString(R.string.web_host)+"/_mobile/VendorAccountOpen.aspx";
    public static String accountOpenTestUrl = "https://"+ AuxiliaryUtil.getString(R.string.web_host)+"/_mobile/VendorAccountOpenTest.aspx";
    public static String billPaymentNoUrl = "https://"+ AuxiliaryUtil.getString(R.string.web_host)+"/_mobile/VendorBillPaymentNo.aspx";
    public static String oddLotUrl = "https://"+ AuxiliaryUtil.getString(R.string.web_host)+"/_mobile/VendorOddLot.aspx";
    public static String clientPortfolioUrl = "https://"+ AuxiliaryUtil.getString(R.string.web_host)+"/_mobile/VendorClientPortfolio.aspx";
    public static String uploadBankAccRefUrl = "https://"+ AuxiliaryUtil.getString(R.string.web_host)+"/_mobile/VendorUploadBankAccRef.aspx";
    public static String stkOptTransferUrl = "https://"+ AuxiliaryUtil.getString(R.string.web_host)+"/_mobile/VendorStkOptTransfer.aspx";
    public static String promotionPlanUrl = "https://"+ AuxiliaryUtil.getString(R.string.web_host)+"/_mobile/VendorPromotionPlan.aspx";
    public static String apiEddaUrl = "https://"+ AuxiliaryUtil.getString(R.string.web_host)+"/_mobile/VendorApiEDDA.aspx";
    public static String apiEddiUrl = "https://"+ AuxiliaryUtil.getString(R.string.web_host)+"/_mobile/VendorApiEDDI.aspx";
    private static String emptyBaseUrl = "https://empty";
    /**
     * getBsServer returns this value, so every wrapper below that starts with getBsServer() shares
     * this base.
     */
    private static String bsServerUrl = emptyBaseUrl + "/api";

    private static final String usCodeDetectUrl = "https://" + AuxiliaryUtil.getString(R.string.web_host)+"/api/ProductInfo/getproductmapcode";
    private static final String productMapCodeUrl = "https://"+AuxiliaryUtil.getString(R.string.web_host) + "/api/ProductInfo/getproductmapcode";
    /**
     * Holds "&bsgbanner=<value>" with its leading ampersand, so it can be appended straight to an
     * existing query. LandingHandle only sets it, and a later landing link without the parameter
     * leaves the old value in place.
     */
    public static String bsGbannerParam;

    /**
     * Each entry holds a display name, a two-letter region code and a dialing code. For example,
     * "852" is the dialing code for the Hong Kong entry.
     */
    private static final List<TelCountryCode> telCountryCodes =
            new ArrayList<>(Arrays.asList(
                    new TelCountryCode("Hong Kong (香港)","hk","852"),
                    new TelCountryCode("China (中國)","cn","86")
            ));

    /**
     * Each branch keys on the "page" query value, compared without case. A page value matching no
     * branch does nothing beyond resetting AppUiHelper.colorResIds. Any exception thrown on the
     * calling path is caught and printed, so a bad link never reaches the caller.
     */
    public static void LandingHandle(final Context context, final UrlQuerySanitizer sanitizer) {
        try {
            AppUiHelper.colorResIds = new ArrayList<>();
            //登入後接回IPO
            if ("preIPOLogin".equalsIgnoreCase(sanitizer.getValue("page"))
                    && !TextUtils.isEmpty(sanitizer.getValue("ipo_id"))
                    && !TextUtils.isEmpty(sanitizer.getValue("ipo_ccy"))) {
                // When the user is already logged in, this branch does nothing. The saved query
                // and the pending flag exist only for a login that is still to come.
                if (!MainHelper.isLoginOn()) {
                    // For ipo_id=123 and ipo_ccy=HKD, this stores "ipo_id=123&ipo_ccy=HKD",
                    // without a leading "?" or "&".
                    preIpoLoginParams = "ipo_id="+sanitizer.getValue("ipo_id")
                            +"&ipo_ccy="+sanitizer.getValue("ipo_ccy");
                    AppUiHelper.pendingIpoLogin = true;
                    LoginDialogHelper.show(context);
                }
            } else if ("quote".equalsIgnoreCase(sanitizer.getValue("page"))
                    || "preipo".equalsIgnoreCase(sanitizer.getValue("page"))) {
                //首頁與IPOtab之間切換
                if(AuxiliaryUtil.getMainActivity() instanceof MainActivity) {
                    ((MainActivity)AuxiliaryUtil.getMainActivity()).operateMorePop("dismiss");
                }
                // This runs only when some other activity is on top while MainActivity exists. The
                // menu change that follows then takes place in the activity the user will see.
                if (!(AuxiliaryUtil.getCurActivity() instanceof MainActivity) && AuxiliaryUtil.getMainActivity() instanceof MainActivity) {
                    //若在首頁的後台，先原地復活再清掉其他後台
                    MyActivityManager.getInstance().clearBackgroundActivity(AuxiliaryUtil.getMainActivity());
                }
                //Open a Quote or IPO/PreIPO page
                if ("preipo".equalsIgnoreCase(sanitizer.getValue("page"))) {
                    // The preipo code is kept only when it is all digits. A value such as "12a" is
                    // ignored, and the IPO tab opens without it.
                    AppUtils.focusIndex = 0;
                    String preCodePara = sanitizer.getValue("code");//preipo_code
                    // TextUtils.isDigitsOnly alone would accept an empty string, so the isEmpty
                    // check is needed as well.
                    if(!TextUtils.isEmpty(preCodePara) && TextUtils.isDigitsOnly(preCodePara)){
                        MainHelper.setPreIPOCode(preCodePara);
                    }
                    //Change to IPO page
                    if (AppUtils.mainFragment instanceof IpoFragment) {
                        ((IpoFragment) AppUtils.mainFragment).changePosition();
                    } else {
                        ModuleManager.changeMainMenu(ModuleManager.IPO);
                    }
                } else {
                    String quoteCodePara = sanitizer.getValue("code");
                    String bsBannerPara = sanitizer.getValue("bsgbanner");
                    if(!TextUtils.isEmpty(bsBannerPara)){
                        bsGbannerParam = "&bsgbanner="+bsBannerPara;
                    }
                    if(!TextUtils.isEmpty(quoteCodePara)){
                        // Menu id 3 is the one this method also passes to changeMainMenu for the
                        // quote page. When that page is already showing, the code is swapped in
                        // place, and the search and row state below is left alone.
                        if(ModuleManager.curMenuId == 3 && MainHelper.getCurrentMainFragment() instanceof QuotePageFragment){
                            ((QuotePageFragment)MainHelper.getCurrentMainFragment()).changeCode(quoteCodePara);
                        }else{
                            // The search code, the real-time flag, the row index and the landing
                            // page are all set before the menu change, so the newly created quote
                            // page can read them.
                            AppUtils.setSearchCode(quoteCodePara);
                            QuoteHelper.configNeedRt(ConfigurationUtils.isHkQuoteTypeRT());
                            AppUtils.selectedRowIndex = 2;
                            QuotePageFragment.landingPage = Menu.QuotePage.INDIVIDUAL_STOCKS;
                            //Change to QuotePage
                            ModuleManager.changeMainMenu(3);
                        }
                    }else {
                        //Change to QuotePage
                        ModuleManager.changeMainMenu(3);
                    }
                }
            } else if ("login".equalsIgnoreCase(sanitizer.getValue("page"))) {
                // In a dynamic session, switchingAccount is set first and cleared again only when
                // the number matches the current account id, compared without case. When no number
                // is given, the flag stays set while the login/logout pop-up is shown.
                if(AppUtils.isDynamicSession){
                    AppUiHelper.switchingAccount = true;
                    if(!TextUtils.isEmpty(sanitizer.getValue("number"))) {
                        if(sanitizer.getValue("number").equalsIgnoreCase(MainHelper.getAccountId())){
                            //same id, do nothing
                            AppUiHelper.switchingAccount = false;
                        }else{
                            AppUiHelper.pendingLoginNumber = sanitizer.getValue("number");
                            LoginDialogHelper.show(context, sanitizer.getValue("number"));
                        }
                    }else {
                        MainHelper.getWindowHandleInterface().showLoginOrLogoutPop(context);
                    }
                }else {
                    //Go back Main activity if other activity is showing
                    if(AuxiliaryUtil.getMainActivity() instanceof MainActivity) {
                        ((MainActivity)AuxiliaryUtil.getMainActivity()).operateMorePop("dismiss");
                    }
                    if (!(AuxiliaryUtil.getCurActivity() instanceof MainActivity) && AuxiliaryUtil.getMainActivity() instanceof MainActivity) {
                        //若在首頁的後台，先原地復活再清掉其他後台
                        MyActivityManager.getInstance().clearBackgroundActivity(AuxiliaryUtil.getMainActivity());
                    }
                    // The dialog is opened 1000 ms later rather than at once, so the activity
                    // clearing above can take effect first. That is also why the runnable reads
                    // the current activity when it runs instead of using the passed context. The
                    // no-argument Handler binds to the calling thread's Looper, so this branch
                    // must run on a thread that has one, such as the main thread.
                    if (!LoginDialogHelper.isShowing()) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // The delayed code runs outside the outer try block, so it needs
                                // its own catch. Here a failure is logged rather than printed.
                                try {
                                    FragmentActivity activity = AuxiliaryUtil.getCurActivity();
                                    if (null != activity) {
                                        if (!TextUtils.isEmpty(sanitizer.getValue("number"))) {
                                            LoginDialogHelper.show(activity, sanitizer.getValue("number"));
                                        } else {
                                            MainHelper.getWindowHandleInterface().showLoginOrLogoutPop(activity);
                                        }
                                    }
                                } catch (Exception e) {
                                    Logger.errorWithException("Landing", "error", e);
                                }
                            }
                        }, 1000);
                    } else {
                        // When a login dialog is already open, the number is handed to that dialog
                        // instead of opening a second one.
                        if (!TextUtils.isEmpty(sanitizer.getValue("number"))) {
                            LoginDialogHelper.importUserNumber(sanitizer.getValue("number"));
                        }
                    }
                }
            } else if ("loginAddAccount".equalsIgnoreCase(sanitizer.getValue("page"))){
                // In a dynamic session, nothing happens when the number is empty or equals the
                // current account id. Only a different number sets both the switching and adding
                // flags.
                if(AppUtils.isDynamicSession) {
                    if(!TextUtils.isEmpty(sanitizer.getValue("number"))) {
                        if(sanitizer.getValue("number").equalsIgnoreCase(MainHelper.getAccountId())){
                            //same id, do nothing
                        }else{
                            AppUiHelper.switchingAccount = true;
                            AppUiHelper.addingAccount = true;
                            AppUiHelper.pendingLoginNumber = sanitizer.getValue("number");
                            LoginDialogHelper.show(context,sanitizer.getValue("number"));
                        }
                    }
                }else {
                    // Outside a dynamic session, addingAccount is set whether or not a number is
                    // given. Without a number, the general login/logout pop-up is shown instead of
                    // a dialog that has the number filled in.
                    AppUiHelper.addingAccount = true;
                    if (!TextUtils.isEmpty(sanitizer.getValue("number"))) {
                        LoginDialogHelper.show(context, sanitizer.getValue("number"));
                    } else {
                        MainHelper.getWindowHandleInterface().showLoginOrLogoutPop(context);
                    }
                }
            } else if("edda_deposit".equalsIgnoreCase(sanitizer.getValue("page"))){
                // click from landing to open edda cashin page
                if (MainHelper.isLoginOn()){
                    AppUiHelper.pendingTitle = AppUtils.getString(R.string.edda_cashin);
                    AppUiHelper.startCommonAct(21002);
                }else{
                    AppUiHelper.pendingEddaCashIn = true;
                    MainHelper.getWindowHandleInterface().showLoginOrLogoutPop(context);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Maps the first column of each two-column line to its second column. Both loaders assign a
     * new map here instead of clearing the old one, so a caller that kept the old reference keeps
     * the old contents.
     */
    public static Map<String,String> usCodeMapping = new HashMap<>();

    /**
     * Rebuilds the map from the last successful server response saved in setup preferences. With
     * no saved value, the map stays empty. A parse failure is logged, and whatever entries were
     * already added are kept.
     */
    private static void loadUsCodeMappingFromPref(){
        usCodeMapping = new HashMap<>();
        try{
            final String result = SettingHelper.getSetupPref().getString("BS_NONIB_TO_IB_CODE_MAPPING", "");
            if (!TextUtils.isEmpty(result)) {
                // Lines are split on the platform line separator, and then any stray "\r" or "\n"
                // is removed from the value. For example, the line "A1,B1\r" adds the entry A1 ->
                // B1. A line with one comma-free field, or with three fields such as "a,b,c", is
                // skipped.
                final List<String> dataLineList = Arrays.asList(result.split(System.getProperty("line.separator")));
                for(final String dataLine:dataLineList){
                    if(!TextUtils.isEmpty(dataLine) && dataLine.split(",").length==2){
                        usCodeMapping.put(dataLine.split(",")[0],dataLine.split(",")[1].replace("\r","").replace("\n",""));
                    }
                }
            }
        }catch (final Exception e){
            Logger.error("test_uscode","store error = " + e);
        }
    }

    /**
     * The map is emptied before the request goes out, so lookups made before the response arrives
     * find nothing, even when a cached copy exists. The cached copy is loaded only on an error or
     * a parse failure. An empty response leaves the map empty and the cache unchanged.
     */
    public static void requestBSUsCodeMappingAPI(){
        usCodeMapping = new HashMap<>();
        RequestCommand.send4StringCommon(new Response.Listener<String>() {
            @Override
            public void onResponse(String result) {
                Logger.debug("test_uscode","api return = "+ result);
                if(!TextUtils.isEmpty(result)){
                    try{
                        final List<String> dataLineList = Arrays.asList(result.split(System.getProperty("line.separator")));
                        for(final String dataLine:dataLineList){
                            if(!TextUtils.isEmpty(dataLine) && dataLine.split(",").length==2){
                                Logger.debug("test_uscode",dataLine.split(",")[0] + "; " + dataLine.split(",")[1]);
                                usCodeMapping.put(dataLine.split(",")[0],dataLine.split(",")[1].replace("\r","").replace("\n",""));
                            }
                        }
                        // The raw response is saved only after every line has parsed. The cache
                        // that reloadUsCodeMapping reads therefore always holds the last response
                        // that parsed fully.
                        SettingHelper.getSetupPref().edit().putString("BS_NONIB_TO_IB_CODE_MAPPING", result).apply();
                        Logger.debug("test_uscode","bsUsCodeMapToIBcode size = "+ usCodeMapping.keySet().size());
                    }
                    catch (Exception e) {
                        Logger.error("test_uscode","format error = " + e);
                        reloadUsCodeMapping();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.error("test_uscode","api error = " + error);
                reloadUsCodeMapping();
            }
        },getUScodeDetecturl() + getTokenParamsToBSServer(),"");
    }

    /**
     * Package-private entry point for reloading from the preference cache. The error paths above
     * use it.
     */
    static void reloadUsCodeMapping() {
        loadUsCodeMappingFromPref();
    }

    /**
     * Blocks until the server answers or the 20-second timeouts expire, so it must not be called
     * on the main thread. It returns the response body when the status is 200, and an empty string
     * for any other status or any exception raised inside the try block. The parameter string and
     * the image encoding are built before that block, so their exceptions propagate to the caller.
     * For example, bank_date must not be null.
     */
    public static String requestCashInOutDepositAPI(final Context context,final String cacc, final String acc_type, final String amt, final String channel,final String ccy,final String bank_code,final String cash_tran_type,final String cheque_no,final Date bank_date,final Bitmap bankSlip,final String remarks) throws Error, Exception{
        HttpsURLConnection urlConnection = null;
        Timer timer = null;
        String result = "";
        final Bitmap compressedBitmap = BitmapCompressor.compress(context,bankSlip);
        // Only remarks and cheque_no are URL-encoded here. A null value becomes an empty
        // parameter. Spaces in the other fields become %20 when the URL is built below.
        String params = getTokenParamsToBSServer()
                + "&cacc=" + cacc
                + "&acc_type=" + acc_type
                + "&amt=" + amt
                + "&remark=" + (remarks == null ? "" : URLEncoder.encode(remarks, "UTF-8"))
                + "&channel=" + channel
                + "&ccy=" + ccy
                + "&bank_code=" + bank_code
                + "&cash_tran_type=" + cash_tran_type
                + "&cheque_no=" + (cheque_no == null ? "" : URLEncoder.encode(cheque_no, "UTF-8"))
                + "&bank_time=" + new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(bank_date)
                + "&hour=" + new SimpleDateFormat("HH", Locale.getDefault()).format(bank_date)
                + "&minutes=" + new SimpleDateFormat("mm", Locale.getDefault()).format(bank_date);
        String base64Image = "";

        if (compressedBitmap != null) {
            final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            // JPEG at quality 100 re-encodes the compressed bitmap. NO_WRAP keeps the Base64 text
            // on one line, so the body is a single form field.
            compressedBitmap.compress(Bitmap.CompressFormat.JPEG,100, byteArrayOutputStream);
            final byte[] byteArray = byteArrayOutputStream.toByteArray();
            base64Image = Base64.encodeToString(byteArray, Base64.NO_WRAP);
        }
        try {
            URL url = new URL(getBsServer() + AuxiliaryUtil.getString(R.string.bs_deposit_submit) + params.replace(" ","%20"));
            // the query carries the login token, so only the path is logged
            Logger.debug("BS_CN_POST","URL = " + url.getPath());
            urlConnection = (HttpsURLConnection) url.openConnection();
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Content-Type", "text /xml");
            urlConnection.setRequestProperty("accept", "application/json");
            urlConnection.setRequestProperty("charset", "utf-8");
            urlConnection.setConnectTimeout(20 * 1000);
            urlConnection.setReadTimeout(20 * 1000);
            urlConnection.setDoOutput(true);
            urlConnection.setDoInput(true);
            // The timer receives the connection and its 20-second connect timeout. The finally
            // block cancels and purges it on every path out of the try block.
            timer = new TimeoutTimer(urlConnection, urlConnection.getConnectTimeout());
            // Without an image, no body is written, and the POST is sent with only the query
            // string.
            if(!TextUtils.isEmpty(base64Image)) {
                String add_info = "file_base64bytes=data:image/jpg;base64," + base64Image;
                urlConnection.setRequestProperty("Content-Length", String.valueOf(add_info.getBytes().length));
                // Fixed-length streaming requires the written bytes to equal this count exactly.
                // Base64 and the fixed prefix are pure ASCII, so the US-ASCII writer emits exactly
                // getBytes().length bytes.
                urlConnection.setFixedLengthStreamingMode(add_info.getBytes().length);
                OutputStream os = new BufferedOutputStream(urlConnection.getOutputStream());
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "US-ASCII"));
                writer.write(add_info);
                writer.flush();
                writer.close();
                os.close();
            }
            // A non-200 status is not read or logged. The method then returns the empty string it
            // started with.
            int responseCode = urlConnection.getResponseCode();
            if (responseCode == HttpsURLConnection.HTTP_OK) {
                BufferedInputStream in = new BufferedInputStream(urlConnection.getInputStream());
                BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                StringBuilder sb = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    // Each line gets a trailing "\n" appended, so a non-empty result always ends
                    // with a newline, whatever line endings the server used.
                    sb.append(line).append("\n");
                }
                reader.close();
                result = sb.toString();

            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
            if (timer != null) {
                timer.cancel();
                timer.purge();
            }
        }
        return result;
    }

    public static void requestDepositStatusAPI(final Context context,final Response.Listener listener, final Response.ErrorListener errListener){
        RequestCommand.send4StringCommon(listener, errListener, getBsServer() + context.getString(R.string.bs_deposit_status) + getTokenParamsToBSServer(),"");
    }

    /**
     * Only fromMMYY fills the single %s in the format string. The result is "<token
     * params>&start_month=<fromMMYY>".
     */
    public static void requestStatementAPI(final Context context,final Response.Listener listener, final Response.ErrorListener errListener, final String fromMMYY, final String toMMYY){
        String token = String.format(Locale.getDefault(),getTokenParamsToBSServer()
                .concat("&start_month=%s"), fromMMYY, toMMYY);
        RequestCommand.send4StringCommon(listener, errListener, getBsServer() + context.getString(R.string.bs_statement_list) + token,"");
    }

    /**
     * The url argument is appended directly after the resource path, so it must carry the whole
     * query, starting with "?". getTokenParamsToBSServer output has that form. The wrappers below
     * follow the same pattern.
     */
    public static void requestProductMoveStatusAPI(final Context context,final Response.Listener listener, final Response.ErrorListener errListener,final String url){
        RequestCommand.send4StringCommon(listener, errListener, getBsServer() + context.getString(R.string.bs_product_move_status) + url,"");
    }

    public static void requestNotificationPromotion(final Context context,final Response.Listener listener, final Response.ErrorListener errListener, final String url){
        RequestCommand.send4StringCommon(listener, errListener, getBsServer() + context.getString(R.string.bs_notitice_promo) + url,"");
    }

    public static void requestNotificationAccount(final Context context,final Response.Listener listener, final Response.ErrorListener errListener, final String url){
        RequestCommand.send4StringCommon(listener, errListener, getBsServer() + context.getString(R.string.bs_notitice_account) + url,"");
    }


    public static void requestProductWithdrawDoAPI(final Context context,final Response.Listener listener, final Response.ErrorListener errListener,final String url){
        RequestCommand.send4StringCommon(listener, errListener, getBsServer() + context.getString(R.string.bs_product_withdraw_do) + url,"");
    }

    public static void requestProductWithdrawStatusAPI(final Context context,final Response.Listener listener, final Response.ErrorListener errListener,final String url){
        RequestCommand.send4StringCommon(listener, errListener, getBsServer() + context.getString(R.string.bs_product_withdraw_status) + url,"");
    }

    public static void requestProductDepositDoAPI(final Context context,final Response.Listener listener, final Response.ErrorListener errListener, final String url){
        RequestCommand.send4StringCommon(listener, errListener, getBsServer() + context.getString(R.string.bs_product_deposit_do) + url,"");
    }

    public static void requestProductDepositStatusAPI(final Context context,final Response.Listener listener, final Response.ErrorListener errListener,final String url){
        RequestCommand.send4StringCommon(listener, errListener, getBsServer() + context.getString(R.string.bs_product_deposit_status) + url,"");
    }

    public static void requestLiveChatUrlAPI(final Context context,final Response.Listener listener, final Response.ErrorListener errListener, final String chatType){
        // Unlike the other wrappers, chatType is passed as the last argument of send4StringCommon,
        // and the URL carries no token query. The other wrappers pass "" in that position.
        RequestCommand.send4StringCommon(listener, errListener, getBsServer() + context.getString(R.string.bs_live_chat),chatType);
    }

    public static void requestScreenTip(final Context context,final Response.Listener listener, final Response.ErrorListener errListener, final String url){
        // As with the live chat request, the caller's value goes in send4StringCommon's last
        // argument, not on the URL.
        RequestCommand.send4StringCommon(listener, errListener, getBsServer() + context.getString(R.string.bs_quote_headline),url);
    }

    /**
     * Uses the currently logged-in account id. The token is rebuilt on each call, so every request
     * carries its own timestamp.
     */
    public static String getTokenParamsToBSServer() {
        return getTokenParamsToBSServer(MainHelper.getAccountId());
    }

    /**
     * The result has the form "?token=<accountId>-<yyyyMMdd-HHmmss>-<md5>&lang=<gb|big5>". The MD5
     * covers the account id, the seed and the same timestamp, in that order. Because it begins
     * with "?", it must be the first query part appended to a path.
     */
    public static String getTokenParamsToBSServer(final String accountId) {
        final Date currentTime = new Date(System.currentTimeMillis());
        // The timestamp comes from the device clock in the default time zone, so two calls in the
        // same second produce the same token.
        final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd-HHmmss");
        final String time = dateFormat.format(currentTime);
        final String seed = "YOUR_TOKEN_SALT";
        final String md5 = Md5Utils.getMD5Str(accountId + seed + time);
        String token = "?token=" + accountId + "-" + time + "-" + md5 + "&lang=" + getLang();

        // Only the account id is logged, and the built token is not.
        Logger.debug("Framing_BS_param", accountId + " token params built");
        return token;
    }

    public static String getBsServer() {
        return bsServerUrl;
    }

    //Language param for BS server
    public static String getLang() {
        // Returns "gb" only when the SC language setting is active, and "big5" for every other
        // language.
        if(SettingLibHelper.checkLan(SettingLibHelper.SC)) {
            return "gb";
        } else{
            return "big5";
        }
    }

    /**
     * Read from resources on each call, so a locale-specific string resource is picked up.
     */
    public static String getAd1Link() {
        return AuxiliaryUtil.getString(R.string.bs_adlink_1);
    }

    public static String getUScodeDetecturl() {
        return usCodeDetectUrl;
    }

    /**
     * Holds bank entries looked up by bank code and currency. At present the only constant is
     * None, with every field empty.
     */
    public enum BankInfo {
        None("","","",""),
        ;
        private String bankName;
        private String currency;
        private String bankCode;
        private String bankAccountNumber;

        /**
         * The constructor order is name, code, currency, account number, which differs from the
         * field order. New constants must pass their arguments in this order.
         */
        BankInfo(String bankName,String bankCode,String currency,String bankAccountNumber) {
            this.bankName = bankName;
            this.currency = currency;
            this.bankCode = bankCode;
            this.bankAccountNumber = bankAccountNumber;
        }

        /**
         * Matches bank code and currency without case and returns the first match in declaration
         * order, or None when nothing matches. A null bankCode or currency never matches, because
         * equalsIgnoreCase(null) is false, so it also yields None.
         */
        public static BankInfo getBankInfoByBankCodeAndCurrency(String bankCode,String currency){
            BankInfo result = None;
            for(BankInfo e: values()) {
                if (e.bankCode.equalsIgnoreCase(bankCode) && e.currency.equalsIgnoreCase(currency)) {
                    result = e;
                    break;
                }
            }
            return result;
        }

        public String getBankAccountNumber() {
            return bankAccountNumber;
        }

        public String getBankCode() {
            return bankCode;
        }

        public String getBankName() {
            return bankName;
        }

        public String getCurrency() {
            return currency;
        }
    }

}
