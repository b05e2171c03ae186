package app.trade;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import app.model.RefreshItem;
import app.trade.dashboard.DashboardPresenter;

import com.talrotia.android.iq.trade.AccountBarView;
import com.talrotia.android.iq.trade.account_summary.AccountSummaryView;
import com.talrotia.android.iq.util.TradeLoginManager;
import com.talrotia.centaline.android.R;
import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.components.CensorableTextView;
import com.talrotia.library.components.MyGridView;
import com.talrotia.library.components.PullToRefreshLayout;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.mq.basefragments.RefreshContentFragment;
import com.talrotia.library.mq.bs.more.Menu;
import com.talrotia.library.mq.bs.more.MoreNavigator;

import java.util.Arrays;
import java.util.List;

/**
 * The Trade Dashboard fragment (summary).
 * This fragment represents the main dashboard for trade features, displaying a summary
 * of the user's account balance (Net Asset Value, Ledger Balance, Securities Value)
 * and a grid of menu options for various trading functions. It also provides a way
 * to jump to other trade-related pages.
 * It manages DashboardPresenter to fetch and display summary data.
 */
public class TradeDashboardFragment extends RefreshContentFragment {
    /**
     * The root view of the fragment's layout.
     */
    View rootView;
    /**
     * GridView for displaying trade menu options.
     */
    private MyGridView gridview;
    /**
     * Presenter for fetching and managing account summary data.
     */
    private DashboardPresenter presenter;
    /**
     * View to display Net Asset Value.
     */
    private CensorableTextView tvNav;
    /**
     * View to display Ledger Balance.
     */
    private CensorableTextView tvLb;
    /**
     * View to display Securities Value.
     */
    private CensorableTextView tvSv;
    /**
     * AccountSummaryView for HKD account details.
     */
    private AccountSummaryView hkdSV;
    /**
     * AccountSummaryView for USD account details.
     */
    private AccountSummaryView usdSV;
    /**
     * AccountSummaryView for Fund account details.
     */
    private AccountSummaryView fundSV;
    /**
     * AccountBarView to display account selection and currency toggle.
     */
    private AccountBarView accBarView;

    /**
     * Applies or removes censorship (masking of sensitive financial values).
     * @param censor True to censor values, false to show them.
     */
    private void censor(boolean censor) {
        // Call only after bindUI(); all six views must already be bound, or this throws on the
        // first null one.
        tvNav.censorContent(censor);
        tvLb.censorContent(censor);
        tvSv.censorContent(censor);
        hkdSV.censorInformation(censor);
        usdSV.censorInformation(censor);
        fundSV.censorInformation(censor);
    }

    /**
     * Initializes the DashboardPresenter if the context is available.
     */
    private void initPresenter() {
        // Without a context no presenter is created, and the presenter field stays null.
        if(getContext() == null)
            return;
        final TradeDashboardFragment ft = this;
        // The presenter receives the bound views directly, so bindUI() has to run before this.
        presenter = new DashboardPresenter(getContext(), new LoadingListener() {
            @Override
            public void setLoadingVisibility(boolean visibility) {
                ft.updateLoading(visibility);
            }
        }, this, accBarView, tvNav, tvLb, tvSv, hkdSV, usdSV, fundSV);
    }

    /**
     * Binds the UI components from the layout to the fragment's member variables.
     */
    private void bindUI() {
        // swipe is the pull-to-refresh layout inherited from the base fragment; initEvent()
        // attaches its listener.
        swipe = rootView.findViewById(R.id.refresh_layout);
        accBarView = rootView.findViewById(R.id.account_bar_view);
        gridview = rootView.findViewById(R.id.gridview);
        tvNav = rootView.findViewById(R.id.net_asset_value);
        tvLb = rootView.findViewById(R.id.ledger_balance);
        tvSv = rootView.findViewById(R.id.securities_value);
        hkdSV = rootView.findViewById(R.id.account_card_hkd);
        usdSV = rootView.findViewById(R.id.account_card_usd);
        fundSV = rootView.findViewById(R.id.account_card_fund);
    }

