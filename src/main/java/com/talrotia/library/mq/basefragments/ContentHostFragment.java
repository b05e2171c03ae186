/*
 * Hosts one child page under a shared title bar and picks that page, and which title-bar buttons
 * show, from a numeric page id. setParme must run before the view is created, because initViews
 * reads pageId and pageTitle once: it binds the bar views, wires their clicks, then a switch on
 * pageId sets button visibility and builds childFM, which is swapped into the common_main
 * container. Several pages read shared static values from AppUiHelper (pendingUrl,
 * pendingSearchText, lastNotificationBundle) that must be filled in before the page opens. The
 * mode button flips the static BarLayoutHelper.viewMode between 0 and 1 and pushes it to the
 * sortable base classes and the child. Refresh, search, back and cross clicks, resume and
 * _refreshUI messages are all passed on to the child or the activity.
 */
package com.talrotia.library.mq.basefragments;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrotia.android.iq.MainActivity;
import com.talrotia.android.iq.trade.OrderStatusFragment;
import com.talrotia.centaline.android.R;
import com.talrotia.centaline.vioo.AdvertisementHelper;
import com.talrotia.centaline.vioo.ViooWebpageUrlConstants;
import com.talrotia.library.android.util.AppUiHelper;
import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.android.util.ConfigurationUtils;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.RefreshContentLibFragment;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.external.utils.MainHelper;
import com.talrotia.library.external.utils.SettingLibHelper;
import com.talrotia.library.mq.bs.more.Cash.CashDepositFragment;
import com.talrotia.library.mq.bs.more.MoreItemFragment;
import com.talrotia.library.mq.bs.more.MoreMenuFragment;
import com.talrotia.library.mq.bs.more.MoreWebFragment;
import com.talrotia.library.mq.bs.more.Stock.ProductMoveStatusFragment;
import com.talrotia.library.mq.bs.more.Stock.StockTransferDepositFragment;
import com.talrotia.library.mq.bs.more.Stock.StockTransferDepositIsiFragment;
import com.talrotia.library.mq.bs.more.Stock.StockTransferWithdrawPhyFragment;
import com.talrotia.library.mq.bs.more.Stock.WithdrawIsiFragment;
import com.talrotia.library.mq.bs.openacc.Common.TelsaRaAPI;
import com.talrotia.library.mq.bs.openacc.Common.ShortSellWebFragment;
import com.talrotia.library.mq.market.StockScreenerFrag;
import com.talrotia.library.mq.quote.cnapp.IndexBarFragment;
import com.talrotia.mq.setting.ChangePasswordFragment;
import com.talrotia.mq.setting.ForgetPasswordFragment;
import com.talrotia.mq.setting.ResetPasswordFragment;
import com.talrotia.mq.setting.SettingHelper;
import com.talrotia.mq.setting.WatchListEditFragment;

import app.telsara.LiveChatFragment;
import app.calendar.DividendPersonalFragment;
import app.calendar.PlaceholderFragment;
import app.futures.FutureWatchlistEditFragment;
import app.market2.BarLayoutHelper;
import market.EtfOverviewFragment;
import app.market2.HotSectorFragment;
import app.market2.IndustryOverviewFragment;
import app.market2.MarketIndexFragment;
import app.market2.MarketIndustryFragment;
import app.market2.MarketSectorFragment;
import app.market2.MarketSectorFragment2;
import app.market2.RealtimeEtfFragment;
import app.market2.SortedEtfFragment;
import app.market2.UsIndustryFragment;
import news.related.RelatedNewsFragment;
import notification.AccountNotificationFragment;
import notification.NotificationCenterFragment;
import notification.NotificationNewsFragment2;
import raldelia.IndustryStockListFragment;
import raldelia.NorthboundFragment;
import raldelia.NorthboundQuotaFragment;
import raldelia.RaldeLiaQuotaFragment;
import app.trade.AShareOrderTicket;
import app.trade.BidAskTicketFragment;
import app.trade.PlaceOrderFragment;
import app.trade.PortfolioFragment;
import app.trade.PreIpoOrderFragment;
import app.trade.TradeHistoryFragment;
import app.trade.TradeOrderFragment;
import app.trade.TradeStatusFragment;
import app.trade.UsTradeQuoteFragment;
import watchlist.WatchlistEditFragment;

/**
 * Fields such as childFM, refresh, search, notification, sortButton, modeIcons and timeLayout are
 * not declared here and come from the superclass chain; this class only fills them in initViews.
 */
