/*
 * Hosts a news-article screen: it picks a child fragment by news type, embeds it in the content
 * area, and routes the bottom bar's back, bookmark, share and font-size actions to that child. On
 * view creation it first restores list data, position, ad flag and type from the shared
 * AppUiHelper bundle and list, then inflates the layout and calls initViews. Before a theme-driven
 * recreation, configChangeByThemeSavaData writes the child's current position and list back into
 * that shared state so the next instance resumes at the same item. Type 7 uses
 * NewsContentFragment2; every other type uses TableNewsFragment.
 */
package app.news2;

import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.talrotia.android.tablenews.TableNewsFragment;
import com.talrotia.centaline.android.R;
import com.talrotia.library.android.util.AppUiHelper;
import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.mq.basefragments.BaseFragment;

import app.model.RefreshItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NewsContentFragment extends BaseFragment {
    /**
     * Assigned only when newsType is not 7, and the bookmark, share and font handlers for those
     * types dereference it.
     */
    private TableNewsFragment tableNewsFragment;
    /**
     * Assigned only when newsType is 7, and only the type-7 share and font paths use it.
     */
    private NewsContentFragment2 newsListFragment;
    private FontSizePopup contentPopup;
    /**
     * These four public fields must be set before onCreateView, because initViews hands them to
     * the child fragment it creates.
     */
    public ArrayList<HashMap<String, Object>> newsData = new ArrayList<>();
    public int newsPos;
    public boolean hasAd = false;
    public int newsType;
    private ImageView zoomOutView;

    @Override
    public void _refresh(List<RefreshItem> arr) {

    }

    @Override
    public void _refreshUI(Message msg) {

    }

    private void initViews() {
        AppUtils.reSizeView(view.findViewById(R.id.bottom_menu), 0, 45);
        LinearLayout bookmark = view.findViewById(R.id.ll_bookmark);
        titleView = view.findViewById(R.id.bookmark_tv);
        LinearLayout shareLayout = view.findViewById(R.id.ll_share);
        ImageView back = view.findViewById(R.id.back);
        refreshButton = view.findViewById(R.id.bookmark);
        ImageView zoomin = view.findViewById(R.id.zoomin);
        // Kept as a field because onShareClicked passes it to the child's share call.
        zoomOutView = view.findViewById(R.id.zoomout);
        AppUtils.reSizeView(back, AuxiliaryUtil.titleIconSize, AuxiliaryUtil.titleIconSize);
        AppUtils.reSizeView(zoomin, AuxiliaryUtil.titleIconSize, AuxiliaryUtil.titleIconSize);
        AppUtils.reSizeView(refreshButton, 18, 18);
        AppUtils.reSizeView(zoomOutView, 18, 18);
        // The type is read once here. For example, newsType 7 hides the bookmark and embeds the
        // list child, while 1, 2 or 3 keep the bookmark and embed the table child.
        if (newsType == 7) {
            bookmark.setVisibility(View.GONE);
            newsListFragment = new NewsContentFragment2();
            newsListFragment.setData(newsData, newsPos, hasAd);
            childFM = newsListFragment;
        } else {
            bookmark.setVisibility(View.VISIBLE);
            tableNewsFragment = new TableNewsFragment();
            tableNewsFragment.setData(newsData, newsPos, hasAd);
            childFM = tableNewsFragment;
        }
        AppUtils.switchFragment(this, R.id.news_content, childFM);

        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                AppUiHelper.setGAevent("Back", "Back_button");
                getActivity().finish();
            }
        });
        bookmark.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The size check skips the click when currentPage is past the end of the list. For
                // refid 12 and language "en" the saved id becomes "12_en|".
                if (tableNewsFragment.newsList != null && tableNewsFragment.newsList.size() > tableNewsFragment.currentPage) {
                    HashMap<String, Object> map = tableNewsFragment.newsList.get(tableNewsFragment.currentPage);
                    String saveId = map.get("refid") + "_" + map.get("language") + "|";
                    AppUiHelper.checkCollected(refreshButton, titleView, saveId);
                }
            }
        });
        zoomin.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showContentPopup();
            }
        });
        shareLayout.setOnClickListener(this::onShareClicked);
    }

    /**
     * Types 2 and 3 are passed through unchanged to the table child, and any other non-7 type,
     * such as 0 or 5, is sent as 1.
     */
    private void onShareClicked(View v) {
        if (newsType == 7) {
            newsListFragment.getShareFunctionData(zoomOutView);
        } else if (newsType == 2) {
            tableNewsFragment.getShareFunctionData(zoomOutView, 2);
        } else if (newsType == 3) {
            tableNewsFragment.getShareFunctionData(zoomOutView, 3);
        } else {
            tableNewsFragment.getShareFunctionData(zoomOutView, 1);
        }
    }

    @Override
    public void configChangeByThemeSavaData() {
        super.configChangeByThemeSavaData();
        // A fresh Bundle replaces the old one, so any key not written here falls back to the
        // field's current value when onCreateView restores it.
        AppUiHelper.newsBundle = new Bundle();
        if (childFM instanceof NewsFragment) {
            AppUiHelper.newsBundle.putInt("news_pos", ((NewsFragment) childFM).currentPosition);
            // The ad flag is always saved as false, whatever hasAd held.
            AppUiHelper.newsBundle.putBoolean("new_has_ad", false);
            AppUiHelper.newsBundle.putInt("news_type", ((NewsFragment) childFM).newsType);
            AppUiHelper.newsListData = ((NewsFragment) childFM).newsList;
        }
        if (childFM instanceof NewsContentFragment2) {
            AppUiHelper.newsBundle.putInt("news_pos", ((NewsContentFragment2) childFM).currentPosition);
            AppUiHelper.newsBundle.putBoolean("new_has_ad", false);
            // For the list child the type comes from this fragment's own field, not from the
            // child.
            AppUiHelper.newsBundle.putInt("news_type", newsType);
            AppUiHelper.newsListData = ((NewsContentFragment2) childFM).newsItems;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Restoring needs both the bundle and the list to be non-null. If either is null, the
        // values the caller set on the public fields are used as they are.
        if (AppUiHelper.newsBundle != null && AppUiHelper.newsListData != null) {
            this.newsData.clear();
            this.newsData.addAll(AppUiHelper.newsListData);
            Bundle bundle = AppUiHelper.newsBundle;
            if (bundle.containsKey("news_pos")) {
                this.newsPos = bundle.getInt("news_pos");
            }
            if (bundle.containsKey("new_has_ad")) {
                this.hasAd = bundle.getBoolean("new_has_ad");
            }
            if (bundle.containsKey("news_type")) {
                this.newsType = bundle.getInt("news_type");
            }
        }
        view = inflater.inflate(R.layout.com_talrotia_news_content_base, container, false);
        initViews();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the child references after view teardown avoids holding them; the popup is
        // dismissed so it does not stay on screen without its anchor view.
        if (tableNewsFragment != null) {
            tableNewsFragment = null;
        }
        if (newsListFragment != null) {
            newsListFragment = null;
        }
        if (contentPopup != null && contentPopup.isShowing()) {
            contentPopup.dismiss();
        }
    }

    //==========popup===========//
    public void showContentPopup() {
        // The popup is built lazily on first use and then reused. Its callback does not use the
        // fontStyle and fontSize arguments; it only calls setFontLine on the child matching
        // newsType.
        if (contentPopup == null) {
            contentPopup = new FontSizePopup(AppUtils.context);
            contentPopup.setChangeFontCallBack(new FontSizePopup.FontSizeCallback() {

                @Override
                public void setFont(int fontStyle, int fontSize) {
                    if (newsType == 7) {
                        newsListFragment.setFontLine();
                    } else {
                        tableNewsFragment.setFontLine();
                    }
                }
            });
        }
        // This is anchored on the fragment's root view, so it must only be called after
        // onCreateView has inflated it.
        contentPopup.showAtLocation(view, Gravity.CENTER, 0, 0);
    }
}
