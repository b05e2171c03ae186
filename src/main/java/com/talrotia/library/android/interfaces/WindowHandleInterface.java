package com.talrotia.library.android.interfaces;

import android.content.Context;

/**
 * Popups of the main screen: login/logout, exit, and whether one of them is showing.
 */
public interface WindowHandleInterface {
    boolean isWindowShowing();

    void dismissLoginOrLogoutPop();

    void showExitPop();

    void showLoginOrLogoutPop(Context context);
}
