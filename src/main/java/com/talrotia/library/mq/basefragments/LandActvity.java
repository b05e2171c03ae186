/*
 * Shows one of a few quote fragments, chosen by the activity_type extra, on a landscape screen
 * that closes itself when the device turns back upright. onCreate inflates the layout, runs
 * initView, sets the shared AppUtils.isQuoteLoaded flag and builds an orientation listener that
 * onResume enables and onPause disables. The listener reads the system auto-rotate setting and the
 * shared flags isQuoteLoaded and isMenuInitialized, which the back key and onResume also change.
 * The retry bar is reached through MainHelper's retry interface.
 */
package com.talrotia.library.mq.basefragments;

import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.talrotia.centaline.android.R;
import com.talrotia.library.android.interfaces.RetryInterface;
import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.external.utils.MainHelper;

import app.cbbc.WarrantCbbcBaseFragment;
import app.cbbc.WarrantLevel2Fragment;
import app.market2.GainerFragment;
import app.market2.MarginableAshareFragment;

public class LandActvity extends ThemeAwareActivity implements RetryInterface {
    private Integer activityType;

    private Fragment currentFragment;

    public LinearLayout retryLayout;
    private TransTextView retryButton;

    private OrientationEventListener orientationListener;

    /**
     * Registers the retry target and wires the retry button before choosing the fragment. Here the
     * warrant fragments get no arguments, and any other type leaves currentFragment null when it
     * is passed to switchFragment.
     */
    private void initView() {
        MainHelper.setRetryInterface(this);
        retryLayout = findViewById(R.id.retry_Layout);
        retryButton = findViewById(R.id.retry);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainHelper.getCurrentMainFragment().refresh();
            }
        });
        switch (activityType) {
            case 52:
                currentFragment = new WarrantCbbcBaseFragment();
                break;
            case 53:
                currentFragment = new WarrantLevel2Fragment();
                break;
            case 10051:
            case 10052:
            case 10053:
                currentFragment = MarginableAshareFragment.newInstance(activityType);
                break;
            case 39:
                currentFragment = new GainerFragment();
                break;
        }

        AppUtils.switchFragment(this, R.id.news_content, currentFragment);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra gives 0, which no case in initView matches.
        activityType = getIntent().getIntExtra("activity_type", 0);

        setContentView(R.layout.com_talrotia_common_activity);
        initView();
        // Arms the flag that lets the listener act; onResume sets it again and the back key clears
        // it.
        AppUtils.isQuoteLoaded = true;
        orientationListener = new OrientationEventListener(this) {
            @Override
            public void onOrientationChanged(int rotation) {
                int isRotate;
                try {
                    // The system auto-rotate setting, where 0 means rotation is locked. A missing
                    // setting becomes -1, so the listener still runs.
                    isRotate = Settings.System.getInt(getContentResolver(),
                            Settings.System.ACCELEROMETER_ROTATION);
                } catch (Settings.SettingNotFoundException e) {
                    e.printStackTrace();
                    isRotate = -1;
                }
                // Ignores the event when rotation is locked, the angle is unknown, the app is in
                // the background, or the quote is not marked loaded.
                if (isRotate == 0 || rotation == ORIENTATION_UNKNOWN || !AppUtils.getAppStatus().isAppOnForeground()) {
                    return;
                } else if (!AppUtils.isQuoteLoaded) {
                    return;
                } else if (!AppUtils.isDefaultOrientationLand() && (rotation < 15 || rotation > 345 || (rotation > 165 && rotation < 195)) || AppUtils.isDefaultOrientationLand() && ((rotation > 75 && rotation < 105) || (rotation > 255 && rotation < 285))) {
                    // device turned back to its portrait orientation: leave the landscape screen
                    if (!AppUtils.isMenuInitialized) {
                        // Clearing the flag before finish makes any later listener event return
                        // early; the screen finishes only while isMenuInitialized is false.
                        AppUtils.isQuoteLoaded = false;
                        finish();

                    }
                } else {
                    // The device is within 15 degrees of landscape; for example, 90 on a
                    // portrait-default device, since 75 < 90 < 105. The quote is marked loaded
                    // again and isMenuInitialized is cleared, so the next upright turn can finish
                    // the screen. Angles between the windows, such as 45, change nothing.
                    if (AppUtils.isDefaultOrientationLand() && (rotation < 15 || rotation > 345 || (rotation > 165 && rotation < 195)) || !AppUtils.isDefaultOrientationLand() && ((rotation > 75 && rotation < 105) || (rotation > 255 && rotation < 285))) {
                        AppUtils.isQuoteLoaded = true;
                        if (AppUtils.isMenuInitialized) {
                            AppUtils.isMenuInitialized = false;
                        }
                    }
                }
            }
        };
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press (repeat count 0) sets isLayoutInitialized and clears
        // isQuoteLoaded, so the listener stops acting while the screen closes.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            AppUtils.isLayoutInitialized = true;
            AppUtils.isQuoteLoaded = false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The listener runs only between onResume and onPause, and only where the device can
        // detect orientation.
        if (orientationListener.canDetectOrientation())
            orientationListener.disable();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-arms the flag that the back key or an upright finish cleared.
        AppUtils.isQuoteLoaded = true;
        if (orientationListener.canDetectOrientation())
            orientationListener.enable();
    }

    /**
     * 设置底部的margin
     */
    @Override
    public void setMargin(int value) {
        ((RelativeLayout.LayoutParams) retryLayout.getLayoutParams()).bottomMargin = value;
    }

    @Override
    public void retry() {
        // Posted to the bar's view: it dismisses the loading indicators and shows the bar with its
        // text only when the bar is not already visible.
        retryLayout.post(new Runnable() {
            @Override
            public void run() {
                MainHelper.getCurrentMainFragment().dismissAllLoading();
                if (retryLayout.getVisibility() != View.VISIBLE) {
                    retryButton.setText(AuxiliaryUtil.getString(R.string.com_talrotia_retry));
                    retryLayout.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void retryFinish() {
        // Goes through the same view queue as retry, so it hides the bar after any retry that was
        // posted earlier.
        retryLayout.post(new Runnable() {
            @Override
            public void run() {
                if (retryLayout.getVisibility() != View.GONE) {
                    retryLayout.setVisibility(View.GONE);
                }
            }
        });
    }
}
