/*
 * Renders a list of order records as expandable rows, each with modify, cancel and quote buttons
 * whose enabled state and colour depend on the record. Whether an order can be modified or
 * cancelled is looked up in two grid tables loaded from CSV assets, keyed by the order's queue
 * type and status; modifying also needs the queue type to be one of the order types available for
 * that order's side and exchange. getView inflates a row or reuses a recycled one through a view
 * holder kept in the row's tag, then binds the record and shows the expanded area only for the
 * selected reference number. Tapping a row toggles that selection and redraws the list, and the
 * button taps are passed on to the action handler.
 */
package com.talrotia.android.iq.trade;

import android.annotation.SuppressLint;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.trade.TradeUtil;
import app.trading.OrderRecord;
import com.talrotia.android.iq.trade.order_ticket.OrderType;
import com.talrotia.android.iq.util.TradeLoginManager;
import com.talrotia.centaline.android.R;
import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.mq.setting.SettingHelper;
import util.quote.GridTable;

import java.util.ArrayList;

public class OrderListAdapter extends BaseAdapter {

	/**
	 * Both tables are static, so they are loaded once, when the class is first initialised, and
	 * every adapter and the static isModifiable share them.
	 */
	private static final GridTable<String, String, String> modifiabilityTable = GridTable
			.fromAssetFile(
					AuxiliaryUtil.getGlobalContext(),
					"orderTypeModifiabilityTable.csv");
	private static final GridTable<String, String, String> cancellabilityTable = GridTable
			.fromAssetFile(
					AuxiliaryUtil.getGlobalContext(),
					"orderTypeCancellabilityTable.csv");
	private LayoutInflater inflater;
	private ArrayList<OrderRecord> orders;
	/**
	 * An empty string means no row is expanded; getView and the row click call equals on this
	 * field, so it must never be null.
	 */
	public String selectedRefNumber = "";
	/**
	 * Set on every row tap to that order's stock code, even when the tap collapses the row.
	 */
	public String selectedStockCode;
	private OrderActionHandler actionHandler;
	
	/**
	 * These four colours are resolved once from the theme in the constructor, with white as the
	 * fallback when an attribute is missing.
	 */
	private int buyColor;		// for buy order
	private int sellColor;		// for sell order
	private int enabledColor;	// for enabled button
	private int disabledColor;	// for disabled button
	
	public OrderListAdapter(OrderActionHandler actionHandler,
			ArrayList<OrderRecord> list, LayoutInflater inflater) {
		this.actionHandler = actionHandler;
		this.orders = list;
		this.inflater = inflater;

		// The position of each attribute in this array is the index passed to getColor below, so
		// reordering it means changing those reads too.
		int[] ids = new int[] {
			R.attr.com_talrotia_status_buy,	// 0
			R.attr.com_talrotia_status_sell,	// 1
			R.attr.com_talrotia_statu_itembtn_enabled_color,	// 2
			R.attr.com_talrotia_statu_itembtn_disabled_color,	// 3
		};
		TypedArray a = AuxiliaryUtil.getCurActivity().obtainStyledAttributes(ids);
		buyColor = a.getColor(0, Color.WHITE);
		sellColor = a.getColor(1, Color.WHITE);
		enabledColor = a.getColor(2, Color.WHITE);
		disabledColor = a.getColor(3, Color.WHITE);
		// The TypedArray is released here, so every colour has to be read before this call.
		a.recycle();
	}

