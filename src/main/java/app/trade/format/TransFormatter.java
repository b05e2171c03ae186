/*
 * Turns morning and afternoon bid and ask amounts into totals and shares held in a PricePercent.
 * formatString parses them from a "|"-separated string and also sets the bid and ask totals, while
 * formatData takes the four numbers directly. Both compute the same six ratios, and each ratio
 * stays 0 when its denominator is zero.
 */
package app.trade.format;

import app.market.data.PricePercent;

import java.util.List;

public class TransFormatter extends BaseFormatter {

    private static TransFormatter instance;

    public static TransFormatter getInstance() {
        if (instance == null) {
            instance = new TransFormatter();
        }
        return instance;
    }

    @Override
    public Object formatList(List data) {
        return null;
    }

    @Override
    public Object formatString(String data) {
        String[] splitData = data.split("\\|");
        PricePercent pricePercent = new PricePercent();
        // Only exactly four fields are parsed. Any other count returns a PricePercent with nothing
        // set, and a non-numeric field throws NumberFormatException.
        if (splitData.length == 4) {
            double bidAM, bidPM, askAM, askPM;
            // Within each half the ask comes first, so the string order is
            // askAM|bidAM|askPM|bidPM.
            bidAM = Double.parseDouble(splitData[1]);
            askAM = Double.parseDouble(splitData[0]);
            bidPM = Double.parseDouble(splitData[3]);
            askPM = Double.parseDouble(splitData[2]);

            // Example: askAM 10, bidAM 30, askPM 20 and bidPM 40 give total 100, bidTotal 70 and
            // askTotal 30. That makes bidPer 0.7, askPer 0.3, bidAMPer 30/70 (about 0.43) and
            // askAMPer 1/3.
            double total = bidAM + askAM + bidPM + askPM;
            double bidPer, askPer, bidAMPer, askAMPer, bidPMPer, askPMPer;
            double bidTotal, askTotal;
            bidTotal = bidAM + bidPM;
            askTotal = askAM + askPM;
            pricePercent.setAsk((askTotal));
            pricePercent.setBid((bidTotal));

            bidPer = 0;
            askPer = 0;

            // Each ratio checks its own denominator, so a zero total gives 0 rather than NaN.
            if (total != 0) {
                bidPer = (bidTotal) / total;
                askPer = (askTotal) / total;
            }

            bidAMPer = 0;
            bidPMPer = 0;
            // This check is separate from the total check, so zero bid amounts with a nonzero ask
            // give both bid splits 0 while askPer is still 1.
            if (bidTotal != 0) {
                bidAMPer = bidAM / bidTotal;
                bidPMPer = bidPM / bidTotal;
            }
            askAMPer = 0;
            askPMPer = 0;
            if (askTotal != 0) {

                askAMPer = askAM / askTotal;
                askPMPer = askPM / askTotal;

            }
            pricePercent.setBidPer(bidPer);
            pricePercent.setAskPer(askPer);
            pricePercent.setBidAMPer(bidAMPer);
            pricePercent.setAskAMPer(askAMPer);
            pricePercent.setBidPMPer(bidPMPer);
            pricePercent.setAskPMPer(askPMPer);
        }
        return pricePercent;
    }

    /**
     * This is an overload, not the Formatter entry point. It computes the same ratios from parsed
     * numbers but does not set the ask and bid totals.
     */
    public PricePercent formatData(double bidAM, double bidPM, double askAM, double askPM) {
        PricePercent pricePercent = new PricePercent();
        // The parameters come bid, bid, ask, ask, unlike the ask-first order of the string fields,
        // so callers must reorder values taken from that string.
        double total = bidAM + askAM + bidPM + askPM;
        double bidPer, askPer, bidAMPer, askAMPer, bidPMPer, askPMPer;
        double bidTotal, askTotal;
        bidTotal = bidAM + bidPM;
        askTotal = askAM + askPM;

        bidPer = 0;
        askPer = 0;
        if (total != 0) {
            bidPer = (bidTotal) / total;
            askPer = (askTotal) / total;
        }

        bidAMPer = 0;
        bidPMPer = 0;
        if (bidTotal != 0) {
            bidAMPer = bidAM / bidTotal;
            bidPMPer = bidPM / bidTotal;
        }
        askAMPer = 0;
        askPMPer = 0;
        if (askTotal != 0) {

            askAMPer = askAM / askTotal;
            askPMPer = askPM / askTotal;

        }
        pricePercent.setBidPer(bidPer);
        pricePercent.setAskPer(askPer);
        pricePercent.setBidAMPer(bidAMPer);
        pricePercent.setAskAMPer(askAMPer);
        pricePercent.setBidPMPer(bidPMPer);
        pricePercent.setAskPMPer(askPMPer);
        return pricePercent;
    }
    //-----------------------------------------------------------------------------

    private TransFormatter() {
    }
}
