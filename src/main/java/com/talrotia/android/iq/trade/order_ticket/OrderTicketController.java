/*
 * Drives an order-entry form: it builds every input row once, shows only the rows that suit the
 * chosen order type, and turns the shown rows into a request when confirm is pressed. The
 * constructor's steps must run in their written order: create rows, wire buttons, fill the
 * container, apply the side, reset every row, write prefill values, then lock down modify mode.
 * ticketParams is the shared mutable state; the side buttons and the order type spinner write into
 * it, and currentRows reads it to choose the rows that are shown, submitted and focused. Price and
 * quantity steppers return their input unchanged until setStockInfoStruct supplies stock info.
 */
package com.talrotia.android.iq.trade.order_ticket;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.talrotia.android.iq.trade.order_ticket.row.GoodTillDateRow;
import com.talrotia.library.external.utils.AuxiliaryUtil;

import java.util.ArrayList;
import java.util.List;

import app.orderticket.ConditionRow;
import app.orderticket.HighestBuyingPriceRow;
import app.orderticket.InfoTextRow;
import app.orderticket.LowerLimitPriceRow;
import app.orderticket.OrderCriteriaRow;
import app.orderticket.OrderPriceRow;
import app.orderticket.OrderTypeRow;
import app.orderticket.QuantityRow;
import app.orderticket.StopPriceRow;
import app.orderticket.SubTypeRow;
import app.orderticket.TotalAmountRow;

import app.trade.OrderKeyboard;
import app.trade.TradeUtil;

import trade.PriceFormatter;

import trade.placeorder.row.BaseRow;
import trade.placeorder.row.NumericInputRow;
import trade.placeorder.row.SpinnerRow;

import app.trading.StockInfo;

public class OrderTicketController {

    /**
     * Called from submitOrder with a copy of the params and a freshly built TicketData; this class
     * makes no validity check before the call.
     */
    public interface OrderRequestListener {
        public abstract void orderRequest(OrderRequestParams requestParams, TicketData requestData);
    }

    private final DynamicOrderTicketView ticketView;

    private OrderKeyboard.CustomKeyboardHost keyboardHost;
    private OrderRequestListener orderListener;
    private Context context;
    /**
     * The same instance the caller passed to the constructor, mutated in place by the side buttons
     * and order type selection, so the caller sees those changes.
     */
    private OrderRequestParams ticketParams;
    /**
     * Starts empty, so the steppers are no-ops until stock info is set; resetStockData replaces it
     * wholesale.
     */
    private StockOrderData stockData;


    private OrderTypeRow orderTypeRow;
    private OrderPriceRow priceRow;
    private QuantityRow quantityRow;
    private TotalAmountRow totalAmountRow;
    private OrderCriteriaRow criteriaRow;

    private GoodTillDateRow goodTillDateRow;

    private InfoTextRow bidLabelRow;
    private InfoTextRow askLabelRow;
    private InfoTextRow orderTypeLabelRow;

    // extra order type rows
    private HighestBuyingPriceRow limitPriceRow;
    private StopPriceRow stopPriceRow;
    private LowerLimitPriceRow auxPriceRow;
    private ConditionRow conditionRow;
    private SubTypeRow subTypeRow;

    /**
     * The TicketData argument (named ticketParams here) is used only for prefill and modify mode
     * and is not stored.
     */
    public OrderTicketController(Context context, DynamicOrderTicketView ticketView, OrderKeyboard.CustomKeyboardHost keyboardHost, OrderRequestListener listener, OrderRequestParams params, TicketData ticketParams) {
        this.context = context;
        this.ticketView = ticketView;
        this.keyboardHost = keyboardHost;
        this.orderListener = listener;
        this.ticketParams = params;
        this.stockData = new StockOrderData();

        // Must run first: every later step reaches rows through fields that stay null until
        // createRows assigns them.
        createRows(this.context);
        bindButtons();
        // Fills the container with the rows for the initial order type before any row values are
        // written.
        refreshRows();

        changeBuySell(params.buyOrSell);
        // Resets all rows before applyPrefill writes into them; in the other order the prefill
        // values would be wiped.
        resetAllRows();
        applyPrefill(ticketParams);
        // Runs after prefill because in modify mode it replaces the price and quantity texts in
        // stockData with the order's own values.
        initModifyMode(ticketParams);
        clearFocusCurrentRows();
    }

