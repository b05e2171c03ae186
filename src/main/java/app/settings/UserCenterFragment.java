/*
 * Builds the user-center screen, which has a main list of entries and an option area that shows
 * one child fragment at a time. onCreateView stores the inflater and the activity animation pair,
 * then calls initCenterItems, which resizes the icons, fills in the labels and attaches the click
 * listeners. The data usage, voice, statement and timeout entries go through turnToOption, which
 * hides the main list, places a new child fragment in option_content and sets inOption. The back
 * arrow and onBackPressed both read inOption and return to the list through showMainContent. The
 * guide entry opens a full-height dialog with a five-page ViewPager, whose page bitmaps are
 * decoded when a page is instantiated and recycled when it is destroyed.
 */
package app.settings;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.login.LoginDialogHelper;
import app.model.RefreshItem;

import com.talrotia.android.iq.util.VersionChecker;
import com.talrotia.centaline.android.R;
import com.talrotia.library.android.util.AppUiHelper;
import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.android.util.ConfigurationUtils;
import com.talrotia.library.android.util.LoginSessionManager;
import com.talrotia.library.components.CircleIndicator;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.external.utils.MainHelper;
import com.talrotia.library.mq.basefragments.BaseFragment;
import com.talrotia.library.mq.notification.NotificationUtils;
import com.talrotia.mq.setting.SettingActivity;
import com.talrotia.mq.setting.SettingHelper;

import java.util.ArrayList;
import java.util.List;

public class UserCenterFragment extends BaseFragment {

    /**
     * These two views are switched in opposition: showMainContent shows mainContent and hides
     * optionContent, and turnToOption does the reverse.
     */
    private View mainContent, optionContent;
    /**
     * The child fragment last placed in option_content by turnToOption; showMainContent removes
     * this same instance.
     */
    private Fragment optionFragment;
    private TransTextView titleText;
    private TransTextView versionText;

    /**
     * Codes passed to turnToOption. Each code selects a title string and a child fragment class in
     * its switch. The codes are final with constant initializers, so they are valid case labels.
     */
    private final int optionDataUsage = 1;
    private final int optionVoice = 2;
    private final int optionStatement = 3;
    private final int optionUpdateType = 4;
    private final int optionTimeout = 5;

    /**
     * True while a child option fragment is shown. The back arrow and onBackPressed use it to
     * choose between going back to the main list and leaving.
     */
    private boolean inOption;

    /**
     * Saved in onCreateView. showUserGuide inflates its layouts with it, so the guide can open
     * only after the view has been created.
     */
    private LayoutInflater inflater;
    private ViewPager viewPager;
    private Dialog guideDialog;
    private Button lastCloseButton;
    private LinearLayout guideLinear;

    /**
     * Index of the page the guide pager shows. The Next button asks for currentGuidePage + 1, so
     * onPageSelected keeps this value in step with the pager.
     */
    private int currentGuidePage;
    /**
     * The five inflated page views and their image views are built the first time the guide opens
     * and reused afterwards. Index i in both lists belongs to the same page.
     */
    private List<View> pageViews;
    private List<ImageView> pageImages;
    /**
     * Enter and exit animation resources from SettingHelper. They are applied as activityAnim[0]
     * and activityAnim[1] when switching to SettingActivity.
     */
    private int[] activityAnim;

    /**
     * Dismissed in configChangeByThemeSavaData when it is set.
     */
    androidx.appcompat.app.AlertDialog themeDialog;

