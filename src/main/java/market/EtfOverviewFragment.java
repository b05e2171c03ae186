/*
 * Places a HotSectorPage section in a vertical layout inside a scroll view and passes requests,
 * pushed quotes and UI messages on to it. Quotes are stored per code, handleUI posts
 * MSG_HOT_SECTOR, and _refreshUI then hides the loading state, ends any pull refresh and redraws
 * the section.
 */
package market;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.talrotia.library.android.util.AppUiHelper;
import com.talrotia.library.mq.basefragments.MarketBaseFragment;
import com.talrotia.library.storage.struct.QuoteStruct;

import java.util.HashMap;
import java.util.Map;

import app.brilerel.HotSectorPage;

/**
 * Hot sector page of the HK market (ContentHostFragment page 17) when HK quotes stream: the
 * streaming hot-sector section of the market tab (HotSectorPage) on a page of its own. Its
 * sort timer subscribes the leading codes; pushed quotes update the rows.
 */
public class EtfOverviewFragment extends MarketBaseFragment {
    /** Handler messages of HotSectorPage: data changed, pager data ready. */
    private static final int MSG_HOT_SECTOR = 32133;
    private static final int MSG_HOT_SECTOR_PAGER = 32140;

    private final HotSectorPage hotSectorSection = new HotSectorPage();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The column wraps its content height, so the scroll view can scroll the whole section.
        ScrollView scroll = new ScrollView(inflater.getContext());
        LinearLayout content = new LinearLayout(inflater.getContext());
        content.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(content, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        hotSectorSection.initView(content);
        // The sort timer starts with the view, before any request is sent.
        hotSectorSection.initSortTimer();
        return createView(scroll);
    }

    @Override
    public void sendRequest(boolean isRefresh) {
        // The section receives this fragment's handler and command type; the last argument is true
        // on a first load and false on a refresh.
        hotSectorSection.sendRequest(0, mHandler, commandType, !isRefresh);
    }

    @Override
    public void removeRequest() {
        // Clears the base request first, then the section's own subscriptions.
        super.removeRequest();
        hotSectorSection.removeRequest();
    }

    @Override
    public void handleQuoteStruct(QuoteStruct struct, HashMap<String, Object> data) {
        Map<String, Object> map = struct.getFieldValueMap();
        hotSectorSection.setReturnData(struct.getCode(), map);
        // The section decides from each quote whether a redraw is needed, and the fragment adopts
        // its flag.
        isNeedRefresh = hotSectorSection.needRefresh;
    }

    @Override
    public void handleUI(HashMap<String, Object> data) {
        hotSectorSection.sendMessage(MSG_HOT_SECTOR);
    }

    @Override
    public void _refreshUI(Message msg) {
        super._refreshUI(msg);
        switch (msg.what) {
            case MSG_HOT_SECTOR:
                // The first data message clears the loading indicator and completes a pending
                // pull-to-refresh before the rows are redrawn.
                setLoadingVisibility(false);
                if (isRefreshing) {
                    compeleteRefresh();
                }
                hotSectorSection.refreshData();
                break;
            case MSG_HOT_SECTOR_PAGER:
                hotSectorSection.initViewPagerData();
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Section data is cleared with the view, so a recreated view starts empty.
        hotSectorSection.clearData();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // The screen is reported only when the page becomes visible, not when it is hidden.
            AppUiHelper.setGAscreen("HKStock_Sector_HotSector");
        }
    }
}
