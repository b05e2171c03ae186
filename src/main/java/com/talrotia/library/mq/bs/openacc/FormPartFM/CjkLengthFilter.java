package com.talrotia.library.mq.bs.openacc.FormPartFM;

import android.os.Build;
import android.text.InputFilter;
import android.text.Spanned;

/**
 * Caps input by script: once the text reaches 20 characters, or an edit would take it past 20, CJK
 * input is refused. Latin input may grow the text to 20 if it already holds CJK, or to 40 if it
 * does not. For example, with 25 Latin characters typing "a" passes and typing one CJK character is
 * refused.
 */
class CjkLengthFilter implements InputFilter
{

    // Just short CJK characters
    private final LengthFilter shortLengthFilter = new LengthFilter(20);

    // Allow for some latin characters
    private final LengthFilter longLengthFilter = new LengthFilter(40);

    /**
     * On N and later, any code point in the HAN script also counts, beyond the block list and
     * isIdeographic.
     */
    private boolean isCjkCodePoint(final int codePoint)
    {
        final Character.UnicodeBlock block = Character.UnicodeBlock.of(codePoint);
        final boolean oldAppraoch = (Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
                .equals(block)
                || Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
                .equals(block)
                || Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_B
                .equals(block)
                || Character.UnicodeBlock.CJK_COMPATIBILITY.equals(block)
                || Character.UnicodeBlock.CJK_COMPATIBILITY_FORMS
                .equals(block)
                || Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
                .equals(block)
                || Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS_SUPPLEMENT
                .equals(block)
                || Character.UnicodeBlock.CJK_RADICALS_SUPPLEMENT.equals(block)
                || Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
                .equals(block)
                || Character.UnicodeBlock.ENCLOSED_CJK_LETTERS_AND_MONTHS
                .equals(block)
                || Character.UnicodeBlock.KANGXI_RADICALS.equals(block)
                || Character.UnicodeBlock.IDEOGRAPHIC_DESCRIPTION_CHARACTERS
                .equals(block));

        final boolean extendedApproach = oldAppraoch || Character.isIdeographic(codePoint) ||
                Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_C
                        .equals(block) ||
                Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_D
                        .equals(block) ||
                Character.UnicodeBlock.CJK_STROKES.equals(block) ||
                Character.UnicodeBlock.ENCLOSED_IDEOGRAPHIC_SUPPLEMENT
                        .equals(block);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

            if (extendedApproach) {
                return true;
            }

            switch (Character.UnicodeScript.of(codePoint)) {
                case HAN:
                    return true;
            }
            return false;
        }
        return extendedApproach;
    }

    @Override
    public CharSequence filter(final CharSequence source, final int sourceStart,
                               final int sourceEnd, final Spanned dest, final int destStart,
                               final int destEnd)
    {

        // Limit overall length
        if (dest.length() - (destEnd - destStart) >= 40) { return ""; }

        // Below 20 characters an edit that keeps the text within 20 passes unchanged; the limits
        // apply from 20 on, or when the edit would take the text past 20.
        if (dest.length() >= 20 || dest.length() - (destEnd - destStart) + (sourceEnd - sourceStart) > 20)
        {
            boolean sourceHasCjk = false;
            boolean inDestCjk = false;
            for (int index = 0; index < source.length(); ++index)
            {
                final int codePoint = Character.codePointAt(source, index);
                if (isCjkCodePoint(codePoint))
                {
                    sourceHasCjk = true;
                    break;
                }
            }
            if (sourceHasCjk) { return ""; }
            // If we got here, this must be pure latin
            for (int index = 0; index < dest.length(); ++index)
            {
                final int codePoint = Character.codePointAt(dest, index);
                if (isCjkCodePoint(codePoint))
                {
                    inDestCjk = true;
                    break;
                }
            }
            // LengthFilter keeps max - (dest length - replaced length) characters. With 20
            // characters in dest and nothing selected, the short filter keeps 0 and the long
            // filter keeps 20.
            if (inDestCjk)
            {
                return shortLengthFilter.filter(source, sourceStart,
                        sourceEnd, dest, destStart, destEnd);
            }
            else
            {
                return longLengthFilter.filter(source, sourceStart,
                        sourceEnd, dest, destStart, destEnd);
            }
        }
        return source;
    }

}
