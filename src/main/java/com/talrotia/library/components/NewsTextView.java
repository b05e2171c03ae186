package com.talrotia.library.components;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Body text of a news article in which the stock codes, written in brackets as in "HSBC (00005)"
 * or with full-width brackets in Chinese text, are links: tapping one hands the code to the
 * NewsContentCallBack (the news page opens that stock's quote).
 */
public class NewsTextView extends AppCompatTextView {

    public interface NewsContentCallBack {
        void onNewsContentCallbale(String code);
    }

    public interface OnFinishSpannableListener {
        void onFinishSpannable();
    }

    /** A code in brackets: 1 to 5 digits (HK) or 6 digits (A-share), half- or full-width brackets. */
    private static final Pattern CODE = Pattern.compile("[(（](\\d{1,6})(?:\\.HK)?[)）]");

    private NewsContentCallBack callBack;

    public NewsTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNewsContentCallBack(NewsContentCallBack callBack) {
        this.callBack = callBack;
    }

    public void setText(String text) {
        super.setText(text);
    }

    /**
     * Shows content with its stock codes as links, then tells the listener. language is the
     * article's language code; the brackets of both forms are matched whatever it is.
     */
    public void setSpannableString(String content, String language, OnFinishSpannableListener listener) {
        if (content == null) {
            content = "";
        }
        SpannableString span = new SpannableString(content);
        Matcher m = CODE.matcher(content);
        while (m.find()) {
            final String code = m.group(1);
            span.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    if (callBack != null) {
                        callBack.onNewsContentCallbale(code);
                    }
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setUnderlineText(false);
                }
            }, m.start(1), m.end(1), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        super.setText(span);
        setMovementMethod(LinkMovementMethod.getInstance());
        if (listener != null) {
            listener.onFinishSpannable();
        }
    }
}
