/*
 * Builds one editable row of a stock withdrawal form: a product spinner and two whole-number
 * fields, plus a field that shows their product. Each row owns one StocksTransferWithdrawPhyInfo.
 * The spinner listener and a text watcher shared by both input fields write into it, and the
 * delete button removes the row from its parent. After each such change, and once in the
 * constructor, the row calls the abstract onInfoChanged so the owner can recheck the whole form.
 * The owner reads the live info object back through the getter.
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

import com.talrotia.centaline.android.R;
import com.talrotia.library.components.CurrencyTextView;
import com.talrotia.library.mq.bs.more.Stock.Model.Product;

import java.util.Locale;

/**
 * Subclasses supply only onInfoChanged, usually as an anonymous class that revalidates the
 * enclosing form.
 */
abstract class StockTransferPhyItemView extends FrameLayout {
    private Spinner stockSpinner;
    private CurrencyTextView paperNumView;
    private CurrencyTextView numView;
    private CurrencyTextView onholdView;
    /**
     * The same instance is returned by the getter, so the owner sees later edits without asking
     * the row again.
     */
    private final StocksTransferWithdrawPhyInfo mInfo = new StocksTransferWithdrawPhyInfo();
    /**
     * One watcher serves both input fields, so every edit rereads both fields instead of only the
     * one that changed.
     */
    private final TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Commas are stripped before parsing, so "1,200" becomes 1200; empty, non-numeric or
            // out-of-int-range text falls back to 0.
            int paperNum = 0;
            if (paperNumView != null && paperNumView.getText() != null) {
                try {
                    paperNum = Integer.parseInt(paperNumView.getText().toString().replace(",", ""));
                } catch (Exception e) {
                    paperNum = 0;
                }
            }
            int num = 0;
            if (numView != null) {
                try {
                    num = Integer.parseInt(numView.getText().toString().replace(",", ""));
                } catch (Exception ignored) {
                }
            }
            // Both counts are stored before the update is posted, so the posted task sees the
            // latest pair.
            mInfo.setNumberOfPaper(paperNum);
            mInfo.setQty(num);
            // The display update and the callback run later from the view's message queue, after
            // the current text-change dispatch has finished.
            post(new Runnable() {
                @Override
                public void run() {
                    double onhold;
                    synchronized (mInfo) {
                        // The cast to long keeps the multiplication from overflowing int. For
                        // example, 50000 × 50000 = 2,500,000,000 would not fit; the result is then
                        // formatted with no decimals, so 3 and 200 show "600".
                        onhold = (long) mInfo.getNumberOfPaper() * mInfo.getQty();
                    }
                    if (onholdView != null) {
                        onholdView.setText(String.format(Locale.getDefault(), "%.0f", onhold));
                    }
                    onInfoChanged(mInfo);
                }
            });
        }
    };

    /**
     * The row is valid only with a product chosen and both counts above zero; the placeholder
     * spinner position leaves the product ID empty.
     */
    public boolean isValid() {
        return !TextUtils.isEmpty(mInfo.getProductID()) && mInfo.getQty() > 0 && mInfo.getNumberOfPaper() > 0;
    }

    public void setAdapter(StockTransferWithdrawPhyFragment.ProductSpinnerAdapter adapter) {
        stockSpinner.setAdapter(adapter);
        stockSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the adapter's "please select" entry, whose item is null, so
                // choosing it clears the product ID.
                Product product = adapter.getItem(position);
                if (product != null) {
                    mInfo.setProductID(product.getProductId());
                } else {
                    mInfo.setProductID("");
                }
                onInfoChanged(mInfo);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * This is called from the constructor as well, so overrides run before the row has been added
     * to any parent.
     */
    abstract void onInfoChanged(StocksTransferWithdrawPhyInfo info);

    public StockTransferPhyItemView(Context context) {
        this(context, null);
    }

    public StockTransferPhyItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StockTransferPhyItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(getContext()).inflate(R.layout.com_talrotia_stock_transfer_phy_stock_item, this);
        stockSpinner = findViewById(R.id.sp_stock_code);
        paperNumView = findViewById(R.id.et_paper_num);
        numView = findViewById(R.id.et_num);
        onholdView = findViewById(R.id.et_stock_onhold);
        paperNumView.setMaxDecimal(0);
        numView.setMaxDecimal(0);
        onholdView.setMaxDecimal(0);
        // The total field is not watched; it is only written by the watcher, so showing a total
        // does not trigger another update.
        paperNumView.addTextChangedListener(textWatcher);
        numView.addTextChangedListener(textWatcher);
        View deleteButton = findViewById(R.id.delete_btn);
        deleteButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row removes itself only when its parent is a ViewGroup, then notifies so the
                // owner recounts the remaining rows.
                ViewParent p = getParent();
                if (p instanceof ViewGroup) {
                    ((ViewGroup) p).removeView(StockTransferPhyItemView.this);
                }
                onInfoChanged(mInfo);
            }
        });
        onInfoChanged(mInfo);
    }

    public StocksTransferWithdrawPhyInfo getStocksTransferWithdrawPhyInfo() {
        return mInfo;
    }
}
