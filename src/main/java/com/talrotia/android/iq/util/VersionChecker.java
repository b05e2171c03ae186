/*
 * Runs a version check against the trade gateway and reacts to the server's return code.
 * checkVersion gathers the FCM token and the app's version name, resets the trade-login flags when
 * not logged in, and sends a VersionRequest. The callback stores the result in the static
 * returnCode and checked fields, and then applyCheckResult saves it with the date to
 * SharedPreferences and shows a dialog on the current activity. Depending on the code, the dialog
 * offers an optional store visit, forces an update that kills the process, or finishes the main
 * activity. All state is static and shared across calls.
 */
package com.talrotia.android.iq.util;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Parcelable;
import android.os.Process;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;

import com.talrotia.android.iq.MyApplication;
import com.talrotia.android.iq.trade.api.response.BasicGatewayResponse;
import com.talrotia.centaline.android.R;
import com.talrotia.library.android.mq.chart.ChartActivity;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.external.utils.MainHelper;
import com.android.volley.VolleyError;
import com.telletro.biometric.r2fas.uap.util.SharedPreferencesHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.trade.request.CheckVersionRequest;
import app.trade.request.GatewayRequest;
import app.order.request.VersionRequest;

public class VersionChecker {

    /**
     * Each code picks a dialog in showVersionDialog: NOTSUPPORT gets the forced update, SUPPORTED
     * the optional store prompt, and TERMINATION and KILLOS the closing dialog; OK shows nothing.
     */
    private static final String RETURNCODE_OK = "RTN00000";
    private static final String RETURNCODE_NOTSUPPORT = "RTN00005";
    private static final String RETURNCODE_SUPPORTED = "RTN00006";
    private static final String RETURNCODE_TERMINATION = "RTN00008";
    private static final String RETURNCODE_KILLOS = "RTN00009";

    /**
     * When true, checkVersion marks the check as done right after reading the version name and
     * sends no request.
     */
    public static final boolean skipCheck = false;
    private static String fcm_token;
    private static String versionName;
    /**
     * Set true only when a handled reply yields a usable code; network and bad-response failures
     * reset it to false.
     */
    private static boolean checked;
    /**
     * Starts as RETURNCODE_OK, so showVersionDialog shows nothing before any reply arrives.
     */
    public static String returnCode = RETURNCODE_OK;
    private static SharedPreferences prefs;

    /**
     * Polled by applyCheckResult, which blocks its thread in 500 ms sleeps for as long as this
     * stays true.
     */
    public static boolean checking = false;
    public static void checkVersion() {
        // A missing FCM token is sent as NOFCM, so the request always carries a token value.
        fcm_token = SharedPreferencesHelper.loadFcmDeviceToken(AuxiliaryUtil.getGlobalContext());
        if (TextUtils.isEmpty(fcm_token))
            fcm_token = "NOFCM";
        PackageInfo pinfo;
        try {
            pinfo = AuxiliaryUtil.getGlobalContext().getPackageManager()
                    .getPackageInfo(AuxiliaryUtil.getGlobalContext().getPackageName(), 0);
            VersionChecker.versionName = pinfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // If the package lookup fails, a fixed version name is reported instead.
            VersionChecker.versionName = "3.0.3";
        }

        if(skipCheck) {
            checked = true;
            return;
        }
        // prefs is only assigned on this path, after the skipCheck return; until then
        // saveVersionInfo sees null and saves nothing.
        prefs = AuxiliaryUtil.getGlobalContext().getSharedPreferences("VersionTokenTradeDay", 0);

        if(!MainHelper.isLoginOn()) {
            TradeLoginManager.bindCheckPending = false;
            TradeLoginManager.tradeLoginProcessing = false;
            TradeLoginManager.tradeApiCode = AuxiliaryUtil.getString(R.string.trade_url);
        }
        // Both onError and onSuccess end in onVersionCheckDone, while network and bad-response
        // failures only clear checked and show nothing.
        CheckVersionRequest.getInstance().request(new GatewayRequest.GatewayCallback<BasicGatewayResponse>() {

            @Override
            public void onError(BasicGatewayResponse res, String code) {
                String errorCode = res.getErrorCode();
                String returnCode = res.getReturnCode();
                // An error code of NOTSUPPORT wins; otherwise, with an empty error code, the
                // return code is matched. Only OK, SUPPORTED and an empty return code set checked.
                // Any code not matched leaves returnCode unchanged, yet onVersionCheckDone still
                // runs and shows the dialog for the previous code.
                if (errorCode.equals(RETURNCODE_NOTSUPPORT)) {
                    VersionChecker.returnCode = RETURNCODE_NOTSUPPORT;
                } else if ("".equals(errorCode) && returnCode != null && returnCode.equals(RETURNCODE_SUPPORTED)) {
                    VersionChecker.returnCode = RETURNCODE_SUPPORTED;
                    checked = true;
                } else if ("".equals(errorCode) && returnCode != null && returnCode.equals(RETURNCODE_OK)) {
                    VersionChecker.returnCode = RETURNCODE_OK;
                    checked = true;
                } else if ("".equals(errorCode) && returnCode != null && returnCode.equals(RETURNCODE_TERMINATION)) {
                    VersionChecker.returnCode = RETURNCODE_TERMINATION;
                } else if ("".equals(errorCode) && returnCode != null && returnCode.equals(RETURNCODE_KILLOS)) {
                    VersionChecker.returnCode = RETURNCODE_KILLOS;
                } else if ("".equals(returnCode)) {
                    VersionChecker.returnCode = returnCode;
                    checked = true;
                }
                onVersionCheckDone();
            }

            @Override
            public void onBadServerResponse() {
                checked = false;
            }

            @Override
            public void onErrorResponse(VolleyError arg0) {
                checked = false;
            }

            @Override
            public void onSuccess(BasicGatewayResponse res) {
                String returnCode = res.getReturnCode();
                // Any non-empty code from a success reply is stored, including codes that have no
                // dialog; an empty one keeps the previous code but still triggers
                // onVersionCheckDone.
                if (!TextUtils.isEmpty(returnCode)) {
                    VersionChecker.returnCode = returnCode;
                    checked = true;
                }
                onVersionCheckDone();
            }
        }, new VersionRequest("ANP", versionName, fcm_token));
    }

