/*
 * Builds a full-screen confirmation dialog that lists an order's details as title/value rows
 * before the caller's confirm listener is allowed to run. The constructor inflates the layout,
 * finds the views, sizes the window and wires the back, cancel and confirm buttons. It then turns
 * the order type and side from OrderRequestParams into a list of rows, whose makeup and order
 * depend on both. Row values come from TicketData and are formatted with shared static price and
 * quantity formats, with "--" where a value is missing. A static flag shared by every instance
 * lets one confirm tap through each time bindButtons arms it.
 */
package com.talrotia.android.iq.trade.order_ticket;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.log.StatusBarUtil;

import com.talrotia.android.iq.trade.order_ticket.row.GoodTillDateRow;
import com.talrotia.centaline.android.R;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.utils.AuxiliaryUtil;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import account.LoginPrefs;

import app.trade.TradeUtil;

import app.orderticket.HighestBuyingPriceRow;
import app.orderticket.LowerLimitPriceRow;
import app.orderticket.StopPriceRow;

public class DynamicOrderConfirmationDialog extends Dialog {
   /**
    * Only picks the confirm button label: MODIFY_ORDER shows the confirm-modify text and NEW_ORDER
    * shows the confirm-trade text.
    */
   public enum Type {
      NEW_ORDER, MODIFY_ORDER
   }

   /**
    * Public and static, so all dialogs of this class share one flag. bindButtons sets it true, and
    * the first confirm tap clears it before calling the listener. Later taps on any instance do
    * nothing until another dialog is built or other code sets the flag again.
    */
   public static final AtomicBoolean confirmClickable = new AtomicBoolean(false);
   private final Context context;
   private final OrderRequestParams orderInfo;
   private RecyclerView bodyList;
   private TransTextView cancelButton;
   private TransTextView confirmButton;
   private String currency;
   private ImageView backButton;
   private TransTextView titleView;
   /**
    * Whole numbers with grouping and no decimals, e.g. 12500 becomes "12,500".
    */
   private static final NumberFormat quantityFormat = new DecimalFormat("#,###,###");
   /**
    * Always three decimals with at least one integer digit, e.g. 1234.5 becomes "1,234.500" and
    * 0.25 becomes "0.250".
    */
   private static final NumberFormat priceFormat = new DecimalFormat("#,###,##0.000");
   private String stockCode;
   private TicketData ticketData;
   /**
    * currency is put before every price and amount value. stockCode is shown exactly as given.
    */
   public DynamicOrderConfirmationDialog(Context context, Type type, String currency, String stockCode,
                                         OrderRequestParams orderInfo,
                                         TicketData ticketData,
                                         View.OnClickListener onConfirmTradeButtonClickListener) {
      // Translucent theme with no title bar; setupWindow then stretches the window to fill the
      // screen.
      super(context, android.R.style.Theme_Translucent_NoTitleBar);
      // Inflated with a null parent. The content must be set before findViews, because
      // findViewById searches this content.
      setContentView(LayoutInflater.from(context).inflate(R.layout.com_talrotia_trade_order_dynamic_confirmation_dialog, null));
      this.context = context;
      this.currency = currency;
      this.stockCode = stockCode;
      this.orderInfo = orderInfo;
      this.ticketData = ticketData;
      // Views must be found before bindButtons() uses them. A null row list from buildRows() leaves
      // the list without an adapter, so show() does not show the dialog.
      findViews();
      setupWindow();
      bindButtons(onConfirmTradeButtonClickListener, type.equals(Type.MODIFY_ORDER)? context.getString(R.string.com_talrotia_confirm_modify): context.getString(R.string.com_talrotia_confirm_trade));
      List<OrderConfirmationAdapter.OrderConfirmationItem> items = buildRows();
      populateList(items);
   }

