/*
 * Fills a ListView with order history rows, one per OrderRecord2, reusing rows through a holder
 * kept in each view's tag. The constructor reads buy and sell colours from the current activity's
 * theme once. getView inflates or reuses a row and bindItem writes the side, quantity, stock,
 * price, reference and times, then sets the status icon, label and background from
 * CentalineOrderStatus. setListItem swaps in a new list and asks the list to redraw.
 */
package com.talrotia.android.iq.trade;

import app.trade.TradeUtil;
import app.trading.OrderRecord2;

import android.content.res.TypedArray;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrotia.centaline.android.R;
import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.mq.setting.SettingHelper;

import java.util.List;

public class OrderHistoryAdapter extends BaseAdapter {
	private List<OrderRecord2> items;
	private LayoutInflater inflater;
	private int buyColor, sellColor;

	public OrderHistoryAdapter(List<OrderRecord2> items, LayoutInflater inflater) {
		this.items = items;
		this.inflater = inflater;
		// Colours come from the current activity's theme at construction time and fall back to
		// white when an attribute is not defined; recycle returns the TypedArray once both are
		// read.
		final int[] ATTRS = {R.attr.com_talrotia_status_buy, R.attr.com_talrotia_status_sell, R.attr.com_talrotia_app_bg};
		TypedArray ta = AuxiliaryUtil.getCurActivity().obtainStyledAttributes(ATTRS);
		buyColor = ta.getColor(0, Color.WHITE);
		sellColor = ta.getColor(1, Color.WHITE);
		ta.recycle();
	}

	private void initHolder(ViewHolder holder, View view) {
		// The status icon is sized through AuxiliaryUtil with 16 by 16 before its reference is
		// cached.
		AuxiliaryUtil.reSizeView(view.findViewById(R.id.img_statu), 16, 16);
		holder.orderQty = (TransTextView) view.findViewById(R.id.order_qty);
		holder.orderType = (TransTextView) view.findViewById(R.id.order_type);
		holder.stockCode = (TransTextView) view.findViewById(R.id.order_stock_code);
		holder.stockName = (TextView) view.findViewById(R.id.order_stock_name);
		AuxiliaryUtil.setTextSize(holder.stockName, 14.0f);
		holder.price = (TransTextView) view.findViewById(R.id.exe_price);
		holder.orderNo = (TransTextView) view.findViewById(R.id.order_no);
		holder.orderDate = (TransTextView) view.findViewById(R.id.order_date);
		holder.orderTime = (TransTextView) view.findViewById(R.id.order_time);
		holder.execDateTime = (TransTextView) view.findViewById(R.id.order_exe_datetime);

		holder.statusIcon = (ImageView) view.findViewById(R.id.img_statu);
		holder.statusText = (TransTextView) view.findViewById(R.id.order_status);

		// getView reads this tag back when a row is reused, so the lookups run once per inflated
		// row.
		view.setTag(holder);
	}
	private void bindItem(ViewHolder holder, OrderRecord2 orderRecord) {
		// Any order type other than "B", including null, is shown as a sell with the sell colour.
		holder.orderType.setText(("B".equals(orderRecord.getOrderType()) ? AuxiliaryUtil.getString(R.string.buy) : AuxiliaryUtil.getString(R.string.sell)));
		holder.orderType.setTextColor(("B".equals(orderRecord.getOrderType()) ? buyColor : sellColor));
		holder.orderQty.setText(orderRecord.getTradeQty());
		// Both market prefixes are stripped wherever they occur, e.g. "SZ.000001" becomes
		// "000001".
		holder.stockCode.setText(orderRecord.getStockCode().replace("SZ.", "").replace("SH.", ""));
		holder.stockName.setText(orderRecord.getStockName().replace("\n", ""));
		// A US name takes one line, ending in an ellipsis; other names wrap whole.
		holder.stockName.setMaxLines("US".equals(orderRecord.getExchangeCode()) ? 1 : Integer.MAX_VALUE);
		holder.price.setText(orderRecord.getExePrice());
		holder.orderNo.setText(orderRecord.getRefNumber());
		// The combined date-time field shows the order datetime, while the separate date and time
		// fields both come from getExeTime.
		holder.execDateTime.setText(TradeUtil.getUIDatetimeFromStoreDatetime(orderRecord.getOrderDatetime()));
		holder.orderDate.setText(TradeUtil.getHistDateFromStoreDate2(orderRecord.getExeTime()));
		holder.orderTime.setText(TradeUtil.getUIDatetimeFromStoretime(orderRecord.getExeTime()));
		updateIcon(holder, orderRecord);
		updateStatus(holder, orderRecord);

		// updateStatus returns early for a null or unknown code, so this line is what writes "--"
		// in that case.
		final CentalineOrderStatus orderStatus = CentalineOrderStatus.fromApiString(orderRecord.getStatus());
		holder.statusText.setText(orderStatus == null ? "--" : orderStatus.getDisplayedString());
	}

	private void updateStatus(ViewHolder holder, OrderRecord2 orderRecord) {
		final CentalineOrderStatus orderStatus = CentalineOrderStatus.fromApiString(orderRecord.getStatus());

		if (orderStatus == null) return;

		holder.statusText.setText(orderStatus.getDisplayedString());

		if (SettingHelper.bgColor == SettingHelper.WHITE) {
			holder.statusText.setBackgroundColor(AppUtils.getColor(orderStatus.backgroundColorResId));
		} else {
			holder.statusText.setBackgroundColor(AppUtils.getColor(orderStatus.backgroundColorResId));
		}
	}

	private void updateIcon(ViewHolder holder, OrderRecord2 orderRecord) {
		final CentalineOrderStatus orderStatus = CentalineOrderStatus.fromApiString(orderRecord.getStatus());
		// A null status or one with no icon, such as CAN, gives 0 and hides the icon.
		final int iconResource = orderStatus != null ? orderStatus.getIconResource() : 0;

		if (iconResource == 0) {
			holder.statusIcon.setVisibility(View.GONE);
		} else {
			holder.statusIcon.setImageResource(iconResource);
			// Setting VISIBLE again is needed because a reused row may have been hidden for an
			// earlier item.
			holder.statusIcon.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A null convertView means a fresh row; otherwise the holder stored by initHolder is
		// reused.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.com_talrotia_trade_history_listitem, parent, false);
			holder = new ViewHolder();
			initHolder(holder, convertView);
		} else
			holder = (ViewHolder) convertView.getTag();

		// position must be below items.size(); nothing is bound for an empty list.
		if (holder != null && items.size() > 0) {
			bindItem(holder, items.get(position));
		}
		return convertView;
	}


	public void setListItem(List<OrderRecord2> items) {
		// The adapter keeps the given list itself, and getCount reads its size, so the list must
		// not be null.
		this.items = items;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	class ViewHolder {
		TransTextView orderType, orderQty, price, stockCode, orderNo, orderDate, orderTime, execDateTime, statusText;
		TextView stockName;
		ImageView statusIcon;
	}

}