    private void onBidClicked(View v) {
        // Pressing the side that is already active does nothing, so the spinner state is not
        // rebuilt.
        if (ticketParams.buyOrSell.equals("B")) {
            return;
        }
        // Written before changeBuySell so later snapshots and row titles see the new side.
        ticketParams.buyOrSell = "B";
        changeBuySell("B");
    }

    private void onAskClicked(View v) {
        if (ticketParams.buyOrSell.equals("S")) {
            return;
        }
        ticketParams.buyOrSell = "S";
        changeBuySell("S");
    }

    private void onResetClicked(View v) {
        resetAllRows();
        clearFocusCurrentRows();
    }

    private void onConfirmClicked(View v) {
        // Recomputes the total from the current texts before the snapshot is built and sent.
        updateTotalAmount();
        submitOrder();
    }

    private void onGoodTillDateChanged() {
        // Modify mode always disables the date input; otherwise the current order type's mode
        // applies, which assumes an order type is set.
        goodTillDateRow.changeInputMode(ticketParams.modifyMode ? GoodTillDateRow.InputMode.DISABLED : ticketParams.orderType.goodTillDateInputMode);
    }

    private void submitOrder() {
        // The params in the pair are a copy, so the listener's objects are not touched by later
        // edits to this ticket.
        Pair<OrderRequestParams, TicketData> pair = createTicketSnapshot();
        if (pair != null) {
            orderListener.orderRequest(pair.first, pair.second);
        }
    }


    private void refreshRows() {
        LinearLayout container = ticketView.getRowContainerLayout();
        // Clearing first means rows not listed by currentRows leave the screen but keep their
        // objects and entered values.
        container.removeAllViews();
        List<BaseRow> rows = currentRows();
        for (BaseRow baseRow : rows) {
            container.addView(baseRow.getView());
        }
    }

    /**
     * Shows "--" with no currency when price or quantity parses to null or zero; otherwise shows
     * price times quantity, e.g. 12.5 and 200 give 2500 formatted by TradeUtil. It reads the row
     * texts even when those rows are not currently shown.
     */
    public void updateTotalAmount() {
        if (totalAmountRow == null) {
            return;
        }
        Double price = null;
        if (priceRow != null) {
            String priceStr = priceRow.getEditTextString();
            price = PriceFormatter.parsePriceString(priceStr);
        }
        Integer quantity = null;
        if (quantityRow != null) {
            String quantityStr = quantityRow.getEditTextString();
            quantity = PriceFormatter.parseQuantityString(quantityStr);
        }
        // The comparisons with 0 unbox the values and run only after the null checks
        // short-circuit.
        if (price == null || price == 0 || quantity == null || quantity == 0) {
            totalAmountRow.setTotalAmount(null, "--");
        } else {
            String currency = "USD";
            String amount = TradeUtil.getFormattedAmountMoney(price * quantity);
            totalAmountRow.setTotalAmount(currency, amount);
        }
    }

    private void updateBuySellStyle(String buyOrSell) {
        // Any side other than "B" or "S", including an empty string, gets the bid style; a null
        // side would throw in the String switch.
        switch (buyOrSell) {
            case "B":
                ticketView.changeToBidStyle();
                break;
            case "S":
                ticketView.changeToAskStyle();
                break;
            default:
                ticketView.changeToBidStyle();
        }
    }

