/*
 * Shows a live quote panel for one US stock beside an order ticket, and sends new or modified
 * orders from that ticket. onCreate reads launch arguments and any bundle kept across a theme
 * change. onCreateView then builds, in order, the ticket controller, pull-to-refresh, the custom
 * keyboard and the quote views, because each step uses what the previous one set up. Quotes arrive
 * either through _refresh or through the polled request in requestUsQuote, which posts its result
 * to mHandler. Both paths format raw field maps with setReturnData, copy lot size and nominal into
 * stockInfo for the ticket, and paint the views in updateQuoteView. A ticket submit goes through
 * validateAndSubmit, a confirmation dialog and then sendAPINewOrderRequest or
 * sendAPIModifyOrderRequest, whose callbacks show result dialogs and leave the page according to
 * sourceId.
 */
package app.trade;

import app.model.RefreshItem;
import app.order.request.PlaceOrderRequest;
import app.quote.search.SearchLauncher;
import app.request.RequestApi;
import app.request.UsIndustryRequests;
import app.trade.request.GatewayRequest;
import app.trade.request.ModifyOrderRequest;
import app.trade.request.NewOrderRequest;
import app.market2.UsQuoteUtils;
import app.trading.StockInfo;

import account.LoginPrefs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talrotia.android.iq.trade.api.response.ModifyOrderResponse;
import com.talrotia.android.iq.trade.api.response.NewOrderResponse;
import com.talrotia.android.iq.trade.order_ticket.DynamicOrderConfirmationDialog;
import com.talrotia.android.iq.trade.order_ticket.DynamicOrderTicketView;
import com.talrotia.android.iq.trade.order_ticket.OrderRequestParams;
import com.talrotia.android.iq.trade.order_ticket.OrderTicketController;
import com.talrotia.android.iq.trade.order_ticket.OrderTicketValidator;
import com.talrotia.android.iq.trade.order_ticket.OrderType;
import com.talrotia.android.iq.trade.order_ticket.TicketData;
import com.talrotia.android.iq.util.TradeLoginManager;
import com.talrotia.centaline.android.R;
import com.talrotia.library.android.request.ChartCommand;
import com.talrotia.library.android.util.AppUiHelper;
import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.android.util.ConfigurationUtils;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.MyScrollView;
import com.talrotia.library.components.TradeMsgDialog;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.RefreshContentLibFragment;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.external.utils.MainHelper;
import com.talrotia.library.mq.basefragments.QuoteIntegrate;
import com.talrotia.library.mq.bs.more.Menu;
import com.talrotia.library.mq.bs.more.MoreNavigator;
import com.talrotia.library.mq.quote.cnapp.QuoteSmallChartFrag;
import com.talrotia.library.mq.quote.cnapp.QuoteHelper;
import com.talrotia.library.storage.struct.QuoteQueue;
import com.talrotia.library.storage.struct.QuoteStruct;
import com.android.volley.VolleyError;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import watchlist.PortfolioManager;

/**
 * Quote-and-order page for one stock code at a time. stockCode holds the code with the "US."
 * prefix, and codes holds the code list last requested for it.
 */
public class UsTradeQuoteFragment extends QuoteIntegrate {
    /**
     * Static, so it outlives the fragment instance. configChangeByThemeSavaData fills it, and the
     * next onCreate reads it and then nulls it, so only one new instance picks it up.
     */
    private static Bundle pendingArguments;
    private View rootView;

    FrameLayout smallChartContainer;
    /**
     * Created in initViews but attached to small_chart_ly only once a stock code exists;
     * chartAdded records whether that has happened.
     */
    public QuoteSmallChartFrag smallChartFrag;

    EditText codeEdit;
    TextView codeNameText;
    TransTextView currencyText, nominalText, changeText, changePreText;
    TransTextView highText, highLabelText;
    TransTextView lowText, lowLabelText;
    TransTextView openText;
    TransTextView closeText;
    TransTextView closeLabelText;
    TransTextView volumeText, volumeLabelText, turnoverText, turnoverLabelText;
    TransTextView noOfText;
    TransTextView bidLabelText, askLabelText;
    TransTextView bidPriceText, bidVolumeText;
    TransTextView askPriceText, askVolumeText;
    LinearLayout contentLayout;
    private LinearLayout remarkLayout;

    private OrderTicketController ticketController;
    TransTextView remarkTimeText, timeText;
    TransTextView chartRemarkText;
    LinearLayout noOfLayout;
    ImageView arrowImage;
    int highlightColor;

    int fieldColor;

    /**
     * Market status taken from field 302 of the "US" entry in a quote response; case 103 of
     * _refreshUI turns it into the status and time line.
     */
    private String usStatus;
    /**
     * At most one confirmation is shown at a time; validateAndSubmit and showConfirmDialog both
     * return early while it is showing.
     */
    private DynamicOrderConfirmationDialog confirmDialog;

    /**
     * Passed to the OrderKeyboard constructor in initKeyboard.
     */
    TradeHomeFragment ownerFragment;
    private MyScrollView scrollView;
    /**
     * Formatted field 49 kept as text; updateQuoteView uses it to build the nominal text and to
     * colour bid and ask, which is why field 49 is read before field 34 there.
     */
    String closePriceText;
    /**
     * Read from TradeLoginManager once in initTicket and sent with new orders; modify requests
     * read the session again at send time.
     */
    protected String sessionId = null;

    protected String extraCode = "";

    protected boolean isStreaming = false;
    protected boolean isRequesting = false;
    protected boolean isQuoteReady = false;
    protected boolean isPaused = false;

    /**
     * Shared with the ticket controller through setStockInfoStruct after each quote. resetState
     * clears it when the code changes, and updateStockInfo refills it.
     */
    protected StockInfo stockInfo = new StockInfo();

    protected NumberFormat priceFormat3 = new DecimalFormat("#,###,##0.000");
    protected NumberFormat priceFormat2 = new DecimalFormat("#,###,##0.00");
    protected NumberFormat qtyFormat = new DecimalFormat("#,###,###");

    protected Handler uiHandler = new Handler();

    String nominalValue = "0";
    /**
     * Set by confirmWithRefNo to the trimmed transfer quantity from an RTN00221 error.
     */
    private String pendingRefNo = "0";

    /**
     * Custom order keyboard shown as a popup. Scrolling, tapping the layout, back, hiding the page
     * and destroying the view all close it while its popup is showing.
     */
    OrderKeyboard keyboard = null;
    /**
     * Set true at the end of onCreateView.
     */
    boolean viewCreated = false;
    /**
     * Sent as the market field of each new order.
     */
    String marketCode = "US";
    protected int pageState = 0;
    private String[] timeParts = null;

    /**
     * Empty until a code arrives through arguments or changeCode; both add the "US." prefix. While
     * it is empty, sendRequest only hides the loading view.
     */
    protected String stockCode = "";
    /**
     * Guards the single switchFragment of the chart. Chart requests and close-price updates go to
     * smallChartFrag only while this is true.
     */
    private boolean chartAdded = false;

    /**
     * Second element of the time parts from the polled response; _refreshUI formats it and also
     * uses its third space-separated token.
     */
    private String serverTime = "";

