/*
 * Hosts the top-level settings screen: a scrolling list of language, floating-icon, timeout and
 * market-rights rows, plus entries that swap the list for a child fragment shown in main_content.
 * turnToOption and closeOption switch between those two modes and keep inOption in step, and both
 * the back icon and onBackPressed consult it. A static instance lets child fragments such as
 * MyGroupSettingFragment reach backIcon; it is set in onCreateView and cleared in onDestroy. A
 * language change is saved through SettingHelper, sent to the server when logged in, and followed
 * by a restart of SettingActivity. A hidden debug panel opens after a run of fast taps on the
 * version text.
 */
package com.talrotia.mq.setting;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;

import app.model.RefreshItem;
import app.order.request.LanguageRequest;
import app.settings.DisclaimerFragment;
import app.settings.TimeoutFragment;
import app.trade.request.RequestManager;

import com.talrotia.android.iq.util.TradeLoginManager;
import com.talrotia.centaline.android.R;
import com.talrotia.library.android.util.AppUiHelper;
import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.android.util.ConfigurationUtils;
import com.talrotia.library.android.util.LoginSessionManager;
import com.talrotia.library.components.IconTextView;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.external.utils.MainHelper;
import com.talrotia.library.external.utils.SettingLibHelper;
import com.talrotia.library.mq.basefragments.BaseFragment;
import com.talrotia.library.mq.notification.NotificationUtils;
import com.talrotia.personalcenter.PersonalCenterActivity;

import java.util.List;

public class SettingMainFragment extends BaseFragment {

    /**
     * Last created instance, read by child pages through getInstance. It is null before the first
     * onCreateView and after that fragment's onDestroy.
     */
    private static SettingMainFragment instance;

    // UI Elements
    public IconTextView backIcon;
    /**
     * Public so child pages can click backIcon or change these views' visibility.
     */
    public View saveButton, backTitle;
    public TransTextView finishTradeNoticeEdit;
    public TransTextView addTradeNotice;
    public TransTextView importTradeNotice;

    private View rootView;
    private View titleLayout;
    private FrameLayout mainContent;
    private ScrollView mainScrollView;

    // State & Navigation
    private boolean inOption;
    /**
     * Set from outside this class. While true, a back press reopens the notice page instead of
     * closing the option view.
     */
    public boolean noticeEditing = false;
    /**
     * The child page currently placed in main_content. closeOption removes exactly this fragment.
     */
    private Fragment currentFragment;
    /**
     * Animation resources from SettingHelper. Indices 2 and 3 are passed to
     * overridePendingTransition when this screen is left.
     */
    private int[] activityAnim;

    // Language Selection UI
    private TransTextView titleText, langTcText, langScText, langEnText;

    // Floating Icon UI
    private TransTextView floatingIconOnText, floatingIconOffText;

    // Selection Colors
    private int selectedColor = AuxiliaryUtil.getColor(R.color.com_talrotia_setting_selected);
    private int unselectedColor = AuxiliaryUtil.getColor(R.color.com_talrotia_setting_unselected);

    // Debugging & Versions
    private View debugPanel;
    private TextView versionText;
    private int tapCount = 0;
    /**
     * Tap timestamps in milliseconds. The gap between them decides whether a tap continues the
     * debug-panel sequence.
     */
    private long lastTapTime = 0, previousTapTime = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Assigned before initViews so that child fragments created during this call can already
        // reach this fragment through getInstance.
        instance = this;
        rootView = inflater.inflate(R.layout.com_talrotia_settting_main_cn, null, false);

        activityAnim = SettingHelper.getActivityAnim(getActivity());

        initViews();

