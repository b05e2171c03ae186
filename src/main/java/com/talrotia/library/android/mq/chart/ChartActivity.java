/*
 * Hosts the chart screen. onCreate picks the classic or dark theme from SettingLibHelper.bgColor,
 * applies the login flags from the intent, and places a ChartFragment under a tag that
 * storeArgToTiChart later looks up. An OrientationListener, enabled in onResume and disabled in
 * onPause, finishes the activity when the device turns to its natural upright position. When
 * "Follow System" is on above API P, a night-mode change switches bgColor and recreates the
 * activity, carrying the chart's code, interval and type in a static bundle that the next onCreate
 * uses once. Many steps read and write static AppUtils flags that other screens share.
 */
package com.talrotia.library.android.mq.chart;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.OrientationEventListener;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.comscore.analytics.comScore;
import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.android.util.ConfigurationUtils;
import com.talrotia.library.component.TalrotiaCustomToast;
import com.talrotia.library.external.utils.SettingLibHelper;

import app.res.ViewIds;
import app.res.LayoutRes;
import res.ThemeRes;
import res.AnimRes;

import app.chart.ChartFragment;
import app.chart.ProsticksChartFragment;
import app.log.StatusBarUtil;
import app.login.LoginState;

public class ChartActivity extends FragmentActivity {
    /**
     * Tag for the chart fragment, so storeArgToTiChart can find it again through the fragment
     * manager.
     */
    private final static String TI_CHART_TAG = "TiChart";
    OrientationListener orientationListener;
    ChartFragment tiChartFragment;
    /**
     * Last seen night-mode bits of uiMode. It starts at 0, which is UI_MODE_NIGHT_UNDEFINED,
     * unless onCreate reads it from the configuration after a recreate.
     */
    private int lastUiMode;

    /**
     * Static so it outlives recreate(). onConfigurationChanged fills it from the current chart,
     * and the next onCreate hands it to the new fragment once and then clears it.
     */
    private static Bundle pendingArguments;

    /**
     * Four transition animation ids from getActivityAnim. onCreate must set them before finish or
     * any startActivity call reads them.
     */
    private int[] activityAnim;

    private Bundle extras;

