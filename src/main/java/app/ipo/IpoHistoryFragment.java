/*
 * Shows the logged-in account's IPO application history in a pull-to-refresh list. onCreateView
 * inflates the layout, then initList wires the swipe layout, the empty-state view and an adapter
 * that starts with an empty list. A swipe and a refresh request from the adapter both end in
 * requestApplications, which shows a loading indicator and sends the session id and account id.
 * The gateway callback clears loading and any refresh, then moves to the main thread either to
 * fill the list or, on any failure, to show the empty-state view.
 */
package app.ipo;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.talrotia.android.iq.trade.api.response.IpoApplicationsResponse;
import com.talrotia.android.iq.util.TradeLoginManager;
import com.talrotia.centaline.android.R;
import com.talrotia.library.mq.basefragments.RefreshContentFragment;
import com.android.volley.VolleyError;

import java.util.ArrayList;

import executor.ThreadExecutors;

import account.LoginPrefs;

import app.trade.request.GatewayRequest;
import app.trade.request.IpoApplicationsRequest;

import app.order.request.ApplicationsRequest;

public class IpoHistoryFragment extends RefreshContentFragment {


    private ListView     listView;
    private IpoHistoryAdapter  adapter;
    private FrameLayout container;
    private TextView noDataView;



    /**
     * The no-data view shows only for an empty list; the adapter takes the list as is either way.
     */
    private void updateList(IpoApplicationsResponse response) {
        noDataView.setVisibility(response.getAppList().size() == 0 ? View.VISIBLE : View.GONE);
        adapter.setAppList(response.getAppList());
    }

    private void initList() {
        // swipe and isRefreshing are inherited fields; swipe has to be found here before its
        // listener is set.
        swipe = container.findViewById(R.id.eipo_history_pull_to_refresh_layout);
        noDataView = container.findViewById(R.id.no_data_eipo_tab_hist);
        listView = container.findViewById(R.id.hist_list_view);


        swipe.setOnRefreshListener(()->onRefresh());
        // The adapter asks for a refresh after a successful unsubscribe, which reloads this list.
        adapter = new IpoHistoryAdapter(new ArrayList<>(), ()->refreshData());
        listView.setAdapter(adapter);

    }


    private void onRefresh(){
        // Marks a user-started refresh so the response handling can stop the swipe animation.
        isRefreshing = true;
        sendRequest(true);
    }

    private void requestApplications() {
        setLoadingVisibility(true);
        IpoApplicationsRequest.getInstance().request(
                new GatewayRequest.GatewayCallback<IpoApplicationsResponse>() {
            @Override
            public void onBadServerResponse() {
                // Each outcome is posted through ThreadExecutors.onMainThread before it touches
                // any view.
                ThreadExecutors.onMainThread().execute(()->handleBadServerResponse());
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                ThreadExecutors.onMainThread().execute(()->handleErrorResponse());
            }

            @Override
            public void onError(IpoApplicationsResponse response, String errorMsg) {
                ThreadExecutors.onMainThread().execute(()->handleError());
            }

            @Override
            public void onSuccess(IpoApplicationsResponse response) {
                ThreadExecutors.onMainThread().execute(()->handleSuccess(response));
            }

            @Override
            public boolean onResponseBeforeHandling(IpoApplicationsResponse response) {
                // Clears the loading indicator and ends a swipe refresh, then leaves the return
                // value to the base handling; unlike the outcome handlers, this is not posted to
                // the main thread.
                setLoadingVisibility(false);
                if (isRefreshing) {
                    compeleteRefresh();
                }
                return super.onResponseBeforeHandling(response);
            }

            // All three failure kinds only show the empty-state view; the list keeps whatever it
            // last showed.
            private void handleBadServerResponse(){
                noDataView.setVisibility(View.VISIBLE);
            }
            private void handleErrorResponse(){
                noDataView.setVisibility(View.VISIBLE);
            }
            private void handleError(){
                noDataView.setVisibility(View.VISIBLE);
            }
            private void handleSuccess(IpoApplicationsResponse response){
                updateList(response);
            }
        }, new ApplicationsRequest(TradeLoginManager.getValue("sessionId"), LoginPrefs.getAccountIdCentaline()));
    }

    @Override
    public void sendRequest(boolean refresh) {
            // The refresh flag is ignored, so every call sends a fresh request.
            requestApplications();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.container = (FrameLayout) inflater.inflate(R.layout.com_talrotia_eipo_history, null);
        initList();
        return createView(this.container);
    }

    @Override
    public void _refreshUI(Message message) {

    }
    private void refreshData(){
        sendRequest(true);
    }

}
