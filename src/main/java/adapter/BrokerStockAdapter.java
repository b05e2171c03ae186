/*
 * Feeds a list with broker rows, each a string array whose element 0 is shown as the code and
 * element 1 as the name. setData replaces the rows and refreshes the list. getView recycles row
 * views through a holder kept in the view tag, and the codeVisible flag decides whether the code
 * text is filled or blanked.
 */
package adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.talrotia.centaline.android.R;
import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.components.TransTextView;

import java.util.ArrayList;
import java.util.List;

public class BrokerStockAdapter extends BaseAdapter {

    /**
     * Each array needs at least two elements, since getView reads indexes 0 and 1.
     */
    public List<String[]> rows = new ArrayList<String[]>();
    private boolean codeVisible;

    @Override
    public View getView(int index, View convertView, final ViewGroup parent) {
        BrokerRowHolder holder;
        View v;

        if (convertView == null) {
            holder = new BrokerRowHolder();
            v = LayoutInflater.from(AppUtils.mainActivity).inflate(R.layout.com_talrotia_broker_stock_listitem, null);
            holder.name = (TransTextView) v.findViewById(R.id.broker_list_name);
            holder.code = (TransTextView) v.findViewById(R.id.broker_list_code);
            // The add icon is hidden once, at inflation; recycled views keep it hidden.
            v.findViewById(R.id.ll_add_icon).setVisibility(View.GONE);
            v.setTag(holder);
        } else {
            holder = (BrokerRowHolder) convertView.getTag();
            v = convertView;
        }

        // With codes hidden, the code view's text is cleared.
        if (codeVisible) {
            holder.code.setText(rows.get(index)[0]);
        } else {
            holder.code.setText("");
        }
        
        holder.name.setText(rows.get(index)[1]);

        return v;
    }

    public void setData(List<String[]> rows) {
        // Copies the outer list, so later changes to the caller's list don't alter the rows; the
        // arrays inside are shared.
        this.rows = new ArrayList<String[]>(rows);
        this.notifyDataSetChanged();
    }

    @Override
    public String[] getItem(int i) {
        return rows.get(i);
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public long getItemId(int i) {
        return i;
    }
    
    /**
     * Only stores the flag; rows show the change when getView next binds them.
     */
    public void setCodeVisibility(boolean b){
    	codeVisible = b;
    }

    class BrokerRowHolder {
    	TransTextView name, code;
    }

}
