/*
 * Builds one fixed set of order-ticket rows and shows only the subset that fits the current order
 * type and buy/sell side. Each change of type rebuilds the row container from that subset. Two
 * state objects are shared by every callback: orderState holds the side, order type, modify flag
 * and ids, and is changed in place by the bid/ask and order-type handlers. ticketState holds the
 * latest stock info and default price and quantity texts, which price and quantity stepping depend
 * on. Confirm reads only the rows on screen into a request and passes it to the listener with the
 * order parameters.
 */
package com.talrotia.android.iq.trade.order_ticket;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.util.Pair;
import android.view.View;
import android.widget.LinearLayout;

import app.orderticket.ConditionRow;
import app.orderticket.HighestBuyingPriceRow;
import app.orderticket.InfoTextRow;
import app.orderticket.LowerLimitPriceRow;
import app.orderticket.OrderCriteriaRow;
import app.orderticket.OrderPriceRow;
import app.orderticket.OrderTypeRow;
import app.orderticket.QuantityPositionRow;
import app.orderticket.QuantityRow;
import app.orderticket.StopPriceRow;
import app.orderticket.SubTypeRow;
import app.orderticket.TotalAmountRow;
import app.trade.OrderKeyboard;
import app.trade.TradeUtil;
import app.trading.StockInfo;
import trade.PriceFormatter;
import com.talrotia.android.iq.trade.order_ticket.row.GoodTillDateRow;
import com.talrotia.android.iq.trade.order_ticket.row.PriceWithSpinnerRow;
import trade.placeorder.row.BaseRow;
import trade.placeorder.row.NumericInputRow;
import trade.placeorder.row.SpinnerRow;
import com.talrotia.centaline.android.R;
import com.talrotia.library.external.utils.AuxiliaryUtil;

import java.util.ArrayList;
import java.util.List;

public class OrderTicketPresenter {

    /**
     * Receives the finished request when confirm is pressed; the params are a new
     * OrderRequestParams built from orderState at that moment, and data holds the parsed field
     * values of the rows on screen.
     */
    public interface OrderRequestListener {
        void orderRequest(OrderRequestParams params, TicketData data);
    }

    private Context context;
    /**
     * Supplies the buttons and the row container; every row is built with this container as
     * parent, but refreshRows decides which row views are actually in it.
     */
    private final DynamicOrderTicketView view;
    /**
     * Stock info plus default price and quantity texts; until setStockInfoStruct is called its
     * stockInfo is null, so every increment and decrement callback returns its input unchanged.
     */
    private StockOrderData ticketState;
    /**
     * Shared and changed in place: onBidClick and onAskClick write buyOrSell, onOrderTypeChanged
     * writes orderType, and currentRows reads both each time it is called.
     */
    private OrderRequestParams orderState;

    /**
     * Each row below is created once in createRows and kept for the presenter's life; hidden rows
     * keep their values and are still reset by resetAllRows.
     */
    private OrderTypeRow orderTypeRow;
    private PriceWithSpinnerRow priceRow;
    private QuantityPositionRow quantityRow;
    private OrderCriteriaRow criteriaRow;
    private TotalAmountRow totalAmountRow;
    private GoodTillDateRow goodTillDateRow;
    private InfoTextRow bidLabelRow;
    private InfoTextRow askLabelRow;
    private InfoTextRow orderTypeLabelRow;
    private HighestBuyingPriceRow highestPriceRow;
    private StopPriceRow stopPriceRow;
    private LowerLimitPriceRow lowerLimitRow;
    private ConditionRow conditionRow;
    private SubTypeRow subTypeRow;
    private OrderRequestListener listener;
    /**
     * Shared by all numeric rows; the presenter also hides its keyboard when the price becomes
     * read-only and pushes the nominal price to it.
     */
    private OrderKeyboard.CustomKeyboardHost keyboardHost;

    public OrderTicketPresenter(Context context, DynamicOrderTicketView view,
                                OrderKeyboard.CustomKeyboardHost keyboardHost, OrderRequestListener orderRequestListener,
                                OrderRequestParams params, TicketData data) {
        // orderState must be non-null before createRows, since the row constructors read its side,
        // order type and modify flag.
        this.context = context;
        this.view = view;
        this.keyboardHost = keyboardHost;
        this.listener = orderRequestListener;
        this.orderState = params;

        // A fresh, empty stock state: stepping and total-amount currency have nothing to use until
        // stock info arrives.
        ticketState = new StockOrderData();
        // Rows must exist before bindButtons, refreshRows and changeBuySell, which all reach into
        // the row fields.
        createRows(this.context);
        bindButtons();

        // AppUtils.hideSoftInput focused each field as its row was built; added focused, the last
        // one would be scrolled into view at the page's first layout, past the code row.
        clearFocusCurrentRows();
        // Fills the container for the starting order type and side; orderState is read here
        // through currentRows.
        refreshRows();
        // Loads the order-type list for the starting side into the spinner and applies bid or ask
        // styling.
        changeBuySell(orderState.buyOrSell);

        // Reset comes first so the values written by fillFromTicketData are the ones left in the
        // fields.
        resetAllRows();
        fillFromTicketData(data);
        // Runs after the fill, so in modify mode the ticketState texts end up taken from data even
        // if the fill skipped a zero value.
        initModifyMode(data);
        // Cleared again because the fill and modify setup have written text into fields since the
        // first clear.
        clearFocusCurrentRows();
    }

