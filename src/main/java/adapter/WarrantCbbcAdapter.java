/*
 * Builds one row per stock code in a warrant and CBBC quote list. getView takes the code from
 * items, looks up its QuoteData in options, and fills the fixed left columns (code, name, nominal,
 * change, arrow) and a horizontally scrolling strip of fields. Which group of strip columns is
 * filled and shown depends on cbbcType, which changeWarrantCbbcType sets. Each row's scroll view
 * registers with the shared observer and moves to the observer's offset after its first layout, so
 * all rows scroll together. Tapping a row passes the code list and that row's code to QuoteHelper
 * and opens a common activity.
 */
package adapter;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.talrotia.centaline.android.R;
import com.talrotia.library.android.util.AppUiHelper;
import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.components.MyHScrollView;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.external.utils.SettingLibHelper;
import com.talrotia.library.mq.quote.cnapp.QuoteHelper;

import app.model.QuoteData;

import java.util.Map;

public class WarrantCbbcAdapter extends SyncedHeaderController {

    /**
     * Caches a row's views so recycled rows skip findViewById. stockCode is rewritten on each bind
     * and read by the click listener.
     */
    class ViewHolder {
        TransTextView suspendText, remindText, vcmText;
        TransTextView codeText;
        TransTextView nameText;
        TransTextView field9Text, field10Text, field11Text, field12Text, field13Text, field14Text, field15Text,
                field16Text, field17Text, field18Text, field19Text, field20Text, field21Text, field22Text, field23Text, field24Text,
                field25Text, field26Text,

        field4Text,
        field2Text, field3Text, field5Text, field6Text, field7Text, field8Text;
        ImageView arrowImage;
        MyHScrollView scrollField;
        LinearLayout mthHighLowLayout;
        String stockCode;
        /**
         * Set by the global layout listener so the first scroll sync runs only once per inflated
         * row.
         */
        private boolean layoutFinish;
        TransTextView[] group0Views;
        TransTextView[] group1Views;
        TransTextView[] group2Views;
        TransTextView[] commonViews;

        public boolean isLayoutFinish() {
            return layoutFinish;
        }

        public void setLayoutFinish(boolean layoutFinish) {
            this.layoutFinish = layoutFinish;
        }
    }

    public WarrantCbbcAdapter(Map<String, Object> data) {
        super(data);
    }

    /**
     * CALL and BULL get the up colour, PUT and BEAR get the down colour, and any other type,
     * including null, gets gray. When SettingLibHelper.upDownColor is 1, warrant_up and
     * warrant_down are swapped first, so a CALL then shows in warrant_down. Any other value keeps
     * them as loaded.
     */
    private int colorForSecType(String secType) {
        int upcolor = AuxiliaryUtil.getColor(R.color.warrant_up);
        int downcolor = AuxiliaryUtil.getColor(R.color.warrant_down);
        int gray = AuxiliaryUtil.getColor(R.color.warrant_gray);
        int updown = SettingLibHelper.upDownColor;
        if (updown != 0)
            if (updown == 1) {
                int temp = downcolor;
                downcolor = upcolor;
                upcolor = temp;
            }
        if ("CALL".equals(secType) || "BULL".equals(secType))
            return upcolor;
        else if ("PUT".equals(secType) || "BEAR".equals(secType))
            return downcolor;
        else if ("WAR_INL".equals(secType)) ;
        return gray;
    }

