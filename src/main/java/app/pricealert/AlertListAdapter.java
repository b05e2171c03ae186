/*
 * Adapts a list of AlertItem to rows that show code, cached name, alert type and alerted value.
 * Outside edit mode a row also shows the alert time and date, and in edit mode it shows a delete
 * button. The first constructor takes the time and date formats used by display rows. The second
 * takes the edit-mode flag and the EditCallback that a delete click passes to
 * AlertManager.deleteAlert. Both constructors start nameMap as AlertManager.codeNameCache and read
 * a text color from the theme. setList, setNameMap and deleteItem change the state and call
 * notifyDataSetChanged.
 */
package app.pricealert;

import android.content.res.TypedArray;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.talrotia.centaline.android.R;
import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.mq.quote.cnapp.QuoteHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.alert.AlertItem;

public class AlertListAdapter extends BaseAdapter{
	/**
	 * The constructors and setList copy into this list, but getmList hands out the list itself, so
	 * changes made through it skip notifyDataSetChanged.
	 */
	private List<AlertItem> items = new ArrayList<AlertItem>();
	SimpleDateFormat timeFormat;
	HashMap<String,String> typeNames;
	Map<String,String> nameMap;
	SimpleDateFormat dateFormat;
	private boolean editMode = false;
	private int textColor;

	public AlertListAdapter(List<AlertItem> list, HashMap<String, String> typeNames,SimpleDateFormat timeFormat,SimpleDateFormat dateFormat){
		this.items.addAll(list);
		this.typeNames = typeNames;
		this.timeFormat =timeFormat;
		this.dateFormat = dateFormat;
		// Starting from the shared cache lets names that were cached before construction appear
		// without a setNameMap call.
		nameMap = AlertManager.codeNameCache;

		TypedArray a = AppUtils.mainActivity.obtainStyledAttributes(new int[]{R.attr.com_talrotia_txt01});
        // Falls back to opaque white, 0xFFFFFFFF, when the theme lacks the attribute, and recycle
        // then releases the TypedArray.
        textColor = a.getColor(0, 0xFFFFFFFF);
        a.recycle();
	}

	public AlertListAdapter(List<AlertItem> list, HashMap<String,String> typeNames, boolean editMode, EditCallback callback){
		this.items.addAll(list);
		this.typeNames = typeNames;
		this.editMode = editMode;
		this.callback = callback;
		nameMap = AlertManager.codeNameCache;

		
		TypedArray a = AppUtils.mainActivity.obtainStyledAttributes(new int[]{R.attr.com_talrotia_txt01});
        textColor = a.getColor(0, 0xFFFFFFFF);
        a.recycle();
	}
	
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids shift after deleteItem.
		return position;
	}
	
	public List<AlertItem> getmList() {
		return items;
	}
	public void deleteItem(int position){//delete list
		// Out-of-range positions are ignored rather than throwing.
		if(position < 0||items==null||items.size()<=position)return;
		items.remove(position);
		notifyDataSetChanged();
	}
	/**
	 * Set only by the edit-mode constructor, and passed unchanged to deleteAlert.
	 */
	EditCallback callback;
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row is inflated only when there is no recycled view; otherwise the holder cached
		// in the view tag is reused.
		if(convertView == null){
			convertView = LayoutInflater.from(AppUtils.mainActivity).inflate(R.layout.com_talrotia_price_monitor_field_value, null);
			holder = new ViewHolder();
			holder.timeText =  (TransTextView) convertView.findViewById(R.id.hour);
			holder.dateText =  (TransTextView) convertView.findViewById(R.id.date);
			holder.codeText = (TransTextView) convertView.findViewById(R.id.code);
			holder.nameText = (TransTextView) convertView.findViewById(R.id.name);
			holder.typeText = (TransTextView) convertView.findViewById(R.id.type);
			holder.alertedText = (TransTextView) convertView.findViewById(R.id.alerted_val);
			holder.deleteButton = (ImageView) convertView.findViewById(R.id.delete);
			holder.timeLayout = (LinearLayout) convertView.findViewById(R.id.time_ly);
			holder.arrowImage = (ImageView) convertView.findViewById(R.id.imageView1);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		// Sizing is reapplied on every bind. With getResize 1.0 and density 2.0, pad = 1.0*5*2.0 =
		// 10 px.
		AppUtils.reSizeView(holder.deleteButton, 0, 30);
		int pad = (int) (AppUtils.getResize()*5.0F*AppUtils.density);
		holder.deleteButton.setPadding(pad,pad,pad,pad);

		AppUtils.reSizeView(holder.arrowImage, 0, 30);
		// A stale position returns the view as it is, already resized.
		if(items==null||items.size()<=position) return convertView;
		final AlertItem item = items.get(position);
		if(item==null)return convertView;
		if(editMode){
			holder.deleteButton.setVisibility(View.VISIBLE);			
			holder.arrowImage.setVisibility(View.INVISIBLE);
			holder.timeLayout.setVisibility(View.GONE);
			holder.deleteButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Position is the one captured at bind time, and this list is not changed
					// here.
					AlertManager.deleteAlert(item.getId(), position, callback);
				}
			});
		}else{
			holder.deleteButton.setVisibility(View.GONE);
			holder.arrowImage.setVisibility(View.VISIBLE);
			holder.timeLayout.setVisibility(View.VISIBLE);
			
			String alertedTime = item.getTime();
			// The time is held as a string of epoch milliseconds and formatted twice, once as the
			// time line and once as the date line.
			Date date = new Date(Long.parseLong(alertedTime));
			String timeStr = timeFormat.format(date);
			holder.timeText.setText(timeStr);
			String dateStr = dateFormat.format(date);
			holder.dateText.setText(dateStr);
		}
		
		int num=3;
		String code = item.getCode();
		if(code.startsWith("SH.")||code.startsWith("SZ."))
			num=2;
		String alertedValue = item.getValue();
		// Only for type "38" is a value reformatted, and only when it parses to 10000 or more;
		// "12345" becomes 12345 and is reformatted with unit 10000, while "9000" is shown as
		// given.
		if(item.getAlerttype().equals("38")){
			if(TextUtils.isEmpty(alertedValue)) alertedValue="";
			else if(StringUtil.formatKMBToDouble(alertedValue)>=10000)
				alertedValue = StringUtil.bigNumVolumeFormatEx4Double(StringUtil.formatKMBToDouble(alertedValue), num, true, 10000);
		}
		
		// The raw type code stays the lookup key and is shown as it is when typeNames has no entry
		// for it.
		String alerttype = item.getAlerttype();
		holder.codeText.setText(QuoteHelper.formatCodeByRealCode(code));
		// Cleared first so that a recycled row shows no stale name when nameMap is null.
		holder.nameText.setText("");
		if(typeNames!=null&&typeNames.containsKey(alerttype))
			alerttype = typeNames.get(alerttype);
		holder.typeText.setText(alerttype);
		holder.alertedText.setText(alertedValue);
		if(nameMap!=null)
			holder.nameText.setText(nameMap.get(code));
		
		
		
		return convertView;
	}
	
	class ViewHolder {
		TransTextView timeText;
		TransTextView dateText;
		TransTextView codeText;
		TransTextView nameText;
		TransTextView typeText;
		TransTextView alertedText;
		LinearLayout timeLayout;
		ImageView deleteButton;
		ImageView arrowImage;
	}

	
	public void setList(List<AlertItem> list) {
		this.items.clear();
		this.items.addAll(list);
		notifyDataSetChanged();
	}
	public void setNameMap(Map<String,String> map) {
		this.nameMap = map;
		notifyDataSetChanged();
	}

	
}
