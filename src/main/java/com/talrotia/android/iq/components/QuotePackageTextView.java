/*
 * Shows one of three XML-supplied strings in a text view and hides the view when none applies. The
 * constructor reads the strings, then updateText picks primary, secondary or default according to
 * what QuotePackageHelper allows for this view. That choice is made once, at construction. Static
 * helpers return a colon or comma whose width follows the global language setting.
 */
package com.talrotia.android.iq.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import b1.Styleables;

import com.talrotia.library.external.utils.SettingLibHelper;

import p0.QuotePackageHelper;
import p0.QuotePackageView;

public class QuotePackageTextView extends AppCompatTextView implements QuotePackageView {


    public static final int[] styleableAttrs = Styleables.QuotePackageTextView;

    private String primaryText;
    private String secondaryText;
    private String defaultText;

    public QuotePackageTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    /**
     * A null context returns before updateText, so the fields stay null and text and visibility
     * are left as the base view set them.
     */
    private void init(Context context, AttributeSet attrs) {
        if (context == null) {
            return;
        }

        if (attrs != null) {
            readAttributes(context, attrs);
        }

        updateText();
    }


    /**
     * The first non-null string whose check passes wins, and the default has no check. Example:
     * primary null, secondary set but not allowed, default set gives the default. A null or empty
     * result sets GONE, so an empty default hides the view.
     */
    private void updateText() {
        String text = null;
        if (primaryText != null && isPrimaryAllowed()) {
            text = primaryText;
        } else if (secondaryText != null && isSecondaryAllowed()) {
            text = secondaryText;
        } else if (defaultText != null) {
            text = defaultText;
        }
        setText(text);
        setVisibility(text != null && !text
                .equals("") ? VISIBLE : GONE);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        final TypedArray attributes = context.obtainStyledAttributes(attrs, styleableAttrs);

        // Indexes are positions in styleableAttrs: 2 feeds primary, 1 secondary and 0 default.
        // Reordering that array changes which attribute lands in which field.
        primaryText = attributes.getString(2);
        secondaryText = attributes.getString(1);
        defaultText = attributes.getString(0);
        attributes.recycle();
    }

    public boolean isSecondaryAllowed() {
        return QuotePackageHelper.isSecondaryAllowed(this);
    }


    public boolean isPrimaryAllowed() {
        return QuotePackageHelper.isPrimaryAllowed(this);
    }


    /**
     * Only globalLan == ENG gets the ASCII colon; every other value gets the full-width one.
     * getComma follows the same rule.
     */
    public static String getColon() {
        return SettingLibHelper.globalLan == SettingLibHelper.ENG ? ":" : "：";
    }

    public static String getComma() {
        return SettingLibHelper.globalLan == SettingLibHelper.ENG ? "," : "，";
    }


}
