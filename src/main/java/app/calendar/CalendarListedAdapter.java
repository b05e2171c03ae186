/*
 * Binds rows of listed-stock data, each a map of string keys to values, into a list layout and
 * opens a quote screen when a row is tapped. setList copies the rows and builds quoteCodes, a list
 * of normalised codes in the same row order. The click listener later hands that whole list plus
 * the tapped code to QuoteHelper. getView reuses inflated rows through a ListedViewHolder stored
 * as the view tag, so the shared click listener can find the row's code from the clicked view
 * alone. Change colours and the arrow icon come from AppUiHelper.getCurrentColorArrowInt.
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
import com.talrotia.library.external.utils.SettingLibHelper;
import com.talrotia.library.mq.quote.cnapp.QuoteHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class CalendarListedAdapter extends BaseAdapter {
    /**
     * Rows as given to the constructor, or a copy made by setList; getCount and getView index into
     * it directly.
     */
    private List<Map<String, Object>> items;
    /**
     * Built only by setList, with one entry per row in row order, each code passed through
     * StringUtil.parseToInt and back to text.
     */
    private List<String> quoteCodes;
    /**
     * One listener shared by every row view; it relies on each view carrying its ListedViewHolder
     * as tag, which getView sets when it inflates the row.
     */
    private View.OnClickListener clickListener;
    CalendarListedAdapter(List<Map<String, Object>> items) {

        this.items = items;
        clickListener = new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                ListedViewHolder holder = (ListedViewHolder) view.getTag();
                if (!TextUtils.isEmpty(holder.code)) {

                    // The tapped code gets the same parseToInt round trip as the entries in
                    // quoteCodes, so both are in the same form when passed to InitQuoteData.
                    int quoteCode = StringUtil.parseToInt(holder.code);
                    QuoteHelper.InitQuoteData(quoteCodes, quoteCode + "");
                    AppUiHelper.startCommonAct(1);
                }

            }


        };
    }

    /**
     * Caches a row's child views so findViewById runs only when the row is first inflated; code
     * keeps the raw code text for the click listener.
     */
    private class ListedViewHolder {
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
        ImageView arrow, imgArrow;
        String code;
    }

    @Override
    public View getView(int pos, View v, ViewGroup parent) {
        ListedViewHolder holder;

        // A null v means no recycled row is available, so a new one is inflated using the parent
        // for layout params without attaching it; otherwise the holder saved in the tag is reused.
        if (v == null) {
            v = LayoutInflater.from(AppUtils.mainActivity).inflate(R.layout.com_talrotia_calendar_ipo_listed_item, parent, false);
            holder = new ListedViewHolder();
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
            holder.imgArrow = (ImageView)v.findViewById(R.id.img_arrow);
            v.setOnClickListener(clickListener);
            v.setTag(holder);
        } else {
            holder = (ListedViewHolder) v.getTag();
        }

        Map<String, Object> map = items.get(pos);
        // Sizes are reapplied on every bind, recycled rows included.
        com.talrotia.library.android.util.AppUtils.reSizeView(holder.arrow, WindowManager.LayoutParams.WRAP_CONTENT, 15);
        com.talrotia.library.android.util.AppUtils.reSizeView(holder.imgArrow, 13, 13);

        holder.arrow.setVisibility(View.VISIBLE);
        // Concatenating onto an empty string turns any value into text; a missing code key becomes
        // the text "null".
        String code = "";
        code += map.get("code");
        holder.code = code;
        holder.codeText.setText(code);
        String name;
        // checkLan(ENG) picks the English name and falls back to Chinese when it is empty. Otherwise
        // the Chinese name is tried first.
        if (SettingLibHelper.checkLan(SettingLibHelper.ENG))
            name = ((String) (StringUtil.isEmpty((String) map.get("nameeng")) ? map.get("namechi") : map.get("nameeng")));
        else
            name = ((String) (StringUtil.isEmpty((String) map.get("namechi")) ? map.get("nameeng") : map.get("namechi")));
        holder.nameText.setText(name);
        holder.nominalText.setText(map.get("nominal") + "");
        String offerprice = "" + map.get("offerprice");
        // offerprice is normally a range. For example, "3.20 - 3.80" gives "3.20" and "3.80". Without
        // a dash, both take the whole value.
        int dash = offerprice.indexOf("-");
        String loPrice = dash < 0 ? offerprice.trim() : offerprice.substring(0, dash).trim();
        String hiPrice = offerprice.substring(dash + 1, offerprice.length()).trim();

        holder.mktPriceText.setText("" + map.get("listprice"));
        holder.openPriceText.setText("" + map.get("openlistdate"));
        holder.dateText.setText(map.get("listdate").toString().replaceAll("/", "-"));

        holder.subRateText.setText("" + map.get("oversubscribtionrate"));
        holder.lotSuccessText.setText("" + map.get("onelotsuccessrate"));
        String preChg = "";
        String formattedPreChg;
        try {
            // The percent sign is stripped before formatting, and any failure leaves the cell
            // blank. preChg keeps the stripped raw value, or "" if toString failed, and that raw
            // value drives the colour below.
            preChg = map.get("changepct").toString().replace("%", "");

            formattedPreChg = StringUtil.formatChgPer(preChg, 2, true, false);
        } catch (Exception e) {
            e.printStackTrace();
            formattedPreChg = "";
        }
        holder.preChgText.setText(formattedPreChg);
        String updown = "";
        try {
            // Same handling for accchg, but any failure leaves updown as "", and here the
            // formatted value, not a raw one, drives the colour below.
            updown = StringUtil.formatChgPer(map.get("accchg").toString().replace("%", ""), 2, true, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        holder.updownText.setText(updown);


        // Each style array holds a colour int at 0, a Drawable at 1 and a visibility value at 2,
        // as the casts below read them. A null array leaves the current colours and arrow as they
        // were, which on a recycled row belong to an earlier item.
        Object[] preChgStyle = AppUiHelper.getCurrentColorArrowInt(AppUtils.context,preChg);
        Object[] updownStyle = AppUiHelper.getCurrentColorArrowInt(AppUtils.context,updown);
        if (preChgStyle != null) {
            // The nominal column takes the colour of the previous-change value.
            holder.nominalText.setTextColor((int)preChgStyle[0]);
            holder.preChgText.setTextColor((int)preChgStyle[0]);
            holder.imgArrow.setImageDrawable((Drawable)preChgStyle[1]);
            holder.imgArrow.setVisibility((int)preChgStyle[2]);
        }
        if (updownStyle != null) {
            holder.updownText.setTextColor((int)updownStyle[0]);
        }
        return v;
    }

    public void setList(List<Map<String, Object>> items) {
        // The list is copied, so the caller's later additions or removals do not alter what is
        // shown; the maps inside it are shared.
        this.items = new ArrayList<Map<String, Object>>(items);
        quoteCodes = new ArrayList<String>();
        for (int i = 0; i < this.items.size(); i++) {
            // Each code must be a String or the cast throws ClassCastException.
            String code_ = (String) items.get(i).get("code");
            int quoteCode = StringUtil.parseToInt(code_);
            quoteCodes.add(quoteCode + "");
        }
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
        // Row position doubles as the id, so ids do not follow a row across setList calls.
        return position;
    }
}
