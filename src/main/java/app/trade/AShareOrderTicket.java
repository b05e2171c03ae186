/*
 * A single limit-order ticket for Shanghai and Shenzhen codes, used to place a buy or sell order
 * or to amend an existing one. onCreate reads the launch arguments, or the static pendingArgs
 * bundle saved before a theme change, and onCreateView then builds the ticket controls, the quote
 * panel and the starting values in that order. Quotes arrive from a quote request (sendRequest
 * posts message 5555 to _refreshUI) or, for codes BSStockListUtil reports as CCOG, from a
 * TcpSessionManager push stream parsed by setTCPData. Both paths end in updateQuoteFields, which
 * fills the price once and can keep it following the nominal, bid or ask. Price and quantity are
 * edited through OrderKeyboard, long-press step buttons and a lot selector fed by two max-quantity
 * requests. A bid or ask press validates the form and shows a confirmation dialog, whose confirm
 * button sends a modify request when the source is 2004 and a new-order request otherwise.
 */
package app.trade;

import app.market.data.BidAskPercent;
import app.market.data.OrderBookLevel;
import app.market.data.SpreadMap;
import app.order.request.PlaceOrderRequest;
import orientation.OrientationHelper;
import app.quote.search.SearchLauncher;
import app.request.RequestApi;
import app.tcp.TcpSessionManager;
import app.trade.request.GatewayRequest;
import app.trade.request.MaxQtyApi;
import app.trade.request.ModifyOrderRequest;
import app.trade.request.NewOrderRequest;
import app.trading.StockInfo;
import app.log.Logger;
import app.log.StatusBarUtil;
import app.util.NumberDisplay;
import watchlist.PortfolioManager;

import android.app.Dialog;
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
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrotia.android.iq.trade.api.response.ModifyOrderResponse;
import com.talrotia.android.iq.trade.api.response.NewOrderResponse;
import com.talrotia.android.iq.trade.order_ticket.OrderType;
import com.talrotia.android.iq.util.TradeLoginManager;
import com.talrotia.centaline.android.R;
import com.talrotia.library.android.request.ChartCommand;
import com.talrotia.library.android.util.AppUiHelper;
import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.MyScrollView;
import com.talrotia.library.components.PullToRefreshLayout;
import com.talrotia.library.components.TradeMsgDialog;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.RefreshContentLibFragment;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.external.utils.MainHelper;
import com.talrotia.library.mq.basefragments.RefreshContentFragment;
import com.talrotia.library.mq.bs.codelist.BSStockListUtil;
import com.talrotia.library.mq.quote.cnapp.QuoteSmallChartFrag;
import com.talrotia.library.mq.quote.cnapp.QuoteHelper;
import com.talrotia.library.storage.struct.QuoteQueue;
import com.talrotia.library.storage.struct.QuoteStruct;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.talrotia.mq.setting.SettingHelper;

import java.net.URLDecoder;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A-Share trade ticket fragment (CHN market).
 * Supports placing new orders and modifying existing orders.
 */
public class AShareOrderTicket extends RefreshContentFragment {

    // ── Auxiliary attributes ───────────────────────────────────────────────
    private static Bundle pendingArgs;
    /**
     * Handed to the OrderKeyboard constructor when setupInputListeners first builds the keyboard.
     */
    TradeHomeFragment tradeFragment;
    protected String sessionId = null;
    /**
     * updateStockInfo sets the lot size to 100 and the currency for every quote, and resetInputs
     * clears it when the code changes. The lot size drives the quantity step buttons, the
     * keyboard, the default quantity and the max-quantity selector.
     */
    protected StockInfo stockInfo = new StockInfo();
    /**
     * Used both to display and to parse prices, so both directions agree on grouping and two
     * decimals. For example, 1234.5 formats as "1,234.50", and getPrice parses "1,234.50" back to
     * 1234.5.
     */
    protected NumberFormat priceFormat = new DecimalFormat("#,###,##0.00");
    /**
     * Whole-share format with grouping, for example 1500 to "1,500". getQty strips the commas
     * again before parsing.
     */
    protected NumberFormat qtyFormat = new DecimalFormat("#,###,###");
    /**
     * Created with the fragment, so it is bound to the thread that constructs it. All four
     * press-and-hold repeaters are scheduled and removed through this single handler.
     */
    protected Handler handler = new Handler();
    String retryFlagDefault = "0";
    /**
     * Set from the BID_ASK argument or by SideClickListener just before validation.
     * sendAPINewOrderRequest sends "B" only for "B" and sends "S" for any other value.
     */
    protected String bidAskSide = "B";

    // ── Auxiliary objects ───────────────────────────────────────────────────
    OrderKeyboard keyboard = null;
    /**
     * Makes sure the small chart fragment is attached only once, either in initQuoteViews when a
     * code is already known or on the first changeCode call. sendRequest asks for chart data only
     * after it is set.
     */
    private boolean chartLoaded = false;
    private View rootView;
    private OrientationEventListener orientationListener;
    LinearLayout contentLayout;
    private MyScrollView scrollView;
    /**
     * noTradeView is given the ticket layout's measured height after layout, so both views take
     * the same space.
     */
    private View noTradeView, ticketLayout;
    /**
     * At most one confirmation dialog is shown. showConfirmDialog and SideClickListener both
     * return early while it is still showing, and onDestroyView dismisses it.
     */
    private Dialog confirmDialog;
    int highlightColor, fieldColor, defaultTextColor;
    /**
     * priceNeedsFill is a one-shot flag. The first non-empty nominal clears it after copying the
     * nominal into the price field, and resetInputs and resetOrderForm set it again so the next
     * stock or order gets a fresh price.
     */
    boolean viewCreated = false, priceNeedsFill = true;
    LinearLayout noOfLayout;

    // ── Quote fields ───────────────────────────────────────────────────────
    TransTextView codeNameText, remarkTimeText, chartRemarkText, timeText;
    ImageView connectIcon, changeArrow;
    private LinearLayout remarkLayout;
    FrameLayout smallChartContainer;
    public QuoteSmallChartFrag smallChartFrag;
    TransTextView currencyText, nominalText, changeText, changePreText;
    TransTextView highText, lowText, openText, closeText, volumeText, turnoverText, noOfText;
    TransTextView highLabel, lowLabel, closeLabel, volumeLabel, turnoverLabel;
    TransTextView bidLabel, askLabel, bidPriceText, bidVolumeText, askPriceText, askVolumeText;
    TransTextView priceOrderText, gtdText;
    protected SpinnerPopup2 priceOrderSpinner, gtdSpinner;
    protected String[] goodTillDates;
    EditText stockCodeEdit;
    /**
     * Starts as "SH-A" and changes to "SZ-A" when the code starts with "SZ.". It is sent with new,
     * modify and max-quantity requests, and it chooses the connect icon and the market page it
     * opens.
     */
    String exchangeCode = "SH-A";

    // ── TCP client ─────────────────────────────────────────────────────────
    private TcpSessionManager tcpClient;
    /**
     * The confirm button resets this to "0" before every send. retryWithFlag sets it to the
     * transfer amount taken from the stock-transfer prompt.
     */
    private String retryFlag = "0";

    // ── Input fields + buttons ─────────────────────────────────────────────
    protected TextView bidButton, askButton;
    protected EditText priceEdit, qtyEdit, limitPriceEdit;
    protected TransTextView pricePlusBtn, priceMinusBtn, qtyPlusBtn, qtyMinusBtn;
    protected TransTextView lotWithMoneyText;
    protected TransTextView totalMoneyText;
    LotSelectPopup lotSelector;
    TransTextView orderTypeText;

    // ── Internal state ─────────────────────────────────────────────────────
    protected String placeholderText = "";
    /**
     * Keeps its "SH."/"SZ." prefix, which is stripped only when building requests. An empty value
     * means no stock is selected: step buttons and the lot selector do nothing, and sendRequest
     * only hides the loading view.
     */
    protected String stockCode = "";
    String previousStockCode = "";
    /**
     * previousCloseStr comes from the formatted close field and is the base for the nominal text
     * and the bid/ask colours. previousCloseValue and latestPrice persist across TCP pushes, so a
     * push carrying only one of the two can still produce a change value.
     */
    String previousCloseStr;
    double previousCloseValue, latestPrice;
    /**
     * Index into goodTillDates and goodTillDateValues. Both arrays come from the same parsed login
     * value, so the confirm dialog and the request read the same entry.
     */
    protected int goodTillIndex = 0;
    private String[] goodTillDateValues = null;

    /**
     * Starting price and quantity from the arguments, clamped to zero or more. A non-zero
     * initialPrice stops the first quote from overwriting the price field. Both are cleared by
     * resetInputs and by resetOrderForm.
     */
    private double initialPrice = 0.0;
    private int initialQty = 0;
    /**
     * Only read from the arguments and written back into pendingArgs, so it survives a theme
     * change.
     */
    private String queueType = "L";
    /**
     * Source of the ticket, read from SRC. A value of 2004 makes the ticket amend an existing
     * order: it locks the side, the code and the condition, sends a modify request and closes
     * after success. Values 0 and 2001 choose where to go after a successful new order.
     */
    private int sourceType = 0;
    /**
     * Reference number of the order being amended, sent with the modify request.
     */
    private String refNo = "";
    /**
     * The condition is matched against "UT" and "DT" when the ticket is opened. It is replaced by
     * the API argument for the chosen position whenever the condition spinner callback runs.
     */
    private String conditionType = "";
    private String conditionPrice = "";
    /**
     * The push-stream code registered by sendRequest for CCOG stocks. removeRequestsAndTimer
     * unregisters it and clears it.
     */
    private String bsCcogCode = "";

    /**
     * Order-book levels by depth index; only index 0 is ever written here. Entries are merged in
     * place by updateBidAskEntry, so a partial TCP push keeps the earlier bid or ask values.
     */
    private Map<Integer, OrderBookLevel> depthMap = new HashMap<>();

    /**
     * Set by a long press and cleared on touch-up, touch-cancel or the click that follows. While a
     * flag is set, its repeater reschedules itself.
     */
    protected boolean priceMinusPressed = false;
    protected boolean pricePlusPressed = false;
    protected boolean qtyMinusPressed = false;
    protected boolean qtyPlusPressed = false;

    // ── Handlers/Runnables ─────────────────────────────────────────────────
    protected Runnable priceUpRepeater = new Runnable() {
        // Steps the price up one tick per run while the plus button is held. The long-press
        // handler starts it after 300 ms, and it re-posts itself every 80 ms until
        // pricePlusPressed is cleared.
        @Override
        public void run() {
            if (StringUtil.isEmpty(stockCode))
                return;
            double oldP = getPrice(priceEdit);
            // TradeUtil picks the next price above the current one, based on its minPrice setting.
            // The result is reformatted, so "12.3" is shown as two decimals.
            double newP = TradeUtil.getASharePriceUp(TradeUtil.minPrice, oldP);

            setTextAndCaret(priceEdit, priceFormat.format(newP));

            if (pricePlusPressed) {
                handler.postDelayed(this, 80);
            }
        }
    };

    /**
     * Mirror of priceUpRepeater for the minus button: it steps down one tick every 80 ms while
     * priceMinusPressed stays set.
     */
    protected Runnable priceDownRepeater = new Runnable() {
        @Override
        public void run() {
            if (StringUtil.isEmpty(stockCode))
                return;

            double oldP = getPrice(priceEdit);
            double newP = TradeUtil.getASharePriceDown(TradeUtil.minPrice, oldP);
            setTextAndCaret(priceEdit, priceFormat.format(newP));

            if (priceMinusPressed) {
                handler.postDelayed(this, 80);
            }
        }
    };

    /**
     * Adds one lot per run while the quantity plus button is held. With a lot size of 100, a held
     * button moves 100, 200, 300 and so on, each step also recomputing the total through
     * setTextAndCaret.
     */
    protected Runnable qtyUpRepeater = new Runnable() {
        @Override
        public void run() {
            if (StringUtil.isEmpty(stockCode))
                return;
            int currentQty = getQty();
            int newQty = TradeUtil.getQtyUp(currentQty, stockInfo.getLotSize());

            setTextAndCaret(qtyEdit, qtyFormat.format(newQty));

            if (qtyPlusPressed) {
                handler.postDelayed(this, 80);
            }
        }
    };

    /**
     * Removes one lot per run while the quantity minus button is held. TradeUtil.getQtyDown
     * decides the lowest value it returns.
     */
    protected Runnable qtyDownRepeater = new Runnable() {
        @Override
        public void run() {
            if (StringUtil.isEmpty(stockCode))
                return;
            int qty = getQty();
            qty = TradeUtil.getQtyDown(qty, stockInfo.getLotSize());
            setTextAndCaret(qtyEdit, qtyFormat.format(qty));

            if (qtyMinusPressed) {
                handler.postDelayed(this, 80);
            }
        }
    };