	/**
	 * Runs once for each newly inflated row: it looks up each child view, resizes the icons, and
	 * stores the holder so a recycled row can skip the lookups.
	 */
	private void bindViews(OrderViewHolder viewHolder, View convertView) {
		viewHolder.modifyText = (TransTextView) convertView.findViewById(R.id.modify_tv);
		viewHolder.cancelText = (TransTextView) convertView.findViewById(R.id.cancle_tv);
		viewHolder.quoteText = (TransTextView) convertView.findViewById(R.id.quote_tv);
		viewHolder.statusIcon = (ImageView) convertView.findViewById(R.id.img_statu);
		viewHolder.modifyIcon = (ImageView) convertView.findViewById(R.id.modify_img);
		viewHolder.cancelIcon = (ImageView) convertView.findViewById(R.id.cancle_img);
		viewHolder.quoteIcon = (ImageView) convertView.findViewById(R.id.quote_img);
		viewHolder.rootLayout = (LinearLayout) convertView.findViewById(R.id.linearLayout);
		viewHolder.expandLayout = (LinearLayout) convertView.findViewById(R.id.expand_ll);
		viewHolder.conditionView = (TransTextView) convertView.findViewById(R.id.condition);
		viewHolder.avgPriceView = (TransTextView) convertView.findViewById(R.id.order_avgprice);
		viewHolder.turnoverView = (TransTextView) convertView.findViewById(R.id.turnover);
		viewHolder.tradeAmountView = (TransTextView) convertView.findViewById(R.id.trade_amount);
		viewHolder.exeTimeView = (TransTextView) convertView.findViewById(R.id.order_exe_time);
		viewHolder.orderQtyView = (TransTextView) convertView.findViewById(R.id.order_amount);
		viewHolder.orderTypeView = (TransTextView) convertView.findViewById(R.id.order_type);
		viewHolder.stockCodeView = (TransTextView) convertView.findViewById(R.id.order_stock_code);
		viewHolder.stockNameView = (TextView) convertView.findViewById(R.id.order_stock_name);
		AuxiliaryUtil.setTextSize(viewHolder.stockNameView, 14.0F);
		viewHolder.orderPriceView = (TransTextView) convertView.findViewById(R.id.order_price);
		viewHolder.refNoView = (TransTextView) convertView.findViewById(R.id.order_refno);
		viewHolder.statusView = (TransTextView) convertView.findViewById(R.id.order_status);
		viewHolder.tradeTypeView = (TransTextView) convertView.findViewById(R.id.status_tradetype);
		viewHolder.modifyLayout = (LinearLayout) convertView.findViewById(R.id.modify_ll);
		viewHolder.cancelLayout = (LinearLayout) convertView.findViewById(R.id.cancle_ll);
		viewHolder.quoteLayout = (LinearLayout) convertView.findViewById(R.id.quote_ll);
		AuxiliaryUtil.reSizeView(viewHolder.statusIcon, 16, 16);
		AuxiliaryUtil.reSizeView(viewHolder.modifyIcon, 20, 20);
		AuxiliaryUtil.reSizeView(viewHolder.cancelIcon, 20, 20);
		AuxiliaryUtil.reSizeView(viewHolder.quoteIcon, 20, 20);

		// getView reads the holder back from this tag when a row is reused; without it, the reuse
		// branch would get null.
		convertView.setTag(viewHolder);
	}

	/**
	 * True only when the table cell for the queue type and status is "T" and the queue type equals
	 * the API argument of one of the available order types; a null record gives false. For
	 * example, a US order with queue type X and status S is modifiable only if getCell(X, S) is
	 * "T" and X is among getAvailableOrderTypes(orderType, "US").
	 */
	@SuppressLint("WrongConstant")
	public static boolean isModifiable(final OrderRecord record) {
		if(record == null)
			return false;
		String orderType = record.getQueueType();
		String cstatus = record.getStatus();
		String order_type = record.getOrderType();
		// US orders are checked against the locally known order types; every other exchange is
		// checked against the server-returned types for "HKG".
		if(record.getExchangeCode().equals("US")){
			boolean valid = false;
			for(OrderType type : OrderType.getAvailableOrderTypes(order_type, "US")){
				if(type.getApiArgument().equals(orderType)){
					valid = true;
					break;
				}
			}
			
			return valid && "T".equals(modifiabilityTable.getCell(orderType, cstatus));
		}else{
			boolean valid = false;
			OrderType[] types = OrderType.getServerReturnedAvailableOrderTypes(order_type, "HKG");
			// A null from the server lookup is treated as an empty list, so nothing matches and
			// the result is false.
			if(types == null)
				types = new OrderType[] {};
			
			for(OrderType type : types){
				if(type.getApiArgument().equals(orderType)){
					valid = true;
					break;
				}
			}

			return "T".equals(modifiabilityTable.getCell(orderType, cstatus)) && valid;
		}
	}

