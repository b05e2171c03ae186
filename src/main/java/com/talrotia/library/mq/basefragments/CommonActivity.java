/*
 * Hosts one screen chosen by an integer type from the launching intent. onCreate reads that type
 * and a pending title, records both in AppUiHelper's shared collections, inflates the layout and
 * calls initView. initView maps the type to a fragment, swaps it into the content container and,
 * for some types, asks AdvertisementHelper whether a banner should load into the ad web view.
 * After initView, onCreate either starts the next queued screen from AppUiHelper.widgetColorIds or
 * shows the user-country dialog. The retry bar is reached through MainHelper's retry interface:
 * retry and retryFinish post visibility changes to it, and its button refreshes the current main
 * fragment.
 */
package com.talrotia.library.mq.basefragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.net.UrlQuerySanitizer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.fragment.app.Fragment;

import com.talrotia.centaline.android.R;
import com.talrotia.centaline.vioo.AdvertisementHelper;
import com.talrotia.centaline.vioo.ViooWebpageUrlConstants.Query.Screen;
import com.talrotia.centaline.vioo.ViooWebpageUrlConstants.Query.Type;
import com.talrotia.library.android.interfaces.RetryInterface;
import com.talrotia.library.android.util.AppUiHelper;
import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.components.MyWebView;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.external.utils.MainHelper;
import com.talrotia.library.mq.bs.openacc.Common.TelsaRaAPI;
import com.talrotia.library.mq.quote.cnapp.IndexQuoteFragment;
import com.talrotia.library.mq.quote.cnapp.QuoteDetailFragment2;
import com.talrotia.library.mq.quote.cnapp.StockQuoteFragment;
import com.talrotia.library.mq.quote.cnapp.StockQuoteFragment2;

import app.log.Logger;
import app.webdialog.PageLoadClient;
import app.debugoptions.DebugFlags;
import app.cbbc.WarrantCbbcBaseFragment;
import app.cbbc.WarrantLevel2Fragment;
import app.broker.BrokerTabFragment;
import app.futures.FutureMainFragment;
import app.telsara.ChannelFragment;
import app.telsara.WebAdActivity;
import app.market2.CapFlowTabFragment;
import app.market2.GainerFragment;
import app.market2.MarginableAshareFragment;
import app.news2.NewsContentFragment;
import app.pricealert.AlertMainFragment;
import app.trade.TradeDetailFragment;
import app.trade.TradeUtil;

public class CommonActivity extends ThemeAwareActivity implements RetryInterface {
    /**
     * Set in onCreate from the activity_type extra. It picks the fragment in initView and the
     * banner in loadAdvertisement, and it is the key this instance adds to and removes from
     * AppUiHelper.colorResIds. initView unboxes it in its switch, so initView must run after
     * onCreate has set it.
     */
    private Integer activityType;

    /**
     * Chosen by initView and handed to AppUtils.switchFragment; a type that no case lists leaves
     * it null.
     */
    private Fragment currentFragment;

    /**
     * Shown by retry and hidden by retryFinish; setMargin sets its bottom margin.
     */
    public LinearLayout retryLayout;
    private TransTextView retryButton;
    /**
     * Taken from AppUiHelper.pendingTitle at creation and passed with the type to the host
     * fragments' setParme.
     */
    private String activityTitle;

