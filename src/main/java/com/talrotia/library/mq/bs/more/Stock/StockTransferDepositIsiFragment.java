/*
 * Runs a stock transfer-in form of the ISI type. The user enters a six-character ISI account, a
 * phone number, one or more stock rows held as StockTransferDepositIsiView children of
 * stockInfoLayout, and a pay method; updateSubmitState enables the next button only while these
 * pass its checks. On view creation the fragment adds one stock row and calls loadDepositStatus,
 * whose result fills the account code and feeds the pay method list through payMethodLiveData into
 * the spinner adapter. Next builds a query string, asks for reconfirmation, and only then calls
 * submitProductDeposit, which the requesting flag keeps to one request in flight.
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
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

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
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import app.ui.spinner.PayMethodSpinnerAdapter;
import app.trade.TradeUtil;

/**
 * 股票轉倉入倉
 */
public class StockTransferDepositIsiFragment extends RefreshContentFragment {

    private AppCompatTextView accNumberText;
    private AppCompatEditText isiAccNumEdit;
    private AppCompatEditText isiPhoneEdit;
    private AppCompatEditText payAmtEdit;
    private AppCompatTextView resetButton;
    private Spinner payMethodSpinner;
    private AppCompatButton nextStepButton;

    private LinearLayoutCompat stockInfoLayout;
    private LinearLayoutCompat payAmtLayout;

    /**
     * A single watcher instance is shared by the ISI account, phone and amount fields, so typing
     * in any of them re-runs updateSubmitState.
     */
    private TextChangeWatcher watcher = new TextChangeWatcher();

    /**
     * loadDepositStatus writes to this and the observer registered in onCreate reads it, so the
     * spinner adapter is refreshed whenever a new list is set.
     */
    private MutableLiveData<List<PayMethod>> payMethodLiveData = new MutableLiveData<>();
    private PayMethodSpinnerAdapter payMethodAdapter = new PayMethodSpinnerAdapter();

    /**
     * Set just before a submit request goes out and cleared only on a failure response or a
     * network error. On the success path it stays set, and confirming the dialog finishes the
     * activity.
     */
    private final AtomicBoolean requesting = new AtomicBoolean(false);

