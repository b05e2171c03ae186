/*
 * Turns one "ask|bid" string into an AskBid object for the shared formatData loop; list payloads
 * give null.
 */
package app.trade.format;

import app.market.data.AskBid;

import java.util.List;

public class BidAskFormatter extends BaseFormatter {

    private static BidAskFormatter instance;

    public static BidAskFormatter getInstance() {
        if (instance == null) {
            instance = new BidAskFormatter();
        }
        return instance;
    }

    @Override
    public Object formatList(List data) {
        return null;
    }

    @Override
    public Object formatString(String data) {
        String ask;
        String bid;


        AskBid askBid = new AskBid();
        // Splits at the first '|': "10.5|10.6" gives ask "10.5" and bid "10.6", and "1|2|3" gives
        // bid "2|3". A string with no '|' returns an AskBid with nothing set.
        int index = data.indexOf("|");
        if (index != -1) {
            ask = data.substring(0, index);
            bid = data.substring(index + 1, data.length());
            askBid.setAsk(ask);
            askBid.setBid(bid);
        }

        return askBid;
    }

    //-----------------------------------------------------------------------------

    private BidAskFormatter() {
    }
}
