/*
 * Lists one row per month of quota turnover, built from string maps keyed date, bt, st, tt, abt,
 * ast and att. The constructor reads the list background and text colours from the theme, and
 * getView uses them for row striping and for the flow colour. A month whose total turnover tt is
 * not above zero shows only a south or north no-quota message, chosen by isSouth. Otherwise the
 * row shows buy, sell and total turnover, their adjusted values in brackets, and the net capital
 * flow.
 */
package adapter;

import android.annotation.SuppressLint;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.talrotia.centaline.android.R;
import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.TransTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QuotaHistory12mAdapter extends BaseAdapter {
	
	private List<HashMap<String, String>> items = new ArrayList<HashMap<String, String>>();
	/**
	 * The constructor always overwrites this with the theme value.
	 */
	private int bgColor = 0xff888888;
	private int txtColor;
	private boolean isSouth;
	
	public QuotaHistory12mAdapter(boolean ss){
		isSouth = ss;
		// Index 0 of the TypedArray is the list background and index 1 the text colour, following
		// the attribute array's order; recycle releases it once both are read.
		TypedArray typedArray = AppUtils.mainActivity.obtainStyledAttributes(new int[] { R.attr.com_talrotia_list_bg, R.attr.com_talrotia_txt01 });
		bgColor = typedArray.getColor(0, 0xff888888);
		txtColor = typedArray.getColor(1, 0xff333333);
		typedArray.recycle();
	}
	
	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		QuotaRowHolder holder;
		View v;
		if (convertView == null) {
			holder = new QuotaRowHolder();
			v = LayoutInflater.from(AppUtils.mainActivity).inflate(
					R.layout.com_talrotia_ashare_quota_history_12m_list_item, null);
			holder.month = (TransTextView) v.findViewById(R.id.quota_month);
			holder.capFlow = (TransTextView) v.findViewById(R.id.quota_cap_flow);
			holder.buyTurnover = (TransTextView) v.findViewById(R.id.quota_bt);
			holder.sellTurnover = (TransTextView) v.findViewById(R.id.quota_st);
			holder.totalTurnover = (TransTextView) v.findViewById(R.id.quota_tt);
			holder.adjBuyTurnover = (TransTextView) v.findViewById(R.id.quota_abt);
			holder.adjSellTurnover = (TransTextView) v.findViewById(R.id.quota_ast);
			holder.adjTotalTurnover = (TransTextView) v.findViewById(R.id.quota_att);
			holder.noQuotaText = (TransTextView) v.findViewById(R.id.no_quota_tv);
			v.setTag(holder);
		} else {
			holder = (QuotaRowHolder) convertView.getTag();
			v = convertView;
		}
		
		// Even rows take the themed background; 0xffffff has a zero alpha byte, so odd rows are
		// transparent and show what lies behind them.
		if(position % 2 == 0){
			v.setBackgroundColor(bgColor);
		}else{
			v.setBackgroundColor(0xffffff);
		}
		
		Map<String, String> item = items.get(position);
		// A null map in the list is allowed and leaves the recycled row's texts as they were.
		if(item != null){
			holder.month.setText(item.get("date"));
			// A total turnover not above zero switches the row to the no-quota message.
			if(StringUtil.parseDouble(item.get("tt")) <= 0){
				holder.noQuotaText.setVisibility(View.VISIBLE);
				if(isSouth)
					holder.noQuotaText.setText(AppUtils.getString(R.string.com_talrotia_connect_quota_no_south_tr));
				else
					holder.noQuotaText.setText(AppUtils.getString(R.string.com_talrotia_connect_quota_no_north_tr));
			}else{
				holder.noQuotaText.setVisibility(View.GONE);
				String bt = item.get("bt");//买入成交额
				String st = item.get("st");//买出成交额
				String tt = item.get("tt");//总成交额
				String abt = item.get("abt");//调整后买入成交额
				String ast = item.get("ast");//调整后买出成交额
				String att = item.get("att");//调整后总成交额
				
				// Net flow is buy minus sell, with 0 as the fallback value: bt 500 and st 200 give
				// 300, which later takes the up colour.
				double cf = StringUtil.parseDouble(bt,0) - StringUtil.parseDouble(st,0);
				String capFlow = StringUtil.format2KBMIncludeLan(cf, 2,true);
				holder.capFlow.setText(capFlow);
				String btt = StringUtil.format2KBMIncludeLan(StringUtil.parseDouble(bt,0), 2);
				holder.buyTurnover.setText(btt);
				String stt = StringUtil.format2KBMIncludeLan(StringUtil.parseDouble(st,0), 2);
				holder.sellTurnover.setText(stt);
				String ttt = StringUtil.format2KBMIncludeLan(StringUtil.parseDouble(tt,0), 2);
				holder.totalTurnover.setText(ttt);
				
				// Adjusted figures are wrapped in brackets to set them apart from the raw turnover
				// values.
				String abtt = "(" + StringUtil.format2KBMIncludeLan(StringUtil.parseDouble(abt,0), 2) + ")";
				holder.adjBuyTurnover.setText(abtt);
				String astt = "(" + StringUtil.format2KBMIncludeLan(StringUtil.parseDouble(ast,0), 2) + ")";
				holder.adjSellTurnover.setText(astt);
				String attt = "(" + StringUtil.format2KBMIncludeLan(StringUtil.parseDouble(att,0), 2) + ")";
				holder.adjTotalTurnover.setText(attt);
				// Up/down colour is set only for a non-zero flow; a zero flow takes the layout's
				// original colour.
				if(cf != 0)
					holder.capFlow.setTextColor(AppUtils.getColorByUpDown(cf > 0));
				else
					holder.capFlow.setTextColor(txtColor);
			}
		}
		
		return v;
	}

	/**
	 * Copies the rows into the adapter's own list, so the caller's list can change afterwards;
	 * data must not be null, since addAll reads it.
	 */
	public void setData(List<HashMap<String, String>> data){
		items.clear();
		items.addAll(data);
		notifyDataSetChanged();
	}
	
	
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		// No row object is exposed here; rows are read only inside getView.
		return null;
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	class QuotaRowHolder{
		TransTextView month, capFlow, buyTurnover, sellTurnover, totalTurnover,adjBuyTurnover,
			adjSellTurnover, adjTotalTurnover, noQuotaText;
	}

}
