/*
 * Shows one stored portfolio as a sortable grid or list of live quotes, with a header row that
 * totals market value and profit or loss. portfolioType picks one of three branches (below 6,
 * exactly 6, above 6), and each branch has its own request type, adapter type and sort field and
 * order kept in static PortfolioManager fields. Codes load through startMyTimer or sendRequest,
 * are ordered by the server, by local P/L or by stored order, and are then requested as quotes. UI
 * work goes through mHandler messages: 100003 pushes lists to the adapters and then sends 100 to
 * recompute the totals, 103 shows US trade status, and UIREADY restores the sort header.
 */
package watchlist;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.talrotia.centaline.android.R;
import com.talrotia.library.android.interfaces.PortfolioCallback;
import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppUiHelper;
import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.android.util.ConfigurationUtils;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.components.pinnedheader.PinnedHeaderListView;
import com.talrotia.library.components.stickygridheader.StickyGridHeadersGridView;
import com.talrotia.library.external.utils.SettingLibHelper;
import com.talrotia.library.mq.basefragments.BaseFragment;
import com.talrotia.library.mq.quote.cnapp.QuoteHelper;
import com.talrotia.library.mq.quote.cnapp.IndexBarView;
import com.talrotia.library.mq.watchlist.WatchlistMainFragment;
import com.talrotia.mq.setting.SettingHelper;

import adapter.WatchlistAdapter2;
import adapter.WatchlistGridAdapter;

import app.market2.UsQuoteUtils;
import app.model.QuoteData;
import app.request.UsIndustryRequests;

import refresh.ScreenRefresher;
import sort.SortResult;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

public class PortfolioFragment extends SortableWatchListFragment implements PortfolioManager.PortfolioItemListener {

    /**
     * Fallback colour passed to AppUiHelper.getCurrentColorArrowInt when the total P/L text is
     * coloured.
     */
    private int defaultTextColor = R.color.com_talrotia_white;
    /**
     * Set by startMyTimer ("0", "13" or "16" by branch) and sent as the system type in
     * sendSortRequest.
     */
    private String requestType;
    /**
     * Defaults to 1 and is overwritten from the "type" argument in setUserVisibleHint; below 6 is
     * the HK branch (isHk), above 6 the US branch (isUs).
     */
    public int portfolioType = 1;
    /**
     * Runs only while sorting by the local "PL" field; null whenever no P/L refresh is scheduled.
     */
    private Timer refreshTimer;
    /**
     * Holds the codes list itself as its only section, so the list adapter and the grid adapter
     * see the same ordering.
     */
    private List<List<String>> codeLists = new ArrayList<>();
    /**
     * Snapshot of codes taken in delete so the old order can be put back if the server rejects the
     * removal.
     */
    private List<String> backupCodes = new ArrayList<>();
    private TransTextView totalMarketValueView;
    private TransTextView totalProfitLossView;
    private View rootView;
    private LayoutInflater layoutInflater;

