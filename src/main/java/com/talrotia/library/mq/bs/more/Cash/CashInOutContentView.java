/*
 * Builds the deposit form in code as a vertical LinearLayout whose children are added in screen
 * order: the account text, three spinners, four edit fields, the slip upload box and a hidden slip
 * preview. Every spinner selection and every text change goes to notifyUpdated, which works out
 * from the getters whether the required fields are filled and hands that flag to the listener.
 * updateData fills the account and the three spinner adapters from a deposit status reply.
 * updateStatementImage stores and shows the slip photo. Callers read the entered values through
 * the getters.
 */
package com.talrotia.library.mq.bs.more.Cash;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.talrotia.Rene.UploadImageBoxLayout;
import com.talrotia.centaline.android.R;
import com.talrotia.library.mq.bs.more.Cash.Model.AccountType;
import com.talrotia.library.mq.bs.more.Cash.Model.deposit.CcyBankAcc;
import com.talrotia.library.mq.bs.more.Cash.Model.deposit.DepositChannel;
import com.talrotia.library.mq.bs.more.Cash.Model.deposit.DepositStatusObject;
import com.talrotia.library.mq.bs.openacc.Common.TelsaRaAPI;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.cash.adapters.CcyBankAccAdapter;
import app.cash.adapters.DepositChannelAdapter;
import app.selection.SelectionAdapter;

/**
 * The cash deposit form: client account (from the deposit status), account type, deposit channel,
 * receiving bank account, amount, cheque number, deposit time, remark and the bank-slip photo.
 * Every change reports whether the required fields are filled through OnViewDataUpdateListener.
 */
public class CashInOutContentView extends LinearLayout {

    public interface OnViewDataUpdateListener {
        /**
         * Gets the result of the required-field check in notifyUpdated after each change.
         */
        void onUpdated(boolean allFieldsValid);
    }

    public interface OnUploadImageBoxLayoutClickedListener {
        /**
         * The view opens no picker itself; it only passes the tapped box to this listener.
         */
        void onClicked(UploadImageBoxLayout uploadImageBoxLayout);
    }

    /**
     * One pattern both prefills the time field and parses it back in getDepositDate, so the
     * prefilled text always reads back as a valid date; Locale.US keeps the digits ASCII.
     */
    private static final String TIME_PATTERN = "yyyy-MM-dd HH:mm";

    private final TextView accountText;
    private final Spinner accountTypeSpinner;
    private final Spinner channelSpinner;
    private final Spinner bankSpinner;
    private final EditText amountEdit;
    private final EditText chequeEdit;
    private final EditText timeEdit;
    private final EditText remarkEdit;
    private final UploadImageBoxLayout slipBox;
    private final ImageView slipImage;

    private final SelectionAdapter<AccountType> accountTypeAdapter = new SelectionAdapter<AccountType>() {
        @Override
        protected String onCreateTextForView(AccountType item) {
            return item.getName();
        }

        @Override
        protected boolean shouldNothingSelectEnable() {
            return true;
        }
    };
    private final DepositChannelAdapter channelAdapter = new DepositChannelAdapter();
    private final CcyBankAccAdapter bankAdapter = new CcyBankAccAdapter();

    /**
     * Null until updateStatementImage is called; it is not part of the required-field check.
     */
    private Bitmap depositBitmap;
    private OnViewDataUpdateListener dataUpdateListener;
    private OnUploadImageBoxLayoutClickedListener uploadListener;

