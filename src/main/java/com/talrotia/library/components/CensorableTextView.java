package com.talrotia.library.components;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Text of an account figure that the user can hide: while censored it shows asterisks instead of
 * the content. The content is kept, so uncensoring shows it again.
 */
public class CensorableTextView extends AppCompatTextView {
    private static final String MASK = "****";
    private CharSequence content = "";
    private boolean censored = false;

    public CensorableTextView(Context context) {
        super(context);
    }

    public CensorableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setContentString(CharSequence content) {
        this.content = content == null ? "" : content;
        refreshContentVisibility();
    }

    public void setContentString(String content) {
        setContentString((CharSequence) content);
    }

    public void censorContent(boolean censor) {
        censored = censor;
        refreshContentVisibility();
    }

    public boolean isCensored() {
        return censored;
    }

    /** Shows the content or the mask, as the censor state says. */
    public void refreshContentVisibility() {
        setText(censored ? MASK : content);
    }
}