    /**
     * Preset price from arguments; 0 means no preset, and readArguments turns negative or zero
     * values into 0.
     */
    private double orderPrice = 0;
    /**
     * Preset quantity from arguments, clamped to at least 0; 0 means no preset.
     */
    private int orderQty = 0;
    /**
     * Argument form of the order type; initTicketController maps it with OrderType.fromApiArgument
     * and falls back to LIMIT when it is unknown.
     */
    private String queueType = "L";
    private String bidOrAsk = "B";
    /**
     * Selects modify mode when it is 2003, and chooses where onOrderFinished sends the user: 0,
     * 2001, or 2002/2003.
     */
    private int sourceId = 0;
    /**
     * Order reference passed into the initial OrderRequestParams and saved again on a theme
     * change.
     */
    private String refNo = "";
    private String conditionType = "";

    private Double conditionPrice = null;
    /**
     * True until a quote for this code arrives with a nonzero lot size and no preset quantity.
     * While it stays true and orderPrice is 0, each nominal update is pushed into the keyboard.
     * resetState sets it back to true.
     */
    boolean priceUnset = true;
    /**
     * Raw condition strings from arguments. The price string is parsed in initTicketController; an
     * empty string means no criteria price.
     */
    private String conditionArg = "";
    private String conditionPriceArg = "";

    /**
     * Code held before the last changeCode, compared to decide whether per-stock state must be
     * reset.
     */
    String previousCode = "";

    /**
     * Binds the quote views, turns taps on nominal, bid and ask into ticket prices, and prepares
     * the small chart. rootView must already be inflated.
     */
    private void initViews() {
        highlightColor = Color.rgb(0xFF, 0xFF, 0x00);
        // Styled attributes come from the current activity's theme and must be recycled after
        // reading.
        TypedArray a = AuxiliaryUtil.getCurActivity().obtainStyledAttributes(new int[]{R.attr.trade_quote_filed});
        fieldColor = a.getColor(0, Color.WHITE);
        a.recycle();
        codeEdit = rootView.findViewById(R.id.serch_code);
        AuxiliaryUtil.setTextSize(codeEdit, 16.0F);
        AuxiliaryUtil.setTextSize(((TextView) rootView.findViewById(R.id.remark_us)), 14.0F);
        // TYPE_NULL keeps the system keyboard away; the code field is filled only from search
        // results or arguments.
        codeEdit.setInputType(InputType.TYPE_NULL);
        if (!StringUtil.isEmpty(stockCode))
            codeEdit.setText(TradeUtil.getUSIBCode(stockCode));
        // In modify mode the code field is styled as disabled and gets no touch listener, so the
        // stock of an existing order cannot be changed.
        if (sourceId == 2003) {
            AuxiliaryUtil.setBackgroundDrawable(codeEdit, AuxiliaryUtil.getDrawable(R.drawable.com_talrotia_trade_disable_edittext));
            codeEdit.setTextColor(AuxiliaryUtil.getColor(R.color.com_talrotia_black));
        } else {
            // Launches stock search on touch down. Returning false lets the EditText still process
            // the touch itself.
            codeEdit.setOnTouchListener((v, event) -> {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    new SearchLauncher.SearchLauncherBuilder(getActivity())
                            .isTrade(true)
                            .setType(1)
                            .isFromQuoteOrRefresh(true)
                            .setTitleText(AuxiliaryUtil.getString(R.string.com_talrotia_trade_place_order))
                            .build(getParentFragment());
                }
                return false;
            });
        }
        AuxiliaryUtil.setTextSize(codeNameText = rootView.findViewById(R.id.code_name), 14.0F);
        remarkTimeText = rootView.findViewById(R.id.remark_time);
        timeText = rootView.findViewById(R.id.time);
        remarkLayout = rootView.findViewById(R.id.remark);
        chartRemarkText = rootView.findViewById(R.id.chart_remark);
        currencyText = rootView.findViewById(R.id.currency);
        nominalText = rootView.findViewById(R.id.nominal);
        nominalText.setOnClickListener(this::onNominalClick);
        arrowImage = rootView.findViewById(R.id.arrow);
        changeText = rootView.findViewById(R.id.change);
        changePreText = rootView.findViewById(R.id.changepre);
        highText = rootView.findViewById(R.id.high);
        lowText = rootView.findViewById(R.id.low);
        openText = rootView.findViewById(R.id.open);
        closeText = rootView.findViewById(R.id.close);
        volumeText = rootView.findViewById(R.id.volume);
        turnoverText = rootView.findViewById(R.id.turnover);
        noOfText = rootView.findViewById(R.id.no_of);
        noOfLayout = rootView.findViewById(R.id.no_of_ll);
        // The count row and the turnover row are hidden, but updateQuoteView still writes the
        // count text.
        noOfLayout.setVisibility(View.GONE);
        highLabelText = rootView.findViewById(R.id.high_text);
        lowLabelText = rootView.findViewById(R.id.low_text);
        closeLabelText = rootView.findViewById(R.id.close_text);
        volumeLabelText = rootView.findViewById(R.id.volume_text);
        rootView.findViewById(R.id.turnover_ll).setVisibility(View.GONE);
        turnoverLabelText = rootView.findViewById(R.id.turnover_text);
        bidLabelText = rootView.findViewById(R.id.bid_text);
        askLabelText = rootView.findViewById(R.id.ask_text);
        bidPriceText = rootView.findViewById(R.id.bid_price);
        bidPriceText.setOnClickListener(this::onBidPriceClick);
        bidVolumeText = rootView.findViewById(R.id.bid_volume);
        askPriceText = rootView.findViewById(R.id.ask_price);
        askPriceText.setOnClickListener(this::onAskPriceClick);
        askVolumeText = rootView.findViewById(R.id.ask_volume);
        smallChartContainer = rootView.findViewById(R.id.small_chart_ly);
        smallChartContainer.setVisibility(View.VISIBLE);

        // Posted so it runs after layout, when the container has a real height. Pixels are divided
        // by density and then by the resize factor; for example 600 px at density 3 and resize 1
        // gives 200. smallChartFrag is assigned below before the runnable runs.
        smallChartContainer.post(new Runnable() {
            @Override
            public void run() {
                int chartHeight =
                        (int) (smallChartContainer.getHeight() / AuxiliaryUtil.getDensity() / AuxiliaryUtil.getResize());
                if (smallChartFrag != null) {
                    smallChartFrag.updateChartHeight(chartHeight);
                }
            }
        });

        smallChartFrag = new QuoteSmallChartFrag();
        Bundle bundle = new Bundle();
        bundle.putString("type", "stock");
        bundle.putBoolean("isFromTrade", true);
        smallChartFrag.setArguments(bundle);
        // The embedded chart gets no pull-to-refresh of its own; the page's swipe handles
        // refreshes.
        smallChartFrag.setNeedPullToRefresh(false, null);

