/*
 * Feeds a fixed five-row list in which each row shows a change figure and AMS and non-AMS
 * turnovers, each turnover with a bar scaled against the total turnover. setFiveTopTurnoverData
 * stores the rows, pads them to five and computes the pixels-per-unit ratio. getView then reads
 * that ratio and the rows to set the texts and bar widths. Until data has been set, the ratio
 * stays 0 and the rows are left blank.
 */
package adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.talrotia.centaline.android.R;
import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.TransTextView;

import java.util.ArrayList;
import java.util.List;

public class FiveTopTurnoverAdapter extends BaseAdapter{
	private final int barLength = 200;
	/**
	 * Count of real rows from the last setFiveTopTurnoverData call, before padding.
	 */
	int listSize;
	private boolean showNonAms = true;
	private double ratio;//using to put the bar when displaying.
	
	List<String[]> rows = new ArrayList<String[]>();
	/**
	 * Zero-length padding row; getView blanks any row with fewer than four entries.
	 */
	String[] emptyRow = new String[]{};
	/**
	 * Sequence:<br>
	 * String time;String prevChgPct;String amsTurnover;String nonAmsTurnover;
	 **/
	
	@Override
	public int getCount() {
		// setFiveTopTurnoverData pads rows to at least five, so positions 0 to 4 always exist;
		// rows beyond the fifth are never shown.
		return 5;
	}

	@Override
	public Object getItem(int position) {
		return rows.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TurnoverViewHolder h;
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(AppUtils.mainActivity);
            convertView = inflater.inflate(R.layout.com_talrotia_quote_transactions_listitem, parent, false);
            
            AbsListView.LayoutParams lp = (AbsListView.LayoutParams)convertView.getLayoutParams();
            lp.height = (int)(AppUtils.density * 28 * AppUtils.getResize());
            convertView.setLayoutParams(lp);
            convertView.requestLayout();
            
    		h = new TurnoverViewHolder();
    		h.remarkChangeText = (TransTextView) convertView.findViewById(R.id.remark_change);
    		h.amsColorBar = (TransTextView) convertView.findViewById(R.id.ams_color);
    		h.amsText = (TransTextView) convertView.findViewById(R.id.AMS);
    		if(showNonAms){
	    		h.nonAmsColorBar = (TransTextView) convertView.findViewById(R.id.nonams_color);
	    		h.nonAmsText = (TransTextView) convertView.findViewById(R.id.Non_AMS);
    		}
            convertView.setTag(h);
        } else {
        	h = (TurnoverViewHolder) convertView.getTag();
        }
		// Skipping while ratio is 0 also avoids reading rows before any data is set, when the list
		// is still empty.
		if(ratio!=0){
			String[] row = rows.get(position);
			if(row.length<4){
				h.remarkChangeText.setText("");
				h.amsText.setText("");
				h.amsColorBar.setWidth(0, 0);
				if(showNonAms){
					h.nonAmsText.setText("");
					h.nonAmsColorBar.setWidth(0, 0);
				}
			}else{
				h.remarkChangeText.setText(StringUtil.formatRoundNumber(row[1], showNonAms?3:2));
				h.amsText.setText(row[2]==null?"":StringUtil.bigNumFormatByComma(Long.parseLong(row[2])));
				// Turnover times ratio gives the bar length in pixels: with ratio 0.00053325, a
				// turnover of 500000 gives about 266.6, which barWidth truncates to 266.
				double amslen = ratio*StringUtil.parseDouble(row[2], 0);
				h.amsColorBar.setWidth(barWidth(amslen), -1);
				AppUtils.reSizeView(h.amsColorBar, 0, 17);
				if(showNonAms){
					h.nonAmsText.setText(row[3]==null?"":StringUtil.bigNumFormatByComma(Long.parseLong(row[3])));
					double nonAmslen = ratio*StringUtil.parseDouble(row[3], 0);
					h.nonAmsColorBar.setWidth(barWidth(nonAmslen), -1);
					AppUtils.reSizeView(h.nonAmsColorBar, 0, 17);
				}				
			}
		}
		return convertView;
	}
	/**
	 * On a 1080 px side, a length of 0.5 gives 1080 / 0.5 = 2160 > 200, so the width becomes 1080
	 * / 200 = 5 in integer division; zero or negative lengths pass through and are truncated
	 * toward zero.
	 */
	private int barWidth(double widthRatio) {
		return (int) (widthRatio>0 && maxBarWidth()/widthRatio > barLength ? maxBarWidth()/barLength : widthRatio);//positive widths below 1/200 of the short screen side are raised to that minimum.
	}

	public void setFiveTopTurnoverData(List<String[]> list, double totalTurnover) {
		// A turnover equal to the total spans 0.49375 of the smaller screen side: a 1080 px side
		// and a total of 1000000 give 533.25 / 1000000 = 0.00053325.
		ratio = maxBarWidth() * 0.49375 / totalTurnover;
		rows.clear();
		rows.addAll(list);
		listSize = rows.size();
		if(listSize<5){
			for(int i = 0;i<5-listSize;i++){
				rows.add(emptyRow);
			}
		}
		this.notifyDataSetChanged();
	}
	private int maxBarWidth() {
		return AppUtils.screenShortSide<AppUtils.screenLongSide?AppUtils.screenShortSide:AppUtils.screenLongSide;
	}

	class TurnoverViewHolder{
		TransTextView remarkChangeText;
		TransTextView amsColorBar;
		TransTextView amsText;
		TransTextView nonAmsColorBar;
		TransTextView nonAmsText;
	}
}