    /**
     * One listener is shared by every row. It reads the holder from the row's tag, and does
     * nothing while the holder's code is null or empty.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ViewHolder holder = (ViewHolder) v.getTag();
            if (!TextUtils.isEmpty(holder.stockCode)) {
                QuoteHelper.InitQuoteData(items, holder.stockCode);
                AppUiHelper.startCommonAct(1);
            }
        }
    };

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(AuxiliaryUtil.getCurActivity()).inflate(R.layout.com_talrotia_warrant_cbbc_listitem_layout, parent, false);
            holder = new ViewHolder();

            holder.arrowImage = (ImageView) convertView.findViewById(R.id.arrow_img);
            // The arrow is sized from the shared padding values, and the stock column block gets
            // the width fixWidth so the left columns line up across rows.
            AppUtils.reSizeView(holder.arrowImage, AppUtils.paddingSmall, AppUtils.paddingMedium);
            AppUtils.reSizeView(convertView.findViewById(R.id.stock_ll), fixWidth, 0);
            holder.codeText = (TransTextView) convertView.findViewById(R.id.code);
            holder.nameText = (TransTextView) convertView.findViewById(R.id.name);
            holder.mthHighLowLayout = (LinearLayout) convertView.findViewById(R.id.mth_high_low);
            holder.remindText = (TransTextView) convertView.findViewById(R.id.remind);
            holder.suspendText = (TransTextView) convertView.findViewById(R.id.suspend);
            holder.vcmText = (TransTextView) convertView.findViewById(R.id.vcm);

            holder.scrollField = (MyHScrollView) convertView.findViewById(R.id.scroll_field);
            holder.scrollField.setScrollViewObserver(observer);
            // A newly inflated row starts at scroll 0, so after its first layout it jumps to the
            // observer's current offset. The flag and the removal of the listener limit this to
            // one run, so later layouts do not reset a scroll the user made.
            holder.scrollField.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @SuppressWarnings("deprecation")
				@Override
                public void onGlobalLayout() {
                    if (!holder.isLayoutFinish()) {
                        holder.setLayoutFinish(true);
                        holder.scrollField.scrollTo(observer.getScrollX(), 0);
                        holder.scrollField.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                }
            });

            holder.field4Text = (TransTextView) convertView.findViewById(R.id.field4);
            holder.field2Text = (TransTextView) convertView.findViewById(R.id.field2);
            holder.field3Text = (TransTextView) convertView.findViewById(R.id.field3);
            holder.field5Text = (TransTextView) convertView.findViewById(R.id.field5);
            holder.field6Text = (TransTextView) convertView.findViewById(R.id.field6);
            holder.field16Text = (TransTextView) convertView.findViewById(R.id.field16);
            holder.field7Text = (TransTextView) convertView.findViewById(R.id.field7);
            holder.field8Text = (TransTextView) convertView.findViewById(R.id.field8);
            holder.field9Text = (TransTextView) convertView.findViewById(R.id.field9);
            holder.field10Text = (TransTextView) convertView.findViewById(R.id.field10);
            holder.field11Text = (TransTextView) convertView.findViewById(R.id.field11);
            holder.field17Text = (TransTextView) convertView.findViewById(R.id.field17);
            holder.field18Text = (TransTextView) convertView.findViewById(R.id.field18);
            holder.field19Text = (TransTextView) convertView.findViewById(R.id.field19);
            holder.field20Text = (TransTextView) convertView.findViewById(R.id.field20);
            holder.field21Text = (TransTextView) convertView.findViewById(R.id.field21);
            holder.field12Text = (TransTextView) convertView.findViewById(R.id.field12);
            holder.field13Text = (TransTextView) convertView.findViewById(R.id.field13);
            holder.field14Text = (TransTextView) convertView.findViewById(R.id.field14);
            holder.field15Text = (TransTextView) convertView.findViewById(R.id.field15);
            holder.field22Text = (TransTextView) convertView.findViewById(R.id.field22);
            holder.field23Text = (TransTextView) convertView.findViewById(R.id.field23);
            holder.field24Text = (TransTextView) convertView.findViewById(R.id.field24);
            holder.field25Text = (TransTextView) convertView.findViewById(R.id.field25);
            holder.field26Text = (TransTextView) convertView.findViewById(R.id.field26);

            // These groups are switched on and off together by cbbcType. group0 is shown for type
            // 0, group2 for type 2 and group1 for type 1, while commonViews (field7 and field16)
            // is shown for types 0 and 2. Fields 2 to 6 and 22 to 26 belong to no group and are
            // never hidden here.
            holder.group0Views = new TransTextView[]{holder.field8Text, holder.field9Text, holder.field10Text, holder.field11Text};
            holder.group2Views = new TransTextView[]{holder.field12Text, holder.field13Text, holder.field14Text, holder.field15Text};
            holder.group1Views = new TransTextView[]{holder.field17Text, holder.field18Text, holder.field19Text, holder.field20Text, holder.field21Text};
            holder.commonViews = new TransTextView[]{holder.field7Text, holder.field16Text};

            // The strip's content child gets right padding only when paddingRight is positive.
            // setItemWidth also gives the placeholder column that width.
            if (paddingRight > 0) {
                //set padding for the scrollview
                holder.scrollField.getChildAt(0).setPadding(0, 0, paddingRight, 0);
            }
            setItemWidth(holder.scrollField);
            convertView.setOnClickListener(clickListener);
            // The click listener depends on this tag to recover the holder.
            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();

        // The code from here runs on every bind. If options has no QuoteData for the code, no
        // text, colour or visibility is touched, so a recycled row keeps what its last binding
        // showed; only stockCode changes.
        QuoteData quoteData = null;
        String stockCode = items.get(position);
        // This is written on every bind so that a recycled row's click opens the code the row now
        // shows.
        holder.stockCode = stockCode;
        if (options.get(stockCode) != null)
            quoteData = (QuoteData) (options.get(stockCode));

        if (quoteData != null) {
            AppUiHelper.checkVCM(holder.vcmText, quoteData.getVcmIndicator(), false);
            AppUiHelper.checkMth52HighLow(quoteData, holder.mthHighLowLayout, false);
            AppUiHelper.checkSuspend(quoteData.getSuspend(), holder.suspendText);
            AppUiHelper.checkReminder(true, QuoteHelper.getEventHK(quoteData.getEvent(), quoteData.getHk_ip_date()), holder.remindText, true);
            AppUiHelper.checkLabels(holder.suspendText, holder.mthHighLowLayout, holder.remindText, holder.vcmText);
            holder.codeText.setText(QuoteHelper.formatCodeByRealCode(quoteData.getCode()));
            holder.codeText.setTextColor(colorForSecType(quoteData.getSec_type()));
            holder.nameText.setText(quoteData.getName());
            holder.field4Text.setText(QuoteHelper.getNominalText(quoteData.getNominal(), quoteData.getPrvClose()));
            AppUtils.reSizeView(holder.arrowImage, AppUtils.paddingSmall, AppUtils.paddingMedium);
            // The result is read as an array: a colour int at 0, the arrow Drawable at 1 and a
            // visibility int at 2. When it is null, the colours and arrow keep their previous
            // values.
            colorArrowValues = AppUiHelper.getCurrentColorArrowInt(AppUtils.context, quoteData.getChg());

            if (colorArrowValues != null) {
                holder.field4Text.setTextColor((int) colorArrowValues[0]);
                holder.field2Text.setTextColor((int) colorArrowValues[0]);
                holder.field3Text.setTextColor((int) colorArrowValues[0]);
                holder.arrowImage.setImageDrawable((Drawable) colorArrowValues[1]);
                holder.arrowImage.setVisibility((int) colorArrowValues[2]);
            }
            holder.field2Text.setText(quoteData.getChgPercent());
            holder.field3Text.setText(quoteData.getChg());
            holder.field5Text.setText(quoteData.getVolume());
            holder.field6Text.setText(quoteData.getTurnover());

            holder.field22Text.setText(quoteData.getO_qty());
            holder.field23Text.setText(quoteData.getO_qty_pre());
            holder.field24Text.setText(quoteData.getE_r());
            holder.field25Text.setText(quoteData.getAvailable_tr_days());
            holder.field26Text.setText(quoteData.getLast_trade_date());

            // Type 0 fills field7 to field11 and field16. Type 2 fills field7, field12 to field15
            // and field16. Type 1 fills field17 to field21 and also hides field7 and field16. Any
            // other cbbcType fills none of these and changes no visibility.
            if (cbbcType == 0) {
                holder.field7Text.setText(quoteData.getEx_price());
                holder.field8Text.setText(quoteData.getIV());
                holder.field9Text.setText(quoteData.getMoneyness());
                holder.field10Text.setText(quoteData.getDelta());
                holder.field11Text.setText(quoteData.getGearing_r());
                holder.field16Text.setText(quoteData.getPremium());
                setViewsVisibility(holder.commonViews, View.VISIBLE);
                setViewsVisibility(holder.group0Views, View.VISIBLE);
                setViewsVisibility(holder.group2Views, View.GONE);
                setViewsVisibility(holder.group1Views, View.GONE);

            } else if (cbbcType == 2) {
                holder.field7Text.setText(quoteData.getEx_price());
                holder.field12Text.setText(quoteData.getCall_price());
                holder.field13Text.setText(quoteData.getTo_call_pre());
                holder.field14Text.setText(quoteData.getTo_call());
                holder.field15Text.setText(quoteData.getGearing_r_per());
                holder.field16Text.setText(quoteData.getPremium());
                setViewsVisibility(holder.commonViews, View.VISIBLE);
                setViewsVisibility(holder.group0Views, View.GONE);
                setViewsVisibility(holder.group2Views, View.VISIBLE);
                setViewsVisibility(holder.group1Views, View.GONE);

            } else if (cbbcType == 1) {
                holder.field17Text.setText(quoteData.getUp_distrike());
                holder.field18Text.setText(quoteData.getLower_distrike());
                // "Y" gives the in-strike text and "N" the out-strike text. Any other value,
                // including null, clears the field so a reused row drops its earlier label.
                String outin = quoteData.getItr_otr();
                if ("Y".equals(outin))
                    holder.field19Text.setText(AppUtils.getString(R.string.com_talrotia_fid_instrike));
                else if ("N".equals(outin))
                    holder.field19Text.setText(AppUtils.getString(R.string.com_talrotia_fid_outstrike));
                else
                    holder.field19Text.setText("");

                holder.field20Text.setText(quoteData.getTo_strike());
                holder.field21Text.setText(quoteData.getP_return());
                setViewsVisibility(holder.commonViews, View.GONE);
                setViewsVisibility(holder.group0Views, View.GONE);
                setViewsVisibility(holder.group2Views, View.GONE);
                setViewsVisibility(holder.group1Views, View.VISIBLE);

            }
        }

        return convertView;
    }

    /**
     * This runs once per inflated row. Each child of the strip's content gets width itemWidth when
     * itemWidth is positive, and otherwise keeps its layout width. The child with id placeholder
     * always takes paddingRight. The LayoutParams are changed in place, with no setLayoutParams
     * call.
     */
    @Override
    protected void setItemWidth(MyHScrollView scrollView) {
        ViewGroup vg = (ViewGroup) scrollView.getChildAt(0);
        for (int i = 0; i < vg.getChildCount(); i++) {
            View v = vg.getChildAt(i);
            if (R.id.placeholder == v.getId())
                v.getLayoutParams().width = paddingRight;
            else {
                if (itemWidth > 0)
                    v.getLayoutParams().width = itemWidth;
            }
        }
    }

    /**
     * Gives every view in the array the same visibility; getView passes View.VISIBLE or View.GONE.
     */
    public static void setViewsVisibility(View[] views, int visible) {
        for (View v : views) {
            v.setVisibility(visible);
        }
    }

    /**
     * Selects the strip layout in getView (0, 1 or 2) and starts at 0.
     */
    int cbbcType = 0;

    /**
     * Only stores the type and does not call notifyDataSetChanged, so rows already bound keep
     * their layout until getView runs for them again.
     */
    public void changeWarrantCbbcType(int currentFt) {
        cbbcType = currentFt;
    }
}
