/*
 * Runs a Hong Kong stock order screen that pairs an order ticket with a live quote panel and sends
 * new or modified orders through the gateway requests. sendRequest picks one of three quote paths
 * by the configured quote type. Each batch of raw fields passes through updateStockInfo and
 * setReturnData, which format values into a return map and update shared state: stockInfo, the
 * order-book level map, transQueueList and the CAS/POS strings. updateQuoteFields then paints the
 * views from that map. The OrderTicketPresenter owns the input rows and calls onPlaceOrderClicked,
 * which validates, opens a confirmation dialog and then runs sendAPINewOrderRequest or
 * sendAPIModifyOrderRequest. A static bundle carries ticket input across a theme-driven
 * recreation.
 */
package app.trade;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrotia.android.iq.trade.api.response.ModifyOrderResponse;
import com.talrotia.android.iq.trade.api.response.NewOrderResponse;
import com.talrotia.android.iq.trade.order_ticket.DynamicOrderConfirmationDialog;
import com.talrotia.android.iq.trade.order_ticket.DynamicOrderTicketView;
import com.talrotia.android.iq.trade.order_ticket.OrderRequestParams;
import com.talrotia.android.iq.trade.order_ticket.OrderTicketPresenter;
import com.talrotia.android.iq.trade.order_ticket.OrderTicketValidator;
import com.talrotia.android.iq.trade.order_ticket.OrderType;
import com.talrotia.android.iq.trade.order_ticket.TicketData;
import com.talrotia.android.iq.util.TradeLoginManager;
import com.talrotia.centaline.android.R;
import com.talrotia.library.android.request.ChartCommand;
import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AePushUtil;
import com.talrotia.library.android.util.AppUiHelper;
import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.android.util.ConfigurationUtils;
import com.talrotia.library.android.util.LoginSessionManager;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.MyListViewItemNoMove;
import com.talrotia.library.components.MyListViewItemNoMove2;
import com.talrotia.library.components.MyScrollView;
import com.talrotia.library.components.TradeAlertDialog;
import com.talrotia.library.components.TradeMsgDialog;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.RefreshContentLibFragment;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.external.utils.MainHelper;
import com.talrotia.library.mq.basefragments.QuoteIntegrate;
import com.talrotia.library.mq.bs.more.Menu;
import com.talrotia.library.mq.bs.more.MoreNavigator;
import com.talrotia.library.mq.quote.cnapp.QuoteHelper;
import com.talrotia.library.mq.quote.cnapp.QuoteSmallChartFrag;
import com.talrotia.library.storage.struct.QuoteQueue;
import com.talrotia.library.storage.struct.QuoteStruct;
import com.android.volley.VolleyError;

import account.LoginPrefs;
import adapter.BidAskAdapter2;
import app.chart.LastTransAdapter;
import app.chart2.BidAskUtils;
import app.debugoptions.DebugFlags;
import app.log.Logger;
import app.market.data.BidAskPercent;
import app.market.data.IndicatorDay;
import app.market.data.IndicatorRecord;
import app.market.data.OrderBookLevel;
import app.market.data.SpreadMap;
import app.market.data.TransRecord;
import app.market.data.TransactionQueue;
import app.model.RefreshItem;
import app.order.request.PlaceOrderRequest;
import app.quote.search.SearchLauncher;
import app.request.RequestApi;
import app.request.UsIndustryRequests;
import app.trade.request.GatewayRequest;
import app.trade.request.ModifyOrderRequest;
import app.trade.request.NewOrderRequest;
import app.trading.StockInfo;
import orientation.OrientationHelper;
import watchlist.PortfolioManager;

import java.net.URLDecoder;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Fields such as swipe, mHandler, codes, fieldList and isVisible are not declared here, so they
 * come from QuoteIntegrate, together with helpers like compeleteRefresh, setLoadingVisibility and
 * initPullToRefresh.
 */
public class PlaceOrderFragment extends QuoteIntegrate {
    protected View rootView;
    /**
     * Static, so it outlives the instance. configChangeByThemeSavaData fills it, and the next
     * onCreate reads it after the fragment arguments and then clears it. Its values therefore
     * override the arguments and are applied only once.
     */
    private static Bundle savedArguments;
    /**
     * Read from TradeLoginManager in initTicket and sent with each new order. Modify requests read
     * the session again at send time instead of using this field.
     */
    protected String sessionId = null;
    protected String lastCode = "";
    /**
     * Per-stock data used by the ticket: lot size, spread type, currency, bid, ask and nominal.
     * updateStockInfo and setReturnData write it, the presenter receives it after each quote
     * batch, and showKeyboardFor and the validator read lot size and spread from it.
     * resetStockState clears it when the code changes.
     */
    protected StockInfo stockInfo = new StockInfo();
    protected NumberFormat priceFormat = new DecimalFormat("#,###,##0.000");
    protected NumberFormat quantityFormat = new DecimalFormat("#,###,###");
    protected Handler handler = new Handler();
    /**
     * Both this and goodTillDates are set in initTicket to the sorted date list. When the parse
     * result is null, both get a one-element array holding an empty string.
     */
    private String[] goodTillDateOptions = null;
    protected String[] goodTillDates;
    String orderStockCode = "";
    String lastOrderStatus = "0";
    /**
     * Set to "0" before each submit, and set to the cleaned transfer amount when a stock-transfer
     * prompt is confirmed.
     */
    private String lastOrderRefNo = "0";
    /**
     * Looked up in initViews. bidText and askText are found only in Ss or RT mode, so any code
     * that writes them sits behind the same mode test.
     */
    TransTextView nominalText, changeText, changePreText, openText, closeText, highText, lowText, turnoverText, volumeText, noOfText, codeNameText, bidText, askText, currencyText, remarkText, remainingQuoteCount;
    TextView posCasButton,vcmButton,posCasRefPrice,bidPriceRange,askPriceRange,curStatus,vcmTime,vcmRefPrice,bidAskRange;
    TransTextView bidDownTitle,askUpTitle;
    ImageView arrowImage,quoteRightType,vcmClose,posCasClose;
    LinearLayout layoutLl;
    LinearLayout remarkLayout;
    EditText searchCodeEdit;


    /**
     * Built in initOrderTicket. It stays null if the fragment had no context at that point.
     */
    OrderTicketPresenter ticketPresenter;
    private MyScrollView scrollView;
    TransTextView timeText;
    /**
     * Created once in initKeyboard and kept for the fragment's life. Throughout this class, a
     * showing popup is the test for whether the custom keyboard is open.
     */
    OrderKeyboard keyboard = null;
    boolean viewCreated = false;
    TradeHomeFragment quoteFragment;
    /**
     * Market code sent with every new order request.
     */
    String marketCode = "HK";
    protected int lastBidQty = 0;
    /**
     * Starts true for each stock. updateQuoteFields turns it off once a lot size is known and no
     * quantity was preset. While it is true and no price was preset, each new nominal is passed to
     * the keyboard.
     */
    boolean autoFillQuantity = true;
    /**
     * The CAS/POS values are kept in fields because streaming updates carry only the keys that
     * changed. The last status, direction, balance quantity and ranges stay in force until a new
     * value or resetStockState replaces them.
     */
    String casStatus="";
    String dposStatus = "";
    String casDirection="";
    String casBalanceQty="";
    private String casBidRange="";
    private String casAskRange="";
    private String imbalanceText = "";
    private String dposBidRange="";
    private String dposLowRange="";
    private String dposAskRange="";
    private String dposHighRange="";
    /**
     * A new dialog is built for each submit. While one is showing, onPlaceOrderClicked and
     * showOrderConfirmation refuse to open another.
     */
    private DynamicOrderConfirmationDialog confirmDialog;

    //AESS
    private RelativeLayout percentLayout; //买卖百分比外层layout
    private View bidPercentBar; //买价预留柱状
    private View askPercentBar; //卖家预留柱状
    private View bidAskBar; //买卖队列;
    MyListViewItemNoMove buyListView;
    MyListViewItemNoMove sellListView;
    MyListViewItemNoMove2 detailListView;
    private TransTextView bidPercentText; //左边的百分比
    private TransTextView askPercentText; //右边的百分比
    private BidAskAdapter2 buyAdapter, sellAdapter;
    private LastTransAdapter detailAdapter;

    /**
     * Read from configuration at the start of initViews. When true, the compact layout is used:
     * one order-book level instead of five, and eight trade rows instead of three.
     */
    private boolean useMobileSs = true;

    /**
     * Static, so the chart-or-queue choice carries over to new instances. When true, the small
     * chart container is shown and quote_right is hidden, and the orientation listener is enabled
     * while the fragment is visible.
     */
    private static boolean quoteRightVisible;
    public QuoteSmallChartFrag smallChartFragment;
    FrameLayout smallChartLy;
    private OrientationEventListener orientationListener;
    private Drawable queueIcon, graphIcon;
    View casPosLineItem,vcmLineItem;
    View quoteRight;

    /**
     * stockCode is the numeric code being traded, with 0 meaning none. sendRequest and
     * onPlaceOrderClicked do nothing while it is not positive. previousStockCode lets changeCode
     * detect a real change.
     */
    private int previousStockCode = 0;
    private int stockCode = 0;
    /**
     * presetPrice, presetQty and the condition values come from readArguments and go to the ticket
     * once, in initOrderTicket. prevClose is -1 until a close field arrives and becomes NaN when
     * that field is null.
     */
    private double presetPrice = 0.00, prevClose = -1.0;
    private int presetQty = 0;
    /**
     * Holds an API argument string. initOrderTicket falls back to LIMIT when it matches no
     * OrderType.
     */
    private String queueType = OrderType.LIMIT.getApiArgument();
    private String bidAskSide = "B";
    /**
     * Records where the ticket was opened from. 2002 makes it a modify ticket with a locked code
     * field. closeTicketPage uses 0, 2001 and 2002 to decide where to go after an order.
     */
    private int orderSource = 0;
    private String refNo = "";
    private String conditionText = "";
    private Double conditionPrice = null;

    /**
     * Set once the small chart fragment is attached. Chart requests and close-price forwarding are
     * skipped until then.
     */
    boolean chartShown = false;
    /**
     * Raw close-price string from the formatted map. getNominalText uses it to format the nominal.
     */
    String prevClosePrice;

    // 买卖队列各档价格
    private Map<Integer, OrderBookLevel> bidAskLevels = new HashMap<>();

    // detail 更新列表
    private List<TransRecord> transQueueList = new ArrayList<>();

    /**
     * Clears everything tied to the previous stock so its quotes do not appear on the new ticket.
     * changeCode calls it only when the parsed code differs.
     */
    private void resetStockState() {
        autoFillQuantity = true;
        presetPrice = 0.00;
        presetQty = 0;

        // 清理港股行情整批数据
        stockInfo.clear();

        // AESS拓展字段清理
        if (ConfigurationUtils.isHkQuoteTypeSs() || ConfigurationUtils.isHkQuoteTypeRT()) {
            // The adapters and list views exist only when initViews ran in Ss or RT mode, so this
            // block uses the same test. Clearing the shared list and map and handing them back
            // empties the rows, and passing null sets both percent bars to weight zero.
            transQueueList.clear();
            detailAdapter.setList(transQueueList);
            bidAskLevels.clear();
            buyAdapter.setBidAskMap(bidAskLevels);
            sellAdapter.setBidAskMap(bidAskLevels);
            updatePercentBar(null);
        }
        // VCM字段清理
        casStatus="";
        // With both status strings empty, the next updateQuoteFields hides the CAS/POS button and
        // panel until new status values arrive.
        dposStatus = "";
        casDirection="";
        casBalanceQty="";
        casBidRange="";
        casAskRange="";
        imbalanceText = "";
        dposBidRange="";
        dposLowRange="";
        dposAskRange="";
        dposHighRange="";

    }

