/*
 * Shows hot sectors as one pinned-header list in which each sector is a header row followed by its
 * stock codes. Quotes are fetched in batches and sorted on the device. structList rebuilds codes,
 * resultMap and sectorCodeLists from MarketDataStore.getHotSectorList() and gives each code an
 * empty QuoteData. sendRequest then asks for quotes, and each response fills those QuoteData
 * objects through setReturnData and posts message 2. On the handler, message 2 ends loading and
 * refresh, and sendSortRequest sorts each sector on its own and flattens the sectors into
 * displayedCodes for the adapter.
 */
package app.market2;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.talrotia.centaline.android.R;
import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppUiHelper;
import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.components.PullToRefreshLayout;
import com.talrotia.library.components.pinnedheader.PinnedHeaderListView;
import com.talrotia.library.external.RefreshContentLibFragment;
import com.talrotia.library.external.utils.SettingLibHelper;
import com.talrotia.library.mq.basefragments.BaseQuoteFragment;
import com.talrotia.library.mq.basefragments.BaseSortableFragment;
import com.talrotia.library.mq.basefragments.SortableTitleFragment;
import com.talrotia.library.mq.quote.cnapp.QuoteHelper;
import com.talrotia.library.storage.struct.QuoteQueue;
import com.talrotia.library.storage.struct.QuoteStruct;