    /**
     * The Bundle is empty; nothing is read back from the arguments.
     */
    public static StockTransferDepositIsiFragment newInstance() {
        Bundle args = new Bundle();
        StockTransferDepositIsiFragment fragment = new StockTransferDepositIsiFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Does nothing if the view is not bound yet. Each row is an anonymous subclass whose
     * onInfoChanged re-validates the whole form, so edits inside a row also toggle the next
     * button. Validation also runs right after adding, so the button state reflects the new row at
     * once.
     */
    private void addStockRow() {
        if (stockInfoLayout != null) {
            StockTransferDepositIsiView stockInfoView = new StockTransferDepositIsiView(stockInfoLayout.getContext()) {
                @Override
                void onInfoChanged(StockTransferDepositISIFragmentInfo model) {
                    updateSubmitState();
                }
            };
            stockInfoLayout.addView(stockInfoView);
            updateSubmitState();
        }
    }

    /**
     * Starts from false and becomes true only through the ISI account check below. The later
     * checks can only switch it back to false. The result goes solely to the next button's enabled
     * state.
     */
    private void updateSubmitState() {
        boolean isValid = false;

        // Needs exactly six characters that Integer.parseInt accepts. For example, "012345" passes
        // and "12a456" throws and stays false. A leading sign such as "-12345" is also six
        // characters and parses.
        if (this.isiAccNumEdit != null && this.isiAccNumEdit.getText() != null && 6 == this.isiAccNumEdit.getText().length()) {
            try {
                // 验证 ISI 账号为 6 位且全数字
                Integer.parseInt(this.isiAccNumEdit.getText().toString());
                isValid = true;
            } catch (Exception ex) {
                isValid = false;
            }
        }

        // 验证手机号码不为空
        if (this.isiPhoneEdit == null || TextUtils.isEmpty(this.isiPhoneEdit.getText().toString())) {
            isValid = false;
        }

        // Every row's info must report valid. The loop stops at the first invalid row. With no
        // rows the result is left as the account and phone checks set it.
        for (int i = 0; i < stockInfoLayout.getChildCount(); i++) {
            View v = stockInfoLayout.getChildAt(i);
            if (v instanceof StockTransferDepositIsiView) {
                StockTransferDepositIsiView view = (StockTransferDepositIsiView) v;
                isValid = isValid && view.getStockTransferDepositISIFragmentInfo().isValid();
                if (!isValid) {
                    break;
                }
            }
        }

        // The pay method is whatever the adapter returns for the spinner's current position. A
        // null result, for example before the list has loaded, keeps the form invalid.
        PayMethod payMethod = null;
        if (payMethodSpinner != null) {
            payMethod = payMethodAdapter.getItem(payMethodSpinner.getSelectedItemPosition());
        }

        if (payMethod != null) {
            // The key comparison ignores case. Only the PayMethodYes key requires an amount; any
            // other key leaves the amount unchecked.
            if ("PayMethodYes".equalsIgnoreCase(payMethod.getKey())) {
                if (this.payAmtEdit != null) {
                    // 选择 PayMethodYes 时验证金额有填写
                    String maxAmt = this.payAmtEdit.getText().toString();
                    if (TextUtils.isEmpty(maxAmt)) {
                        isValid = false;
                    }
                }
            }
        } else {
            isValid = false;
        }

        if (this.nextStepButton != null) {
            this.nextStepButton.setEnabled(isValid);
        }
    }

    /**
     * The check-and-set on requesting is done inside a block synchronized on that flag. A second
     * call, for example from a double tap on the confirm dialog, returns at once while a request
     * is pending.
     */
    private synchronized void submitProductDeposit(String params) {
        // 阻止快速点击导致同个请求发送多次
        synchronized (requesting) {
            if (requesting.get()) {
                return;
            }
            requesting.set(true);
        }

        setLoadingVisibility(true);

        TelsaRaAPI.requestProductDepositDoAPI(AuxiliaryUtil.getGlobalContext(), new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                TelsaRaResultObject responseObj = null;
                try {
                    // Parsing is lenient and reads only fields marked with @Expose. Any parse
                    // exception leaves responseObj null, which takes the failure branch with a
                    // dialog that has a title but no message.
                    responseObj = new GsonBuilder().setLenient().excludeFieldsWithoutExposeAnnotation().create().fromJson(response, TelsaRaResultObject.class);
                } catch (Exception ex) {
                    responseObj = null;
                }
                TradeMsgDialog dialog;
                // Only the failure branch clears the flag and hides the loading view. On success
                // both are left as they are while the dialog is shown.
                if (null == responseObj || !responseObj.getIsSuccess()) {
                    dialog = new TradeMsgDialog(TradeMsgDialog.NOLY_CONFIRM_BTN);
                    dialog.setTitle(AuxiliaryUtil.getString(R.string.process_fail));
                    if (null != responseObj) {
                        // BS 錯誤代碼
                        dialog.setMsg(responseObj.getErr_code());
                    }
                    requesting.set(false);

                    setLoadingVisibility(false);
                } else {
                    dialog = new TradeMsgDialog(TradeMsgDialog.NOLY_CONFIRM_BTN);
                    dialog.setTitle(AuxiliaryUtil.getString(R.string.process_success));
                    dialog.setMsg(responseObj.getRemark());
                    // On confirm, the activity is finished if the fragment is still attached. Then
                    // the history title is stored on AppUiHelper before the call that starts
                    // screen 10083.
                    dialog.setConfirmListener(new TradeMsgDialog.ConfirmListener() {
                        @Override
                        public void doConfirm() {
                            Activity activity = getActivity();
                            if (null != activity) {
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
                // 取消不可提交的狀態
                requesting.set(false);
                setLoadingVisibility(false);
                Toast.makeText(AuxiliaryUtil.getGlobalContext(), AuxiliaryUtil.getString(R.string.system_error, "(BS)"), Toast.LENGTH_LONG).show();
            }
        }, params);
    }

    /**
     * Shows loading and returns early when the fragment is detached, hiding loading again so the
     * spinner does not stay up. The request sends only the token parameters.
     */
    private void loadDepositStatus() {
        setLoadingVisibility(true);

        FragmentActivity activity = getActivity();
        if (null == activity) {
            setLoadingVisibility(false);
            return;
        }

        TelsaRaAPI.requestProductDepositStatusAPI(activity, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                boolean parseFailed = false;
                try {
                    // The same response is parsed twice: first as the generic result to check
                    // err_code, then as ProductDepositStatusObject for the data. If Gson returns
                    // null, for example on an empty body, the getErr_code call throws and ends up
                    // as parseFailed.
                    TelsaRaResultObject object = new GsonBuilder().setLenient().excludeFieldsWithoutExposeAnnotation().create().fromJson(response, TelsaRaResultObject.class);
                    String err_code = object.getErr_code();
                    if (!TextUtils.isEmpty(err_code)) {
                        // 錯誤提示
                        showError(object.getErr_code());
                        // This return still runs the finally block, so loading is hidden on the
                        // error path too.
                        return;
                    }

                    ProductDepositStatusObject statusObject = new GsonBuilder().setLenient().excludeFieldsWithoutExposeAnnotation().create().fromJson(response, ProductDepositStatusObject.class);
                    if (null != statusObject) {
                        // An empty account code leaves the previous text in place rather than
                        // blanking it.
                        if (!TextUtils.isEmpty(statusObject.getClientAccCode())) {
                            accNumberText.setText(statusObject.getClientAccCode());
                        }

                        // A missing pay method list becomes an empty list, so the observer always
                        // receives a non-null value from here.
                        List<PayMethod> payMethodList = new ArrayList<>();
                        if (null != statusObject.getPayMethod()) {
                            payMethodList = statusObject.getPayMethod();
                        }

                        payMethodLiveData.setValue(payMethodList);
                    } else {
                        parseFailed = true;
                    }
                } catch (Exception ex) {
                    parseFailed = true;
                } finally {
                    setLoadingVisibility(false);
                }
                // showBSError is called after the finally block, so loading is already hidden when
                // the error appears.
                if (parseFailed) {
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

    /**
     * Clears every row and adds exactly one back, so after a reset the form always has a single
     * fresh row. onViewCreated uses this to create the first row.
     */
    private void resetStockRows() {
        if (null != stockInfoLayout) {
            stockInfoLayout.removeAllViews();
            addStockRow();
        }
    }

    /**
     * Collects the current field values and rows and re-checks them before asking for
     * confirmation. These checks only test for non-empty values and at least one row. The
     * six-character account rule and per-row validity live in updateSubmitState, which gates the
     * button.
     */
    private void confirmAndSubmit() {
        PayMethod payMethod = null;
        if (payMethodSpinner != null) {
            payMethod = payMethodAdapter.getItem(payMethodSpinner.getSelectedItemPosition());
        }

        CharSequence isiNumber = "";
        if (null != this.isiAccNumEdit) {
            isiNumber = this.isiAccNumEdit.getText();
        }

        CharSequence phoneNumber = "";
        if (null != this.isiPhoneEdit) {
            phoneNumber = this.isiPhoneEdit.getText();
        }

        String payAmt = "";
        if (null != this.payAmtEdit) {
            // Commas are stripped before sending, so "1,000.50" is sent as "1000.50". An amount is
            // also sent for keys other than PayMethodYes if the field holds text.
            payAmt = payAmtEdit.getText().toString().replace(",", "");
        }

        List<StockTransferDepositISIFragmentInfo> productList = new ArrayList<>();
        if (null != stockInfoLayout) {
            for (int i = 0; i < stockInfoLayout.getChildCount(); i++) {
                View v = stockInfoLayout.getChildAt(i);
                if (v instanceof StockTransferDepositIsiView) {
                    StockTransferDepositIsiView view = (StockTransferDepositIsiView) v;
                    StockTransferDepositISIFragmentInfo info = view.getStockTransferDepositISIFragmentInfo();
                    productList.add(info);
                }
            }
        }

        // A PayMethodYes selection with an empty amount fails here. Any other key passes as long
        // as a pay method is selected.
        boolean checkPayMethod = null != payMethod;
        if (checkPayMethod) {
            if (payMethod.getKey().equalsIgnoreCase("PayMethodYes") && TextUtils.isEmpty(payAmt)) {
                checkPayMethod = false;
            }
        }

        boolean isOk = checkPayMethod;
        isOk = isOk && !TextUtils.isEmpty(isiNumber);
        isOk = isOk && !TextUtils.isEmpty(phoneNumber);
        isOk = isOk && productList.size() > 0;
        if (isOk) {
            // This Gson is not lenient and serializes only @Expose fields of each row info into
            // the product_list JSON array. ISI number, phone and amount are Uri-encoded. si_name
            // and contact_person go out empty, while the pay method key and the product_list JSON
            // are appended unencoded. The string is built before the dialog opens, so edits made
            // while the dialog is showing do not change what is submitted.
            Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();

            // 正式提交前拼參數
            final String requestParams = TelsaRaAPI.getTokenParamsToBSServer() + "&product_tran_type=ISI" + "&si_name=" + "" + "&isi_id=" + Uri.encode(isiNumber.toString()) + "&contact_no=" + Uri.encode(phoneNumber.toString()) + "&contact_person=" + "" + "&payment_amt=" + Uri.encode(payAmt) + "&ddlPayMethod=" + payMethod.getKey() + "&product_list=" + gson.toJson(productList);

            // 前往二次確認窗
            TradeMsgDialog dialog = new TradeMsgDialog(TradeMsgDialog.BOTH_BTN_REVERSE);
            dialog.setMsg(AuxiliaryUtil.getString(R.string.reconfirm));
            // Submission happens only on the confirm button; dismissing the dialog sends nothing
            // and leaves the flag untouched.
            dialog.setConfirmListener(new TradeMsgDialog.ConfirmListener() {
                @Override
                public void doConfirm() {

                    submitProductDeposit(requestParams);

                }
            });

            dialog.show();

        }else{
            // Shown when any of the checks above fails; no request is built.
            new TalrotiaCustomToast(getContext()).setText(getString(R.string.need_write_alert)).setDuration(Toast.LENGTH_LONG).show();
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered in onCreate with the fragment as lifecycle owner, so the observer already
        // exists before onViewCreated calls loadDepositStatus. A null list is turned into an empty
        // one before it reaches the adapter.
        payMethodLiveData.observe(this, new Observer<List<PayMethod>>() {
            @Override
            public void onChanged(List<PayMethod> data) {
                if (null == data) {
                    data = new ArrayList<>();
                }
                payMethodAdapter.updateDataChanged(data);
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Applied to whatever activity AuxiliaryUtil reports as current, not to getActivity().
        // When this page pauses, the keyboard is forced hidden and the window stops adjusting for
        // it.
        if (AuxiliaryUtil.getCurActivity() != null && AuxiliaryUtil.getCurActivity().getWindow() != null) {
            AuxiliaryUtil.getCurActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        //只适用当前页
        if (AuxiliaryUtil.getCurActivity() != null && AuxiliaryUtil.getCurActivity().getWindow() != null) {
            // Pan mode keeps the focused field visible above the keyboard while this page is
            // resumed. onPause replaces it again.
            AuxiliaryUtil.getCurActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated layout is passed through the base class's createView, and that result is
        // what the fragment shows.
        View v = inflater.inflate(R.layout.com_talrotia_stock_transfer_deposit_isi_layout, container, false);
        return createView(v);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        this.accNumberText = view.findViewById(R.id.tv_acc_number);
        this.isiAccNumEdit = view.findViewById(R.id.et_isi_acc_num);
        this.isiPhoneEdit = view.findViewById(R.id.et_isi_phone);
        this.payAmtEdit = view.findViewById(R.id.et_pay_amt);
        this.resetButton = view.findViewById(R.id.reset_btn);
        this.payMethodSpinner = view.findViewById(R.id.sp_pay_method);
        this.nextStepButton = view.findViewById(R.id.next_step_btn);

        this.stockInfoLayout = view.findViewById(R.id.stock_info_ll);
        this.payAmtLayout = view.findViewById(R.id.pay_amt_ll);

        // 注册 Edittext 改变监听
        isiAccNumEdit.addTextChangedListener(watcher);
        isiPhoneEdit.addTextChangedListener(watcher);
        payAmtEdit.addTextChangedListener(watcher);

        // The listener wiring runs later on the UI thread, after the synchronous resetStockRows
        // and loadDepositStatus calls at the end of this method have already run.
        view.post(new Runnable() {
            @Override
            public void run() {
                payAmtEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View view, boolean isFocusing) {
                        // When the amount field loses focus, its text is reformatted through
                        // TradeUtil.getFormattedIpoPercent. Text that Double.valueOf rejects, such
                        // as "" or "1,000", throws and is silently left unchanged.
                        if (!isFocusing) {
                            try {
                                payAmtEdit.setText(String.valueOf(TradeUtil.getFormattedIpoPercent(Double.valueOf(payAmtEdit.getText().toString()))));
                            } catch (Exception e) {
                            }
                        }
                    }
                });
                // 添加按钮
                view.findViewById(R.id.add_btn).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        addStockRow();
                    }
                });
                // 重置按鈕
                resetButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        resetStockRows();
                    }
                });
                // 下一步按鈕
                nextStepButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        confirmAndSubmit();
                    }
                });

                // 设置支付方式 adapter
                payMethodSpinner.setAdapter(payMethodAdapter);
                payMethodSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View itemView, int i, long l) {

                        // Fires whenever the selection changes, including when new adapter data
                        // sets a position. The amount row is visible only for PayMethodYes.
                        PayMethod payMethod = payMethodAdapter.getItem(i);
                        // 選擇 PayMethodYes 時顯示付款金額欄
                        String type = payMethod != null ? payMethod.getKey() : "";
                        if (payAmtLayout != null)
                            payAmtLayout.setVisibility("PayMethodYes".equalsIgnoreCase(type) ? View.VISIBLE : View.GONE);
                        // Clearing the amount on every selection goes through the shared watcher,
                        // so validation re-runs with an empty amount.
                        if (payAmtEdit != null)
                            payAmtEdit.setText("");
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {
                    }
                });
            }
        });


        // 一開始先創建一筆股票行
        resetStockRows();
        // 加载账号信息以及支付方式列表
        loadDepositStatus();
    }

    /**
     * Base class refresh hooks are left empty; loading goes through loadDepositStatus instead.
     */
    @Override
    @Deprecated
    public void _refreshUI(Message msg) {
    }

    @Override
    @Deprecated
    public void sendRequest(boolean isChecking) {
    }

    @Override
    @Deprecated
    public void performRequest(boolean isChecking) {
    }

    /**
     * Only afterTextChanged does work. The text is read from the fields themselves rather than
     * from the Editable argument.
     */
    private class TextChangeWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            updateSubmitState();
        }
    }
}
