/*
 * A card that shows an icon, a title, an asset value and a profit-or-loss figure that can be
 * censored, plus a collapsible area that callers fill with their own child views. Construction
 * reads three styled attributes, inflates the card layout into the view itself, looks up the child
 * views, and only then applies the attribute values, because the lookups find nothing before
 * inflation. A click on the expand switch goes through toggleShowDetails, which decides the
 * direction from the content's current visibility, into showDetails. showDetails records the flag,
 * animates the content and the switch, and notifies the callback on expand only.
 */
package com.talrotia.android.iq.trade.account_summary;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import app.webdialog.AccountSummaryStyleable;

import com.talrotia.centaline.android.R;
import com.talrotia.library.components.CensorableTextView;
import com.talrotia.library.mq.market.cnapp.ExpandCollapseAnimation;
import com.google.android.material.card.MaterialCardView;

import app.trade.dashboard.DashboardPresenter;

public class AccountSummaryView extends MaterialCardView {

    public interface ExpandCallback {
        void onExpanded();
    }

    /**
     * readAttributes reads this array by index (0, 1 and 2), so the order of the attributes in it
     * decides which value becomes the icon, the label or the title.
     */
    public static final int[] cardStyleAttrs = AccountSummaryStyleable.AccountSummaryCardView;

    // Outer views
    private ImageView iconView;
    private TextView titleView;
    private TextView profitLossTitleView;
    private CensorableTextView assetValueView;
    private CensorableTextView profitLossView;
    private ImageView expandSwitch;

    // Expanded content
    private FrameLayout expandableContent;
    private ExpandCallback callback;

    /**
     * -1 means no icon attribute was given, and init then leaves the layout's own icon in place.
     */
    private int iconResId = -1;
    private String titleText;
    private String profitLossLabel;
    /**
     * Written by showDetails only; toggleShowDetails decides from the content's visibility, not
     * from this flag.
     */
    public boolean expanded = false;

    public AccountSummaryView(Context context,
                              AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void animateContent(boolean expand) {
        Animation expandableContentAnimation = new ExpandCollapseAnimation(expandableContent, expand ? 0 : 1);
        // SECOND_IN_MILLIS / 10 is 1000 / 10, so the animation runs for 100 ms, the same as the
        // switch rotation.
        expandableContentAnimation.setDuration(DateUtils.SECOND_IN_MILLIS / 10);
        expandableContent.startAnimation(expandableContentAnimation);
    }

    // Custom layout methods
    private void init(Context context, AttributeSet attrs) {
        // With a null context nothing is inflated and every view field stays null.
        if (context == null) return;

        if (attrs != null) {
            readAttributes(context, attrs);
        }
        // Passing this as the root attaches the layout's children to the card, which the
        // findViewById calls in bindViews rely on.
        inflate(context, R.layout.com_talrotia_cl_trade_account_card, this);
        bindViews();
        if(iconResId != -1)
            setIconDrawable(context.getDrawable(iconResId));
        if(titleText != null)
            titleView.setText(titleText);
        // With no label, both the label and its value are hidden with INVISIBLE rather than GONE,
        // so they still take their space in the layout.
        if(profitLossLabel != null)
            profitLossTitleView.setText(profitLossLabel);
        else {
            profitLossTitleView.setVisibility(INVISIBLE);
            profitLossView.setVisibility(INVISIBLE);
        }
        expandSwitch.setOnClickListener(this::onExpandSwitchClicked);
    }

    private void bindViews() {
        iconView = findViewById(R.id.account_card_icon_iv);
        titleView = findViewById(R.id.account_card_title_tv);
        profitLossTitleView = findViewById(R.id.account_card_today_profit_loss_title);
        assetValueView = findViewById(R.id.account_card_asset_value_ctv);
        profitLossView = findViewById(R.id.account_card_today_profit_loss_ctv);
        expandSwitch = findViewById(R.id.account_card_expand_switch_iv);
        expandableContent = findViewById(R.id.account_card_expandable_content_fl);
    }

    private void readAttributes(
            Context context,
            AttributeSet attrs
    ) {
        // The index-based reads must happen before recycle returns the array to its pool.
        TypedArray a = context.obtainStyledAttributes(attrs, cardStyleAttrs);
        // Index 0 is the icon resource, with -1 when the attribute is absent. getString returns
        // null for an absent title (index 2) or label (index 1), which init treats as "keep the
        // layout's text".
        iconResId = a.getResourceId(
                0,
                -1
        );
        titleText = a.getString(
                2
        );
        profitLossLabel = a.getString(
                1
        );
        a.recycle();
    }

    private void animateExpandSwitch(boolean expand) {
        if (expand) {
            // The switch turns from 0 to 180 degrees on expand and from 180 back to 0 on collapse.
            // The start angle is fixed, so each animation begins from that angle.
            ObjectAnimator.ofFloat(expandSwitch, "rotation", 0, 180)
                    .setDuration(DateUtils.SECOND_IN_MILLIS / 10)
                    .start();

        } else {
            ObjectAnimator.ofFloat(expandSwitch, "rotation", 180, 0)
                    .setDuration(DateUtils.SECOND_IN_MILLIS / 10)
                    .start();
        }
    }

    public void censorInformation(boolean censor) {
        assetValueView.censorContent(censor);
        profitLossView.censorContent(censor);
    }

    /**
     * The raw string goes through DashboardPresenter.displayFormat before it is stored, and then
     * the view is asked to refresh what it shows.
     */
    public void setNetAssetValueString(String str) {
        assetValueView.setContentString(DashboardPresenter.displayFormat(str));
        assetValueView.refreshContentVisibility();
    }

    public void setProfitAndLossString(String str) {
        profitLossView.setContentString(DashboardPresenter.displayFormat(str));
        profitLossView.refreshContentVisibility();
    }

    public void showDetails(boolean expand) {
        expanded = expand;
        animateContent(expand);
        animateExpandSwitch(expand);
        // The callback fires only on expand and only when one is set; a collapse notifies no one.
        if(expand && callback != null)
            callback.onExpanded();
    }

    private void onExpandSwitchClicked(View v) {
        toggleShowDetails();
    }

    /**
     * Children go into the expandable frame, so this only works after init has bound that frame.
     */
    public void addExpandedContent(View child) {
        expandableContent.addView(child);
    }

    public void setCallback(ExpandCallback callback) {
        this.callback = callback;
    }

    public void setIconDrawable(Drawable drawable) {
        this.iconView.setImageDrawable(drawable);
    }

    public void setTitleString(String titleString) {
        this.titleView.setText(titleString);
    }

    public void toggleShowDetails() {
        // Any state other than VISIBLE, including INVISIBLE and GONE, counts as collapsed, so the
        // next call expands.
        boolean shouldExpand = expandableContent.getVisibility() != VISIBLE;

        showDetails(shouldExpand);
    }
}
