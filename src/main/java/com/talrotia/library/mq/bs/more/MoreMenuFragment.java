/*
 * Builds a fragment form of the more menu: five grids of localized labels, each cell routing to a
 * screen when tapped. onCreateView inflates the layout and then fills the grids, so rootView must
 * be set before initGridViews runs. Clicks pass the tapped label text, not its position, to
 * openMenuItem. That method dismisses the main activity's more popup, trims background activities,
 * and then picks a destination by comparing the label with freshly resolved string resources. The
 * refresh and request hooks are empty because the menu loads no data.
 */
package com.talrotia.library.mq.bs.more;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.talrotia.android.iq.MainActivity;
import com.talrotia.centaline.android.R;
import com.talrotia.library.android.ModuleManager;
import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.components.MyGridView;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.BaseLibFragment;
import com.talrotia.library.external.MyActivityManager;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.mq.basefragments.RefreshContentFragment;

import app.brilerel.QuotePageFragment;

public class MoreMenuFragment extends RefreshContentFragment {
    /**
     * Root of the inflated menu layout; it is null until onCreateView runs, and initGridViews does
     * nothing while it is null.
     */
    View rootView;

    /**
     * Fills the five section grids, giving each its own label array, adapter and click listener.
     */
    private void initGridViews() {
        if(rootView == null) {
            return;
        }

        // Each array's order is the cell order of its grid. Each entry is also the key
        // openMenuItem matches on, so a label here must equal the resource text tested there to
        // lead anywhere.
        String[] quoteGridStrs = { AuxiliaryUtil.getString(R.string.com_talrotia_menu_news_watchlist), AuxiliaryUtil.getString(R.string.com_talrotia_menu_market),
                AuxiliaryUtil.getString(R.string.com_talrotia_menu_stock)};
        String[] infoGridStrs = { AuxiliaryUtil.getString(R.string.com_talrotia_menu_news_talrotia_news), AuxiliaryUtil.getString(R.string.com_talrotia_menu_news_broker_report),
                AuxiliaryUtil.getString(R.string.com_talrotia_menu_news_commentary), AuxiliaryUtil.getString(R.string.com_talrotia_menu_news_commentary), AuxiliaryUtil.getString(R.string.com_talrotia_menu_news_rumor),
                                AuxiliaryUtil.getString(R.string.com_talrotia_menu_news_feature), AuxiliaryUtil.getString(R.string.com_talrotia_menu_news_bookmark) };
        String[] bidAskGridStrs = { AuxiliaryUtil.getString(R.string.com_talrotia_trade_portfolio), AuxiliaryUtil.getString(R.string.com_talrotia_trade_stocksonhand),
                AuxiliaryUtil.getString(R.string.com_talrotia_menu_bidask), AuxiliaryUtil.getString(R.string.com_talrotia_trade_today_order), AuxiliaryUtil.getString(R.string.com_talrotia_trade_history_record),
                AuxiliaryUtil.getString(R.string.trade_portfolio_cash_in_out), AuxiliaryUtil.getString(R.string.trade_portfolio_stock_in_out), AuxiliaryUtil.getString(R.string.trade_portfolio_commission_charge),
                AuxiliaryUtil.getString(R.string.com_talrotia_setting_mycount)};
        String[] ipoGridStrs = { AuxiliaryUtil.getString(R.string.trade_portfolio_eIPO), AuxiliaryUtil.getString(R.string.com_talrotia_trade_subscribe_hist),
                AuxiliaryUtil.getString(R.string.com_talrotia_trade_listed_ipo), AuxiliaryUtil.getString(R.string.com_talrotia_trade_ipo_news) };
        String[] meGridStrs = { AuxiliaryUtil.getString(R.string.com_talrotia_setting), AuxiliaryUtil.getString(R.string.com_talrotia_notification_center),
                AuxiliaryUtil.getString(R.string.com_talrotia_my_account)};

        GridView quoteGrid = (MyGridView) rootView.findViewById(R.id.quote_gridview);
        // Rows are inflated with the context stored in AppUtils.mainActivity rather than this
        // fragment's own context.
        quoteGrid.setAdapter(new MoreMenuAdapter(AppUtils.mainActivity, quoteGridStrs));
        quoteGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                 // The listener captures the same array the adapter shows, so position picks the
                 // visible label. For example, position 1 passes the market label, which
                 // openMenuItem routes to the market tab or module.
                 openMenuItem(quoteGridStrs[position]);
            }
        });

        GridView infoGrid = (MyGridView) rootView.findViewById(R.id.info_gridview);
        infoGrid.setAdapter(new MoreMenuAdapter(AppUtils.mainActivity, infoGridStrs));
        infoGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openMenuItem(infoGridStrs[position]);
            }
        });

        GridView bidaskGrid = (MyGridView) rootView.findViewById(R.id.bidask_gridview);
        bidaskGrid.setAdapter(new MoreMenuAdapter(AppUtils.mainActivity, bidAskGridStrs));
        bidaskGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openMenuItem(bidAskGridStrs[position]);
            }
        });

        GridView ipoGrid = (MyGridView) rootView.findViewById(R.id.ipo_gridview);
        ipoGrid.setAdapter(new MoreMenuAdapter(AppUtils.mainActivity, ipoGridStrs));
        ipoGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openMenuItem(ipoGridStrs[position]);
            }
        });

        GridView meGrid = (MyGridView) rootView.findViewById(R.id.me_gridview);
        meGrid.setAdapter(new MoreMenuAdapter(AppUtils.mainActivity, meGridStrs));
        meGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openMenuItem(meGridStrs[position]);
            }
        });
    }

    /**
     * Routing rules are applied in order. An empty name is ignored. Otherwise the more popup is
     * dismissed, and activities behind the main one are cleared when another activity is on top.
     * Then the label is matched. Only watchlist, market, stock and talrotia news lead anywhere; every
     * other label only dismisses.
     */
    private void openMenuItem(String moduleName) {
        if(TextUtils.isEmpty(moduleName)){
            return;
        }
        // The string dismiss is passed as a command to MainActivity's popup handler, and the call
        // is made only when the main activity really is a MainActivity.
        if(AuxiliaryUtil.getMainActivity() instanceof MainActivity){
            ((MainActivity)AuxiliaryUtil.getMainActivity()).operateMorePop("dismiss");
        }
        // Both checks are needed: clearing is skipped when MainActivity is already current and
        // when there is no MainActivity to keep.
        if(!(AuxiliaryUtil.getCurActivity() instanceof MainActivity) && (AuxiliaryUtil.getMainActivity() instanceof MainActivity)) {
            MyActivityManager.getInstance().clearBackgroundActivity(AuxiliaryUtil.getMainActivity());
        }

        // For the three quote labels, a QuotePageFragment as main fragment switches inside itself,
        // using the tab position from Menu.QuotePage. Otherwise the whole main menu changes to the
        // matching module through ModuleManager.
        if(AuxiliaryUtil.getString(R.string.com_talrotia_menu_news_watchlist).equals(moduleName)){
            BaseLibFragment fragment = AppUtils.mainFragment;
            if(fragment instanceof QuotePageFragment){
                ((QuotePageFragment)fragment).changeMenu(Menu.QuotePage.WATCH_LIST.getPosition());
            }else {
                ModuleManager.changeMainMenu(ModuleManager.WATCHLIST);
            }
        }else if(AuxiliaryUtil.getString(R.string.com_talrotia_menu_market).equals(moduleName)){
            BaseLibFragment fragment = AppUtils.mainFragment;
            if(fragment instanceof QuotePageFragment){
                ((QuotePageFragment)fragment).changeMenu(Menu.QuotePage.MARKET.getPosition());
            }else{
                ModuleManager.changeMainMenu(ModuleManager.MARKET);
            }
        }else if(AuxiliaryUtil.getString(R.string.com_talrotia_menu_stock).equals(moduleName)){
            // The stock label maps to INDIVIDUAL_STOCKS inside the quote page, but to the QUOTE
            // module when the main fragment is something else.
            BaseLibFragment fragment = AppUtils.mainFragment;
            if(fragment instanceof QuotePageFragment){
                ((QuotePageFragment)fragment).changeMenu(Menu.QuotePage.INDIVIDUAL_STOCKS.getPosition());
            }else{
                ModuleManager.changeMainMenu(ModuleManager.QUOTE);
            }
        }else if(AuxiliaryUtil.getString(R.string.com_talrotia_menu_news_talrotia_news).equals(moduleName)){
            // News always switches the main menu to NEWS, whatever fragment is current.
            ModuleManager.changeMainMenu(ModuleManager.NEWS);
        }

    }

    /**
     * Arguments are an empty bundle; nothing in this class reads them.
     */
    public static MoreMenuFragment newInstance() {
        Bundle bundle = new Bundle();
        MoreMenuFragment fragment = new MoreMenuFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout must contain all five grid ids that initGridViews looks up.
        rootView = inflater.inflate(R.layout.com_talrotia_cl_menu, container, false);
        // Must follow the assignment above, since initGridViews returns early while rootView is
        // null.
        initGridViews();
        return rootView;
    }

    /**
     * The menu is static, so there is nothing to redraw on refresh messages or to request from a
     * server.
     */
    @Override
    public void _refreshUI(Message msg) {

    }

    @Override
    public void sendRequest(boolean isLightPush) {

    }

    /**
     * Title-only adapter: each cell hides its icon and shows the label at the same index.
     */
    public class MoreMenuAdapter extends BaseAdapter {
        private Context context;
        String[] titles;

        public MoreMenuAdapter(Context context, String[] titles) {
            this.context = context;
            this.titles = titles;
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public Object getItem(int i) {
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            MoreMenuItemHolder holder;
            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.com_talrotia_market_hk_menu, viewGroup, false);
                holder = new MoreMenuItemHolder();
                holder.titleView = view.findViewById(R.id.menu_title);
                holder.iconView = view.findViewById(R.id.menu_icon);
                // The icon is hidden for every row, so only the title carries the item.
                holder.iconView.setVisibility(View.GONE);
                AppUtils.reSizeView(holder.iconView, 30, 30);
                view.setTag(holder);
            } else
                holder = (MoreMenuItemHolder) view.getTag();
            // Runs for new and reused rows alike, so a recycled view always shows the label for
            // its current position.
            holder.titleView.setText(titles[i]);
            return view;
        }

        /**
         * Cached child views are stored in the row's tag, so reused rows skip findViewById.
         */
        class MoreMenuItemHolder {
            TransTextView titleView;
            ImageView iconView;
        }

    }
}
