/*
 * Collects exchange, stock code, limit price, quantity and an optional trigger condition for one
 * order, confirms them in a full-screen dialog, and submits either a new order or a modification
 * through gateway requests. Start-up values come from the fragment arguments and then from a
 * static bundle saved before a theme change. onCreateView builds the parallel exchange name and
 * code lists before initTicket wires the views, ending with bindListeners, bindButtons and
 * applyInitialValues. Price and quantity fields use an OrderKeyboard popup instead of the system
 * keyboard, and the root view is padded so the focused field stays above it. Response callbacks
 * show a message dialog and then reset the form, finish the activity or switch menus depending on
 * source.
 */
package app.trade;

import app.trading.StockInfo;
import app.log.Logger;
import app.log.StatusBarUtil;
import app.order.request.ModifyOrderRequest;
import app.order.request.PlaceOrderRequest;
import app.trade.request.GatewayRequest;
import app.trade.request.MaxQtyApi;
import app.trade.request.NewOrderRequest;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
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
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrotia.android.iq.trade.api.response.ModifyOrderResponse;
import com.talrotia.android.iq.trade.api.response.NewOrderResponse;
import com.talrotia.android.iq.trade.order_ticket.OrderType;
import com.talrotia.android.iq.util.TradeLoginManager;
import com.talrotia.centaline.android.R;
import com.talrotia.library.android.util.AppUiHelper;
import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.MyScrollView;
import com.talrotia.library.components.TradeMsgDialog;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.external.utils.MainHelper;
import com.talrotia.library.external.utils.SettingLibHelper;
import com.talrotia.library.mq.basefragments.RefreshContentFragment;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.talrotia.mq.setting.SettingHelper;

import java.net.URLDecoder;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * State is kept in fields shared between view callbacks and the request listeners: stockCode,
 * exchangeCode, bidAsk, condition and source are written by argument parsing and UI events and
 * read again when the order request is built.
 */
public class BidAskTicketFragment extends RefreshContentFragment {

    /**
     * Static so it outlives the fragment instance: configChangeByThemeSavaData fills it, and the
     * next onCreate reads it once and sets it back to null.
     */
    private static Bundle pendingArguments;

    protected String sessionId = null;
    /**
     * Order side: stays "B" unless the arguments or the ask button change it to another value;
     * sendAPINewOrderRequest sends "B" for "B" and "S" for anything else.
     */
    protected String bidAsk = "B";
    protected StockInfo stockInfo = new StockInfo();

    /**
     * Always three decimals with grouping, e.g. 12.5 becomes "12.500" and 1234.5 becomes
     * "1,234.500"; the same format parses field text back in getPrice.
     */
    protected NumberFormat priceFormat = new DecimalFormat("#,###,##0.000");
    protected NumberFormat qtyFormat = new DecimalFormat("#,###,###");
    protected Handler handler = new Handler();
    TradeHomeFragment menuFragment;

    /**
     * Dismisses any progress dialog before showing a single-button message; the confirm listener
     * is attached only when one is given, so a null listener leaves the dialog with no follow-up
     * action.
     */
    private static void showTradeMessage(String title, String msg, TradeMsgDialog.ConfirmListener listener) {
        TradeMsgDialog msgDialog = new TradeMsgDialog(TradeMsgDialog.NOLY_CONFIRM_BTN);
        msgDialog.setTitle(title);
        TradeUtil.dissmissProgressDiog();
        msgDialog.showMsg(msg);
        if (listener != null) {
            msgDialog.setConfirmListener(listener);
        }
    }

    /**
     * Shared by the bid and ask buttons; each instance carries the side it submits.
     */
    class ConfirmClickListener implements android.view.View.OnClickListener {
        private String bidAsk;

        public ConfirmClickListener(String bidAsk) {
            this.bidAsk = bidAsk;
        }

        @Override
        public void onClick(View v) {
            // The outer side is written before validation so the confirm dialog and the request
            // built later both use the button that was pressed.
            BidAskTicketFragment.this.bidAsk = bidAsk;
            closeSystemKeyBoard();
            closeKeyBoard();
            closeSystemKeyBoard();
            // Stops on the first invalid field, and a second tap while the confirm dialog is
            // already open does nothing, so only one dialog exists at a time.
            if (!validation()) return;
            if (confirmDialog != null && confirmDialog.isShowing())
                return;
            showOrderConfirm(null);
        }
    }
    TransTextView goodTillText;
    protected SpinnerPopup2 criteriaSpinner;
    protected String[] goodTillDates;
    /**
     * Replaces the system keyboard on price and quantity fields with the OrderKeyboard popup in
     * the given input mode.
     */
    class FieldTouchListener implements android.view.View.OnTouchListener {
        int inputMode;

        public FieldTouchListener(int inputMode) {
            this.inputMode = inputMode;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            closeSystemKeyBoard();
            EditText edittext = (EditText) v;
            int inType = edittext.getInputType();
            // With input type 0 the EditText still handles the touch for cursor placement and
            // focus but does not raise the soft keyboard; the original type is put back right
            // after.
            edittext.setInputType(0);
            edittext.onTouchEvent(event);
            edittext.setInputType(inType);
            v.requestFocus();
            scrollFieldIntoView((EditText) v, inputMode, stockCode);
            // Returning true consumes the touch so the default EditText handling does not run a
            // second time.
            return true;
        }
    }

    TransTextView orderTypeText;

    LinearLayout marketLayout;
    private LinearLayout contentLayout;
    protected SpinnerPopup2 exchangeSpinner;
    private MyScrollView scrollView;

