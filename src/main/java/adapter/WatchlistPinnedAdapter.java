/*
 * Feeds a pinned-header list whose sections are lists of quote keys, each section headed by a
 * remark line. setList and setRemarks supply the sections and header texts; getItemView then binds
 * a row much like the flat watchlist adapter, reading the quote from the shared quote map and the
 * chart from the chart map. Row ids reserve one slot for each earlier section header, so they run
 * through the whole list. Each row keeps its section index on its holder, so a tap passes only
 * that section's keys when opening the quote page.
 */
package adapter;

import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talrotia.centaline.android.R;
import com.talrotia.library.android.util.AppUiHelper;
import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.components.pinnedheader.PinnedHeaderAdapter;
import com.talrotia.library.mq.quote.cnapp.QuoteHelper;
import app.model.QuoteData;
import app.market2.BarLayoutHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The list adapter for Group and Item
 */
public class WatchlistPinnedAdapter extends PinnedHeaderAdapter {
    /**
     * Outer index is the section number; each inner list holds the quote keys of that section's
     * rows in display order.
     */
    private List<List<String>> sections = new ArrayList<List<String>>();
    /**
     * Header text per section, indexed by section number; while null, headers show no text.
     */
    private String[] remarks;
    /**
     * Values are cast to QuoteData on bind; a missing or null entry blanks the row.
     */
    private Map<String,Object> quoteMap = new HashMap<String,Object>();
    /**
     * Kept by reference from the constructor and must not be null, because getItemView calls
     * containsKey on it directly.
     */
    private Map<String,Drawable> chartImages = new HashMap<String,Drawable>();
    private LayoutInflater inflater;
    private int defaultColorRes = R.color.com_talrotia_black;
    /**
     * Fixed labels for the four expand cells: turnover, volume, P/E ratio and yield, matching the
     * fields getItemView always fills.
     */
    private String[] expandNames;
    int defaultColor;
    /**
     * Last result of getCurrentColorArrowInt: index 0 text color, 1 arrow drawable, 2 arrow
     * visibility.
     */
    Object[] arrowInfo = null;

    /**
     * constructor
     */
    public WatchlistPinnedAdapter(Map<String,Object> quoteMap, Map<String,Drawable> chartImages, LayoutInflater inflater) {
        // The maps are shared with the caller, so quotes and charts added later show up on the
        // next bind.
        this.quoteMap = quoteMap;
        this.chartImages = chartImages;
        this.inflater = inflater;
        defaultColor = AppUtils.getColor(defaultColorRes);
        expandNames = new String[] {
                AppUtils.resources.getString(R.string.com_talrotia_fid_turnover_short),
                AppUtils.resources.getString(R.string.com_talrotia_fid_volume_short),
                AppUtils.resources.getString(R.string.com_talrotia_fid_peratio_short),
                AppUtils.resources.getString(R.string.com_talrotia_fid_yield_short)};//这里先默认
    }

    /**
     * Item view holder
     */
    class ItemViewHolder {
        TransTextView codeView;
        TransTextView nameView;
        TransTextView nominalView;
        TransTextView[] changeViews;
        LinearLayout mthHighLowLayout;
        TransTextView remindView, highLowView ,suspendView , vcmView;
        ImageView arrowImage;
        View expandView, normalLayout;
        String code;
        ImageView chartImage;
        /**
         * Section of the bound row, set on every bind so the row click passes that section's keys.
         */
        int sectionIndex;
        ProgressBar progressBar;
        TransTextView[] expandNameViews, expandValueViews;
    }

    /**
     * Section holder
     */
    class SectionHeaderHolder {
        TextView remarkView;
    }

    /**
     * set the list
     */
    public void setList(List<List<String>> list) {
        // The outer list is copied into the adapter's own list, while the inner key lists stay
        // shared with the caller.
        sections.clear();
        sections.addAll(list);
    }

    /**
     * set the remarks
     */
    public void setRemarks(String[] remarks) {
        this.remarks = remarks;
    }

    /**
     * get the number of child for section
     */
    @Override
    public int getCountForSection(int inSection) {
        // A section index past the end yields -1 rather than a row count.
        if(inSection >= sections.size())
            return -1;
        return sections.get(inSection).size();
    }

    @Override
    public Object getItem(int inSection, int inPosition) {
        return null;
    }

    /**
     * get the id : sum of all child item count while array
     * (input section equals index and also the next value:
     * size  =size+ 1+this.sections.get(size).size())
     *
     */
    @Override
    public long getItemId(int inSection, int inPosition) {
        // Counts one header slot plus all rows for each earlier section, then adds the position.
        // Example: with sections of sizes 3 and 2, row 1 of section 1 gets 1 + 3 + 1 = 5, while
        // rows of section 0 get 0 to 2; indexes past the section list add nothing.
        long id = 0;
        for (int i = 0; i < inSection; i++) {
            if(i < sections.size()) {
                id++;
                id += sections.get(i).size();
            }
        }
        id += inPosition;
        return id;
    }

