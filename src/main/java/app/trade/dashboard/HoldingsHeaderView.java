/*
 * Inflates the holdings detail layout into itself and exposes the header title bar's horizontal
 * scroller and the holdings list. setOnSortingRequestListener turns each of the six title views
 * into a sortable title through one TitleSortController. It forwards every click, with the field
 * and the new order, to the caller's listener. The SortOrder and SortField enums are shared by the
 * titles, the sorting LiveData and the listener.
 */
package app.trade.dashboard;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.talrotia.centaline.android.R;
import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.components.MyHScrollView;
import com.talrotia.library.components.TitleArrowTextView;

/**
 * This class controls the layout and behaviour of header view of
 * portfolio entries in Trade Account Card.
 *
 * It contains Holding Header and Holding Records.
 *
 */
public class HoldingsHeaderView extends RelativeLayout {
    TitleSortController titleController;

    private TitleArrowTextView nameTitle;
    private TitleArrowTextView codeTitle;
    private TitleArrowTextView nominalTitle;
    private TitleArrowTextView currencyTitle;
    private TitleArrowTextView onHandTitle;
    private TitleArrowTextView marketValueTitle;

    private LinearLayout headerBar;
    private MyHScrollView headerScroll;
    private RecyclerView recycler;


    public HoldingsHeaderView(Context context) {
        super(context);
        initLayout(context);
    }

    private void initLayout(Context context) {
        // With a null context nothing is inflated and every view field stays null, so the getters
        // return null.
        if (context == null) {
            return;
        }
        // context, layoutRes, parent
        HoldingsHeaderView.inflate(context, R.layout.com_talrotia_cl_trade_account_card_detail, this);
        // findViews must follow the inflate call, and resizeHeader uses the headerBar that
        // findViews sets.
        findViews();
        resizeHeader();
    }

    private void findViews() {
        headerBar = ((LinearLayout) findViewById(R.id.header_bar_ll));
        headerScroll = ((MyHScrollView) findViewById(R.id.scroll_header));
        recycler = ((RecyclerView) findViewById(R.id.details_recycler_view));

        nameTitle = ((TitleArrowTextView) headerBar.findViewById(R.id.name));
        codeTitle = ((TitleArrowTextView) headerBar.findViewById(R.id.code));
        nominalTitle = ((TitleArrowTextView) headerBar.findViewById(R.id.nominal));
        currencyTitle = ((TitleArrowTextView) headerBar.findViewById(R.id.currency));
        onHandTitle = ((TitleArrowTextView) headerBar.findViewById(R.id.onhand));
        marketValueTitle = ((TitleArrowTextView) headerBar.findViewById(R.id.marketvalue));
    }


    private void resizeHeader() {
        AppUtils.reSizeView(headerBar.findViewById(R.id.fix_header), 100, 0);
        AppUtils.reSizeView(headerBar.findViewById(R.id.gesture), 21, 11);
    }


    // ---------------------Handle all operations about Sorting of records------------------------

    public void setOnSortingRequestListener(Context context, SortRequestListener l) {
        // A new controller is built on each call. Because one controller tracks the active title,
        // selecting a title resets the previously selected one to NORMAL.
        titleController = new TitleSortController(context);

        // The method reference and the lambdas below forward the same way, passing field and order
        // straight to the listener.
        titleController.initiateTitleItem(nameTitle, SortField.STOCK_NAME, l::onSortRequest);
        titleController.initiateTitleItem(codeTitle, SortField.STOCK_CODE, (f, o) -> {l.onSortRequest(f, o);});

        titleController.initiateTitleItem(nominalTitle, SortField.NOMINAL, (f, o) -> {l.onSortRequest(f, o);});
        titleController.initiateTitleItem(currencyTitle, SortField.CURRENCY, (f, o) -> {l.onSortRequest(f, o);});
        titleController.initiateTitleItem(onHandTitle, SortField.ON_HAND, (f, o) -> {l.onSortRequest(f, o);});
        titleController.initiateTitleItem(marketValueTitle, SortField.MARKET_VALUE, (f, o) -> {l.onSortRequest(f, o);});
    }

    public MyHScrollView getHeaderBarHScrollView() {
        return headerScroll;
    }

    /**
     * NORMAL is the start state of every title and is never produced by a click; a click sets DESC
     * or ASC.
     */
    enum SortOrder {
        ASC,
        DESC,
        NORMAL
    }

    enum SortField {
        STOCK_NAME,
        STOCK_CODE,
        NOMINAL,
        CURRENCY,
        ON_HAND,
        MARKET_VALUE
    }


    public interface SortRequestListener {
        void onSortRequest(SortField field, SortOrder order);
    }

    public RecyclerView getRecyclerView(){
        return recycler;
    }

}
