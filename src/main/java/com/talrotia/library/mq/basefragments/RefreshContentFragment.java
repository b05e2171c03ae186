/*
 * Shows refreshable page content under a full-screen loading overlay, and sends its data request
 * only once a set of field codes is known. performRequest shows the overlay and then calls
 * dispatchRequest at once if isStruct108 is set. Otherwise it goes through startWait, which asks
 * for the codes in code108 that are missing and polls every 500 ms until AppUtils.fieldIdSet holds
 * them all, then calls structList and dispatchRequest. The hasSend and hasWait flags keep a
 * request from going out twice; removeRequestsAndTimer stops the poll and clears both flags, and
 * it runs on pause and when the page is hidden. onResume and setUserVisibleHint(true) start the
 * cycle again when the page is visible and nothing is pending, while setLoadingVisibility fades
 * the overlay, toggles the main fragment's button and arms a timeout that hides it.
 */
package com.talrotia.library.mq.basefragments;

import android.animation.Animator;
import android.app.Activity;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.Keep;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.viewmodel.CreationExtras;

import app.brilerel.QuotePageFragment;
import app.model.RefreshItem;
import app.quote.search.SearchLauncher;
import app.request.RequestApi;
import app.trade.PlaceOrderFragment;
import app.trade.TradeDetailFragment;
import app.trade.TradeHomeFragment;
import executor.ThreadExecutors;

import com.talrotia.centaline.android.R;
import com.talrotia.library.android.util.AppUiHelper;
import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.android.util.Bmp108Manager;
import com.talrotia.library.components.PullToRefreshLayout;
import com.talrotia.library.components.TradeMsgDialog;
import com.talrotia.library.external.BaseLibFragment;
import com.talrotia.library.external.RefreshContentLibFragment;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.mq.quote.cnapp.QuoteHelper;
import com.talrotia.library.mq.quote.cnapp.QuoteMainFragment;
import com.talrotia.library.mq.quote.cnapp.StockQuoteFragment;
import com.talrotia.mq.setting.SettingHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

@Keep
public abstract class RefreshContentFragment extends RefreshContentLibFragment {
    /**
     * Time in milliseconds of the last setRefreshCanClick call, shared by all instances; several
     * paths re-enable the main fragment's button only once at least 1000 ms have passed since it.
     */
    public static long refreshCanClickTime;
    /**
     * Codes this page needs before it can request; performRequest hands them to startWait.
     */
    protected String[] code108;
    /**
     * Codes from the last isContainCode call that are still missing from AppUtils.fieldIdSet;
     * rebuilt on every call.
     */
    protected List<String> code108NeedRequest;
    /**
     * Night bits of uiMode last seen, copied from the hosting ThemeAwareActivity in onCreate; only
     * PlaceOrderFragment instances compare against it.
     */
    int currentNightMode;
    /**
     * Overlay made in createView; while it is null, setLoadingVisibility does nothing.
     */
    private RelativeLayout loading;
    public PullToRefreshLayout swipe;
    protected Timer timer108;
    protected TimerTask timerTask108;
    /**
     * While true, setLoadingVisibility ignores every call; compeleteRefresh clears it.
     */
    public boolean isRefreshing = false;
    public List<String> codes = new ArrayList();
    public Map<String, Object> resultMap = new HashMap();
    protected List<String> fieldList = new ArrayList();
    /**
     * Starts true and is kept in step by setUserVisibleHint; requests on resume, the overlay
     * timeout and the selected-fragment registration all depend on it.
     */
    protected boolean isVisible = true;
    /**
     * Set once all codes are present and structList has run, after which performRequest skips
     * startWait; prepareForReWait108 clears it.
     */
    protected boolean isStruct108 = false;
    /**
     * Map from symbol to the field ids this page uses, read by isNeedRefreshContent.
     */
    public Map<String, List<String>> codeFields = new HashMap();
    /**
     * Set by dispatchRequest and cleared by removeRequestsAndTimer; while set, onResume and the
     * visibility thread do not send again.
     */
    public boolean hasSend = false;
    /**
     * Timeout that hides the overlay; setLoadingVisibility removes and reposts it on each call
     * with the given delay.
     */
    Runnable run = new Runnable() {
        @Override
        public void run() {
            if (RefreshContentFragment.this.loading.getVisibility() != View.GONE) {
                RefreshContentFragment.this.setLoadingVisibility(false);
            }
        }
    };
    /**
     * True between onPause and onResume; lets the waiting thread in setUserVisibleHint stop.
     */
    public boolean iSOnPause = false;
    /**
     * Set when startWait begins, so a second startWait returns at once; cleared by
     * prepareForReWait108 and removeRequestsAndTimer.
     */
    protected boolean hasWait = false;