   /**
    * Back and cancel both only dismiss. Confirm goes through onConfirmClicked, so the caller's
    * listener is guarded by the shared flag, which is armed here.
    */
   private void bindButtons(View.OnClickListener onConfirmTradeButtonClickListener, String confirmText) {
      backButton.setOnClickListener(this::onBackClicked);
      cancelButton.setOnClickListener(this::onCancelClicked);
      confirmButton.setOnClickListener(view -> onConfirmClicked(onConfirmTradeButtonClickListener, view));
      confirmClickable.set(true);
      confirmButton.setText(confirmText);
   }

   /**
    * Returns null when the order has no type; populateList turns that into an error toast.
    * Otherwise every list starts with account, exchange, action, bid/ask and stock code rows, and
    * the type-specific rows follow.
    */
   private List<OrderConfirmationAdapter.OrderConfirmationItem> buildRows() {
      OrderType orderType = orderInfo.getOrderType();
      if (orderType == null) {
         return null;
      }
      List<OrderConfirmationAdapter.OrderConfirmationItem> rows = new ArrayList<>();

      // some types need about the same items
      rows.add(buildAccountRow());
      rows.add(buildExchangeRow());
      rows.add(buildActionRow());
      rows.add(buildBidAskRow());
      rows.add(buildStockCodeRow());

      // Only LIMIT, ENHANCED_LIMIT, MARKET_IF_TOUCH and the cases with no good-till-date show an
      // amount row. TARGET_BUY_SELL, STOP_LIMIT, TWO_WAY_LIMIT and CONDITIONAL show a
      // good-till-date row and no amount.
      switch (orderType) {
         case LIMIT:
         case ENHANCED_LIMIT:
         case MARKET_IF_TOUCH:
            rows.add(buildPriceRow());
            rows.add(buildQuantityRow());
            rows.add(buildAmountRow());
            rows.add(buildGoodTillDateRow());
            break;
         // A target buy adds sub-order type and limit/spread rows between price and quantity, and
         // buildPriceRow gives its price the bid-limit title. A target sell shows only price,
         // quantity and good-till-date.
         case TARGET_BUY_SELL:
            if ("B".equals(orderInfo.getBuyOrSell())) {
               rows.add(buildPriceRow());

               rows.add(buildSubOrderTypeRow());
               rows.add(buildLimitSpreadRow());

               rows.add(buildQuantityRow());
               rows.add(buildGoodTillDateRow());
            }else{
               rows.add(buildPriceRow());
               rows.add(buildQuantityRow());
               rows.add(buildGoodTillDateRow());
            }
            break;
         // The side reverses the order of the two price rows: a buy lists the highest/lowest price
         // before the stop price, and a sell lists the stop price first.
         case STOP_LIMIT:
            if ("B".equals(orderInfo.getBuyOrSell())) {
               rows.add(buildHighestLowestRow());
               rows.add(buildStopPriceRow());
               rows.add(buildQuantityRow());
               rows.add(buildGoodTillDateRow());
            } else {
               rows.add(buildStopPriceRow());
               rows.add(buildHighestLowestRow());
               rows.add(buildQuantityRow());
               rows.add(buildGoodTillDateRow());
            }

            break;
         // A buy shows highest/lowest, then stop, then upper/lower limit. A sell shows the same
         // three in reverse, starting with upper/lower limit.
         case TWO_WAY_LIMIT:
            if ("B".equals(orderInfo.getBuyOrSell())) {
               rows.add(buildHighestLowestRow());
               rows.add(buildStopPriceRow());
               rows.add(buildUpperLowerLimitRow());
               rows.add(buildQuantityRow());
               rows.add(buildGoodTillDateRow());
            } else {
               rows.add(buildUpperLowerLimitRow());
               rows.add(buildStopPriceRow());
               rows.add(buildHighestLowestRow());
               rows.add(buildQuantityRow());
               rows.add(buildGoodTillDateRow());
            }

            break;
         case SPECIAL_LIMIT:
         case AT_AUCTION_LIMIT:
         case CAS_ALO:
            // No good till date
            rows.add(buildPriceRow());
            rows.add(buildQuantityRow());
            rows.add(buildAmountRow());
            break;
         // The amount row still multiplies ticketData's price by the quantity, so it shows "--"
         // when no price is set.
         case MARKET:
         case AT_AUCTION:
         case CAS_AO:
            // No price row, no good till date
            rows.add(buildQuantityRow());
            rows.add(buildAmountRow());
            break;
         // buildConditionRow shows the trigger condition together with the stop price.
         case CONDITIONAL:
            rows.add(buildPriceRow());
            rows.add(buildConditionRow());
            rows.add(buildQuantityRow());
            rows.add(buildGoodTillDateRow());
            break;
      }
      return rows;
   }

