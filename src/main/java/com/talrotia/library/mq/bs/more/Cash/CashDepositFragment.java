/*
 * Drives a cash deposit form: when the view is created it fetches the current deposit status into
 * the form's content view and wires up the submit button, the form's validity callback and the
 * photo picker. Pressing submit checks the form's values, asks for reconfirmation, then uploads
 * the deposit on a background thread and shows a success or failure dialog on the UI thread. The
 * submitting flag is shared by the submit path and its result handler so only one upload runs at a
 * time. The base class's older request and refresh hooks are stubbed out as final no-ops.
 */
package com.talrotia.library.mq.bs.more.Cash;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.FragmentActivity;

import com.talrotia.Rene.UploadImageBoxLayout;
import com.talrotia.centaline.android.R;
import com.talrotia.library.android.util.AppUiHelper;
import com.talrotia.library.components.TradeMsgDialog;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.mq.basefragments.RefreshContentFragment;
import com.talrotia.library.mq.basefragments.ThemeAwareActivity;
import com.talrotia.library.mq.bs.TelsaRaResultObject;
import com.talrotia.library.mq.bs.more.Cash.Model.AccountType;
import com.talrotia.library.mq.bs.more.Cash.Model.deposit.DepositChannel;
import com.talrotia.library.mq.bs.more.Cash.Model.deposit.DepositStatusObject;
import com.talrotia.library.mq.bs.openacc.Common.TelsaRaAPI;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.GsonBuilder;

import java.util.Date;
import java.util.concurrent.atomic.AtomicBoolean;

import executor.ThreadExecutors;
import async.UiAwareTask;

public class CashDepositFragment extends RefreshContentFragment implements ThemeAwareActivity.CameraCallback {
    private CashInOutContentView cashInOutView;
    private AppCompatButton submitButton;
    /**
     * Set while an upload is in flight and cleared only in the result handler's finally block; it
     * is read and written inside synchronized blocks on itself so the check and the set happen as
     * one step.
     */
    private final AtomicBoolean submitting = new AtomicBoolean(false);

