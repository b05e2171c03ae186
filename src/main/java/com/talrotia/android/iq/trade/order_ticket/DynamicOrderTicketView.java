/*
 * A custom LinearLayout that inflates the order ticket layout into itself. It exposes the bid,
 * ask, reset and confirm buttons and the body row container for other code to fill and wire.
 * Initialisation loads three background drawables and then finds the views. The two style methods
 * recolour the buttons: the chosen side and confirm share that side's background, while the other
 * side and reset take the cancel background.
 */
package com.talrotia.android.iq.trade.order_ticket;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrotia.centaline.android.R;

public class DynamicOrderTicketView extends LinearLayout{
    private LinearLayout bodyContainer;
    private LinearLayout bidAskRow;
    private TextView bidButton;
    private TextView askButton;
    private TextView resetButton;
    private TextView confirmButton;
    private Drawable bidBackground;
    private Drawable askBackground;
    private Drawable cancelBackground;

    public DynamicOrderTicketView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    /**
     * With a null context nothing is inflated and every view and drawable field stays null.
     * Backgrounds are loaded here, because the style methods assign these drawables directly.
     */
    private void init(Context context, AttributeSet attrs) {
        if (context == null) {
            return;
        }

        if (attrs != null) {
            applyAttributes(context, attrs);
        }
        LinearLayout.inflate(context, R.layout.com_talrotia_trade_placeorder_dynamic_ticket, this);
        loadBackgrounds(context);
        findViews();
    }

    private void loadBackgrounds(Context context) {
        bidBackground = context.getDrawable(R.drawable.trade_bid_bg);
        askBackground = context.getDrawable(R.drawable.trade_ask_bg);
        cancelBackground = context.getDrawable(R.drawable.trade_cancel_bg);
    }

    private void applyAttributes(Context context, AttributeSet attrs) {
    }

    public TextView getAskButton() {
        return askButton;
    }

    public TextView getBidButton() {
        return bidButton;
    }

    public TextView getConfirmButton() {
        return confirmButton;
    }

    public TextView getResetButton() {
        return resetButton;
    }

    private void findViews() {

        bidAskRow = (LinearLayout) findViewById(R.id.bid_ask_row_ll);
        bidButton = (TextView) findViewById(R.id.bid_button_tv);
        askButton = (TextView) findViewById(R.id.ask_button_tv);
        resetButton = (TextView) findViewById(R.id.reset_button_tv);
        confirmButton = (TextView) findViewById(R.id.confirm_button_tv);
        bodyContainer = (LinearLayout) findViewById(R.id.body_ll);
    }

    /**
     * Confirm takes the ask background, so its colour follows the selected side.
     */
    public void changeToAskStyle() {
        confirmButton.setBackground(askBackground);
        askButton.setBackground(askBackground);
        bidButton.setBackground(cancelBackground);
        resetButton.setBackground(cancelBackground);
    }

    public void changeToBidStyle() {
        confirmButton.setBackground(bidBackground);
        bidButton.setBackground(bidBackground);
        askButton.setBackground(cancelBackground);
        resetButton.setBackground(cancelBackground);
    }

    /**
     * The hidden state uses INVISIBLE rather than GONE, so the reset button keeps its space in the
     * layout.
     */
    public void setResetButtonVisibility(boolean visible){
        if(visible){
            resetButton.setVisibility(VISIBLE);
        }else{
            resetButton.setVisibility(INVISIBLE);
        }
    }

    /**
     * Returns the body container from the inflated layout, for callers to add rows to.
     */
    public LinearLayout getRowContainerLayout() {
        return this.bodyContainer;
    }
}
