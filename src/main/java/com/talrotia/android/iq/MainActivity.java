/*
 * Runs the app's main screen: a bottom tab bar built from MenuConfig.menus, a content area whose
 * fragment is swapped when a tab is checked, a retry bar, an ad web view and a "more" popup menu.
 * onCreate registers this activity with MainHelper and AppUtils as the shared handler for menu
 * changes, window state, retry and trade calls. It then either relaunches when Welcome has not
 * marked the main flow as started, or builds the views and picks the first tab from the change in
 * login state. Checking a button in the tab group calls changeChecked, which records the current
 * and previous menu ids in ModuleManager, resets the refresh executor and installs the fragment.
 * Much of the flow is driven by static flags on AppUiHelper, TradeLoginManager and Welcome, which
 * this activity reads and then clears, and by numbered messages that mainHandler turns into
 * dialogs, toasts and a reconnect screen.
 */
package com.talrotia.android.iq;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.Observer;

import app.webdialog.CrazyAdPopup;
import app.AppRestarter;
import app.MenuConfig;
import config.AdShowConfig;
import web.view.BrokerWebActivity;
import com.comscore.analytics.comScore;
import com.talrotia.android.iq.trade.api.response.RenewSessionResponse;
import com.talrotia.android.iq.util.TradeLoginManager;
import com.talrotia.android.iq.util.VersionChecker;
import com.talrotia.centaline.android.R;
import com.talrotia.library.android.ModuleManager;
import com.talrotia.library.android.Reconnect;
import com.talrotia.library.android.interfaces.MenuChangeCallBack;
import com.talrotia.library.android.interfaces.RetryInterface;
import com.talrotia.library.android.interfaces.TradeAPIInterface;
import com.talrotia.library.android.interfaces.WindowHandleInterface;
import com.talrotia.library.android.util.AppInitializer;
import com.talrotia.library.android.util.AppUiHelper;
import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.android.util.ConfigurationUtils;
import com.talrotia.library.component.TalrotiaCustomToast;
import com.talrotia.library.components.MyRadioGroup;
import com.talrotia.library.components.MyWebView;
import com.talrotia.library.components.RadioStateDrawable;
import com.talrotia.library.components.TabBarButton;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.MyActivityManager;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.external.utils.MainHelper;
import com.talrotia.library.mq.basefragments.BaseFragment;
import com.talrotia.library.mq.basefragments.ThemeAwareActivity;
import com.talrotia.library.mq.bs.more.MenuPopupWindow;
import com.talrotia.library.mq.bs.openacc.Common.TelsaRaAPI;
import com.talrotia.library.mq.notification.NotificationUtils;
import com.talrotia.library.notification_dot.NotificationDot;
import com.talrotia.library.utilities.MenuStruct;
import com.android.volley.VolleyError;
import com.talrotia.mq.setting.SettingActivity;
import com.talrotia.mq.setting.SettingHelper;

import app.debugoptions.DebugFlags;

import app.calendar.IpoFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executors;

import app.log.Logger;

import app.login.LoginDialogHelper;

import orientation.OrientationHelper;

import app.trade.request.RenewSessionRequest;

import app.trade.TradeUtil;

import app.trade.request.MaxQtyApi;
import app.order.request.TimeoutRequest;
import app.trade.request.GatewayRequest;

import watchlist.PortfolioManager;

import app.webdialog.PageLoadClient;

public class MainActivity extends ThemeAwareActivity implements MenuChangeCallBack, RetryInterface,TradeAPIInterface {
    /**
     * Ad strip, kept hidden until PageLoadClient reports a successful load or updateAD is given a
     * non-empty url.
     */
    MyWebView adWebView;
    /**
     * Fragment last installed by changeChecked; it stays null if ModuleManager returned no
     * fragment, so readers check it before use.
     */
    BaseFragment currentFragment;
    /**
     * Bar shown by retry() and hidden by retryFinish(); setMargin moves its bottom margin.
     */
    public LinearLayout retryLayout;
    /**
     * Null until showMorePop first runs; every showMorePop call replaces it with a new popup.
     */
    private MenuPopupWindow morePopup;
    public View rootView;
    private TransTextView retryButton;
    private MyRadioGroup menuRadioGroup;
    /**
     * Activity animation settings read from SettingHelper each time the activity is created.
     */
    int[] activityAnim2;
    /**
     * Mirrors the buttons in menuRadioGroup, in MenuConfig.menus order; setupTabBarButtons
     * rebuilds both together.
     */
    private List<TabBarButton> tabBarButtons = new ArrayList<>();

