/*
 * Builds and updates three horizontal percentage bars: the warrant/CBBC turnover share of a market
 * total, the HSI call/put split, and the bull/bear outstanding split. initView inflates the layout
 * and records the two quote codes; sendRequest stores the handler and issues requests, passing
 * quoteCallback as the listener. Incoming quotes are folded into the turnover fields and a
 * per-batch map, and the map is then posted to the handler so that handleUI redraws only the bars
 * it names. The static bar helpers size each bar from its container's current width, so they only
 * produce visible bars once that container has been laid out.
 */
package app.brilerel;

import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.talrotia.centaline.android.R;
import com.talrotia.library.android.util.AppUiHelper;
import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.android.util.ConfigurationUtils;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.RefreshContentLibFragment;
import com.talrotia.library.external.utils.MainHelper;
import com.talrotia.library.storage.struct.QuoteQueue;
import com.talrotia.library.storage.struct.QuoteStruct;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.market.data.BullBearSummary;
import app.market.data.BullBearTurnover;
import app.market.data.CallPutTurnover;
import app.request.RequestApi;
import app.request.UsIndustryRequests;

/**
 * Warrant/CBBC turnover, HSI call/put and bull/bear outstanding bars.
 */
public class WarrantBarsPart extends QuoteRequestBase {
    private View rootView, warrCbbcContainer, callPutContainer, bullBearContainer;
    private LinearLayout warrCbbcPercentLayout, callPutPercentLayout, bullBearPercentLayout;
    private TransTextView warrCbbcTurnoverView, warrCbbcMtView,
            callView, putView,
            bullRatioText, bearRatioText, bullRatioView, bearRatioView,
            warrCbbcRatioText, mtRatioText, callRatioText, putRatioText;
    /**
     * Filled by initView with the two codes, and used only by the SS-mode subscribe and
     * unsubscribe calls; each initView call appends both codes again.
     */
    private List<String> requestCodes = new ArrayList<>();
    /**
     * Read once in initView, so sendRequest and removeRequest see false until initView has run.
     */
    private boolean isHkQuoteTypeSs;
    /**
     * Last bull/bear summary applied in handleUI; it is only written here.
     */
    private BullBearSummary outstandingData;

    /**
     * The three keys act as markers in the per-batch map: the first two are stored with null
     * values, so handleUI tests them with containsKey rather than reading a value.
     */
    private static String warrCbbcKey = "warrCbbcMTBar";
    private static String callPutKey = "callPutBar";
    private static String outstandingKey = "outstandingDistributionBar";
    /**
     * Kept across quote batches, so an HSIS.AOI quote missing one of its fields reuses the
     * previous value of that field when the total is recomputed.
     */
    double aoiTurnover, callTurnover, putTurnover, totalTurnover;

    public static void handleHSICallPutBar(CallPutTurnover callPutTurnover,
                                           final View tempView,
                                           final TransTextView callRatioTxt,
                                           final TransTextView putRatioTxt,
                                           final TransTextView callView,
                                           final TransTextView putView) {
        // Unlike the other two helpers there is no width check, so a container that has not been
        // laid out yields zero-width bars that are still visible.
        double width = tempView.getWidth();
        double callValue = 0.00, putValue = 0.00;
        if (callPutTurnover != null) {
            callView.setVisibility(View.VISIBLE);
            putView.setVisibility(View.VISIBLE);
            // Percents arrive as fractions; with a width of 300, callPercent 0.6 and putPercent
            // 0.4, callValue is 60 and putValue is 40, giving bar widths of 180 and 120.
            callValue = callPutTurnover.getCallPercent() * 100;
            putValue = callPutTurnover.getPutPercent() * 100;

            // A zero share clears its label but still passes a zero width to the bar below.
            if (callValue != 0) {
                String callViewStr = StringUtil.formatChgPer(callValue, 0, false, false);
                callRatioTxt.setText(callViewStr);
            } else {
                callRatioTxt.setText("");
            }
            if (putValue != 0) {
                String putViewStr = StringUtil.formatChgPer(putValue, 0, false, false);
                putRatioTxt.setText(putViewStr);
            } else {
                putRatioTxt.setText("");
            }

            // The second argument is the matching ratio text's height.
            callView.setWidth((int) (width * callValue / 100), callRatioTxt.getHeight());
            putView.setWidth((int) (width * putValue / 100), putRatioTxt.getHeight());
        } else {
            callView.setVisibility(View.GONE);
            putView.setVisibility(View.GONE);

            callRatioTxt.setText("");
            putRatioTxt.setText("");
        }
    }


