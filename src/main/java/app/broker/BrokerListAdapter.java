/*
 * Renders three fixed sections of broker rows in a pinned-header list, where each row is a map of
 * string fields. setData replaces one section's rows and its empty-section message, then requests
 * a redraw. getItemView draws either a data row or, for an empty section, a single placeholder row
 * with that message. A data row shows the name, region icon, amount, average price and a bar
 * scaled against the section's first row. The scale is kept in the static baseWeight, which
 * getItemView rewrites on every data row it binds. getSectionHeaderView sets the header titles for
 * sections 0 to 2.
 */
package app.broker;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.talrotia.centaline.android.R;
import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.components.pinnedheader.PinnedHeaderAdapter;
import com.talrotia.library.external.utils.SettingLibHelper;

import app.marketdata.MarketDataStore;
import app.broker.model.BrokerInfo;

import java.util.ArrayList;
import java.util.Map;

class BrokerListAdapter extends PinnedHeaderAdapter {
	/**
	 * Indexed by section, with one slot per list created in the constructor. An entry stays null
	 * until setData is called for that section, and any section index other than 0 to 2 throws.
	 */
	private final String[] sectionEmptyMessages = new String[3];
	private final ArrayList<ArrayList<Map<String, String>>> sectionRows = new ArrayList<>();
	BrokerListAdapter() {
		// Always creating three lists makes getSectionCount return 3 and lets every section index
		// from 0 to 2 be looked up before any data arrives.
		for (int i = 0; i < 3; ++i) {
			sectionRows.add(new ArrayList<Map<String, String>>());
		}
	}
	@Override
	public int getSectionCount() {
		return sectionRows.size();
	}
	@Override
	public int getCountForSection(int section) {
		// An empty section still reports one row, so the placeholder can show the no-data message.
		// For example, 0 rows gives 1 and 4 rows gives 4.
		if (sectionRows.get(section).size() > 0) {
			return sectionRows.get(section).size();
		}
		return 1;
	}
	@Override
	public View getItemView(int section, int position, View convertView, ViewGroup parent) {
		View view = convertView;
		ItemHolder itemHolder;
		// Child views are looked up once and cached in the holder through the view tag.
		// rateBarWidth saves the inflated bar width, so later binds can restore it after a short
		// bar has shrunk the width.
		if (view == null) {
			view = LayoutInflater.from(AppUtils.mainActivity).inflate(R.layout.com_talrotia_broker_listitem, parent, false);
			itemHolder = new ItemHolder();
			itemHolder.noDataText = (TransTextView) view.findViewById(R.id.nodata);			
			itemHolder.regionIcon = (ImageView) view.findViewById(R.id.from);			
			itemHolder.nameText = (TransTextView) view.findViewById(R.id.name);			
			itemHolder.avgPriceText = (TransTextView) view.findViewById(R.id.avgprice);			
			itemHolder.fundFlowText = (TransTextView) view.findViewById(R.id.fundflow);	
			itemHolder.buyRateText = (TransTextView) view.findViewById(R.id.rate_buy_value);	
			itemHolder.sellRateText = (TransTextView) view.findViewById(R.id.rate_sell_value);	
			itemHolder.rateBar = (LinearLayout) view.findViewById(R.id.rate_bar);	
			itemHolder.rateBarRest = (LinearLayout) view.findViewById(R.id.rate_bar2);	
			itemHolder.buyBar = view.findViewById(R.id.rate_buy);	
			itemHolder.sellBar = view.findViewById(R.id.rate_sell);				
			itemHolder.rateBarWidth = itemHolder.rateBar.getLayoutParams().width;
			view.setTag(itemHolder);
		} else {
			itemHolder = (ItemHolder) view.getTag();
		}
		if (sectionRows.get(section).size() != 0) {
			// The first row's turnover or flow is the reference value that later rows' bar lengths
			// are scaled against.
			Map<String, String> initmap = sectionRows.get(section).get(0);
			String initTurnover = initmap.get("turnover");
			String initFlow = initmap.get("flow");
			Map<String, String> map = sectionRows.get(section).get(position);			
			String turnover = map.get("turnover");
			String flow = map.get("flow");
			String buyShares = map.get("buyShares");
			String sellShares = map.get("sellShares");
			String fundFlow;
			if (section == 0) {
				// Section 0 amounts come from turnover and the others from flow. This parse is
				// outside the try below, so it goes through the lenient parser.
				fundFlow = "$" + StringUtil.formatToKBM(StringUtil.parseDouble(map.get("turnover")),3);
			} else {
				fundFlow = "$" + StringUtil.formatToKBM(StringUtil.parseDouble(map.get("flow")),3);
			}
			// The name follows the language setting (English, simplified or traditional) and falls
			// back to the English name when it is empty. Without broker info, the region stays
			// empty and takes the switch's default case.
			BrokerInfo brokerInfo = MarketDataStore.getBrokerName(map.get("code"),true);
			String name = "";
			String region = "";
			if(brokerInfo != null){
				if (SettingLibHelper.checkLan(SettingLibHelper.ENG)) {
					name = brokerInfo.getEngName();
				} else if (SettingLibHelper.checkLan(SettingLibHelper.SC)) {
					name = brokerInfo.getScName();
				} else {
					name = brokerInfo.getTcName();
				}				
				if (name == null || name.equals(""))
					name = brokerInfo.getEngName();	
				region = brokerInfo.getRegion();
			}
			// An unlisted region clears the image, so a recycled row does not keep its earlier icon.
			switch(region){
				case "HK":
					itemHolder.regionIcon.setImageResource(R.drawable.com_talrotia_broker_hk);
					break;
				case "EU":
					itemHolder.regionIcon.setImageResource(R.drawable.com_talrotia_broker_eu);
					break;
				case "US":
					itemHolder.regionIcon.setImageResource(R.drawable.com_talrotia_broker_us);
					break;
				case "CN":
					itemHolder.regionIcon.setImageResource(R.drawable.com_talrotia_broker_cn);
					break;
				case "TW":
					itemHolder.regionIcon.setImageResource(R.drawable.com_talrotia_broker_tw);
					break;
				case "OTHERS":
					itemHolder.regionIcon.setImageResource(R.drawable.com_talrotia_broker_others);
					break;
				default:
					itemHolder.regionIcon.setImageDrawable(null);
					break;
			}
			itemHolder.nameText.setText(name);
			itemHolder.fundFlowText.setText(fundFlow);
			itemHolder.avgPriceText.setText("$" + map.get("average"));
			AppUtils.reSizeView(itemHolder.regionIcon, 15, 15);			
			AppUtils.reSizeView(itemHolder.fundFlowText, 80, ViewGroup.LayoutParams.WRAP_CONTENT);
			
			LinearLayout.LayoutParams params;
			LinearLayout.LayoutParams params2;
			// rateBar and rateBarRest split a weighted row whose weights add up to 10.
			params = (LinearLayout.LayoutParams) itemHolder.rateBar.getLayoutParams();
			params2 = (LinearLayout.LayoutParams) itemHolder.rateBarRest.getLayoutParams();

			// bar length is relative to the first row of the section (9 of 10 weight units)
			String firstBar = "";
			if (section==0)
				firstBar = initTurnover;
			else
				firstBar = initFlow;
			// val stays 0 if parsing fails. baseWeight is static and shared by all instances, so
			// if firstBar fails to parse it keeps whatever value was last stored.
			float val=0;
			float tot=0;
			try {
				baseWeight=Float.valueOf(firstBar);
				if (section==0)
					val = Float.valueOf(turnover);
				else
					val = Float.valueOf(flow);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			// The width is reset on every bind because a short bar below sets it to 3, and the
			// recycled view would otherwise keep that width.
			params.width = itemHolder.rateBarWidth;
			// Position 0 always fills 9 of 10 units. For example, with a first row of 1000, a row
			// of 250 gets 250*9/1000 = 2.25, leaving 7.75 for the rest. A row of 5 gets 0.045,
			// which is below 0.05, so it gets the fixed width of 3 instead.
			if (position==0) {
				baseWeight = val;
				tot = 9;
				params.weight = tot;
				params2.weight = 10-tot;
			}
			else {
				// With a zero base the weight is 0.
				params.weight = baseWeight!=0 ? val * 9.0f / baseWeight : 0;
				params2.weight = 10 - params.weight;
				if (params.weight < .05)
					params.width = 3;
			}
			itemHolder.rateBar.setLayoutParams(params);
			itemHolder.rateBarRest.setLayoutParams(params2);
			
			LinearLayout.LayoutParams buyParams = (LinearLayout.LayoutParams) itemHolder.buyBar.getLayoutParams();
			LinearLayout.LayoutParams sellParams = (LinearLayout.LayoutParams) itemHolder.sellBar.getLayoutParams();
			// Both bars get the same height: 15 scaled by the app's resize factor and the screen
			// density.
			buyParams.height = (int) (AppUtils.getResize() * 15 * AppUtils.density);
			sellParams.height = (int) (AppUtils.getResize() * 15 * AppUtils.density);
			// Section 2 shows only the sell bar at weight 1 and section 1 only the buy bar.
			// Neither shows percentage texts; only section 0 splits buy and sell.
			switch (section) {
			case 2:
				sellParams.weight = 1;
				itemHolder.sellBar.setLayoutParams(sellParams);
				itemHolder.sellBar.setVisibility(View.VISIBLE);
				itemHolder.buyBar.setVisibility(View.GONE);
				itemHolder.buyRateText.setVisibility(View.GONE);
				itemHolder.sellRateText.setVisibility(View.GONE);
				break;
			case 1:
				buyParams.weight = 1;
				itemHolder.buyBar.setLayoutParams(buyParams);
				itemHolder.buyBar.setVisibility(View.VISIBLE);
				itemHolder.sellBar.setVisibility(View.GONE);
				itemHolder.buyRateText.setVisibility(View.GONE);
		    	itemHolder.sellRateText.setVisibility(View.GONE);
				break;
			case 0:
				int buyPercent = 0;
				// Without buyShares, the buy/sell bars and texts are hidden.
				if(buyShares!=null && !buyShares.equals("")){
					double buy0 = StringUtil.parseDouble(buyShares);
					double sell0 = StringUtil.parseDouble(sellShares);
					if(buy0 != 0 || sell0 != 0){
						// Adding 0.5 before truncating rounds to the nearest whole percent. For
						// example, buy 300 and sell 100 give 100*300/400+0.5 = 75.5, so 75%, and
						// sell shows 25%. When both are 0, buyPercent stays 0 and sell shows 100%.
						buyPercent = (int) (100 * buy0 / (buy0 + sell0) + 0.5);
					}
					buyParams.weight = buyPercent;
					itemHolder.buyBar.setLayoutParams(buyParams);
					itemHolder.buyBar.setVisibility(View.VISIBLE);
					itemHolder.buyRateText.setText(buyPercent + "%");
					itemHolder.buyRateText.setVisibility(View.VISIBLE);
					sellParams.weight = 100-buyPercent;
					itemHolder.sellBar.setLayoutParams(sellParams);
					itemHolder.sellBar.setVisibility(View.VISIBLE);
			        itemHolder.sellRateText.setText(100-buyPercent+"%");
			        itemHolder.sellRateText.setVisibility(View.VISIBLE);
				} else {
					itemHolder.buyBar.setVisibility(View.GONE);
					itemHolder.sellBar.setVisibility(View.GONE);
					itemHolder.buyRateText.setVisibility(View.GONE);
					itemHolder.sellRateText.setVisibility(View.GONE);
				}
				break;
			}
			AppUtils.reSizeView(itemHolder.buyRateText, 30, ViewGroup.LayoutParams.WRAP_CONTENT);
			AppUtils.reSizeView(itemHolder.sellRateText, 30, ViewGroup.LayoutParams.WRAP_CONTENT);
			// A data row hides the placeholder text and is not clickable, unlike the placeholder
			// row further down.
			itemHolder.noDataText.setVisibility(View.GONE);
			view.setClickable(false);
			// A row whose formatted amount contains a minus sign is set GONE, but
			// getCountForSection still counts it.
			if(fundFlow.contains("-")){
				view.setVisibility(View.GONE);
			}else{
				view.setVisibility(View.VISIBLE);
			}
		} else {
			// The placeholder branch clears the icon, texts and buy/sell views that a recycled
			// data row may have set. The message comes from setData and is null if none has been
			// given for this section.
			view.setVisibility(View.VISIBLE);
			itemHolder.regionIcon.setImageDrawable(null);
			itemHolder.nameText.setText("");
			itemHolder.fundFlowText.setText("");
			itemHolder.avgPriceText.setText("");
			itemHolder.buyBar.setVisibility(View.GONE);
			itemHolder.sellBar.setVisibility(View.GONE);
			itemHolder.buyRateText.setVisibility(View.GONE);
			itemHolder.sellRateText.setVisibility(View.GONE);
			itemHolder.noDataText.setVisibility(View.VISIBLE);
			itemHolder.noDataText.setText(sectionEmptyMessages[section]);
			view.setClickable(true);
		}
		return view;
	}
	/**
	 * Static, so it is shared across adapter instances. It carries the bar scale between
	 * getItemView calls.
	 */
	private static float baseWeight;

	@Override
	public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
		View view = convertView;
		if(view == null){
			// The holder is built only on first inflation. Reused views get their titles reset on
			// every call from the section index below.
			view = LayoutInflater.from(AppUtils.mainActivity).inflate(R.layout.com_talrotia_broker_list_sectionheader, parent, false);
			SectionHeaderHolder holder = new SectionHeaderHolder();
			holder.titleText = (TransTextView)view.findViewById(com.talrotia.centaline.android.R.id.top);
			holder.fundFlowText = (TransTextView)view.findViewById(R.id.fundflow);
			holder.avgPriceText = (TransTextView)view.findViewById(R.id.avgprice);
			view.setTag(holder);
		}
		SectionHeaderHolder holder = (SectionHeaderHolder) view.getTag();
		switch(section){
		case 0:
			holder.titleText.setText(AppUtils.getString(R.string.com_talrotia_broker_top5_trans));
			holder.fundFlowText.setText(AppUtils.getString(R.string.com_talrotia_broker_turnover_trans));
			holder.avgPriceText.setText(AppUtils.getString(R.string.com_talrotia_broker_avgpri_buysellrotio));
			break;
		case 1:
			holder.titleText.setText(AppUtils.getString(R.string.com_talrotia_broker_top5_buy_trans));
			holder.fundFlowText.setText(AppUtils.getString(R.string.com_talrotia_broker_buy_turnover_trans));
			holder.avgPriceText.setText(AppUtils.getString(R.string.com_talrotia_broker_avgpri));
			break;
		case 2:
			holder.titleText.setText(AppUtils.getString(R.string.com_talrotia_broker_top5_sale_trans));
			holder.fundFlowText.setText(AppUtils.getString(R.string.com_talrotia_broker_sale_turnover_trans));
			holder.avgPriceText.setText(AppUtils.getString(R.string.com_talrotia_broker_avgpri));
			break;
		}
		return view;
	}
	
	private class SectionHeaderHolder{
		private TransTextView titleText,avgPriceText,fundFlowText;
	}
	
	class ItemHolder{
		private TransTextView noDataText,nameText,avgPriceText,fundFlowText,buyRateText,sellRateText;
		private ImageView regionIcon;
		private LinearLayout rateBar,rateBarRest;
		private int rateBarWidth;
		private View buyBar,sellBar;
	}
	
	public void setData(ArrayList<Map<String, String>> rows, int section, String nodataMsg) {
		// The section's list is cleared and refilled, not replaced. The adapter keeps its own list
		// of the caller's map references, and notifyDataSetChanged makes the list redraw.
		sectionRows.get(section).clear();
		sectionRows.get(section).addAll(rows);
		sectionEmptyMessages[section] = nodataMsg;
		notifyDataSetChanged();
	}
	@Override
	public long getItemId(int section, int position) {
		// The id is the position alone, so rows at the same position in different sections share
		// an id.
		return position;
	}
	@Override
	public Object getItem(int section, int position) {
		return sectionRows.get(section).get(position);
	}
}