    /**
     * Registers this activity with the shared helpers before any view exists, so callbacks fired
     * during setup already reach this instance. It then builds the screen, picks the first tab and
     * consumes pending flags.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VersionChecker.checking = false;
        activityAnim2 = SettingHelper.getActivityAnim(this);
        // mainHandler is a field initializer, so it already exists when onCreate runs; messages
        // sent through AppUtils.handler, such as 21 below, reach its switch.
        AppUtils.setHandler(mainHandler);
        MainHelper.handleMainExtra(getIntent());
        MainHelper.setCurActivity(this);
        MainHelper.setPortfolioHoldingInterface(this);
        MainHelper.setMenuChangeCallBack(this);
        // Lets other code ask whether the more popup or the login dialog is open; changeChecked
        // uses isWindowShowing to avoid stacking a second login popup.
        MainHelper.setWindowHandleInterface(new WindowHandleInterface(){

            @Override
            public boolean isWindowShowing() {
                return (morePopup != null && morePopup.isShowing()) || LoginDialogHelper.isShowing();
            }

            @Override
            public void dismissLoginOrLogoutPop() {
                LoginDialogHelper.dismissLoginOrLogoutPop();
            }

            @Override
            public void showExitPop() {
                showExitWindow(MainActivity.this);
            }

            @Override
            public void showLoginOrLogoutPop(Context context) {
                LoginDialogHelper.show(context);
            }


        });
        MainHelper.setIsShowTradingOfAshare(false);
        // Inflated without a parent and not attached; setContentView below installs it as the
        // whole content view.
        rootView = getLayoutInflater().inflate(R.layout.activity_main, null, false);
        rootView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Skipped while paused. It acts only when the height changes, for example from
                // 1800 to 1100 px when the window shrinks, and then stores 1100 as
                // screenBaseHeight and sends message 21 so an open login dialog is resized.
                if (!isPaused)
                    if ((bottom - top) != (oldBottom - oldTop)) {
                        AppInitializer.initDeviceParams(MainActivity.this);
                        AppUtils.screenBaseHeight = bottom - top;
                        AppUtils.handler.sendEmptyMessage(21);
                    }
            }
        });
        setContentView(rootView);
        Logger.d("isStaticDataExist","Main onCreate : " + Welcome.mainStarted);
        // Without the Welcome start flag the app is relaunched and no views are built here, but
        // handlePendingDialogs and the pending login popup below still run.
        if(!Welcome.mainStarted){
            AppRestarter.relaunch();
        } else {
            initMainViews();

            AppUtils.setmOrientationEventListener(new OrientationHelper(this));

            // Only reports that orientation can't be detected; the listener is kept either way.
            if (!AppUtils.getmOrientationEventListener().canDetectOrientation()) {
                AppUiHelper.showMessage("Can't Detect Orientation!",false);
            }
            // Left disabled here, so it delivers no orientation events from this screen's setup.
            AppUtils.getmOrientationEventListener().disable();

            MainHelper.showAutoLoginInMain();

            // changeLan sets this flag before recreate(), so the popup that was open comes back
            // after the language switch.
            if (AppUiHelper.reopenMorePop) {
                AppUiHelper.reopenMorePop = false;
                showMorePop(true);
            }

            // Logged out at the last creation but logged in now, because lastLoginState is only
            // updated further down. The disclaimer is shown, and the mainland alert as well when
            // no widget ids are queued.
            if(!AuxiliaryUtil.lastLoginState && MainHelper.isLoginOn()) {
                TradeUtil.showDisclaimerDialog(this);
                if( !(AppUiHelper.widgetColorIds.size() > 0) ) {
                    TradeUtil.showUserNotInMainlandChinaAlertDialog(this);
                }
                // With no trade menu or binding check pending, a normal tab is chosen. A current
                // id of 1 becomes 3, and any other id is reselected as is.
                if (!AppUiHelper.pendingTradeMenu && !TradeLoginManager.bindCheckPending) {
                    int curMenuId = ModuleManager.curMenuId;
                    if(curMenuId == 1){
                        changeMainMenu(3);
                    } else{
                        changeMainMenu(curMenuId);
                    }

                    if(AppUiHelper.widgetColorIds.size() > 0){
                        // Only the head of the queue is opened per creation, and it is removed
                        // first so the same id isn't opened twice.
                        int actId = AppUiHelper.widgetColorIds.get(0);
                        AppUiHelper.widgetColorIds.remove(0);
                        AppUiHelper.pendingTitle = AppUiHelper.idStringMap.get(actId);
                        AppUiHelper.startCommonAct(actId);
                    }
                } else {
                    // A pending binding check goes straight to the trade tab, closing the more
                    // popup first so it doesn't cover the trade screen.
                    if (TradeLoginManager.bindCheckPending) {
                        if (morePopup != null && morePopup.isShowing()) {
                            morePopup.dismiss();
                        }
                    }
                    AppUiHelper.pendingTradeMenu = false;
                    changeMainMenu(ModuleManager.TRADE);
                }

            } else if(AuxiliaryUtil.lastLoginState && !MainHelper.isLoginOn()) {
                // Login was lost since the last creation, so menu 3 is selected whatever tab was
                // current.
                changeMainMenu(3);
            } else {
                // Login state unchanged: the tab that was current is checked again, which installs
                // its fragment through the group listener.
                changeMainMenu(ModuleManager.curMenuId);
            }

            NotificationUtils.registerAlert4Server(NotificationUtils.getRegId(), false);

            // Saved so the next onCreate can detect a login or logout that happened in between.
            AuxiliaryUtil.lastLoginState = MainHelper.isLoginOn();
            MyActivityManager.getInstance().clearBackgroundActivity(this);

            // Tied to this activity's lifecycle; onDestroy also removes it explicitly.
            AuxiliaryUtil.isSameTradeDay().observe(this, sameTradeDayObserver);

            // Both portfolio caches are emptied before getAllPorMap(true) reloads them, so the
            // reload doesn't mix with old entries.
            if (MainHelper.isLoginOn() && ConfigurationUtils.isHkQuoteTypeSs()){
                NotificationUtils.updatePid();
                PortfolioManager.getPorMap().clear();
                PortfolioManager.getPorCodes().clear();
                PortfolioManager.getAllPorMap(true);
            }

            showIntentDialog();

            // While logged out, trade login flags are reset and the trade API code returns to the
            // trade_url string.
            if(!MainHelper.isLoginOn()) {
                TradeLoginManager.bindCheckPending = false;
                TradeLoginManager.tradeLoginProcessing = false;
                TradeLoginManager.tradeApiCode = AuxiliaryUtil.getString(R.string.trade_url);
            }
        }

        handlePendingDialogs();

        // Any open login or logout popup is closed first so only one shows. A pending text is used
        // once and then cleared; otherwise the default popup opens.
        if (AppUiHelper.pendingLoginPop) {
            MainHelper.getWindowHandleInterface().dismissLoginOrLogoutPop();
            if (!TextUtils.isEmpty(AppUiHelper.pendingLoginText))
            {
                LoginDialogHelper.show(this,AppUiHelper.pendingLoginText);
                AppUiHelper.pendingLoginText = "";
            }
            else
                MainHelper.getWindowHandleInterface().showLoginOrLogoutPop(this);

            AppUiHelper.pendingLoginPop = false;
        }

    }
    
    /**
     * Only logs each value; it has no other effect on the screen.
     */
    private Observer<Boolean> sameTradeDayObserver = new Observer<Boolean>() {
        @Override
        public void onChanged(Boolean isSameTradeDay) {
            Logger.d("BS_CN", "CCOGMap isSameTradeDay = " + isSameTradeDay);
        }
    };