    /**
     * Sets up the trade menu grid with items retrieved from {@link Menu.TradePage}.
     */
    private void initMenu() {
        Context ctx = getContext();
        if (ctx == null)
            return;
        // The first TradePage constant is left out of the grid, so grid position 0 shows
        // values()[1]. onMenuItemClick adds 1 to undo this shift, and both offsets must change
        // together.
        final Menu.TradePage[] items = Arrays.copyOfRange(Menu.TradePage.values(), 1, Menu.TradePage.values().length);
        String[] menuString = new String[items.length];
        Drawable[] iconString = new Drawable[items.length];
        for (int x = 0; x < items.length; x++) {
            menuString[x] = items[x].getTitleString(ctx);
            iconString[x] = items[x].getIconDrawable(ctx);
        }
        // Cells are inflated with AppUtils.mainActivity, not with ctx.
        MenuAdapter adapter = new MenuAdapter(AppUtils.mainActivity, menuString, iconString);
        gridview.setAdapter(adapter);
        // The lambda only forwards to the static handler, which needs no fragment state.
        gridview.setOnItemClickListener((parent, view, position, id) -> onMenuItemClick(parent, view, position, id));
    }


    /**
     * An adapter for the trade menu {@link MyGridView}.
     */
    public static class MenuAdapter extends BaseAdapter {
        private Context context;
        private String[] list;
        private Drawable[] iconString;

        /**
         * Constructor for MenuAdapter.
         * @param context The context used to inflate the item layout.
         * @param string Array of strings for menu item titles.
         * @param iconString Array of drawables for menu item icons.
         */
        public MenuAdapter(Context context, String[] string, Drawable[] iconString) {
            this.context = context;
            list = string;
            this.iconString = iconString;
        }

        @Override
        public int getCount() {
            return list.length;
        }

        @Override
        public Object getItem(int position) {
            // The item is its own position, not its title; the click handler only uses the
            // position.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MenuItem item = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.com_talrotia_market_hk_menu, parent, false);
                item = new MenuItem();
                item.tag = (TransTextView) convertView.findViewById(R.id.menu_title);
                item.icon = (ImageView) convertView.findViewById(R.id.menu_icon);
                item.icon.setImageDrawable(iconString[position]);

                // The icon is resized only once, when the cell is first created.
                AppUtils.reSizeView(item.icon, 30, 30);
                convertView.setTag(item);
            } else {
                item = (MenuItem) convertView.getTag();
            }

            // The title is set on every call, so a recycled cell shows the text for its current
            // position.
            item.tag.setText(list[position]);
            return convertView;
        }

