/*
 * Drives an IPO subscription form: it binds the form's views once, then fills and recalculates
 * them each time processIpoDetailsResponse is given a new IPO. That method must run before any
 * listener can fire, since every handler reads ipoDetails and the lists it builds. The user picks
 * a quantity and, optionally, a margin ratio from two wheel popups; each choice updates
 * SubscriptionState and reruns the loan, deposit and interest maths. It then requests the handling
 * fee from the charges gateway, whose callback writes the fee back into ipoDetails and redraws the
 * total. Submitting goes through a confirmation dialog before the SubscribeListener receives the
 * chosen values.
 */
package com.talrotia.library.mq.eipo;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.talrotia.android.iq.trade.api.response.IpoChargesDetailsResponse;
import com.talrotia.android.iq.trade.api.response.IpoDetailsResponse;
import com.talrotia.android.iq.util.TradeLoginManager;
import com.talrotia.centaline.android.R;
import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.components.TradeMsgDialog;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.mq.eipo.wheelkeyboard.QuantityWheelPopup;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

import app.trade.TradeUtil;


import app.trade.request.GatewayRequest;
import app.trade.request.IpoChargesDetailsRequest;

import app.order.request.ChargesDetailsRequest;

public class EipoSubscriptionController {
    /**
     * Starting positions that clearState restores for both pickers.
     */
    private final int DEFAULT_MARGIN_RATIO_INDEX = 0;
    private final int DEFAULT_QUANTITY_INDEX = 0;
    View rootView;
    // --- View References ---
    private ScrollView scrollView;
    private LinearLayout subLayout;
    private TextView stockCodeText, stockNameText;
    private TextView quantityText;
    private LinearLayout quantityBox;
    private TextView stockAmtText;
    private TextView handlingFeeText;
    private TextView offerPriceMaxText;
    private TextView nominalValueText;
    private SwitchCompat marginSwitch;
    private TextView marginRatioText;
    private LinearLayout marginRatioBox;
    private TextView marginLoanAmtText;
    private TextView marginDepositAmtText;
    private TextView marginIntAmtText;
    private TextView loanDateText;
    private TextView refundDateText;
    private TextView marginDaysText;
    private TextView marginAnnualInterestText;
    private TextView deductionDateText;
    private TextView totalAmtText;
    private Button resetButton;
    private Button subscribeButton;
    // --- Callbacks ---
    private LoadingListener loadingListener;
    private SubscribeListener submitListener;
    private IpoDetailsResponse ipoDetails;
    // --- Spinner state ---
    private List<String> loanRatios;
    private List<String> transLimits;
    /**
     * Formatted quantities shown in the quantity wheel; index i matches ipoDetails' quantity list
     * and amount list at i.
     */
    private List<String> quantityLabels;
    private List<String> marginRatioLabels;
    // --- Current selection state ---
    private SubscriptionState state = new SubscriptionState();
    /**
     * Rebuilt for every response; marginWheel is created only when at least one ratio label
     * exists, so callers check it for null.
     */
    private QuantityWheelPopup quantityWheel;
    private QuantityWheelPopup marginWheel;

