package com.talrotia.library.mq.quote.cnapp;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.MyScrollView;
import com.talrotia.library.components.TransTextView;
import com.talrotia.centaline.android.R;

import app.pricealert.AlertManager;

/**
 * The stock quote page of the quote tab and of the quote pager: the quote of the code its host
 * shows (QuoteMainFragment's HK code, or StockQuoteFragment's current code), the quote action bar
 * with buy/sell, and the line of the price alert triggered today for that code. The host passes
 * the refreshed alert map on as message 205 (after a tab or code change) or 206 (after a push).
 */
public class AlertQuoteFragment extends QuoteDetailFragment {
    /** The code shown, as the trade actions use it. */
    public String stockCode = "";
    public MyScrollView scrollView;
    private View alertLayout;
    private TransTextView alertText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, savedInstanceState);
        scrollView = contentScrollView;
        alertLayout = view.findViewById(R.id.alert_ly);
        alertText = view.findViewById(R.id.alerted_val);
        return root;
    }

    @Override
    protected QuoteBottomMenu.BottomMenuListener createMenuActions(QuoteBottomMenu menu) {
        return new TradeActionHandler(this, menu);
    }

    /** The code the host shows now. */
    private String hostCode() {
        Fragment parent = getParentFragment();
        if (parent instanceof StockQuoteFragment) {
            return ((StockQuoteFragment) parent).currentCode;
        }
        if (parent instanceof QuoteMainFragment) {
            return QuoteMainFragment.hkCode;
        }
        return code;
    }

    @Override
    public void performRequest(boolean manualRetry) {
        String newCode = hostCode();
        if (!TextUtils.isEmpty(newCode) && !newCode.equals(code)) {
            removeRequest();
            code = newCode;
            quoteStruct = null;
            postBarCode();
        }
        stockCode = code;
        super.performRequest(manualRetry);
    }

    @Override
    public void _refreshUI(Message msg) {
        super._refreshUI(msg);
        if (msg.what == 205 || msg.what == 206) {
            showAlert();
        }
    }

    /** Alert keys are codes without leading zeros ("700" for "00700"). */
    private void showAlert() {
        if (alertLayout == null) {
            return;
        }
        String key = StringUtil.isNumeric(stockCode) ? String.valueOf(StringUtil.parseToInt(stockCode)) : stockCode;
        AlertManager.AlertRecord record = AlertManager.alertMap == null ? null : AlertManager.alertMap.get(key);
        if (record == null) {
            alertLayout.setVisibility(View.GONE);
        } else {
            alertLayout.setVisibility(View.VISIBLE);
            alertText.setText(record.getValue() + "  " + record.getTime());
        }
    }
}
