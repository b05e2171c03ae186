/*
 * Hosts the news screen: a ViewPager of seven child fragments with a tab strip, plus search, menu,
 * notification and edit controls. The selected page is kept in a static field and restored when
 * the view is rebuilt; at creation it can be seeded from AppUtils.selectedRowIndex or the
 * "childIndex" argument. Page changes update the inherited childFM and child indexes, and refresh
 * and loading calls from the base class are forwarded to childFM. While the global
 * AppUtils.isNewsRefreshing flag is set, a page selection keeps the current child index instead of
 * the swiped position. The flag is cleared on the first scroll or on changeMenu, and a center ad
 * is checked each time the view is created.
 */
package app.news2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.talrotia.centaline.android.R;
import com.talrotia.centaline.vioo.AdvertisementHelper;
import com.talrotia.centaline.vioo.ViooWebpageUrlConstants;
import com.talrotia.library.android.adapter.MyFragmentPageAdapter;
import com.talrotia.library.android.util.AppUiHelper;
import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.android.util.ConfigurationUtils;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.TabPagerStrip;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.mq.basefragments.BaseFragment;
import com.talrotia.library.mq.basefragments.RefreshContentFragment;

import java.util.ArrayList;
import java.util.List;

import app.calendar.PlaceholderFragment;
import app.chart2.NewsAuthorUtils;
import executor.ThreadExecutors;
import app.log.Logger;
import app.model.RefreshItem;
import app.webdialog.AdPopup;

public class NewsMainFragment extends BaseFragment {

    public TransTextView editButton;
    private TabPagerStrip tabStrip;
    private ViewPager viewPager;
    /**
     * Static, so the index into pages survives recreation of the fragment.
     */
    private static int lastSelectedPage = 0;
    /**
     * Set in onDestroy when a tab other than the first was active. The next onPageSelected then
     * uses lastSelectedPage once instead of the reported position.
     */
    private boolean restoreFromPending;
    private ArrayList<Fragment> pages = new ArrayList<Fragment>();
    /**
     * Static handle to the live instance. onDestroyView clears it only if it still points at this
     * object.
     */
    public static NewsMainFragment instance;


    private void initViewPager() {
        pages = new ArrayList<Fragment>();
        // While a news refresh is in progress, the page to restore comes from currentChildIndex,
        // and any pending restore is dropped.
        if (AppUtils.isNewsRefreshing) {
            if (restoreFromPending) {
                restoreFromPending = false;
            }
            lastSelectedPage = currentChildIndex;
        }
        String[] tabNames = new String[]{AppUtils.getString(R.string.com_talrotia_menu_news_talrotia_news), AppUtils.getString(R.string.com_talrotia_menu_news_broker_report), AppUtils.getString(R.string.com_talrotia_menu_news_commentary), AppUtils.getString(R.string.com_talrotia_menu_news_centaline_blog), AppUtils.getString(R.string.com_talrotia_menu_news_rumor), AppUtils.getString(R.string.com_talrotia_menu_news_feature), AppUtils.getString(R.string.com_talrotia_menu_news_bookmark)};
        // Holds the same titles in the same order as tabNames. It is used instead of tabNames only
        // in a dynamic session with the SS quote type.
        String[] tabNames2 = new String[]{AppUtils.getString(R.string.com_talrotia_menu_news_talrotia_news), AppUtils.getString(R.string.com_talrotia_menu_news_broker_report), AppUtils.getString(R.string.com_talrotia_menu_news_commentary), AppUtils.getString(R.string.com_talrotia_menu_news_centaline_blog), AppUtils.getString(R.string.com_talrotia_menu_news_rumor), AppUtils.getString(R.string.com_talrotia_menu_news_feature), AppUtils.getString(R.string.com_talrotia_menu_news_bookmark)};
        // The order of pages must match the title order, because the tab index is used directly as
        // an index into pages everywhere.
        pages.add(new NewsListFragment());
        pages.add(new BrokerReportsFragment());
        pages.add(new NewsCommentaryFragment());
        pages.add(PlaceholderFragment.newInstance(AdvertisementHelper.getContentPageUrl(ViooWebpageUrlConstants.ContentPage.BLOG)));
        pages.add(new RumorNewsFragment());
        pages.add(new FeatureNewsFragment());
        pages.add(new CollectionFragment());

        MyFragmentPageAdapter fragmentAdapter = new MyFragmentPageAdapter(this, getChildFragmentManager(), pages);
        viewPager.setAdapter(fragmentAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // During a news refresh, the reported position is ignored. The strip stays on
                // currentChildIndex, currentChildIndex takes the value of lastSelectedPage, and
                // childFM is left unchanged.
                if (AppUtils.isNewsRefreshing) {
                    int selectedPage = lastSelectedPage;
                    tabStrip.setCurrentItem(currentChildIndex);
                    lastChildIndex = currentChildIndex;
                    currentChildIndex = selectedPage;
                } else {
                    if (restoreFromPending) {
                        position = lastSelectedPage;
                        restoreFromPending = false;
                    }
                    // Every page must be a RefreshContentFragment, or this cast throws.
                    childFM = (RefreshContentFragment) pages.get(position);
                    tabStrip.setCurrentItem(position);
                    lastChildIndex = currentChildIndex;
                    currentChildIndex = position;
                    lastSelectedPage = position;
                    // The edit button is shown only when the selected child is a
                    // WatchlistNewsFragment.
                    if (childFM instanceof WatchlistNewsFragment) {
                        editButton.setVisibility(View.VISIBLE);
                    } else {
                        editButton.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Any scroll clears the flag, so later selections follow the user's position.
                if (AppUtils.isNewsRefreshing) {
                    AppUtils.isNewsRefreshing = false;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

        });
        if (AppUtils.isDynamicSession && ConfigurationUtils.isHkQuoteTypeSs()) {
            tabStrip.setTitles(viewPager, tabNames2);
        } else {
            tabStrip.setTitles(viewPager, tabNames);
        }
        if (AppUtils.isNewsRefreshing) {
            lastSelectedPage = currentChildIndex;
        }
        // childFM and the strip are set for the restored page before changeMenu runs with the same
        // index.
        childFM = (RefreshContentFragment) pages.get(lastSelectedPage);
        tabStrip.setCurrentItem(lastSelectedPage);
        // switch to the selected tab on the main thread
        final int index = lastSelectedPage;
        ThreadExecutors.onMainThread().execute(new Runnable() {
            @Override
            public void run() {
                changeMenu(index);
            }
        });

    }

    @SuppressLint("NewApi")
    private void initViews() {
        ImageView notification = (ImageView) view.findViewById(R.id.notification);
        if (notification != null) {
            setNotificationClick(notification);
        }

        ImageView menu_icon = (ImageView) view.findViewById(R.id.menu_icon);
        if (menu_icon != null) {
            setMenuClick(menu_icon);
        }

        editButton = (TransTextView) view.findViewById(R.id.edit);

        View bstv_ly = view.findViewById(R.id.bstv_ly);
        AppUtils.reSizeView(bstv_ly,
                0, 30);
        bstv_ly.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUiHelper.startCommonAct(1009);
            }
        });