    public EipoSubscriptionController(View rootView, LoadingListener loadingListener, SubscribeListener submitListener) {
        // Bind views
        this.rootView = rootView;
        this.loadingListener = loadingListener;
        this.submitListener = submitListener;
        // The constructor only looks up views and stores callbacks; no listeners are attached
        // until a response is processed.
        scrollView = rootView.findViewById(R.id.eipo_subscription_scroll_view);
        subLayout = rootView.findViewById(R.id.eipo_subscription_sub_lin);

        stockCodeText = rootView.findViewById(R.id.eipo_subscription_stock_code);
        stockNameText = rootView.findViewById(R.id.eipo_subscription_stock_name);

        quantityText = rootView.findViewById(R.id.eipo_subscription_quantity);
        quantityBox = rootView.findViewById(R.id.eipo_subscription_quantity_box);

        stockAmtText = rootView.findViewById(R.id.eipo_subscription_stockamt);
        handlingFeeText = rootView.findViewById(R.id.eipo_subscription_handling_fee);
        offerPriceMaxText = rootView.findViewById(R.id.eipo_subscription_offer_price_max);
        nominalValueText = rootView.findViewById(R.id.eipo_subscription_nominal_value);

        marginSwitch = rootView.findViewById(R.id.eipo_subscription_ismargin_button);
        marginRatioText = rootView.findViewById(R.id.eipo_subscription_margin_ratio);
        marginRatioBox = rootView.findViewById(R.id.eipo_subscription_margin_ratio_box);

        marginLoanAmtText = rootView.findViewById(R.id.eipo_subscription_margin_loan_amt);
        marginDepositAmtText = rootView.findViewById(R.id.eipo_subscription_margin_deposit_amt);
        marginIntAmtText = rootView.findViewById(R.id.eipo_subscription_margin_int_amt);
        loanDateText = rootView.findViewById(R.id.eipo_subscription_loan_date);
        refundDateText = rootView.findViewById(R.id.eipo_subscription_refund_date);
        marginDaysText = rootView.findViewById(R.id.eipo_subscription_margin_days);
        marginAnnualInterestText = rootView.findViewById(R.id.eipo_subscription_margin_annunal_interest);
        deductionDateText = rootView.findViewById(R.id.eipo_subscription_deduction_date);
        totalAmtText = rootView.findViewById(R.id.eipo_subscription_total_amt);

        resetButton = rootView.findViewById(R.id.eipo_reset_btn);
        subscribeButton = rootView.findViewById(R.id.eipo_subscribe_btn);
    }

    // ------------------------------------------------------------------------
    // MARGIN LOGIC
    // ------------------------------------------------------------------------

    private void onMarginToggled(CompoundButton buttonView, boolean isChecked) {
        // The switch state is stored first because updateDeductionDate and the refresh helpers
        // read state.marginEnabled. When margin is on, the margin maths is recomputed and the loan
        // dates are shown. When it is off, refreshQuantityFields requests cash charges and the
        // margin rows are blanked. resetMarginFields sets the switch to false, which it already
        // is, and CompoundButton does not notify for an unchanged state, so this handler does not
        // run again.
        state.marginEnabled = isChecked;
        marginRatioBox.setEnabled(isChecked);
        updateDeductionDate();

        if (state.marginEnabled) {
            // --- CHECKED: USER SELECTS MARGIN ---
            refreshMarginFields();
            updateLoanDates();
        } else {
            refreshQuantityFields();
            resetMarginFields();
        }
    }

    private void onMarginRatioSelected(int position, String value) {
        // refreshMarginFields also sends a new charges request, so changing the ratio refreshes
        // the fee.
        state.marginRatioIndex = position;
        refreshMarginFields();
    }

    private void showMarginRatioPicker(View view) {
        // Closes the other wheel first so that at most one picker is open; a second tap on the box
        // closes an open picker.
        if ((quantityWheel != null && quantityWheel.isShowing())) {
            quantityWheel.dismiss();
        }

        if (marginWheel == null)
            return;
        if (marginWheel.isShowing())
            marginWheel.dismiss();
        else {
            marginWheel.setCurrWheelList(marginRatioLabels);
            marginWheel.openWheelPopupWindow();
        }

    }

    private void onQuantitySelected(int position, String value) {
        // refreshQuantityFields may start an async charges request; the direct
        // updateAndShowCharges call redraws the total at once with the fee already held, and the
        // callback redraws it again later.
        state.quantityIndex = position;
        refreshQuantityFields();
        updateAndShowCharges();
    }

    private void showQuantityPicker(View view) {
        if (marginWheel != null && marginWheel.isShowing()) {
            marginWheel.dismiss();
        }

        // quantityWheel is assumed to exist because setupQuantityFields always creates it; the
        // popup opens only when there is at least one quantity.
        if (quantityWheel.isShowing())
            quantityWheel.dismiss();
        else {
            quantityWheel.setCurrWheelList(quantityLabels);
            if (quantityLabels != null && quantityLabels.size() > 0)
                quantityWheel.openWheelPopupWindow();
        }

    }

