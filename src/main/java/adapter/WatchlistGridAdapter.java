/*
 * Drives a sticky-header grid of watchlist quote tiles, one per code, grouped under headers by the
 * section number in each code's QuoteData; an optional footer view is added as a trailing extra
 * item. Quote data is looked up by code in the map given to the constructor, so updates to that
 * map appear on the next bind; the code list is copied and replaced through setList. getView
 * prepares each tile, calls bindItem for texts and colours, then sets the background and status
 * labels from the colour set bindItem left in colorSource. getHeaderId and getHeaderView map
 * positions to header kinds, using remarks and times indexed by section.
 */
package adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrotia.centaline.android.R;
import com.talrotia.library.android.util.AppUiHelper;
import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.components.stickygridheader.StickyGridHeadersSimpleAdapter;
import com.talrotia.library.external.utils.SettingLibHelper;
import com.talrotia.library.mq.quote.cnapp.QuoteHelper;
import com.talrotia.mq.setting.SettingHelper;

import app.marketdata.MarketDataStore;
import app.model.QuoteData;
import raldelia.HKQuoteHelper;
import watchlist.PortfolioManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WatchlistGridAdapter extends BaseAdapter implements StickyGridHeadersSimpleAdapter {
    private LayoutInflater inflater;
    /**
     * Checked against the sets in isAEventType, isHkType and isUsType to choose the name view,
     * code format, nominal fallback and labels.
     */
    private int listType;
    private Context context;
    private List<String> codes;
    private View footerView;
    private String[] remarks;
    private String[] times;
    /**
     * Theme colour for the change and change-percent texts, read once in the constructor.
     */
    private int textColor;
    /**
     * 0 is the fully transparent ARGB value, used to blank the texts of a tile without data.
     */
    private int neutralTextColor;
    /**
     * Result of the last getCurColorSource call. getView clears it, bindItem fills it, and getView
     * then reads index 3 for the tile background, so these steps must stay in that order.
     */
    private Object[] colorSource = null;
    private Map<String,Object> dataMap = new HashMap<String,Object>();
    /**
     * When true, every section header becomes an empty View; ids 2 and 3 are not affected.
     */
    private boolean remarkDisabled = false;
    private View.OnClickListener itemClickListener;

    public WatchlistGridAdapter(LayoutInflater inflater, int listType,
                                List<String> codeList, Map<String, Object> dataMap) {
        this.inflater = inflater;
        this.listType = listType;
        // The codes are copied, while dataMap is kept by reference.
        this.codes = new ArrayList<String>(codeList);
        this.dataMap = dataMap;
        this.context = AppUtils.mainActivity;
        neutralTextColor = 0;
        // Requires AppUtils.mainActivity to be an Activity; the colour falls back to opaque white
        // when the attribute is missing.
        TypedArray style = ((Activity) context).obtainStyledAttributes(new int[]{R.attr.com_talrotia_txt01});
        textColor = style.getColor(0, 0xffffffff);
        style.recycle();
        // One listener is shared by every tile and reads the GridItemHolder that getView set as
        // the tag; its code is the one last bound with data. It passes the codeList given to this
        // constructor and the tapped code to QuoteHelper, then starts common activity 1.
        itemClickListener = new View.OnClickListener() {
            public void onClick(View view) {
                GridItemBaseHolder holder = (GridItemBaseHolder) view.getTag();
                if (!TextUtils.isEmpty(holder.code)) {
                    QuoteHelper.InitQuoteData(codeList, holder.code);
                    AppUiHelper.startCommonAct(1);
                }
            }
        };

    }

    private void initItemViews(GridItemBaseHolder holder, View view) {
        holder.codeText = (TransTextView) view.findViewById(R.id.code);
        holder.nameText = (TransTextView) view.findViewById(R.id.name);
        holder.nameUsText = (TextView) view.findViewById(R.id.name_us);
        AppUtils.setTextSize(holder.nameText, 15);
        AppUtils.setTextSize(holder.nameUsText, 15);
        holder.nominalText = (TransTextView) view.findViewById(R.id.nominal);
        holder.tagView = view.findViewById(R.id.tag_view);
        holder.changeText = (TransTextView) view.findViewById(R.id.change);
        holder.changePerText = (TransTextView) view.findViewById(R.id.change_per);
        holder.monthHighLowLayout = (LinearLayout) view.findViewById(R.id.mth_high_low);
        holder.remindText = (TransTextView) view.findViewById(R.id.remind);
        holder.suspendText = (TransTextView) view.findViewById(R.id.suspend);
        holder.vcmText = (TransTextView) view.findViewById(R.id.vcm);
        holder.finStatusText = (TransTextView) view.findViewById(R.id.fin_status);
        holder.arrowImage = (ImageView) view.findViewById(R.id.arrow_img);

        // US lists show the nameUs view instead of name.
        holder.nameText.setVisibility(isUsType()? View.GONE:View.VISIBLE);
        holder.nameUsText.setVisibility(isUsType()?View.VISIBLE:View.GONE);
    }

    private void bindItem(GridItemBaseHolder holder, QuoteData data) {
        if (data != null) {
            holder.codeText.setText(isUsType()? MarketDataStore.getUSIBCode(data.getCode()):QuoteHelper.formatCodeByRealCode(data.getCode()));
            String name;
            // In English, a non-empty A-share event is separated from the name by a space;
            // otherwise the two are joined directly.
            if(SettingLibHelper.checkLan(SettingLibHelper.ENG) && !TextUtils.isEmpty(data.getAshareEvent())){
                name = data.getAshareEvent() + " " + data.getName();
            }else{
                name = data.getAshareEvent() + data.getName();
            }
            String nominal = data.getNominal();
            // HK lists fall back to the previous close when no nominal price is present.
            if(TextUtils.isEmpty(nominal) && isHkType()){
                nominal = data.getPrvClose();
            }
            if(isUsType()){
                holder.nameUsText.setText(name);
            }else{
                holder.nameText.setText(name);
            }
            holder.nominalText.setText(nominal);
            holder.changeText.setText(data.getChg());
            holder.changePerText.setText(data.getChgPercent());
            AppUtils.reSizeView(holder.arrowImage, 8, 7);
            // Indexes 0 to 2 give the nominal price colour, the arrow drawable and the arrow
            // visibility.
            colorSource = AppUiHelper.getCurColorSource(data.getChg());
            if (colorSource != null) {
                holder.nominalText.setTextColor((Integer) colorSource[0]);
                holder.arrowImage.setImageDrawable((Drawable) colorSource[1]);
                holder.arrowImage.setVisibility((Integer) colorSource[2]);
            }
            holder.changeText.setTextColor(textColor);
            holder.changePerText.setTextColor(textColor);
            // Runs after the colour-source arrow settings, so any change it makes to the arrow is
            // what remains.
            HKQuoteHelper.checkLimitUpAndDown(data.getLimitState(), holder.arrowImage);

            // Clearing the flag makes the flash animation start once per update, even if the tile
            // is bound again.
            if (data.isChange() && AppUtils.isStreaming(data.getCode())) {
                data.setChange(false);
                PortfolioManager.startAniFIFO(holder.tagView);
                holder.tagView.setVisibility(View.VISIBLE);
            }

        } else {
            holder.codeText.setText("");
            holder.nameText.setText("");
            holder.nameUsText.setText("");
            holder.nominalText.setText("");
            holder.changeText.setText("");
            holder.changePerText.setText("");
            holder.nominalText.setTextColor(neutralTextColor);
            holder.changeText.setTextColor(neutralTextColor);
            holder.changePerText.setTextColor(neutralTextColor);
            holder.arrowImage.setVisibility(View.GONE);
        }
    }

    @Override
    public int getCount() {
        // Each call also shows or hides the footer through PortfolioManager, depending on whether
        // any codes exist.
        int count = codes.size();
        if (footerView != null) {
            count += 1;
            PortfolioManager.setShowFooter(footerView,codes.size() > 0);
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public long getHeaderId(int position) {
        // Positions past the codes are the footer slot: id 3 when a footer is set, otherwise -1,
        // meaning no header.
        if (position >= codes.size()) {
            return footerView != null?3:-1;
        }

        // A code without data gets -1. Otherwise the section number is the header id, so
        // neighbouring codes in the same section share one header.
        if(dataMap.get(codes.get(position)) == null) return -1;
        return ((QuoteData)dataMap.get(codes.get(position))).getSection();

    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        // Id 2 uses the footer layout with remarks[2], so remarks must be set before a section 2
        // appears. Id 3 is the footer view itself. Any other id except -1 gets a remark and time
        // header, and -1 gets an empty View.
        long id = getHeaderId(position);
        if (id == 2) {
            // convertView is never reused; each call builds a new header.
            convertView = inflater.inflate(R.layout.com_talrotia_watchlist_list_footer,null);
            TextView footer = (TextView)convertView.findViewById(R.id.footer);
            footer.setText(remarks[2]);
            AppUtils.setTextSize(footer, 12);
        }else if (id == 3) {
            convertView = footerView;
        } else if (!remarkDisabled && id != -1) {
            HeaderHolder h = new HeaderHolder();
            convertView = inflater.inflate(R.layout.com_talrotia_watchlist_title_remark, null);
            h.remarkText = (TextView)convertView.findViewById(R.id.remark);
            h.timeText = (TextView)convertView.findViewById(com.talrotia.centaline.android.R.id.time);
            AppUtils.setTextSize(h.remarkText, AppUtils.resources.getInteger(R.integer.com_talrotia_remark_tv));
            AppUtils.setTextSize(h.timeText, AppUtils.resources.getInteger(R.integer.com_talrotia_remark_tv));
            int section = 0;
            String code = codes.get(position);
            if(code != null && dataMap.get(code) != null) {
                section = ((QuoteData) dataMap.get(code)).getSection();
            }
            // times and remarks must hold at least section + 1 entries.
            if (times != null) h.timeText.setText(times[section]);
            if (remarks != null) h.remarkText.setText(remarks[section]);

        }else{
            convertView = new View(AppUtils.context);
        }
        return convertView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        QuoteData data = null;
        colorSource = null;
        GridItemHolder holder;
        // Footer positions get an untagged empty View; the header slot shows the actual footer.
        if (position >= codes.size()) {
            convertView = new View(AppUtils.context);
            return convertView;
        }
        // A null tag marks one of those empty Views, which cannot be reused as a tile.
        if (convertView == null || convertView.getTag() == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.com_talrotia_watchlist_griditem,
                    parent, false);
            holder = new GridItemHolder();
            initItemViews(holder, convertView);
            holder.gridItemLayout = (LinearLayout) convertView
                    .findViewById(R.id.gridview_item_layout);
            holder.changeLayout = (LinearLayout) convertView.findViewById(R.id.chg_chgPer2_ly);
            holder.imageLayout = (LinearLayout) convertView.findViewById(R.id.img_layout);
            convertView.setTag(holder);
        } else {
            holder = (GridItemHolder)convertView.getTag();
        }
        // Labels are hidden first, so the checks below show only those that apply to this code.
        holder.monthHighLowLayout.setVisibility(View.INVISIBLE);
        holder.remindText.setVisibility(View.INVISIBLE);
        holder.suspendText.setVisibility(View.INVISIBLE);
        String code = codes.get(position);

        convertView.setOnClickListener(itemClickListener);

        if (code != null && dataMap.get(code) != null) {
            data = (QuoteData) dataMap.get(code);
            // A recycled tile that last showed another code drops its flash marker so it does not
            // carry over.
            if (!data.getCode().equals(holder.code)) {
                holder.tagView.setVisibility(View.GONE);
            }
            holder.code = code;
        }
        bindItem(holder, data);

        if(SettingHelper.blockType == 2){
            (holder.imageLayout).setWeightSum(3.0f);
        }else{
            (holder.imageLayout).setWeightSum(1.0f);
        }

        if (data != null) {
            if (colorSource != null && colorSource[3] != null) {
                AppUtils.setBackgroundDrawable(holder.gridItemLayout,AppUtils.getDrawable((Integer)colorSource[3]));
            }
            boolean heatMap = SettingHelper.blockType == 3;
            int res = AppUiHelper.checkMth52HighLow(data, holder.monthHighLowLayout, heatMap);
            AppUiHelper.checkSuspend(data.getSuspend(), holder.suspendText);
            // A-event lists use the A-share event text; other lists use the HK event built from
            // getEvent and getHk_ip_date.
            if(isAEventType()){
                AppUiHelper.checkReminder(false, data.getAshareEvent(),
                        holder.remindText, true);
            }else {
                AppUiHelper.checkReminder(true, QuoteHelper.getEventHK(data.getEvent(),
                        data.getHk_ip_date()), holder.remindText, true);
            }
            if(isUsType()){
                AppUiHelper.checkFinStatus(holder.finStatusText,data.getFin_status(),false);
            }
            PortfolioManager.checkLabel(res, holder.suspendText, holder.monthHighLowLayout,holder.remindText,holder.finStatusText);
            convertView.setVisibility(View.VISIBLE);
        } else { // without data
            holder.gridItemLayout.setBackgroundResource(R.drawable.com_talrotia_gridview_normal);
            // A code without data collapses its tile and restores the normal background, since a
            // recycled view may carry a coloured one.
            convertView.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Copies into the adapter's own list and leaves dataMap unchanged, so new codes stay as
     * collapsed tiles until their data is added.
     */
    public void setList(List<String> codes) {
        this.codes.clear();
        this.codes.addAll(codes);
        notifyDataSetChanged();
    }

    /**
     * Types outside all three sets get the plain name view, the HK event reminder and no nominal
     * fallback.
     */
    private boolean isAEventType() {
        return listType == 10003
                || listType == 10004
                || listType == 10006;
    }

    private boolean isHkType() {
        return listType == 10001
                || listType == 10002
                || listType == 10005;
    }

    private boolean isUsType(){
        return listType == 10007
                || listType == 10008
                || listType == 10009;
    }

    /**
     * Fields are filled by initItemViews; code keeps the code last bound with data and is read by
     * the click listener.
     */
    class GridItemBaseHolder {
        TransTextView codeText;
        TransTextView nameText;
        TextView nameUsText;
        TransTextView nominalText;
        View tagView;
        TransTextView changeText;
        TransTextView changePerText;
        LinearLayout monthHighLowLayout;
        TransTextView remindText;
        public TransTextView suspendText;
        TransTextView vcmText;
        TransTextView finStatusText;
        ImageView arrowImage;
        String code;
    }

    /**
     * Adds the tile container, change row and image row, which only getView looks up.
     */
    class GridItemHolder extends GridItemBaseHolder {
        LinearLayout gridItemLayout;
        LinearLayout changeLayout;
        public LinearLayout imageLayout;
    }

    /**
     * A non-null footer adds one trailing position whose header id is 3.
     */
    public void setFooter(View footerView) {
        this.footerView = footerView;
    }

    private class HeaderHolder{
        TextView remarkText;
        TextView timeText;
    }

    /**
     * Indexed by section number; index 2 is also the text of the footer-layout header.
     */
    public void setRemarks(String[] remarks){
        this.remarks = remarks;
    }

    /**
     * Indexed by section number, like remarks.
     */
    public void setTimes(String[] times){this.times = times; }
}