    /**
     * Builds both views over the same codes and resultMap, sharing one footer, and then shows the
     * one PortfolioManager.hkMode selects; it does nothing before onCreateView has set rootView.
     */
    private void initViews() {
        if (rootView != null) {
            // US portfolios show an empty remark; the others show the streaming label. Case 103
            // later overwrites remarks[0] with the US trade status.
            remarks = new String[]{isUs ? "" : AppUtils.getString(R.string.com_talrotia_streaming)};
            LinearLayout totalLayout = (LinearLayout) rootView.findViewById(R.id.portflio_total);
            totalLayout.setVisibility(View.VISIBLE);
            totalMarketValueView = (TransTextView) rootView.findViewById(R.id.portflio_total_mv);
            totalProfitLossView = (TransTextView) rootView.findViewById(R.id.portflio_total_pl);
            // Restores the header's sort arrow from the static field and order of this portfolio's
            // branch.
            if (portfolioType > 6) {
                findTitleAndSetClick(rootView, PortfolioManager.sortField6, PortfolioManager.sortOrder6);
            } else if (portfolioType == 6) {
                findTitleAndSetClick(rootView, PortfolioManager.sortField4, PortfolioManager.sortOrder4);
            } else {
                findTitleAndSetClick(rootView, PortfolioManager.sortField2, PortfolioManager.sortOrder2);
            }
            View footer = PortfolioManager.getWatchListFooter(getParentFragment());
            gridView = (StickyGridHeadersGridView) rootView.findViewById(R.id.GridView1);
            gridView.setNumColumns(SettingHelper.blockType);
            gridView.setHeadersIgnorePadding(true);
            // The adapter type number follows the same three-way split on portfolioType as every
            // other branch in this class.
            gridAdapter = new WatchlistGridAdapter(layoutInflater, this.portfolioType == 6 ? 10006 : this.portfolioType < 6 ? 10005 : 10009, codes, resultMap);
            gridAdapter.setRemarks(remarks);
            gridAdapter.setFooter(footer);
            gridView.setAdapter(gridAdapter);
            listView = (PinnedHeaderListView) rootView.findViewById(R.id.ListView1);
            initPullToRefresh(rootView);
            swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // 实时且更新类型为streaming且所有显示的都是streaming
                    if (isAllStreaming() && SettingLibHelper.updateType == 1) {
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                swipe.refreshFinish(0);
                            }
                        }, 1000);
                    } else {
                        boolean isFeed = true;
                        isRefreshing = true;
                        isFeed = SettingLibHelper.updateType == 1;
                        performRequest(isFeed);
                    }
                    // Whatever the branch above, the index bar owned by the enclosing
                    // WatchlistFragment is also refreshed, reached either directly or through a
                    // WatchlistMainFragment parent.
                    if (getParentFragment() instanceof BaseFragment) {
                        BaseFragment baseMainFragment = (BaseFragment) getParentFragment();
                        if (baseMainFragment != null && baseMainFragment instanceof WatchlistFragment) {
                            WatchlistFragment watchListBaseMainFragment = (WatchlistFragment) baseMainFragment;
                            if (watchListBaseMainFragment.quoteRequester != null) {
                                watchListBaseMainFragment.quoteRequester.sendRequest();
                            }
                        }
                    } else if (getParentFragment() instanceof WatchlistMainFragment) {
                        WatchlistMainFragment watchlistMainFragment = (WatchlistMainFragment) getParentFragment();
                        WatchlistFragment watchListBaseMainFragment = (WatchlistFragment) watchlistMainFragment.getParentFragment();
                        IndexBarView quoteRequester = watchListBaseMainFragment.quoteRequester;
                        if (quoteRequester != null) {
                            quoteRequester.sendRequest();
                        }
                    }
                }
            });
            // The grid and list are given the swipe layout only when it is pullable.
            if (swipe.getPullable()) {
                gridView.setSwipe(swipe);
                listView.setSwipe(swipe);
            }
            listView.addFooterView(footer);
            listAdapter = new WatchlistAdapter2(codeLists, resultMap, labels, layoutInflater, this.portfolioType == 6 ? 10006 : this.portfolioType < 6 ? 10005 : 10009);
            listAdapter.setRemarks(remarks);
            listAdapter.setFooter(footer);
            listAdapter.setmEditCallBack(this);
            listView.setAdapter(listAdapter);
            showListViewOrGridView(PortfolioManager.hkMode);
        }
    }


    /**
     * The type goes into the "type" argument; setUserVisibleHint later copies it into
     * portfolioType.
     */
    public static PortfolioFragment newInstance(int portfolioType) {
        PortfolioFragment fragment = new PortfolioFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", portfolioType);
        fragment.setArguments(bundle);
        return fragment;
    }


    /**
     * 在发送请求之前，清除之前的排序请求
     **/
    private void removeSortRequest() {
        // A "PL" sort has no server request, only the local timer, so the timer is cancelled; "-1"
        // means no sort request exists; any other field removes the TCP sort registered under
        // defaultTitleId.
        if (lastSortField.equals("PL")) {
            cancelRefreshTimer();
        } else if (!lastSortField.equals("-1")) {  // 状态类，不需要请求
            RequestCommand.removeSortRequestTcp("6", defaultTitleId, lastSortField, isUs);
        }
    }

    /**
     * Rebuilds codes in stored order. codeLists gets the same list object rather than a copy, and
     * placeholder quotes are replaced by the stored ones from getPorMap.
     */
    private void reloadPortfolio() {
        codes.clear();
        codeLists.clear();
        codesCopy.clear();
        codes.addAll(PortfolioManager.getPorCodes(portfolioType));
        codesCopy.addAll(codes);
        codeLists.add(codes);
        if (codes.size() == 0) {
            setLoadingVisibility(false);
        } else {
            getCodesAndStruct();
            resultMap.putAll(PortfolioManager.getPorMap(portfolioType));
        }
        refreshGridOrList();
    }

    /**
     * Orders codes by their P/L value in base; an order of "D" sorts descending and any other
     * value sorts ascending.
     */
    private class ValueComparator implements Comparator<String> {
        Map<String, Double> base;
        String order;

        ValueComparator(Map<String, Double> base, final String order) {
            this.base = base;
            this.order = order;
        }

        // Note: this comparator imposes orderings that are inconsistent with equals.
        @Override
        public int compare(String a, String b) {
            // compare never returns 0, so two codes with equal P/L both stay in the TreeMap
            // instead of one replacing the other.
            if (this.order.equals("D")) {

                // Example with "D": P/L of A is 5 and of B is 3, so compare(A, B) returns -1 and A
                // comes first.
                if (base.get(a) >= base.get(b)) {
                    return -1;
                }
                return 1;// returning 0 would merge keys
            } else {

                if (base.get(a) <= base.get(b)) {
                    return -1;
                }
                return 1;// returning 0 would merge keys
            }


        }
    }

    /**
     * 获取盈亏数据
     **/
    private void refreshPortfolioData() {
        //最终排序完成的code.
        List<String> finalCodes = new ArrayList<String>();
        // Codes whose P/L string is empty cannot be ranked and are appended after the sorted ones.
        List<String> plErrorCodes = new ArrayList<String>();
        //放到treemap中进行排序
        Map<String, Double> newMap = new HashMap<String, Double>();
        // The comparator reads newMap, which is filled completely before sortMap.putAll, so every
        // key being compared already has a value.
        ValueComparator plComparator = new ValueComparator(newMap, sortOrder);
        Map<String, Double> sortMap = new TreeMap<String, Double>(plComparator);

        for (String code : resultMap.keySet()) {
            QuoteData quoteData = (QuoteData) resultMap.get(code);
            String plStr = PortfolioManager.getPL(quoteData);
            if (plStr.equals("")) {
                plErrorCodes.add(quoteData.getCode());
            } else {
                // A P/L string that does not parse is ranked as 0.
                newMap.put(quoteData.getCode(), StringUtil.parseDouble(plStr, 0));
            }
        }
        // The result is the TreeMap's key order, for example P/L {A:5, B:-2, C:8} with "D" gives
        // C, A, B, followed by any error codes.
        sortMap.putAll(newMap);
        finalCodes.addAll(sortMap.keySet());
        codes.clear();
        codeLists.clear();
        codes.addAll(finalCodes);
        codes.addAll(plErrorCodes);
        codeLists.add(codes);
        // The new order is shown on the handler through case 100003.
        mHandler.sendEmptyMessage(100003);
    }

    @Override
    public void startMyTimer(boolean sendRequest) {
        // Each branch sets its request type and ad slot flags; only the US branch sets both slots.
        if (portfolioType == 6) {
            requestType = "13";
            adContainer[0] = true;
        } else if (portfolioType < 6) {
            requestType = "0";
            adContainer[0] = true;
        } else {
            requestType = "16";
            adContainer[0] = true;
            adContainer[1] = true;
        }
        refreshInterval = 50;
        // The stored portfolio is synced first. Only a result of 0 rebuilds codes, and the
        // superclass timer starts only when the list is non-empty; an empty list just ends the
        // loading state through 100003.
        PortfolioManager.getSyncPorfolio(portfolioType, new PortfolioCallback() {
            @Override
            public void showMessage(int code) {
                if (code == 0) {
                    codes.clear();
                    codeLists.clear();
                    codesCopy.clear();
                    codes.addAll(PortfolioManager.getPorCodes(portfolioType));
                    codesCopy.addAll(codes);
                    codeLists.add(codes);
                    if (codes.size() == 0) {
                        mHandler.sendEmptyMessage(100003);
                    } else {
                        getCodesAndStruct();
                        resultMap.putAll(PortfolioManager.getPorMap(portfolioType));
                        PortfolioFragment.super.startMyTimer(sendRequest);
                    }
                }
            }

        });
    }

    /**
     * The null check keeps a second timer from starting. The first run happens at once and then
     * every 15000 ms, each posted to mHandler so refreshPortfolioData runs on the handler's
     * thread.
     */
    private void startRefreshTimer() {
        if (refreshTimer == null) {
            refreshTimer = new Timer();
            refreshTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            refreshPortfolioData();
                        }
                    });
                }
            }, 0, 1000 * 15L);
        }
    }

    /**
     * Setting the field to null lets startRefreshTimer create a new timer later, because a
     * cancelled java.util.Timer cannot be scheduled again.
     */
    private void cancelRefreshTimer() {
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
    }


    @Override
    public void _refreshUI(Message msg) {
        super._refreshUI(msg);
        switch (msg.what) {
            case 100://refresh top view
                // Totals come from PortfolioManager over the current codes and quotes; the
                // percentage is rounded to 2 places.
                PortfolioManager.PortfolioEntity portfolioEntity = PortfolioManager.calculatePortfolioData(codes, new ArrayList<>(), resultMap);
                String marketValue = StringUtil.format2KBMIncludeLan(portfolioEntity.totalPresentValue, 2);
                String markeProfitLoss = StringUtil.format2KBMIncludeLan(portfolioEntity.totalPL, 2);
                String markteProfortLossAmount = StringUtil.formatRoundNumber(Double.valueOf(portfolioEntity.totalPLPer), 2, true);
                // A positive amount gets a "+", for example "1.5K" becomes "+1.5K"; "0" and
                // negative values are left as they are.
                if (!markeProfitLoss.equals("0") && !markeProfitLoss.contains("-")) {
                    markeProfitLoss = "+" + markeProfitLoss;
                }
                // An empty or zero market value blanks both header fields, so no P/L shows without
                // a value.
                if (TextUtils.isEmpty(marketValue) || "0".equals(marketValue)) {
                    totalMarketValueView.setText("");
                    totalProfitLossView.setText("");
                } else {
                    totalMarketValueView.setText(marketValue);
                    if (markeProfitLoss.equals("") || markteProfortLossAmount.equals("")) {
                        totalProfitLossView.setText("");
                    } else {
                        totalProfitLossView.setText(markeProfitLoss + "(" + markteProfortLossAmount + "%)");
                    }
                    Object[] plStyle = AppUiHelper.getCurrentColorArrowInt(AppUtils.context, portfolioEntity.totalPLPer + "", defaultTextColor);
                    if (plStyle != null) {
                        totalProfitLossView.setTextColor((int) plStyle[0]);
                    }
                    // A P/L of exactly "0" takes the colour at index 4 of the style array instead
                    // of the signed colour at index 0.
                    if (markeProfitLoss.equals("0")) {
                        totalProfitLossView.setTextColor((int) plStyle[4]);
                    }
                }
                break;
            case 103:
                // usStatusCode was stored by setReturnData just before it sent 103.
                String status = UsQuoteUtils.getUsStatus(usStatusCode);
                remarks[0] = status;
                listAdapter.setRemarks(remarks);
                gridAdapter.setRemarks(remarks);
                listAdapter.notifyDataSetChanged();
                gridAdapter.notifyDataSetChanged();
                break;
            case 100003:
                // Ends a pull-to-refresh started in onRefresh, then pushes the lists and sends 100
                // so the header totals match the new data.
                if (isRefreshing && swipe != null) {
                    compeleteRefresh();
                }
                refreshGridOrList();
                setLoadingVisibility(false);
                // 调用一次 100,以显示盈亏
                mHandler.sendEmptyMessage(100);
                break;
            case UIREADY:
                setRefreshVisibility(false);
                // Restores the sort header once the layout is ready; the "myOrder" sort is passed
                // with an empty order.
                if (portfolioType == 6) {
                    sortField = PortfolioManager.sortField4;
                } else if (portfolioType < 6) {
                    sortField = PortfolioManager.sortField2;
                } else {
                    sortField = PortfolioManager.sortField6;
                }
                changeFieldAndOrder(sortField, "myOrder".equals(sortField) ? "" : sortOrder);
                break;
        }
    }


    @Override
    public void changePorSort(final String sortfiled, final String sortorder) {
        // Stores the chosen sort in this branch's static fields, so sendRequest and
        // setUserVisibleHint pick it up later.
        super.changePorSort(sortfiled, sortorder);
        if (portfolioType == 6) {
            PortfolioManager.sortField4 = sortfiled;
            PortfolioManager.sortOrder4 = sortorder;
        } else if (portfolioType < 6) {
            PortfolioManager.sortField2 = sortfiled;
            PortfolioManager.sortOrder2 = sortorder;
        } else {
            PortfolioManager.sortField6 = sortfiled;
            PortfolioManager.sortOrder6 = sortorder;
        }
    }

    private String usStatusCode;

    @Override
    public void setReturnData(String marketType, QuoteData info, Map<String, Object> map) {
        if (portfolioType == 6) {
            PortfolioManager.setReturnDataForAshare(marketType, info, map);
        } else if (portfolioType < 6) {
            PortfolioManager.setReturnDataForHK(marketType, info, map);
        } else {
            // For US quotes, a map holding key "302" is taken as trade status, which updates the
            // remark through 103 instead of quote data.
            if ("US".equals(marketType) && map.containsKey("302")) {
                usStatusCode = QuoteHelper.getStringFromMap(map, "302");
                mHandler.sendEmptyMessage(103);
            } else {
                PortfolioManager.setReturnDataForUS(marketType, info, map);
            }
        }
    }

    public void filterCodeAndSendRequest(List<String> codes) {
        // Removing from a copy while looping over the original avoids a
        // ConcurrentModificationException.
        List<String> finalCodes = new ArrayList<String>(codes);
        // Only A-share portfolios are filtered: SH or SZ codes are dropped unless
        // ConfigurationUtils reports their quote type as enabled, and codes with any other prefix
        // are kept.
        if (portfolioType == 6) {
            for (String code : codes) {
                if (code.startsWith("SH")) {
                    if (!ConfigurationUtils.isShQuoteTypeSs()) {
                        finalCodes.remove(code);
                    }
                } else if (code.startsWith("SZ")) {
                    if (!ConfigurationUtils.isSzQuoteTypeSs()) {
                        finalCodes.remove(code);
                    }
                }
            }
        }
        new RequestTask(finalCodes).start();
    }

    public void sendSortRequest() {
        // The codes string is built before the old sort is removed, from the order held at this
        // moment.
        codesString = QuoteHelper.convertToStringWithSome(codes);
        // 删除之前的请求
        removeSortRequest();
        // 特殊字段，则不需要调用 SORT 命令
        if (sortField.equals("PL")) {
            // "PL" is sorted on the device by the 15-second timer; quotes are also requested
            // directly only when the update type is not 1.
            startRefreshTimer();
            if (SettingLibHelper.updateType != 1) {
                filterCodeAndSendRequest(codes);
            }
        } else {
            if (codes.size() > 0) {
                // The returned id is kept in defaultTitleId so handleSortStruct can accept only
                // results for this request; the range covers all codes, from 0 to codes.size().
                defaultTitleId = RequestCommand.sendSortRequestTcp( //创建排序请求
                        "6", //请求类型
                        defaultTitleId, //请求seqNo
                        commandType, //命令类型
                        requestType, //系统类型
                        sortField, //字段
                        sortOrder, //顺序 D A
                        0, //x
                        codes.size(), //y
                        "", //p1
                        "",//p2
                        codesString,//codes 查询哪些品种列表
                        isUs
                );
                // If no sort result arrives within 3000 ms, 100003 still ends loading and shows
                // the current order.
                mHandler.sendEmptyMessageDelayed(100003, 3000);
            } else {
                setLoadingVisibility(false);
            }
        }
    }

    @Override
    public void removeRequest() {
        super.removeRequest();
        cancelRefreshTimer();
        //关闭排序
        if (defaultTitleId != -1) {
            RequestCommand.removeSortRequestTcp("6", defaultTitleId, sortField, isUs);
            defaultTitleId = -1;
        }
        if (removeCodes.size() > 0) {
            UsIndustryRequests.removeWatchList(removeCodes, isHk, isUs);
        }
        //US Only
        if (isUs) {
            UsIndustryRequests.removeUSTradeStatus();
        }
        // The bookkeeping lists are cleared after they have been used to unsubscribe above.
        removeCodes.clear();
        tradeStatusCodes.clear();
        pendingCodes.clear();
    }

    @Override
    public void delete(final String code) {
        // The row is removed from the screen and the stored list at once, before the server
        // answers; the index and quote are kept for a rollback.
        final int i = codes.indexOf(code);
        if (i != -1) {
            backupCodes.clear();
            backupCodes.addAll(codes);
            codes.remove(code);
        }
        final Object oldQuote = PortfolioManager.getPorMap().get(code);
        final int storedIndex = PortfolioManager.getPorCodes(portfolioType).indexOf(code);
        PortfolioManager.getPorCodes(portfolioType).remove(code);
        PortfolioManager.getPorMap(portfolioType).remove(code);
        PortfolioManager.delPorfolio(portfolioType, code, new PortfolioCallback() {
            @Override
            public void showMessage(int result) {
                // On failure the snapshot order returns and the code is put back at its former
                // index in the stored list.
                if (result == -1) { //fail
                    codes.clear();
                    codes.addAll(backupCodes);
                    PortfolioManager.getPorMap(portfolioType).put(code, oldQuote);
                    PortfolioManager.getPorCodes(portfolioType).add(storedIndex, code);
                } else if (result == 0) { //success
                    // This local list named codes shadows the field and holds only the deleted
                    // code, whose quote subscription is then dropped.
                    ArrayList<String> codes = new ArrayList<>();
                    codes.add(code);
                    UsIndustryRequests.removeWatchList(codes, isHk, isUs);
                    removeCodes.remove(code);
                }
                listAdapter.notifyDataSetChanged();
                gridAdapter.notifyDataSetChanged();
            }

        });
        // Sent without waiting for the callback, so the removal shows at once.
        mHandler.sendEmptyMessage(100003);
    }

    @Override
    public void reset() {
        // The sort goes back to stored order, descending, in this branch's static fields before
        // super.reset() runs.
        if (portfolioType == 6) {
            PortfolioManager.sortField4 = "myOrder";
            PortfolioManager.sortOrder4 = "D";
        } else if (portfolioType < 6) {
            PortfolioManager.sortField2 = "myOrder";
            PortfolioManager.sortOrder2 = "D";
        } else {
            PortfolioManager.sortField6 = "myOrder";
            PortfolioManager.sortOrder6 = "D";
        }
        super.reset();
    }

    @Override
    public void sendRequest(boolean refresh) {
        // Sort state is read again from the static fields, because another fragment of the same
        // branch may have changed it.
        if (portfolioType == 6) {
            sortField = PortfolioManager.sortField4;
            sortOrder = PortfolioManager.sortOrder4;
        } else if (portfolioType < 6) {
            sortField = PortfolioManager.sortField2;
            sortOrder = PortfolioManager.sortOrder2;
        } else {
            sortField = PortfolioManager.sortField6;
            sortOrder = PortfolioManager.sortOrder6;
        }
        if (codes.size() > 0) {
            // 自选顺序时直接按本地顺序请求，否则发送排序请求
            if ("myOrder".equals(sortField)) {
                removeSortRequest();
                reloadPortfolio();
                filterCodeAndSendRequest(codes);
            } else {
                sendSortRequest();
            }
            if (isUs) {
                UsIndustryRequests.requestUSTradeStatus();
            }
        } else {
            // With no codes, hasSend is cleared so the next visible pass tries again, and 100003
            // hides the loading state.
            hasSend = false;
            mHandler.sendEmptyMessage(100003);
        }
    }


    /**
     * Replaces resultMap with an empty QuoteData (section 0) for each code; every code shares the
     * same fieldList instance in codeFields. It does nothing when codes is null or empty.
     */
    public void getCodesAndStruct() {
        if (codes != null && codes.size() != 0) {
            if (resultMap != null) resultMap.clear();
            if (codeFields != null) codeFields.clear();
            for (int i = 0; i < codes.size(); i++) {
                String code = codes.get(i);
                QuoteData quoteData = new QuoteData(code);
                quoteData.setSection(0);

                codeFields.put(code, fieldList);
                resultMap.put(code, quoteData);
            }
        }

    }

    @Override
    public void handleSortStruct(SortResult sortResult, HashMap<String, Object> map) {
        // Results from any other sort request are ignored.
        if (sortResult.getSeqNo() == defaultTitleId) {
            codes.clear();
            codesCopy.clear();
            codeLists.clear();
            codes.addAll(sortResult.getList());
            // 排序结果之外的自选代码追加到末尾
            List<String> restCodes = new ArrayList<>(PortfolioManager.getPorCodes(portfolioType));
            restCodes.removeAll(codes);
            codes.addAll(restCodes);
            codesCopy.addAll(codes);
            codeLists.add(codes);
            filterCodeAndSendRequest(codes);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Within this class this is the only place the "type" argument is copied into
        // portfolioType.
        if (getArguments() != null) {
            portfolioType = getArguments().getInt("type");
        }
        if (isVisibleToUser) {
            isVisible = true;
            AppUiHelper.setRefreshSelectedFragment(this);
            if (portfolioType == 6) {
                sortField = PortfolioManager.sortField4;
                sortOrder = PortfolioManager.sortOrder4;
            } else if (portfolioType < 6) {
                sortField = PortfolioManager.sortField2;
                sortOrder = PortfolioManager.sortOrder2;
            } else {
                sortField = PortfolioManager.sortField6;
                sortOrder = PortfolioManager.sortOrder6;
            }
            // Polls every 100 ms off the main thread until the layout is ready or the fragment is
            // paused. The request is sent only once per visible pass (hasSend), and UIREADY then
            // restores the sort header on the handler.
            Thread thread = new Thread() {
                @Override
                public void run() {
                    while (!iSOnPause && !hadInitializeLayout) {
                        try {
                            Thread.sleep(100);//避免cpu资源浪费
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (!iSOnPause && isVisible) {
                        if (!hasSend) performRequest(false);
                    }
                    mHandler.sendEmptyMessage(UIREADY);
                }
            };
            thread.start();
            String fragmentName = "";
            // hkMode 0, 1 and 2 name the grid, list and chart screens; any other value leaves the
            // suffix empty.
            switch (PortfolioManager.hkMode) {
                case 0:
                    fragmentName = "grid";
                    break;
                case 1:
                    fragmentName = "list";
                    break;
                case 2:
                    fragmentName = "chart";
                    break;
            }
            // US portfolios in chart mode report no screen name, and type codes above 6 match no
            // case below.
            if (isUs && PortfolioManager.hkMode == 2) {
                return;
            }
            switch (portfolioType) {
                case 1:
                    AppUiHelper.setGAscreen("Portfolio_HKPortfolio1_" + fragmentName);
                    break;
                case 2:
                    AppUiHelper.setGAscreen("Portfolio_HKPortfolio2_" + fragmentName);
                    break;
                case 3:
                    AppUiHelper.setGAscreen("Portfolio_HKPortfolio3_" + fragmentName);
                    break;
                case 4:
                    AppUiHelper.setGAscreen("Portfolio_HKPortfolio4_" + fragmentName);
                    break;
                case 5:
                    AppUiHelper.setGAscreen("Portfolio_HKPortfolio5_" + fragmentName);
                    break;
                case 6:
                    AppUiHelper.setGAscreen("Portfolio_APortfolio6_" + fragmentName);
                    break;
            }

        } else {
            // The base timer is cancelled on every hide; requests are removed only if this
            // fragment was visible.
            cancelTimer();
            if (isVisible) {
                removeRequestsAndTimer();
                isVisible = false;
            }
        }
    }


    @Override
    public boolean isMyOrder() {
        return sortField.equals("myOrder");
    }

    protected void refreshGridOrList() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (gridAdapter != null)
                    gridAdapter.setList(codes);
                if (listAdapter != null)
                    listAdapter.setList(codeLists);
            }
        });
    }

    @Override
    public void pin(String code) {

        // Moves the code to the top and renumbers every stored quote in descending order, for
        // example [X, A, B] gives X "2", A "1", B "0".
        codes.remove(code);
        codes.add(0, code);

        // Copy of the stored order taken before it is overwritten, used by the failure branch
        // below.
        final List<String> tmpPorfList = new ArrayList<>(PortfolioManager.getPorCodes(portfolioType));

        int startIndex = codes.size();
        for (int index = 0; index < startIndex; ++index) {
            Object quote = PortfolioManager.getPorMap(portfolioType).get(codes.get(index));
            if (quote != null) {
                ((QuoteData) quote).setCorderNO("" + (startIndex - 1 - index));
            }
        }
        PortfolioManager.getPorCodes(portfolioType).clear();
        PortfolioManager.getPorCodes(portfolioType).addAll(codes);
        PortfolioManager.updatePorfolioOrder(portfolioType, codes, new PortfolioCallback() {
            @Override
            public void showMessage(int code) {
                // On failure the previous order is restored, and the quotes are renumbered in the
                // same descending scheme.
                if (code == -1) { //fail
                    codes.clear();
                    codes.addAll(tmpPorfList);
                    for (int index = 0; index < codes.size(); ++index) {
                        Object quote = PortfolioManager.getPorMap(portfolioType).get(codes.get(index));
                        if (quote != null) {
                            ((QuoteData) quote).setCorderNO("" + (codes.size() - 1 - index));
                        }
                    }
                    PortfolioManager.getPorCodes(portfolioType).clear();
                    PortfolioManager.getPorCodes(portfolioType).addAll(tmpPorfList);
                }
                // The adapters are notified whether or not the server accepted the new order.
                listAdapter.notifyDataSetChanged();
                gridAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.com_talrotia_watchlist_ss, container, false);
        layoutInflater = inflater;
        // US portfolios have no local "PL" sort field.
        if (portfolioType > 6) {
            sortFields = new String[]{"1", "4", "34", "40", "36", "37", "38"};
        } else {
            sortFields = new String[]{"1", "2", "34", "40", "36", "37", "38", "PL"};
        }
        fieldList.clear();
        // isHk and isUs must be set before initViews, which reads isUs for the remarks.
        // onCreateView does not read the arguments, so portfolioType here is whatever the field
        // holds at this point.
        isHk = portfolioType < 6;
        isUs = portfolioType > 6;
        initViews();
        return createView(rootView);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // AppUtils.isQuoteReady is true while the list moves and false once it stops; on stopping,
        // ScreenRefresher redraws the screen.
        switch (scrollState) {
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE: //表示 结束滚动
                AppUtils.isQuoteReady = false;
                ScreenRefresher.refreshScreen();
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL: //表示正在滚动
                AppUtils.isQuoteReady = true;

                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                AppUtils.isQuoteReady = true;

                break;
            default:
                break;
        }
    }
}
