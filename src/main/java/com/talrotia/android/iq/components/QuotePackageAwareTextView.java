/*
 * A text view that chooses its text once, during inflation, from styled attributes, according to
 * which quote types QuoteTypeChecks reports as enabled for this view. Slot 0 holds a
 * comma-separated list of mode aliases, which are tried in order. A quote-type mode sets its
 * slot's text only when its check passes and that slot is non-null. "default" uses slot 1, and
 * "hide" sets the view to GONE. If no mode applies, the text set by the superclass stays.
 */
package com.talrotia.android.iq.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import app.webdialog.AccountSummaryStyleable;

import java.util.ArrayList;
import java.util.HashMap;

import quote.QuoteTypeAware;
import util.quote.QuoteTypeChecks;

public class QuotePackageAwareTextView extends AppCompatTextView implements QuoteTypeAware {
    /**
     * Slot positions in this array: 0 modes, 1 default text, 2 HK RTSS, 3 HK streaming, 4 US DLSS,
     * 5 US RTSS, 6 US streaming.
     */
    public static final int[] styleableAttrs = AccountSummaryStyleable.QuotePackageAwareTextView;

    public QuotePackageAwareTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Runs after the superclass has applied android:text, so a chosen mode overrides the text
        // given in XML.
        initAttributes(context, attrs);
    }

    public QuotePackageAwareTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(context, attrs);
    }

    /**
     * With no context or no attributes, nothing is applied and the view keeps whatever the
     * superclass set.
     */
    private void initAttributes(Context context, @Nullable AttributeSet attrs) {
        if (context == null)
            return;

        if (attrs != null)
            applyAttributes(context, attrs);
    }

    private void applyAttributes(Context context, AttributeSet attrs) {
        applyMessageAttributes(context, attrs);
    }

    private void applyMessageAttributes(Context context, AttributeSet attrs) {
        // Obtained anew for each view and recycled after the loop.
        TypedArray ta = context.obtainStyledAttributes(attrs, styleableAttrs);

        // the first mode that can be applied wins
        for (MessageMode mode : (parseModes(ta.getString(0)))) {
            // Starts as true, so only the cases that cannot apply set it to false and let the loop
            // move on to the next alias.
            boolean handled = true;
            switch (mode) {
                case TRY_USING_HK_STREAMING_MESSAGE:
                    if (this.isHkStreamingEnabled()) {
                        final String msg = ta.getString(3);
                        if (msg == null)
                            handled = false;
                        else
                            setText(msg);
                    } else
                        handled = false;
                    break;

                case TRY_USING_HK_RTSS_MESSAGE:
                    if (this.isHkRtssEnabled()) {
                        final String msg = ta.getString(2);
                        if (msg == null)
                            handled = false;
                        else
                            setText(msg);
                    } else
                        handled = false;
                    break;

                case TRY_USING_US_STREAMING_MESSAGE:
                    if (this.isUsStreamingEnabled()) {
                        final String msg = ta.getString(6);
                        if (msg == null)
                            handled = false;
                        else
                            setText(msg);
                    } else
                        handled = false;
                    break;

                case TRY_USING_US_RTSS_MESSAGE:
                    if (this.isUsRtssEnabled()) {
                        final String msg = ta.getString(5);
                        if (msg == null)
                            handled = false;
                        else
                            setText(msg);
                    } else
                        handled = false;
                    break;

                case TRY_USING_US_DLSS_MESSAGE:
                    if (this.isUsDlssEnabled()) {
                        final String msg = ta.getString(4);
                        if (msg == null)
                            handled = false;
                        else
                            setText(msg);
                    } else
                        handled = false;
                    break;

                case USE_DEFAULT_MESSAGE: {
                    // For example, with "usrt,default" on a view where the US real-time check is
                    // false, usrt fails and default then sets slot 1's text, if present.
                    final String msg = ta.getString(1);
                    if (msg == null)
                        handled = false;
                    else
                        setText(msg);
                }
                break;

                case HIDE_VIEW:
                    // Always counts as handled, so later aliases are never tried and the current
                    // text is left as it is.
                    this.setVisibility(View.GONE);
                    break;

                default:
                    handled = false;
                    break;
            }

            if (handled)
                break;
        }

        ta.recycle();
    }

    /**
     * Splits on commas without trimming, so "usrt, default" gives " default", which finds no match
     * and is dropped. Unknown aliases are skipped, duplicates are kept, and a null value yields an
     * empty list, so no mode applies.
     */
    private static Iterable<MessageMode> parseModes(String aliases) {
        ArrayList<MessageMode> result = new ArrayList<MessageMode>();

        if (aliases == null)
            return result;

        for (String alias : aliases.split(",")) {
            MessageMode token = MessageMode.fromAlias(alias);
            if (token != null)
                result.add(token);
        }

        return result;
    }

    enum MessageMode {
        TRY_USING_HK_STREAMING_MESSAGE("hkst"),
        TRY_USING_HK_RTSS_MESSAGE("hkrt"),

        TRY_USING_US_STREAMING_MESSAGE("usst"),
        TRY_USING_US_RTSS_MESSAGE("usrt"),
        TRY_USING_US_DLSS_MESSAGE("usdl"),

        USE_DEFAULT_MESSAGE("default"),
        HIDE_VIEW("hide");

        final String alias;
        /**
         * Built in the static initializer, after all the enum constants exist. Each constant is
         * stored under its exact alias.
         */
        private static final HashMap<String, MessageMode> aliasMap = buildAliasMap();
        private static HashMap<String, MessageMode> buildAliasMap() {
            HashMap<String, MessageMode> result = new HashMap<>();
            for (MessageMode mode : MessageMode.values())
                result.put(mode.alias, mode);
            return result;
        }
        public static MessageMode fromAlias(String alias) {
            // The lookup is case-sensitive and returns null for any alias not listed, for example
            // "Default".
            return aliasMap.get(alias);
        }

        private MessageMode(String alias) {
            this.alias = alias;
        }
    }

    /**
     * Each check passes this view to QuoteTypeChecks. The checks are read only during
     * construction, so a later change in quote type does not update the text.
     */
    public boolean isHkRtssEnabled() {
        return QuoteTypeChecks.isHkBmpOrRealTime(this);
    }

    public boolean isHkStreamingEnabled() {
        return QuoteTypeChecks.isHkSsOrMobileSs(this);
    }

    public boolean isUsDlssEnabled() {
        return QuoteTypeChecks.isUsDelayed(this);
    }

    public boolean isUsRtssEnabled() {
        return QuoteTypeChecks.isUsRealTime(this);
    }

    public boolean isUsStreamingEnabled() {
        return QuoteTypeChecks.isUsSs(this);
    }
}