    @SuppressLint("InflateParams")
    private void showUserGuide() {
        // The page lists are created only once. Later calls reuse the same five views, which is
        // why instantiateItem detaches a view from its earlier parent.
        if (this.pageViews == null) {
            this.pageViews = new ArrayList<>();
            this.pageImages = new ArrayList<>();

            for (int i = 0; i < 5; i++) {
                View detailView = inflater.inflate(R.layout.com_talrotia_setting_userguide_detail, null);
                ImageView guideImg = detailView.findViewById(R.id.img_guide);
                this.pageImages.add(guideImg);
                this.pageViews.add(detailView);
            }
        }

        // A new container layout and pager are inflated on every call, while guideDialog is
        // created once and only receives this new content.
        View guideView = inflater.inflate(R.layout.com_talrotia_setting_userguide, null);

        viewPager = guideView.findViewById(R.id.userGuideViewpager);
        // Reset because the new pager starts on its first page.
        currentGuidePage = 0;

        Button nextBtn = guideView.findViewById(R.id.next);
        Button closeBtn = guideView.findViewById(R.id.close);
        lastCloseButton = guideView.findViewById(R.id.thelastone_close);
        guideLinear = guideView.findViewById(R.id.guide_linear);
        // Gives the guide_linear row a height value of 60 through AuxiliaryUtil.reSizeView, with
        // width filling the parent.
        AuxiliaryUtil.reSizeView(guideLinear, ViewGroup.LayoutParams.MATCH_PARENT, 60);

        nextBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Moves one page past the tracked index. For example, from page 2 it selects page
                // 3, and onPageSelected then stores 3.
                viewPager.setCurrentItem(currentGuidePage + 1);
            }
        });
        closeBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Both close buttons dismiss only a showing dialog and reset the page index, so
                // the next opening starts from the first page.
                if (guideDialog.isShowing()) {
                    guideDialog.dismiss();
                    currentGuidePage = 0;
                }
            }
        });
        lastCloseButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (guideDialog.isShowing()) {
                    guideDialog.dismiss();
                    currentGuidePage = 0;
                }
            }
        });
        PagerAdapter guidePagerAdapter = new PagerAdapter() {
            // One drawable id per page, indexed by pager position. It holds five entries to match
            // the five cached page views used by instantiateItem.
            private int[] resId = new int[]{
                    R.drawable.com_talrotia_welcome,
                    R.drawable.com_talrotia_welcome,
                    R.drawable.com_talrotia_welcome,
                    R.drawable.com_talrotia_welcome,
                    R.drawable.com_talrotia_welcome,
            };
            // Decode options shared by all pages. loadImage sets RGB_565, which stores two bytes
            // per pixel instead of the four used by ARGB_8888.
            BitmapFactory.Options opts = new BitmapFactory.Options();

            void loadImage(ImageView img, int resId) {
                opts.inPreferredConfig = Bitmap.Config.RGB_565;
                img.setImageBitmap(BitmapFactory.decodeResource(AuxiliaryUtil.getGlobalResources(), resId, opts));
            }

            @Override
            public void destroyItem(ViewGroup container, int position,
                                    Object object) {
                // Frees the page bitmap's pixel memory when the pager drops a page, and
                // instantiateItem decodes it again if the page returns. The isRecycled check keeps
                // a bitmap from being recycled twice.
                BitmapDrawable imgDrawable = (BitmapDrawable) pageImages.get(position).getDrawable();
                if (imgDrawable != null) {
                    Bitmap bm = imgDrawable.getBitmap();
                    if (bm != null && !bm.isRecycled()) {
                        bm.recycle();
                    }
                }
                container.removeView(pageViews.get(position));
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // The cached view itself is returned as the page key, which lets isViewFromObject
                // compare by identity.
                View pageView = pageViews.get(position);

                // A cached view can still be attached to a pager from an earlier opening. Adding a
                // view that already has a parent throws IllegalStateException, so it is removed
                // from that parent first.
                ViewParent pageViewParent = pageView.getParent();
                if (pageViewParent != null && pageViewParent instanceof ViewGroup) {
                    ((ViewGroup) pageViewParent).removeView(pageView);
                }
                container.addView(pageViews.get(position));
                // Decoding happens here, not when the lists are built, so only the pages the pager
                // currently keeps hold bitmaps.
                loadImage(pageImages.get(position), resId[position]);

                return pageViews.get(position);
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public int getCount() {
                // Equals the size of the cached page list, which is five.
                return pageViews.size();
            }

            @Override
            public int getItemPosition(Object object) {
                // The PagerAdapter default is POSITION_UNCHANGED, so existing pages keep their
                // positions after notifyDataSetChanged.
                return super.getItemPosition(object);
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return "title";
            }
        };
        viewPager.setAdapter(guidePagerAdapter);

        CircleIndicator mIndicator = guideView.findViewById(R.id.indicator);
        // Gives the page indicator a height value of 40 and binds it to the pager so it follows
        // page changes.
        AuxiliaryUtil.reSizeView(mIndicator, ViewGroup.LayoutParams.MATCH_PARENT, 40);
        mIndicator.setViewPager(viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                currentGuidePage = position;
                // Position 4 is the last of the five pages, where the final close button is shown
                // and the guide_linear row is hidden. Every other position reverses this.
                if (position == 4) {
                    lastCloseButton.setVisibility(View.VISIBLE);
                    guideLinear.setVisibility(View.GONE);
                } else {
                    lastCloseButton.setVisibility(View.GONE);
                    guideLinear.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // The dialog is built once per fragment instance. Later calls only replace its content
        // view with the newly inflated layout.
        if (guideDialog == null)
            guideDialog = new Dialog(AuxiliaryUtil.getCurActivity(), R.style.MyDialog);
        guideDialog.setContentView(guideView);
        Window win = guideDialog.getWindow();
        if (win != null) {
            WindowManager.LayoutParams lp = win.getAttributes();
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            // The window width fills its parent, and the height is set to the app screen height
            // reported by AuxiliaryUtil.
            lp.height = AuxiliaryUtil.getAppScreenHeight();
            win.setAttributes(lp);
        }
        // Shows the dialog only if it is not already visible, so a second tap while it is open
        // only refreshes its content.
        if (!guideDialog.isShowing())
            guideDialog.show();
    }

    /**
     * Looks up the views of the inflated root, sizes the icons, fills in the texts and attaches
     * every listener. Login state from MainHelper is read again at each branch that depends on it.
     */
    private void initCenterItems(View ret) {
        mainContent = ret.findViewById(R.id.main_content);
        optionContent = ret.findViewById(R.id.option_content);
        titleText = ret.findViewById(R.id.title_top);
        ImageView titleBackImage = ret.findViewById(R.id.center_back);
        int titleSize = AuxiliaryUtil.titleIconSize;
        AuxiliaryUtil.reSizeView(titleBackImage, titleSize, titleSize);

        LinearLayout accountLy = ret.findViewById(R.id.account_ll);
        ImageView accountImg = ret.findViewById(R.id.center_user_icon);
        TransTextView accountTv = ret.findViewById(R.id.center_login_title);
        TransTextView loginOutTv = ret.findViewById(R.id.center_login_out);
        int accountSize = AuxiliaryUtil.loginIconSize;
        AuxiliaryUtil.reSizeView(accountImg, accountSize, accountSize);
        // The account icon background follows login state: the af drawable when logged in, the bf
        // drawable otherwise.
        if (MainHelper.isLoginOn()) {
            AuxiliaryUtil.setBackgroundDrawable(accountImg, AuxiliaryUtil.getDrawable(R.drawable.com_talrotia_nav_account_af));
        } else {
            AuxiliaryUtil.setBackgroundDrawable(accountImg, AuxiliaryUtil.getDrawable(R.drawable.com_talrotia_nav_account_bf));
        }

        LinearLayout newsLayout = ret.findViewById(R.id.center_news_layout);
        LinearLayout alertLayout = ret.findViewById(R.id.center_alert_layout);
        LinearLayout authenticationwebLayout = ret.findViewById(R.id.center_authenticationweb_layout);
        LinearLayout settingLayout = ret.findViewById(R.id.center_setting_layout);
        LinearLayout timeoutLayout = ret.findViewById(R.id.center_timeout_layout);
        LinearLayout userGuideLayout = ret.findViewById(R.id.center_guide_layout);
        LinearLayout centerVoiceLayout = ret.findViewById(R.id.center_voice_layout);
        LinearLayout centerUpdateTypeLayout = ret.findViewById(R.id.center_update_type_layout);
        LinearLayout dataUsageLayout = ret.findViewById(R.id.center_data_usage_layout);
        LinearLayout statementLayout = ret.findViewById(R.id.center_statement_layout);
        versionText = ret.findViewById(R.id.center_version);
        ImageView newsImg = ret.findViewById(R.id.center_notify_news);
        ImageView alertImg = ret.findViewById(R.id.center_notify_alert);
        View newsTv = ret.findViewById(R.id.news_ly);
        View alertTv = ret.findViewById(R.id.alert_ly);
        ImageView settingImg = ret.findViewById(R.id.center_setting_iv);
        ImageView authenticationwebImg = ret.findViewById(R.id.center_authenticationweb_iv);
        ImageView timeoutImg = ret.findViewById(R.id.center_timeout_iv);
        ImageView userGuideImg = ret.findViewById(R.id.center_guide_iv);
        ImageView centerVoiceImg = ret.findViewById(R.id.center_voice_iv);
        ImageView centerUpdateTypeImg = ret.findViewById(R.id.center_update_type_iv);
        ImageView dataUsageImg = ret.findViewById(R.id.center_data_usage_iv);
        ImageView statementImg = ret.findViewById(R.id.center_statement_iv);
        // A single integer resource gives both the width and the height of all ten row icons
        // below.
        final int items_icon = AuxiliaryUtil.getGlobalResources().getInteger(R.integer.com_talrotia_acc_section_item_icon);
        AuxiliaryUtil.reSizeView(newsImg,
                items_icon,
                items_icon);
        AuxiliaryUtil.reSizeView(alertImg,
                items_icon,
                items_icon);
        AuxiliaryUtil.reSizeView(authenticationwebImg,
                items_icon,
                items_icon);
        AuxiliaryUtil.reSizeView(settingImg,
                items_icon,
                items_icon);
        AuxiliaryUtil.reSizeView(timeoutImg,
                items_icon,
                items_icon);
        AuxiliaryUtil.reSizeView(userGuideImg,
                items_icon,
                items_icon);
        AuxiliaryUtil.reSizeView(centerVoiceImg,
                items_icon,
                items_icon);
        AuxiliaryUtil.reSizeView(centerUpdateTypeImg,
                items_icon,
                items_icon);
        AuxiliaryUtil.reSizeView(dataUsageImg,
                items_icon,
                items_icon);
        AuxiliaryUtil.reSizeView(statementImg,
                items_icon,
                items_icon);
        // Shows the stored count under the key GCM_NEWS_NUM on the news row. The news click
        // handler resets the same key.
        NotificationUtils.handleAlertCount(newsTv, "GCM_NEWS_NUM");

        titleBackImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In option mode the arrow returns to the main list. Otherwise, if
                // SettingHelper.enabled is set, the flag is cleared before changeLan is called, so
                // a later tap does not repeat it, and then the hosting activity finishes.
                // getActivity is null once the fragment is detached.
                if (inOption) {
                    showMainContent();
                } else {
                    if (SettingHelper.enabled) {
                        SettingHelper.enabled = false;
                        AppUtils.getMenuChangedCallback().changeLan();
                    }

                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                }
            }
        });

        // When logged out, the whole account row opens the login dialog. When logged in, only the
        // account name opens it, and the login-out label below adds a second way in.
        if (!MainHelper.isLoginOn()) {
            accountLy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LoginDialogHelper.show(AuxiliaryUtil.getCurActivity());
                }
            });
        } else {
            accountTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LoginDialogHelper.show(AuxiliaryUtil.getCurActivity());
                }
            });
        }

        newsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the news counter in memory and saves zero with apply, which writes
                // asynchronously. It then opens the common activity with code 9991 and passes the
                // zero count to updateAlertCount under the same key.
                NotificationUtils.newsNum = 0;
                SettingHelper.getSetupPref().edit().putInt("GCM_NEWS_NUM", NotificationUtils.newsNum).apply();
                AppUiHelper.startCommonAct(9991);

                NotificationUtils.updateAlertCount("GCM_NEWS_NUM", NotificationUtils.newsNum);
            }
        });
        settingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    getActivity().startActivity(new Intent(getActivity(), SettingActivity.class));
                    getActivity().finish();
                    // The transition override is called right after startActivity and finish,
                    // which is when it applies to this switch, using the stored enter and exit
                    // animations.
                    getActivity().overridePendingTransition(activityAnim[0], activityAnim[1]);
                }
            }
        });
        userGuideLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showUserGuide();
            }
        });
        dataUsageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                turnToOption(optionDataUsage);
            }
        });
        centerVoiceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                turnToOption(optionVoice);
            }
        });
        statementLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                turnToOption(optionStatement);
            }
        });

        // The label is the localized version prefix followed by the version name from
        // VersionChecker.
        versionText.setText(AuxiliaryUtil.getString(R.string.com_talrotia_version) + VersionChecker.getVersionName());

        // Only a logged-in user gets the user name, the login-out label, the timeout row and its
        // divider. When logged out, these views keep their layout defaults.
        if (MainHelper.isLoginOn()) {
            accountTv.setText(MainHelper.getUserName());
            loginOutTv.setVisibility(View.VISIBLE);
            loginOutTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LoginDialogHelper.show(AuxiliaryUtil.getCurActivity());
                }
            });
            timeoutLayout.setVisibility(View.VISIBLE);
            timeoutLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    turnToOption(optionTimeout);
                }
            });
            ret.findViewById(R.id.center_timeout_divider).setVisibility(View.VISIBLE);
        }

        View rightFrameLayout = ret.findViewById(R.id.right_frame_layout);
        if (MainHelper.isLoginOn()) {
            // The quote-rights panel appears only when logged in. Otherwise it is set to GONE and
            // takes no space.
            rightFrameLayout.setVisibility(View.VISIBLE);
            final AppCompatTextView hkRTv = (AppCompatTextView) ret.findViewById(R.id.hk_right_tv);
            final AppCompatTextView usRTv = (AppCompatTextView) ret.findViewById(R.id.us_right_tv);
            // HK label: ss when the HK quote type is ss; realtime with the user count when the
            // type is RT and the count is above zero; delay otherwise. For example, RT with a
            // count of 0 falls through to delay.
            if (ConfigurationUtils.isHkQuoteTypeSs()) {
                hkRTv.setText(AuxiliaryUtil.getString(R.string.com_talrotia_ss));
            } else if (ConfigurationUtils.isHkQuoteTypeRT() && AppUtils.getUserCountAsInt() > 0) {
                hkRTv.setText(AuxiliaryUtil.getString(R.string.com_talrotia_realtime_with_count, AppUtils.getUserCount()));
            } else {
                hkRTv.setText(AuxiliaryUtil.getString(R.string.com_talrotia_delay));
            }
            // The US label follows the same order as the HK label but without a user count.
            if (ConfigurationUtils.isUSQuoteTypeSs()) {
                usRTv.setText(AuxiliaryUtil.getString(R.string.com_talrotia_ss));
            } else if (ConfigurationUtils.isUSQuoteTypeRT()) {
                usRTv.setText(AuxiliaryUtil.getString(R.string.com_talrotia_realtime));
            } else {
                usRTv.setText(AuxiliaryUtil.getString(R.string.com_talrotia_delay));
            }

            // Without a quote session the rights are marked as unknown in a highlight colour
            if (!LoginSessionManager.quoteLoggedIn) {
                // The unknown text is appended in brackets to each label.
                String unKnow = AuxiliaryUtil.getString(R.string.com_talrotia_unknow_right);
                try {
                    Spannable spannable;
                    spannable = new SpannableString(hkRTv.getText().toString() + "(" + unKnow + ")");
                    // The colour span starts after the opening bracket and stops before the
                    // closing one. For example, label "Delay" has length 5, and a 3-character
                    // unknown text gives "Delay(xxx)" with the span over [6, 9), which colours
                    // only the xxx.
                    spannable.setSpan(new ForegroundColorSpan(AppUtils.getColor(R.color.com_talrotia_c_a_share)), hkRTv.getText().toString().length() + 1, hkRTv.getText().toString().length() + unKnow.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    hkRTv.setText(spannable);

                    Spannable usSpannable = new SpannableString(usRTv.getText().toString() + "(" + unKnow + ")");
                    usSpannable.setSpan(new ForegroundColorSpan(AppUtils.getColor(R.color.com_talrotia_c_a_share)), usRTv.getText().toString().length() + 1, usRTv.getText().toString().length() + unKnow.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    hkRTv.setText(spannable);
                    usRTv.setText(usSpannable);
                } catch (Exception e) {
                    // If building a span throws any exception, both labels fall back to the same
                    // bracketed text without colour.
                    hkRTv.setText(hkRTv.getText().toString() + "(" + unKnow + ")");
                    usRTv.setText(usRTv.getText().toString() + "(" + unKnow + ")");
                }
            }
        } else {
            rightFrameLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Leaves option mode: restores the settings title, shows the main list, removes the current
     * child fragment and clears the selected refresh target with null.
     */
    private void showMainContent() {
        inOption = false;
        titleText.setText(AuxiliaryUtil.getString(R.string.com_talrotia_setting));
        mainContent.setVisibility(View.VISIBLE);
        optionContent.setVisibility(View.GONE);
        // commitAllowingStateLoss does not throw if the fragment state has already been saved. The
        // removal may then be lost when that state is restored.
        getChildFragmentManager().beginTransaction().remove(optionFragment).commitAllowingStateLoss();
        AppUiHelper.setSelectedRefresh(null);
    }

    /**
     * Enters option mode with a new fragment instance on each call. A code that matches no case
     * leaves the title and optionFragment as they were.
     */
    private void turnToOption(int position) {
        inOption = true;
        switch (position) {
            case optionDataUsage:
                titleText.setText(AuxiliaryUtil.getString(R.string.com_talrotia_center_data_usage));
                optionFragment = new DataUsageFragment();
                break;
            case optionVoice:
                titleText.setText(AuxiliaryUtil.getString(R.string.com_talrotia_center_voice));
                optionFragment = new VoiceInputFragment();
                break;
            case optionStatement:
                titleText.setText(AuxiliaryUtil.getString(R.string.com_talrotia_center_statement));
                optionFragment = new DisclaimerFragment();
                break;
            case optionUpdateType:
                titleText.setText(AuxiliaryUtil.getString(R.string.com_talrotia_center_update_type));
                optionFragment = new UpdateFragment();
                break;
            case optionTimeout:
                titleText.setText(AuxiliaryUtil.getString(R.string.com_talrotia_center_timeout));
                optionFragment = new TimeoutFragment();
                break;
        }

        mainContent.setVisibility(View.GONE);
        optionContent.setVisibility(View.VISIBLE);
        // replace removes whatever fragment option_content holds and adds the new one, so only one
        // option fragment is present at a time.
        getChildFragmentManager().beginTransaction().replace(R.id.option_content, optionFragment).commitAllowingStateLoss();
    }


    /**
     * Refresh items are ignored by this fragment.
     */
    @Override
    public void _refresh(List<RefreshItem> refreshItems) {

    }


    /**
     * Closes the theme dialog, if one is held, when theme data is saved.
     */
    @Override
    public void configChangeByThemeSavaData() {
        if (themeDialog != null) {
            themeDialog.dismiss();
        }
    }

    /**
     * Returns true after consuming the back press by leaving option mode. It returns false from
     * the main list so the caller handles the press.
     */
    @Override
    public boolean onBackPressed() {
        if (inOption) {
            showMainContent();
        } else {
            return false;
        }

        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflater and animation pair are stored before initCenterItems, so the listeners it
        // attaches find them set when tapped.
        this.inflater = inflater;
        View ret = inflater.inflate(R.layout.com_talrotia_personal_base_main, container, false);
        activityAnim = SettingHelper.getActivityAnim(AuxiliaryUtil.getCurActivity());
        initCenterItems(ret);
        return ret;
    }

    /**
     * Messages are ignored; the screen is updated only through its own listeners.
     */
    @Override
    public void _refreshUI(Message msg) {
    }

}