    @SuppressLint("RtlHardcoded")
    private void createRows(Context context) {
        // The spinner lists the types for the current side and market code "US", starts at
        // ticketParams.orderType, and reports selections to onOrderTypeSelected.
        orderTypeRow = new OrderTypeRow(context, ticketView.getRowContainerLayout(),
                new SpinnerRow.SpinnerState<>(OrderTypeRow.getOrderTypeData(ticketParams.buyOrSell, "US"), ticketParams.orderType, ticketParams.modifyMode),
                (position, displayValue, usedOnConfirm) -> onOrderTypeSelected(position, displayValue, usedOnConfirm), true, "US"
        );

        // Price and quantity rows use this class's steppers and both refresh the total on every
        // value update.
        priceRow = new OrderPriceRow(context, ticketView.getRowContainerLayout(), new NumericInputRow.ValueCallback2() {
            @Override
            public String getValueDecrement(String value) {
                return OrderTicketController.this.decrementPrice(value);
            }

            @Override
            public String getValueIncrement(String value) {
                return OrderTicketController.this.incrementPrice(value);
            }

            @Override
            public void onValueUpdated() {
                updateTotalAmount();
            }
        }, true, keyboardHost);
        priceRow.setPriceFormatter(price -> PriceFormatter.formatPriceUs(price));

        quantityRow = new QuantityRow(context, ticketView.getRowContainerLayout(), new NumericInputRow.ValueCallback2() {
            @Override
            public String getValueDecrement(String value) {
                return OrderTicketController.this.decrementQuantity(value);
            }

            @Override
            public String getValueIncrement(String value) {
                return OrderTicketController.this.incrementQuantity(value);
            }

            @Override
            public void onValueUpdated() {
                updateTotalAmount();
            }
        }, true, keyboardHost);

        // Starts with an empty criteria string; its callback pushes the stock's nominal price to
        // the custom keyboard, or 0 when no stock info is set.
        criteriaRow = new OrderCriteriaRow(context, ticketView.getRowContainerLayout(), new OrderCriteriaRow.CriteriaState(ticketParams.modifyMode, ""), keyboardHost,
                () -> updateKeyboardNominal());

        totalAmountRow = new TotalAmountRow(context, ticketView.getRowContainerLayout());
        goodTillDateRow = new GoodTillDateRow(context, ticketView.getRowContainerLayout(), () -> onGoodTillDateChanged());

        // Bid and ask labels get their text, color and left gravity here and nowhere else in this
        // class.
        bidLabelRow = new InfoTextRow(context, ticketView.getRowContainerLayout());
        bidLabelRow.setText(context.getString(com.talrotia.centaline.android.R.string.OrdTicket_t_bid));
        bidLabelRow.setColor(Color.parseColor("#FF0000"));
        bidLabelRow.setGravity(Gravity.LEFT);

        askLabelRow = new InfoTextRow(context, ticketView.getRowContainerLayout());
        askLabelRow.setText(context.getString(com.talrotia.centaline.android.R.string.OrdTicket_t_ask));
        askLabelRow.setColor(Color.parseColor("#FF0000"));
        askLabelRow.setGravity(Gravity.LEFT);

        // Its text is set later by onOrderTypeSelected according to type and side.
        orderTypeLabelRow = new InfoTextRow(context, ticketView.getRowContainerLayout());

        // The extra price rows share the price steppers, but their update callbacks are empty, so
        // editing them does not refresh the total.
        limitPriceRow = new HighestBuyingPriceRow(context, ticketView.getRowContainerLayout(), new NumericInputRow.ValueCallback2() {
            @Override
            public String getValueDecrement(String value) {
                return OrderTicketController.this.decrementPrice(value);
            }

            @Override
            public String getValueIncrement(String value) {
                return OrderTicketController.this.incrementPrice(value);
            }

            @Override
            public void onValueUpdated() {

            }
        }, false, keyboardHost);

        stopPriceRow = new StopPriceRow(context, ticketView.getRowContainerLayout(), new NumericInputRow.ValueCallback2() {
            @Override
            public String getValueDecrement(String value) {
                return OrderTicketController.this.decrementPrice(value);
            }

            @Override
            public String getValueIncrement(String value) {
                return OrderTicketController.this.incrementPrice(value);
            }

            @Override
            public void onValueUpdated() {

            }
        }, false, keyboardHost);

        auxPriceRow = new LowerLimitPriceRow(context, ticketView.getRowContainerLayout(), new NumericInputRow.ValueCallback2() {
            @Override
            public String getValueDecrement(String value) {
                return OrderTicketController.this.decrementPrice(value);
            }

            @Override
            public String getValueIncrement(String value) {
                return OrderTicketController.this.incrementPrice(value);
            }

            @Override
            public void onValueUpdated() {

            }
        }, false, keyboardHost);

        conditionRow = new ConditionRow(context, ticketView.getRowContainerLayout(), new NumericInputRow.ValueCallback2() {
            @Override
            public String getValueDecrement(String value) {
                return OrderTicketController.this.decrementPrice(value);
            }

            @Override
            public String getValueIncrement(String value) {
                return OrderTicketController.this.incrementPrice(value);
            }

            @Override
            public void onValueUpdated() {

            }
        }, true, keyboardHost);

        subTypeRow = new SubTypeRow(context, ticketView.getRowContainerLayout(), new NumericInputRow.ValueCallback2() {
            @Override
            public String getValueDecrement(String value) {
                return OrderTicketController.this.decrementPrice(value);
            }

            @Override
            public String getValueIncrement(String value) {
                return OrderTicketController.this.incrementPrice(value);
            }

            @Override
            public void onValueUpdated() {

            }
        }, false, keyboardHost);
    }