	/**
	 * Rows are recycled, so every view this method sets is overwritten on each bind rather than
	 * keeping the previous order's value.
	 */
	private void bindOrder(OrderViewHolder viewHolder, final OrderRecord record) {
		updateCancelButton(viewHolder, record);
		updateModifyButton(viewHolder, record);
		ArrayList<String> accountNumbers = TradeLoginManager.accountNumbers;
		// The quote button is enabled only when the account list exists, does not contain the
		// record's exchange code, and the exchange is not US; a null list disables it.
		if (accountNumbers != null && !accountNumbers.contains(record.getExchangeCode()) && !"US".equals(record.getExchangeCode())) {
			viewHolder.quoteLayout.setEnabled(true);
			viewHolder.quoteText.setTextColor(enabledColor);
			viewHolder.quoteIcon.setColorFilter(enabledColor);
		} else {
			viewHolder.quoteLayout.setEnabled(false);
			viewHolder.quoteText.setTextColor(disabledColor);
			viewHolder.quoteIcon.setColorFilter(disabledColor);
		}
		// The listeners are set again on each bind so they capture this record, not the one the
		// recycled row showed before.
		viewHolder.modifyLayout.setOnClickListener((v) -> {
			onModifyClicked(record, v);
		});
		viewHolder.cancelLayout.setOnClickListener((v) -> {
			onCancelClicked(record, v);
		});
		viewHolder.quoteLayout.setOnClickListener((v) -> {
			onQuoteClicked(record, v);
		});

		// US orders show their US code; other codes lose any "SH." or "SZ." prefix, so "SH.600000"
		// shows as "600000".
		if("US".equals(record.getExchangeCode())){
			viewHolder.stockCodeView.setText(record.getStockUSCode());
		}else
			viewHolder.stockCodeView.setText(record.getStockCode()
					.replace("SH.", "").replace("SZ.", ""));
		viewHolder.stockNameView
				.setText(record.getStockName().replace("\n", ""));
		// A US name takes one line, ending in an ellipsis; other names wrap whole.
		viewHolder.stockNameView.setMaxLines("US".equals(record.getExchangeCode()) ? 1 : Integer.MAX_VALUE);
		viewHolder.orderPriceView.setText(TradeUtil
				.getFormattedPrice(record.getOrderPrice()));
		viewHolder.avgPriceView.setText(TradeUtil
				.getFormattedPrice(record.getAvgExePrice()));
		// Turnover is the average executed price times the executed quantity, for example 10.5 ×
		// 200 = 2100 before formatting.
		viewHolder.turnoverView.setText(TradeUtil
				.getFormattedAmountMoney(record.getAvgExePrice()
						* record.getExeQty()));
		viewHolder.refNoView.setText(record.getRefNumber());
		
		// Queue type "PL" gets a fixed label; any other type is looked up by API argument, and its
		// label depends on the side, "B" giving "B" and any other value "S". When no type matches,
		// the view keeps its current text.
		if(record.getQueueType().equals("PL")){
			viewHolder.tradeTypeView.setText(AuxiliaryUtil.getString(R.string.order_type_L));
		}else{
			OrderType orderType = OrderType.fromApiArgument(record.getQueueType());
			if(orderType != null){
				viewHolder.tradeTypeView.setText(orderType.getDisplayedString("B".equals(record.getOrderType())?"B":"S"));
			}
		}
		viewHolder.orderQtyView.setText(TradeUtil.getFormattedQty(record
				.getOrderQty()));
		viewHolder.tradeAmountView.setText(TradeUtil
				.getFormattedQty(record.getExeQty()));
		viewHolder.exeTimeView
				.setText(TradeUtil.getUIDatetimeFromStoretime(record
						.getOrderDatetime()));
		// Only "B" counts as buy; every other order type is labelled and coloured as sell.
		viewHolder.orderTypeView
				.setText("B".equals(record.getOrderType()) ? AuxiliaryUtil.getString(R.string.buy)
						: AuxiliaryUtil.getString(R.string.sell));
		viewHolder.orderTypeView.setTextColor("B".equals(record.getOrderType()) ? buyColor : sellColor);
		viewHolder.refNoView.setText(record.getRefNumber());

		String status = record.getStatus();
		// The status text and the status icon are both derived from the same CentalineOrderStatus
		// lookup of the record's status.
		updateStatus(viewHolder, record);
		updateStatusIcon(viewHolder, record);

		String conditionCodeString = record.getCondition();
		// "UT" shows its label followed by ">=" and the condition price, and "DT" shows its label
		// followed by "<="; any other code is shown as it is, so "UT" with price 12.3 reads as the
		// label then ">=12.3".
		if("UT".equals(conditionCodeString))
			conditionCodeString = AuxiliaryUtil.getString(R.string.com_talrotia_ut) + ">=" + record.getConditionPrice();
		else if("DT".equals(conditionCodeString))
			conditionCodeString = AuxiliaryUtil.getString(R.string.com_talrotia_dt) + "<=" + record.getConditionPrice();
		viewHolder.conditionView.setText(conditionCodeString);
	}