    public static void handleOutstandingBar(BullBearSummary outStandingValue,
                                            final View tempView,
                                            final TransTextView bullRatioTxt,
                                            final TransTextView bearRatioTxt,
                                            final TransTextView bullView,
                                            final TransTextView bearView) {
        // A null summary leaves the bars and labels exactly as they were.
        if (outStandingValue != null) {
            Double totalBullEquivalentShares = outStandingValue.getTotalBullEquivalentShare();
            Double totalBearEquivalentShares = outStandingValue.getTotalBearEquivalentShare();

            // Missing totals count as zero, so one null side gives a bar of 100 and 0.
            if (totalBullEquivalentShares == null)
                totalBullEquivalentShares = 0.00;
            if (totalBearEquivalentShares == null)
                totalBearEquivalentShares = 0.00;
            double total = totalBullEquivalentShares + totalBearEquivalentShares;
            double width = tempView.getWidth();
            // When both totals are zero this branch avoids dividing by zero, and a zero width
            // means the container is not laid out yet; in either case the bars are hidden and the
            // labels cleared.
            if (width > 0 && total > 0) {
                bullView.setVisibility(View.VISIBLE);
                bearView.setVisibility(View.VISIBLE);

                // Example: bull 300 and bear 100 give a total of 400, so the shares are 75 and 25;
                // with a width of 200 the bars become 150 and 50.
                double bullValue = totalBullEquivalentShares / total * 100;
                double bearValue = totalBearEquivalentShares / total * 100;
                String bullViewStr = StringUtil.formatChgPer(bullValue, 0, false, false);
                String bearViewStr = StringUtil.formatChgPer(bearValue, 0, false, false);

                String totalCombine = (totalBullEquivalentShares >= 1000 ? StringUtil.formatDistribution(totalBullEquivalentShares) : StringUtil.formatRoundNumber(totalBullEquivalentShares, 0))
                        + " / " + (totalBearEquivalentShares >= 1000 ? StringUtil.formatDistribution(totalBearEquivalentShares) : StringUtil.formatRoundNumber(totalBearEquivalentShares, 0));


                bullRatioTxt.setText(bullViewStr);
                bearRatioTxt.setText(bearViewStr);
                bullView.setWidth((int) (width * bullValue / 100), bullRatioTxt.getHeight());
                bearView.setWidth((int) (width * bearValue / 100), bearRatioTxt.getHeight());
            } else {
                bullView.setVisibility(View.GONE);
                bearView.setVisibility(View.GONE);

                bullRatioTxt.setText("");
                bearRatioTxt.setText("");


            }
        }
    }

    /**
     * Splits the bar into the warrant/CBBC turnover share of the given total and the remainder.
     */
    public static void handleWarrCBBCMTBar(double warrCBBCValue, double equivalentValue,
                                           final View tempView,
                                           final TransTextView eqRatioTxt,
                                           final TransTextView warrRatioTxt,
                                           final TransTextView eqView,
                                           final TransTextView warrView) {
        // The remainder is whatever part of equivalentValue is not covered by warrCBBCValue.
        double warrCBBCValue2 = equivalentValue - warrCBBCValue;
        double width = tempView.getWidth();
        if (width > 0 && equivalentValue > 0) {
            eqView.setVisibility(View.VISIBLE);
            warrView.setVisibility(View.VISIBLE);
            // Example: a value of 250 out of 1000 gives 25 and 75, formatted to one decimal place,
            // and a width of 400 gives bars of 100 and 300.
            double eqRatio = warrCBBCValue / equivalentValue * 100;
            double warrRatio = warrCBBCValue2 / equivalentValue * 100;
            String eqViewStr = StringUtil.formatChgPer(eqRatio, 1, false, false);
            String warrViewStr = StringUtil.formatChgPer(warrRatio, 1, false, false);
            // The first label also shows the absolute value: amounts of 1000 or more go through
            // formatDistribution, and smaller ones are rounded to whole numbers.
            eqRatioTxt.setText(eqViewStr + " (" + (warrCBBCValue >= 1000 ? StringUtil.formatDistribution(warrCBBCValue) : StringUtil.formatRoundNumber(warrCBBCValue, 0)) + ")");
            warrRatioTxt.setText(warrViewStr);
            eqView.setWidth((int) (width * eqRatio / 100), eqRatioTxt.getHeight());
            warrView.setWidth((int) (width * warrRatio / 100), warrRatioTxt.getHeight());
        } else {
            eqView.setVisibility(View.GONE);
            warrView.setVisibility(View.GONE);

            eqRatioTxt.setText("");
            warrRatioTxt.setText("");
        }
    }

