/*
 * Lists trade push messages for a seven-day range, grouped under date headers with the newest date
 * first. sendRequest fetches only after initViews has built the list and adapter, and only when
 * logged in; otherwise it shows a login prompt. requestHistory sends a PushHistoryRequest with the
 * session id and the range from getTradeDateRange. The callback groups entries by day into a
 * TreeMap and hands it to the adapter, and every view change from the callback goes through
 * ThreadExecutors.onMainThread.
 */
package notification;

import android.os.Bundle;
import android.os.Message;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talrotia.android.iq.trade.api.response.AeTradePushHistoryResponse;
import com.talrotia.android.iq.util.TradeLoginManager;
import com.talrotia.centaline.android.R;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.TradeMsgDialog;
import com.talrotia.library.components.pinnedheader.PinnedHeaderListView;
import com.talrotia.library.external.utils.MainHelper;
import com.talrotia.library.mq.basefragments.RefreshContentFragment;
import com.android.volley.VolleyError;

import app.news.NewsMessage;
import app.order.request.PushHistoryRequest;
import app.trade.request.GatewayRequest;
import app.trade.request.RequestManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import executor.ThreadExecutors;

public class NotificationNewsFragment extends RefreshContentFragment {
    private PinnedHeaderListView listView;
    private TextView emptyView;
    private NotificationNewsAdapter adapter;
    private View rootView;
    private boolean initialized = false;
    /**
     * The full timestamp becomes the row text, and the day string becomes the group key.
     */
    private static final SimpleDateFormat DATE_TIME_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    
    // Returns the seven days ending on the trade date as (start, end).
    private static Pair<String, String> getTradeDateRange() {
        // tradeDate is read as yyyyMMdd by fixed substrings, so a value shorter than eight
        // characters makes substring throw. A missing value returns a pair of nulls, which go into
        // the request as they are.
        String tradeDate = TradeLoginManager.getValue("tradeDate");
        if (tradeDate == null) {
            return new Pair<>(null, null);
        }

        int year = StringUtil.parseToInt(tradeDate.substring(0, 4),0);
        int month = StringUtil.parseToInt(tradeDate.substring(4, 6),0);
        int day = StringUtil.parseToInt(tradeDate.substring(6, 8),0);

        Calendar calendar = Calendar.getInstance();
        // Calendar months are zero-based, hence month - 1.
        calendar.set(year, month - 1, day);

        SimpleDateFormat dfDate = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        String endDate = dfDate.format(calendar.getTime());

        // Going back six days gives an inclusive seven-day span, and Calendar rolls into the
        // previous month or year when needed. For example, a trade date on the 10th starts on the
        // 4th.
        calendar.add(Calendar.DAY_OF_MONTH, -6);
        String startDate = dfDate.format(calendar.getTime());

        return new Pair<>(startDate, endDate);
    }
    @Override

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.com_talrotia_notification_news, null);
        initViews();
        return createView(rootView);
    }
    @Override
    public void sendRequest(boolean force) {
        // initialized is set at the end of initViews, and requests before that are ignored.
        if (!initialized) {
            return;
        }
        if (MainHelper.isLoginOn()) {
            requestHistory();
        } else {
            setLoadingVisibility(false);
            new TradeMsgDialog(TradeMsgDialog.NOLY_CONFIRM_BTN).showMsg(requireContext().getString(R.string.com_talrotia_alert_lohin_first));
        }
    }

    private void requestHistory() {
        setLoadingVisibility(true);
        Pair<String, String> tradeDateRange = getTradeDateRange();
        RequestManager.getInstance().request(new GatewayRequest.GatewayCallback<AeTradePushHistoryResponse>() {
            @Override
            public void onError(AeTradePushHistoryResponse result, String msg) {
                postContentVisibility(false);
            }

            @Override
            public boolean onResponseBeforeHandling(AeTradePushHistoryResponse result) {
                setLoadingVisibility(false);
                return super.onResponseBeforeHandling(result);
            }

            @Override
            public void onSuccess(AeTradePushHistoryResponse result) {
                // A reverse comparator on yyyy-MM-dd keys puts the newest day first. These strings
                // sort in the same order as the dates, so no parsing is needed.
                Map<String, List<NewsMessage>> dataMap = new TreeMap<>((o1, o2) -> o2.compareTo(o1));
                if (result.getAeTradePushHistoryList().size() == 0) {
                    postContentVisibility(false);
                } else {
                    postContentVisibility(true);
                    for (AeTradePushHistoryResponse.AeTradePushHistoryEntry item : result.getAeTradePushHistoryList()) {
                        String time = "";
                        String date = "";
                        try {
                            // messageTime is parsed as epoch milliseconds. If parsing fails, time
                            // and date stay empty and those entries are grouped together under an
                            // empty date key.
                            Date dateObj = new Date(Long.parseLong(item.getMessageTime()));
                            time = DATE_TIME_FORMAT.format(dateObj);
                            date = DATE_FORMAT.format(dateObj);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        NewsMessage message = new NewsMessage();
                        message.setMsg(item.getContent());
                        message.setDate(time);
                        message.setTypeId(item.getEvent());
                        // add to dataMap
                        List<NewsMessage> newsMessages = dataMap.get(date);
                        if (newsMessages == null) {
                            newsMessages = new ArrayList<>();
                            dataMap.put(date, newsMessages);
                        }
                        newsMessages.add(message);
                    }
                    // Copies the key order once, so the adapter's section headers match the map's
                    // newest-first order.
                    ArrayList<String> keyData = new ArrayList<>(dataMap.keySet());
                    // Adapter data and notification are posted to the main thread, where view
                    // changes must happen.
                    ThreadExecutors.onMainThread().execute(() -> {
                        adapter.setData(keyData, dataMap);
                        refreshAdapter();
                    });
                }
            }

            private void refreshAdapter() {
                setLoadingVisibility(false);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onBadServerResponse() {
                postContentVisibility(false);
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                postContentVisibility(false);
            }
        }, new PushHistoryRequest(
                TradeLoginManager.getValue("sessionId"),
                tradeDateRange.first,
                tradeDateRange.second)
        );
    }

    /**
     * Shows either the list or the empty view, never both. It touches views, so callbacks reach it
     * through postContentVisibility.
     */
    private void setContentVisibility(boolean flag) {
        if (flag) {
            emptyView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }
    }
    private void postContentVisibility(boolean flag) {
        ThreadExecutors.onMainThread().execute(() -> {
            setContentVisibility(flag);
        });
    }

    private void initViews() {
        if (rootView == null) return;
        listView = (PinnedHeaderListView) rootView.findViewById(R.id.notification_news);
        emptyView = (TextView) rootView.findViewById(R.id.nodata);
        adapter = new NotificationNewsAdapter();
        listView.setAdapter(adapter);
        // Marks the views as ready, which lets sendRequest proceed.
        initialized = true;
    }
    public static NotificationNewsFragment newInstance() {
        Bundle args = new Bundle();
        NotificationNewsFragment fragment = new NotificationNewsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void _refreshUI(Message message) {

    }
}
