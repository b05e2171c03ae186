/*
 * A form for moving stock to an ISI account: it loads the client's account code, pay methods and
 * holdings, lets the user add StockInputView rows, and submits them in one request. onViewCreated
 * binds views, attaches listeners in a posted runnable and starts loadWithdrawStatus, whose
 * response feeds two LiveData lists observed from onCreate. The product list backs the stock
 * summary and the ProductSpinnerAdapter shared by every row. Each field, spinner or row change
 * calls updateNextButton, which enables Next only when isFormValid passes. Next builds a query
 * string, asks for reconfirmation, then calls submitIsiTransfer, which the submitting flag limits
 * to one request at a time.
 */
package com.talrotia.library.mq.bs.more.Stock;

import android.app.Activity;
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
import android.widget.BaseAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import app.trade.TradeUtil;
import app.ui.spinner.PayMethodSpinnerAdapter;

import com.talrotia.centaline.android.R;
import com.talrotia.library.android.util.AppUiHelper;
import com.talrotia.library.component.TalrotiaCustomToast;
import com.talrotia.library.components.TradeMsgDialog;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.mq.basefragments.RefreshContentFragment;
import com.talrotia.library.mq.bs.TelsaRaResultObject;
import com.talrotia.library.mq.bs.more.Stock.Model.PayMethod;
import com.talrotia.library.mq.bs.more.Stock.Model.Product;
import com.talrotia.library.mq.bs.more.Stock.Model.ProductWithdrawStatusObject;
import com.talrotia.library.mq.bs.more.Stock.View.StockSummary;
import com.talrotia.library.mq.bs.openacc.Common.TelsaRaAPI;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class WithdrawIsiFragment extends RefreshContentFragment {
    private AppCompatTextView addBtn;
    private AppCompatTextView accNumberText;
    private AppCompatTextView resetBtn;
    private LinearLayoutCompat stockInfoLayout;
    private LinearLayoutCompat payAmtLayout;
    private AppCompatEditText payAmtEdit;
    private AppCompatEditText isiAccNumEdit;
    private AppCompatEditText phoneEdit;
    private AppCompatButton nextStepBtn;

    private AppCompatTextView showStockText;
    private View showStockIndicator;
    private StockSummary stockSummary;

    /**
     * One watcher instance is shared by the account, phone and amount fields; each change just
     * recomputes the Next button state.
     */
    private final StockInputWatcher inputWatcher = new StockInputWatcher();
    private Spinner payMethodSpinner;
    private final MutableLiveData<List<PayMethod>> payMethodLiveData = new MutableLiveData<>();
    private final PayMethodSpinnerAdapter payMethodAdapter = new PayMethodSpinnerAdapter();
    /**
     * Holds the products from the last status response. ProductSpinnerAdapter reads it on every
     * call, so replacing the value and notifying the adapter updates all rows at once.
     */
    private final MutableLiveData<List<Product>> productLiveData = new MutableLiveData<>();
    private final ProductSpinnerAdapter productAdapter = new ProductSpinnerAdapter();
    private AppCompatTextView remarkText;
    /**
     * Set when a submission starts and cleared only on a failed or errored response. After a
     * success it stays set, so later submissions return at once while the success dialog leads
     * away from the screen.
     */
    private final AtomicBoolean submitting = new AtomicBoolean(false);

    private synchronized void submitIsiTransfer(String params) {
        // The check and the set happen together under the lock, so two quick confirms cannot both
        // start a request.
        synchronized (submitting) {
            if (submitting.get()) {
                return;
            }
            submitting.set(true);
        }
        // Loading is shown before the request; it is hidden again only on the failure and error
        // paths.
        setLoadingVisibility(true);
        TelsaRaAPI.requestProductWithdrawDoAPI(AuxiliaryUtil.getGlobalContext(), new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                // Only fields marked for exposure are read, and the lenient parser accepts loosely
                // formed JSON. A parse exception leaves the result null, which takes the failure
                // branch.
                com.google.gson.Gson gson = new com.google.gson.GsonBuilder()
                        .setLenient()
                        .excludeFieldsWithoutExposeAnnotation()
                        .create();
                TelsaRaResultObject parsed = null;
                try {
                    parsed = gson.fromJson(s, TelsaRaResultObject.class);
                } catch (Exception e) {

                }
                final TelsaRaResultObject resultObject = parsed;
                TradeMsgDialog popupMsg;
                // On success the loading indicator stays up and submitting stays true. Confirming
                // the dialog finishes the activity and starts the common activity, with the stock
                // history title set in pendingTitle before the start call.
                if (resultObject != null && resultObject.getIsSuccess()) {
                    popupMsg = new TradeMsgDialog(TradeMsgDialog.NOLY_CONFIRM_BTN);
                    popupMsg.setTitle(AuxiliaryUtil.getString(R.string.process_success));
                    popupMsg.setMsg(resultObject.getRemark());
                    popupMsg.setConfirmListener(new TradeMsgDialog.ConfirmListener() {
                        @Override
                        public void doConfirm() {
                            Activity activity = getActivity();
                            if (activity != null) {
                                activity.finish();
                            }
                            AppUiHelper.pendingTitle = AuxiliaryUtil.getString(R.string.trade_portfolio_order_Stock_History);
                            AppUiHelper.startCommonAct(10083);
                        }
                    });
                } else {
                    // A failure shows the error code when the response parsed, or only the title
                    // otherwise, and re-enables submission.
                    popupMsg = new TradeMsgDialog(TradeMsgDialog.NOLY_CONFIRM_BTN);
                    popupMsg.setTitle(AuxiliaryUtil.getString(R.string.process_fail));
                    if (resultObject != null) {
                        popupMsg.setMsg(resultObject.getErr_code());
                    }
                    submitting.set(false);
                    setLoadingVisibility(false);
                }
                popupMsg.show();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // A network or server error also clears the flag and hides loading, so the user
                // can try again.
                submitting.set(false);
                setLoadingVisibility(false);
                Toast.makeText(AuxiliaryUtil.getGlobalContext(), AuxiliaryUtil.getString(R.string.system_error, "(BS)"), Toast.LENGTH_LONG).show();
            }
        }, params);
    }

    /**
     * Fetches the account code, pay methods and products. When the fragment has no activity,
     * loading is hidden again and no request is made.
     */
    private void loadWithdrawStatus() {

        setLoadingVisibility(true);
        Activity activity = getActivity();
        if (activity == null) {
            setLoadingVisibility(false);
            return;
        }

        TelsaRaAPI.requestProductWithdrawStatusAPI(AuxiliaryUtil.getGlobalContext(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        boolean failed = false;
                        try {
                            com.google.gson.Gson gson = new com.google.gson.GsonBuilder().
                                    setLenient().
                                    excludeFieldsWithoutExposeAnnotation().
                                    create();
                            // The response is first read as a generic result. A non-empty error
                            // code is shown and ends the handler without setting failed, and the
                            // finally block still hides loading. A null result throws on this call
                            // and ends in the general BS error.
                            TelsaRaResultObject errObj = gson.fromJson(response, TelsaRaResultObject.class);
                            if (!TextUtils.isEmpty(errObj.getErr_code())) {
                                showError(errObj.getErr_code());
                                return;
                            }
                            gson = new com.google.gson.GsonBuilder().
                                    setLenient()
                                    .excludeFieldsWithoutExposeAnnotation()
                                    .create();
                            // The same text is parsed again as the status object. Absent fields
                            // leave the current account text, pay methods or products untouched.
                            ProductWithdrawStatusObject obj = gson.fromJson(response, ProductWithdrawStatusObject.class);
                            if (obj == null) {
                                failed = true;
                                return;
                            }
                            if (!TextUtils.isEmpty(obj.getClientAccCode())) {
                                accNumberText.setText(obj.getClientAccCode());
                            }
                            List<PayMethod> payMethod = obj.getPayMethod();
                            if (payMethod != null) {
                                payMethodLiveData.setValue(payMethod);
                            }
                            List<Product> products = obj.getProduct();
                            if (products != null) {
                                productLiveData.setValue(products);
                            }
                            // Rows are rebuilt after the new products are published, so the fresh
                            // row starts on the updated list.
                            clearStockItems();
                        } catch (Exception e) {
                            failed = true;
                        } finally {
                            setLoadingVisibility(false);
                            // the error is shown only after loading has been hidden
                            if (failed) {
                                showBSError();
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A network failure hides loading and shows the system error tagged
                        // NETWORK.
                        setLoadingVisibility(false);
                        showSystemError("NETWORK");
                    }
                },
                TelsaRaAPI.getTokenParamsToBSServer());
    }

    /**
     * Removes every row and adds back one empty row, so the form keeps one row after a reset or
     * reload. Before the layout is bound it does nothing.
     */
    private void clearStockItems() {
        if (stockInfoLayout != null) {
            stockInfoLayout.removeAllViews();
            addStockItem();
        }
    }

    /**
     * Gathers each row's info object in order and checks only the required fields: a pay method
     * must be selected, an amount is needed only for the PayMethodYes key, and there must be at
     * least one row.
     */
    private void onNextStep() {
        List<StocksTransferWithdrawISIFragmentInfo> productList = new ArrayList<>();
        for (int i = 0; i < stockInfoLayout.getChildCount(); i++) {
            View child = stockInfoLayout.getChildAt(i);
            if (child instanceof StockInputView) {
                StocksTransferWithdrawISIFragmentInfo info = ((StockInputView) child).getStocksTransferWithdrawISIFragmentInfo();
                productList.add(info);
            }
        }
        // Views that are not bound count as empty input, so the check fails instead of throwing.
        String isiAccNum = isiAccNumEdit == null ? "" : isiAccNumEdit.getText().toString();
        String phoneNumber = phoneEdit == null ? "" : phoneEdit.getText().toString();
        // Commas are dropped from the amount, so "1,000.5" is sent as 1000.5.
        String payAmt = payAmtEdit == null ? "" : payAmtEdit.getText().toString().replace(",", "");
        // A null pay method fails the check, and the short-circuit keeps getKey from running on
        // it.
        PayMethod selectedPayMethod = payMethodSpinner == null ? null : payMethodAdapter.getItem(payMethodSpinner.getSelectedItemPosition());
        boolean valid = selectedPayMethod != null &&
                (!selectedPayMethod.getKey().equalsIgnoreCase("PayMethodYes")
                        || !TextUtils.isEmpty(payAmt)
                );
        valid = valid && !TextUtils.isEmpty(isiAccNum)
                && !TextUtils.isEmpty(phoneNumber)
                && productList.size() > 0;
        if (!valid) {
            TalrotiaCustomToast toast = new TalrotiaCustomToast(AuxiliaryUtil.getGlobalContext());
            toast.setText(getString(R.string.need_write_alert));
            toast.setDuration(Toast.LENGTH_LONG);
            toast.show();
        } else {
            com.google.gson.GsonBuilder gsonBuilder = new com.google.gson.GsonBuilder();
            com.google.gson.Gson gson = gsonBuilder.excludeFieldsWithoutExposeAnnotation().create();
            // The account number, phone and amount are URI-encoded. The pay method key and the
            // product list JSON are appended directly, and several fields are sent empty.
            String params = TelsaRaAPI.getTokenParamsToBSServer()
                    + "&product_tran_type=ISI" + //ISI
                    "&si_name=" + //投資顧問
                    "&isi_id=" + Uri.encode(isiAccNum) + //投資顧問賬戶號碼
                    "&contact_no=" + Uri.encode(phoneNumber) + //聯繫電話
                    "&contact_person=" + //聯繫人姓名
                    "&payment_amt=" + Uri.encode(payAmt) + //費用（Nullable）
                    "&ddlPayMethod=" + selectedPayMethod.getKey() +
                    "&branch=" + //領取的支行
                    "&product_list=" + gson.toJson(productList);//股票讓渡 list
            // Nothing is sent until the user confirms the reconfirm dialog.
            final String url = params;
            TradeMsgDialog tradeMsgDialog = new TradeMsgDialog(TradeMsgDialog.BOTH_BTN_REVERSE);
            tradeMsgDialog.setMsg(AuxiliaryUtil.getString(R.string.reconfirm));
            tradeMsgDialog.setConfirmListener(new TradeMsgDialog.ConfirmListener() {
                @Override
                public void doConfirm() {
                    submitIsiTransfer(url);
                }
            });
            tradeMsgDialog.show();
        }
    }

    /**
     * Creates the fragment with an empty arguments bundle.
     */
    public static WithdrawIsiFragment newInstance() {
        Bundle args = new Bundle();
        WithdrawIsiFragment fragment = new WithdrawIsiFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Each row is an anonymous subclass whose change callback refreshes the Next button. All rows
     * share productAdapter, and Next is rechecked as soon as the row is added.
     */
    private void addStockItem() {
        if (stockInfoLayout != null) {
            StockInputView stockInputView = new StockInputView(stockInfoLayout.getContext()) {
                @Override
                void onStockChanged(StocksTransferWithdrawISIFragmentInfo info) {
                    updateNextButton();
                }
            };
            stockInputView.setAdapter(productAdapter);
            stockInfoLayout.addView(stockInputView);
            updateNextButton();
        }
    }

    /**
     * Does nothing before the button has been bound.
     */
    private void updateNextButton() {
        if (nextStepBtn != null) {
            nextStepBtn.setEnabled(isFormValid());
        }

    }

    private final class StockInputWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            updateNextButton();
        }
    }

    /**
     * Stricter than the check in onNextStep. Besides the required fields, every row must pass
     * isValid, and the account number must be six characters that parse as an int, so "12345a"
     * fails and "123456" passes.
     */
    private boolean isFormValid() {
        if (isiAccNumEdit == null || TextUtils.isEmpty(isiAccNumEdit.getText())) {
            return false;
        }
        if (phoneEdit == null || TextUtils.isEmpty(phoneEdit.getText())) {
            return false;
        }
        if (payMethodSpinner == null) {
            return false;
        }
        // The amount is required only when the selected method's key equals PayMethodYes, ignoring
        // case.
        PayMethod payMethod = payMethodAdapter.getItem(payMethodSpinner.getSelectedItemPosition());
        if (payMethod == null) {
            return false;
        }
        if ("PayMethodYes".equalsIgnoreCase(payMethod.getKey())
                && (payAmtEdit == null || TextUtils.isEmpty(payAmtEdit.getText().toString()))) {
            return false;
        }
        if (stockInfoLayout != null) {
            for (int i = 0; i < stockInfoLayout.getChildCount(); i++) {
                final View child = stockInfoLayout.getChildAt(i);
                if (child instanceof StockInputView) {
                    if (!((StockInputView) child).isValid()) {
                        return false;
                    }
                }
            }
        }

        // the ISI account number must be exactly six digits
        if (isiAccNumEdit != null
                &&
                isiAccNumEdit.getText() != null
                && isiAccNumEdit.getText()
                .length() == 6) {
            try {
                int number = Integer.parseInt(isiAccNumEdit.getText().toString());
            } catch (Exception exception) {
                return false;
            }
        } else {
            return false;
        }

        return true;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // LiveData delivers only while the fragment is at least started, by which point
        // onViewCreated has bound stockSummary and payMethodSpinner. A null list is replaced by an
        // empty one before it reaches the summary and adapters.
        productLiveData.observe(this, new Observer<List<Product>>() {
            @Override
            public void onChanged(List<Product> products) {
                if (products == null) {
                    products = new ArrayList<>();
                }
                stockSummary.update(products);
                productAdapter.notifyDataSetChanged();
            }
        });
        payMethodLiveData.observe(this, new Observer<List<PayMethod>>() {
            @Override
            public void onChanged(List<PayMethod> payMethods) {
                if (payMethods == null) {
                    payMethods = new ArrayList<>();
                }
                payMethodAdapter.updateDataChanged(payMethods);
                // The selection listener is reattached on each update. Picking a method shows the
                // amount field only for PayMethodYes and always empties it, which rechecks Next
                // through inputWatcher.
                payMethodSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                        PayMethod payMethod = payMethodAdapter.getItem(position);
                        if (payMethod != null) {
                            payAmtLayout.setVisibility(payMethod.getKey().equalsIgnoreCase("PayMethodYes")
                                    ? View.VISIBLE : View.GONE);
                            payAmtEdit.setText("");
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // While paused, the soft keyboard is kept hidden and the window is not adjusted for it.
        // onResume switches back to pan mode so a focused field stays visible above the keyboard.
        if (AuxiliaryUtil.getCurActivity() != null && AuxiliaryUtil.getCurActivity().getWindow() != null)
            AuxiliaryUtil.getCurActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (AuxiliaryUtil.getCurActivity() != null && AuxiliaryUtil.getCurActivity().getWindow() != null)
            AuxiliaryUtil.getCurActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        accNumberText = (AppCompatTextView) view.findViewById(R.id.tv_acc_number);
        addBtn = (AppCompatTextView) view.findViewById(R.id.add_btn);
        resetBtn = (AppCompatTextView) view.findViewById(R.id.reset_btn);
        remarkText = view.findViewById(R.id.tv_remark);
        nextStepBtn = (AppCompatButton) view.findViewById(R.id.next_step_btn);
        stockInfoLayout = (LinearLayoutCompat) view.findViewById(R.id.stock_info_ll);
        payMethodSpinner = view.findViewById(R.id.sp_pay_method);
        payAmtLayout = view.findViewById(R.id.pay_amt_ll);
        payAmtEdit = view.findViewById(R.id.et_pay_amt);

        isiAccNumEdit = view.findViewById(R.id.et_isi_acc_num);
        phoneEdit = view.findViewById(R.id.et_isi_phone);
        showStockText = view.findViewById(R.id.show_stock);
        showStockIndicator = view.findViewById(R.id.show_stock_indicator);
        stockSummary = view.findViewById(R.id.stock_summary);
        // The pay method adapter and listeners are attached in a runnable that runs on a later
        // pass of the main thread's queue, while the status request below starts at once.
        view.post(new Runnable() {
            @Override
            public void run() {
                payMethodSpinner.setAdapter(payMethodAdapter);
                isiAccNumEdit.addTextChangedListener(inputWatcher);
                phoneEdit.addTextChangedListener(inputWatcher);
                payAmtEdit.addTextChangedListener(inputWatcher);
                payAmtEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View view, boolean b) {
                        // When the amount loses focus it is reformatted through
                        // TradeUtil.getFormattedIpoPercent. Text that does not parse as a double
                        // becomes an empty string.
                        if (!b) {
                            String value = "";
                            try {
                                double doubleValue = Double.valueOf(payAmtEdit.getText().toString());
                                value = String.valueOf(TradeUtil.getFormattedIpoPercent(doubleValue));
                            } catch (Exception exception) {

                            }
                            payAmtEdit.setText(value);
                        }
                    }
                });
                addBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        addStockItem();
                    }
                });
                resetBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        clearStockItems();
                    }
                });
                nextStepBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onNextStep();
                    }
                });
                // Toggles the stock summary, rotating the indicator to -180 degrees when it opens
                // and back to 0 when it closes.
                showStockText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (stockSummary != null) {
                            if (stockSummary.getVisibility() == View.VISIBLE) {
                                stockSummary.setVisibility(View.GONE);
                                if (showStockIndicator != null) {
                                    showStockIndicator.animate().rotation(0).start();
                                }
                            } else {
                                stockSummary.setVisibility(View.VISIBLE);
                                if (showStockIndicator != null) {
                                    showStockIndicator.animate().rotation(-180).start();
                                }

                            }
                        }
                    }
                });
            }
        });

        loadWithdrawStatus();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.com_talrotia_stock_transfer_withdraw_isi_layout, container, false);
        return createView(view);
    }

    /**
     * These refresh hooks from the base class are final and empty here; this screen loads its data
     * only through loadWithdrawStatus.
     */
    @Override
    @Deprecated
    public final void _refreshUI(Message message) {

    }

    @Override
    @Deprecated
    public final void performRequest(boolean b) {

    }

    @Override
    @Deprecated
    public final void sendRequest(boolean b) {

    }

    /**
     * Spinner adapter shared by every StockInputView. It reads productLiveData on each call, so
     * its count is the product count plus one for the placeholder: three products give four
     * entries, and position 2 maps to the second product.
     */
    class ProductSpinnerAdapter extends BaseAdapter {
        private List<Product> getProducts() {
            List<Product> value = productLiveData.getValue();
            if (value == null) {
                value = new ArrayList<>();
            }
            return value;
        }


        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            View itemView = view;
            // Only a recycled TextView is reused; any other view is replaced by a freshly inflated
            // item.
            if (!(itemView instanceof TextView)) {
                LayoutInflater layoutInflater = LayoutInflater.from(viewGroup.getContext());
                itemView = layoutInflater.inflate(R.layout.simple_spinner_item_layout, viewGroup, false);
            }
            if (i == 0) {
                ((TextView) itemView).setText(R.string.please_select);
                itemView.setVisibility(View.VISIBLE);
            } else {
                Product product = getItem(i);
                if (product != null) {
                    ((TextView) itemView).setText(product.getProductId());
                    itemView.setVisibility(View.VISIBLE);
                } else {
                    // A position with no product is hidden and labelled N/A.
                    itemView.setVisibility(View.GONE);
                    ((TextView) itemView).setText("N/A");
                }
            }
            return itemView;
        }

        @Override
        public int getCount() {
            return getProducts().size() + 1;
        }

        // position 0 is the "please select" entry, so products start at 1
        @Nullable
        @Override
        public Product getItem(int i) {
            // Out-of-range positions, including 0, which asks for index -1, are caught and return
            // null.
            try {
                return getProducts().get(i - 1);
            } catch (Exception e) {

            }
            return null;
        }

        @Override
        public long getItemId(int i) {
            // Every item reports id 0; selection handling in StockInputView works by position.
            return 0;
        }

        @Override
        public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            // The drop-down uses the same views, so the placeholder appears there too.
            return getView(position, convertView, parent);
        }
    }
}
