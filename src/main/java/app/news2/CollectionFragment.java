/*
 * Shows the user's bookmarked news, fetched by the string that NewsAuthorUtils.getCollectionsStr
 * returns. When that string is non-empty the list is requested and parsed; the parsed items go
 * into displayList, and then into the adapter after ad tags are added outside a dynamic session.
 * When it is empty the list is cleared on mHandler instead. Clicks open items from displayList by
 * list position, and refreshChildAndScrollTop scrolls up and reloads unless the list is already at
 * the top.
 */
package app.news2;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.talrotia.centaline.android.R;
import com.talrotia.centaline.vioo.AdvertisementHelper;
import com.talrotia.centaline.vioo.ViooWebpageUrlConstants;
import com.talrotia.library.android.util.AppUiHelper;
import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.android.util.ConfigurationUtils;
import com.talrotia.library.mq.basefragments.RefreshContentFragment;
import com.android.volley.Response;

import app.chart2.NewsAuthorUtils;
import app.market.FeatureNewsParser;
import app.request.RequestApi;

import java.util.ArrayList;
import java.util.HashMap;

public class CollectionFragment extends RefreshContentFragment {
    private View contentView;
    private ListView listView;
    public HeadlineAdapter adapter;

    /**
     * List held by the adapter; its reference is replaced by each response before being passed to
     * adapter.setData.
     */
    private ArrayList<HashMap<String, Object>> collectionItems;
    /**
     * Copy of the parsed items taken before ad tags are added; clicks open entries from it by list
     * position.
     */
    private ArrayList<HashMap<String, Object>> displayList = new ArrayList<>();

    private void initViews() {
        listView = (ListView) contentView.findViewById(R.id.collection_lv);
        collectionItems = new ArrayList<>();
        adapter = new HeadlineAdapter(collectionItems);
        TextView emptyView = (TextView) contentView.findViewById(R.id.empty_tv);
        AppUtils.setTextSize(emptyView, 18.0f);
        listView.setEmptyView(emptyView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Same rule as the broker list: with a non-zero ad mode outside a dynamic session,
                // ids 2 and 5 do nothing.
                boolean isAd = ConfigurationUtils.getCurrentAdMode() == 0 || AppUtils.isDynamicSession ? false : true;
                if (isAd) {
                    if (id == 2 || id == 5) {
                        return;
                    }
                }
                AppUiHelper.startNewsContentAct(4, displayList, position, isAd);
            }
        });
    }

    @Override
    public void _refreshUI(Message msg) {
        // Message 0 triggers performRequest(false).
        if (msg.what == 0) {
            performRequest(false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.com_talrotia_news_collection, null);
        initViews();
        return createView(contentView);
    }

    /**
     * Returns false when the view is not built yet or already at the top; otherwise scrolls to the
     * first row, reloads and returns true.
     */
    @Override
    public boolean refreshChildAndScrollTop() {
        if (listView == null) {
            return false;
        }
        if (isTop()) {
            return false;
        }
        listView.setSelection(0);
        performRequest(false);
        return true;
    }

    public boolean isTop() {
        // At the top means the first row is visible and its view is not scrolled above the list
        // edge; an empty list with no child also counts as top.
        if (listView.getFirstVisiblePosition() == 0) {
            View topChildView = listView.getChildAt(0);
            return topChildView == null || topChildView.getTop() >= 0;
        }
        return false;
    }

    @Override
    public void sendRequest(boolean isDelayed) {
        if (!TextUtils.isEmpty(NewsAuthorUtils.getCollectionsStr())) {
            RequestApi.requestCollectionList(NewsAuthorUtils.getCollectionsStr(), new Response.Listener<String>() {
                @Override
                public void onResponse(String s) {
                    collectionItems.clear();
                    collectionItems = FeatureNewsParser.getHeadlineOnly4Collection(s);
                    // The parsed items are also added to AppUtils.quoteRows.
                    AppUtils.quoteRows.addAll(collectionItems);
                    displayList.clear();
                    displayList.addAll(collectionItems);
                    if (!AppUtils.isDynamicSession) {
                        NewsAuthorUtils.addAdTag(collectionItems);
                    }
                    adapter.setData(collectionItems);
                    setLoadingVisibility(false);
                }
            });
        } else {
            // With no bookmarks nothing is requested; the list is emptied on mHandler and the
            // loading indicator is hidden.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (adapter != null) {
                        collectionItems.clear();
                        adapter.notifyDataSetChanged();
                    }
                    setLoadingVisibility(false);
                }
            });
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            AppUiHelper.setGAscreen("News_Bookmark");
            AdvertisementHelper.checkIsAdvertisementRequired(ViooWebpageUrlConstants.Query.Type.BANNER, ViooWebpageUrlConstants.Query.Screen.INFO, AppUtils.getMenuChangedCallback()::updateAD);
        }
    }
}