    /**
     * ticketParams.orderType is written and the rows refreshed before the null check, so clearing
     * the selection still shrinks the form to just the type row.
     */
    private void onOrderTypeSelected(int pos, String text, OrderType usedOnConfirm) {
        ticketParams.orderType = usedOnConfirm;
        refreshRows();

        if (usedOnConfirm == null) {
            return;
        }
        // Types that disable price input also hide the custom keyboard; in both branches the price
        // title follows the new type and side.
        if (usedOnConfirm.disablePriceRowInput) {
            if (priceRow != null) {
                priceRow.enableInput(false);
                priceRow.updateTitle(context, usedOnConfirm, ticketParams.buyOrSell);
            }
            keyboardHost.hideCustomKeyboard();
        } else {
            if (priceRow != null) {
                priceRow.enableInput(true);
                priceRow.updateTitle(context, usedOnConfirm, ticketParams.buyOrSell);
            }
        }
        if (goodTillDateRow != null) {
            goodTillDateRow.changeInputMode(ticketParams.modifyMode ? GoodTillDateRow.InputMode.DISABLED : ticketParams.orderType.goodTillDateInputMode);
        }
        if (orderTypeLabelRow != null) {
            // Label text depends on type and side; TARGET_BUY_SELL on the sell side, and
            // STOP_LIMIT or TWO_WAY_LIMIT with a side other than B or S, leave the label's earlier
            // text in place.
            switch (usedOnConfirm) {
                case STOP_LIMIT:
                    if ("B".equals(ticketParams.buyOrSell)) {
                        orderTypeLabelRow.setText(context.getString(com.talrotia.centaline.android.R.string.order_type_buy_P_text));
                    } else if ("S".equals(ticketParams.buyOrSell)) {
                        orderTypeLabelRow.setText(context.getString(com.talrotia.centaline.android.R.string.order_type_sell_P_text));
                    }
                    break;
                case TWO_WAY_LIMIT:
                    if ("B".equals(ticketParams.buyOrSell)) {
                        orderTypeLabelRow.setText(context.getString(com.talrotia.centaline.android.R.string.order_type_buy_2_text));
                    } else if ("S".equals(ticketParams.buyOrSell)) {
                        orderTypeLabelRow.setText(context.getString(com.talrotia.centaline.android.R.string.order_type_sell_2_text));
                    }
                    break;
                case TARGET_BUY_SELL:
                    if ("B".equals(ticketParams.buyOrSell)) {
                        orderTypeLabelRow.setText(context.getString(com.talrotia.centaline.android.R.string.order_type_buy_T_text));
                    }
                    break;
                default:
                    orderTypeLabelRow.setText("");
                    break;
            }
        }
        // Extra price row titles follow the side whatever the chosen type.
        if(limitPriceRow!= null){     limitPriceRow.updateTitle( context, ticketParams.buyOrSell);
        }
        if(stopPriceRow!= null){     stopPriceRow.updateTitle( context, ticketParams.buyOrSell);
        }
        if(auxPriceRow!= null){     auxPriceRow.updateTitle( context, ticketParams.buyOrSell );
        }
        clearFocusCurrentRows();
    }

