/*
 * Adapter for listed-stock rows held as ListedStockItem objects, with a quote-code list supplied
 * by the caller instead of derived here. getView inflates a row once, caches its child views in a
 * ListedStockViewHolder set as the view tag, and fills it from the item's getters. It colours the
 * change columns through AppUiHelper.getCurrentColorArrowInt. Tapping a row sends quoteCodes and
 * the row's raw code to QuoteHelper, then starts the common activity.
 */
package app.calendar;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.talrotia.centaline.android.R;
import com.talrotia.library.android.util.AppUiHelper;
import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.mq.quote.cnapp.QuoteHelper;

import java.util.ArrayList;
import java.util.List;

class ListedStockAdapter extends BaseAdapter {
    private ArrayList<ListedStockItem> items;
    /**
     * Kept as the caller's list and passed unchanged on each tap; setList does not replace it, so
     * it stays as given to the constructor.
     */
    private List<String> quoteCodes;
    private View.OnClickListener clickListener;

    public ListedStockAdapter(ArrayList<ListedStockItem> items, List<String> quoteCodes) {
        this.items = items;
        this.quoteCodes = quoteCodes;
        clickListener = new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The holder comes from the tag set in getView; its code is passed as stored, with
                // no numeric conversion.
                ListedStockViewHolder holder = (ListedStockViewHolder) view.getTag();

                if (!TextUtils.isEmpty(holder.code)) {
                    QuoteHelper.InitQuoteData(ListedStockAdapter.this.quoteCodes, holder.code);
                    AppUiHelper.startCommonAct(1);
                }
            }
        };


    }

    private class ListedStockViewHolder {
        TransTextView codeText;
        TransTextView nameText;
        TransTextView nominalText;
        TransTextView dateText;
        TransTextView mktPriceText;
        TransTextView openPriceText;
        TransTextView updownText;
        TransTextView preChgText;
        TransTextView subRateText;
        TransTextView lotSuccessText;
        ImageView arrow,imgArrow;
        String code;
    }

    @Override
    public View getView(int pos, View v, ViewGroup arg2) {
        ListedStockViewHolder holder;

        if (v == null) {
            // Inflated with a null parent, so layout parameters from the row's root element are
            // not applied.
            v = LayoutInflater.from(AppUtils.mainActivity).inflate(R.layout.com_talrotia_calendar_ipo_listed_item, null);
            holder = new ListedStockViewHolder();
            holder.codeText = (TransTextView) v.findViewById(R.id.code);
            holder.nameText = (TransTextView) v.findViewById(R.id.name);
            holder.nominalText = (TransTextView) v.findViewById(R.id.nominal);
            holder.mktPriceText = (TransTextView) v.findViewById(R.id.mktprice);
            holder.openPriceText = (TransTextView) v.findViewById(R.id.open_price);
            holder.updownText = (TransTextView) v.findViewById(R.id.updown);
            holder.preChgText = (TransTextView) v.findViewById(R.id.preChg);
            holder.dateText = (TransTextView) v.findViewById(R.id.date);
            holder.subRateText = (TransTextView) v.findViewById(R.id.subrate);
            holder.lotSuccessText = (TransTextView) v.findViewById(R.id.lotsuccess);
            holder.arrow = (ImageView) v.findViewById(R.id.arrow);
            holder.imgArrow = (ImageView) v.findViewById(R.id.img_arrow);
            v.setOnClickListener(clickListener);
            v.setTag(holder);
        } else {
            holder = (ListedStockViewHolder) v.getTag();
        }

        ListedStockItem item = items.get(pos);
        // A null item leaves the row as inflated or recycled, still showing any earlier item's
        // text.
        if (item != null) {
            AppUtils.reSizeView(holder.arrow, WindowManager.LayoutParams.WRAP_CONTENT, 15);
            AppUtils.reSizeView(holder.imgArrow, 13, 13);
            
            holder.arrow.setVisibility(View.VISIBLE);

            // The raw code is kept for the click; only the displayed text goes through formatCode
            // with 5.
            holder.code = item.getCode();
            holder.codeText.setText(StringUtil.formatCode(item.getCode(),5));
            holder.nameText.setText(item.getName());
            holder.nominalText.setText(item.getNominal());
            holder.mktPriceText.setText(item.getListprice());
            holder.openPriceText.setText(item.getOpenPrice());
            holder.dateText.setText(item.getDate().replaceAll("/", "-"));
            holder.preChgText.setText(item.getPreChg());
            holder.updownText.setText(item.getUpdown());
            holder.subRateText.setText(item.getSubRate());
            holder.lotSuccessText.setText(item.getLotSuc());
            
            // Prefixing "" turns a null getter result into the text "null" before the style
            // lookup. The array holds colour, drawable and visibility at indexes 0 to 2. A null
            // array leaves the row's earlier styling.
            Object[] preChgStyle = AppUiHelper.getCurrentColorArrowInt(AppUtils.context,"" + item.getPreChg());
            Object[] updownStyle = AppUiHelper.getCurrentColorArrowInt(AppUtils.context,"" + item.getUpdown());
            if (preChgStyle != null) {
                holder.nominalText.setTextColor((int)preChgStyle[0]);
                holder.preChgText.setTextColor((int)preChgStyle[0]);
                holder.imgArrow.setImageDrawable((Drawable)preChgStyle[1]);
                holder.imgArrow.setVisibility((int) preChgStyle[2]);
            }
            if (updownStyle != null) {
                holder.updownText.setTextColor((int)updownStyle[0]);
            }
        }
        return v;
    }

    public void setList(ArrayList<ListedStockItem> items) {
        // Stores the caller's list itself, so later changes the caller makes are read by the next
        // getCount or getView; quoteCodes is not rebuilt.
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Position doubles as the id.
        return position;
    }
}