    /**
     * Switches the ticket to a new code string; empty input is ignored. The code is parsed to int,
     * state is reset only on a real change, and the code field is rewritten through
     * StringUtil.formatCode with width 5. The presenter's stock data, price and quantity are
     * cleared even when the code is unchanged. No quote request is sent here; onResume follows it
     * with sendRequest.
     */
    public void changeCode(String code) {
        if (StringUtil.isEmpty(code)) {
            return;
        }
        previousStockCode = stockCode;
        stockCode = TradeUtil.parseToInt(code);

        if (previousStockCode != stockCode) {
            resetStockState();
        }

        searchCodeEdit.setText(StringUtil.formatCode(code, 5));
        // A pending saved bundle is replaced by one holding only the new code and source, so its
        // saved price, quantity and side are dropped.
        if (savedArguments != null) {
            savedArguments = new Bundle();
            savedArguments.putString("STOCK_CODE", String.valueOf(stockCode));
            savedArguments.putInt("SRC", orderSource);
        }
        // The chart is attached at most once. initViews attaches it early when the arguments
        // already carried a code.
        if (!chartShown) {
            AuxiliaryUtil.switchFragment(this, R.id.small_chart_ly, smallChartFragment);
            chartShown = true;
        }

        ticketPresenter.resetStockData();
        ticketPresenter.setPriceEditTextString(null);
        ticketPresenter.setQuantityEditTextString(null);
    }

    /**
     * Quote path used when the quote type is neither Ss nor RT. It sends two requests: a trade
     * stock request whose fields are formatted and painted, and a bid/ask request that only
     * refreshes stockInfo for the ticket.
     */
    private void requestHkStockQuotes(String code) {
        RequestApi.requestHKTradeStock(new RefreshContentLibFragment.QuoteResponseListener() {
            @Override
            public void handleQuoteData(QuoteQueue queue) {
                // Empty batches are ignored, so the views keep their last values.
                if (queue.size() <= 0) return;
                HashMap<String, Object> returnMap = new HashMap<>();
                for (QuoteStruct struct : queue.getQueue()) {
                    // Close-price fields are also forwarded to the chart through handleClose, but
                    // only after the chart has been attached.
                    if(smallChartFragment!=null && chartShown && struct.getFieldValueMap().containsKey("49"))
                        smallChartFragment.handleClose(struct.getCode(), struct.getFieldValueMap());
                    updateStockInfo(code, struct.getFieldValueMap());
                    setReturnData(struct.getFieldValueMap(), returnMap);
                    ticketPresenter.setStockInfoStruct(stockInfo);
                }
                // The map is copied so the posted runnable has its own instance. Views are updated
                // on mHandler rather than inside the callback, and nothing is posted when no field
                // produced output.
                final Map<String, Object> fDetailMap = new HashMap<>(returnMap);
                if (returnMap.size() > 0)
                    mHandler.post(() -> refreshFromQuote(fDetailMap));
            }

            @Override
            public void handleTime(String[] s) {
                // This path always shows the delay remark and hides the remaining quote count.
                // QuoteRefreshCallback instead switches on the real-time flag.
                remarkLayout.setVisibility(View.VISIBLE);
                remainingQuoteCount.setVisibility(View.GONE);
                remarkText.setText(AppUtils.getString(R.string.com_talrotia_tip_dl15));//延誤15分鐘
                timeText.setText(QuoteHelper.getAllRefreshTime(s, "HK"));
            }

            private void refreshFromQuote(final Map<String, Object> fDetailMap) {
                updateQuoteFields(fDetailMap);
            }

            @Override
            public void errorResponse() {

            }
        }, QuoteHelper.convertToCsvString(codes));

        RequestApi.requestQuoteBidAsk(new RefreshContentLibFragment.QuoteResponseListener() {
            @Override
            public void handleQuoteData(QuoteQueue queue) {
                // Bid/ask answers only update stockInfo and push it to the presenter; no view is
                // painted here.
                for (QuoteStruct struct : queue.getQueue()) {
                    updateStockInfo(code, struct.getFieldValueMap());
                    ticketPresenter.setStockInfoStruct(stockInfo);
                }
            }

            @Override
            public void handleTime(String[] s) {

            }

            @Override
            public void errorResponse() {

            }
        }, code);
    }

    /**
     * RT path. It fetches the quote and, separately, the stock name for the comma list built from
     * codes, so sendRequest adds the code before calling it.
     */
    private void requestRtQuotes() {

        // The answer goes through handleQuoteResult, which paints the fields.
        requestStockQuote(QuoteHelper.convertToCsvString(codes));
        RequestApi.requestStockName(list -> showStockName(list), QuoteHelper.convertToCsvString(codes));
    }

    /**
     * URL-decodes the comma list, splits it and sorts the parts as plain strings. For example,
     * "3,1,2" gives {"1","2","3"}, but "10" sorts before "9" because the comparison is character
     * by character. If decoding throws, the stack trace is printed and the undecoded string is
     * split instead.
     */
    private String[] parseGoodTillDates(String goodTillDates) {

        try {
            goodTillDates = URLDecoder.decode(goodTillDates, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }

        String[] gtDates = goodTillDates.split(",");
        Arrays.sort(gtDates, new Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                return a.compareTo(b);
            }
        });