    /**
     * get the item view
     *
     */
    @Override
    public View getItemView(int section, int position, View convertView, ViewGroup parent) {
        ItemViewHolder vh;
        // View mode is read once per bind; mode 1 shows the expand area with chart and extra
        // values.
        int normIndex = BarLayoutHelper.viewMode;
        // A new row is inflated and its child views looked up once; a recycled row returns its
        // holder through the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(AppUtils.mainActivity).inflate(R.layout.com_talrotia_watchlist_listitem, parent, false);
            vh = new ItemViewHolder();
            vh.expandView = convertView.findViewById(R.id.expand_view);
            vh.codeView = (TransTextView) convertView.findViewById(R.id.code);
            vh.nameView = (TransTextView) convertView.findViewById(R.id.name);
            vh.nominalView = (TransTextView) convertView.findViewById(R.id.nominal);
            vh.changeViews = new TransTextView[]{
                    (TransTextView) convertView.findViewById(R.id.change),
                    (TransTextView) convertView.findViewById(R.id.change_per)};
            vh.mthHighLowLayout = (LinearLayout) convertView.findViewById(R.id.mth_high_low);
            vh.remindView = (TransTextView) convertView.findViewById(R.id.remind);
            vh.highLowView = (TransTextView) convertView.findViewById(R.id.high_low);
            vh.suspendView = (TransTextView) convertView.findViewById(R.id.suspend);
            vh.vcmView = (TransTextView) convertView.findViewById(R.id.vcm);
            vh.normalLayout = convertView.findViewById(R.id.nomal_ly);
            vh.chartImage = (ImageView) convertView.findViewById(R.id.chart);
            vh.progressBar = (ProgressBar) convertView.findViewById(R.id.progressBar1);;
            // Reads the theme's hi/lo color for the day-range text, with the literal default when
            // absent, and recycles the TypedArray afterwards.
            TypedArray a = AppUtils.mainActivity.obtainStyledAttributes(new int[]{R.attr.com_talrotia_list_hilo, R.attr.com_talrotia_list_hilo});
            int lowHighColor = a.getColor(0, 0xff00);
            a.recycle();
            vh.highLowView.setTextColor(lowHighColor);
            vh.arrowImage = (ImageView) convertView.findViewById(R.id.arrow_img);
            vh.expandNameViews = new TransTextView[] {
                    (TransTextView) convertView.findViewById(R.id.expand_name1),
                    (TransTextView) convertView.findViewById(R.id.expand_name2),
                    (TransTextView) convertView.findViewById(R.id.expand_name3),
                    (TransTextView) convertView.findViewById(R.id.expand_name4)};
            vh.expandValueViews = new TransTextView[] {
                    (TransTextView) convertView.findViewById(R.id.expand_value1),
                    (TransTextView) convertView.findViewById(R.id.expand_value2),
                    (TransTextView) convertView.findViewById(R.id.expand_value3),
                    (TransTextView) convertView.findViewById(R.id.expand_value4)};
            // Listeners are attached once per view and read the tags refreshed on each bind, so a
            // recycled row acts on its new key.
            vh.chartImage.setOnClickListener(chartClickListener);
            convertView.setOnClickListener(itemClickListener);
            convertView.setTag(vh);
        } else {
            vh = (ItemViewHolder) convertView.getTag();
        }

        // Labels are copied into every row on each bind, in the same order as expandNameViews.
        int size = expandNames.length;
        for(int i = 0;i < size; i++) {
            vh.expandNameViews[i].setText(expandNames[i]);
        }

        // Visibility is always set from the view mode here, with no check on the chart map.
        vh.expandView.setVisibility(normIndex == 1 ? View.VISIBLE : View.GONE);

        // The holder records the section so the click listener picks the right key list.
        String key = sections.get(section).get(position);
        vh.sectionIndex = section;
        // A visible expand area shows the cached chart, or else a progress bar; clearing the
        // drawable keeps a recycled row from showing another key's chart.
        if (vh.expandView.getVisibility() == View.VISIBLE) {
            if(chartImages.containsKey(key)) {
                vh.chartImage.setVisibility(View.VISIBLE);
                vh.progressBar.setVisibility(View.GONE);
                vh.chartImage.setImageDrawable(chartImages.get(key));
            } else {
                vh.progressBar.setVisibility(View.VISIBLE);
                vh.chartImage.setVisibility(View.GONE);
                vh.chartImage.setImageDrawable(null);
            }
        }