    /**
     * Steps quantity up by lot size through TradeUtil.getQtyUp; an unparsable value is stepped
     * from 0, and a null formatted result keeps the old text.
     */
    private String incrementQuantity(String value) {
        if (ticketState.stockInfo == null)
            return value;
        Integer qty = PriceFormatter.parseQuantityString(value);
        int lotSize = ticketState.stockInfo.getLotSize();
        String result = PriceFormatter.formatQuantity(
                TradeUtil.getQtyUp(qty != null ? qty : 0, lotSize)
        );
        return result != null ? result : value;
    }

    /**
     * In modify mode the side is locked: only the button for the current side stays enabled, so
     * the other side cannot be chosen.
     */
    private void initModifyMode(TicketData data) {
        if (!orderState.modifyMode)
            return;
        view.getBidButton().setEnabled(orderState.buyOrSell.equals("B"));
        view.getAskButton().setEnabled(orderState.buyOrSell.equals("S"));
        // Reset is hidden while modifying, so resetAllRows can only run from the constructor or
        // outside callers.
        view.setResetButtonVisibility(false);
        if (data != null) {
            // Uses the getters here, whereas fillFromTicketData reads the fields; these texts are
            // stored without being written into the rows.
            ticketState.priceText = PriceFormatter.formatPrice(data.getPrice());
            ticketState.quantityText = PriceFormatter.formatQuantity(data.getQuantity());
        }
        view.getConfirmButton().setText(
                AuxiliaryUtil.getString(R.string.com_talrotia_confirm_modify)
        );
    }

    /**
     * Each lambda only forwards the clicked view to a private handler, so behaviour changes belong
     * in those handlers.
     */
    private void bindButtons() {
        view.getBidButton().setOnClickListener(v -> onBidClick(v));
        view.getAskButton().setOnClickListener(v -> onAskClick(v));
        view.getResetButton().setOnClickListener(v -> onResetClick(v));
        view.getConfirmButton().setOnClickListener(v -> onConfirmClick(v));
    }

    /**
     * A null or zero price or quantity leaves that field as resetAllRows left it; for example
     * price 0.0 and quantity 1000 fill only the quantity field.
     */
    private void fillFromTicketData(TicketData data) {
        if (data == null)
            return;

        if (data.price != null && data.price != 0.0) {
            ticketState.priceText = PriceFormatter.formatPrice(data.price);
            setPriceEditTextString(ticketState.priceText);
        }

        if (data.quantity != null && data.quantity != 0) {
            ticketState.quantityText = PriceFormatter.formatQuantity(data.quantity);
            setQuantityEditTextString(ticketState.quantityText);
        }

        // Criteria are set only when both a non-empty stock code and a criteria price are present;
        // otherwise the row is cleared with an empty code and null price.
        if (data.stockCode != null && !data.stockCode.equals("") && data.orderCriteriaPrice != null) {
            setOrderCriteria(data.stockCode, data.orderCriteriaPrice);
        } else {
            setOrderCriteria("", null);
        }
    }