   /**
    * The title comes from StopPriceRow and depends on the side. A null stop price still gets the
    * prefix, giving the currency followed by " --".
    */
   private OrderConfirmationAdapter.OrderConfirmationItem buildStopPriceRow() {
      return new OrderConfirmationAdapter.OrderConfirmationItem(StopPriceRow.getTitleString(context, orderInfo.getBuyOrSell()), currency + " " + formatPrice(ticketData.getStopPrice()));
   }

   private OrderConfirmationAdapter.OrderConfirmationItem buildHighestLowestRow() {
      return new OrderConfirmationAdapter.OrderConfirmationItem(HighestBuyingPriceRow.getTitleString(context, orderInfo.getBuyOrSell()), currency + " " + formatPrice(ticketData.getHighestOrLowestPrice()));
   }

   private OrderConfirmationAdapter.OrderConfirmationItem buildUpperLowerLimitRow() {
      return new OrderConfirmationAdapter.OrderConfirmationItem(LowerLimitPriceRow.getTitleString(context, orderInfo.getBuyOrSell()), currency + " " + formatPrice(ticketData.getUpperOrlowerLimitPrice()));
   }

   /**
    * A null sub-type shows "--".
    */
   private OrderConfirmationAdapter.OrderConfirmationItem buildSubOrderTypeRow() {
      return new OrderConfirmationAdapter.OrderConfirmationItem(context.getString(R.string.OrdTicket_subtype), ticketData.getSubOrderType() != null ? ticketData.getSubOrderType().getDisplayedString(context) : "--");
   }

   /**
    * With sub-type LIMIT, the value is the upper-or-lower limit price with currency. With
    * LIMIT_SPREAD, it is the spread's own display string with no currency. Any other sub-type, a
    * null one or a null spread leaves "--". equals is called on the constant, so a null sub-type
    * simply falls through.
    */
   private OrderConfirmationAdapter.OrderConfirmationItem buildLimitSpreadRow() {
      String value = "--";
      if(TicketData.SubType.LIMIT.equals(ticketData.getSubOrderType())){
         value = currency + " " + formatPrice(ticketData.getUpperOrlowerLimitPrice());
      }else if (TicketData.SubType.LIMIT_SPREAD.equals(ticketData.getSubOrderType())){
         if(ticketData.getPriceSpread()!=null){
            value = ticketData.getPriceSpread().getDisplayedString();
         }
      }
      return new OrderConfirmationAdapter.OrderConfirmationItem(context.getString(R.string.OrdTicket_t_ask_limit), value);
   }

   /**
    * Uses the stop-price title. A set condition puts its display text before the formatted stop
    * price; otherwise only the price shows, which becomes "--" when the stop price is null.
    */
   private OrderConfirmationAdapter.OrderConfirmationItem buildConditionRow() {
      String title = context.getString(R.string.order_ticket_stop_price);
      String value;
      if (ticketData.getCondition() != null) {
         value = ticketData.getCondition().getDisplayedString(context) + " " + formatPrice(ticketData.getStopPrice());
      } else {
         value = formatPrice(ticketData.getStopPrice());
      }

      return new OrderConfirmationAdapter.OrderConfirmationItem(title, value);
   }

