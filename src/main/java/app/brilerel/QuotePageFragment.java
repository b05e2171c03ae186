/*
 * Hosts a three-page pager (watch list, market, individual stocks) under a tab bar, plus a notice
 * bar and ad popups for the quotes screen. onCreateView reads tab colours and calls initViews,
 * which wires the views and builds the pager. The pager listener and updateTabColors keep
 * currentPage, currentFragment and the tab styling in step, and refresh, _refresh and other
 * _refreshUI messages are forwarded to currentFragment. Stock codes from search, links or push
 * flows reach stocksFragment either through onChange or through preChangeCode plus a switch to the
 * stock page. Notice text is fetched over the network, posted back as message 1 and shown in
 * _refreshUI.
 */
package app.brilerel;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.talrotia.centaline.android.R;
import com.talrotia.centaline.vioo.AdvertisementHelper;
import com.talrotia.centaline.vioo.ViooWebpageUrlConstants;
import com.talrotia.library.android.adapter.MyFragmentPageAdapter;
import com.talrotia.library.android.util.AePushUtil;
import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.android.util.AppUiHelper;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.TradeMsgDialog;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.external.utils.MainHelper;
import com.talrotia.library.external.utils.SettingLibHelper;
import com.talrotia.library.mq.basefragments.BaseFragment;
import com.talrotia.library.mq.bs.more.Menu;
import com.talrotia.library.mq.bs.openacc.Common.TelsaRaAPI;
import com.talrotia.library.mq.quote.cnapp.QuoteMainFragment;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import app.model.RefreshItem;
import app.log.Md5Utils;
import app.webdialog.AdPopup;
import app.webdialog.CrazyAdPopup;
import app.telsara.WebAdActivity;
import app.quote.search.SearchLauncher;
import watchlist.PortfolioManager;
import watchlist.WatchlistFragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class QuotePageFragment extends BaseFragment {
    /**
     * When set, handlePageLanding opens this page instead of currentPage; it is read but never
     * cleared here.
     */
    public static Menu.QuotePage landingPage = null;
    private View rootView;
    private TextView noticeText;
    private ImageView closeIcon;
    private LinearLayout noticeBar;
    private ViewPager viewPager;
    private ImageView menuIcon;
    public ImageView modeView;
    public TransTextView editView;
    private MyFragmentPageAdapter pageAdapter;
    public BaseFragment currentFragment;
    public QuoteMainFragment stocksFragment;
    /**
     * Starting page when no landing page is set; the pager listener and handlePageLanding keep it
     * current.
     */
    public Menu.QuotePage currentPage = Menu.QuotePage.INDIVIDUAL_STOCKS;
    private TransTextView quoteTab;
    private TransTextView watchListTab;
    private TransTextView marketTab;
    private int selectedTextColor;
    private int unselectedTextColor;
    private int selectedBgColor;
    private int unselectedBgColor;
    /**
     * Time of the last landing jump; a different page selected less than 50 ms later is reverted
     * while pageChangeGuard is on.
     */
    public long lastPageChangeTime;
    /**
     * Static, so closing the bar keeps it hidden, and the notice unfetched, for every later
     * instance in the same process.
     */
    private static boolean showNotice = true;
    private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
    /**
     * Static, reassigned by each initViews, so it refers to the newest instance's icon.
     */
    public static ImageView dualQuoteIcon;
    /**
     * Cleared after one reverted selection and set again only by a landing jump, so each landing
     * blocks at most one stray selection.
     */
    public boolean pageChangeGuard = true;

    /**
     * Builds the pager and selects the first page; initViews must have found all tab and title
     * views first, since updateTabColors touches them.
     */
    private void initViewPager() {
        // Kept across calls so the stock page keeps its state and the codes passed to it; the
        // other two pages are recreated.
        if (stocksFragment == null) {
            stocksFragment = new QuoteMainFragment();
        }

        // The order here must match each page's getPosition, because updateTabColors indexes this
        // list by it and casts the entry to BaseFragment.
        fragments = new ArrayList<>();
        fragments.add(new WatchlistFragment());
        fragments.add(new MarketTabFragment());
        fragments.add(stocksFragment);
        pageAdapter = new MyFragmentPageAdapter(this, getChildFragmentManager(), fragments);
        viewPager.setAdapter(pageAdapter);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                if (pageChangeGuard) {
                    long currentTime = System.currentTimeMillis();
                    // E.g. a landing at time t followed by another page selected at t+30 ms is
                    // undone; at t+80 ms it is accepted.
                    if ((currentTime - lastPageChangeTime) < 50 && position != currentPage.getPosition()) {
                        pageChangeGuard = false;
                        int back = currentPage.getPosition();
                        // Snapping back fires onPageSelected again with the guard off, which
                        // resets currentPage to the same page.
                        viewPager.setCurrentItem(back);
                        return;
                    }
                }
                currentPage = Menu.QuotePage.getPageFromPosition(position);
                updateTabColors(currentPage);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        handlePageLanding();
        // Called directly so currentFragment and the tab colours are set even when the landing
        // jump fires no selection event.
        updateTabColors(currentPage);
    }

    private void initViews() {

        dualQuoteIcon = (ImageView) rootView.findViewById(R.id.dualquote);
        dualQuoteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The title must be set before the screen starts so that screen 996 can pick it
                // up.
                AppUiHelper.pendingTitle = AppUtils.getString(R.string.com_talrotia_title_dual_quote);
                AppUiHelper.startCommonAct(996);
            }
        });
        AppUtils.reSizeView(dualQuoteIcon, 26, 26);

        noticeText = (TextView) rootView.findViewById(R.id.notice_tv);
        closeIcon = (ImageView) rootView.findViewById(R.id.close);
        noticeBar = (LinearLayout) rootView.findViewById(R.id.notice_bar_ll);
        AppUtils.reSizeView(noticeBar, 0, 30);
        AppUtils.setTextSize(noticeText, 14);
        AppUtils.reSizeView(closeIcon, 18, 18);
        AppUtils.reSizeView(rootView.findViewById(R.id.promote), 18, 18);
        closeIcon.setOnClickListener(tabClickListener);
        noticeBar.setOnClickListener(tabClickListener);

        editView = (TransTextView) rootView.findViewById(R.id.edit);
        modeView = (ImageView) rootView.findViewById(R.id.mode_view);
        // The icon is picked from viewModeIcons at the index held in hkMode.
        modeView.setImageResource(PortfolioManager.viewModeIcons[PortfolioManager.hkMode]);
        // Tints the mode icon with the theme's active tab text colour, or opaque white if the
        // attribute is absent; the array is recycled once read.
        TypedArray ta = AuxiliaryUtil.getCurActivity().obtainStyledAttributes(new int[]{R.attr.com_talrotia_tab_txt_active});
        int color = ta.getColor(0, 0xFFFFFFFF);
        ta.recycle();
        modeView.setColorFilter(color);
        AppUtils.reSizeView(modeView, 18, 18);

        watchListTab = (TransTextView) rootView.findViewById(R.id.watchList);
        marketTab = (TransTextView) rootView.findViewById(R.id.market);
        quoteTab = (TransTextView) rootView.findViewById(R.id.quote);

        watchListTab.setOnClickListener(tabClickListener);
        marketTab.setOnClickListener(tabClickListener);
        quoteTab.setOnClickListener(tabClickListener);

        viewPager = (ViewPager) rootView.findViewById(R.id.viewpage);
        refresh = (ImageView) rootView.findViewById(R.id.refresh);
        search = (ImageView) rootView.findViewById(R.id.search);
        AppUtils.reSizeView(refresh, AuxiliaryUtil.titleIconSize, AuxiliaryUtil.titleIconSize);
        AppUtils.reSizeView(search, AuxiliaryUtil.titleIconSize, AuxiliaryUtil.titleIconSize);
        menuIcon = (ImageView) rootView.findViewById(R.id.menu_icon);
        if (menuIcon != null) {
            setMenuClick(menuIcon);
        }
        ImageView notification = (ImageView) rootView.findViewById(R.id.notification);
        if (notification != null) {
            setNotificationClick(notification);
        }

        search.setOnClickListener(tabClickListener);
        refresh.setOnClickListener(tabClickListener);
        initViewPager();
        // The full-screen ad is requested on every view build; its callback chains to the center
        // ad.
        requestFullAd();
    }

    /**
     * Set from the notice response; when empty the notice dialog offers no link.
     */
    private String noticeUrl = null;
    /**
     * Shared by the tabs, title icons and notice bar, and dispatched on view id.
     */
    protected View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.watchList:
                    viewPager.setCurrentItem(Menu.QuotePage.WATCH_LIST.getPosition());
                    break;
                case R.id.market:
                    viewPager.setCurrentItem(Menu.QuotePage.MARKET.getPosition());
                    break;
                case R.id.quote:
                    viewPager.setCurrentItem(Menu.QuotePage.INDIVIDUAL_STOCKS.getPosition());
                    break;
                case R.id.refresh:
                    // Relies on currentFragment, which updateTabColors sets during initViewPager.
                    currentFragment.refresh();
                    break;
                case R.id.search:
                    showPopupBar(true);
                    break;
                case R.id.close:
                    showNotice = false;
                    // Clearing the static flag also stops later instances from fetching or showing
                    // the notice.
                    noticeBar.setVisibility(showNotice ? View.VISIBLE : View.GONE);
                    break;
                case R.id.notice_bar_ll:
                    // Mode 0 without a link, 1 with one; the width is four fifths of the short
                    // side, divided first, e.g. 1080 / 5 * 4 = 864.
                    TradeMsgDialog dialog = new TradeMsgDialog(TextUtils.isEmpty(noticeUrl) ? 0 : 1, AppUtils.screenShortSide / 5 * 4, 0);
                    dialog.setBothBtnText(TextUtils.isEmpty(noticeUrl) ? AuxiliaryUtil.getString(R.string.got_it) : AuxiliaryUtil.getString(R.string.inquiry), AuxiliaryUtil.getString(R.string.got_it));
                    dialog.setConfirmListener(new TradeMsgDialog.ConfirmListener() {
                        @Override
                        public void doConfirm() {
                            if (!TextUtils.isEmpty(noticeUrl)) {
                                Uri uri = Uri.parse(noticeUrl);
                                // An absent "external" parameter keeps the link external;
                                // parseBoolean is true only for "true" in any case, so "false" or
                                // "yes" opens the in-app web screen instead.
                                String externalStr = uri.getQueryParameter("external");
                                boolean isExternal = true;
                                if (externalStr != null) {
                                    try {
                                        isExternal = Boolean.parseBoolean(externalStr);
                                    } catch (Exception e) {
                                    }
                                }
                                if (isExternal) {
                                    AuxiliaryUtil.getCurActivity().startActivity(new Intent(Intent.ACTION_VIEW, uri));
                                } else {
                                    Intent intent = new Intent(AuxiliaryUtil.getCurActivity(), WebAdActivity.class);
                                    intent.putExtra("url", noticeUrl);
                                    // Started with request code 8900; any "code" extra it returns
                                    // is handled by onActivityResult like other results.
                                    AuxiliaryUtil.getCurActivity().startActivityForResult(intent, 8900);
                                }
                            }
                        }
                    });
                    dialog.showMsg((String) noticeText.getText());
                    break;
            }
        }
    };

    @Override
    public void changeMenu(int position) {
        super.changeMenu(position);
        // Ignored unless the fragment is attached and the pager has an adapter holding that
        // position, so early calls do nothing.
        if (isAdded() && viewPager != null && viewPager.getAdapter() != null && viewPager.getAdapter().getCount() > position) {
            viewPager.setCurrentItem(position);
            // Push handling runs only after a successful page switch.
            applyAePush(position);
        }
    }

    private void applyAePush(int position) {
        // Push state is consumed only on the stock page; on other pages the flags stay set for a
        // later call.
        if (!AePushUtil.isCurrentTarget(AePushUtil.Target.QUOTE)) return;
        if (position == Menu.QuotePage.INDIVIDUAL_STOCKS.getPosition()) {
            String quoteCode = AePushUtil.getAePushStockCode();
            if (quoteCode != null) {
                // The push code goes straight to the stock page; flags are cleared even when no
                // code was present.
                stocksFragment.aePushChangeCode(quoteCode);
            }
            AePushUtil.clearFlags();
        }
    }

    /**
     * A landing page wins over currentPage; for the stock page, the app's current quote code is
     * queued before switching.
     */
    public void handlePageLanding() {
        if (landingPage != null) {
            currentPage = landingPage;
            if (currentPage.equals(Menu.QuotePage.INDIVIDUAL_STOCKS)) {
                stocksFragment.preChangeCode(AppUtils.getQuoteCode());
            }
            changeMenu(landingPage.getPosition());
            // Set after the jump so that the 50 ms guard covers selections arriving just after it.
            pageChangeGuard = true;
            lastPageChangeTime = System.currentTimeMillis();
        } else {
            changeMenu(currentPage.getPosition());
        }
    }

    /**
     * The token is a 15-character local yyyyMMdd-HHmmss stamp, then "-", then the MD5 of the salt
     * plus the same stamp. The server can therefore recompute it from the stamp. Language is big5
     * for TC, gb for SC, otherwise en.
     */
    private void loadScreenTip() {
        // Local time at the moment of the call; the same stamp feeds both halves of the token.
        Date dateNow = new Date(System.currentTimeMillis());
        String timeStamp = new SimpleDateFormat("yyyyMMdd-HHmmss").format(dateNow);
        String tokenStr = timeStamp + "-" + Md5Utils.getMD5Str("TOKEN_SALT_PLACEHOLDER" + timeStamp);
        String langStr = (SettingLibHelper.checkLan(SettingLibHelper.TC)) ? "big5" : SettingLibHelper.checkLan(SettingLibHelper.SC) ? "gb" : "en";

        JsonObject jsonObject = new JsonObject();
        jsonObject.add("TheToken", new JsonPrimitive(tokenStr));
        jsonObject.add("Lang", new JsonPrimitive(langStr));
        // Logged-in users get a different headline set.
        jsonObject.add("data", new JsonPrimitive(MainHelper.isLoginOn() ? "HomeScreenHeadlineAfterLogin" : "HomeScreenHeadline"));
        Gson gson = new GsonBuilder().create();
        String json = gson.toJson(jsonObject);
        // The request body is the JSON text built above; the two listeners handle the reply and
        // any error.
        TelsaRaAPI.requestScreenTip(rootView.getContext(), new Response.Listener() {
                    @Override
                    public void onResponse(Object response) {
                        // Non-string replies are dropped; a reply that fails to parse is still
                        // posted, with a null object, which _refreshUI turns into a hidden bar.
                        if (response instanceof String) {
                            JSONObject jsonObject = null;
                            try {
                                jsonObject = new JSONObject((String) response);
                            } catch (JSONException e) {
                            }
                            // Posted as message 1 so the bar is updated in _refreshUI through the
                            // handler rather than directly in this callback.
                            Message msg = messageHandler.obtainMessage(1);
                            msg.obj = jsonObject;
                            msg.sendToTarget();
                        }
                    }
                }, new Response.ErrorListener() {
                    // Errors are ignored, leaving the bar as the layout shows it.
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                }, json
        );
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Missing data gives an empty code, and nothing happens.
        String result = data != null ? data.getStringExtra("code") : "";
        if (!StringUtil.isEmpty(result)) {
            if (currentFragment == stocksFragment) {
                // The flag is raised only for this one onChange call and lowered straight after,
                // so later changes are not marked as results.
                stocksFragment.fromActivityResult = true;
                stocksFragment.onChange(result);
                stocksFragment.fromActivityResult = false;
            } else {
                // A code for another page is queued and applied when the stock page is shown.
                stocksFragment.preChangeCode(result);
                if (viewPager != null)
                    viewPager.setCurrentItem(Menu.QuotePage.INDIVIDUAL_STOCKS.getPosition());
            }
        }
    }

    public void changeCode(String code) {
        String data = code;
        if (!StringUtil.isEmpty(data)) {
            // A stock page the pager has not built yet (a link at a cold start) takes the code
            // through preChangeCode, as another page does; onChange needs its views.
            if (currentFragment == stocksFragment && stocksFragment.getView() != null) {
                // Cleared so this change is not treated as an activity result.
                stocksFragment.fromActivityResult = false;
                stocksFragment.onChange(data);
            } else {
                stocksFragment.preChangeCode(data);
                if (viewPager != null)
                    viewPager.setCurrentItem(Menu.QuotePage.INDIVIDUAL_STOCKS.getPosition());
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the layout's root parameters are not taken from the
        // container.
        rootView = inflater.inflate(R.layout.com_talrotia_merge_layout, null);
        // Attributes are read by index in this order: selected text, selected background,
        // unselected text, unselected background; each defaults to opaque white.
        TypedArray ta = AppUtils.mainActivity.obtainStyledAttributes(new int[]{R.attr.com_talrotia_merge_selected_title_text, R.attr.com_talrotia_merge_selected_title_bg, R.attr.com_talrotia_merge_unselected_title_text, R.attr.com_talrotia_merge_unselected_title_bg});
        selectedTextColor = ta.getColor(0, 0xFFFFFFFF);
        selectedBgColor = ta.getColor(1, 0xFFFFFFFF);
        unselectedTextColor = ta.getColor(2, 0xFFFFFFFF);
        unselectedBgColor = ta.getColor(3, 0xFFFFFFFF);
        ta.recycle();

        initViews();
        // The notice is fetched only while the static flag is on; otherwise the bar is hidden at
        // once.
        if (showNotice) {
            loadScreenTip();
        } else {
            noticeBar.setVisibility(View.GONE);
        }
        return rootView;
    }

    @Override
    public void _refresh(List<RefreshItem> list) {
        // Forwards to whichever page updateTabColors last chose.
        currentFragment._refresh(list);
    }

    private void updateTabColors(Menu.QuotePage selectPage) {
        // Sets the page that refresh, _refresh and _refreshUI forward to, so it must run on every
        // page change.
        currentFragment = (BaseFragment) fragments.get(selectPage.getPosition());
        switch (selectPage) {
            // The menu icon shows on all three pages; the edit and mode views show only on the
            // watch list.
            case MARKET:
                menuIcon.setVisibility(View.VISIBLE);
                editView.setVisibility(View.GONE);
                modeView.setVisibility(View.GONE);

                // Update tab backgrounds
                watchListTab.setTextColor(unselectedTextColor);
                watchListTab.setBackgroundColor(unselectedBgColor);
                marketTab.setTextColor(selectedTextColor);
                marketTab.setBackgroundColor(selectedBgColor);
                quoteTab.setTextColor(unselectedTextColor);
                quoteTab.setBackgroundColor(unselectedBgColor);
                break;
            case WATCH_LIST:
                menuIcon.setVisibility(View.VISIBLE);
                editView.setVisibility(View.VISIBLE);
                modeView.setVisibility(View.VISIBLE);

                // Update tab backgrounds
                watchListTab.setTextColor(selectedTextColor);
                watchListTab.setBackgroundColor(selectedBgColor);
                marketTab.setTextColor(unselectedTextColor);
                marketTab.setBackgroundColor(unselectedBgColor);
                quoteTab.setTextColor(unselectedTextColor);
                quoteTab.setBackgroundColor(unselectedBgColor);
                break;
            case INDIVIDUAL_STOCKS:
                menuIcon.setVisibility(View.VISIBLE);
                editView.setVisibility(View.GONE);
                modeView.setVisibility(View.GONE);

                // Update tab backgrounds
                watchListTab.setTextColor(unselectedTextColor);
                watchListTab.setBackgroundColor(unselectedBgColor);
                marketTab.setTextColor(unselectedTextColor);
                marketTab.setBackgroundColor(unselectedBgColor);
                quoteTab.setTextColor(selectedTextColor);
                quoteTab.setBackgroundColor(selectedBgColor);
                break;
        }
    }

    /**
     * To show Searchbar
     *
     * @param isVisible
     */
    @Override
    public void showPopupBar(boolean isVisible) {
        // The global flag records both states, but only true opens the search screen, built with
        // this fragment as its owner.
        AppUtils.searchPopupShowing = isVisible;
        if (isVisible) {
            new SearchLauncher.SearchLauncherBuilder(getActivity())
                    .isFromQuoteOrRefresh(true)
                    .build(this);
        }
    }

    @Override
    public void _refreshUI(Message msg) {
        // Message 1 is the notice reply from loadScreenTip; every other message goes to the
        // current page.
        if (msg.what == 1) {
            JSONObject jsonObject = (JSONObject) msg.obj;
            try {
                String text = jsonObject.getString("msg");
                // Both "msg" and "url" must be present; a missing key or a null object throws, and
                // the catch hides the bar.
                noticeUrl = jsonObject.getString("url");
                if (text != null) {
                    // Text of whitespace only, e.g. "  \n", becomes "" and hides the bar.
                    if ("".equals(text.replaceAll("\\s*", ""))) {
                        noticeBar.setVisibility(View.GONE);
                    } else {
                        noticeText.setText(text);
                        // Checked again because the user may have closed the bar before the reply
                        // arrived.
                        noticeBar.setVisibility(showNotice ? View.VISIBLE : View.GONE);
                    }
                } else {
                    noticeBar.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                noticeBar.setVisibility(View.GONE);
            }

        } else {
            currentFragment._refreshUI(msg);
        }
    }

    /*****************************
     * For AD
     ********************************/

    // Center ad shown on the quotes screen
    public static void initCenterWebViewAd(final Context context) {
        // Asks for a center ad for the quotes screen; the callback gets the URL, and showCenterAd
        // skips a null one.
        AdvertisementHelper.checkIsAdvertisementRequired(
                ViooWebpageUrlConstants.Query.Type.CENTER,
                ViooWebpageUrlConstants.Query.Screen.QUOTES,
                (url) -> showCenterAd(context, url)
        );
    }

    /**
     * The full-screen ad goes first; showQuoteAd then leads to the center ad either way.
     */
    private void requestFullAd() {
        AdvertisementHelper.checkIsAdvertisementRequired(
                ViooWebpageUrlConstants.Query.Type.FULL,
                ViooWebpageUrlConstants.Query.Screen.QUOTES,
                this::showQuoteAd
        );
    }

    private static void showCenterAd(Context context, String url) {
        if (url != null) {
            AdPopup.showAd(context, 0, url);
        }
    }

    /**
     * The callback may arrive after the fragment has detached, so a missing context drops it.
     */
    private void showQuoteAd(String url) {
        Context context = getContext();
        if (context == null) return;

        if (url == null) {
            // No full-screen ad, so the center ad is requested straight away.
            initCenterWebViewAd(context);
        } else {
            // The center ad follows only when this dialog is dismissed, so the two never show
            // together.
            CrazyAdPopup.showIfHasntBeenShown(
                context,
                0,
                url,
                dialog -> onAdDialogDismissed(context, dialog)
            );
        }
    }

    private static void onAdDialogDismissed(Context context, DialogInterface dialog) {
        initCenterWebViewAd(context);
    }
}