    /**
     * RtlHardcoded is suppressed for the gravity value 3 below, which Android defines as
     * Gravity.LEFT rather than the direction-aware START.
     */
    @SuppressLint("RtlHardcoded")
    private void createRows(Context ctx) {
        // The order-type list and the exchange passed to the row are fixed to "HKG"; the initial
        // selection is orderState.orderType and the spinner takes the modify flag.
        orderTypeRow = new OrderTypeRow(
                ctx,
                view.getRowContainerLayout(),
                new SpinnerRow.SpinnerState<>(
                        OrderTypeRow.getOrderTypeData(orderState.buyOrSell, "HKG"),
                        orderState.orderType,
                        orderState.modifyMode
                ),
                (idx, label, value) -> onOrderTypeChanged(idx, label, value),
                true,
                "HKG"
        );

        // Only this row and the quantity row recompute the total amount on edit, because the total
        // is built from their two values alone.
        priceRow = new PriceWithSpinnerRow(
                ctx,
                view.getRowContainerLayout(),
                new NumericInputRow.ValueCallback2() {
                    @Override
                    public String getValueDecrement(String value) {
                        return decrementPrice(value);
                    }

                    @Override
                    public String getValueIncrement(String value) {
                        return incrementPrice(value);
                    }

                    @Override
                    public void onValueUpdated() {
                        updateTotalAmount();
                    }
                },
                true,
                keyboardHost,
                mode -> onPriceInputModeChanged(mode)
        );

        // The quantity row is built before the highest, stop, lower-limit and condition rows, so
        // the source below must null-check those fields; it reads them lazily each time it is
        // asked.
        quantityRow = new QuantityPositionRow(
                ctx,
                view.getRowContainerLayout(),
                new NumericInputRow.ValueCallback2() {
                    @Override
                    public String getValueDecrement(String value) {
                        return decrementQuantity(value);
                    }

                    @Override
                    public String getValueIncrement(String value) {
                        return incrementQuantity(value);
                    }

                    @Override
                    public void onValueUpdated() {
                        updateTotalAmount();
                    }
                },
                true,
                keyboardHost,
                new QuantityPositionRow.PositionOrderSource() {
                    @Override
                    public String getHighestBuyingPrice() {
                        // Highest buying price is offered only for two-way limit and stop limit
                        // orders, matching the layouts that show that row.
                        if ((OrderType.TWO_WAY_LIMIT.equals(orderState.orderType) ||
                                OrderType.STOP_LIMIT.equals(orderState.orderType)) &&
                                highestPriceRow != null) {
                            return highestPriceRow.getEditTextString();
                        }
                        return null;
                    }

                    @Override
                    public String getLowerLimitPrice() {
                        if (OrderType.TWO_WAY_LIMIT.equals(orderState.orderType) && lowerLimitRow != null) {
                            return lowerLimitRow.getEditTextString();
                        }
                        return null;
                    }

                    // Falls back to the nominal price when the price field cannot be parsed; for
                    // example an empty field with nominal 12.5 yields "12.5" through
                    // String.valueOf.
                    @Override
                    public String getPrice() {
                        String price = null;
                        Double parsedPrice = null;
                        if (priceRow != null) {
                            parsedPrice = PriceFormatter.parsePriceString(
                                    priceRow.getEditTextString()
                            );
                        }
                        if (parsedPrice == null && ticketState.stockInfo != null) {
                            parsedPrice = ticketState.stockInfo.getNominalPrice();
                        }
                        if (parsedPrice != null) {
                            price = String.valueOf(parsedPrice);
                        }
                        return price;
                    }

                    @Override
                    public String getStopPrice() {
                        // Conditional orders take the stop price from the condition row instead of
                        // the stop-price row.
                        if (OrderType.CONDITIONAL.equals(orderState.orderType)) {
                            return conditionRow != null ? conditionRow.getEditTextString() : null;
                        }
                        if ((OrderType.TWO_WAY_LIMIT.equals(orderState.orderType) ||
                                OrderType.STOP_LIMIT.equals(orderState.orderType)) &&
                                stopPriceRow != null) {
                            return stopPriceRow.getEditTextString();
                        }
                        return null;
                    }

                    @Override
                    public String getExchangeCode() {
                        return orderState.exchangeCode;
                    }

                    @Override
                    public int getLotSize() {
                        // 0 stands for an unknown lot size when no stock info is loaded.
                        return ticketState.stockInfo != null ? ticketState.stockInfo.getLotSize() : 0;
                    }

                    @Override
                    public String getOrderId() {
                        return orderState.orderId;
                    }

                    @Override
                    public OrderType getOrderType() {
                        return orderState.orderType;
                    }

                    @Override
                    public String getStockCode() {
                        // The code is passed to TradeUtil.formatCode with width 5; null when no
                        // stock is loaded.
                        return ticketState.stockInfo != null
                                ? TradeUtil.formatCode(ticketState.stockInfo.getStockCode(), 5)
                                : null;
                    }

                    @Override
                    public boolean isFromTradeEdit() {
                        return orderState.modifyMode;
                    }
                });

        // Built in modify or normal mode with an empty code; any edit pushes the nominal price to
        // the custom keyboard.
        criteriaRow = new OrderCriteriaRow(
                ctx,
                view.getRowContainerLayout(),
                new OrderCriteriaRow.CriteriaState(orderState.modifyMode, ""),
                keyboardHost,
                () -> updateKeyboardNominal()
        );
        totalAmountRow = new TotalAmountRow(ctx, view.getRowContainerLayout());
        // The row asks back for its mode, which updateGoodTillDateMode derives from the modify
        // flag and order type.
        goodTillDateRow = new GoodTillDateRow(
                ctx,
                view.getRowContainerLayout(),
                () -> updateGoodTillDateMode()
        );

        // The bid and ask label rows appear only in the target buy-sell layout for the buy side,
        // placed above and below the price row.
        bidLabelRow = new InfoTextRow(ctx, view.getRowContainerLayout());
        bidLabelRow.setText(ctx.getString(R.string.OrdTicket_t_bid));
        bidLabelRow.setColor(Color.parseColor("#FF0000"));
        bidLabelRow.setGravity(3);

        askLabelRow = new InfoTextRow(ctx, view.getRowContainerLayout());
        askLabelRow.setText(ctx.getString(R.string.OrdTicket_t_ask));
        askLabelRow.setColor(Color.parseColor("#FF0000"));
        askLabelRow.setGravity(3);

        // Its text is set per order type and side in onOrderTypeChanged.
        orderTypeLabelRow = new InfoTextRow(ctx, view.getRowContainerLayout());

        // This and the following price rows step by spread through the shared price helpers, but
        // their empty onValueUpdated means edits never change the total amount.
        highestPriceRow = new HighestBuyingPriceRow(
                ctx,
                view.getRowContainerLayout(),
                new NumericInputRow.ValueCallback2() {
                    @Override
                    public String getValueDecrement(String value) {
                        return decrementPrice(value);
                    }

                    @Override
                    public String getValueIncrement(String value) {
                        return incrementPrice(value);
                    }

                    @Override
                    public void onValueUpdated() {
                    }
                },
                true,
                keyboardHost
        );

        stopPriceRow = new StopPriceRow(
                ctx,
                view.getRowContainerLayout(),
                new NumericInputRow.ValueCallback2() {
                    @Override
                    public String getValueDecrement(String value) {
                        return decrementPrice(value);
                    }

                    @Override
                    public String getValueIncrement(String value) {
                        return incrementPrice(value);
                    }

                    @Override
                    public void onValueUpdated() {
                    }
                },
                true,
                keyboardHost
        );

        lowerLimitRow = new LowerLimitPriceRow(
                ctx,
                view.getRowContainerLayout(),
                new NumericInputRow.ValueCallback2() {
                    @Override
                    public String getValueDecrement(String value) {
                        return decrementPrice(value);
                    }

                    @Override
                    public String getValueIncrement(String value) {
                        return incrementPrice(value);
                    }

                    @Override
                    public void onValueUpdated() {
                    }
                },
                true,
                keyboardHost
        );

        conditionRow = new ConditionRow(
                ctx,
                view.getRowContainerLayout(),
                new NumericInputRow.ValueCallback2() {
                    @Override
                    public String getValueDecrement(String value) {
                        return decrementPrice(value);
                    }

                    @Override
                    public String getValueIncrement(String value) {
                        return incrementPrice(value);
                    }

                    @Override
                    public void onValueUpdated() {
                    }
                },
                true,
                keyboardHost
        );

        subTypeRow = new SubTypeRow(
                ctx,
                view.getRowContainerLayout(),
                new NumericInputRow.ValueCallback2() {
                    @Override
                    public String getValueDecrement(String value) {
                        return decrementPrice(value);
                    }

                    @Override
                    public String getValueIncrement(String value) {
                        return incrementPrice(value);
                    }

                    @Override
                    public void onValueUpdated() {
                    }
                },
                true,
                keyboardHost
        );
    }

