/*
 * Shows feature news in a pinned-header list, with a topic spinner above it. sendRequest fetches
 * the topic menu and rebuilds the spinner as a "latest" entry followed by one entry per topic. It
 * then calls loadNewsList, which requests either the latest list or one topic's list by alias and
 * hands the parsed sections to the inner adapter. The spinner position is kept in a static field,
 * so it outlives the fragment and is clamped after every topic reload. Row images load through
 * AsyncImageLoader, keyed by a packed section/row tag so the callback can find the row's ImageView
 * again.
 */
package app.news2;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrotia.centaline.android.R;
import com.talrotia.centaline.vioo.AdvertisementHelper;
import com.talrotia.centaline.vioo.ViooWebpageUrlConstants;
import com.talrotia.library.android.util.AppUiHelper;
import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.android.util.ConfigurationUtils;
import com.talrotia.library.components.CustomSpinner;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.components.pinnedheader.PinnedHeaderAdapter;
import com.talrotia.library.components.pinnedheader.PinnedHeaderListView;
import com.talrotia.library.mq.basefragments.RefreshContentFragment;
import com.android.volley.Response;

import adapter.AsyncImageLoader;
import app.chart2.NewsAuthorUtils;
import app.market.FeatureNewsParser;
import app.request.RequestApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeatureNewsFragment extends RefreshContentFragment {
    private PinnedHeaderListView featureListView;
    private AsyncImageLoader imageLoader;
    private FeatureNewsAdapter featureAdapter;
    private LayoutInflater inflater;
    private View rootView;

    private CustomSpinner topicSpinner;
    private CustomSpinner.TextSpinnerAdapter topicSpinnerAdapter;
    /**
     * Static, so it is shared by every instance and survives recreation. Index 0 means the latest
     * list, and any index n above 0 maps to topicAliases.get(n - 1).
     */
    private static int selectedTopicIndex = 0;
    /**
     * After parsing, this holds one more entry than topicAliases, because the latest label is
     * inserted at position 0. The two lists must be kept in step.
     */
    private final ArrayList<String> topicNames = new ArrayList<>();
    private final ArrayList<String> topicAliases = new ArrayList<>();

    @Override
    public void _refreshUI(Message msg) { }

    private void initViews() {
        imageLoader = AsyncImageLoader.getInstance();
        RelativeLayout rl_news_spinner = (RelativeLayout) rootView.findViewById(R.id.rl_news_spinner);
        topicSpinner = rootView.findViewById(R.id.news_talrotia_spinner);
        featureListView = rootView.findViewById(R.id.a_share_list);
        rl_news_spinner.setVisibility(View.VISIBLE);
        topicSpinnerAdapter = new CustomSpinner.TextSpinnerAdapter(topicNames);
        topicSpinner.setAdapter(topicSpinnerAdapter);
        topicSpinner.setPopupWidth(AppUtils.screenShortSide);
        topicSpinner.setOnItemClickListener(new CustomSpinner.OnItemClickedListener() {
            @Override
            public void onItemClick(int position) {
                if (position <= topicNames.size()) {
                    // loadNewsList reads this index to choose which request to send.
                    selectedTopicIndex = position;
                    loadNewsList();
                }
            }
        });
        featureAdapter = new FeatureNewsAdapter(AppUtils.context);
        featureListView.setAdapter(featureAdapter);
        featureListView.setOnItemClickListener(new PinnedHeaderListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int section, int rowInSection, long id) {
                // When an ad mode is set and the session is not dynamic, clicks on rows whose
                // flattened id is 2 or 5 do nothing.
                boolean showRealTimeNews = ConfigurationUtils.getCurrentAdMode() != 0 && !AppUtils.isDynamicSession;
                if (showRealTimeNews && (id == 2 || id == 5)) {
                    return;
                }
                AppUiHelper.setGAscreen("News_FeaturesContent");
                // Passes the whole flat featureItems list together with the flattened index from
                // getItemId, so the content screen opens on the clicked item. The value 7 is
                // passed through unchanged.
                AppUiHelper.startNewsContentAct(7, featureAdapter.featureItems, (int) featureAdapter.getItemId(section, rowInSection), showRealTimeNews);
            }

            @Override
            public void onSectionClick(AdapterView<?> parent, View view, int section, long id) {
            }
        });
    }

    @Override
    public void sendRequest(boolean isPostSelectYM) {
        Response.Listener<String> listener = new Response.Listener<String>() {
            @Override
            public void onResponse(String result) {
                try {
                    // Both lists are cleared before parsing. If parsing throws, they stay cleared
                    // or partly filled and the spinner is not rebuilt.
                    topicNames.clear();
                    topicAliases.clear();
                    JSONObject topicObj = new JSONObject(result);
                    JSONArray topicArray = topicObj.optJSONArray("topic_menu");
                    for (int i = 0; i < topicArray.length(); i++) {
                        JSONObject jsonObj = topicArray.getJSONObject(i);
                        topicNames.add(jsonObj.optString("name"));
                        topicAliases.add(jsonObj.optString("alias"));
                    }
                    // The label is inserted after the loop, so topic i ends up at spinner index i
                    // + 1. This matches alias i in topicAliases.
                    topicNames.add(0, AppUtils.getString(R.string.com_talrotia_latest_topic));
                    topicSpinnerAdapter = new CustomSpinner.TextSpinnerAdapter(topicNames);
                    topicSpinner.setAdapter(topicSpinnerAdapter);
                    // Clamps a stale static index. For example, a saved index 5 with three topics
                    // (size 4) falls back to 0.
                    if (selectedTopicIndex >= topicNames.size()) {
                        selectedTopicIndex = 0;
                    }
                    topicSpinner.setSelection(selectedTopicIndex);
                    // The list is loaded only after the topics arrive, because any index above 0
                    // needs topicAliases filled.
                    loadNewsList();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        //topic
        RequestApi.requestFeatureTopic(listener);
    }

    private void loadNewsList() {
        Response.Listener<String> listener = new Response.Listener<String>() {
            @Override
            public void onResponse(String result) {
                // The loading indicator is hidden before the empty check, so it also disappears
                // when the response is empty.
                setLoadingVisibility(false);
                if (TextUtils.isEmpty(result)) return;
                ArrayList<String> sectionTitles = new ArrayList<>();
                HashMap<String, ArrayList<HashMap<String, Object>>> itemsBySection = new HashMap<>();
                ArrayList<HashMap<String, Object>> featureItems = new ArrayList<>();
                // The parser fills all three collections. The last flag is true only in latest
                // mode.
                FeatureNewsParser.formatFeatureNewsList(result, sectionTitles, itemsBySection, featureItems, selectedTopicIndex == 0);
                if (!AppUtils.isDynamicSession) {
                    // Ad tags are added to the sections only outside a dynamic session.
                    NewsAuthorUtils.addAdTag(sectionTitles, itemsBySection);
                }
                if (featureAdapter != null) {
                    // Only the latest list shows each row's topic label.
                    featureAdapter.setNeedTopic(selectedTopicIndex == 0);
                    featureAdapter.setData(sectionTitles, itemsBySection, featureItems);
                    featureAdapter.notifyDataSetChanged();
                    // Jumps back to the first row after the data is replaced.
                    featureListView.setSelection(0);
                }
            }
        };
        //data
        if (selectedTopicIndex == 0) {
            RequestApi.requestFeatureLatest(listener);
        } else {
            // The index is offset by one because index 0 is the latest entry. For example,
            // selection 2 sends topicAliases.get(1).
            RequestApi.requestFeatureCatlist(topicAliases.get(selectedTopicIndex - 1), listener);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        rootView = inflater.inflate(R.layout.com_talrotia_news_common, container, false);
        initViews();
        return super.createView(rootView);
    }

    @Override
    public boolean refreshChildAndScrollTop() {
        // Acts only when the list is scrolled away from the top: it jumps to the first row, calls
        // performRequest, and returns true. Otherwise it returns false and does nothing.
        if (featureListView != null && featureListView.getScroll() != 0) {
            featureListView.setSelection(0);
            performRequest(false);
            return true;
        }
        return false;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // On becoming visible, it records the screen name and checks whether a banner ad is
        // required for the info screen. The result is passed to the menu callback's updateAD.
        if (isVisibleToUser) {
            AppUiHelper.setGAscreen("News_Features");
            AdvertisementHelper.checkIsAdvertisementRequired(ViooWebpageUrlConstants.Query.Type.BANNER, ViooWebpageUrlConstants.Query.Screen.INFO, AppUtils.getMenuChangedCallback()::updateAD);
        }
    }

    /**
     * Holds section titles in display order and a map from each title to its rows. featureItems is
     * the flat list handed to the content screen. setData only swaps references, so the caller
     * must call notifyDataSetChanged afterwards.
     */
    private class FeatureNewsAdapter extends PinnedHeaderAdapter {
        public List<String> sectionTitles = new ArrayList<>();
        public Map<String, ArrayList<HashMap<String, Object>>> itemsBySection = new HashMap<>();
        public ArrayList<HashMap<String, Object>> featureItems = new ArrayList<>();
        private Context context;
        private boolean needTopic;

        FeatureNewsAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getSectionCount() {
            return sectionTitles.size();
        }

        @Override
        public int getCountForSection(int section) {
            // Every title in sectionTitles must be a key in itemsBySection, or this lookup fails.
            return itemsBySection.get(sectionTitles.get(section)).size();
        }

        @Override
        public Object getItem(int section, int rowInSection) {
            return itemsBySection.get(sectionTitles.get(section)).get(rowInSection);
        }

        @Override
        public long getItemId(int section, int position) {
            // The flattened id is the sum of the sizes of all earlier sections plus the row. For
            // example, with sections of 3 and 4 rows, section 1 row 2 gives 3 + 2 = 5.
            long itemId = 0;
            for (int i = 0; i < section; i++) {
                itemId += itemsBySection.get(sectionTitles.get(i)).size();
            }
            return (itemId + position);
        }

        @Override
        public View getItemView(int section, int rowInSection, View view, ViewGroup parent) {
            ItemViewHolder listHolder = null;
            // A view with no tag is inflated fresh. A recycled view has its text and image cleared
            // so stale content does not show while the new data is bound.
            if (view == null || view.getTag() == null) {
                listHolder = new ItemViewHolder();
                view = inflater.inflate(R.layout.com_talrotia_news_feature_listview, parent, false);
                listHolder.title = view.findViewById(R.id.feature_news_title);
                listHolder.time = view.findViewById(R.id.feature_news_time);
                listHolder.topic = view.findViewById(R.id.feature_news_topic);
                listHolder.image = view.findViewById(R.id.feature_news_img);
                view.setTag(listHolder);
            } else {
                listHolder = (ItemViewHolder) view.getTag();
                listHolder.title.setText("");
                listHolder.time.setText("");
                listHolder.topic.setText("");
                AppUtils.setBackgroundDrawable(listHolder.image, null);
            }
            AppUtils.reSizeView(view, ViewGroup.LayoutParams.MATCH_PARENT, 90);
            AppUtils.reSizeView(listHolder.image, 90, 80);
            // tag packs section and row so the async image can find its row again
            int tag = section << 10 | rowInSection;
            // For example, section 2 row 5 gives 2 × 1024 + 5 = 2053. The tag stays unique only
            // while rowInSection is below 1024.
            listHolder.image.setTag(tag);

            HashMap<String, Object> data = itemsBySection.get(sectionTitles.get(section)).get(rowInSection);
            AppUtils.setTextSize(listHolder.title, AppUtils.resources.getInteger(R.integer.com_talrotia_news_title_tv));
            // If the key is missing, String.format renders null as the text "null".
            listHolder.title.setText(String.format("%s", data.get("hl")));
            // Concatenating with "" turns the timestamp object into a string before formatting; a
            // missing value becomes "null".
            String formattedTime = NewsAuthorUtils.formatTime(data.get("timestamp") + "");
            listHolder.time.setText(formattedTime);
            if (needTopic) {
                listHolder.topic.setVisibility(View.VISIBLE);
                listHolder.topic.setText(String.format("%s", data.get("cattitle")));
            } else {
                listHolder.topic.setVisibility(View.GONE);
            }
            AppUtils.setTextSize(listHolder.time, AppUtils.resources.getInteger(R.integer.com_talrotia_news_time_tv));
            AppUtils.setTextSize(listHolder.topic, AppUtils.resources.getInteger(R.integer.com_talrotia_news_time_tv));
            // The images value must be a String. Spaces are encoded as %20, and the resulting
            // string is used both as the cache key and as the load URL.
            String newsImgStr = ((String) data.get("images")).replaceAll(" ", "%20");
            BitmapDrawable cachedImage = imageLoader.loadCacheMemoryImage(newsImgStr);
            // On a memory-cache hit the drawable is set at once. Otherwise a placeholder is shown
            // and an asynchronous load is started with the packed tag.
            if (cachedImage != null) {
                listHolder.image.setImageDrawable(cachedImage);
            } else {
                listHolder.image.setImageResource(R.drawable.com_talrotia_loading);
                imageLoader.loadImage(tag, newsImgStr, new AsyncImageLoader.ImageCallback() {
                    @Override
                    public void setImage(BitmapDrawable bitmapDrawable, int item) {
                        if (bitmapDrawable != null) {
                            // Looks the view up by tag instead of holding a reference. If the row
                            // has since been rebound to another item, its tag has changed, so the
                            // lookup misses and the image is not applied.
                            ImageView iv = featureListView.findViewWithTag(item);
                            if (iv != null) {
                                iv.setImageDrawable(bitmapDrawable);
                            }
                        }
                    }
                });
            }
            return view;
        }

        @Override
        public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
            SectionHeaderHolder holder = null;
            // Header views are reused whenever a convertView is supplied, with the holder read
            // back from its tag.
            if (convertView == null) {
                holder = new SectionHeaderHolder();
                convertView = inflater.inflate(R.layout.com_talrotia_common_news_item_header, parent, false);
                holder.header = convertView.findViewById(R.id.header);
                convertView.setTag(holder);
            } else {
                holder = (SectionHeaderHolder) convertView.getTag();
            }
            // Each section title is passed through formatTime before it is shown as the header
            // text.
            String formattedTime = NewsAuthorUtils.formatTime(sectionTitles.get(section));
            holder.header.setText(formattedTime);
            return convertView;
        }

        public void setData(List<String> sectionTitles, Map<String, ArrayList<HashMap<String, Object>>> itemsBySection, ArrayList<HashMap<String, Object>> featureItems) {
            this.sectionTitles = sectionTitles;
            this.itemsBySection = itemsBySection;
            this.featureItems = featureItems;
        }

        void setNeedTopic(boolean needTopic) {
            this.needTopic = needTopic;
        }
    }

    private class SectionHeaderHolder {
        TransTextView header;
    }

    /**
     * Stored as the row view's tag, so recycled rows can skip findViewById.
     */
    private class ItemViewHolder {
        ImageView image;
        TextView title;
        TextView time;
        TextView topic;
    }
}
