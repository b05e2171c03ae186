/*
 * Shows rumour news as a list grouped into pinned section headers, and opens a tapped item in the
 * news content screen. onCreateView inflates the layout, then binds the list view, then builds the
 * adapter and click handler, in that order. The base class's refresh flow calls sendRequest, whose
 * response is parsed into section names, per-section item lists and a flat item list that replace
 * the adapter's data. Becoming visible records a screen name and asks whether a banner ad should
 * be shown.
 */
package app.news2;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.talrotia.centaline.android.R;
import com.talrotia.centaline.vioo.AdvertisementHelper;
import com.talrotia.centaline.vioo.ViooWebpageUrlConstants;
import com.talrotia.centaline.vioo.ViooWebpageUrlConstants.Query.Screen;
import com.talrotia.centaline.vioo.ViooWebpageUrlConstants.Query.Type;
import com.talrotia.library.android.util.AppUiHelper;
import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.android.util.ConfigurationUtils;
import com.talrotia.library.components.pinnedheader.PinnedHeaderListView;
import com.talrotia.library.mq.basefragments.RefreshContentFragment;
import com.android.volley.Response;

import adapter.NewsSectionAdapter;
import app.market.FeatureNewsParser;
import app.model.RefreshItem;
import app.request.RequestApi;
import app.chart2.NewsAuthorUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RumorNewsFragment extends RefreshContentFragment {
    private View rootView;
    private PinnedHeaderListView listView;
    private NewsSectionAdapter adapter;

    private void initList() {
        adapter = new NewsSectionAdapter();
        adapter.setNeedTopic(true);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new PinnedHeaderListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, int tappedRow, long id) {
                // needsAddAd is true only when the ad mode is nonzero and the session is not
                // dynamic; then taps with id 2 or 5 do nothing, and the same flag is handed to the
                // content screen.
                boolean needsAddAd = ConfigurationUtils.getCurrentAdMode() != 0 && !AppUtils.isDynamicSession;
                if(needsAddAd){
                    if(id==2 || id==5){
                        return;
                    }
                }
                AppUiHelper.setGAscreen("News_RumorContent");
                // The row id, narrowed to int, is passed with the adapter's whole rawItems list
                // rather than the single tapped item.
                AppUiHelper.startNewsContentAct(3, adapter.rawItems, (int) id, needsAddAd);//3是传谣闻的模式
            }

            @Override
            public void onSectionClick(AdapterView<?> parent, View view, int section, long id) {

            }
        });
    }
    private void findViews() {
        // Must run before initList, which dereferences listView.
        listView = rootView.findViewById(R.id.a_share_list);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The returned view is whatever the base class's createView builds around rootView, not
        // rootView itself.
        rootView = inflater.inflate(R.layout.com_talrotia_news_common, null);
        findViews();
        initList();
        return super.createView(rootView);
    }

    @Override
    public void _refresh(List<RefreshItem> listRI) {

    }

    @Override
    public boolean refreshChildAndScrollTop() {
        // Acts only when the list is scrolled away from the top: it jumps to the first row,
        // requests again and returns true; at the top it returns false and does nothing.
        if (listView != null && listView.getScroll() != 0) {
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
            AppUiHelper.setGAscreen("News_Rumor");
            AdvertisementHelper.checkIsAdvertisementRequired(ViooWebpageUrlConstants.Query.Type.BANNER, ViooWebpageUrlConstants.Query.Screen.INFO, AppUtils.getMenuChangedCallback()::updateAD);
        }
    }

    @Override
    public void _refreshUI(Message msg) {

    }

    @Override
    public void sendRequest(boolean updateOrder) {
        RequestApi.requestRumoursList(new Response.Listener<String>() {
            @Override
            public void onResponse(String result) {
                setLoadingVisibility(false);
                // The loading indicator is hidden first, so an empty or null response still clears
                // it while keeping the previous list.
                if(TextUtils.isEmpty(result)){
                    return;
                }
                ArrayList<String> authorNames = new ArrayList<>();
                HashMap<String, ArrayList<HashMap<String, Object>>> hmAuthorData = new HashMap<>();
                ArrayList<HashMap<String, Object>> rawItems = new ArrayList<>();
                FeatureNewsParser.formatNewsList(result, authorNames, hmAuthorData, rawItems);
                // Ad tags are inserted into the section data only outside a dynamic session.
                if(!AppUtils.isDynamicSession)
                    NewsAuthorUtils.addAdTag(authorNames, hmAuthorData);
                // The adapter is created in onCreateView, so a response arriving before that is
                // parsed and then dropped.
                if (adapter != null) {
                    adapter.setData(authorNames, hmAuthorData, rawItems);
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }
}
