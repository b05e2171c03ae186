/*
 * Shows a settings screen of notification toggles, where each row mirrors a flag held in
 * SettingHelper and tapping the row routes through statusChange. onCreateView inflates the layout
 * and runs initViews, which looks up the rows and wires their clicks either to statusChange or to
 * a sub-screen, and greys out the two date rows when dividend notices are off. onResume then
 * re-syncs most checkboxes from SettingHelper, and the master enable_notice flag gates them. The
 * market, IPO and news toggles write SettingHelper at once. The date and watchlist-news toggles
 * call NotificationUtils register or unregister with the push registration id and a code string,
 * store the flag only in the success callback, and roll the checkbox back on failure. The setting
 * method swaps sub-screens into the sub_content frame, showMainList removes them, and
 * onBackPressed uses both.
 */
package com.talrotia.mq.setting;

import android.os.Bundle;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.fragment.app.Fragment;

import com.talrotia.centaline.android.R;
import com.talrotia.library.android.interfaces.GCMRegistOrUnRegistInterface;
import com.talrotia.library.android.util.AppUiHelper;
import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.android.util.ConfigurationUtils;
import com.talrotia.library.component.TalrotiaCustomToast;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.external.utils.SettingLibHelper;
import com.talrotia.library.mq.basefragments.RefreshContentFragment;
import com.talrotia.library.mq.notification.NotificationUtils;

public class NoticeSettingFragment extends RefreshContentFragment {
    private View rootView;
    private ScrollView settingMainScroll;
    private FrameLayout subContentFrame;
    /**
     * Holds the sub-screen most recently passed to setting from the click handlers; showMainList
     * removes this instance, so it has to be assigned before the main list is restored.
     */
    private RefreshContentFragment currentSubFragment;

    /**
     * Several of these views are kept as fields, but in the shown code they are only used inside
     * initViews.
     */
    private View editCodeView, watchlistTitleView, watchlistNewsLayout, accmsgTitleView, accmsgLayout, promsgTitleView, promsgLayout;
    private LinearLayout exdateLayout, paydateLayout;
    private CheckBox mktCheckBox, ipoCheckBox, newsCheckBox, dividendCheckBox,
            exdateCheckBox, paydateCheckBox, wthNewsCheckBox, accmsgCheckBox, promsgCheckBox;

    /**
     * Codes passed as the status argument of statusChange to pick its switch branch. Because they
     * are final with constant initializers, they count as constant expressions and can be used as
     * case labels.
     */
    private final int mktStatus = 0;
    private final int ipoStatus = 1;
    private final int newsStatus = 2;
    private final int dividendStatus = 3;
    private final int exdateStatus = 4;
    private final int paydateStatus = 5;
    private final int wthNewsStatus = 6;
    private final int accmsgStatus = 7;
    private final int promsgStatus = 8;

    /**
     * True when no watchlist news register or unregister request is in progress.
     */
    private boolean watchlistNewsPending = true;

