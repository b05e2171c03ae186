/*
 * A shared link movement method that acts when it is attached to a TextView. It replaces each
 * URLSpan in the text with a BSURLSpan that keeps the same URL, range and flags, and it tints the
 * link range with the theme color.
 */
package com.talrotia.library.mq.bs.openacc.Common;

import android.content.Context;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.view.KeyEvent;
import android.widget.TextView;

import com.talrotia.centaline.android.R;

public class LinkColorMovementMethod extends LinkMovementMethod {

    /**
     * The single instance returned by getInstance, since the constructor is private.
     */
    private static LinkColorMovementMethod instance = new LinkColorMovementMethod();

    @Override
    public void initialize(TextView widget, Spannable text) {
        super.initialize(widget, text);
        int textLength = widget.length();
        // getSpans returns an array, so removing and adding spans inside the loop does not disturb
        // the iteration.
        URLSpan[] urls = text.getSpans(0, textLength, URLSpan.class);
        for(URLSpan span : urls) {
            int start = text.getSpanStart(span);
            int end = text.getSpanEnd(span);
            int flags = text.getSpanFlags(span);
            String url = span.getURL();
            text.removeSpan(span);
            text.setSpan(new BSURLSpan(url), start, end, flags);
            Context context = widget.getContext();
            if (context != null) {
                // Exclusive-exclusive flags keep text typed at either edge of the link out of the
                // tint.
                text.setSpan(new ForegroundColorSpan(androidx.core.content.ContextCompat.getColor(context, R.color.theme_color)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }

    private LinkColorMovementMethod() {
    }

    public static LinkColorMovementMethod getInstance() {
        return instance;
    }

    @Override
    protected boolean handleMovementKey(TextView widget, Spannable buffer, int keyCode, int movementMetaState, KeyEvent event) {
        return super.handleMovementKey(widget, buffer, keyCode, movementMetaState, event);
    }
}