   /**
    * A null date shows "--"; otherwise GoodTillDateRow formats it.
    */
   private OrderConfirmationAdapter.OrderConfirmationItem buildGoodTillDateRow() {
      String title = context.getString(R.string.OrdConfirm_goodtilldate);
      String value;
      if (ticketData.getGoodTillDate() != null) {
         value = GoodTillDateRow.formatGtdString(ticketData.getGoodTillDate());
      } else {
         value = "--";
      }

      return new OrderConfirmationAdapter.OrderConfirmationItem(title, value);
   }

   /**
    * A null price or quantity counts as zero, and a zero product shows "--" instead of a zero
    * amount. For example, price 10.5 and quantity 2000 give 21000, shown as the currency followed
    * by TradeUtil's money format of 21000.
    */
   private OrderConfirmationAdapter.OrderConfirmationItem buildAmountRow() {
      double amountToUse = 0;
      amountToUse = ticketData.getPrice() == null ? 0 : ticketData.getPrice();
      amountToUse *= ticketData.getQuantity() == null ? 0 : ticketData.getQuantity();

      return new OrderConfirmationAdapter.OrderConfirmationItem(context.getString(R.string.OrdTicket_Amount_S), amountToUse!=0? (currency + " " + TradeUtil.getFormattedAmountMoney(amountToUse)) : "--");
   }

   /**
    * Only a target buy uses the bid-limit title; every other case uses the plain price title. The
    * value is the currency plus the three-decimal price, or the currency plus "--" when the price
    * is null.
    */
   private OrderConfirmationAdapter.OrderConfirmationItem buildPriceRow() {
      String title;
      if (OrderType.TARGET_BUY_SELL.equals(this.orderInfo.getOrderType()) && "B".equals(orderInfo.getBuyOrSell())) {
         title = context.getString(R.string.OrdTicket_t_bid_limit);
      } else {
         title = context.getString(R.string.OrdConfirm_Price);
      }
      return new OrderConfirmationAdapter.OrderConfirmationItem(title, currency + " " + formatPrice(ticketData.getPrice()));
   }

   private OrderConfirmationAdapter.OrderConfirmationItem buildQuantityRow() {
      return new OrderConfirmationAdapter.OrderConfirmationItem(context.getString(R.string.OrdConfirm_Qty), formatQuantity(ticketData.getQuantity()));
   }

   /**
    * Side "B" shows the bid label in the bid colour, and "S" shows the ask label in the ask
    * colour. Any other side, including null, shows "--" through the item constructor that takes no
    * colour.
    */
   private OrderConfirmationAdapter.OrderConfirmationItem buildBidAskRow() {
      if ("B".equals(orderInfo.getBuyOrSell())) {
         return new OrderConfirmationAdapter.OrderConfirmationItem(context.getString(R.string.OrdTicket_BidAsk), context.getString(R.string.OrdTicket_Bid), AuxiliaryUtil.getColor(R.color.com_talrotia_trade_bid));
      } else if ("S".equals(orderInfo.getBuyOrSell())) {
         return new OrderConfirmationAdapter.OrderConfirmationItem(context.getString(R.string.OrdTicket_BidAsk), context.getString(R.string.OrdTicket_Ask), AuxiliaryUtil.getColor(R.color.com_talrotia_trade_ask));
      } else {
         return new OrderConfirmationAdapter.OrderConfirmationItem(context.getString(R.string.OrdTicket_BidAsk), "--");
      }
   }

   /**
    * Uses the order type's label for the side; buildRows has already returned early for a null
    * type.
    */
   private OrderConfirmationAdapter.OrderConfirmationItem buildActionRow() {
      return new OrderConfirmationAdapter.OrderConfirmationItem(context.getString(R.string.OrdTicket_Action), orderInfo.getOrderType().getDisplayedString(context, orderInfo.getBuyOrSell()));
   }

   private OrderConfirmationAdapter.OrderConfirmationItem buildExchangeRow() {
      return new OrderConfirmationAdapter.OrderConfirmationItem(context.getString(R.string.exchange), orderInfo.getExchangeCode());
   }