    /**
     * A width of zero or less returns before touching the button. setupTabBarButtons passes 0, so
     * that call leaves the more button as the layout defines it.
     */
    private void setupMoreButton(int bgColor, int buttonWidth) {
        if(buttonWidth <= 0) return;
        View moreButton = rootView.findViewById(R.id.menu_more);
        moreButton.setVisibility(View.VISIBLE);

        AuxiliaryUtil.reSizeView(moreButton, buttonWidth, 0);
        moreButton.setBackgroundColor(bgColor);
        moreButton.setOnClickListener(view -> onMoreButtonClicked(view));
    }

    /**
     * Rebuilds the bottom bar from MenuConfig.menus. Clearing the group and the list first keeps
     * repeated rebuilds after language or theme changes from adding duplicate buttons.
     */
    private void setupTabBarButtons(){
        menuRadioGroup.removeAllViews();
        tabBarButtons.clear();

        // Colors come from the theme of AppUtils.mainActivity, falling back to white, and the
        // TypedArray is recycled right after reading.
        TypedArray a = AppUtils.mainActivity.obtainStyledAttributes(new int[] {R.attr.com_talrotia_nav_more_bg, R.attr.com_talrotia_nav_bar_line});
        int bgColor = a.getColor(0, Color.WHITE);
        int lineColor = a.getColor(1, Color.WHITE);
        a.recycle();
        setupMoreButton(bgColor, 0);

        rootView.findViewById(R.id.menu_line).setBackgroundColor(lineColor);
        int menuCount = MenuConfig.menus.size();
        // Because the subtracted term is multiplied by 0, the width is the screen width split
        // evenly, for example 1080 px over 5 menus gives 216 px per tab.
        int menuWidth = (int)((AuxiliaryUtil.getScreenWidth()-0 * AuxiliaryUtil.getDensity() * AuxiliaryUtil.getResize())/menuCount);
        // One LayoutParams instance is shared by every button, so all tabs get the same width and
        // centering.
        RadioGroup.LayoutParams pm = new RadioGroup.LayoutParams(menuWidth, ViewGroup.LayoutParams.MATCH_PARENT);
        pm.gravity = Gravity.CENTER;

        for (int i = 0; i < menuCount; i++) {
            TabBarButton button = new TabBarButton(this);
            MenuStruct config = MenuConfig.menus.get(i);
            int menuId = config.getMenuId();
            NotificationDot dot = button.notificationDot.alsoSetId("dotId_bottomTab_" + menuId).alsoSetMarginRight(40).alsoSetMarginTop(20);
            // The button id is the menu id, so check(menuId), findViewById(menuId) in
            // changeMainMenu and the id passed to changeChecked all refer to the same tab.
            button.setId(menuId);
            String title = AuxiliaryUtil.getString(config.getNameRes());
            int icon = config.getIcon();
            // the special tabs get another state while the account binding check is pending
            int state = TradeLoginManager.bindCheckPending && specialTabIndexes.contains(i)? RadioStateDrawable.STATE_DISABLED: 2;
            button.setState(title, icon, state, 11);
            button.setGravity(Gravity.CENTER);


            // This listener only handles reselection refresh, analytics and the dot; switching
            // tabs comes from the group's checked-change listener.
            button.setOnClickListener(view ->
                onTabButtonClicked(menuId, dot, view));

            tabBarButtons.add(button);
            menuRadioGroup.addView(button, i, pm);
        }

        View firstItem = rootView.findViewById(R.id.first_item);
        View fourthItem = rootView.findViewById(R.id.fourth_item);

        // Both overlays are one tab wide, and the fourth is offset by three widths (648 px with
        // 216 px tabs) so it sits over the tab at index 3.
        firstItem.getLayoutParams().width = menuWidth;
        fourthItem.getLayoutParams().width = menuWidth;
        if (fourthItem.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
            ((RelativeLayout.LayoutParams) fourthItem.getLayoutParams()).setMargins(menuWidth * 3, 0, 0, 0);
        }


        // While the binding check is pending, the overlays are shown with empty click listeners so
        // taps land on them instead of the tabs underneath.
        if (TradeLoginManager.bindCheckPending) {
            firstItem.setVisibility(View.VISIBLE);
            fourthItem.setVisibility(View.VISIBLE);
            // swallow clicks on the covered tabs
            firstItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
            fourthItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        } else {
            firstItem.setVisibility(View.GONE);
            fourthItem.setVisibility(View.GONE);
        }
    }