    /**
     * Pressing the side already chosen does nothing; otherwise orderState is updated before
     * changeBuySell so later reads see the new side.
     */
    private void onBidClick(View clickedView) {
        if (orderState.buyOrSell.equals("B"))
            return;
        orderState.buyOrSell = "B";
        changeBuySell("B");
    }

    private void onAskClick(View clickedView) {
        if (orderState.buyOrSell.equals("S"))
            return;
        orderState.buyOrSell = "S";
        changeBuySell("S");
    }

    /**
     * Resets every row, hidden ones included, then drops focus from the rows on screen.
     */
    private void onResetClick(View clickedView) {
        resetAllRows();
        clearFocusCurrentRows();
    }

    /**
     * Modify mode always disables the good-till-date input; otherwise the mode comes from the
     * order type's goodTillDateInputMode.
     */
    private void updateGoodTillDateMode() {
        goodTillDateRow.changeInputMode(
                orderState.modifyMode
                        ? GoodTillDateRow.InputMode.DISABLED
                        : orderState.orderType.goodTillDateInputMode
        );
    }

    /**
     * The new type is stored before refreshRows because the visible set is computed from
     * orderState.
     */
    private void onOrderTypeChanged(int selectedIndex, String selectedValue, OrderType selectedType) {
        orderState.orderType = selectedType;
        refreshRows();
        if (selectedType != null) {
            // For types that disable price input the custom keyboard is hidden, so it does not
            // stay open for a field that cannot be edited.
            if (selectedType.disablePriceRowInput) {
                if (priceRow != null) {
                    priceRow.enableInput(false);
                    priceRow.setInputModeSpinnerVisibility(false);
                    priceRow.updateTitle(context, selectedType, orderState.buyOrSell);
                }
                keyboardHost.hideCustomKeyboard();
            } else if (priceRow != null) {
                priceRow.enableInput(true);
                priceRow.setInputModeSpinnerVisibility(true);
                priceRow.updateTitle(context, selectedType, orderState.buyOrSell);
            }

            // Same rule as updateGoodTillDateMode, applied right away so the row matches the new
            // type.
            if (goodTillDateRow != null) {
                goodTillDateRow.changeInputMode(
                        orderState.modifyMode
                                ? GoodTillDateRow.InputMode.DISABLED
                                : orderState.orderType.goodTillDateInputMode
                );
            }

            if (orderTypeLabelRow != null) {
                // The label changes only for stop limit, two-way limit and target buy-sell; for
                // the target type on the sell side the text is left unchanged, and that layout
                // does not show the label row.
                switch (selectedType) {
                    case STOP_LIMIT:
                        if ("B".equals(orderState.buyOrSell)) {
                            orderTypeLabelRow.setText(context.getString(R.string.order_type_buy_P_text));
                        } else if ("S".equals(orderState.buyOrSell)) {
                            orderTypeLabelRow.setText(context.getString(R.string.order_type_sell_P_text));
                        }
                        break;
                    case TWO_WAY_LIMIT:
                        if ("B".equals(orderState.buyOrSell)) {
                            orderTypeLabelRow.setText(context.getString(R.string.order_type_buy_2_text));
                        } else if ("S".equals(orderState.buyOrSell)) {
                            orderTypeLabelRow.setText(context.getString(R.string.order_type_sell_2_text));
                        }
                        break;
                    case TARGET_BUY_SELL:
                        if ("B".equals(orderState.buyOrSell)) {
                            orderTypeLabelRow.setText(context.getString(R.string.order_type_buy_T_text));
                        }
                        break;
                    default:
                        orderTypeLabelRow.setText("");
                        break;
                }
            }

            // These titles depend on the side, so they are refreshed each time the type changes.
            if (highestPriceRow != null) {
                highestPriceRow.updateTitle(context, orderState.buyOrSell);
            }
            if (stopPriceRow != null) {
                stopPriceRow.updateTitle(context, orderState.buyOrSell);
            }
            if (lowerLimitRow != null) {
                lowerLimitRow.updateTitle(context, orderState.buyOrSell);
            }
            // Called once the new rows are in the container, so focus is dropped only from rows
            // now on screen.
            clearFocusCurrentRows();
        }
    }