    /**
     * Returns every row in a fixed order regardless of order type; resetAllRows uses it so hidden
     * rows are reset too.
     */
    private List<BaseRow> allRows() {
        List<BaseRow> rows = new ArrayList<>();
        rows.add(orderTypeRow);
        rows.add(priceRow);
        rows.add(quantityRow);
        rows.add(criteriaRow);
        rows.add(totalAmountRow);
        rows.add(goodTillDateRow);
        rows.add(bidLabelRow);
        rows.add(askLabelRow);
        rows.add(orderTypeLabelRow);
        rows.add(limitPriceRow);
        rows.add(stopPriceRow);
        rows.add(auxPriceRow);
        rows.add(conditionRow);
        rows.add(subTypeRow);
        return rows;
    }

    /**
     * Without stock info the text comes back unchanged. Text that parses to null jumps to the
     * nominal price; otherwise TradeUtil steps one tick down for the stock's spread type. If
     * formatting yields null, the old text is kept.
     */
    private String decrementPrice(String value) {
        if (stockData.stockInfo == null) {
            return value;
        }
        Double price = PriceFormatter.parsePriceString(value);
        int spredType = stockData.stockInfo.getSpreadType();
        String newVal;
        if (price == null) {
            newVal = PriceFormatter.formatPriceUs(stockData.stockInfo.getNominalPrice());
        } else {
            newVal = PriceFormatter.formatPriceUs(TradeUtil.getPriceDown(spredType, price));
        }
        if (newVal == null) {
            return value;
        } else {
            return newVal;
        }
    }

    /**
     * Same rules as decrementPrice, stepping one tick up instead.
     */
    private String incrementPrice(String value) {
        if (stockData.stockInfo == null) {
            return value;
        }
        Double price = PriceFormatter.parsePriceString(value);
        int spredType = stockData.stockInfo.getSpreadType();
        String newVal;
        if (price == null) {
            newVal = PriceFormatter.formatPriceUs(stockData.stockInfo.getNominalPrice());
        } else {
            newVal = PriceFormatter.formatPriceUs(TradeUtil.getPriceUp(spredType, price));
        }
        if (newVal == null) {
            return value;
        } else {
            return newVal;
        }
    }

    /**
     * A quantity that parses to null counts as 0 before TradeUtil steps it down by the lot size;
     * unlike the price steppers there is no jump to a default value.
     */
    private String decrementQuantity(String value) {
        if (stockData.stockInfo == null) {
            return value;
        }
        Integer qty = PriceFormatter.parseQuantityString(value);
        int lotSize = stockData.stockInfo.getLotSize();
        String newVal = PriceFormatter.formatQuantity(TradeUtil.getQtyDown(qty != null ? qty : 0, lotSize));
        if (newVal == null) {
            return value;
        } else {
            return newVal;
        }
    }

    /**
     * Mirrors decrementQuantity upward; e.g. empty text with lot size 100 is stepped up from 0.
     */
    private String incrementQuantity(String value) {
        if (stockData.stockInfo == null) {
            return value;
        }
        Integer qty = PriceFormatter.parseQuantityString(value);
        int lotSize = stockData.stockInfo.getLotSize();
        String newVal = PriceFormatter.formatQuantity(TradeUtil.getQtyUp(qty != null ? qty : 0, lotSize));
        if (newVal == null) {
            return value;
        } else {
            return newVal;
        }
    }