    @Override
    public void finish() {
        super.finish();

        // Applied after super.finish() so the closing transition uses the push-right pair, entries
        // 2 and 3.
        overridePendingTransition(activityAnim[2], activityAnim[3]);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        SharedPreferences sharedPreferences = AppUtils.context.getSharedPreferences("prefSetting",Activity.MODE_PRIVATE);
        // Acts only on API levels above P and only when the "Follow System" preference is on;
        // otherwise a configuration change leaves the theme alone.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P && sharedPreferences.getBoolean("Follow System",false)){
            int currentMode = newConfig.uiMode & Configuration.UI_MODE_NIGHT_MASK;
            // Returns early when the night bits are unchanged. Changes that leave them alone
            // therefore neither recreate the activity nor overwrite pendingArguments.
            if (lastUiMode == currentMode) {
                return;
            } else {
                lastUiMode = currentMode;
                // recreate() returns before the new instance is built, so the lines after the
                // switch still run and save the chart state for the new onCreate.
                switch (currentMode) {
                    case Configuration.UI_MODE_NIGHT_NO:
                        // WHITE and DARK are the two bgColor values that onCreate maps to the classic
                        // and dark themes.
                        SettingLibHelper.bgColor = SettingLibHelper.WHITE;
                        recreate();
                        break;
                    case Configuration.UI_MODE_NIGHT_YES:
                        SettingLibHelper.bgColor = SettingLibHelper.DARK;
                        recreate();
                        break;
                    // An undefined night mode keeps the current theme, yet the chart state below
                    // is still stored.
                    case Configuration.UI_MODE_NIGHT_UNDEFINED:

                        break;
                }
            }
            // Copies the current chart's code, interval and type so the recreated activity reopens
            // the same chart rather than the one in the launch extras.
            pendingArguments = new Bundle();
            pendingArguments.putString("code",tiChartFragment.chartModel.getCode());
            pendingArguments.putString("interval",tiChartFragment.chartModel.getInterval());
            pendingArguments.putSerializable("type",tiChartFragment.chartModel.getType());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After a recreate, lastUiMode is seeded from the current configuration, so the next
        // onConfigurationChanged reacts only to a real night-mode switch.
        if (savedInstanceState != null) {
            lastUiMode = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        }
        AppUtils.mainActivity = this;
        // setTheme runs before setContentView below, so the layout inflates with the chosen theme.
        // Any other bgColor keeps the default theme and status bar.
        if(SettingLibHelper.bgColor == SettingLibHelper.WHITE){
            setTheme(ThemeRes.Theme_Classic);
            StatusBarUtil.setStaustBarTheme(this,true);
        }else if(SettingLibHelper.bgColor == SettingLibHelper.DARK){
            setTheme(ThemeRes.Theme_Dark);
            StatusBarUtil.setStaustBarTheme(this,false);
        }
        activityAnim = getActivityAnim(this);
        AppUtils.isTradeEnabled = true;
        setContentView(LayoutRes.com_talrotia_activity_chart);
        Intent intent = getIntent();
        // A loginState of true sets isDynamicSession and clears isRefreshing, and false does the
        // opposite. Without the extra, both flags stay as they were.
        if(intent!=null&&intent.hasExtra("loginState")){
            boolean loginState = intent.getBooleanExtra("loginState", false);
            AppUtils.isDynamicSession = loginState;
            AppUtils.isRefreshing = !loginState;
        }

            extras = getIntent().getExtras();
            // Marks the quote as loaded so the orientation listener is allowed to act on
            // rotations.
            AppUtils.isQuoteLoaded = true;
            // Created here but enabled only in onResume and disabled in onPause, so it reports
            // rotations only while the activity is in front.
            orientationListener = new OrientationListener(this,
                    SensorManager.SENSOR_DELAY_NORMAL);
            if (orientationListener.canDetectOrientation() == true) {

            } else {
                new TalrotiaCustomToast(AppUtils.mainActivity).setText("Can't Detect Orientation!").setDuration(Toast.LENGTH_LONG).show();
            }

        tiChartFragment = new ChartFragment();
        // Arguments saved before a theme recreate take priority over the intent extras. They are
        // used once and then cleared, so a later launch falls back to its own extras.
        if (pendingArguments!=null) {
            tiChartFragment.setArguments(pendingArguments);
            pendingArguments = null;
        } else {
            tiChartFragment.setArguments(extras);
        }
        FragmentTransaction fragment=getSupportFragmentManager().beginTransaction();
        // replace with the tag keeps a single chart fragment in main_content, and it can be found
        // later by TI_CHART_TAG.
        fragment.replace(ViewIds.main_content, tiChartFragment, TI_CHART_TAG);
        fragment.commit();
    }

    @Override
    protected void onDestroy() {
        AppUtils.isTradeEnabled = false;

        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back key event (repeat count 0) resets the flags. The key is then passed
        // on to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            AppUtils.isBackKeyPressed = true;
            AppUtils.isQuoteLoaded = false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (ConfigurationUtils.isComScoreModeOn()) {
            comScore.onExitForeground();
        }
        // Stops rotation callbacks while paused; onResume turns them back on.
        orientationListener.disable();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (ConfigurationUtils.isComScoreModeOn()) {
            comScore.onEnterForeground();
        }
        // Sets AppUtils.mainActivity again on every resume, not only in onCreate, so it points
        // here whenever this screen is in front.
        AppUtils.mainActivity = this;
        orientationListener.enable();
    }

