/*
 * Hosts a web-based stock screener page in a WebView and connects it to native features through a
 * JavaScript bridge registered as "App". The page calls the @JavascriptInterface methods to save,
 * rename, delete and list screening strategies, which are kept as one JSON array in shared
 * preferences. It also uses them to add picked stock codes to the HK watch list or a portfolio, to
 * open a quote screen, and to leave. Each bridge method first checks onScreenerPage, which
 * onPageStarted sets from whether the URL being loaded shares scheme, host and port with the
 * screener index. Native-to-page messages go through evaluateScript on the main-thread handler.
 * Portfolio adds run on a single-thread pool and report back to _refreshUI as message 1.
 */
package com.talrotia.library.mq.market;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;

import androidx.annotation.Keep;

import com.talrotia.centaline.android.R;
import com.talrotia.library.android.interfaces.PortfolioCallback;
import com.talrotia.library.android.util.AppUiHelper;
import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.android.util.ConfigurationUtils;
import com.talrotia.library.android.util.LoginSessionManager;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.component.TalrotiaCustomToast;
import com.talrotia.library.components.PortfolioPickerDialog;
import com.talrotia.library.components.TradeMsgDialog;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.components.TwoButtonPopup;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.external.utils.MainHelper;
import com.talrotia.library.external.utils.SettingLibHelper;
import com.talrotia.library.mq.basefragments.RefreshContentFragment;
import com.talrotia.library.mq.quote.cnapp.QuoteHelper;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import app.model.QuoteData;
import app.model.RefreshItem;
import app.request.UrlConstants;
import watchlist.PortfolioManager;

public class StockScreenerFrag extends RefreshContentFragment {

    /**
     * Inflated in onCreateView; initViews looks up the WebView inside it, so initViews must run
     * after inflation.
     */
    private View rootView;
    private WebView webView;
    /**
     * Opened lazily as "pref_strategy_json"; every method that touches it opens it first when
     * null, so none depends on another having run.
     */
    private SharedPreferences sp;
    /**
     * Chooser between watch list and portfolio, built anew on each addToWatchList call for
     * logged-in SS users.
     */
    private TwoButtonPopup popupDialog;
    /**
     * Built on the first portfolio choice and reused; its listener reads mPorNo and pendingCodes
     * when a portfolio is picked, not when the listener was created.
     */
    private PortfolioPickerDialog portfolioDialog;
    /**
     * Portfolio index from the picker; it is set before the sync, passed to AddPortfolioTask, and
     * named in the success toast of _refreshUI.
     */
    private int mPorNo;
    /**
     * Scratch copy of the HK watch list, cleared and refilled on each addWatchListCodes call.
     */
    private ArrayList<String> temCodes = new ArrayList<>();
    /**
     * Codes from the latest addToWatchList call, replaced on each call; the portfolio path removes
     * codes already held before copying it into a task.
     */
    private List<String> pendingCodes = new ArrayList<>();
    /**
     * Starts true and is set false by onPageFinished once progress reaches 100; performRequest and
     * prepareForReWait108 act only when it is false, so they reach the page only after it has
     * loaded.
     */
    private boolean isLoadingSuccess = true;
    /**
     * Volatile because onPageStarted writes it on the main thread while WebView runs bridge
     * methods on its own background thread.
     */
    private volatile boolean onScreenerPage = false;

    private static boolean isScreenerPage(String url) {
        if (url == null) {
            return false;
        }
        Uri base = Uri.parse(UrlConstants.awsScreenIndex);
        Uri target = Uri.parse(url);
        return base.getScheme() != null && base.getScheme().equalsIgnoreCase(target.getScheme())
                && base.getHost() != null && base.getHost().equalsIgnoreCase(target.getHost())
                && base.getPort() == target.getPort();
    }

    // Number of portfolio add callbacks received, and number expected
    private int adds = 0, size = 0;

    /**
     * Runs on AppUtils.singleThreadPool. It writes each code into the portfolio's local map and
     * code list, then asks PortfolioManager to add it, and each callback undoes the local write
     * when the add fails.
     */
    public class AddPortfolioTask implements Runnable {
        private final List<String> codes;
        private final int porNo;

        public AddPortfolioTask(int porNo, List<String> codes) {
            this.codes = codes;
            this.porNo = porNo;
        }