        /**
         * Holder class for menu item views to optimize ListView/GridView performance.
         */
        static class MenuItem {
            TransTextView tag;
            ImageView icon;
        }
    }

    /**
     * Called when the fragment's view is being created.
     * Inflates the layout, binds UI components, sets up listeners, initializes the menu, and the presenter.
     * @param inflater The LayoutInflater object.
     * @param container The parent view.
     * @param savedInstanceState Saved state.
     * @return The root view of the fragment.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // bindUI, initEvent, initMenu and initPresenter all read the views found here, so this
        // order must be kept. initEvent also applies the stored censorship flag before the first
        // display.
        rootView = inflater.inflate(R.layout.com_talrotia_cl_trade_dashboard, null, false);
        bindUI();
        initEvent();
        initMenu();
        initPresenter();
        // createView() wraps the inflated layout, which is inflated without a parent.
        return createView(rootView);
    }

    /**
     * Passes the refreshed items on to the presenter.
     * @param url The refreshed items.
     */
    @Override
    public void _refresh(List<RefreshItem> url) {
        presenter._refresh(url);
    }

    /**
     * Handles internal messages sent to the fragment (not used in this implementation).
     * @param msg The message.
     */
    @Override
    public void _refreshUI(Message msg) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Called when the fragment is visible to the user and actively running.
     * Applies the censorship state, handles a pending page jump and redraws the menu.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Update censorship icon and values from the stored censorship flag
        accBarView.setCensorshipIconActivated(TradeLoginManager.loginEnabled);
        censor(TradeLoginManager.loginEnabled);
        // A page requested while the dashboard was not showing is opened now.
        checkSecondaryPageJumping();
        // Redraws the menu cells.
        gridview.invalidateViews();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Static field to hold a trade page that needs to be navigated to once the dashboard is displayed.
     */
    public static Menu.TradePage pendingTradePage;

    /**
     * Checks if there is a pending trade page set for navigation and jumps to it.
     * If a {@link #pendingTradePage} is set, it navigates to that page and then
     * resets {@link #pendingTradePage} to null.
     * This method is called in {@link #onResume()} to handle deferred navigation.
     */
    public synchronized void checkSecondaryPageJumping() {
        // The pending page is consumed once. Clearing it after the jump stops the next resume from
        // jumping again.
        if (pendingTradePage != null) {
            MoreNavigator.jumpToTradePage(pendingTradePage);
            pendingTradePage = null;
        }
    }

    /**
     * Toggles the censorship state (showing/masking sensitive financial values).
     */
    public void toggleCensorship() {
        // Flips the static flag shared by all instances, then applies it to this fragment's views.
        TradeLoginManager.loginEnabled = !TradeLoginManager.loginEnabled;
        updateCensorship();
    }

    /**
     * Applies the stored censorship flag to the censor icon and the displayed values.
     */
    private void updateCensorship() {
        accBarView.setCensorshipIconActivated(TradeLoginManager.loginEnabled);
        censor(TradeLoginManager.loginEnabled);
    }

    /**
     * Initializes listeners for pull-to-refresh and the censor button.
     */
    private void initEvent() {
        final TradeDashboardFragment fragment = this;
        swipe.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                fragment.startRefresh();
            }
        });
        accBarView.initCensorButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragment.toggleCensorship();
            }
        });
        // Applies the stored flag at creation, so values are masked before the first resume when
        // the flag is set.
        updateCensorship();
    }

    /**
     * Updates the loading visibility indicator.
     * @param visibility True to show loading, false to hide.
     */
    private void updateLoading(boolean visibility) {
        // Show/hide loading indicator based on presenter state
        setLoadingVisibility(visibility);
        // Only a pull-started refresh has a gesture to finish. Any loading callback finishes it,
        // whether it shows or hides the indicator.
        if (isRefreshing) {
            compeleteRefresh();
        }
    }

    /**
     * Called when a menu item in the {@link #gridview} is clicked.
     * Navigates to the corresponding trade page.
     * @param parent The AdapterView where the click happened.
     * @param view The view within the AdapterView that was clicked.
     * @param position The position of the view in the adapter.
     * @param id The row id of the item that was clicked.
     */
    private static void onMenuItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Adds 1 to match the first constant dropped in initMenu(). For example, grid position 0
        // is looked up as page position 1.
        Menu.TradePage page = Menu.TradePage.fromPosition(position + 1);
        if (page != null) {
            MoreNavigator.jumpToTradePage(page);
        }
    }

    /**
     * Initiates a refresh operation for the account data.
     */
    private void startRefresh() {
        // Set before the request, so the presenter's loading callback knows to finish the pull
        // gesture.
        isRefreshing = true;
        performRequest(true);
    }

    /**
     * Performs a data request via the presenter to refresh the account summary.
     * @param isRefresh Indicates if this is a refresh operation.
     */
    @Override
    public void performRequest(boolean isRefresh) {
        // isRefresh is ignored. Every request is a full presenter refresh.
        presenter.refresh();
    }

    /**
     * Not used directly in this fragment as data fetching is delegated to the presenter.
     * @param requestFromNet Indicates if the request should fetch from network.
     */
    @Override
    public void sendRequest(boolean requestFromNet) {
    }

    /**
     * Interface for listening to loading state changes.
     */
    public interface LoadingListener {
        /**
         * Sets the visibility of a loading indicator.
         * @param visibility True to show the loading indicator, false to hide it.
         */
        void setLoadingVisibility(boolean visibility);
    }
}
