/*
 * Shows a fixed three-tile strip of index quotes. Each position's code comes from the adapter's
 * copied code list and is looked up in the shared quote map; the tile is filled with name,
 * nominal, change and percent change and tinted by the sign of the change. Tapping a tile passes
 * the whole code list and the chosen code to the bar-layout helper, then opens page 7. setList
 * replaces the codes in place and triggers a rebind.
 */
package adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talrotia.centaline.android.R;
import app.market2.BarLayoutHelper;
import quote.IndexQuote;
import com.talrotia.library.android.util.AppUiHelper;
import com.talrotia.library.android.util.ConfigurationUtils;
import com.talrotia.library.external.utils.AuxiliaryUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HkIndexAdapter extends StringListAdapter {

    /**
     * Kept by reference from the caller, so quotes the caller puts into this map later appear on
     * the next rebind.
     */
    private HashMap<String, IndexQuote> indexDataMap;
    private boolean showMarketPrefix;
    Object[] object = null;
    /**
     * Tint colors are resolved once when the adapter is built; getView only chooses among them.
     */
    int redColor = AuxiliaryUtil.getColor(R.color.hk_index_red_bg);
    int greenColor = AuxiliaryUtil.getColor(R.color.hk_index_green_bg);
    int unchangedColor = AuxiliaryUtil.getColor(R.color.hk_index_unchange_bg);


    public HkIndexAdapter(boolean showMarketPrefix, HashMap<String, IndexQuote> indexDataMap, List<String> wlList) {
        super();
        this.showMarketPrefix = showMarketPrefix;
        this.indexDataMap = indexDataMap;
        // The code list is copied, so later changes to the caller's list do not reach the adapter;
        // only setList updates it.
        this.items = new ArrayList<String>(wlList);
    }

    @Override
    public int getCount() {
        // Always three rows. A position with no code, or with no quote in the map, does not fill
        // the tile's text or background.
        return 3;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        IndexViewHolder holder = null;
        if (view == null) {
            view = LayoutInflater.from(AuxiliaryUtil.getCurActivity()).inflate(R.layout.com_talrotia_market_hk_index_item, parent, false);
            holder = new IndexViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (IndexViewHolder) convertView.getTag();
        }
        IndexQuote vo = null;
        if(null!= items && items.size() > position){
            vo = indexDataMap.get(items.get(position));
        }

        if (null != vo) {
            String name = vo.getName();
            // The '#' prefix is added unless the HK quote-type check holds, e.g. name X is shown
            // as #X.
            if(!ConfigurationUtils.isHkQuoteTypeSs()){
                name = "#" + name;
            }
            holder.nameView.setText(name);
            holder.nominalView.setText(vo.getNominal());
            holder.changeView.setText(vo.getChange());
            holder.changePerView.setText(vo.getPerChg());

            // The background follows the change text: getUpDownColor picks the red, green or
            // unchanged color.
            view.setBackgroundColor(AppUiHelper.getUpDownColor(vo.getChange(), redColor, greenColor, unchangedColor));
        }
        // The listener is set again on every bind so it uses the current position. A tile with a code
        // opens page 7 with the whole code list.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null == items || items.size() <= position) {
                    return;
                }
                String code = items.get(position);
                BarLayoutHelper.initIndexData(items, code);
                AppUiHelper.startCommonAct(7);
            }
        });
        return view;
    }

    @Override
    public void setList(List<String> wlLists) {
        // The list is cleared and refilled in place, so a null argument leaves the strip with no
        // codes.
        items.clear();
        if (null != wlLists)
            items.addAll(wlLists);
        notifyDataSetChanged();
    }
}