	/**
	 * Unlike the modify button, this depends only on the cancellability table.
	 */
	private void updateCancelButton(OrderViewHolder viewHolder,
			final OrderRecord record) {
		if (isCancellable(record)) {
			viewHolder.cancelLayout.setEnabled(true);
			viewHolder.cancelText.setTextColor(enabledColor);
			viewHolder.cancelIcon.setColorFilter(enabledColor);
		} else {
			viewHolder.cancelLayout.setEnabled(false);
			viewHolder.cancelText.setTextColor(disabledColor);
			viewHolder.cancelIcon.setColorFilter(disabledColor);
		}
	}

	private void updateStatus(OrderViewHolder viewHolder,
			final OrderRecord record) {
		// When the status string maps to no known status, the method returns without touching the
		// status view.
		CentalineOrderStatus status = CentalineOrderStatus.fromApiString(record.getStatus());
		if(status == null)
			return;
		viewHolder.statusView.setText(status.getDisplayedString());
		if(SettingHelper.bgColor == SettingHelper.WHITE){
			viewHolder.statusView.setBackgroundColor(AppUtils.getColor(status.backgroundColorResId));
		}else{
			viewHolder.statusView.setBackgroundColor(AppUtils.getColor(status.backgroundColorResId));
		}
	}

	private void updateModifyButton(OrderViewHolder viewHolder,
			final OrderRecord record) {
		if (isModifiable(record)) {
			viewHolder.modifyLayout.setEnabled(true);
			viewHolder.modifyText.setTextColor(enabledColor);
			viewHolder.modifyIcon.setColorFilter(enabledColor);
		} else {
			viewHolder.modifyLayout.setEnabled(false);
			viewHolder.modifyText.setTextColor(disabledColor);
			viewHolder.modifyIcon.setColorFilter(disabledColor);
		}
	}

