/*
 * Shows a full-width popup with one IPO's offer details and lets the user start or cancel a
 * subscription from it. The constructor inflates the layout, sizes the window, sets the content
 * and stores the context and listener, then calls bindDetails. bindDetails looks up every row,
 * fills it from the response, or with placeholders when the response is null, and wires both
 * buttons. The apply button is shown only when the response allows subscription. Both buttons
 * dismiss the dialog, and only apply with a non-null response notifies the ApplyClickListener.
 */
package com.talrotia.library.mq.eipo;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import androidx.appcompat.widget.AppCompatTextView;

import com.talrotia.android.iq.trade.api.response.IpoDetailsResponse;
import com.talrotia.centaline.android.R;
import com.talrotia.library.android.util.AppUtils;

import app.trade.TradeUtil;

public class EipoInfoDialog extends Dialog {

    AppCompatTextView stockNameText;
    AppCompatTextView stockCodeText;
    AppCompatTextView offerSharesText;
    AppCompatTextView placingSharesText;
    AppCompatTextView publicOfferSharesText;
    AppCompatTextView lotSizeText;
    AppCompatTextView fundRaisedText;
    AppCompatTextView maxOfferText;
    AppCompatTextView nominalText;
    AppCompatTextView paymentDateText;
    AppCompatTextView refundDateText;
    AppCompatTextView allotmentDateText;
    AppCompatTextView listingDateText;
    AppCompatTextView cashDeadlineText;
    AppCompatTextView marginDeadlineText;

    Button applyButton;

    Button cancelButton;

    /**
     * Placeholder written to every value row when the response is null; the name and code rows are
     * left as the layout has them.
     */
    final String emptyText = "---";

    Context context;

    private View rootView;
    private ApplyClickListener listener;

    public EipoInfoDialog(
            Context context,
            IpoDetailsResponse respond,
            ApplyClickListener listener) {

        // Android requires requestWindowFeature before setContentView, so the title is removed
        // here first. The context and listener fields are assigned before bindDetails because
        // bindDetails and formatPriceMax read the context field for string lookups.
        super(context, R.style.EIPODialog);
        this.rootView = LayoutInflater.from(context).inflate(R.layout.com_talrotia_eipo_subscription_info_popup, null);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Rect displayRectangle = new Rect();
        Window window = getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
        window.getDecorView().setPadding(10, 30, 10, 30);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // Fill the screen width but only as much height as the content needs.
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);

        setContentView(rootView);

        this.context = context;
        this.listener = listener;