    /**
     * Only in modify mode: locks the side, hides reset, stores the order's texts and relabels
     * confirm.
     */
    private void initModifyMode(TicketData ticketData) {
        if (!ticketParams.modifyMode) {
            return;
        }

        // buy sell
        ticketView.getBidButton().setEnabled(ticketParams.buyOrSell.equals("B"));
        ticketView.getAskButton().setEnabled(ticketParams.buyOrSell.equals("S"));

        ticketView.setResetButtonVisibility(false);

        // Stores the order's price and quantity texts in stockData, replacing any prefill texts;
        // the rows themselves are not written here.
        if (ticketData != null) {
            stockData.priceText = PriceFormatter.formatPriceUs(ticketData.getPrice());
            stockData.quantityText = PriceFormatter.formatQuantity(ticketData.getQuantity());
        }
        ticketView.getConfirmButton().setText(AuxiliaryUtil.getString(com.talrotia.centaline.android.R.string.com_talrotia_confirm_modify));
    }

    private void bindButtons() {
        ticketView.getBidButton().setOnClickListener(view -> onBidClicked(view));
        ticketView.getAskButton().setOnClickListener(view -> onAskClicked(view));
        ticketView.getResetButton().setOnClickListener(view -> onResetClicked(view));
        ticketView.getConfirmButton().setOnClickListener(view -> onConfirmClicked(view));
    }

    /**
     * Null or zero price and quantity are skipped, leaving those fields as reset; e.g. a price of
     * 12.3 is formatted and written both to stockData and to the price row.
     */
    private void applyPrefill(TicketData ticketData) {
        if (ticketData == null) {
            return;
        }
        // The comparison with 0 unboxes the value and runs only after the null check
        // short-circuits.
        if (ticketData.price != null && ticketData.price != 0) {
            stockData.priceText = PriceFormatter.formatPriceUs(ticketData.price);
            setPriceEditTextString(stockData.priceText);
        }
        if (ticketData.quantity != null && ticketData.quantity != 0) {
            stockData.quantityText = PriceFormatter.formatQuantity(ticketData.quantity);
            setQuantityEditTextString(stockData.quantityText);
        }
        if (ticketData.stockCode != null && !ticketData.stockCode.equals("")) {
            if(ticketData.orderCriteriaPrice!= null) {
                setOrderCriteria(ticketData.stockCode, ticketData.orderCriteriaPrice);
                return;
            }
        }

        // if no valid ticketData.stockCode or ticketData.orderCriteriaPrice, assume that the field should be blank
        setOrderCriteria("", null);
    }

    /**
     * Rebuilds the spinner's choices for the given side, with the initial state at index 0 and the
     * current state at ticketParams.orderType; it does not refresh rows or titles.
     */
    public void changeBuySell(String buyOrSell) {
        if (orderTypeRow != null) {
            orderTypeRow.setInitialState(new SpinnerRow.SpinnerState<>(
                    OrderTypeRow.getOrderTypeData(buyOrSell, "US"), 0, ticketParams.modifyMode));
            orderTypeRow.setState(new SpinnerRow.SpinnerState<>(
                    OrderTypeRow.getOrderTypeData(buyOrSell, "US"), ticketParams.orderType, ticketParams.modifyMode));
        }
        updateBuySellStyle(buyOrSell);
    }

    /**
     * Only rows shown for the current order type lose focus.
     */
    public void clearFocusCurrentRows() {
        List<BaseRow> rows = currentRows();
        for (BaseRow baseRow : rows) {
            baseRow.clearFocus();
        }
    }

