/*
 * Binds a flat list of quote keys to watchlist rows, taking each row's quote from a caller-owned
 * key-to-object map and its mini chart from a key-to-drawable map, both read afresh on every bind.
 * getView inflates a row once, caches its child views in a RowViewHolder stored as the row's tag,
 * then on each call fills the labels, the four expand name/value cells and the chart-or-spinner
 * area. setType changes only the state getView reads (chartType and the last two labels), so rows
 * show the new pair when they are next bound. A row tap opens the quote page with the whole key
 * list, and a chart tap opens the chart page for that key.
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

import com.talrotia.centaline.android.R;
import com.talrotia.library.android.util.AppUiHelper;
import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.mq.quote.cnapp.QuoteHelper;
import app.model.QuoteData;
import app.market2.BarLayoutHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The custom list adapter for Watchlist list view
 *
 */
public class WatchlistListAdapter extends StringListAdapter {
    /**
     * Values are cast to QuoteData when a row is bound; a missing or null entry makes getView
     * blank the row instead.
     */
    private Map<String,Object> quoteMap = new HashMap<String,Object>();
    /**
     * May be null, in which case getView leaves the expand area's visibility as it is and treats
     * every chart as not yet loaded.
     */
    private Map<String, Drawable> chartImages = new HashMap<String,Drawable>();
    private int defaultColorRes = R.color.com_talrotia_black;
    /**
     * Resolved once in the constructor from defaultColorRes; it resets the price and change text
     * colors on rows that have no quote.
     */
    int defaultColor;
    /**
     * Last result of getCurrentColorArrowInt, overwritten by each bind: index 0 is the text color,
     * 1 the arrow drawable, 2 the arrow's visibility value.
     */
    Object[] arrowInfo = null;
    /**
     * Labels for the four expand cells, copied into every row on each bind; indexes 0 and 1 stay
     * turnover and volume, while setType rewrites 2 and 3.
     */
    private String[] expandNames = new String[4];
    /**
     * Selects which quote fields fill expand cells 2 and 3; starts at 0, and a value outside 0 to
     * 4 matches no case, so those cells keep whatever text the view already had.
     */
    private int chartType ;
    /**
     * constructor
     */
    public WatchlistListAdapter(List<String> list, Map<String,Object> quoteMap,Map<String, Drawable> chartImages) {
        // The given keys are copied into the inherited items list, but the two maps are kept by
        // reference, so quotes and charts the caller adds later appear on the next bind.
        this.items.clear();
        this.items.addAll(list);
        this.quoteMap = quoteMap;
        this.chartImages = chartImages;
        chartType = 0;
        defaultColor = AppUtils.getColor(defaultColorRes);
        // These four labels are the same ones setType(0) produces, matching chartType 0.
        expandNames[0] = AppUtils.getString(R.string.com_talrotia_fid_turnover_short);
        expandNames[1] = AppUtils.getString(R.string.com_talrotia_fid_volume_short);
        expandNames[2] = AppUtils.getString(R.string.com_talrotia_fid_peratio_short);
        expandNames[3] = AppUtils.getString(R.string.com_talrotia_fid_yield_short);
    }

    /**
     * Holder for the row view
     *
     */
    class RowViewHolder {
        TransTextView codeView;
        TransTextView nameView;
        TransTextView nominalView;
        /**
         * Index 0 shows the absolute change and index 1 the percentage change; both take the color
         * from arrowInfo.
         */
        TransTextView[] changeViews;
        LinearLayout mthHighLowLayout;
        TransTextView remindView, highLowView ,suspendView, vcmView;
        ImageView arrowImage;
        View expandView, normalLayout;
        /**
         * Key bound most recently to this row; the row click listener reads it to open that quote.
         */
        String code;
        ImageView chartImage;
        ProgressBar progressBar;
        /**
         * Four label cells and four value cells of the expand area, in the same order as
         * expandNames.
         */
        TransTextView[] expandNameViews, expandValueViews;
    }

