package com.talrotia.android.iq;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.talrotia.android.iq.components.KeepService;
import com.talrotia.android.iq.util.VersionChecker;
import com.talrotia.centaline.android.BuildConfig;
import com.talrotia.centaline.android.R;
import com.talrotia.library.android.interfaces.AppStatus;
import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.android.util.Bmp108Manager;
import com.talrotia.library.android.util.LoginSessionManager;
import com.talrotia.library.external.BaseLibFragment;
import com.talrotia.library.external.RefreshContentLibFragment;
import com.talrotia.library.external.utils.MainHelper;
import com.talrotia.library.mq.bs.codelist.BSStockListUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.chart.ChartFragment;
import app.chart2.ConnectionUtils;
import app.log.Logger;
import app.tcp.TcpSessionManager;

/**
 * The application: hands the library its context and this AppStatus (MainHelper.initApplication),
 * sets the server addresses (ConnectionUtils.initHttpIP),
 * tracks the started activities (foreground state; their theme becomes this context's), keeps the A-share (port 8000) quote session
 * (its pushes go to the open chart page),
 * and ends the app. exiting is set when the user confirms the exit dialog, y when the version
 * check terminates the app; once the main screen is destroyed with either set, exit() runs.
 */
public class MyApplication extends Application implements AppStatus {

    private static final String TAG = "MyApplication";

    public static boolean exiting = false;
    public static boolean y = false;

    private final List<Activity> activities = new ArrayList<Activity>();
    private int startedCount = 0;
    private TcpSessionManager ccogSession;

    @Override
    public void onCreate() {
        super.onCreate();
        exiting = false;
        y = false;
        MainHelper.initApplication(this, this, getString(R.string.app_name), BuildConfig.VERSION_NAME);
        // push/alert servlet base and chart addresses from the string resources
        ConnectionUtils.initHttpIP();
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                activities.add(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
                startedCount++;
                // AppUtils.context (this) carries the theme of the screen shown, for the theme attributes read from it
                getTheme().setTo(activity.getTheme());
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                startedCount--;
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                activities.remove(activity);
                if (activity instanceof MainActivity && (exiting || y)) {
                    exit();
                }
            }
        });
    }

    /**
     * Ends the app: stops the timers, the streaming and A-share connections and the keep-alive
     * service, finishes every open screen, then ends the process.
     */
    public void exit() {
        Logger.info(TAG, "exit");
        Bmp108Manager.cancelBmp108Timer();
        closeCCOGTCP();
        new Thread() {
            @Override
            public void run() {
                ConnectionUtils.closeTcpConnection();
            }
        }.start();
        stopService(new Intent(this, KeepService.class));
        for (Activity activity : new ArrayList<Activity>(activities)) {
            activity.finish();
        }
        activities.clear();
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    @Override
    public boolean isAppOnForeground() {
        return startedCount > 0;
    }

    @Override
    public void checkVersion() {
        VersionChecker.checkVersion();
    }

    @Override
    public void verifyCompany() {
        LoginSessionManager.requestVerifyCompany();
    }

    @Override
    public synchronized void initCCOGTCP() {
        if (ccogSession == null) {
            ccogSession = new TcpSessionManager(new TcpSessionManager.DataListener() {
                @Override
                public void dataReceived(String dataString) {
                    Logger.debug(TAG, "A-share feed: " + dataString);
                    // newline-separated key=value lines, read as AShareOrderTicket reads them, go to
                    // the open chart page (this runs on the main thread); a push starts with its
                    // code, as PreIpoOrderFragment reads it, so one for another code is ignored
                    HashMap<String, String> map = new HashMap<>();
                    for (String kv : dataString.split("\n")) {
                        String[] kt = kv.split("=");
                        if (kt.length == 2) {
                            map.put(kt[0], kt[1]);
                        }
                    }
                    BaseLibFragment page = AppUtils.getBaseSelectedFragment();
                    if (page instanceof ChartFragment && dataString.startsWith(feedCode("" + ((ChartFragment) page).chartModel.getCode()) + "\n")) {
                        ((ChartFragment) page).setTCPData(map);
                    }
                }
            });
        }
    }

    @Override
    public synchronized void closeCCOGTCP() {
        if (ccogSession != null) {
            ccogSession.onDestroy();
            ccogSession = null;
        }
    }

    @Override
    public synchronized boolean regCCOG(String code) {
        // the feed serves A-shares (SH. and SZ. codes) only; any other code keeps its delayed quote
        if (ccogSession == null || TextUtils.isEmpty(code) || !(code.startsWith("SH.") || code.startsWith("SZ.")) || !ccogSession.isConnect()) {
            return false;
        }
        ccogSession.regCode(feedCode(code));
        return true;
    }

    @Override
    public synchronized void unRegCCOG(String code) {
        if (ccogSession != null && !TextUtils.isEmpty(code)) {
            ccogSession.unRegCode(feedCode(code));
        }
    }

    /** The feed keys an A-share by its exchange, as BSStockListUtil.getBSCCOGCode gives it: SH.600519 is SH-A:600519. */
    private static String feedCode(String code) {
        return code.replace("SH.", BSStockListUtil.exchangeCode.SH.exchange_code + ":").replace("SZ.", BSStockListUtil.exchangeCode.SZ.exchange_code + ":");
    }

    /**
     * A refresh of the pages failed: their loading indicators stop, the refresh button shows
     * again, and when asked the main screen toasts the network error (message 11).
     */
    @Override
    public void onErrorResponse(BaseLibFragment baseFragment, RefreshContentLibFragment childFragment,
                                RefreshContentLibFragment grandChildFragment, boolean showError) {
        if (baseFragment != null) {
            baseFragment.dismissAllLoading();
        }
        if (childFragment != null) {
            childFragment.setLoadingVisibility(false);
            childFragment.setRefreshVisibility(true);
        }
        if (grandChildFragment != null) {
            grandChildFragment.setLoadingVisibility(false);
        }
        if (showError && AppUtils.handler != null) {
            AppUtils.handler.sendEmptyMessage(11);
        }
    }
}
