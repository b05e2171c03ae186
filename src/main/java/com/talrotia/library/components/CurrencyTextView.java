/*
 * Decimal amount field. Its only input filter, DecimalFilter, checks the text that each edit would
 * produce against maxDecimal.
 */
package com.talrotia.library.components;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * Amount input: digits with at most maxDecimal digits after the point.
 */
public class CurrencyTextView extends AppCompatEditText {
    private int maxDecimal = 2;

    public CurrencyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        setFilters(new InputFilter[]{new DecimalFilter()});
    }

    /** 0 allows whole numbers only. */
    public void setMaxDecimal(int maxDecimal) {
        this.maxDecimal = maxDecimal;
        // Only 0 changes the keyboard type, taking away the decimal point.
        if (maxDecimal == 0) {
            setInputType(InputType.TYPE_CLASS_NUMBER);
        }
    }

    public void setText(String text) {
        super.setText(text);
    }

    /** Rejects an edit that would give more decimals than allowed or a second point. */
    private class DecimalFilter implements InputFilter {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // The text as it would be after the edit: what precedes the replaced range, the new
            // characters, then what follows it.
            String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end) + dest.subSequence(dend, dest.length());
            int point = result.indexOf('.');
            if (point < 0) {
                return null;
            }
            // Example with maxDecimal 2: typing 5 after "12.34" gives "12.345", point at 2, and 6
            // - 2 - 1 = 3 decimals, so "" drops the input. Returning null keeps the input
            // unchanged.
            if (maxDecimal == 0 || result.indexOf('.', point + 1) >= 0 || result.length() - point - 1 > maxDecimal) {
                return "";
            }
            return null;
        }
    }
}