        // After a theme change rebuilds the screen, the theme page is reopened directly. The flag
        // is then cleared so that later creations show the main list.
        if (BgColorFragment.themeChanged) {
            turnToOption(1);
            BgColorFragment.themeChanged = false;
        }

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the reference only when it still points here, so destroying an older fragment
        // never wipes out a newer one that has already replaced it.
        if (instance == this) {
            instance = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public static SettingMainFragment getInstance() {
        return instance;
    }

    /**
     * Finds the views and sets up their listeners
     */
    private void initViews() {
        // Title Section
        titleText = rootView.findViewById(R.id.title_top);
        finishTradeNoticeEdit = rootView.findViewById(R.id.finish_trade_notice_edit);
        addTradeNotice = rootView.findViewById(R.id.add_trade_notice);
        importTradeNotice = rootView.findViewById(R.id.import_trade_notice);

        // Language Selection Section
        langTcText = rootView.findViewById(R.id.setting_lan_tc);
        langScText = rootView.findViewById(R.id.setting_lan_sc);
        langEnText = rootView.findViewById(R.id.setting_lan_en);

        // Floating Icon Section
        floatingIconOnText = rootView.findViewById(R.id.setting_floating_icon_on);
        floatingIconOffText = rootView.findViewById(R.id.setting_floating_icon_off);

        // Navigation & Actions
        backTitle = rootView.findViewById(R.id.back_title);
        backIcon = rootView.findViewById(R.id.setting_back);
        saveButton = rootView.findViewById(R.id.setting_save);
        titleLayout = rootView.findViewById(R.id.setting_title);
        IconTextView homeIcon = rootView.findViewById(R.id.setting_home);

        // Main Containers
        mainContent = rootView.findViewById(R.id.main_content);
        mainScrollView = rootView.findViewById(R.id.setting_main);

        // Category Layouts
        LinearLayout langLayout = rootView.findViewById(R.id.setting_language_layout);
        LinearLayout upDownColorLayout = rootView.findViewById(R.id.setting_updown_color_layout);
        LinearLayout themeColorLayout = rootView.findViewById(R.id.setting_theme_color_layout);
        LinearLayout myGroupLayout = rootView.findViewById(R.id.setting_mygroup_layout);
        LinearLayout noticeLayout = rootView.findViewById(R.id.setting_notice_layout);
        LinearLayout stepUpBtnLayout = rootView.findViewById(R.id.setting_step_btn_layout);
        LinearLayout timeoutLayout = rootView.findViewById(R.id.setting_timeout_layout);

        TransTextView disclaimerText = rootView.findViewById(R.id.talrotia_disclaimer);
        disclaimerText.setOnClickListener(this::onDisclaimerClick);
        // Info
        versionText = rootView.findViewById(R.id.version);
        // getVersionText returns null if the package info can't be read.
        versionText.setText(getVersionText(requireContext()));

        // Initial UI State
        updateLanguageColors();
        updateFloatingIconState();

        // Home Navigation
        homeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves settings entirely, with no other screen started.
                getActivity().finish();
                getActivity().overridePendingTransition(activityAnim[2], activityAnim[3]);
            }
        });

        // Back Navigation
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Inside a sub-page the back icon returns to the main list. At the top level it
                // finishes this activity and opens PersonalCenterActivity.
                if (inOption) {
                    closeOption();
                } else {
                    getActivity().finish();
                    startActivity(new Intent(getActivity(), PersonalCenterActivity.class));
                    getActivity().overridePendingTransition(activityAnim[2], activityAnim[3]);
                }
            }
        });

        // Category Listeners
        themeColorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                turnToOption(1);
            }
        }); // Theme
        upDownColorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                turnToOption(2);
            }
        }); // Color
        myGroupLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                turnToOption(3);
            }
        }); // Group
        noticeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                turnToOption(4);
            }
        }); // Notice
        stepUpBtnLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                turnToOption(5);
            }
        }); // Step up button

        // The timeout row appears only while logged in. Otherwise it is removed from layout with
        // GONE, so it takes no space.
        if (MainHelper.isLoginOn()) {
            timeoutLayout.setVisibility(View.VISIBLE);
            TextView tv = (TextView) timeoutLayout.findViewById(R.id.timeout_tv);
            TextView tvIncr = (TextView) timeoutLayout.findViewById(R.id.timeout_increment_tv);
            TextView tvDecr = (TextView) timeoutLayout.findViewById(R.id.timeout_decrement_tv);

            // Padding is removed and the height forced to MATCH_PARENT so the increment and
            // decrement views fill the row's height before TimeoutSelector wires them to the value
            // text.
            tvIncr.setPadding(0, 0, 0, 0);
            ViewGroup.LayoutParams params = tvIncr.getLayoutParams();
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            tvIncr.setLayoutParams(params);

            tvDecr.setPadding(0, 0, 0, 0);
            ViewGroup.LayoutParams paramsDecr = tvDecr.getLayoutParams();
            paramsDecr.height = ViewGroup.LayoutParams.MATCH_PARENT;
            tvDecr.setLayoutParams(paramsDecr);

            TimeoutSelector.applyLogic(tv, tvIncr, tvDecr);
        } else {
            timeoutLayout.setVisibility(View.GONE);
        }

        // Language Listeners
        langTcText.setOnClickListener(this::onSelectTcLanguage);
        langScText.setOnClickListener(this::onSelectScLanguage);
        langEnText.setOnClickListener(this::onSelectEnLanguage);

        // Floating Icon Listeners
        floatingIconOnText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingHelper.changeFloatingIcon(true);
                updateFloatingIconState();
            }
        });
        floatingIconOffText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingHelper.changeFloatingIcon(false);
                updateFloatingIconState();
            }
        });

        // Called last: it also sets up the debug panel, and that setup depends on versionText
        // having been found above.
        updateRightsText();
    }

    /**
     * Logic: Language Change
     */
    private void onSelectTcLanguage(View v) {
        // Acts only when checkLan reports that TC is not the current language.
        // updateLanguageColors also makes the current option unclickable, so a repeat tap normally
        // never gets here.
        if (!SettingLibHelper.checkLan(SettingLibHelper.TC)) {
            changeLanguage(SettingLibHelper.TC);
            notifyLanguageChanged();
        }
    }

    private void onSelectScLanguage(View v) {
        if (!SettingLibHelper.checkLan(SettingLibHelper.SC)) {
            changeLanguage(SettingLibHelper.SC);
            notifyLanguageChanged();
        }
    }

    private void onSelectEnLanguage(View v) {
        if (!SettingLibHelper.checkLan(SettingLibHelper.ENG)) {
            changeLanguage(SettingLibHelper.ENG);
            notifyLanguageChanged();
        }
    }

    /**
     * The order matters: the new language is stored first, so that sendLanguageRequest picks it up
     * through SettingHelper.getLanguage. The activity is then restarted without animation so the
     * whole screen is rebuilt in the new language.
     */
    private void changeLanguage(int index) {
        SettingHelper.enabled = true;
        SettingHelper.changeLanFromSetting(index);
        sendLanguageRequest();
        // Without an attached activity the setting and request still go through, but nothing is
        // restarted.
        if (getActivity() != null) {
            getActivity().startActivity(new Intent(getActivity(), SettingActivity.class));
            getActivity().finish();
            getActivity().overridePendingTransition(0, 0);
        }
    }

    /**
     * Logic: Floating Icon State
     */
    private void updateFloatingIconState() {
        // The active option is shown in selectedColor and made unclickable. Only the other option
        // can be tapped, and its click handler writes the new state and calls this method again.
        if (SettingHelper.floatingIcon) {
            floatingIconOnText.setTextColor(selectedColor);
            floatingIconOffText.setTextColor(unselectedColor);
            floatingIconOnText.setClickable(false);
            floatingIconOffText.setClickable(true);
        } else {
            floatingIconOffText.setTextColor(selectedColor);
            floatingIconOnText.setTextColor(unselectedColor);
            floatingIconOffText.setClickable(false);
            floatingIconOnText.setClickable(true);
        }
    }

    private void updateLanguageColors() {
        // Checked in the order TC, SC, ENG. The first match becomes the selected, unclickable
        // option. If none match, colours and clickability stay as the layout set them.
        if (SettingLibHelper.checkLan(SettingLibHelper.TC)) {
            langTcText.setTextColor(selectedColor);
            langScText.setTextColor(unselectedColor);
            langEnText.setTextColor(unselectedColor);
            langTcText.setClickable(false);
            langScText.setClickable(true);
            langEnText.setClickable(true);
        } else if (SettingLibHelper.checkLan(SettingLibHelper.SC)) {
            langScText.setTextColor(selectedColor);
            langTcText.setTextColor(unselectedColor);
            langEnText.setTextColor(unselectedColor);
            langTcText.setClickable(true);
            langScText.setClickable(false);
            langEnText.setClickable(true);
        } else if (SettingLibHelper.checkLan(SettingLibHelper.ENG)) {
            langEnText.setTextColor(selectedColor);
            langScText.setTextColor(unselectedColor);
            langTcText.setTextColor(unselectedColor);
            langTcText.setClickable(true);
            langScText.setClickable(true);
            langEnText.setClickable(false);
        }
    }

    /**
     * Logic: Navigation & Options
     */
    public void turnToOption(int index) {
        inOption = true;
        switch (index) {
            case 1:
                titleText.setText(AuxiliaryUtil.getString(R.string.com_talrotia_setting_bg_color));
                currentFragment = new BgColorFragment();
                break;
            case 2:
                titleText.setText(AuxiliaryUtil.getString(R.string.com_talrotia_setting_updown_color));
                currentFragment = new UpDownColorFragment();
                break;
            case 3:
                titleText.setText(AuxiliaryUtil.getString(R.string.com_talrotia_setting_mygroup));
                currentFragment = new MyGroupSettingFragment();
                break;
            case 4:
                titleText.setText(AuxiliaryUtil.getString(R.string.com_talrotia_setting_notice));
                currentFragment = new NoticeSettingFragment();
                break;
            case 5:
                titleText.setText(AuxiliaryUtil.getString(R.string.com_talrotia_setting_step_btn));
                currentFragment = new StepUpButtonFragment();
                break;
            case 6:
                titleText.setText(AuxiliaryUtil.getString(R.string.com_talrotia_center_timeout));
                currentFragment = new TimeoutFragment();
                break;
            case 7:
                titleText.setText(AuxiliaryUtil.getString(R.string.com_talrotia_setting_statement_talrotia));
                currentFragment = DisclaimerFragment.newInstance();
                break;
        }

        // replace drops any earlier child page in main_content, so at most one child page is
        // shown. The "CURRENT" tag lets it be found through the child fragment manager.
        getChildFragmentManager().beginTransaction()
                .replace(R.id.main_content, currentFragment, "CURRENT")
                .commit();

        titleLayout.setVisibility(View.GONE);
        backTitle.setVisibility(View.VISIBLE);
        mainScrollView.setVisibility(View.GONE);
        mainContent.setVisibility(View.VISIBLE);
    }

    private void closeOption() {
        inOption = false;
        // Restores the top-level title that turnToOption overwrote.
        titleText.setText(AuxiliaryUtil.getString(R.string.com_talrotia_center_setting));
        // commitAllowingStateLoss lets the removal go through even after the fragment's state has
        // been saved, instead of throwing.
        getChildFragmentManager().beginTransaction().remove(currentFragment).commitAllowingStateLoss();
        // Clears the refresh target held by AppUiHelper, so the removed page is no longer the one
        // that gets refreshed.
        AppUiHelper.setSelectedRefresh(null);

        titleLayout.setVisibility(View.VISIBLE);
        backTitle.setVisibility(View.GONE);
        mainScrollView.setVisibility(View.VISIBLE);
        mainContent.setVisibility(View.GONE);
    }

    /**
     * Logic: Server Requests
     */
    private void sendLanguageRequest() {
        // Only when logged in, because the request carries the trade session id taken from
        // TradeLoginManager.
        if (MainHelper.isLoginOn()) {
            RequestManager.getInstance().request(null,
                    new LanguageRequest(TradeLoginManager.getValue("sessionId"), SettingHelper.getLanguage()));
        }
    }

    /** Tells the parent activity that the language has changed */
    private void notifyLanguageChanged() {
        // Only SettingActivity is told, so that it can report the change in its activity result.
        // Inside any other host activity this does nothing.
        if (getActivity() instanceof SettingActivity) {
            ((SettingActivity) getActivity()).setActivityResultLanguageChanged(true);
        }
    }

    /**
     * Logic: Rights & Metadata
     */
    private void updateRightsText() {
        // The rights area is always made visible. The two labels are then filled for the HK and US
        // markets.
        rootView.findViewById(R.id.right_frame_layout).setVisibility(View.VISIBLE);
        AppCompatTextView hkRightTv = rootView.findViewById(R.id.hk_right_tv);
        AppCompatTextView usRightTv = rootView.findViewById(R.id.us_right_tv);

        // With a dynamic session the HK label is chosen in priority order: full SS, mobile SS,
        // real time (only when the user count is above zero, and then with the count shown),
        // otherwise delayed. The US label is SS, real time or delayed. Without a dynamic session
        // both labels read delayed.
        if (AppUtils.isDynamicSession) {
            if (ConfigurationUtils.isHkQuoteTypeFullSs()) hkRightTv.setText(AuxiliaryUtil.getString(R.string.com_talrotia_ss));
            else if (ConfigurationUtils.isHkQuoteTypeMobileSs()) hkRightTv.setText(AuxiliaryUtil.getString(R.string.com_talrotia_ss_mobile));
            else if (ConfigurationUtils.isHkQuoteTypeRT() && AppUtils.getUserCountAsInt() > 0) hkRightTv.setText(AuxiliaryUtil.getString(R.string.com_talrotia_realtime_with_count, AppUtils.getUserCount()));
            else hkRightTv.setText(AuxiliaryUtil.getString(R.string.com_talrotia_delay));

            if (ConfigurationUtils.isUSQuoteTypeSs()) usRightTv.setText(AuxiliaryUtil.getString(R.string.com_talrotia_ss));
            else if (ConfigurationUtils.isUSQuoteTypeRT()) usRightTv.setText(AuxiliaryUtil.getString(R.string.com_talrotia_realtime));
            else usRightTv.setText(AuxiliaryUtil.getString(R.string.com_talrotia_delay));

            // When not logged in to quotes, the unknown-rights text is added in brackets. Only the
            // text between the brackets is coloured: for a 5-character label and a 7-character
            // note, the span covers characters 6 to 13 and leaves out both brackets.
            if (!LoginSessionManager.quoteLoggedIn) {
                String unknownText = AuxiliaryUtil.getString(R.string.com_talrotia_unknow_right);
                try {
                    Spannable hkSpannable = new SpannableString(hkRightTv.getText().toString() + "(" + unknownText + ")");
                    hkSpannable.setSpan(new ForegroundColorSpan(AppUtils.getColor(R.color.com_talrotia_c_a_share)), hkRightTv.getText().toString().length() + 1, hkRightTv.getText().toString().length() + unknownText.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    hkRightTv.setText(hkSpannable);

                    Spannable usSpannable = new SpannableString(usRightTv.getText().toString() + "(" + unknownText + ")");
                    usSpannable.setSpan(new ForegroundColorSpan(AppUtils.getColor(R.color.com_talrotia_c_a_share)), usRightTv.getText().toString().length() + 1, usRightTv.getText().toString().length() + unknownText.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    hkRightTv.setText(hkSpannable);
                    usRightTv.setText(usSpannable);
                } catch (Exception e) {
                    // If building the spans throws, the same bracketed text is set without colour.
                    hkRightTv.setText(hkRightTv.getText().toString() + "(" + unknownText + ")");
                    usRightTv.setText(usRightTv.getText().toString() + "(" + unknownText + ")");
                }
            }
        } else {
            hkRightTv.setText(AuxiliaryUtil.getString(R.string.com_talrotia_delay));
            usRightTv.setText(AuxiliaryUtil.getString(R.string.com_talrotia_delay));
        }
        initDebugPanel(rootView);
    }

    /**
     * Logic: Debugging & Versioning
     */
    private void initDebugPanel(View v) {
        debugPanel = v.findViewById(R.id.center_debug);
        TextView debugTokenText = v.findViewById(R.id.center_debug_token);
        View debugClose = v.findViewById(R.id.center_debug_close);

        debugClose.setOnClickListener(this::hideDebugPanel);
        // SettingHelper.isDebugging lives outside this fragment, so once the panel has been opened
        // it is shown again each time this screen is rebuilt, until its close button is pressed.
        if (SettingHelper.isDebugging) debugPanel.setVisibility(View.VISIBLE);

        String token = NotificationUtils.getRegId();
        // The panel shows the FCM id and the registration token. The copy button takes this whole
        // text, not just the token.
        debugTokenText.setText("PID: " + NotificationUtils.getFcmId() + "\nToken: " + token);

        v.findViewById(R.id.center_debug_copy).setOnClickListener(copyButton -> copyToken(debugTokenText, token, copyButton));
        versionText.setOnClickListener(this::onVersionClick);
    }

    private void hideDebugPanel(View v) {
        // Clears the shared flag as well as hiding the panel, so it stays hidden when the screen
        // is rebuilt.
        SettingHelper.isDebugging = false;
        debugPanel.setVisibility(View.GONE);
    }

    private void copyToken(TextView debugTokenText, String token, View copyButton) {
        try {
            ClipboardManager cb = (ClipboardManager) requireActivity().getSystemService(Context.CLIPBOARD_SERVICE);
            cb.setPrimaryClip(ClipData.newPlainText("token", debugTokenText.getText()));
            String msg = "Token Copied";
            // The clipboard still receives the panel text. Only the toast message changes when the
            // token is null or empty.
            if (token == null || token.equals("")) msg = "Token is null or empty!";
            Toast.makeText(requireContext(), msg, Toast.LENGTH_LONG).show();
        } catch (Exception ignored) {}
    }

    // Eleven quick taps on the version text (each within a second) open the debug panel
    private void onVersionTapped() {
        // Each tap is compared with the one before. A gap over 1000 ms resets the count to 0, so
        // the first tap always starts from zero. Each quick tap after it adds one, and the panel
        // opens on the tap that finds the count already at 10, which is the twelfth tap in an
        // unbroken run. The count then starts over from zero.
        previousTapTime = lastTapTime;
        lastTapTime = System.currentTimeMillis();
        if (lastTapTime - previousTapTime > 1000) {
            tapCount = 0;
        } else {
            if (tapCount == 10) {
                tapCount = 0;
                SettingHelper.isDebugging = true;
                debugPanel.setVisibility(View.VISIBLE);
            } else {
                tapCount++;
            }
        }
    }

    @Override
    public boolean onBackPressed() {
        // The notice check comes first: it reopens a fresh notice page and clears the flag,
        // staying in option mode. Otherwise an open sub-page is closed. Returning false only at
        // the top level lets the host handle the back press.
        if (noticeEditing) {
            turnToOption(4);
            noticeEditing = false;
            return true;
        } else if (inOption) {
            closeOption();
            return true;
        }
        return false;
    }

    private String getVersionText(Context context) {
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // Two spaces separate the localised label from the versionName in the manifest.
            return AuxiliaryUtil.getString(R.string.version) + "  " + pInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
            // The stack trace is printed and null is returned, so a lookup failure never stops the
            // screen from being built.
            return null;
        }
    }

    private void onVersionClick(View v) {
        onVersionTapped();
    }

    private void onDisclaimerClick(View view) {
        // Index 7 opens the disclaimer page. This entry is wired here rather than among the
        // category listeners in initViews.
        turnToOption(7);
    }

    /**
     * This screen has no server data to refresh, so both refresh hooks are left empty.
     */
    @Override
    public void _refresh(List<RefreshItem> groups) {

    }

    @Override
    public void _refreshUI(Message msg) {

    }
}
