/*
 * Binds a list of stock codes to rows that show quote fields looked up by code in quoteMap, using
 * the items list inherited from StringListAdapter. When a quote exists, labels come from the
 * AppUiHelper checks. Price and change colors and the arrow come from getCurrentColorArrowInt,
 * based on the change value. When no quote exists, every field is reset so a recycled row shows
 * nothing stale. A tap reads the code stored on the row's holder, calls QuoteHelper.InitQuoteData
 * with the whole list and that code, then calls startCommonAct(1).
 */
package adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrotia.centaline.android.R;
import com.talrotia.library.android.util.AppUiHelper;
import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.mq.quote.cnapp.QuoteHelper;

import app.marketdata.MarketDataStore;
import app.model.QuoteData;

import java.util.List;
import java.util.Map;

public class UsStockListAdapter extends StringListAdapter {
    /**
     * The map passed in is kept, not copied, so changes the caller makes to it appear on the next
     * getView; values are cast to QuoteData.
     */
    private Map<String, Object> quoteMap;
    /**
     * Per bind, index 0 holds the color, 1 the arrow drawable and 2 the arrow visibility; it is
     * overwritten for each row.
     */
    private Object[] colorArrowCache = null;
    private int blackColor;
    public UsStockListAdapter(List<String> list, Map<String, Object> quoteMap) {
        // Clears any inherited items before copying the given codes, so the adapter shows exactly
        // this list.
        this.items.clear();
        items.addAll(list);
        this.quoteMap = quoteMap;
        this.blackColor=AppUtils.getColor(R.color.com_talrotia_black);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        UsStockHolder holder = null;
        // A view without a holder tag is inflated afresh as well, because the cast below needs the
        // tag.
        if (convertView == null || convertView.getTag() == null) {
            convertView = LayoutInflater.from(AppUtils.mainActivity).inflate(R.layout.com_talrotia_us_listitem_view, parent, false);
            holder = new UsStockHolder();
            holder.codeView = convertView.findViewById(R.id.code);
            holder.nameView = convertView.findViewById(R.id.name);
            holder.nominalView = convertView.findViewById(R.id.nominal);
            holder.changeView = convertView.findViewById(R.id.change);
            holder.changePercentView = convertView.findViewById(R.id.change_per);
            holder.mthHighLowView = convertView.findViewById(R.id.mth_high_low);
            holder.remindView = convertView.findViewById(R.id.remind);
            holder.highLowView = convertView.findViewById(R.id.high_low);
            holder.suspendView = convertView.findViewById(R.id.suspend);
            holder.vcmView = convertView.findViewById(R.id.vcm);
            holder.finStatusView = convertView.findViewById(R.id.fin_status);
            AppUtils.setTextSize(holder.nameView, 16);
            Context context = AppUtils.mainActivity;
            // The same attribute is listed twice, but only index 0 is read, with the literal as a
            // fallback when the theme lacks it.
            TypedArray typedArray = context.obtainStyledAttributes(new int[]{R.attr.com_talrotia_list_hilo,
                    R.attr.com_talrotia_list_hilo
            });
            int HiLoColor = typedArray.getColor(0, 0x00FF00);
            typedArray.recycle();
            holder.highLowView.setTextColor(HiLoColor);
            holder.arrowView = convertView.findViewById(R.id.arrow_img);
            // One shared listener serves every row and finds the stock through the holder set as
            // the tag next.
            convertView.setOnClickListener(clickListener);
            convertView.setTag(holder);
        } else {
            holder = (UsStockHolder) convertView.getTag();
        }
        QuoteData quoteData = null;
        String stockCode = items.get(position);
        // Stored on the holder so a tap acts on the code this recycled view currently shows.
        holder.stockCode = stockCode;
        if (quoteMap.get(stockCode) != null) {
            quoteData = (QuoteData) quoteMap.get(stockCode);
        }
        if (quoteData != null) {
            AppUiHelper.checkVCM(holder.vcmView, quoteData.getVcmIndicator(), false);
            AppUiHelper.checkMth52HighLow(quoteData, holder.mthHighLowView, false);
            //停牌
            AppUiHelper.checkSuspend(quoteData.getSuspend(), holder.suspendView);
            AppUiHelper.checkReminder(true, QuoteHelper.getEventHK(quoteData.getEvent(), quoteData.getHk_ip_date()), holder.remindView, true);
            AppUiHelper.checkFinStatus(holder.finStatusView, quoteData.getFin_status(), false);
            holder.codeView.setText(MarketDataStore.getUSIBCode(quoteData.getCode()));
            holder.nameView.setText(quoteData.getName());
            holder.nominalView.setText(QuoteHelper.getNominalText(quoteData.getNominal(), quoteData.getPrvClose()));
            AppUtils.reSizeView(holder.arrowView, 15, 14);
            holder.highLowView.setText(AppUtils.getLow_High(quoteData.getLow(), quoteData.getHigh()));
            holder.changeView.setText(quoteData.getChg());
            holder.changePercentView.setText(quoteData.getChgPercent());
            // When this returns null, the colors, arrow image and visibility from the view's
            // previous binding are left as they were.
            colorArrowCache = AppUiHelper.getCurrentColorArrowInt(AppUtils.context, quoteData.getChg());
            if (colorArrowCache != null) {
                holder.nominalView.setTextColor((Integer) colorArrowCache[0]);
                holder.changeView.setTextColor((Integer) colorArrowCache[0]);
                holder.changePercentView.setTextColor((Integer) colorArrowCache[0]);
                holder.arrowView.setImageDrawable((Drawable) colorArrowCache[1]);
                holder.arrowView.setVisibility((int) colorArrowCache[2]);
            }
            // Runs after each label view has been updated by the checks above.
            AppUiHelper.checkLabels(holder.suspendView, holder.mthHighLowView, holder.remindView, holder.vcmView, holder.finStatusView);
        } else {
            // With no quote, all text is cleared, the VCM and fin-status labels, 52-week high/low
            // badges and arrow are hidden, and the colors are reset to black.
            holder.codeView.setText("");
            holder.nameView.setText("");
            holder.nominalView.setText("");
            holder.highLowView.setText("");
            holder.remindView.setText("");
            holder.suspendView.setText("");
            holder.changeView.setText("");
            holder.changePercentView.setText("");
            holder.vcmView.setVisibility(View.GONE);
            holder.finStatusView.setVisibility(View.GONE);
            holder.mthHighLowView.removeAllViews();
            holder.nominalView.setTextColor(blackColor);
            holder.changeView.setTextColor(blackColor);
            holder.changePercentView.setTextColor(blackColor);
            holder.arrowView.setVisibility(View.GONE);
        }
        return convertView;
    }

    class UsStockHolder {
        TransTextView codeView;
        TextView nameView;
        TransTextView nominalView;
        TransTextView changeView;
        TransTextView changePercentView;
        LinearLayout mthHighLowView;
        TransTextView remindView;
        TransTextView highLowView;
        TransTextView suspendView;
        TransTextView vcmView;
        TransTextView finStatusView;
        ImageView arrowView;
        String stockCode;
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            UsStockHolder holder = (UsStockHolder) view.getTag();
            // Taps on a row whose code is empty are ignored.
            if(!TextUtils.isEmpty(holder.stockCode)){
                // Receives the full code list along with the tapped code before the screen is
                // started.
                QuoteHelper.InitQuoteData(items, holder.stockCode);
                AppUiHelper.startCommonAct(1);

            }

        }
    };
}