    /**
     * Reads only the rows shown for the current order type, so values whose rows are not shown
     * stay null in the result.
     */
    public Pair<OrderRequestParams, TicketData> createTicketSnapshot() {

        Double price = null;
        Double orderCriteriaPrice = null;
        Double stopPrice = null;
        Double highestPrice = null;
        Double lowerPrice = null;
        Integer quantity = null;
        String orderCriteria = null;
        String goodTillDate = null;
        TicketData.Condition condition = null;
        TicketData.SubType subOrderType = null;
        TicketData.LimitSpreadOption limitSpreadOption = null;

        List<BaseRow> rows = currentRows();
        for (BaseRow row : rows) {
            if (row instanceof OrderPriceRow) {
                price = PriceFormatter.parsePriceString(priceRow.getEditTextString());
            } else if (row instanceof QuantityRow) {
                quantity = PriceFormatter.parseQuantityString(quantityRow.getEditTextString());
            } else if (row instanceof OrderCriteriaRow) {
                orderCriteria = criteriaRow.getApiOrderCriteriaString();
                orderCriteriaPrice = criteriaRow.getEditTextPriceValue();
                // A criteria with no price is sent as an empty string rather than its API string.
                if (orderCriteriaPrice == null) {
                    orderCriteria = "";
                }
            } else if (row instanceof GoodTillDateRow) {
                goodTillDate = goodTillDateRow.getSelectedGoodTillDate();
            } else if (row instanceof StopPriceRow) {
                stopPrice = PriceFormatter.parsePriceString(stopPriceRow.getEditTextString());
            } else if (row instanceof HighestBuyingPriceRow) {
                highestPrice = PriceFormatter.parsePriceString(limitPriceRow.getEditTextString());
            } else if (row instanceof LowerLimitPriceRow) {
                lowerPrice = PriceFormatter.parsePriceString(auxPriceRow.getEditTextString());
            } else if (row instanceof SubTypeRow) {
                if (subTypeRow.getSelectedSubType() != null) {
                    subOrderType = subTypeRow.getSelectedSubType();
                }
                // A LIMIT sub-type puts its own limit price into lowerPrice, overwriting any value
                // read earlier in the loop; LIMIT_SPREAD adds only its spread option, and only
                // when one is selected.
                if (TicketData.SubType.LIMIT.equals(subTypeRow.getSelectedSubType())) {
                    lowerPrice = PriceFormatter.parsePriceString(subTypeRow.getEditTextLimitPrice());
                } else if (TicketData.SubType.LIMIT_SPREAD.equals(subTypeRow.getSelectedSubType()) && subTypeRow.getSelectedLimitSpreadOption() != null) {
                    limitSpreadOption = subTypeRow.getSelectedLimitSpreadOption();
                }
            } else if (row instanceof ConditionRow) {
                // The condition row's price goes into stopPrice, overwriting any value read
                // earlier from the stop price row.
                condition = conditionRow.getSelectedCondition();
                stopPrice = PriceFormatter.parsePriceString(conditionRow.getEditTextString());
            }
        }

        // A copy, so later side or type changes on this ticket do not reach what the listener
        // receives.
        OrderRequestParams paramsLocal = new OrderRequestParams(ticketParams);
        TicketData dataLocal = new TicketData(price, quantity,
                orderCriteria, orderCriteriaPrice, goodTillDate, stopPrice, highestPrice, lowerPrice, subOrderType, limitSpreadOption, condition, null);
        return new Pair<>(paramsLocal, dataLocal);
    }

    /**
     * Finds the first shown row that holds focus, then offers keyboard focus to each later row
     * implementing KeyboardFocusListener and stops at the first that accepts. If no row accepts,
     * or no row had focus, it refreshes the total instead; e.g. with focus in price and quantity
     * accepting, it returns without updating the total.
     */
    public void focusOnNextRow() {
        List<BaseRow> totalRows = currentRows();
        boolean focusingOnThis = false;
        for (BaseRow baseRow : totalRows) {
            if (!focusingOnThis) {
                if (baseRow.getView().hasFocus()) {
                    focusingOnThis = true;
                }
            } else {
                if (baseRow instanceof BaseRow.KeyboardFocusListener) {
                    boolean focusConsumedEvent = ((BaseRow.KeyboardFocusListener) baseRow).onCustomKeyboardFocusRequest();
                    if (focusConsumedEvent) {
                        return;
                    }
                }
            }
        }
        updateTotalAmount();
    }