    /**
     * createTicketSnapshot as shown always returns a pair, so the listener is reached on every
     * confirm press.
     */
    private void submitOrder() {
        Pair<OrderRequestParams, TicketData> snapshot = createTicketSnapshot();
        if (snapshot != null) {
            listener.orderRequest(snapshot.first, snapshot.second);
        }
    }

    /**
     * Rebuilds the container from scratch; removing all views first stops a row view being added
     * twice and drops rows no longer shown.
     */
    private void refreshRows() {
        LinearLayout container = view.getRowContainerLayout();
        container.removeAllViews();
        for (BaseRow row : currentRows()) {
            container.addView(row.getView());
        }
    }

    /**
     * Shows "--" with no currency when price or quantity is missing or zero; otherwise for example
     * 2.5 times 400 gives 1000.0, formatted by TradeUtil, with the stock's currency or null.
     */
    public void updateTotalAmount() {
        if (totalAmountRow == null) {
            return;
        }
        Double price = null;
        if (priceRow != null) {
            price = PriceFormatter.parsePriceString(priceRow.getEditTextString());
        }
        Integer qty = null;
        if (quantityRow != null) {
            qty = PriceFormatter.parseQuantityString(quantityRow.getEditTextString());
        }
        if (price == null || price == 0.0 || qty == null || qty == 0) {
            totalAmountRow.setTotalAmount(null, "--");
        } else {
            String amount = TradeUtil.getFormattedAmountMoney(price * qty);
            String currency = ticketState.stockInfo != null
                    ? ticketState.stockInfo.getCurrency()
                    : null;
            totalAmountRow.setTotalAmount(currency, amount);
        }
    }

    // Sell side gets the ask style; every other value gets the bid style.
    private void updateBuySellStyle(String buySell) {
        boolean isSell;
        switch (buySell) {
            case "S":
                isSell = true;
                break;
            default:
                isSell = false;
                break;
        }
        if (!isSell) {
            view.changeToBidStyle();
        } else {
            view.changeToAskStyle();
        }
    }

    /**
     * Every row the presenter owns, visible or not; only resetAllRows uses this list, so hidden
     * rows are reset as well.
     */
    private List<BaseRow> getAllRows() {
        ArrayList<BaseRow> rows = new ArrayList<>();
        rows.add(orderTypeRow);
        rows.add(priceRow);
        rows.add(quantityRow);
        rows.add(criteriaRow);
        rows.add(totalAmountRow);
        rows.add(goodTillDateRow);
        rows.add(bidLabelRow);
        rows.add(askLabelRow);
        rows.add(orderTypeLabelRow);
        rows.add(highestPriceRow);
        rows.add(stopPriceRow);
        rows.add(lowerLimitRow);
        rows.add(conditionRow);
        rows.add(subTypeRow);
        return rows;
    }