    /**
     * Order matters here: menu parameters come before the bar height, MenuConfig.init before the
     * buttons that read its list, and the checked-change listener after the buttons are built, so
     * building them doesn't switch tabs.
     */
    private void initMainViews() {
        MainHelper.initMenuParam();
        rootView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        retryLayout = (LinearLayout) rootView.findViewById(R.id.retry_Layout);
        retryButton = (TransTextView) rootView.findViewById(R.id.retry);
        // Asks whichever fragment MainHelper reports as current to reload; the bar itself is
        // hidden later through retryFinish.
        retryButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MainHelper.getCurrentMainFragment().refresh();
            }
        });
        //menu
        View menuView = rootView.findViewById(R.id.menu);
        menuRadioGroup = (MyRadioGroup) rootView.findViewById(R.id.menu_radiogroup);

        ((RelativeLayout.LayoutParams)menuView.getLayoutParams()).height = (int) MainHelper.getMenuHeight();

        MenuConfig.init();

        setupTabBarButtons();
        ModuleManager.basesLists.clear();
        menuRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int id) {
                changeChecked(id);

            }
        });
        setupAdWebView();
    }
    /**
     * Tab positions 0 and 3, matched by the first_item and fourth_item overlays in
     * setupTabBarButtons.
     */
    private final List<Integer> specialTabIndexes = Arrays.asList(0, 3);
    /**
     * Set by onPause and onResume; the root layout listener ignores height changes while it is
     * true.
     */
    private boolean isPaused = false;
    /**
     * Tapping the tab whose fragment is already shown refreshes it and scrolls to the top. Every
     * tap also reports analytics and hides the tab's notification dot.
     */
    private void onTabButtonClicked(int menuId, NotificationDot dot, View v) {
        if( ModuleManager.getFragment(menuId) == MainHelper.getCurrentMainFragment()) {
            MainHelper.getCurrentMainFragment().refreshBaseAndScrollTop();
        }

        reportShortcutClick(menuId);
        if (dot != null)
            dot.hide();
    }

    /**
     * Menu ids not listed, such as TRADE or IPO, send no analytics event.
     */
    private void reportShortcutClick(int id){//Shortcut Click
        switch (id) {
            case ModuleManager.MARKET:
                AppUiHelper.setGAevent("Shortcut", "Shortcut_market");
                break;
            case ModuleManager.QUOTE:
                AppUiHelper.setGAevent("Shortcut", "Shortcut_quote");
                break;
            case ModuleManager.WATCHLIST:
                AppUiHelper.setGAevent("Shortcut", "Shortcut_watchlist");
                break;
            case ModuleManager.NEWS:
                AppUiHelper.setGAevent("Shortcut", "Shortcut_news");
                break;
            case ModuleManager.MARKET_CALENDAR:
                AppUiHelper.setGAevent("Shortcut", "Shortcut_calendar");
                break;
            case ModuleManager.A_SHARE:
                AppUiHelper.setGAevent("Shortcut", "Shortcut_ashare");
                break;
            case ModuleManager.FUTURE:
                AppUiHelper.setGAevent("Shortcut", "Shortcut_future");
                break;
            default:
                break;
        }
    }

    /**
     * Shows a notification message carried in the "body" and "title" extras. Extras are then
     * cleared, so recreate(), which reuses this intent, doesn't show it again.
     */
    private void showIntentDialog(){
        if(getIntent() != null && getIntent().getExtras() != null) {
            String message = getIntent().getStringExtra("body");
            if (!TextUtils.isEmpty(message)) {
                new AlertDialog.Builder(this)
                        .setTitle(getIntent().getStringExtra("title"))
                        .setMessage(getIntent().getStringExtra("body"))
                        .setPositiveButton(getString(R.string.confirm),null).create().show();
                getIntent().replaceExtras((Bundle) null);
            }
        }
    }
    /**
     * Handles at most one pending item per call, in the order promotion, account, IPO jump, eDDA
     * cash-in. If both promotion and account are pending, only the promotion screen opens and the
     * account flag stays true.
     */
    private void handlePendingDialogs() {
        if (!MainHelper.isLoginOn()) {
            return;
        }

        if (AppUiHelper.pendingPromotionMessage) {
            AppUiHelper.pendingTitle = AuxiliaryUtil.getString(R.string.com_talrotia_title_promotion_message);
            AppUiHelper.startCommonAct(9994);
            AppUiHelper.pendingPromotionMessage = false;
        } else if (AppUiHelper.pendingAccountMessage) {
            AppUiHelper.pendingTitle = AuxiliaryUtil.getString(R.string.com_talrotia_title_account_message);
            AppUiHelper.startCommonAct(9993);
            AppUiHelper.pendingAccountMessage = false;
        } else if (AppUiHelper.pendingIpoJump) {
            // Goes through the shared menu callback to close the more popup and select the IPO
            // tab, then resets a live IpoFragment to its first sub-menu and first page.
            AppUtils.getMenuChangedCallback().operateMorePop("dismiss");
            AppUtils.getMenuChangedCallback().changeMainMenu(ModuleManager.IPO);

            if (IpoFragment.currentInstance != null) {
                if (IpoFragment.currentInstance.listFragment != null){
                    IpoFragment.currentInstance.listFragment.changeSubMenu(0);
                }
                if (IpoFragment.currentInstance.viewPager != null){
                    IpoFragment.currentInstance.viewPager.setCurrentItem(0);
                }
            }
            AppUiHelper.pendingIpoJump = false;
        }  else if (AppUiHelper.pendingEddaCashIn) {
            AppUiHelper.pendingTitle = AppUtils.getString(R.string.edda_cashin);
            AppUiHelper.startCommonAct(21002);
            AppUiHelper.pendingEddaCashIn = false;
        }
    }

    /**
     * Starts hidden with scrolling off; the load callback shows the view only on success, so a
     * failed ad leaves no blank strip.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void setupAdWebView() {
        adWebView = (MyWebView) rootView.findViewById(R.id.webview_ad);
        adWebView.setBackgroundColor(Color.TRANSPARENT);
        adWebView.setVisibility(View.GONE);
        adWebView.setScrollingEnabled(false);
        adWebView.getSettings().setJavaScriptEnabled( true );
        adWebView.getSettings().setDomStorageEnabled(true);
        adWebView.getSettings().setLoadWithOverviewMode(true);
        adWebView.setWebViewClient(new PageLoadClient(this, new PageLoadClient.LoadCallback() {
            @Override
            public void onFailure(String reason) {
                adWebView.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess() {
                adWebView.setVisibility(View.VISIBLE);
            }
        }));
    }

    /**
     * Runs for every checked id. Selecting TRADE while logged out instead flags a trade login
     * request, opens the login popup unless a window is already showing, checks the current tab
     * again (menu 3 if that was TRADE) and returns with curMenuId unchanged.
     */
    public void changeChecked(int menuId) {
        if (menuId == ModuleManager.TRADE && !MainHelper.isLoginOn()) {
            AppUiHelper.tradeLoginRequested = true;
            if (!MainHelper.getWindowHandleInterface().isWindowShowing()) {
                MainHelper.getWindowHandleInterface().showLoginOrLogoutPop(this);
            }
            int curMenuId = ModuleManager.curMenuId;
            menuRadioGroup.check(curMenuId == ModuleManager.TRADE ? 3 : curMenuId);
            return;
        }
        // Saving the previous id first lets changeLan and changeMainTheme restore it after a
        // rebuild.
        ModuleManager.lastMenuId = ModuleManager.curMenuId;
        ModuleManager.curMenuId = menuId;

        // Pending refresh tasks of the old tab are interrupted, and a fresh single-thread pool
        // runs the new tab's refreshes one at a time.
        MainHelper.getRefreshExecutorService().shutdownNow();
        MainHelper.setRefreshExecutorService(Executors.newFixedThreadPool(1));
        try {
            retryFinish();
            currentFragment = ModuleManager.getFragment(menuId);
            // A null fragment leaves the old content in place. Exceptions are printed and
            // swallowed, so curMenuId is already updated even if the swap fails.
            if (currentFragment != null) {
                MainHelper.changeMainFragment(this, R.id.main_content, currentFragment);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            menuRadioGroup.invalidate();
        }

    }

    /**
     * On Android N and later, the popup is flagged to reopen, dismissed and the activity
     * recreated. Older versions rebuild the tab bar and fragment cache in place.
     */
    @Override
    public void changeLan() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            AppUiHelper.reopenMorePop = true;
            if (morePopup != null && morePopup.isShowing()) {
                morePopup.dismiss();
            }
            recreate();
        } else {
            showMorePop(false);
            MenuConfig.init();
            setupTabBarButtons();
            ModuleManager.basesLists.clear();
            // With a standard RadioGroup, clearCheck reports -1 to the listener, so changeChecked
            // moves curMenuId into lastMenuId before the next line restores that tab.
            menuRadioGroup.clearCheck();
            changeMainMenu(ModuleManager.lastMenuId);
        }
    }

    /**
     * Only acts when the id matches a RadioButton in the group; checking it triggers changeChecked
     * through the listener, and an unknown id does nothing.
     */
    @Override
    public void changeMainMenu(int menuId) {
        if(menuRadioGroup.findViewById(menuId) instanceof RadioButton)
            ((RadioButton)menuRadioGroup.findViewById(menuId)).setChecked(true);
    }
    /**
     * Applies the theme and then does the same rebuild as changeLan does before Android N; isShow
     * only decides whether the more popup opens first.
     */
    public void changeMainTheme(boolean isShow) {
        AppUiHelper.setTheme(MainActivity.this, true);
        if(isShow)
            showMorePop(false);
        MenuConfig.init();
        setupTabBarButtons();
        ModuleManager.basesLists.clear();
        menuRadioGroup.clearCheck();
        changeMainMenu(ModuleManager.lastMenuId);
    }

    /**
     * Redraws each tab, for example after onResume, so states set elsewhere are painted.
     */
    public void invalidateTabBarButtons(){
        if(tabBarButtons == null) return;
        for(TabBarButton button: tabBarButtons) {
            button.invalidate();
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 200 comes from jumpToAccount. Only RESULT_RECREATE recreates the activity.
        if (requestCode == 200 && resultCode == SettingActivity.RESULT_RECREATE)
        {
            recreate();
        }
    }

    /**
     * Posted through retryLayout so callers on any thread reach the UI thread. It stops the
     * current fragment's loading indicators and shows the bar with its label only if not already
     * visible.
     */
    @Override
    public void retry() {
        retryLayout.post(new Runnable() {

            @Override
            public void run() {
                MainHelper.getCurrentMainFragment().dismissAllLoading();
                if(retryLayout.getVisibility() != View.VISIBLE){
                    retryButton.setText(AuxiliaryUtil.getString(R.string.com_talrotia_retry));
                    retryLayout.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Posted like retry(), so when both are called the later post decides whether the bar ends up
     * visible.
     */
    @Override
    public void retryFinish() {
        retryLayout.post(new Runnable() {

            @Override
            public void run() {
                if(retryLayout.getVisibility () != View.GONE){
                    retryLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * A new popup is built on every call, centered on the root view, after any showing one is
     * dismissed.
     */
    public void showMorePop(boolean isShow){
        if (morePopup != null && morePopup.isShowing()) {
            morePopup.dismiss();
        }
        morePopup = new MenuPopupWindow(this);
        morePopup.showAtLocation(rootView, Gravity.CENTER, 0, 0);
    }

    private void onMoreButtonClicked(View view) {
        showMorePop(false);
    }

    /**
     * Always returns null here, so callers must handle a missing popup.
     */
    public CrazyAdPopup getCrazyAdPopup(){
        return null;
    }

    /**
     * Only "dismiss" is acted on, and only while the popup is showing; the current fragment hears
     * onMenuDismiss before the popup closes.
     */
    @Override
    public void operateMorePop(String type) {
        if(morePopup != null&&morePopup.isShowing())
        {
            if(type.equals("dismiss"))
            {
                if (currentFragment != null) {
                    currentFragment.onMenuDismiss();
                }
                morePopup.dismiss();
            }
        }
    }


    /**
     * Acts only when the ad view exists and AppUtils.mainActivity is a MainActivity. A null or
     * empty url hides the view and stops loading, and a url equal to the loaded page isn't
     * reloaded.
     */
    @Override
    public void updateAD(String url) {
        if(adWebView != null && AppUtils.mainActivity instanceof MainActivity ) {
            if ( url == null || url.equals("") ) {
                adWebView.setVisibility(View.GONE);
                adWebView.stopLoading();
                return;
            }
            // The debug flag path loads through DebugFlags instead of loadUrl and shows the view
            // at once.
            if (DebugFlags.debugFlagC.isEnabled()){
                DebugFlags.webViewLoadString(adWebView, url);
                adWebView.setVisibility(View.VISIBLE);
            } else {
                adWebView.setVisibility(View.VISIBLE);
                if(!url.equals( adWebView.getUrl() ) ){
                    adWebView.loadUrl( url );
                }
            }
        }
    }

    /**
     * Non-cancelable confirm dialog; Cancel just closes it, and Confirm sets MyApplication.exiting
     * before finishing the given activity.
     */
    public void showExitWindow(final Activity activity){
            new AlertDialog.Builder(activity)
                    .setMessage(AuxiliaryUtil.getString(R.string.com_talrotia_exit_the_system))
                    .setNegativeButton(activity.getResources().getString(R.string.com_talrotia_cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    })
                    .setPositiveButton(activity.getResources().getString(R.string.com_talrotia_confirm), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try{
                                MyApplication.exiting = true;
                                activity.finish();
                            }catch(Exception e){
                                e.printStackTrace();
                            }
                        }
                    })
                    .setCancelable(false)
                    .create()
                    .show();
    }

    /**
     * Removes the observer, closes the popup and destroys the web view before the superclass tears
     * the activity down.
     */
    @Override
    protected void onDestroy() {
        AppUiHelper.onMainActivityDestroy();
        AuxiliaryUtil.isSameTradeDay().removeObserver(sameTradeDayObserver);
        if (morePopup != null && morePopup.isShowing()) {
            morePopup.dismiss();
        }
        if (adWebView != null)
            adWebView.destroy();
        super.onDestroy();
    }

    /**
     * Marks the activity paused for the layout listener and pauses analytics and the ad web view.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (ConfigurationUtils.isComScoreModeOn()) {
            comScore.onExitForeground();
        }
        isPaused = true;
        if (adWebView != null)
            adWebView.onPause();
    }

    /**
     * A login dialog restored with the activity is dismissed; if dismiss throws, its views are
     * cleared instead.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        Dialog loginDialog = LoginDialogHelper.dialog;
        if (loginDialog != null && loginDialog.isShowing()) {
            try {
                LoginDialogHelper.dialog.dismiss();
            } catch (Exception e) {
                LoginDialogHelper.clearLoginViews();
            }
        }
    }

    /**
     * Re-registers this instance as the current and main activity and retry handler, so shared
     * helper calls reach it again after another screen was in front.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (ConfigurationUtils.isComScoreModeOn()) {
            comScore.onEnterForeground();
        }
        isPaused = false;
        MainHelper.setCurActivity(this);
        MainHelper.setMainActivity(this);
        MainHelper.setRetryInterface(this);
        MainHelper.showLoginByKickOut();
        // The flag is cleared before launching, so the account-opening page opens once, with
        // request code 8800, from whichever activity is current.
        if (Welcome.isAccountOpenLink) {
            Welcome.isAccountOpenLink = false;
            Activity curActivity = AuxiliaryUtil.getCurActivity();
            if (curActivity != null) {
                curActivity.startActivityForResult(new Intent(curActivity, BrokerWebActivity.class), 8800);
            }
        }
        if (Welcome.landingSanitizer != null) {
            // Posted, so it runs after the tab's fragment has resumed and is the current main fragment.
            final android.net.UrlQuerySanitizer landing = Welcome.landingSanitizer;
            mainHandler.post(() -> TelsaRaAPI.LandingHandle(AuxiliaryUtil.getCurActivity(), landing));
            // The lambda holds its own copy, so clearing the static field here doesn't stop the
            // posted handling, and a later resume won't repeat it.
            Welcome.landingSanitizer = null;
        }
        if (adWebView != null)
            adWebView.onResume();
        invalidateTabBarButtons();
    }

    /**
     * Back presses are handled entirely by AppUiHelper.handleOnKeyBack, whose result decides
     * whether the event counts as consumed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            return AppUiHelper.handleOnKeyBack();
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void sendAPIPortfolioHolding(Handler handler, String key, String value) {
        // Delegates the holding request to MaxQtyApi, which reports back through the given
        // handler.
        MaxQtyApi.sendQuoteAPIPortfolioHolding(handler, key, value);
    }

    /**
     * Renews the session with the configured timeout as text; only success has an effect, storing
     * the new server token, and every failure callback is empty.
     */
    @Override
    public void renewSession(String sessionId) {
        RenewSessionRequest.getInstance().request(new GatewayRequest.GatewayCallback<RenewSessionResponse>() {
            @Override
            public void onSuccess(RenewSessionResponse response) {
                AdShowConfig.getInstance().setServerToken(response.getServerToken());
            }

            @Override
            public void onBadServerResponse() {}

            @Override
            public void onError(RenewSessionResponse response, String message) {}

            @Override
            public void onErrorResponse(VolleyError error) {}
        }, new TimeoutRequest(sessionId, String.valueOf(SettingHelper.timeout)));
    }

    @Override
    public void jumpToAccount() {
        // Request code 200 is the one onActivityResult checks before recreating.
        startActivityForResult(new Intent(this, SettingActivity.class), 200);
    }

/**
 * Bound to the thread that builds the activity, and receives messages sent through
 * AppUtils.handler. Case 1 expects an Integer in msg.obj, and codes not listed are ignored.
 */
private Handler mainHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: // reconnect
                    int tcpType = (Integer) msg.obj;
                    Intent intent = new Intent(AppUtils.mainActivity, Reconnect.class);
                    intent.putExtra("tcpType", tcpType);
                    AppUtils.mainActivity.startActivityForResult(intent, 0);
                    break;
                case 15:// loading dialog dismiss
                    AppUiHelper.loadingDialog.dismiss();
                    break;
                case 11:
                    new TalrotiaCustomToast(AppUtils.mainActivity)
                            .setText(AppUtils.resources.getString(R.string.com_talrotia_net_error) + ":E0 ").show();
                    break;
                case 12:
                    new TalrotiaCustomToast(AppUtils.mainActivity)
                            .setText(AppUtils.resources.getString(R.string.com_talrotia_login_error_pass))
                            .setDuration(Toast.LENGTH_LONG).show();
                    break;
                case 16:
                    // The dialog text joins the network error string, the E7 tag, the quote server
                    // login error code and the getUmsServerError text.
                    AppUiHelper.msgDialog.showMsg(AppUtils.getString(R.string.com_talrotia_net_error)+ ":E7 "+ MainHelper.LoginErrorCode.QuoteServer.code + AuxiliaryUtil.getUmsServerError());
                    break;
                case 13:
                    AppUiHelper.showMessage(R.string.com_talrotia_timeout_logout,false);
                    break;
                case 21: // layout height changed
                    // Sent by the root layout listener; the login dialog is resized only if it is
                    // showing.
                    if (LoginDialogHelper.isShowing()) {
                        LoginDialogHelper.setDialogWindowAttr();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Assumes the retry bar sits in a RelativeLayout, since its params are cast before the bottom
     * margin is set.
     */
    @Override
    public void setMargin(int defaultMargin) {
        ((RelativeLayout.LayoutParams)retryLayout.getLayoutParams()).bottomMargin = defaultMargin;
    }
}