        vh.code = key;
        vh.chartImage.setTag(key);
        QuoteData quote = null;
        if(quoteMap.get(key) != null) {
            quote = (QuoteData)quoteMap.get(key);
        }
        // With a quote, every label and value is filled; otherwise the else branch blanks them so
        // a recycled row drops the previous key's data.
        if(quote != null){
            AppUiHelper.checkVCM(vh.vcmView, quote.getVcmIndicator(), false);
            AppUiHelper.checkMth52HighLow(quote, vh.mthHighLowLayout, false);
            AppUiHelper.checkSuspend(quote.getSuspend(), vh.suspendView);
            AppUiHelper.checkReminder(true, QuoteHelper.getEventHK(quote.getEvent(), quote.getHk_ip_date()), vh.remindView, true);

            AppUiHelper.checkLabels(vh.suspendView,vh.mthHighLowLayout, vh.remindView,vh.vcmView);
            vh.codeView.setText(QuoteHelper.formatCodeByRealCode(quote.getCode()));
            vh.nameView.setText(quote.getName());
            vh.nominalView.setText(QuoteHelper.getNominalText(quote.getNominal(),quote.getPrvClose()));
            AppUtils.reSizeView(vh.arrowImage, AppUtils.paddingSmall, AppUtils.paddingMedium);

            vh.highLowView.setText(AppUtils.getLow_High(quote.getLow(),quote.getHigh()));
            vh.changeViews[0].setText(quote.getChg());
            vh.changeViews[1].setText(quote.getChgPercent());
            vh.expandValueViews[0].setText(quote.getTurnover());
            vh.expandValueViews[1].setText(quote.getVolume());

            // The last two cells always hold P/E ratio and yield, the pair named by expandNames.
            vh.expandValueViews[2].setText(quote.getPeRatio());
            vh.expandValueViews[3].setText(quote.getYield());

            // Color and arrow are derived from the change value; a null result leaves the row's
            // previous colors and arrow.
            arrowInfo = AppUiHelper.getCurrentColorArrowInt(AppUtils.context, quote.getChg());
            if(arrowInfo!=null){
                vh.nominalView.setTextColor((Integer)arrowInfo[0]);
                vh.changeViews[0].setTextColor((Integer)arrowInfo[0]);
                vh.changeViews[1].setTextColor((Integer)arrowInfo[0]);
                vh.arrowImage.setImageDrawable((Drawable)arrowInfo[1]);
                vh.arrowImage.setVisibility((Integer)arrowInfo[2]); // 0 = Visible 8=gone
            }
        } else {
            vh.codeView.setText("");
            vh.nameView.setText("");
            vh.nominalView.setText("");
            vh.highLowView.setText("");
            vh.remindView.setText("");
            vh.suspendView.setText("");
            // The VCM label is cleared as well as hidden, so its old text cannot reappear once it
            // is made visible again.
            vh.vcmView.setText("");
            vh.vcmView.setVisibility(View.GONE);
            vh.mthHighLowLayout.removeAllViews();
            vh.nominalView.setTextColor(defaultColor);

            vh.arrowImage.setVisibility(View.GONE);
            for(TransTextView tv : vh.changeViews){
                tv.setTextColor(defaultColor);
                tv.setText("");
            }
            for(TransTextView tv : vh.expandValueViews){
                tv.setText("");
            }
        }

        return convertView;
    }

    /**
     * get the number of section
     *
     */
    @Override
    public int getSectionCount() {
        // Returns 0 if sections is null, otherwise one section per inner list.
        return sections == null ? 0 : sections.size();
    }

    /**
     * get the section view
     *
     */
    @Override
    public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
        // A fresh header is inflated on every call, so the passed convertView is never reused.
        SectionHeaderHolder vh = new SectionHeaderHolder();
        convertView = inflater.inflate(R.layout.com_talrotia_watchlist_title_remark,parent, false);
        vh.remarkView = (TextView)convertView.findViewById(R.id.remark);
        // Sets the remark text size to 14 and makes the header fill the width while wrapping its
        // height.
        AppUtils.setTextSize(vh.remarkView, 14.0f);
        AppUtils.reSizeView(convertView, ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        // When remarks are set, they need an entry for every section index that is drawn.
        if(remarks != null) {
            vh.remarkView.setText(remarks[section]);
        }
        return convertView;
    }

    private OnClickListener itemClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag is the ItemViewHolder from getItemView; an empty code does nothing.
            ItemViewHolder vh = (ItemViewHolder) v.getTag();
            if(!TextUtils.isEmpty(vh.code)){
                // Passes only the tapped row's section keys, so the quote page covers that section
                // alone.
                QuoteHelper.InitQuoteData(sections.get(vh.sectionIndex), vh.code);
                AppUiHelper.startCommonAct(1);
            }
        }
    };

    private OnClickListener chartClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            String code = (String)v.getTag();
            if(!TextUtils.isEmpty(code)){
                // Sets the shared menu flag before opening the chart page for this key with the
                // fixed "I5" argument.
                AppUtils.isMenuInitialized = true;
                AppUtils.jumpToChartPage(AppUtils.mainActivity, code, "I5");
            }
        }
    };
}