    // Rows shown, in display order, for the given order type and side.
    private List<BaseRow> getRowsFor(OrderType orderType, String buySell) {
        List<BaseRow> rows = new ArrayList<>();
        // With no order type only the type spinner is shown, so the user must pick a type first.
        if (orderType == null) {
            rows.add(orderTypeRow);
            return rows;
        }
        switch (orderType) {
            // The condition row sits between price and quantity and supplies the stop price for
            // conditional orders.
            case CONDITIONAL:
                rows.add(orderTypeRow);
                rows.add(priceRow);
                rows.add(conditionRow);
                rows.add(quantityRow);
                rows.add(goodTillDateRow);
                break;
            case TWO_WAY_LIMIT:
                // For the buy side the three price rows run highest, stop, lower from top to
                // bottom; any side other than "B" gets the reversed order.
                if ("B".equals(buySell)) {
                    rows.add(orderTypeRow);
                    rows.add(highestPriceRow);
                    rows.add(stopPriceRow);
                    rows.add(lowerLimitRow);
                    rows.add(orderTypeLabelRow);
                    rows.add(quantityRow);
                    rows.add(goodTillDateRow);
                } else {
                    rows.add(orderTypeRow);
                    rows.add(lowerLimitRow);
                    rows.add(stopPriceRow);
                    rows.add(highestPriceRow);
                    rows.add(orderTypeLabelRow);
                    rows.add(quantityRow);
                    rows.add(goodTillDateRow);
                }
                break;
            case STOP_LIMIT:
                // Any side other than "B" gets the sell order, with the stop row above the
                // highest-price row.
                if ("B".equals(buySell)) {
                    rows.add(orderTypeRow);
                    rows.add(highestPriceRow);
                    rows.add(stopPriceRow);
                    rows.add(orderTypeLabelRow);
                    rows.add(quantityRow);
                    rows.add(goodTillDateRow);
                } else {
                    rows.add(orderTypeRow);
                    rows.add(stopPriceRow);
                    rows.add(highestPriceRow);
                    rows.add(orderTypeLabelRow);
                    rows.add(quantityRow);
                    rows.add(goodTillDateRow);
                }
                break;
            case TARGET_BUY_SELL:
                // The buy-side target layout adds the bid and ask labels around the price and a
                // sub-type row; the sell side falls back to a plain price and quantity ticket.
                if ("B".equals(buySell)) {
                    rows.add(orderTypeRow);
                    rows.add(bidLabelRow);
                    rows.add(priceRow);
                    rows.add(askLabelRow);
                    rows.add(subTypeRow);
                    rows.add(orderTypeLabelRow);
                    rows.add(quantityRow);
                    rows.add(goodTillDateRow);
                } else {
                    rows.add(orderTypeRow);
                    rows.add(priceRow);
                    rows.add(quantityRow);
                    rows.add(goodTillDateRow);
                }
                break;
            // These types show the total amount and a good-till-date choice.
            case ENHANCED_LIMIT:
            case LIMIT:
            case MARKET_IF_TOUCH:
                rows.add(orderTypeRow);
                rows.add(priceRow);
                rows.add(quantityRow);
                rows.add(totalAmountRow);
                rows.add(goodTillDateRow);
                break;
            // These types show the total amount but no good-till-date row, so a snapshot for them
            // carries a null good-till date.
            case AT_AUCTION_LIMIT:
            case AT_AUCTION:
            case CAS_AO:
            case CAS_ALO:
            case MARKET:
            case SPECIAL_LIMIT:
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

    /**
     * An unparsable price snaps to the nominal price instead of stepping; a parsed price steps
     * down by the stock's spread type through TradeUtil.getPriceDown.
     */
    private String decrementPrice(String priceString) {
        if (ticketState.stockInfo == null) {
            return priceString;
        }
        Double price = PriceFormatter.parsePriceString(priceString);
        String newPriceString;
        int spreadType = ticketState.stockInfo.getSpreadType();
        if (price == null) {
            newPriceString = PriceFormatter.formatPrice(ticketState.stockInfo.getNominalPrice());
        } else {
            newPriceString = PriceFormatter.formatPrice(TradeUtil.getPriceDown(spreadType, price));
        }
        // If formatting gives null, the field keeps its old text instead of going blank.
        return newPriceString != null ? newPriceString : priceString;
    }

    /**
     * Mirror of decrementPrice: unparsable snaps to nominal, otherwise steps up through
     * TradeUtil.getPriceUp for the spread type.
     */
    private String incrementPrice(String priceString) {
        if (ticketState.stockInfo == null) {
            return priceString;
        }
        Double price = PriceFormatter.parsePriceString(priceString);
        String newPriceString;
        int spreadType = ticketState.stockInfo.getSpreadType();
        if (price == null) {
            newPriceString = PriceFormatter.formatPrice(ticketState.stockInfo.getNominalPrice());
        } else {
            newPriceString = PriceFormatter.formatPrice(TradeUtil.getPriceUp(spreadType, price));
        }
        return newPriceString != null ? newPriceString : priceString;
    }

    /**
     * Steps down by lot size through TradeUtil.getQtyDown, treating an unparsable value as 0; with
     * no stock info the text is returned unchanged.
     */
    private String decrementQuantity(String quantityString) {
        if (ticketState.stockInfo == null) {
            return quantityString;
        }
        Integer qty = PriceFormatter.parseQuantityString(quantityString);
        int lotSize = ticketState.stockInfo.getLotSize();
        String result = PriceFormatter.formatQuantity(
                TradeUtil.getQtyDown(qty != null ? qty : 0, lotSize)
        );
        return result != null ? result : quantityString;
    }

    /**
     * A price of exactly 0 is taken as not available, so the field keeps its current text rather
     * than showing zero.
     */
    public void autoFillPriceInput(PriceWithSpinnerRow.InputMode inputMode, StockInfo stockInfo) {
        if (priceRow == null || stockInfo == null) {
            return;
        }
        switch (inputMode) {
            case NOMINAL:
                if (stockInfo.getNominalPrice() != 0)
                    priceRow.setEditTextString(PriceFormatter.formatPrice(stockInfo.getNominalPrice()));
                break;
            case BID_1:
                if (stockInfo.getBidPrice() != 0)
                    priceRow.setEditTextString(PriceFormatter.formatPrice(stockInfo.getBidPrice()));
                break;
            case ASK_1:
                if (stockInfo.getAskPrice() != 0)
                    priceRow.setEditTextString(PriceFormatter.formatPrice(stockInfo.getAskPrice()));
                break;
        }
    }

    /**
     * The spinner's initial state is set to index 0 of the new side's list, while the current
     * state keeps the selected order type, so the type survives a side switch.
     */
    public void changeBuySell(String buySell) {
        if (orderTypeRow != null) {
            orderTypeRow.setInitialState(new SpinnerRow.SpinnerState<>(
                    OrderTypeRow.getOrderTypeData(buySell, "HKG"),
                    0,
                    orderState.modifyMode
            ));
            orderTypeRow.setState(new SpinnerRow.SpinnerState<>(
                    OrderTypeRow.getOrderTypeData(buySell, "HKG"),
                    orderState.orderType,
                    orderState.modifyMode
            ));
        }
        // Styling follows the side passed in; the order-type row is only touched when it has been
        // built.
        updateBuySellStyle(buySell);
    }

    /**
     * Only rows currently shown are cleared; hidden rows keep any focus state they had.
     */
    public void clearFocusCurrentRows() {
        for (BaseRow row : currentRows()) {
            row.clearFocus();
        }
    }

    /**
     * Walks only the rows on screen, so values left in hidden rows never reach the request; any
     * field whose row is not shown stays null.
     */
    public Pair<OrderRequestParams, TicketData> createTicketSnapshot() {
        Double price = null;
        Integer quantity = null;
        String criteria = null;
        Double criteriaPrice = null;
        String goodTillDate = null;
        Double stopPrice = null;
        Double highestBuyingPrice = null;
        Double lowerLimit = null;
        TicketData.SubType subType = null;
        TicketData.Condition condition = null;
        TicketData.LimitSpreadOption limitSpreadOption = null;

        for (BaseRow row : currentRows()) {
            if (row instanceof OrderPriceRow) {
                // Values are read from the presenter's row fields, not the loop variable; the
                // instanceof test only decides which field is filled.
                price = PriceFormatter.parsePriceString(priceRow.getEditTextString());
            } else if (row instanceof QuantityRow) {
                quantity = PriceFormatter.parseQuantityString(quantityRow.getEditTextString());
            } else if (row instanceof OrderCriteriaRow) {
                criteria = criteriaRow.getApiOrderCriteriaString();
                criteriaPrice = criteriaRow.getEditTextPriceValue();
                // A criteria code without a price is sent as an empty criteria string.
                if (criteriaPrice == null) {
                    criteria = "";
                }
            } else if (row instanceof GoodTillDateRow) {
                goodTillDate = goodTillDateRow.getSelectedGoodTillDate();
            } else if (row instanceof StopPriceRow) {
                stopPrice = PriceFormatter.parsePriceString(stopPriceRow.getEditTextString());
            } else if (row instanceof HighestBuyingPriceRow) {
                highestBuyingPrice = PriceFormatter.parsePriceString(highestPriceRow.getEditTextString());
            } else if (row instanceof LowerLimitPriceRow) {
                lowerLimit = PriceFormatter.parsePriceString(lowerLimitRow.getEditTextString());
            } else if (row instanceof SubTypeRow) {
                // A null sub type keeps the earlier value, which is still null at this point.
                subType = (subTypeRow.getSelectedSubType() != null) ? subTypeRow.getSelectedSubType() : subType;
                if (TicketData.SubType.LIMIT.equals(subTypeRow.getSelectedSubType())) {
                    // A limit sub type sends its limit price as lowerLimit; no layout in
                    // getRowsFor shows both this row and the lower-limit row, so they do not
                    // overwrite each other.
                    lowerLimit = PriceFormatter.parsePriceString(subTypeRow.getEditTextLimitPrice());
                } else if (TicketData.SubType.LIMIT_SPREAD.equals(subTypeRow.getSelectedSubType())
                        && subTypeRow.getSelectedLimitSpreadOption() != null) {
                    limitSpreadOption = subTypeRow.getSelectedLimitSpreadOption();
                }
            } else if (row instanceof ConditionRow) {
                // The condition row also writes stopPrice; it is not shown with the stop-price
                // row, so there is a single source for that value.
                condition = conditionRow.getSelectedCondition();
                stopPrice = PriceFormatter.parsePriceString(conditionRow.getEditTextString());
            }
        }

        // The params are rebuilt from orderState when the snapshot is taken, so later side or type
        // changes do not alter them.
        OrderRequestParams requestParams = new OrderRequestParams(orderState);
        TicketData ticketData = new TicketData(
                price,
                quantity,
                criteria,
                criteriaPrice,
                goodTillDate,
                stopPrice,
                highestBuyingPrice,
                lowerLimit,
                subType,
                limitSpreadOption,
                condition,
                null
        );
        return new Pair<>(requestParams, ticketData);
    }

    /**
     * Finds the focused row, then offers focus to each following keyboard-aware row until one
     * accepts; with no focused row, or none accepting, focus stays where it is.
     */
    public void focusOnNextRow() {
        List<BaseRow> rows = currentRows();
        boolean passedFocused = false;
        for (BaseRow row : rows) {
            if (!passedFocused) {
                if (row.getView().hasFocus()) {
                    passedFocused = true;
                }
            } else if (row instanceof BaseRow.KeyboardFocusListener
                    && ((BaseRow.KeyboardFocusListener) row).onCustomKeyboardFocusRequest()) {
                return;
            }
        }
    }

    /**
     * Covers every row, not only the visible ones, so switching type after a reset shows empty
     * rows.
     */
    public void resetAllRows() {
        for (BaseRow row : getAllRows()) {
            row.resetRow();
        }
    }

    /**
     * Passing an empty code and null price clears the criteria, as fillFromTicketData does.
     */
    public void setOrderCriteria(String code, Double price) {
        if (criteriaRow != null) {
            criteriaRow.setOrderCriteria(code, price);
        }
    }

    public void setPriceConditionSpinnerBlockClick(boolean blockClick) {
        if (priceRow == null) {
            return;
        }
        priceRow.setInputModeSpinnerClickable(!blockClick);
    }

    /**
     * The spinner is reset after writing, so the text set here is not tied to the earlier input
     * mode.
     */
    public void setPriceEditTextString(String priceString) {
        if (priceRow == null) {
            return;
        }
        priceRow.setEditTextString(priceString);
        priceRow.resetInputModeSpinner();
    }

    public void setQuantityEditTextString(String quantityString) {
        if (quantityRow == null) {
            return;
        }
        quantityRow.setEditTextString(quantityString);
    }

    /**
     * With no stock info or a lot size of 0 the row is reset; otherwise an empty field gets one
     * lot, for example lot size 500 fills the lot-size quantity and places the cursor.
     */
    public void setQuantityToLotSizeIfEmpty() {
        if (quantityRow == null) {
            return;
        }
        if (ticketState.stockInfo == null || ticketState.stockInfo.getLotSize() == 0) {
            quantityRow.resetRow();
        } else if (quantityRow.getEditTextString() == null || quantityRow.getEditTextString().equals("")) {
            quantityRow.setEditTextString(PriceFormatter.formatQuantity(ticketState.stockInfo.getLotSize()));
            quantityRow.placeCursorOnEditText();
        }
    }

    /**
     * A null argument clears only the stock info; the price and quantity texts already stored are
     * kept.
     */
    public void setStockInfoStruct(StockInfo stockInfo) {
        if (stockInfo == null) {
            ticketState.stockInfo = null;
            return;
        }
        ticketState.stockInfo = new StockInfo(stockInfo);
        // The default texts are set only when none exist yet, so values taken from ticket data or
        // modify mode are not overwritten.
        if (ticketState.stockInfo.getNominalPrice() != 0 && ticketState.priceText == null) {
            ticketState.priceText = PriceFormatter.formatPrice(ticketState.stockInfo.getNominalPrice());
        }
        if (ticketState.stockInfo.getLotSize() != 0 && ticketState.quantityText == null) {
            ticketState.quantityText = PriceFormatter.formatQuantity(ticketState.stockInfo.getLotSize());
        }
        // Re-runs auto-fill for the price spinner's current mode, so a nominal, bid or ask mode
        // follows new quotes.
        if (priceRow != null) {
            autoFillPriceInput(priceRow.getCurrentInputMode(), ticketState.stockInfo);
        }
    }

    private void onConfirmClick(View confirmButton) {
        submitOrder();
    }

    /**
     * Uses the stock info held at the time of the switch; with none loaded, autoFillPriceInput
     * returns without change.
     */
    private void onPriceInputModeChanged(PriceWithSpinnerRow.InputMode newMode) {
        autoFillPriceInput(newMode, ticketState.stockInfo);
    }

    /**
     * Sends 0.0 to the keyboard when no stock info is loaded.
     */
    private void updateKeyboardNominal() {
        keyboardHost.setCustomKeyboardNominal(
                ticketState.stockInfo != null ? ticketState.stockInfo.getNominalPrice() : 0.0
        );
    }

    /**
     * Recomputed on each call from orderState, so it always reflects the latest side and type
     * without any cached list.
     */
    private List<BaseRow> currentRows() {
        return getRowsFor(orderState.orderType, orderState.buyOrSell);
    }

    /**
     * Drops the stock info and the stored texts together, so stepping returns input unchanged
     * until setStockInfoStruct is called again; the rows themselves keep their text.
     */
    public void resetStockData() {
        ticketState = new StockOrderData();
    }
}