import adapter.WatchlistPinnedAdapter;
import app.marketdata.Category;
import app.marketdata.MarketDataStore;
import app.model.QuoteData;
import app.request.RequestApi;
import sorting.ListSorter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class HotSectorFragment extends SortableTitleFragment {
    private View rootView;
    private PinnedHeaderListView listView;
    private WatchlistPinnedAdapter adapter;
    private LayoutInflater inflater;
    /**
     * One code list per sector, in the same order as the sector names handed to the adapter as
     * remarks in structList.
     */
    private List<List<String>> sectorCodeLists = new ArrayList<>();
    /**
     * Rebuilt on every sort, with "-1" before each sector's codes; used to pick which nearby codes
     * need static charts.
     */
    private List<String> displayedCodes = new ArrayList<>();//for the listView

    private void initViews() {
        // Sorting happens on the device in sendSortRequest, reading values from resultMap, so a
        // sort change only reorders codes within each sector.
        useServerSort = false;
        code108 = new String[]{"81"};
        titleViewIds = new int[]{R.id.code, R.id.name, R.id.nominal, R.id.change, R.id.changePer};
        // Column sort keys; sendSortRequest maps each of these sortField values to a QuoteData
        // getter name.
        sortNames = new String[]{"1", "2", "34", "40", "36", "37", "38", "43", "55"};
        AppUiHelper.setTitleSortBG(rootView);
        findTitleAndSetClick(rootView);

        requestGroup = RequestCommand.groupIdParam + "=dl";
        swipe = (PullToRefreshLayout) rootView.findViewById(R.id.refresh_layout);
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Marks a user pull so that message 2 closes the refresh animation once data
                // arrives.
                isRefreshing = true;
                performRequest(SettingLibHelper.updateType == 1);
            }
        });
        listView = (PinnedHeaderListView) rootView.findViewById(R.id.list);
        listView.setSwipe(swipe);
        listView.setOnScrollListener(this);

        // inflater must already be set here, which onCreateView does before calling initViews.
        adapter = new WatchlistPinnedAdapter(resultMap, chartMap, inflater);
        listView.setAdapter(adapter);
    }

    private void requestStaticCharts(List<String> codes, boolean needCheck) {
        // An empty list sends nothing.
        if (codes.size() <= 0)
            return;
        String codeTemp;
        for (int i = 0, size = codes.size(); i < size; i++) {
            codeTemp = codes.get(i);
            // "-1" marks a sector header row, which has no chart.
            if (!"-1".equals(codeTemp)) {
                // With needCheck, codes already in chartMap are skipped; the scroll path passes
                // true, while the post-sort path passes false and requests every nearby code
                // again.
                if (needCheck && chartMap.get(codeTemp) != null) {
                    continue;
                }
                RequestCommand.send4StaticChart(new BaseSortableFragment.ChartResponseListener(codeTemp), new BaseSortableFragment.ChartErrorListener(codeTemp), chartTag,  codeTemp, requestGroup, chartOption, chartStyle);
            }
        }
    }

    @Override
    public void _refreshUI(Message msg) {
        switch (msg.what) {
            case 2: // quote data ready, sort and refresh the list
                setLoadingVisibility(false);
                // Only the pull-to-refresh listener sets isRefreshing, so the animation is closed
                // just for a user pull.
                if (isRefreshing) {
                    isRefreshing = false;
                    swipe.refreshFinish(0);
                }
                // The sort runs on every data update, so new prices can move rows within their
                // sector.
                sendSortRequest();
                break;
            case UIREADY: // reset the sort arrows of the title
                resetArrow();
                changeArrow(currentSortIndex, previousSortIndex);
                break;
            case 7859631: // refresh times of the delayed quotes
                // The remark views are static fields of BaseQuoteFragment, not views inside
                // rootView.
                BaseQuoteFragment.hotSectorRemarkLayout.setVisibility(View.VISIBLE);
                String allTime = QuoteHelper.getAllRefreshTime((String[]) msg.obj, "HK");
                String text = AppUtils.getString(R.string.com_talrotia_tip_dl15) + allTime + AppUtils.getComma() + getString(R.string.remark_provided_by_talrotia);
                BaseQuoteFragment.hotSectorRemarkText.setText(text);
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept for initViews, which passes it to the adapter.
        this.inflater = inflater;
        rootView = inflater.inflate(R.layout.com_talrotia_market_hot_sector, null);
        initViews();
        // Queued on the handler so the title arrows are set after this view has been created.
        mHandler.sendEmptyMessage(UIREADY);
        return createView(rootView);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Charts are requested only when scrolling stops and the first visible row has moved more
        // than 10 rows since the last request. For example, from a baseline of 0, stopping at row
        // 12 requests charts and moves the baseline to 12, while stopping at row 8 does nothing.
        if (scrollState == SCROLL_STATE_IDLE) {
            if (BaseSortableFragment.staticChartEnabled && Math.abs(view.getFirstVisiblePosition() - firstVisiblePosition) > 10) {
                firstVisiblePosition = view.getFirstVisiblePosition();
                requestStaticCharts(QuoteHelper.getTempListWithScreenCache(view, displayedCodes), true);
            }
        }
    }

    @Override
    public boolean refreshChildAndScrollTop() {
        // Returns false when the list is already at the top or not built yet, leaving the tap to
        // the caller; otherwise jumps to the top and reloads with performRequest(false).
        if (listView != null && listView.getScroll() != 0) {
            listView.setSelection(0);
            performRequest(false);
            return true;
        }
        return false;
    }

    @Override
    public void sendRequest(boolean isRefresh) {
        // With no codes, as after a null or empty hot sector list in structList, only the loading
        // indicator is hidden.
        if (codes.size() == 0) {
            setLoadingVisibility(false);
            return;
        }
        RefreshContentLibFragment.QuoteResponseListener responseListener = new RefreshContentLibFragment.QuoteResponseListener() {
            @Override
            public void handleQuoteData(QuoteQueue ds) {
                if (ds.size() > 0) {
                    String code;
                    Map<String, Object> map;
                    QuoteData quoteData;
                    for (QuoteStruct record : ds.getQueue()) {
                        code = record.getCode();
                        map = record.getFieldValueMap();
                        // Only codes on this page that have a QuoteData from structList are
                        // updated; other records in the response are ignored.
                        if (!TextUtils.isEmpty(code) && codes.contains(code)) {
                            quoteData = (QuoteData) resultMap.get(code);
                            if (quoteData != null) {
                                setReturnData(code, quoteData, map);
                                dataChanged = true;
                            }
                        }
                    }
                }
                // All records in one response collapse into a single message 2, which triggers the
                // sort and redraw.
                if (dataChanged) {
                    dataChanged = false;
                    mHandler.sendEmptyMessage(2);
                }
            }

            @Override
            public void errorResponse() {
                // Still posts message 2, so the loading and pull-to-refresh indicators end on
                // failure.
                mHandler.sendEmptyMessage(2);
            }

            @Override
            public void handleTime(String[] updateTime) {
                // Passes the update times to the handler as msg.obj for the remark text.
                mHandler.sendMessage(Message.obtain(mHandler, 7859631, updateTime));
            }
        };
        // request the codes in batches of 100
        List<String> temp;
        // Batch count minus one, rounded down. 250 codes give 2, so sub-lists 0-100, 100-200 and
        // 200-250 are sent; 100 codes give 0 and one batch of 100. The empty-list return above
        // keeps an empty batch from being sent.
        int sizeTemp = (codes.size() - 1) / 100;
        for (int i = 0; i <= sizeTemp; i++) {
            temp = codes.subList(i * 100, i == sizeTemp ? codes.size() : (i + 1) * 100);
            RequestApi.requestMarketHKHotSector(responseListener, QuoteHelper.convertToCsvString(temp));
        }
    }

    public void sendSortRequest() {
        // Unmatched sortField values leave method empty, and it is passed to the sorter as is.
        String method = "";
        if ("1".equals(sortField)) {
            method = "getCode";
        } else if ("4".equals(sortField) || "2".equals(sortField) || "3".equals(sortField)) {
            method = "getName";
        } else if ("34".equals(sortField)) {
            method = "getNominal";
        } else if ("40".equals(sortField)) {
            method = "getChg";
        } else if ("36".equals(sortField)) {
            method = "getChgPercent";
        } else if ("37".equals(sortField)) {
            method = "getTurnover";
        } else if ("38".equals(sortField)) {
            method = "getVolume";
        } else if ("43".equals(sortField)) {
            method = "getPeRatio";
        } else if ("55".equals(sortField)) {
            method = "getYield";
        }
        // Rebuilt from scratch: each sector adds a "-1" header entry and then its codes, sorted
        // within that sector only, so rows never move between sectors.
        displayedCodes.clear();
        for (List<String> subCodes : sectorCodeLists) {
            // "-1" stands for the header row of a sector
            displayedCodes.add("-1");
            ListSorter.getInstance().sort(resultMap, subCodes, method, sortOrder);
            displayedCodes.addAll(subCodes);
        }
        // needCheck is false, so every code near the screen gets a fresh chart request after each
        // sort.
        if (BaseSortableFragment.staticChartEnabled) {
            requestStaticCharts(QuoteHelper.getTempListWithScreenCache(listView, displayedCodes), false);
        }
        adapter.notifyDataSetChanged();
        // hotSectorJumpIndex is a shared static. A non-zero value scrolls once to the position the
        // adapter reports for row 0 of that sector, and is then cleared so later sorts keep the
        // scroll position.
        int sectorIndex = AppUiHelper.hotSectorJumpIndex;
        if (sectorIndex != 0) {
            listView.setSelection((int) adapter.getItemId(sectorIndex, 0));
            AppUiHelper.hotSectorJumpIndex = 0;
        }
    }

    @Override
    protected void notifyImage() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void setReturnData(String code, QuoteData qData, Map<String, Object> fieldValueMap) {
        // General fields first, then the HK fields, both written into the same QuoteData.
        BarLayoutHelper.setReturnCodeData(code, qData, fieldValueMap);
        BarLayoutHelper.setReturnCodeDataHK(code, qData, fieldValueMap);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            AppUiHelper.setGAscreen("HKStock_Sector_HotSector");
        }
    }

    @Override
    public void structList() {
        // All three collections are cleared and rebuilt together, so codes, resultMap and
        // sectorCodeLists describe the same sectors.
        codes.clear();
        resultMap.clear();
        sectorCodeLists.clear();
        List<Category> categories = MarketDataStore.getHotSectorList();
        // A null category list is treated as empty, giving no sectors and no codes.
        int sizeTemp = categories == null ? 0 : categories.size();
        String[] remarks = new String[sizeTemp];
        String[] codeStr;
        Category category;
        for (int temp = 0; temp < sizeTemp; temp++) {
            category = categories.get(temp);
            remarks[temp] = category.getName();
            codeStr = category.getS_Codes();
            sectorCodeLists.add(Arrays.asList(codeStr));
            for (String code : codeStr) {
                codes.add(code);
                // A code listed in two sectors appears twice in codes and in both sector lists but
                // has one QuoteData here, the later put replacing the first.
                resultMap.put(code, new QuoteData(code));
            }
        }
        // The adapter gets the sector lists and the sector names as header remarks in matching
        // order.
        adapter.setList(sectorCodeLists);
        adapter.setRemarks(remarks);
    }
}
