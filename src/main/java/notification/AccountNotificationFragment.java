/*
 * Shows one paged list of notifications, either account or promotion, depending on the type passed
 * to newInstance. The first sendRequest asks for the first page, and later pages are requested
 * when the list's load-more footer fires. Each response goes through responseCallback into
 * formatBSPushNews, which appends parsed NotificationMessage items to newsItems, the same list the
 * NewsAdapter reads, and then the adapter is notified. startIndex is shared between request and
 * parse: the request increments it and the parse resets it to the last received idx. Tapping a row
 * opens its URL either in an external viewer or in WebAdActivity.
 */
package notification;

import android.content.Intent;
import android.net.Uri;
import android.net.UrlQuerySanitizer;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talrotia.centaline.android.R;
import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.MyListViewItemNoMove;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.mq.basefragments.RefreshContentFragment;
import com.talrotia.library.mq.bs.openacc.Common.TelsaRaAPI;

import app.telsara.WebAdActivity;
import app.news2.TagResponseListener;
import app.util.LoadMoreListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountNotificationFragment extends RefreshContentFragment {
    private MyListViewItemNoMove listView;
    private View emptyView;
    private NewsAdapter adapter;
    private View rootView;
    /**
     * Read from the "type" argument in onCreateView. 9993 and 9994 pick the request in
     * requestNextPage, the timestamp key in formatBSPushNews and the row layout in getView; any
     * other value sends no request.
     */
    private int contentType;
    /**
     * Paging cursor. requestNextPage increments it before sending, so the first request uses
     * start_index 1. formatBSPushNews then overwrites it with the idx of the last item received.
     */
    private int startIndex = 0;
    /**
     * total_count from the latest response. A value of 0 shows the empty view, and reaching it
     * removes the load-more footer.
     */
    private int totalCount = 0;

    /**
     * Only the first sendRequest fetches. Later calls do not fetch again and only hide the loading
     * indicator.
     */
    private boolean firstLoad = true;
    private int requestedType = -1;
    /**
     * Backing list shared by reference with NewsAdapter. formatBSPushNews appends to it, so items
     * accumulate across pages and nothing here clears it.
     */
    ArrayList<NotificationMessage> newsItems = new ArrayList<NotificationMessage>();

    /**
     * Each page asks for 20 items starting at start_index, after the token parameters from
     * TelsaRaAPI. The reply arrives in responseCallback.
     */
    private void requestNextPage() {
        startIndex += 1;
        switch (contentType) {
            //account notification
            case 9993:
                TelsaRaAPI.requestNotificationAccount(getActivity()
                        , responseCallback, null
                        , TelsaRaAPI.getTokenParamsToBSServer()
                                + "&start_index=" + startIndex + "&request_count=20");
                break;
            //Promotion notification
            case 9994:
                TelsaRaAPI.requestNotificationPromotion(getActivity()
                        , responseCallback, null
                        , TelsaRaAPI.getTokenParamsToBSServer()
                                + "&start_index=" + startIndex + "&request_count=20");
                break;
        }

    }

    /**
     * Constructed with requestedType. onResponse acts only when the listener's position equals
     * this fragment's requestedType; it then ends the footer's loading state, parses and appends
     * the page, hides the loading indicator and refreshes the list.
     */
    TagResponseListener responseCallback = new TagResponseListener(requestedType) {

        @Override
        public void onResponse(String response) {
            if (AccountNotificationFragment.this.requestedType == position) {
                listView.setLoadingView(false);
                formatBSPushNews(response, newsItems);
                setLoadingVisibility(false);
                adapter.notifyDataSetChanged();
            }
        }
    };

    private void initViews() {
        if (rootView != null) {
            emptyView = rootView.findViewById(R.id.nodata);
            listView = (MyListViewItemNoMove) rootView.findViewById(R.id.notification_news);
            listView.initFooterView(16, AppUtils.getString(R.string.com_talrotia_news_more));
            // Reaching the footer requests the next page. formatBSPushNews removes the footer once
            // startIndex reaches totalCount.
            listView.SetOnLoadingMoreListener(new LoadMoreListener() {
                @Override
                public void onLoadingMore() {
                    requestNextPage();
                }
            });
            adapter = new NewsAdapter(newsItems);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Checked with instanceof because getItem returns Object. A row opens
                    // something only when its message has a non-empty URL and a current activity
                    // exists.
                    if (adapter.getItem(position) instanceof NotificationMessage) {
                        NotificationMessage message = (NotificationMessage) adapter.getItem(position);
                        if (!TextUtils.isEmpty(message.getUrl()) &&
                                AuxiliaryUtil.getCurActivity() != null) {
                            String url = message.getUrl();
                            // link_type decides the target. EXTERNAL goes to a system ACTION_VIEW
                            // intent and INTERNAL to WebAdActivity with request code 8900; any
                            // other value falls back to the URL's own external query parameter.
                            if ("EXTERNAL".equalsIgnoreCase(message.getLinkType())) {
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                AuxiliaryUtil.getCurActivity().startActivity(intent);
                                return;
                            } else if ("INTERNAL".equalsIgnoreCase(message.getLinkType())) {
                                Intent intent = new Intent(AuxiliaryUtil.getCurActivity(), WebAdActivity.class);
                                intent.putExtra("url", url);
                                startActivityForResult(intent, 8900);
                                return;
                            } else {
                                // Only an explicit external=false, in any case, opens in-app. A
                                // missing parameter or any other value opens externally.
                                UrlQuerySanitizer sanitizer = new UrlQuerySanitizer(url);
                                String external = sanitizer.getValue("external") != null ? sanitizer.getValue("external") : null;
                                if ("false".equalsIgnoreCase(external)) {
                                    Intent intent = new Intent(AuxiliaryUtil.getCurActivity(), WebAdActivity.class);
                                    intent.putExtra("url", url);
                                    startActivityForResult(intent, 8900);
                                } else {
                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                    AuxiliaryUtil.getCurActivity().startActivity(intent);
                                }
                            }
                        }
                    }
                }
            });
        }
    }

    public static AccountNotificationFragment newInstance(int contentType) {
        Bundle args = new Bundle();
        args.putInt("type", contentType);
        AccountNotificationFragment fragment = new AccountNotificationFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Parses one page into newsList and updates the empty/list visibility and the paging state. A
     * JSONException stops parsing, and items already added stay in the list.
     */
    public void formatBSPushNews(String result, ArrayList<NotificationMessage> newsList) {
        try {
            JSONObject jsonObj = new JSONObject(result);
            // A non-empty err_code is reported, but the rest of the body is still parsed.
            if (!TextUtils.isEmpty(jsonObj.optString("err_code"))) {
                showError(jsonObj.optString("err_code"));
            }
            totalCount = jsonObj.optInt("total_count");
            // A missing or 0 total_count shows the empty view instead of the list.
            if (totalCount == 0) {
                emptyView.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
            } else {
                emptyView.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
            }
            JSONArray newsArr = jsonObj.optJSONArray("history");
            // No history array means nothing to append; the visibility set above still applies.
            if (newsArr == null) {
                return;
            }
            int count = 0;
            for (count = 0; count < newsArr.length(); count++) {
                NotificationMessage newsbean = new NotificationMessage();
                // The account type sends its timestamp under upper-case CREATE_TIME, other types
                // under lower-case create_time. The other keys are read the same way for both, and
                // optString gives "" when a key is absent.
                if (contentType == 9993) {
                    newsbean.setCreate_time(newsArr.getJSONObject(count).optString("CREATE_TIME"));
                } else {
                    newsbean.setCreate_time(newsArr.getJSONObject(count).optString("create_time"));
                }
                // idx is read with getInt, so a missing or non-numeric idx throws and ends the
                // loop for this page.
                newsbean.setIdx(newsArr.getJSONObject(count).getInt("idx"));
                newsbean.setId(newsArr.getJSONObject(count).optString("ID"));
                newsbean.setNotify_code(newsArr.getJSONObject(count).optString("NOTIFY_CODE"));
                newsbean.setDestination(newsArr.getJSONObject(count).optString("DESTINATION"));
                newsbean.setContent(newsArr.getJSONObject(count).optString("CONTENT"));
                newsbean.setTitle(newsArr.getJSONObject(count).optString("title"));
                newsbean.setPromotion_id(newsArr.getJSONObject(count).optString("promotion_id"));
                newsbean.setBody(newsArr.getJSONObject(count).optString("body"));
                newsbean.setUrl(newsArr.getJSONObject(count).optString("url"));
                newsbean.setLinkType(newsArr.getJSONObject(count).optString("link_type"));
                newsList.add(newsbean);
                // The last item of the page sets the cursor. For example, total_count 45 with a
                // last idx of 40 makes the next request send start_index 41, and a page ending at
                // idx 45 removes the footer.
                if (count == newsArr.length() - 1) {
                    startIndex = newsbean.getIdx();
                    if (startIndex >= totalCount) {
                        listView.removeFooterView();
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();


        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getArguments() != null) {
            contentType = getArguments().getInt("type");
        }
        // Inflated without a parent; the base class's createView wraps it before it is returned.
        rootView = inflater.inflate(R.layout.com_talrotia_notification_accpro, null);
        initViews();
        return createView(rootView);
    }

    @Override
    public void sendRequest(boolean force) {
        if (firstLoad) {
            requestNextPage();
            firstLoad = false;
        } else {
            setLoadingVisibility(false);
        }
    }

    @Override
    public void _refreshUI(Message message) {

    }

    /**
     * Renders the list it was given by reference, so appending to newsItems and then calling
     * notifyDataSetChanged is enough to show new rows.
     */
    class NewsAdapter extends BaseAdapter {

        ArrayList<NotificationMessage> result = new ArrayList<NotificationMessage>();

        public NewsAdapter(ArrayList<NotificationMessage> newsList) {
            this.result = newsList;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            View v = null;
            // New rows get a ViewHolder stored as the view tag. Recycled rows reuse it and are
            // blanked first, so no text from an earlier item remains.
            if (convertView == null) {
                holder = new ViewHolder();
                v = LayoutInflater.from(AppUtils.mainActivity).inflate(R.layout.com_talrotia_notification_accpro_item, null);
                holder.header = (TextView) v.findViewById(R.id.header);
                holder.title = (TextView) v.findViewById(R.id.title);
                holder.time = (TransTextView) v.findViewById(R.id.time);
                AppUtils.setTextSize(holder.header, AppUtils.resources.getInteger(R.integer.com_talrotia_news_title_tv));
                v.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
                holder.header.setText("");
                holder.title.setText("");
                holder.time.setText("");
                v = convertView;
            }

            if (result.size() != 0) {
                NotificationMessage bean = result.get(position);
                if (bean != null) {
                    // Account rows show CONTENT only and hide the title. Other types show body as
                    // the header with the title visible below it.
                    if (contentType == 9993) {
                        holder.header.setText(bean.getContent());
                        holder.title.setVisibility(View.GONE);
                    } else {
                        holder.header.setText(bean.getBody());
                        holder.title.setVisibility(View.VISIBLE);
                        holder.title.setText(bean.getTitle());
                    }
                    // The timestamp is cut at the first '.' and the T separator becomes a space,
                    // so "…T10:15:30.123" becomes "… 10:15:30". An empty value is shown unchanged.
                    String formatdate = bean.getCreate_time();
                    if (!StringUtil.isEmpty(formatdate)) {
                        if (bean.getCreate_time().contains(".")) {
                            formatdate = bean.getCreate_time().substring(0, bean.getCreate_time().indexOf(".")).replace("T", " ");
                        } else {
                            formatdate = bean.getCreate_time().replace("T", " ");
                        }
                    }
                    holder.time.setText(formatdate);
                }
            }
            return v;
        }

        @Override
        public int getCount() {
            return result.size();
        }

        @Override
        public Object getItem(int position) {
            return result.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        private class ViewHolder {
            TextView header, title;
            TransTextView time;
        }
    }
}