    /**
     * get the view
     *
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RowViewHolder vh;
        // Child views are looked up only when a row is first inflated; a recycled row brings its
        // holder back through its tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(AppUtils.mainActivity).inflate(R.layout.com_talrotia_watchlist_listitem, parent, false);
            vh = new RowViewHolder();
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
            // Reads the theme's hi/lo color for the day-range text, using the literal default when
            // the theme lacks it, and recycles the TypedArray once the color is read.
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
            // Listeners are attached once per inflated view; they read the key from tags refreshed
            // on every bind, so a recycled row acts on its new key.
            vh.chartImage.setOnClickListener(chartClickListener);
            convertView.setOnClickListener(itemClickListener);
            convertView.setTag(vh);
        } else {
            vh = (RowViewHolder) convertView.getTag();
        }

        // Labels are rewritten on every bind because setType may have changed them since this view
        // was last filled.
        int size = expandNames.length;
        for(int i = 0;i < size; i++) {
            vh.expandNameViews[i].setText(expandNames[i]);
        }
        // The expand area shows only when BarLayoutHelper.viewMode is 1.
        if(chartImages != null) {
            vh.expandView.setVisibility(BarLayoutHelper.viewMode == 1 ? View.VISIBLE : View.GONE);
        }
        String key = items.get(position);
        // When the expand area is visible, a cached chart for the key is shown, or else a progress
        // bar until one arrives in the map; clearing the drawable keeps a recycled row from
        // showing another key's chart.
        if (vh.expandView.getVisibility() == View.VISIBLE) {
            if(chartImages != null && chartImages.containsKey(key)) {
                vh.chartImage.setVisibility(View.VISIBLE);
                vh.progressBar.setVisibility(View.GONE);
                vh.chartImage.setImageDrawable(chartImages.get(key));
            } else {
                vh.progressBar.setVisibility(View.VISIBLE);
                vh.chartImage.setVisibility(View.GONE);
                vh.chartImage.setImageDrawable(null);
            }
        }
        // Stored on both the holder and the chart view so each click listener can find this row's
        // key.
        vh.code = key;
        vh.chartImage.setTag(key);
        QuoteData quote = null;
        if(quoteMap.get(key) != null) {
            quote = (QuoteData)quoteMap.get(key);
        }
        // With a quote, every label and value is filled; without one, the else branch blanks them
        // so a recycled row drops the previous key's data.
        if(quote != null){
            AppUiHelper.checkVCM(vh.vcmView, quote.getVcmIndicator(), false);
            AppUiHelper.checkMth52HighLow(quote, vh.mthHighLowLayout, false);//有相关MTH HIGH LOW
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
            // The fields chosen for each chartType here must stay in step with the labels setType
            // writes for the same value.
            switch (chartType) {
                case 0:

                    vh.expandValueViews[2].setText(quote.getPeRatio());//表示 P/Ratio + Yield
                    vh.expandValueViews[3].setText(quote.getYield());

                    break;
                case 1:

                    vh.expandValueViews[2].setText(quote.getIep());//表示 IEP + IV
                    vh.expandValueViews[3].setText(quote.getIV());

                    break;
                case 2:

                    vh.expandValueViews[2].setText(quote.getIep());
                    vh.expandValueViews[3].setText(quote.getIev());

                    break;
                case 3:

                    vh.expandValueViews[2].setText(quote.getShortSell());
                    vh.expandValueViews[3].setText(quote.getPeRatio());
                    break;
                case 4:

                    vh.expandValueViews[2].setText(quote.getYield());
                    vh.expandValueViews[3].setText(quote.getPeRatio());
                    break;
            }

            // Color and arrow are derived from the change value; if null comes back, the row keeps
            // the colors and arrow it already had.
            arrowInfo = AppUiHelper.getCurrentColorArrowInt(AppUtils.context, quote.getChg());
            if(arrowInfo!=null){
                vh.nominalView.setTextColor((Integer)arrowInfo[0]);
                vh.changeViews[0].setTextColor((Integer)arrowInfo[0]);
                vh.changeViews[1].setTextColor((Integer)arrowInfo[0]);
                vh.arrowImage.setImageDrawable((Drawable)arrowInfo[1]);
                vh.arrowImage.setVisibility((Integer)arrowInfo[2]);
            }
        }else{
            vh.codeView.setText("");
            vh.nameView.setText("");
            vh.nominalView.setText("");
            vh.highLowView.setText("");
            vh.remindView.setText("");
            vh.suspendView.setText("");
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
     * item click listener
     */
    private OnClickListener itemClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag is the RowViewHolder set in getView, so vh.code is this row's current key;
            // an empty key does nothing.
            RowViewHolder vh = (RowViewHolder) v.getTag();
            if(!TextUtils.isEmpty(vh.code)){
                // Hands over the full key list together with the tapped key before starting the
                // common activity with argument 1.
                QuoteHelper.InitQuoteData(items, vh.code);
                AppUiHelper.startCommonAct(1);
            }
        }
    };

    private OnClickListener chartClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            String code = (String)v.getTag();
            if(!TextUtils.isEmpty(code)){
                // Sets the shared menu flag before jumping to the chart page for the tapped key
                // with the fixed "I5" argument.
                AppUtils.isMenuInitialized = true;
                AppUtils.jumpToChartPage(AppUtils.mainActivity, code, "I5");
            }
        }
    };

    /**
     * Only updates chartType and expandNames; visible rows change only when the list is redrawn. A
     * value outside 0 to 4 still sets chartType but leaves the labels as they were.
     */
    public void setType(int chartType){
        this.chartType = chartType;
        switch (chartType) {
            case 0:
                expandNames[2] = AppUtils.getString(R.string.com_talrotia_fid_peratio_short);
                expandNames[3] = AppUtils.getString(R.string.com_talrotia_fid_yield_short);
                break;
            case 1:
                expandNames[2] = AppUtils.getString(R.string.com_talrotia_fid_periv);
                expandNames[3] = AppUtils.getString(R.string.com_talrotia_fid_exercseprice);
                break;
            case 2:
                expandNames[2] = AppUtils.getString(R.string.com_talrotia_fid_periv);
                expandNames[3] = AppUtils.getString(R.string.com_talrotia_fid_tocallprice2);
                break;
            case 3:
                expandNames[2] = AppUtils.getString(R.string.com_talrotia_fid_shortsell_short);
                expandNames[3] = AppUtils.getString(R.string.com_talrotia_fid_peratio_short);
                break;
            case 4:
                expandNames[2] = AppUtils.getString(R.string.com_talrotia_fid_yield_short);
                expandNames[3] = AppUtils.getString(R.string.com_talrotia_fid_peratio_short);
                break;
        }
    }
}
