package adapter;

import java.util.Map;

import app.model.QuoteData;

/**
 * Rows of the marginable stocks list: nominal, day change %, margin ratio and deposit ratio; the
 * HK list (type 0) also shows the market cap.
 */
public class MarginListAdapter extends SyncedQuoteRowAdapter {
    private final int listType;

    public MarginListAdapter(int listType, Map<String, Object> quoteMap) {
        super(quoteMap);
        this.listType = listType;
    }

    @Override
    String[] fieldTexts(QuoteData q) {
        if (listType == 0) {
            return new String[]{q.getNominal(), q.getChgPercent(), q.getMargin_ratio(), q.getDeposit_ratio(), q.getMktCap()};
        }
        return new String[]{q.getNominal(), q.getChgPercent(), q.getMargin_ratio(), q.getDeposit_ratio()};
    }

    @Override
    boolean isChangeField(int index) {
        return index <= 1;
    }
}
