/*
 * Spinner row for picking the order type, with an optional question-mark button that opens an
 * information page in a full-screen popup web view. The static getOrderTypeData builds the spinner
 * items from OrderType for one exchange and stock, pairing display strings with available types by
 * index. The listener given to the constructor is returned by getCallback. The popup is built when
 * the button is tapped but shown only once a page finishes loading, and dismissing it stops and
 * destroys the web view.
 */
package app.orderticket;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.talrotia.android.iq.trade.order_ticket.OrderType;
import com.talrotia.centaline.android.R;
import com.talrotia.centaline.vioo.AdvertisementHelper;
import com.talrotia.library.external.utils.AuxiliaryUtil;

import java.util.Arrays;

import app.trade.SpinnerPopup;

import trade.placeorder.row.SpinnerRow;

public class OrderTypeRow extends SpinnerRow<OrderType> {

    private SpinnerPopup.ItemSelectListener<OrderType> orderTypeCallback;

    /**
     * Both lists come from the same exchange and stock codes and are matched by position, so
     * OrderType must produce them in the same order.
     */
    public static SpinnerPopup.SpinnerItems<OrderType> getOrderTypeData(String exchCode, String stockCode) {
        return new SpinnerPopup.SpinnerItems<>(
                OrderType.createDisplayedStringList(
                exchCode,
                stockCode
                ),
                Arrays.asList(
                        OrderType.getAvailableOrderTypes(
                                exchCode,
                                stockCode
                        )
                )
        );
    }

    public OrderTypeRow(
            Context c,
            ViewGroup parentViewGroup,
            SpinnerState<OrderType> spinnerState,
            SpinnerPopup.ItemSelectListener<OrderType> orderTypeCallback,
            boolean withQuestionMark,
            String questionMarkActivityKey
    ) {
        super(c, parentViewGroup, R.string.OrdTicket_OrderType);
        // Assigned before initiateSpinner, so the listener is already set if spinner setup reads
        // getCallback.
        this.orderTypeCallback = orderTypeCallback;

        initiateSpinner(c, spinnerState);

        // The button gets a click handler and is made visible only when withQuestionMark is true;
        // otherwise it keeps its layout state.
        if (withQuestionMark) {
            addInfoButton(c, questionMarkActivityKey);
        }
    }

    private void addInfoButton(Context c, String questionMarkActivityKey) {
        ImageView questionMarkImageView = rowView.findViewById(R.id.question_mark_iv);

        questionMarkImageView.setOnClickListener(
                (v) -> openInfoPage(c, questionMarkActivityKey, v)
        );

        questionMarkImageView.setVisibility(View.VISIBLE);
    }

    private static void openInfoPage(
            Context c, String questionMarkActivityKey, View v
    ) {
        // The page address is resolved from the activity key through AdvertisementHelper.
        showWebViewPopup(c, AdvertisementHelper.getOrderTypesInfoUrl(questionMarkActivityKey));
    }

    /**
     * Stops loading before dismissing; the dismiss listener then stops the web view again and
     * destroys it.
     */
    private static void closeInfoPopup(WebView webView, PopupWindow popup, View v) {
        webView.stopLoading();
        popup.dismiss();
    }

    @SuppressLint("SetJavaScriptEnabled")
    public static void showWebViewPopup(Context c, String url) {

        // Inflated without a parent because the PopupWindow holds it. The popup fills the screen
        // in both directions and is created focusable by its last argument.
        View view = LayoutInflater.from(c).inflate(R.layout.com_talrotia_trade_markweb, null);
        view.setFocusable(true);
        final PopupWindow pop = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        pop.setTouchable(true);

        WebView webView = view.findViewById(R.id.webview);
        // A transparent background lets the popup's layout show through until the page content
        // draws.
        webView.setBackgroundColor(Color.TRANSPARENT);

        // JavaScript and DOM storage are enabled for the page. Overview mode zooms out so the
        // content fits the width.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                // onPageFinished can fire again for pages opened from links. The isShowing check
                // shows the popup only once, anchored to the current activity's decor view. If no
                // page ever finishes, the popup is never shown.
                if (!pop.isShowing()) {
                    pop.showAtLocation(AuxiliaryUtil.getCurActivity().getWindow().getDecorView(), Gravity.CENTER, 0, 0);
                } else {
                    return;
                }

            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // mailto and tel links go to other apps through intents, with a toast when no app
                // can handle them. Every other URL loads in this same web view. Returning true
                // marks each link as handled here.
                if (url.startsWith("mailto:")) {
                    Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
                    try {
                        AuxiliaryUtil.getCurActivity().startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(AuxiliaryUtil.getCurActivity(), AuxiliaryUtil.getString(R.string.no_related_app_msg), Toast.LENGTH_LONG).show();
                    }
                } else if (url.startsWith("tel:")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    try {
                        AuxiliaryUtil.getCurActivity().startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(AuxiliaryUtil.getCurActivity(), AuxiliaryUtil.getString(R.string.no_related_app_msg), Toast.LENGTH_LONG).show();
                    }
                } else {
                    view.loadUrl(url);
                }
                return true;
            }
        });

        webView.loadUrl(url);

        ImageView closeButton = view.findViewById(R.id.close);


        // The close icon is resized to the shared title icon size in both dimensions.
        int closeButtonSize = AuxiliaryUtil.titleIconSize;
        AuxiliaryUtil.reSizeView(closeButton, closeButtonSize, closeButtonSize);
        closeButton.setOnClickListener((v) -> OrderTypeRow.closeInfoPopup(webView, pop, v));
        // Runs on every dismissal, including from the close button, so the web view is always
        // stopped and destroyed with the popup.
        pop.setOnDismissListener(() -> {
            webView.stopLoading();
            webView.destroy();
        });


    }

    @Override
    public SpinnerPopup.ItemSelectListener<OrderType> getCallback() {
        return orderTypeCallback;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.com_talrotia_trade_placeorder_dynamic_ticket_row_order_type;
    }
}