    public static String getVersionName() {
        return versionName;
    }

    public static boolean isHadCheckVersion() {
        return checked;
    }

    static void onVersionCheckDone() {
        applyCheckResult();
    }

    private static void openAppMarket(Activity activity) {
        String googlePlayUri = "market://details?id=" + activity.getPackageName();

        Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(googlePlayUri));

        List<ResolveInfo> queryIntentActivities = activity.getPackageManager().queryIntentActivities(marketIntent, 0);
        // Nothing is opened when no activity handles the market link.
        if (!queryIntentActivities.isEmpty()) {
            List<Intent> targetedShareIntents = new ArrayList<Intent>();
            for (ResolveInfo resInfo : queryIntentActivities) {
                Intent targetedShareIntent = new Intent(marketIntent);
                ActivityInfo activityInfo = resInfo.activityInfo;
                String packageName = activityInfo.packageName;
                if ((packageName.equals("com.android.vending") ||
                        packageName.equals("com.qihoo.appstore") ||
                        packageName.equals("com.baidu.appsearch") ||
                        packageName.equals("com.huawei.appmarket") ||
                        packageName.equals("com.tencent.android.qqdownloader") ||
                        packageName.equals("com.xiaomi.shop"))) {
                    targetedShareIntent.setPackage(activityInfo.packageName);
                    targetedShareIntents.add(targetedShareIntent);
                }
            }

            // The first store intent becomes the chooser's main target, and the others are added
            // as EXTRA_INITIAL_INTENTS so that every listed store appears.
            Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0), activity.getResources().getString(R.string.com_talrotia_filter_market));
            if (chooserIntent == null) {
                return;
            }
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[]{}));
            activity.startActivity(chooserIntent);
        }
    }

    /**
     * Saves a non-empty code, then shows the dialog for the current code on the foreground
     * activity. If checking is set, it first sleeps in 500 ms steps until the flag clears,
     * blocking the calling thread; an interrupt is printed and the wait continues.
     */
    private static void applyCheckResult() {
        if (!TextUtils.isEmpty(returnCode)) {
            saveVersionInfo(prefs, returnCode, versionName);
        }
        if (checking) {
            // wait until the running check has finished before showing the result
            while (checking) {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            showVersionDialog(AuxiliaryUtil.getCurActivity(), returnCode);
        } else {
            showVersionDialog(AuxiliaryUtil.getCurActivity(), returnCode);
        }
    }

    /**
     * Maps returnCode to a user message; OK, SUPPORTED and any other code fall through to the
     * network error text with an E5 suffix.
     */
    public static String getCheckVersiosMsg() {
        if (returnCode.equals(RETURNCODE_NOTSUPPORT)) {
            return AuxiliaryUtil.getString(R.string.com_talrotia_checkversion_N);
        } else if (returnCode.equals(RETURNCODE_TERMINATION)) {
            return AuxiliaryUtil.getString(R.string.com_talrotia_checkversion_termination);
        } else if (returnCode.equals(RETURNCODE_KILLOS)) {
            return AuxiliaryUtil.getString(R.string.com_talrotia_checkversion_os);

        } else {
            return AuxiliaryUtil.getString(R.string.com_talrotia_net_error) + ":E5 ";
        }
    }

    /**
     * The dialog cannot be cancelled, so the close button is the only way out; it ends a
     * ChartActivity host, sets MyApplication.y and finishes the main activity when one is
     * registered.
     */
    private static void showTerminalDialog(final Activity activity, String msg) {

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(AuxiliaryUtil.getString(R.string.com_talrotia_checkversion_title))
                .setMessage(msg)
                .setCancelable(false)
                .setPositiveButton(AuxiliaryUtil.getString(R.string.com_talrotia_checkversion_close), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {
                        if (activity instanceof ChartActivity) {
                            activity.finish();
                        }
                        MyApplication.y = true;
                        if (AuxiliaryUtil.getMainActivity() != null) {
                            AuxiliaryUtil.getMainActivity().finish();
                        }
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Non-cancelable, and its only button runs updateAndExit, so accepting always ends the
     * process.
     */
    private static void showUpdateDialog(final Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(AuxiliaryUtil.getString(R.string.com_talrotia_checkversion_title))
                .setMessage(AuxiliaryUtil.getString(R.string.com_talrotia_checkversion_N))
                .setCancelable(false)
                .setPositiveButton(AuxiliaryUtil.getString(R.string.com_talrotia_update), (DialogInterface dialog, int which) ->
                        updateAndExit(activity, dialog, which));
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Optional update: confirm opens the store chooser and finishes the activity only when the
     * Play Store is installed, swallowing any exception; cancel just closes the dialog.
     */
    private static void showMarketDialog(final Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(AuxiliaryUtil.getString(R.string.com_talrotia_checkversion_title))
                .setMessage(AuxiliaryUtil.getString(R.string.com_talrotia_checkversion_D))
                .setCancelable(false)
                .setPositiveButton(AuxiliaryUtil.getString(R.string.com_talrotia_confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int arg1) {
                        if (isPlayStoreInstalled(activity)) {
                            try {
                                openAppMarket(activity);
                                activity.finish();
                            } catch (Exception e) {
                            }
                        }
                    }
                })
                .setNegativeButton(AuxiliaryUtil.getString(R.string.com_talrotia_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Shows nothing when logged in, when a terminal dialog is already showing, for OK, or for any
     * code without a branch.
     */
    private static void showVersionDialog(final Activity activity, String mode) {
        if (!MainHelper.isLoginOn() && !MainHelper.isShowingTerminalDialog() && !RETURNCODE_OK.equals(mode)) {
            if (RETURNCODE_SUPPORTED.equals(mode)) {
                VersionChecker.showMarketDialog(activity);
            } else if (RETURNCODE_NOTSUPPORT.equals(mode)) {
                VersionChecker.showUpdateDialog(activity);
            } else if (RETURNCODE_TERMINATION.equals(mode)) {
                VersionChecker.showTerminalDialog(activity, AuxiliaryUtil.getString(R.string.com_talrotia_checkversion_termination));
            } else if (RETURNCODE_KILLOS.equals(mode)) {
                VersionChecker.showTerminalDialog(activity, AuxiliaryUtil.getString(R.string.com_talrotia_checkversion_os));
            }
        }
    }

    /**
     * Scans every installed package for the Play Store package name.
     */
    private static boolean isPlayStoreInstalled(Activity activity) {

        PackageManager pm = activity.getPackageManager();
        List<PackageInfo> packs = pm.getInstalledPackages(0);

        for (int i = 0; i < packs.size(); i++) {
            String target = packs.get(i).packageName;
            if (target.equals("com.android.vending")) {
                return true;
            }
        }
        return false;
    }

    private static void updateAndExit(final Activity activity, DialogInterface dialog,
                               int which) {
        try {
            Intent marketIntent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=com.talrotia.centaline.android"));
            activity.startActivity(marketIntent);
        } catch (Exception e) {
            Intent marketIntent = new Intent("android.intent.action.VIEW",
                    Uri.parse("https://play.google.com/store/apps/details?id=com.talrotia.centaline.android"));
            activity.startActivity(marketIntent);
        } finally {
            activity.finish();
            Process.killProcess(Process.myPid());
        }
    }

    /**
     * Stores today's date as yyyyMMdd along with the code and the version name.
     */
    private static void saveVersionInfo(SharedPreferences prefs, String versionCode, String versionName) {
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            SimpleDateFormat sdf = StringUtil.getSimpleDateFormat("yyyyMMdd");
            String cdate = sdf.format(new Date());
            editor.putString("updateTime", cdate);
            editor.putString("versionCode", versionCode);
            editor.putString("versionName", versionName);
            editor.apply();
        }
    }
}
