/*
 * Shows the Hong Kong watch list with streaming quotes, as a grid or as a list whose single
 * section is the codes list itself. Sorting goes over TCP: sendSortRequest stores a sequence
 * number, and handleSortStruct accepts only results carrying that number, rebuilds codes and
 * starts a RequestTask for the rows returned by getTempListWithCache. onResume reloads codes
 * before the superclass resumes. removeRequest cancels the sort and the watch list subscriptions.
 */
package watchlist;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talrotia.centaline.android.R;
import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppUiHelper;
import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.mq.quote.cnapp.QuoteHelper;
import com.talrotia.mq.setting.SettingHelper;

import adapter.WatchlistAdapter2;
import adapter.WatchlistGridAdapter;
import app.model.QuoteData;
import app.request.UsIndustryRequests;
import sort.SortResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WatchListStreamFragment extends FutureQuoteFragment implements PortfolioManager.PortfolioItemListener {
    private View rootView;
    private LayoutInflater inflater;
    private List<List<String>> sections = new ArrayList<>();

    private void initViews() {
        if (rootView != null) {
            // Used in getCodesAndStruct: firstSectionCodes is filled only when the list has 50
            // codes or fewer. With 60 codes it stays empty.
            firstSectionLimit = 50;
            findTitleAndSetClick(rootView, PortfolioManager.sortField1, PortfolioManager.sortOrder1);
            remarks = new String[]{AppUtils.getString(R.string.com_talrotia_streaming),
                    AppUtils.getString(R.string.com_talrotia_tip_dl15),};

            View footer = PortfolioManager.getWatchListFooter(getParentFragment());
            gridView = rootView.findViewById(R.id.stickyGridHeadersGridView1);
            gridView.setNumColumns(SettingHelper.blockType);
            gridView.setHeadersIgnorePadding(true);
            gridAdapter = new WatchlistGridAdapter(inflater, 10002, codes, resultMap);
            gridAdapter.setRemarks(remarks);
            gridAdapter.setFooter(footer);
            gridView.setAdapter(gridAdapter);

            listView = rootView.findViewById(R.id.pinnedHeaderListView1);
            // initPullToRefresh sets up swipe. It is attached to both views only when it reports
            // itself pullable.
            initPullToRefresh(rootView);
            if (swipe.getPullable()) {
                gridView.setSwipe(swipe);
                listView.setSwipe(swipe);
            }
            listView.addFooterView(footer);
            listAdapter = new WatchlistAdapter2(sections, resultMap, sectionHeaders, inflater, 10002);
            listAdapter.setRemarks(remarks);
            listAdapter.setFooter(footer);
            listAdapter.setmEditCallBack(this);
            listView.setAdapter(listAdapter);

            // The fragment itself receives scroll events from both views.
            gridView.setOnScrollListener(this);
            listView.setOnScrollListener(this);
            showListViewOrGridView(PortfolioManager.hkMode);
        }
    }

    /**
     * Sets both section flags back to true on each view creation, before initViews runs.
     */
    private void resetSectionFlags() {
        sectionFlags[0] = true;
        sectionFlags[1] = true;
    }

    /**
     * sections holds codes itself here, so the list adapter shows the new order directly. The
     * first-section quotes are marked as section 0 and the order is saved through
     * PortfolioManager.editWatchList.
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

    private void cancelSortRequest() {
        // -1 means no sort request is active. The pending one is removed under lastSortField
        // before the adapters are refreshed with the current order.
        if (sortSeqNo != -1) {
            RequestCommand.removeSortRequestTcp("6", sortSeqNo, lastSortField);
        }
        refreshGridOrList();
    }

    @Override
    public void _refreshUI(Message msg) {
        // Runs the superclass handling first. UIREADY hides the refresh control and applies the
        // saved sort. 100003 ends any refresh still attached to swipe, then refreshes the
        // adapters.
        super._refreshUI(msg);
        switch (msg.what) {
            case UIREADY:
                setRefreshVisibility(false);
                changeFieldAndOrder(sortField, "myOrder".equals(sortField) ? "" : sortOrder);
                break;
            case 100003:
                if (isRefreshing && swipe != null) compeleteRefresh();
                refreshGridOrList();
                setLoadingVisibility(false);
                break;
        }
    }

    @Override
    public void delete(String code) {
        codes.remove(code);
        // Also stops the streaming quote subscription for the removed code, using the current
        // field list.
        RequestCommand.removeQuoteRequestTcp(code, fieldList);
        splitCodesIntoSections();
    }

    public void getCodesAndStruct() {
        firstSectionCodes.clear();
        sections.clear();
        codes.clear();
        fieldList.clear();
        codes.addAll(PortfolioManager.getHKWatchListCode());
        // The codes list is added by reference, so every later change to codes shows in the list
        // adapter.
        sections.add(codes);
        if (codes.size() <= firstSectionLimit) {
            firstSectionCodes.addAll(codes);
        }
        structureDataForSort(codes, firstSectionLimit);
    }

    @Override
    public void handleSortStruct(SortResult result, HashMap<String, Object> returnMap) {
        super.handleSortStruct(result, returnMap);
        // Results whose sequence number differs from the current sortSeqNo come from an earlier
        // request and are ignored.
        if (result.getSeqNo() == sortSeqNo) {
            codes.clear();
            firstSectionCodes.clear();
            for (String code : result.getList()) {
                codes.add(code);
            }
            // codes missing from the sorted result keep their place at the end
            List<String> copy = new ArrayList<>(PortfolioManager.getHKWatchListCode());
            // Example: stored [A, B, C, D] with sorted result [C, A] gives codes [C, A, B, D].
            copy.removeAll(codes);
            codes.addAll(copy);
            firstSectionCodes.addAll(codes);
            // The request list comes from the grid when hkMode is 0 and from the list otherwise.
            RequestTask task = new RequestTask(getTempListWithCache(PortfolioManager.hkMode == 0 ? gridView : listView, codes));
            task.start();
        }
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.com_talrotia_watchlist_bmp, null);
        this.inflater = inflater;
        // Set before initViews and before any request can be sent.
        requestFields = new String[]{"1", "2", "34", "40", "36", "37", "38"};
        resetSectionFlags();
        initViews();
        viewCreated = true;

        return createView(rootView);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        codes.clear();
        sections.clear();
        firstSectionCodes.clear();
        secondSectionCodes.clear();
        resultMap.clear();
        gridAdapter.notifyDataSetChanged();
        listAdapter.notifyDataSetChanged();
        gridView.setOnScrollListener(this);
        listView.setOnScrollListener(this);
        swipe.setOnRefreshListener(null);
        swipe = null;
        gridView = null;
        listView = null;
        gridAdapter = null;
        listAdapter = null;
        clearListenerForTitle();
        // Saved so that initViews restores the same sort next time.
        PortfolioManager.sortField1 = sortField;
        PortfolioManager.sortOrder1 = sortOrder;
    }

    @Override
    public void onResume() {
        // Reloads the stored watch list before the superclass resume logic runs.
        getCodesAndStruct();
        super.onResume();
    }

    @Override
    public void pin(String code) {
        codes.remove(code);
        codes.add(0, code);
        splitCodesIntoSections();
    }

    @Override
    public void removeRequest() {
        super.removeRequest();
        if (sortSeqNo != -1) {
            RequestCommand.removeSortRequestTcp("6", sortSeqNo, sortField);
            // Resetting to -1 makes any late result for the cancelled sort fail the check in
            // handleSortStruct, and keeps sendSortRequest from removing it a second time.
            sortSeqNo = -1;
        }

        if (firstWatchList.size() > 0) {
            UsIndustryRequests.removeWatchList(firstWatchList, viewCreated, watchListType);
        }
        if (secondWatchList.size() > 0) {
            UsIndustryRequests.removeWatchList(secondWatchList, viewCreated, watchListType);
        }
        // All request bookkeeping for both sections is emptied once the subscriptions have been
        // removed.
        firstSectionRequests.clear();
        secondSectionRequests.clear();
        firstWatchList.clear();
        secondWatchList.clear();
        pendingRequests.clear();
    }

    @Override
    public void sendRequest(boolean isSubscribe) {
        // In stored order any active sort is cancelled and quotes are requested for the rows from
        // getTempListWithCache; any other field is sorted on the server first.
        if (sortField.equals("myOrder")) {
            cancelSortRequest();
            RequestTask task = new RequestTask(getTempListWithCache(PortfolioManager.hkMode == 0 ? gridView : listView, codes));
            task.start();
        } else {
            sendSortRequest();
        }
    }

    public void sendSortRequest() {
        Thread t = new Thread() {
            @Override
            public void run() {
                super.run();
                // Runs on a background thread. The previous sort request is removed under
                // lastSortField, and the returned sequence number becomes the one handleSortStruct
                // accepts.
                codesString = QuoteHelper.convertToStringWithSome(codes);
                if (sortSeqNo != -1)
                    RequestCommand.removeSortRequestTcp("6", sortSeqNo, lastSortField);
                try {
                    if (codes.size() > 0)
                        sortSeqNo = RequestCommand.sendSortRequestTcp("6", sortSeqNo, commandType, "0", sortField, sortOrder,
                                0, codes.size(), "", "", codesString);
                    else setLoadingVisibility(false);
                } catch (Exception e1) {
                    // On failure, sortSeqNo is set to -1 and the loading indicator is hidden.
                    e1.printStackTrace();
                    sortSeqNo = -1;
                    setLoadingVisibility(false);
                }
            }

        };
        t.start();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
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
    }

    @Override
    public boolean isMyOrder() {
        return sortField.equals("myOrder");
    }

    protected void refreshGridOrList() {
        // Posted to the handler so it can be called from background threads; the adapters are
        // checked because onDestroyView sets them to null.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (gridAdapter != null) {
                    gridAdapter.setTimes(refreshTimes);
                    gridAdapter.setList(codes);
                }
                if (listAdapter != null) {
                    listAdapter.setTimes(refreshTimes);
                    listAdapter.setList(sections);
                }
            }
        });
    }

    @Override
    public void setReturnData(String phrase, QuoteData data, Map<String, Object> map) {
        // Quote updates are handed to PortfolioManager's Hong Kong handling.
        PortfolioManager.setReturnDataForHK(phrase, data, map);
    }
}
