package adapter;

import java.util.Map;

import app.model.QuoteData;

/**
 * Rows of the marginable stocks list, in the order of MarginableFragment's headings, whose first
 * five are the same for every market (HK, A-share, US): margin ratio, deposit ratio, nominal,
 * day change % and change.
 */
public class MarginListAdapter extends SyncedQuoteRowAdapter {
    public MarginListAdapter(int listType, Map<String, Object> quoteMap) {
        super(quoteMap);
    }

    @Override
    String[] fieldTexts(QuoteData q) {
        return new String[]{q.getMargin_ratio(), q.getDeposit_ratio(), q.getNominal(), q.getChgPercent(), q.getChg()};
    }

    @Override
    boolean isChangeField(int index) {
        return index >= 2;
    }
}