    @Override
    public void startActivity(Intent intent) {

        // The transition is overridden right after the start call, so the push-left pair (entries
        // 0 and 1) animates the new screen in. startActivityForResult does the same.
        super.startActivity(intent);

        /* set activity  animation */
        overridePendingTransition(activityAnim[0], activityAnim[1]);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {

        super.startActivityForResult(intent, requestCode);

        /* set activity  animation */
        overridePendingTransition(activityAnim[0], activityAnim[1]);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Merges args into the tagged chart fragment's existing arguments, or sets them when it has
     * none. If no fragment carries the tag, nothing happens.
     */
    public void storeArgToTiChart(Bundle args) {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(TI_CHART_TAG);
        if (fragment != null) {
            if (fragment.getArguments() != null) {
                fragment.getArguments().putAll(args);
            } else {
                fragment.setArguments(args);
            }
        }
    }

    /**
     * Receives the device rotation in degrees from 0 to 359, or ORIENTATION_UNKNOWN, and turns
     * certain readings into finishing the chart or re-arming it.
     */
    public class OrientationListener extends OrientationEventListener {

        public OrientationListener(Context context, int rate) {
            super(context, rate);
        }

        @Override
        public void onOrientationChanged(int orientation) {
            // Unknown readings, such as when the device lies flat, are ignored.
            if (orientation == ORIENTATION_UNKNOWN) {
                return;
            }

            // Nothing happens while the app is in the background, before the quote is loaded, or
            // while the login dialog is showing.
            if (AppUtils.getAppStatus().isAppOnForeground()) {
                if (AppUtils.isQuoteLoaded == false) {
                    return;
                }
                if (LoginState.loginDialog!=null&&LoginState.loginDialog.isShowing()){
                    return;
                }

                /** checking portrait orientation to finish consider current
                 *  activity due to screen orientation changes.
                 **/
                if ((!AppUtils.isDefaultOrientationLand() && (orientation < 15 || orientation > 345 || (orientation > 165 && orientation < 195))
                    || (AppUtils.isDefaultOrientationLand() && ((orientation > 75 && orientation < 105) || (orientation > 255 && orientation < 285))))) {
                    // Reached when the reading is within 15 degrees of 0 or 180 on a
                    // portrait-default device, or of 90 or 270 on a landscape-default one. For
                    // example, 10 degrees on a portrait-default phone finishes the chart unless
                    // isMenuInitialized is set.
                    if (AppUtils.isMenuInitialized == false) {
                        AppUtils.isQuoteLoaded = false;
                        ChartActivity.this.finish();
                    }
                } else if ((AppUtils.isDefaultOrientationLand() && (orientation < 15 || orientation > 345
                    || (orientation > 165 && orientation < 195))
                    || (!AppUtils.isDefaultOrientationLand() && ((orientation > 75 && orientation < 105) || (orientation > 255 && orientation < 285))))) {
                    // The opposite bands, e.g. 80 degrees on a portrait-default phone, mark the
                    // quote as loaded again and clear isMenuInitialized. A later turn back can
                    // then finish the activity. Readings between the bands, such as 50, match
                    // neither branch and change no flag.
                    AppUtils.isQuoteLoaded = true;
                    if (AppUtils.isMenuInitialized == true) {
                        AppUtils.isMenuInitialized = false;
                    }
                }
            } else {
                return;
            }
        }

    }

    /**
     * Replaces the chart with a ProsticksChartFragment and records the change on the back stack,
     * so back returns to the previous chart fragment.
     */
    public void switchToProStick(Bundle args) {
        Fragment fragment = new ProsticksChartFragment();
        fragment.setArguments(args);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(ViewIds.main_content, fragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    /**
     * Returns the same four ids on each call: push-left in and out for opening, push-right in and
     * out for closing.
     */
    public static int[] getActivityAnim(Activity baseActivity) {
        return new int[]{
                AnimRes.push_left_in,
                AnimRes.push_left_out,
                AnimRes.push_right_in,
                AnimRes.push_right_out};
    }

}
