/*
 * Binds index quotes to market-index list rows, keyed by code strings held in the inherited items
 * list. setList must run before rows are shown. It gives each new code a level in sortLevels and
 * collects the enabled codes in indexCodes. getView later hands that list, through
 * bindClickListener, to the detail screen when a row is tapped. getView fills each row from the
 * shared quoteMap, and for local indexes in view mode 1 it adds an expanded area with turnover,
 * close, a chart image from chartDrawables and an up/down bar. Theme colors are read once in the
 * constructor and applied when a row view is first inflated.
 */
package adapter;

import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.market2.BarLayoutHelper;

import com.talrotia.centaline.android.R;
import com.talrotia.library.android.util.AppUiHelper;
import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.utils.SettingLibHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import quote.IndexQuote;

public class IndexListAdapter extends StringListAdapter {
    /**
     * Quotes by index code. The caller's map is kept by reference, so changes the caller makes to
     * it show on the next getView.
     */
    private final HashMap<String, IndexQuote> quoteMap;
    /**
     * Chart images by index code. A missing key and a key mapped to null are handled differently
     * in getView: a missing key shows the progress bar, and null shows an empty chart that cannot
     * be tapped.
     */
    private final Map<String, Drawable> chartDrawables;
    /**
     * Fixed width passed to the up/down bar, a fraction of the screen's short side; for example, a
     * short side of 1080 gives 1080 / 3.5 = 308.57.
     */
    private final float upDownBarWidth= AppUtils .screenShortSide/3.5f;
    private String indexType;

    /**
     * Theme colors resolved in the constructor. getView swaps upColor and downColor for the up and
     * down labels when the up/down color setting is not RED_UP.
     */
    private final int textColor;
    private final int upColor;
    private final int downColor;
    private final int unchangedColor;
    /**
     * Level assigned once per code in setList; this class only checks whether a level equals -1,
     * which marks the row as disabled.
     */
    private final HashMap<String, Integer> sortLevels = new HashMap<>();
    /**
     * Enabled codes in the order setList first saw them; passed as the browsing list when a row
     * opens the detail screen.
     */
    private final List<String> indexCodes = new ArrayList<>();

    public IndexListAdapter(String indexType, Map<String, Drawable> chartDrawables, HashMap<String, IndexQuote> quoteMap){
        indexCodes.clear();
        this.indexType = indexType;
        this.chartDrawables = chartDrawables;
        this.quoteMap = quoteMap;
        // Only the first four requested attributes are read below, and each falls back to -1 when
        // the theme does not resolve it. The TypedArray is recycled right after reading, as the
        // Android API requires.
        TypedArray ta = AppUtils.mainActivity.obtainStyledAttributes(new int[] { R.attr.com_talrotia_txt01,R.attr.com_talrotia_list_price_up, R.attr.com_talrotia_list_price_down ,R.attr.com_talrotia_list_price_unchange,R.attr.com_talrotia_bg_hightlight});
        textColor = ta.getColor(0, -1);
        upColor = ta.getColor(1, -1);
        downColor = ta.getColor(2, -1);
        unchangedColor = ta.getColor(3, -1);
        ta.recycle();
    }

