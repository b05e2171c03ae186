/*
 * Backs a broker picker list. The constructor loads [code, label] pairs for the current app
 * language from MarketDataStore, sorts the labels with a LanguageCollator, and builds a parallel
 * sortedCodes array, so getView binds row i to labels[i] and sortedCodes[i]. One shared click
 * listener reads the code stored in the tapped row's ViewHolder and reports it to the
 * OnBrokerCodeChangedListener.
 */
package app.broker.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.talrotia.centaline.android.R;
import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.utils.SettingLibHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import app.marketdata.MarketDataStore;
import app.util.LanguageCollator;

public class BrokerCodeAdapter extends BaseAdapter{
    public BrokerCodeAdapter(OnBrokerCodeChangedListener listener) {
        ArrayList<String[]> codeList;
        // Traditional Chinese uses the code-ordered list, Simplified Chinese the SC names, and any
        // other language the English names; each entry is read as [code, label].
        if(SettingLibHelper.checkLan(SettingLibHelper.TC)){
            codeList = MarketDataStore.brokerSortedCodes;
        }else if(SettingLibHelper.checkLan(SettingLibHelper.SC)){
            codeList = MarketDataStore.brokerSortedScNames;
        }else{
            codeList = MarketDataStore.brokerSortedEngNames;
        }
        // A null or empty source gives zero-length arrays, so both loops below do nothing and no
        // rows are shown.
        if(codeList==null||codeList.size()==0){
            labels = new String[0];
            brokerCodes = new String[0];
        }else{
            labels = new String[codeList.size()];
            brokerCodes = new String[codeList.size()];
        }
        for(int i = 0;i<labels.length;i++){
            brokerCodes[i] = codeList.get(i)[0];
            labels[i] = codeList.get(i)[1];
            // codeToLabel is keyed by label and yields the code, while labelToCode is keyed by
            // code; a duplicate key keeps its later entry.
            codeToLabel.put(labels[i], brokerCodes[i]);
            labelToCode.put(brokerCodes[i],labels[i]);
        }
        LanguageCollator collator = new LanguageCollator(SettingLibHelper.globalLan);
        // Only labels are re-sorted; brokerCodes keeps source order. sortedCodes holds the code
        // of each sorted row, so rows sharing a label keep their own codes.
        String[] sourceLabels = labels.clone();
        labels = collator.doSort(labels);
        sortedCodes = new String[labels.length];
        boolean[] used = new boolean[sourceLabels.length];
        for(int i = 0;i<labels.length;i++){
            // Lookup by label is only a fallback, kept when no unused source label equals this
            // sorted label.
            sortedCodes[i] = codeToLabel.get(labels[i]);
            // Example: source labels [B, A, B] with codes [1, 2, 3], sorted to [A, B, B], give
            // sortedCodes [2, 1, 3]. The first B claims index 0, and the second B skips it and
            // takes 3.
            for(int j = 0;j<sourceLabels.length;j++){
                if(!used[j]&&Objects.equals(labels[i],sourceLabels[j])){
                    used[j] = true;
                    sortedCodes[i] = brokerCodes[j];
                    break;
                }
            }
        }
        this.listener = listener;

        clickListener = v -> {
            BrokerCodeAdapter.ViewHolder viewHolder = (BrokerCodeAdapter.ViewHolder) v.getTag();
            // The holder stores the row's broker code, which is passed on to the listener.
            listener.onBrokerCodeChanged(viewHolder.brokerCode);
        };
    }

    public interface OnBrokerCodeChangedListener{
        void onBrokerCodeChanged(String brokerCode);
    }

    final Map<String,String> labelToCode = new HashMap<>();
    final Map<String,String> codeToLabel = new HashMap<>();

    String[] labels;
    String[] sortedCodes;
    final String[] brokerCodes;
    private OnBrokerCodeChangedListener listener;
    final View.OnClickListener clickListener ;


    class ViewHolder{
        TransTextView textView;
        String brokerCode;
    }

    @Override
    public int getCount() {
        // The count is the number of distinct codes in labelToCode rather than labels.length.
        return labelToCode.size();
    }

    @Override
    public Object getItem(int position) {
        return labels[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View ret;
        // A new row gets its holder and the shared click listener once; a recycled row keeps both
        // and is only rebound below.
        if(convertView==null){
            ViewHolder tag = new ViewHolder();
            ret= LayoutInflater.from(AppUtils.mainActivity).inflate(R.layout.com_talrotia_broker_kb_select_list_item,parent,false);
            tag.textView = ret.findViewById(R.id.tv);
            ret.setOnClickListener(clickListener);
            ret.setTag(tag);
        }else{
            ret = convertView;
        }
        ViewHolder tag = (ViewHolder) ret.getTag();
        // The code is rewritten on every bind, because a recycled view still holds the code of the
        // row it showed before.
        tag.brokerCode = sortedCodes[position];
        tag.textView.setText(labels[position]);

        return ret;
    }
}