    /**
     * Sends the status request only when the fragment is attached to an activity; otherwise it
     * just hides the loading indicator again.
     */
    private void requestDepositStatus() {
        setLoadingVisibility(true);
        final FragmentActivity activity = getActivity();
        if (activity != null) {
            TelsaRaAPI.requestDepositStatusAPI(activity,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            // The field is read into a local once, so a later reassignment of
                            // cashInOutView does not change which view this response updates.
                            CashInOutContentView view = cashInOutView;
                            if (view != null) {
                                try {
                                    // The body is first read as the generic result to look for a
                                    // server error code; a non-empty code is shown as is and ends
                                    // processing.
                                    TelsaRaResultObject result = new GsonBuilder()
                                            .setLenient()
                                            .excludeFieldsWithoutExposeAnnotation()
                                            .create()
                                            .fromJson(response, TelsaRaResultObject.class);
                                    if (!TextUtils.isEmpty(result.getErr_code())) {
                                        showError(result.getErr_code());
                                        return;
                                    }
                                    // The same JSON is then read again as the status object; only
                                    // a valid one reaches the view, and an invalid one falls
                                    // through to the generic error.
                                    DepositStatusObject object = new GsonBuilder()
                                            .setLenient()
                                            .excludeFieldsWithoutExposeAnnotation()
                                            .create()
                                            .fromJson(response, DepositStatusObject.class);
                                    if (object.isValid()) {
                                        view.updateData(object);
                                        return;
                                    }
                                } catch (Exception e) {
                                    // parse failure falls through to the generic error below
                                } finally {
                                    // The finally hides the loading indicator on every path out of
                                    // the try, including both early returns.
                                    setLoadingVisibility(false);
                                }
                            }
                            // Reached when the status object was invalid, any parse step threw, or
                            // the view was null.
                            showBSError();
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Any Volley failure, whether a network or an HTTP error, is reported
                            // with the fixed code NETWORK.
                            showSystemError("NETWORK");
                            setLoadingVisibility(false);
                        }
                    });
        } else
            setLoadingVisibility(false);
    }

    /**
     * Uploads the deposit with all form values and the optional image and reports the outcome in a
     * dialog; confirmAndSubmit is the caller and passes values it has already checked.
     */
    private void submitDeposit(final Context context,
                               final String account,
                               final String accType,
                               final String depositValue,
                               final String channelKey,
                               final String currency,
                               final String bankCode,
                               final String tranType,
                               final String checkNumber,
                               final Date depositDate,
                               final Bitmap bitmap,
                               final String remark
    ) {
        // Check and set happen under one lock so two quick taps cannot both start an upload; the
        // second call returns with no feedback.
        synchronized (submitting) {
            if (submitting.get())
                return;

            submitting.set(true);
        }
        setLoadingVisibility(true, 30000);
        ThreadExecutors.onBackgroundThread().execute(new UiAwareTask<TelsaRaResultObject>() {
            @Override
            protected TelsaRaResultObject doWork() {
                try {
                    String response = TelsaRaAPI.requestCashInOutDepositAPI(
                            context, account, accType,
                            depositValue, channelKey, currency, bankCode,
                            tranType,
                            checkNumber, depositDate,
                            bitmap,
                            remark
                    );
                    return new GsonBuilder()
                            .setLenient()
                            .excludeFieldsWithoutExposeAnnotation()
                            .create()
                            .fromJson(response, TelsaRaResultObject.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void thenDoUiRelatedWork(TelsaRaResultObject result) {
                try {
                    if (result != null) {
                        final TradeMsgDialog dialog = new TradeMsgDialog(TradeMsgDialog.NOLY_CONFIRM_BTN);
                        // On success the dialog's only button finishes this activity, then assigns
                        // the static pendingTitle before calling startCommonAct(1006).
                        if (result.getIsSuccess()) {
                            dialog.setTitle(AuxiliaryUtil.getString(R.string.upload_success));
                            dialog.setConfirmListener(new TradeMsgDialog.ConfirmListener() {
                                @Override
                                public void doConfirm() {
                                    Activity activity = getActivity();
                                    if (activity != null)
                                        activity.finish();
                                    AppUiHelper.pendingTitle = AuxiliaryUtil.getString(R.string.trade_portfolio_cash_hist);
                                    AppUiHelper.startCommonAct(1006);
                                }
                            });
                        } else {
                            dialog.setTitle(AuxiliaryUtil.getString(R.string.upload_fail));
                            // On failure the server's error code becomes the dialog message.
                            dialog.setMsg(result.getErr_code());
                        }
                        dialog.show();
                    } else {
                        final FragmentActivity activity = getActivity();
                        if (activity != null)
                            Toast.makeText(activity, AuxiliaryUtil.getString(R.string.system_error, "(BS)"), Toast.LENGTH_SHORT).show();
                    }
                } finally {
                    // Both resets sit in finally so an exception while building the dialog cannot
                    // leave the indicator showing or the submitting flag stuck at true, which
                    // would block every later submit.
                    setLoadingVisibility(false);
                    synchronized (submitting) {
                        submitting.set(false);
                    }
                }
            }
        });
    }

    /**
     * Reads every value from the form once, checks them, and only then asks for reconfirmation;
     * the captured finals are what gets submitted, so edits made while the dialog is open are not
     * sent.
     */
    private void confirmAndSubmit() {
        final CashInOutContentView contentView = cashInOutView;
        if (contentView == null)
            return;

        final String account = contentView.getAccount();
        final AccountType accountType = contentView.getAccountType();
        // A missing account type or deposit channel becomes an empty string, which the check below
        // rejects unless the FPS exception applies.
        final String accType = accountType == null ? "" : accountType.getAccType();
        final String depositValue = contentView.getDepositValue();
        final TelsaRaAPI.BankInfo bankInfo = contentView.getBankInfo();
        final String currency = bankInfo.getCurrency();
        final String bankCode = bankInfo.getBankCode();


        final DepositChannel depositChannel = contentView.getDepositChannel();
        final String channelKey = depositChannel == null ? "" : depositChannel.getKey();
        final String tranType = depositChannel == null ? "" : depositChannel.getTranType();
        final String checkNumber = contentView.getCheckNumber();
        final Date depositDate = contentView.getDepositDate();

        final Bitmap depositBitmap = contentView.getDepositBitmap();
        final String remark = contentView.getRemark();

        // Account, account type, bank code, amount and currency must be non-empty and the deposit
        // date set; check number, image and remark are not checked. Channel key and transaction
        // type may each be empty only when the bank code starts with FPS_ in any case, so bank
        // code fps_01 with no channel passes, while code ABC with no channel fails with the
        // invalid-data message.
        if (
                !TextUtils.isEmpty(account) &&
                        !TextUtils.isEmpty(accType) &&
                        !TextUtils.isEmpty(bankCode) &&
                        !TextUtils.isEmpty(depositValue) &&
                        !TextUtils.isEmpty(currency) &&
                        (
                                !TextUtils.isEmpty(channelKey) ||
                                        (!TextUtils.isEmpty(bankCode) && bankCode.toUpperCase().startsWith("FPS_"))  //FPS deposits may omit the channel key
                        ) &&
                        (
                                !TextUtils.isEmpty(tranType) ||
                                        (!TextUtils.isEmpty(bankCode) && bankCode.toUpperCase().startsWith("FPS_"))   //FPS deposits may omit the transaction type
                        ) &&
                        depositDate != null
        ) {
            final TradeMsgDialog dialog = new TradeMsgDialog(TradeMsgDialog.BOTH_BTN_REVERSE);
            dialog.setMsg(AuxiliaryUtil.getString(R.string.reconfirm));
            dialog.setConfirmListener(new TradeMsgDialog.ConfirmListener() {
                @Override
                public void doConfirm() {
                    final FragmentActivity activity = getActivity();
                    // The submit is skipped if the fragment has been detached by the time the user
                    // confirms.
                    if (activity != null)
                        submitDeposit(activity,
                                account, accType, depositValue,
                                channelKey, currency, bankCode, tranType,
                                checkNumber, depositDate,
                                depositBitmap,
                                remark
                        );
                }
            });
            dialog.show();
        } else
            showError(AuxiliaryUtil.getString(R.string.data_invalid_error_msg));
    }

    /**
     * Set once the host reports the camera is ready; until then taps on the upload box do nothing.
     */
    private ThemeAwareActivity.PhotoPicker cameraListener = null;

    @Override
    public void onICameraReady(ThemeAwareActivity.PhotoPicker photoPicker) {
        this.cameraListener = photoPicker;
    }

    @Override
    public void onPhotoResult(int stateKey, Bitmap bitmap) {
        CashInOutContentView contentView = cashInOutView;
        if (contentView != null)
            contentView.updateStatementImage(bitmap);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View contentView = inflater.inflate(R.layout.com_talrotia_cashinout_layout, container, false);
        // The inflated layout is handed to the base class's createView, and the view it returns
        // becomes the fragment's root.
        return createView(contentView);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        cashInOutView = (CashInOutContentView) view.findViewById(R.id.content_view);
        submitButton = (AppCompatButton) view.findViewById(R.id.next_step_btn);
        if (submitButton != null)
            submitButton.setText(getString(R.string.deposits_confirm));
        // Listener wiring is posted to run later on the UI thread; the status request below is not
        // posted and starts right away.
        view.post(new Runnable() {
            @Override
            public void run() {
                if (submitButton != null)
                    submitButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            confirmAndSubmit();
                        }
                    });
                if (cashInOutView != null) {
                    cashInOutView.setOnViewDataUpdateListener(new CashInOutContentView.OnViewDataUpdateListener() {
                        @Override
                        public void onUpdated(boolean allFieldsValid) {
                            // The submit button is enabled only while the form reports all fields
                            // valid.
                            if (submitButton != null)
                                submitButton.setEnabled(allFieldsValid);
                        }
                    });

                    cashInOutView.setOnUploadImageBoxLayoutClickedListener(new CashInOutContentView.OnUploadImageBoxLayoutClickedListener() {
                        @Override
                        public void onClicked(UploadImageBoxLayout uploadImageBoxLayout) {
                            // The picker is given this fragment as its callback, whose
                            // onPhotoResult puts the chosen photo into the form.
                            if (cameraListener != null)
                                cameraListener.pickPhoto(20001, CashDepositFragment.this);
                        }
                    });
                }
            }
        });

        requestDepositStatus();
    }

    /**
     * These overrides are empty and final, so the base class's request and refresh hooks do
     * nothing here and subclasses cannot restore them; loading goes through requestDepositStatus
     * instead.
     */
    @Override
    @Deprecated
    public final void dispatchRequest(boolean isRefresh) {
    }

    @Override
    @Deprecated
    public final void _refreshUI(Message msg) {
    }

    @Override
    @Deprecated
    public final void sendRequest(boolean isRefresh) {
    }

    @Override
    @Deprecated
    public final void performRequest(boolean isRefresh) {
    }
}
