/*
 * Shows the Hong Kong watch list with delayed quotes, as a sticky grid or as a pinned-header list,
 * in two sections: the first 50 codes and the rest. getCodesAndStruct loads the codes from
 * PortfolioManager, splits them and builds one CSV string per section. sendRequest then either
 * starts a WatchListRequestThread directly or sorts each section through sendSortRequest, whose
 * callbacks rebuild the shared codes list on the handler thread. _refreshUI consumes handler
 * messages: section refresh times, and the final signal to push data into both adapters. pin and
 * delete reorder codes in place and re-split them.
 */
package watchlist;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.talrotia.centaline.android.R;
import com.talrotia.centaline.vioo.AdvertisementHelper;
import com.talrotia.centaline.vioo.ViooWebpageUrlConstants;
import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppUiHelper;
import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.external.utils.SettingLibHelper;
import com.talrotia.library.mq.basefragments.BaseFragment;
import com.talrotia.library.mq.quote.cnapp.QuoteHelper;
import com.talrotia.library.mq.quote.cnapp.IndexBarView;
import com.talrotia.mq.setting.SettingHelper;

import adapter.WatchlistAdapter;
import adapter.WatchlistGridAdapter;
import app.log.CodeCallback;
import app.model.QuoteData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class WatchListDelayFragment extends FutureQuoteLiteFragment implements PortfolioManager.PortfolioItemListener {
    private View rootView;
    /**
     * Built by getCodesAndStruct; sendSortRequest skips sorting a section whose CSV string is
     * empty.
     */
    private String csvFirstSection = "";
    private String csvSecondSection = "";
    private LayoutInflater inflater;
    /**
     * Holds the two section lists themselves, not copies, so the list adapter sees every later
     * clear or refill of firstSectionCodes and secondSectionCodes.
     */
    private List<List<String>> sections = new ArrayList<>();

    @SuppressLint("InflateParams")
    private void initViews() {
        // Only runs after onCreateView has inflated rootView and stored the inflater, which both
        // adapters are built with.
        if (rootView != null) {
            // With 70 codes, the first 50 go to section 0 and the remaining 20 to section 1.
            firstSectionLimit = 50;
            sectionSize = 0;
            firstContentType = "content_dl";
            secondContentType = "content_dl";
            remarks = new String[]{AppUtils.getString(R.string.com_talrotia_tip_dl15), AppUtils.getString(R.string.com_talrotia_tip_dl15), ""};
            View footer = PortfolioManager.getWatchListFooter(getParentFragment());
            // Must run before the adapters are built, because they take codes and sections as
            // their data.
            getCodesAndStruct();

            swipe = rootView.findViewById(R.id.refresh_layout);
            swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

                @Override
                public void onRefresh() {
                    // isRefreshing tells _refreshUI to end the refresh animation when section
                    // times arrive. With no codes nothing will arrive, so the refresh ends at
                    // once.
                    isRefreshing = true;
                    if (codes.size() == 0) compeleteRefresh();
                    else performRequest(SettingLibHelper.updateType == 1);
                    // The parent's index bar is also re-requested, but only when the parent is a
                    // WatchlistFragment.
                    BaseFragment frag = (BaseFragment) getParentFragment();
                    if (frag != null && frag instanceof WatchlistFragment) {
                        IndexBarView indexBarView = ((WatchlistFragment) frag).quoteRequester;
                        if (indexBarView != null) indexBarView.sendRequest();
                    }
                }
            });

            // Restores the sort field and order that onDestroyView saved into PortfolioManager.
            findTitleAndSetClick(rootView, PortfolioManager.sortField1, PortfolioManager.sortOrder1);
            stickyGridView = rootView.findViewById(R.id.stickyGridHeadersGridView1);
            stickyGridView.setNumColumns(SettingHelper.blockType);
            stickyGridView.setSwipe(swipe);
            stickyGridView.setHeadersIgnorePadding(true);
            // The grid adapter shows the flat codes list, while the list adapter further down
            // shows the sections. Both share one footer view.
            gridAdapter = new WatchlistGridAdapter(inflater, 10002, codes, resultMap);
            gridAdapter.setRemarks(remarks);
            gridAdapter.setFooter(footer);
            stickyGridView.setAdapter(gridAdapter);

            listView = rootView.findViewById(R.id.pinnedHeaderListView1);
            listView.setSwipe(swipe);
            listView.addFooterView(footer);
            listAdapter = new WatchlistAdapter(sections, resultMap, sectionHeaders, inflater, 10002);
            listAdapter.setRemarks(remarks);
            listAdapter.setFooter(footer);
            listAdapter.setmEditCallBack(this);
            listView.setAdapter(listAdapter);
            // Only one of the two views is shown, chosen by PortfolioManager.hkMode.
            showListViewOrGridView(PortfolioManager.hkMode);
        }
    }

    /**
     * Re-splits codes after pin or delete using the same 50-code limit, marks each first-section
     * quote as section 0, and saves the new order through PortfolioManager.editWatchList. The CSV
     * strings keep their earlier values until getCodesAndStruct runs again.
     */
    private void splitCodesIntoSections() {
        firstSectionCodes.clear();
        secondSectionCodes.clear();
        int size = codes.size();
        if (size <= firstSectionLimit) firstSectionCodes.addAll(codes);
        else {
            firstSectionCodes.addAll(codes.subList(0, firstSectionLimit));
            secondSectionCodes.addAll(codes.subList(firstSectionLimit, size));
        }
        for (int i = 0; i < firstSectionCodes.size(); i++) {
            ((QuoteData) resultMap.get(firstSectionCodes.get(i))).setSection(0);
        }
        PortfolioManager.editWatchList(codes, 0);
        listAdapter.notifyDataSetChanged();
        gridAdapter.notifyDataSetChanged();
    }

    @Override
    public void _refreshUI(Message msg) {
        // UIREADY applies the saved sort; for "myOrder" the order is passed as empty. 100001 and
        // 100002 carry the time data of the first and second section in msg.obj. 100003 pushes the
        // data into the adapters.
        switch (msg.what) {
            case UIREADY:
                setRefreshVisibility(true);
                changeFieldAndOrder(sortField, "myOrder".equals(sortField) ? "" : sortOrder);
                break;
            case 100001:
                if (isRefreshing) compeleteRefresh();
                firstSectionTimeData = (String[]) msg.obj;
                refreshTimes[0] = QuoteHelper.getAllRefreshTime(firstSectionTimeData, "HK");
                break;
            case 100002:
                if (isRefreshing) compeleteRefresh();
                secondSectionTimeData = (String[]) msg.obj;
                refreshTimes[1] = QuoteHelper.getAllRefreshTime(secondSectionTimeData, "HK");
                break;
            case 100003:
                setLoadingVisibility(false);
                refreshGridOrList();
                break;
        }
    }

    @Override
    public void delete(String code) {
        codes.remove(code);
        splitCodesIntoSections();
    }

    /**
     * Clears every list and reloads the watch list from PortfolioManager, so each call starts from
     * the stored order and drops any sorted order left by sendSortRequest.
     */
    public void getCodesAndStruct() {
        firstSectionCodes.clear();
        secondSectionCodes.clear();
        fieldList.clear();
        codes.clear();
        sections.clear();
        codes.addAll(PortfolioManager.getHKWatchListCode());
        int size = codes.size();
        if (size <= firstSectionLimit) firstSectionCodes.addAll(codes);
        else {
            firstSectionCodes.addAll(codes.subList(0, firstSectionLimit));
            secondSectionCodes.addAll(codes.subList(firstSectionLimit, size));
        }
        // The section lists are added as references, which keeps sections in step with
        // splitCodesIntoSections.
        sections.add(firstSectionCodes);
        sections.add(secondSectionCodes);
        csvFirstSection = QuoteHelper.convertToCsvString(firstSectionCodes);
        csvSecondSection = QuoteHelper.convertToCsvString(secondSectionCodes);
        structureDataForSort(codes, firstSectionLimit);
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.com_talrotia_watchlist_bmp, null);
        this.inflater = inflater;
        initViews();
        // Marked only after initViews has built the views and adapters.
        viewCreated = true;

        return createView(rootView);
    }

    @Override
    public void onDestroyView() {
        // Data is cleared and the adapters notified before the adapters are set to null, so no
        // view keeps showing stale rows.
        super.onDestroyView();
        codes.clear();
        sections.clear();
        firstSectionCodes.clear();
        secondSectionCodes.clear();
        resultMap.clear();
        gridAdapter.notifyDataSetChanged();
        listAdapter.notifyDataSetChanged();
        stickyGridView.setOnScrollListener(this);
        listView.setOnScrollListener(this);
        swipe.setOnRefreshListener(null);
        swipe = null;
        stickyGridView = null;
        listView = null;
        gridAdapter = null;
        listAdapter = null;
        clearListenerForTitle();
        // Saved so that initViews restores the same sort when the view is created again.
        PortfolioManager.sortField1 = sortField;
        PortfolioManager.sortOrder1 = sortOrder;
    }

    @Override
    public void pin(String code) {
        codes.remove(code);
        codes.add(0, code);
        splitCodesIntoSections();
    }

    protected void refreshGridOrList() {
        // The adapters are null after onDestroyView, so each one is checked.
        if (gridAdapter != null) {
            gridAdapter.setTimes(refreshTimes);
            gridAdapter.setList(codes);
        }
        if (listAdapter != null) {
            listAdapter.setTimes(refreshTimes);
            listAdapter.setList(sections);
        }
    }

    @Override
    public void sendRequest(boolean isSubscribe) {
        // Codes are reloaded on every request. With sortIndex below zero they are requested in
        // stored order; otherwise they are sorted first. An empty list sends 100003 straight away
        // so the loading indicator is hidden.
        getCodesAndStruct();
        if (codes.size() > 0) {
            if (sortIndex < 0)
                new WatchListRequestThread(codes).start();
            else
                sendSortRequest();
        } else mHandler.sendEmptyMessage(100003);
    }

    public void sendSortRequest() {
        new Thread() {
            @Override
            public void run() {
                super.run();
                // Posted before either sort request is sent, so this clear runs on the handler
                // before any callback's runnable that rebuilds codes.
                mHandler.post(() -> codes.clear());
                if (!TextUtils.isEmpty(csvFirstSection)) {
                    CodeCallback cb = new CodeCallback() {
                        @Override
                        public String handleCodes(String str) {
                            // Example: for first section [A, B, C] and a reply of "C,A", the
                            // section becomes [C, A, B]. It is inserted at the front of codes, so
                            // the first section precedes the second whichever reply comes first.
                            mHandler.post(() -> {
                                // sorted codes first, then any codes the server did not return
                                List<String> copy = new ArrayList<>(firstSectionCodes);
                                firstSectionCodes.clear();
                                firstSectionCodes.addAll(QuoteHelper.convertStringToList(str, ","));
                                copy.removeAll(firstSectionCodes);
                                firstSectionCodes.addAll(copy);
                                codes.addAll(0, firstSectionCodes);
                                // Each section's reply starts its own request with a copy of codes
                                // at that moment, so the thread is unaffected by later changes to
                                // codes.
                                new WatchListRequestThread(new ArrayList<>(codes)).start();
                            });
                            return null;
                        }

                        @Override
                        public void errorResponse() {
                            mHandler.post(() -> {
                                // On failure the section is still added in its unsorted order, so
                                // its codes are not lost from the display.
                                codes.addAll(0, firstSectionCodes);
                                new WatchListRequestThread(new ArrayList<>(codes)).start();
                            });
                        }
                    };
                    // The first section is sorted through the firstContentType URL and the second
                    // through "content_dl". The count is the section size, so each section is sorted
                    // whole.
                    RequestCommand.send4SortedCodes(cb, AppUtils.getString(R.string.com_talrotia_sort_url,
                            firstContentType), "6", "0", sortField, sortOrder, 0, firstSectionCodes.size(), csvFirstSection,
                            "", true);
                }
                if (!TextUtils.isEmpty(csvSecondSection)) {
                    CodeCallback cb = new CodeCallback() {
                        @Override
                        public String handleCodes(String str) {
                            mHandler.post(() -> {
                                List<String> copy = new ArrayList<>(secondSectionCodes);
                                secondSectionCodes.clear();
                                secondSectionCodes.addAll(QuoteHelper.convertStringToList(str, ","));
                                copy.removeAll(secondSectionCodes);
                                secondSectionCodes.addAll(copy);
                                // Appended at the end so the second section stays after the first.
                                codes.addAll(secondSectionCodes);
                                new WatchListRequestThread(new ArrayList<>(codes)).start();
                            });
                            return null;
                        }

                        @Override
                        public void errorResponse() {
                            mHandler.post(() -> {
                                codes.addAll(secondSectionCodes);
                                new WatchListRequestThread(new ArrayList<>(codes)).start();
                            });
                        }
                    };
                    RequestCommand.send4SortedCodes(cb, AppUtils.getString(R.string.com_talrotia_sort_url,
                            "content_dl"), "6", "0", sortField, sortOrder, 0, secondSectionCodes.size(), csvSecondSection,
                            "", true);
                }
                // When both sections are empty no callback will fire, so loading is hidden here.
                if (TextUtils.isEmpty(csvFirstSection) && TextUtils.isEmpty(csvSecondSection)) {
                    setLoadingVisibility(false);
                }
            }
        }.start();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // The screen name is logged only while AppUtils.isNewsLoaded is false and hkMode is 0,
            // 1 or 2. The banner advertisement check runs on every time the fragment becomes
            // visible.
            if (!AppUtils.isNewsLoaded) {
                switch (PortfolioManager.hkMode) {
                    case 0:
                        AppUiHelper.setGAscreen("Portfolio_HKWatchlist_grid");
                        break;
                    case 1:
                        AppUiHelper.setGAscreen("Portfolio_HKWatchlist_list");
                        break;
                    case 2:
                        AppUiHelper.setGAscreen("Portfolio_HKWatchlist_chart");
                }
            }
            AdvertisementHelper.checkIsAdvertisementRequired(ViooWebpageUrlConstants.Query.Type.BANNER, ViooWebpageUrlConstants.Query.Screen.QUOTES, AppUtils.getMenuChangedCallback()::updateAD);
        }
    }


    @Override
    public boolean isMyOrder() {
        // "myOrder" is the field meaning the user's own stored order, with no server sort.
        return sortField.equals("myOrder");
    }

    @Override
    public void setReturnData(String phrase, QuoteData data, Map<String, Object> map) {
        // Quote updates are handed to PortfolioManager's Hong Kong handling.
        PortfolioManager.setReturnDataForHK(phrase, data, map);
    }

}
