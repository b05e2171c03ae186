package com.talrotia.android.iq.components;

import android.content.Context;
import android.util.AttributeSet;

import com.talrotia.centaline.android.R;

/**
 * See {@link QuotePackageAwareTextView} for the list of supported attributes.
 */
public class QuoteRemarksBar extends QuotePackageAwareTextView {
    /**
     * Passes remarks_bar_style_reference as the default style, so the theme can supply the mode
     * and message attributes.
     */
    public QuoteRemarksBar(Context context, AttributeSet attrs) {
        super(context, attrs, R.attr.remarks_bar_style_reference);
    }
}
