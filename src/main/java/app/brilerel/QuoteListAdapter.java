/*
 * Turns an ordered list of stock codes into list rows, looking up each code's quote in a shared
 * map only when its row is drawn. getView reuses inflated rows through a ViewHolder kept in the
 * row's tag. A row whose code has no quote is blanked by clearItemViews, so a recycled row never
 * keeps another stock's figures. listType chooses between HK and A-share reminder text. Tapping a
 * row passes the whole code list and that row's code to QuoteHelper, then opens common screen 1.
 */
package app.brilerel;

import android.graphics.Color;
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
import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.android.util.AppUiHelper;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.utils.SettingLibHelper;
import com.talrotia.library.mq.quote.cnapp.QuoteHelper;

import app.model.QuoteData;
import raldelia.HKQuoteHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class QuoteListAdapter extends BaseAdapter {
    /**
     * The adapter's own copy, made in the constructor and refilled by setList, so changes to the
     * caller's list show only after setList.
     */
    private List<String> codes;
    /**
     * Held by reference and only read here, so quotes the caller adds or updates show on the next
     * getView.
     */
    private Map<String, QuoteData> quoteDataMap;
    /**
     * 1 or 2 selects the HK event reminder; any other value, including the default 0 before
     * setType is called, selects the A-share event.
     */
    private int listType;

    /**
     * One listener serves every row; holder.code is the code last bound to the tapped row, because
     * getView rewrites it on each bind.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            ViewHolder holder = (ViewHolder) view.getTag();
            QuoteHelper.InitQuoteData(codes, holder.code);
            AppUiHelper.startCommonAct(1);
        }
    };

    /**
     * Package-private; copies the code list but shares the quote map.
     */
    QuoteListAdapter(List<String> dataList, Map<String, QuoteData> dataMap) {
        codes = new ArrayList<String>(dataList);
        quoteDataMap = dataMap;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder = null;
        if (view == null) {
            // Inflated against the main activity with attachToRoot false, since the list adds the
            // row itself.
            LayoutInflater inflater = LayoutInflater.from(AppUtils.mainActivity);
            view = inflater.inflate(R.layout.com_talrotia_ashare_listitem, viewGroup, false);
            holder = new ViewHolder();
            holder.ceTag = (TextView) view.findViewById(R.id.ce_tag);
            holder.codeView = (TransTextView) view.findViewById(R.id.code);
            holder.nameView = (TransTextView) view.findViewById(R.id.name);
            holder.nominalView = (TransTextView) view.findViewById(R.id.nominal);
            holder.changeViews = new TransTextView[]{(TransTextView) view.findViewById(R.id.change), (TransTextView) view.findViewById(R.id.change_per)};
            holder.mthHighLowLayout = (LinearLayout) view.findViewById(R.id.mth_high_low);
            holder.remindView = (TransTextView) view.findViewById(R.id.remind);
            holder.highLowView = (TransTextView) view.findViewById(R.id.high_low);
            holder.suspendView = (TransTextView) view.findViewById(R.id.suspend);
            holder.vcmView = (TransTextView) view.findViewById(R.id.vcm);
            holder.arrowImage = (ImageView) view.findViewById(R.id.arrow_img);
            holder.normalLayout = view.findViewById(R.id.nomal_ly);
            // The tag is hidden once at inflation and is never shown again by this adapter.
            holder.ceTag.setVisibility(View.GONE);
            view.setOnClickListener(itemClickListener);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // Hidden on every bind; only the change style below can make the arrow visible again.
        holder.arrowImage.setVisibility(View.GONE);
        String code = codes.get(i);
        holder.code = code;
        // A code missing from the map leaves quoteData null, which sends the row to
        // clearItemViews.
        QuoteData quoteData = null;
        if (quoteDataMap.get(code) != null) {
            quoteData = quoteDataMap.get(code);
        }

        if (quoteData != null) {
            AppUiHelper.checkVCM(holder.vcmView, quoteData.getVcmIndicator(), false);
            AppUiHelper.checkMth52HighLow(quoteData, holder.mthHighLowLayout, false);
            AppUiHelper.checkSuspend(quoteData.getSuspend(), holder.suspendView);
            // HK lists build the reminder from the event and the IPO date; other lists use the
            // A-share event text alone.
            if (listType == 1 || listType == 2) {
                AppUiHelper.checkReminder(true, QuoteHelper.getEventHK(quoteData.getEvent(), quoteData.getHk_ip_date()), holder.remindView, true);
            } else {
                AppUiHelper.checkReminder(false, quoteData.getAshareEvent(), holder.remindView, true);
            }
            // Runs after the four single-label checks, since it takes all four label views
            // together.
            AppUiHelper.checkLabels(holder.suspendView, holder.mthHighLowLayout, holder.remindView, holder.vcmView);

            holder.codeView.setText(QuoteHelper.formatCodeByRealCode(quoteData.getCode()));
            String name = "";
            // Only English with a non-empty event adds a space, e.g. event "XD" and name "ABC"
            // give "XD ABC"; other languages join them as "XDABC".
            if (SettingLibHelper.checkLan(SettingLibHelper.ENG)) {
                if (!TextUtils.isEmpty(quoteData.getAshareEvent())) {
                    name = quoteData.getAshareEvent() + " " + quoteData.getName();
                } else {
                    name = quoteData.getAshareEvent() + quoteData.getName();
                }
            } else {
                name = quoteData.getAshareEvent() + quoteData.getName();
            }
            holder.nameView.setText(name);
            holder.nominalView.setText(quoteData.getNominal());
            AppUtils.reSizeView(holder.arrowImage, AppUtils.arrowWidth, AppUtils.arrowHeight);
            holder.highLowView.setText(AppUtils.getLow_High(quoteData.getLow(), quoteData.getHigh()));
            holder.changeViews[0].setText(quoteData.getChg());
            holder.changeViews[1].setText(quoteData.getChgPercent());
            // Cast as [0] text colour, [1] arrow drawable, [2] arrow visibility; when null, the
            // colour and arrow calls are skipped.
            Object[] chgStyle = AppUiHelper.getCurrentColorArrowInt(AppUtils.context, quoteData.getChg());
            if (chgStyle != null) {
                holder.nominalView.setTextColor((Integer) chgStyle[0]);
                holder.changeViews[0].setTextColor((Integer) chgStyle[0]);
                holder.changeViews[1].setTextColor((Integer) chgStyle[0]);
                holder.arrowImage.setImageDrawable((Drawable) chgStyle[1]);
                holder.arrowImage.setVisibility((Integer) chgStyle[2]);
            }
            // Runs last, after the change style has set the arrow image and visibility.
            HKQuoteHelper.checkLimitUpAndDown(quoteData.getLimitState(), holder.arrowImage);
        } else {
            clearItemViews(holder);
        }
        return view;
    }

    /**
     * Resets each text view to empty, both colours to black, hides the VCM label and arrow, and
     * empties the 52-week layout.
     */
    private void clearItemViews(ViewHolder holder) {
        holder.codeView.setText("");
        holder.nameView.setText("");
        holder.nominalView.setText("");
        holder.highLowView.setText("");
        holder.remindView.setText("");
        holder.suspendView.setText("");
        holder.vcmView.setVisibility(View.GONE);
        holder.mthHighLowLayout.removeAllViews();
        holder.nominalView.setTextColor(Color.BLACK);
        holder.arrowImage.setVisibility(View.GONE);
        for (TransTextView tv : holder.changeViews) {
            tv.setTextColor(Color.BLACK);
            tv.setText("");
        }
    }

    /**
     * Refills the owned copy in place and notifies the list so every row is rebound.
     */
    public void setList(List<String> dataList) {
        codes.clear();
        codes.addAll(dataList);
        notifyDataSetChanged();
    }


    /**
     * Inner class, one per inflated row, stored in the row's tag; code is rewritten on every bind.
     */
    class ViewHolder {
        TextView ceTag;
        TransTextView codeView, nameView, nominalView, highLowView, remindView, suspendView, vcmView;
        LinearLayout mthHighLowLayout;
        TransTextView[] changeViews;
        ImageView arrowImage;
        View normalLayout;
        String code;
    }

    public int getCount() {
        return codes.size();
    }

    public Object getItem(int position) {
        return codes.get(position);
    }

    /**
     * Ids are positions, so the same code gets a new id after setList reorders the list.
     */
    public long getItemId(int position) {
        return position;
    }

    /**
     * Does not notify the list; the new type applies to rows bound from then on.
     */
    public void setType(int type) {
        this.listType = type;
    }
}