    private void submitSubscription() {
        // The quantity and the amount are both read at quantityIndex. The margin flag goes through
        // getYesNoFromBoolean, and the ratio sent is the raw loanRatios string, or an empty string
        // for a cash application. The exchange is fixed to "HK".
        submitListener.onSubscribeRequest(ipoDetails.getIpoId(), "HK", ipoDetails.getStockCode(), ipoDetails.getQuantityList().get(state.quantityIndex),
                ipoDetails.getAppAmtList().get(state.quantityIndex), app.trade.request.TradeUtil.getYesNoFromBoolean(state.marginEnabled), state.marginEnabled ? loanRatios.get(state.marginRatioIndex) : "");
    }

    private void onSubscribeClicked(View ignored) {
        // Nothing is sent here; submitSubscription runs only from the dialog's confirm listener.
        TradeMsgDialog dialog = new TradeMsgDialog(TradeMsgDialog.BOTH_BTN);
        dialog.setTitle(AuxiliaryUtil.getString(R.string.eipoalert_title_confimation));
        dialog.showMsg(AuxiliaryUtil.getString(R.string.eipoalert_message_subscribeconfirm));
        dialog.setConfirmListener(this::submitSubscription);
    }

    private void onResetClicked(View ignored) {
        // For margin-capable IPOs the ratio goes back to the first entry and the margin rows are
        // blanked with the switch turned off. The quantity then returns to the first entry, and
        // refreshQuantityFields recomputes the amount and requests charges.
        if (ipoDetails.isEnableMarginApp()) {
            state.marginRatioIndex = 0;
            if (marginWheel != null)
                marginWheel.setCurrWheelIndex(0);
            resetMarginFields();
        }
        state.quantityIndex = 0;
        if (quantityWheel != null)
            quantityWheel.setCurrWheelIndex(0);
        refreshQuantityFields();
    }

    private void clearState() {

        // Drops the previous IPO and its lists, puts both indexes back to the first entry and
        // turns margin off. The wheels are replaced later during setup.
        ipoDetails = null;
        state.marginEnabled = false;
        loanRatios = null;
        transLimits = null;
        quantityLabels = null;
        state.quantityIndex = DEFAULT_QUANTITY_INDEX;
        marginRatioLabels = null;
        state.marginRatioIndex = DEFAULT_MARGIN_RATIO_INDEX;
    }

    // ------------------------------------------------------------------------
    // UI UPDATE HELPERS
    // ------------------------------------------------------------------------

    void updateStockAmount() {
        // With no quantity labels both rows show a placeholder; with labels but no amount list
        // only the amount row does. The amount list is read at quantityIndex, so it must be at
        // least as long as the labels.
        if (quantityLabels != null) {

            if (ipoDetails.getAppAmtList() != null) {
                stockAmtText.setText(String.format("%s %s", ipoDetails.getStockCcy(), formatMoney(ipoDetails.getAppAmtList().get(state.quantityIndex))));
            } else {
                stockAmtText.setText("---");
            }

        } else {
            quantityText.setText("---");
            stockAmtText.setText("---");
        }

    }

    void updateQuantityText() {
        if (quantityText != null && quantityLabels != null)
            quantityText.setText(quantityLabels.get(state.quantityIndex));

    }

    void updateAnnualInterestText() {
        try {
            // interestRate may be "--" or null; the parse then throws and the row shows "--".
            marginAnnualInterestText.setText(TradeUtil.toPercentString(Double.parseDouble(state.interestRate)));
        } catch (Exception e) {
            marginAnnualInterestText.setText("--");
        }

    }

    void updateDepositText() {
        // A null deposit means computeDepositAmount failed, and "--" is shown after the currency.
        marginDepositAmtText.setText(String.format("%s %s",
                ipoDetails.getStockCcy(), state.depositAmount == null ? "--" : TradeUtil.getFormattedAmountMoney(state.depositAmount)));
    }

    void updateMarginInterestText() {
        marginIntAmtText.setText(String.format("%s %s",
                ipoDetails.getStockCcy(), state.interestAmount == null ? "--" : TradeUtil.getFormattedAmountMoney(state.interestAmount)));

    }

    void updateLoanAmountText() {
        marginLoanAmtText.setText(String.format("%s %s",
                ipoDetails.getStockCcy(), state.loanAmount == null ? "--" : TradeUtil.getFormattedAmountMoney(state.loanAmount)));

    }

