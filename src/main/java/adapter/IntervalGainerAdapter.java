package adapter;

import java.util.Map;

import app.model.QuoteData;

/**
 * Rows of the interval gainers list, one value under each heading of the header strip: nominal, the
 * change within the interval of the selected tab (setShowWhich: 0 five minutes, 1 fifteen, 2 thirty,
 * 3 one hour), day change % and change, market cap, P/E, the four interval changes, volume,
 * turnover, VWAP and fluctuation.
 */
public class IntervalGainerAdapter extends SyncedQuoteRowAdapter {
    private int showWhich = 0;

    public IntervalGainerAdapter(Map<String, Object> quoteMap) {
        super(quoteMap);
    }

    public void setShowWhich(int showWhich) {
        this.showWhich = showWhich;
        notifyDataSetChanged();
    }

    private String intervalChange(QuoteData q) {
        switch (showWhich) {
            case 1:
                return q.getChangewithin15min();
            case 2:
                return q.getChangewithin30min();
            case 3:
                return q.getChangewithin1hr();
            default:
                return q.getChangewithin5min();
        }
    }

    @Override
    String[] fieldTexts(QuoteData q) {
        return new String[]{q.getNominal(), intervalChange(q), q.getChgPercent(), q.getChg(), q.getMktCap(), q.getPeRatio(),
                q.getChangewithin5min(), q.getChangewithin15min(), q.getChangewithin30min(), q.getChangewithin1hr(),
                q.getVolume(), q.getTurnover(), q.getVwap(), q.getFluc()};
    }

    @Override
    boolean isChangeField(int index) {
        return index == 0 || index == 2 || index == 3;
    }
}
