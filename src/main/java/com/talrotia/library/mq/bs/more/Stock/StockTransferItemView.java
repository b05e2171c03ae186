/*
 * Represents one stock row of the deposit form: an exchange spinner, a stock code field and a
 * whole-number holding field, each writing into a single StocksTransferDepositSIInfo owned by the
 * row. After each change the row calls the abstract onInfoChanged with that same object, which the
 * fragment uses to recompute its button. getStocksTransferDepositSIInfo hands out the live
 * instance for submission. A delete button detaches the row from its parent.
 */
package com.talrotia.library.mq.bs.more.Stock;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import app.ui.spinner.TextSpinnerAdapter;

import com.talrotia.centaline.android.R;
import com.talrotia.library.components.CurrencyTextView;
import com.talrotia.library.external.utils.AuxiliaryUtil;

import java.util.Arrays;

/**
 * 存股转入中单只股票的输入项
 */
abstract class StockTransferItemView extends FrameLayout {
	private final StocksTransferDepositSIInfo stockInfo = new StocksTransferDepositSIInfo();
	/**
	 * The three exchange codes are fixed, and the selected code string is stored as-is in
	 * stockInfo.
	 */
	private TextSpinnerAdapter exchangeAdapter = new TextSpinnerAdapter(Arrays.asList("HKEX", "SH-A", "SZ-A"));
	private CurrencyTextView stockOnHoldView;
	
	abstract void onInfoChanged(StocksTransferDepositSIInfo info);

	public StockTransferItemView(Context context) {
		this(context, null);
	}

	public StockTransferItemView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public StockTransferItemView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		LayoutInflater.from(getContext()).inflate(R.layout.com_talrotia_stock_transfer_stock_item,this,true);
		Spinner exchangeSpinner = findViewById(R.id.sp_exchange);
		stockOnHoldView = findViewById(R.id.et_stock_onhold);
		// Zero decimals, because the holding is parsed as a whole number below.
		stockOnHoldView.setMaxDecimal(0);
		exchangeSpinner.setAdapter(exchangeAdapter);
		exchangeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				stockInfo.setExchange(exchangeAdapter.getItem(position));
				onInfoChanged(stockInfo);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				// If the selection is lost, the spinner goes back to the first exchange, which
				// then triggers onItemSelected.
				parent.setSelection(0);
			}
		});
		stockOnHoldView.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Commas are stripped before parsing, so "1,200" becomes 1200. Empty or non-digit
				// text stores 0.
				String stockOnHold = s.toString().replace(",","");
				if(!TextUtils.isEmpty(stockOnHold) && TextUtils.isDigitsOnly(stockOnHold)){
					try{
						// A digit string too long for a long makes valueOf throw; the exception is
						// ignored and the previous value stays.
						stockInfo.setStockOnHold(Long.valueOf(stockOnHold));
					}catch(Exception ignore){

					}
				}else {
					stockInfo.setStockOnHold(0L);
				}
				onInfoChanged(stockInfo);
			}
		});
		stockOnHoldView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Done or Enter hides the keyboard and drops focus. Any exception, such as no
				// current activity, is swallowed, and the action is consumed anyway.
				if (actionId == EditorInfo.IME_ACTION_DONE ||actionId== EditorInfo.IME_NULL) {
					try {
						InputMethodManager imm = ((InputMethodManager) AuxiliaryUtil.getCurActivity().getSystemService(Context.INPUT_METHOD_SERVICE));
						if (imm != null) imm.hideSoftInputFromWindow(stockOnHoldView.getWindowToken(), 0);
						stockOnHoldView.clearFocus();
					} catch (Exception ignore) {
					}
                    return true;
                }
				return false;
			}
		});
		AppCompatEditText stockCodeEdit = findViewById(R.id.et_stock_code);
		stockCodeEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if(!TextUtils.isEmpty(s.toString())){
					try{
						stockInfo.setStockCode(s.toString());
					}catch(Exception ignore){

					}
				}else {
					// Empty text resets the code to "" so a cleared field is not kept as stale
					// data.
					stockInfo.setStockCode("");
				}
				onInfoChanged(stockInfo);
			}
		});


		findViewById(R.id.delete_btn).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Removes this row only when its parent is a ViewGroup.
				ViewParent parent = getParent();
				if(parent instanceof ViewGroup){
					((ViewGroup)parent).removeView(StockTransferItemView.this);
				}
			}
		});
	}

	/**
	 * 获取请求参数
	 */
	public StocksTransferDepositSIInfo getStocksTransferDepositSIInfo(){
		// Returns the same instance the listeners update, not a copy.
		return stockInfo;
	}

}
