/*
 * Implements the US watchlist screen on top of the sortable watchlist base. On resume it reloads
 * the stored US codes and builds an empty QuoteData for each. It then either requests quotes in
 * the user's own order or asks the server to sort the codes by the chosen field. Sort results
 * reorder codes, quote replies fill resultMap, and handler messages redraw both the grid and list
 * adapters. These adapters share the codes list, since codeGroups holds that same list as its only
 * group. Delete and pin edits re-split the codes into sections and save the new order through
 * PortfolioManager.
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
import com.talrotia.library.components.pinnedheader.PinnedHeaderListView;
import com.talrotia.library.components.stickygridheader.StickyGridHeadersGridView;
import com.talrotia.library.mq.quote.cnapp.QuoteHelper;
import com.talrotia.mq.setting.SettingHelper;

import adapter.WatchlistAdapter2;
import adapter.WatchlistGridAdapter;

import app.market2.UsQuoteUtils;
import app.model.QuoteData;
import app.request.UsIndustryRequests;

import sort.SortResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UsWatchListFragment extends SortableWatchListFragment implements PortfolioManager.PortfolioItemListener {
    /**
     * Holds the single group given to the list adapter. getCodesAndStruct puts the codes list
     * itself in it, so changes to codes show up here.
     */
    private List<List<String>> codeGroups = new ArrayList<>();

    private String statusCode;
    private LayoutInflater inflater;
    private View rootView;

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.com_talrotia_watchlist_bmp, null);
        this.inflater = inflater;
        // The quote fields the title bar can sort on.
        sortFields = new String[]{"1", "4", "34", "40", "36", "37", "38", "451"};
        ignoreCache = false;
        isRealtime = true;
        enableDefaultFlags();
        initViews();
        return this.createView(rootView);
    }

    private void initViews() {
        if (rootView != null) {
            // US pages use 50 codes per first-page section instead of the base default of 20.
            pageSize = 50;
            // Restores the sort field and order that onDestroyView saved in PortfolioManager.
            findTitleAndSetClick(rootView, PortfolioManager.sortField5, PortfolioManager.sortOrder5);
            // Entry 0 holds the US trading status text, set on message 103; entry 1 is a fixed
            // tip. Both adapters share this array.
            remarks = new String[]{"", AppUtils.getString(R.string.com_talrotia_tip_dl15)};
            View footer = PortfolioManager.getWatchListFooter(getParentFragment());
            gridView = (StickyGridHeadersGridView) rootView.findViewById(R.id.stickyGridHeadersGridView1);
            gridView.setNumColumns(SettingHelper.blockType);
            gridView.setHeadersIgnorePadding(true);
            gridAdapter = new WatchlistGridAdapter(inflater, 10008, codes, resultMap);
            gridAdapter.setRemarks(remarks);
            gridAdapter.setFooter(footer);
            gridView.setAdapter(gridAdapter);

            listView = (PinnedHeaderListView) rootView.findViewById(R.id.pinnedHeaderListView1);
            initPullToRefresh(rootView);
            // The swipe is only attached to the views when pull-to-refresh is enabled.
            if (swipe.getPullable()) {
                gridView.setSwipe(swipe);
                listView.setSwipe(swipe);
            }
            listView.addFooterView(footer);
            listAdapter = new WatchlistAdapter2(codeGroups, resultMap, chartImages, inflater, 10008);
            listAdapter.setRemarks(remarks);
            listAdapter.setFooter(footer);
            listAdapter.setmEditCallBack(this);
            listView.setAdapter(listAdapter);
            gridView.setOnScrollListener(this);
            listView.setOnScrollListener(this);
            // Shows the list or the grid based on the portfolio's current display mode.
            showListViewOrGridView(PortfolioManager.hkMode);
        }
    }

    private void enableDefaultFlags() {
        dataChanged[0] = true;
        dataChanged[1] = true;
    }

    /**
     * Example: pageSize 50 and 70 codes put 50 on the first page and 20 in the remainder. Every
     * first-page code must already have a QuoteData in resultMap, or the cast below fails on null.
     */
    private void splitCodesIntoSections() {
        firstPageCodes.clear();
        remainingCodes.clear();
        int codeSize = codes.size();

        if (codeSize <= pageSize) {
            firstPageCodes.addAll(codes);
        } else {
            firstPageCodes.addAll(codes.subList(0, pageSize));
            remainingCodes.addAll(codes.subList(pageSize, codeSize));
        }

        for (int i = 0; i < firstPageCodes.size(); i++) {
            ((QuoteData) resultMap.get(firstPageCodes.get(i))).setSection(0);
        }
        // Saves the edited order before the adapters redraw.
        PortfolioManager.editWatchList(codes, 3);
        listAdapter.notifyDataSetChanged();
        gridAdapter.notifyDataSetChanged();
    }

    private void removeSortAndRefresh() {
        // A title id of -1 means no server sort is subscribed, so there is nothing to cancel.
        if (defaultTitleId != -1) {
            RequestCommand.removeSortRequestTcp("6", defaultTitleId, lastSortField, isRealtime);
        }
        refreshGridOrList();
    }

    @Override
    public void _refreshUI(Message msg) {
        super._refreshUI(msg);
        switch (msg.what) {
            case UIREADY:
                setRefreshVisibility(false);
                // In "myOrder" the sort order is passed as empty, because the user's own order has
                // no direction.
                changeFieldAndOrder(sortField, "myOrder".equals(sortField) ? "" : sortOrder);
                break;
            case 100003:
                // A pull-to-refresh still running is finished once the first data arrives.
                if (isRefreshing && swipe != null) {
                    compeleteRefresh();
                }
                refreshGridOrList();
                setLoadingVisibility(false);
                break;

            case 103:
                // Turns the status code saved by setReturnData into the text shown as the first
                // remark.
                remarks[0] = UsQuoteUtils.getUsStatus(statusCode);
                listAdapter.setRemarks(remarks);
                gridAdapter.setRemarks(remarks);
                listAdapter.notifyDataSetChanged();
                gridAdapter.notifyDataSetChanged();
                break;
            default:
                break;
        }
    }

    @Override
    public void delete(String limit) {
        codes.remove(limit);
        // The quote subscription for the removed code is cancelled before the sections are
        // rebuilt.
        RequestCommand.removeQuoteRequestTcp(limit, fieldList, isRealtime);
        splitCodesIntoSections();
    }

    public void getCodesAndStruct() {
        firstPageCodes.clear();
        codeGroups.clear();
        codes.clear();
        fieldList.clear();
        // Reloads codes from the stored US watchlist and rebuilds codeGroups around the same list.
        // firstPageCodes is only filled when everything fits on one page.
        codes.addAll(PortfolioManager.getUSWatchListCode());
        codeGroups.add(codes);
        if (codes.size() <= pageSize) {
            firstPageCodes.addAll(codes);
        }
        structureDataForSort(codes, pageSize);
    }

    @Override
    public void handleSortStruct(SortResult sortStruct, HashMap<String, Object> head) {
        super.handleSortStruct(sortStruct, head);
        int titleId = sortStruct.getSeqNo();

        // Only replies to this screen's own sort request are applied.
        if (titleId == defaultTitleId) {
            codes.clear();
            firstPageCodes.clear();
            List<String> qualifiedCodes = sortStruct.getList();
            for (String code : qualifiedCodes) {
                codes.add(code);
            }
            // Example: watchlist [A,B,C,D] with sort result [C,A] gives codes [C,A,B,D]. Codes
            // missing from the result keep their stored order at the end.
            List<String> remainingFields = new ArrayList<>(PortfolioManager.getUSWatchListCode());
            remainingFields.removeAll(codes);
            codes.addAll(remainingFields);
            firstPageCodes.addAll(codes);
            new QuoteRequestThread(getTempListWithCache(listView, codes)).start();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        codes.clear();
        codeGroups.clear();
        firstPageCodes.clear();
        remainingCodes.clear();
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
        // Saves the sort state so initViews can restore it the next time the view is created.
        PortfolioManager.sortField5 = sortField;
        PortfolioManager.sortOrder5 = sortOrder;
    }

    @Override
    public void onResume() {
        // Codes are reloaded before the superclass resume runs, so its adapter refresh works with
        // current data.
        getCodesAndStruct();
        super.onResume();
    }

    @Override
    public void pin(String limit) {
        codes.remove(limit);
        // Moves the code to the front, then re-splits and saves the order.
        codes.add(0, limit);
        splitCodesIntoSections();
    }

    @Override
    public void removeRequest() {
        super.removeRequest();
        if (defaultTitleId != -1) {
            RequestCommand.removeSortRequestTcp("6", defaultTitleId, sortField, isRealtime);
            // Reset so later calls do not try to cancel the same sort again.
            defaultTitleId = -1;
        }

        if (fieldByTitleId.size() > 0) {
            UsIndustryRequests.removeWatchList(fieldByTitleId, ignoreCache, isRealtime);
        }
        if (arrowViewByTitleId.size() > 0) {
            UsIndustryRequests.removeWatchList(arrowViewByTitleId, ignoreCache, isRealtime);
        }
        UsIndustryRequests.removeUSTradeStatus();
        currentSortCodes.clear();
        orderByTitleId.clear();
        fieldByTitleId.clear();
        arrowViewByTitleId.clear();
        sortTitleCache.clear();
    }

    @Override
    public void sendRequest(boolean isFirst) {
        if ("myOrder".equals(sortField)) {
            removeSortAndRefresh();
            // In the user's own order, quotes are requested directly for whichever view is
            // showing: the grid in mode 0, otherwise the list.
            new QuoteRequestThread(getTempListWithCache(PortfolioManager.hkMode == 0 ? gridView : listView, codes)).start();
        } else {
            sendSortRequest();
        }
        // The US trade status is requested on every send, whatever the sort mode.
        UsIndustryRequests.requestUSTradeStatus();
    }

    public void sendSortRequest() {
        // A snapshot is taken because the request runs on its own thread while codes may change on
        // the UI thread.
        final ArrayList<String> codesSnapshot = new ArrayList<>(codes);
        Thread sortThread = new Thread() {
            @Override
            public void run() {
                super.run();
                codesCsv = QuoteHelper.convertToStringWithSome(codesSnapshot);
                if (defaultTitleId != -1) {
                    // The previous subscription is cancelled with lastSortField before the new one
                    // is sent.
                    RequestCommand.removeSortRequestTcp("6", defaultTitleId, lastSortField, isRealtime);
                }
                try {
                    if (codesSnapshot.size() > 0) {
                        // The returned sequence number becomes defaultTitleId, which
                        // handleSortStruct matches against replies. The range covers the whole
                        // snapshot.
                        defaultTitleId = RequestCommand.sendSortRequestTcp("6", defaultTitleId, commandType, "16",
                                sortField, sortOrder, 0, codesSnapshot.size(), "", "", codesCsv, isRealtime);
                    } else {
                        setLoadingVisibility(false);
                    }
                } catch (Exception e) {
                    // Failures are only printed, and loading stays visible.
                    e.printStackTrace();
                }
            }
        };
        sortThread.start();
    }

    @Override
    public void setReturnData(String code, QuoteData quoteData, Map<String, Object> map) {
        // The pseudo-code "US" carries market status rather than a quote. It updates the remark
        // through message 103.
        if ("US".equals(code) && map.containsKey("302")) {
            statusCode = QuoteHelper.getStringFromMap(map, "302");
            mHandler.sendEmptyMessage(103);
        } else {
            PortfolioManager.setReturnDataForUS(code, quoteData, map);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // Reports a grid or list screen name based on the display mode; other modes report
            // nothing.
            switch (PortfolioManager.hkMode) {
                case 0:
                    AppUiHelper.setGAscreen("Portfolio_USWatchlist_grid");
                    break;
                case 1:
                    AppUiHelper.setGAscreen("Portfolio_USWatchlist_list");
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public boolean isMyOrder() {
        return sortField.equals("myOrder");
    }

    protected void refreshGridOrList() {
        // Posted to the handler so adapter updates run on its thread. The null checks cover
        // adapters cleared by onDestroyView.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (gridAdapter != null) {
                    gridAdapter.setTimes(times);
                    gridAdapter.setList(codes);
                }

                if (listAdapter != null) {
                    listAdapter.setTimes(times);
                    listAdapter.setList(codeGroups);
                }
            }

        });
    }
}