public class ContentHostFragment extends QuoteContainerFragment {
    /**
     * Receives pageTitle once in initViews; changing pageTitle afterwards does not update it.
     */
    TransTextView titleView;
    /**
     * Bound to the talrotia_remark view in initViews; no code in this class writes to it.
     */
    public TransTextView remarkView;
    String pageTitle;
    ImageView backButton;
    /**
     * Always hidden in initViews, with its click listener cleared.
     */
    TextView leaveButton;
    /**
     * Hidden by default; only the full-screen web pages (10135 and its group) show it, in place of
     * the back button, and a click finishes the activity.
     */
    ImageView crossButton;
    /**
     * Its icon is always modeIcons indexed by the shared BarLayoutHelper.viewMode, so that value
     * must stay a valid index into modeIcons.
     */
    public ImageView modeButton;

    /**
     * 0 matches no case in the initViews switch, so if setParme is never called no child page is
     * chosen.
     */
    int pageId = 0;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inherited view field must be assigned before initViews, since every lookup there
        // goes through view.findViewById. With a null root, the layout's own root layout_
        // attributes are not applied.
        view = inflater.inflate(R.layout.com_talrotia_common_baseflg_layout, null, false);
        initViews();
        return view;
    }


    @Override
    public void onResume() {
        // viewMode is static and shared, so the icon is read again on every resume instead of
        // being kept from creation.
        super.onResume();
        modeButton.setImageResource(modeIcons[BarLayoutHelper.viewMode]);

        // childFM is null when the page id matched no case, so the call is guarded.
        if (childFM != null)
            childFM.onResume();
    }

    /**
     * Only stores the values; initViews reads them when the view is built, so this must be called
     * before onCreateView, and a later call does not rebuild a page that already exists.
     */
    public void setParme(int FGID, String pageTitle) {
        pageId = FGID;
        this.pageTitle = pageTitle;
    }

    /**
     * Toggles the shared view mode, updates the icon, then makes the child reload in the new mode
     * and notifies SettingHelper.
     */
    private void changeViewMode() {
        int viewMode = BarLayoutHelper.viewMode;
        // Only 0 and 1 swap: 0 becomes 1 and 1 becomes 0. Any other value is written back
        // unchanged.
        if (viewMode == 0) viewMode = 1;
        else if (viewMode == 1) viewMode = 0;
        // The static must be written before the icon lookup below, which indexes modeIcons with
        // it.
        BarLayoutHelper.viewMode = viewMode;
        BaseSortableFragment.setViewMode(BarLayoutHelper.viewMode);
        modeButton.setImageResource(modeIcons[BarLayoutHelper.viewMode]);
        // A sortable child only needs a new request; the static mode it reads was already set on
        // the line above.
        if (childFM != null && childFM instanceof BaseSortableFragment)
            childFM.performRequest(false);

        // An indexed sortable child gets its own static mode, a new request, timer handling, a
        // handler message and the loading indicator hidden.
        if (childFM != null && childFM instanceof BaseIndexedSortableFragment) {
            BaseIndexedSortableFragment.setViewMode(BarLayoutHelper.viewMode);

            childFM.performRequest(false);

            // The child's timer is cancelled only when switching to mode 0; when switching to mode
            // 1 the timer is left alone here.
            if (BarLayoutHelper.viewMode == 0)
                ((BaseIndexedSortableFragment) childFM).cancelTimer();

            // Posts an empty message with what = 2 to the child's own handler, after the new
            // request has been started.
            childFM.mHandler.sendEmptyMessage(2);
            childFM.setLoadingVisibility(false);
        }

        // Runs last, after the in-memory mode and the child have been updated.
        SettingHelper.changeMarketViewMode();

    }

    /**
     * Runs before the child is created, so a new sortable child starts in the same mode the bar
     * icon shows.
     */
    private void applyViewMode() {
        BaseSortableFragment.setViewMode(BarLayoutHelper.viewMode);
        BaseIndexedSortableFragment.setViewMode(BarLayoutHelper.viewMode);
    }

    /**
     * Builds the whole title bar and the child page; it depends on view, pageId and pageTitle
     * already being set.
     */
    private void initViews() {
        leaveButton = view.findViewById(R.id.leave_button);
        crossButton = view.findViewById(R.id.cross_button);
        backButton = view.findViewById(R.id.back);
        refresh = view.findViewById(R.id.refresh);
        search = view.findViewById(R.id.search);
        // The notification view may be missing from the layout, so its listener is attached only
        // when the lookup returns a view.
        if ((notification = view.findViewById(R.id.notification)) != null) setNotificationClick(notification);
        modeButton = view.findViewById(R.id.mode);
        // Sets the first icon from the shared mode, the same way onResume and changeViewMode do.
        modeButton.setImageResource(modeIcons[BarLayoutHelper.viewMode]);
        modeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeViewMode();
            }
        });
        // The sort button's click handling comes from the inherited sortClickListener.
        sortButton = view.findViewById(R.id.sort);
        sortButton.setOnClickListener(sortClickListener);


        // All five bar icons are squared to AuxiliaryUtil.titleIconSize before any case changes
        // their visibility.
        AppUtils.reSizeView(backButton, AuxiliaryUtil.titleIconSize, AuxiliaryUtil.titleIconSize);
        AppUtils.reSizeView(refresh, AuxiliaryUtil.titleIconSize, AuxiliaryUtil.titleIconSize);
        AppUtils.reSizeView(search, AuxiliaryUtil.titleIconSize, AuxiliaryUtil.titleIconSize);
        AppUtils.reSizeView(sortButton, AuxiliaryUtil.titleIconSize, AuxiliaryUtil.titleIconSize);
        AppUtils.reSizeView(modeButton, AuxiliaryUtil.titleIconSize, AuxiliaryUtil.titleIconSize);

        timeLayout = (LinearLayout) view.findViewById(R.id.time_ll);
        timeView = (TransTextView) view.findViewById(R.id.time);
        remarkView = (TransTextView) view.findViewById(R.id.talrotia_remark);
        ashareHintLayout = (LinearLayout) view.findViewById(R.id.ashare_hint);
        ashareSzHintLayout = (LinearLayout) view.findViewById(R.id.ashare_sz_hint);
        ashareHintText = (TransTextView) view.findViewById(R.id.ashare_hint_tv);
        timeView2 = (TransTextView) view.findViewById(R.id.time2);

        // Defaults for every page: leave button hidden and inert, cross button hidden but wired to
        // close the activity, time row hidden. Cases below turn some of these back on.
        leaveButton.setVisibility(View.GONE);
        leaveButton.setOnClickListener(null);
        crossButton.setVisibility(View.GONE);
        crossButton.setOnClickListener(v -> onCrossClick(v));
        timeLayout.setVisibility(View.GONE);
        // This default back handler finishes the activity, except under a
        // FutureWatchlistEditFragment, which gets BackToFuture instead. A CashDepositFragment
        // child takes the same finish path as every other child. Case 10201 replaces this
        // listener.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (childFM != null && childFM instanceof FutureWatchlistEditFragment) {
                    ((FutureWatchlistEditFragment) childFM).BackToFuture();
                } else if (childFM != null && childFM instanceof CashDepositFragment) {
                    getActivity().finish();
                } else {
                    getActivity().finish();
                }
            }
        });

        // When hosted in MainActivity the back button is hidden; cases 996 and 10201 run after
        // this check and show it again.
        if (getActivity() instanceof MainActivity) {
            backButton.setVisibility(View.GONE);
        }


        refresh.setOnClickListener(v -> onRefreshClick(v));
        search.setOnClickListener(v -> onSearchClick(v));
        titleView = view.findViewById(R.id.title);
        titleView.setText(pageTitle);

        // Syncs the sortable base classes before the switch creates the child.
        applyViewMode();
        // pick the child page shown for this page id
        switch (pageId) {
            // Short-sell web page; the only change to the bar is hiding refresh.
            case -1:
                refresh.setVisibility(View.GONE);
                childFM = ShortSellWebFragment.newInstance();
                break;
            case 2:
                childFM = new RelatedNewsFragment();
                break;
            case 3:
                childFM = new DividendPersonalFragment();
                DividendPersonalFragment dividendFragment = (DividendPersonalFragment) childFM;
                dividendFragment.hideCode = true;
                // The stock code comes from the shared AppUiHelper.pendingUrl, which must be set
                // before this page opens, and the code field itself is hidden.
                dividendFragment.code = AppUiHelper.pendingUrl;
                break;
            case 6:
                // The mode button is hidden only when AppUtils.isIndex60DLwithNonStreaming returns
                // true.
                modeButton.setVisibility(AppUtils.isIndex60DLwithNonStreaming() ? View.GONE : View.VISIBLE);
                // Pattern shared by the market cases: when the HK quote type check is true,
                // refresh shows only for updateType 0 (0 gives VISIBLE, 1 gives GONE); otherwise
                // the time row is shown instead.
                if (ConfigurationUtils.isHkQuoteTypeSs()) {
                    refresh.setVisibility(SettingLibHelper.updateType == 0 ? View.VISIBLE : View.GONE);
                    childFM = MarketIndexFragment.newInstance("LocalIndex");
                } else {
                    timeLayout.setVisibility(View.VISIBLE);
                    childFM = MarketIndexFragment.newInstance("LocalIndex");
                }
                break;
            // Same branching as case 6, but the two branches build different sector fragment
            // classes with the same "DTDC" key.
            case 12:
                sortButton.setVisibility(View.VISIBLE);
                if (ConfigurationUtils.isHkQuoteTypeSs()) {
                    refresh.setVisibility(SettingLibHelper.updateType == 0 ? View.VISIBLE : View.GONE);
                    childFM = MarketSectorFragment2.newInstance("DTDC");
                } else {
                    timeLayout.setVisibility(View.VISIBLE);
                    childFM = MarketSectorFragment.newInstance("DTDC");
                }
                break;
            // Same as case 12 with the "ADR" key.
            case 13:
                sortButton.setVisibility(View.VISIBLE);
                if (ConfigurationUtils.isHkQuoteTypeSs()) {
                    refresh.setVisibility(SettingLibHelper.updateType == 0 ? View.VISIBLE : View.GONE);
                    childFM = MarketSectorFragment2.newInstance("ADR");
                } else {
                    timeLayout.setVisibility(View.VISIBLE);
                    childFM = MarketSectorFragment.newInstance("ADR");
                }
                break;
            // The non-streaming branch shows the time row but hides the time text inside it.
            case 15:
                sortButton.setVisibility(View.VISIBLE);
                modeButton.setVisibility(View.VISIBLE);
                if (ConfigurationUtils.isHkQuoteTypeSs()) {
                    refresh.setVisibility(SettingLibHelper.updateType == 0 ? View.VISIBLE : View.GONE);
                    childFM = RealtimeEtfFragment.newInstance("REIT");
                } else {
                    timeLayout.setVisibility(View.VISIBLE);
                    timeView.setVisibility(View.GONE);
                    childFM = SortedEtfFragment.newInstance("REIT");
                }
                break;
            // The two branches use unrelated fragments, EtfOverviewFragment or HotSectorFragment,
            // depending on the HK quote type check.
            case 17:
                sortButton.setVisibility(View.VISIBLE);
                modeButton.setVisibility(View.VISIBLE);
                if (ConfigurationUtils.isHkQuoteTypeSs()) {
                    refresh.setVisibility(SettingLibHelper.updateType == 0 ? View.VISIBLE : View.GONE);
                    childFM = new EtfOverviewFragment();
                } else {
                    timeLayout.setVisibility(View.VISIBLE);
                    childFM = new HotSectorFragment();
                }
                break;
            // Both industry branches take the target industry from AppUiHelper.pendingUrl and get
            // the literal "36" plus AppUiHelper.pendingSearchText as field and order, the same
            // inputs cases 35, 36 and 64 use.
            case 21:
                sortButton.setVisibility(View.VISIBLE);
                modeButton.setVisibility(View.VISIBLE);
                if (ConfigurationUtils.isHkQuoteTypeSs()) {
                    refresh.setVisibility(SettingLibHelper.updateType == 0 ? View.VISIBLE : View.GONE);
                    IndustryOverviewFragment industryOverviewFragment = new IndustryOverviewFragment();
                    childFM = industryOverviewFragment;
                    industryOverviewFragment.jumpFromUpDownIndustry(AppUiHelper.pendingUrl);
                    industryOverviewFragment.setFieldAndOrder("36", AppUiHelper.pendingSearchText);
                } else {
                    timeLayout.setVisibility(View.VISIBLE);
                    MarketIndustryFragment marketIndustryFragment = new MarketIndustryFragment();
                    childFM = marketIndustryFragment;
                    marketIndustryFragment.jumpFromMarketIndustryUpDown(AppUiHelper.pendingUrl);
                    marketIndustryFragment.setFieldAndOrder("36", AppUiHelper.pendingSearchText);
                }
                break;
            case 22:
                // Refresh and time row are hidden together only when the HK check is true and
                // updateType is not 0; e.g. updateType 0 shows both even under the HK check.
                if (ConfigurationUtils.isHkQuoteTypeSs() && SettingLibHelper.updateType != 0) {
                    refresh.setVisibility(View.GONE);
                    timeLayout.setVisibility(View.GONE);
                } else {
                    refresh.setVisibility(View.VISIBLE);
                    timeLayout.setVisibility(View.VISIBLE);
                }
                childFM = new RaldeLiaQuotaFragment();
                break;
            // Always shows sort, refresh and time, with no quote-type check, unlike cases 12 and
            // 13.
            case 23:
                sortButton.setVisibility(View.VISIBLE);
                refresh.setVisibility(View.VISIBLE);
                timeLayout.setVisibility(View.VISIBLE);
                childFM = MarketSectorFragment.newInstance("AH");
                break;
            case 27:
                refresh.setVisibility(View.GONE);
                childFM = new WatchlistEditFragment();
                break;
            case 28:
                refresh.setVisibility(View.GONE);
                childFM = new FutureWatchlistEditFragment();
                break;
            // 35 and 36 share one setup and differ only in the argument: 35 passes 0 and 36 passes
            // 1.
            case 35:
            case 36:
                sortButton.setVisibility(View.VISIBLE);
                modeButton.setVisibility(View.VISIBLE);
                timeLayout.setVisibility(View.VISIBLE);
                IndustryStockListFragment industryStockListFragment = IndustryStockListFragment.newInstance(pageId == 35 ? 0 : 1);
                childFM = industryStockListFragment;
                industryStockListFragment.setIndustryCode(AppUiHelper.pendingUrl);
                industryStockListFragment.setFieldAndOrder("36", AppUiHelper.pendingSearchText);
                break;
            case 37:
                refresh.setVisibility(View.VISIBLE);
                timeLayout.setVisibility(View.VISIBLE);
                childFM = MarketIndexFragment.newInstance("ChinaIndex");
                break;
            // Cases 40 and 41 differ only in the argument, 3 or 4. Each builds the quota variant
            // under the HK check, otherwise NorthboundFragment with refresh forced visible.
            case 40:
                modeButton.setVisibility(View.VISIBLE);
                sortButton.setVisibility(View.VISIBLE);
                timeLayout.setVisibility(View.VISIBLE);
                ashareHintLayout.setVisibility(View.VISIBLE);
                ashareHintText.setVisibility(View.VISIBLE);
                ashareHintText.setText(AppUtils.getString(R.string.com_talrotia_ashare_connect_remark_ec_hk));
                if (ConfigurationUtils.isHkQuoteTypeSs()) {
                    refresh.setVisibility(SettingLibHelper.updateType == 0 ? View.VISIBLE : View.GONE);
                    childFM = NorthboundQuotaFragment.newInstance(3);
                } else {
                    refresh.setVisibility(View.VISIBLE);
                    childFM = NorthboundFragment.newInstance(3);
                }
                break;
            case 41:
                modeButton.setVisibility(View.VISIBLE);
                sortButton.setVisibility(View.VISIBLE);
                timeLayout.setVisibility(View.VISIBLE);
                ashareHintLayout.setVisibility(View.VISIBLE);
                ashareHintText.setVisibility(View.VISIBLE);
                ashareHintText.setText(AppUtils.getString(R.string.com_talrotia_ashare_connect_remark_ec_hk));
                if (ConfigurationUtils.isHkQuoteTypeSs()) {
                    refresh.setVisibility(SettingLibHelper.updateType == 0 ? View.VISIBLE : View.GONE);
                    childFM = NorthboundQuotaFragment.newInstance(4);
                } else {
                    refresh.setVisibility(View.VISIBLE);
                    childFM = NorthboundFragment.newInstance(4);
                }
                break;
            // Cases 42 and 43 always use NorthboundFragment, with 1 and 2 and their own hint text.
            // Only 43 also shows the second hint layout.
            case 42:
                modeButton.setVisibility(View.VISIBLE);
                sortButton.setVisibility(View.VISIBLE);
                timeLayout.setVisibility(View.VISIBLE);
                ashareHintLayout.setVisibility(View.VISIBLE);
                ashareHintText.setVisibility(View.VISIBLE);
                ashareHintText.setText(AppUtils.getString(R.string.com_talrotia_ashare_connect_more_ec_sh));
                refresh.setVisibility(View.VISIBLE);
                childFM = NorthboundFragment.newInstance(1);
                break;
            case 43:
                modeButton.setVisibility(View.VISIBLE);
                sortButton.setVisibility(View.VISIBLE);
                timeLayout.setVisibility(View.VISIBLE);
                ashareHintLayout.setVisibility(View.VISIBLE);
                ashareHintText.setVisibility(View.VISIBLE);
                ashareSzHintLayout.setVisibility(View.VISIBLE);
                ashareHintText.setText(AppUtils.getString(R.string.com_talrotia_ashare_connect_more_ec_sz));
                refresh.setVisibility(View.VISIBLE);
                childFM = NorthboundFragment.newInstance(2);
                break;
            case 64:
                sortButton.setVisibility(View.VISIBLE);
                // Refresh is hidden only when the US quote type check is true and updateType is
                // not 0.
                refresh.setVisibility((ConfigurationUtils.isUSQuoteTypeSs() && SettingLibHelper.updateType != 0) ? View.GONE : View.VISIBLE);
                UsIndustryFragment industryFragment = new UsIndustryFragment();
                childFM = industryFragment;
                industryFragment.jumpFromUpDownIndustry(AppUiHelper.pendingUrl);
                industryFragment.setFieldAndOrder("36", AppUiHelper.pendingSearchText);
                break;
            // Shows back even inside MainActivity, because this runs after the MainActivity check
            // above.
            case 996:
                refresh.setVisibility(View.GONE);
                backButton.setVisibility(View.VISIBLE);
                childFM = new IndexBarFragment();
                break;
            case 998:
                refresh.setVisibility(View.GONE);
                childFM = new WatchListEditFragment();
                break;
            // Unlike the large MoreItemFragment group below, this page also shows search and
            // notification.
            case 1006:
                refresh.setVisibility(View.GONE);
                search.setVisibility(View.VISIBLE);
                notification.setVisibility(View.VISIBLE);
                childFM = MoreItemFragment.newInstance(pageId);
                break;
            // Each of these ids builds a MoreItemFragment with refresh hidden, and pageId is
            // passed on so the child chooses its own content.
            case 999:
            case 1001:
            case 1002:
            case 1003:
            case 1005:
            case 1008:
            case 1010:
            case 1011:
            case 1013:
            case 1014:
            case 1017:
            case 2100:
            case 10024:
            case 10081:
            case 10082:
            case 10112:
            case 10123:
            case 10133:
            case 10134:
                refresh.setVisibility(View.GONE);
                childFM = MoreItemFragment.newInstance(pageId);
                break;
            // Each of these ids builds a MoreWebFragment with refresh hidden and keeps the default
            // back button, unlike the group at 10135.
            case 997:
            case 1000:
            case 1015:
            case 1016:
            case 1018:
            case 1019:
            case 1021:
            case 5001:
            case 10011:
            case 10012:
            case 10013:
            case 10014:
            case 10021:
            case 10031:
            case 10032:
            case 10052:
            case 10101:
            case 10102:
            case 10111:
            case 10141:
            case 10142:
            case 10143:
            case 10171:
            case 21001:
            case 21002:
            case 21003:
            case 100241:
            case 100242:
            case 100261:
            case 100851:
            case 100852:
                refresh.setVisibility(View.GONE);
                childFM = MoreWebFragment.newInstance(pageId);
                break;
            case 1020:
                refresh.setVisibility(View.GONE);
                childFM = LiveChatFragment.newInstance();
                break;
            case 2002:
                refresh.setVisibility(ConfigurationUtils.isHkQuoteTypeSs() ? View.GONE : View.VISIBLE);
                // The trade pages in this range take AppUiHelper.lastNotificationBundle as their
                // arguments, so the bundle must be set before opening them. Refresh for 2002
                // depends on the HK check and for 2003 on the US check.
                childFM = new PlaceOrderFragment();
                childFM.setArguments(AppUiHelper.lastNotificationBundle);
                break;
            case 2003:
                refresh.setVisibility(ConfigurationUtils.isUSQuoteTypeSs() ? View.GONE : View.VISIBLE);
                childFM = new UsTradeQuoteFragment();
                childFM.setArguments(AppUiHelper.lastNotificationBundle);
                break;
            case 2004:
                refresh.setVisibility(View.VISIBLE);
                childFM = new AShareOrderTicket();
                childFM.setArguments(AppUiHelper.lastNotificationBundle);
                break;
            case 2005:
                refresh.setVisibility(View.GONE);
                childFM = PreIpoOrderFragment.newInstance(true, 0, AppUiHelper.lastNotificationBundle);
                break;
            case 2006:
                refresh.setVisibility(View.GONE);
                childFM = new BidAskTicketFragment();
                childFM.setArguments(AppUiHelper.lastNotificationBundle);
                break;
            case 2007:
                refresh.setVisibility(ConfigurationUtils.isHkQuoteTypeSs() ? View.GONE : View.VISIBLE);
                childFM = new TradeHistoryFragment();
                childFM.setArguments(AppUiHelper.lastNotificationBundle);
                break;
            case 2008:
                refresh.setVisibility(View.GONE);
                // Logged in, the placeholder loads the URL with the token params appended; logged
                // out, it gets an empty URL instead. Cases 2009, 3001 and 100240 follow the same
                // rule.
                childFM = MainHelper.isLoginOn() ? PlaceholderFragment.newInstance(TelsaRaAPI.ipoHistoryUrl + TelsaRaAPI.getTokenParamsToBSServer()) : PlaceholderFragment.newInstance("");
                break;
            case 2009:
                refresh.setVisibility(View.GONE);
                childFM = MainHelper.isLoginOn() ? PlaceholderFragment.newInstance(TelsaRaAPI.oddLotUrl + TelsaRaAPI.getTokenParamsToBSServer()) : PlaceholderFragment.newInstance("");
                break;
            // Cases 2010 to 2013 also show search and notification next to the trade page.
            case 2010:
                refresh.setVisibility(View.VISIBLE);
                search.setVisibility(View.VISIBLE);
                notification.setVisibility(View.VISIBLE);
                childFM = new PortfolioFragment();
                childFM.setArguments(AppUiHelper.lastNotificationBundle);
                break;
            case 2011:
                refresh.setVisibility(ConfigurationUtils.isHkQuoteTypeSs() ? View.GONE : View.VISIBLE);
                search.setVisibility(View.VISIBLE);
                notification.setVisibility(View.VISIBLE);
                childFM = new TradeOrderFragment();
                childFM.setArguments(AppUiHelper.lastNotificationBundle);
                break;
            case 2012:
                refresh.setVisibility(ConfigurationUtils.isHkQuoteTypeSs() ? View.GONE : View.VISIBLE);
                search.setVisibility(View.VISIBLE);
                notification.setVisibility(View.VISIBLE);
                childFM = new OrderStatusFragment();
                childFM.setArguments(AppUiHelper.lastNotificationBundle);
                break;
            case 2013:
                refresh.setVisibility(ConfigurationUtils.isHkQuoteTypeSs() ? View.GONE : View.VISIBLE);
                search.setVisibility(View.VISIBLE);
                notification.setVisibility(View.VISIBLE);
                childFM = new TradeStatusFragment();
                childFM.setArguments(AppUiHelper.lastNotificationBundle);
                break;
            case 3001:
                refresh.setVisibility(View.GONE);
                childFM = MainHelper.isLoginOn() ? PlaceholderFragment.newInstance(TelsaRaAPI.clientPortfolioUrl + TelsaRaAPI.getTokenParamsToBSServer()) : PlaceholderFragment.newInstance("");
                break;
            case 4001:
                refresh.setVisibility(View.GONE);
                childFM = MoreMenuFragment.newInstance();
                break;
            case 9991:
                refresh.setVisibility(View.GONE);
                childFM = NotificationNewsFragment2.newInstance(pageId);
                break;
            case 9993:
            case 9994:
                refresh.setVisibility(View.GONE);
                childFM = AccountNotificationFragment.newInstance(pageId);
                break;
            // 10025 and 10026 build the same kind of child and differ only in showing or hiding
            // search and notification.
            case 10025:
                refresh.setVisibility(View.GONE);
                search.setVisibility(View.VISIBLE);
                notification.setVisibility(View.VISIBLE);
                childFM = MoreItemFragment.newInstance(pageId);
                break;
            case 10026:
                refresh.setVisibility(View.GONE);
                search.setVisibility(View.GONE);
                notification.setVisibility(View.GONE);
                childFM = MoreItemFragment.newInstance(pageId);
                break;
            case 10083:
                refresh.setVisibility(View.VISIBLE);
                childFM = ProductMoveStatusFragment.newInstance();
                break;
            case 10084:
                refresh.setVisibility(View.GONE);
                // Unlike the 2008 pattern, this and 10121 append the token params without checking
                // login.
                childFM = PlaceholderFragment.newInstance(TelsaRaAPI.stkOptTransferUrl + TelsaRaAPI.getTokenParamsToBSServer());
                break;
            case 10121:
                refresh.setVisibility(View.GONE);
                childFM = PlaceholderFragment.newInstance(TelsaRaAPI.statementUrl + TelsaRaAPI.getTokenParamsToBSServer());
                break;
            // Full-screen web pages: back is hidden and the cross closes the activity, and the
            // extra false is passed to MoreWebFragment.newInstance.
            case 10135:
            case 10136:
            case 10137:
            case 100251:
            case 100252:
            case 100253:
            case 100262:
            case 100691:
            case 100692:
            case 100693:
            case 100694:
                refresh.setVisibility(View.GONE);
                backButton.setVisibility(View.GONE);
                crossButton.setVisibility(View.VISIBLE);
                childFM = MoreWebFragment.newInstance(pageId, false);
                break;
            case 10201:
                refresh.setVisibility(View.VISIBLE);
                backButton.setVisibility(View.VISIBLE);
                // Replaces the default back handler, so back goes to the screener's onBackPressed
                // instead of finishing the activity. The listener reads childFM at click time, so
                // assigning the child after it is fine.
                backButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (childFM != null)
                            childFM.onBackPressed();
                    }
                });
                childFM = new StockScreenerFrag();
                break;
            case 12223:
                refresh.setVisibility(View.GONE);
                childFM = PreIpoOrderFragment.newInstance(false, 3, AppUiHelper.lastNotificationBundle);
                break;
            // Logged in, this shows the notification center; logged out, it falls back to the news
            // list with 0.
            case 99911:
                refresh.setVisibility(View.VISIBLE);
                childFM = MainHelper.isLoginOn() ? NotificationCenterFragment.newInstance() : NotificationNewsFragment2.newInstance(0);
                break;
            case 100240:
                refresh.setVisibility(View.GONE);
                childFM = MainHelper.isLoginOn() ? PlaceholderFragment.newInstance(TelsaRaAPI.cashBalanceUrl + TelsaRaAPI.getTokenParamsToBSServer()) : PlaceholderFragment.newInstance("");
                break;
            case 100811:
                refresh.setVisibility(View.GONE);
                childFM = StockTransferDepositFragment.newInstance();
                break;
            case 100812:
                refresh.setVisibility(View.GONE);
                childFM = StockTransferDepositIsiFragment.newInstance();
                break;
            case 100821:
                refresh.setVisibility(View.GONE);
                childFM = StockTransferWithdrawPhyFragment.newInstance();
                break;
            case 100822:
                refresh.setVisibility(View.GONE);
                childFM = WithdrawIsiFragment.newInstance();
                break;
            case 1013301:
                refresh.setVisibility(View.GONE);
                childFM = new ChangePasswordFragment();
                break;
            case 1013302:
                refresh.setVisibility(View.GONE);
                childFM = new ForgetPasswordFragment();
                break;
            case 1013303:
                refresh.setVisibility(View.GONE);
                childFM = new ResetPasswordFragment();
                break;
            // These content pages leave refresh as the layout defines it, since no visibility is
            // set here.
            case 1013401:
                childFM = PlaceholderFragment.newInstance(AdvertisementHelper.getContentPageUrl(ViooWebpageUrlConstants.ContentPage.SEMINAR));
                break;
            case 1013402:
                childFM = PlaceholderFragment.newInstance(AdvertisementHelper.getContentPageUrl(ViooWebpageUrlConstants.ContentPage.VIDEO));
                break;
            case 1013403:
                childFM = PlaceholderFragment.newInstance(AdvertisementHelper.getContentPageUrl(ViooWebpageUrlConstants.ContentPage.RESEARCH));
                break;

            // An unknown id leaves childFM unchanged, so when it is still null nothing is switched
            // in below.
            default:
                break;
        }
        // The chosen child is placed into the common_main container only after all bar visibility
        // has been set.
        if (childFM != null)
            AppUtils.switchFragment(this, R.id.common_main, childFM);

        LinearLayout title_ll = (LinearLayout) view.findViewById(R.id.title_ll);
        // The title takes half of the screen's short side when both sort and refresh are visible,
        // otherwise two thirds; e.g. 1080 gives 540 or 720. Sort's visibility comes from the
        // layout when the case did not set it.
        if (sortButton.getVisibility() == View.VISIBLE && refresh.getVisibility() == View.VISIBLE) {
            title_ll.getLayoutParams().width = AppUtils.screenShortSide / 2;
        } else {
            title_ll.getLayoutParams().width = AppUtils.screenShortSide * 2 / 3;
        }

    }


    /**
     * The host first handles the message itself through super, then passes the same message to the
     * child.
     */
    @Override
    public void _refreshUI(Message msg) {
        super._refreshUI(msg);
        childFM._refreshUI(msg);
    }

    /**
     * Left empty, so this host does nothing for the mode passed in.
     */
    @Override
    protected void initScoll(int mod) {
    }

    /**
     * Some pages need a step before the reload: by page id for 2 and 2010, or by child type for
     * trade status and trade order. E.g. page 2 sets shouldRefresh, then falls through to the
     * request below.
     */
    private void onRefreshClick(View v) {
        if (pageId == 2) {
            ((RelatedNewsFragment) childFM).shouldRefresh = true;
        } else if (pageId == 2010) {
            ((PortfolioFragment) childFM).onRefreshButtonClick(false);
        } else if (childFM instanceof TradeStatusFragment) {
            ((TradeStatusFragment) childFM).onRefreshButtonClick(false);
        } else if (childFM instanceof TradeOrderFragment) {
            ((TradeOrderFragment) childFM).refreshChild();
        }
        // Every page with a child ends with the same request, including those that ran a specific
        // step above.
        if (childFM != null)
            childFM.performRequest(false);
    }

    private void onSearchClick(View v) {
        // Opens search through the inherited starter with false for its only argument.
        startSearchActivity(false);
    }

    private void onCrossClick(View v) {
        // requireActivity throws IllegalStateException if the fragment is no longer attached, so
        // this click must come while the page is shown.
        requireActivity().finish();
    }


}
