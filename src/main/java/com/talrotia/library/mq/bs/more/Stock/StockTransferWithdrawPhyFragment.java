/*
 * Shows and submits a form for withdrawing physical stock. When the view is created, it requests
 * the withdraw status. The response fills the account number, feeds product and branch lists into
 * LiveData that back two placeholder-first spinner adapters, builds a read-only holdings list, and
 * resets the editable rows to one blank row. Every branch pick or row change recomputes whether
 * the Next button is enabled. Next builds a URL parameter string and, after a reconfirm dialog,
 * submits it through submitWithdraw, which an atomic flag limits to one request at a time. A
 * success dialog finishes the activity and opens the history screen.
 */
package com.talrotia.library.mq.bs.more.Stock;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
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
import com.talrotia.library.mq.bs.more.Stock.Model.Branch;
import com.talrotia.library.mq.bs.more.Stock.Model.Product;
import com.talrotia.library.mq.bs.more.Stock.Model.ProductWithdrawStatusObject;
import com.talrotia.library.mq.bs.openacc.Common.TelsaRaAPI;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class StockTransferWithdrawPhyFragment extends RefreshContentFragment {
    /**
     * The all-optional pattern prints quantities with no grouping and no fraction digits, so 12000
     * prints as "12000".
     */
    private NumberFormat numberFormat = new DecimalFormat("#######");
    private LinearLayoutCompat stockInfoLayout;
    private LinearLayoutCompat stockListLayout;
    private AppCompatButton nextStepButton;
    private AppCompatTextView accNumberView;
    private Spinner branchSpinner;
    private AppCompatTextView showStockView;
    private View showStockIndicator;
    private LinearLayoutCompat showStockLayout;
    private AppCompatTextView addButton;
    private AppCompatTextView resetButton;
    private AppCompatTextView remarkView;
    /**
     * Both lists stay null until the status response arrives; the observers registered in onCreate
     * refresh the adapters whenever these are set.
     */
    private MutableLiveData<List<Product>> productsLiveData = new MutableLiveData<>();
    private MutableLiveData<List<Branch>> branchesLiveData = new MutableLiveData<>();
    private final BranchSpinnerAdapter branchAdapter = new BranchSpinnerAdapter();
    private final ProductSpinnerAdapter productAdapter = new ProductSpinnerAdapter();
    /**
     * This guards submitWithdraw against overlapping requests. It is cleared on a failed result or
     * a network error but stays set after success, so the form cannot be resubmitted before the
     * activity closes.
     */
    private final AtomicBoolean requesting = new AtomicBoolean(false);

    /**
     * Position 0 is a "please select" placeholder, so the count is the list size plus one and item
     * positions map to list index position − 1. With 2 products the count is 3, position 1 returns
     * the first product, and position 0 hits index −1, whose exception is turned into null.
     */
    class ProductSpinnerAdapter extends BaseAdapter {

        private List<Product> getProducts() {
            List<Product> list = productsLiveData.getValue();
            if (list == null) {
                list = new ArrayList<>();
            }
            return list;
        }

        @Override
        public int getCount() {
            return getProducts().size() + 1;
        }

        @Override
        public Product getItem(int position) {
            try {
                return getProducts().get(position - 1);
            } catch (Exception ignored) {
                return null;
            }
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View menuItem = convertView;
            // A recycled view is reused only when it is a TextView; otherwise the layout is
            // inflated, and its root is cast to TextView below.
            if (!(menuItem instanceof TextView)) {
                menuItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.simple_spinner_item_layout, parent, false);
            }
            // The placeholder always shows the prompt text, even when the list is empty or not
            // loaded yet.
            if (position == 0) {
                ((TextView) menuItem).setText(R.string.please_select);
                menuItem.setVisibility(View.VISIBLE);
            } else {
                Product item = getItem(position);
                if (item != null) {
                    ((TextView) menuItem).setText(item.getProductId());
                    menuItem.setVisibility(View.VISIBLE);
                } else {
                    ((TextView) menuItem).setText("N/A");
                    // Positions with no product are hidden instead of showing the fallback text.
                    menuItem.setVisibility(View.GONE);
                }
            }
            return menuItem;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            // The drop-down list uses the same single-line views as the closed spinner.
            return getView(position, convertView, parent);
        }
    }

    /**
     * Same placeholder-first scheme as the product adapter, labelled with each branch's
     * description.
     */
    class BranchSpinnerAdapter extends BaseAdapter {

        private List<Branch> getBranches() {
            List<Branch> list = branchesLiveData.getValue();
            if (list == null) {
                list = new ArrayList<>();
            }
            return list;
        }

        @Override
        public int getCount() {
            return getBranches().size() + 1;
        }

        @Override
        public Branch getItem(int position) {
            try {
                return getBranches().get(position - 1);
            } catch (Exception ignored) {
                return null;
            }
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View menuItem = convertView;
            if (!(menuItem instanceof TextView)) {
                menuItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.simple_spinner_item_layout, parent, false);
            }
            if (position == 0) {
                ((TextView) menuItem).setText(R.string.please_select);
                menuItem.setVisibility(View.VISIBLE);
            } else {
                Branch item = getItem(position);
                if (item != null) {
                    ((TextView) menuItem).setText(item.getDescription());
                    menuItem.setVisibility(View.VISIBLE);
                } else {
                    ((TextView) menuItem).setText("N/A");
                    menuItem.setVisibility(View.GONE);
                }
            }
            return menuItem;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            return getView(position, convertView, parent);
        }
    }

    /**
     * These base-class refresh hooks are emptied and made final; this fragment loads its data
     * through requestWithdrawStatus.
     */
    @Override
    @Deprecated
    public final void performRequest(boolean latest) {
    }

    @Override
    @Deprecated
    public final void sendRequest(boolean b) {

    }

    @Override
    @Deprecated
    public final void _refreshUI(Message msg) {
    }

    /**
     * The new row's onInfoChanged recomputes the Next button for the whole form, not just this
     * row.
     */
    private void addStockItem() {
        if (stockInfoLayout != null) {
            StockTransferPhyItemView itemView = new StockTransferPhyItemView(stockInfoLayout.getContext()) {
                @Override
                void onInfoChanged(StocksTransferWithdrawPhyInfo info) {
                    updateNextButtonState();
                }
            };
            // Before the product list has loaded, rows get no adapter. clearStockItems runs after
            // loading and rebuilds the rows, so they then receive the adapter.
            if (productsLiveData.getValue() != null) {
                itemView.setAdapter(productAdapter);
            }
            stockInfoLayout.addView(itemView);
        }
        // A freshly added blank row is never valid, so this call disables Next until the row is
        // filled in.
        updateNextButtonState();
    }

    private void updateNextButtonState() {
        // Position 0 is the branch placeholder, so a real branch must be selected. Each row must
        // then also be valid, and the loop stops at the first invalid one. With no rows, only the
        // branch decides.
        boolean isValid = branchSpinner != null && branchSpinner.getSelectedItemPosition() != 0;
        for (int i = 0; i < stockInfoLayout.getChildCount(); i++) {
            View childView = stockInfoLayout.getChildAt(i);
            if (childView instanceof StockTransferPhyItemView) {
                isValid = isValid && ((StockTransferPhyItemView) childView).isValid();
                if (!isValid) {
                    break;
                }
            }
        }
        if (nextStepButton != null) {
            nextStepButton.setEnabled(isValid);
        }
    }

    /**
     * The argument bundle is empty; the fragment needs no arguments.
     */
    public static StockTransferWithdrawPhyFragment newInstance() {
        Bundle args = new Bundle();
        StockTransferWithdrawPhyFragment fragment = new StockTransferWithdrawPhyFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.com_talrotia_stock_transfer_withdraw_phy_layout, container, false);
        return createView(view);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The observers are tied to the fragment's lifecycle and only tell the adapters to redraw,
        // since the adapters read the LiveData values directly.
        productsLiveData.observe(this, new Observer<List<Product>>() {
            @Override
            public void onChanged(List<Product> products) {
                productAdapter.notifyDataSetChanged();
            }
        });
        branchesLiveData.observe(this, new Observer<List<Branch>>() {
            @Override
            public void onChanged(List<Branch> branches) {
                branchAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // While paused, the current activity's window keeps the keyboard hidden and does not
        // resize or pan for it.
        if (AuxiliaryUtil.getCurActivity() != null && AuxiliaryUtil.getCurActivity().getWindow() != null) {
            AuxiliaryUtil.getCurActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // While resumed, the window pans so the focused input field stays visible above the
        // keyboard.
        if (AuxiliaryUtil.getCurActivity() != null && AuxiliaryUtil.getCurActivity().getWindow() != null) {
            AuxiliaryUtil.getCurActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        accNumberView = view.findViewById(R.id.tv_acc_number);
        branchSpinner = view.findViewById(R.id.sp_phy_branch);
        addButton = view.findViewById(R.id.add_btn);
        resetButton = view.findViewById(R.id.reset_btn);
        remarkView = view.findViewById(R.id.tv_remark);
        nextStepButton = view.findViewById(R.id.next_step_btn);
        stockInfoLayout = view.findViewById(R.id.stock_info_ll);
        showStockView = view.findViewById(R.id.show_stock);
        showStockIndicator = view.findViewById(R.id.show_stock_indicator);
        stockListLayout = view.findViewById(R.id.stockList_ll);
        showStockLayout = view.findViewById(R.id.show_stock_ll);
        // The spinner adapter and click listeners are attached from a posted task. This task runs
        // after onViewCreated returns, and so after requestWithdrawStatus has been started.
        view.post(new Runnable() {
            @Override
            public void run() {
                // The branch listener only rechecks the Next button; the selected branch is read
                // again at submit time.
                branchSpinner.setAdapter(branchAdapter);
                branchSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        updateNextButtonState();
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
                addButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        addStockItem();
                    }
                });
                resetButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clearStockItems();
                    }
                });
                nextStepButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        confirmWithdraw();
                    }
                });
                // Toggles the holdings list and rotates the indicator: −180 degrees when shown,
                // back to 0 when hidden.
                showStockView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (showStockLayout != null) {
                            if (showStockLayout.getVisibility() == View.VISIBLE) {
                                showStockLayout.setVisibility(View.GONE);
                                if (showStockIndicator != null) {
                                    showStockIndicator.animate().rotation(0).start();
                                }
                            } else {
                                showStockLayout.setVisibility(View.VISIBLE);
                                if (showStockIndicator != null) {
                                    showStockIndicator.animate().rotation(-180).start();
                                }
                            }
                        }
                    }
                });
            }
        });
        // The status request is sent every time the view is created; its response fills both
        // spinners and the holdings list.
        requestWithdrawStatus();
    }

    /**
     * The check and set of the flag happen together under its lock, so a second tap while a
     * request is pending returns without sending anything.
     */
    private synchronized void submitWithdraw(String utlParam) {
        synchronized (requesting) {
            if (requesting.get()) {
                return;
            }
            requesting.set(true);
        }
        setLoadingVisibility(true);
        TelsaRaAPI.requestProductWithdrawDoAPI(AuxiliaryUtil.getGlobalContext(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                TradeMsgDialog dialog;
                TelsaRaResultObject resultObject;
                try {
                    // The response is parsed leniently, and only fields marked @Expose are read; a
                    // parse failure gives null, which is handled as a failed result below.
                    resultObject = new GsonBuilder().setLenient().excludeFieldsWithoutExposeAnnotation().create().fromJson(response, TelsaRaResultObject.class);
                } catch (Exception e) {
                    resultObject = null;
                }
                // On success, the flag stays set and the loading indicator stays visible until the
                // user confirms the dialog.
                if (resultObject != null && resultObject.getIsSuccess()) {
                    dialog = new TradeMsgDialog(TradeMsgDialog.NOLY_CONFIRM_BTN);
                    dialog.setTitle(AuxiliaryUtil.getString(R.string.process_success));
                    dialog.setMsg(resultObject.getRemark());
                    dialog.setConfirmListener(new TradeMsgDialog.ConfirmListener() {
                        @Override
                        public void doConfirm() {
                            Activity activity = getActivity();
                            if (activity != null) {
                                activity.finish();
                            }
                            // The pending title is set before the common activity with code 10083
                            // is started.
                            AppUiHelper.pendingTitle = AuxiliaryUtil.getString(R.string.trade_portfolio_order_Stock_History);
                            AppUiHelper.startCommonAct(10083);
                        }
                    });
                } else {
                    // On failure the dialog shows the error code when the result could be parsed,
                    // and the form is unlocked so the user can submit again.
                    dialog = new TradeMsgDialog(TradeMsgDialog.NOLY_CONFIRM_BTN);
                    dialog.setTitle(AuxiliaryUtil.getString(R.string.process_fail));
                    if (resultObject != null) {
                        dialog.setMsg(resultObject.getErr_code());
                    }
                    requesting.set(false);
                    setLoadingVisibility(false);
                }
                dialog.show();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure unlocks the form and shows a long system-error toast tagged
                // "(BS)".
                requesting.set(false);
                setLoadingVisibility(false);
                Toast.makeText(AuxiliaryUtil.getGlobalContext(), AuxiliaryUtil.getString(R.string.system_error, "(BS)"), Toast.LENGTH_LONG).show();
            }
        }, utlParam);
    }

    /**
     * Shows the loading indicator first, then needs an attached activity. Without one it hides the
     * indicator and sends nothing.
     */
    private void requestWithdrawStatus() {
        setLoadingVisibility(true);
        FragmentActivity activity = getActivity();
        if (activity == null) {
            setLoadingVisibility(false);
            return;
        }
        TelsaRaAPI.requestProductWithdrawStatusAPI(activity, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                boolean failed = false;
                try {
                    // The same JSON is parsed twice: first as the generic result to check for an
                    // error code, then as the status object.
                    TelsaRaResultObject webResultObject = new GsonBuilder().setLenient().excludeFieldsWithoutExposeAnnotation().create().fromJson(response, TelsaRaResultObject.class);
                    // A non-empty error code is shown and the method returns; the finally block
                    // still hides the loading indicator, and showBSError is not called.
                    if (!TextUtils.isEmpty(webResultObject.getErr_code())) {
                        showError(webResultObject.getErr_code());
                        return;
                    }
                    ProductWithdrawStatusObject statusObject = new GsonBuilder().setLenient().excludeFieldsWithoutExposeAnnotation().create().fromJson(response, ProductWithdrawStatusObject.class);
                    if (statusObject != null) {
                        if (!TextUtils.isEmpty(statusObject.getClientAccCode())) {
                            accNumberView.setText(statusObject.getClientAccCode());
                        }
                        // Setting the values notifies the observers from onCreate, which refresh
                        // both spinners. Volley delivers responses on the main thread, as setValue
                        // requires.
                        productsLiveData.setValue(statusObject.getProduct());
                        branchesLiveData.setValue(statusObject.getBranch());
                        // Each product adds one read-only line with its ID and its quantity
                        // formatted by numberFormat.
                        if (statusObject.getProduct() != null) {
                            for (Product product : statusObject.getProduct()) {
                                View view = LayoutInflater.from(getContext()).inflate(R.layout.com_talrotia_stock_transfer_withdraw_stock_item, stockListLayout, false);
                                TextView stockCodeView = view.findViewById(R.id.stock_code);
                                TextView stockQty = view.findViewById(R.id.stock_onhold);
                                stockCodeView.setText(product.getProductId());
                                stockQty.setText(numberFormat.format(product.getQty()));
                                stockListLayout.addView(view);
                            }
                        }
                        // Rebuilds the editable rows as a single blank row, which now gets the
                        // product adapter if a product list was received.
                        clearStockItems();
                    } else {
                        failed = true;
                    }
                } catch (Exception e) {
                    // Any exception, including one from a null field or view lookup, is reported
                    // through showBSError once loading is hidden.
                    failed = true;
                } finally {
                    setLoadingVisibility(false);
                }
                // the error is shown only after the loading indicator is hidden
                if (failed) {
                    showBSError();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network errors show a system error tagged "NETWORK" instead of the BS error.
                setLoadingVisibility(false);
                showSystemError("NETWORK");
            }
        }, TelsaRaAPI.getTokenParamsToBSServer());
    }

    /**
     * Removes every editable row and adds one blank row, so after a reset the form always has
     * exactly one row.
     */
    private void clearStockItems() {
        ViewGroup layout = stockInfoLayout;
        if (layout == null) {
            return;
        }
        layout.removeAllViews();
        addStockItem();
    }

    private void confirmWithdraw() {
        final String params;
        // The placeholder position makes getItem return null, which fails the check below.
        Branch branch = branchSpinner != null ? branchAdapter.getItem(branchSpinner.getSelectedItemPosition()) : null;
        List<StocksTransferWithdrawPhyInfo> infos = new ArrayList<>();
        // Each row's info object is collected by reference, in the order the rows are shown.
        for (int i = 0; i < stockInfoLayout.getChildCount(); i++) {
            View childView = stockInfoLayout.getChildAt(i);
            if (childView instanceof StockTransferPhyItemView) {
                infos.add(((StockTransferPhyItemView) childView).getStocksTransferWithdrawPhyInfo());
            }
        }
        // This checks only the branch code and that at least one row exists; each row's own
        // validity is enforced by the Next button's enabled state.
        boolean isValid = branch != null && !TextUtils.isEmpty(branch.getCodeTableKey()) && infos.size() > 0;
        if (isValid) {
            Gson mGson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
            // Fixed fields mark a physical transfer with zero payment. product_list is the rows as
            // JSON with only @Expose fields, and the branch is sent by description, both URI-encoded.
            params = TelsaRaAPI.getTokenParamsToBSServer() + "&product_tran_type=PHY&si_name=&isi_id=&contact_no=&contact_person=&payment_amt=0" +
                    "&ddlPayMethod=PayMethodNo&product_list=" + Uri.encode(mGson.toJson(infos)) +
                    "&branch=" + Uri.encode(branch.getDescription());
            // The request is sent only if the user confirms; the parameter string is built once
            // and captured for that callback.
            TradeMsgDialog dialog = new TradeMsgDialog(TradeMsgDialog.BOTH_BTN_REVERSE);
            dialog.setMsg(AuxiliaryUtil.getString(R.string.reconfirm));
            dialog.setConfirmListener(new TradeMsgDialog.ConfirmListener() {
                @Override
                public void doConfirm() {
                    submitWithdraw(params);
                }
            });
            dialog.show();
        } else {
            // An invalid form shows a long toast asking the user to complete it.
            new TalrotiaCustomToast(AuxiliaryUtil.getGlobalContext()).setText(getString(R.string.need_write_alert)).setDuration(Toast.LENGTH_LONG).show();
        }
    }

}
