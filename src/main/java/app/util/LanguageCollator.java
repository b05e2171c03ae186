/*
 * Sorts strings with a locale collator chosen by a language code: 0 for Traditional Chinese, 1 for
 * Simplified Chinese, anything else for English. doSort builds one CollationKey per string and
 * sorts the keys, so each string goes through the collator once rather than once per comparison.
 */
package app.util;

import java.text.CollationKey;
import java.text.Collator;
import java.text.RuleBasedCollator;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Locale;

public class LanguageCollator implements Comparator {

    RuleBasedCollator collator;

    public LanguageCollator(int lang) {
        setLang(lang);
    }

    @Override
    public int compare(Object o1, Object o2) throws IllegalArgumentException {
        // Accepts only pairs of CollationKeys and compares their source strings with the current
        // collator, not the keys themselves.
        if ((o1 instanceof CollationKey && o2 instanceof CollationKey) == false) throw new IllegalArgumentException();
        return collator.compare(((CollationKey) o1).getSourceString(), ((CollationKey) o2).getSourceString());
    }

    public String[] doSort(String[] data) {
        String[] nData = new String[data.length];
        CollationKey[] keys = new CollationKey[data.length];
        for (int i = 0, c = data.length; i < c; i++)
            keys[i] = collator.getCollationKey(data[i]);
        // Sorts by CollationKey's natural order, not by this class's compare method.
        Arrays.sort(keys);
        for (int i = 0, c = keys.length; i < c; i++)
            nData[i] = keys[i].getSourceString();
        return nData;
    }

    public void setLang(int lang) {
        if (lang == 0) {
            // The cast requires the locale's collator to be a RuleBasedCollator; any other kind
            // throws ClassCastException.
            collator = (RuleBasedCollator) Collator.getInstance(Locale.TRADITIONAL_CHINESE);
        } else if (lang == 1) {
            collator = (RuleBasedCollator) Collator.getInstance(Locale.SIMPLIFIED_CHINESE);
        } else {
            collator = (RuleBasedCollator) Collator.getInstance(Locale.ENGLISH);
        }
    }
}
