/*
 * Loads the list of newly listed stocks and shows it in a pull-to-refresh list. sendRequest
 * refills items from IpoFormatter.formatListedIpo; this is the same list the adapter was built
 * with. It then posts message 0, so _refreshUI hands items to the adapter and ends the loading and
 * pull states. The reply's "remark" field is read afterwards and stored in remark.
 */
package app.calendar;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.talrotia.centaline.android.R;
import com.talrotia.centaline.vioo.AdvertisementHelper;
import com.talrotia.centaline.vioo.ViooWebpageUrlConstants.Query.Screen;
import com.talrotia.centaline.vioo.ViooWebpageUrlConstants.Query.Type;
import com.talrotia.library.android.util.AppUiHelper;
import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.components.MyListViewItemNoMove;
import com.talrotia.library.components.PullToRefreshLayout;
import com.talrotia.library.external.utils.SettingLibHelper;
import com.talrotia.library.mq.basefragments.RefreshContentFragment;
import com.talrotia.library.mq.quote.cnapp.QuoteHelper;
import com.android.volley.Response;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.market.IpoFormatter;
import app.request.RequestApi;

import org.json.JSONException;
import org.json.JSONObject;

/**
 New Stocks fragment
 */
public class IpoListedFragment extends RefreshContentFragment {
    private View rootView;
    private MyListViewItemNoMove listView;
    private List<Map<String, Object>> items = null;
    private CalendarListedAdapter adapter;
    private String remark="";

    @Override
    public void _refreshUI(Message msg) {
        // Message 0 follows each successful reply. Message 6666 only passes the stored remark to
        // showRemark.
        switch (msg.what) {
            case 0:
                setLoadingVisibility(false);
                // In this file only the pull listener sets isRefreshing, so the indicator is
                // closed only after a user pull.
                if (isRefreshing) {
                    isRefreshing = false;
                    swipe.refreshFinish(0);
                }
                adapter.setList(items);
                break;
            case 6666:
                showRemark(remark);
                break;
        }
    }

    private void initViews() {
        swipe = (PullToRefreshLayout) rootView.findViewById(R.id.refresh_layout);
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                isRefreshing = true;
                performRequest(SettingLibHelper.updateType == 1);
            }
        });
        listView = (MyListViewItemNoMove) rootView.findViewById(R.id.list);
        // items is created here and shared with the adapter. sendRequest clears it, so initViews
        // must run before the first request.
        items = new ArrayList<Map<String, Object>>();
        adapter = new CalendarListedAdapter(items);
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
        // Returns false when the list is already at the top. Otherwise it scrolls to the first
        // row, reloads and returns true.
        if(listView != null) {
            if(!listView.isTop()) {
                listView.setSelection(0);
                performRequest(false);
                return true;
            }
        }
        return false;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            AppUiHelper.setGAscreen("Calendar_IPO_Listed");
            // Each time the tab becomes visible, this records the screen and asks whether an IPO
            // banner is needed, with updateAD as the callback.
            AdvertisementHelper.checkIsAdvertisementRequired(Type.BANNER,
                    Screen.IPO,
                    AppUtils.getMenuChangedCallback()::updateAD);
        }
    }

    private void showRemark(String remark){

    }

    @Override
    public void sendRequest(boolean first) {
        Response.Listener<String> listener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The list is rebuilt and posted before the remark is parsed, so a JSON error in
                // the remark step still leaves the new rows shown.
                items.clear();
                items.addAll(IpoFormatter.formatListedIpo(response));
                mHandler.sendEmptyMessage(0);

                try {
                    JSONObject jobj = new JSONObject(response);
                    // optString gives an empty string when "remark" is missing. The value is
                    // formatted by QuoteHelper.formatTime.
                    remark=QuoteHelper.formatTime(jobj.optString("remark"));
                    showRemark(remark);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        // The error listener is a plain RefreshErrorListener, so this fragment posts no message of
        // its own when a request fails.
        RequestApi.requestMarketIPOListed(listener, new AppUtils.RefreshErrorListener());
    }
}
