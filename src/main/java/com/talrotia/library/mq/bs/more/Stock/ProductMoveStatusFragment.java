/*
 * Shows a paged list of product move status records for one account, loading 20 rows per request.
 * sendRequest empties the adapter, bumps a generation counter and calls loadNextPage. loadNextPage
 * asks the server for the rows that start at the adapter's current count. The scroll listener
 * calls loadNextPage again when fewer than 10 rows remain from the first visible row to the end. A
 * reply is parsed with Gson on a background thread, which waits for scrolling to stop, and then
 * appended to the adapter on the UI thread. Replies from an older generation are dropped, and
 * loadingInProgress stops a second request while one is pending.
 */
package com.talrotia.library.mq.bs.more.Stock;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.talrotia.centaline.android.R;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.mq.basefragments.RefreshContentFragment;
import com.talrotia.library.mq.bs.more.Stock.Model.ProductMoveStatus;
import com.talrotia.library.mq.bs.more.Stock.Model.ProductMoveStatusObject;
import com.talrotia.library.mq.bs.openacc.Common.TelsaRaAPI;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.GsonBuilder;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

import executor.ThreadExecutors;
import async.UiAwareTask;

public class ProductMoveStatusFragment extends RefreshContentFragment {

    /**
     * Holds every loaded row; its count is the start index of the next page and is compared with
     * the server's total.
     */
    private ProductMoveStatusAdapter adapter = new ProductMoveStatusAdapter();
    /**
     * Set once the adapter holds at least the total count, e.g. a total of 45 stops paging after
     * the third reply (20, 40, 45 rows); only sendRequest clears it.
     */
    private boolean endReached = false;
    private TextView no_data;
    private ListView record_list;
    private TransTextView acc_code;
    /**
     * True while a page request is pending; it is checked and set under its own lock so two
     * callers cannot both start a request.
     */
    private final AtomicBoolean loadingInProgress = new AtomicBoolean(false);
    /**
     * Each request captures this value, and every callback compares it so that rows from before a
     * refresh are not appended to the emptied adapter.
     */
    private int requestGeneration = 0;

    /**
     * Returns without a request when the fragment is detached or every row is already loaded.
     */
    private void loadNextPage() {
        FragmentActivity activity = getActivity();
        if (activity == null || endReached) {
            return;
        }
        // Check and set happen together under the lock, so a scroll callback and a refresh cannot
        // both pass the check.
        synchronized (loadingInProgress) {
            if (loadingInProgress.get()) {
                return;
            } else
                loadingInProgress.set(true);
        }
        final int generation = requestGeneration;
        setLoadingVisibility(true);
        // The query is the token parameters plus start_index equal to the current row count, e.g.
        // start_index=40 after two full pages, and request_count=20.
        TelsaRaAPI.requestProductMoveStatusAPI(activity, new Response.Listener<String>() {
            @Override
            public void onResponse(final String response) {
                // Stale replies return at once; sendRequest has already cleared the loading flag
                // for the newer generation.
                if (generation != requestGeneration)
                    return;
                if (response != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // An error code is shown, but parsing and the display update still go
                        // ahead.
                        String error = jsonObject.optString("err_code");
                        if (!TextUtils.isEmpty(error))
                            showError(jsonObject.optString("err_code"));
                    } catch (Exception e) {

                    }
                    ThreadExecutors.onBackgroundThread().execute(new UiAwareTask<ProductMoveStatusObject>() {
                        @Override
                        protected ProductMoveStatusObject doWork() {
                            ProductMoveStatusObject object = null;
                            try {
                                // Lenient parsing that reads only exposed fields; on failure the
                                // object stays null and the UI step changes no rows but still
                                // clears the loading flag.
                                object = new GsonBuilder().setLenient().excludeFieldsWithoutExposeAnnotation().create().fromJson(response, ProductMoveStatusObject.class);
                            } catch (Exception e) {
                            }
                            // 等 Scroll 結束後才繼續
                            while (scrollListener.scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                                try {
                                    // Each check sleeps 500 ms, so a page can appear up to half a
                                    // second after scrolling stops.
                                    Thread.sleep(500);
                                } catch (Exception ex) {

                                }
                            }
                            return object;
                        }

                        @Override
                        protected void thenDoUiRelatedWork(ProductMoveStatusObject baseObject) {
                            // Checked again because a refresh may happen while the background step
                            // runs.
                            if (generation != requestGeneration)
                                return;
                            try {
                                if (baseObject != null) {
                                    // The account code is only overwritten by a non-empty value.
                                    if (!TextUtils.isEmpty(baseObject.getClientAccCode()))
                                        acc_code.setText(baseObject.getClientAccCode());

                                    // An empty or missing list shows the no-record text in place
                                    // of the list when no rows are loaded. On a later page, the
                                    // earlier rows stay shown.
                                    if (baseObject.getProductMoveStatus() != null && baseObject.getProductMoveStatus().size() > 0) {
                                        no_data.setVisibility(View.GONE);
                                        record_list.setVisibility(View.VISIBLE);
                                        List<ProductMoveStatus> item = baseObject.getProductMoveStatus();
                                        if (item != null)
                                            adapter.append(item);
                                    } else if (adapter.getCount() == 0) {
                                        no_data.setVisibility(View.VISIBLE);
                                        no_data.setText(AuxiliaryUtil.getString(R.string.no_stock_record));
                                        record_list.setVisibility(View.GONE);
                                    }
                                    // 已載入全部資料時停止分頁
                                    endReached = adapter.getCount() >= baseObject.getTotalCount();
                                }
                            } finally {
                                // Runs even if the display update throws, so later scrolling can
                                // load again.
                                synchronized (loadingInProgress) {
                                    loadingInProgress.set(false);
                                }
                                setLoadingVisibility(false);
                            }
                        }
                    });
                } else {
                    // A null reply loads nothing but still frees the flag and hides the loading
                    // indicator.
                    synchronized (loadingInProgress) {
                        loadingInProgress.set(false);
                    }
                    setLoadingVisibility(false);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // An error for an older generation leaves the newer request's flag and indicator
                // alone.
                if (generation != requestGeneration)
                    return;
                synchronized (loadingInProgress) {
                    loadingInProgress.set(false);
                }
                setLoadingVisibility(false);
            }
        }, TelsaRaAPI.getTokenParamsToBSServer() + "&start_index=" + adapter.getCount() + "&request_count=20");
    }

