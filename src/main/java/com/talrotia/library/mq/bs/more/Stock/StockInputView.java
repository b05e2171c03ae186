/*
 * A removable row with a product spinner and a whole-number quantity field. The current choice
 * lives in one StocksTransferWithdrawISIFragmentInfo object that the host reads back through the
 * getter. Picking a product or editing the quantity writes into that object and then calls the
 * abstract onStockChanged, so the subclass can react to every change. setAdapter must be called
 * before a product can be picked.
 */
package com.talrotia.library.mq.bs.more.Stock;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.talrotia.centaline.android.R;
import com.talrotia.library.components.CurrencyTextView;
import com.talrotia.library.mq.bs.more.Stock.Model.Product;

abstract class StockInputView extends FrameLayout {
    /**
     * Created once and only mutated afterwards, so the reference handed out by the getter stays
     * current as the row is edited.
     */
    private final StocksTransferWithdrawISIFragmentInfo stocksTransferInfo = new StocksTransferWithdrawISIFragmentInfo();
    private Spinner stockSpinner;
    private CurrencyTextView stockOnHoldText;

    public StockInputView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StockInputView(@NonNull Context context) {
        this(context, null);
    }

    public StockInputView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater
                .from(context)
                .inflate(
                        R.layout.com_talrotia_stock_transfer_withdraw_stock_item_input,
                        this
                );

        stockSpinner = findViewById(R.id.sp_stock_code);
        stockOnHoldText = findViewById(R.id.et_stock_onhold);
        // No decimals are allowed, which keeps the text parseable as an int in the watcher below.
        stockOnHoldText.setMaxDecimal(0);
        stockOnHoldText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Commas are stripped before parsing, so "1,200" gives 1200. Empty, null or
                // unparseable text leaves the quantity at 0, which makes isValid false.
                int value = 0;
                if (editable != null) {
                    try {
                        value = Integer.parseInt(editable.toString().replace(",", ""));
                    }catch (Exception ex){

                    }
                }
                synchronized (stocksTransferInfo) {
                    stocksTransferInfo.setQty(value);
                }
                onStockChanged(stocksTransferInfo);
            }
        });
        // The row removes itself from whatever ViewGroup holds it; with no such parent the click
        // does nothing.
        findViewById(R.id.delete_btn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                ViewParent parent = getParent();
                if (parent instanceof ViewGroup) {
                    ((ViewGroup) parent).removeView(StockInputView.this);
                }
            }
        });
    }


    abstract void onStockChanged(StocksTransferWithdrawISIFragmentInfo info);

    public StocksTransferWithdrawISIFragmentInfo getStocksTransferWithdrawISIFragmentInfo() {
        return stocksTransferInfo;
    }

    /**
     * A row counts as complete only with a non-empty product ID and a quantity above zero.
     */
    public boolean isValid() {
        return !TextUtils.isEmpty(stocksTransferInfo.getProductID()) && stocksTransferInfo.getQty() > 0;
    }

    public void setAdapter(WithdrawIsiFragment.ProductSpinnerAdapter adapter) {
        stockSpinner.setAdapter(adapter);
        stockSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                // The adapter's position 0 is a placeholder that yields null, so choosing it
                // clears the product ID and zeroes the quantity.
                Product product = adapter.getItem(position);
                if (product != null) {
                    stocksTransferInfo.setProductID(product.getProductId());
                    stocksTransferInfo.setQty(product.getQty());
                    // Setting the text also fires the quantity watcher, which parses the same
                    // number back into the info and calls onStockChanged a second time.
                    stockOnHoldText.setText(String.valueOf(product.getQty()));
                } else {
                    stocksTransferInfo.setProductID("");
                    stocksTransferInfo.setQty(0);
                    stockOnHoldText.setText(String.valueOf(0));
                }
                onStockChanged(stocksTransferInfo);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }
}
