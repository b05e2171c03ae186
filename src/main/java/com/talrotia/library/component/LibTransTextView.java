package com.talrotia.library.component;

import android.content.Context;
import android.util.AttributeSet;

import com.talrotia.library.components.TransTextView;

/**
 * The library's name for TransTextView (the text view that shrinks its text to fit), used by the
 * bid/ask and trade rows.
 */
public class LibTransTextView extends TransTextView {
    public LibTransTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
