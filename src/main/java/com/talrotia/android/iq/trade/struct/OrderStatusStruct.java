/*
 * Resolves an order status text into string, color and drawable resources by looking up names
 * built from a fixed prefix plus the status text. Results are cached per status text in a static
 * map that all callers share. A missing text or background color falls back to the matching
 * "other" color, and drawable names use the lower-cased status. Despite their names, the two color
 * fields hold color values returned by getColor, not resource identifiers.
 */
package com.talrotia.android.iq.trade.struct;

import android.content.Context;
import android.content.res.Resources;

import java.io.Serializable;
import java.util.HashMap;

import app.trade.TradeUtil;

public class OrderStatusStruct implements Serializable {

    private int statusStringId;
    private int statusColorId;
    private int statusBackgroundColorId;
    private int statusDarkImgId;
    private int statusClassicImgId;

    /**
     * Created on first use and never cleared here. Keys are the exact status text, so "Filled" and
     * "FILLED" get separate entries, while their drawable names come out the same.
     */
    public static HashMap<String, OrderStatusStruct> orderStatusStructMap;

    private static String statusPrefix = "order_status_";
    private static String colorPrefix = "text_color_order_status_";
    private static String backgroundColorPrefix = "background_color_order_status_";
    private static String darkImgPrefix = "com_talrotia_trade_order_";
    private static String classicImgPrefix = "com_talrotia_trade_order_classic_";

    public static OrderStatusStruct getOrderStatusStruct(Context context, String statusText) {

        if (orderStatusStructMap == null) {
            orderStatusStructMap = new HashMap<>();
        }

        OrderStatusStruct osStruct;
        // A cache hit returns the same instance each time, so a setter called on it changes the
        // result of every later lookup of that status.
        if (orderStatusStructMap.containsKey(statusText)) {
            osStruct = orderStatusStructMap.get(statusText);
        } else {
            osStruct = new OrderStatusStruct();
            Resources res = context.getResources();
            int stringId = TradeUtil.getIdentifierByName(context, "string",
                    statusPrefix + statusText);
            // Only a positive identifier is kept; anything else is stored as 0, so callers can
            // treat 0 as meaning the status has no string.
            if (stringId > 0) {
                osStruct.setStatusStringId(stringId);
            } else {
                osStruct.setStatusStringId(0);
            }

            int colorId = TradeUtil.getIdentifierByName(context, "color",
                    colorPrefix + statusText);
            // Stores the color value resolved through getColor, not its identifier. When no color
            // exists for this status, the "text_color_order_status_other" color is used instead,
            // so that resource must exist.
            if (colorId > 0) {
                osStruct.setStatusColorId(res.getColor(colorId));
            } else {
                osStruct.setStatusColorId(res.getColor(
                        TradeUtil.getIdentifierByName(context, "color",
                                colorPrefix + "other")));
            }

            int backgroundColorId = TradeUtil.getIdentifierByName(context,
                    "color", backgroundColorPrefix + statusText);
            if (backgroundColorId > 0) {
                osStruct.setStatusBackgroundColorId(res.getColor(backgroundColorId));
            } else {
                osStruct.setStatusBackgroundColorId(res.getColor(
                        TradeUtil.getIdentifierByName(context, "color",
                                backgroundColorPrefix + "other")));
            }

            // Drawable identifiers are stored exactly as getIdentifierByName returns them, with no
            // fallback; status "Filled" looks up "com_talrotia_trade_order_filled".
            osStruct.setStatusDarkImgId(TradeUtil.getIdentifierByName(
                    context, "drawable", darkImgPrefix + statusText.toLowerCase()));
            osStruct.setStatusClassicImgId(TradeUtil.getIdentifierByName(
                    context, "drawable",
                    classicImgPrefix + statusText.toLowerCase()));

            orderStatusStructMap.put(statusText, osStruct);
        }

        return osStruct;
    }

    public int getStatusBackgroundColorId() {
        return statusBackgroundColorId;
    }

    public int getStatusClassicImgId() {
        return statusClassicImgId;
    }

    public int getStatusColorId() {
        return statusColorId;
    }

    public int getStatusDarkImgId() {
        return statusDarkImgId;
    }

    public int getStatusStringId() {
        return statusStringId;
    }

    public void setStatusBackgroundColorId(int statusBackgroundColorId) {
        this.statusBackgroundColorId = statusBackgroundColorId;
    }

    public void setStatusClassicImgId(int statusClassicImgId) {
        this.statusClassicImgId = statusClassicImgId;
    }

    public void setStatusColorId(int statusColorId) {
        this.statusColorId = statusColorId;
    }

    public void setStatusDarkImgId(int statusDarkImgId) {
        this.statusDarkImgId = statusDarkImgId;
    }

    public void setStatusStringId(int statusStringId) {
        this.statusStringId = statusStringId;
    }


}