    void updateMarginRatioText() {
        try {
            // Catches both null labels and an index outside the list.
            marginRatioText.setText(marginRatioLabels.get(state.marginRatioIndex));
        } catch (Exception ignored) {
            marginRatioText.setText("---");
        }

    }

    void updateLoanDates() {
        // The loan runs from the payment date to the refund date; the day count is the IPO's loan
        // period followed by a localized day unit.
        loanDateText.setText(TradeUtil.iPODateFormatter(ipoDetails.getPaymentDate()));
        refundDateText.setText(TradeUtil.iPODateFormatter(ipoDetails.getRefundDate()));
        String days = "---";
        if (!TextUtils.isEmpty(ipoDetails.getLoanPeriod()))
            days = ipoDetails.getLoanPeriod() + " " + AuxiliaryUtil.getString(R.string.com_talrotia_day);
        marginDaysText.setText(days);

    }

    void updateOfferPriceMaxText() {
        // This row and the nominal value row use the handling-fee currency, while the amount rows
        // use the stock currency.
        String txt = AuxiliaryUtil.getString(R.string.eipo_price_max_prefix) + " " + ipoDetails.getHandlingFeeCcy() + " " +
                TradeUtil.getFormattedAmountMoney(ipoDetails.getOfferPriceHigher());

        offerPriceMaxText.setText(txt);
    }

    void updateNominalValueText() {
        if (TextUtils.isEmpty(ipoDetails.getNominalValue()))
            nominalValueText.setText("---");
        else {
            String txt = ipoDetails.getHandlingFeeCcy() + " " +
                    TradeUtil.getFormattedAmountMoney(ipoDetails.getNominalValue());
            nominalValueText.setText(txt);
        }
    }

    void updateDeductionDate() {
        // The deduction date follows the switch: the margin cutoff for margin, the cash cutoff for
        // cash.
        String deductionDate = state.marginEnabled ? TradeUtil.iPODateFormatter(ipoDetails.getMarginCutoffDate()) : TradeUtil.iPODateFormatter(ipoDetails.getCashCutoffDate());
        deductionDateText.setText(deductionDate);
    }

    void updateHandlingFeeText() {
        try {
            // If formatting with the currency prefix throws, the fee is written without it.
            handlingFeeText.setText(String.format("%s %s", ipoDetails.getHandlingFeeCcy(), TradeUtil.getFormattedAmountMoney(ipoDetails.getHandlingFee())));
        } catch (Exception ignored) {
            handlingFeeText.setText(TradeUtil.getFormattedAmountMoney(ipoDetails.getHandlingFee()));
        }

    }

    void computeInterestRate() {
        // Parse ratio
        // Search ratio list
        try {
            // Finds the first loan entry whose ratio parses to the same double as the selected
            // ratio, so "0.9" matches "0.90". The thrown JSONException, a missing list, a parse
            // failure or no match all leave the rate as "--", and the success path returns before
            // that line.
            double lookup = Double.parseDouble(loanRatios.get(state.marginRatioIndex));

            for (IpoDetailsResponse.LoanData entry : ipoDetails.getLoanDataList()) {
                String ratio = entry.getRatio();
                String rate = entry.getClientInterestRate();

                if (ratio == null || rate == null) {
                    throw new JSONException("EIPO Invalid loanDataList data");
                }

                if (lookup == Double.parseDouble(ratio)) {
                    state.interestRate = rate;
                    return;
                }
            }

        } catch (Exception ignored) {

        }
        state.interestRate = "--";

    }

    void computeDepositAmount() {
        try {
            // deposit = application amount − loan, for example 10000 − 9000 = 1000. This needs
            // computeLoanAmount to have run; a null loan fails on unboxing and clears the deposit.
            state.depositAmount = Double.parseDouble(ipoDetails.getAppAmtList().get(state.quantityIndex)) - state.loanAmount;
        } catch (Exception ignored) {
            state.depositAmount = null;
        }

    }

    void computeInterest() {
        try {
            // interest = loan × rate% × loanPeriod / 365, for example 9000 × 3.5 / 100 × 7 / 365 ≈
            // 6.04. A "--" rate or a missing period gives null.
            state.interestAmount = state.loanAmount * Double.parseDouble(state.interestRate) / 100 * Double.parseDouble(ipoDetails.getLoanPeriod()) / 365;
        } catch (Exception ignored) {
            state.interestAmount = null;
        }

    }