    /**
     * Builds a banner page URL from the type: 1009 gives TelsaRaAPI.getAd1Link() +
     * "?page=information_bstv". Any type not listed gives "". In the code shown, only initView
     * calls this, with 1009.
     */
    @Deprecated
    private void loadAdByType(int adType) {

        // Final, so each branch assigns it exactly once before the web view is set up.
        final String url;
        switch (adType) {
            case 1005://保證金比率查詢
                url = TelsaRaAPI.getAd1Link() + "?page=mfs_stockmarginratioenquiry";
                break;
            case 1006://存提款
                url = TelsaRaAPI.getAd1Link() + "?page=mfs_depositwithdraw";
                break;
            case 1009://bstv
                url = TelsaRaAPI.getAd1Link() + "?page=information_bstv";
                break;
            case 1010://講座活動
                url = TelsaRaAPI.getAd1Link() + "?page=mfs_seminar";
                break;
            case 10024://推廣優惠
                url = TelsaRaAPI.getAd1Link() + "?page=mfs_offer";
                break;

            default:
                url = "";
                break;

        }
        WebView adAnnouncementWebView;

        // Same view id that loadAdContent uses; a type reaches only one of the two paths, because
        // 1009 is not in loadAdvertisement's list.
        adAnnouncementWebView = findViewById(R.id.webview_ad);
        // Hidden when logged in, but the page below is still loaded.
        adAnnouncementWebView.setVisibility(MainHelper.isLoginOn() ? View.GONE : View.VISIBLE);
        adAnnouncementWebView.getSettings().setJavaScriptEnabled(true);
        adAnnouncementWebView.getSettings().setLoadWithOverviewMode(true);
        adAnnouncementWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Logger.debug("testCode", url);
                // Banner-internal links under /webappbanner/ return false, so this web view loads
                // them itself.
                if (!TextUtils.isEmpty(url) && url.contains("/webappbanner/")) {
                    return false;
                } else if (!TextUtils.isEmpty(url) && url.regionMatches(true, 0, "CentalineCN://", 0, "CentalineCN://".length())) {
                    Logger.debug("testCode", url);
                    try {
                        UrlQuerySanitizer sanitizer = new UrlQuerySanitizer(url);
                        if (url.contains("landing")) {
                            TelsaRaAPI.LandingHandle(CommonActivity.this, sanitizer);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
                } else if (MainHelper.isLoginOn()) {
                    CustomTabsIntent intent = new CustomTabsIntent.Builder().build();
                    intent.launchUrl(CommonActivity.this, Uri.parse(url));
                } else {
                    Intent intent = new Intent(CommonActivity.this, WebAdActivity.class);
                    intent.putExtra("url", url);
                    startActivityForResult(intent, 8900);
                }

                return true;
            }
        });
        adAnnouncementWebView.loadUrl(url);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void loadAdContent(final String url) {
        // Cast to MyWebView so that scrolling can be turned off. This method is the callback that
        // loadAdvertisement passes to AdvertisementHelper.
        final MyWebView adWebView = findViewById(R.id.webview_ad);
        // A null or empty URL means no banner: the view is hidden and any load in progress is
        // stopped.
        if (url == null || url.equals("")) {
            adWebView.setVisibility(View.GONE);
            adWebView.stopLoading();
        } else {
            adWebView.setScrollingEnabled(false);
            adWebView.setBackgroundColor(0x00000000);
            adWebView.getSettings().setJavaScriptEnabled(true);
            adWebView.getSettings().setDomStorageEnabled(true);
            adWebView.getSettings().setLoadWithOverviewMode(true);
            // Visibility follows the load result: the view is shown only on onSuccess and hidden
            // on onFailure, so a failed banner takes no space.
            adWebView.setWebViewClient(new PageLoadClient(this, new PageLoadClient.LoadCallback() {
                @Override
                public void onSuccess() {
                    adWebView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onFailure(String content) {
                    adWebView.setVisibility(View.GONE);
                }
            }));

            if (DebugFlags.debugFlagC.isEnabled()) {
                DebugFlags.webViewLoadString(adWebView, url);
            } else {
                adWebView.loadUrl(url);
            }
        }
    }

    /**
     * Public, but it relies on onCreate having set activityType and inflated the layout. Most type
     * groups get a ContentHostFragment configured by setParme(type, title). The rest get a
     * dedicated fragment, some with arguments from the launching intent or from
     * AppUiHelper.lastNotificationBundle.
     */
    public void initView() {
        // Example: type 8 builds a MarketViewPagerFragment with setParme(8, title), and type 1009
        // builds a ChannelFragment and loads the banner page from loadAdByType.
        switch (activityType) {
            case -1:
            case 2:
            case 3:
            case 6:
                ContentHostFragment newsHostFragment = new ContentHostFragment();
                currentFragment = newsHostFragment;
                newsHostFragment.setParme(activityType, activityTitle);
                break;
            case 100:
                currentFragment = new CapFlowTabFragment();
                break;
            case 8:
            case 14:
            case 16:
            case 18:
            case 19:
            case 20:
            case 31:
            case 33:
            case 34:
            case 60:
            case 61:
            case 62:
            case 63:
            case 65:
            case 66:
            case 993:
            case 994:
            case 995:
                MarketViewPagerFragment marketFragment = new MarketViewPagerFragment();
                currentFragment = marketFragment;
                marketFragment.setParme(activityType, activityTitle);
                break;

            case 1:
                currentFragment = new StockQuoteFragment();
                break;
            case 7:
                currentFragment = new IndexQuoteFragment();
                break;
            case 26:
                currentFragment = new StockQuoteFragment2();
                break;
            case 38:
                currentFragment = new QuoteDetailFragment2();
                break;
            case 998:
            case 999:
            case 1000:
            case 1008:
            case 1011:
            case 1013:
            case 1014:
            case 1015:
            case 1016:
            case 1017:
            case 1018:
            case 1019:
            case 1020:
            case 1021:
            case 3001:
            case 4001:
            case 5001:
            case 10026:
            case 10081:
            case 10082:
            case 10083:
            case 10084:
            case 10101:
            case 10102:
            case 10111:
            case 10112:
            case 10121:
            case 10123:
            case 10133:
            case 10134:
            case 10135:
            case 10136:
            case 10137:
            case 10141:
            case 10142:
            case 10143:
            case 10171:
            case 10201:
            case 12223:
            case 99911:
            case 100251:
            case 100252:
            case 100253:
            case 100261:
            case 100262:
            case 100691:
            case 100692:
            case 100693:
            case 100694:
            case 100811:
            case 100812:
            case 100821:
            case 100822:
            case 100851:
            case 100852:
            case 1013301:
            case 1013302:
            case 1013303:
            case 1013401:
            case 1013402:
            case 1013403:
                ContentHostFragment contentFragment = new ContentHostFragment();
                this.currentFragment = contentFragment;
                contentFragment.setParme(activityType, activityTitle);
                break;
            case 0:
                currentFragment = new NewsContentFragment();
                break;
            case 52:
                currentFragment = new WarrantCbbcBaseFragment();
                // The launching intent's extras become the fragment's arguments.
                currentFragment.setArguments(getIntent().getExtras());
                break;
            case 53:
                currentFragment = new WarrantLevel2Fragment();
                currentFragment.setArguments(getIntent().getExtras());
                break;
            case 39:
                currentFragment = new GainerFragment();
                break;
            case 10051:
            case 10052:
            case 10053:
                // The type goes to the factory, so one fragment class serves all three types.
                currentFragment = MarginableAshareFragment.newInstance(activityType);
                break;
            case 10:
                currentFragment = new BrokerTabFragment();
                break;
            case 11:
                currentFragment = new FutureMainFragment();
                break;
            case 1009:
                currentFragment = new ChannelFragment();
                // Because 1009 is absent from loadAdvertisement's list, this is the only banner
                // this type gets.
                loadAdByType(1009);
                break;
            case 2001:
                currentFragment = new TradeDetailFragment();
                // Arguments come from the shared AppUiHelper.lastNotificationBundle, not from the
                // intent.
                currentFragment.setArguments(AppUiHelper.lastNotificationBundle);
                break;
            case 9992:
                currentFragment = new AlertMainFragment();
                break;

            case 27:
            case 28:
            case 35:
            case 36:
            case 37:
            case 40:
            case 41:
            case 42:
            case 43:
            case 64:
                currentFragment = new ContentHostFragment();
                ((ContentHostFragment) currentFragment).setParme(activityType, activityTitle);
                break;

            case 12:
            case 13:
            case 15:
            case 17:
            case 21:
            case 22:
            case 23:
            case 996:
            case 997:
            case 1001:
            case 1002:
            case 1003:
            case 1005:
            case 1006:
            case 1010:
            case 2002:
            case 2003:
            case 2004:
            case 2005:
            case 2006:
            case 2007:
            case 2008:
            case 2009:
            case 2010:
            case 2011:
            case 2012:
            case 2013:
            case 9991:
            case 9993:
            case 9994:
                currentFragment = new ContentHostFragment();
                ((ContentHostFragment) currentFragment).setParme(activityType, activityTitle);
                break;

            case 2100:
            case 10011:
            case 10012:
            case 10013:
            case 10014:
            case 10021:
            case 10024:
            case 10025:
            case 10031:
            case 10032:
            case 21001:
            case 21002:
            case 21003:
            case 100240:
            case 100241:
            case 100242:
                currentFragment = new ContentHostFragment();
                ((ContentHostFragment) currentFragment).setParme(activityType, activityTitle);
                break;
        }

        // Runs for every type; a type that no case lists reaches here with currentFragment still
        // null.
        AppUtils.switchFragment(this, R.id.news_content, currentFragment);
        // Only the page types listed in loadAdvertisement request a banner: 999 does, and 1 does
        // not.
        loadAdvertisement(activityType);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra gives 0, which initView maps to NewsContentFragment.
        activityType = getIntent().getIntExtra("activity_type", 0);
        // Reads the title the launcher left in the shared pendingTitle and stores it in
        // idStringMap under this type, so a queued start can restore it.
        activityTitle = AppUiHelper.pendingTitle;
        // Adds this type to the shared collection of open types; onDestroy removes it.
        AppUiHelper.colorResIds.add(activityType);
        AppUiHelper.idStringMap.put(activityType, AppUiHelper.pendingTitle);
        setContentView(R.layout.com_talrotia_common_activity);
        // Makes this instance MainHelper's retry target, so retry and retryFinish calls reach this
        // bar.
        MainHelper.setRetryInterface(this);
        retryLayout = findViewById(R.id.retry_Layout);
        retryButton = findViewById(R.id.retry);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Refreshes whatever MainHelper reports as the current main fragment, which need
                // not be currentFragment.
                MainHelper.getCurrentMainFragment().refresh();
            }
        });
        // Needs the layout inflated and activityType read above.
        initView();
        // AppUiHelper.widgetColorIds queues further screens. Its head is removed, its title is put
        // back into pendingTitle from idStringMap (the field this onCreate reads at start), and
        // startCommonAct launches it. With the queue [38, 7], this instance starts 38 and leaves
        // [7]. The user-country dialog shows only when the queue is empty.
        if (AppUiHelper.widgetColorIds.size() > 0) {
            int nextId = AppUiHelper.widgetColorIds.get(0);
            AppUiHelper.widgetColorIds.remove(0);
            AppUiHelper.pendingTitle = AppUiHelper.idStringMap.get(nextId);
            AppUiHelper.startCommonAct(nextId);
        } else {
            //Check userCountry
            TradeUtil.showUserNotInMainlandChinaAlertDialog(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the add made in onCreate.
        AppUiHelper.colorResIds.remove(activityType);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A back key-down goes first to AppUiHelper's refresh-selected fragment. If its
        // onBackPressed returns true, the event is consumed; otherwise, or with no such fragment,
        // the default handling runs.
        if (AppUiHelper.getRefreshSelectedFragment() != null) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                if (AppUiHelper.getRefreshSelectedFragment().onBackPressed()) {
                    return true;
                } else {
                    return super.onKeyDown(keyCode, event);
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not only the first.
        AppUiHelper.jumpToMenuFromNotification();
    }

    /**
     * 设置底部的margin
     */
    @Override
    public void setMargin(int value) {
        ((RelativeLayout.LayoutParams) retryLayout.getLayoutParams()).bottomMargin = value;
    }

    /**
     * Only the listed page types ask AdvertisementHelper for a BANNER on the ME screen, and the
     * answer arrives through loadAdContent. Every other type gets no banner from this path.
     */
    private void loadAdvertisement(int pageType) {
        switch (pageType) {
            case 999:
            case 1000:
            case 1013:
            case 1013301:
            case 10133:
            case 10134:
            case 9991:
            case 9992:
            case 9993:
            case 9994:
            case 1013401:
            case 1013402:
            case 1013403:
                AdvertisementHelper.checkIsAdvertisementRequired(Type.BANNER, Screen.ME, this::loadAdContent);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only forwards to super; the 8900 result from WebAdActivity gets no handling here.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void retry() {
        // Posted to the bar's view so that the UI change runs on its UI thread. It dismisses the
        // main fragment's loading indicators and sets the button text only when the bar is not
        // already visible.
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
        // Goes through the same view queue, so it runs after any retry that was posted earlier.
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