        tabStrip = (TabPagerStrip) view.findViewById(R.id.id_tab);
        viewPager = (ViewPager) view.findViewById(R.id.viewpage);
        searchIcon = (ImageView) view.findViewById(R.id.search);
        AppUtils.reSizeView(searchIcon, 24, 24);
        View icon = view.findViewById(R.id.icon);
        AppUtils.reSizeView(icon, 15, 15);
        searchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping search opens the popup bar.
                NewsMainFragment.this.showPopupBar(true);
            }
        });
        initViewPager();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        instance = this;
        Bundle bundle = this.getArguments();
        // A value of -1 means nothing is requested. Any other value seeds all three indexes and is
        // reset to -1, so it applies only once.
        if (AppUtils.selectedRowIndex != -1){
            lastSelectedPage = AppUtils.selectedRowIndex;
            currentChildIndex = lastSelectedPage;
            lastChildIndex = lastSelectedPage;
            AppUtils.selectedRowIndex = -1;
            Logger.debug("te_st", "pos0 = " + lastSelectedPage);
        }
        if (bundle != null) {
            // This argument sets only currentChildIndex; initViewPager still opens
            // lastSelectedPage unless a news refresh is in progress.
            if (bundle.containsKey("childIndex")) {
                currentChildIndex = bundle.getInt("childIndex");
            }
        }
        // Update isTradingDay
        NewsAuthorUtils.checkTradeDay();
        view = inflater.inflate(R.layout.com_talrotia_news_main, null, false);
        initViews();
        loadCenterAd();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A non-first tab on destruction arms the one-time restore in onPageSelected.
        if (currentChildIndex != 0) {
            restoreFromPending = true;
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Publishes the tab count to NewsAuthorUtils as the view goes away.
        NewsAuthorUtils.newsTabCount = pages.size();
        AppUtils.setArgumentsNull(this);
        // Clears the static fields only if no newer instance has replaced this one.
        if (instance == this) {
            instance = null;
            searchIcon = null;
        }
    }

    @Override
    public void changeMenu(int index) {
        // Clears the refresh flag, refreshes the base, and points childFM and the strip at
        // pages[index]. The index must therefore be within pages.
        super.changeMenu(index);
        if (AppUtils.isNewsRefreshing) {
            AppUtils.isNewsRefreshing = false;
        }
        refreshBaseAndScrollTop();
        childFM = (RefreshContentFragment) pages.get(index);
        tabStrip.setCurrentItem(index);
    }

    /**
     * Refresh
     */
    @Override
    public void _refresh(List<RefreshItem> items) {
        // An empty list is ignored. Otherwise isRunning is set before the items are forwarded to
        // the current child.
        if (items.size() == 0)
            return;
        AppUtils.isRunning = true;
        if (childFM != null) {
            childFM._refresh(items);
        }
    }

    /**
     * Dismiss All Loading
     */
    @Override
    public void dismissAllLoading() {
        if (childFM != null) {
            childFM.setLoadingVisibility(false);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Starts from an empty code, so onChange runs only when the result carries a non-empty
        // "code" extra.
        String code = "";
        if (data != null) {
            code = data.getStringExtra("code");
        }
        if (!StringUtil.isEmpty(code)) {
            onChange(code);
        }
    }

    /**
     * Static and shared; onDestroyView nulls it along with instance.
     */
    public static ImageView searchIcon;

    @Override
    public void _refreshUI(Message result) {
    }

    @Override
    public void refreshBaseAndScrollTop() {
        super.refreshBaseAndScrollTop();
    }

    private void showCenterAd(String url) {
        final Context context = getContext();
        // A null context means the fragment is not attached, so the ad is skipped; a null url is
        // skipped too.
        if (context == null) {
            return;
        }
        if (url != null) {
            AdPopup.showAd(context, 0, url);
        }
    }

    private void loadCenterAd() {
        // Checks whether a center ad is required for the info screen and hands any returned url to
        // showCenterAd.
        AdvertisementHelper.checkIsAdvertisementRequired(ViooWebpageUrlConstants.Query.Type.CENTER, ViooWebpageUrlConstants.Query.Screen.INFO, s -> showCenterAd(s));
    }

}