    /**
     * Creates the fragment with an empty argument bundle.
     */
    public static ProductMoveStatusFragment newInstance() {
        Bundle args = new Bundle();
        ProductMoveStatusFragment fragment = new ProductMoveStatusFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        record_list = (ListView) view.findViewById(R.id.record_list);
        no_data = (TextView) view.findViewById(R.id.no_data);
        acc_code = (TransTextView) view.findViewById(R.id.acc_code);

        // 於畫面佈局完成後才設定 adapter 及捲動監聽
        view.post(new Runnable() {
            @Override
            public void run() {
                // Until this posted step runs, scrolling cannot trigger loads; only sendRequest
                // can.
                record_list.setAdapter(adapter);
                record_list.setOnScrollListener(scrollListener);
            }
        });
    }

    /**
     * Resets paging so the next request starts at index 0, and clears the flag so that request
     * starts even if an older one is still pending.
     */
    @Override
    public void sendRequest(boolean isRefresh) {
        endReached = false;
        requestGeneration++;
        loadingInProgress.set(false);
        adapter.clear();
        loadNextPage();
    }

    @Override
    public void _refreshUI(Message msg) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.com_talrotia_stock_transfer_move_status_layout, container, false);
    }

    /**
     * Loads more rows near the end of the list and records the scroll state that the background
     * parse waits on.
     */
    private class ScrollLoadListener implements AbsListView.OnScrollListener {
        // 記住最後的捲動狀態
        private volatile int scrollState = SCROLL_STATE_IDLE;

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // For example, 20 rows with the first visible at index 12 leave 8, under 10, so the
            // next page is requested.
            int remain = totalItemCount - firstVisibleItem;
            if (remain < 10) {
                // A quick check without the lock; loadNextPage checks again under it.
                if (!loadingInProgress.get()) {
                    loadNextPage();
                }
            }
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Volatile so the background wait loop sees each state the UI thread writes.
            this.scrollState = scrollState;
        }
    }

    /**
     * The same instance is set on the ListView and read by the background wait loop.
     */
    private ScrollLoadListener scrollListener = new ScrollLoadListener();
}
