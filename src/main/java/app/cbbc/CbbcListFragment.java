/*
 * Shows a sortable, filterable list of quotes tied to one underlying code, with a summary header
 * for that underlying above the list. The isStreaming flag picks the transport: streaming
 * subscriptions, or one-shot requests. The sorted code list arrives in _refreshUI, each code's
 * fields are formatted through setReturnData and fillWarrantFields, and the underlying's own quote
 * is routed by handleQuoteStruct to the header. The filter popup's callback changes the filter
 * expression, request id and filter type, which decide the visible column group and may reset the
 * sort to field 38. Sort, filter and tab state are saved into one of two static bundles, chosen by
 * the level-2 flag, and read back in readBundleData.
 */
package app.cbbc;

import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talrotia.centaline.android.R;
import com.talrotia.library.android.request.ChartCommand;
import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppUiHelper;
import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.android.util.ConfigurationUtils;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.MyListViewItemNoMove;
import com.talrotia.library.components.TitleArrowTextView;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.RefreshContentLibFragment;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.external.utils.SettingLibHelper;
import com.talrotia.library.mq.basefragments.BaseMultiSortableFragment;
import com.talrotia.library.mq.basefragments.MultiFieldSortableTitleFragment;
import com.talrotia.library.mq.quote.cnapp.QuoteHelper;
import com.talrotia.library.storage.struct.QuoteQueue;
import com.talrotia.library.storage.struct.QuoteStruct;

import adapter.SyncedHeaderController;
import adapter.WarrantCbbcAdapter;

import app.log.Logger;
import app.marketdata.MarketDataStore;
import app.model.QuoteData;
import app.quote.search.SearchLauncher;
import app.request.RequestApi;
import app.request.UrlConstants;
import app.request.UsIndustryRequests;

import raldelia.HKQuoteHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Sort state (sortField, sortOrder, selectedIndexes, previousIndexes, indexesByField), the
 * handler, the adapter and the list view come from the base class; the fields below hold what this
 * screen adds on top.
 */
public class CbbcListFragment extends MultiFieldSortableTitleFragment {

    private View rootView;
    /**
     * Filter tabs in the fixed order type, issuer, last trade day, more. The index in this array
     * is the position passed to showFilterPopup, the value kept in selectedFilterPos and the index
     * into the boolean filter marks. Each tab's tag holds a Boolean that says whether its filter
     * is active.
     */
    private TextView[] filterViews;
    /**
     * Field codes each filter type can show. isFieldInType uses them to tell whether the current
     * sort column stays visible after a type change. They are filled in initViews.
     */
    private List<String> typeFieldList = new ArrayList<String>();
    private List<String> issuerFieldList = new ArrayList<String>();
    private List<String> lastTrDayFieldList = new ArrayList<String>();

    private View filterHeader;
    private View noDataView;
    /**
     * Pending tab marks, either restored from a bundle or defaulted in onCreate, which reset
     * copies onto the tab tags.
     */
    private boolean[] filterMarks;
    private int selectedColor, unselectedColor;
    private Drawable unselectedUpArrow, unselectedDownArrow, selectedUpArrow, selectedDownArrow;
    private WarrantFilterPopup filterPopup;
    private SearchPopup searchPopup;
    private TitleArrowTextView[] callHeaders, putHeaders, otherHeaders, commonHeaders;
    private TitleArrowTextView toCallHeader;
    private int orientation;

    /**
     * Static, so they outlive this fragment instance: one slot for the normal list and one for the
     * level-2 list. saveState writes them, readBundleData reads them and clearBundle empties one
     * slot. The popup object itself is kept, so a recreated fragment reuses it.
     */
    private static WarrantFilterPopup savedFilterPopup, savedLevel2FilterPopup;
    private static Bundle savedBundle, savedLevel2Bundle;
    private String minPrice, maxPrice;

    private String marketType = "HK";
    private View dividerView, underlyLayout;
    private TransTextView codeView, nominalView, changeView, changePreView, timeView;
    private TextView nameView;
    private ImageView arrowView, horizontalIcon;
    private String closePrice, underlyingName;
    private ViewGroup timeLayout;
    private boolean isPaused = false;
    /**
     * "4" is the default list request. doFilter switches to "5" for filter type 2, and
     * sendCurQuoteRequestTcp uses this value to pick the one-shot quote call.
     */
    private String sortRequestId = "4";
    /**
     * Filter sent with every sort request. The popup's doFilter replaces it, or onCreate builds it
     * for a level-2 list that has a price range.
     */
    private String filterExpression = "(16=CALL|16=PUT)";
    private String underlyingCode = "HSIS.HSI";
    /**
     * Filter type from the popup: 0 shows the call column group, 2 the put group, and any other
     * value the other group; see showHeadersForType.
     */
    private int currentFilterType = 0;
    private boolean isBull = false, isLevel2 = false;
    /**
     * Upper bound passed as the record count in every sort request, which always starts at offset
     * 0.
     */
    private int maxRecords = 10000;
    /**
     * Read by bindViews and by the search tap, so setVertical must run before onCreateView to take
     * effect.
     */
    private boolean isVertical = true;

    /**
     * Keys of the state kept in the static bundles.
     */
    private String keyFieldIds = "key1", keyFieldIdsOld = "key2", keySortField = "key3", keySortOrder = "key4",
            keyFilter = "key5",
            keyFilterMarks = " key6", keyFilterType = " key7", keyUnderlying = " key8", keyRequestId = " key9";