    /**
     * Clearing isRefreshing lets setLoadingVisibility act again; swipe must already be set or this
     * throws.
     */
    protected void compeleteRefresh() {
        this.isRefreshing = false;
        this.swipe.refreshFinish(0);
    }

    /**
     * Puts the content in a FrameLayout with the full-screen progress layout added second, so it
     * draws on top, hidden at first. Uses AppUtils.mainActivity as the context, so that must be
     * set before this runs.
     */
    protected View createView(View content) {
        Activity activity = AppUtils.mainActivity;
        FrameLayout frameLayout = new FrameLayout(activity);
        frameLayout.addView(content);
        RelativeLayout view = (RelativeLayout) LayoutInflater.from(activity).inflate(R.layout.com_talrotia_full_screen_progressbar, null);
        this.loading = view;
        // swallow touches while the loading overlay is shown
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent motionEvent) {
                return true;
            }
        });
        this.loading.setVisibility(View.GONE);
        frameLayout.addView(this.loading);
        return frameLayout;
    }

    /**
     * Marks a request as sent before the subclass's sendRequest runs, so lifecycle callbacks do
     * not send again until removeRequestsAndTimer clears the flag.
     */
    @Override
    public void dispatchRequest(boolean manual) {
        this.hasSend = true;
        sendRequest(manual);
    }

    /**
     * Returns true only if every code is in AppUtils.fieldIdSet, and leaves the missing ones in
     * code108NeedRequest; a null array counts as all present. Example: codes {A, B} with only A in
     * the set returns false and leaves [B].
     */
    public boolean isContainCode(String[] codes) {
        this.code108NeedRequest = QuoteHelper.convertArrayToList(codes);
        boolean isContain = true;
        if (codes == null) {
            return true;
        }
        for (String code : codes) {
            if (!AppUtils.fieldIdSet.contains(code)) {
                isContain = false;
            } else {
                this.code108NeedRequest.remove(code);
            }
        }
        return isContain;
    }

    /**
     * Tells whether an update for symbol with these field ids concerns this page. An empty or null
     * codeFields means yes for everything; otherwise the answer is true only when symbol is a key
     * and at least one id is in its list. Example: codeFields {X: [f1]} gives true for (X, [f2,
     * f1]) and false for (Y, [f1]).
     */
    public boolean isNeedRefreshContent(String symbol, List<String> fieldIdList) {
        Map<String, List<String>> map = this.codeFields;
        if (map == null || map.size() <= 0) {
            return true;
        }
        if (this.codeFields.containsKey(symbol)) {
            for (int i = 0; i < fieldIdList.size(); i++) {
                String fid = fieldIdList.get(i);
                // An exception here, for instance a null list under the key, is printed and the
                // loop goes on with the next id.
                try {
                    if (this.codeFields.get(symbol).contains(fid)) {
                        return true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return false;
        }
        return false;
    }

    @Override
    public void onConfigurationChanged(@androidx.annotation.NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Acts only on Android 10 or later and only when the "Follow System" setting is on.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P && SettingHelper.getSetupPref().getBoolean("Follow System", false)) {
            // night mode bits of uiMode
            int newUiMode = newConfig.uiMode & 48;
            // PlaceOrderFragment instances skip a change whose night bits match the stored ones
            // and record new ones; any other subclass gets the hook on every change that passes
            // the check above.
            if (this instanceof PlaceOrderFragment) {
                if (this.currentNightMode == newUiMode) {
                    return;
                }
                this.currentNightMode = newUiMode;
            }
            configChangeByThemeSavaData();
        }
    }

    /**
     * Hook for subclasses to react to a system theme change; empty here.
     */
    public void configChangeByThemeSavaData() {
    }

    @Override
    public CreationExtras getDefaultViewModelCreationExtras() {
        return super.getDefaultViewModelCreationExtras();
    }

    public Map<String, Object> getResultMap() {
        return this.resultMap;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Takes the activity's night bits as the baseline for the first comparison in
        // onConfigurationChanged.
        if (getActivity() instanceof ThemeAwareActivity) {
            ThemeAwareActivity activity = (ThemeAwareActivity) getActivity();
            this.currentNightMode = activity.nightMode;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so the visibility thread and interceptRefreshing treat the layout as not ready
        // until onResume sets it again.
        hadInitializeLayout = false;
        // Unregisters only if AppUiHelper still has this fragment selected, so a newer selection
        // is left alone.
        if (this.isVisible && AppUiHelper.getRefreshSelectedFragment() != null && AppUiHelper.getRefreshSelectedFragment() == this) {
            AppUiHelper.setRefreshSelectedFragment(null);
        }
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
        this.iSOnPause = true;
        // Cancels when a request was sent or a poll is running. removeRequestsAndTimer clears
        // hasSend and hasWait, which lets onResume send again.
        if (this.isVisible && (this.hasSend || this.hasWait)) {
            removeRequestsAndTimer();
        }
    }

    /**
     * Because onPause clears hasSend, a visible page resets the shared news and quote flags,
     * rereads its arguments and requests again after each pause.
     */
    @Override
    public void onResume() {
        super.onResume();
        setRefreshSelectedFragment();
        AppUtils.isRunning = false;
        hadInitializeLayout = true;
        this.iSOnPause = false;
        if (this.isVisible && !this.hasSend) {
            AppUtils.isNewsEnabled = false;
            AppUtils.isQuoteReady = false;
            readBundleData();
            performRequest(false);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        SearchLauncher.active = false;
    }

    /**
     * Finishes any pending retry held by AppUtils and shows the overlay, then sends at once if the
     * codes were already built, or else waits for them through startWait.
     */
    @Override
    public void performRequest(boolean manualRetry) {
        AppUtils.isPriceAlertOn = false;
        if (AppUtils.getmRetry() != null) {
            AppUtils.getmRetry().retryFinish();
        }
        setLoadingVisibility(true);
        if (this.isStruct108) {
            dispatchRequest(manualRetry);
        } else {
            startWait(this.code108, manualRetry);
        }
    }

    /**
     * Hook run just before performRequest in onResume and in the visibility thread; empty here.
     */
    protected void readBundleData() {
    }

    /**
     * Makes the next performRequest go through startWait again instead of sending straight away.
     */
    @Override
    public void prepareForReWait108() {
        this.isStruct108 = false;
        this.hasWait = false;
    }

    @Override
    public void _refresh(List<RefreshItem> refreshItemList) {
    }

    @Override
    @Keep
    public abstract void _refreshUI(Message msg);

    /**
     * A cancelled Timer cannot be scheduled again, which is why startWait makes a new one each
     * time it polls.
     */
    @Override
    protected void removeRequestsAndTimer() {
        Timer timer = this.timer108;
        if (timer != null) {
            timer.cancel();
        }
        this.hasSend = false;
        this.hasWait = false;
    }

    /**
     * Shows a dialog with one confirm button; a null msg becomes the system_error string formatted
     * with "(BS)".
     */
    public void showError(String msg) {
        TradeMsgDialog dialog = new TradeMsgDialog(TradeMsgDialog.NOLY_CONFIRM_BTN);
        if (msg == null) {
            msg = AuxiliaryUtil.getString(R.string.system_error, "(BS)");
        }
        dialog.setMsg(msg);
        dialog.show();
    }

    /**
     * Uses a 20000 ms timeout for the overlay.
     */
    @Override
    public void setLoadingVisibility(boolean visible) {
        setLoadingVisibility(visible, 20000);
    }

    /**
     * Fades the overlay in or out on the fragment's handler and schedules run to hide it after
     * duration ms. Showing disables the main fragment's button. Hiding re-enables it, but for
     * TradeHomeFragment, TradeDetailFragment, StockQuoteFragment and a QuotePageFragment showing
     * QuoteMainFragment only once 1000 ms have passed since refreshCanClickTime. Example: a hide
     * 600 ms after setRefreshCanClick leaves the button off, and the delayed check there turns it
     * on.
     */
    public void setLoadingVisibility(final boolean visible, int duration) {
        if (this.loading == null || this.isRefreshing) {
            return;
        }
        this.mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (visible) {
                    if (RefreshContentFragment.this.loading.getVisibility() != View.VISIBLE) {
                        // The overlay becomes VISIBLE when the fade starts, so it takes touches
                        // from the first frame.
                        RefreshContentFragment.this.loading.animate().alpha(1.0f).setListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationRepeat(Animator animation) {
                            }

                            @Override
                            public void onAnimationStart(Animator animation) {
                                RefreshContentFragment.this.loading.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {
                            }
                        }).start();
                        AppUtils.mainFragment.setBtnEnabled(false);
                    }
                } else if (RefreshContentFragment.this.loading.getVisibility() != View.GONE) {
                    // GONE is set on both end and cancel, so an interrupted fade still removes the
                    // overlay.
                    RefreshContentFragment.this.loading.animate().alpha(0.0f).setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationRepeat(Animator animation) {
                        }

                        @Override
                        public void onAnimationStart(Animator animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            RefreshContentFragment.this.loading.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                            RefreshContentFragment.this.loading.setVisibility(View.GONE);
                        }
                    }).start();
                    BaseLibFragment frag = AppUtils.mainFragment;
                    if (frag instanceof TradeHomeFragment) {
                        if (System.currentTimeMillis() - RefreshContentFragment.refreshCanClickTime >= 1000) {
                            AppUtils.mainFragment.setBtnEnabled(true);
                        }
                    } else if (frag instanceof TradeDetailFragment) {
                        if (System.currentTimeMillis() - RefreshContentFragment.refreshCanClickTime >= 1000) {
                            AppUtils.mainFragment.setBtnEnabled(true);
                        }
                    } else if (frag instanceof QuotePageFragment) {
                        if (((QuotePageFragment) frag).currentFragment instanceof QuoteMainFragment) {
                            if (System.currentTimeMillis() - RefreshContentFragment.refreshCanClickTime >= 1000) {
                                AppUtils.mainFragment.setBtnEnabled(true);
                            }
                        } else {
                            frag.setBtnEnabled(true);
                        }
                    } else if (frag instanceof StockQuoteFragment) {
                        if (System.currentTimeMillis() - RefreshContentFragment.refreshCanClickTime >= 1000) {
                            AppUtils.mainFragment.setBtnEnabled(true);
                        }
                    } else {
                        frag.setBtnEnabled(true);
                    }
                }
            }
        });
        // Only one timeout is pending at a time, and a hidden fragment gets none, so its overlay
        // stays until it is told to hide.
        this.mHandler.removeCallbacks(this.run);
        if (this.isVisible) {
            this.mHandler.postDelayed(this.run, duration);
        }
    }

    /**
     * True while the layout has not been initialized.
     */
    private boolean interceptRefreshing() {
        return !hadInitializeLayout;
    }

    @Override
    public void structList() {
    }

    /**
     * Runs once per wait cycle because of hasWait. If every code is present it builds the list and
     * sends at once. Otherwise it requests "indexJson" on its own through getBmpBrokerSender,
     * sends the other missing codes as two comma-ended lists, one with _US stripped and one of the
     * rest, skipping an empty list, and polls until all the codes have arrived.
     */
    @Override
    public void startWait(final String[] codes, final boolean manual) {
        if (this.hasWait) {
            return;
        }
        this.hasWait = true;
        if (isContainCode(codes)) {
            structList();
            this.isStruct108 = true;
            dispatchRequest(manual);
            return;
        }
        if (this.code108NeedRequest.contains("indexJson")) {
            this.code108NeedRequest.remove("indexJson");
            Bmp108Manager.getBmpBrokerSender().requestIndexJsonData();
        }
        if (this.code108NeedRequest != null && this.code108NeedRequest.size() > 0) {
            // Example: missing [X_US, Y] gives us_codes "X," and cnn_codes "Y,".
            String us_codes = "";
            String cnn_codes = "";
            for (String code : this.code108NeedRequest) {
                if (code.contains("_US")) {
                    us_codes = us_codes + code.replace("_US", "") + ",";
                } else {
                    cnn_codes = cnn_codes + code + ",";
                }
            }
            if (!TextUtils.isEmpty(cnn_codes)) {
                RequestApi.request108Data(null, cnn_codes);
            }
            if (!TextUtils.isEmpty(us_codes)) {
                RequestApi.requestUS108Data(null, us_codes);
            }
        }
        // Cancels any earlier poll so only one Timer runs for this fragment.
        Timer timer = this.timer108;
        if (timer != null) {
            timer.cancel();
        }
        this.timer108 = new Timer();
        // poll until all requested codes have arrived
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer's thread; cancelling the timer first means the build and send
                // happen once per poll.
                if (RefreshContentFragment.this.isContainCode(codes)) {
                    RefreshContentFragment.this.timer108.cancel();
                    RefreshContentFragment.this.structList();
                    RefreshContentFragment.this.isStruct108 = true;
                    RefreshContentFragment.this.dispatchRequest(manual);
                }
            }
        };
        this.timerTask108 = timerTask;
        // The first check runs at once and then every 500 ms.
        this.timer108.schedule(timerTask, 0L, 500L);
    }

    /**
     * Becoming visible selects this fragment and starts a thread that waits for the layout;
     * becoming hidden cancels requests and the poll only if the page was visible before.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            this.isVisible = true;
            AppUiHelper.setRefreshSelectedFragment(this);
            // Checks every 100 ms on a background thread, and performRequest is then called from
            // that thread.
            new Thread() {
                @Override
                public void run() {
                    RefreshContentFragment refreshContentFragment;
                    boolean paused;
                    // wait until the layout is initialized or the fragment is paused
                    while (true) {
                        refreshContentFragment = RefreshContentFragment.this;
                        paused = refreshContentFragment.iSOnPause;
                        if (paused || refreshContentFragment.hadInitializeLayout) {
                            break;
                        }
                        try {
                            Thread.sleep(100L);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Sends only if the fragment was not paused, is still visible and has nothing
                    // pending. UIREADY is sent either way.
                    if (!paused && refreshContentFragment.isVisible && !refreshContentFragment.hasSend) {
                        AppUtils.isNewsEnabled = false;
                        AppUtils.isQuoteReady = false;
                        refreshContentFragment.readBundleData();
                        RefreshContentFragment.this.performRequest(false);
                    }
                    RefreshContentFragment.this.mHandler.sendEmptyMessage(UIREADY);
                }
            }.start();
            return;
        }
        if (this.isVisible) {
            removeRequestsAndTimer();
        }
        this.isVisible = false;
    }

    public void showSystemError(String msg) {
        showError(AuxiliaryUtil.getString(R.string.system_error, msg));
    }

    @Override
    public boolean refreshChildAndScrollTop() {
        return false;
    }

    /**
     * Posted to the handler, so isVisible is checked when the post runs rather than at call time.
     */
    @Override
    public void setRefreshSelectedFragment() {
        this.mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (RefreshContentFragment.this.isVisible) {
                    AppUiHelper.setRefreshSelectedFragment(RefreshContentFragment.this);
                }
            }
        });
    }

    public void showBSError() {
        showError(null);
    }

    /**
     * On the main thread, disables the main fragment's button, stamps refreshCanClickTime and 1200
     * ms later enables the button again unless a newer call stamped it within the last 1000 ms.
     * Example: calls at t=0 and t=500 make the check at 1200 see 700 ms and skip, while the check
     * at 1700 sees 1200 ms and enables it.
     */
    public void setRefreshCanClick() {
        ThreadExecutors.onMainThread().execute(new Runnable() {
            @Override
            public void run() {
                BaseLibFragment baseLibFragment = AppUtils.mainFragment;
                if (baseLibFragment != null && baseLibFragment.isAdded()) {
                    AppUtils.mainFragment.setBtnEnabled(false);
                    RefreshContentFragment.refreshCanClickTime = System.currentTimeMillis();
                    // The delayed check is scheduled only while this fragment is attached and has
                    // a handler.
                    if (RefreshContentFragment.this.isAdded() && RefreshContentFragment.this.mHandler != null) {
                        RefreshContentFragment.this.mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ThreadExecutors.onMainThread().execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        Fragment fragment = AppUtils.mainFragment;
                                        if (fragment == null || !fragment.isAdded()) {
                                            return;
                                        }
                                        if (System.currentTimeMillis() - RefreshContentFragment.refreshCanClickTime >= 1000) {
                                            AppUtils.mainFragment.setBtnEnabled(true);
                                        }
                                    }
                                });
                            }
                        }, 1200L);
                    }
                }
            }
        });
    }
}