   private OrderConfirmationAdapter.OrderConfirmationItem buildStockCodeRow() {
      return new OrderConfirmationAdapter.OrderConfirmationItem(context.getString(R.string.OrdConfirm_StockCode), stockCode);
   }

   /**
    * Maps the keys of the account-type mapping to display strings and shows only the first entry
    * of that list.
    */
   private OrderConfirmationAdapter.OrderConfirmationItem buildAccountRow() {
      List<String> selectedAccountList = LoginPrefs.accountListDisplayMapping(new ArrayList<>(LoginPrefs.accountListTypeMapping().keySet()));
      return new OrderConfirmationAdapter.OrderConfirmationItem(context.getString(R.string.OrdTicket_AccNo), selectedAccountList.get(0));
   }

   private void populateList(List<OrderConfirmationAdapter.OrderConfirmationItem> items) {
      // A null list means the order type was null. dismiss() does nothing before show(), so
      // show() then keeps the dialog, which has no rows, from appearing.
      if(items == null) {
         // invalid order type
         Toast.makeText(context, "ERROR: INVALID ORDER TYPE", Toast.LENGTH_LONG).show();
         dismiss();
         return;
      }
      // show() checks this adapter, so only this branch makes the dialog showable.
      bodyList.setAdapter(new OrderConfirmationAdapter(items));
      bodyList.setLayoutManager(new LinearLayoutManager(context));
   }

   /**
    * Callers get no error when the dialog is held back; the toast from populateList is the only
    * feedback.
    */
   @Override
   public void show() {
      if (bodyList.getAdapter() != null) {
         super.show();
      }
   }

   private void findViews() {
      backButton = (ImageView)findViewById(R.id.back);
      titleView = (TransTextView) findViewById(R.id.title);
      bodyList = (RecyclerView) findViewById(R.id.body);
      cancelButton = (TransTextView) findViewById(R.id.cancel);
      confirmButton = (TransTextView) findViewById(R.id.confirm);
   }

   /**
    * setCancelable(true) also lets the system back key dismiss the dialog. Gravity is centred and
    * both dimensions are set to MATCH_PARENT, then the params are written back with setAttributes.
    */
   private void setupWindow() {
      StatusBarUtil.setDialogColor(this);
      setCancelable(true);
      Window window = getWindow();
      WindowManager.LayoutParams params = window.getAttributes();
      window.setGravity(Gravity.CENTER);

      // allow the dialog to fill the screen
      params.width = ViewGroup.LayoutParams.MATCH_PARENT;
      params.height = ViewGroup.LayoutParams.MATCH_PARENT;

      window.setAttributes(params);
   }

   private void onBackClicked(View v) {
      dismiss();
   }

   private void onCancelClicked(View v) {
      dismiss();
   }

   /**
    * Static, so it depends only on the shared flag. Clicks arrive on the main thread, so a double
    * tap reaches the caller's listener once, and the listener receives the confirm button view.
    */
   private static void onConfirmClicked(View.OnClickListener onConfirmTradeButtonClickListener, View confirmButton) {
      if (confirmClickable.get()) {
         confirmClickable.set(false);
         onConfirmTradeButtonClickListener.onClick(confirmButton);
      }
   }

   /**
    * A null price throws inside the try and is caught, so the result is "--". For example, 0.5
    * gives "0.500".
    */
   private static String formatPrice(Double price) {
      String returnValue = "--";
      try {
         returnValue = priceFormat.format(price.doubleValue());
      } catch (Exception e) {

      }
      return returnValue;
   }

   /**
    * A null quantity gives "--". For example, 1500000 gives "1,500,000".
    */
   private static String formatQuantity(Integer quantity) {
      String returnValue = "--";
      try {
         returnValue = quantityFormat.format(quantity.intValue());
      } catch (Exception e) {

      }
      return returnValue;
   }
}