    /**
     * Shared by every chart image. The image's tag holds the index code set in getView, and an
     * empty or null tag makes the tap do nothing.
     */
    private final View.OnClickListener chartClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String tag = (String) v.getTag();
            if (!TextUtils.isEmpty(tag)) {
                AppUtils.isMenuInitialized=true;
                AppUtils.jumpToChartPage(AppUtils.mainActivity, v.getTag().toString(), "I5");
            }
        }
    };

    /**
     * An enabled row gets a tap that loads indexCodes with this code as the current one and opens
     * screen 7. A disabled row loses its click and touch listeners and gets a transparent
     * background. The code must already be in sortLevels from setList, because unboxing a missing
     * entry throws a NullPointerException.
     */
    private void bindClickListener(final String code, final View view) {
        int level = sortLevels.get(code);
        if (level != -1) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BarLayoutHelper.initIndexData(indexCodes, code);
                    AppUiHelper.startCommonAct(7);
                }
            });
        } else {
            view.setOnClickListener(null);
            view.setOnTouchListener(null);
            view.setBackgroundColor(AppUtils.getColor(R.color.com_talrotia_transparent));
        }
    }

    /**
     * Reuses convertView through its ViewHolder tag. The branches below set the visibility of
     * shared views such as change and highLow explicitly, because a recycled row may still show
     * the state left by another branch.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View record = convertView;
        ViewHolder holder;
        if (record == null) {
            holder = new ViewHolder();
            record = LayoutInflater.from(AppUtils.mainActivity).inflate(R.layout.com_talrotia_market_index_item, parent, false);
            holder.name = (TextView) record.findViewById(R.id.name);
            holder.nominal = (TransTextView) record.findViewById(R.id.nominal);
            holder.change = (TransTextView) record.findViewById(R.id.change);
            holder.changePer = (TransTextView) record.findViewById(R.id.change_per);
            holder.turnover = (TransTextView) record.findViewById(R.id.turnover);
            holder.close = (TransTextView) record.findViewById(R.id.close);
            holder.arrowImg = (ImageView) record.findViewById(R.id.arrow_img);
            holder.updownBar = (LinearLayout) record.findViewById(R.id.updown_bar_ly);
            holder.expandLayout = (LinearLayout) record.findViewById(R.id.expend_ly);
            holder.highLow = (TransTextView) record.findViewById(R.id.high_low);
            holder.upText = (TransTextView) record.findViewById(R.id.up_tv);
            holder.nochgText = (TransTextView) record.findViewById(R.id.nochg_tv);
            holder.downText = (TransTextView) record.findViewById(R.id.down_tv);
            holder.upBg = (TransTextView) record.findViewById(R.id.up_bg);
            holder.invariantBg = (TransTextView) record.findViewById(R.id.invariant_bg);
            holder.downBg = (TransTextView) record.findViewById(R.id.down_bg);
            holder.chartImg = (ImageView) record.findViewById(R.id.chart);
            holder.progressBar = (ProgressBar) record.findViewById(R.id.progressBar1);
            holder.nochgText.setTextColor(unchangedColor);
            // Colors are applied only at inflation. With any setting other than RED_UP, the up
            // label and bar take downColor and the down ones take upColor, so a recycled view
            // keeps the setting that was in force when it was created.
            if (SettingLibHelper.upDownColor != SettingLibHelper.RED_UP) {
                holder.upText.setTextColor(downColor);
                holder.upBg.setBackgroundColor(downColor);
                holder.downText.setTextColor(upColor);
                holder.downBg.setBackgroundColor(upColor);
            } else {
                holder.upText.setTextColor(upColor);
                holder.upBg.setBackgroundColor(upColor);
                holder.downText.setTextColor(downColor);
                holder.downBg.setBackgroundColor(downColor);
            }
            record.setTag(holder);
        } else {
            holder = (ViewHolder) record.getTag();
        }

        AppUtils.setTextSize(holder.name, 15.0f);

        // items holds codes, and the quote is looked up by code on every bind; without a quote the
        // row keeps its previous contents.
        IndexQuote quote = this.quoteMap.get(items.get(position));
        if (quote != null) {
            holder.name.setText(quote.getName());

            // the first local index row shows only the turnover
            if (position == 0 && indexType.equals("LocalIndex")) {
                // This row gets no click listener; any left on a recycled view is cleared here.
                record.setOnClickListener(null);
                holder.nominal.setText(quote.getTurnover());
                holder.nominal.setTextColor(textColor);
                holder.expandLayout.setVisibility(View.GONE);
                holder.highLow.setVisibility(View.GONE);
                holder.changePer.setVisibility(View.GONE);
                holder.arrowImg.setVisibility(View.GONE);
                holder.change.setVisibility(View.GONE);
            } else {
                holder.nominal.setText(quote.getNominal());
                holder.highLow.setVisibility(View.VISIBLE);
                holder.change.setVisibility(View.VISIBLE);
                holder.changePer.setVisibility(View.VISIBLE);
                holder.change.setText(quote.getChange());
                holder.changePer.setText(quote.getPerChg());
                // Shows "low-high"; for example, low 100.5 and high 102.3 give "100.5-102.3". The
                // text is cleared only when both values are empty.
                if (quote.getHigh().equals("") && quote.getLow().equals("")) {
                    holder.highLow.setText("");
                } else {
                    holder.highLow.setText(quote.getLow() + "-" + quote.getHigh());
                }
                // The helper returns the text color, arrow drawable and arrow visibility for the
                // change string. When it returns null, the row keeps its previous colors and
                // arrow.
                Object[] currColor = AppUiHelper.getCurrentColorArrowInt(AppUtils.context, quote.getChange());
                if (currColor != null) {
                    holder.nominal.setTextColor((Integer) currColor[0]);
                    holder.change.setTextColor((Integer) currColor[0]);
                    holder.changePer.setTextColor((Integer)currColor[0]);
                    holder.arrowImg.setImageDrawable((Drawable) currColor[1]);
                    holder.arrowImg.setVisibility((int) currColor[2]);
                    AppUtils.reSizeView(holder.arrowImg, AppUtils.paddingSmall, AppUtils.paddingMedium);

                }
                // The expanded area appears only in view mode 1 on the local index list, never for
                // HSIS.AOI, and not when isIndex60DLwithNonStreaming is true; every other case
                // hides it.
                if (BarLayoutHelper.viewMode == 1 && indexType.equals("LocalIndex") && !quote.getCode().equals("HSIS.AOI"))
                {
                    if (!AppUtils.isIndex60DLwithNonStreaming()) {
                        holder.expandLayout.setVisibility(View.VISIBLE);

                        holder.turnover.setText(quote.getTurnover());
                        holder.close.setText(quote.getClose());
                        // Three cases: a non-null drawable is shown and tapping it opens the
                        // chart; a null value shows the image view with no tap; no entry yet shows
                        // the progress bar instead of the image.
                        if (chartDrawables.containsKey(items.get(position))) {
                            holder.chartImg.setVisibility(View.VISIBLE);
                            holder.progressBar.setVisibility(View.GONE);
                            holder.chartImg.setImageDrawable(chartDrawables.get(items.get(position)));
                            if (chartDrawables.get(items.get(position)) != null) {
                                holder.chartImg.setTag(quote.getCode());
                                holder.chartImg.setOnClickListener(chartClickListener);
                            } else {
                                holder.chartImg.setOnClickListener(null);
                            }
                        } else {
                            holder.progressBar.setVisibility(View.VISIBLE);
                            holder.chartImg.setVisibility(View.GONE);
                            holder.chartImg.setImageDrawable(null);
                            holder.chartImg.setOnClickListener(null);
                        }
                        // up down bar of the index
                        if (quote.getPriceUpDownStruct() != null) {
                            long up = quote.getPriceUpDownStruct().getUp();
                            long stay = quote.getPriceUpDownStruct().getNo();
                            long down = quote.getPriceUpDownStruct().getDown();
                            AppUiHelper.handleUpDownBar(holder.upBg, holder.invariantBg, holder.downBg, up, stay, down,upDownBarWidth);
                        }
                    } else {
                        holder.expandLayout.setVisibility(View.GONE);
                    }
                }
                else {
                    holder.expandLayout.setVisibility(View.GONE);
                }
                // Runs for every row except the first local-index row, so each row gets the tap or
                // the disabled look that matches its level.
                bindClickListener(quote.getCode(), record);
            }
        }

        return record;
    }

    class ViewHolder {
        TextView name;
        TransTextView nominal;
        TransTextView change;
        TransTextView changePer;
        TransTextView highLow;
        TransTextView turnover;
        TransTextView close;
        TransTextView upText;
        TransTextView nochgText;
        TransTextView downText;
        TransTextView upBg;
        TransTextView invariantBg;
        TransTextView downBg;
        ImageView arrowImg;
        LinearLayout updownBar;

        LinearLayout expandLayout;
        ImageView chartImg;
        ProgressBar progressBar;

    }

    @Override
    public void setList(List<String> list) {
        // Each code is handled only the first time it is seen; codes already in sortLevels are
        // skipped. As a result, indexCodes gets no duplicates and keeps codes from earlier lists
        // even when a new list drops them.
        super.setList(list);
        for(String code: list){
            int level;
            if (!sortLevels.containsKey(code)) {
                // LocalIndex enables every code except HSIS.AOI and HSIS.VHS, at level 1.
                // ChinaIndex enables only the listed codes, at levels 6 down to 0. Any other type
                // disables all codes.
                if ("LocalIndex".equals(indexType)) {
                    if ("HSIS.AOI".equals(code) || "HSIS.VHS".equals(code)) {
                        level = -1;//disabled
                    } else {
                        level = 1;
                    }
                } else if ("ChinaIndex".equals(indexType)) {
                    switch (code) {
                        case "SZSE.399015":
                        case "GLOBAL.SZSI":
                            level = 6;
                            break;
                        case "SZSE.399004":
                        case "GLOBAL.SZ100":
                            level = 5;
                            break;
                        case "SZSE.399001":
                        case "GLOBAL.SZPI":
                            level = 4;
                            break;
                        case "CSI.000002":
                            level = 3;
                            break;
                        case "CSI.000009":
                            level = 2;
                            break;
                        case "CSI.000010":
                            level = 1;
                            break;
                        case "CSI.000001":
                            level = 0;
                            break;
                        default:
                            level = -1;//disabled
                    }
                } else {
                    level = -1;//disabled
                }
                sortLevels.put(code, level);
                if (level != -1) {
                    indexCodes.add(code);
                    // Publishes the name of each enabled code under that code. quoteMap must
                    // already hold a quote for the code, because getName is called on the lookup
                    // result.
                    AppUiHelper.extraParamsMap.put(code,quoteMap.get(code).getName());
                }
            }
        }
    }
}