    /**
     * Bull takes the "up" colour and bear the "down" colour from AppUtils.getColorByUpDown, so
     * calling this again after that setting changes recolours the bars.
     */
    public void updateBarColor() {
        int upColor = AppUtils.getColorByUpDown(true);
        int downColor = AppUtils.getColorByUpDown(false);
        bullRatioView.setBackgroundColor(upColor);
        bearRatioView.setBackgroundColor(downColor);
    }

    RefreshContentLibFragment.QuoteResponseListener quoteCallback = new RefreshContentLibFragment.QuoteResponseListener() {
        @Override
        public void errorResponse() {

        }

        @Override
        public void handleQuoteData(final QuoteQueue quoteQueue) {
            // Any non-empty queue sets update, because every quote is passed to handleQuoteStruct,
            // even one that adds nothing to the map.
            if (quoteQueue.size() > 0) {
                boolean update = false;
                final HashMap<String, Object> tempMap = new HashMap<>();

                for (final QuoteStruct quote : quoteQueue.getQueue()) {
                    // A field 482 value on any quote code is taken as the bull/bear summary; if a
                    // batch holds several, the last one wins.
                    if (quote.getFieldValueMap().containsKey("482")) {
                        BullBearSummary bearSummary = (BullBearSummary) quote.getFieldValueMap().get("482");
                        tempMap.put(outstandingKey, bearSummary);
                    }
                    handleQuoteStruct(quote, tempMap);
                    update = true;
                }
                if (update) {
                    // Parsing happens on the calling thread, but the views are touched only inside
                    // the Runnable posted to the handler that sendRequest stored.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            handleUI(tempMap);
                        }
                    });
                }
            }
        }

        @Override
        public void handleTime(String[] times) {

        }
    };

    /**
     * Writes the turnover fields directly, but records in tempMap which bars need redrawing,
     * leaving the drawing to handleUI.
     */
    public void handleQuoteStruct(QuoteStruct quote, HashMap<String, Object> tempMap) {
        if (quote == null) return;
        String code = quote.getCode();
        Map<String, Object> valueMap = quote.getFieldValueMap();
        if ("HSIS.AOI".equals(code)) {
            if (valueMap.containsKey("37")) {
                // Field 37 is parsed through its string form, and a value that cannot be parsed
                // falls back to 0.
                aoiTurnover = StringUtil.parseDouble(valueMap.get("37") + "", 0.00);
            }
            if (valueMap.containsKey("94")) {
                CallPutTurnover callPutTurnover = (CallPutTurnover) valueMap.get("94");
                // Field 94 carries a CallPutTurnover, and field 93 a BullBearTurnover whose total
                // is stored in putTurnover; a null value for either resets that part to 0.
                callTurnover = callPutTurnover == null ? 0 : callPutTurnover.getAllTurnover();
            }
            if (valueMap.containsKey("93")) {
                BullBearTurnover bullBearTurnover = (BullBearTurnover) valueMap.get("93");
                putTurnover = bullBearTurnover == null ? 0 : bullBearTurnover.getAllTurnover();
            }
            // The sum is later drawn as a share of aoiTurnover in the warrant/CBBC bar.
            totalTurnover = callTurnover + putTurnover;
            tempMap.put(warrCbbcKey, null);
            isSubscribed = true;
        }


        if ("HSIS.HSI".equals(code)) {
            if (valueMap.containsKey("94")) {
                CallPutTurnover callPutTurnover = (CallPutTurnover) valueMap.get("94");
                // The call/put object itself travels under the literal key "94", beside the
                // marker; a later HSI quote in the same batch replaces it.
                tempMap.put(callPutKey, null);
                tempMap.put("94", callPutTurnover);
                isSubscribed = true;
            }
        }
    }

    public void handleUI(HashMap<String, Object> tempMap) {
        // Clears the flag that handleQuoteStruct sets while building the batch.
        isSubscribed = false;
        if (tempMap.containsKey(outstandingKey)) {
            BullBearSummary outstandingData = (BullBearSummary) tempMap.get(outstandingKey);
            this.outstandingData = outstandingData;
            WarrantBarsPart.handleOutstandingBar(outstandingData,
                    bullBearPercentLayout,
                    bullRatioText,
                    bearRatioText,
                    bullRatioView,
                    bearRatioView);
        }
        if (tempMap.containsKey(warrCbbcKey)) {
            // This bar uses the fields rather than map values, with totalTurnover as the share and
            // aoiTurnover as the whole; the first ratio text gets the share label and the first
            // bar view its width.
            WarrantBarsPart.handleWarrCBBCMTBar(totalTurnover,
                    aoiTurnover,
                    warrCbbcPercentLayout,
                    warrCbbcRatioText,
                    mtRatioText,
                    warrCbbcTurnoverView,
                    warrCbbcMtView);
        }
        if (tempMap.containsKey(callPutKey)) {
            // A null value here hides the call/put bars and clears their labels.
            CallPutTurnover callPutTurnover = (CallPutTurnover) tempMap.get("94");
            WarrantBarsPart.handleHSICallPutBar(callPutTurnover,
                    callPutPercentLayout,
                    callRatioText,
                    putRatioText,
                    callView, putView);
        }
    }

    public void initView(LinearLayout parentView) {
        isHkQuoteTypeSs = ConfigurationUtils.isHkQuoteTypeSs();
        LayoutInflater inflater = LayoutInflater.from(AppUtils.mainActivity);
        // Inflated without a parent, then attached to parentView at the end of this method.
        rootView = inflater.inflate(R.layout.com_talrotia_market_hk_warcbbc_part, null);
        warrCbbcContainer = rootView.findViewById(R.id.warrCBBCTurnoverMT_ll);
        warrCbbcPercentLayout = (LinearLayout) rootView.findViewById(R.id.WarrCBBCTurnoverMT_ln_percent);
        warrCbbcTurnoverView = (TransTextView) rootView.findViewById(R.id.warrCBBCTurView);
        warrCbbcMtView = (TransTextView) rootView.findViewById(R.id.MTView);
        warrCbbcRatioText = (TransTextView) rootView.findViewById(R.id.warrCBBCTurViewRatieTxt);
        mtRatioText = (TransTextView) rootView.findViewById(R.id.MTViewRatieTxt);


        callPutContainer = rootView.findViewById(R.id.HSICallPut_ll);
        callPutPercentLayout = (LinearLayout) rootView.findViewById(R.id.HSICallPut_ln_percent);
        callView = (TransTextView) rootView.findViewById(R.id.HSICallView);
        putView = (TransTextView) rootView.findViewById(R.id.HSIPutView);
        callRatioText = (TransTextView) rootView.findViewById(R.id.HSICallRatieTxt);
        putRatioText = (TransTextView) rootView.findViewById(R.id.HSIPutRatieTxt);

        bullBearContainer = rootView.findViewById(R.id.hsiBullBear_ll);
        // Tapping the bull/bear section opens screen 52 with HSIS.HSI preselected and jump
        // position 1.
        bullBearContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainHelper.setmJumpPosition(1);
                AppUiHelper.defaultSymbolV = "HSIS.HSI";
                AppUiHelper.startCommonAct(52);
            }
        });
        bullBearPercentLayout = (LinearLayout) rootView.findViewById(R.id.hsiBullBearln_percent);
        bullRatioText = (TransTextView) rootView.findViewById(R.id.bull_ratie_txt);
        bearRatioText = (TransTextView) rootView.findViewById(R.id.bear_ratie_txt);
        bullRatioView = (TransTextView) rootView.findViewById(R.id.bull_ratie_view);
        bearRatioView = (TransTextView) rootView.findViewById(R.id.bear_ratie_view);
        parentView.addView(rootView);
        requestCodes.add("HSIS.AOI");
        requestCodes.add("HSIS.HSI");
    }

    @Override
    public void removeRequest() {
        // Only the SS-mode warrant/CBBC subscription is dropped here; the requests made through
        // RequestApi are not removed by this method.
        if (isHkQuoteTypeSs) {
            UsIndustryRequests.removeWarrCBBCMT(requestCodes);
        }
    }

    @Override
    public void sendRequest(int pos, Handler mHandler, String hyPrefix, boolean isHSI) {
        // The handler must be set before any request is made, because quoteCallback posts UI work
        // to it.
        this.handler = mHandler;
        // The outstanding distribution for HSIS.HSI is requested in both modes, with the flag set
        // to the inverse of SS mode.
        RequestApi.requestOutstandingDistubution(quoteCallback, "HSIS.HSI", !isHkQuoteTypeSs);
        if (isHkQuoteTypeSs) {
            // In SS mode the subscription is skipped when isHSI is true, so only the outstanding
            // bar is fed by these requests.
            if (!isHSI) {
                UsIndustryRequests.requestWarrCBBCMT(requestCodes);
            }
        } else {
            // Outside SS mode, turnover for both codes is requested separately, and both responses
            // reach handleQuoteStruct through the same callback.
            RequestApi.requestMarketTurnoverToday(quoteCallback, "HSIS.AOI", !isHkQuoteTypeSs);
            RequestApi.requestMarketTurnoverToday(quoteCallback, "HSIS.HSI", !isHkQuoteTypeSs);
        }
    }
}