    public CashInOutContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        accountText = new TextView(context);
        addView(accountText);
        accountTypeSpinner = addSpinner(context, accountTypeAdapter);
        channelSpinner = addSpinner(context, channelAdapter);
        bankSpinner = addSpinner(context, bankAdapter);
        amountEdit = addEdit(context, R.string.cashinout_amount, InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        chequeEdit = addEdit(context, R.string.cashinout_cheque_no, InputType.TYPE_CLASS_TEXT);
        timeEdit = addEdit(context, R.string.cashinout_deposit_time, InputType.TYPE_CLASS_DATETIME);
        // Prefills the required time field with the current time. The text watcher fires on this,
        // but no listener is set yet, so nothing is reported.
        timeEdit.setText(new SimpleDateFormat(TIME_PATTERN, Locale.US).format(new Date()));
        remarkEdit = addEdit(context, R.string.cashinout_remark, InputType.TYPE_CLASS_TEXT);
        slipBox = new UploadImageBoxLayout(context, null);
        slipBox.setText(R.string.cashinout_upload_slip);
        slipBox.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // If no listener is set, a tap does nothing.
                if (uploadListener != null) uploadListener.onClicked(slipBox);
            }
        });
        addView(slipBox);
        slipImage = new ImageView(context);
        // Hidden until a photo is given.
        slipImage.setVisibility(GONE);
        addView(slipImage);
    }

    /**
     * Attaches the adapter and a listener that reports the check on both a selection and
     * nothing-selected, adds the spinner to the layout and returns it so the constructor can keep
     * it in a field.
     */
    private Spinner addSpinner(Context context, android.widget.SpinnerAdapter adapter) {
        Spinner spinner = new Spinner(context);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                notifyUpdated();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                notifyUpdated();
            }
        });
        addView(spinner);
        return spinner;
    }

    /**
     * The hint is a string resource id. afterTextChanged reports after every edit, including text
     * set from code.
     */
    private EditText addEdit(Context context, int hint, int inputType) {
        EditText edit = new EditText(context);
        edit.setHint(hint);
        edit.setInputType(inputType);
        edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                notifyUpdated();
            }
        });
        addView(edit);
        return edit;
    }

    private void notifyUpdated() {
        if (dataUpdateListener != null) {
            // Required are the account text, account type, channel, bank, a non-empty amount after
            // commas are removed, and a time that parses. Cheque, remark and photo are not
            // checked. For example, an amount of "," becomes "" and counts as missing.
            dataUpdateListener.onUpdated(!TextUtils.isEmpty(getAccount()) && getAccountType() != null
                    && getDepositChannel() != null && getSelectedBank() != null
                    && !TextUtils.isEmpty(getDepositValue()) && getDepositDate() != null);
        }
    }

    /** Fills the account and the choices from the deposit status reply. */
    public void updateData(DepositStatusObject status) {
        // status must not be null. The check is sent again at the end so the listener sees the
        // newly loaded choices.
        accountText.setText(status.getClientAccCode());
        accountTypeAdapter.updateDataChanged(status.getAccountType());
        channelAdapter.updateDataChanged(status.getDepositChannel());
        bankAdapter.updateDataChanged(status.getCcyBankAcc());
        notifyUpdated();
    }

    /** Shows the picked bank-slip photo; it is sent with the deposit. */
    public void updateStatementImage(Bitmap bitmap) {
        depositBitmap = bitmap;
        slipImage.setImageBitmap(bitmap);
        // A null bitmap clears the stored photo and hides the preview.
        slipImage.setVisibility(bitmap == null ? GONE : VISIBLE);
        notifyUpdated();
    }

    public void setOnViewDataUpdateListener(OnViewDataUpdateListener listener) {
        dataUpdateListener = listener;
    }

    public void setOnUploadImageBoxLayoutClickedListener(OnUploadImageBoxLayoutClickedListener listener) {
        uploadListener = listener;
    }

    public String getAccount() {
        return accountText.getText().toString();
    }

    public AccountType getAccountType() {
        // getSelectedItemPosition gives -1 when nothing is selected. What getItem returns then
        // depends on the adapter, and notifyUpdated treats null as not chosen. The two getters
        // below work the same way.
        return accountTypeAdapter.getItem(accountTypeSpinner.getSelectedItemPosition());
    }

    public DepositChannel getDepositChannel() {
        return channelAdapter.getItem(channelSpinner.getSelectedItemPosition());
    }

    private CcyBankAcc getSelectedBank() {
        return bankAdapter.getItem(bankSpinner.getSelectedItemPosition());
    }

    /** The receiving bank of the chosen account (None when nothing is chosen); never null. */
    public TelsaRaAPI.BankInfo getBankInfo() {
        CcyBankAcc bank = getSelectedBank();
        // Falls back to BankInfo.None rather than returning null, so callers need no null check.
        return bank == null ? TelsaRaAPI.BankInfo.None
                : TelsaRaAPI.BankInfo.getBankInfoByBankCodeAndCurrency(bank.getBankCode(), bank.getCurrency());
    }

    public String getDepositValue() {
        // Only commas are stripped, so "12,345.6" becomes "12345.6". The text is not checked
        // further, and "." alone still counts as filled.
        return amountEdit.getText().toString().replace(",", "");
    }

    public String getCheckNumber() {
        return chequeEdit.getText().toString();
    }

    /** The deposit time as entered ("yyyy-MM-dd HH:mm"), or null when it can't be read. */
    public Date getDepositDate() {
        try {
            SimpleDateFormat format = new SimpleDateFormat(TIME_PATTERN, Locale.US);
            // Non-lenient parsing makes an out-of-range month, hour or minute fail instead of
            // rolling over. parse(String) reads from the start and may ignore trailing text after
            // a valid date and time.
            format.setLenient(false);
            return format.parse(timeEdit.getText().toString());
        } catch (ParseException e) {
            return null;
        }
    }

    public Bitmap getDepositBitmap() {
        return depositBitmap;
    }

    public String getRemark() {
        return remarkEdit.getText().toString();
    }
}