        // Attached only when a code is already known; otherwise the first changeCode attaches it.
        if (!StringUtil.isEmpty(stockCode)) {
            chartAdded = true;
            AuxiliaryUtil.switchFragment(this, R.id.small_chart_ly, smallChartFrag);
        }
    }

    /**
     * Runs after an order attempt ends. It dismisses the confirmation dialog, so confirmDialog
     * must already exist. sourceId 0 switches the home page to menu 2 with the portfolio title,
     * 2002 and 2003 finish the activity, and 2001 switches the detail page to menu 2 with today's
     * orders. Any other value only dismisses the dialog.
     */
    private void onOrderFinished() {
        confirmDialog.dismiss();

        if (sourceId == 0) {
            if (AppUtils.mainFragment instanceof TradeHomeFragment) {
                AppUtils.mainFragment.changeMenu(2);
                ((TradeHomeFragment) AppUtils.mainFragment).portfolioFragment.setTitleBG(0, true);
            }
        } else if (sourceId == 2002 || sourceId == 2003) {
            if (getActivity() != null) {
                getActivity().finish();
            }
        } else if (sourceId == 2001) {
            if (AppUtils.mainFragment instanceof TradeDetailFragment) {
                AppUtils.mainFragment.changeMenu(2);
                ((TradeDetailFragment) AppUtils.mainFragment).todayOrderFragment.setTitleBG(0, true);
            }
        }
    }

    /**
     * Submit listener given to the ticket controller. The code is taken from codeEdit, so the
     * displayed form of the code is what the dialog shows and the requests send.
     */
    private void validateAndSubmit(OrderRequestParams ticket, TicketData data) {
        String stockCode = codeEdit.getText().toString();
        // An empty code aborts silently, before any keyboard is closed.
        if (TextUtils.isEmpty(stockCode)) {
            return;
        }

        // Both the system keyboard and the custom keyboard are closed before validation and before
        // the dialog opens.
        hideSoftKeyboard();
        closeCustomKeyBoard();

        // Validation uses the lot size from stockInfo, which updateStockInfo sets to 1 once a
        // quote has arrived.
        boolean isInputValid = OrderTicketValidator.checkIfInputIsValid(ticket, data, stockInfo.getLotSize());

        if (!isInputValid) {
            return;
        }

        if (confirmDialog != null && confirmDialog.isShowing()) {
            return;
        }

        showConfirmDialog(ticket, data, stockCode);
    }

    /**
     * Copies the shown nominal into the ticket price; an empty text means no quote has arrived
     * yet, so the tap is ignored. The bid and ask handlers below do the same with their prices.
     */
    private void onNominalClick(View view) {
        if (!TextUtils.isEmpty(nominalText.getText())) {
            ticketController.setPriceEditTextString(nominalText.getText());
            ticketController.setQuantityToLotSizeIfEmpty();
        }
    }

    private void onBidPriceClick(View v) {
        if (!TextUtils.isEmpty(bidPriceText.getText())) {
            ticketController.setPriceEditTextString(bidPriceText.getText());
            ticketController.setQuantityToLotSizeIfEmpty();
        }
    }

    private void onAskPriceClick(View v) {
        if (!TextUtils.isEmpty(askPriceText.getText())) {
            ticketController.setPriceEditTextString(askPriceText.getText());
            ticketController.setQuantityToLotSizeIfEmpty();
        }
    }

    /**
     * Any scroll while the keyboard popup is showing closes it and removes the padding shift added
     * by showKeyboardFor.
     */
    private void onScrollChanged(int currentY) {
        if (keyboard != null) {
            PopupWindow popupWindow = keyboard.popup;
            if (popupWindow != null && popupWindow.isShowing()) {
                closeKeyBoard();
            }
        }
    }

    /**
     * A tap on the content layout closes an open keyboard popup in the same way as scrolling.
     */
    private void onLayoutClick(View v) {
        if (keyboard != null) {
            PopupWindow popupWindow = keyboard.popup;
            if (popupWindow != null && popupWindow.isShowing()) {
                closeKeyBoard();
            }
        }
    }

    /**
     * Unlike a new order, the confirmation dialog is dismissed here right after sending. For a new
     * order it stays open until onOrderFinished dismisses it.
     */
    private void onModifyConfirmed(OrderRequestParams ticket, TicketData data,
                                   String stockCode, View v) {
        TradeUtil.clickNewOrderButtonHandle();
        TradeUtil.showProgressDiog();
        sendAPIModifyOrderRequest(ticket, data, stockCode);
        confirmDialog.dismiss();
    }

    private void onNewOrderConfirmed(OrderRequestParams ticket, TicketData data,
                                     String stockCode, View view) {
        TradeUtil.clickNewOrderButtonHandle();
        TradeUtil.showProgressDiog();
        sendAPINewOrderRequest(ticket, data, stockCode);
    }

    /**
     * Each key overrides its field only when present, so a later bundle such as pendingArguments
     * replaces only the values it carries.
     */
    private void readArguments(Bundle bundle) {
        if (bundle.containsKey("BID_ASK")) {
            bidOrAsk = bundle.getString("BID_ASK");
        }
        if (bundle.containsKey("STOCK_CODE")) {
            String stockCode = bundle.getString("STOCK_CODE");
            if (!StringUtil.isEmpty(stockCode)) {
                this.stockCode = stockCode;
                // Adds the prefix when it is missing; "ABC" becomes "US.ABC", while "US.ABC" is
                // kept as is.
                if (!this.stockCode.startsWith("US."))
                    this.stockCode = "US." + this.stockCode;
            }
        }
        if (bundle.containsKey("QTY")) {
            orderQty = Math.max(bundle.getInt("QTY"), 0);
        }
        if (bundle.containsKey("PRICE")) {
            // A price of zero or below is stored as 0, which later code reads as "no preset
            // price".
            orderPrice = (bundle.getDouble("PRICE") > 0) ? bundle.getDouble("PRICE") : 0;
        }
        if (bundle.containsKey("QUEUE_TYPE")) {
            queueType = bundle.getString("QUEUE_TYPE");
        }
        if (bundle.containsKey("REF_NO")) {
            refNo = bundle.getString("REF_NO");
        }
        if (bundle.containsKey("SRC")) {
            sourceId = bundle.getInt("SRC");
        }
        if (bundle.containsKey("Condition")) {
            conditionArg = bundle.getString("Condition");
        }
        if (bundle.containsKey("ConditionPrice")) {
            conditionPriceArg = bundle.getString("ConditionPrice");
        }
    }

    /**
     * Paints a map already formatted by setReturnData. Only the keys present change their views,
     * so a partial update leaves the other values as they were.
     */
    private void updateQuoteView(Map<String, Object> quoteData) {
        setLoadingVisibility(false);
        if (quoteData.containsKey("4"))
            codeNameText.setText("" + ((quoteData.get("4") == null) ? "" : quoteData.get("4")));
        if (quoteData.containsKey("85"))
            currencyText.setText("" + quoteData.get("85"));
        if (quoteData.containsKey("54"))
            openText.setText("" + quoteData.get("54"));
        if (quoteData.containsKey("39"))
            noOfText.setText("" + quoteData.get("39"));
        // Field 49 is handled before field 34 so that closePriceText is current when the nominal
        // text is built.
        if (quoteData.containsKey("49")) {
            closePriceText = "" + quoteData.get("49");
            closeText.setText((quoteData.get("49") == null) ? "" : quoteData.get("49").toString());
        }
        if (quoteData.containsKey("34")) {
            // Inside this block the local nominalText is a String and this.nominalText is the
            // view. The view flashes only when it already showed a different value.
            String nominal = "" + quoteData.get("34");
            String nominalText = this.nominalText.getText();
            if (!"".equals(nominalText) && !nominalText.equals(nominal))
                PortfolioManager.startAniFIFO(this.nominalText);
            // QuoteHelper.getNominalText builds the shown nominal from the new price and the close
            // text.
            nominalText = QuoteHelper.getNominalText(nominal, closePriceText);
            this.nominalText.setText(nominalText);

            // Seeds the keyboard's nominal only when there is no preset price and priceUnset is
            // still true.
            if (!TextUtils.isEmpty(nominalText) && orderPrice == 0 && priceUnset && keyboard != null)
                keyboard.setNominal(TradeUtil.parseDouble(this.nominalText.getText(), 0d));
            if (TextUtils.isEmpty(nominal) && !TextUtils.isEmpty(closeText.getText()))
                closeText.setText("");

            // updateStockInfo runs before this with lot size 1. So with no preset quantity, the
            // first quote carrying field 34 turns priceUnset off, and later nominal updates stop
            // reaching the keyboard.
            if (stockInfo != null && stockInfo.getLotSize() != 0 && orderQty == 0 && priceUnset)
                priceUnset = false;

            // The change field is read only inside the field 34 branch. AppUiHelper returns the
            // colour at index 0, the arrow drawable at 1 and the arrow visibility at 2, and the
            // colour is applied to the nominal, change and change-percentage texts.
            if (quoteData.containsKey("40")) {
                String changeText = "" + quoteData.get("40");
                this.changeText.setText(changeText);
                Object[] chgStyle = AppUiHelper.getCurrentColorArrowInt(AppUtils.context, changeText);
                this.nominalText.setTextColor((int) chgStyle[0]);
                this.changeText.setTextColor((int) chgStyle[0]);
                this.changePreText.setTextColor((int) chgStyle[0]);
                AppUtils.reSizeView(arrowImage, ViewGroup.LayoutParams.WRAP_CONTENT, 8);
                arrowImage.setImageDrawable((Drawable) chgStyle[1]);
                arrowImage.setVisibility((int) chgStyle[2]);
            }
        }
        if (quoteData.containsKey("41"))
            highText.setText("" + quoteData.get("41"));
        if (quoteData.containsKey("42"))
            lowText.setText("" + quoteData.get("42"));
        if (quoteData.containsKey("36"))
            changePreText.setText("" + quoteData.get("36"));
        if (quoteData.containsKey("49")) {
            closePriceText = "" + quoteData.get("49");
            closeText.setText("" + quoteData.get("49"));
        }
        if (quoteData.containsKey("38"))
            volumeText.setText("" + quoteData.get("38"));
        // Bid and ask are coloured against the previous close: above the close uses the up colour,
        // below it the down colour, and equal stays white.
        if (quoteData.containsKey("53")) {
            String bidPrice = "" + quoteData.get("53");
            bidPriceText.setText(bidPrice);
            int color = getPriceColor(bidPrice, StringUtil.parseDouble(closePriceText));
            bidPriceText.setTextColor(color);
        }
        if (quoteData.containsKey("52")) {
            String askPrie = "" + quoteData.get("52");
            askPriceText.setText(askPrie);
            int color = getPriceColor(askPrie, StringUtil.parseDouble(closePriceText));
            askPriceText.setTextColor(color);
        }
    }

    /**
     * Single-button dialog; any open progress dialog is dismissed first, and the confirm listener
     * is attached only when one is given.
     */
    private static void showMessageDialog(String title, String msg, final TradeMsgDialog.ConfirmListener confirmListener) {
        TradeMsgDialog msgDialog = new TradeMsgDialog(TradeMsgDialog.NOLY_CONFIRM_BTN);
        msgDialog.setTitle(title);
        TradeUtil.dissmissProgressDiog();
        msgDialog.showMsg(msg);
        if (confirmListener != null)
            msgDialog.setConfirmListener(confirmListener);
    }

    /**
     * Two-button result dialog labelled with order-again and check-order-status texts;
     * sendAPINewOrderRequest's onSuccess passes resetAndFinish as confirm and a jump to the order
     * book history as cancel.
     */
    private static void showBothButtonDialog(String title, String msg, final TradeMsgDialog.ConfirmListener confirmListener, final TradeMsgDialog.CancelListener cancelListener) {
        TradeUtil.dissmissProgressDiog();
        TradeMsgDialog msgDialog = new TradeMsgDialog(TradeMsgDialog.BOTH_BTN);
        msgDialog.setTitle(title);
        msgDialog.setBothBtnText(AppUtils.getString(R.string.new_order_order_again), AppUtils.getString(R.string.new_order_check_order_status));
        msgDialog.showMsg(msg);
        if (confirmListener != null)
            msgDialog.setConfirmListener(confirmListener);
        if (cancelListener != null)
            msgDialog.setCancelListener(cancelListener);
    }

    /**
     * Closes the custom keyboard, lets pull-to-refresh work again and removes the padding shift
     * set by showKeyboardFor. closeKeyBoard below does the same steps.
     */
    public void closeCustomKeyBoard() {
        if (swipe != null) {
            swipe.setPullable(true);
        }
        if (keyboard != null) {
            keyboard.closeKeyBoard();
        }
        if (contentLayout != null) {
            contentLayout.setPadding(0, 0, 0, 0);
        }
    }

    public void closeKeyBoard() {
        if (swipe != null) {
            swipe.setPullable(true);
        }
        if (keyboard != null) {
            keyboard.closeKeyBoard();
        }
        if (contentLayout != null) {
            contentLayout.setPadding(0, 0, 0, 0);
        }
    }

    /**
     * Saves the ticket into the static bundle under the keys readArguments reads, so the instance
     * created after a theme change restores it in onCreate. STOCK_CODE is not written here.
     */
    @Override
    public void configChangeByThemeSavaData() {
        pendingArguments = new Bundle();
        pendingArguments.putInt("SRC", sourceId);
        pendingArguments.putString("REF_NO", refNo);
        pendingArguments.putString("QUEUE_TYPE", queueType);

        // When no snapshot is available, only SRC, REF_NO and QUEUE_TYPE are kept. Quantity, price
        // and criteria price are saved only when the ticket has them.
        Pair<OrderRequestParams, TicketData> pair = ticketController.createTicketSnapshot();

        if (pair != null) {
            OrderRequestParams ticket = pair.first;
            TicketData data = pair.second;

            pendingArguments.putString("BID_ASK", ticket.getBuyOrSell());
            if (data.getQuantity() != null) {
                pendingArguments.putInt("QTY", data.getQuantity());
            }
            if (data.getPrice() != null) {
                pendingArguments.putDouble("PRICE", data.getPrice());
            }

            pendingArguments.putString("Condition", conditionType);
            if (data.getOrderCriteriaPrice() != null) {
                pendingArguments.putDouble("ConditionPrice", data.getOrderCriteriaPrice());
            }
        }
    }

    /**
     * Back first closes an open keyboard popup and counts as handled; only when no popup is
     * showing does it reach the base class.
     */
    @Override
    public boolean onBackPressed() {
        if (keyboard != null) {
            PopupWindow popupWindow = keyboard.popup;
            if (popupWindow != null && popupWindow.isShowing()) {
                closeKeyBoard();
                return true;
            }
        }
        return super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Fragment arguments are read first and the saved bundle second, so values saved at a
        // theme change win. The bundle is then cleared so it is applied once.
        if (args != null)
            readArguments(args);
        if (pendingArguments != null) {
            readArguments(pendingArguments);
            pendingArguments = null;
        }
    }

    /**
     * Clears the per-stock preset price, quantity and stock info, so values for the old code do
     * not carry over to a new one.
     */
    private void resetState() {
        priceUnset = true;
        orderPrice = 0;
        orderQty = 0;
        stockInfo.clear();
    }

    /**
     * Does nothing when the fragment has no context or no view; otherwise it hides the system
     * keyboard using the view's window token.
     */
    private void hideSoftKeyboard() {
        Context context = getContext();
        if (context == null) {
            return;
        }

        View view = getView();
        if (view == null) {
            return;
        }

        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * The order of the init calls matters. The controller needs rootView. initTicket creates
     * swipe, which the keyboard and its callbacks use. initKeyboard's callbacks call
     * ticketController. initViews wires taps that feed the controller.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.com_talrotia_trade_placeorder_newus, null);
        contentLayout = rootView.findViewById(R.id.layout_ll);
        initTicketController();
        initTicket();
        initKeyboard();
        initViews();
        viewCreated = true;
        return rootView;
    }

    /**
     * Dismisses the keyboard popup and the confirmation dialog so neither outlives the view.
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
     * In the streaming quote type the codes are also unsubscribed. Both lists are then cleared so
     * a later request starts from empty.
     */
    @Override
    public void removeRequest() {
        super.removeRequest();
        if (ConfigurationUtils.isUSQuoteTypeSs()) {
            UsIndustryRequests.removeUSTradeQuote(codes);
        }
        codes.clear();
        fieldList.clear();
    }

    /**
     * Returns white unless the value parses above or below previousClose; -1 as previousClose
     * skips the comparison. For example "10.5" against 10.0 gives the up colour, and "10.0"
     * against 10.0 stays white.
     */
    private static int getPriceColor(String val, double previousClose) {
        int color = Color.WHITE;
        if (!TextUtils.isEmpty(val) && previousClose != -1) {
            double d = StringUtil.parseDouble(val);
            if (d > previousClose) {
                color = AppUtils.getColorByUpDown(true);
            } else if (d < previousClose) {
                color = AppUtils.getColorByUpDown(false);
            }
        }
        return color;
    }

    private void requestUsQuote() {
        // Appends the "US" market entry to the requested codes so the response also carries the
        // market status.
        String codes = QuoteHelper.convertToCsvString(this.codes) + ",US";
        RequestApi.requestUSTradeQuote(new RefreshContentLibFragment.QuoteResponseListener() {

            @Override
            public void handleTime(String[] timeParts) {
                // Keeps the second element of the time parts, so the response is expected to give
                // at least two.
                serverTime = timeParts[1];

            }

            @Override
            public void handleQuoteData(QuoteQueue data) {
                // Skips empty responses. Entries for codes no longer in codes are skipped as well,
                // so late replies for a previous stock are dropped.
                if (data.size() <= 0) return;
                Map<String, Object> returnData = new HashMap<>();
                for (QuoteStruct qStruct : data.getQueue()) {
                    // the "US" entry carries the market status, not a stock quote
                    if ("US".equals(qStruct.getCode())) {
                        if (qStruct.getFieldValueMap().containsKey("302")) {
                            usStatus = QuoteHelper.getStringFromMap(qStruct.getFieldValueMap(), "302");
                            mHandler.sendEmptyMessage(103);
                        }

                        continue;
                    }
                    if (!UsTradeQuoteFragment.this.codes.contains(qStruct.getCode()))
                        continue;
                    UsTradeQuoteFragment.this.updateStockInfo(qStruct.getCode(), qStruct.getFieldValueMap());

                    // All matching entries are merged into one map; when a key repeats, the later
                    // entry wins.
                    UsTradeQuoteFragment.this.setReturnData(qStruct.getFieldValueMap(), returnData);

                    if(smallChartFrag != null && chartAdded) {
                        if (qStruct.getFieldValueMap().containsKey("49")) {
                            smallChartFrag.handleClose(qStruct.getCode(), qStruct.getFieldValueMap());
                        }
                    }
                    ticketController.setStockInfoStruct(stockInfo);
                }
                // Views are not touched here. The merged map goes to mHandler as message 5555,
                // which _refreshUI turns into updateQuoteView.
                if (returnData.size() > 0) {
                    Message msg = Message.obtain();
                    msg.what = 5555;
                    msg.obj = returnData;
                    mHandler.sendMessage(msg);
                }
            }

            @Override
            public void errorResponse() {

            }
        }, codes);
    }

    /**
     * Builds the keyboard once for US stocks, without the quantity spinner. The callback is set on
     * every call, and it calls ticketController, so the controller must exist first.
     */
    private void initKeyboard() {
        if (keyboard == null) {
            keyboard = new OrderKeyboard(getActivity(), false,
                    ownerFragment, false);
            keyboard.setUS(true);
            keyboard.setShowQtySpinner(false);
        }
        keyboard.setMyKeyboardCallBack(new OrderKeyboard.KeyboardCallback() {

            @Override
            public void onNextItemClicked(int currentFocus) {
                ticketController.focusOnNextRow();
            }

            // When the keyboard closes itself, the padding shift is undone and pull-to-refresh is
            // re-enabled, matching closeCustomKeyBoard.
            @Override
            public void onKeyboardClosed() {
                if (keyboard != null && contentLayout != null) {
                    contentLayout.setPadding(0, 0, 0, 0);
                }
                if (swipe != null) {
                    swipe.setPullable(true);
                }
            }

            @Override
            public void calTotalMoNey() {
                ticketController.updateTotalAmount();
            }
        });
    }

    /**
     * Builds the controller from the argument fields. When the fragment has no context it returns
     * without creating one.
     */
    private void initTicketController() {
        Context context = getContext();
        if (getContext() == null) {
            return;
        }

        OrderType initialOrderType = OrderType.fromApiArgument(queueType);
        if (initialOrderType == null) {
            initialOrderType = OrderType.LIMIT;
        }
        DynamicOrderTicketView ticketView = rootView.findViewById(R.id.ticket_ll);
        OrderKeyboard.CustomKeyboardHost keyboardHost = new OrderKeyboard.CustomKeyboardHost() {

            @Override
            public void hideCustomKeyboard() {
                if (keyboard != null) {
                    closeCustomKeyBoard();
                }
            }

            @Override
            @SuppressLint("ClickableViewAccessibility")
            public View.OnTouchListener getEditShowCustomKeyboardOnTouchListener(int editId) {
                return (v, event) -> handleKeyboardTouch(editId, v, event);
            }

            // Switching to TYPE_NULL while the EditText handles the touch lets it place the cursor
            // without opening the system keyboard; the old input type is then restored and the
            // custom keyboard is shown.
            private boolean handleKeyboardTouch(int editId, View view, MotionEvent event) {
                EditText editText = (EditText) view;

                hideSoftKeyboard();

                // let the EditText place its cursor without bringing up the system keyboard
                int input = editText.getInputType();
                editText.setInputType(InputType.TYPE_NULL);
                editText.onTouchEvent(event);
                editText.setInputType(input);

                view.requestFocus();
                showKeyboardFor(editText, editId);

                return true;
            }

            @Override
            public void showCustomKeyboard(EditText edit, int type) {
                showKeyboardFor(edit, type);
            }

            @Override
            public void setCustomKeyboardNominal(double nominal) {
                if (keyboard != null) {
                    keyboard.setNominal(nominal);
                }
            }
        };
        OrderTicketController.OrderRequestListener requestListener = (UsTradeQuoteFragment.this::validateAndSubmit);
        // Modify mode follows sourceId 2003, the same test showConfirmDialog uses to pick the
        // dialog type.
        boolean isModifyMode = sourceId == 2003;

        final OrderRequestParams initialTicket = new OrderRequestParams(initialOrderType, bidOrAsk, "US", isModifyMode, refNo);
        final Double initialPrice = orderPrice;
        final Integer initialQuantity = orderQty;
        final String conditionValue = conditionArg;
        // An empty criteria price gives null; a non-empty one is parsed with 0 as the fallback.
        final Double conditionOrderCriteriaPrice = TextUtils.isEmpty(conditionPriceArg) ? null : TradeUtil.parseDouble(conditionPriceArg, 0d);
        // Initial price and quantity are 0 when no argument set them; the remaining ticket fields
        // start as null.
        TicketData initialData = new TicketData(initialPrice, initialQuantity, conditionValue, conditionOrderCriteriaPrice, null, null, null, null, null, null, null, null);
        ticketController = new OrderTicketController(context, ticketView, keyboardHost, requestListener, initialTicket, initialData);
    }

    /**
     * Scrolling and taps on the content close the keyboard. initPullToRefresh creates swipe, which
     * the scroll view and keyboard code then use. The session id is read once here.
     */
    private void initTicket() {
        scrollView = rootView.findViewById(R.id.scrollview);

        scrollView.setOnScrollListener(this::onScrollChanged);

        initPullToRefresh(rootView);
        scrollView.setSwipe(swipe);
        rootView.findViewById(R.id.layout_ll).setOnClickListener(this::onLayoutClick);
        sessionId = TradeLoginManager.getValue("sessionId");
    }

    /**
     * Opens a new-order or modify-order confirmation in USD unless one is already showing; its
     * confirm button sends the matching request.
     */
    void showConfirmDialog(OrderRequestParams ticket, TicketData data, String stockCode) {
        TradeUtil.dissmissProgressDiog();

        if (confirmDialog != null && confirmDialog.isShowing()) {
            return;
        }

        if (sourceId == 2003) {
            confirmDialog = new DynamicOrderConfirmationDialog(requireContext(), DynamicOrderConfirmationDialog.Type.MODIFY_ORDER, "USD", stockCode, ticket, data, v -> {
                onModifyConfirmed(ticket, data, stockCode, v);
            });
        } else {
            confirmDialog = new DynamicOrderConfirmationDialog(requireContext(), DynamicOrderConfirmationDialog.Type.NEW_ORDER, "USD", stockCode, ticket, data, v -> {
                onNewOrderConfirmed(ticket, data, stockCode, v);
            });
        }

        confirmDialog.show();
    }

    /**
     * Handles quote queues in the list. The "US" entry updates the market status. Each entry for a
     * requested code updates stockInfo, is merged into one map, is passed to the chart and is
     * painted at once, with no mHandler round trip.
     */
    @Override
    public void _refresh(List<RefreshItem> list) {
        Map<String, Object> returnData = new HashMap<>();
        for (RefreshItem refreshItem : list) {
            if (refreshItem instanceof QuoteQueue) {
                QuoteQueue data = (QuoteQueue) refreshItem;
                for (QuoteStruct qStruct : data.getQueue()) {
                    if ("US".equals(qStruct.getCode())) {
                        if (qStruct.getFieldValueMap().containsKey("302")) {
                            usStatus = QuoteHelper.getStringFromMap(qStruct.getFieldValueMap(), "302");
                            mHandler.sendEmptyMessage(103);
                        }

                        continue;
                    }
                    Map<String, Object> objectMap = qStruct.getFieldValueMap();
                    String code = qStruct.getCode();
                    if (!codes.contains(code))
                        continue;
                    updateStockInfo(code, objectMap);

                    setReturnData(qStruct.getFieldValueMap(), returnData);

                    if (smallChartFrag != null && chartAdded) {
                        // The whole refresh list is handed to the chart, once for each matching
                        // entry.
                        smallChartFrag._refresh(list);
                    }
                    if(smallChartFrag != null && chartAdded) {
                        if (qStruct.getFieldValueMap().containsKey("49")) {
                            smallChartFrag.handleClose(qStruct.getCode(), qStruct.getFieldValueMap());
                        }
                    }
                    // The map is painted after each entry and holds every entry merged so far.
                    updateQuoteView(returnData);
                    ticketController.setStockInfoStruct(stockInfo);
                }
            }
        }
    }

    @Override
    public void _refreshUI(Message msg) {
        switch (msg.what) {
            // Builds the status line. The remark text depends on the configured quote type and is
            // hidden for any other type. The time line joins the status, the formatted server time
            // and the third space-separated token of serverTime when there is one; for "a b c"
            // that token is "c".
            case 103: {
                remarkTimeText.setVisibility(View.VISIBLE);

                if (ConfigurationUtils.isUSQuoteTypeDL()) {
                    remarkTimeText.setText(AuxiliaryUtil.getString(R.string.com_talrotia_tip_dl15));
                } else if (ConfigurationUtils.isUSQuoteTypeRT()) {
                    remarkTimeText.setText(AuxiliaryUtil.getString(R.string.com_talrotia_tip_realtime));
                } else {
                    remarkTimeText.setVisibility(View.GONE);
                }

                timeText.setVisibility(View.VISIBLE);
                String time3 = "";
                if(serverTime.split(" ").length > 2){
                    time3 = serverTime.split(" ")[2];
                }
                timeText.setText(UsQuoteUtils.getUsStatus(usStatus) + " " + QuoteHelper.formatTime4(serverTime)  + " " + time3 );
                remarkLayout.setVisibility(View.VISIBLE);
                break;
            }
            // The object is the HashMap built in requestUsQuote's handleQuoteData.
            case 5555:
                compeleteRefresh();
                setLoadingVisibility(false);
                updateQuoteView((HashMap<String, Object>) msg.obj);
                break;
        }
    }

    /**
     * Switches the page to a selected code. Per-stock state is reset only when the code differs,
     * but the ticket's stock data, price and quantity are cleared on every call.
     */
    public void changeCode(String stockCode) {
        if (StringUtil.isEmpty(stockCode))
            return;

        if (!stockCode.startsWith("US."))
            stockCode = "US." + stockCode;

        previousCode = this.stockCode;
        this.stockCode = stockCode;
        if (!previousCode.equals(this.stockCode)) {
            resetState();
        }
        codeEdit.setText(TradeUtil.getUSIBCode(this.stockCode));

        // If a saved bundle is pending, it is replaced by one with only the new code and SRC, so a
        // pending restore does not bring back the old stock's price or quantity.
        if (pendingArguments != null) {
            pendingArguments = new Bundle();
            pendingArguments.putString("STOCK_CODE", this.stockCode);
            pendingArguments.putInt("SRC", sourceId);
        }

        if (!chartAdded) {
            chartAdded = true;
            AuxiliaryUtil.switchFragment(this, R.id.small_chart_ly, smallChartFrag);
        }
        ticketController.resetStockData();
        ticketController.setPriceEditTextString(null);
        ticketController.setQuantityEditTextString(null);
    }

    /**
     * Shows the custom keyboard and shifts the content so the edited row stays in view.
     * Pull-to-refresh is turned off while the keyboard is open.
     */
    private void showKeyboardFor(EditText editText, final int editId) {
        if (keyboard != null) {
            if (swipe != null) {
                swipe.setPullable(false);
            }
            // Height of the content below the visible area: content 2000, scroll view 1200 and
            // scrollY 500 give 300.
            int remain = contentLayout.getHeight() - scrollView.getHeight() - scrollView.getScrollY();
            keyboard.showKeyboard(editText, editId, stockInfo.getSpreadType(), stockInfo.getLotSize());
            // The 300 ms delay lets the popup measure itself before its height is read.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (keyboard != null && keyboard.popup != null
                            && keyboard.popup.isShowing()) {
                        if (keyboard.popup.getContentView() != null) {
                            // shift the content up so the edited row stays above the keyboard
                            int keyboardHeight = keyboard.popup
                                    .getContentView().getMeasuredHeight();
                            // Keyboard 600 and remain 300 give a shift of 900, less menuItemWidth
                            // when sourceId is 0. That shift goes into the top padding as a
                            // negative value and into the bottom padding as a positive one, and
                            // closeCustomKeyBoard resets both to 0.
                            if (sourceId == 0) {
                                keyboardHeight = (int) (keyboardHeight + remain - AppUtils.menuItemWidth);
                            } else {
                                keyboardHeight += remain;
                            }
                            contentLayout.setPadding(0, keyboardHeight * -1, 0, keyboardHeight);
                        }

                    }
                }
            }, 300);
        }
    }

    /**
     * Sends a change of price and quantity for the ticket's existing order; without an order id it
     * returns and nothing is sent. portfolio receives the code from codeEdit, and unset price or
     * quantity are sent as null.
     */
    protected void sendAPIModifyOrderRequest(OrderRequestParams ticket, TicketData data, String portfolio) {
        String orderId = ticket.getOrderId();
        if (orderId == null) {
            return;
        }

        String price = data.getPrice() != null ? String.valueOf(data.getPrice()) : null;
        String quantity = data.getQuantity() != null ? String.valueOf(data.getQuantity()) : null;
        ModifyOrderRequest.getInstance().request(new GatewayRequest.GatewayCallback<ModifyOrderResponse>() {
            @Override
            public void onBadServerResponse() {
                // Every failure callback re-enables the confirm button first, so the user can try
                // again.
                DynamicOrderConfirmationDialog.confirmClickable.set(true);
                final Resources res = rootView.getResources();
                String title = res.getText(R.string.modOrd_change_fail).toString();
                String msg = ResponseMessages.getRespString("RTN00002", res);
                showMessageDialog(title, msg, null);
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                DynamicOrderConfirmationDialog.confirmClickable.set(true);
                TradeUtil.showNetErrorMsg();
                // After a network error the message is shown and the activity is finished.
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }

            @Override
            public void onError(ModifyOrderResponse response, String message) {
                DynamicOrderConfirmationDialog.confirmClickable.set(true);
                // RTN00003 shows the session-expired message; any other error shows the server
                // message under the change-failed title.
                if ("RTN00003".equals(response.getErrorCode())) {
                    TradeUtil.showSessionExpiredMsg();
                } else {
                    final Resources res = rootView.getResources();
                    String title = res.getText(R.string.modOrd_change_fail).toString();
                    showMessageDialog(title, message, null);
                }
            }

            @Override
            public void onSuccess(final ModifyOrderResponse response) {
                final Resources res = rootView.getResources();
                String title = res.getText(R.string.modOrd_change_success).toString();
                String message = "";
                if (!TextUtils.isEmpty(response.getRefNum())) {
                    message = res.getText(R.string.OrdTicket_RefNo) + ": " + response.getRefNum();
                }
                // The reference number is shown only when the server returns one, and confirming
                // the dialog finishes the activity.
                showMessageDialog(title, message, () -> {
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                });
            }

            @Override
            public boolean onResponseBeforeHandling(ModifyOrderResponse response) {
                // RTN00228 is rewritten to RTN00001 before the base class handles the response;
                // the same rewrite appears for new orders.
                if (response != null && response.getErrorCode() != null) {
                    if (response.getErrorCode().equals("RTN00228")) {
                        response.setErrorCode("RTN00001");
                    }
                }
                return super.onResponseBeforeHandling(response);
            }
        }, new app.order.request.ModifyOrderRequest(TradeLoginManager.getValue("sessionId"), orderId, portfolio, price, quantity, ticket.getExchangeCode()));
    }

    /**
     * Builds the place-order request from the ticket. Each optional value is null when unset, and
     * enum values are sent in their API argument form, with currency USD and marketCode as the
     * market.
     */
    protected void sendAPINewOrderRequest(OrderRequestParams ticket, TicketData data, String stockCode) {
        String accountID = LoginPrefs.getAccountIdCentaline();
        String price = data.getPrice() != null ? String.valueOf(data.getPrice()) : null;
        String quantity = data.getQuantity() != null ? String.valueOf(data.getQuantity()) : null;
        String highestOrLowestPrice = data.getHighestOrLowestPrice() != null ? String.valueOf(data.getHighestOrLowestPrice()) : null;
        String stopPrice = data.getStopPrice() != null ? String.valueOf(data.getStopPrice()) : null;
        String upperOrlowerLimitPrice = data.getUpperOrlowerLimitPrice() != null ? String.valueOf(data.getUpperOrlowerLimitPrice()) : null;
        String orderType = ticket.getOrderType() != null ? ticket.getOrderType().getApiArgument() : null;
        String triggerConditionKey = data.getSubOrderType() != null ? data.getSubOrderType().getApiArgument() : null;
        String triggerPriceMode = data.getPriceSpread() != null ? data.getPriceSpread().getApiArgument() : null;
        String orderCriteriaType = data.getCondition() != null ? data.getCondition().getApiArgument() : null;

        PlaceOrderRequest request = new PlaceOrderRequest(sessionId, accountID, ticket.getBuyOrSell(), stockCode, orderType, "USD", price, quantity, data.getGoodTillDate(), null, marketCode, stopPrice, highestOrLowestPrice, upperOrlowerLimitPrice, orderCriteriaType, triggerConditionKey, null, triggerPriceMode);
        NewOrderRequest.getInstance().request(new GatewayRequest.GatewayCallback<NewOrderResponse>() {
            @Override
            public void onBadServerResponse() {
                DynamicOrderConfirmationDialog.confirmClickable.set(true);
                TradeUtil.dissmissProgressDiog();

                TradeMsgDialog msgDialog = new TradeMsgDialog(TradeMsgDialog.NOLY_CONFIRM_BTN);
                msgDialog.setTitle(AppUtils.getString(R.string.new_order_fail));
                // Confirming the bad-response dialog ends the attempt through onOrderFinished.
                msgDialog.setConfirmListener(this::finishOnBadResponse);

                String msg = ResponseMessages.getRespString("RTN00002", AuxiliaryUtil.getGlobalResources());
                msgDialog.showMsg(msg);
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                DynamicOrderConfirmationDialog.confirmClickable.set(true);
                TradeUtil.showNetErrorMsg();
                // A network error shows the message and then leaves the ticket through
                // onOrderFinished.
                onOrderFinished();
            }

            @Override
            public void onError(NewOrderResponse response, String message) {
                DynamicOrderConfirmationDialog.confirmClickable.set(true);
                final TradeMsgDialog.ConfirmListener confirmListener;
                final Resources res = AuxiliaryUtil.getGlobalResources();
                final String msg;
                final String title;

                // RTN00221 turns into a stock-transfer prompt. Trailing zeros and then a trailing
                // dot are stripped from the transfer quantity, so "100.00" becomes "100" and
                // "12.50" becomes "12.5"; an empty value gives "0".
                if ("RTN00221".equals(response.getErrorCode())) {
                    String buyPFIQty = TextUtils.isEmpty(response.getTransferRequest()) ? "0" : response.getTransferRequest().replaceAll("0+$", "").replaceAll("[.]$", "");
                    String dtdcStockCode = !TextUtils.isEmpty(response.getDtdcStockCode()) ? response.getDtdcStockCode() : "";

                    title = AuxiliaryUtil.getString(R.string.stock_transfer);
                    // The template's literal placeholders are replaced with the quantity and
                    // codes, and every "/" becomes a space.
                    msg = res.getString(R.string.dtdcagree_prompt_msg)
                            .replace("transferRequest", buyPFIQty)
                            .replace("dtdcStockCode", dtdcStockCode)
                            .replace("stockCode", UsTradeQuoteFragment.this.stockCode)
                            .replaceAll("/", " ");

                    confirmListener = () -> confirmWithRefNo(buyPFIQty);
                } else {
                    title = res.getText(R.string.new_order_fail).toString();
                    // Other errors append the reference number when present. RTN00003 logs the
                    // user out on confirm, and anything else leaves through onOrderFinished.
                    if (!TextUtils.isEmpty(response.getRefNum())) {
                        message = message + res.getText(R.string.OrdTicket_RefNo) + " : " + response.getRefNum();
                    }
                    if ("RTN00003".equals(response.getErrorCode())) {
                        confirmListener = this::logoutUser;
                    } else {
                        confirmListener = this::finishOnError;
                    }

                    msg = message;
                }
                TradeUtil.dissmissProgressDiog();
                TradeMsgDialog msgDialog = new TradeMsgDialog(TradeMsgDialog.NOLY_CONFIRM_BTN);
                msgDialog.setTitle(title);
                msgDialog.setConfirmListener(confirmListener);
                msgDialog.showMsg(msg);
            }

            // Confirming the transfer prompt shows progress and stores the quantity in
            // pendingRefNo.
            private void confirmWithRefNo(String refNum) {
                TradeUtil.clickNewOrderButtonHandle();
                TradeUtil.showProgressDiog();
                pendingRefNo = refNum;
            }

            @Override
            public void onSuccess(NewOrderResponse response) {
                final Resources res = AuxiliaryUtil.getGlobalResources();
                final String msg = res.getText(R.string.new_order_success).toString();
                String title = "";

                if (!TextUtils.isEmpty(response.getRefNum())) {
                    title = res.getText(R.string.OrdTicket_RefNo) + " : " + response.getRefNum();
                }

                // The success text goes in as the dialog title and the reference line as its
                // message.
                showBothButtonDialog(msg, title, () -> resetAndFinish(), () -> MoreNavigator.jumpToTradePage(Menu.TradePage.ORDER_BOOK_HISTORY));
            }

            // Clears every ticket row before leaving, so the next order starts blank.
            private void resetAndFinish() {
                ticketController.resetAllRows();
                onOrderFinished();
            }

            @Override
            public boolean onResponseBeforeHandling(NewOrderResponse response) {
                if (response != null && response.getErrorCode() != null) {
                    if (response.getErrorCode().equals("RTN00228")) {
                        response.setErrorCode("RTN00001");
                    }
                }

                return super.onResponseBeforeHandling(response);
            }

            private void finishOnBadResponse() {
                onOrderFinished();
            }

            private void logoutUser() {
                MainHelper.goToLogout();
            }

            private void finishOnError() {
                onOrderFinished();
            }
        }, request);
    }


    /**
     * Requests the single current code. In the streaming quote type it subscribes only on a manual
     * request, with the "US" market entry added; otherwise it polls through requestUsQuote.
     */
    @Override
    public void sendRequest(boolean isAutoRefresh) {
        if (StringUtil.isEmpty(stockCode)) {
            setLoadingVisibility(false);
            return;
        }
        codes.clear();
        codes.add(stockCode);

        if(smallChartFrag != null&&chartAdded){
            smallChartFrag.requestChartData(stockCode + "", ChartCommand.ReqTypeOfChart.Stock);
        }
        if (ConfigurationUtils.isUSQuoteTypeSs()) {
            if (!isAutoRefresh) {
                codes.add("US");
                UsIndustryRequests.requestUSTradeQuote(codes);
            }
        } else {
            requestUsQuote();
        }
    }

    /**
     * Turns raw quote values into display strings under the same keys, and copies only the keys
     * present.
     */
    public void setReturnData(Map<String, Object> objectMap, Map<String, Object> returnData) {
        String value;
        if (objectMap.containsKey("4"))
            returnData.put("4", objectMap.get("4"));
        if (objectMap.containsKey("85")) {
            value = QuoteHelper.getCurrencyFromMap(objectMap, "85");
            // Adds a trailing space to a non-empty currency so it sits apart from the price that
            // follows.
            value = !TextUtils.isEmpty(value) ? value + " " : value;
            returnData.put("85", value);
        }
        if (objectMap.containsKey("34"))
            returnData.put("34", QuoteHelper.formatUsQuotePrice(objectMap.get("34")));
        if (objectMap.containsKey("40"))
            returnData.put("40", QuoteHelper.formatUsQuoteChg(objectMap.get("40")));
        if (objectMap.containsKey("36"))
            returnData.put("36", StringUtil.formatChgPer(objectMap.get("36"), 2, true));
        if (objectMap.containsKey("41"))
            returnData.put("41", QuoteHelper.formatUsQuotePrice(objectMap.get("41")));
        if (objectMap.containsKey("42"))
            returnData.put("42", QuoteHelper.formatUsQuotePrice(objectMap.get("42")));
        if (objectMap.containsKey("54"))
            returnData.put("54", QuoteHelper.formatUsQuotePrice(objectMap.get("54")));
        if (objectMap.containsKey("49"))
            returnData.put("49", QuoteHelper.formatUsQuotePrice(objectMap.get("49")));
        // Field 38 is cast to Long for the K/B/M formatting with 2 decimals; null becomes an empty
        // string.
        if (objectMap.containsKey("38"))
            returnData.put("38", (objectMap.get("38") == null) ? "" : StringUtil.formatToKBM((Long) objectMap.get("38"), 2));
        if (objectMap.containsKey("53"))
            returnData.put("53", QuoteHelper.formatUsQuotePrice(objectMap.get("53")));
        if (objectMap.containsKey("52"))
            returnData.put("52", QuoteHelper.formatUsQuotePrice(objectMap.get("52")));
    }

    /**
     * Hiding the page closes the keyboard. Showing it makes the refresh control visible when the
     * parent is visible and the quote type is not streaming, and records the code in
     * AppUtils.pushMessage.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (!isVisibleToUser) {
            closeKeyBoard();
        }
        if (isVisibleToUser) {
            if (getParentFragment() != null && getParentFragment().getUserVisibleHint()) {
                setRefreshVisibility(!ConfigurationUtils.isUSQuoteTypeSs());
            }
            AppUtils.pushMessage = stockCode;
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Lot size is set to 1 on every update. Currency gets the same trailing space as in
     * setReturnData. Field 34 is cast to Double, so it must hold a Double or null.
     */
    protected void updateStockInfo(String stockCode, Map<String, Object> quoteData) {
        if (stockInfo == null) {
            return;
        }
        stockInfo.setStockCode(stockCode);
        stockInfo.setLotSize(1);
        if (quoteData.containsKey("85")) {
            String currency = QuoteHelper.getCurrencyFromMap(quoteData, "85");
            currency = !TextUtils.isEmpty(currency) ? currency + " " : currency;
            stockInfo.setCurrency(currency);
        }
        if (quoteData.containsKey("34")) {
            Double nominalPrice = (Double) quoteData.get("34");
            if (nominalPrice != null) {
                stockInfo.setNominalPrice(nominalPrice);
            }
        }
    }

    /**
     * Reports streaming exactly when the configured quote type is the streaming one, the same test
     * sendRequest and removeRequest use.
     */
    @Override
    public boolean isAllStreaming() {
        return ConfigurationUtils.isUSQuoteTypeSs();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
