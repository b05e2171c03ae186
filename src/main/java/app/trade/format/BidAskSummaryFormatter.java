/*
 * Converts an "ask|bid" pair into the bid and ask shares of their total and stores them in a
 * BidAskPercent.
 */
package app.trade.format;

import app.market.data.BidAskPercent;
import app.util.PriceRounder;

import java.util.List;

public class BidAskSummaryFormatter extends BaseFormatter {

    private static BidAskSummaryFormatter instance;

    public static BidAskSummaryFormatter getInstance() {
        if (instance == null) {
            instance = new BidAskSummaryFormatter();
        }
        return instance;
    }

    @Override
    public Object formatList(List data) {
        return null;
    }

    @Override
    public Object formatString(String data) {
        BidAskPercent bidAskPer = new BidAskPercent();
        String[] splitData = data.split("\\|");
        // Any other field count returns the BidAskPercent untouched. Example "300|100": bid is 100
        // and ask is 300, so bidPer is 0.25 and askPer is 0.75 before PriceRounder.format.
        if (splitData.length == 2) {
            double bid = Double.parseDouble(splitData[1]);
            double ask = Double.parseDouble(splitData[0]);
            double bidPer, askPer;
            bidPer = 0;
            askPer = 0;
            // A zero total leaves both shares at 0 instead of dividing by zero.
            if (bid + ask != 0) {
                bidPer = bid / (bid + ask);
                askPer = ask / (bid + ask);
            }

            bidPer = PriceRounder.format(bidPer);
            askPer = PriceRounder.format(askPer);

            bidAskPer.setBidPer(bidPer);
            bidAskPer.setAskPer(askPer);
        }
        return bidAskPer;
    }

    //-----------------------------------------------------------------------------

    private BidAskSummaryFormatter() {
    }
}
