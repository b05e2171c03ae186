package com.talrotia.library.mq.basefragments;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ContextThemeWrapper;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.talrotia.centaline.android.R;
import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.components.MyHScrollView;
import com.talrotia.library.components.TransTextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The layouts of the host page, the sort popup and the synced quote rows hold the views their code looks up, nested where it looks. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LayoutsTest {

    private static View inflate(int layout) {
        Context c = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.Theme_Classic);
        return LayoutInflater.from(c).inflate(layout, new FrameLayout(c), false);
    }

    @Test
    public void hostSortPopupAndRowsHaveTheirViews() {
        View host = inflate(R.layout.com_talrotia_common_baseflg_layout);
        assertTrue(host.findViewById(R.id.refresh) instanceof ImageView);
        assertTrue(host.findViewById(R.id.title) instanceof TransTextView);
        assertTrue(host.findViewById(R.id.common_main) instanceof ViewGroup);
        assertTrue(inflate(R.layout.com_talrotia_full_screen_progressbar) instanceof RelativeLayout);

        View popup = inflate(R.layout.com_talrotia_sortbyfield_popup);
        assertTrue(popup.findViewById(R.id.asc_view).findViewById(R.id.name) instanceof TransTextView);
        assertTrue(popup.findViewById(R.id.dec_view).findViewById(R.id.radioButton) instanceof ImageView);

        for (int row : new int[]{R.layout.com_talrotia_synced_quote_listitem, R.layout.com_talrotia_warrant_cbbc_listitem_layout}) {
            MyHScrollView strip = inflate(row).findViewById(R.id.scroll_field);
            assertTrue(((ViewGroup) strip.getChildAt(0)).getChildCount() >= 5);
        }
    }

    /** Pull-to-refresh pulls its one child, so each list page's list (or the scroll view around it) stands inside R.id.refresh_layout. */
    @Test
    public void listPagesHaveTheirListInsideTheRefreshLayout() {
        AppUtils.context = RuntimeEnvironment.getApplication();
        int[] pages = {   // layout, the view the page pulls (or one inside it)
                R.layout.com_talrotia_ashare_northbound, R.id.list,
                R.layout.com_talrotia_broker_stock, R.id.list,
                R.layout.com_talrotia_cn_market_connect_listview_main, R.id.my_listview,
                R.layout.com_talrotia_industry_ashare, R.id.industry_up,
                R.layout.com_talrotia_industry_hk, R.id.industry_up,
                R.layout.com_talrotia_interval_gainer_layout, R.id.list,
                R.layout.com_talrotia_marginable_layout, R.id.list,
                R.layout.com_talrotia_market_constituent, R.id.list,
                R.layout.com_talrotia_market_etf_main, R.id.list,
                R.layout.com_talrotia_market_global_layout, R.id.listview,
                R.layout.com_talrotia_market_hk_layout, R.id.layout_stock,
                R.layout.com_talrotia_market_hot_sector, R.id.list,
                R.layout.com_talrotia_market_index_main, R.id.list,
                R.layout.com_talrotia_market_industryoverview, R.id.list,
                R.layout.com_talrotia_market_rank, R.id.list,
                R.layout.com_talrotia_market_sector_main, R.id.list,
                R.layout.com_talrotia_market_trans_turnover_main, R.id.listview,
                R.layout.com_talrotia_market_us_layout, R.id.layout_index,
                R.layout.com_talrotia_trade_status, R.id.listView,
                R.layout.com_talrotia_warrant_cbbc_layout, R.id.list,
                R.layout.com_talrotia_warrant_distribution_layout, R.id.listview};
        for (int i = 0; i < pages.length; i += 2) {
            ViewGroup swipe = inflate(pages[i]).findViewById(R.id.refresh_layout);
            assertTrue(swipe.findViewById(pages[i + 1]) != null);
        }
    }
}
