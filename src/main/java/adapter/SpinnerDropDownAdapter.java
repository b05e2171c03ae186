/*
 * Draws spinner drop-down rows at a fixed scaled height. The row matching the spinner's current
 * selection gets a visible check image and bold text. The spinner passed in is only read for its
 * selected position each time a row is drawn.
 */
package adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;

import com.talrotia.centaline.android.R;
import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.components.TransTextView;

import java.util.List;

public class SpinnerDropDownAdapter extends ArrayAdapter<String> {
	private List<String> items;
	private Context context;
	private Spinner spinner;
	
	public SpinnerDropDownAdapter(Context context, int textViewResourceId, List<String> items, Spinner spinner) {
		super(context, textViewResourceId, items);
		this.context = context;
		this.items = items;
		this.spinner = spinner;
	}
	
	@Override
	public View getDropDownView(final int position, View convertView, ViewGroup parent) {
		if(convertView == null)
			convertView = LayoutInflater.from(context).
							inflate(R.layout.com_talrotia_spinner_dropdown_item, parent,false);
		ViewGroup.LayoutParams param = convertView.getLayoutParams();
		// Row height is sideMargin scaled by density and the app resize factor, set on every bind
		// so recycled rows match.
		param.height = (int) (AppUtils.sideMargin * AppUtils.density * AppUtils.getResize());
		convertView.setLayoutParams(param);
		TransTextView text = (TransTextView) convertView.findViewById(R.id.text);
		ImageView chosen = (ImageView) convertView.findViewById(R.id.chosen);
		text.setText(items.get(position));
		if(spinner.getSelectedItemPosition() == position){
			chosen.setVisibility(View.VISIBLE);
			text.setTextColor(Color.rgb(29, 29, 27));//#1d1d1b
			text.setFakeBoldText(true);
		}else{
			// INVISIBLE keeps the check's space so unselected texts stay aligned; bold is reset
			// because views are recycled.
			chosen.setVisibility(View.INVISIBLE);
			text.setTextColor(Color.rgb(29, 29, 27));
			text.setFakeBoldText(false);
		}
		
		return convertView;
	}

	
	
}