        bindDetails(respond);
    }

    /**
     * Joins the localized prefix, the currency label and the formatted amount with single spaces,
     * in that order.
     */
    private static String formatPriceMax(Context context, String currency, String amount) {
        return String.format("%s %s %s", context.getResources().getString(R.string.eipo_price_max_prefix), currency, TradeUtil.getFormattedMoney(amount));
    }

    private void bindDetails(IpoDetailsResponse response) {

        stockNameText = rootView.findViewById(R.id.tv_info_name);
        stockCodeText = rootView.findViewById(R.id.tv_info_code);

        offerSharesText = rootView.findViewById(R.id.tv_offer_shares);
        placingSharesText = rootView.findViewById(R.id.tv_placing_shares);
        publicOfferSharesText = rootView.findViewById(R.id.tv_public_offer_shares);

        lotSizeText = rootView.findViewById(R.id.tv_lot);
        fundRaisedText = rootView.findViewById(R.id.tv_fund_raise);

        maxOfferText = rootView.findViewById(R.id.tv_max_offer);
        nominalText = rootView.findViewById(R.id.tv_nominal);

        paymentDateText = rootView.findViewById(R.id.tv_payday);
        refundDateText = rootView.findViewById(R.id.tv_refundday);
        allotmentDateText = rootView.findViewById(R.id.tv_allotment_day);
        listingDateText = rootView.findViewById(R.id.tv_listing_day);

        cashDeadlineText = rootView.findViewById(R.id.tv_application_cash_deadline);
        marginDeadlineText = rootView.findViewById(R.id.tv_application_margin_deadline);

        applyButton = rootView.findViewById(R.id.btn_eipo_apply);
        cancelButton = rootView.findViewById(R.id.btn_eipo_cancel);

        // Unit and currency labels come from AppUtils rather than the dialog context, and are
        // reused for every row below.
        final String unit = AppUtils.getString(R.string.stock_unit);
        final String hkd = AppUtils.getString(R.string.eipo_info_currency_hkd);

        if (response != null) {

            // populate fields
            stockNameText.setText(response.getStockName());
            stockCodeText.setText(response.getStockCode());

            // Each share count is formatted as an IPO quantity and then followed by the unit
            // label.
            offerSharesText.setText(String.format("%s %s", TradeUtil.getFormattedIpoQty(response.getNumOfOfferShares()), unit));
            placingSharesText.setText(String.format("%s %s", TradeUtil.getFormattedIpoQty(response.getPlacingShares()), unit));
            publicOfferSharesText.setText(String.format("%s %s", TradeUtil.getFormattedIpoQty(response.getPublicOfferShares()), unit));

            lotSizeText.setText(String.format("%s %s", TradeUtil.getFormattedIpoQty(response.getLotSize()), unit));

            fundRaisedText.setText(String.format("%s %s", hkd, TradeUtil.getFormattedMoney(response.getFundRaised())));

            maxOfferText.setText(formatPriceMax(context, hkd, response.getOfferPriceHigher()));

            // An empty nominal value shows the no-data string, not a zero amount; otherwise the
            // HKD label and the formatted value are shown.
            nominalText.setText(response.getNominalValue().equals("") ? context.getResources().getString(R.string.eipo_stock_noData) : hkd + " " + TradeUtil.getFormattedMoney(response.getNominalValue()));
            paymentDateText.setText(TradeUtil.iPODateFormatter(response.getPaymentDate()));
            refundDateText.setText(TradeUtil.iPODateFormatter(response.getRefundDate()));
            allotmentDateText.setText(TradeUtil.iPODateFormatter(response.getAllotmentDate()));
            listingDateText.setText(TradeUtil.iPODateFormatter(response.getListingDate()));
            // Both deadlines use the long date formatter, which also needs the context; the other
            // four dates use the short formatter.
            cashDeadlineText.setText(TradeUtil.iPODateFormatterLong(response.getCashCutoffDate(), context));
            marginDeadlineText.setText(TradeUtil.iPODateFormatterLong(response.getMarginCutoffDate(), context));

            // The flag is compared as the literal "Y", so null or any other value hides the
            // button.
            if ("Y".equals(response.getAllowSubscription())) {
                applyButton.setVisibility(View.VISIBLE);
            } else {
                applyButton.setVisibility(View.GONE);
            }

        } else {
            offerSharesText.setText(emptyText);
            placingSharesText.setText(emptyText);
            publicOfferSharesText.setText(emptyText);

            lotSizeText.setText(emptyText);
            fundRaisedText.setText(emptyText);

            maxOfferText.setText(emptyText);
            nominalText.setText(emptyText);

            paymentDateText.setText(emptyText);
            refundDateText.setText(emptyText);
            allotmentDateText.setText(emptyText);
            listingDateText.setText(emptyText);

            cashDeadlineText.setText(emptyText);
            marginDeadlineText.setText(emptyText);

            applyButton.setVisibility(View.GONE);
        }

        // The listeners are attached in both branches; the apply lambda captures the same response
        // that was bound above, possibly null.
        applyButton.setOnClickListener(v -> onApplyClicked(response, v));
        cancelButton.setOnClickListener(v -> onCancelClicked(v));
    }

    /**
     * The listener is called only for a real response, and the dialog is dismissed either way. The
     * button is already hidden when the response is null, so this guard is a second check.
     */
    private void onApplyClicked(IpoDetailsResponse respond, View view) {
        if (respond != null) {
            listener.onApplyButtonClick();
        }
        dismiss();
    }

    private void onCancelClicked(View view) {
        dismiss();
    }

    /**
     * Callback the dialog's owner supplies; it fires at most once per apply click, just before the
     * dialog closes.
     */
    interface ApplyClickListener {
        void onApplyButtonClick();
    }
}