    void computeLoanAmount() {
        try {
            // loan = application amount × raw ratio, for example 10000 × 0.9 = 9000; any parse or
            // index failure gives null.
            state.loanAmount = Double.parseDouble(ipoDetails.getAppAmtList().get(state.quantityIndex)) * Double.parseDouble(loanRatios.get(state.marginRatioIndex));
        } catch (Exception ignored) {
            state.loanAmount = null;
        }

    }

    public boolean closeSpinners() {
        // Closes at most one open wheel per call, the quantity wheel first. It returns true only
        // when something was dismissed, so callers can tell whether the call was used up.
        if ((quantityWheel != null && quantityWheel.isShowing())) {
            quantityWheel.dismiss();
            return true;
        }

        if (marginWheel != null && marginWheel.isShowing()) {
            marginWheel.dismiss();
            return true;
        }
        return false;
    }

    void resetMarginFields() {
        // Only the displayed margin rows and the switch are reset; the computed values in state
        // stay until the next recompute.
        marginRatioBox.setEnabled(false);
        marginSwitch.setChecked(false);
        state.marginEnabled = false;
        marginRatioText.setText("---");

        marginLoanAmtText.setText("---");
        marginDepositAmtText.setText("---");
        marginIntAmtText.setText("---");
        loanDateText.setText("---");
        refundDateText.setText("---");
        marginDaysText.setText("---");
        marginAnnualInterestText.setText("---");
    }

    void disableMarginFields() {
        // Used when the IPO has no margin option: the switch is locked as well as cleared.
        marginSwitch.setEnabled(false);
        marginRatioBox.setEnabled(false);
        resetMarginFields();
    }