    // ── TCP Client Initialization ──────────────────────────────────────────
    private void initTcpClient() {
        // No push client is created while the CCOG map is null or empty. tcpClient then stays
        // null, and the registration thread in sendRequest never starts.
        if (BSStockListUtil.getCCOGMap() == null || BSStockListUtil.getCCOGMap().size() <= 0) {
            return;
        }

        // Each push is a newline-separated list of key=value lines. Only lines that split into
        // exactly two parts are kept, so "1=10.50\n3=10.00" gives {1:10.50, 3:10.00}, and a line
        // such as "x" or "a=b=c" is dropped. The map then goes to setTCPData.
        tcpClient = new TcpSessionManager(new TcpSessionManager.DataListener() {
            @Override
            public void dataReceived(String data) {
                HashMap<String, String> map = new HashMap<>();
                if (TextUtils.isEmpty(data)) {
                    return;
                }
                String[] kvPairs = data.split("\n");
                List<String> list = Arrays.asList(kvPairs);
                for (String kv : list) {
                    String[] kt = kv.split("=");
                    if (kt.length == 2) {
                        map.put(kt[0], kt[1]);
                    }
                }
                setTCPData(map);
            }
        });
    }

    /**
     * URL-decodes the good-till-date list stored at login, splits it on commas and sorts it by
     * plain string order. For example, "b,a" becomes ["a","b"], and "20,3,100" becomes
     * ["100","20","3"]. If decoding fails, the raw text is split instead.
     */
    private String[] parseGoodTillDates(String rawValue) {
        try {
            rawValue = URLDecoder.decode(rawValue, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        String[] dates = rawValue.split(",");
        Arrays.sort(dates, new Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                return a.compareTo(b);
            }
        });
        return dates;
    }

