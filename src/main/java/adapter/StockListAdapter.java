/*
 * Binds StockStruct entries to rows showing a market label image, a formatted code and a name.
 * setStockList copies the given vector and refreshes. getView builds each row view once, with
 * fixed text sizes and view sizes and padding scaled by the app's resize factor and density, and
 * caches the child views in a ViewHolder on the row tag. Binding then picks the label from
 * AppUtils.checkCodevalid.
 */
package adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrotia.centaline.android.R;
import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.TransTextView;

import app.market.data.StockStruct;

import java.util.List;
import java.util.Vector;

public class StockListAdapter extends BaseAdapter {

    /**
     * getStockList returns this vector itself, so edits made through it change the data without
     * triggering a refresh.
     */
    private Vector<StockStruct> stockList = new Vector<>();

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        if (convertView == null) {
            holder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(AppUtils.context);

            convertView = inflater.inflate(R.layout.com_talrotia_watchlist_keyboard_listview_item, parent, false);
            holder.rowView = convertView;
            holder.codeTag = (ImageView) convertView.findViewById(R.id.code_tag);
            holder.codeText = (TextView) convertView.findViewById(R.id.keypad_code);
            holder.nameText = (TextView) convertView.findViewById(R.id.keypad_name);

            AppUtils.setTextSize(holder.codeText,12f);
            AppUtils.setTextSize(holder.nameText,14f);

            // Caps the name width at 250 scaled by resize and density. Example: resize 1.0 and
            // density 2.0 give 500 px.
            holder.nameText.setMaxWidth((int) (250 * AppUtils.getResize() * AppUtils.density));
            
            holder.addIcon = (ImageView) convertView.findViewById(R.id.add_icon);
            holder.addedText = (TransTextView) convertView.findViewById(R.id.added_tv);

            AppUtils.reSizeView(holder.addIcon, 0, 35);
            AppUtils.reSizeView(holder.codeTag, 20, 0);

            // The product is truncated to int before multiplying by 5. Example: resize 1.0 and
            // density 1.5 give (int)1.5 = 1, so padding is 5 px, not 7.
            int padding = 5 * (int) (AppUtils.getResize() * AppUtils.density);
            convertView.setPadding(padding, padding, padding, padding);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();

        }

        // Positions past the list return the row unbound.
        if (stockList.size() <= position ) return convertView;

        StockStruct stockStruct = stockList.get(position);

        if (stockStruct != null) {
        	
        	// A result of 1 shows the sh label, 2 shows the sz label, and any other value hides
        	// it; GONE also clears a label left on a recycled row.
        	switch (AppUtils.checkCodevalid(stockStruct.getCode())){
        	case 1:
        		holder.codeTag.setVisibility(View.VISIBLE);
        		holder.codeTag.setImageResource(R.drawable.com_talrotia_label_sh);
        		break;
        	case 2:
        		holder.codeTag.setVisibility(View.VISIBLE);
        		holder.codeTag.setImageResource(R.drawable.com_talrotia_label_sz);
        		break;
        	default:
        		holder.codeTag.setVisibility(View.GONE);
        		break;
        	}
        	
            holder.codeText.setText(StringUtil.formatCodeByRealCode(stockStruct.getCode()));
            holder.nameText.setText(stockStruct.getName());
        }

        return convertView;
    }

    public void setStockList(Vector<StockStruct> stockList){
        this.stockList = new Vector<>();
        // Copies the entries, so later changes to the caller's vector are not shown.
        this.stockList.addAll(stockList);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return stockList.size();
    }

    @Override
    public Object getItem(int i) {
        // Vector.get throws ArrayIndexOutOfBoundsException for positions past the list, unlike the
        // guarded getView.
        return stockList.get(i);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public List<StockStruct> getStockList() {
        return stockList;
    }

    private class ViewHolder {
        View rowView;
        TextView codeText;
        ImageView codeTag;
        TextView nameText;
        ImageView addIcon;
        TransTextView addedText;
    }

}