	/**
	 * The icon is hidden when the status is unknown or has no icon resource (0), and shown with
	 * that resource otherwise.
	 */
	private void updateStatusIcon(OrderViewHolder viewHolder, final OrderRecord record) {
		CentalineOrderStatus status = CentalineOrderStatus.fromApiString(record.getStatus());
		int resourceId = status != null ? status.getIconResource() : 0;
		if (resourceId == 0){
			viewHolder.statusIcon.setVisibility(View.GONE);
		}else{
			viewHolder.statusIcon.setImageResource(resourceId);
			viewHolder.statusIcon.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		OrderViewHolder viewHolder = null;
		// The row is inflated against the parent with attachToRoot false, because the list view
		// attaches the row itself.
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.com_talrotia_trade_status_listitem, parent, false);
			viewHolder = new OrderViewHolder();
			bindViews(viewHolder, convertView);
		} else {
			viewHolder = (OrderViewHolder) convertView.getTag();
		}

		if (viewHolder == null || orders.size() <= 0) {
		} else {
			bindOrder(viewHolder, orders.get(position));
		}
		// A row is expanded when its reference number equals selectedRefNumber and collapsed
		// otherwise.
		if (selectedRefNumber.equals(orders.get(position).getRefNumber())) {
			viewHolder.expandLayout.setVisibility(View.VISIBLE);
		} else {
			viewHolder.expandLayout.setVisibility(View.GONE);
		}
		// Tapping the expanded row clears the selection; tapping any other row selects it.
		// notifyDataSetChanged then rebinds every visible row, which collapses the previously
		// expanded one.
		viewHolder.rootLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String tempselectedRefNumber = orders.get(position)
						.getRefNumber();
				selectedStockCode = orders.get(position).getStockCode();
				if (selectedRefNumber.equals(tempselectedRefNumber)) {
					selectedRefNumber = "";
				} else {
					selectedRefNumber = tempselectedRefNumber;
				}
				notifyDataSetChanged();
			}
		});
		return convertView;
	}

	@Override
	public int getCount() {
		return orders.size();
	}

	@Override
	public Object getItem(int position) {
		return orders.get(position);
	}

	/**
	 * The id is just the position, so ids do not follow an order when the list changes.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Uses only the cancellability table, keyed by queue type and status, with no order-type
	 * check; a null record gives false.
	 */
	public boolean isCancellable(final OrderRecord record) {
		if(record == null)
			return false;
		String orderType = record.getQueueType();
		String cstatus = record.getStatus();
		return "T".equals(cancellabilityTable.getCell(orderType, cstatus));
	}

	/**
	 * Filled once per inflated row in bindViews, then reused through the row's tag.
	 */
	class OrderViewHolder {
		TextView stockNameView;
		TransTextView stockCodeView, statusView, refNoView,
				avgPriceView, turnoverView, tradeAmountView, exeTimeView,
				orderQtyView, orderPriceView, orderTypeView,
				conditionView;
		TransTextView tradeTypeView; 
		LinearLayout rootLayout;
		LinearLayout expandLayout;

		LinearLayout modifyLayout, cancelLayout, quoteLayout;
		TransTextView modifyText, cancelText, quoteText;
		ImageView statusIcon, modifyIcon, cancelIcon, quoteIcon;
	}

	/**
	 * Only the list reference is replaced; selectedRefNumber is kept, so an order that is still in
	 * the new list stays expanded.
	 */
	public void setList(ArrayList<OrderRecord> list) {
		this.orders = list;
		notifyDataSetChanged();
	}

	/**
	 * Each of these helpers only forwards the record to the action handler; the clicked view is
	 * not used.
	 */
	private void cancelOrder(OrderRecord record) {
		actionHandler.cancelOrder(record);
	}

	private void jumpToQuote(OrderRecord record) {
		actionHandler.jumpToQuote(record);
	}

	private void onModifyClicked(final OrderRecord record, View v) {
		startModify(record);
	}

	private void onCancelClicked(final OrderRecord record, View v) {
		cancelOrder(record);
	}

	private void onQuoteClicked(final OrderRecord record, View v) {
		jumpToQuote(record);
	}

	private void startModify(final OrderRecord record) {
		actionHandler.startModifyOrderACT(record);
	}
}
