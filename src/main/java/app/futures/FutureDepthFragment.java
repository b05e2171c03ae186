package app.futures;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talrotia.centaline.android.R;
import com.talrotia.library.android.util.AppUiHelper;
import com.talrotia.library.storage.struct.QuoteStruct;

import java.util.ArrayList;
import java.util.List;

import app.marketdata.MarketDataStore;
import app.marketdata.StockInfo;
import app.request.QuoteRequestKt;
import app.request.UsIndustryRequests;

/**
 * The futures depth tab (needs the futures-depth quote package): the front-month contract of each
 * future the depth screen lists, streamed with its order book (field 120) and shown through
 * FutureDepthAdapter, with the intraday chart of the selected contract.
 */
public class FutureDepthFragment extends BaseFutureFragment {

    /** Quote fields of a futures row plus the depth field. */
    private static final String[] DEPTH_FIELDS = {"2", "3", "4", "34", "36", "40", "49", "37", "38", "41", "53", "52", "120"};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.com_talrotia_future_watchlist_bmp, null);
        code108 = new String[]{"37", "39", "41", "43"};
        initCodes();
        initViews();
        rootView.findViewById(R.id.no_watchlist).setVisibility(codes.isEmpty() ? View.VISIBLE : View.GONE);
        return createView(rootView);
    }

    @Override
    public void initViews() {
        super.initViews();
        initViewPager();
    }

    /**
     * One row per future of the depth screen: its first listed month.
     */
    private void initCodes() {
        futureCodes.clear();
        underlyCodes.clear();
        codes.clear();
        quoteMap.clear();
        List<StockInfo> futures = MarketDataStore.getFutureDepthIndexList();
        if (futures != null) {
            for (StockInfo info : futures) {
                List<String> months = new ArrayList<String>();
                FutureUtil.getFutureCodes(months, info.getCode());
                if (months.isEmpty()) {
                    continue;
                }
                String code = months.get(0);
                futureCodes.add(code);
                FutureQuote quote = new FutureQuote(true, code);
                quote.setShortCode(info.getCode());
                quote.setUnderlyCode(FutureUtil.getFutureUnderlyWMth(code));
                quoteMap.put(code, quote);
            }
        }
        codes.addAll(futureCodes);
    }

    @Override
    public void onResume() {
        super.onResume();
        AppUiHelper.setGAscreen("Futures_Depth");
    }

    @Override
    public boolean isAllStreaming() {
        return true;
    }

    /** As the other streaming tabs: the first futures market status (292 of "HSI") sends the depth request. */
    @Override
    public void sendRequest(boolean isRefresh) {
        super.sendRequest(isRefresh);
        firstMarketStatus = true;
        UsIndustryRequests.requestMarketState("HSI");
    }

    @Override
    public void sendRequestForFuture() {
        super.sendRequestForFuture();
        QuoteRequestKt.sendQuoteRequest(codes, DEPTH_FIELDS);
    }

    @Override
    public void removeRequest() {
        super.removeRequest();
        UsIndustryRequests.removeMarketState("HSI");
        QuoteRequestKt.removeQuoteRequest(codes, DEPTH_FIELDS);
        if (tCodeChart != null) {
            tCodeChart.removeTcpRequest();
        }
        if (otherChart != null) {
            otherChart.removeTcpRequest();
        }
    }

    /**
     * The depth page subscribes to no index, so nothing here is underlying data.
     */
    @Override
    public boolean setUnderlyData(QuoteStruct quoteStruct) {
        return false;
    }
}
