/*
 * Binds a displayed timeout value and two step buttons to the shared SettingHelper.timeout, moving
 * it one position up or down within the fixed timeouts list. Each press looks up the current
 * position, applies the neighbouring value through SettingHelper.changeTimeout and updates the
 * text.
 */
package com.talrotia.mq.setting;

import android.view.View;
import android.widget.TextView;

class TimeoutSelector {

    private static final int[] timeouts = {15, 30};

    public static void applyLogic(TextView txtView,
                                  View btnIncrease,
                                  View btnDecrease) {
        txtView.setText(String.valueOf(SettingHelper.timeout));

        // With fewer than two entries there is no neighbour to step to, so no click handlers are
        // attached.
        if (timeouts.length >= 2) {
            btnIncrease.setOnClickListener(v -> increaseTimeout(txtView, v));
            btnDecrease.setOnClickListener(v -> decreaseTimeout(txtView, v));
        }
    }

    /**
     * Returns the position of SettingHelper.timeout in timeouts, or 0 when it is not listed; e.g.
     * a timeout of 20 maps to 0, so increase moves to 30 and decrease does nothing.
     */
    private static int findTimeoutIndex() {
        int timeoutIndex = 0;
        for (int ti = 0; ti < timeouts.length; ti++) {
            if (timeouts[ti] == SettingHelper.timeout) {
                timeoutIndex = ti;
                break;
            }
        }
        return timeoutIndex;
    }

    private static void increaseTimeout(TextView tv, View v) {
        int i = findTimeoutIndex();
        if (i == timeouts.length - 1) {
            return; // already the largest timeout
        }
        applyTimeout(timeouts[i + 1], tv);
    }

    private static void decreaseTimeout(TextView tv, View v) {
        int i = findTimeoutIndex();
        if (i == 0) {
            return; // already the smallest timeout
        }
        applyTimeout(timeouts[i - 1], tv);
    }

    private static void applyTimeout(int v, TextView tv) {
        SettingHelper.changeTimeout(v, null);
        tv.setText(String.valueOf(v));
    }
}
