/*
 * Builds a stock-transfer deposit form: the user picks a counterparty name from a fixed list or
 * types one, picks a pay method loaded from the server, enters an amount when that method needs
 * one, and fills one or more stock rows. loadDepositStatus fills the account number and pushes the
 * pay methods through payMethodLiveData to the spinner adapter. Input changes funnel into
 * updateNextButton, which enables the next-step button only when the form is complete. That button
 * runs confirmSubmit, which validates again, builds a form-encoded parameter string and, after a
 * confirmation dialog, passes it to requestDeposit, which the submitting flag guards.
 */
package com.talrotia.library.mq.bs.more.Stock;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import app.ui.spinner.PayMethodSpinnerAdapter;

import com.talrotia.centaline.android.R;
import com.talrotia.library.android.util.AppUiHelper;
import com.talrotia.library.component.TalrotiaCustomToast;
import com.talrotia.library.components.TradeMsgDialog;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.mq.basefragments.RefreshContentFragment;
import com.talrotia.library.mq.bs.TelsaRaResultObject;
import com.talrotia.library.mq.bs.more.Stock.Model.PayMethod;
import com.talrotia.library.mq.bs.more.Stock.Model.ProductDepositStatusObject;
import com.talrotia.library.mq.bs.openacc.Common.TelsaRaAPI;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class StockTransferDepositFragment extends RefreshContentFragment{
	
	/**
	 * stockInfoContainer holds the StockTransferItemView rows; payAmtContainer is visible only
	 * while the selected pay method's key is "PayMethodYes".
	 */
	private LinearLayoutCompat stockInfoContainer, payAmtContainer;
	private Spinner siNameSpinner;
	private Spinner payMethodSpinner;//付款方式
	private AppCompatTextView accountNumberText;
	private AppCompatEditText otherSiNameEdit, payAmountEdit;//付款金额
	private AppCompatTextView addButton, resetButton;//添加证券 重置
	private AppCompatButton nextStepButton;//下一步
	private View otherOpponentContainer;
	private ArrayAdapter<String> siNameAdapter;

	/**
	 * One watcher instance is shared by both edit fields, so typing in either one recomputes the
	 * next-step button.
	 */
	private UpdateWatcher updateWatcher = new UpdateWatcher();//監聽編輯輸入控件確保下步按钮的状态正确性

	private PayMethodSpinnerAdapter payMethodAdapter = new PayMethodSpinnerAdapter();
	/**
	 * Written from the status callback and observed in onCreate, so the spinner adapter is
	 * refreshed through the fragment's lifecycle rather than directly from the network thread.
	 */
	private final MutableLiveData<List<PayMethod>> payMethodLiveData = new MutableLiveData<>();//支付值域

	/**
	 * Set before a deposit request is sent. It is cleared on a failed result or a network error,
	 * and left set after success, so a repeated confirm sends nothing.
	 */
	private final AtomicBoolean submitting = new AtomicBoolean(false);//submitting

	/**
	 * The arguments bundle is empty; the fragment reads nothing from it.
	 */
	public static StockTransferDepositFragment newInstance() {
		Bundle bundle = new Bundle();
		StockTransferDepositFragment fragment = new StockTransferDepositFragment();
		fragment.setArguments(bundle);
		return fragment;
	}
	
	private class PayMethodSelectedListener implements AdapterView.OnItemSelectedListener{
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			PayMethod selectedPayMethod = payMethodAdapter.getItem(position);
			if(selectedPayMethod != null){
				if(payAmtContainer != null){
					payAmtContainer.setVisibility(selectedPayMethod.getKey().equalsIgnoreCase("PayMethodYes")? View.VISIBLE : View.GONE);
				}
				if(payAmountEdit!=null){
					payAmountEdit.setText("");
				}
			}
		}
		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	}
	
	private void addStockItem(){
		if(stockInfoContainer != null){
			// Each row reports its edits through onInfoChanged, so any change in any row
			// re-evaluates the whole form.
			StockTransferItemView stockTransferItemView = new StockTransferItemView(stockInfoContainer.getContext()) {
				@Override
				void onInfoChanged(StocksTransferDepositSIInfo info) {
					updateNextButton();
				}
			};
			stockInfoContainer.addView(stockTransferItemView);
			updateNextButton();
		}
	}
	/**
	 * The button is enabled only if a counterparty name is non-empty, a pay method is selected, an
	 * amount is present when the method is "PayMethodYes", and every row reports isValid. With
	 * zero rows the loop adds no condition; confirmSubmit rejects an empty row list separately.
	 */
	private void updateNextButton(){
		if(!isAdded() || nextStepButton == null){
			return;
		}
		boolean enable = !TextUtils.isEmpty(getSelectedSiName());
		PayMethod selectedPayMethod = null;
		if(payMethodSpinner != null){
			selectedPayMethod = payMethodAdapter.getItem(payMethodSpinner.getSelectedItemPosition());
		}
		if(selectedPayMethod == null){
			enable = false;
		}else if("PayMethodYes".equalsIgnoreCase(selectedPayMethod.getKey())){
			if(payAmountEdit != null && TextUtils.isEmpty(payAmountEdit.getText().toString())){
				enable = false;
			}
		}
		if(stockInfoContainer != null){
			for(int i = 0;i < stockInfoContainer.getChildCount();i++){
				View view;
				if((view = stockInfoContainer.getChildAt(i)) instanceof StockTransferItemView){
					enable = enable && ((StockTransferItemView)view).getStocksTransferDepositSIInfo().isValid();
					// Stops at the first invalid row, because later rows cannot re-enable the
					// button.
					if(!enable){
						break;
					}
				}
			}
		}
		nextStepButton.setEnabled(enable);
	}
	/**
	 * Leaves exactly one fresh row, because addStockItem runs right after the container is
	 * emptied.
	 */
	private void resetStockItems(){
		if(stockInfoContainer != null){
			stockInfoContainer.removeAllViews();
			addStockItem();
		}
	}
	
	/**
	 * Position 0 yields "", the last position yields the typed "other" name (which may be empty),
	 * and any other position yields that list entry. For example, with five entries, position 4
	 * reads otherSiNameEdit and position 2 returns entry 2. An empty result keeps the button
	 * disabled.
	 */
	private CharSequence getSelectedSiName(){
		if(siNameSpinner == null || siNameAdapter == null || siNameSpinner.getSelectedItemPosition() == AdapterView.INVALID_POSITION){
			return "";
		}
		CharSequence siName = "";
		if(siNameSpinner.getSelectedItemPosition() == siNameAdapter.getCount()-1) {
			if (otherSiNameEdit != null) {
				siName = otherSiNameEdit.getText();
			}
		}else if(siNameSpinner.getSelectedItemPosition() >0 ){
			siName = siNameAdapter.getItem(siNameSpinner.getSelectedItemPosition());
		}
		return siName;
	}
	/**
	 * 提交
	 */
	private void confirmSubmit() {
		PayMethod payMethod = null;
		if(payMethodSpinner != null){
			payMethod = payMethodAdapter.getItem(payMethodSpinner.getSelectedItemPosition());
		}
		CharSequence siName = getSelectedSiName();
		String payAmount = "";
		if(payAmountEdit != null){
			payAmount = payAmountEdit.getText().toString().replace(",","");
		}
		List<StocksTransferDepositSIInfo> stockInfos = new ArrayList<>();
		if(stockInfoContainer != null){
			for(int i=0;i<stockInfoContainer.getChildCount(); i++){
				View childView = stockInfoContainer.getChildAt(i);
				if(childView instanceof StockTransferItemView){
					stockInfos.add(((StockTransferItemView)childView).getStocksTransferDepositSIInfo());
				}
			}
		}
		// && binds tighter than ||, so the check reads: no pay method, or a "PayMethodYes" method
		// with an empty amount. Only if that passes are the name and the row count checked.
		boolean valid = true;
		if(payMethod == null || payMethod.getKey().equalsIgnoreCase("PayMethodYes") && TextUtils.isEmpty(payAmount)){
			valid = false;
		}else if(TextUtils.isEmpty(siName) || stockInfos.size()<=0){
			valid = false;
		}
		if(!valid){
			// Invalid input only shows a long toast and returns, before any dialog or request.
			new TalrotiaCustomToast(AuxiliaryUtil.getGlobalContext()).setText(getString(R.string.need_write_alert)).setDuration(Toast.LENGTH_LONG).show();
			return;
		}
		final List<StocksTransferDepositSIInfo> fstockInfos = stockInfos;
		final PayMethod fPayMethod = payMethod;
		final String fpayAmount = payAmount;
		// Commas are stripped from the amount, so "12,500" is sent as 12500. Only si_name is
		// URI-encoded. isi_id, contact_no and contact_person are sent empty. product_list is the
		// rows serialized to JSON with only their @Expose fields.
		String param = TelsaRaAPI.getTokenParamsToBSServer()+
				"&product_tran_type=SI"+
				"&si_name="+Uri.encode(siName.toString())+
				"&isi_id="+
				"&contact_no="+
				"&contact_person="+
				"&payment_amt="+fpayAmount+
				"&ddlPayMethod="+fPayMethod.getKey()+
				"&product_list="+new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().toJson(fstockInfos);
		final String _param = param;
		TradeMsgDialog dialog = new TradeMsgDialog(TradeMsgDialog.BOTH_BTN_REVERSE);
		dialog.setMsg(AuxiliaryUtil.getString(R.string.reconfirm));
		dialog.setConfirmListener(new TradeMsgDialog.ConfirmListener() {
			@Override
			public void doConfirm() {
				// The request is sent only when the user confirms the dialog; cancelling sends
				// nothing.
				requestDeposit(_param);
			}
		});
		dialog.show();
	}

	private synchronized void requestDeposit(String param) {
		// The check and the set happen under one lock, so two confirms that overlap cannot both
		// get past this point.
		synchronized (submitting){
			if(submitting.get()){
				return;
			}
			submitting.set(true);
		}
		setLoadingVisibility(true);
		TelsaRaAPI.requestProductDepositDoAPI(AuxiliaryUtil.getGlobalContext(), new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				TradeMsgDialog dialog ;
				TelsaRaResultObject resultObject = null;
				try{
					// An unparseable response becomes null and is shown as a failure dialog
					// without a message.
					resultObject = new GsonBuilder().setLenient().excludeFieldsWithoutExposeAnnotation().create().fromJson(response, TelsaRaResultObject.class);
				}catch(Exception e){
					resultObject = null;
				}
				if(resultObject == null || !resultObject.getIsSuccess()){
					dialog = new TradeMsgDialog(TradeMsgDialog.NOLY_CONFIRM_BTN);
					dialog.setTitle(AuxiliaryUtil.getString(R.string.process_fail));
					if(resultObject != null){
						dialog.setMsg(resultObject.getErr_code());
					}
					// A failure re-enables submitting and hides loading so the user can retry.
					submitting.set(false);
					setLoadingVisibility(false);
				}else{
					dialog = new TradeMsgDialog(TradeMsgDialog.NOLY_CONFIRM_BTN);
					dialog.setTitle(AuxiliaryUtil.getString(R.string.process_success));
					dialog.setMsg(resultObject.getRemark());
					dialog.setConfirmListener(new TradeMsgDialog.ConfirmListener() {
						@Override
						public void doConfirm() {
							Activity activity;
							// Finishes the host activity, then assigns pendingTitle before
							// startCommonAct is called to open the history screen.
							if((activity = getActivity()) != null){
								activity.finish();
							}
							AppUiHelper.pendingTitle = AuxiliaryUtil.getString(R.string.trade_portfolio_order_Stock_History);
							AppUiHelper.startCommonAct(10083);
						}
					});
				}
				dialog.show();
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				submitting.set(false);
				setLoadingVisibility(false);
				Toast.makeText(AuxiliaryUtil.getGlobalContext(), AuxiliaryUtil.getString(R.string.system_error,"(BS)"), Toast.LENGTH_LONG).show();
			}
		}, param);
	}
	
	//更新UI
	private void loadDepositStatus() {
		setLoadingVisibility(true);
		// Loading is shown first and hidden at once if the fragment is detached, so the spinner
		// never stays on.
		if(getActivity() == null){
			setLoadingVisibility(false);
			return;
		}
		TelsaRaAPI.requestProductDepositStatusAPI(AuxiliaryUtil.getGlobalContext(), new Response.Listener<String>(){
			@Override
			public void onResponse(String response) {
				boolean failed = false;
				try{
					TelsaRaResultObject resultObject = new GsonBuilder().setLenient().excludeFieldsWithoutExposeAnnotation().create().fromJson(response, TelsaRaResultObject.class);
					// A non-empty err_code ends parsing here. The return still runs the finally
					// block, so loading is hidden. A null parse result throws on this call, is
					// caught, and counts as a failure.
					if(!TextUtils.isEmpty(resultObject.getErr_code())){
						showError(resultObject.getErr_code());
						return;
					}
					
					// The same response is parsed a second time into the status model.
					ProductDepositStatusObject statusObject = new GsonBuilder().setLenient().excludeFieldsWithoutExposeAnnotation().create().fromJson(response, ProductDepositStatusObject.class);
					if(statusObject == null){
						failed = true;
					}else{
						// An empty account code leaves the existing text unchanged.
						if(accountNumberText != null && !TextUtils.isEmpty(statusObject.getClientAccCode())){
							accountNumberText.setText(statusObject.getClientAccCode());
						}
						
						List<PayMethod> payMethods = statusObject.getPayMethod();
						// A null list leaves the previously delivered pay methods in place.
						if(payMethods != null){
							payMethodLiveData.setValue(payMethods);
						}
					}
				}catch(Exception e){
					failed = true;
				}finally{
					setLoadingVisibility(false);
				}
				// 关闭加载后再提示解析失败
				if(failed){
					showBSError();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				showSystemError("NETWORK");
				setLoadingVisibility(false);
			}
		}, TelsaRaAPI.getTokenParamsToBSServer());
		
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		// The observer is bound to the fragment lifecycle, and a null list is replaced with an
		// empty one so the adapter is cleared rather than skipped.
		payMethodLiveData.observe(this, new Observer<List<PayMethod>>() {
			@Override
			public void onChanged(List<PayMethod> functionInfoSetter) {
				if(payMethodSpinner == null){
					return;
				}
				if(functionInfoSetter == null){
					functionInfoSetter = new ArrayList<>();
				}
				payMethodAdapter.updateDataChanged(functionInfoSetter);
			}
		});
    }
	
	@Override
	public void onPause() {
		super.onPause();
		// While paused, the current activity's window neither resizes nor shows the keyboard;
		// onResume switches it back to pan mode.
		if (AuxiliaryUtil.getCurActivity() != null && AuxiliaryUtil.getCurActivity().getWindow() != null){
			AuxiliaryUtil.getCurActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if (AuxiliaryUtil.getCurActivity() != null && AuxiliaryUtil.getCurActivity().getWindow() != null){
			AuxiliaryUtil.getCurActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		}
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		Context context = view.getContext();
		siNameAdapter = new ArrayAdapter<>(context, R.layout.simple_spinner_item_layout, context.getResources().getStringArray(R.array.bs_opponent_list));
		accountNumberText = view.findViewById(R.id.tv_acc_number);
		siNameSpinner = view.findViewById(R.id.sp_si_name);
		payAmountEdit = view.findViewById(R.id.et_pay_amt);
		addButton = view.findViewById(R.id.add_btn);
		resetButton = view.findViewById(R.id.reset_btn);
		payMethodSpinner = view.findViewById(R.id.sp_pay_method);//付款方式
		nextStepButton = view.findViewById(R.id.next_step_btn);//下一步
		stockInfoContainer = view.findViewById(R.id.stock_info_ll);
		payAmtContainer = view.findViewById(R.id.pay_amt_ll);
		otherSiNameEdit = view.findViewById(R.id.et_other_si_name);
		otherOpponentContainer = view.findViewById(R.id.other_opponent_container);
		// Listener wiring and the first row are posted to run after the current pass, while
		// loadDepositStatus below starts its request immediately. resetStockItems runs last, so
		// the first row is created after every listener is attached.
		view.post(new Runnable() {
			@Override
			public void run() {
				if(payMethodSpinner != null){
					payMethodSpinner.setAdapter(payMethodAdapter);
					payMethodSpinner.setOnItemSelectedListener(new PayMethodSelectedListener());
				}
				if(siNameSpinner != null && siNameAdapter != null){
					siNameSpinner.setAdapter(siNameAdapter);
					siNameSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
						@Override
						public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
							if(otherOpponentContainer != null){
								// The last list entry reveals the free-text counterparty field;
								// every other entry hides it.
								otherOpponentContainer.setVisibility(position == siNameAdapter.getCount()-1? View.VISIBLE : View.GONE);
							}
							updateNextButton();
						}

						@Override
						public void onNothingSelected(AdapterView<?> parent) {

						}
					});
				}
				if(otherSiNameEdit != null){
					otherSiNameEdit.addTextChangedListener(updateWatcher);
				}
				if(payAmountEdit != null){
					payAmountEdit.addTextChangedListener(updateWatcher);
				}
				if(addButton != null){
					addButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							addStockItem();
						}
					});
				}
				if(resetButton != null){
					resetButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							resetStockItems();
						}
					});
				}
				if(nextStepButton != null){
					nextStepButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							confirmSubmit();
						}
					});
				}
				resetStockItems();
			}
		});
		loadDepositStatus();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.com_talrotia_stock_transfer_deposit_layout, container, false);
		view = createView(view);
		return view;
	}
	
	/**
	 * These refresh hooks are final no-ops; this fragment loads its data only through
	 * loadDepositStatus.
	 */
	@Override
	@Deprecated
	public final void _refreshUI(Message message) {}
	@Override
	@Deprecated
	public final void performRequest(boolean forceRefresh) {}
	@Override
	@Deprecated
	public final void sendRequest(boolean needReSub) {}
	
	/**
	 * Reacts only after the text is committed, by recomputing the next-step button.
	 */
	private class UpdateWatcher implements TextWatcher{

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			updateNextButton();
		}
	}
}
