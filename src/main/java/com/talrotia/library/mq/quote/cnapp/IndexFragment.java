package com.talrotia.library.mq.quote.cnapp;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.talrotia.library.storage.struct.QuoteStruct;

import java.util.HashMap;

/**
 * The quote page of the codes that are not HK numbers (US and SH/SZ stocks, indexes): the quote
 * of the host's current code with the quote action bar, whose buy and sell open the order window
 * for that code. codeName holds the name shown for the code.
 */
public class IndexFragment extends QuoteDetailFragment {
    public String currentCode = "";
    /** Name of the code shown (the action bar's messages name it). */
    public String codeName = "";

    /** Opens the order window: side "B" or "S", price 0 lets the ticket take the market price. */
    public static void openNewOrderWindow(String side, double price, String code) {
        QuoteHelper.openNewOrderWindow(side, price, code);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected QuoteBottomMenu.BottomMenuListener createMenuActions(QuoteBottomMenu menu) {
        return new NewOrderTradeListener(this, menu);
    }

    /** The code the host shows now. */
    private String hostCode() {
        Fragment parent = getParentFragment();
        if (parent instanceof StockQuoteFragment) {
            return ((StockQuoteFragment) parent).currentCode;
        }
        if (parent instanceof QuoteMainFragment) {
            return QuoteMainFragment.currentCode;
        }
        return code;
    }

    @Override
    public void performRequest(boolean manualRetry) {
        String newCode = hostCode();
        if (!TextUtils.isEmpty(newCode) && !newCode.equals(code)) {
            removeRequest();
            code = newCode;
            codeName = newCode;
            quoteStruct = null;
            postBarCode();
        }
        currentCode = code;
        super.performRequest(manualRetry);
    }

    @Override
    public void handleQuoteStruct(QuoteStruct struct, HashMap<String, Object> map) {
        super.handleQuoteStruct(struct, map);
        if (map.containsKey("name")) {
            codeName = String.valueOf(map.get("name"));
        }
    }
}