        return gtDates;
    }

    /**
     * Creates the keyboard only once, then installs its callback on every call. The callback ties
     * keyboard events back to the layout and the presenter.
     */
    private void initKeyboard() {
        if (keyboard == null) {
            keyboard = new OrderKeyboard(getActivity(), false, this.quoteFragment);
        }

        keyboard.setMyKeyboardCallBack(new OrderKeyboard.KeyboardCallback() {

            @Override
            public void onKeyboardClosed() {
                // Closing the keyboard by its own control removes the upward shift applied in
                // showKeyboardFor.
                if (keyboard != null && layoutLl != null) {
                    layoutLl.setPadding(0, 0, 0, 0);
                }
                // Pull-to-refresh and the condition spinner were blocked by showKeyboardFor. Both
                // are released here the same way closeKeyBoard releases them.
                if (swipe != null) {
                    swipe.setPullable(true);
                }
                if (ticketPresenter != null) {
                    ticketPresenter.setPriceConditionSpinnerBlockClick(false);
                }
            }

            @Override
            public void calTotalMoNey() {
                // Each keyboard edit recomputes the ticket's total amount through the presenter.
                ticketPresenter.updateTotalAmount();
            }

            @Override
            public void onNextItemClicked(int id) {
                // The keyboard's next key moves focus to the following ticket row. The id argument
                // is not used.
                ticketPresenter.focusOnNextRow();
            }
        });
    }

    /**
     * Builds the OrderTicketPresenter from the values readArguments stored, and returns early
     * without a context. OrderRequestParams gets the order type (LIMIT when unknown), the side,
     * market "HK", a modify flag that is true for source 2002, and refNo. TicketData gets the
     * preset price, quantity, condition text and condition price, with every other slot null.
     */
    private void initOrderTicket() {
        if (getContext() == null) {
            return;
        }

        OrderType commonType = OrderType.fromApiArgument(queueType);
        if (commonType == null) {
            commonType = OrderType.LIMIT;
        }
        OrderRequestParams params = new OrderRequestParams(commonType, bidAskSide,
                "HK", orderSource == 2002, refNo);

        TicketData ticketData = new TicketData(presetPrice, presetQty, conditionText,
                conditionPrice, null, null, null,
                null, null, null, null, null);

        // The anonymous host lets the presenter drive the custom keyboard: hide it, feed it a
        // nominal, get a touch listener that opens it for a keyboard id, or show it for a field.
        // The final lambda sends the presenter's submit to onPlaceOrderClicked.
        ticketPresenter = new OrderTicketPresenter(getContext(), (DynamicOrderTicketView) rootView.findViewById(R.id.trade_order_ticket_view), new OrderKeyboard.CustomKeyboardHost() {
            @Override
            public void hideCustomKeyboard() {
                if (keyboard != null) {
                    closeKeyBoard();
                }
            }

            @Override
            public void setCustomKeyboardNominal(double nominal) {
                if (keyboard != null) {
                    keyboard.setNominal(nominal);
                }
            }

            @Override
            public View.OnTouchListener getEditShowCustomKeyboardOnTouchListener(int keyboardId) {
                // Each input row gets its own listener carrying its keyboard id. The listener
                // suppresses the system keyboard and opens the custom one.
                return new TouchKeyboardListener(keyboardId);
            }

            @Override
            public void showCustomKeyboard(EditText focusEt, int keyboardId) {
                showKeyboardFor(focusEt, keyboardId);
            }
        }, (orderRequestParams, map) -> {
            onPlaceOrderClicked(orderRequestParams, map);
        }, params, ticketData);
    }

    /**
     * Looks up and wires the quote panel. The order-book lists, percent bars and trade list are
     * built only in Ss or RT mode; in other modes quote_right is hidden and only the chart
     * container shows. The chart fragment is created on every call but attached only when a code
     * is already known.
     */
    private void initViews() {
        useMobileSs = ConfigurationUtils.isHkQuoteTypeMobileSs();
        searchCodeEdit = (EditText) rootView.findViewById(R.id.serch_code);
        // TYPE_NULL stops the system keyboard, so this field only displays the code and acts as a
        // tap target for search.
        searchCodeEdit.setInputType(InputType.TYPE_NULL);
        AuxiliaryUtil.setTextSize(searchCodeEdit, 16.0f);
        if (stockCode > 0) {
            searchCodeEdit.setText(StringUtil.formatCode(stockCode + "", 5));
        }

        // A modify ticket keeps its stock, so the code field gets the disabled look and no search
        // listener.
        if (orderSource == 2002) {
            Drawable bg = AuxiliaryUtil.getDrawable(R.drawable.com_talrotia_trade_disable_edittext);
            AuxiliaryUtil.setBackgroundDrawable(searchCodeEdit, bg);
            searchCodeEdit.setTextColor(AuxiliaryUtil.getColor(R.color.com_talrotia_black));
        } else {
            searchCodeEdit.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent e) {
                    // Search opens on ACTION_DOWN. Returning false lets the EditText still process
                    // the touch.
                    if (e.getAction() == MotionEvent.ACTION_DOWN) {
                        new SearchLauncher.SearchLauncherBuilder(getActivity())
                                .isTrade(true).setType(0).isFromQuoteOrRefresh(true).setTitleText(AuxiliaryUtil.getString(R.string.com_talrotia_trade_place_order))
                                .build(getParentFragment());
                    }
                    return false;
                }
            });
        }
        codeNameText = (TransTextView) rootView.findViewById(R.id.code_name);
        remarkLayout = (LinearLayout) rootView.findViewById(R.id.remark);
        // Ss mode hides the remark row. Other modes show it from handleTime.
        if(ConfigurationUtils.isHkQuoteTypeSs()){
            remarkLayout.setVisibility(View.GONE);
        }
        remarkText = (TransTextView) remarkLayout.findViewById(R.id.remark_text);
        remainingQuoteCount = (TransTextView) remarkLayout.findViewById(R.id.remaining_quote_count);

        timeText = (TransTextView) rootView.findViewById(com.talrotia.centaline.android.R.id.time);
        currencyText = (TransTextView) rootView.findViewById(R.id.currency);

        nominalText = (TransTextView) rootView.findViewById(R.id.nominal);
        arrowImage = (ImageView) rootView.findViewById(R.id.arrow);
        changeText = (TransTextView) rootView.findViewById(R.id.change);
        changePreText = (TransTextView) rootView.findViewById(R.id.changepre);
        highText = (TransTextView) rootView.findViewById(R.id.high);
        lowText = (TransTextView) rootView.findViewById(R.id.low);
        openText = (TransTextView) rootView.findViewById(R.id.open);
        closeText = (TransTextView) rootView.findViewById(R.id.close);
        volumeText = (TransTextView) rootView.findViewById(R.id.volume);
        turnoverText = (TransTextView) rootView.findViewById(R.id.turnover);
        noOfText = (TransTextView) rootView.findViewById(R.id.no_of);

        // Tapping the nominal copies it into the price row.
        nominalText.setOnClickListener(v -> fillLastNominal(v));

        quoteRight = rootView.findViewById(R.id.quote_right);
        smallChartLy = (FrameLayout) rootView.findViewById(R.id.small_chart_ly);

        posCasRefPrice=(TextView) rootView.findViewById(R.id.pos_cas_refprice);
        bidPriceRange=(TextView) rootView.findViewById(R.id.bid_price_range);
        askPriceRange=(TextView) rootView.findViewById(R.id.ask_price_range);
        curStatus=(TextView) rootView.findViewById(R.id.cur_status);
        vcmButton=(TextView) rootView.findViewById(R.id.vcm_btn);
        posCasButton=(TextView) rootView.findViewById(R.id.pos_cas_btn);
        bidDownTitle=(TransTextView) rootView.findViewById(R.id.bid_down_title);
        askUpTitle=(TransTextView) rootView.findViewById(R.id.ask_up_title);
        casPosLineItem=(View) rootView.findViewById(R.id.cas_pos_line_item_ll);
        posCasClose=(ImageView) rootView.findViewById(R.id.pos_cas_close);

        vcmClose=(ImageView) rootView.findViewById(R.id.vcm_close);
        vcmTime=(TextView) rootView.findViewById(R.id.vcm_time);
        vcmRefPrice=(TextView) rootView.findViewById(R.id.vcm_ref_price);
        bidAskRange=(TextView) rootView.findViewById(R.id.bid_ask_range);
        vcmLineItem=(View) rootView.findViewById(R.id.vcm_line_item_ll);

        // The VCM and CAS/POS rows and their buttons start hidden; updateQuoteFields shows them
        // when status fields arrive. The buttons below toggle the detail rows, and the close icons
        // hide them. isAdded ignores clicks once the fragment is detached.
        casPosLineItem.setVisibility(View.GONE);
        vcmLineItem.setVisibility(View.GONE);
        vcmButton.setVisibility(View.GONE);
        posCasButton.setVisibility(View.GONE);

        vcmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(vcmLineItem!=null && isAdded())
                vcmLineItem.setVisibility(vcmLineItem.getVisibility()==View.VISIBLE?View.GONE:View.VISIBLE);
            }
        });
        vcmClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(vcmLineItem!=null && isAdded())
                vcmLineItem.setVisibility(View.GONE);
            }
        });
        posCasButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (casPosLineItem!=null && isAdded())
                casPosLineItem.setVisibility(casPosLineItem.getVisibility()==View.VISIBLE?View.GONE:View.VISIBLE);
            }
        });
        posCasClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(casPosLineItem!=null && isAdded())
                casPosLineItem.setVisibility(View.GONE);
            }
        });

        // The two theme drawables are read by index in the order of the attribute array: 0 for the
        // queue icon and 1 for the graph icon. The TypedArray is recycled once both are read.
        TypedArray ta = AppUtils.mainActivity.obtainStyledAttributes(new int[]{R.attr.com_talrotia_icon_trade_queue
                , R.attr.com_talrotia_icon_trade_graph});
        int ind = 0;
        queueIcon = ta.getDrawable(ind++); //摸拟比价
        graphIcon = ta.getDrawable(ind++); //小圖表
        ta.recycle();
        if (ConfigurationUtils.isHkQuoteTypeSs() || ConfigurationUtils.isHkQuoteTypeRT()) {
            quoteRightType = (ImageView) rootView.findViewById(R.id.quote_right_type);
            // The toggle shows the graph icon while the queue panel is visible, and the queue icon
            // while the chart is visible.
            quoteRightType.setImageDrawable(!quoteRightVisible ? graphIcon : queueIcon);
            quoteRightType.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Flipping the static flag swaps which container is visible. The orientation
                    // listener runs only while the chart is shown and the fragment is visible.
                    quoteRightVisible = !quoteRightVisible;
                    if (quoteRightVisible) {
                        quoteRight.setVisibility(View.GONE);
                        smallChartLy.setVisibility(View.VISIBLE);
                        if(isVisible && orientationListener!=null) orientationListener.enable();
                    } else {
                        quoteRight.setVisibility(View.VISIBLE);
                        smallChartLy.setVisibility(View.GONE);
                        if(isVisible && orientationListener!=null) orientationListener.disable();
                    }
                    quoteRightType.setImageDrawable(!quoteRightVisible ? graphIcon : queueIcon);
                }
            });
            quoteRightType.setVisibility(View.VISIBLE);
            if (quoteRightVisible) {
                quoteRight.setVisibility(View.GONE);
                smallChartLy.setVisibility(View.VISIBLE);
            } else {
                quoteRight.setVisibility(View.VISIBLE);
                smallChartLy.setVisibility(View.GONE);
            }
            AuxiliaryUtil.reSizeView(quoteRightType,24,24);

            bidText = (TransTextView) rootView.findViewById(R.id.bid);
            askText = (TransTextView) rootView.findViewById(R.id.ask);
            bidText.setOnClickListener(v -> fillBidPrice(v));
            askText.setOnClickListener(v -> fillAskPrice(v));

            percentLayout = ((RelativeLayout) rootView.findViewById(R.id.ln_percent));
            askPercentBar = (View) rootView.findViewById(R.id.ask_percent_bar);
            bidPercentBar = (View) rootView.findViewById(R.id.bid_percent_bar);
            bidPercentText = (TransTextView) rootView.findViewById(R.id.bid_percent_txt);
            askPercentText = (TransTextView) rootView.findViewById(R.id.ask_percent_txt);

            //AESS
            buyListView = (MyListViewItemNoMove) rootView.findViewById(R.id.buy_listview);
            sellListView = (MyListViewItemNoMove) rootView.findViewById(R.id.sell_listview);
            bidAskBar = rootView.findViewById(R.id.bidask_bar);
            detailListView = (MyListViewItemNoMove2) rootView.findViewById(R.id.detail_listview);

            // The weights split the height between the order-book bar and the trade list: 1 to 7
            // in compact mode and 5 to 3 otherwise. This matches the one or five levels given to
            // the adapters.
            LinearLayout.LayoutParams param1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, useMobileSs ? 1 : 5);
            bidAskBar.setLayoutParams(param1);

            LinearLayout.LayoutParams param2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, useMobileSs ? 7 : 3);
            detailListView.setLayoutParams(param2);
            buyAdapter = new BidAskAdapter2(true, useMobileSs ? 1 : 5, buyListView, 11);


            // Tapping an order-book row copies its price into the ticket.
            buyAdapter.setOnItemClick(buyPrice -> fillBuyPrice(buyPrice));
            buyAdapter.setAShare(false);
            buyListView.setAdapter(buyAdapter);

            // 賣出隊列
            sellAdapter = new BidAskAdapter2(false, useMobileSs ? 1 : 5, sellListView, 11);
            sellAdapter.setOnItemClick(sellPrice -> fillSellPrice(sellPrice));
            sellAdapter.setAShare(false);
            sellListView.setAdapter(sellAdapter);

            //明细队列(LastTrans)
            int textSize = (int) (14 * AppUtils.getResize() * AppUtils.density);
            // The text size is in pixels: 14 scaled by the resize factor and the density. For
            // example, resize 1.0 at density 2.0 gives 28.
            LayoutInflater inflater = LayoutInflater.from(AppUtils.mainActivity);
            detailAdapter = new LastTransAdapter(inflater, textSize, false, 11);
            detailAdapter.setmListView(detailListView);
            detailAdapter.setDefaultNum(!useMobileSs ? 3 : 8);
            detailListView.setAdapter(detailAdapter);
            // initTicket has already passed swipe through initPullToRefresh, because onCreateView
            // calls it before this method.
            detailListView.setSwipe(swipe);
        }else{
            quoteRight.setVisibility(View.GONE);
            smallChartLy.setVisibility(View.VISIBLE);
        }

        View myLy = rootView.findViewById(R.id.my_ly);
        // The height is read after layout by posting a runnable. Pixels are divided by density and
        // the resize factor, so 600 px at density 2 and resize 1 gives 300. The runnable runs
        // after smallChartFragment is assigned below, so the null check normally passes.
        myLy.post(new Runnable() {
            @Override
            public void run() {
                int height = (int) (myLy.getHeight() / AuxiliaryUtil.getDensity() / AuxiliaryUtil.getResize());
                if (smallChartFragment != null) {
                    smallChartFragment.updateChartHeight(height);
                }
            }
        });
        // The arguments mark the chart as a stock chart opened from trade, and its own
        // pull-to-refresh is turned off.
        smallChartFragment = new QuoteSmallChartFrag();
        Bundle args = new Bundle();
        args.putString("type", "stock");
        args.putBoolean("isFromTrade", true);
        smallChartFragment.setArguments(args);
        smallChartFragment.setNeedPullToRefresh(false, null);
        if (stockCode > 0) {
            AuxiliaryUtil.switchFragment(this, R.id.small_chart_ly, smallChartFragment);
            chartShown = true;
        }
    }

    /**
     * Dismisses the confirmation dialog and leaves the ticket according to orderSource. Source 0
     * switches the trade home menu to index 2 and resets the portfolio title. Source 2002 finishes
     * the activity. Source 2001 does the same menu switch on the trade detail screen's today-order
     * tab. Other values only dismiss the dialog.
     */
    private void closeTicketPage() {
        confirmDialog.dismiss();

        switch (orderSource) {
            case 0:
                if (AppUtils.mainFragment instanceof TradeHomeFragment) {
                    AppUtils.mainFragment.changeMenu(2);
                    ((TradeHomeFragment) AppUtils.mainFragment).portfolioFragment.setTitleBG(0, true);
                }
                break;
            case 2002:
                // 关闭当前Activity回退
                if (getActivity() != null) {
                    getActivity().finish();
                }
                break;
            case 2001:
                if (AppUtils.mainFragment instanceof TradeDetailFragment) {
                    AppUtils.mainFragment.changeMenu(2);
                    ((TradeDetailFragment) AppUtils.mainFragment).todayOrderFragment.setTitleBG(0, true);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Each item is split on '|', and only two-part items set the name, so the last matching item
     * wins. For example, "5|ABC" shows "ABC", while a bare "5" is skipped.
     */
    private void showStockName(List<String> names) {
        for (String item : names) {
            String[] parts = item.split("\\|");
            if (parts.length == 2) {
                codeNameText.setText(parts[1]);
            }
        }
    }

    /**
     * Checks run before confirmation: a positive code, non-empty code text, then closing the
     * keyboard. The ticket is then validated against the lot size, and no second dialog opens
     * while one is showing.
     */
    private void onPlaceOrderClicked(OrderRequestParams orderRequestParams, TicketData ticketData) {
        if (stockCode <= 0) {
            return;
        }

        String code = searchCodeEdit.getText().toString();
        if (TextUtils.isEmpty(code)) {
            return;
        }
        closeKeyBoard();

        if (!OrderTicketValidator.checkIfInputIsValid(orderRequestParams, ticketData, stockInfo.getLotSize())) {
            return;
        }

        if (confirmDialog != null && confirmDialog.isShowing()) {
            return;
        }

        showOrderConfirmation(orderRequestParams, ticketData, code, null);
    }

    /**
     * All the fill methods follow one pattern. A displayed price is copied into the price row, and
     * if the quantity row is empty the presenter fills it with the lot size. Empty text is
     * ignored.
     */
    private void fillLastNominal(View view) {
        if (!TextUtils.isEmpty(nominalText.getText())) {
            ticketPresenter.setPriceEditTextString(nominalText.getText());
            ticketPresenter.setQuantityToLotSizeIfEmpty();
        }
    }

    /**
     * Same as fillLastNominal, but from the best bid text, which exists only in Ss or RT mode.
     */
    private void fillBidPrice(View view) {
        if (!TextUtils.isEmpty(bidText.getText())) {
            ticketPresenter.setPriceEditTextString(bidText.getText());
            ticketPresenter.setQuantityToLotSizeIfEmpty();
        }
    }

    private void fillAskPrice(View view) {
        if (!TextUtils.isEmpty(askText.getText())) {
            ticketPresenter.setPriceEditTextString(askText.getText());
            ticketPresenter.setQuantityToLotSizeIfEmpty();
        }
    }

    /**
     * Order-book taps pass the row price as a string; null or empty values are ignored.
     */
    private void fillBuyPrice(String buyPrice) {
        if (!StringUtil.isEmpty(buyPrice)) {
            ticketPresenter.setPriceEditTextString(buyPrice);
            ticketPresenter.setQuantityToLotSizeIfEmpty();
        }
    }

    private void fillSellPrice(String sellPrice) {
        if (!StringUtil.isEmpty(sellPrice)) {
            ticketPresenter.setPriceEditTextString(sellPrice);
            ticketPresenter.setQuantityToLotSizeIfEmpty();
        }
    }

    /**
     * Handles the RT quote answer. If the quota count changes from "1" to "0", TradeAlertDialog is
     * shown. The RT flag is set from the previous count rather than the new one, and the debug
     * option forces the stored count to "222222". The map is merged into the shared RT data, and
     * the list goes to RequestCommand with a QuoteRefreshCallback that paints the fields.
     */
    private void handleQuoteResult(String code, List list) {
        HashMap<String, Object> returnMap = AppUtils.formatQuoteAPI(list);
        if (returnMap.containsKey("quotecount")) {
            String userCount = (String) returnMap.get("quotecount");
            String previousUserCount = AppUtils.userCount;
            if ("1".equals(previousUserCount) && "0".equals(userCount)) {
                TradeAlertDialog alert = new TradeAlertDialog(getContext());
                alert.show();
            }
            QuoteHelper.getRtData().setIsRT(!"0".equals(previousUserCount));
            AppUtils.userCount = userCount;
            if (DebugFlags.quotePackageOption.isEnabled()) {
                AppUtils.userCount = "222222";
            }
        }
        QuoteHelper.getRtData().getMap().putAll(returnMap);
        RequestCommand.handleQuoteResult(false, list, new QuoteRefreshCallback(this, code, returnMap));
    }

    /**
     * Opens a one-button message dialog after dismissing the progress dialog. A null listener
     * leaves no confirm listener set.
     */
    private static void showTradeMessage(String title, String msg, final TradeMsgDialog.ConfirmListener listener) {
        TradeMsgDialog dialog = new TradeMsgDialog(TradeMsgDialog.NOLY_CONFIRM_BTN);
        dialog.setTitle(title);
        TradeUtil.dissmissProgressDiog();
        dialog.showMsg(msg);
        if (listener != null) {
            dialog.setConfirmListener(listener);
        }
    }

    /**
     * 通用弹窗，有“重新下单”和“查看订单状态”两个按钮
     */
    private static void showTwoButtonMessage(String title, String msg, final TradeMsgDialog.ConfirmListener confirmListener, final TradeMsgDialog.CancelListener cancelListener) {
        // Same as showTradeMessage, but with two buttons: confirm is labelled "order again" and
        // cancel "check order status".
        TradeUtil.dissmissProgressDiog();
        TradeMsgDialog dialog = new TradeMsgDialog(TradeMsgDialog.BOTH_BTN);
        dialog.setTitle(title);
        dialog.setBothBtnText(AppUtils.getString(R.string.new_order_order_again), AppUtils.getString(R.string.new_order_check_order_status));
        dialog.showMsg(msg);
        if (confirmListener != null)
            dialog.setConfirmListener(confirmListener);
        if (cancelListener != null)
            dialog.setCancelListener(cancelListener);
    }

    /**
     * Opens the custom keyboard for a field and shifts the layout so the field stays visible.
     * amount is the content height below the visible scroll window, taken before the keyboard
     * opens. After 300 ms, the padding is the popup height plus amount, minus
     * AppUtils.menuItemWidth when orderSource is 0. For example, layout 2000, scroll view 1200 and
     * scrollY 300 give amount 500, and a 600 px popup gives padding 1100 for source 2002.
     */
    private void showKeyboardFor(final EditText focusEt, final int keyboardId) {
        if (keyboard != null) {
            // Pull-to-refresh and the price condition spinner are blocked while the keyboard is
            // open. closeKeyBoard and onKeyboardClosed release both.
            if (swipe != null) {
                swipe.setPullable(false);
            }
            ticketPresenter.setPriceConditionSpinnerBlockClick(true);

            int amount = layoutLl.getHeight() - scrollView.getHeight() - scrollView.getScrollY();
            keyboard.showKeyboard(focusEt, keyboardId, stockInfo.getSpreadType(), stockInfo.getLotSize());
            // The delay lets the popup be measured before its height is read. If the popup has
            // closed by then, nothing is shifted.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Shift the layout up so the keyboard does not cover the input
                    if (keyboard != null && keyboard.popup != null && keyboard.popup.isShowing() && keyboard.popup.getContentView() != null) {
                        int wh = keyboard.popup.getContentView().getMeasuredHeight();
                        int paddingPx = (int) (orderSource == 0 ? wh + amount - (AppUtils.menuItemWidth) : wh + amount);
                        // The negative top and equal bottom padding move the content up by
                        // paddingPx without changing its total height.
                        layoutLl.setPadding(0, -1 * paddingPx, 0, paddingPx);
                    }
                }
            }, 300);
        }
    }


    /**
     * Copies known keys into fields; absent keys keep their defaults. A negative QTY becomes 0,
     * and a PRICE of zero or less becomes 0, so -1.5 leaves no preset price. STOCK_CODE is parsed
     * with TradeUtil.parseToInt.
     */
    private void readArguments(Bundle args) {
        if (args.containsKey("BID_ASK")) {
            bidAskSide = args.getString("BID_ASK");
        }

        if (args.containsKey("STOCK_CODE")) {
            stockCode = TradeUtil.parseToInt(args.getString("STOCK_CODE"));
        }

        if (args.containsKey("QTY")) {
            presetQty = Math.max(args.getInt("QTY"), 0);
        }

        if (args.containsKey("PRICE")) {
            presetPrice = (args.getDouble("PRICE") > 0 ?
                    args.getDouble("PRICE") : 0);
        }

        if (args.containsKey("QUEUE_TYPE")) {
            queueType = args.getString("QUEUE_TYPE");
        }

        if (args.containsKey("REF_NO")) {
            refNo = args.getString("REF_NO");
        }

        if (args.containsKey("SRC")) {
            orderSource = args.getInt("SRC");
        }

        if (args.containsKey("Condition")) {
            conditionText = args.getString("Condition");
        }

        if (args.containsKey("ConditionPrice")) {
            conditionPrice = args.getDouble("ConditionPrice");
        }
    }

    /**
     * Builds a form-style query with the session timestamp, the code list, the user id, the
     * company string and level 1. It sends the query to the quote API and passes the answer, with
     * the same code string, to handleQuoteResult.
     */
    private void requestStockQuote(String code) {
        String requestString = "sessionId=" + LoginSessionManager.getDl_timestamp() +
                "&code=" + code + "&userId=" + AppUtils.uidStatic +
                "&company=" + AppUtils.getString(R.string.com_talrotia_company_trade)+ "&level=1";
        RequestCommand.send4ListCommon(list -> handleQuoteResult(code, list), null, AppUtils.getUMSQuoteApi(), requestString);
    }

    /**
     * Sets the two bars' layout weights to the bid and ask fractions, so null gives both weight 0.
     * DecimalFormat "0%" multiplies by 100, so 0.6 and 0.4 show as " 60%" and "40% ". When both
     * are 0, the labels become single spaces.
     */
    private void updatePercentBar(BidAskPercent bidAskPercent) {
        float bidPer = 0f;
        float askPer = 0f;
        if (bidAskPercent != null) {
            bidPer = bidAskPercent.getBidPer().floatValue();
            askPer = bidAskPercent.getAskPer().floatValue();
        }
        LinearLayout.LayoutParams bidParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, bidPer);
        bidPercentBar.setLayoutParams(bidParams);

        LinearLayout.LayoutParams askParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, askPer);
        askPercentBar.setLayoutParams(askParams);

        if (bidPer > 0 || askPer > 0) {
            DecimalFormat df = new DecimalFormat("0%");
            String bidPercent = df.format(bidPer);
            String askPercent = df.format(askPer);
            bidPercentText.setText(" " + bidPercent);

            askPercentText.setText(askPercent + " ");
        } else {
            askPercentText.setText(" ");
            bidPercentText.setText(" ");
        }
    }

    /**
     * Paints the formatted map built by setReturnData. It first stops the refresh and loading
     * indicators, then updates only views whose keys are present, so a partial update leaves the
     * others unchanged. The order-book, percent and trade-list parts run only in Ss or RT mode,
     * where their views exist. The VCM, CAS and POS sections follow, and the last check hides the
     * CAS/POS controls when neither status is active.
     */
    final void updateQuoteFields(Map<String, Object> valueMap) {
        compeleteRefresh();
        setLoadingVisibility(false);

        // Keys 2, 3 and 4 are combined by AppUtils.processCodeName into the name shown next to the
        // code.
        if (valueMap.containsKey("2") || valueMap.containsKey("3") || valueMap.containsKey("4")) {
            String name = AppUtils.processCodeName(valueMap.get("2"), valueMap.get("3"), valueMap.get("4"));
            codeNameText.setText(name);
        }

        if (valueMap.containsKey("85")) {
            String currency = valueMap.get("85").toString();
            if (stockInfo != null) {
                stockInfo.setCurrency(currency);
            }

            currencyText.setText(currency);
        }

        // This key is read before the nominal below, so when both arrive in one map the nominal is
        // formatted against the new close price.
        if (valueMap.containsKey("49")) {
            prevClosePrice = valueMap.get("49").toString();
            closeText.setText(valueMap.get("49") == null ? "" : valueMap.get("49").toString());
        }

        if (valueMap.containsKey("34")) { // 最新報價
            String strNominal = valueMap.get("34").toString();
            // The nominal animates only when it changes from a non-empty old value, so the first
            // paint after a reset does not animate.
            String oldNominal = nominalText.getText();
            if (!"".equals(oldNominal) && !oldNominal.equals(strNominal)) {
                PortfolioManager.startAniFIFO(nominalText);
            }

            String nominal = QuoteHelper.getNominalText(strNominal, prevClosePrice);
            nominalText.setText(nominal);

            // Pass the nominal price to the keyboard when no price was preset
            if (!TextUtils.isEmpty(nominal) && this.presetPrice == 0 && this.autoFillQuantity) {
                if (keyboard != null) {
                    keyboard.setNominal(TradeUtil.parseDouble(nominalText.getText(), 0.00));
                }
            }

            // Once a lot size is known and no quantity was preset, auto-fill is turned off.
            // Because of the check above, later nominals then no longer reach the keyboard.
            if (stockInfo != null && stockInfo.getLotSize() != 0 && presetQty == 0 && autoFillQuantity) {
                autoFillQuantity = false;
            }

            if (valueMap.containsKey("40")) {
                String change = valueMap.get("40").toString();
                changeText.setText(change);

                // chgStyle holds the color at 0, the arrow drawable at 1 and the visibility at 2, as
                // the casts below read them.
                Object[] chgStyle = AppUiHelper.getCurrentColorArrowInt(AppUtils.context, change);

                nominalText.setTextColor((int)chgStyle[0]);
                changeText.setTextColor((int)chgStyle[0]);
                changePreText.setTextColor((int)chgStyle[0]);
                AppUtils.reSizeView(arrowImage, LinearLayout.LayoutParams.WRAP_CONTENT, 8);
                arrowImage.setImageDrawable((Drawable) chgStyle[1]);
                arrowImage.setVisibility((int)chgStyle[2]);
            }
        }


        if (valueMap.containsKey("41")) {
            highText.setText(valueMap.get("41").toString());
        }
        if (valueMap.containsKey("42")) {
            lowText.setText(valueMap.get("42").toString());
        }
        if (valueMap.containsKey("36")) {
            changePreText.setText(valueMap.get("36").toString());
        }

        if (valueMap.containsKey("54")) {
            openText.setText(valueMap.get("54").toString());
        }

        if (valueMap.containsKey("37")) {
            turnoverText.setText(valueMap.get("37").toString());
        }

        if (valueMap.containsKey("38")) {
            volumeText.setText(valueMap.get("38").toString());
        }

        if (valueMap.containsKey("39")) {
            noOfText.setText(valueMap.get("39").toString());
        }

        if(ConfigurationUtils.isHkQuoteTypeSs() || ConfigurationUtils.isHkQuoteTypeRT()) {
            // 買賣百分比
            if (valueMap.containsKey("87") && valueMap.get("87") != null && valueMap.get("87") instanceof BidAskPercent) {
                BidAskPercent percent = (BidAskPercent) valueMap.get("87");
                updatePercentBar(percent);
            }
            if (valueMap.containsKey("53")) {
                bidText.setText((valueMap.get("53").toString()));
            }

            if (valueMap.containsKey("52")) {
                askText.setText((valueMap.get("52").toString()));
            }

            // In Ss or RT mode this also gives prevClose, the double parsed in setReturnData, to
            // both order-book adapters.
            if (valueMap.containsKey("49")) {
                prevClosePrice = valueMap.get("49").toString();
                closeText.setText(valueMap.get("49") == null ? "" : valueMap.get("49").toString());
                if (buyAdapter != null) {
                    buyAdapter.setPrvClose(prevClose);
                }
                if (sellAdapter != null) {
                    sellAdapter.setPrvClose(prevClose);
                }
            }

            // This key carries only an empty placeholder. The adapters read the level map, which
            // setReturnData has already updated in place.
            if (valueMap.containsKey(BidAskUtils.getBidAsk())) {
                buyAdapter.setBidAskMap(bidAskLevels);
                sellAdapter.setBidAskMap(bidAskLevels);
            }

            // transQueueList was already merged in setReturnData; setList hands the same list over
            // again to refresh the trade rows.
            if (valueMap.containsKey("82S1")) {
                detailAdapter.setList(transQueueList);
            }
        }

        // VCM
        if (valueMap.containsKey("422")) {
            // The VCM button shows only when the last record in the list is an active indicator,
            // filling its time window, reference price and price band. An empty list, an inactive
            // last record or a null value hides both button and panel. If the key is absent,
            // nothing changes.
            IndicatorDay indicatorDay = (IndicatorDay) valueMap.get("422");
            if (indicatorDay != null) {
                Logger.d("test_vcm", indicatorDay.getAllRecord().size() + ", " + indicatorDay.getAllRecord());
                if (indicatorDay.getAllRecord() != null && indicatorDay.getAllRecord().size() > 0
                        && ((IndicatorRecord) indicatorDay.getAllRecord().get(indicatorDay.getAllRecord().size() - 1)).isIndicator()) {
                    vcmButton.setVisibility(View.VISIBLE);
                    IndicatorRecord record = (IndicatorRecord) indicatorDay.getAllRecord().get(indicatorDay.getAllRecord().size() - 1);
                    Logger.d("test_vcm", "cur VCM item = " + record);
                    vcmTime.setText(AppUtils.getLow_High(record.getStartTime(), record.getEndTime()));
                    vcmRefPrice.setText(record.getRefPrice());
                    bidAskRange.setText(AppUtils.getLow_HighCASPOS(record.getLowPrice(), record.getUpperPrice()));
                } else {
                    vcmButton.setVisibility(View.GONE);
                    vcmLineItem.setVisibility(View.GONE);
                }
            } else {
                vcmButton.setVisibility(View.GONE);
                vcmLineItem.setVisibility(View.GONE);
            }
        } else {
            Logger.d("test_vcm", "no 422");
        }

        // CAS
        if (valueMap.containsKey("435")) {
            // The status lives in a field, so later updates without this key keep the CAS section
            // active. A failure reading the value is only logged.
            try {
                casStatus = valueMap.get("435").toString();
            } catch (Exception e) {
                Logger.d("test_vcm", "error CAS_STATUS = " + valueMap.get("435"));
            }
        }
        // Any non-empty status counts as active CAS. The titles reset to down/up, the reference
        // price is shown, and the bid/ask ranges are shown with "--" for an empty side.
        if (!StringUtil.isEmpty(casStatus)) {
            bidDownTitle.setText(AuxiliaryUtil.getString(R.string.com_talrotia_fid_down));
            askUpTitle.setText(AuxiliaryUtil.getString(R.string.com_talrotia_fid_up));
            if (valueMap.containsKey("424") && valueMap.get("424") != null) {
                posCasRefPrice.setText(StringUtil.formatStockNominal(valueMap.get("424").toString(), 3));
            }
            if (valueMap.containsKey("426") || valueMap.containsKey("425")) {
                if (valueMap.containsKey("425")) {
                    casAskRange = StringUtil.formatStockNominal(valueMap.get("425"), 3);
                }
                if (valueMap.containsKey("426")) {
                    casBidRange = StringUtil.formatStockNominal(valueMap.get("426"), 3);
                }
                bidPriceRange.setText(TextUtils.isEmpty(casBidRange) ? "--" : casBidRange);
                askPriceRange.setText(TextUtils.isEmpty(casAskRange) ? "--" : casAskRange);
            }
            if (valueMap.containsKey("427")) {
                Logger.d("test_casvcm", "valueMap.get(F.CAS_DIRECTION) = " + valueMap.get("427"));
                casDirection = valueMap.get("427") != null ? valueMap.get("427").toString() : "";
            }
            // Direction "N", "B" or "S" picks the imbalance text and colour, and any other
            // non-empty value shows "- -" in black. An empty direction keeps the previous
            // imbalance text.
            if (!TextUtils.isEmpty(casDirection)) {
                if ("N".equals(casDirection)) {
                    imbalanceText = AppUtils.getString(R.string.com_talrotia_fid_imbal_n2);
                    curStatus.setTextColor(AuxiliaryUtil.getColor(R.color.black));
                } else if ("B".equals(casDirection)) {
                    imbalanceText = AppUtils.getString(R.string.com_talrotia_fid_imbal_b2);
                    curStatus.setTextColor(AuxiliaryUtil.getColor(R.color.com_talrotia_bid));
                } else if ("S".equals(casDirection)) {
                    imbalanceText = AppUtils.getString(R.string.com_talrotia_fid_imbal_s2);
                    curStatus.setTextColor(AuxiliaryUtil.getColor(R.color.com_talrotia_ask));
                } else {
                    imbalanceText = "- -";
                    curStatus.setTextColor(AuxiliaryUtil.getColor(R.color.black));
                }
            }
            // Status "1" shows the imbalance text with the balance quantity on a second line, and
            // hides the VCM button and panel. For example, text T and quantity Q give "T\nQ", and
            // with both empty "- -" is shown. Any other active status keeps the button but shows
            // "- -".
            if ("1".equals(casStatus)) {
                posCasButton.setVisibility(View.VISIBLE);
                vcmButton.setVisibility(View.GONE);
                vcmLineItem.setVisibility(View.GONE);
                if (valueMap.containsKey("428")) {
                    casBalanceQty = valueMap.get("428") != null ? valueMap.get("428").toString() : "";
                }
                String statusText = imbalanceText;
                if (!TextUtils.isEmpty(casBalanceQty)) {
                    Logger.d("test_casvcm", "valueMap.get(F.CAS_BALANCEQTY) = " + valueMap.get("428"));
                    statusText = imbalanceText + "\n" + casBalanceQty;
                }
                if (TextUtils.isEmpty(statusText)) {
                    statusText = "- -";
                    curStatus.setTextColor(AuxiliaryUtil.getColor(R.color.black));
                }
                curStatus.setText(statusText);
            } else {
                posCasButton.setVisibility(View.VISIBLE);
                curStatus.setText("- -");
                curStatus.setTextColor(AuxiliaryUtil.getColor(R.color.black));
            }
        }

        // POS
        if (valueMap.containsKey("525")) {
            try {
                dposStatus = valueMap.get("525").toString();
            } catch (Exception e) {
                Logger.d("test_vcm", "error D_POSStatus = " + valueMap.get("525"));
            }
        }
        // POS is active only for status "1". When both the low range and the ask range are empty,
        // single bid and high values are shown under down/up titles. Otherwise buy/sell titles and
        // pairs from AppUtils.getLow_HighCASPOS are shown: bid with low, and ask with high.
        if ("1".equals(dposStatus)) {
            bidDownTitle.setText(AuxiliaryUtil.getString(R.string.com_talrotia_fid_down));
            askUpTitle.setText(AuxiliaryUtil.getString(R.string.com_talrotia_fid_up));
            if (valueMap.containsKey("526") && valueMap.get("526") != null) {
                posCasRefPrice.setText(StringUtil.formatStockNominal(valueMap.get("526").toString(), 3));
            }
            if (valueMap.containsKey("527")) {
                dposLowRange = StringUtil.formatStockNominal(valueMap.get("527"), 3);
            }
            if (valueMap.containsKey("528")) {
                dposBidRange = StringUtil.formatStockNominal(valueMap.get("528"), 3);
            }
            if (valueMap.containsKey("529")) {
                dposHighRange = StringUtil.formatStockNominal(valueMap.get("529"), 3);
            }
            if (valueMap.containsKey("530")) {
                dposAskRange = StringUtil.formatStockNominal(valueMap.get("530"), 3);
            }
            if (TextUtils.isEmpty(dposLowRange) && TextUtils.isEmpty(dposAskRange)) {
                bidPriceRange.setText(TextUtils.isEmpty(dposBidRange) ? "--" : dposBidRange);
                askPriceRange.setText(!TextUtils.isEmpty(dposHighRange) ? dposHighRange : "--");
            } else {
                bidDownTitle.setText(AuxiliaryUtil.getString(R.string.com_talrotia_chart_summary_buy));
                askUpTitle.setText(AuxiliaryUtil.getString(R.string.com_talrotia_chart_summary_sell));
                bidPriceRange.setText(AppUtils.getLow_HighCASPOS(dposBidRange, dposLowRange));
                askPriceRange.setText(AppUtils.getLow_HighCASPOS(dposAskRange, dposHighRange));
            }
            // POS reuses the CAS direction and balance fields, so the imbalance text is built the
            // same way as above.
            if (valueMap.containsKey("427")) {
                casDirection = valueMap.get("427") != null ? valueMap.get("427").toString() : "";
            }
            if (!TextUtils.isEmpty(casDirection)) {
                if ("N".equals(casDirection)) {
                    imbalanceText = AppUtils.getString(R.string.com_talrotia_fid_imbal_n2);
                    curStatus.setTextColor(AuxiliaryUtil.getColor(R.color.black));
                } else if ("B".equals(casDirection)) {
                    imbalanceText = AppUtils.getString(R.string.com_talrotia_fid_imbal_b2);
                    curStatus.setTextColor(AuxiliaryUtil.getColor(R.color.com_talrotia_bid));
                } else if ("S".equals(casDirection)) {
                    imbalanceText = AppUtils.getString(R.string.com_talrotia_fid_imbal_s2);
                    curStatus.setTextColor(AuxiliaryUtil.getColor(R.color.com_talrotia_ask));
                } else {
                    imbalanceText = "- -";
                    curStatus.setTextColor(AuxiliaryUtil.getColor(R.color.black));
                }
            }
            if (valueMap.containsKey("428")) {
                casBalanceQty = valueMap.get("428") != null ? valueMap.get("428").toString() : "";
            }
            // Active POS always shows the CAS/POS button and hides VCM, whatever casStatus holds.
            posCasButton.setVisibility(View.VISIBLE);
            vcmButton.setVisibility(View.GONE);
            vcmLineItem.setVisibility(View.GONE);
            String statusText = imbalanceText;
            if (!TextUtils.isEmpty(casBalanceQty)) {
                statusText = imbalanceText + "\n" + casBalanceQty;
            }
            if (TextUtils.isEmpty(statusText)) {
                statusText = "- -";
                curStatus.setTextColor(AuxiliaryUtil.getColor(R.color.black));
            }
            curStatus.setText(statusText);
        }
        // The panel and button are hidden only when both statuses are inactive, which is also the
        // state right after resetStockState.
        if (StringUtil.isEmpty(casStatus) && !"1".equals(dposStatus)) {
            casPosLineItem.setVisibility(View.GONE);
            posCasButton.setVisibility(View.GONE);
        }
    }

    /**
     * Copies the fields the ticket needs into stockInfo. Lot size and spread type are parsed to
     * int, with 0 on failure. The currency gets a trailing space when non-empty. Bid and ask are
     * taken only when non-null, so a null keeps the previous price. The code string is set on
     * every call.
     */
    protected void updateStockInfo(String code, Map<String, Object> map) {
        if (this.stockInfo == null) {
            return;
        }
        this.stockInfo.setStockCode(code);
        if (map.containsKey("84")) {
            this.stockInfo.setLotSize(StringUtil.parseToInt("" + map.get("84"), 0));
        }

        if (map.containsKey("201")) {
            this.stockInfo.setSpreadType(StringUtil.parseToInt("" + map.get("201"), 0));
        }

        if (map.containsKey("85")) {
            String currencySymbol = QuoteHelper.getCurrencyFromMap(map, "85");
            String currencyStr = currencySymbol;
            if (!TextUtils.isEmpty(currencySymbol)) {
                currencyStr = currencySymbol + " ";
            }

            this.stockInfo.setCurrency(currencyStr);
        }

        if (map.containsKey("53")) {
            Double bidPrice = (Double) map.get("53");
            if (bidPrice != null) {
                this.stockInfo.setBidPrice(bidPrice);
            }
        }

        if (map.containsKey("52")) {
            Double askPrice = (Double) map.get("52");
            if (askPrice != null) {
                this.stockInfo.setAskPrice(askPrice);
            }
        }
    }

    /**
     * Turns a raw field map into display strings in returnMap and updates shared state along the
     * way: stockInfo nominal, bid and ask, prevClose, the CAS/POS range fields, casStatus, the
     * order-book level map and transQueueList. Callers reuse one returnMap across structs, so a
     * batch yields one merged map. Keys missing from recMap leave returnMap unchanged.
     */
    public void setReturnData(Map<String, Object> recMap, Map<String, Object> returnMap) {
        if (recMap.containsKey("2")
                || recMap.containsKey("3")
                || recMap.containsKey("4")) {
            if (recMap.containsKey("2")) {
                returnMap.put("2", recMap.get("2"));
            }

            if (recMap.containsKey("3")) {
                returnMap.put("3", recMap.get("3"));
            }

            if (recMap.containsKey("4")) {
                returnMap.put("4", recMap.get("4"));
            }
        }

        if (recMap.containsKey("84")) {
            returnMap.put("84", recMap.get("84"));
        }

        if (recMap.containsKey("85")) {
            returnMap.put("85", QuoteHelper.getCurrencyFromMap(recMap, "85"));
        }

        // The nominal is formatted and stored only when it is a Double; values of any other type
        // are dropped.
        if (recMap.containsKey("34")) {
            Object val = recMap.get("34");
            if (val instanceof Double) {
                returnMap.put("34", StringUtil.formatStockNominal(val, 3));
                stockInfo.setNominalPrice((Double) val);
            }
        }
        if (recMap.containsKey("40")) {
            returnMap.put("40", StringUtil.formateChg(recMap.get("40"), 3, true));
        }

        if (recMap.containsKey("36")) {
            returnMap.put("36", StringUtil.formatChgPer(recMap.get("36"), 2, true));
        }

        if (recMap.containsKey("41")) {
            returnMap.put("41", StringUtil.formatStockNominal(recMap.get("41"), 3));
        }
        if (recMap.containsKey("42")) {
            returnMap.put("42", StringUtil.formatStockNominal(recMap.get("42"), 3));
        }

        if (recMap.containsKey("54")) {
            returnMap.put("54", StringUtil.formatStockNominal(recMap.get("54"), 3));
        }

        if (recMap.containsKey("49")) {
            // A null close becomes NaN. The same double goes to the trade-list adapter here and to
            // the order-book adapters in updateQuoteFields.
            prevClose = (recMap.get("49") == null) ? Double.NaN : StringUtil.parseDouble(recMap.get("49").toString());
            returnMap.put("49", StringUtil.formatStockNominal(recMap.get("49"), 3));

            if (detailAdapter != null) {
                detailAdapter.setPrvClose(prevClose);
            }
        }

        if (recMap.containsKey("37")) {
            // These two values are cast to Long and shortened by formatToKBM to two decimals. Null
            // becomes an empty string.
            returnMap.put("37", recMap.get("37") == null ? "" : StringUtil.formatToKBM((Long) recMap.get("37"), 2));
        }

        if (recMap.containsKey("38")) {
            returnMap.put("38", recMap.get("38") == null ? "" : StringUtil.formatToKBM((Long) recMap.get("38"), 2));
        }

        if (recMap.containsKey("39")) {
            returnMap.put("39", recMap.get("39") == null ? "" : recMap.get("39").toString());
        }

        if (recMap.containsKey("286")) {
            returnMap.put("286", recMap.get("286") == null ? "" : recMap.get("286").toString());
        }

        if(recMap.containsKey("422")){
            returnMap.put("422",recMap.get("422"));
        }
        // CAS/POS
        if(recMap.containsKey("424")){
            returnMap.put("424",recMap.get("424")==null?"":StringUtil.formatRoundNumber(recMap.get("424"),3));
        }

        // The range strings are also kept in fields, so updateQuoteFields can show a side that did
        // not arrive in the current update.
        if(recMap.containsKey("426")){
            casBidRange=recMap.get("426")==null?"":StringUtil.formatRoundNumber(recMap.get("426"),3);
            returnMap.put("426",casBidRange);
        }

        if(recMap.containsKey("425")){
            casAskRange=recMap.get("425")==null?"":StringUtil.formatRoundNumber(recMap.get("425"),3);
            returnMap.put("425",casAskRange);
        }
        if(recMap.containsKey("427")){
            returnMap.put("427",recMap.get("427"));
        }

        if(recMap.containsKey("435")){
            // The assignment inside put updates both casStatus and the map in one step.
            returnMap.put("435",casStatus=QuoteHelper.getStringFromMap(recMap,"435"));

        }

        if(recMap.containsKey("428")){
            try {
                // A null balance quantity is treated as -1, and any negative value shows as empty;
                // other values go through formatToKBM. A value that does not parse as a double
                // throws, is caught, and leaves the key out of returnMap.
                returnMap.put("428", (recMap.get("428") == null ? -1.0 : Double.valueOf(recMap.get("428").toString())) < 0 ?
                        "" :StringUtil.formatToKBM(String.valueOf(recMap.get("428")),2));
            }catch (Exception e){

            }
        }
        // POS/DPOS
        if(recMap.containsKey("525")) {
            returnMap.put("525", recMap.get("525"));
        }
        if(recMap.containsKey("526")) {
            returnMap.put("526", recMap.get("526")==null?"":StringUtil.formatRoundNumber(recMap.get("526"),3));
        }
        // The DPOS range strings are also kept in fields, for the same reason as the CAS ranges.
        if(recMap.containsKey("527")) {
            dposLowRange=recMap.get("527")==null?"":StringUtil.formatRoundNumber(recMap.get("527"),3);
            returnMap.put("527",dposLowRange);
        }
        if(recMap.containsKey("528")) {
            dposBidRange=recMap.get("528")==null?"":StringUtil.formatRoundNumber(recMap.get("528"),3);
            returnMap.put("528",dposBidRange);
        }
        if(recMap.containsKey("529")) {
            dposHighRange=recMap.get("529")==null?"":StringUtil.formatRoundNumber(recMap.get("529"),3);
            returnMap.put("529",dposHighRange);
        }
        if(recMap.containsKey("530")) {
            dposAskRange=recMap.get("530")==null?"":StringUtil.formatRoundNumber(recMap.get("530"),3);
            returnMap.put("530",dposAskRange);
        }

        // AESS 百分比买卖
        if (ConfigurationUtils.isHkQuoteTypeSs() || ConfigurationUtils.isHkQuoteTypeRT()) {
            // 買賣百分比
            if (recMap.containsKey("87") && recMap.get("87") != null && recMap.get("87") instanceof BidAskPercent) {
                BidAskPercent percent = (BidAskPercent) recMap.get("87");
                returnMap.put("87", percent);
            }
            // The spread type goes to both adapters, with null becoming "0".
            if (recMap.containsKey("201")) {
                String spreadType;
                if (recMap.get("201") == null) {
                    spreadType = "0";
                } else {
                    spreadType = (String) recMap.get("201");
                }
                buyAdapter.setStockSpreadType(spreadType);
                sellAdapter.setStockSpreadType(spreadType);
            }
            if (recMap.containsKey("82S1")) {
                if (recMap.get("82S1") != null && recMap.get("82S1") instanceof TransactionQueue) {
                    // 有數據進來
                    TransactionQueue tranQueue = (TransactionQueue) recMap.get("82S1");
                    if (tranQueue != null && tranQueue.getTransQueueStruct() != null) {
                        Vector<TransRecord> vect = tranQueue.getTransQueueStruct();
                        if (vect != null && vect.size() > 0) {
                            TransRecord last = null;
                            if (transQueueList != null && transQueueList.size() > 0) {
                                last = transQueueList.get(transQueueList.size() - 1);
                            }
                            // Merges a new trade batch onto the list by trade number. Suppose the
                            // list ends at 105 and the batch holds 103 to 108: walking back from
                            // 108 collects 108, 107 and 106, stops at 105, and appends them as
                            // 106, 107, 108. A batch whose first number is above 105, such as 110,
                            // is appended whole. An empty list takes the whole batch. After a
                            // merge onto existing data, the last element is marked with
                            // setLasted(true).
                            if (last != null) {
                                // detail 有數據 查看交易編號
                                if (StringUtil.parseToInt(last.getTransNo()) >= StringUtil.parseToInt(vect.get(0).getTransNo())) {
                                    // 檢查是否有更新的數據
                                    List<TransRecord> newList = new ArrayList<>();
                                    for (int i = vect.size() - 1; i >= 0; i--) {
                                        if (StringUtil.parseToInt(vect.get(i).getTransNo()) > StringUtil.parseToInt(last.getTransNo())) {
                                            newList.add(vect.get(i));
                                        } else {
                                            break;
                                        }
                                    }
                                    for (int i = newList.size() - 1; i >= 0; i--) {
                                        transQueueList.add(newList.get(i));
                                    }
                                } else {
                                    transQueueList.addAll(vect);
                                }
                                if (transQueueList != null && transQueueList.size() > 0) {
                                    transQueueList.get(transQueueList.size() - 1).setLasted(true);
                                }
                            } else {
                                transQueueList.addAll(vect);
                            }
                        }
                    }
                }

                // The map holds the shared list itself, so updateQuoteFields hands the same object
                // to the adapter.
                returnMap.put("82S1", transQueueList);
            }

            // The formatted string is for display. The raw value, or -1 when null, goes to the
            // adapter as its original price and into stockInfo.
            if (recMap.containsKey("53")) {
                returnMap.put("53", StringUtil.formatStockNominal(recMap.get("53"), 3));
                Double bidPrice = (Double) recMap.get("53");
                double bid = bidPrice == null ? -1.00 : bidPrice;
                buyAdapter.setOriginalPrice(bid);
                stockInfo.setBidPrice(bid);
            }

            if (recMap.containsKey("52")) {
                returnMap.put("52", StringUtil.formatStockNominal(recMap.get("52"), 3));
                Double askPrice = (Double) recMap.get("52");
                double ask = askPrice == null ? -1.00 : askPrice;
                sellAdapter.setOriginalPrice(ask);
                stockInfo.setAskPrice(ask);
            }

            // Levels 0 to 4 present in the SpreadMap are merged into the shared level map.
            if (recMap.containsKey(BidAskUtils.getBidAsk()) && recMap.get(BidAskUtils.getBidAsk()) != null && recMap.get(BidAskUtils.getBidAsk()) instanceof SpreadMap) {
                SpreadMap spread = (SpreadMap) recMap.get(BidAskUtils.getBidAsk());
                for (int i = 0; i < 5; i++) {
                    if (spread.containKey(i)) {
                        updateBidAskLevel(i, spread.getStruct(i), bidAskLevels);
                    }
                }
                // map只是暂时没有什么需要塞进给returnMap｜而adapter直接取bidAskLevels這個map
                returnMap.put(BidAskUtils.getBidAsk(), "");
            }

            if (recMap.containsKey("84")) {
                returnMap.put("84", recMap.get("84"));
            }

            if (recMap.containsKey("1")) {
                returnMap.put("1", recMap.get("1"));
            }
        }
    }

    /**
     * Merges one order-book level into the shared map. An existing level is updated field by field
     * with non-null values only, so a partial update keeps the rest. An unknown level is stored as
     * given, or as an empty OrderBookLevel when null. Levels change in place, so the adapters,
     * which hold the same map, see the change.
     */
    private void updateBidAskLevel(int levelKey, OrderBookLevel newLevel, Map<Integer, OrderBookLevel> bidAskLevels) {
        OrderBookLevel oldLevel = bidAskLevels.get(levelKey);
        if (oldLevel != null) {
            if (newLevel.getAskNumber() != null) {
                oldLevel.setAskNumber(newLevel.getAskNumber());
            }
            if (newLevel.getBidNumber() != null) {
                oldLevel.setBidNumber(newLevel.getBidNumber());
            }
            if (newLevel.getAskPrice() != null) {
                oldLevel.setAskPrice(newLevel.getAskPrice());
            }
            if (newLevel.getBidPrice() != null) {
                oldLevel.setBidPrice(newLevel.getBidPrice());
            }
            if (newLevel.getAskVolume() != null) {
                oldLevel.setAskVolume(newLevel.getAskVolume());
            }
            if (newLevel.getBidVolume() != null) {
                oldLevel.setBidVolume(newLevel.getBidVolume());
            }
        } else {
            bidAskLevels.put(levelKey, newLevel == null ? new OrderBookLevel() : newLevel);
        }
    }

    /**
     * With no positive code, only the refresh indicators are stopped. Otherwise removeRequest
     * empties codes before the current code is added, so codes holds one entry. Ss mode subscribes
     * through requestTradeQuote, skipped when isCEAS is true. RT mode uses requestRtQuotes, and
     * other modes use requestHkStockQuotes. Chart data is requested only once the chart is
     * attached.
     */
    @Override
    public void sendRequest(boolean isCEAS) {
        if (stockCode <= 0) {
            compeleteRefresh();
            setLoadingVisibility(false);
            return;
        }
        String code = stockCode + "";
        removeRequest();
        codes.add(code);
        if(ConfigurationUtils.isHkQuoteTypeSs()) {
            if (!isCEAS) {
                UsIndustryRequests.requestTradeQuote(codes);
            }
        }else if(ConfigurationUtils.isHkQuoteTypeRT()) {
            requestRtQuotes();
        }else{
            requestHkStockQuotes(code);
        }
        if (smallChartFragment != null && chartShown) {
            smallChartFragment.requestChartData(stockCode + "", ChartCommand.ReqTypeOfChart.Stock);
        }
    }

    /**
     * Back closes the custom keyboard first and consumes the press; otherwise the base class
     * decides.
     */
    @Override
    public boolean onBackPressed() {
        if (keyboard != null && keyboard.popup != null && keyboard.popup.isShowing()) {
            closeKeyBoard();
            return true;
        } else {
            return super.onBackPressed();
        }
    }

    /**
     * The fragment arguments are read first and the static bundle second, so saved values
     * override. The notification bundle is cleared once arguments exist, and the static bundle is
     * cleared after use.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            readArguments(args);
            AppUiHelper.lastNotificationBundle = null;
        }
        if (savedArguments != null) {
            readArguments(savedArguments);
            savedArguments = null;
        }
    }

    /**
     * Builds the screen in a fixed order. The presenter is created first so the keyboard callbacks
     * and views can reach it. initTicket runs before initViews so swipe is prepared before the
     * trade list receives it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.com_talrotia_trade_placeorder_hk, null);
        layoutLl = (LinearLayout) rootView.findViewById(R.id.layout_ll);

        initOrderTicket();

        initTicket();
        initKeyboard();
        initViews();
        viewCreated = true;
        return rootView;
    }

    /**
     * The keyboard popup and the confirmation dialog are dismissed so they do not outlive the
     * view.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (keyboard != null && keyboard.popup != null && keyboard.popup.isShowing()) {
            keyboard.popup.dismiss();
        }
        if (confirmDialog != null && confirmDialog.isShowing()) {
            confirmDialog.dismiss();
        }
    }

    /**
     * The listener is disabled only when the fragment was visible; onResume enables it again when
     * the chart is shown.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (isVisible) {
            if (orientationListener != null) orientationListener.disable();
        }
    }

    /**
     * The orientation listener is created lazily and enabled only when the fragment is visible and
     * the chart is shown. If a push targets this screen and its code parses as an int, the ticket
     * switches to that code and sends a request with isCEAS true. An unparsable code leaves -1,
     * and nothing changes. The push flags are cleared either way, so the push is handled once.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (orientationListener == null) {
            orientationListener = new OrientationHelper(AuxiliaryUtil.getGlobalContext());
        }
        if (isVisible && quoteRightVisible) orientationListener.enable();
        if (AePushUtil.isCurrentTarget(AePushUtil.Target.TRADE_PLACE_ORDER)) {
            if (AePushUtil.getAePushStockCode() != null) {
                int code = -1;
                try {
                    code = Integer.parseInt(AePushUtil.getAePushStockCode());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (code != -1) {
                    changeCode(AePushUtil.getAePushStockCode());
                    stockCode = code;
                    sendRequest(true);
                }
            }
            AePushUtil.clearFlags();
        }
    }

    /**
     * In Ss mode the subscription is removed before codes is cleared, because removeTradeQuote
     * receives that same list.
     */
    @Override
    public void removeRequest() {
        super.removeRequest();

        if (ConfigurationUtils.isHkQuoteTypeSs()) {
            UsIndustryRequests.removeTradeQuote(codes);
        }

        codes.clear();
        fieldList.clear();
    }

    /**
     * Scrolling or tapping the layout closes the custom keyboard. The session id and the good-till
     * dates are read from TradeLoginManager.
     */
    protected void initTicket() {
        scrollView = (MyScrollView) rootView.findViewById(R.id.scrollview);
        scrollView.setOnScrollListener(new MyScrollView.OnScrollListener() {

            @Override
            public void onScroll(int scrollY) {
                if (keyboard != null && keyboard.popup != null && keyboard.popup.isShowing()) closeKeyBoard();
            }
        });

        initPullToRefresh(rootView);
        scrollView.setSwipe(swipe);

        rootView.findViewById(R.id.layout_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (keyboard != null && keyboard.popup != null && keyboard.popup.isShowing()) closeKeyBoard();
            }
        });

        sessionId = TradeLoginManager.getValue("sessionId");

        String[] dates = parseGoodTillDates(TradeLoginManager.getValue("goodTillDates"));
        goodTillDates = dates;
        if (dates == null) {
            String[] emptyDates = new String[]{""};
            goodTillDates = emptyDates;
            goodTillDateOptions = emptyDates;
        } else {
            goodTillDateOptions = dates;
        }
    }

    /**
     * Undoes what showKeyboardFor changed: pull-to-refresh, layout padding and the spinner
     * block. Each step is null-checked, so this can be called before the views exist.
     */
    public void closeKeyBoard() {
        if (swipe != null) {
            swipe.setPullable(true);
        }

        if (keyboard != null) {
            keyboard.closeKeyBoard();
        }
        if (layoutLl != null) {
            layoutLl.setPadding(0, 0, 0, 0);
        }

        if (ticketPresenter != null) {
            ticketPresenter.setPriceConditionSpinnerBlockClick(false);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (!isVisibleToUser) {
            closeKeyBoard();
        }


        // The refresh control is shown only when both this fragment and its parent are visible. It
        // stays hidden for streaming Ss quotes.
        if (getParentFragment() != null && getParentFragment().getUserVisibleHint() && isVisibleToUser) {
            // do not show pull to refresh for streaming quotes
            setRefreshVisibility(!ConfigurationUtils.isHkQuoteTypeSs());
        }

        if (orientationListener == null) {
            orientationListener = new OrientationHelper(AuxiliaryUtil.getGlobalContext());
        }
        if (isVisibleToUser) {
            // The current code, or an empty string when none is set, is published in
            // AppUtils.pushMessage whenever the fragment becomes visible.
            AppUtils.pushMessage = stockCode > 0 ? stockCode + "" : "";
            if (quoteRightVisible) orientationListener.enable();
        } else {
            orientationListener.disable();
        }
    }

    /**
     * Writes the ticket into the static bundle so the next onCreate can restore it. Code, source,
     * refNo and queue type are always saved. Side, quantity, price and condition price come from
     * the presenter snapshot, and the numbers are saved only when non-null. Condition is taken
     * from the conditionText field rather than the snapshot.
     */
    @Override
    public void configChangeByThemeSavaData() {
        (savedArguments = new Bundle()).putString("STOCK_CODE", String.valueOf(stockCode));
        savedArguments.putInt("SRC", orderSource);
        savedArguments.putString("REF_NO", refNo);
        savedArguments.putString("QUEUE_TYPE", queueType);
        Pair<OrderRequestParams, TicketData> pair = ticketPresenter.createTicketSnapshot();

        if (pair != null) {
            OrderRequestParams orderRequestParams = pair.first;
            TicketData ticket = pair.second;

            savedArguments.putString("BID_ASK", orderRequestParams.getBuyOrSell());
            if (ticket.getQuantity() != null) {
                savedArguments.putInt("QTY", ticket.getQuantity());
            }
            if (ticket.getPrice() != null) {
                savedArguments.putDouble("PRICE", ticket.getPrice());
            }
            savedArguments.putString("Condition", conditionText);
            if (ticket.getOrderCriteriaPrice() != null) {
                savedArguments.putDouble("ConditionPrice", ticket.getOrderCriteriaPrice());
            }
        }
    }

    /**
     * Sends a change to an existing order and returns at once when the params carry no order id.
     * Price and quantity go as strings, or null when unset, with the exchange code from the
     * params.
     */
    protected void sendAPIModifyOrderRequest(final OrderRequestParams orderRequestParams, final TicketData ticket, final String code) {
        String orderId = orderRequestParams.getOrderId();
        if (orderId == null) {
            return;
        }
        String price = ticket.getPrice() != null ? String.valueOf(ticket.getPrice()) : null;
        String qty = ticket.getQuantity() != null ? String.valueOf(ticket.getQuantity()) : null;
        ModifyOrderRequest.getInstance().request(new GatewayRequest.GatewayCallback<ModifyOrderResponse>() {
            @Override
            public void onBadServerResponse() {
                // Every failure path sets confirmClickable back to true so the confirm button
                // works again. Success leaves it unchanged.
                DynamicOrderConfirmationDialog.confirmClickable.set(true);
                Resources r = rootView.getResources();
                String msg = ResponseMessages.getRespString("RTN00002", r);
                showTradeMessage(r.getText(R.string.modOrd_change_fail).toString(), msg, null);
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                DynamicOrderConfirmationDialog.confirmClickable.set(true);
                TradeUtil.showNetErrorMsg();

                // A network error finishes the activity right after showing the message.
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }

            @Override
            public boolean onResponseBeforeHandling(ModifyOrderResponse response) {
                // Error code RTN00228 is rewritten to RTN00001 before the base class handles it.
                // Other codes pass through unchanged.
                if (response != null && response.getErrorCode() != null && response.getErrorCode().equals("RTN00228")) {
                    response.setErrorCode("RTN00001");
                    return super.onResponseBeforeHandling(response);
                } else {
                    return super.onResponseBeforeHandling(response);
                }

            }

            @Override
            public void onSuccess(ModifyOrderResponse response) {
                Resources r = rootView.getResources();
                String title = r.getText(R.string.modOrd_change_success).toString();
                String message = !TextUtils.isEmpty(response.getRefNum()) ? (r.getText(R.string.OrdTicket_RefNo) + ": " + response.getRefNum()) : "";

                // After a successful change, confirming the message finishes the activity.
                showTradeMessage(title, message, () -> {
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                });
            }

            @Override
            public void onError(ModifyOrderResponse response, String errorMessage) {
                DynamicOrderConfirmationDialog.confirmClickable.set(true);
                // RTN00003 shows the session-expired message; other errors show errorMessage under
                // the change-fail title.
                if("RTN00003".equals(response.getErrorCode())){
                    TradeUtil.showSessionExpiredMsg();
                }else {
                    showTradeMessage(rootView.getResources().getText(R.string.modOrd_change_fail).toString(), errorMessage, null);
                }
            }
        }, new app.order.request.ModifyOrderRequest(TradeLoginManager.getValue("sessionId"), orderId, code, price, qty, orderRequestParams.getExchangeCode()));
    }

    /**
     * Builds the new order request. Each optional price is a string or null, and the order type,
     * sub-type, spread and condition use their API arguments. The account comes from LoginPrefs,
     * the market from marketCode, and the currency is fixed.
     */
    protected void sendAPINewOrderRequest(final OrderRequestParams orderRequestParams, final TicketData ticket, final String code) {

        String accountId = LoginPrefs.getAccountIdCentaline();
        String price = ticket.getPrice() != null ? String.valueOf(ticket.getPrice()) : null;
        String qty = ticket.getQuantity() != null ? String.valueOf(ticket.getQuantity()) : null;
        String highestOrLowestPrice = ticket.getHighestOrLowestPrice() != null ? String.valueOf(ticket.getHighestOrLowestPrice()) : null;
        String stopPrice = ticket.getStopPrice() != null ? String.valueOf(ticket.getStopPrice()) : null;
        String upperOrLowerLimitPrice = ticket.getUpperOrlowerLimitPrice() != null ? String.valueOf(ticket.getUpperOrlowerLimitPrice()) : null;

        String orderType = orderRequestParams.getOrderType() != null ? orderRequestParams.getOrderType().getApiArgument() : null;
        String subOrderType = ticket.getSubOrderType() != null ? ticket.getSubOrderType().getApiArgument() : null;
        String priceSpread = ticket.getPriceSpread() != null ? ticket.getPriceSpread().getApiArgument() : null;

        String condition = ticket.getCondition() != null ? ticket.getCondition().getApiArgument() : null;

        PlaceOrderRequest request = new PlaceOrderRequest(sessionId, accountId, orderRequestParams.getBuyOrSell(), code, orderType,
                "HKD" // Currency, always HKD
                , price, qty, ticket.getGoodTillDate(), null, marketCode,
                stopPrice, highestOrLowestPrice, upperOrLowerLimitPrice,
                condition, // condition
                subOrderType, null, priceSpread);

        NewOrderRequest.getInstance().request(new GatewayRequest.GatewayCallback<NewOrderResponse>() {
            @Override
            public void onBadServerResponse() {
                // A bad server response shows a fail dialog with the RTN00002 message; confirming
                // it leaves the ticket page.
                DynamicOrderConfirmationDialog.confirmClickable.set(true);
                TradeUtil.dissmissProgressDiog();
                TradeMsgDialog dialog = new TradeMsgDialog(TradeMsgDialog.NOLY_CONFIRM_BTN);
                dialog.setTitle(AppUtils.getString(R.string.new_order_fail));
                dialog.setConfirmListener(() -> closeTicket());
                dialog.showMsg(ResponseMessages.getRespString("RTN00002", AuxiliaryUtil.getGlobalResources()));
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                DynamicOrderConfirmationDialog.confirmClickable.set(true);
                TradeUtil.showNetErrorMsg();
                // A network error leaves the ticket page right after the message.
                closeTicketPage();
            }

            @Override
            public boolean onResponseBeforeHandling(NewOrderResponse response) {
                if (response != null && response.getErrorCode() != null && response.getErrorCode().equals("RTN00228")) {
                    response.setErrorCode("RTN00001");
                    return super.onResponseBeforeHandling(response);
                } else {
                    return super.onResponseBeforeHandling(response);
                }
            }

            @Override
            public void onSuccess(NewOrderResponse response) {
                Resources r = AuxiliaryUtil.getGlobalResources();
                String title = r.getText(R.string.new_order_success).toString();
                String message = !TextUtils.isEmpty(response.getRefNum())
                        ? (r.getText(R.string.OrdTicket_RefNo) + " : " + response.getRefNum()) : "";
                // 交易：訂單提交成功
                showTwoButtonMessage(title, message, () -> {
                    // The "order again" button clears the rows and leaves the page. The other
                    // button opens the order book history.
                    ticketPresenter.resetAllRows(); // 重置訂單錄入界面
                    closeTicketPage();
                }, () -> openOrderBookHistory());
            }

            @Override
            public void onError(NewOrderResponse response, String errorMessage) {
                DynamicOrderConfirmationDialog.confirmClickable.set(true);
                TradeMsgDialog.ConfirmListener listener;
                String title;
                Resources r = AuxiliaryUtil.getGlobalResources();
                // RTN00221 turns the error into a stock-transfer prompt. Trailing zeros and then a
                // trailing dot are stripped, so "100.000" becomes "100." and then "100", and
                // "2.50" becomes "2.5". The placeholders transferRequest, dtdcStockCode and
                // stockCode are replaced in the message, and slashes become spaces.
                if("RTN00221".equals(response.getErrorCode())){

                    String transferRequest = "0";
                    if(!TextUtils.isEmpty(response.getTransferRequest())) {
                        transferRequest = response.getTransferRequest().replaceAll("0+$", "").replaceAll("[.]$", "");
                    }
                    String dtdcstockCode = "";
                    if(!TextUtils.isEmpty(response.getDtdcStockCode()))
                        dtdcstockCode = response.getDtdcStockCode();

                    title = AuxiliaryUtil.getString(R.string.stock_transfer);
                    String msgStr = r.getString(R.string.dtdcagree_prompt_msg).replace("transferRequest",transferRequest).replace("dtdcStockCode",dtdcstockCode);
                    msgStr=msgStr.replace("stockCode", TradeUtil.formatCode(code, 5)).replaceAll("/", " ");
                    errorMessage = msgStr;

                    String finalTransferRequest = transferRequest;
                    listener = () -> confirmTransfer(finalTransferRequest);

                }else {

                    title = r.getText(R.string.new_order_fail).toString();
                    // For other errors, the order's ref number is appended when present.
                    if (!TextUtils.isEmpty(response.getRefNum())) {
                        errorMessage = errorMessage + r.getText(R.string.OrdTicket_RefNo) + " : " + response.getRefNum();
                    }

                    // RTN00003 logs the user out on confirm; any other error leaves the ticket
                    // page.
                    if("RTN00003".equals(response.getErrorCode())){
                        listener = () -> goToLogout();
                    }else{
                        listener = () -> closeTicketOnFail();
                    }
                }
                TradeUtil.dissmissProgressDiog();

                TradeMsgDialog dialog = new TradeMsgDialog(TradeMsgDialog.NOLY_CONFIRM_BTN);
                dialog.setTitle(title);
                dialog.setConfirmListener(listener);
                dialog.showMsg(errorMessage);
            }

            // Runs the same pre-submit handling as a new order, shows progress and keeps the
            // transfer amount in lastOrderRefNo.
            private void confirmTransfer(String finalTransferRequest) {
                TradeUtil.clickNewOrderButtonHandle();
                TradeUtil.showProgressDiog();
                lastOrderRefNo = finalTransferRequest;
            }

            private void closeTicket() {
                closeTicketPage();
            }

            private void goToLogout() {
                MainHelper.goToLogout();
            }
            private void closeTicketOnFail() {
                closeTicketPage();
            }

            private void openOrderBookHistory() {
                MoreNavigator.jumpToTradePage(Menu.TradePage.ORDER_BOOK_HISTORY);
            }
        }, request);
    }

    /**
     * Dismisses any progress dialog and opens a single confirmation. Source 2002 gets the modify
     * type and any other source the new-order type. The header combines the code field and the
     * name, and the currency comes from stockInfo.
     */
    void showOrderConfirmation(OrderRequestParams orderRequestParams, TicketData ticket, String code, String[] goodTillDates) {
        TradeUtil.dissmissProgressDiog();

        if (confirmDialog != null && confirmDialog.isShowing()) {
            return;
        }

        String currency = stockInfo.getCurrency();
        if (orderSource == 2002) {
            confirmDialog = new DynamicOrderConfirmationDialog(requireContext(),
                    DynamicOrderConfirmationDialog.Type.MODIFY_ORDER,
                    currency, searchCodeEdit.getText().toString() + " " + codeNameText.getText(),
                    orderRequestParams, ticket, v -> onModifyConfirmed(orderRequestParams, ticket, code, v));
        } else {
            confirmDialog = new DynamicOrderConfirmationDialog(requireContext(),
                    DynamicOrderConfirmationDialog.Type.NEW_ORDER,
                    currency, searchCodeEdit.getText().toString() + " " + codeNameText.getText(),
                    orderRequestParams, ticket, v -> onNewOrderConfirmed(orderRequestParams, ticket, code, v));
        }

        confirmDialog.show();
    }

    /**
     * The modify path dismisses the dialog right away. The new-order path keeps it open until
     * closeTicketPage dismisses it.
     */
    private void onModifyConfirmed(OrderRequestParams orderRequestParams, TicketData ticket, String code, View view) {
        TradeUtil.clickNewOrderButtonHandle();
        TradeUtil.showProgressDiog();
        lastOrderRefNo = "0";
        sendAPIModifyOrderRequest(orderRequestParams, ticket, code);
        confirmDialog.dismiss();
    }

    private void onNewOrderConfirmed(OrderRequestParams orderRequestParams, TicketData ticket, String code, View view) {
        TradeUtil.clickNewOrderButtonHandle();
        TradeUtil.showProgressDiog();
        lastOrderRefNo = "0";
        sendAPINewOrderRequest(orderRequestParams, ticket, code);
    }

    /**
     * Ss mode marks all data as streaming.
     */
    @Override
    public boolean isAllStreaming(){
        return ConfigurationUtils.isHkQuoteTypeSs();
    }

    /**
     * Handles streaming refreshes for the codes in codes only. returnMap is shared across structs,
     * so each updateQuoteFields call repaints every field gathered so far. The chart receives the
     * full item list once for each matching struct.
     */
    @Override
    public void _refresh(List<RefreshItem> items) {
        Map<String, Object> returnMap = new HashMap<>();
        for (RefreshItem item : items) {
            if (item instanceof QuoteQueue) {
                for (QuoteStruct struct : ((QuoteQueue) item).getQueue()) {
                    Map<String, Object> map = struct.getFieldValueMap();
                    String code = struct.getCode();
                    if (!codes.contains(code))continue;
                    updateStockInfo(code, map);
                    setReturnData(map, returnMap);
                    if(smallChartFragment != null && chartShown)
                        smallChartFragment._refresh(items);
                    if(smallChartFragment!=null && chartShown && map.containsKey("49"))
                        smallChartFragment.handleClose(struct.getCode(), map);

                    updateQuoteFields(returnMap);
                    ticketPresenter.setStockInfoStruct(stockInfo);
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

/**
 * Inner class, so it calls showKeyboardFor on its fragment. The input type is set to TYPE_NULL
 * while the EditText handles the touch, so focus and cursor placement happen without the system
 * keyboard. The type is then restored, and returning true consumes the event.
 */
class TouchKeyboardListener implements View.OnTouchListener {
    int keyboardId;
    public TouchKeyboardListener(int id) {
        this.keyboardId = id;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        EditText edit = (EditText) v;
        int inType = edit.getInputType();
        edit.setInputType(InputType.TYPE_NULL);
        edit.onTouchEvent(event);
        edit.setInputType(inType);
        v.requestFocus();
        showKeyboardFor((EditText) v, keyboardId);

        return true;
    }
}

}
