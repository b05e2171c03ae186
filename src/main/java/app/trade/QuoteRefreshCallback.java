/*
 * Handles RT quote answers for PlaceOrderFragment. Each struct's fields update the fragment's
 * stockInfo and are formatted into one map, which is painted through the fragment's handler.
 * handleTime sets the remark row according to the RT flag. It reads and writes fragment views
 * directly, so it depends on onCreateView having run.
 */
package app.trade;

import android.view.View;

import com.talrotia.centaline.android.R;
import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.external.RefreshContentLibFragment;
import com.talrotia.library.mq.quote.cnapp.QuoteHelper;
import com.talrotia.library.storage.struct.QuoteQueue;
import com.talrotia.library.storage.struct.QuoteStruct;

import java.util.HashMap;
import java.util.Map;

class QuoteRefreshCallback implements RefreshContentLibFragment.QuoteResponseListener {
    final PlaceOrderFragment fragment;
    final String code;
    /**
     * The map built by handleQuoteResult; only its "time" entry is read here.
     */
    final HashMap quoteMap;

    @Override
    public void handleQuoteData(QuoteQueue queue) {
        // Empty batches are ignored and the views keep their last values.
        if(queue.size() <= 0) return;
        HashMap returnMap = new HashMap();
        for (QuoteStruct struct : queue.getQueue()) {
            if(fragment.smallChartFragment!=null && fragment.chartShown && struct.getFieldValueMap().containsKey("49")){
                fragment.smallChartFragment.handleClose(struct.getCode(), struct.getFieldValueMap());
            }
            fragment.updateStockInfo(code, struct.getFieldValueMap());
            fragment.setReturnData(struct.getFieldValueMap(), returnMap);
            fragment.ticketPresenter.setStockInfoStruct(fragment.stockInfo);
        }
        // The map is copied for the posted runnable, and nothing is posted when no field produced
        // output.
        final Map<String, Object> fDetailMap = new HashMap<>(returnMap);
        if(returnMap.size() > 0)
            fragment.mHandler.post(()->refreshFromQuote(fDetailMap));
    }

    @Override
    public void handleTime(String[] times) {
        fragment.remarkLayout.setVisibility(View.VISIBLE);
        // The RT flag set in handleQuoteResult chooses between the real-time remark with its quote
        // count and the delay remark. The count text is updated in both cases.
        if (QuoteHelper.getRtData().isRT()) {
            fragment.remarkText.setText(AppUtils.getString(R.string.com_talrotia_update_realtime));
            fragment.remainingQuoteCount.setVisibility(View.VISIBLE);
            fragment.remainingQuoteCount.setText(AppUtils.getString(R.string.com_talrotia_remark_quote_count) + AppUtils.getUserCount());
        } else {
            fragment.remarkText.setText(AppUtils.getString(R.string.com_talrotia_tip_dl15)); //延誤15分鐘
            fragment.remainingQuoteCount.setVisibility(View.GONE);
            fragment.remainingQuoteCount.setText(AppUtils.getString(R.string.com_talrotia_remark_quote_count) + AppUtils.getUserCount());
        }
        // The time comes from the quote map, not from the times argument.
        fragment.timeText.setText(quoteMap.get("time") != null ? QuoteHelper.formatTime(quoteMap.get("time").toString()) : "");
    }

    @Override
    public void errorResponse() {

    }

    private void refreshFromQuote(final Map<String, Object> fDetailMap) {
        fragment.updateQuoteFields(fDetailMap);
    }

    QuoteRefreshCallback(PlaceOrderFragment placeOrderFragment, String code, HashMap quoteMap) {
        this.fragment = placeOrderFragment;
        this.code = code;
        this.quoteMap = quoteMap;
    }
}
