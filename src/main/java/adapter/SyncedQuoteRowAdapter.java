package adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.talrotia.centaline.android.R;
import com.talrotia.library.android.util.AppUiHelper;
import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.components.MyHScrollView;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.mq.quote.cnapp.QuoteHelper;

import java.util.Map;

import app.model.QuoteData;

/**
 * Rows of a synced-header quote list: fixed name and code, then up to fifteen fields in a strip that
 * scrolls with the header (layout com_talrotia_synced_quote_listitem). Subclasses say which
 * fields fill the strip; a tap opens the stock's quote page with the list's codes.
 */
abstract class SyncedQuoteRowAdapter extends SyncedHeaderController {

    static class RowHolder {
        String code;
        TransTextView nameText, codeText;
        TransTextView[] fields;
        MyHScrollView scrollField;
        boolean layoutFinish;
    }

    SyncedQuoteRowAdapter(Map<String, Object> quoteMap) {
        super(quoteMap);
    }

    /** The texts of the strip for one row, at most as many as the strip holds. */
    abstract String[] fieldTexts(QuoteData quote);

    /** Fields of the strip coloured by the day's change. */
    boolean isChangeField(int index) {
        return false;
    }

    private final View.OnClickListener rowClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            RowHolder holder = (RowHolder) v.getTag();
            if (holder != null && holder.code != null) {
                QuoteHelper.InitQuoteData(items, holder.code);
                AppUiHelper.startCommonAct(1);
            }
        }
    };

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final RowHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.com_talrotia_synced_quote_listitem, parent, false);
            holder = new RowHolder();
            holder.nameText = convertView.findViewById(R.id.name);
            holder.codeText = convertView.findViewById(R.id.code);
            // As wide as the header's fixed column and the gesture icon beside it (setHeader), so the strips line up.
            AppUtils.reSizeView(convertView.findViewById(R.id.stock_ll), fixWidth + 21, 0);
            holder.scrollField = convertView.findViewById(R.id.scroll_field);
            ViewGroup strip = (ViewGroup) holder.scrollField.getChildAt(0);
            holder.fields = new TransTextView[strip.getChildCount()];
            for (int i = 0; i < holder.fields.length; i++) holder.fields[i] = (TransTextView) strip.getChildAt(i);
            holder.scrollField.setScrollViewObserver(observer);
            // A new row lines up with the rows already scrolled, once, on its first layout.
            holder.scrollField.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (!holder.layoutFinish) {
                        holder.layoutFinish = true;
                        holder.scrollField.scrollTo(observer.getScrollX(), 0);
                        holder.scrollField.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                }
            });
            if (paddingRight > 0) {
                holder.scrollField.getChildAt(0).setPadding(0, 0, paddingRight, 0);
            }
            setItemWidth(holder.scrollField);
            convertView.setOnClickListener(rowClick);
            convertView.setTag(holder);
        } else {
            holder = (RowHolder) convertView.getTag();
        }
        String code = items.get(position);
        holder.code = code;
        Object value = options.get(code);
        if (!(value instanceof QuoteData)) {
            holder.codeText.setText(QuoteHelper.formatCodeByRealCode(code));
            holder.nameText.setText("");
            for (TransTextView f : holder.fields) f.setText("");
            return convertView;
        }
        QuoteData quote = (QuoteData) value;
        holder.codeText.setText(QuoteHelper.formatCodeByRealCode(quote.getCode()));
        holder.nameText.setText(quote.getName());
        String[] texts = fieldTexts(quote);
        colorArrowValues = AppUiHelper.getCurrentColorArrowInt(AppUtils.context, quote.getChg());
        for (int i = 0; i < holder.fields.length; i++) {
            TransTextView f = holder.fields[i];
            if (i < texts.length) {
                f.setVisibility(View.VISIBLE);
                f.setText(texts[i] == null ? "" : texts[i]);
                if (isChangeField(i) && colorArrowValues != null) {
                    f.setTextColor((int) colorArrowValues[0]);
                }
            } else {
                f.setVisibility(View.GONE);
            }
        }
        return convertView;
    }
}