    void setupMarginFields() {
        // resetMarginFields runs before the listener is attached, so its setChecked(false) does
        // not trigger onMarginToggled.
        resetMarginFields();
        // Margin toggle → triggers refreshMarginFields()
        marginSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            onMarginToggled(buttonView, isChecked);
        });

        List<IpoDetailsResponse.MarginRatio> ratios =
                ipoDetails.getMarginRatioObjList();
        if (ratios != null) {

            ratios.size();

            loanRatios = new ArrayList<>();
            marginRatioLabels = new ArrayList<>();
            transLimits = new ArrayList<>();

            // Builds the three parallel lists; each label is the ratio × 100 formatted with a
            // percent sign, for example "0.9" → 90 formatted plus "%".
            for (IpoDetailsResponse.MarginRatio mr : ratios) {
                // Store raw ratio
                loanRatios.add(mr.getLoanRatio());

                // Display label for spinner
                marginRatioLabels.add(TradeUtil.getFormattedIpoPercent
                        (Double.parseDouble(mr.getLoanRatio()) * 100) + "%");
                // Store transaction limit
                transLimits.add(TradeUtil.getFormattedAmountMoney(mr.getTransLimit()));
            }

        }
        // The margin wheel shows each ratio beside its transaction limit.
        if (marginRatioLabels != null && marginRatioLabels.size() > 0)
            marginWheel = new QuantityWheelPopup(AppUtils.mainActivity, subLayout, marginRatioLabels, transLimits, ipoDetails.getStockCcy(), (position, value) -> {
                onMarginRatioSelected(position, value);
            });


        // Margin ratio box opens the ratio picker
        marginRatioBox.setOnClickListener(this::showMarginRatioPicker);
        // For margin-only IPOs the reset above turned the switch off, so checking it here is a
        // real change, runs onMarginToggled and fills the margin rows.
        if (!ipoDetails.isEnableCashApp())
            marginSwitch.setChecked(true);
    }

    // ------------------------------------------------------------------------
    // SETUP
    // ------------------------------------------------------------------------

    void setupQuantityFields() {
        // No second column is passed, unlike the margin wheel.
        quantityWheel = new QuantityWheelPopup(AppUtils.mainActivity, subLayout, quantityLabels, null, ipoDetails.getStockCcy(), (position, value) -> {
            onQuantitySelected(position, value);
        });
        quantityBox.setOnClickListener(this::showQuantityPicker);

    }

    public void processIpoDetailsResponse(IpoDetailsResponse response) {
        // The order matters: state is cleared before the new response is stored, labels exist
        // before the wheel and quantity text use them, and the switch is set before the margin
        // setup reads it. The response is dereferenced directly, so it must be non-null.
        scrollView.fullScroll(ScrollView.FOCUS_UP);
        clearState();
        ipoDetails = response;

        setupSubscriptionControls();
        buildQuantityLabels();

        stockCodeText.setText(ipoDetails.getStockCode());
        stockNameText.setText(ipoDetails.getStockName());

        setupQuantityFields();
        updateQuantityText();
        updateStockAmount();
        updateHandlingFeeText();
        updateOfferPriceMaxText();
        updateNominalValueText();
        if (response.isEnableMarginApp())
            setupMarginFields();
        else
            disableMarginFields();

        updateDeductionDate();
        // Request charges details for the handling fee
        requestApiIpoChargesDetails();
    }

    /**
     * Turned on when a charges request starts and off in the callback's onResponseBeforeHandling.
     */
    interface LoadingListener {
        void setLoadingVisibility(boolean visibility);

    }

    /**
     * Receives the values in the order that submitSubscription passes them.
     */
    interface SubscribeListener {
        void onSubscribeRequest(String ipoId, String exchange, String stockCode, String qty, String subscribeAmt, String ctrMargin, String marginRatio);
    }

    /**
     * A null Double means the value could not be computed, and the text helpers show "--" for it.
     */
    static class SubscriptionState {
        private Double loanAmount;
        private Double depositAmount;
        private String interestRate;
        private Double interestAmount;
        private boolean marginEnabled = false;
        private int quantityIndex = 0;
        private int marginRatioIndex = 0;
    }

    protected void refreshMarginFields() {
        // Returns early when no ratios were loaded. The compute steps must run loan, rate,
        // deposit, interest, since each later step reads the earlier results; the display is
        // refreshed before the fee request.
        if (marginRatioBox == null || marginRatioLabels == null) return;
        computeLoanAmount();
        computeInterestRate();
        computeDepositAmount();
        computeInterest();

        updateLoanAmountText();
        updateMarginRatioText();
        updateDepositText();
        updateMarginInterestText();
        updateAnnualInterestText();
        requestApiIpoChargesDetails();

    }

    protected void refreshQuantityFields() {
        updateQuantityText();

        if (stockAmtText != null && ipoDetails.getAppAmtList() != null) {
            // An index past the amount list shows a placeholder. When the amount list is null,
            // nothing further is refreshed and no charges are requested.
            if (state.quantityIndex >= ipoDetails.getAppAmtList().size()) {
                stockAmtText.setText("---");
            } else {
                stockAmtText.setText(String.format("%s %s", ipoDetails.getStockCcy(), formatMoney(ipoDetails.getAppAmtList().get(state.quantityIndex))));
            }
            if (ipoDetails.isEnableMarginApp() && state.marginEnabled) {
                refreshMarginFields();
            } else {
                requestApiIpoChargesDetails();
            }

        }

    }

    public void requestApiIpoChargesDetails() {
        // Without an amount list there is nothing to price, so only the totals are redrawn.
        if (ipoDetails.getAppAmtList() == null) {
            updateAndShowCharges();
            return;
        }
        loadingListener.setLoadingVisibility(true);
        String amount = ipoDetails.getAppAmtList().get(state.quantityIndex);
        ChargesDetailsRequest request = new ChargesDetailsRequest(TradeLoginManager.getValue("sessionId"),
                ipoDetails.getIpoId(), "HK", ipoDetails.getStockCode(), marginSwitch.isChecked() ? "M" : "C", amount);
        IpoChargesDetailsRequest.getInstance().request(new GatewayRequest.GatewayCallback<IpoChargesDetailsResponse>() {
            @Override
            public void onBadServerResponse() {
                // On each failure path the fee becomes "0" and the loan size and ratio limits are
                // cleared before the totals are redrawn.
                ipoDetails.setHandlingFee("0");
                ipoDetails.setLoanSizeMin("");
                ipoDetails.setLoanSizeMax("");
                ipoDetails.setLoanRatioMax("");
                updateAndShowCharges();
            }

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                ipoDetails.setHandlingFee("0");
                ipoDetails.setLoanSizeMin("");
                ipoDetails.setLoanSizeMax("");
                ipoDetails.setLoanRatioMax("");
                updateAndShowCharges();
            }

            @Override
            public void onError(IpoChargesDetailsResponse jsonResponse, String error) {
                ipoDetails.setHandlingFee("0");
                ipoDetails.setLoanSizeMin("");
                ipoDetails.setLoanSizeMax("");
                ipoDetails.setLoanRatioMax("");
                updateAndShowCharges();
            }


            @Override
            public boolean onResponseBeforeHandling(IpoChargesDetailsResponse jsonResponse) {
                loadingListener.setLoadingVisibility(false);
                return super.onResponseBeforeHandling(jsonResponse);
            }

            @Override
            public void onSuccess(IpoChargesDetailsResponse jsonResponse) {
                // The returned amount replaces the handling fee stored in ipoDetails, which
                // updateHandlingFeeText and the cash total then read.
                ipoDetails.setHandlingFee(jsonResponse.getAmount());
                updateAndShowCharges();
            }
        }, request);
    }

    protected void updateAndShowCharges() {
        updateHandlingFeeText();
        // For margin the total shown is the deposit alone. For cash it is amount + fee, for
        // example 10000 + 50 → 10050.0 before formatting. A failed amount parse also skips the fee
        // parse, so that total becomes 0.
        if (state.marginEnabled) {
            totalAmtText.setText(String.format("%s %s", ipoDetails.getStockCcy(),
                    state.depositAmount == null ? "--" : TradeUtil.getFormattedAmountMoney(state.depositAmount)));
        } else {
            double stockAmt = 0;
            double handlingFee = 0;
            try {
                stockAmt = Double.parseDouble(ipoDetails.getAppAmtList().get(state.quantityIndex));
                handlingFee = Double.parseDouble(ipoDetails.getHandlingFee());
            } catch (Exception ignored) {
            }

            String total = String.valueOf(stockAmt + handlingFee);
            totalAmtText.setText(String.format("%s %s", ipoDetails.getStockCcy(), formatMoney(total)));
        }

    }

    void buildQuantityLabels() {
        // One label per quantity, in the same order; a null quantity list leaves the labels null.
        List<String> qtyList = ipoDetails.getQuantityList();
        if (qtyList != null) {
            quantityLabels = new ArrayList<>();
            for (int i = 0; i < qtyList.size(); i++) {
                quantityLabels.add(TradeUtil.getFormattedIpoQty(qtyList.get(i)));
            }
        }

    }

    void setupSubscriptionControls() {
        // With both modes the switch is off and free; with cash only it is off and locked; with
        // margin only it is on and locked. With neither mode the switch is left as it was.
        if (ipoDetails.isEnableCashApp() && ipoDetails.isEnableMarginApp()) {
            marginSwitch.setChecked(false);
            marginSwitch.setEnabled(true);
        } else if (ipoDetails.isEnableCashApp() && !ipoDetails.isEnableMarginApp()) {
            marginSwitch.setChecked(false);
            marginSwitch.setEnabled(false);
        } else if (!ipoDetails.isEnableCashApp() && ipoDetails.isEnableMarginApp()) {
            marginSwitch.setChecked(true);
            marginSwitch.setEnabled(false);
        }


        // Without subscription the buttons become INVISIBLE, so they keep their space in the
        // layout, and no click listeners are attached.
        if (ipoDetails.allowSubscription()) {
            subscribeButton.setVisibility(View.VISIBLE);
            subscribeButton.setOnClickListener(this::onSubscribeClicked);

            //Show reset button
            resetButton.setVisibility(View.VISIBLE);
            resetButton.setOnClickListener(this::onResetClicked);
        } else {
            resetButton.setVisibility(View.INVISIBLE);
            //Hide subscribe button
            subscribeButton.setVisibility(View.INVISIBLE);
        }

    }

    private static String formatMoney(String value) {
        // A value the formatter rejects is shown as "0".
        try {
            return TradeUtil.getFormattedMoney2Dex(value);
        } catch (Exception e) {
            return "0";
        }
    }

}
