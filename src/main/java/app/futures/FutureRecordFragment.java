/*
 * Shows intraday 15-minute records for one futures contract and month, plus today and previous-day
 * summary rows, through FutureRecordAdapter. structList builds the future list and month labels,
 * resolves the contract code and then posts setupSpinner; the spinner opens FutureSelectDialog,
 * whose confirm callback calls selectFuture, which reloads. sendRequest fires two requests, one
 * for the two summary quotes and one for the history rows, and both post message 2, which
 * _refreshUI turns into an adapter update. The selected future and month indices are static, so a
 * new instance starts on the last choice, and they are copied into the dialog's own static
 * indices.
 */
package app.futures;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.talrotia.centaline.android.R;
import com.talrotia.library.android.util.AppUiHelper;
import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.MyListViewItemNoMove;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.RefreshContentLibFragment;
import com.talrotia.library.external.utils.SettingLibHelper;
import com.talrotia.library.mq.basefragments.RefreshContentFragment;
import com.talrotia.library.storage.struct.QuoteQueue;
import com.talrotia.library.storage.struct.QuoteStruct;
import com.android.volley.Response;

import app.chart.indicator.ChartDataHelper;
import app.request.RequestApi;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Futures 15-minute interval record fragment.
 * Shows intraday records for a selected future contract.
 */
public class FutureRecordFragment extends RefreshContentFragment {

    private View rootView;
    private FutureRecordAdapter recordAdapter;
    private MyListViewItemNoMove listView;

    /**
     * Static, so the choice outlives this fragment instance and is reused by the next one.
     */
    private static int selectedFutureIndex = 0;
    private static int selectedMonthIndex = 0;

    private TransTextView spinnerView;
    private List<String> futureNames = new ArrayList<>();
    /**
     * Full contract code, future name plus "." plus period, or null when the future has no
     * periods.
     */
    private String currentCode;
    /**
     * Code of the previous-day summary quote, always the current code with "_Pre" appended.
     */
    private String preDayCode;
    private FutureSelectDialog futureDialog;
    /** Formatter used to convert epoch millisecond strings to HH:mm time labels. */
    private SimpleDateFormat timeFormat = StringUtil.getSimpleDateFormat("HH:mm");
    /**
     * Parsed history rows, each {time, last, prem, high, low, vol}; this order matches the columns
     * the adapter reads.
     */
    private List<String[]> records = new ArrayList<>();
    private FutureQuote currentQuoteData;
    private FutureQuote preDayQuoteData;
    /**
     * Extreme high and low as formatted strings, so the adapter can find the matching cells by
     * string equality.
     */
    private String highestPrice;
    private String lowestPrice;
    /** Labels of the futures, in the same order as futureNames; shown in the title and the dialog. */
    private String[] futureCodes;
    private int decimalPlaces = 0;
    /** Future name -> contract periods from the future map. */
    private Map<String, List<String>> monthsByFuture = new HashMap<>();
    /** Future name -> localized month labels of its contract periods. */
    private Map<String, String[]> monthLabelsByFuture = new HashMap<>();

