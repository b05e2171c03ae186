/*
 * Turns an A-share "ask|bid" volume pair into rounded bid and ask fractions of the total, in the
 * same way as the HK formatter. The single instance is created on the first getInstance call.
 */
package app.trade.format;

import app.market.data.BidAskPercent;
import app.util.PriceRounder;

import java.util.List;

/**
 * Bid/ask summary of an A-share (field 158), the counterpart of BidAskSummaryFormatter (field 87)
 * for HK stocks. Expects "ask|bid" volumes and returns each side's share of the total.
 */
public class BidAskSummaryAShareFormatter extends BaseFormatter {

    private static BidAskSummaryAShareFormatter instance;

    public static BidAskSummaryAShareFormatter getInstance() {
        if (instance == null) {
            instance = new BidAskSummaryAShareFormatter();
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
        // Any other field count returns the BidAskPercent without calling either setter. A
        // non-numeric field throws NumberFormatException.
        if (splitData.length == 2) {
            double ask = Double.parseDouble(splitData[0]);
            double bid = Double.parseDouble(splitData[1]);
            double bidPer = 0;
            double askPer = 0;
            // A zero total keeps both shares at 0 instead of dividing by zero. For example,
            // "30|10" gives bid 0.25 and ask 0.75.
            if (bid + ask != 0) {
                bidPer = bid / (bid + ask);
                askPer = ask / (bid + ask);
            }
            bidAskPer.setBidPer(PriceRounder.format(bidPer));
            bidAskPer.setAskPer(PriceRounder.format(askPer));
        }
        return bidAskPer;
    }

    //-----------------------------------------------------------------------------

    private BidAskSummaryAShareFormatter() {
    }
}