    /**
     * Wires the price, quantity and condition fields to OrderKeyboard instead of the system
     * keyboard, together with the focus handlers and the side buttons. It must run after
     * initTradeTicket has found bidButton, askButton, limitPriceEdit and priceOrderSpinner.
     */
    private void setupInputListeners() {
        AuxiliaryUtil.hideSoftInput(priceEdit);
        AuxiliaryUtil.hideSoftInput(qtyEdit);
        // Mode 1 is the price keyboard and is also used for the condition price; mode 2 is the
        // quantity keyboard.
        priceEdit.setOnTouchListener(new EditFieldTouchListener(1));
        qtyEdit.setOnTouchListener(new EditFieldTouchListener(2));
        limitPriceEdit.setOnTouchListener(new EditFieldTouchListener(1));

        // Custom on-screen keyboard
        if (keyboard == null) {
            keyboard = new OrderKeyboard(this.getActivity(), false, tradeFragment, true);
        }
        // Undoes what showKeyboardFor set up: it removes the content padding once the popup is
        // gone, lets pull-to-refresh work again and unblocks the price-source spinner.
        // calTotalMoNey lets the keyboard trigger a total update after each key.
        keyboard.setMyKeyboardCallBack(new OrderKeyboard.KeyboardCallback() {
            @Override
            public void onKeyboardClosed() {
                // Reset the content layout
                if (keyboard != null && contentLayout != null && keyboard.popup != null && !keyboard.popup.isShowing()) {
                    // The padding is removed only when the popup is really hidden. This keeps the
                    // layout shifted if the callback fires while a new field's keyboard is already
                    // showing.
                    contentLayout.setPadding(0, 0, 0, 0);
                }
                if (swipe != null) {
                    swipe.setPullable(true);
                }
                if (priceOrderSpinner != null) {
                    priceOrderSpinner.setBlockClick(false);
                }
            }

            @Override
            public void onNextItemClicked(int currentMode) {
                // Keyboard mode 3 moves focus to the price field and mode 1 moves it to the
                // quantity field. Any other mode leaves focus where it is.
                if (currentMode == 3) {
                    priceEdit.requestFocus();
                } else if (currentMode == 1) {
                    qtyEdit.requestFocus();
                }
            }

            @Override
            public void calTotalMoNey() {
                updateTotalAmount();
            }
        });
        // Price field focus change
        priceEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // On losing focus, a non-empty price is parsed and reformatted, so "12.3" shows as
                // "12.30". Unparsable text parses as 0 and shows as "0.00".
                if (!hasFocus) {
                    if ("".equals(priceEdit.getText().toString())) {
                        setTextAndCaret(priceEdit, "");
                    } else {
                        setTextAndCaret(priceEdit, priceFormat.format(getPrice(priceEdit)));
                    }
                } else {
                    // Typing a price by hand sets the price-source spinner back to position 0.
                    // updateQuoteFields then stops replacing the price with the nominal, bid or
                    // ask.
                    priceOrderSpinner.setSelect(0);
                    showKeyboardFor((EditText) v, 1);
                    selectEditTextContent();
                }
            }
        });

        // Limit price field focus change
        limitPriceEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    // An empty condition price becomes "0"; any other value is reformatted through
                    // getlimitPrice, for example "9.5" to "9.50".
                    if ("".equals(limitPriceEdit.getText().toString()))
                        limitPriceEdit.setText("0");
                    else
                        limitPriceEdit.setText(priceFormat.format(getlimitPrice()));
                } else {
                    showKeyboardFor((EditText) v, 1);
                    selectEditTextContent();
                }
            }
        });

        // Quantity field focus change
        qtyEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    showKeyboardFor((EditText) v, 2);
                    selectEditTextContent();
                }
            }
        });

        // Button clicks
        if (sourceType == 2004) {
            // When amending (source 2004), only the button for the order's own side is shown, so
            // the side cannot change.
            if ("B".equals(bidAskSide)) {
                bidButton.setVisibility(View.VISIBLE);
                askButton.setVisibility(View.GONE);
            } else {
                bidButton.setVisibility(View.GONE);
                askButton.setVisibility(View.VISIBLE);
            }
        }

        // Each button records its side and then runs validation and the confirmation dialog. See
        // SideClickListener.
        bidButton.setOnClickListener(new SideClickListener("B"));
        askButton.setOnClickListener(new SideClickListener("A"));

        // IME action on quantity field
        qtyEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Hides the system keyboard on any editor action. Returning false lets the default
                // action handling continue.
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(qtyEdit.getWindowToken(), 0);
                return false;
            }
        });
    }

    /**
     * Binds the quote panel: the code field, the info row, the price summary, high/low/open/close,
     * the top bid/ask and the small chart. Tapping the nominal, bid or ask copies that price into
     * the order and sets the price-source spinner to position 0, so the copied value is not
     * overwritten later.
     */
    private void initQuoteViews() {
        // ── Initialize theme data ──────────────────────────────────────────
        highlightColor = Color.rgb(255, 255, 0);
        // Reads two theme colours for the labels and the default price text. -1 is used if an
        // attribute is absent. The TypedArray is recycled right after reading.
        TypedArray a = AuxiliaryUtil.getCurActivity().obtainStyledAttributes(
                new int[] { R.attr.trade_quote_filed, R.attr.com_talrotia_txt01 });
        fieldColor = a.getColor(0, -1);
        defaultTextColor = a.getColor(1, -1);
        a.recycle();

        // Stock code edit text
        stockCodeEdit = rootView.findViewById(R.id.serch_code);
        AuxiliaryUtil.setTextSize(stockCodeEdit, 16f);
        // Input type 0 means tapping the code never opens a keyboard. A code is chosen only
        // through the search screen opened on touch-down.
        stockCodeEdit.setInputType(0);
        if (!StringUtil.isEmpty(this.stockCode)) {
            stockCodeEdit.setText(StringUtil.formatAShareAndHkCode(stockCode, 6));
        }
        // For an amendment, the code field is styled as disabled and gets no touch handler, so the
        // stock cannot be changed.
        if (sourceType == 2004) {
            AuxiliaryUtil.setBackgroundDrawable(stockCodeEdit, AuxiliaryUtil.getDrawable(R.drawable.com_talrotia_trade_disable_edittext));
            stockCodeEdit.setTextColor(AuxiliaryUtil.getColor(R.color.com_talrotia_black));
        } else {
            stockCodeEdit.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Opens the trade search on touch-down. Returning false lets the touch
                    // continue through normal handling.
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        new SearchLauncher.SearchLauncherBuilder(getActivity())
                                .isTrade(true)
                                .setType(-1)
                                .isFromQuoteOrRefresh(true)
                                .setTitleText(AuxiliaryUtil.getString(R.string.com_talrotia_trade_place_order))
                                .build(getParentFragment());
                    }
                    return false;
                }
            });
        }

        // Info row: stock name, status, time...
        codeNameText = rootView.findViewById(R.id.code_name);

        connectIcon = rootView.findViewById(R.id.connect_icon);
        connectIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the common activity page matching the current exchange, with its title set
                // first through AppUiHelper.pendingTitle. Only "SH-A" and "SZ-A" open anything.
                if (exchangeCode.equals("SH-A"))
                {
                    AppUiHelper.pendingTitle = AppUtils.getString(R.string.com_talrotia_ashare_sh);
                    AppUiHelper.startCommonAct(42);
                }
                if (exchangeCode.equals("SZ-A"))
                {
                    AppUiHelper.pendingTitle = AppUtils.getString(R.string.com_talrotia_ashare_sz);
                    AppUiHelper.startCommonAct(43);
                }
            }
        });

        remarkTimeText = rootView.findViewById(R.id.remark_time);
        timeText = rootView.findViewById(com.talrotia.centaline.android.R.id.time);
        remarkLayout = rootView.findViewById(R.id.remark);
        chartRemarkText = rootView.findViewById(R.id.chart_remark);

        // Price summary row
        currencyText = rootView.findViewById(R.id.currency);
        nominalText = rootView.findViewById(R.id.nominal);
        // Copies the nominal into the price, filling one lot if the quantity is zero.
        nominalText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setPriceWithLot(nominalText.getText());

                // Switch the spinner
                priceOrderSpinner.setSelect(0);
            }
        });
        changeArrow = rootView.findViewById(R.id.arrow);
        changeText = rootView.findViewById(R.id.change);
        changePreText = rootView.findViewById(R.id.changepre);

        // High/Low/Open/Close/Volume
        highText = rootView.findViewById(R.id.high);
        lowText = rootView.findViewById(R.id.low);
        openText = rootView.findViewById(R.id.open);
        closeText = rootView.findViewById(R.id.close);
        volumeText = rootView.findViewById(R.id.volume);

        // Turnover and number of trades
        turnoverText = rootView.findViewById(R.id.turnover);
        noOfText = rootView.findViewById(R.id.no_of);
        noOfLayout = rootView.findViewById(R.id.no_of_ll);
        noOfLayout.setVisibility(View.GONE);

        // Labels
        highLabel = rootView.findViewById(R.id.high_text);
        lowLabel = rootView.findViewById(R.id.low_text);
        closeLabel = rootView.findViewById(R.id.close_text);
        volumeLabel = rootView.findViewById(R.id.volume_text);
        turnoverLabel = rootView.findViewById(R.id.turnover_text);
        bidLabel = rootView.findViewById(R.id.bid_text);
        askLabel = rootView.findViewById(R.id.ask_text);

        // Bid and ask order book
        bidPriceText = rootView.findViewById(R.id.bid_price);
        bidPriceText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setPriceWithLot(bidPriceText.getText());

                // Switch the spinner
                priceOrderSpinner.setSelect(0);
            }
        });
        bidVolumeText = rootView.findViewById(R.id.bid_volume);
        askPriceText = rootView.findViewById(R.id.ask_price);
        askPriceText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setPriceWithLot(askPriceText.getText());

                // Switch the spinner
                priceOrderSpinner.setSelect(0);
            }
        });
        askVolumeText = rootView.findViewById(R.id.ask_volume);

        // Small chart
        smallChartContainer = rootView.findViewById(R.id.small_chart_ly);
        smallChartContainer.setVisibility(View.VISIBLE);
        // The chart height is known only after layout, so it is read in a posted runnable. The
        // pixel height is converted to dips divided by the resize factor. For example, 300 px at
        // density 3 and resize 1 gives 100.
        smallChartContainer.post(new Runnable() {
            @Override
            public void run() {
                int px = smallChartContainer.getHeight();
                int dip = (int) (px / AuxiliaryUtil.getDensity() / AuxiliaryUtil.getResize());
                if (smallChartFrag != null) {
                    smallChartFrag.updateChartHeight(dip);
                }
            }
        });
        smallChartFrag = new QuoteSmallChartFrag();
        Bundle args = new Bundle();
        args.putString("type", "stock");
        args.putBoolean("isFromTrade", true);
        smallChartFrag.setArguments(args);
        smallChartFrag.setNeedPullToRefresh(false, null);
        // The chart fragment is attached only when a code is already known. Otherwise changeCode
        // attaches it on the first code, and chartLoaded stops a second attach.
        if (!StringUtil.isEmpty(stockCode)) {
            chartLoaded = true;
            AuxiliaryUtil.switchFragment(this, R.id.small_chart_ly, smallChartFrag);
        }
    }

    private void setupStepButtons() {
        // With a non-default button setting, the plus and minus roles are swapped between the two
        // views, so the + handlers and label go on the view whose id says "Minus".
        // setupStepButtons runs again on every onResume, so a changed setting takes effect.
        if (SettingHelper.buttonType == 0) {
            pricePlusBtn = (TransTextView) rootView.findViewById(R.id.Btn_PricePlus);
            priceMinusBtn = (TransTextView) rootView.findViewById(R.id.Btn_PriceMinus);
            qtyPlusBtn = (TransTextView) rootView.findViewById(R.id.Btn_QtyPlus);
            qtyMinusBtn = (TransTextView) rootView.findViewById(R.id.Btn_QtyMinus);
        } else {
            pricePlusBtn = (TransTextView) rootView.findViewById(R.id.Btn_PriceMinus);
            priceMinusBtn = (TransTextView) rootView.findViewById(R.id.Btn_PricePlus);
            qtyPlusBtn = (TransTextView) rootView.findViewById(R.id.Btn_QtyMinus);
            qtyMinusBtn = (TransTextView) rootView.findViewById(R.id.Btn_QtyPlus);
        }

        // Labels are set by role, not by view id, so they follow the swap above.
        pricePlusBtn.setText("+");
        priceMinusBtn.setText("\u2014");
        qtyPlusBtn.setText("+");
        qtyMinusBtn.setText("\u2014");

        // A long press sets the pressed flag and starts the repeater after 300 ms. Returning false
        // leaves the touch for the click and touch handlers below.
        qtyPlusBtn.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                qtyPlusPressed = true;
                handler.postDelayed(qtyUpRepeater, 300);
                return false;
            }
        });
        qtyMinusBtn.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                qtyMinusPressed = true;
                handler.postDelayed(qtyDownRepeater, 300);
                return false;
            }
        });

        // Releasing or cancelling the touch clears the flag and removes any queued repeat, which
        // is what stops a held step.
        pricePlusBtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    if (pricePlusPressed) {
                        pricePlusPressed = false;
                        handler.removeCallbacks(priceUpRepeater);
                    }
                }
                return false;
            }
        });
        pricePlusBtn.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                pricePlusPressed = true;
                handler.postDelayed(priceUpRepeater, 300);
                return false;
            }
        });

        // If the pressed flag is still set when the click arrives, the click only stops the
        // repeater. Otherwise it sets the price-source spinner to position 0 and applies one price
        // step.
        pricePlusBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (StringUtil.isEmpty(stockCode))
                    return;

                if (pricePlusPressed) {
                    pricePlusPressed = false;
                    handler.removeCallbacks(priceUpRepeater);
                }
                else{
                    priceOrderSpinner.setSelect(0);

                    double oldP = getPrice(priceEdit);
                    double newP = TradeUtil.getASharePriceUp(TradeUtil.minPrice, oldP);

                    setTextAndCaret(priceEdit, priceFormat.format(newP));
                }
            }
        });

        // Stop handler for a held price-minus: release or cancel clears the flag and removes the
        // pending repeater.
        priceMinusBtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    if (priceMinusPressed) {
                        priceMinusPressed = false;
                        handler.removeCallbacks(priceDownRepeater);
                    }
                }
                return false;
            }
        });
        priceMinusBtn.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                priceMinusPressed = true;
                handler.postDelayed(priceDownRepeater, 300);
                return false;
            }
        });

        // Same logic as the plus click: one step down unless it is ending a held press, and always
        // returning to position 0 first so quotes do not replace the result.
        priceMinusBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (StringUtil.isEmpty(stockCode))
                    return;

                if (priceMinusPressed) {
                    priceMinusPressed = false;
                    handler.removeCallbacks(priceDownRepeater);
                }
                else{
                    priceOrderSpinner.setSelect(0);

                    double oldP = getPrice(priceEdit);
                    double newP = TradeUtil.getASharePriceDown(TradeUtil.minPrice, oldP);

                    setTextAndCaret(priceEdit, priceFormat.format(newP));
                }
            }
        });

        // Stop handler for a held quantity-plus, matching the price buttons.
        qtyPlusBtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    if (qtyPlusPressed) {
                        qtyPlusPressed = false;
                        handler.removeCallbacks(qtyUpRepeater);
                    }
                }
                return false;
            }
        });
        // One lot up per click, unless the click is ending a held press. Unlike the price buttons,
        // quantity steps leave the price-source spinner alone.
        qtyPlusBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (StringUtil.isEmpty(stockCode))
                    return;

                if (qtyPlusPressed) {
                    qtyPlusPressed = false;
                    handler.removeCallbacks(qtyUpRepeater);
                }
                else{
                    int curQty = getQty();
                    curQty = TradeUtil.getQtyUp(curQty, stockInfo.getLotSize());
                    setTextAndCaret(qtyEdit, qtyFormat.format(curQty));
                }
            }
        });

        qtyMinusBtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    if (qtyMinusPressed) {
                        qtyMinusPressed = false;
                        handler.removeCallbacks(qtyDownRepeater);
                    }
                }
                return false;
            }
        });
        // One lot down per click, unless the click is ending a held press.
        qtyMinusBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (StringUtil.isEmpty(stockCode))
                    return;

                if (qtyMinusPressed) {
                    qtyMinusPressed = false;
                    handler.removeCallbacks(qtyDownRepeater);
                }
                else{
                    int curQty = getQty();
                    curQty = TradeUtil.getQtyDown(curQty, stockInfo.getLotSize());
                    setTextAndCaret(qtyEdit, qtyFormat.format(curQty));
                }
            }
        });
    }

    /**
     * Reads every optional launch key; absent keys keep their field defaults. It runs twice in
     * onCreate when a theme-change bundle is pending, so the bundle's values override the fragment
     * arguments.
     */
    private void readArguments(Bundle args) {
        if (args.containsKey("BID_ASK")) {
            bidAskSide = args.getString("BID_ASK");
        }
        if (args.containsKey("STOCK_CODE")) {
            stockCode = args.getString("STOCK_CODE");
            // A code starting with neither "SH." nor "SZ." keeps the default "SH-A" exchange.
            if (stockCode.startsWith("SH.")) {
                exchangeCode = "SH-A";
            }
            if (stockCode.startsWith("SZ.")) {
                exchangeCode = "SZ-A";
            }
        }
        if (args.containsKey("QTY")) {
            // Negative quantities and non-positive prices become 0. A 0 means "no starting value",
            // so applyInitialValues leaves that field for quotes to fill.
            initialQty = Math.max(args.getInt("QTY"), 0);
        }
        if (args.containsKey("PRICE")) {
            initialPrice = args.getDouble("PRICE") > 0.0 ? args.getDouble("PRICE") : 0.0;
        }
        if (args.containsKey("QUEUE_TYPE")) {
            queueType = args.getString("QUEUE_TYPE");
        }
        if (args.containsKey("REF_NO")) {
            refNo = args.getString("REF_NO");
        }
        if (args.containsKey("SRC")) {
            sourceType = args.getInt("SRC");
        }
        if (args.containsKey("Condition")) {
            conditionType = args.getString("Condition");
        }
        if (args.containsKey("ConditionPrice")) {
            conditionPrice = args.getString("ConditionPrice");
        }
    }

    private void registerCode(String code) {
        if (tcpClient != null) {
            tcpClient.regCode(code);
        }
    }

    /**
     * Writes any starting price and quantity, clears focus so no keyboard opens, and chooses the
     * condition: "UT" selects position 1 and "DT" selects position 2, each with the saved
     * condition price. With no complete condition, position 0 is selected.
     */
    private void applyInitialValues() {
        if (initialPrice != 0.0) {
            setTextAndCaret(priceEdit, priceFormat.format(initialPrice));
        }
        if (initialQty != 0) {
            setTextAndCaret(qtyEdit, qtyFormat.format(initialQty));
        }

        // setTextAndCaret alone does not focus the fields, but any earlier focus would open
        // OrderKeyboard through the focus handlers.
        priceEdit.clearFocus();
        qtyEdit.clearFocus();

        if (!TradeUtil.isEmpty(conditionType) && !TradeUtil.isEmpty(conditionPrice)) {
            if ("UT".equals(conditionType)) {
                gtdSpinner.setSelect(1);
                limitPriceEdit.setText(conditionPrice);
            }
            if ("DT".equals(conditionType)) {
                gtdSpinner.setSelect(2);
                limitPriceEdit.setText(conditionPrice);
            }
        } else {
            gtdSpinner.setSelect(0);
        }
    }

    /**
     * Applies only the name and the open and trade-count fields. It runs for every quote message,
     * including CCOG codes, whose other fields updateQuoteFields skips.
     */
    private void updateNameAndStats(Map<String, Object> data) {
        // The name is built from whichever of keys 2, 3 and 4 are present; processCodeName
        // receives null for an absent key.
        if (data.containsKey("2") || data.containsKey("3") || data.containsKey("4")) {
            String displayName = AppUtils.processCodeName(data.get("2"), data.get("3"), data.get("4"));
            codeNameText.setText(displayName);
        }
        if (data.containsKey("54")) {
            String open = data.get("54").toString();
            openText.setText(open);
        }
        if (data.containsKey("39")) {
            String no = data.get("39").toString();
            noOfText.setText(no);
        }
    }

    /**
     * Initialize all views from the layout.
     */
    protected void initTradeTicket() {
        rootView.findViewById(R.id.calculator).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUiHelper.pendingTitle = AppUtils.getString(R.string.trade_portfolio_comm_cal);
                AppUiHelper.startCommonAct(1014);
            }
        });

        // ── Swipe layout ───────────────────────────────────────────────────
        scrollView = rootView.findViewById(R.id.scrollview);
        // Any scroll closes OrderKeyboard, so its padding never leaves the content offset while
        // the user scrolls.
        scrollView.setOnScrollListener(new MyScrollView.OnScrollListener() {
            @Override
            public void onScroll(int scrollY) {
                if(null != keyboard && null != keyboard.popup && keyboard.popup.isShowing()) {
                    closeKeyBoard();
                }
            }
        });
        swipe = (PullToRefreshLayout) rootView.findViewById(R.id.refresh_layout);
        // swipe, codes, isRefreshing and performRequest come from the parent fragment. An empty
        // code list ends the refresh at once instead of sending a request.
        swipe.setOnRefreshListener(new androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                isRefreshing = true;
                if (codes.size() == 0) {
                    compeleteRefresh();
                } else {
                    performRequest(false);
                }
            }
        });
        scrollView.setSwipe(swipe);
        rootView.findViewById(R.id.layout_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(null != keyboard && null != keyboard.popup && keyboard.popup.isShowing()) {
                    closeKeyBoard();
                }
            }
        });

        // Session ID
        sessionId = TradeLoginManager.getValue("sessionId");

        // Price and quantity
        priceEdit = rootView.findViewById(R.id.EditTextPrice);
        qtyEdit = rootView.findViewById(R.id.EditTextQty);
        totalMoneyText = rootView.findViewById(R.id.total_money);
        lotWithMoneyText = rootView.findViewById(R.id.lot_with_money);
        lotWithMoneyText.setVisibility(View.GONE);
        // Choosing a lot count writes the quantity, selects the field text and recomputes the
        // total. The selector is hidden here and shown only when lotWithMoneyText is tapped.
        lotSelector = new LotSelectPopup(lotWithMoneyText);
        lotSelector.setmCallback(new LotSelectPopup.LotSelectListener() {
            @Override
            public void changeSelect(int position, String value) {
                qtyEdit.setText(value);
                selectEditTextContent();
                updateTotalAmount();
            }
        });
        // Each open of the selector starts a fresh pair of max-quantity requests (buy and sell),
        // filled in when they return.
        lotWithMoneyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!StringUtil.isEmpty(stockCode)) {
                    requestMaxQuantity(stockCode);
                    lotSelector.show();
                }
            }
        });

        // Condition price stays disabled until a condition is chosen
        limitPriceEdit = rootView.findViewById(R.id.EditText_limitPrice);
        // The condition price stays disabled until the condition spinner picks a position other
        // than 0.
        limitPriceEdit.setEnabled(false);

        // Plain text input is used because the values are entered by OrderKeyboard and carry
        // commas. The parsers strip those commas.
        priceEdit.setInputType(InputType.TYPE_CLASS_TEXT);
        limitPriceEdit.setInputType(InputType.TYPE_CLASS_TEXT);
        qtyEdit.setInputType(InputType.TYPE_CLASS_TEXT);

        // Order type (fixed to Limit)
        orderTypeText = rootView.findViewById(R.id.tv_ordertype);
        orderTypeText.setText(AuxiliaryUtil.getString(R.string.order_type_L));
        AuxiliaryUtil.setBackgroundDrawable(rootView.findViewById(R.id.ordtype_LinearLayout),
                AuxiliaryUtil.getDrawable(R.drawable.com_talrotia_trade_disable_edittext));

        // The good-till dates come from the login values and are parsed by parseGoodTillDates.
        // Both goodTillDates and goodTillDateValues point at the same array, used by the confirm
        // dialog and the request.
        String dateStr = TradeLoginManager.getValue("goodTillDates");
        goodTillDates = parseGoodTillDates(dateStr);
        if (goodTillDates == null) {
            goodTillDates = new String[1];
            goodTillDates[0] = "";
            goodTillDateValues = goodTillDates;
        } else {
            goodTillDateValues = goodTillDates;
        }

        // Bid/ask buttons
        bidButton = rootView.findViewById(R.id.bidButton);
        askButton = rootView.findViewById(R.id.askButton);

        priceOrderText = rootView.findViewById(R.id.sp_orderprice);
        // The spinner position chooses the price source: position 0 is manual, 1 copies the
        // nominal, 2 the bid and 3 the ask. updateQuoteFields checks the same positions, so a
        // chosen source keeps the price following each new quote.
        priceOrderSpinner = new SpinnerPopup2(getResources().getStringArray(R.array.order_price_array),
                priceOrderText, true);
        priceOrderSpinner.setmCallback(new SpinnerPopup2.OnSelectListener() {
            @Override
            public void changeSelect(int position, String value) {
                priceOrderText.setText(value);
                // Fill the price from the chosen quote

                switch (position){
                    case 0:
                        break;

                    case 1:
                        if(nominalText!=null && !TradeUtil.isEmpty(nominalText.getText())){
                            setPriceWithLot(nominalText.getText());
                        }
                        break;
                    case 2:
                        if(bidPriceText!=null && !TradeUtil.isEmpty(bidPriceText.getText())){
                            setPriceWithLot(bidPriceText.getText());
                        }
                        break;

                    case 3:
                        if(askPriceText!=null && !TradeUtil.isEmpty(askPriceText.getText())){
                            setPriceWithLot(askPriceText.getText());
                        }
                        break;
                }
            }
        });
        priceOrderSpinner.setSelect(0);

        gtdText = rootView.findViewById(R.id.sp_ordergtd);
        // The third argument is false when amending, so the condition cannot be changed, and its
        // drop-down arrow is hidden.
        gtdSpinner = new SpinnerPopup2(getResources().getStringArray(R.array.OrdCriteriaArray),
                gtdText, sourceType == 2004 ? false : true);
        if (sourceType == 2004) {
            rootView.findViewById(R.id.OrdGtdSpinner_img).setVisibility(View.GONE);
        } else {
            rootView.findViewById(R.id.OrdGtdSpinner_img).setVisibility(View.VISIBLE);
        }

        // Stores the API argument for the chosen condition position. Position 0 clears and hides
        // the condition price. Any other position shows it, and enables it unless amending, after
        // first giving the keyboard the current nominal.
        gtdSpinner.setmCallback(new SpinnerPopup2.OnSelectListener() {
            @Override
            public void changeSelect(int position, String value) {
                conditionType = app.trade.request.TradeUtil.getOrderCriteriaApiArgumentArray()[position];
                gtdText.setText(value);

                if (position==0){
                    limitPriceEdit.setText("");
                    limitPriceEdit.setEnabled(false);
                    limitPriceEdit.setVisibility(View.INVISIBLE);
                }else{
                    if(keyboard != null){
                        keyboard.setNominal(TradeUtil.parseDouble(nominalText.getText(), 0.0));
                    }
                    limitPriceEdit.setEnabled(sourceType != 2004);
                    limitPriceEdit.setVisibility(View.VISIBLE);
                }
            }
        });

        // Condition question mark icon
        View imgQuestionMark = rootView.findViewById(R.id.img_question_mark);
        imgQuestionMark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TradeUtil.showMarkWeb(getContext(), 2);
            }
        });

        // Font sizes
        AuxiliaryUtil.setTextSize(priceEdit, 16f);
        AuxiliaryUtil.setTextSize(qtyEdit, 16f);
        AuxiliaryUtil.setTextSize(bidButton, 16f);
        AuxiliaryUtil.setTextSize(askButton, 16f);

        // Input handling
        setupInputListeners();

        // Step buttons
        setupStepButtons();
        noTradeView = rootView.findViewById(R.id.no_trade);
        ticketLayout = rootView.findViewById(R.id.ticket_ll);

        // The ticket height is read after layout, when it is known, and the no-trade view is set
        // to the same height.
        ticketLayout.post(new Runnable() {
            @Override
            public void run() {
                noTradeView.getLayoutParams().height = ticketLayout.getHeight();
            }
        });
    }

    /**
     * Update the stock info from quote data.
     */
    protected void updateStockInfo(String code, Map<String, Object> map) {
        if (stockInfo == null) {
            return;
        }
        stockInfo.setStockCode(code);
        // Every code gets a lot size of 100. That value decides the quantity step, the default
        // quantity and the lot selector.
        stockInfo.setLotSize(100);

        // A non-empty currency is stored with a trailing space so it can be put directly before an
        // amount.
        if (map.containsKey("85")) {
            String currency = QuoteHelper.getCurrencyFromMap(map, "85");
            if (!TextUtils.isEmpty(currency))
                currency = currency + " ";
            stockInfo.setCurrency(currency);
        }
    }

    /**
     * Validate form input before placing an order.
     */
    protected boolean validation() {
        // Validate stock code
        if (stockCode.equals("")) {
            return false;
        }
        // Validate price
        double price = getPrice(priceEdit);
        // Prices at or below zero, including empty or unparsable text, are rejected with a toast.
        // An empty code returns false with no message.
        if (price <= 0) {
            TradeUtil.showToast(AuxiliaryUtil.getString(R.string.OrdTicket_invalid_price));
            return false;
        }
        // Validate quantity
        int qty = getQty();
        if (qty <= 0) {
            TradeUtil.showToast(AuxiliaryUtil.getString(R.string.OrdTicket_invalid_qty));
            return false;
        }
        return true;
    }

    /**
     * Close the on-screen keyboard.
     */
    public void closeKeyBoard() {
        // Reverses showKeyboardFor: pull-to-refresh is allowed again, the content padding is
        // removed and spinner clicks are unblocked. It is safe to call before the views exist
        // because each part is null-checked.
        if (swipe != null) {
            swipe.setPullable(true);
        }
        if (keyboard != null) {
            keyboard.closeKeyBoard();
        }
        if (contentLayout != null) {
            contentLayout.setPadding(0, 0, 0, 0);
        }
        if (priceOrderSpinner != null) {
            priceOrderSpinner.setBlockClick(false);
        }
    }

    private void selectEditTextContent(){
        // When buying is allowed, the focused field's text is selected in full so the next key
        // replaces it. Otherwise the caret goes to the end of the text. Only the first focused
        // field among quantity, price and condition is affected.
        if (OrderStatusConfig.allowBuy) {
            if (qtyEdit != null && qtyEdit.isFocused()) {
                qtyEdit.selectAll();
            } else if (priceEdit != null && priceEdit.isFocused()) {
                priceEdit.selectAll();
            } else if (limitPriceEdit != null && limitPriceEdit.isFocused()) {
                limitPriceEdit.selectAll();
            }
        }else{
            if (qtyEdit != null && qtyEdit.isFocused()) {
                qtyEdit.setSelection(qtyEdit.getText().toString().length());
            } else if (priceEdit != null && priceEdit.isFocused()) {
                priceEdit.setSelection(priceEdit.getText().toString().length());
            } else if (limitPriceEdit != null && limitPriceEdit.isFocused()) {
                limitPriceEdit.setSelection(limitPriceEdit.getText().toString().length());
            }
        }
    }

    /**
     * Every programmatic write to price or quantity goes through here, so the caret ends after the
     * text and the total amount is always recomputed.
     */
    private void setTextAndCaret(EditText editText, String text) {
        int length = text.length();
        editText.setText(text);
        editText.setSelection(length, length);
        updateTotalAmount();
    }

    /**
     * Shows price times quantity after removing commas, and clears the total if either field is
     * empty. For example, "12.34" and "1,000" give 12340.0, shown as "CNY " plus TradeUtil's
     * formatted amount.
     */
    private void updateTotalAmount() {
        if (priceEdit == null || qtyEdit == null || totalMoneyText == null) return;

        if (TextUtils.isEmpty(priceEdit.getText()) || TextUtils.isEmpty(qtyEdit.getText())) {
            totalMoneyText.setText("");
            return;
        }

        double price = TradeUtil.parseDouble(priceEdit.getText().toString().replace(",", ""), 0.0);
        double qty = TradeUtil.parseDouble(qtyEdit.getText().toString().replace(",", ""), 0.0);

        String totalAmount =  TradeUtil.getFormattedAmountMoney(price * qty);

        totalMoneyText.setText("CNY " + totalAmount);
    }

    /**
     * Copies formatted quote fields into the panel and, when the price-source spinner asks for it,
     * into the price field. The close (49) is applied before the nominal (34) because the nominal
     * text and the bid/ask colours use previousCloseStr.
     */
    private void updateQuoteFields(HashMap<String, Object> info) {
        // Close
        if (info.containsKey("49")) {
            String prevClose = info.get("49").toString();
            previousCloseStr = prevClose;
            closeText.setText(info.get("49") == null ? "" : info.get("49").toString());
        }

        // Nominal
        if (info.containsKey("34")) {
            String nominal = info.get("34").toString();
            String oldVal = nominalText.getText();
            // The nominal flashes only when it changes from one non-empty value to another, not on
            // the first fill.
            if (!"".equals(oldVal) && !oldVal.equals(nominal)) {
                PortfolioManager.startAniFIFO(nominalText);
            }
            nominalText.setText(QuoteHelper.getNominalText(nominal, previousCloseStr));

            // Fills the price from the first usable nominal only when no starting price was given.
            // The flag then stops later quotes from overwriting what the user edits.
            if (priceEdit != null && !TextUtils.isEmpty(QuoteHelper.getNominalText(nominal, previousCloseStr)) && initialPrice == 0.0 && priceNeedsFill) {
                priceNeedsFill = false;
                if (keyboard != null) {
                    keyboard.setNominal(TradeUtil.parseDouble(nominalText.getText(), 0.0));
                }
                setTextAndCaret(priceEdit, QuoteHelper.getNominalText(nominal, previousCloseStr));
                updateTotalAmount();
            }

            if (info.containsKey("40")) {
                String chgStr = info.get("40").toString();
                changeText.setText(chgStr);

                // AppUiHelper returns the colour, the arrow drawable and the visibility for the
                // change string. The colour is applied to the nominal, the change and the
                // percentage together.
                Object[] arrowColor = AppUiHelper.getCurrentColorArrowInt(AppUtils.context, chgStr);
                nominalText.setTextColor((Integer) arrowColor[0]);
                changeText.setTextColor((Integer) arrowColor[0]);
                changePreText.setTextColor((Integer) arrowColor[0]);
                AppUtils.reSizeView(changeArrow, -2, 8);
                changeArrow.setImageDrawable((Drawable) arrowColor[1]);
                changeArrow.setVisibility((Integer) arrowColor[2]);
            }

            // Position 1 means the price follows the nominal, so each new nominal is copied in,
            // with one lot filled if the quantity is zero.
            if(priceOrderSpinner.getSelectedItemPosition() == 1) {
                setPriceWithLot(nominalText.getText());
            }
        }

        // High
        if (info.containsKey("41"))
            highText.setText(info.get("41").toString());

        // Low
        if (info.containsKey("42"))
            lowText.setText(info.get("42").toString());

        // Percentage change
        if (info.containsKey("36"))
            changePreText.setText(info.get("36").toString());

        // Close
        if (info.containsKey("49")) {
            String prevClose = info.get("49").toString();
            previousCloseStr = prevClose;
            closeText.setText(info.get("49") != null ? info.get("49").toString() : "");
        }

        // Turnover
        if (info.containsKey("37"))
            turnoverText.setText(info.get("37").toString());

        // Volume
        if (info.containsKey("38"))
            volumeText.setText(info.get("38").toString());

        // Bid/ask book
        if (info.containsKey("318")) {
            // Key 318 is only added after updateBidAskEntry has stored depth index 0, so this
            // level exists. Prices shown are the merged values, not only those from this message.
            OrderBookLevel bidAsk = depthMap.get(0);

            // Bid
            String bidPrice = StringUtil.formatStockNominal(bidAsk.getBidPrice(), 2);
            bidPriceText.setText(bidPrice);
            if(priceOrderSpinner.getSelectedItemPosition() == 2) {
                setPriceWithLot(bidPriceText.getText());
            }
            // Bid and ask prices are coloured against the previous close: above uses the up
            // colour, below the down colour, and equal or empty keeps the default text colour.
            bidPriceText.setTextColor(getPriceColor(bidPrice, StringUtil.parseDouble(previousCloseStr)));
            bidVolumeText.setText(NumberDisplay.getNumberOfShareDisplay(bidAsk.getBidVolume()));

            // Ask
            String askPrice = StringUtil.formatStockNominal(bidAsk.getAskPrice(), 2);
            askPriceText.setText(askPrice);
            if(priceOrderSpinner.getSelectedItemPosition() == 3) {
                setPriceWithLot(askPriceText.getText());
            }
            askPriceText.setTextColor(getPriceColor(askPrice, StringUtil.parseDouble(previousCloseStr)));
            askVolumeText.setText(NumberDisplay.getNumberOfShareDisplay(bidAsk.getAskVolume()));
        }
    }

    /**
     * Shows a confirm-only message. It removes any progress dialog first, so the spinner does not
     * stay over the result, and attaches the listener only when one is given. showTradeAlert below
     * works the same way and is used by the new-order callbacks.
     */
    private static void showTradeMessage(String title, String msg, TradeMsgDialog.ConfirmListener listener) {
        final TradeMsgDialog dialog = new TradeMsgDialog(TradeMsgDialog.NOLY_CONFIRM_BTN);
        dialog.setTitle(title);
        // Remove progress dialog
        TradeUtil.dissmissProgressDiog();

        dialog.showMsg(msg);
        if (listener != null) {
            dialog.setConfirmListener(listener);
        }
    }

    private static void showTradeAlert(String title, String msg, TradeMsgDialog.ConfirmListener listener) {
        final TradeMsgDialog dialog = new TradeMsgDialog(TradeMsgDialog.NOLY_CONFIRM_BTN);
        dialog.setTitle(title);
        // Cancel progress dialog
        TradeUtil.dissmissProgressDiog();

        dialog.showMsg(msg);
        if (listener != null) {
            dialog.setConfirmListener(listener);
        }
    }

    /**
     * Opens OrderKeyboard for a field and, while it is open, blocks pull-to-refresh and spinner
     * clicks. It does nothing until setupInputListeners has created the keyboard.
     */
    private void showKeyboardFor(EditText field, int mode) {
        if (keyboard == null) {
            return;
        }
        if (swipe != null) {
            swipe.setPullable(false);
        }

        if (priceOrderSpinner != null) {
            priceOrderSpinner.setBlockClick(true);
        }

        // The offset is the layout height outside the scroll view minus the current scroll. For
        // example, a 2000 px layout, a 1500 px scroll view and scrollY 100 give 500 - 100 = 400.
        int fixHeight = contentLayout.getHeight() - scrollView.getHeight();
        final int scrollOffset = fixHeight - scrollView.getScrollY();

        keyboard.showKeyboard(field, mode, 1, stockInfo.getLotSize());

        // After 300 ms the popup has been measured. The layout is then shifted up by the keyboard
        // height plus the offset: with a 600 px keyboard and offset 400, the top padding is -1000
        // and the bottom padding 1000, so the field stays visible above the keyboard.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (keyboard == null || keyboard.popup == null || !keyboard.popup.isShowing() || keyboard.popup.getContentView() == null) {
                    return;
                }
                int kbHeight = keyboard.popup.getContentView().getMeasuredHeight();
                int padVal;
                // Source 0 also subtracts AppUtils.menuItemWidth from the shift.
                if (sourceType == 0) {
                    padVal = (int) (kbHeight + scrollOffset - AppUtils.menuItemWidth);
                } else {
                    padVal = (int) (kbHeight + scrollOffset);
                }
                contentLayout.setPadding(0, padVal * -1, 0, padVal);
            }
        }, 300);
    }

    private void unregisterCode(String code) {
        if (tcpClient != null) {
            tcpClient.unRegCode(code);
        }
    }

    /**
     * Handles the quote message posted by sendRequest's response listener. For CCOG codes only the
     * name and stats are applied, because their prices come from the TCP stream. An empty quantity
     * is then set to one lot, for example "100", unless a starting quantity was given.
     */
    @Override
    public void _refreshUI(Message msg) {
        if (msg.what == 5555) {
            compeleteRefresh();
            setLoadingVisibility(false);
            updateNameAndStats((HashMap) msg.obj);
            if(!BSStockListUtil.isCCOG(stockCode)) {
                updateQuoteFields((HashMap) msg.obj);
            }

            if(null != stockInfo && stockInfo.getLotSize() != 0 && qtyEdit != null) {
                if (initialQty == 0 && TradeUtil.isEmpty(qtyEdit.getText().toString())) {
                    setTextAndCaret(qtyEdit, qtyFormat.format(stockInfo.getLotSize()));
                }
                updateTotalAmount();
            }
        }
    }

    // Interface to communicate with this page
    public void changeCode(String code) {
        // An empty code is ignored. A different code clears the inputs and book through
        // resetInputs before the exchange and the displayed code are updated. The same code keeps
        // the user's entries.
        if (StringUtil.isEmpty(code)) {
            return;
        }
        String oldCode = stockCode;
        previousStockCode = oldCode;
        stockCode = code;
        if (!oldCode.equals(stockCode)) {
            resetInputs();
        }
        if (stockCode.startsWith("SH.")) {
            exchangeCode = "SH-A";
        } else if (stockCode.startsWith("SZ.")) {
            exchangeCode = "SZ-A";
        }

        stockCodeEdit.setText(StringUtil.formatAShareAndHkCode(code, 6));
        // A saved theme-change bundle, if one is still waiting, is replaced by one that holds only
        // the new code and source. The next restore then opens this code without the old price or
        // quantity.
        if (pendingArgs != null) {
            pendingArgs = new Bundle();
            pendingArgs.putString("STOCK_CODE", stockCode);
            pendingArgs.putInt("SRC", sourceType);
        }

        if (!chartLoaded) {
            chartLoaded = true;
            AuxiliaryUtil.switchFragment(this, R.id.small_chart_ly, smallChartFrag);
        }

        // The push client is started the first time a CCOG code is chosen, provided initTcpClient
        // finds a CCOG map.
        if (tcpClient == null && BSStockListUtil.isCCOG(stockCode)) {
            initTcpClient();
        }
    }

    /**
     * Saves the ticket into the static pendingArgs before a theme change recreates the fragment.
     * The next onCreate reads it after the normal arguments and then clears it. getQty may write
     * "0" into an empty quantity field here.
     */
    @Override
    public void configChangeByThemeSavaData() {
        pendingArgs = new Bundle();
        pendingArgs.putString("STOCK_CODE", stockCode);
        pendingArgs.putString("BID_ASK", bidAskSide);
        pendingArgs.putInt("QTY", getQty());
        pendingArgs.putDouble("PRICE", getPrice(priceEdit));
        pendingArgs.putInt("SRC", sourceType);
        pendingArgs.putString("REF_NO", refNo);
        pendingArgs.putString("QUEUE_TYPE", queueType);
        pendingArgs.putString("Condition", conditionType);
        // The condition price is stored as a double's string, for example "12.5". An empty field
        // gives "0.0". applyInitialValues writes it back unchanged.
        pendingArgs.putString("ConditionPrice", "" + getPrice(limitPriceEdit));
    }

    /**
     * Get price as double from an EditText.
     */
    protected double getPrice(EditText field) {
        // Parses a price field with priceFormat, so grouping commas are accepted and an empty
        // field is treated as "0.0". DecimalFormat parses the leading number only, so "12.3x"
        // gives 12.3. A parse failure is logged and 0.0 returned.
        if (field == null) {
            return 0.0;
        }
        double result = 0.0;
        String raw = field.getText().toString();
        if (raw.equals("")) {
            raw = "0.0";
        }
        try {
            result = priceFormat.parse(raw).doubleValue();
        } catch (ParseException e) {
            if (Log.isLoggable("BidAskTicket", Log.ERROR)) {
                Logger.error("BidAskTicket", e.toString());
            }
        }
        return result;
    }

    /**
     * Get quantity as int from the quantity field.
     */
    protected int getQty() {
        // Removes grouping commas and parses the quantity. An empty field is also rewritten to
        // "0", which recomputes the total. parseToInt receives 0 as its fallback.
        String raw = qtyEdit.getText().toString().replaceAll(",", "");
        if (raw.equals("")) {
            setTextAndCaret(qtyEdit, "0");
        }
        return TradeUtil.parseToInt(raw, 0);
    }

    /**
     * Same parsing as getPrice, but always reads the condition-price field.
     */
    protected double getlimitPrice() {
        String raw = limitPriceEdit.getText().toString();
        if (raw.equals("")) {
            raw = "0.0";
        }
        double result = 0.0;
        try {
            result = priceFormat.parse(raw).doubleValue();
        } catch (ParseException e) {
            if (Log.isLoggable("BidAskTicket", Log.ERROR)) {
                Logger.error("BidAskTicket", e.toString());
            }
        }
        return result;
    }

    @Override
    public boolean onBackPressed() {
        // Back first closes an open OrderKeyboard and consumes the press. Only without a keyboard
        // does it fall through to the parent.
        if (keyboard != null && keyboard.popup != null && keyboard.popup.isShowing()) {
            closeKeyBoard();
            return true;
        }
        return super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        Bundle args = getArguments();
        if (args != null) {
            readArguments(args);
        }
        // The theme-change bundle is read after getArguments so its values win. It is set to null
        // so only one recreated ticket uses it.
        Bundle savedState = pendingArgs;
        if (savedState != null) {
            readArguments(savedState);
            pendingArgs = null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle savedState) {
        rootView = inflater.inflate(R.layout.com_talrotia_trade_placeorder_ashare, null);
        contentLayout = rootView.findViewById(R.id.layout_ll);
        // Order matters: initTradeTicket creates the spinners and fields that initQuoteViews'
        // click handlers and applyInitialValues use, and applyInitialValues needs gtdSpinner to
        // exist.
        initTradeTicket();
        initQuoteViews();
        applyInitialValues();
        viewCreated = true;
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The push client is torn down with the fragment and the field set to null, so a later
        // resume or visibility change creates a new one.
        if (tcpClient != null) {
            tcpClient.onDestroy();
            tcpClient = null;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Popups that belong to this view are dismissed when the view goes away.
        if (keyboard != null && keyboard.popup != null && keyboard.popup.isShowing()) {
            keyboard.popup.dismiss();
        }
        if (confirmDialog != null && confirmDialog.isShowing()) {
            confirmDialog.dismiss();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The orientation listener is only running while the ticket is visible, so it is only
        // disabled in that case.
        if (isVisible) {
            orientationListener.disable();
        }
    }

    @Override
    public void onResume() {
        // On resume, a visible CCOG ticket without a push client starts one. The orientation
        // listener is created on first use and enabled only when visible.
        if (isVisible && tcpClient == null && BSStockListUtil.isCCOG(stockCode)) {
            initTcpClient();
        }

        if (null == orientationListener) {
            orientationListener = new OrientationHelper(AuxiliaryUtil.getGlobalContext());
        }

        if (isVisible) {
            orientationListener.enable();
        }
        super.onResume();
        // Rebinding the step buttons on every resume picks up a changed plus/minus layout setting.
        setupStepButtons();
    }

    @Override
    protected void removeRequestsAndTimer(){
        super.removeRequestsAndTimer();
        // Besides the parent's cleanup, the pushed code registered by sendRequest is unregistered
        // and forgotten, so the next request registers it again.
        if(!TextUtils.isEmpty(bsCcogCode)){
            unregisterCode(bsCcogCode);
            bsCcogCode = "";
        }
    }

    /**
     * Send modify-order request.
     */
    protected void sendAPIModifyOrderRequest() {
        // Sends the amendment with the session id, the order reference, the displayed code text,
        // the current price and quantity, and the exchange. Success shows the reference number,
        // and confirming that message finishes the activity. A session error shows the
        // session-expired message, and other failures show the gateway's text.
        ModifyOrderRequest.getInstance().request(new GatewayRequest.GatewayCallback<ModifyOrderResponse>() {
            @Override
            public void onSuccess(ModifyOrderResponse resp) {
                Resources res = rootView.getResources();
                String title = res.getText(R.string.modOrd_change_success).toString();
                String msg = "";
                if (!TextUtils.isEmpty(resp.getRefNum())) {
                    msg = res.getText(R.string.OrdTicket_RefNo) + ": " + resp.getRefNum();
                }
                showTradeMessage(title, msg, () -> finishActivity());
            }

            @Override
            public void onError(ModifyOrderResponse resp, String errorMsg) {
                // RTN00003 goes to the shared session-expired handling instead of the failure
                // dialog.
                if ("RTN00003".equals(resp.getErrorCode())) {
                    TradeUtil.showSessionExpiredMsg();
                } else {
                    Resources res = rootView.getResources();
                    String title = res.getText(R.string.modOrd_change_fail).toString();
                    showTradeMessage(title, errorMsg, null);
                }
            }

            @Override
            public boolean onResponseBeforeHandling(ModifyOrderResponse response) {
                // Treat this code as success
                if (response != null && response.getErrorCode() != null && response.getErrorCode().equals("RTN00228")) {
                    response.setErrorCode("RTN00001");
                }
                // The error code is rewritten before the base class classifies the response, so
                // the rewritten code follows the success path.
                return super.onResponseBeforeHandling(response);
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                TradeUtil.showNetErrorMsg();
            }

            @Override
            public void onBadServerResponse() {
                Resources res = rootView.getResources();
                String title = res.getText(R.string.modOrd_change_fail).toString();
                // An unreadable server reply is shown as the RTN00002 message under the failure
                // title.
                String errMsg = ResponseMessages.getRespString("RTN00002", res);
                showTradeMessage(title, errMsg, null);
            }

            private void finishActivity() {
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }
        }, new app.order.request.ModifyOrderRequest(
                TradeLoginManager.getValue("sessionId"),
                refNo,
                stockCodeEdit.getText().toString(),
                String.valueOf(getPrice(priceEdit)),
                String.valueOf(getQty()),
                exchangeCode));
    }

    /**
     * Send new-order request.
     */
    protected void sendAPINewOrderRequest() {
        // Builds a limit order from the current ticket fields. The side is "B" only when
        // bidAskSide is "B", otherwise "S". The code loses its "SH."/"SZ." prefix, so "SH.123456"
        // is sent as "123456".
        String orderSide = "B";
        if (!bidAskSide.equals("B")) {
            orderSide = "S";
        }

        // The order type is always LIMIT, matching the fixed label in initTradeTicket.
        String orderTypeValue = OrderType.LIMIT.getApiArgument();
        String goodTillDateVal = goodTillDateValues[goodTillIndex];

        if (gtdSpinner != null && limitPriceEdit != null && gtdSpinner.getSelectedItemPosition() != 0) {
            try {
                String selectedCriteria = app.trade.request.TradeUtil.getOrderCriteriaApiArgumentArray()[gtdSpinner.getSelectedItemPosition()];
                getPrice(limitPriceEdit);
            } catch (Exception ex) {
                Logger.error("BS_CN_error", ex.getMessage());
            }
        }

        NewOrderRequest.getInstance().request(new GatewayRequest.GatewayCallback<NewOrderResponse>() {
            @Override
            public void onSuccess(NewOrderResponse resp) {
                Resources res = AuxiliaryUtil.getGlobalResources();
                String title = res.getText(R.string.new_order_success).toString();
                String msg = "";
                if (!TextUtils.isEmpty(resp.getRefNum())) {
                    msg = res.getText(R.string.OrdTicket_RefNo) + " : " + resp.getRefNum();
                }
                // Confirming the success message clears the form and moves to the page chosen by
                // sourceType.
                showTradeAlert(title, msg, () -> resetOrderForm());
            }

            @Override
            public void onError(NewOrderResponse resp, String errorMsg) {
                Resources res = AuxiliaryUtil.getGlobalResources();
                String title = "";
                String msg = "";
                TradeMsgDialog.ConfirmListener callback = null;

                // RTN00221 shows a stock-transfer prompt instead of a plain failure. Confirming it
                // sends the order again with the transfer amount. Other errors show the message
                // with any reference number, and RTN00003 logs out on confirm.
                if ("RTN00221".equals(resp.getErrorCode())) {
                    String transAmount = "";
                    if (!TextUtils.isEmpty(resp.getTransferRequest())) {
                        // Trailing zeros and then a trailing point are removed from the amount:
                        // "200.00" becomes "200." and then "200", and "12.50" becomes "12.5". An
                        // empty amount is shown as "0".
                        transAmount = resp.getTransferRequest().replaceAll("0+$", "")
                                .replaceAll("[.]$", "");
                    } else {
                        transAmount = "0";
                    }
                    String dtdcCode = "";
                    if (!TextUtils.isEmpty(resp.getDtdcStockCode())) {
                        dtdcCode = resp.getDtdcStockCode();
                    }
                    title = AuxiliaryUtil.getString(R.string.stock_transfer);
                    // The prompt resource holds the tokens transferRequest, dtdcStockCode and
                    // stockCode, which are replaced by the amount, the returned code and the
                    // six-digit order code. Slashes become spaces.
                    msg = res.getString(R.string.dtdcagree_prompt_msg)
                            .replace("transferRequest", transAmount)
                            .replace("dtdcStockCode", dtdcCode)
                            .replace("stockCode", TradeUtil.formatCode(stockCode, 6))
                            .replaceAll("/", " ");

                    final String carryAmt = transAmount;
                    callback = () -> retryWithFlag(carryAmt);
                } else {

                    title = res.getText(R.string.new_order_fail).toString();
                    if (!TextUtils.isEmpty(resp.getRefNum())) {
                        msg = errorMsg + res.getText(R.string.OrdTicket_RefNo) + " : " + resp.getRefNum();
                    } else {
                        msg = errorMsg;
                    }

                    if ("RTN00003".equals(resp.getErrorCode())) {
                        callback = () -> logout();
                    }
                }
                showTradeAlert(title, msg, callback);
            }

            @Override
            public boolean onResponseBeforeHandling(NewOrderResponse response) {
                // Treat this code as success
                if (response != null && response.getErrorCode() != null && response.getErrorCode().equals("RTN00228")) {
                    // Same rewrite as in the modify callback, applied before the base class
                    // decides between success and error.
                    response.setErrorCode("RTN00001");
                }
                return super.onResponseBeforeHandling(response);
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                TradeUtil.showNetErrorMsg();
            }

            @Override
            public void onBadServerResponse() {
                Resources res = AuxiliaryUtil.getGlobalResources();
                String title = res.getText(R.string.new_order_fail).toString();
                String errMsg = ResponseMessages.getRespString("RTN00002", res);
                showTradeAlert(title, errMsg, null);
            }

            // Clears price, quantity and total, and turns priceNeedsFill back on with no starting
            // values, so the next quote refills the price. Source 0 or 2001 then switches the main
            // page's menu to its order list, provided the main fragment is of the expected type.
            // Source 2004 finishes the activity.
            private void resetOrderForm() {
                // Clear inputs
                priceEdit.setText("");
                qtyEdit.setText("");
                totalMoneyText.setText("");
                priceNeedsFill = true;
                initialPrice = 0.0;
                initialQty = 0;
                priceOrderSpinner.setSelect(0);
                gtdSpinner.setSelect(0);

                selectEditTextContent();

                if (sourceType == 0 && AppUtils.mainFragment instanceof TradeHomeFragment) {
                    AppUtils.mainFragment.changeMenu(2);
                    ((TradeHomeFragment) AppUtils.mainFragment).portfolioFragment.setTitleBG(0, true);
                }

                // From modify order
                if (sourceType == 2004) {
                    getActivity().finish();
                }

                if (sourceType == 2001 && AppUtils.mainFragment instanceof TradeDetailFragment) {
                    AppUtils.mainFragment.changeMenu(2);
                    ((TradeDetailFragment) AppUtils.mainFragment).todayOrderFragment.setTitleBG(0, true);
                }
            }

            // Stores the carried amount in retryFlag and rebuilds the whole request from the
            // current ticket fields, with the progress dialog shown again.
            private void retryWithFlag(String retryValue) {
                TradeUtil.clickNewOrderButtonHandle();
                retryFlag = retryValue;
                TradeUtil.showProgressDiog();
                sendAPINewOrderRequest();
            }

            private void logout() {
                MainHelper.goToLogout();
            }
        }, new PlaceOrderRequest(sessionId,
                MainHelper.getAccountId(),
                orderSide,
                stockCode.replace("SH.", "").replace("SZ.", ""),
                orderTypeValue,
                "TODO",
                String.valueOf(getPrice(priceEdit)),
                String.valueOf(getQty()),
                "TODO",
                "TODO",
                exchangeCode,
                "TODO",
                "TODO",
                "TODO",
                null,
                null,
                null,
                null));
    }

    /**
     * Requests a quote and chart for the current code, and for CCOG codes also arranges the push
     * registration. An empty code only hides the loading view.
     */
    @Override
    public void sendRequest(boolean isCleared) {
        if (StringUtil.isEmpty(stockCode)) {
            setLoadingVisibility(false);
            return;
        } else if (!isCleared && BSStockListUtil.isCCOG(stockCode)) {
            bsCcogCode = BSStockListUtil.getBSCCOGCode(stockCode);
            new Thread() {
                @Override
                public void run() {
                    // Checks every 200 ms and stops when the ticket is hidden, the client is gone,
                    // registration succeeds or an exception occurs, an interrupt included.
                    while (isVisible && tcpClient != null) {
                        try {
                            if (tcpClient != null && tcpClient.isConnect()) {
                                registerCode(bsCcogCode);
                                break;
                            }
                            Thread.sleep(200);
                        } catch (Exception e) {
                            e.printStackTrace();
                            break;
                        }
                    }
                }
            }.start();
        }

        // View changes are posted through mHandler. Non-CCOG codes hide the connect icon and use
        // the DL labels. CCOG codes show the exchange icon and the RT labels.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if(!BSStockListUtil.isCCOG(stockCode)) {
                    connectIcon.setVisibility(View.GONE);
                    setDLText();
                }else{
                    connectIcon.setVisibility(View.VISIBLE);

                    if (exchangeCode.equals("SH-A"))
                    {
                        connectIcon.setImageResource(R.drawable.com_talrotia_hk_sh);
                    }
                    if (exchangeCode.equals("SZ-A"))
                    {
                        connectIcon.setImageResource(R.drawable.com_talrotia_hk_sz);
                    }

                    setRTText();
                }
            }
        });

        // The request list always holds exactly the current code, which the swipe refresh also
        // checks.
        codes.clear();
        codes.add(stockCode);

        if (null != smallChartFrag && chartLoaded) {
            smallChartFrag.requestChartData("" + stockCode, ChartCommand.ReqTypeOfChart.Stock);
        }

        RequestApi.requestAShareTradeStock(new RefreshContentLibFragment.QuoteResponseListener() {
            @Override
            public void handleQuoteData(QuoteQueue resultQu) {
                // All returned quote structs are formatted into one info map, so a later struct's
                // keys overwrite an earlier one's. The small chart also receives each struct that
                // carries a close.
                if (resultQu.size() > 0) {
                    HashMap<String, Object> info = new HashMap<>();
                    for (QuoteStruct qs : resultQu.getQueue()) {
                        updateStockInfo(qs.getCode(), qs.getFieldValueMap());
                        setReturnData(qs.getFieldValueMap(), info);
                        if (smallChartFrag != null && chartLoaded && qs.getFieldValueMap().containsKey("49")) {
                            smallChartFrag.handleClose(qs.getCode(), qs.getFieldValueMap());
                        }
                    }
                    // Nothing is posted when no usable field came back, so _refreshUI never sees
                    // an empty map.
                    if (info.size() > 0) {
                        Message msg = Message.obtain();
                        msg.what = 5555;
                        msg.obj = info;
                        mHandler.sendMessage(msg);
                    }
                }
            }

            @Override
            public void handleTime(String[] resultTime) {
                // The refresh-time remark applies only to non-CCOG codes. Its market is "SH" when
                // the code starts with "SH" and "SZ" otherwise.
                if(!BSStockListUtil.isCCOG(stockCode)) {
                    remarkTimeText.setVisibility(View.VISIBLE);
                    remarkTimeText.setText(AuxiliaryUtil.getString(R.string.com_talrotia_tip_dashboard_hk_stock));
                    timeText.setVisibility(View.VISIBLE);
                    timeText.setText(QuoteHelper.getAllRefreshTime(resultTime, stockCode.startsWith("SH") ? "SH" : "SZ"));
                    remarkLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void errorResponse() {
            }
        }, QuoteHelper.convertToCsvString(codes));
    }

    /**
     * Switches the panel to the DL variant: it hides the chart remark, uses the short field
     * labels, and colours labels with the theme field colour and bid/ask labels white. The chart
     * height is recomputed after the label change.
     */
    public void setDLText(){
        chartRemarkText.setVisibility(View.GONE);
        currencyText.setText(AuxiliaryUtil.getString(R.string.com_talrotia_DL));

        // chart
        smallChartContainer.post(new Runnable() {
            @Override
            public void run() {
                // Same height conversion as in initQuoteViews: pixels divided by density and by
                // the resize factor.
                int px = smallChartContainer.getHeight();
                int dip = (int) (px / AuxiliaryUtil.getDensity() / AuxiliaryUtil.getResize());
                if (smallChartFrag != null) {
                    smallChartFrag.updateChartHeight(dip);
                }
            }
        });

        // High/Low/Close/Volume/Turnover
        highLabel.setText(AuxiliaryUtil.getString(R.string.com_talrotia_fid_high_short));
        lowLabel.setText(AuxiliaryUtil.getString(R.string.com_talrotia_fid_low_short));
        closeLabel.setText(AuxiliaryUtil.getString(R.string.com_talrotia_fid_close_short));
        volumeLabel.setText(AuxiliaryUtil.getString(R.string.com_talrotia_fid_volume_short));
        turnoverLabel.setText(AuxiliaryUtil.getString(R.string.com_talrotia_fid_turnover_short));

        // Labels
        bidLabel.setText(AuxiliaryUtil.getString(R.string.com_talrotia_bid));
        askLabel.setText(AuxiliaryUtil.getString(R.string.com_talrotia_ask));

        // set color for dl label
        currencyText.setTextColor(fieldColor);
        highLabel.setTextColor(fieldColor);
        lowLabel.setTextColor(fieldColor);
        closeLabel.setTextColor(fieldColor);
        volumeLabel.setTextColor(fieldColor);
        turnoverLabel.setTextColor(fieldColor);
        bidLabel.setTextColor(Color.WHITE);
        askLabel.setTextColor(Color.WHITE);
    }

    /**
     * Puts a quoted price into the price field, ignoring an empty one, and fills one lot when the
     * quantity is empty or zero. For example, with lot size 100 an empty quantity becomes "100".
     */
    protected void setPriceWithLot(String price){
        if (priceEdit != null && !TextUtils.isEmpty(price)) {
            setTextAndCaret(priceEdit, price);
        }
        if(null != stockInfo && stockInfo.getLotSize() != 0 && qtyEdit != null) {
            double qty = TradeUtil.parseDouble(qtyEdit.getText().toString().replace(",", ""), 0.0);
            if (0.0 == qty) {
                setTextAndCaret(qtyEdit, qtyFormat.format(stockInfo.getLotSize()));
                updateTotalAmount();
            }
        }
    }

    /**
     * Switches the panel to the RT variant: the chart remark, the time remark and the tip text are
     * shown, and the RT label strings are used. Label colours are left as they were.
     */
    public void setRTText(){
        chartRemarkText.setVisibility(View.VISIBLE);
        remarkTimeText.setVisibility(View.VISIBLE);
        timeText.setText(AuxiliaryUtil.getString(R.string.com_talrotia_tip_ccog));
        remarkLayout.setVisibility(View.VISIBLE);
        currencyText.setText(AuxiliaryUtil.getString(R.string.com_talrotia_RT));

        // chart
        smallChartContainer.post(new Runnable() {
            @Override
            public void run() {
                int px = smallChartContainer.getHeight();
                int dip = (int) (px / AuxiliaryUtil.getDensity() / AuxiliaryUtil.getResize());
                if (smallChartFrag != null) {
                    smallChartFrag.updateChartHeight(dip);
                }
            }
        });

        // High/Low/Close/Volume/Turnover
        highLabel.setText(AuxiliaryUtil.getString(R.string.com_talrotia_fid_high_shortRT));
        lowLabel.setText(AuxiliaryUtil.getString(R.string.com_talrotia_fid_low_shortRT));
        closeLabel.setText(AuxiliaryUtil.getString(R.string.com_talrotia_fid_close_shortRT));
        volumeLabel.setText(AuxiliaryUtil.getString(R.string.com_talrotia_fid_volume_shortRT));
        turnoverLabel.setText(AuxiliaryUtil.getString(R.string.com_talrotia_fid_turnover_shortRT));

        // Labels
        bidLabel.setText(AuxiliaryUtil.getString(R.string.com_talrotia_bidRT));
        askLabel.setText(AuxiliaryUtil.getString(R.string.com_talrotia_askRT));
    }

    // Formats the received quote fields for display
    public void setReturnData(Map<String, Object> qmp, Map<String, Object> info) {
        // Turns a raw quote map into display strings under the same keys. Prices are formatted to
        // two decimals, change and percentage are signed, and turnover and volume are abbreviated.
        // Only keys present in the input are written, so absent fields leave the panel unchanged.
        if (qmp.containsKey("2") || qmp.containsKey("3") || qmp.containsKey("4")) {
            if (qmp.containsKey("2")) {
                info.put("2", qmp.get("2"));
            }
            if (qmp.containsKey("3")) {
                info.put("3", qmp.get("3"));
            }
            if (qmp.containsKey("4")) {
                info.put("4", qmp.get("4"));
            }
        }
        if (qmp.containsKey("85")) {
            String currency = QuoteHelper.getCurrencyFromMap(qmp, "85");
            if (!TextUtils.isEmpty(currency))
                currency = currency + " ";
            info.put("85", currency);
        }
        if (qmp.containsKey("34")) {
            info.put("34", StringUtil.formatStockNominal(qmp.get("34"), 2));
        }
        if (qmp.containsKey("40")) {
            info.put("40", StringUtil.formateChg(qmp.get("40"), 2, true));
        }
        if (qmp.containsKey("36")) {
            info.put("36", StringUtil.formatChgPer(qmp.get("36"), 2, true));
        }
        if (qmp.containsKey("41")) {
            info.put("41", StringUtil.formatStockNominal(qmp.get("41"), 2));
        }
        if (qmp.containsKey("42")) {
            info.put("42", StringUtil.formatStockNominal(qmp.get("42"), 2));
        }
        if (qmp.containsKey("54")) {
            info.put("54", StringUtil.formatStockNominal(qmp.get("54"), 2));
        }
        if (qmp.containsKey("49")) {
            info.put("49", StringUtil.formatStockNominal(qmp.get("49"), 2));
        }

        if (qmp.containsKey("37")) {
            // A non-null turnover or volume value must be a Long for this cast. A null value is
            // shown as empty.
            info.put("37", qmp.get("37") == null ? "" : StringUtil.formatToKBM((Long) qmp.get("37"), 2));
        }
        if (qmp.containsKey("38")) {
            info.put("38", qmp.get("38") == null ? "" : StringUtil.formatToKBM((Long) qmp.get("38"), 2));
        }
        if (qmp.containsKey("39")) {
            info.put("39", qmp.get("39") == null ? "" : qmp.get("39").toString());
        }
        if (qmp.containsKey("87")) {
            if (qmp.get("87") != null && qmp.get("87") instanceof BidAskPercent) {
                BidAskPercent bap = (BidAskPercent) qmp.get("87");
                info.put("87", bap);
            }
        }
        if (qmp.containsKey("318")) {
            if (qmp.get("318") != null) {
                if (qmp.get("318") instanceof SpreadMap) {
                    SpreadMap map = (SpreadMap) qmp.get("318");
                    // Only depth index 0 is read. A present level is merged into depthMap, and the
                    // "318" marker tells updateQuoteFields to redraw the top bid/ask.
                    for (int key = 0; key < 1; key++) {
                        if (map.containKey(key)) {
                            updateBidAskEntry(key, map.getStruct(key));
                            info.put("318", "");
                        }
                    }
                }
            }
        }
    }

    /**
     * Maps TCP push keys onto quote keys: 1 to nominal 34, 3 to close 49, 5 and 6 to high 41 and
     * low 42, 7 to volume 38 and 8 to turnover 37. Prices at or below zero are dropped, so an
     * empty push field does not blank the panel.
     */
    public void setTCPData(HashMap<String, String> map) {
        HashMap<String, Object> qmp = new HashMap<>();
        if (map.containsKey("1")) {
            double nominal = QuoteHelper.checkData(map.get("1"));
            latestPrice = nominal;
            if (nominal > 0.0) {
                qmp.put("34", StringUtil.formatRoundNumber(Double.valueOf(nominal), 2));
            }
        }
        if (map.containsKey("3")) {
            double close = QuoteHelper.checkData(map.get("3"));
            previousCloseValue = close;
            if (close > 0.0) {
                qmp.put("49", StringUtil.formatRoundNumber(Double.valueOf(close), 2));
            }
        }
        if (map.containsKey("5")) {
            double high = QuoteHelper.checkData(map.get("5"));
            if (high > 0.0) {
                qmp.put("41", StringUtil.formatRoundNumber(Double.valueOf(high), 2));
            }
        }
        if (map.containsKey("6")) {
            double low = QuoteHelper.checkData(map.get("6"));
            if (low > 0.0) {
                qmp.put("42", StringUtil.formatRoundNumber(Double.valueOf(low), 2));
            }
        }
        if (map.containsKey("7")) {
            qmp.put("38", map.get("7") == null ? "" : StringUtil.formatToKBM(StringUtil.formatKMBToDouble(map.get("7")), 2));
        }
        if (map.containsKey("8")) {
            qmp.put("37", map.get("8") == null ? "" : StringUtil.formatToKBM(StringUtil.formatKMBToDouble(map.get("8")), 2));
        }
        if (map.containsKey("11")) {
            double bid = QuoteHelper.checkData(map.get("11"));
            if (bid > 0.0) {
                qmp.put("53", StringUtil.formatRoundNumber(Double.valueOf(bid), 2));
            }
        }
        if (map.containsKey("12")) {
            double ask = QuoteHelper.checkData(map.get("12"));
            if (ask > 0.0) {
                qmp.put("52", StringUtil.formatRoundNumber(Double.valueOf(ask), 2));
            }
        }

        // The change is computed from the last known price and close, even if only one came in
        // this push. For example, 10.50 and 10.00 give a change of 0.50 and a percentage of 0.50 ×
        // 100 / 10.00 = 5.00.
        if ((qmp.containsKey("34") || qmp.containsKey("49")) && latestPrice > 0.0 && previousCloseValue > 0.0) {
            qmp.put("40", StringUtil.formateChg(latestPrice - previousCloseValue, 2, true));
            qmp.put("36", StringUtil.formatChgPer(Double.valueOf((latestPrice - previousCloseValue) * 100.0 / previousCloseValue), 2, true));
        }

        // Any bid, ask or size key builds a top-level book entry. Unset parts stay null, so
        // updateBidAskEntry keeps the previous values for them.
        if (map.containsKey("11") || map.containsKey("12") || map.containsKey("24") || map.containsKey("25")) {
            OrderBookLevel ob = new OrderBookLevel();
            ob.setSpreadNo(0);
            double bidPrice = QuoteHelper.checkData(map.get("11"));
            if (bidPrice > 0.0) {
                ob.setBidPrice(StringUtil.formatStockNominal(bidPrice, 2));
            }
            double askPrice = QuoteHelper.checkData(map.get("12"));
            if (askPrice > 0.0) {
                ob.setAskPrice(StringUtil.formatStockNominal(askPrice, 2));
            }

            Double bidVolume = StringUtil.formatKMBToDouble(map.get("24"));
            if (bidVolume != null) {
                ob.setBidVolume("" + bidVolume.longValue());
            }
            Double askVolume = StringUtil.formatKMBToDouble(map.get("25"));
            if (askVolume != null) {
                ob.setAskVolume("" + askVolume.longValue());
            }

            // The book entry is stored before "318" is marked, which lets updateQuoteFields read
            // depth index 0.
            updateBidAskEntry(0, ob);
            qmp.put("318", "");
        }
        updateQuoteFields(qmp);
    }

    /**
     * Hiding the ticket closes the keyboard, stops orientation tracking and destroys the push
     * client. Showing it enables refresh and orientation, publishes the code to
     * AppUtils.pushMessage and starts a push client for CCOG codes.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (!isVisibleToUser) {
            closeKeyBoard();
        }

        if (null == orientationListener) {
            orientationListener = new OrientationHelper(AuxiliaryUtil.getGlobalContext());
        }

        if (isVisibleToUser) {
            setRefreshVisibility(true);
            AppUtils.pushMessage = this.stockCode;
            orientationListener.enable();
        } else {
            orientationListener.disable();
        }

        // A push client exists only while the ticket is visible and shows a CCOG code; every other
        // case tears it down.
        if (isVisibleToUser && BSStockListUtil.isCCOG(stockCode)) {
            if (tcpClient == null) {
                initTcpClient();
            }
        } else if (null != tcpClient) {
            tcpClient.onDestroy();
            tcpClient = null;
        }

        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Merges a level into depthMap. On an existing index only non-null fields overwrite, so a push
     * with just an ask price keeps the old bid. On a new index the given object itself is stored.
     */
    private void updateBidAskEntry(int index, OrderBookLevel data) {
        OrderBookLevel existing = depthMap.get(index);
        if (existing != null) {
            if (data.getAskNumber() != null)
                existing.setAskNumber(data.getAskNumber());
            if (data.getBidNumber() != null)
                existing.setBidNumber(data.getBidNumber());
            if (data.getAskPrice() != null)
                existing.setAskPrice(data.getAskPrice());
            if (data.getBidPrice() != null)
                existing.setBidPrice(data.getBidPrice());
            if (data.getAskVolume() != null)
                existing.setAskVolume(data.getAskVolume());
            if (data.getBidVolume() != null)
                existing.setBidVolume(data.getBidVolume());
        } else {
            OrderBookLevel entry = data == null ? new OrderBookLevel() : data;
            depthMap.put(index, entry);
        }
    }

    /**
     * Clears everything tied to the previous code: starting values, stock info, the top bid/ask,
     * the price, condition price, quantity and total, and the condition choice. priceNeedsFill is
     * turned on so the new code's first nominal fills the price.
     */
    private void resetInputs() {
        priceNeedsFill = true;

        initialPrice = 0.0;
        initialQty = 0;
        stockInfo.clear();

        bidPriceText.setText("");
        bidVolumeText.setText("");
        askPriceText.setText("");
        askVolumeText.setText("");

        priceEdit.setText("");
        limitPriceEdit.setText("");
        qtyEdit.setText("");
        totalMoneyText.setText("");

        gtdSpinner.setSelect(0);
    }

    /**
     * Retrieve the maximum quantity.
     */
    private void requestMaxQuantity(final String code) {
        // Sends two max-quantity requests for the current price, one with "B" and one with "S",
        // both with an empty quantity. Each non-empty positive result goes to the lot selector,
        // flagged true for buy and false for sell. A reply without max_qty parses to 0 and is
        // ignored.
        lotSelector.clearData();
        String sessionId = TradeLoginManager.getValue("sessionId");

        String exchange = "B";
        String market = exchangeCode;
        String checkCode = code.replace("SH.", "").replace("SZ.", "");
        String price = priceEdit.getText().toString().replace(",","");
        String qty = "";
        MaxQtyApi.sendMaxQtyRequest(new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                double maxQty = 0.0;
                try {
                    JSONObject resultObject = new JSONObject(response);
                    String maxQtyStr = resultObject.optString("max_qty");
                    maxQty = TradeUtil.parseDouble(maxQtyStr, 0.0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (maxQty > 0.0 && null != stockInfo && stockInfo.getLotSize() != 0) {
                    lotSelector.setData(maxQty, stockInfo.getLotSize(), true);
                }
            }
        }, null, sessionId, exchange, market, checkCode, price, qty);

        // The second request reuses every argument except the side.
        exchange = "S";
        MaxQtyApi.sendMaxQtyRequest(new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                double maxQty = 0.0;
                try {
                    JSONObject resultObject = new JSONObject(response);
                    String maxQtyStr = resultObject.optString("max_qty");
                    maxQty = TradeUtil.parseDouble(maxQtyStr, 0.0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (maxQty > 0.0 && null != stockInfo && stockInfo.getLotSize() != 0) {
                    lotSelector.setData(maxQty, stockInfo.getLotSize(), false);
                }
            }
        }, null, TradeLoginManager.getValue("sessionId"), exchange, market, checkCode, price, qty);
    }

    /**
     * Returns the up colour above the base price, the down colour below it, and the theme's
     * default text colour when equal, empty or when the base is -1.0. For example, "10.20" against
     * 10.00 gets the up colour.
     */
    private int getPriceColor(String value, double basePrice) {
        int color = defaultTextColor;
        if (!TextUtils.isEmpty(value) && basePrice != -1.0) {
            double bidDouble = StringUtil.parseDouble(value);
            if (bidDouble > basePrice) {
                color = AppUtils.getColorByUpDown(true);
            } else if (bidDouble < basePrice) {
                color = AppUtils.getColorByUpDown(false);
            }
        }
        return color;
    }

    /**
     * Show a confirmation dialog before placing the order.
     */
    void showConfirmDialog(String[] offerContent) {
        // Builds and shows the full-screen order summary. Confirm sends a modify request for
        // source 2004 and a new order otherwise, resets retryFlag to "0" first and dismisses the
        // dialog. Back and cancel only dismiss it. The progress dialog is removed first, and a
        // second call returns while one is showing.
        TradeUtil.dissmissProgressDiog();

        if (confirmDialog != null && confirmDialog.isShowing()) {
            return;
        }

        LayoutInflater dialogInflater = AuxiliaryUtil.getCurActivity().getLayoutInflater();

        double price = getPrice(priceEdit);
        int qty = getQty();
        stockInfo.getCurrency();
        double total = qty * price;

        View confirmView = dialogInflater.inflate(R.layout.com_talrotia_trade_order_confirm, null);
        confirmView.findViewById(R.id.tr_refval).setVisibility(View.GONE);

        // A translucent, title-less dialog stretched to match the parent in both directions, so
        // the summary layout covers the screen.
        confirmDialog = new Dialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar);
        StatusBarUtil.setDialogColor(confirmDialog);
        confirmDialog.setContentView(confirmView);
        confirmDialog.setCancelable(true);

        Window dialogWindow = confirmDialog.getWindow();
        WindowManager.LayoutParams wlp = dialogWindow.getAttributes();

        dialogWindow.setGravity(Gravity.CENTER);
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wlp.height = WindowManager.LayoutParams.MATCH_PARENT;
        dialogWindow.setAttributes(wlp);

        TransTextView confirmBtn = confirmView.findViewById(R.id.confirm);
        // For an amendment, the confirm button is relabelled to the modify text.
        if (sourceType == 2004) {
            confirmBtn.setText(AuxiliaryUtil.getString(R.string.com_talrotia_confirm_modify));
        }
        TransTextView cancelBtn = confirmView.findViewById(R.id.cancel);

        AuxiliaryUtil.reSizeView(confirmBtn, 140, 35);
        AuxiliaryUtil.reSizeView(cancelBtn, 70, 35);

        ImageView backBtn = confirmView.findViewById(R.id.back);
        AuxiliaryUtil.reSizeView(backBtn, 24, 24);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDialog.dismiss();
            }
        });

        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The progress dialog is shown before sending; showTradeMessage and showTradeAlert
                // remove it when the result arrives.
                TradeUtil.clickNewOrderButtonHandle();
                TradeUtil.showProgressDiog();
                retryFlag = "0";
                if (sourceType == 2004) {
                    sendAPIModifyOrderRequest();
                } else {
                    sendAPINewOrderRequest();
                }
                confirmDialog.dismiss();
            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDialog.dismiss();
            }
        });

        // Three-decimal price
        String pattern = "#,###,##0.000";
        DecimalFormat priceFmt = new DecimalFormat(pattern);
        String displayPrice = priceFmt.format(price);

        TransTextView accNoVal = confirmView.findViewById(R.id.AccNo_Val);
        AuxiliaryUtil.setTextSize(accNoVal, 18f);
        accNoVal.setText(TradeLoginManager.getValue("accountId"));

        TransTextView orderTypeVal = confirmView.findViewById(R.id.Action_Val);
        orderTypeVal.setText(AuxiliaryUtil.getString(R.string.order_type_L));

        TransTextView bidAskVal = confirmView.findViewById(R.id.BidAsk_Val);
        if (bidAskSide.equals("B")) {
            bidAskVal.setText(AuxiliaryUtil.getString(R.string.OrdTicket_Bid));
            bidAskVal.setTextColor(AuxiliaryUtil.getColor(R.color.com_talrotia_trade_bid));
        } else {
            bidAskVal.setText(AuxiliaryUtil.getString(R.string.OrdTicket_Ask));
            bidAskVal.setTextColor(AuxiliaryUtil.getColor(R.color.com_talrotia_trade_ask));
        }

        TextView stockCodeVal = confirmView.findViewById(R.id.StockCode_Val);
        AuxiliaryUtil.setTextSize(stockCodeVal, 16f);
        stockCodeVal.setText(stockCodeEdit.getText() + " " + codeNameText.getText());

        TransTextView stockNameVal = confirmView.findViewById(R.id.StockName_Val);
        stockNameVal.setVisibility(View.GONE);

        TransTextView priceVal = confirmView.findViewById(R.id.Price_Val);
        priceVal.setText(stockInfo.getCurrency() + " " + displayPrice);
        priceVal.setText("CNY " + priceFormat.format(price));

        TransTextView qtyVal = confirmView.findViewById(R.id.Qty_Val);
        qtyVal.setText(qtyFormat.format(qty));

        String goodTillVal = goodTillDates[goodTillIndex];
        TransTextView goodTillView = confirmView.findViewById(R.id.Goodtilldate);
        goodTillView.setText(goodTillVal);

        // The amount is quantity times price as read when the dialog was built, so editing after
        // opening does not change what is shown.
        TransTextView amountVal = confirmView.findViewById(R.id.Amount_Val);

        amountVal.setText("CNY " + TradeUtil.getFormattedAmountMoney(total));

        TransTextView exchangeVal = confirmView.findViewById(R.id.exchange_code);
        exchangeVal.setText(exchangeCode);

        TransTextView condVal = confirmView.findViewById(R.id.Conditions);
        // Position 0 shows only the condition name. Any other position appends a comparison, ">="
        // for position 1 and "<=" otherwise, and the formatted condition price, for example
        // "…>=12.50".
        if(gtdSpinner.getSelectedItemPosition() == 0){
            condVal.setText(gtdSpinner.getSelectedItem());
        }else{
            String compareStr = gtdSpinner.getSelectedItemPosition() == 1 ? ">=" : "<=";
            String condPrice = priceFormat.format(getPrice(limitPriceEdit));

            condVal.setText(gtdSpinner.getSelectedItem() + compareStr + condPrice);
        }

        confirmDialog.show();
    }

    /**
     * Sends a field's touches through OrderKeyboard: it focuses the field, and for price-type
     * fields (mode 1) returns the price source to manual, then opens the keyboard in that mode.
     * Returning true consumes the touch.
     */
    class EditFieldTouchListener implements View.OnTouchListener {
        int touchMode;

        public EditFieldTouchListener(int mode) {
            this.touchMode = mode;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            EditText target = (EditText) v;
            // The input type is set to TYPE_NULL only while the touch is passed on, so the field
            // can move its caret without asking for the system soft keyboard. The original type is
            // then restored.
            int savedType = target.getInputType();
            target.setInputType(InputType.TYPE_NULL);
            target.onTouchEvent(event);
            target.setInputType(savedType);
            v.requestFocus();
            if (touchMode == 1) {
                priceOrderSpinner.setSelect(0);
            }

            showKeyboardFor((EditText) v, touchMode);
            return true;
        }
    }

    /**
     * Click handler for the bid and ask buttons, each built with its side letter.
     */
    class SideClickListener implements View.OnClickListener {

        private String side;

        public SideClickListener(String side) {
            this.side = side;
        }

        @Override
        public void onClick(View v) {
            // The side is recorded before validation, so the confirm dialog and the request use
            // the button that was pressed. The keyboard is closed, and an invalid form or an open
            // dialog stops the flow before a new dialog is built.
            bidAskSide = side;

            closeKeyBoard();

            if (!validation()) {
                return;
            }

            if (confirmDialog != null && confirmDialog.isShowing()) {
                return;
            }

            showConfirmDialog(null);
        }
    }
}