    private void initViews() {
        AppUtils.reSizeView((ImageView) rootView.findViewById(R.id.arrow), 17, 17);
        swipe = rootView.findViewById(R.id.refresh_layout);
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                isRefreshing = true;
                // A pull refresh only shows the progress indicator when the update type setting is
                // 1.
                sendRequest(SettingLibHelper.updateType == 1);
            }
        });
        listView = rootView.findViewById(R.id.list);
        // The list gets the swipe layout so that list scrolling and pull-to-refresh can work
        // together.
        listView.setSwipe(swipe);
        recordAdapter = new FutureRecordAdapter();
        listView.setAdapter(recordAdapter);
    }

    /**
     * Loads records for the selected underlying and expiry month, then refreshes the header.
     */
    private void selectFuture(int futureIndex, int monthIndex) {
        // The indices are stored before the range check, so an out-of-range future index is still
        // kept.
        selectedFutureIndex = futureIndex;
        selectedMonthIndex = monthIndex;
        // Only reached from the dialog callback, which exists only after setupSpinner has set
        // spinnerView.
        if (futureNames == null || futureNames.size() <= futureIndex) {
            return;
        }
        currentCode = resolveCode(futureNames.get(futureIndex));//retrieval contracts
        AppUiHelper.setGAscreen("Futures_15mInterval_F" + futureNames.get(futureIndex));
        preDayCode = currentCode + "_Pre";
        spinnerView.setText(buildTitle());
        // Only the selection path loads data here; structList resolves the codes but sends no
        // request.
        sendRequest(false);
    }

    /**
     * Resolves contract code for current selection and updates decimal places and adapter.
     * Expects selectedMonthIndex to be an expiry period index (same order as month dialog); clamps when out of range.
     */
    private String resolveCode(String code) {
        String res = null;
        List<String> periods = monthsByFuture.get(code);
        if (periods != null && periods.size() > 0) {
            // Example: with three periods and month index 5, the index becomes 2, and the last
            // period is used.
            if (selectedMonthIndex >= periods.size()) {
                selectedMonthIndex = periods.size() - 1;
            }
            res = code + "." + periods.get(selectedMonthIndex);
        }
        decimalPlaces = FutureUtil.getFutureDP(res);
        recordAdapter.setDigit(decimalPlaces);
        return res;
    }

    /**
     * Builds the spinner title "CODE(mth)" for the currently selected future and month.
     */
    private String buildTitle() {
        // Missing code or label parts become empty strings, so the title can read "CODE()".
        String code = "";
        if (futureCodes != null && futureCodes.length > selectedFutureIndex) {
            code = futureCodes[selectedFutureIndex];
        }
        String monthLabel = "";
        if (futureNames != null && futureNames.size() > selectedFutureIndex) {
            String futureName = futureNames.get(selectedFutureIndex);
            String[] labels = monthLabelsByFuture.get(futureName);
            if (labels != null && labels.length > selectedMonthIndex) {
                monthLabel = labels[selectedMonthIndex];
            }
        }
        return code + "(" + monthLabel + ")";
    }

    /**
     * Builds localized month labels from the future map for dialogs and spinner display.
     */
    private void buildMonthLabels() {
        if (futureNames == null) {
            return;
        }
        AppUtils.getArray(R.array.com_talrotia_future_record_month);
        // Only futures present in the future map get entries, and futures with no periods get
        // periods but no labels, so later lookups find null.
        for (int i = 0, n = futureNames.size(); i < n; i++) {
            String code = futureNames.get(i);
            if (AppUtils.getFutureMap() == null || !AppUtils.getFutureMap().containsKey(code)) {
                continue;
            }
            List<String> periods = AppUtils.getFutureMap().get(code);
            monthsByFuture.put(code, periods);
            if (periods == null || periods.size() <= 0) {
                continue;
            }
            String[] labels = new String[periods.size()];
            monthLabelsByFuture.put(code, labels);
            for (int j = 0, count = periods.size(); j < count; j++) {
                String period = periods.get(j);
                // Periods that are empty or shorter than two characters keep a null label in the
                // array.
                if (TextUtils.isEmpty(period) || period.length() < 2) {
                    continue;
                }
                // The year is the text after the first "." up to the last two characters; with no
                // "." indexOf gives -1, so it starts at 0. Example: "2403" gives year "24" and
                // month "03".
                String year = period.substring(period.indexOf(".") + 1, period.length() - 2);
                String month;
                if("eng".equals(SettingLibHelper.getLang())){
                    // Integer.valueOf throws NumberFormatException if the last two characters are
                    // not digits.
                    month =  FutureUtil.MonthEng(Integer.valueOf(period.substring(period.length() - 2)));
                }else {
                    month = period.substring(period.length() - 2) + AppUtils.getString(R.string.com_talrotia_future_mth);
                }
                labels[j] = year + AppUtils.getString(R.string.com_talrotia_future_year) + " " + month;
            }
        }
    }

    /**
     * Initializes the header spinner; a click opens the future and month selection dialog.
     */
    private void setupSpinner() {
        if (futureCodes == null) {
            return;
        }
        spinnerView = rootView.findViewById(R.id.future_spinner);
        spinnerView.setText(buildTitle());
        spinnerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is built once on the first click and then reused, so it keeps its own
                // selection state between openings; it starts from the fragment's indices.
                if (futureDialog == null) {
                    FutureSelectDialog.selectedFutureIndex = selectedFutureIndex;
                    FutureSelectDialog.selectedMonthIndex = selectedMonthIndex;
                    futureDialog = new FutureSelectDialog(monthLabelsByFuture, futureNames, futureCodes);
                    futureDialog.setmCallback(new FutureSelectDialog.FutureChangeListener() {
                        @Override
                        public void onFuturechange(int futureIndex, int monthIndex) {
                            // Clearing the list and passing null quotes empties the rows, and the
                            // summary rows fall back to blank quotes until the new data arrives.
                            records.clear();
                            recordAdapter.setList(records, null, null);
                            selectFuture(futureIndex, monthIndex);
                        }
                    });
                }
                futureDialog.show();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent; createView wraps the view before it is returned.
        rootView = inflater.inflate(R.layout.com_talrotia_future_record_bmp, null);
        code108 = new String[]{"37", "39", "41", "43"};
        initViews();
        return createView(rootView);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dismissing here keeps the dialog's window from outliving the fragment's view.
        if (futureDialog != null && futureDialog.isShowing()) {
            futureDialog.dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        AppUtils.getmOrientationEventListener().disable();
    }

    @Override
    public void _refreshUI(Message msg) {
        switch (msg.what) {
            // Both request callbacks post what 2; the quote callback sends no obj, so the existing
            // records are kept and only the summary quotes refresh.
            case 2:
                setLoadingVisibility(false);
                if (isRefreshing) {
                    isRefreshing = false;
                    swipe.refreshFinish(0);
                }
                if (msg.obj != null) {
                    records.clear();
                    records.addAll((List) msg.obj);
                }
                if (recordAdapter != null) {
                    // High and low are set before setList, because setList triggers the redraw
                    // that compares against them.
                    recordAdapter.setHighLow(highestPrice, lowestPrice);
                    recordAdapter.setList(records, currentQuoteData, preDayQuoteData);
                }
                break;
        }
    }

    @Override
    public void sendRequest(boolean showProgress) {
        setLoadingVisibility(true);
        // Cleared so a quote-only refresh arriving first shows no stale highlight; the history
        // response sets them again.
        highestPrice = null;
        lowestPrice = null;
        RequestApi.requestFutureRecordDaily(new RefreshContentLibFragment.QuoteResponseListener() {

            @Override
            public void handleQuoteData(QuoteQueue queue) {
                // An empty or null queue posts nothing, so the loading state stays until the
                // history response arrives.
                if (queue != null && queue.size() > 0) {
                    for (QuoteStruct quote : queue.getQueue()) {
                        if (quote.getCode().equals(currentCode)) {
                            // A new FutureQuote is made when the contract changes; otherwise the
                            // existing one is updated in place with the new fields.
                            if (currentQuoteData == null || !currentQuoteData.getCode().equals(currentCode)) {
                                currentQuoteData = new FutureQuote();
                                currentQuoteData.setCode(currentCode);
                            }
                            currentQuoteData.upDate(quote);
                        }
                        if (quote.getCode().equals(preDayCode)) {
                            if (preDayQuoteData == null || !preDayQuoteData.getCode().equals(preDayCode)) {
                                preDayQuoteData = new FutureQuote();
                                preDayQuoteData.setCode(preDayCode);
                            }
                            preDayQuoteData.upDate(quote);
                        }
                    }
                    mHandler.sendEmptyMessage(2);
                }
            }

            @Override
            public void handleTime(String[] times) {

            }

            @Override
            public void errorResponse() {

            }
        }, currentCode + "," + preDayCode);
        // Captured so a history response for a contract the user has since left is dropped at the
        // check below.
        final String requestCode = currentCode;
        RequestApi.requestFutureRecordHistory(new Response.Listener<List<String>>() {
            @Override
            public void onResponse(List<String> items) {
                if (!TextUtils.equals(requestCode, currentCode)) {
                    return;
                }
                List<String[]> tempList = new ArrayList<>();
                if (items != null) {
                    Double highD = null;
                    Double lowD = null;
                    for (int i = 0; i < items.size(); i++) {
                        String[] fields = items.get(i).split(",");
                        // Lines with fewer than eight fields are skipped; used fields are 0 time,
                        // 2 high, 3 low, 4 last, 5 volume and 7 premium.
                        if (fields == null || fields.length < 8) continue;
                        String time = "";
                        // The first row's time is epoch milliseconds formatted as HH:mm; later
                        // rows take the 15-minute group time, whose last four characters become
                        // HH:mm, for example "...0930" gives "09:30".
                        if (i == 0) {
                            time = timeFormat.format(StringUtil.parseToLong(fields[0]));
                        } else {
                            time = ChartDataHelper.getGroupTime(currentCode, "I15", fields[0], false);
                            if (!TextUtils.isEmpty(time) && time.length() >= 4) {
                                int index = time.length();
                                time = time.substring(index - 4, index - 2) + ":" + time.substring(index - 2);
                            }
                        }
                        String high = StringUtil.formatRoundNumber(fields[2], decimalPlaces);
                        String low = StringUtil.formatRoundNumber(fields[3], decimalPlaces);
                        String last = StringUtil.formatRoundNumber(fields[4], decimalPlaces);
                        // For codes starting with "CUS", a zero premium shows as blank instead of
                        // a formatted zero.
                        String prem = (currentCode.startsWith("CUS") && StringUtil.parseDouble(fields[7], 0.0) == 0.0 ? "" : StringUtil.formatRoundNumber(fields[7], decimalPlaces, true));
                        String vol = StringUtil.formatRoundNumber(fields[5], 0);
                        // The extremes are compared on the rounded values, and the <= and >= tests
                        // let a later equal row take over, giving the same string.
                        if (highD == null || highD <= StringUtil.parseDouble(high)) {
                            highD = StringUtil.parseDouble(high);
                            highestPrice = high;
                        }
                        if (lowD == null || lowD >= StringUtil.parseDouble(low)) {
                            lowD = StringUtil.parseDouble(low);
                            lowestPrice = low;
                        }
                        tempList.add(new String[]{time, last, prem, high, low, vol});
                    }
                }
                Message msg = new Message();
                msg.what = 2;
                msg.obj = tempList;
                mHandler.sendMessage(msg);
            }
        }, currentCode);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            AppUtils.getmOrientationEventListener().disable();
        }
    }

    @Override
    public void structList() {
        super.structList();
        // Month labels must be built before resolveCode, which reads monthsByFuture.
        futureCodes = FutureUtil.initFutureCodesAndNames(futureNames);
        if (futureNames == null || futureNames.size() <= selectedFutureIndex) {
            return;
        }
        buildMonthLabels();
        String futureName = futureNames.get(selectedFutureIndex);
        AppUiHelper.setGAscreen("Futures_15mInterval_F" + futureName);
        currentCode = resolveCode(futureName);
        preDayCode = currentCode + "_Pre";
        // setupSpinner is posted through the handler, so the spinner and its click listener are
        // set up later, after this method returns.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                setupSpinner();
            }
        });
    }
}
