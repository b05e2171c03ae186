/*
 * Shows hot industry sectors three per page in a ViewPager, each row pairing a sector name with
 * one quote taken from that sector and its change. sendRequest fetches the sector list via
 * request81, handleCode flattens every sector's codes into allCodes and codeDataMap, and
 * initViewPagerData is posted to the handler to build the pages and dot indicator. Pushed quotes
 * arrive through quoteCallback, update QuoteData objects through setReturnData and signal the
 * handler with message 32133. When isActive, a 15-second timer task re-sorts each sector and
 * subscribes only to its first code; otherwise quotes for all codes are requested in batches of
 * 100. initView must run before sendRequest, and initSortTimer before any sort task is scheduled.
 */
package app.brilerel;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import app.market2.BarLayoutHelper;
import app.model.QuoteData;
import app.marketdata.Category;
import app.marketdata.MarketDataStore;
import app.request.RequestApi;
import app.request.UsIndustryRequests;
import ui.pager.DotIndicator;
import ui.pager.PageSelectedListener;
import ui.pager.ViewListPagerAdapter;
import sorting.ListSorter;

import com.talrotia.centaline.android.R;
import com.talrotia.library.android.util.AppUiHelper;
import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.android.util.ConfigurationUtils;
import com.talrotia.library.android.util.Data108Usage;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.RefreshContentLibFragment.QuoteResponseListener;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.mq.quote.cnapp.QuoteHelper;
import com.talrotia.library.storage.struct.QuoteQueue;
import com.talrotia.library.storage.struct.QuoteStruct;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class HotSectorPage extends QuoteRequestBase{
    /**
     * Height handed to AppUtils.reSizeView for the pager once it is laid out; the outer block gets
     * 100 in initView.
     */
    private final int viewPagerHeight = 80;
    private LinearLayout circleLayout;
    /**
     * One code per sector, chosen by sortSshotSectorCodes; index i pairs with sectorNames index i,
     * and these are the codes bindSectorItem shows and active mode subscribes to.
     */
    private List<String> sortedCodes = new ArrayList<>();
    /**
     * Maps each code in sortedCodes to the QuoteData object taken from codeDataMap, so both maps
     * hold the same instance for that code.
     */
    private HashMap<String, Object> sectorQuotes = new HashMap<>();
    /**
     * Static, so the selected page is shared by every instance and carries over to a new
     * HotSectorPage; initViewPagerData resets it to 0 when it lies past the new page count.
     */
    private static int currentPage;
    private List<String> sectorNames = new ArrayList<>();
    private TextView noDataView;
    private ViewPager viewPager;
    private ViewListPagerAdapter pagerAdapter;
    /**
     * Only three page views are ever built; bindSectorItem reuses them by page % 3.
     */
    private List<View> pageViews;
    private int pageCount;
    private Timer sortTimer;
    private TimerTask sortTask;
    private SectorItem[] sectorItems;
    private View contentView;
    private DotIndicator indicator;

    /**
     * Stays false until the first sortSshotSectorCodes run; onSectorClick ignores taps until then.
     */
    private boolean sorted = false;

    /**
     * Receives pushed quotes and times and forwards them to handler as messages 32133 and 32141.
     */
    QuoteResponseListener quoteCallback = new QuoteResponseListener() {

        @Override
        public void handleTime(String[] times) {
            // Time updates that arrive before sendRequest has stored a handler are dropped.
            if (handler == null) return;
            Message msg = Message.obtain(handler, 32141, times);
            handler.sendMessage(msg);
        }
        @Override
        public void handleQuoteData(QuoteQueue queue) {
            // isSubscribed is set for every quote in the queue, whether or not setReturnData
            // matched it, so any non-empty queue ends in one 32133 message through sendMessage.
            if(queue.size() > 0){
                for( QuoteStruct quote:queue.getQueue() ){
                    String code = quote.getCode();
                    Map<String, Object> map = quote.getFieldValueMap();
                    setReturnData(code, map);
                    isSubscribed = true;
                }
                sendMessage(32133);
            }
        }
        @Override
        public void errorResponse() {}
    };

    /**
     * Every code of every sector in list order; a code listed under two sectors appears twice here
     * but keeps a single QuoteData in codeDataMap, because the later put replaces the earlier one.
     */
    public List<String> allCodes = new ArrayList<>();
    public Map<String, Object> codeDataMap  = new HashMap<>();

    /**
     * Empties the sorted and name lists and detaches and recycles the indicator; allCodes,
     * codeDataMap and sectorCodeLists are left for handleCode to clear.
     */
    public void clearData() {
        sortedCodes.clear();
        sectorQuotes.clear();
        sectorNames.clear();
        if (indicator != null) {
            viewPager.setOnPageChangeListener(null);
            indicator.recycleBitmap();
        }
    }

    /**
     * Rebuilds all code structures from MarketDataStore.getHotSectorList; a null list leaves them
     * all empty, which makes initViewPagerData show the no-data view.
     */
    public void handleCode() {
        allCodes.clear();
        codeDataMap.clear();
        sectorCodeLists.clear();
        sectorNames.clear();
        List<Category> list = MarketDataStore.getHotSectorList();
        int size = list == null ? 0: list.size();
        String[] titles = new String[size];
        for(int i=0;i < size;i++){
            Category category = list.get(i);
            titles[i] = category.getName();
            sectorNames.add(titles[i]);
            String[] arr = category.getS_Codes();
            // Arrays.asList gives a fixed-size list backed by the sector's array;
            // sortSshotSectorCodes later hands this list to ListSorter and reads its first
            // element.
            sectorCodeLists.add(Arrays.asList(arr));
            for (String code : arr) {
                allCodes.add(code);
                codeDataMap.put(code, new QuoteData(code));
            }
        }
    }

    /**
     * Inflates the block, finds the no-data view, pager and dot container, builds the three page
     * views and appends the block to targetLayout; isActive is read here, so this must run before
     * sendRequest checks it.
     */
    public void initView(LinearLayout targetLayout) {
        isActive = ConfigurationUtils.isHkQuoteTypeSs();
        LayoutInflater inflater = LayoutInflater.from(AppUtils.mainActivity);
        contentView = inflater.inflate(R.layout.com_talrotia_market_hk_hotsector_part,null);
        View main = contentView.findViewById(R.id.hotsector_ll);
        AppUtils.reSizeView(main, -1, 100);
        noDataView = contentView.findViewById(R.id.nodata);
        viewPager = contentView.findViewById(R.id.hotsector_vp);
        circleLayout = contentView.findViewById(R.id.hotsector_circle);
        createItemViews();
        targetLayout.addView(contentView);
    }

    /**
     * Each page view holds three rows of three text fields (value1 to value3) plus two dividers;
     * row three has no divider.
     */
    private void createItemViews() {
        pageViews = new ArrayList<>();
        sectorItems = new SectorItem[3];

        LayoutInflater inflater = LayoutInflater.from(AppUtils.mainActivity);
        for (int i = 0; i < 3; i++) {
            sectorItems[i] = new SectorItem();
            View itemView = inflater.inflate(R.layout.com_talrotia_market_hk_hotsector_part_item, null, false);

            sectorItems[i].rowOne = itemView.findViewById(R.id.vp_item1);
            sectorItems[i].rowTwo = itemView.findViewById(R.id.vp_item2);
            sectorItems[i].rowThree = itemView.findViewById(R.id.vp_item3);
            sectorItems[i].divider1 = itemView.findViewById(R.id.div1);
            sectorItems[i].divider2 = itemView.findViewById(R.id.div2);

            sectorItems[i].rowOneSector = sectorItems[i].rowOne.findViewById(R.id.value1);
            sectorItems[i].rowOneName = sectorItems[i].rowOne.findViewById(R.id.value2);
            sectorItems[i].rowOneChange = sectorItems[i].rowOne.findViewById(R.id.value3);

            sectorItems[i].rowTwoSector = sectorItems[i].rowTwo.findViewById(R.id.value1);
            sectorItems[i].rowTwoName = sectorItems[i].rowTwo.findViewById(R.id.value2);
            sectorItems[i].rowTwoChange = sectorItems[i].rowTwo.findViewById(R.id.value3);
            
            sectorItems[i].rowThreeSector = sectorItems[i].rowThree.findViewById(R.id.value1);
            sectorItems[i].rowThreeName = sectorItems[i].rowThree.findViewById(R.id.value2);
            sectorItems[i].rowThreeChange = sectorItems[i].rowThree.findViewById(R.id.value3);
            
            pageViews.add(itemView);
        }
    }

    public void initViewPagerData() {
        if (sectorNames.size() == 0) {
            noDataView.setVisibility(View.VISIBLE);
            viewPager.setVisibility(View.GONE);
            return;
        } else {
            noDataView.setVisibility(View.GONE);
            viewPager.setVisibility(View.VISIBLE);
        }

        // three sectors per page
        pageCount = sectorNames.size() / 3 + (sectorNames.size() % 3 == 0 ? 0 : 1);
        // Rounds up: 7 sectors give 7/3 + 1 = 3 pages, and 6 give 2. The old listener is detached
        // and the old indicator's bitmaps recycled before a new indicator replaces it.
        viewPager.setOnPageChangeListener(null);
        if (indicator != null) {
            indicator.recycleBitmap();
        }
        // A single page gets 0 dots, so no indicator shows; selecting a page stores it in
        // currentPage and redraws its three rows.
        indicator = new DotIndicator(pageCount <= 1 ? 0 : pageCount, new PageSelectedListener() {
            @Override
            public void onPageSelectedListener(int position) {
                currentPage = position;
                refreshPage(currentPage);
            }
        }, circleLayout, null);

        viewPager.setOnPageChangeListener(indicator);
        pagerAdapter = new ViewListPagerAdapter(pageViews, pageCount);
        viewPager.setAdapter(pagerAdapter);
        // Resizing is deferred through post so it runs after the current pass instead of in place.
        viewPager.post(new Runnable() {
            @Override
            public void run() {
                AppUtils.reSizeView(viewPager, -1, viewPagerHeight);
            }
        });
        // Keeps a saved page only while it still exists: with currentPage 4 and a new pageCount of
        // 3, it drops back to 0.
        if (pageCount <= currentPage) {
            currentPage = 0;
            viewPager.setCurrentItem(0);
        } else {
            viewPager.setCurrentItem(currentPage);
        }
        refreshData();
    }

    @Override
    public void removeRequest() {
        cancelTask();
        UsIndustryRequests.removeMarketHKHotSector(sortedCodes);
        sortedCodes.clear();
        pendingCodes.clear();
    }

    /**
     * Collapses a burst of updates into one message: it sends only when isSubscribed was set since
     * the last send, then clears it.
     */
    public void sendMessage(int msgType){
        if (isSubscribed){
                handler.sendEmptyMessage(msgType);
                isSubscribed = false;
        }
    }

    @Override
    public void sendRequest(final int key, final Handler handler, String subType, boolean isFirst) {
        this.handler = handler;
        this.commandType = subType;
        if (AppUtils.fieldIdSet.contains("81")) {
            AppUtils.fieldIdSet.remove("81");
        }
        RequestApi.request81(new Data108Usage.DataCheckCallback() {
            @Override
            public void checkData() {
                handleCode();
                // View setup is posted to handler rather than run here; the quote requests below
                // start without waiting for it.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        initViewPagerData();
                    }
                });
                // In active mode the sort task does the subscribing and is scheduled only when
                // isFirst is false; otherwise every code is requested directly.
                if (isActive) {
                    if (!isFirst) {
                        scheduleSortTask();
                    }
                } else {
                    // request the quotes in batches of 100 codes
                    int total = allCodes.size() / 100;
                    // total counts full batches and the last pass takes the remainder: 250 codes
                    // give 0-100, 100-200 and 200-250; with exactly 200 the last pass has start
                    // equal to end and is skipped.
                    for (int i = 0; i <= total; i++) {
                        int end = i == total ? allCodes.size() : (i + 1) * 100;
                        int start = i * 100;
                        if (end > start) {
                            RequestApi.requestMarketHKHotSector(quoteCallback, QuoteHelper.convertToCsvString(allCodes.subList(start, end)));
                        }
                    }
                }
            }
        }, "81");
    }

    /**
     * Copies the pushed field map into qd through both BarLayoutHelper setters, the general one
     * first and then the HK one.
     */
    public void setHotSectorData(String sCode, QuoteData qd, Map<String, Object> map) {
        BarLayoutHelper.setReturnCodeData(sCode, qd, map);
        BarLayoutHelper.setReturnCodeDataHK(sCode, qd, map);
    }

    /**
     * Updates the sector's shown quote if code is in sortedCodes, and the per-code quote if it is
     * in allCodes; blank codes are ignored. Because sectorQuotes holds the codeDataMap instances,
     * a shown code reaches the same object through both branches.
     */
    public void setReturnData(String code, Map<String, Object> map) {
        if (!TextUtils.isEmpty(code) && sortedCodes.contains(code)) {
            //sort code push data
            QuoteData qd = (QuoteData) sectorQuotes.get(code);
            if (qd != null) {
                setHotSectorData(code, qd, map);
                isSubscribed = true;
            }
        }
        if (!TextUtils.isEmpty(code) && allCodes.contains(code)) {
            QuoteData qd = (QuoteData) codeDataMap.get(code);
            if (qd != null) {
                setHotSectorData(code, qd, map);
            }
        }
    }

    /**
     * Index i holds the code list of sector i, in the same order as sectorNames.
     */
    private List<List<String>> sectorCodeLists = Collections.synchronizedList(new ArrayList<>());

    /**
     * Picks each sector's shown code: each code list is sorted by getTurnover with order flag D
     * and its first code kept. The previous codes move to pendingCodes so the subscription can be
     * changed by difference.
     */
    public void sortSshotSectorCodes() {
        pendingCodes.clear();
        pendingCodes.addAll(sortedCodes);
        sortedCodes.clear();
        sectorQuotes.clear();
        // An exception stops the loop where it happens: an empty sector makes get(0) throw, and
        // that sector and the ones after it get no code, which bindSectorItem shows as hidden
        // rows.
        try {
            for (int i = 0; i < sectorCodeLists.size(); i++) {
                List<String> list = sectorCodeLists.get(i);
                ListSorter.getInstance().sort(codeDataMap, list, "getTurnover", "D");
                String code = list.get(0);
                sortedCodes.add(code);
                sectorQuotes.put(code, codeDataMap.get(code));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // checkCodes compares the new and old code lists; the codes in lists[1] are unsubscribed
        // and those in lists[0] subscribed.
        if (isActive) {
            List<String>[] lists = checkCodes(sortedCodes, pendingCodes);
            UsIndustryRequests.removeMarketHKHotSector(lists[1]);
            UsIndustryRequests.requestMarketHKHotSector(lists[0]);
        } else {
            refreshData();
        }
        sorted = true;
    }

    // re-sorts the sector codes by turnover every 15 seconds
    private void scheduleSortTask() {
        // Runs on the Timer thread at once and then every 15 000 ms: it requests sort data for
        // allCodes with flag 1 and posts the re-sort to handler 500 ms later, so the sort runs on
        // handler's thread. sortTimer must come from initSortTimer and handler from sendRequest
        // before this runs.
        cancelTask();
        sortTask = new TimerTask() {
            @Override
            public void run() {
                UsIndustryRequests.requestMarketHKHotSectorSort(allCodes, "1");
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        sortSshotSectorCodes();
                    }
                }, 500);
            }
        };
        sortTimer.schedule(sortTask, 0, 15 * 1000);
    }

    public void refreshData() {
        refreshPage(currentPage);
    }

    /**
     * Fills or hides one row: page % 3 picks which of the three reused page views, and
     * itemPosition % 3 picks the row. For page 4, view 1 gets positions 12, 13 and 14. A row shows
     * only when itemPosition is below the sizes of both sortedCodes and sectorNames.
     */
    private void bindSectorItem(final int page, final int itemPosition) {
        int index = page % 3;
        if (itemPosition < sortedCodes.size() && itemPosition < sectorNames.size()) {
            String secode = sortedCodes.get(itemPosition);
            QuoteData data = (QuoteData) sectorQuotes.get(secode);
            String sectorName = sectorNames.get(itemPosition);
            // Only the first element of the returned style array is read, as the change text
            // colour.
            Object[] chgStyle = AppUiHelper.getCurrentColorArrowInt(AppUtils.context, data.getChgPercent());
            if(itemPosition % 3 == 0) {
                sectorItems[index].rowOne.setVisibility(View.VISIBLE);
                sectorItems[index].divider1.setVisibility(View.VISIBLE);
                sectorItems[index].rowOneSector.setText(sectorName);
                // Without a quote name the row keeps the sector name but clears the name and
                // change fields. Parentheses are stripped from the percent, so "(1.25%)" shows as
                // "1.25%".
                if (!TextUtils.isEmpty(data.getName())){
                    sectorItems[index].rowOneName.setText(data.getName());
                    sectorItems[index].rowOneChange.setText(data.getChg() + " " + data.getChgPercent().replace("(","").replace(")","") );
                    sectorItems[index].rowOneChange.setTextColor((Integer) chgStyle[0]);
                }else{
                    sectorItems[index].rowOneName.setText("");
                    sectorItems[index].rowOneChange.setText("");
                }
            }

            if(itemPosition % 3 == 1) {
                sectorItems[index].rowTwo.setVisibility(View.VISIBLE);
                sectorItems[index].divider2.setVisibility(View.VISIBLE);
                sectorItems[index].rowTwoSector.setText(sectorName);
                if (!TextUtils.isEmpty(data.getName())){
                    sectorItems[index].rowTwoName.setText(data.getName());
                    sectorItems[index].rowTwoChange.setText(data.getChg() + " " + data.getChgPercent().replace("(","").replace(")","") );
                    sectorItems[index].rowTwoChange.setTextColor((Integer) chgStyle[0]);
                }else{
                    sectorItems[index].rowTwoName.setText("");
                    sectorItems[index].rowTwoChange.setText("");
                }
            }

            if(itemPosition % 3 == 2) {
                sectorItems[index].rowThree.setVisibility(View.VISIBLE);
                sectorItems[index].rowThreeSector.setText(sectorName);
                if (!TextUtils.isEmpty(data.getName())){
                    sectorItems[index].rowThreeName.setText(data.getName());
                    sectorItems[index].rowThreeChange.setText(data.getChg() +"  " + data.getChgPercent().replace("(","").replace(")","") );
                    sectorItems[index].rowThreeChange.setTextColor((Integer) chgStyle[0]);
                }else{
                    sectorItems[index].rowThreeName.setText("");
                    sectorItems[index].rowThreeChange.setText("");
                }
            }
            // All three listeners are reset whenever any row is bound, with fixed positions page*3
            // to page*3+2; onSectorClick's bound check and the sorted flag decide whether a tap
            // does anything.
            sectorItems[index].rowOne.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onSectorClick(page * 3 + 0);
                }
            });
            sectorItems[index].rowTwo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onSectorClick(page * 3 + 1);
                }
            });
            sectorItems[index].rowThree.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onSectorClick(page * 3 + 2);
                }
            });
        } else {
            // INVISIBLE rather than GONE, so a short last page keeps its three-row height.
            if(itemPosition % 3 == 0) {
                sectorItems[index].divider1.setVisibility(View.INVISIBLE);
                sectorItems[index].rowOne.setVisibility(View.INVISIBLE);
            }
            if(itemPosition % 3 == 1) {
                sectorItems[index].divider2.setVisibility(View.INVISIBLE);
                sectorItems[index].rowTwo.setVisibility(View.INVISIBLE);
            }
            if(itemPosition % 3 == 2) {
                sectorItems[index].rowThree.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Opens common activity 17 with the hot-sector title and the tapped sector's index, only after
     * the first sort and only for an index inside sectorNames.
     */
    private void onSectorClick(int position) {
        if(sorted){
            if(position < sectorNames.size()){
                AppUiHelper.pendingTitle = AuxiliaryUtil.getString(R.string.com_talrotia_market_hk_hotsector) ;
                AppUiHelper.pendingIndex = position;
                AppUiHelper.startCommonAct(17);
            }
        }
    }

    /**
     * Binds the three positions of a page: page 2 covers sectors 6, 7 and 8.
     */
    private void refreshPage(int page) {
        int pos = page * 3;
        bindSectorItem(page, pos + 0);
        bindSectorItem(page, pos + 1);
        bindSectorItem(page, pos + 2);
    }

    /**
     * Cancels only the task; the Timer itself stays usable for the next scheduleSortTask.
     */
    private void cancelTask(){
        if(sortTask != null){
            sortTask.cancel();
            sortTask = null;
        }
    }

    /**
     * Timer(true) makes a daemon timer thread; this must be called before scheduleSortTask uses
     * sortTimer.
     */
    public void initSortTimer() {
        cancelTask();
        sortTimer = new Timer(true);
    }

    /**
     * View holder for one page. Each row holds the sector name, the representative quote's name
     * and its change: rowNSector, rowNName and rowNChange for rows one to three.
     */
    private class SectorItem {
        TransTextView rowOneSector;
        TransTextView rowOneName;
        TransTextView rowOneChange;
        TransTextView rowTwoSector;
        TransTextView rowTwoName;
        TransTextView rowTwoChange;
        TransTextView rowThreeSector;
        TransTextView rowThreeName;
        TransTextView rowThreeChange;
        View divider1;
        View divider2;
        View rowOne;
        View rowTwo;
        View rowThree;
    }

}