    /**
     * Resets every row, including rows not currently shown.
     */
    public void resetAllRows() {
        List<BaseRow> allRows = allRows();
        for (BaseRow baseRow : allRows) {
            baseRow.resetRow();
        }
    }

    public void setOrderCriteria(String criteriaStructStr, Double crit) {
        if (criteriaRow != null) {
            criteriaRow.setOrderCriteria(criteriaStructStr, crit);
        }
    }

    public void setPriceEditTextString(String found) {
        if (priceRow == null) {
            return;
        }
        priceRow.setEditTextString(found);
    }

    public void setQuantityEditTextString(String found) {
        if (quantityRow == null) {
            return;
        }
        quantityRow.setEditTextString(found);
    }

    /**
     * With no stock info or a lot size of 0, the quantity row is reset; otherwise an empty field
     * gets one lot, e.g. lot size 500 becomes the formatted 500, with the cursor placed in it. A
     * field that already has text is left as it is.
     */
    public void setQuantityToLotSizeIfEmpty() {
        if (quantityRow == null) {
            return;
        }
        if (stockData.stockInfo == null || stockData.stockInfo.getLotSize() == 0) {
            quantityRow.resetRow();
            return;
        }
        boolean empty = (quantityRow.getEditTextString() == null || quantityRow.getEditTextString().equals(""));
        if (empty) {
            quantityRow.setEditTextString(PriceFormatter.formatQuantity(stockData.stockInfo.getLotSize()));
            quantityRow.placeCursorOnEditText();
        }
    }

    /**
     * Null clears the stock info, which makes the steppers no-ops again; otherwise a copy is
     * stored. Default texts fill in only when still unset and the stock value is non-zero, so
     * prefill and modify values take precedence; the rows themselves are not updated here.
     */
    public void setStockInfoStruct(StockInfo struct) {
        if (struct == null) {
            stockData.stockInfo = null;
            return;
        }
        stockData.stockInfo = new StockInfo(struct);
        if (stockData.stockInfo.getNominalPrice() != 0) {
            if (stockData.priceText == null) {
                stockData.priceText = PriceFormatter.formatPriceUs(stockData.stockInfo.getNominalPrice());
            }

        }
        if (stockData.stockInfo.getLotSize() != 0) {
            if (stockData.quantityText == null) {
                stockData.quantityText = PriceFormatter.formatQuantity(stockData.stockInfo.getLotSize());
            }
        }
    }


    private void updateKeyboardNominal() {
        keyboardHost.setCustomKeyboardNominal(stockData.stockInfo != null ? stockData.stockInfo.getNominalPrice() : 0);
    }

    /**
     * LIMIT and MARKET show the type, price, quantity and total rows; every other type, and null,
     * show only the type row.
     */
    private List<BaseRow> rowsFor(OrderType orderType, String buySellType) {
        List<BaseRow> rows = new ArrayList<>();
        if (orderType == null) {
            rows.add(orderTypeRow);
            return rows;
        }
        switch (orderType) {
            case LIMIT:
            case MARKET:
                rows.add(orderTypeRow);
                rows.add(priceRow);
                rows.add(quantityRow);
                rows.add(totalAmountRow);
                break;
            default:
                rows.add(orderTypeRow);
                break;
        }
        return rows;
    }

    private List<BaseRow> currentRows() {
        return rowsFor(ticketParams.orderType, ticketParams.buyOrSell);
    }

    /**
     * Drops the stock info and stored texts, so the steppers stop changing values until
     * setStockInfoStruct is called again.
     */
    public void resetStockData() {
        stockData = new StockOrderData();
    }
}