        @Override
        public void run() {
            // One date, formatted as yyyy-MM-dd, is used both for the local QuoteData and for the
            // add request.
            Calendar c = StringUtil.getCalendar(false);
            Date date = c.getTime();
            String simpleDate = StringUtil.getSimpleDateFormat("yyyy-MM-dd").format(date);

            // Adds this batch to the count that _refreshUI uses to spot the last callback, on the
            // main thread ahead of any callback of this batch. Every callback posts message 1,
            // success or not, so adds always climbs to size. Only called when at least one picked
            // code is not yet held, so the batch holds at least 1.
            final int count = codes.size();
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    size += count;
                }
            });
            for (int i = 0; i < count; i++) {
                final String code = codes.get(i);
                QuoteData data = new QuoteData();
                data.setCode(code);
                data.setDate(simpleDate);
                // The entry is stored and the code put at the head of the list before the request,
                // so the local portfolio holds it while the request is in flight.
                PortfolioManager.getPorMap(porNo).put(code, data);
                PortfolioManager.getPorCodes(porNo).add(0, code);
                PortfolioCallback callback = new PortfolioCallback() {
                    @Override
                    public void showMessage(int i) {
                        // Only status 0 keeps the code; any other status removes both local writes
                        // made above.
                        if(i != 0) {
                            PortfolioManager.getPorMap(porNo).remove(code);
                            PortfolioManager.getPorCodes(porNo).remove(code);
                        }
                        mHandler.obtainMessage(1).sendToTarget();
                    }
                };
                PortfolioManager.add2Porfolio(porNo, code, "", "", "", simpleDate, callback);
            }
        }
    }

    /**
     * Shows the loading state, then hands the pool a copy of pendingCodes so later calls from the
     * page cannot change the running batch; _refreshUI hides the loading state after the last
     * callback.
     */
    private void addPendingCodes(){
        setLoadingVisibility(true);
        AppUtils.singleThreadPool.execute(new AddPortfolioTask(mPorNo, new ArrayList<>(pendingCodes)));
    }

    /**
     * 选择组合
     */
    private void addPortfolioCodes() {
        // The listener is attached once, together with the dialog's creation.
        if(portfolioDialog == null){
            portfolioDialog = new PortfolioPickerDialog(AppUtils.mainActivity);
            portfolioDialog.setOnSelectListener(new PortfolioPickerDialog.PortfolioSelectListener() {
                @Override
                public void onSelect(int index) {
                    mPorNo = index;
                    PortfolioCallback callback = new PortfolioCallback() {
                        @Override
                        public void showMessage(int status) {
                            // A non-zero sync status ends the flow with no toast and no add.
                            if (status == 0) {
                                // 检查剩余的空位是否能够添加上

                                List<String> paths = PortfolioManager.getPorCodes(mPorNo);
                                // Only picked codes not yet in the portfolio count toward the
                                // limit of 50.
                                int newCount = 0;
                                for (String code : pendingCodes) {
                                    if (!paths.contains(code)) {
                                        newCount++;
                                    }
                                }
                                // For example, with 45 codes held and 8 picked, of which 3 are
                                // held, newCount is 5 and the total of 50 passes; with 6 new codes
                                // the total is 51 and the limit toast shows the current size, 45.
                                if((paths.size() + newCount) > 50){
                                    new TalrotiaCustomToast(AppUtils.mainActivity).setText(AuxiliaryUtil.getString(R.string.com_talrotia_stock_screener_porfolio_limit_50, "" + paths.size())).setDrawable(AppUtils.getDrawable(R.drawable.com_talrotia_error_sign)).setTint(Color.WHITE).show();
                                }else{
                                    // When every picked code is already held, only the
                                    // already-added toast appears and no task starts.
                                    if(paths.containsAll(pendingCodes)){
                                        new TalrotiaCustomToast(AppUtils.mainActivity).setText("    " + AuxiliaryUtil.getString(R.string.com_talrotia_stock_screener_porfolio_add_already) + "    ").setDrawable(AppUtils.getDrawable(R.drawable.com_talrotia_success_sign)).setTint(Color.WHITE).show();
                                    }else{
                                        // 移除已存在
                                        pendingCodes.removeAll(paths);
                                        addPendingCodes();
                                    }
                                }
                            }
                        }
                    };
                    // The portfolio is synced first so that the limit and duplicate checks run
                    // against its current code list.
                    PortfolioManager.getSyncPorfolio(mPorNo, callback);
                }
            });
        }
        // Keeps a repeated tap from showing the reused dialog a second time.
        if(!portfolioDialog.isShowing()){
            portfolioDialog.show();
        }
    }

    /**
     * Sends {"opr":"update","message":...} to the page's receiveMessage; nothing is sent unless
     * the screener page is showing.
     */
    private void sendTokenToWeb() {
        if (!onScreenerPage) {
            return;
        }
        JsonObject tokenObj = new JsonObject();
        tokenObj.add("token", new JsonPrimitive(AppUtils.getTokenDynamic()));
        // The token object is serialized to a string first, so "message" reaches the page as a
        // JSON string nested inside the outer object.
        String msgstr = new GsonBuilder().create().toJson(tokenObj);
        JsonObject updateObj = new JsonObject();
        updateObj.add("opr", new JsonPrimitive("update"));
        updateObj.add("message", new JsonPrimitive(msgstr));
        String updateJson = new GsonBuilder().create().toJson(updateObj);
        evaluateScript("receiveMessage(" + updateJson + ")");
    }


    @SuppressLint("SetJavaScriptEnabled")
    private void initViews() {
        webView = (WebView) rootView.findViewById(R.id.webview);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);


        WebSettings settings = webView.getSettings();
        settings.setBlockNetworkImage(false);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        settings.setPluginState(WebSettings.PluginState.ON);
        settings.setBuiltInZoomControls(false);
        settings.setJavaScriptEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        // Gives a user agent of the form "BS/<version> (Android <release>) <manufacturer>
        // <model>".
        String agent = "BS/" + LoginSessionManager.getVersionName() + " (Android " + Build.VERSION.RELEASE + ") " + Build.MANUFACTURER + " " + Build.MODEL;
        settings.setUserAgentString(agent);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // onPageFinished can fire more than once per load; the progress check hides the
                // loading state only once the page is fully loaded.
                if (webView.getProgress() == 100) {
                    setLoadingVisibility(false);
                    isLoadingSuccess = false;
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Below Android O the link is loaded into this same WebView and true is returned;
                // from O on, returning false lets the WebView load it itself. Either way,
                // navigation stays inside webView.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    view.loadUrl(url);
                    return true;
                }
                return false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Set on every navigation start, before super, so bridge calls are refused from
                // the moment a page outside the screener origin begins to load.
                onScreenerPage = isScreenerPage(url);
                super.onPageStarted(view, url, favicon);
            }
        });
        // Posted so the first load runs after onCreateView returns. The URL is the screener index
        // plus the query built by buildPageUrl, and the loading state is shown before the load
        // begins.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                String url = UrlConstants.awsScreenIndex + buildPageUrl();
                setLoadingVisibility(true);
                webView.loadUrl(url);
            }
        });


        // Exposes this fragment to page scripts as "App"; only methods marked @JavascriptInterface
        // can be called, and @Keep stops them being stripped.
        webView.addJavascriptInterface(this, "App");

    }

    /**
     * Unlike the portfolio path, the limit of 50 counts every picked code, including those already
     * in the watch list. For example, 45 held plus 6 picked gives 51 and shows the limit toast,
     * even if 2 of the 6 are already held.
     */
    private void addWatchListCodes() {
        String sWatchList = AppUtils.getString(R.string.com_talrotia_title_edit_watchlsit);
        temCodes.clear();
        temCodes.addAll(PortfolioManager.getHKWatchListCode());
        int size = temCodes.size();
        if ((size + pendingCodes.size()) > 50) {
            new TalrotiaCustomToast(AppUtils.mainActivity).setText(AuxiliaryUtil.getString(R.string.com_talrotia_stock_screener_watchlist_limit_50, "" + size)).setDrawable(AppUtils.getDrawable(R.drawable.com_talrotia_error_sign)).setTint(Color.WHITE).show();
        } else {
            if(temCodes.containsAll(pendingCodes)) {
                new TalrotiaCustomToast(AppUtils.mainActivity).setText("    " + AuxiliaryUtil.getString(R.string.com_talrotia_stock_screener_porfolio_add_already) + "    ").setDrawable(AppUtils.getDrawable(R.drawable.com_talrotia_success_sign)).setTint(Color.WHITE).show();
            }else {
                // The whole picked list is passed on, including any codes already in the watch
                // list.
                PortfolioManager.addHKWatchLists(pendingCodes);
                new TalrotiaCustomToast(AppUtils.mainActivity).setText(AppUtils.getString(R.string.com_talrotia_suc2, sWatchList)).setDrawable(AppUtils.getDrawable(R.drawable.com_talrotia_success_sign)).setTint(Color.WHITE).show();
            }
        }
    }

    /**
     * Puts the new strategy at index 0 ahead of the stored ones, so [A, B] becomes [New, A, B]. It
     * then stores the array and sends saveNotice with the name; null info returns without storing
     * anything.
     */
    private void saveStrategy(String strategyName, String strategyInfo) {
        if (strategyInfo == null) {
            return;
        }
        if (sp == null) {
            sp = AppUtils.context.getSharedPreferences("pref_strategy_json", Context.MODE_PRIVATE);
        }
        JsonArray jsonArr = getStrategyArray();
        JsonObject jObj = buildStrategyJson(strategyName, strategyInfo);
        JsonArray newJsonArr = new JsonArray();
        newJsonArr.add(jObj);
        if (jsonArr.size() > 0) {
            newJsonArr.addAll(jsonArr);
        }
        String jsonString = new GsonBuilder().create().toJson(newJsonArr);
        // commit writes synchronously, so a getStrategyList call prompted by the notice reads the
        // new list.
        sp.edit().putString("pref_strategy_list", jsonString).commit();
        sendNotice("saveNotice", strategyName);
    }

    /**
     * 通知
     *
     * @param opr 方式
     */
    private void sendNotice(String opr, String name) {
        // Builds {"opr": opr, "strategy_name": name}, leaving out the name when it is null, and
        // passes it to the page's notice function.
        JsonObject jobj = new JsonObject();
        jobj.add("opr", new JsonPrimitive(opr));
        if (name != null) {
            jobj.add("strategy_name", new JsonPrimitive(name));
        }
        String msgs = new GsonBuilder().create().toJson(jobj);
        postNotice(msgs);
    }

    /**
     * Keeps only the parts for which StringUtil.parseToInt does not give -1, and writes each one
     * back from the parsed int. So when "00700" parses to 700, it is passed on as "700".
     */
    private List<String> parseCodes(String codes) {
        String[] split = codes.split(",");
        List<String> codeList = new ArrayList<>();
        if (split == null && split.length <= 0) {
            int idx = StringUtil.parseToInt(codes);
            if (idx != -1) {
                codeList.add(codes);
            }
        } else {
            for (String s : split) {
                int idx = StringUtil.parseToInt(s);
                if (idx != -1) {
                    codeList.add("" + idx);
                }
            }
        }
        return codeList;
    }

    /**
     * Parses the stored list afresh and returns the index of the first entry whose strategy_name
     * equals the name exactly; a null or empty name, or no match, gives -1.
     */
    private int findStrategyIndex(String strategyName) {
        JsonArray jArray = getStrategyArray();
        for (int i = 0; i < jArray.size(); i++) {
            JsonElement jsonElement = jArray.get(i);
            JsonObject jsonObject = jsonElement.getAsJsonObject();
            if (!TextUtils.isEmpty(strategyName) && strategyName.equals(jsonObject.get("strategy_name").getAsString())) {
                return i;
            }
        }
        return -1;
    }

    private String buildPageUrl() {
        // token=<token>&lang=tc&userType=SS&updownColor=0
        StringBuilder sb = new StringBuilder();
        // lang is "sc" when checkLan(SC) holds, else "tc"; userType is "SS" only for a logged-in SS
        // quote user, else "BMP"; updownColor is "0" only when upDownColor is 0.
        sb.append("?token=").append(AppUtils.getTokenDynamic()).append("&")
                .append("lang=").append(SettingLibHelper.checkLan(SettingLibHelper.SC) ? "sc" : "tc").append("&")
                .append("userType=").append(MainHelper.isLoginOn() && ConfigurationUtils.isHkQuoteTypeSs() ? "SS" : "BMP").append("&")
                .append("updownColor=").append(SettingLibHelper.upDownColor == SettingLibHelper.RED_UP ? "0" : "1");
        return sb.toString();
    }

    /**
     * Returns an empty array when nothing is stored. Each call parses a new copy, so edits to the
     * returned array persist only when written back under "pref_strategy_list".
     */
    private JsonArray getStrategyArray() {
        if (sp == null) {
            sp = AppUtils.context.getSharedPreferences("pref_strategy_json", Context.MODE_PRIVATE);
        }
        String string = sp.getString("pref_strategy_list", null);
        if (string == null) {
            return new JsonArray();
        } else {
            return new JsonParser().parse(string).getAsJsonArray();
        }
    }

    /**
     * Renames an entry in place, keeping its position and its strategy_info. An unknown original
     * name leaves storage unchanged and sends no notice; the renameNotice carries no name.
     */
    private void updateStrategyEntry(String orgStrategyName, String newStrategyName) {
        if (sp == null) {
            sp = AppUtils.context.getSharedPreferences("pref_strategy_json", Context.MODE_PRIVATE);
        }
        JsonArray jsonArr = getStrategyArray();
        // The index comes from a separate parse of the same stored string, so it lines up with
        // jsonArr.
        int index = findStrategyIndex(orgStrategyName);
        if (index >= 0) {
            JsonObject jObj = jsonArr.get(index).getAsJsonObject();
            jObj = buildStrategyJson(newStrategyName, jObj.get("strategy_info").getAsString());
            jsonArr.set(index, jObj);
            sp.edit().putString("pref_strategy_list", new GsonBuilder().create().toJson(jsonArr)).commit();
            sendNotice("renameNotice", null);
        }
    }


    private JsonObject buildStrategyJson(String strategyName, String strategyInfo) {
        JsonObject jObj = new JsonObject();
        jObj.add("strategy_name", new JsonPrimitive(strategyName));
        jObj.add("strategy_info", new JsonPrimitive(strategyInfo));
        return jObj;
    }

    @Override
    public void _refresh(List<RefreshItem> updateItemList) {

    }

    @Override
    public void _refreshUI(Message msg) {
        switch (msg.what) {
            case 1:
                // Only message 1 is handled; it is sent once per add callback from
                // AddPortfolioTask.
                adds++;
                // Fires once, after the last add callback of the batches in flight; the toast
                // names the portfolio chosen in the picker.
                if (adds == size) {
                    adds = 0;
                    size = 0;
                    setLoadingVisibility(false);
                    new TalrotiaCustomToast(AppUtils.mainActivity).setText(AppUtils.getString(R.string.com_talrotia_suc2, AppUtils.getString(R.string.com_talrotia_por_hk, mPorNo))).setDrawable(AppUtils.getDrawable(R.drawable.com_talrotia_success_sign)).setTint(Color.WHITE).show();
                }
                break;
        }

    }

    /**
     * 保存策略
     *
     * @param strategyName 策略名字
     * @param strategyInfo 策略数据
     */
    @JavascriptInterface
    @Keep
    public void addOrUpdateStInfo(String strategyName, String strategyInfo) {
        // With a null name, opens the save dialog so the user can name the strategy. With a name
        // already stored, it replaces that entry's info in place, commits, shows a toast and sends
        // saveNotice. With a name that is not stored, nothing is written.
        if (!onScreenerPage) {
            return;
        }
        if (sp == null) {
            sp = AppUtils.context.getSharedPreferences("pref_strategy_json", Context.MODE_PRIVATE);
        }
        JsonArray jsonArr = getStrategyArray();
        if (strategyName == null) {
            // Dialogs and toasts need the main thread, and bridge methods run on a WebView thread,
            // so UI work is posted to mHandler.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    new StrategySaveDialog(null, strategyInfo).show();
                }
            });
        } else {
            if (findStrategyIndex(strategyName) >= 0) {
                int index = findStrategyIndex(strategyName);
                if (index >= 0) {
                    JsonObject jObj = buildStrategyJson(strategyName, strategyInfo);
                    jsonArr.set(index, jObj);
                }
                sp.edit().putString("pref_strategy_list", new GsonBuilder().create().toJson(jsonArr)).commit();
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        new TalrotiaCustomToast(AppUtils.mainActivity).setText("    " + AuxiliaryUtil.getString(R.string.com_talrotia_stock_screener_add_success) + "    ").setDrawable(AppUtils.getDrawable(R.drawable.com_talrotia_success_sign)).setTint(Color.WHITE).show();
                    }
                });
                sendNotice("saveNotice", strategyName);
            }
        }
    }

    /**
     * 添加股票到自選
     *
     * @param codes 代码字符串
     */
    @JavascriptInterface
    @Keep
    public void addToWatchList(String codes) {
        // An empty string, or a page outside the screener origin, is ignored before pendingCodes
        // is touched.
        if (!onScreenerPage || TextUtils.isEmpty(codes)) {
            return;
        }
        pendingCodes.clear();
        pendingCodes.addAll(parseCodes(codes));
        // When no part of the string parses as a code, no dialog or toast appears.
        if(pendingCodes.size() == 0){
            return;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
        // Logged-in SS quote users choose between the watch list and a portfolio; all other users
        // go straight to the watch list.
        if (MainHelper.isLoginOn() && ConfigurationUtils.isHkQuoteTypeSs()) {
                popupDialog = new TwoButtonPopup(AppUtils.mainActivity, AppUtils.getString(R.string.com_talrotia_add_to), AppUtils.getString(R.string.com_talrotia_title_edit_watchlsit), AppUtils.getString(R.string.com_talrotia_portfolio));
                popupDialog.setOnBtnPopListener(new TwoButtonPopup.TwoButtonListener() {
                    @Override
                    public void Btn1Click() {
                        addWatchListCodes();

                    }

                    @Override
                    public void Btn2Click() {
                        addPortfolioCodes();
                    }
                });
                popupDialog.show(getView());

        } else {
            addWatchListCodes();
        }
            }
        });
    }

    /**
     * 删除策略
     *
     * @param strategyName 要删除的策略名
     */
    @JavascriptInterface
    @Keep
    public void deleteStrategy(String strategyName) {
        // Removes the first entry with a matching name and commits. The success toast and
        // deleteNotice are sent whether or not an entry matched.
        if (!onScreenerPage) {
            return;
        }
        if (sp == null) {
            sp = AppUtils.context.getSharedPreferences("pref_strategy_json", Context.MODE_PRIVATE);
        }
        JsonArray jsonArr = getStrategyArray();
        JsonObject deleteObj = null;
        for (JsonElement obj : jsonArr) {
            JsonObject jsonObj = obj.getAsJsonObject();
            if (!TextUtils.isEmpty(strategyName) && strategyName.equals(jsonObj.get("strategy_name").getAsString())) {
                deleteObj = jsonObj;
                break;
            }
        }
        if (deleteObj != null) {
            jsonArr.remove(deleteObj);
        }
        sp.edit().putString("pref_strategy_list", new GsonBuilder().create().toJson(jsonArr)).commit();
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                new TalrotiaCustomToast(AppUtils.mainActivity).setText(AuxiliaryUtil.getString(R.string.com_talrotia_stock_screener_delete_success)).setDrawable(AppUtils.getDrawable(R.drawable.com_talrotia_success_sign)).setTint(Color.WHITE).show();
            }
        });
        sendNotice("deleteNotice", null);
    }


    /**
     * 獲取策略列表
     */
    @JavascriptInterface
    @Keep
    public String getStrategyList() {
        // Returns the stored JSON string as it is, or null when nothing is saved or the screener
        // page is not showing; the page receives it as the return value of the bridge call.
        if (!onScreenerPage) {
            return null;
        }
        if (sp == null) {
            sp = AppUtils.context.getSharedPreferences("pref_strategy_json", Context.MODE_PRIVATE);
        }
        return sp.getString("pref_strategy_list", null);
    }


    /**
     * 跳转到报价
     *
     * @param code 股票代码
     */
    @JavascriptInterface
    @Keep
    public void jumpToQuote(String code) {
        if (!onScreenerPage) {
            return;
        }
        List<String> mList = new ArrayList<String>();
        // A code is opened only when parseToInt does not give -1; the quote data is set up with a
        // one-item list holding that code before the screen starts.
        int idx = StringUtil.parseToInt(code);
        if (idx != -1) {
            mList.add("" + idx);
            QuoteHelper.InitQuoteData(mList, "" + idx);
            AppUiHelper.startCommonAct(1);
        }
    }

    /**
     * 重命名新增的策略
     *
     * @param strategyName 要重命名的策略名
     */
    @JavascriptInterface
    @Keep
    public void renameStrategy(String strategyName) {
        if (!onScreenerPage) {
            return;
        }
        // The dialog is opened with the old name and no info, so its confirm button takes the
        // rename path through updateStrategyEntry.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                new StrategySaveDialog(strategyName, null).show();
            }
        });

    }

    /**
     * 返回按钮点击
     */
    @JavascriptInterface
    @Keep
    public void back() {
        if (!onScreenerPage) {
            return;
        }
        // Ends the hosting activity directly, without going back through the WebView history.
        AppUtils.mainActivity.finish();
    }

    @Override
    public void sendRequest(boolean changeTime) {

    }

    @Override
    public boolean onBackPressed() {
        // With WebView history present, the page's own back() script is run instead of
        // WebView.goBack; the event is always reported as consumed.
        if (webView != null && webView.canGoBack()) {
            goBack();
        } else {
            AppUtils.mainActivity.finish();
        }
        return true;
    }

    /**
     * 新增策略弹框
     */
    private class StrategySaveDialog extends Dialog {

        private TransTextView hintView;
        private EditText nameInput;
        private View contentView;
        private boolean isError = false;
        private String originalName;
        private String strategyInfo;

        public StrategySaveDialog(String orgStrategyName, String strategyInfo) {
            super(StockScreenerFrag.this.getContext());
            this.originalName = orgStrategyName;
            this.strategyInfo = strategyInfo;
            contentView = LayoutInflater.from(StockScreenerFrag.this.getContext()).inflate(R.layout.com_talrotia_strategy_save_pop, null);
            TransTextView sure = (TransTextView) contentView.findViewById(R.id.sure);
            TransTextView cancel = (TransTextView) contentView.findViewById(R.id.cancel);
            sure.setOnClickListener(lis);
            cancel.setOnClickListener(lis);
            this.requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(contentView);
            hintView = (TransTextView) contentView.findViewById(R.id.tv_hint);
            nameInput = (EditText) contentView.findViewById(R.id.strategy_name);
            // When renaming, the field starts with the old name, which is selected when the field
            // gains focus so typing replaces it.
            if (originalName != null) {
                nameInput.setText(originalName);
                nameInput.setSelectAllOnFocus(true);
            }
            // Sized to 3/5 of the screen's short side and 1/4 of its long side; for 1080 by 1920
            // that gives 1080 / 5 * 3 = 648 wide and 480 high.
            int w = (AppUtils.screenShortSide / 5) * 3;
            int h = (int) (AppUtils.screenLongSide / 4f);
            Window win = this.getWindow();
            if (win != null) {
                win.setBackgroundDrawableResource(android.R.color.transparent);
                WindowManager.LayoutParams lParams = win.getAttributes();
                lParams.width = w;
                lParams.height = h;
                lParams.dimAmount = 0.6f;
                win.setAttributes(lParams);
            }
            nameInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (nameInput == null && TextUtils.isEmpty(nameInput.getText().toString())) {
                        return;
                    }
                    // After an error (message 3), the next edit sends message 4, which restores
                    // the hint text in the theme color.
                    if (isError) {
                        Message message = messageHandler.obtainMessage(4);
                        message.obj = AuxiliaryUtil.getString(R.string.com_talrotia_stock_screener_hint);
                        message.sendToTarget();
                    }
                }
            });
            nameInput.requestFocus();
            // Posted so the keyboard toggle runs after the input field has been attached and
            // focused.
            nameInput.post(new Runnable() {
                @Override
                public void run() {
                    InputMethodManager inputManager =
                            (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }
            });
        }

        /**
         * Both messages set the hint text from msg.obj: what 3 marks an error in red, and what 4
         * clears the error in the theme color. It is created with no Looper, so it uses the Looper
         * of the thread that builds the dialog.
         */
        private Handler messageHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                String content = (String) msg.obj;
                hintView.setText(content);

                switch (msg.what) {
                    case 3:
                        isError = true;
                        hintView.setTextColor(getResources().getColor(R.color.com_talrotia_red));
                        break;
                    case 4:
                        isError = false;
                        hintView.setTextColor(getResources().getColor(R.color.com_talrotia_theme_color));
                        break;
                }
            }
        };

        View.OnClickListener lis = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view.getId() == R.id.sure) {
                    String strategyName = nameInput.getText().toString();
                    // Rejects an empty name or one made only of spaces; "   " becomes "" once
                    // spaces are removed, so it shows the error hint.
                    if(TextUtils.isEmpty(strategyName) || TextUtils.isEmpty(strategyName.replaceAll(" ", ""))) {
                        Message message = messageHandler.obtainMessage(3);
                        message.obj = AuxiliaryUtil.getString(R.string.com_talrotia_stock_screener_hint);
                        message.sendToTarget();
                        return;
                    }
                    // For a name longer than 15 characters, this dialog closes and a message
                    // appears. Confirming it opens a new dialog with the same original name and
                    // info, so the typed text is not kept.
                    if (nameInput.getText().toString().length() > 15) {
                        dismiss();
                        TradeMsgDialog dialog = new TradeMsgDialog(TradeMsgDialog.NOLY_CONFIRM_BTN);
                        dialog.setBothBtnText(AuxiliaryUtil.getString(R.string.com_talrotia_confirm), AuxiliaryUtil.getString(R.string.com_talrotia_cancel));
                        dialog.setConfirmListener(new TradeMsgDialog.ConfirmListener() {
                            @Override
                            public void doConfirm() {
                                outerFrag().new StrategySaveDialog(originalName, strategyInfo).show();
                            }
                        });
                        dialog.showMsg(AuxiliaryUtil.getString(R.string.com_talrotia_stock_screener_limit_15));
                    } else {
                        // A name already stored shows an error and leaves the dialog open for
                        // another try.
                        if (findStrategyIndex(strategyName) >= 0) {
                            Message message = messageHandler.obtainMessage(3);
                            message.obj = AuxiliaryUtil.getString(R.string.com_talrotia_stock_screener_add_already);
                            message.sendToTarget();
                        } else {
                            // A null originalName means a new save; otherwise the entry is
                            // renamed. The dialog closes only after one of these succeeds.
                            if (originalName == null) {
                                outerFrag().saveStrategy(strategyName, strategyInfo);
                                new TalrotiaCustomToast(AppUtils.mainActivity).setText("    " + AuxiliaryUtil.getString(R.string.com_talrotia_stock_screener_add_success) + "    ").setDrawable(AppUtils.getDrawable(R.drawable.com_talrotia_success_sign)).setTint(Color.WHITE).show();
                            } else {
                                outerFrag().updateStrategyEntry(originalName, strategyName);
                                new TalrotiaCustomToast(AppUtils.mainActivity).setText("    " + AuxiliaryUtil.getString(R.string.com_talrotia_stock_screener_edit_success) + "    ").setDrawable(AppUtils.getDrawable(R.drawable.com_talrotia_success_sign)).setTint(Color.WHITE).show();
                            }
                            dismiss();
                        }
                    }

                } else if (view.getId() == R.id.cancel) {
                    dismiss();
                }
            }
        };

        private StockScreenerFrag outerFrag() {
            return StockScreenerFrag.this;
        }
    }

    @Override
    public void performRequest(boolean changeTime) {
        // Asks the page to run refresh() only after it has finished loading once.
        if (isLoadingSuccess == false) {
            refreshPage();
        }
    }

    @Override
    public void prepareForReWait108() {
        // Pushes the current token to the page after the base class step, again only after the
        // page has loaded.
        super.prepareForReWait108();
        if (isLoadingSuccess == false) {
            sendTokenToWeb();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup
            container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.com_talrotia_stock_screener_layout, null);
        rootView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        initViews();
        return createView(rootView);
    }


    @Override
    public void onPause() {
        super.onPause();
        // On leaving, the soft keyboard is hidden and the window goes back to resizing for it.
        if(AuxiliaryUtil.getCurActivity() != null && AuxiliaryUtil.getCurActivity().getWindow() != null ) {
            AuxiliaryUtil.getCurActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN |
                    WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if(AuxiliaryUtil.getCurActivity() != null && AuxiliaryUtil.getCurActivity().getWindow() != null) {
            // While this screen is showing, the window is not resized when the keyboard opens.
            AuxiliaryUtil.getCurActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        }
    }

    private void goBack() {
        evaluateScript("back()");
    }

    private void refreshPage() {
        evaluateScript("refresh()");
    }

    /**
     * Posts to the main thread so it can be called from bridge threads. The script runs with a
     * "javascript:" prefix, and its result is ignored.
     */
    private void evaluateScript(final String script) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                webView.evaluateJavascript("javascript:" + script
                        , new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String value) {

                            }
                        });
            }
        });
    }

    /**
     * msgStr is placed unquoted as the argument of notice, so it must already be a JSON text;
     * sendNotice passes a serialized object.
     */
    private void postNotice(String msgStr) {
        evaluateScript("notice(" + msgStr + ")");
    }

}