    @Override
    protected void readBundleData() {
        super.readBundleData();
        // State comes from the static bundle of the matching slot. The underlying code is always
        // taken from the shared default symbol, not from the bundle.
        Bundle saveInstanceState = isLevel2 ? savedLevel2Bundle : savedBundle;
        underlyingCode = AppUiHelper.defaultSymbolV;
        if (saveInstanceState != null) {
            selectedIndexes = saveInstanceState.getIntegerArrayList(keyFieldIds);
            previousIndexes = saveInstanceState.getIntegerArrayList(keyFieldIdsOld);
            sortField = saveInstanceState.getString(keySortField);
            sortOrder = saveInstanceState.getString(keySortOrder);
            filterExpression = saveInstanceState.getString(keyFilter);
            filterMarks = saveInstanceState.getBooleanArray(keyFilterMarks);
            currentFilterType = saveInstanceState.getInt(keyFilterType);
            sortRequestId = saveInstanceState.getString(keyRequestId);
            // Reuses the popup saved with the bundle so its inner selections survive;
            // initFilterPopup only creates a popup while this is still null.
            filterPopup = isLevel2 ? savedLevel2FilterPopup : savedFilterPopup;
            Logger.error("save", (timeView == null) + "   readBundle:" + isLevel2 + "  sortField:" + sortField + "  curType:" + currentFilterType + "  category:" + underlyingCode +
                    "  reqID:" + sortRequestId + "  filter:" + filterExpression + "  " + filterPopup + "  filterChanges:" + (filterMarks == null ? null
                    : filterMarks[0] + "  " + filterMarks[1] + "  " + filterMarks[2] + "  " + filterMarks[3]));
        }
        // Posted so reset and the popup setup run in a later handler turn rather than inside this
        // call. reset needs titleViewIds and the header views from initViews, and it reads the
        // sort and filter fields restored above.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                reset();
                initFilterPopup();
            }
        });
    }

    @Override
    public void removeCurQuoteRequestTcp(List<String> codes) {
        // Streaming quotes are unsubscribed; in one-shot mode there is nothing to cancel.
        if (isStreaming) {
            UsIndustryRequests.removeWarrantQuote(codes);
        }
    }

    @Override
    public void removeRequest() {
        // Removes the sort subscription using previousSortField, the field it was opened with, and
        // then the underlying subscription. Quote codes are dropped in both modes, and the list is
        // cleared so a later send starts empty.
        if (isStreaming) {
            removeSortRequest(sortRequestId, previousSortField);
            UsIndustryRequests.removeWarrantUnderly(underlyingCode);
        }
        removeCurQuoteRequestTcp(quoteCodes);
        quoteCodes.clear();

    }

    @Override
    public void sendCurQuoteRequestTcp(List<String> codes) {
        if (isStreaming) {
            UsIndustryRequests.requestWarrantQuote(codes);
        } else {
            // In one-shot mode the request id picks the quote call: "4" uses the warrant list
            // call, and any other id, such as "5" for filter type 2, uses the other list call.
            if ("4".equals(sortRequestId) ) {
                RequestApi.requestWarrListQuote(this.quoteListener, codes);
            } else  {
                RequestApi.requestCBBCListQuote(this.quoteListener, codes);
            }
        }
    }

    @Override
    public void sendRequest(boolean isAdjCodesFilter) {
        // Field 70 is never sent as a sort key; sorting on it sends field 80 instead.
        // removeSortRequest and requestSortedCodes use the same mapping, so an add and its remove
        // name the same field.
        String sf = "70".equals(sortField) ? "80" : sortField;
        if (isStreaming) {
            // In streaming mode a call with isAdjCodesFilter true sends nothing and the open
            // subscriptions stay. One-shot mode always asks again for the underlying quote and the
            // sorted codes, and the sorted result comes back through mHandler.
            if (!isAdjCodesFilter) {
                UsIndustryRequests.requestWarrantUnderly(underlyingCode);
                sendSortRequest(sortRequestId, underlyingCode, sf, sortOrder, 0, maxRecords, "", filterExpression, "", false);
            }
        } else {
            RequestApi.requestQuoteUnderly(quoteListener, underlyingCode, true);
            RequestCommand.send4SortedCodes(mHandler, String.format(UrlConstants.commonSort, "content_dl"), sortRequestId, underlyingCode, sf, sortOrder, 0, maxRecords, "", filterExpression);
        }
    }

    @Override
    public void handleQuoteStruct(final QuoteStruct qs, final HashMap<String, Object> paramsToUI) {
        super.handleQuoteStruct(qs, paramsToUI);
        // The underlying's own quote is turned into the un* keys by handleUnderlyData. The
        // "underly" key is stored with a null value only as a marker, since handleUI tests
        // containsKey and not the value.
        if (qs.getCode().equals(underlyingCode)) {
            handleUnderlyData(qs.getFieldValueMap(), paramsToUI);
            isNeedRefresh = true;
            paramsToUI.put("underly", null);
        }
    }

    @Override
    public void handleUI(HashMap<String, Object> results) {
        // A result map that carries the marker goes only to the header update, so a batch
        // containing the underlying does not also call notifyDataSetChanged here.
        if (results.containsKey("underly")) {
            updateUnderlyHeader(results);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Receives one-shot quote replies and refresh time stamps; the error case does nothing.
     */
    RefreshContentLibFragment.QuoteResponseListener quoteListener = new RefreshContentLibFragment.QuoteResponseListener() {
        @Override
        public void errorResponse() {

        }

        @Override
        public void handleQuoteData(QuoteQueue quoteQueue) {
            // Every struct writes into one shared map. The UI callback is posted only if some
            // struct set isNeedRefresh, either in the base class or in the underlying branch of
            // handleQuoteStruct.
            if (quoteQueue.size() > 0) {
                final HashMap<String, Object> results = new HashMap<String, Object>();
                for (QuoteStruct s : quoteQueue.getQueue()) {
                    handleQuoteStruct(s, results);
                }

                if (isNeedRefresh) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            handleCallback(results);
                        }
                    });
                }
            }
        }

        @Override
        public void handleTime(final String[] dates) {

            // Shows the refresh-time row: a prefix text, the refresh time built from the given
            // dates for marketType, a locale comma and a closing credit text.
            timeLayout.setVisibility(View.VISIBLE);
            timeView.setText(AppUtils.getString(R.string.com_talrotia_tip_dl15) + QuoteHelper.getAllRefreshTime(dates, marketType) + AppUtils.getComma() +
                    AppUtils.getString(R.string.remark_provided_by_talrotia));
        }


    };

    /**
     * Tells whether the current sortField is one of the columns shown for a filter type. Type 0
     * checks typeFieldList, type 2 checks issuerFieldList, and every other type checks
     * lastTrDayFieldList. Sorting by field 22 under type 2 is always reported as absent, because
     * header24 (the column for field 22) is disabled for type 2. Example: sortField "64" with type
     * 2 gives false, since issuerFieldList has no "64".
     */
    private boolean isFieldInType(int type) {
        List<String> fields;
        if (type == 0) {
            fields = typeFieldList;
        } else if (type == 2) {
            if ("22".equals(sortField)) return false;
            fields = issuerFieldList;
        } else {
            fields = lastTrDayFieldList;
        }
        return fields == null ? false : fields.contains(sortField);
    }

    @Override
    public void _refreshUI(Message msg) {
        super._refreshUI(msg);
        switch (msg.what) {
            // The message carries the sorted codes as one comma-separated string from the one-shot
            // sort request.
            case 8575494:
                String codeStr = (String) msg.obj;
                codes.clear();
                codes.addAll(QuoteHelper.convertStringToList(codeStr, ","));
                adapter.setList(codes);
                // An empty result hides the list, shows the no-data view and stops the loading
                // indicator. Otherwise the codes are prepared for sorting, a temp list is built
                // from the list view and the codes by getTempListWithCache, and the base class's
                // sort task is started.
                if (codes.size() == 0) {
                    listView.setVisibility(View.GONE);
                    noDataView.setVisibility(View.VISIBLE);
                    setLoadingVisibility(false);
                } else {
                    listView.setVisibility(View.VISIBLE);
                    noDataView.setVisibility(View.GONE);
                    structureDataForSort(codes);
                    tempList = QuoteHelper.getTempListWithCache(listView, codes);
                    new BaseMultiSortableFragment.SortTask().start();
                }
                break;
        }
    }

    private View.OnClickListener topClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.search_ly:
                case R.id.code:
                    // Search is disabled for the level-2 list; bindViews also hides its search
                    // icon.
                    if (isLevel2) {
                        return;
                    }
                    // Portrait opens the search screen, whose pick comes back in onActivityResult.
                    // Landscape shows a search popup at the bottom of the root view instead.
                    if (isVertical) {
                        SearchLauncher.SearchLauncherBuilder builder = new SearchLauncher.SearchLauncherBuilder(getActivity());
                        builder.isFromQuoteOrRefresh(true).isOnlyHCode(true).isWarrantCBBC(true).build(CbbcListFragment.this);
                    } else {
                        searchPopup = new SearchPopup(AppUtils.mainActivity, new SearchPopup.SearchListener() {
                            @Override
                            public void onSearchChanged(String input) {

                            }
                            @Override
                            public void onFinishSearchCode(String code, ChartCommand.ReqTypeOfChart type) {
                                // A picked code that MarketDataStore maps to an underlying is
                                // replaced by that underlying; other codes are used as picked, and
                                // an empty code stops here.
                                if(!StringUtil.isEmpty(MarketDataStore.getUnderlyingCode(code))){
                                    code = MarketDataStore.getUnderlyingCode(code);
                                }
                                if (TextUtils.isEmpty(code)) {
                                    return;
                                }
                                // Old subscriptions are removed before the code changes, because
                                // removeRequest names underlyingCode. The new code is also written
                                // to the shared default symbol, which readBundleData and onCreate
                                // start from.
                                if (isStreaming) {
                                    removeRequest();
                                }
                                clearResults();
                                AppUiHelper.defaultSymbolV = code;
                                underlyingCode = code;
                                sendRequest(false);
                            }
                        }, "Chart", rootView.findViewById(R.id.search_ly));
                        searchPopup.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
                        // The landscape icon is hidden while the search popup is open and shown
                        // again 500 ms after the popup closes.
                        horizontalIcon.setVisibility(View.GONE);
                        searchPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                            @Override
                            public void onDismiss() {
                                horizontalIcon.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        horizontalIcon.setVisibility(View.VISIBLE);
                                    }
                                }, 500);
                            }
                        });
                    }

                    break;
                case R.id.name:
                case R.id.underly_ly:
                    // An all-digit code opens common screen 1 after setting the search code. Any
                    // other code opens screen 7, with its name passed through extraParamsMap keyed
                    // by the code.
                    if (TextUtils.isEmpty(underlyingCode)) {
                        return;
                    }
                    if (StringUtil.isNumeric(underlyingCode)) {
                        AppUtils.setSearchCode(underlyingCode);
                        AppUiHelper.startCommonAct(1);
                    } else {
                        AppUiHelper.defaultSymbolS = underlyingCode;
                        AppUiHelper.extraParamsMap.put(AppUiHelper.defaultSymbolS, underlyingName);
                        AppUiHelper.startCommonAct(7);
                    }
                    break;
                // Wired only in landscape one-shot mode (see bindViews).
                case R.id.refresh:
                    performRequest(false);
                    break;
            }
        }
    };

    /**
     * Joins the terms of the level-2 price filter built in onCreate: "&" when
     * ConfigurationUtils.isHkQuoteTypeSs is true, "," otherwise.
     */
    private String separatorText = ConfigurationUtils.isHkQuoteTypeSs()?"&":",";
    private WarrantFilterPopup.FilterCallback filterChangeListener = new WarrantFilterPopup.FilterCallback() {
        @Override
        public void changeFilterPos(int filterPos) {
            selectedFilterPos = filterPos;
            updateFilterViews();
        }

        @Override
        public void doFilter(String filter, int filterType) {
            // Type 2 uses request id "5"; every other type uses "4".
            String newSortRequestId = filterType == 2 ? "5" : "4";
            boolean isChanged = false;
            // On a type change, isChanged is true when the current sort column is not shown for
            // the new type. Leaving type 2 re-enables header24, which showHeadersForType(2)
            // disabled.
            if (currentFilterType != filterType) {
                isChanged = !isFieldInType(filterType);
                if (currentFilterType == 2 && filterType != 2) {
                    setToCallEnabled(true);
                }
                currentFilterType = filterType;
                showHeadersForType(currentFilterType);
            }

            // A new request is sent only when the filter text, the request id or the forced sort
            // reset differs. The old sort subscription is removed first, while sortRequestId and
            // sortField still hold the values it was opened with.
            if (!filter.equals(filterExpression) || !newSortRequestId.equals(sortRequestId) || isChanged) {
                removeSortRequest(sortRequestId, sortField);
                if (isChanged) {//恢复默认，虽然不是默认的request
                    // The sort falls back to field 38, the same default passed to
                    // findTitleAndSetClick in initViews. Example: sorting by "22" and picking type
                    // 2 gives isChanged true and isTo true, so the sort moves to "38" and header24
                    // is disabled again after the arrows are redrawn.
                    boolean isTo = "22".equals(sortField) && filterType == 2;
                    previousIndexes = selectedIndexes;
                    selectedIndexes = indexesByField.containsKey("38") ? indexesByField.get("38") : new ArrayList<Integer>();
                    sortField = "38";
                    previousSortField = "38";
                    changeArrow(selectedIndexes, previousIndexes);
                    changeIconAndTitle();
                    if (isTo) {
                        setToCallEnabled(false);
                    }
                }
                filterExpression = filter;
                sortRequestId = newSortRequestId;
                requestSortedCodes(sortField);
            }
        }

        @Override
        public void markFilterChanged(boolean[] filterChanges) {
            applyFilterMarks(filterChanges);
        }
    };

    /**
     * Position of the tab whose popup section is open, or -1 when none is; updateFilterViews draws
     * that tab with the up arrow.
     */
    private int selectedFilterPos = -1;
    private OnClickListener filterClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.type:
                    showFilterPopup(0);
                    break;
                case R.id.issuer:
                    showFilterPopup(1);
                    break;
                case R.id.last_tr_day:
                    showFilterPopup(2);
                    break;
                case R.id.more:
                    showFilterPopup(3);
                    break;
            }
        }
    };

    //update filterPos icon
    private void updateFilterViews() {
        // Redraws each tab from two inputs: its tag (filter active) and whether it is the open
        // tab. Active tabs always use the selected colour, with the down arrow or the up arrow
        // when open. Inactive tabs use the unselected colour and down arrow unless open, in which
        // case they take the selected colour and up arrow.
        if (filterViews != null) {
            for (int i = 0; i < filterViews.length; i++) {
                TextView tv = filterViews[i];
                boolean isSelected = tv.getTag() == null ? false : (Boolean) tv.getTag();
                int curColor;
                Drawable arrowDrawable;
                if (isSelected) {
                    arrowDrawable = selectedDownArrow;
                    if (selectedFilterPos == i) {
                        arrowDrawable = selectedUpArrow;
                    }
                    curColor = selectedColor;
                    tv.setTextColor(curColor);
                    tv.setCompoundDrawables(null, null, arrowDrawable, null);
                } else {
                    curColor = unselectedColor;
                    arrowDrawable = unselectedDownArrow;
                    if (selectedFilterPos == i) {
                        curColor = selectedColor;
                        arrowDrawable = selectedUpArrow;
                    }
                    tv.setTextColor(curColor);
                    tv.setCompoundDrawables(null, null, arrowDrawable, null);
                }
            }
        }
    }

    /**
     * header7 and header16 are shared by types 0 and 2, header8 to header11 belong to type 0,
     * header12 to header15 to type 2, and header17 to header21 to every other type. The adapter is
     * switched to the same type so row cells match the visible headers.
     */
    private void showHeadersForType(int type) {
        if (type == 0) {
            WarrantCbbcAdapter.setViewsVisibility(commonHeaders, View.VISIBLE);
            WarrantCbbcAdapter.setViewsVisibility(callHeaders, View.VISIBLE);
            WarrantCbbcAdapter.setViewsVisibility(putHeaders, View.GONE);
            WarrantCbbcAdapter.setViewsVisibility(otherHeaders, View.GONE);
        } else if (type == 2) {
            WarrantCbbcAdapter.setViewsVisibility(commonHeaders, View.VISIBLE);
            WarrantCbbcAdapter.setViewsVisibility(callHeaders, View.GONE);
            WarrantCbbcAdapter.setViewsVisibility(putHeaders, View.VISIBLE);
            WarrantCbbcAdapter.setViewsVisibility(otherHeaders, View.GONE);
            setToCallEnabled(false);
        } else {
            WarrantCbbcAdapter.setViewsVisibility(commonHeaders, View.GONE);
            WarrantCbbcAdapter.setViewsVisibility(callHeaders, View.GONE);
            WarrantCbbcAdapter.setViewsVisibility(putHeaders, View.GONE);
            WarrantCbbcAdapter.setViewsVisibility(otherHeaders, View.VISIBLE);
        }
        if (adapter != null) {
            ((WarrantCbbcAdapter) adapter).changeWarrantCbbcType(type);
        }
    }

    /**
     * Empties the header texts and the list. It is called before switching to another underlying
     * so stale rows and values are not shown.
     */
    private void clearResults() {
        resetSummaryViews();
        adapter.setList(new ArrayList<String>());
    }

    private void resetSummaryViews() {
        codeView.setText("");
        nameView.setText("");
        nominalView.setText("");
        changeView.setText("");
        changePreView.setText("");
        arrowView.setImageDrawable(null);
    }

    private void bindViews() {
        // Sizes handed to AppUtils.reSizeView for the code view and the arrow.
        int top = 13, bottom = 11, w = 80;

        codeView = (TransTextView) rootView.findViewById(R.id.code);
        if (isVertical) {
            AppUtils.reSizeView(codeView, w, 0);
        }

        nameView = (TextView) rootView.findViewById(R.id.name);
        AppUtils.setTextSize(nameView, 15);
        nominalView = (TransTextView) rootView.findViewById(R.id.nominal);
        changeView = (TransTextView) rootView.findViewById(R.id.change);
        changePreView = (TransTextView) rootView.findViewById(R.id.changepre);
        arrowView = (ImageView) rootView.findViewById(R.id.arrow);
        AppUtils.reSizeView(arrowView, top, bottom);

        ImageView searchImage = (ImageView) rootView.findViewById(R.id.search_icon);
        AppUtils.reSizeView(searchImage, ViewGroup.LayoutParams.WRAP_CONTENT, 24);

        if (isLevel2) {
            searchImage.setVisibility(View.GONE);
        }
        (rootView.findViewById(R.id.search_ly)).setOnClickListener(topClickListener);

        if (isVertical) {
            codeView.setOnClickListener(topClickListener);
            nameView.setOnClickListener(topClickListener);
            (rootView.findViewById(R.id.underly_ly)).setOnClickListener(topClickListener);
        } else {
            // In landscape the search area is resized and the refresh button is set up; if the
            // layout has no refresh view, the method stops here. Streaming hides the button with
            // INVISIBLE, which keeps its space, while one-shot mode shows it and wires it to
            // performRequest.
            int padding = 50, width = 30;
            AppUtils.reSizeView(rootView.findViewById(R.id.search_ly), padding, width);
            ImageView refresh = (ImageView) rootView.findViewById(R.id.refresh);
            if (refresh == null)
                return;
            AppUtils.reSizeView(refresh, ViewGroup.LayoutParams.WRAP_CONTENT, 24);
            if (isStreaming) {
                refresh.setVisibility(View.INVISIBLE);
            } else {
                refresh.setVisibility(View.VISIBLE);
                refresh.setOnClickListener(topClickListener);
            }
        }
    }

    /**
     * Needs filterPopup, which initFilterPopup creates. Tapping the tab whose section is already
     * showing only redraws that tab as unselected and returns. Any other tap highlights the tab,
     * records its position, switches the popup to that section and drops the popup below the
     * underlying header.
     */
    private void showFilterPopup(int pos) {
        if ((selectedFilterPos == pos) && filterPopup.isShowing()) {
            filterViews[pos].setTextColor(unselectedColor);
            filterViews[pos].setCompoundDrawables(null, null, unselectedDownArrow, null);
            return;
        }
        filterViews[pos].setTextColor(selectedColor);
        filterViews[pos].setCompoundDrawables(null, null, selectedUpArrow, null);
        selectedFilterPos = pos;
        filterPopup.changeFilterState(pos);
        filterPopup.showAsDropDown(underlyLayout);
    }

    private void removeSortRequest(String requestId, String curSortField) {
        // Only a streaming subscription with a known id (not -1) is removed. The id is then reset
        // to -1, so a repeated call does nothing.
        if (isStreaming && sortRequestTcpId != -1) {
            String sf = "70".equals(curSortField) ? "80" : curSortField;
            RequestCommand.removeSortRequestTcp(requestId, sortRequestTcpId, sf);
            sortRequestTcpId = -1;
        }
    }

    private void initFilterPopup() {
        // A popup restored from the static slot is kept. A new one is given the level-2 price
        // range and bull flag when this is a level-2 list.
        if (filterPopup == null) {
            if (isLevel2) {
                filterPopup = new WarrantFilterPopup(CbbcListFragment.this, minPrice, maxPrice, isBull);
            } else {
                filterPopup = new WarrantFilterPopup(CbbcListFragment.this);
            }
        }
        // The callback and dismiss listener are set again even on a reused popup, so they point at
        // this fragment instance and not at the one that saved the popup.
        filterPopup.setmCall(filterChangeListener);
        filterPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Dismissing restores full window alpha and clears the dim flag, resets the
                // popup's own state, and redraws the tabs with no open section.
                WindowManager.LayoutParams params = AppUtils.mainActivity.getWindow().getAttributes();
                params.alpha = 1f;
                AppUtils.mainActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                AppUtils.mainActivity.getWindow().setAttributes(params);
                filterPopup.restoreAllStatus();
                selectedFilterPos = -1;
                updateFilterViews();
            }
        });
    }

    private void saveState() {
        // Before initViews there are no tab views to read marks from, so nothing is saved.
        if (filterViews == null) return;

        Bundle outState = new Bundle();
        outState.putIntegerArrayList(keyFieldIds, selectedIndexes);
        outState.putIntegerArrayList(keyFieldIdsOld, previousIndexes);
        outState.putString(keySortField, sortField);
        outState.putString(keySortOrder, sortOrder);
        outState.putString(keyFilter, filterExpression);
        outState.putInt(keyFilterType, currentFilterType);
        outState.putString(keyUnderlying, underlyingCode);
        outState.putString(keyRequestId, sortRequestId);

        int count = filterViews.length;
        boolean[] states = new boolean[count];
        // Tab marks are read back from the tags where applyFilterMarks put them; a missing tag
        // counts as false.
        for (int i = 0; i < count; i++) {
            boolean flag = filterViews[i].getTag() == null ? false : (Boolean) filterViews[i].getTag();
            states[i] = flag;
        }
        outState.putBooleanArray(keyFilterMarks, states);

        // Stored in the slot for this list kind, replacing any earlier state of that kind.
        if (isLevel2) {
            savedLevel2FilterPopup = filterPopup;
            savedLevel2Bundle = outState;
        } else {
            savedFilterPopup = filterPopup;
            savedBundle = outState;
        }

        Logger.info("save", "saveBundle:" + isLevel2 + "  sortField:" + sortField + " curType:" + currentFilterType + "  category:" + underlyingCode +
                "  reqID:" + sortRequestId + "  filter:" + filterExpression + "  filterChanges:" + states[0] + "  " + states[1] + "  " + states[2] +
                "  " + states[3]);
    }

    /**
     * Drops the saved state of one list kind, so the next fragment of that kind starts from its
     * defaults.
     */
    public static void clearBundle(boolean isLevel2) {
        Logger.info("save", "clearBundle");
        if (isLevel2) {
            savedLevel2FilterPopup = null;
            savedLevel2Bundle = null;
        } else {
            savedFilterPopup = null;
            savedBundle = null;
        }
    }

    /**
     * Works like sendRequest with isAdjCodesFilter false, but without the underlying request. It
     * is used after sort or filter changes, when the underlying stays the same.
     */
    private void requestSortedCodes(String curSortField) {
        String sf = "70".equals(curSortField) ? "80" : curSortField;
        if (isStreaming) {
            sendSortRequest(sortRequestId, underlyingCode, sf, sortOrder, 0, maxRecords, "", filterExpression, "", false);
        } else {
            RequestCommand.send4SortedCodes(mHandler, String.format(UrlConstants.commonSort, "content_dl"), sortRequestId, underlyingCode, sf, sortOrder, 0, maxRecords, "", filterExpression);
        }
    }

    /**
     * Turns header24 sorting on or off; filter type 2 turns it off.
     */
    private void setToCallEnabled(boolean enabled) {
        if (enabled) {
            toCallHeader.setClickable(true);
            // Re-enabling restores the unsorted arrow and colour of the headers; disabling removes the arrow.
            toCallHeader.setArrow(normalArrow, "right");
            toCallHeader.setTextColor(textColor);
        } else {
            toCallHeader.setClickable(false);
            toCallHeader.setArrow(null, "right");
            toCallHeader.setTextColor(textColor);
        }
    }

    //更新filterPos标志
    private void applyFilterMarks(boolean[] checkedMarkPos) {
        // Null input keeps the current marks. A shorter array marks the remaining tabs false, and
        // extra entries are ignored. Example: {false, false, false, true} from onCreate marks only
        // the "more" tab.
        if (filterViews == null || checkedMarkPos == null) {
            return;
        }
        int len = filterViews.length;
        for (int i = 0; i < len; i++) {
            boolean flag = false;
            if (checkedMarkPos.length > i) {
                flag = checkedMarkPos[i];
            }
            filterViews[i].setTag(flag);
        }
    }

    /**
     * Draws the underlying header from the un* keys that handleUnderlyData put in the result map;
     * each part is updated only when its key is present.
     */
    private void updateUnderlyHeader(HashMap<String, Object> results) {
        if (!TextUtils.isEmpty(underlyingCode)) {
            String code = underlyingCode;
            boolean isHK = code.matches("[0-9]+");
            int bracketPosition = code.indexOf(".");
            // All-digit codes go through StringUtil.formatCode with 5 as its length argument.
            // Other codes show the part after the first dot, so "HSIS.HSI" shows "HSI". A code
            // with no dot is shown whole, since indexOf gives -1 and substring(0) keeps
            // everything.
            String showCode = isHK ? StringUtil.formatCode(code, 5) : code.substring(bracketPosition + 1);
            codeView.setText(showCode);

            if (results.containsKey("unname")) {
                String name = results.get("unname").toString();
                nameView.setText(name);
            }
            if (results.containsKey("unclose")) {
                closePrice = results.get("unclose").toString();
            }
            if (results.containsKey("unnominal")) {
                String nominalText = results.get("unnominal").toString();
                // For all-digit codes the nominal text is passed, together with the last known
                // close price, to QuoteHelper.getNominalText. closePrice keeps its earlier value
                // when this batch has none.
                nominalView.setText(isHK ? QuoteHelper.getNominalText(nominalText, closePrice) : nominalText);
            }
            // Change and percent are shown side by side. The colour, arrow drawable and arrow
            // visibility come from getCurrentColorArrowInt in that order, based on the change
            // text.
            if (results.containsKey("unchgpre")) {
                String chg = results.get("unchg").toString();
                String cpre = results.get("unchgpre").toString();
                changeView.setText(chg + cpre);

                Object[] paramsObjs = AppUiHelper.getCurrentColorArrowInt(AppUtils.context, chg);
                nominalView.setTextColor((Integer) paramsObjs[0]);
                changeView.setTextColor((Integer) paramsObjs[0]);
                arrowView.setImageDrawable((Drawable) paramsObjs[1]);
                arrowView.setVisibility((Integer) paramsObjs[2]);
            }
        }

    }

    /**
     * Copies the underlying's fields into the result map under un* keys, but only for fields
     * present in this update. All-digit codes use 3 decimals for nominal, close and change, other
     * codes 2; the percent always uses 2.
     */
    public void handleUnderlyData(Map<String, Object> qMap, Map<String, Object> setValue) {
        boolean isHK = StringUtil.isNumeric(underlyingCode);
        int decimalCount = isHK ? 3 : 2;

        // The name comes from fields 2, 3 and 4, combined by processCodeName; these are the same
        // codes initViews picks by language. An empty result leaves the old name in place.
        if (qMap.containsKey("2") || qMap.containsKey("3") || qMap.containsKey("4")) {
            underlyingName = AppUtils.processCodeName(qMap.get("2"), qMap.get("3"), qMap.get("4"));
            if (!TextUtils.isEmpty(underlyingName)) {
                setValue.put("unname", underlyingName);
            }
        }
        if (qMap.containsKey("34")) {
            String nominal = qMap.get("34") == null ? "" : StringUtil.formatRoundNumber(qMap.get("34"), decimalCount);
            setValue.put("unnominal", nominal);
        }
        // Field 49 is kept in closePrice for the nominal text and is not put into the UI map.
        if (qMap.containsKey("49")) {
            closePrice = qMap.get("49") == null ? "" : StringUtil.formatRoundNumber(qMap.get("49"), decimalCount);
        }
        if (qMap.containsKey("40")) {
            setValue.put("unchg", StringUtil.formateChg(qMap.get("40"), decimalCount, true));
        }
        if (qMap.containsKey("36")) {
            setValue.put("unchgpre", StringUtil.formatChgPer(qMap.get("36"), 2, true));
        }
    }

    @Override
    protected void onTitleSortClick() {
        // A header tap cancels any pending retry, shows loading, removes the subscription opened
        // with previousSortField, and asks for the list sorted by the new sortField.
        if (AppUtils.getmRetry() != null) {
            AppUtils.getmRetry().retryFinish();
        }
        setLoadingVisibility(true);
        removeSortRequest(sortRequestId, previousSortField);
        requestSortedCodes(sortField);
    }

    @Override
    public void setReturnData(String code, QuoteData returnData, Map<String, Object> map) {
        // Common fields are filled by HKQuoteHelper first, then the warrant fields below.
        HKQuoteHelper.setReturnCodeDataForHK(code, returnData, map);
        fillWarrantFields(returnData, map);
    }

    /**
     * Each setter runs only when its field is in the update, so absent fields keep their earlier
     * values. A field that is present but null becomes "", and percent-style values get "%"
     * appended after rounding.
     */
    private void fillWarrantFields(QuoteData returnData, Map<String, Object> map) {
        if (map.containsKey("36")) {
            returnData.setChgPercent(StringUtil.formatChgPer(map.get("36"), 2, true, false));
        }
        if (map.containsKey("16")) {
            returnData.setSec_type((map.get("16") == null ? "" : map.get("16")).toString());//16  Type
        }
        if (map.containsKey("80")) {
            // Field 80 gets a space and the day unit appended when it is not empty.
            String tdays = (map.get("80") == null ? "" : map.get("80")).toString();
            if (!TextUtils.isEmpty(tdays)) {
                tdays = tdays + " " + AppUtils.getString(R.string.com_talrotia_day);
            }
            returnData.setAvailable_tr_days(tdays);
        }
        if (map.containsKey("70")) {
            String lasttradedate = (map.get("70") == null ? "" : map.get("70")).toString();
            // Field 70 arrives as day/month/two-digit-year and is stored as
            // four-digit-year-month-day; the same formatter is reused by switching its pattern. On
            // a parse error the raw text is stored unchanged.
            try {
                SimpleDateFormat inputFormat = StringUtil.getSimpleDateFormat("dd/MM/yy");
                Date date = inputFormat.parse(lasttradedate);
                inputFormat.applyPattern("yyyy-MM-dd");
                lasttradedate = inputFormat.format(date);

            } catch (ParseException e) {
                e.printStackTrace();
            }
            returnData.setLast_trade_date(lasttradedate);
        }
        if (map.containsKey("20")) {
            returnData.setEx_price(map.get("20") == null ? "" : StringUtil.formatRoundNumber(map.get("20").toString(), 3));
        }
        if (map.containsKey("75")) {
            // Field 75 is cast to Long, so it must arrive as a Long whenever it is present and not
            // null.
            returnData.setO_qty(map.get("75") == null ? "" : StringUtil.formatToKBM((Long) map.get("75"), 2));
        }

        if (map.containsKey("76")) {
            returnData.setO_qty_pre(map.get("76") == null ? "" : StringUtil.formatRoundNumber(map.get("76"), 2) + "%");
        }

        if (map.containsKey("79")) {
            returnData.setPremium(map.get("79") == null ? "" : StringUtil.formatRoundNumber(map.get("79"), 2, true) + "%");
        }

        if (map.containsKey("200")) {
            returnData.setMoneyness(map.get("200") == null ? "" : StringUtil.formatRoundNumber(map.get("200"), 2, true) + "%");
        }

        if (map.containsKey("64")) {
            returnData.setIV(map.get("64") == null ? "" : StringUtil.formatRoundNumber(map.get("64"), 2) + "%");
        }

        if (map.containsKey("68")) {
            returnData.setGearing_r(map.get("68") == null ? "" : StringUtil.formatRoundNumber(map.get("68"), 3));
        }

        if (map.containsKey("28")) {
            returnData.setCall_price(map.get("28") == null ? "" : StringUtil.formatRoundNumber(map.get("28"), 3));
        }

        if (map.containsKey("203")) {
            returnData.setTo_call_pre(map.get("203") == null ? "" : StringUtil.formatRoundNumber(map.get("203"), 3));
        }

        if (map.containsKey("202")) {
            returnData.setTo_call(map.get("202") == null ? "" : StringUtil.formatRoundNumber(map.get("202"), 2, true) + "%");
        }

        if (map.containsKey("67")) {
            returnData.setGearing_r_per(map.get("67") == null ? "" : StringUtil.formatRoundNumber(map.get("67"), 3));
        }

        if (map.containsKey("22")) {
            returnData.setE_r(map.get("22") == null ? "" : StringUtil.formatRoundNumber(map.get("22"), 0));
        }

        if (map.containsKey("66")) {
            returnData.setDelta(map.get("66") == null ? "" : StringUtil.formatRoundNumber(map.get("66"), 3, true));
        }

        if (map.containsKey("504")) {
            String value = (map.get("504") == null ? "" : map.get("504")).toString();
            returnData.setItr_otr(value);
        }

        if (map.containsKey("503")) {
            // An exact 0.0 shows as "0". Any other value, including a non-Double (for which dp is
            // -1.0), goes through formatChgPer.
            double dp = map.get("503") instanceof Double ? (Double) map.get("503") : -1.0;
            returnData.setTo_strike(dp == 0.0 ? "0" : StringUtil.formatChgPer(map.get("503"), 2, false, false));
        }

        if (map.containsKey("495")) {
            returnData.setUp_distrike(StringUtil.formatRoundNumber(map.get("495"), 3));
        }

        if (map.containsKey("494")) {
            returnData.setLower_distrike(StringUtil.formatRoundNumber(map.get("494"), 3));
        }

        if (map.containsKey("498")) {
            returnData.setP_return(StringUtil.formatChgPer(map.get("498"), 2, false, false));
        }
    }


    private void initViews() {
        // LinearLayout.VERTICAL equals 1, the same value as
        // ActivityInfo.SCREEN_ORIENTATION_PORTRAIT. So a portrait-locked activity, or no activity
        // at all, counts as vertical below.
        orientation = LinearLayout.VERTICAL;
        if (getActivity() != null) {
            orientation = getActivity().getRequestedOrientation();
        }

        // Index 0 gives the unselected tab colour (white by default) and index 1 the selected
        // colour (theme red by default); indexes 2 and 3 give the unselected arrows.
        TypedArray header = AppUtils.mainActivity.obtainStyledAttributes(new int[]{
                R.attr.com_talrotia_title_txt,
                R.attr.com_talrotia_warrant_filter_header_selected_txt_color,
                R.attr.com_talrotia_warrant_filter_header_unselected_up_arrow,
                R.attr.com_talrotia_warrant_filter_header_unselected_down_arrow});
        unselectedColor = header.getColor(0, Color.WHITE);
        selectedColor = header.getColor(1, AppUtils.getColor(R.color.themeRed));
        unselectedUpArrow = header.getDrawable(2);
        unselectedDownArrow = header.getDrawable(3);
        header.recycle();
        selectedUpArrow = AppUtils.getDrawable(R.drawable.com_talrotia_icon_submenu_arrow_up_selected);
        // Bounds are set on every arrow because setCompoundDrawables draws each drawable at its
        // existing bounds; without them the arrows would not appear.
        selectedUpArrow.setBounds(0, 0, selectedUpArrow.getMinimumWidth(), selectedUpArrow.getMinimumHeight());
        selectedDownArrow = AppUtils.getDrawable(R.drawable.com_talrotia_icon_submenu_arrow_selected);
        selectedDownArrow.setBounds(0, 0, selectedDownArrow.getMinimumWidth(), selectedDownArrow.getMinimumHeight());
        unselectedUpArrow.setBounds(0, 0, unselectedUpArrow.getMinimumWidth(), unselectedUpArrow.getMinimumHeight());
        unselectedDownArrow.setBounds(0, 0, unselectedDownArrow.getMinimumWidth(), unselectedDownArrow.getMinimumHeight());

        bindViews();
        underlyLayout = rootView.findViewById(R.id.whole_underly_ly);
        dividerView = rootView.findViewById(R.id.divider);
        noDataView = rootView.findViewById(R.id.nodata);
        filterHeader = rootView.findViewById(R.id.filter_header);
        TextView type = (TextView) rootView.findViewById(R.id.type);
        TextView issuer = (TextView) rootView.findViewById(R.id.issuer);
        TextView lastDay = (TextView) rootView.findViewById(R.id.last_tr_day);
        TextView more = (TextView) rootView.findViewById(R.id.more);

        // The level-2 list hides the type tab and the view with id a. The tab stays in
        // filterViews, so positions remain 0 to 3.
        if (isLevel2) {
            type.setVisibility(View.GONE);
            rootView.findViewById(R.id.a).setVisibility(View.GONE);
        }
        filterViews = new TextView[]{type, issuer, lastDay, more};
        for (TextView tv : filterViews) {
            AuxiliaryUtil.setTextSize(tv, 14);
            tv.setOnClickListener(filterClickListener);
        }
        // The name field code is chosen by language: "2" for TC, "3" for SC, otherwise "4". It
        // leads every field list below.
        String lang = SettingLibHelper.checkLan(SettingLibHelper.TC) ? "2" : SettingLibHelper.checkLan(SettingLibHelper.SC) ? "3" : "4";
        // Each list holds the columns shown for one filter type: the shared leading columns, that
        // type's group, and the same trailing columns.
        String[] typeFields = new String[]{lang, "34", "36", "40", "38", "37", "20", "64", "200", "66", "68", "79", "75", "76", "22", "80", "70"};
        String[] issuerFields = new String[]{lang, "34", "36", "40", "38", "37", "20",  "28", "203", "202", "67", "79", "75", "76", "22", "80", "70"};
        String[] lastDayFields = new String[]{lang, "34", "36", "40", "38", "37", "495", "494", "504", "503", "498", "75", "76", "22", "80", "70"};
        typeFieldList = Arrays.asList(typeFields);
        issuerFieldList = Arrays.asList(issuerFields);
        lastTrDayFieldList = Arrays.asList(lastDayFields);

        // sortFieldCodes, titleViewIds and headerNames are aligned by index and have 26 entries
        // each. Index 23 pairs header24 with field 22, which is why toCallHeader is header24 and
        // why field 22 is treated specially in isFieldInType and doFilter.
        sortFieldCodes = new String[]{lang, "34", "36", "40", "38", "37", "20", "64", "200", "66", "68", "28", "203", "202", "67", "79", "495", "494", "504", "503", "498", "75", "76", "22", "80", "70"};
        titleViewIds = new int[]{R.id.header1, R.id.header2, R.id.header3, R.id.header4, R.id.header5, R.id.header6, R.id.header7, R.id.header8, R.id.header9,
                R.id.header10, R.id.header11, R.id.header12, R.id.header13, R.id.header14, R.id.header15, R.id.header16, R.id.header17, R.id.header18,
                R.id.header19, R.id.header20, R.id.header21, R.id.header22, R.id.header23, R.id.header24, R.id.header25, R.id.header26};

        toCallHeader = (TitleArrowTextView) rootView.findViewById(R.id.header24);

        String[] headerNames = {AuxiliaryUtil.getString(R.string.com_talrotia_list_codename), AuxiliaryUtil.getString(R.string.com_talrotia_list_nominal), AuxiliaryUtil.getString(R.string.com_talrotia_list_changePer), AuxiliaryUtil.getString(R.string.com_talrotia_list_change),
                AuxiliaryUtil.getString(R.string.com_talrotia_fid_volume), AuxiliaryUtil.getString(R.string.com_talrotia_fid_turnover), AuxiliaryUtil.getString(R.string.com_talrotia_fid_periv),
                AuxiliaryUtil.getString(R.string.com_talrotia_fid_exercseprice), AuxiliaryUtil.getString(R.string.com_talrotia_fid_money), AuxiliaryUtil.getString(R.string.com_talrotia_fid_delta), AuxiliaryUtil.getString(R.string.com_talrotia_fid_egear),
                AuxiliaryUtil.getString(R.string.com_talrotia_fid_callprice),AuxiliaryUtil.getString(R.string.com_talrotia_fid_tocallprice), AuxiliaryUtil.getString(R.string.com_talrotia_fid_tocallprice2),
                AuxiliaryUtil.getString(R.string.com_talrotia_fid_gear), AuxiliaryUtil.getString(R.string.com_talrotia_fid_prem), AuxiliaryUtil.getString(R.string.com_talrotia_fid_upstrike),
                AuxiliaryUtil.getString(R.string.com_talrotia_fid_lostrike), AuxiliaryUtil.getString(R.string.com_talrotia_fid_inoutstrike), AuxiliaryUtil.getString(R.string.com_talrotia_fid_tostrike), AuxiliaryUtil.getString(R.string.com_talrotia_fid_potentialreturn),
                AuxiliaryUtil.getString(R.string.com_talrotia_fid_outqty), AuxiliaryUtil.getString(R.string.com_talrotia_fid_outqty2), AuxiliaryUtil.getString(R.string.com_talrotia_fid_entitle),
                AuxiliaryUtil.getString(R.string.com_talrotia_fid_tr_days1), AuxiliaryUtil.getString(R.string.com_talrotia_fid_last_tr1)};

        // The header groups follow the same alignment. header7 and header16 hold fields 20 and 79;
        // header8 to header11 hold 64, 200, 66 and 68; header12 to header15 hold 28, 203, 202 and
        // 67; header17 to header21 hold 495, 494, 504, 503 and 498.
        commonHeaders = new TitleArrowTextView[]{(TitleArrowTextView) rootView.findViewById(R.id.header7), (TitleArrowTextView) rootView.findViewById(R.id.header16)};
        callHeaders = new TitleArrowTextView[]{(TitleArrowTextView) rootView.findViewById(R.id.header8), (TitleArrowTextView) rootView.findViewById(R.id.header9),
                (TitleArrowTextView) rootView.findViewById(R.id.header10), (TitleArrowTextView) rootView.findViewById(R.id.header11)};
        putHeaders = new TitleArrowTextView[]{(TitleArrowTextView) rootView.findViewById(R.id.header12), (TitleArrowTextView) rootView.findViewById(R.id.header13),
                (TitleArrowTextView) rootView.findViewById(R.id.header14), (TitleArrowTextView) rootView.findViewById(R.id.header15)};
        otherHeaders = new TitleArrowTextView[]{(TitleArrowTextView) rootView.findViewById(R.id.header17), (TitleArrowTextView) rootView.findViewById(R.id.header18),
                (TitleArrowTextView) rootView.findViewById(R.id.header19), (TitleArrowTextView) rootView.findViewById(R.id.header20),
                (TitleArrowTextView) rootView.findViewById(R.id.header21)};

        // Starts at 1, so header1 keeps its layout text and headerNames[0] is not used.
        for (int i = 1; i < headerNames.length; i++) {
            ((TitleArrowTextView) rootView.findViewById(titleViewIds[i])).setText(headerNames[i]);
        }

        ImageView verticalIcon = (ImageView) rootView.findViewById(R.id.vertical_icon);
        horizontalIcon = (ImageView) rootView.findViewById(R.id.horizontal_icon);
        AppUtils.reSizeView(verticalIcon, 20, 30);
        AppUtils.reSizeView(horizontalIcon, 0, 45);

        initPullToRefresh(rootView);
        listView = (MyListViewItemNoMove) rootView.findViewById(R.id.list);
        // The adapter reads from resultMap, the map the base class fills with row data.
        adapter = new WarrantCbbcAdapter(resultMap);
        listView.setAdapter(adapter);
        if (swipe.getPullable()) {
            setSwipeToListView(swipe);
        }
        listView.setOnScrollListener(this);

        View headerView = rootView.findViewById(R.id.header);
        // Field 38 is the default sort column; doFilter falls back to it.
        findTitleAndSetClick(headerView, "38");
        AppUtils.reSizeView(headerView, 0, 30);

        // The adapter also acts as the header controller. Portrait adds 20 of right padding, and
        // the count passed to setScCount is 2 in portrait and 5 in landscape.
        SyncedHeaderController shc = (WarrantCbbcAdapter) adapter;
        if (orientation == LinearLayout.VERTICAL) {
            AppUtils.reSizeView(headerView.findViewById(R.id.placeholder), 20, 0);
            shc.setPaddingRight(20);
            verticalIcon.setVisibility(View.VISIBLE);
            // Opens landscape through whichever of the two parent types hosts this fragment. With
            // any other parent, the tap only sets the flag.
            verticalIcon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppUtils.isMenuInitialized = true;
                    if (getParentFragment() instanceof WarrantCbbcBaseFragment) {
                        ((WarrantCbbcBaseFragment) getParentFragment()).startLandAct();
                    } else if (getParentFragment() instanceof WarrantLevel2Fragment) {
                        ((WarrantLevel2Fragment) getParentFragment()).startLandAct();
                    }
                }
            });
        } else {
            horizontalIcon.setVisibility(View.VISIBLE);
            horizontalIcon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Landscape closes its own activity to go back, then sets the shared flags.
                    getActivity().finish();
                    AppUtils.isLayoutInitialized = true;
                    AppUtils.isQuoteLoaded = false;
                }
            });
        }
        shc.setScCount(orientation == LinearLayout.VERTICAL ? 2 : 5);
        shc.setHeader(headerView);
        timeLayout = (ViewGroup) rootView.findViewById(R.id.time_ll);
        // The time row stays as the layout has it until handleTime makes it visible.
        timeView = (TransTextView) timeLayout.findViewById(com.talrotia.centaline.android.R.id.time);
    }

    private void reset() {
        // titleViewIds[2] is header3's view id, paired with sortFieldCodes[2], which is field 36.
        // When the restored sort field is 36, that id is added to the selected indexes if missing
        // and removed from the previous ones. fieldByIndex always maps it to field 36, so the
        // arrow can show on header3.
        Integer nominalIndex = titleViewIds[2];
        selectedIndexes = indexesByField.get(sortField);
        if (sortField.equals(sortFieldCodes[2]) && !selectedIndexes.contains(nominalIndex)) {
            selectedIndexes.add(nominalIndex);
            if (previousIndexes != null && previousIndexes.contains(nominalIndex)) {
                previousIndexes.remove(nominalIndex);
            }
        }
        fieldByIndex.put(nominalIndex, sortFieldCodes[2]);

        changeArrow(selectedIndexes, previousIndexes);
        changeIconAndTitle();

        // Headers, tab marks and tab colours are rebuilt from the restored type and marks.
        showHeadersForType(currentFilterType);
        applyFilterMarks(filterMarks);
        Logger.info("save", "reset: " + (filterMarks == null ? null : filterMarks[0] + "  " +
                filterMarks[1] + "  " + filterMarks[2] + "  " + filterMarks[3]));
        updateFilterViews();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null intent gives an empty code and returns. A code that MarketDataStore maps is
        // replaced by its underlying. The list is then cleared and the new code stored; no request
        // is sent from here.
        String result = data != null ? data.getStringExtra("code") : "";
        if(!StringUtil.isEmpty(MarketDataStore.getUnderlyingCode(result))){
            result = MarketDataStore.getUnderlyingCode(result);
        }        if (TextUtils.isEmpty(result))
            return;
        clearResults();
        AppUiHelper.defaultSymbolV = result;
        underlyingCode = result;
    }


    @Override
    public void onPause() {
        super.onPause();
        // State is saved on pause so a recreated fragment of this kind can restore it. The filter
        // popup is dismissed in a later handler turn, which also runs its dismiss listener.
        isPaused = true;
        saveState();
        if (!isVertical && searchPopup != null) {
            if (searchPopup.isShowing()) {
                searchPopup.hideSoftKeyboard();
            }
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (filterPopup != null && filterPopup.isShowing()) {
                    filterPopup.dismiss();
                }
            }
        });
    }


    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        super.onScrollStateChanged(view, scrollState);
        // When the user starts dragging the list, the adapter's observer is notified.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
            if (adapter != null) {
                ((WarrantCbbcAdapter) adapter).getObserver().NotifyOnScrollChanged();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, then built by initViews before createView wraps it.
        rootView = inflater.inflate(R.layout.com_talrotia_warrant_cbbc_layout, null);
        initViews();
        return createView(rootView);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // "min" and "max" give a price range, "level2" picks the state slot and "isBull" the side.
        // With both bounds set, the list starts on filter type 2 with request id "5" and a filter
        // on fields 28 and 16. Example: min "1", max "5", bull and separator "," give
        // "28>=1,28<=5,16=BULL". Marks default to the "more" tab only.
        underlyingCode = AppUiHelper.defaultSymbolV;
        Bundle bundle = getArguments();
        if (bundle != null) {
            minPrice = bundle.getString("min");
            maxPrice = bundle.getString("max");
            isLevel2 = bundle.getBoolean("level2");
            isBull = bundle.getBoolean("isBull");
            if (!TextUtils.isEmpty(minPrice) && !TextUtils.isEmpty(maxPrice)) {
                filterExpression = ("28>=" + minPrice + separatorText + "28" + "<=" + maxPrice + separatorText + "16" + "=" + (isBull ? "BULL" : "BEAR"));
                sortRequestId = "5";
                currentFilterType = 2;
                if (filterMarks == null) {
                    filterMarks = new boolean[]{false, false, false, true};
                }
            }
        }
        initRight(ConfigurationUtils.isHkQuoteTypeSs());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Applies the same window reset as the filter popup's dismiss listener, here when the view
        // is destroyed.
        WindowManager.LayoutParams params = AppUtils.mainActivity.getWindow().getAttributes();
        params.alpha = 1f;
        AppUtils.mainActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        AppUtils.mainActivity.getWindow().setAttributes(params);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Becoming hidden also saves state, just like onPause.
        if (!isVisibleToUser) {
            saveState();
        }
    }

    /**
     * Must be called before onCreateView, since bindViews and the search tap read this value.
     */
    public void setVertical(boolean vertical) {
        isVertical = vertical;
    }

    @Override
    protected void updateAdapterCodes(List<String> list) {
        super.updateAdapterCodes(list);
        // The no-data view replaces the list whenever the adapter is given an empty list.
        if (list.size() == 0) {
            noDataView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            noDataView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);

        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

}
