package adapter;

import java.util.Map;

import app.model.QuoteData;

/**
 * Rows of the marginable stocks list, in the order of MarginableFragment's headings, whose first
 * five are the same for every market (HK, A-share, US): margin ratio, deposit ratio, nominal,
 * day change % and change; the rest per market (listType 0 HK, 3 US, else A-share).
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
            return new String[]{q.getMargin_ratio(), q.getDeposit_ratio(), q.getNominal(), q.getChgPercent(), q.getChg(), q.getVolume(), q.getTurnover(),
                    q.getBid(), q.getAsk(), q.getVwap(), q.getPeRatio(), q.getFluc(), q.getMktCap(), q.getVolume_ratio(), q.getSpcl_order()};
        } else if (listType == 3) {
            return new String[]{q.getMargin_ratio(), q.getDeposit_ratio(), q.getNominal(), q.getChgPercent(), q.getChg(), q.getVolume(), q.getPeRatio(), q.getMktCap()};
        }
        return new String[]{q.getMargin_ratio(), q.getDeposit_ratio(), q.getNominal(), q.getChgPercent(), q.getChg(), q.getVolume(), q.getTurnover(),
                q.getVwap(), q.getPeRatio(), q.getMktCap(), q.getTurnover_rate(), q.getVolume_ratio(), q.getSpcl_order()};
    }

    @Override
    boolean isChangeField(int index) {
        return index >= 2 && index <= 4;
    }
}
