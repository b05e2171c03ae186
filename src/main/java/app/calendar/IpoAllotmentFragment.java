/*
 * Builds the page from a layout in onCreateView, where initViews wires pull-to-refresh to the base
 * class's performRequest and binds a ListingAdapter to the list. sendRequest asks RequestApi for
 * the listing and stores the result in items. The screen is not updated from the callback itself
 * but through mHandler's message 0. _refreshUI then hides the loading view, ends a pull refresh if
 * one is running and passes the list to the adapter.
 */
package app.calendar;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.talrotia.centaline.android.R;
import com.talrotia.library.android.util.AppUiHelper;
import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.components.MyListViewItemNoMove;
import com.talrotia.library.components.PullToRefreshLayout;
import com.talrotia.library.external.utils.SettingLibHelper;
import com.talrotia.library.mq.basefragments.RefreshContentFragment;

import java.util.ArrayList;
import java.util.HashMap;

import app.request.RequestApi;

/**
 * IPOs open for application: code, name, industry, application period, listing date, board lot,
 * offer price and admission fee, from one HTTP request (upcomingipo.php?type=listing).
 */
public class IpoAllotmentFragment extends RefreshContentFragment {

    private View rootView;
    private MyListViewItemNoMove listView;
    /**
     * The adapter is built on this first, empty list, and sendRequest later replaces the
     * reference, so a new list reaches the adapter only through setList in message 0.
     */
    private ArrayList<HashMap<String, Object>> items = new ArrayList<HashMap<String, Object>>();
    private ListingAdapter adapter;

    @Override
    public void _refreshUI(Message msg) {
        switch (msg.what) {
            case 0:
                setLoadingVisibility(false);
                // isRefreshing is set only by the pull gesture, so refreshFinish runs once per
                // pull and never after a plain or first load.
                if (isRefreshing) {
                    isRefreshing = false;
                    swipe.refreshFinish(0);
                }
                adapter.setList(items);
                break;
        }
    }

    private void initViews() {
        swipe = (PullToRefreshLayout) rootView.findViewById(R.id.refresh_layout);
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                isRefreshing = true;
                // Passes whether SettingLibHelper.updateType is 1 as the request flag.
                performRequest(SettingLibHelper.updateType == 1);
            }
        });
        listView = (MyListViewItemNoMove) rootView.findViewById(R.id.list);
        adapter = new ListingAdapter(items);
        listView.setAdapter(adapter);
        listView.setSwipe(swipe);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.com_talrotia_calendar_ipo_main, null);
        initViews();
        return createView(rootView);
    }

    @Override
    public boolean refreshChildAndScrollTop() {
        // Returns true only when it had to scroll and reload; at the top it does nothing and
        // returns false, leaving the tap to the caller.
        if (listView != null && !listView.isTop()) {
            listView.setSelection(0);
            performRequest(false);
            return true;
        }
        return false;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            AppUiHelper.setGAscreen("Calendar_IPO_Listing");
        }
    }

    @Override
    public void sendRequest(boolean first) {
        RequestApi.requestMarketIPOListing(new RequestApi.ResultCallback<ArrayList<HashMap<String, Object>>>() {
            @Override
            public void onResponse(ArrayList<HashMap<String, Object>> result) {
                // Replaced whole, then message 0 hands the list to the adapter.
                items = result;
                mHandler.sendEmptyMessage(0);
            }
        }, new AppUtils.RefreshErrorListener());
    }
}