    /**
     * Init the views of the fragment and their click listeners.
     */
    private void initViews() {
        // The main scroll and the sub-content frame are always switched in opposite directions,
        // and onBackPressed reads the scroll's GONE state to tell whether a sub-screen is open.
        settingMainScroll = (ScrollView) rootView.findViewById(R.id.setting_notice_main_ll);
        subContentFrame = (FrameLayout) rootView.findViewById(R.id.sub_content);
        LinearLayout moreNoticeLayout = (LinearLayout) rootView.findViewById(R.id.more_notice_layout);
        View mktLayout = rootView.findViewById(R.id.mkt_layout);
        View ipoLayout = rootView.findViewById(R.id.ipo_layout);
        View newsLayout = rootView.findViewById(R.id.news_layout);
        View wthNewsLayout = rootView.findViewById(R.id.watchlist_news_layout);
        View accmsgLayout = rootView.findViewById(R.id.accmsg_layout);
        View promsgLayout = rootView.findViewById(R.id.promsg_layout);
        LinearLayout dividendLayout = (LinearLayout) rootView.findViewById(R.id.dividend_alerts_layout);

        exdateLayout = (LinearLayout) rootView.findViewById(R.id.exdate_layout);
        paydateLayout = (LinearLayout) rootView.findViewById(R.id.paydate_layout);
        LinearLayout tradeNoticeLayout = (LinearLayout) rootView.findViewById(R.id.trade_notice_layout);
        LinearLayout watchListEditLayout = (LinearLayout) rootView.findViewById(R.id.watchlist_notifications_layout);
        // The trade notice row is hidden together with its divider line, although a click listener
        // is still attached to it further down.
        tradeNoticeLayout.setVisibility(View.GONE);
        rootView.findViewById(R.id.trade_notice_layout_line).setVisibility(View.GONE);

        mktCheckBox = (CheckBox) rootView.findViewById(R.id.mkt_btn);
        ipoCheckBox = (CheckBox) rootView.findViewById(R.id.ipo_btn);
        newsCheckBox = (CheckBox) rootView.findViewById(R.id.news_btn);
        dividendCheckBox = (CheckBox) rootView.findViewById(R.id.dividend_alerts_btn);
        exdateCheckBox = (CheckBox) rootView.findViewById(R.id.exdate_btn);
        paydateCheckBox = (CheckBox) rootView.findViewById(R.id.paydate_btn);
        wthNewsCheckBox = (CheckBox) rootView.findViewById(R.id.wth_news_btn);
        accmsgCheckBox = (CheckBox) rootView.findViewById(R.id.accmsg_btn);
        promsgCheckBox = (CheckBox) rootView.findViewById(R.id.promsg_btn);

        watchlistTitleView = rootView.findViewById(R.id.watchlist_title);
        watchlistNewsLayout = rootView.findViewById(R.id.watchlist_news_layout); //looks same as wthNewsLayout

        accmsgTitleView = rootView.findViewById(R.id.accmsg_title);
        this.accmsgLayout = accmsgLayout;

        promsgTitleView = rootView.findViewById(R.id.promsg_title);
        this.promsgLayout = promsgLayout;

        // Both flags must be true to reveal the watchlist title and news row; otherwise they keep
        // whatever visibility the inflated layout gives them.
        if (AppUtils.isDynamicSession && ConfigurationUtils.isHkQuoteTypeSs()) {
            watchlistTitleView.setVisibility(View.VISIBLE);
            watchlistNewsLayout.setVisibility(View.VISIBLE);
        }

        editCodeView = rootView.findViewById(R.id.edit_code);

        editCodeView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The title goes into a static field on AppUiHelper rather than into the start
                // call, so it is assigned first.
                AppUiHelper.pendingTitle = AppUtils.getString(R.string.com_talrotia_watchlist_news_edit);
                AppUiHelper.startCommonAct(998);
            }

        });

        wthNewsLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The row passes the checkbox's current state as unregOf, so a checked box means
                // "turn it off". For example, if the box is checked, statusChange(wthNewsStatus,
                // true) takes the unregister path.
                statusChange(wthNewsStatus, wthNewsCheckBox.isChecked());
            }

        });
        accmsgLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                statusChange(accmsgStatus, accmsgCheckBox.isChecked());
            }

        });
        promsgLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                statusChange(promsgStatus, promsgCheckBox.isChecked());
            }

        });
        mktLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                statusChange(mktStatus, mktCheckBox.isChecked());
            }

        });

        ipoLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                statusChange(ipoStatus, ipoCheckBox.isChecked());
            }

        });

        newsLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                statusChange(newsStatus, newsCheckBox.isChecked());
            }

        });

        dividendLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                statusChange(dividendStatus, dividendCheckBox.isChecked());
            }

        });
        exdateLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Unlike the other rows, the date rows pass the stored SettingHelper flag instead
                // of the checkbox state. That flag changes only in a successful callback, so a
                // second tap before the reply arrives repeats the same direction.
                statusChange(exdateStatus, SettingHelper.exdate_notice);
            }

        });

        paydateLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                statusChange(paydateStatus, SettingHelper.paydate_notice);
            }

        });
        tradeNoticeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap builds a new fragment instance, and setting replaces whatever already
                // sits in sub_content.
                currentSubFragment = new TradeNoticeFragment();
                setting(currentSubFragment);
            }
        });
        watchListEditLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentSubFragment = new WatchListEditFragment();
                setting(currentSubFragment);
            }
        });
        // The date rows start in the state implied by the stored dividend flag, which is decided
        // here before onResume sets any check marks.
        if (!SettingHelper.dividend_notice) {
            disableDateNotices();
        } else {
            enableDateNotices();
        }

    }


    private void showMainList() {
        // The removal is committed through a transaction, and the visibility flip afterwards makes
        // onBackPressed see the main list again on the next back press.
        getChildFragmentManager().beginTransaction().remove(currentSubFragment).commit();
        settingMainScroll.setVisibility(View.VISIBLE);
        subContentFrame.setVisibility(View.GONE);
    }

    //XXX 不开放“除息/除净”提醒开关
    private void disableDateNotices() {
        // Making the rows non-clickable stops taps from reaching the listeners set in initViews.
        // The solid light-grey ARGB background marks them as off, and INVISIBLE hides the
        // checkboxes while keeping their space in the layout.
        exdateLayout.setClickable(false);
        paydateLayout.setClickable(false);
        exdateLayout.setBackgroundColor(0xfff0f0f0);
        paydateLayout.setBackgroundColor(0xfff0f0f0);
        exdateCheckBox.setVisibility(View.INVISIBLE);
        paydateCheckBox.setVisibility(View.INVISIBLE);
    }

    private void enableDateNotices() {
        exdateLayout.setClickable(true);
        paydateLayout.setClickable(true);
        // Clearing the background drops the grey set by disableDateNotices. Each checkbox is then
        // made visible only when its stored flag is on, so visibility here reflects the stored
        // state.
        AuxiliaryUtil.setBackgroundDrawable(exdateLayout, null);
        AuxiliaryUtil.setBackgroundDrawable(paydateLayout, null);
        if (SettingHelper.exdate_notice)
            exdateCheckBox.setVisibility(View.VISIBLE);
        else
            exdateCheckBox.setVisibility(View.INVISIBLE);
        if (SettingHelper.paydate_notice)
            paydateCheckBox.setVisibility(View.VISIBLE);
        else
            paydateCheckBox.setVisibility(View.INVISIBLE);
    }

    @Override
    public void _refreshUI(Message msg) {
        // Only message code 0 is handled, and it shows the save-failed text; any other code is
        // ignored.
        switch (msg.what) {
            case 0:
                AppUiHelper.showMessage(AuxiliaryUtil.getString(R.string.com_talrotia_save_failed), false);
                break;
        }
    }

    @Override
    public boolean onBackPressed() {
        //if sub setting view shows, hide it
        if (settingMainScroll.getVisibility() == View.GONE) {
            showMainList();
            return true;
        }
        //otherwise trigger the back icon of the setting main page
        SettingMainFragment.getInstance().backIcon.performClick();
        // Both paths return true, so the back press is always consumed here and never passed on.
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null parent means the layout_ attributes of the root element are not
        // resolved against any container.
        rootView = inflater.inflate(R.layout.com_talrotia_setting_notice, null);
        // initViews reads every view through rootView, so it must run after the inflate above.
        initViews();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Each box is checked only when the master enable_notice flag and its own flag are both
        // on, and the two date boxes also need dividend_notice. For example, enable true, dividend
        // false and exdate true leaves the exdate box unchecked. This runs on every resume, so
        // returning from a sub-screen re-reads the stored flags.
        mktCheckBox.setChecked(SettingHelper.enable_notice && SettingHelper.mkt_notice);
        ipoCheckBox.setChecked(SettingHelper.enable_notice && SettingHelper.ipo_notice);
        newsCheckBox.setChecked(SettingHelper.enable_notice && SettingHelper.news_notice);
        dividendCheckBox.setChecked(SettingHelper.enable_notice && SettingHelper.dividend_notice);
        exdateCheckBox.setChecked(SettingHelper.enable_notice && SettingHelper.dividend_notice && SettingHelper.exdate_notice);
        paydateCheckBox.setChecked(SettingHelper.enable_notice && SettingHelper.dividend_notice && SettingHelper.paydate_notice);
        wthNewsCheckBox.setChecked(SettingHelper.enable_notice && SettingHelper.watchListnews_notice);
    }


    @Override
    public void sendRequest(boolean isLoadingShow) {
    }

    public void setting(Fragment fragment) {
        // The sub-screen is added under the tag "CURRENT", replacing any previous one. The frame
        // is then shown over the hidden main list, and the flag is set on the SettingMainFragment
        // singleton.
        getChildFragmentManager().beginTransaction().replace(R.id.sub_content, fragment, "CURRENT").commit();
        settingMainScroll.setVisibility(View.GONE);
        subContentFrame.setVisibility(View.VISIBLE);
        SettingMainFragment.getInstance().noticeEditing = true;
    }

    /**
     * To change the different notifications status such as Market Alerts, IPO Alerts, News Alerts...
     *
     * @param status:  any one of predefined final integer to decide which notification status should change
     * @param unregOf: If true should unregister the notification so that the device will not receive anymore ad push;
     *                 If false should register the notification, the device can receive ad push.
     */
    public void statusChange(int status, boolean unregOf) {
        // Market Alerts, IPO Alerts, News Alerts can be changed only when Notifications state is on.
        if (SettingHelper.enable_notice) {
            // Each branch first sets its checkbox to the requested state, !unregOf, so the screen
            // changes before any stored flag does. When enable_notice is off, nothing here runs
            // and only a toast is shown.
            switch (status) {
                case mktStatus:
                    mktCheckBox.setChecked(!unregOf);
                    // The stored flag is read back from the checkbox just set, so market, IPO and
                    // news notices are saved synchronously with no network call.
                    SettingHelper.changeMktNoticeFromSetting(mktCheckBox.isChecked());
                    break;
                case ipoStatus:
                    ipoCheckBox.setChecked(!unregOf);
                    SettingHelper.changeIpoNoticeFromSetting(ipoCheckBox.isChecked());
                    break;
                case newsStatus:
                    newsCheckBox.setChecked(!unregOf);
                    SettingHelper.changeNewsNoticeFromSetting(newsCheckBox.isChecked());
                    break;
                case dividendStatus:
                    // The dividend toggle cascades to the two date notices through recursive
                    // statusChange calls, each sent only when its stored flag differs from the
                    // target. For example, turning dividend on with exdate false and paydate true
                    // sends a register request for exdate only.
                    dividendCheckBox.setChecked(!unregOf);
                    // close "除息/除净" bar when dividendCheckBox is unchecked
                    if (unregOf) {
                        SettingHelper.changeDividendNotice(false);
                        // disableDateNotices runs before the recursive calls, so their own
                        // INVISIBLE settings simply repeat what it already did.
                        disableDateNotices();
                        // unregister the SettingHelper.exdate_notice.
                        if (SettingHelper.exdate_notice) {
                            statusChange(exdateStatus, true);
                        }
                        // unregister the SettingHelper.paydate_notice.
                        if (SettingHelper.paydate_notice) {
                            statusChange(paydateStatus, true);
                        }
                    }
                    // open "除息/除净" bar when dividendCheckBox is checked
                    else {
                        SettingHelper.changeDividendNotice(true);
                        enableDateNotices();
                        // register the SettingHelper.exdate_notice.
                        if (!SettingHelper.exdate_notice) {
                            statusChange(exdateStatus, false);
                        }
                        // register the SettingHelper.paydate_notice.
                        if (!SettingHelper.paydate_notice) {
                            statusChange(paydateStatus, false);
                        }
                    }
                    break;
                case exdateStatus:
                    // The checkbox and its visibility are changed before the request goes out.
                    // SettingHelper.changeExdateNotice runs only on success, and a failure
                    // restores both the check mark and the visibility.
                    exdateCheckBox.setChecked(!unregOf);
                    // unregister the "除净".
                    if (unregOf) {
                        exdateCheckBox.setVisibility(View.INVISIBLE);
                        // Unregister receives the language from SettingLibHelper in addition to
                        // the id and code, while the matching register call further down takes
                        // only the id and code.
                        NotificationUtils.unregister(new GCMRegistOrUnRegistInterface() {

                            @Override
                            public void registOrUnRegistResult(boolean isSuccess) {
                                if (isSuccess) {

                                    // The messages and the stored flag are set inside the
                                    // callback, so they only reflect the result once the request
                                    // has completed.
                                    AppUiHelper.showMessage("注销除净成功", false);
                                    SettingHelper.changeExdateNotice(false);
                                } else {
                                    AppUiHelper.showMessage("注销除净失败", false);
                                    exdateCheckBox.setChecked(true);
                                    exdateCheckBox.setVisibility(View.VISIBLE);
                                }
                            }
                        }, NotificationUtils.getRegId(), SettingLibHelper.getLang(), "103");
                    }
                    // register the "除净".
                    else {
                        exdateCheckBox.setVisibility(View.VISIBLE);
                        NotificationUtils.register(new GCMRegistOrUnRegistInterface() {
                            @Override
                            public void registOrUnRegistResult(boolean isSuccess) {
                                if (isSuccess) {
                                    AppUiHelper.showMessage("注册除净成功", false);
                                    SettingHelper.changeExdateNotice(true);
                                } else {
                                    AppUiHelper.showMessage("注册除净失败", false);
                                    exdateCheckBox.setChecked(false);
                                    exdateCheckBox.setVisibility(View.INVISIBLE);
                                }
                            }
                        }, NotificationUtils.getRegId(), "103");
                    }
                    break;
                case paydateStatus:
                    // Follows the same optimistic pattern as the exdate branch, using the code
                    // string "104" in both its register and unregister calls.
                    paydateCheckBox.setChecked(!unregOf);
                    // unregister the "派息".
                    if (unregOf) {
                        paydateCheckBox.setVisibility(View.INVISIBLE);
                        NotificationUtils.unregister(new GCMRegistOrUnRegistInterface() {
                            @Override
                            public void registOrUnRegistResult(boolean isSuccess) {
                                if (isSuccess) {
                                    // On success the stored paydate flag is written, and that flag
                                    // is what the paydate row passes on its next tap.
                                    AppUiHelper.showMessage("注销派送成功", false);
                                    SettingHelper.changePaydateNotice(false);
                                } else {
                                    AppUiHelper.showMessage("注销派送失败", false);
                                    paydateCheckBox.setChecked(true);
                                    paydateCheckBox.setVisibility(View.VISIBLE);
                                }
                            }
                        }, NotificationUtils.getRegId(), SettingLibHelper.getLang(), "104");
                    }
                    // register the "派息".
                    else {
                        paydateCheckBox.setVisibility(View.VISIBLE);
                        NotificationUtils.register(new GCMRegistOrUnRegistInterface() {
                            @Override
                            public void registOrUnRegistResult(boolean isSuccess) {
                                if (isSuccess) {
                                    AppUiHelper.showMessage("注册派送成功", false);
                                    SettingHelper.changePaydateNotice(true);
                                } else {
                                    AppUiHelper.showMessage("注册派送失败", false);
                                    paydateCheckBox.setChecked(false);
                                    paydateCheckBox.setVisibility(View.INVISIBLE);
                                }
                            }
                        }, NotificationUtils.getRegId(), "104");
                    }
                    break;
                case wthNewsStatus:
                    // The flag is false while a watchlist-news request is outstanding, so further
                    // taps return silently until a callback arrives. Both callbacks set it back to
                    // true before anything else, so a failed request does not block later taps.
                    if (!watchlistNewsPending)
                        return;
                    watchlistNewsPending = false;
                    wthNewsCheckBox.setChecked(!unregOf);
                    if (unregOf) {
                        NotificationUtils.unregister(new GCMRegistOrUnRegistInterface() {
                            @Override
                            public void registOrUnRegistResult(boolean isSuccess) {
                                watchlistNewsPending = true;
                                if (isSuccess) {
                                    AppUiHelper.showMessage("注销成功", false);
                                    SettingHelper.changeWatchListNewsNotice(false);
                                } else {
                                    AppUiHelper.showMessage("注销失败", false);
                                    wthNewsCheckBox.setChecked(true);
                                    wthNewsCheckBox.setVisibility(View.VISIBLE);
                                }
                            }
                        }, NotificationUtils.getRegId(), SettingLibHelper.getLang(), "109");
                    } else {
                        // Unlike the unregister path, the checkbox is made visible before the
                        // request; on failure only the check mark is cleared.
                        wthNewsCheckBox.setVisibility(View.VISIBLE);
                        NotificationUtils.register(new GCMRegistOrUnRegistInterface() {
                            @Override
                            public void registOrUnRegistResult(boolean isSuccess) {
                                watchlistNewsPending = true;
                                if (isSuccess) {
                                    AppUiHelper.showMessage("注册成功", false);
                                    SettingHelper.changeWatchListNewsNotice(true);
                                } else {
                                    AppUiHelper.showMessage("注册失败", false);
                                    wthNewsCheckBox.setChecked(false);
                                }
                            }
                        }, NotificationUtils.getRegId(), "109");
                    }
                    break;
                // The account and promotion message rows only flip their checkbox; nothing is
                // stored or sent, and onResume does not set these two boxes.
                case accmsgStatus:
                    accmsgCheckBox.setChecked(!unregOf);
                    break;
                case promsgStatus:
                    promsgCheckBox.setChecked(!unregOf);
                    break;
            }
        } else
            new TalrotiaCustomToast(AppUtils.mainActivity).setText(AuxiliaryUtil.getString(R.string.com_talrotia_setting_notice_disenable_tip)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 16).show();

    }
}
