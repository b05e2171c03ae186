/*
 * Builds one step of a multi-step form. onViewInit looks up the inputs, spinners and radio groups
 * of R.layout.bs_accreg_step3, and onViewReactionSet then wires behaviour onto whichever of them
 * were found. The four owned-property address boxes get a CjkLengthFilter added to the filters
 * they already have. The income and asset spinners are backed by two inner adapters that read the
 * incomeOptions and assetOptions lists. Three radio groups show or hide the sections that depend
 * on them. Each wiring block checks its field for null first, because a lookup whose id is absent
 * from the layout leaves the field null.
 */
package com.talrotia.library.mq.bs.openacc.FormPartFM;

import android.content.Context;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;

import com.talrotia.centaline.android.R;
import com.talrotia.library.mq.bs.openacc.Object.AccRegFormOptionObject;
import com.talrotia.library.mq.bs.openacc.OpenedAccount.View.PersonalBankAccountInfoBox;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Step3 extends FormPartLayout {

    private final List<String> targetOptionLabels = new ArrayList<>();
    /**
     * Rows shown by assetAdapter, which reads this list directly on every call rather than holding
     * its own copy.
     */
    private final List<AccRegFormOptionObject> assetOptions = new ArrayList<>();
    private AppCompatSpinner incomeSpinner, assetSpinner;
    private RadioGroup residentialGroup, targetGroup;
    private LinearLayoutCompat objectiveOtherLayout;
    private AppCompatEditText objectiveOtherInput;
    private LinearLayoutCompat otherExprLayout;
    private AppCompatEditText otherExprInput;
    private LinearLayoutCompat ownedPropertiesLayout;
    private AppCompatEditText ownedAddress1Input, ownedAddress2Input, ownedAddress3Input, ownedAddress4Input;
    /**
     * Created together with the object, so it already exists when onViewReactionSet attaches it to
     * assetSpinner.
     */
    private AssetAdapter assetAdapter = new AssetAdapter();
    /**
     * Rows shown by incomeAdapter, which, like assetAdapter, reads this list directly on every
     * call.
     */
    private final List<AccRegFormOptionObject> incomeOptions = new ArrayList<>();
    private IncomeAdapter incomeAdapter = new IncomeAdapter();
    private LinearLayoutCompat accregExpLayout;
    private LinearLayoutCompat accregSpinnerLayout;
    private LinearLayoutCompat accregKnowLayout;

    private AppCompatTextView needAshareText;
    private RadioGroup needAshareGroup;

    // Related bank account
    private RadioGroup bankAccGroup;
    private AppCompatTextView bankAccNoText;
    private LinearLayoutCompat bankAccLayout;
    private PersonalBankAccountInfoBox hkdAccountBox, usdAccountBox, rmbAccountBox;
    // User name
    private AppCompatEditText bankAccUsernameInput;

    public Step3(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    /**
     * Only stores references and sets no listener or adapter, so any field whose id is missing
     * from the inflated view stays null and the matching block in onViewReactionSet is skipped.
     */
    @Override
    public void onViewInit(Context context, View view) {
        // Get income spinner
        incomeSpinner = view.findViewById(R.id.sp_income_option);
        // Get asset spinner
        assetSpinner = view.findViewById(R.id.sp_asset_option);
        // Get residential group
        residentialGroup = view.findViewById(R.id.rg_residential);
        // Get target group
        targetGroup = view.findViewById(R.id.rg_target);
        // Get objective other layout
        objectiveOtherLayout = view.findViewById(R.id.ll_objective_other);
        // Get objective other input
        objectiveOtherInput = view.findViewById(R.id.et_objective_other);
        // Get other experience layout
        otherExprLayout = view.findViewById(R.id.ll_name_of_other_expr);
        // Get other experience input
        otherExprInput = view.findViewById(R.id.et_name_of_other_expr);

        // Get owned properties layout
        ownedPropertiesLayout = view.findViewById(R.id.ll_owned_properties_address);
        // Get owned properties address 1 input
        ownedAddress1Input = view.findViewById(R.id.et_owned_properties_address_1);
        // Get owned properties address 2 input
        ownedAddress2Input = view.findViewById(R.id.et_owned_properties_address_2);
        // Get owned properties address 3 input
        ownedAddress3Input = view.findViewById(R.id.et_owned_properties_address_3);
        // Get owned properties address 4 input
        ownedAddress4Input = view.findViewById(R.id.et_owned_properties_address_4);

        // Get experience layout
        accregExpLayout = view.findViewById(R.id.cb_accreg_exp_ll);
        // Get spinner layout
        accregSpinnerLayout = view.findViewById(R.id.sp_accreg_exp_ll);
        // Get know layout
        accregKnowLayout = view.findViewById(R.id.cb_accreg_know_ll);

        // Get need ashare text
        needAshareText = view.findViewById(R.id.tv_need_ashare);
        // Get need ashare group
        needAshareGroup = view.findViewById(R.id.rg_need_ashare);

        // Get related bank account
        bankAccGroup = view.findViewById(R.id.rg_bank_acc);
        // Shown only while rb_bank_acc_n is checked; bankAccLayout on the next line is tied to
        // rb_bank_acc_y instead.
        bankAccNoText = view.findViewById(R.id.tv_bank_acc_n);
        bankAccLayout = view.findViewById(R.id.bank_acc_ll);
        hkdAccountBox = view.findViewById(R.id.bank_account_hkd);
        usdAccountBox = view.findViewById(R.id.bank_account_usd);
        rmbAccountBox = view.findViewById(R.id.bank_account_rmb);
        // Get bank account user name
        bankAccUsernameInput = view.findViewById(R.id.et_bank_acc_username);
    }

    @Override
    public void onViewReactionSet(Context context, View view) {
        // Address 1 input
        if(ownedAddress1Input != null) {
            // getFilters returns the filters already on the box, such as a length limit set in
            // XML. Because setFilters replaces the whole array, copying the old ones into a list
            // and appending CjkLengthFilter keeps them working. The same steps repeat for address
            // boxes 2 to 4, and running this method a second time would append a second
            // CjkLengthFilter to each box.
            List <InputFilter> ownedAddress1InputFilters = new ArrayList<>();
            Collections.addAll(ownedAddress1InputFilters, ownedAddress1Input.getFilters());
            ownedAddress1InputFilters.add(new CjkLengthFilter());
            ownedAddress1Input.setFilters(ownedAddress1InputFilters.toArray(new InputFilter[0]));
        }

        // Address 2 input
        if(ownedAddress2Input != null) {
            List <InputFilter> ownedAddress2InputFilters = new ArrayList<>();
            Collections.addAll(ownedAddress2InputFilters, ownedAddress2Input.getFilters());
            ownedAddress2InputFilters.add(new CjkLengthFilter());
            ownedAddress2Input.setFilters(ownedAddress2InputFilters.toArray(new InputFilter[0]));
        }

        // Address 3 input
        if(ownedAddress3Input != null) {
            List <InputFilter> ownedAddress3InputFilters = new ArrayList<>();
            Collections.addAll(ownedAddress3InputFilters, ownedAddress3Input.getFilters());
            ownedAddress3InputFilters.add(new CjkLengthFilter());
            ownedAddress3Input.setFilters(ownedAddress3InputFilters.toArray(new InputFilter[0]));
        }

        // Address 4 input
        if(ownedAddress4Input != null) {
            List <InputFilter> ownedAddress4InputFilters = new ArrayList<>();
            Collections.addAll(ownedAddress4InputFilters, ownedAddress4Input.getFilters());
            ownedAddress4InputFilters.add(new CjkLengthFilter());
            ownedAddress4Input.setFilters(ownedAddress4InputFilters.toArray(new InputFilter[0]));
        }

        // Income spinner
        if(incomeSpinner != null) {
            // incomeAdapter counts rows from incomeOptions, so the spinner shows as many rows as
            // that list holds and none while it is empty.
            incomeSpinner.setAdapter(incomeAdapter);
        }

        // Asset spinner
        if(assetSpinner != null) {
            assetSpinner.setAdapter(assetAdapter);
        }

        // Residential status group
        if (residentialGroup != null) {
            residentialGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    if (ownedPropertiesLayout != null) {
                        // Only rb_residential_status1 and rb_residential_status3 reveal the
                        // owned-property address boxes. Any other id hides them, including -1,
                        // which RadioGroup passes after clearCheck; for example, checking
                        // rb_residential_status2 sets them to GONE.
                        boolean isShowOwnedPropertiesLayout = checkedId == R.id.rb_residential_status1 || checkedId == R.id.rb_residential_status3;
                        ownedPropertiesLayout.setVisibility(isShowOwnedPropertiesLayout ? View.VISIBLE : View.GONE);
                    }
                }
            });
        }

        // Target group
        if (targetGroup != null) {
            targetGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    if (objectiveOtherLayout != null) {
                        // Only rb_target_status4 shows the free-text section. Switching to any
                        // other target hides it again, but text already typed into
                        // objectiveOtherInput is not cleared.
                        objectiveOtherLayout.setVisibility(checkedId == R.id.rb_target_status4 ? View.VISIBLE : View.GONE);
                    }
                }
            });
        }

        if (bankAccGroup != null) {
            bankAccGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    if (bankAccNoText != null) {
                        // The two bank-account sections exclude each other. With rb_bank_acc_n
                        // checked only bankAccNoText shows, with rb_bank_acc_y only bankAccLayout
                        // shows, and with neither checked (checkedId -1) both are hidden.
                        bankAccNoText.setVisibility(checkedId == R.id.rb_bank_acc_n ? VISIBLE : GONE);
                    }
                    if (bankAccLayout != null) {
                        bankAccLayout.setVisibility(checkedId == R.id.rb_bank_acc_y ? VISIBLE : GONE);
                    }
                }
            });
        }
    }

    @Override
    public int getLayoutRes() {
        return R.layout.bs_accreg_step3;
    }

    public enum Objective {
        Growth, Interest, Hedge, Other;
    }

    public enum OwnershipOfResidence {
        selfown, rent, mortgage, withfamily;
    }

    public enum AccRegGeneralItemType {
        Experience, QA
    }

    public enum bsCase {
        type1, type2, type3
    }

    /**
     * Turns each AccRegFormOptionObject in assetOptions into a spinner row that shows its
     * getText() value.
     */
    private class AssetAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return assetOptions.size();
        }

        @Override
        public AccRegFormOptionObject getItem(int position) {
            // Returns null for an empty list instead of calling get, which would throw.
            return (assetOptions.size() == 0 ? null : assetOptions.get(position));
        }

        @Override
        public long getItemId(int i) {
            // Every row reports id 0, so ids cannot tell options apart and only the position
            // identifies a row.
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Reuses the recycled view when one is given and otherwise inflates
            // simple_spinner_item_layout without attaching it to the parent.
            View retview = view;
            if (retview == null) {
                retview = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.simple_spinner_item_layout, viewGroup, false);
            }

            // Text is set only when the row's root is a TextView; a row layout with any other root
            // would show no text.
            if (retview instanceof TextView) {
                ((TextView) retview).setText(getItem(i).getText());
            }
            return retview;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {

            // The open drop-down is built by the same method, so its rows match the closed
            // spinner.
            return getView(position, convertView, parent);
        }
    }

    /**
     * Builds rows the same way as AssetAdapter, but over incomeOptions.
     */
    private class IncomeAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return incomeOptions.size();
        }

        @Override
        public AccRegFormOptionObject getItem(int position) {
            // Unlike AssetAdapter.getItem, this has no empty-list check, so a position outside
            // incomeOptions throws IndexOutOfBoundsException from List.get.
            return incomeOptions.get(position);
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            View retview = view;
            if (retview == null) {
                retview = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.simple_spinner_item_layout, viewGroup, false);
            }
            if (retview instanceof TextView) {
                ((TextView) retview).setText(getItem(i).getText());
            }
            return retview;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {

            return getView(position, convertView, parent);
        }
    }


}
