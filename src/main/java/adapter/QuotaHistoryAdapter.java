/*
 * Lists daily quota history rows built from string maps keyed date, dq, dl, bt, st, tt and trv.
 * The constructor takes the list background and text colours from the theme, for striping and for
 * the flow colour. When total turnover tt is not above zero, only a south or north no-quota
 * message is shown, chosen by isSouth. Otherwise the row shows used quota with its share of the
 * daily limit, net capital flow, total turnover, and that turnover's share of the market total.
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

public class QuotaHistoryAdapter extends BaseAdapter {
	private List<HashMap<String, String>> items = new ArrayList<HashMap<String, String>>();
	private boolean isSouth;
	private int bgColor;
	private int txtColor;
	public QuotaHistoryAdapter(boolean south){
		isSouth = south;
		// Attribute order fixes the indexes: 0 is the list background and 1 the text colour, each
		// with the given fallback.
		TypedArray typedArray = AppUtils.mainActivity.obtainStyledAttributes(new int[] { R.attr.com_talrotia_list_bg, R.attr.com_talrotia_txt01 });
		bgColor = typedArray.getColor(0, 0xff888888);
		txtColor = typedArray.getColor(1, 0xff333333);
		typedArray.recycle();
	}
	
	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		QuotaHistoryRowHolder holder;
		View v;
		if (convertView == null) {
			holder = new QuotaHistoryRowHolder();
			v = LayoutInflater.from(AppUtils.mainActivity).inflate(
					R.layout.com_talrotia_ashare_quota_history_list_item, null);
			holder.date = (TransTextView) v.findViewById(R.id.quota_date);
			holder.dq = (TransTextView) v.findViewById(R.id.quota_dq);
			holder.ofTotal = (TransTextView) v.findViewById(R.id.quota_of_total);
			holder.capFlow = (TransTextView) v.findViewById(R.id.quota_cap_flow);
			holder.totalTurnover = (TransTextView) v.findViewById(R.id.quota_tt);
			holder.ofMarket = (TransTextView) v.findViewById(R.id.quota_of_market);
			holder.noQuotaText = (TransTextView) v.findViewById(R.id.no_quota_tv);
			v.setTag(holder);
		} else {
			holder = (QuotaHistoryRowHolder) convertView.getTag();
			v = convertView;
		}
		
		// Alternate striping: even rows get the themed background, odd rows 0xffffff, whose alpha
		// byte is zero.
		if(position % 2 == 0){
			v.setBackgroundColor(bgColor);
		}else{
			v.setBackgroundColor(0xffffff);
		}
		
		Map<String, String> item = items.get(position);
		if(item != null){
			holder.date.setText(item.get("date"));
			if(StringUtil.parseDouble(item.get("tt")) <= 0){
				holder.noQuotaText.setVisibility(View.VISIBLE);
				if(isSouth)
					holder.noQuotaText.setText(AppUtils.getString(R.string.com_talrotia_connect_quota_no_south_tr));
				else
					holder.noQuotaText.setText(AppUtils.getString(R.string.com_talrotia_connect_quota_no_north_tr));
			}else{
				holder.noQuotaText.setVisibility(View.GONE);
				
				String dq = item.get("dq");//已用额度
				String dl = item.get("dl");//每日额度
				String bt = item.get("bt");//买入成交额
				String st = item.get("st");//买出成交额
				String tt = item.get("tt");//总成交额
				String trv = item.get("trv");//市场总成交额
				
				//已用百分比
				String dqtext = StringUtil.format2KBMIncludeLan(StringUtil.parseDouble(dq, 0),2);
				
				// Dividing doubles never throws: dl 0 gives Infinity or NaN, which the check below
				// turns into (0%); dq 300 over dl 1200 gives 0.25, shown as 25 after scaling by
				// 100.
				Double ofTotalDouble = StringUtil.parseDouble(dq, 0) / StringUtil.parseDouble(dl, 0);
				String ofTotal;
				if (ofTotalDouble.isInfinite() || ofTotalDouble.isNaN()) {
					ofTotal = "(0%)";
				} else {
					ofTotal = "(" + StringUtil.formatRoundNumber(ofTotalDouble * 100, 2) + "%)";
				}
				
				// Net flow is buy minus sell: bt 800 and st 1000 give -200, which takes the down
				// colour below.
				double cf = StringUtil.parseDouble(bt, 0) - StringUtil.parseDouble(st, 0);
				String capFlow = StringUtil.format2KBMIncludeLan(cf, 2,true);
				
				String totalText = StringUtil.format2KBMIncludeLan(StringUtil.parseDouble(tt, 0), 2);
				
				holder.dq.setText(dqtext);
				holder.ofTotal.setText(ofTotal);
				holder.capFlow.setText(capFlow);
				holder.totalTurnover.setText(totalText);

				
				
				String ofMarketText;
				// A zero or missing market total is caught before dividing, so the share shows
				// (--%) instead of an infinite value.
				if(StringUtil.parseDouble(trv, 0) == 0){
					ofMarketText = "(--%)";
					holder.ofMarket.setText(ofMarketText);
				}else{
					// tt 50 over trv 1000 gives 0.05, shown as 5 percent after scaling.
					Double ofMarketDouble = StringUtil.parseDouble(tt, 0) / StringUtil.parseDouble(trv, 0);
					ofMarketText = "(" + StringUtil.formatRoundNumber(ofMarketDouble * 100,2) + "%)";
					
					
					holder.ofMarket.setText(ofMarketText);
				}
				
				
				// A non-zero flow takes the up or down colour; zero takes the layout's colour again.
				if(cf != 0)
					holder.capFlow.setTextColor(AppUtils.getColorByUpDown(cf > 0));
				else
					holder.capFlow.setTextColor(txtColor);
			}
		}
		
		return v;
	}

	/**
	 * Copies the rows into the adapter's own list and refreshes; data must be non-null for addAll.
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
		// Rows are not exposed as items; getView reads them straight from items.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

}
