/*
 * One editable stock row of the ISI deposit form. The exchange spinner, quantity field and code
 * field each write into the same info object and then call the subclass's onInfoChanged, so the
 * host hears of every edit. The delete button detaches the row from its container.
 */
package com.talrotia.library.mq.bs.more.Stock;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.Spinner;

import androidx.appcompat.widget.AppCompatEditText;

import app.ui.spinner.TextSpinnerAdapter;

import com.talrotia.centaline.android.R;
import com.talrotia.library.components.CurrencyTextView;

import java.util.Arrays;

/**
 * 存股转入(ISI)中单只股票的输入项: exchange, stock code and quantity, with a delete button.
 */
abstract class StockTransferDepositIsiView extends FrameLayout {
	/**
	 * One info object per row, changed in place, so the fragment always reads the row's current
	 * values.
	 */
	private final StockTransferDepositISIFragmentInfo stockInfo = new StockTransferDepositISIFragmentInfo();
	/**
	 * The label at the selected position is what setExchange receives, so stored exchanges are
	 * always one of these three strings.
	 */
	private final TextSpinnerAdapter exchangeAdapter = new TextSpinnerAdapter(Arrays.asList("HKEX", "SH-A", "SZ-A"));

	abstract void onInfoChanged(StockTransferDepositISIFragmentInfo model);

	public StockTransferDepositIsiView(Context context) {
		super(context);
		// With attachToRoot true the layout becomes this FrameLayout's child, so the findViewById
		// calls below can find its controls.
		LayoutInflater.from(getContext()).inflate(R.layout.com_talrotia_stock_transfer_stock_item, this, true);
		Spinner exchangeSpinner = findViewById(R.id.sp_exchange);
		CurrencyTextView qtyView = findViewById(R.id.et_stock_onhold);
		// Share counts are whole numbers.
		qtyView.setMaxDecimal(0);
		exchangeSpinner.setAdapter(exchangeAdapter);
		exchangeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				stockInfo.setExchange(exchangeAdapter.getItem(position));
				onInfoChanged(stockInfo);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				// Falling back to the first exchange keeps the spinner from being left with
				// nothing selected.
				parent.setSelection(0);
			}
		});
		qtyView.addTextChangedListener(new AfterTextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				// Commas are removed before parsing; empty or non-digit text counts as 0.
				String qty = s.toString().replace(",", "");
				long value = 0L;
				// The digits-only check turns away signs and decimal points. For example, "1,200"
				// sets 1200, while "" or "12a" sets 0, which makes the row invalid.
				if (!TextUtils.isEmpty(qty) && TextUtils.isDigitsOnly(qty)) {
					// Digits-only text can still be too long for a long, such as twenty nines;
					// parseLong then throws and the quantity stays 0.
					try {
						value = Long.parseLong(qty);
					} catch (Exception ignore) {
					}
				}
				stockInfo.setQty(value);
				onInfoChanged(stockInfo);
			}
		});
		AppCompatEditText stockCodeEdit = findViewById(R.id.et_stock_code);
		stockCodeEdit.addTextChangedListener(new AfterTextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				// The code is stored as typed, without trimming; an empty field makes the row
				// invalid.
				stockInfo.setStockCode(s.toString());
				onInfoChanged(stockInfo);
			}
		});
		findViewById(R.id.delete_btn).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Removes only this row from its container.
				ViewParent parent = getParent();
				// A row with no parent ignores the click. Removing the row does not call
				// onInfoChanged.
				if (parent instanceof ViewGroup) {
					((ViewGroup) parent).removeView(StockTransferDepositIsiView.this);
				}
			}
		});
	}

	public StockTransferDepositISIFragmentInfo getStockTransferDepositISIFragmentInfo() {
		return stockInfo;
	}

	/**
	 * Base for the text listeners: it leaves the before-change and on-change hooks empty, so each
	 * listener only supplies afterTextChanged.
	 */
	private abstract static class AfterTextWatcher implements TextWatcher {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
	}
}
