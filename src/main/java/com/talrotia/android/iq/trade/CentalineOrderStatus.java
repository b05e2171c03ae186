/*
 * Maps order status codes from the API to their display resources: a label, two icon sets, text
 * and background colours, and a group. A static block fills a lookup map from each constant's code
 * after the constants exist, and fromApiString resolves a code through it, giving null for a null
 * or unknown code. getIconResource picks between the two icon sets from the global background
 * setting, and the order history list reads these values to draw each row's status.
 */
package com.talrotia.android.iq.trade;

import android.content.Context;

import com.talrotia.centaline.android.R;
import com.talrotia.library.android.util.AppUtils;
import com.talrotia.mq.setting.SettingHelper;

import java.util.HashMap;

public enum CentalineOrderStatus {
    /**
     * Constructor arguments run code, group, label, classic icon, regular icon, text colour,
     * background colour; the classic icon comes before the regular one.
     */
    PND("PND", OrderGroup.PENDING, R.string.order_status_PND, R.drawable.com_talrotia_trade_order_classic_new, R.drawable.com_talrotia_trade_order_new, R.color.text_color_order_status_PND, R.color.background_color_order_status_PND),
    REG("REG", OrderGroup.PENDING, R.string.order_status_REG, R.drawable.com_talrotia_trade_order_classic_q, R.drawable.com_talrotia_trade_order_q, R.color.text_color_order_status_REG, R.color.background_color_order_status_WA),
    PTR("PTR", OrderGroup.PENDING, R.string.order_status_PTR, R.drawable.com_talrotia_trade_order_classic_new, R.drawable.com_talrotia_trade_order_new, R.color.text_color_order_status_PTR, R.color.background_color_order_status_PTR),
    PTC("PTC", OrderGroup.PENDING, R.string.order_status_PTC, R.drawable.com_talrotia_trade_order_classic_new, R.drawable.com_talrotia_trade_order_new, R.color.text_color_order_status_PTC, R.color.background_color_order_status_PTC),
    PTA("PTA", OrderGroup.PENDING, R.string.order_status_PTA, R.drawable.com_talrotia_trade_order_classic_new, R.drawable.com_talrotia_trade_order_new, R.color.text_color_order_status_PTA, R.color.background_color_order_status_PTA),
    DIS("DIS", OrderGroup.PENDING, R.string.order_status_DIS, R.drawable.com_talrotia_trade_order_classic_rej, R.drawable.com_talrotia_trade_order_rej, R.color.text_color_order_status_DIS, R.color.background_color_order_status_DIS),
    PFL("PFL", OrderGroup.PENDING, R.string.order_status_PFL, R.drawable.com_talrotia_trade_order_classic_pex, R.drawable.com_talrotia_trade_order_pex, R.color.text_color_order_status_PFL, R.color.background_color_order_status_PFL),
    HLD("HLD", OrderGroup.PENDING, R.string.order_status_HLD, R.drawable.com_talrotia_trade_order_classic_wa, R.drawable.com_talrotia_trade_order_wa, R.color.text_color_order_status_WA, R.color.background_color_order_status_Q),
    /**
     * Both icons are 0 here, so getIconResource returns 0 for CAN in either theme, which the order
     * list treats as no icon.
     */
    CAN("CAN", OrderGroup.CANCELLED, R.string.order_status_CAN, 0, 0, R.color.text_color_order_status_CAN, R.color.background_color_order_status_CAN),
    REJ("REJ", OrderGroup.CANCELLED, R.string.order_status_REJ, R.drawable.com_talrotia_trade_order_classic_rej, R.drawable.com_talrotia_trade_order_rej, R.color.text_color_order_status_REJ, R.color.background_color_order_status_REJ),
    FFL("FFL", OrderGroup.COMPLETE, R.string.order_status_FFL, R.drawable.com_talrotia_trade_order_classic_fex, R.drawable.com_talrotia_trade_order_fex, R.color.text_color_order_status_FFL, R.color.background_color_order_status_FFL);

    /**
     * Declared before the static block, so the map exists when that block fills it.
     */
    private static final HashMap<String, CentalineOrderStatus> LOOKUP_MAP = new HashMap<>();
    /**
     * These fields are package-private; the order history adapter reads backgroundColorResId
     * directly.
     */
    final String code;
    final OrderGroup group;
    final int textResId, iconResId, classicIconResId;
    final int textColorResId, backgroundColorResId;

    CentalineOrderStatus(String code, OrderGroup group,
                         int textResId,
                         int classicIconResId,
                         int iconResId,
                         int textColorResId,
                         int backgroundColorResId
    ) {
        this.code = code;
        this.group = group;
        this.textResId =  textResId;

        this.classicIconResId = classicIconResId;
        this.iconResId =  iconResId;

        this.textColorResId = textColorResId;
        this.backgroundColorResId = backgroundColorResId;
    }

    /**
     * Resolves the label through the given context; the no-argument overload below resolves it
     * through AppUtils instead.
     */
    public String getDisplayedString(Context context) {
        return context.getString(textResId);
    }

    public int getIconResource() {
        // When SettingHelper.bgColor equals WHITE the classic set is used, e.g. PND then gives
        // com_talrotia_trade_order_classic_new, otherwise com_talrotia_trade_order_new.
        return SettingHelper.bgColor == SettingHelper.WHITE ? classicIconResId : iconResId;
    }

    public String getDisplayedString() {
        return AppUtils.getString(textResId);
    }

    /**
     * The match is exact and case-sensitive, so "PND" finds PND while "pnd" or " PND" gives null.
     */
    public static CentalineOrderStatus fromApiString(String apiString) {
        return apiString == null ? null : LOOKUP_MAP.get(apiString);
    }

    static {
        // Each code equals its constant's name and all eleven are distinct, so no entry overwrites
        // another.
        for (CentalineOrderStatus orderStatus : values()) {
            LOOKUP_MAP.put(orderStatus.code, orderStatus);
        }
    }

    /**
     * Eight statuses fall in PENDING, two in CANCELLED and one (FFL) in COMPLETE.
     */
    enum OrderGroup {
        PENDING, COMPLETE, CANCELLED
    }
}
