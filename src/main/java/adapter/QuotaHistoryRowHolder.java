package adapter;

import com.talrotia.library.components.TransTextView;

/**
 * Views of one day's row in the Stock Connect quota history (QuotaHistoryAdapter).
 */
class QuotaHistoryRowHolder {
    TransTextView date;
    TransTextView dq;
    TransTextView ofTotal;
    TransTextView capFlow;
    TransTextView totalTurnover;
    TransTextView ofMarket;
    TransTextView noQuotaText;
}