    /**
     * Shows the custom keyboard for the field and then shifts the whole root view upward by
     * padding so the field is not covered by the popup.
     */
    private void scrollFieldIntoView(final EditText editText, int inputMode, String stockCode) {
        if (keyboard != null) {
            // Content height not yet scrolled into view: e.g. content 1500, scroll view 1000,
            // scrollY 200 gives 300. It is taken before the keyboard is shown.
            int allDistance = (contentLayout.getHeight() - scrollView.getHeight() - scrollView.getScrollY());
            int marketLayoutHeight = 0;
            keyboard.showKeyboard(editText, inputMode, marketLayoutHeight, 0);

            // The shift is computed 300 ms later, after the popup has been shown, so its measured
            // height can be read.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    if (keyboard != null && keyboard.popup != null && keyboard.popup.isShowing()) {
                        if (keyboard.popup.getContentView() != null) {
                            int height = keyboard.popup.getContentView().getMeasuredHeight();
                            int totalHeight = 0;
                            // With the popup 400 high and allDistance 300, totalHeight is 700 for
                            // source values other than 0; for source 0 the menu item width is
                            // subtracted as well.
                            if (source == 0) {
                                totalHeight = (int) (height + allDistance - AppUtils.menuItemWidth);
                            } else {
                                totalHeight = (int) (height + allDistance);
                            }
                            // Negative top and equal positive bottom padding move the content up
                            // by totalHeight; closeKeyBoard and onKeyboardClosed set the padding
                            // back to zero.
                            if (totalHeight > 0) {
                                rootView.setPadding(0, -1 * totalHeight,
                                        0, totalHeight);
                            }
                        }
                    }
                }
            }, 300);
        }
    }

    /**
     * Static, so the selected exchange index is shared by every instance of this fragment.
     */
    private static int exchangeIndex = 0;
    protected TextView bidButton, askButton;
    protected TransTextView qtyPlusButton, qtyMinusButton, pricePlusButton, priceMinusButton;
    protected EditText priceInput, qtyInput, stockCodeInput,limitPriceInput;
    private View rootView;
    protected TransTextView totalMoneyText, lotWithMoneyText, marketText, quoteLinkText;
    LotSelectPopup maxQtyDialog;
    private Dialog confirmDialog;
    /**
     * selectedId indexes both exchangeNames and exchangeCodes, which are built in parallel in
     * onCreateView.
     */
    private void selectExchange(int selectedId, String selectItem) {
        exchangeIndex = selectedId;
        // Index 0 is the placeholder entry whose code is "", so selecting it leaves exchangeCode
        // empty and validation rejects the order.
        if (selectedId == 0) {
            quoteLinkText.setText("--");
        } else {
            quoteLinkText.setText(exchangeNames.get(selectedId) + AuxiliaryUtil.getString(R.string.trade_golbel_quote_link));
        }
        marketText.setText(selectItem);
        exchangeCode = exchangeCodes.get(selectedId);
    }

    /**
     * Run after the user picks another exchange so a code, price or quantity entered for the
     * previous exchange is not submitted with the new one.
     */
    private void clearInputs() {
        stockCodeInput.setText("");
        priceInput.setText("");
        qtyInput.setText("");
        totalMoneyText.setText("");
        criteriaSpinner.setSelect(0);
    }

    /**
     * Sends two max-quantity queries, one for side "B" and one for "S", using the current
     * exchange, stock code and price; each answer fills its half of the lot popup when it arrives.
     */
    private void requestMaxQty(String stockCode) {
        maxQtyDialog.clearData();
        // Grouping commas are stripped so "1,234.500" is sent as "1234.500".
        String price = priceInput.getText().toString().replace(",", "");
        MaxQtyApi.sendMaxQtyRequest(new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                double maxQty = 0;
                try {
                    JSONObject obj = new JSONObject(response);
                    // A missing "max_qty" yields "" from optString, which parseDouble turns into
                    // the 0.0 default; a malformed body also leaves maxQty at 0.
                    maxQty = TradeUtil.parseDouble(obj.optString("max_qty"), 0.0d);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // true marks the buy-side result; the sell-side listener below passes false.
                maxQtyDialog.setData(maxQty, 0, true);
            }
        }, null, TradeLoginManager.getValue("sessionId"),
                "B", exchangeCode,stockCode, price, "");

        MaxQtyApi.sendMaxQtyRequest(new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                double maxQty = 0;
                try {
                    JSONObject obj = new JSONObject(response);
                    maxQty = TradeUtil.parseDouble(obj.optString("max_qty"), 0.0d);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                maxQtyDialog.setData(maxQty, 0, false);
            }
        }, null, TradeLoginManager.getValue("sessionId"),
                "S", exchangeCode,stockCode, price, "");
    }

    /**
     * URL-decodes the stored comma-separated list, falling back to the raw text if decoding
     * throws, then splits and sorts it.
     */
    private String[] parseGoodTillDates(String goodTillDateString) {
        try {
            goodTillDateString = URLDecoder.decode(goodTillDateString, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        String[] goodTillList = goodTillDateString.split(",");
        // Plain string order, character by character: "b,a,c" becomes [a, b, c], while "10,9"
        // stays [10, 9] because '1' sorts before '9'.
        Arrays.sort(goodTillList, new Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                return a.compareTo(b);
            }
        });
        return goodTillList;
    }


    /**
     * Needs priceInput, qtyInput, limitPriceInput and both side buttons to be found already, so it
     * runs near the end of initTicket.
     */
    private void bindListeners() {
        AuxiliaryUtil.hideSoftInput(priceInput);
        AuxiliaryUtil.hideSoftInput(qtyInput);
        // Mode 1 is passed for both price fields and mode 2 for quantity; the same values are
        // passed to scrollFieldIntoView on focus.
        priceInput.setOnTouchListener(new FieldTouchListener(1));
        qtyInput.setOnTouchListener(new FieldTouchListener(2));
        limitPriceInput.setOnTouchListener(new FieldTouchListener(1));

        // The keyboard popup is created only once and reused, while its callback is replaced on
        // every call.
        if (keyboard == null) {
            keyboard = new OrderKeyboard(getActivity(), false, menuFragment, true);
            keyboard.setShowPriceSpinner(false);
            keyboard.setShowQtySpinner(false);
        }
        keyboard.setMyKeyboardCallBack(new OrderKeyboard.KeyboardCallback() {
            @Override
            public void onKeyboardClosed() {
                // Padding is cleared only when the popup has really closed, undoing the upward
                // shift from scrollFieldIntoView.
                if (keyboard!=null && rootView!=null && keyboard.popup != null && !keyboard.popup.isShowing()) {
                    rootView.setPadding(0, 0,
                            0, 0);
                }
            }

            @Override
            public void onNextItemClicked(int currentInputType) {
                // From input type 3 focus moves to price and from 1 to quantity; other values
                // leave focus where it is.
                if (currentInputType == 3) {
                    priceInput.requestFocus();
                } else if (currentInputType == 1) {
                    qtyInput.requestFocus();
                }
            }

            @Override
            public void calTotalMoNey() {
                // Recomputes the total each time the keyboard reports that a value changed.
                updateTotalMoney();
            }
        });


        priceInput.setOnFocusChangeListener(new TextView.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    // On losing focus an empty price stays empty; otherwise it is reparsed and
                    // reformatted, e.g. "1234.5" becomes "1,234.500", and a text that cannot be
                    // parsed becomes "0.000".
                    if ("".equals(priceInput.getText().toString())) {
                        priceInput.setText("");
                    } else
                        priceInput.setText(priceFormat.format(getPrice(priceInput)));
                    closeKeyBoard();
                } else {
                    scrollFieldIntoView((EditText) v, 1, stockCode);
                    selectInputText();
                }
            }
        });
        limitPriceInput.setOnFocusChangeListener(new TextView.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    // Unlike the price field, an empty limit price is written back as "0" when
                    // focus leaves it.
                    if ("".equals(limitPriceInput.getText().toString())) {
                        limitPriceInput.setText("0");
                    } else
                        limitPriceInput.setText(priceFormat.format(getlimitPrice()));
                    closeKeyBoard();
                } else {
                    scrollFieldIntoView((EditText) v, 1, stockCode);
                    selectInputText();
                }
            }
        });
        qtyInput.setOnFocusChangeListener(new TextView.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Quantity is not reformatted on blur; it is only parsed when read through getQty.
                if (hasFocus) {
                    scrollFieldIntoView((EditText) v, 2, stockCode);
                    selectInputText();

                } else {
                    closeKeyBoard();
                }
            }
        });

        // When source is 2006 only the button matching the preset side is visible, so the side
        // cannot be switched.
        if (source == 2006) {
            if ("B".equals(bidAsk)) {
                bidButton.setVisibility(View.VISIBLE);
                askButton.setVisibility(View.GONE);
            } else {
                bidButton.setVisibility(View.GONE);
                askButton.setVisibility(View.VISIBLE);
            }
        }

        bidButton.setOnClickListener(new ConfirmClickListener("B"));
        askButton.setOnClickListener(new ConfirmClickListener("A"));

        // Hides the system keyboard on any editor action; returning false lets the default action
        // handling continue.
        qtyInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                InputMethodManager imm = (InputMethodManager) getActivity()
                        .getSystemService(getActivity().INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(qtyInput.getWindowToken(), 0);
                return false;
            }
        });
    }

    String exchangeCode = "";
    private ArrayList<String> exchangeCodes;

    /**
     * Opens an external page in a browser through ACTION_VIEW: for "SGX" one of two pages chosen
     * by whether the SC language is active, for any other exchange code a third page.
     */
    private void openQuoteLink() {
        String string = "";
        if (exchangeCode.equals("SGX")) {
            if (SettingLibHelper.checkLan(SettingLibHelper.SC)) {
                string = "https://www.marketwatch.com/investing/stock/s68?countrycode=sg";
            } else
                string = "https://www.bloomberg.com/markets/stocks";
        } else {
            string = "https://hk.investing.com/";
        }

        if (!StringUtil.isEmpty(string)) {
            Uri uri = Uri.parse(string);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }
    }

    /**
     * Each value is taken only if its key is present, so a second call with pendingArguments
     * overrides just the keys it contains.
     */
    private void readArguments(Bundle arguments) {
        if (arguments.containsKey("BID_ASK")) {
            bidAsk = arguments.getString("BID_ASK");
        }
        if (arguments.containsKey("STOCK_CODE")) {
            stockCode = arguments.getString("STOCK_CODE");
        }
        if (arguments.containsKey("QTY")) {
            // Zero or negative quantities are stored as 0, which applyInitialValues treats as
            // "leave the field blank".
            qty = (arguments.getInt("QTY") > 0 ? arguments.getInt("QTY") : 0);
        }
        if (arguments.containsKey("PRICE")) {
            // Likewise a non-positive price becomes 0.0 and is not written into the price field.
            price = (arguments.getDouble("PRICE") > 0 ? arguments.getDouble("PRICE") : 0.0d);
        }
        if (arguments.containsKey("REF_NO")) {
            refNo = arguments.getString("REF_NO");
        }
        if (arguments.containsKey("SRC")) {
            source = arguments.getInt("SRC");
        }
        // The key spelling must match the one used in configChangeByThemeSavaData for a saved
        // exchange to be restored.
        if (arguments.containsKey("EXChangeCode")) {
            exchangeCode = arguments.getString("EXChangeCode");
        }
        if (arguments.containsKey("Condition")) {
            condition = arguments.getString("Condition");
        }
        if (arguments.containsKey("ConditionPrice")) {
            conditionPrice = arguments.getString("ConditionPrice");
        }
    }

    private List<HashMap<String, String>> exchangeList;

    OrderKeyboard keyboard = null;
    boolean viewCreated = false;
    private ArrayList<String> exchangeNames;

    /**
     * Writes restored values into the views; price and quantity are formatted, e.g. 2000 becomes
     * "2,000" and 1.25 becomes "1.250".
     */
    private void applyInitialValues() {
        stockCodeInput.setText(stockCode);
        if (price != 0.0d) {
            priceInput.setText(priceFormat.format(price));
        }
        if (qty != 0) {
            qtyInput.setText(qtyFormat.format(qty));
        }
        updateTotalMoney();
        priceInput.clearFocus();
        qtyInput.clearFocus();
        // A condition is restored only when both condition and price are non-empty: "UT" selects
        // entry 1 and "DT" entry 2, and the condition price text is copied as stored.
        if (TradeUtil.isEmpty(condition) || TradeUtil.isEmpty(conditionPrice)) {
            criteriaSpinner.setSelect(0);
        } else {
            if ("UT".equals(condition)) {
                criteriaSpinner.setSelect(1);
                limitPriceInput.setText(conditionPrice);
            }
            if ("DT".equals(condition)) {
                criteriaSpinner.setSelect(2);
                limitPriceInput.setText(conditionPrice);
            }
        }
    }

    /**
     * With OrderStatusConfig.allowBuy set the focused field's text is fully selected so typing
     * replaces it; otherwise the cursor is put at the end.
     */
    private void selectInputText() {
        if (OrderStatusConfig.allowBuy) {
            if (qtyInput != null && qtyInput.isFocused()) {
                qtyInput.selectAll();
            } else if (priceInput != null && priceInput.isFocused()) {
                priceInput.selectAll();
            }
        } else {
            if (qtyInput != null && qtyInput.isFocused()) {
                qtyInput.setSelection(qtyInput.getText().toString().length());
            } else if (priceInput != null && priceInput.isFocused()) {
                priceInput.setSelection(priceInput.getText().toString().length());
            }
        }
    }

    /**
     * Any field still unset leaves the total untouched, so it can run before initTicket has found
     * the views.
     */
    private void updateTotalMoney() {
        if (priceInput == null || qtyInput == null || totalMoneyText == null) {
            return;
        }
        String price = priceInput.getText().toString();
        String qty = qtyInput.getText().toString();

        if (!TextUtils.isEmpty(priceInput.getText()) && !TextUtils.isEmpty(qtyInput.getText())) {
            // Commas are removed before parsing and unparseable text counts as 0, e.g. "1,234.500"
            // times "2,000" gives 2469000 before formatting.
            double tm = (TradeUtil.parseDouble(price.replace(",", ""), 0)
                    * TradeUtil.parseDouble(qty.replace(",", ""), 0));
            String moneyFormat = TradeUtil.getFormattedAmountMoney(tm);
            totalMoneyText.setText(moneyFormat);
        } else {
            totalMoneyText.setText("");
        }
    }

    private int qty = 0;
    private double price = 0.0d;
    private int source = 0;
    private String refNo = "";
    /**
     * Same behaviour as showTradeMessage; used by the modify-order callbacks.
     */
    private static void showTradeResult(String title, String msg, TradeMsgDialog.ConfirmListener listener) {
        TradeMsgDialog msgDialog = new TradeMsgDialog(TradeMsgDialog.NOLY_CONFIRM_BTN);
        msgDialog.setTitle(title);
        TradeUtil.dissmissProgressDiog();
        msgDialog.showMsg(msg);
        if (listener != null) {
            msgDialog.setConfirmListener(listener);
        }
    }
    /**
     * Also removes the upward padding set by scrollFieldIntoView, so callers need not reset it
     * themselves.
     */
    public void closeKeyBoard() {
        if (keyboard != null) {
            keyboard.closeKeyBoard();
        }
        if (rootView != null) {
            rootView.setPadding(0, 0, 0, 0);
        }
    }

    /**
     * Works on the main activity's currently focused view; if nothing has focus or it has no
     * window token, nothing is hidden.
     */
    public void closeSystemKeyBoard() {
        InputMethodManager imm =
                (InputMethodManager) AppUtils.mainActivity
                        .getSystemService(AppUtils.mainActivity.INPUT_METHOD_SERVICE);
        if (AppUtils.mainActivity.getCurrentFocus() != null && AppUtils.mainActivity.getCurrentFocus().getWindowToken() != null) {
            if (imm.isActive()) {
                imm.hideSoftInputFromWindow(AppUtils.mainActivity.getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    /**
     * Captures the entered values in the static bundle under the same keys readArguments looks
     * for, so the recreated fragment starts with them.
     */
    @Override
    public void configChangeByThemeSavaData() {
        pendingArguments = new Bundle();
        pendingArguments.putString("STOCK_CODE", stockCodeInput.getText().toString());
        pendingArguments.putString("BID_ASK", bidAsk);
        // getQty writes "0" back into an empty quantity field as a side effect of saving.
        pendingArguments.putInt("QTY", getQty());
        pendingArguments.putDouble("PRICE", getPrice(priceInput));
        pendingArguments.putInt("SRC", source);
        pendingArguments.putString("REF_NO", refNo);
        pendingArguments.putString("EXChangeCode", exchangeCode);
        pendingArguments.putString("Condition", condition);
        // Stored as a number converted to text, e.g. a limit field of "12.500" is saved as "12.5".
        pendingArguments.putString("ConditionPrice", getPrice(limitPriceInput) + "");
    }
    /**
     * Returns 0 for a null field, an empty field or text with no leading number.
     */
    protected double getPrice(EditText et) {
        if (et == null)
            return 0;
        String s = et.getText().toString();
        if (s.equals("")) {
            s = "0.0";
        }
        double price = 0.0d;
        try {
            // DecimalFormat parsing accepts grouping commas and stops at the first character it
            // cannot use, so "1,234.5" gives 1234.5 and "12abc" gives 12.
            price = priceFormat.parse(s).doubleValue();
        } catch (ParseException e) {
            if (Log.isLoggable("BidAskTicket", Log.ERROR)) {
                Logger.error("BidAskTicket", e.toString());
            }
        }
        return price;
    }

    /**
     * Strips commas and parses a whole number; an empty field is set to "0" and 0 is returned.
     */
    protected int getQty() {
        String s = qtyInput.getText().toString();
        s = s.replaceAll(",", "");
        if (s.equals("")) {
            s = "0";
            qtyInput.setText("0");
        }
        int qty = 0;
        try {
            // Decimals such as "1.5", or values above Integer.MAX_VALUE, throw and leave the
            // result at 0, so validation then reports an invalid quantity.
            qty = Integer.valueOf(s);
        } catch (Exception e) {
            if (Log.isLoggable("BidAskTicket", Log.ERROR)) {
                Logger.error("BidAskTicket", e.toString());
            }
        }
        return qty;
    }

    /**
     * Same parsing as getPrice, but always reads limitPriceInput.
     */
    protected double getlimitPrice() {
        String s = limitPriceInput.getText().toString();
        if (s.equals("")) {
            s = "0.0";
        }
        double price = 0.0d;
        try {
            price = priceFormat.parse(s).doubleValue();
        } catch (ParseException e) {
            if (Log.isLoggable("BidAskTicket", Log.ERROR)) {
                Logger.error("BidAskTicket", e.toString());
            }
        }
        return price;
    }

    /**
     * Finds and wires every view; it relies on exchangeNames, exchangeCodes and source being set
     * before it is called.
     */
    protected void initTicket() {
        rootView.findViewById(R.id.calculator).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The title is handed over through a static field before the common activity is
                // started.
                AppUiHelper.pendingTitle = AppUtils.getString(R.string.trade_portfolio_comm_cal);
                AppUiHelper.startCommonAct(1014);
            }
        });
        scrollView = (MyScrollView) rootView.findViewById(R.id.scrollview);
        // Any scroll of the form closes the custom keyboard, since its padding offset would no
        // longer fit the new scroll position.
        scrollView.setOnScrollListener(new MyScrollView.OnScrollListener() {
            @Override
            public void onScroll(int scrollY) {
                if (keyboard!=null && keyboard.popup!=null && keyboard.popup.isShowing()){
                    closeKeyBoard();
                }
            }
        });

        contentLayout = (LinearLayout) rootView.findViewById(R.id.layout_ll);
        // A tap on blank form space closes both the custom and the system keyboard.
        contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (keyboard!=null && keyboard.popup!=null && keyboard.popup.isShowing()){
                    closeKeyBoard();
                }
                closeSystemKeyBoard();
            }
        });
        quoteLinkText = (TransTextView) rootView.findViewById(R.id.quote_link);
        quoteLinkText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openQuoteLink();
            }
        });

        stockCodeInput = (EditText) rootView.findViewById(R.id.et_code);
        stockCodeInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The IME "next" action on the stock code moves focus to price instead of the
                // default next view.
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    closeSystemKeyBoard();
                    priceInput.requestFocus();
                    return true;
                }
                return false;
            }
        });

        marketLayout = (LinearLayout) rootView.findViewById(R.id.market_LinearLayout);

        marketText = (TransTextView) rootView.findViewById(R.id.tv_market);

        // Built from exchangeNames, so spinner positions match the indexes of exchangeCodes.
        exchangeSpinner = new SpinnerPopup2(exchangeNames, marketText);

        // An exchange code not in the list, including the "" default, falls back to the
        // placeholder at index 0.
        exchangeIndex = exchangeCodes.indexOf(exchangeCode);
        if (exchangeIndex < 0) {
            exchangeIndex = 0;
        }
        // When source is 2006 the market and stock code are locked: they are shown with the
        // disabled background, no market click listener is added and the stock code gets TYPE_NULL
        // input.
        if (source == 2006) {
            quoteLinkText.setText(exchangeNames.get(exchangeIndex) + AuxiliaryUtil.getString(R.string.trade_golbel_quote_link));
            marketText.setText(exchangeNames.get(exchangeIndex));
            AuxiliaryUtil.setBackgroundDrawable(rootView.findViewById(R.id.market_LinearLayout), AuxiliaryUtil.getDrawable(R.drawable.com_talrotia_trade_disable_edittext));
            marketText.setTextColor(AuxiliaryUtil.getColor(R.color.com_talrotia_txt01));
            AuxiliaryUtil.setBackgroundDrawable(stockCodeInput, AuxiliaryUtil.getDrawable(R.drawable.com_talrotia_trade_disable_edittext));
            stockCodeInput.setTextColor(AuxiliaryUtil.getColor(R.color.com_talrotia_black));
            stockCodeInput.setInputType(InputType.TYPE_NULL);
            rootView.findViewById(R.id.img_mkt).setVisibility(View.GONE);
        } else {
            marketText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    closeSystemKeyBoard();
                    exchangeSpinner.show();
                }
            });

            // Choosing another exchange updates the exchange fields and then clears every entered
            // value.
            exchangeSpinner.setmCallback(new SpinnerPopup2.OnSelectListener() {
                @Override
                public void changeSelect(int position, String text) {
                    selectExchange(position, text);
                    clearInputs();
                }
            });
            // Only an in-range index is used for the label; otherwise the first name is shown.
            if (exchangeIndex < exchangeNames.size()) {
                selectExchange(exchangeIndex, exchangeNames.get(exchangeIndex));
            } else {
                selectExchange(exchangeIndex, exchangeNames.get(0));
            }
        }
        sessionId = TradeLoginManager.getValue("sessionId");
        priceInput = (EditText) rootView.findViewById(R.id.EditTextPrice);
        qtyInput = (EditText) rootView.findViewById(R.id.EditTextQty);
        totalMoneyText = (TransTextView) rootView.findViewById(R.id.total_money);
        lotWithMoneyText = (TransTextView) rootView.findViewById(R.id.lot_with_money);
        maxQtyDialog = new LotSelectPopup(lotWithMoneyText);

        // A value picked from the lot popup replaces the quantity text, reselects it and updates
        // the total.
        maxQtyDialog.setmCallback(new LotSelectPopup.LotSelectListener() {
            @Override
            public void changeSelect(int position, String value) {
                qtyInput.setText(value);
                selectInputText();
                updateTotalMoney();
            }
        });
        // Max quantities are only requested when a stock code is entered; the current field text
        // also becomes stockCode.
        lotWithMoneyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stockCode = stockCodeInput.getText().toString();
                if (!StringUtil.isEmpty(stockCode)) {
                    requestMaxQty(stockCode);
                    maxQtyDialog.show();
                }
            }
        });

        limitPriceInput = (EditText) rootView.findViewById(R.id.EditText_limitPrice);
        // Stays disabled until a criterion other than entry 0 is chosen in criteriaSpinner.
        limitPriceInput.setEnabled(false);

        priceInput.setInputType(InputType.TYPE_CLASS_TEXT);
        limitPriceInput.setInputType(InputType.TYPE_CLASS_TEXT);
        qtyInput.setInputType(InputType.TYPE_CLASS_TEXT);


        orderTypeText = (TransTextView) rootView.findViewById(R.id.tv_ordertype);
        orderTypeText.setText(AuxiliaryUtil.getString(R.string.order_type_L));
        AuxiliaryUtil.setBackgroundDrawable(rootView.findViewById(R.id.ordtype_LinearLayout), AuxiliaryUtil.getDrawable(R.drawable.com_talrotia_trade_disable_edittext));


        // The good-till list is read from the login store and kept sorted in both arrays.
        String goodTillDatesString = TradeLoginManager.getValue("goodTillDates");
        goodTillDates  = parseGoodTillDates(goodTillDatesString);

        if (goodTillDates == null) {
            goodTillDates = new String[1];
            goodTillDates[0] = "";
            // defaultGoodTillDates refers to the same array as goodTillDates, not a copy.
            defaultGoodTillDates = goodTillDates;
        } else {
            defaultGoodTillDates = goodTillDates;
        }

        bidButton = (TextView) rootView.findViewById(R.id.bidButton);
        askButton = (TextView) rootView.findViewById(R.id.askButton);

        goodTillText = (TransTextView) rootView.findViewById(R.id.sp_ordergtd);

        // The boolean argument is false when source is 2006, and true otherwise.
        criteriaSpinner = new SpinnerPopup2(app.trade.request.TradeUtil.getOrderCriteriaStringArray(getContext()), goodTillText,source == 2006 ? false : true);

        if(source == 2006){
            rootView.findViewById(R.id.OrdGtdSpinner_img).setVisibility(View.GONE);
        }else {
            rootView.findViewById(R.id.OrdGtdSpinner_img).setVisibility(View.VISIBLE);
        }

        criteriaSpinner.setmCallback(new SpinnerPopup2.OnSelectListener() {
            @Override
            public void changeSelect(int position, String text) {
                // The display array and getOrderCriteriaApiArgumentArray are indexed by the same
                // position, so position picks the API value stored in condition.
                condition = app.trade.request.TradeUtil.getOrderCriteriaApiArgumentArray()[position];
                goodTillText.setText(text);
                // Any change clears the limit price; entry 0 also disables and hides it, while
                // other entries enable and show it.
                if (position == 0) {
                    limitPriceInput.setText("");
                    limitPriceInput.setEnabled(false);
                    limitPriceInput.setVisibility(View.INVISIBLE);
                } else {
                    limitPriceInput.setText("");
                    limitPriceInput.setEnabled(true);
                    limitPriceInput.setVisibility(View.VISIBLE);
                }
            }
        });

        rootView.findViewById(R.id.orderprice_ll).setVisibility(View.INVISIBLE);

        rootView.findViewById(R.id.img_question_mark).setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TradeUtil.showMarkWeb(getContext(), 3);
            }
        });

        AuxiliaryUtil.setTextSize(stockCodeInput, 16);
        AuxiliaryUtil.setTextSize(priceInput, 16);
        AuxiliaryUtil.setTextSize(qtyInput, 16);
        AuxiliaryUtil.setTextSize(bidButton, 16);
        AuxiliaryUtil.setTextSize(askButton, 16);

        // Listeners first, then buttons, then initial values, so the focus listeners already exist
        // when applyInitialValues clears focus.
        bindListeners();
        bindButtons();
        applyInitialValues();
    }

    private void bindButtons() {
        // A nonzero buttonType swaps the plus and minus views; either way all four are hidden
        // right after.
        if (SettingHelper.buttonType == 0) {
            pricePlusButton = (TransTextView) rootView.findViewById(R.id.Btn_PricePlus);
            priceMinusButton = (TransTextView) rootView.findViewById(R.id.Btn_PriceMinus);
            qtyPlusButton = (TransTextView) rootView.findViewById(R.id.Btn_QtyPlus);
            qtyMinusButton = (TransTextView) rootView.findViewById(R.id.Btn_QtyMinus);
        } else {
            pricePlusButton = (TransTextView) rootView.findViewById(R.id.Btn_PriceMinus);
            priceMinusButton = (TransTextView) rootView.findViewById(R.id.Btn_PricePlus);
            qtyPlusButton = (TransTextView) rootView.findViewById(R.id.Btn_QtyMinus);
            qtyMinusButton = (TransTextView) rootView.findViewById(R.id.Btn_QtyPlus);
        }

        pricePlusButton.setVisibility(View.GONE);
        priceMinusButton.setVisibility(View.GONE);
        qtyPlusButton.setVisibility(View.GONE);
        qtyMinusButton.setVisibility(View.GONE);
    }


    @Override
    public boolean onBackPressed() {
        if (keyboard != null && keyboard.popup != null && keyboard.popup.isShowing()) {
            closeKeyBoard();
            return true;
        }
        return super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            readArguments(arguments);
        }

        // Values saved before a theme change override the plain arguments and are consumed, so
        // they apply only once.
        if (pendingArguments != null) {
            readArguments(pendingArguments);
            pendingArguments = null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.com_talrotia_trade_placeorder_globel, null);
        Bundle argument = getArguments();
        // stockCode starts as "" and is only reloaded here if something set it to null.
        if (argument != null && stockCode == null) {
            stockCode = argument.getString("STOCK_CODE");
        }
        exchangeList = TradeLoginManager.getExchangeList();
        exchangeNames = new ArrayList<>();
        exchangeCodes = new ArrayList<>();
        // The placeholder name and empty code sit at index 0 of both lists.
        exchangeNames.add(AuxiliaryUtil.getString(R.string.trade_golbel_select));
        exchangeCodes.add("");
        if (exchangeList != null) {
            for (int i = 0; i < exchangeList.size(); i++) {
                HashMap<String, String> map = exchangeList.get(i);
                // Entries with these four exchange codes are left out of the ticket entirely.
                if (map.get("exchangeCode").equals("HKEX") || map.get("exchangeCode").equals("SH-A") || map.get("exchangeCode").equals("SZ-A")
                        || map.get("exchangeCode").equals("PRE-IPO")) {
                    continue;
                } else if (map.get("exchangeCode").equals("SGX")) {
                    // SGX uses a fixed string resource; other exchanges take the name field
                    // matching the active language.
                    exchangeNames.add(AuxiliaryUtil.getString(R.string.com_talrotia_mkt_sgx));
                } else if (SettingLibHelper.checkLan(SettingLibHelper.TC)) {
                    exchangeNames.add(map.get("tcName"));
                } else if (SettingLibHelper.checkLan(SettingLibHelper.SC)) {
                    exchangeNames.add(map.get("scName"));
                } else if (SettingLibHelper.checkLan(SettingLibHelper.ENG)) {
                    exchangeNames.add(map.get("enName"));
                }
                // The code is appended after the name so the two lists stay index-aligned.
                exchangeCodes.add(map.get("exchangeCode"));
            }
        }

        // initTicket runs only after both lists are complete; viewCreated becomes true once it
        // returns.
        initTicket();
        viewCreated = true;
        return createView(rootView);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Open popups and the confirm dialog are dismissed with the view, so they are not left
        // attached to a window that is going away.
        if (keyboard != null && keyboard.popup != null && keyboard.popup.isShowing()) {
            keyboard.popup.dismiss();
        }
        if (confirmDialog != null && confirmDialog.isShowing()) {
            confirmDialog.dismiss();
        }
    }

    /**
     * Sends a modification for the order identified by refNo with the current stock code, price,
     * quantity and exchange, all read at call time.
     */
    protected void sendAPIModifyOrderRequest() {
        app.trade.request.ModifyOrderRequest.getInstance().request(new GatewayRequest.GatewayCallback<ModifyOrderResponse>() {
            @Override
            public void onSuccess(ModifyOrderResponse response) {
                Resources res = rootView.getResources();
                String title = res.getText(R.string.modOrd_change_success).toString();
                String msg = "";
                String refNo;
                // The reference line is added only when the response carries a non-empty reference
                // number.
                if (!TextUtils.isEmpty(response.getRefNum())) {
                    refNo = res.getText(R.string.OrdTicket_RefNo) + ": " + response.getRefNum();
                    msg += refNo;
                }
                // Confirming the success message finishes the hosting activity when one is still
                // attached.
                showTradeResult(title, msg, () -> finishActivity());
            }

            @Override
            public void onErrorResponse(VolleyError e) {
                TradeUtil.showNetErrorMsg();
            }

            @Override
            public void onBadServerResponse() {
                Resources res = rootView.getResources();
                showTradeResult(res.getText(R.string.modOrd_change_fail).toString(),
                        ResponseMessages.getRespString("RTN00002", res), null);
            }

            @Override
            public void onError(ModifyOrderResponse response, String message) {
                // "RTN00003" gets the session-expired message; any other error shows the server
                // message under the change-failed title.
                if ("RTN00003".equals(response.getErrorCode())) {
                    TradeUtil.showSessionExpiredMsg();
                } else {
                    showTradeResult(rootView.getResources().getText(R.string.modOrd_change_fail).toString(), message, null);
                }
            }

            @Override
            public boolean onResponseBeforeHandling(ModifyOrderResponse response) {
                // "RTN00228" is rewritten as "RTN00001" before the base class handles the
                // response, so both codes follow the same path.
                if (response != null && response.getErrorCode() != null && response.getErrorCode().equals("RTN00228")) {
                    response.setErrorCode("RTN00001");
                }
                return super.onResponseBeforeHandling(response);
            }

            private void finishActivity() {
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }
        }, new ModifyOrderRequest(TradeLoginManager.getValue("sessionId"),
                refNo, stockCode, String.valueOf(getPrice(priceInput)), String.valueOf(getQty()), exchangeCode));
    }

    /**
     * Reset to "0" before each confirmed order and overwritten by placeOrderWithTransfer when a
     * resend is made.
     */
    private String transferRequest = "0";
    private String[] defaultGoodTillDates = null;
    /**
     * Handles every outcome of a new-order request by showing a message dialog whose confirm
     * action depends on the result.
     */
    class NewOrderExchangeListner extends GatewayRequest.GatewayCallback<NewOrderResponse> {

        @Override
        public void onSuccess(NewOrderResponse response) {
            Resources res = AuxiliaryUtil.getGlobalResources();
            String title = res.getText(R.string.new_order_success).toString();
            String msg = "";
            if (!TextUtils.isEmpty(response.getRefNum())) {

                String ref = res.getText(R.string.OrdTicket_RefNo) + " : " + response.getRefNum();
                msg += ref;
            }
            // Confirming the success dialog clears the form and then navigates by source.
            showTradeMessage(title, msg, () -> resetFormAfterOrder());
        }
        /**
         * Clears price, quantity and total and resets the criterion; the stock code and exchange
         * are kept.
         */
        private void resetFormAfterOrder() {
            priceInput.setText("");
            qtyInput.setText("");
            totalMoneyText.setText("");
            criteriaSpinner.setSelect(0);
            // source 0 and 2001 switch the main fragment's menu when it has the expected type;
            // source 2006 finishes the activity.
            if (source == 0) {
                if (AppUtils.mainFragment instanceof TradeHomeFragment) {
                    AppUtils.mainFragment.changeMenu(2);
                    ((TradeHomeFragment) AppUtils.mainFragment).portfolioFragment.setTitleBG(0, true);
                }
            }
            if (source == 2006) {
                getActivity().finish();
            }
            if (source == 2001) {
                if (AppUtils.mainFragment instanceof TradeDetailFragment) {
                    AppUtils.mainFragment.changeMenu(2);
                    ((TradeDetailFragment) AppUtils.mainFragment).todayOrderFragment.setTitleBG(0, true);
                }
            }
        }

        @Override
        public void onErrorResponse(VolleyError e) {
            TradeUtil.showNetErrorMsg();
        }

        private void logout() {
            MainHelper.goToLogout();
        }

        @Override
        public void onBadServerResponse() {
            Resources res = AuxiliaryUtil.getGlobalResources();
            showTradeMessage(res.getText(R.string.new_order_fail).toString(),
                    ResponseMessages.getRespString("RTN00002", res), null);
        }

        @Override
        public void onError(NewOrderResponse response, String message) {
            Resources res = AuxiliaryUtil.getGlobalResources();
            String title = null;
            String msg = null;
            TradeMsgDialog.ConfirmListener listener = null;
            // "RTN00221" builds a prompt from the response whose confirmation resends the order
            // through placeOrderWithTransfer.
            if ("RTN00221".equals(response.getErrorCode())) {

                String transferRequest = "0";
                if (!TextUtils.isEmpty(response.getTransferRequest())) {
                    // Trailing zeros and then a trailing dot are removed, e.g. "12.50" becomes
                    // "12.5" and "300.000" becomes "300".
                    transferRequest = response.getTransferRequest().replaceAll("0+$", "").replaceAll("[.]$", "");
                }

                String dtdcCode = "";
                if (!TextUtils.isEmpty(response.getDtdcStockCode())) {
                    dtdcCode = response.getDtdcStockCode();
                }
                final String transferArg = transferRequest;
                title = AuxiliaryUtil.getString(R.string.stock_transfer);
                // Literal placeholder words in the template are replaced with the values, the
                // stock code formatted with a width of 6, and every "/" becomes a space.
                msg = res.getString(R.string.dtdcagree_prompt_msg).replace("transferRequest", transferRequest);
                msg = msg.replace("dtdcStockCode", dtdcCode);
                msg=msg.replace("stockCode", TradeUtil.formatCode(stockCode, 6));
                msg=msg.replaceAll("/", " ");
                // The trimmed amount is captured in a final local so the lambda passes the value
                // shown in the prompt.
                listener = () -> placeOrderWithTransfer(transferArg);
            }
            else {
                title = res.getText(R.string.new_order_fail).toString();

                msg = message;
                // The reference number is appended directly after the server message, with no
                // separator.
                if (!TextUtils.isEmpty(response.getRefNum())) {
                    String ref = res.getText(R.string.OrdTicket_RefNo) + " : " + response.getRefNum();
                    msg += ref;
                }
                // "RTN00003" makes the confirm button log out; other errors just close the dialog.
                if ("RTN00003".equals(response.getErrorCode())) {
                    listener = () -> logout();
                }
            }
            showTradeMessage(title, msg, listener);
        }

        @Override
        public boolean onResponseBeforeHandling(NewOrderResponse response) {
            if (response != null && response.getErrorCode() != null && response.getErrorCode().equals("RTN00228")) {
                response.setErrorCode("RTN00001");
            }
            return super.onResponseBeforeHandling(response);
        }
    }

    /**
     * Marks the new-order click, keeps the transfer value and shows progress before resending the
     * same form.
     */
    private void placeOrderWithTransfer(String transferArg) {
        TradeUtil.clickNewOrderButtonHandle();
        transferRequest = transferArg;
        TradeUtil.showProgressDiog();
        sendAPINewOrderRequest();
    }

    /**
     * Builds a limit order from the current field values at send time; the result goes to a new
     * NewOrderExchangeListner.
     */
    protected void sendAPINewOrderRequest() {
        // The stock code is read again so later edits to the field are included.
        stockCode = stockCodeInput.getText().toString();
        String side = !bidAsk.equals("B") ? "S" : "B";
        OrderType orderType = OrderType.LIMIT;
        String basketGroup = "TODO";
        String userRef = "TODO";
        String validity = "TODO";

        String expiryDate = defaultGoodTillDates[0];

        if (criteriaSpinner != null && limitPriceInput != null) {
            if (criteriaSpinner.getSelectedItemPosition() != 0) {
                try {
                    String[] conditionTypeArray = app.trade.request.TradeUtil.getOrderCriteriaApiArgumentArray();
                    String conditionType = conditionTypeArray[criteriaSpinner.getSelectedItemPosition()];
                    getPrice(limitPriceInput);
                } catch (Exception e) {
                    Logger.error("BS_CN_error", e.getMessage());
                }
            }
        }

        NewOrderRequest.getInstance().request(new NewOrderExchangeListner(),
                new PlaceOrderRequest(sessionId, MainHelper.getAccountId()
                        , side, stockCode, orderType.getApiArgument(), basketGroup, String.valueOf(getPrice(priceInput))
                        , String.valueOf(getQty()), userRef, validity, exchangeCode,
                        "TODO", "TODO", "TODO",
                        null, null, null, null));
    }

    @Override
    public void _refreshUI(Message msg) {

    }

    @Override
    public void sendRequest(boolean refreshNow) {
        setLoadingVisibility(false);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Losing visibility closes both keyboards; the refresh control is hidden only when this
        // fragment and its parent are both visible.
        super.setUserVisibleHint(isVisibleToUser);
        if (!isVisibleToUser) {
            closeKeyBoard();
            closeSystemKeyBoard();
        }
        if (getParentFragment() != null && getParentFragment().getUserVisibleHint() && isVisibleToUser) {
            setRefreshVisibility(false);
        }
    }

    /**
     * Checks exchange, stock code, price and quantity in that order; the first failure shows its
     * toast and returns false.
     */
    protected boolean validation() {
        if (TradeUtil.isEmpty(exchangeCode)) {
            TradeUtil.showToast(AuxiliaryUtil.getString(R.string.OrdTicket_invalid_exchange_code));
            return false;
        } else if (stockCodeInput.getText().toString().equals("")) {
            TradeUtil.showToast(AuxiliaryUtil.getString(R.string.OrdTicket_invalid_code));
            return false;
        } else {
            double priice = getPrice(priceInput);
            if (priice <= 0) {
                TradeUtil.showToast(AuxiliaryUtil.getString(R.string.OrdTicket_invalid_price));
                return false;
            }
        }
        // Quantity is checked together with the lot size in stockInfo through
        // TradeUtil.isValidQty.
        if (!TradeUtil.isValidQty(getQty(), stockInfo.getLotSize())) {
            TradeUtil.showToast(AuxiliaryUtil.getString(R.string.OrdTicket_invalid_qty));
            return false;
        }

        return true;
    }

    protected String stockCode = "";

    private String condition = "";
    private String conditionPrice = "";

    /**
     * Shows the confirmation screen built from the current field values; its confirm button is
     * what actually sends the request.
     */
    void showOrderConfirm(String stopPriceTypeArray[]) {
        TradeUtil.dissmissProgressDiog();
        if (confirmDialog != null && confirmDialog.isShowing()) {
            return;
        }
        LayoutInflater inflater = AuxiliaryUtil.getCurActivity().getLayoutInflater();
        double price = getPrice(priceInput);
        int qty = getQty();
        String currency = stockInfo.getCurrency();
        // Computed from the parsed values, e.g. 2000 shares at 1.25 gives 2500 before money
        // formatting.
        double amount = qty * price;

        View ly = inflater.inflate(R.layout.com_talrotia_trade_order_confirm, null);

        ly.findViewById(R.id.tr_refval).setVisibility(View.GONE);

        // A translucent no-title theme with MATCH_PARENT width and height makes the dialog cover
        // the full screen.
        confirmDialog = new Dialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar);

        StatusBarUtil.setDialogColor(confirmDialog);

        confirmDialog.setContentView(ly);

        confirmDialog.setCancelable(true);

        Window window = confirmDialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);

        TransTextView confirmButton = (TransTextView) ly.findViewById(R.id.confirm);
        // source 2002 only changes the confirm label; the request chosen below depends on source
        // 2006.
        if (source == 2002) {
            confirmButton.setText(AuxiliaryUtil.getString(R.string.com_talrotia_confirm_modify));
        }
        TransTextView cancelButton = (TransTextView) ly.findViewById(R.id.cancel);
        AuxiliaryUtil.reSizeView(confirmButton, 140, 35);
        AuxiliaryUtil.reSizeView(cancelButton, 70, 35);

        ImageView webImageView = (ImageView) ly.findViewById(R.id.back);
        AuxiliaryUtil.reSizeView(webImageView, 24, 24);
        webImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDialog.dismiss();
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                TradeUtil.clickNewOrderButtonHandle();
                TradeUtil.showProgressDiog();
                // Cleared before each send so a transfer value from an earlier prompt is not
                // carried into this order.
                transferRequest = "0";
                // source 2006 sends a modification of refNo; every other source places a new
                // order.
                if (source == 2006) {
                    sendAPIModifyOrderRequest();
                    
                } else {
                    sendAPINewOrderRequest();
                }
                confirmDialog.dismiss();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDialog.dismiss();
            }
        });


        TransTextView ActionVal = (TransTextView) ly.findViewById(R.id.Action_Val);
        ActionVal.setText(AuxiliaryUtil.getString(R.string.order_type_L));

        TransTextView BidAskVal = (TransTextView) ly.findViewById(R.id.BidAsk_Val);
        if (bidAsk.equals("B")) {
            BidAskVal.setText(AuxiliaryUtil.getString(R.string.OrdTicket_Bid));
            BidAskVal.setTextColor(AuxiliaryUtil.getColor(R.color.com_talrotia_trade_bid));
        } else {
            BidAskVal.setText(AuxiliaryUtil.getString(R.string.OrdTicket_Ask));
            BidAskVal.setTextColor(AuxiliaryUtil.getColor(R.color.com_talrotia_trade_ask));
        }

        TextView StockCodeVal = (TextView) ly.findViewById(R.id.StockCode_Val);

        AuxiliaryUtil.setTextSize(StockCodeVal, 16);
        StockCodeVal.setText(stockCodeInput.getText() + " " + stockInfo.getStockName());

        TransTextView PriceVal = (TransTextView) ly.findViewById(R.id.Price_Val);
        PriceVal.setText(priceFormat.format(price));

        TransTextView QtyVal = (TransTextView) ly.findViewById(R.id.Qty_Val);
        QtyVal.setText(qtyFormat.format(qty));

        TransTextView AmountVal = (TransTextView) ly.findViewById(R.id.Amount_Val);
        AmountVal.setText(TradeUtil.getFormattedAmountMoney(amount));

        TransTextView exchangeCodeVal = (TransTextView) ly.findViewById(R.id.exchange_code);
        exchangeCodeVal.setText(exchangeCode);

        TransTextView Conditions = (TransTextView) ly.findViewById(R.id.Conditions);
        // Entry 0 shows just its label; entry 1 appends ">=" and other entries "<=" plus the limit
        // price, e.g. "...>=12.500".
        if (criteriaSpinner.getSelectedItemPosition()==0) {
            Conditions.setText(criteriaSpinner.getSelectedItem());
        } else {
            Conditions.setText(criteriaSpinner.getSelectedItem() + (criteriaSpinner.getSelectedItemPosition() == 1 ? ">=" : "<=") + priceFormat.format(getPrice(limitPriceInput)));
        }

        confirmDialog.show();
    }
}
