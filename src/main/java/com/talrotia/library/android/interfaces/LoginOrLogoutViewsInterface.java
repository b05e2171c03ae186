/*
 * Declares the callbacks a login or logout view implements: dismiss, handle a failed login, react
 * to success or logout, and save user info.
 */
package com.talrotia.library.android.interfaces;

import android.content.Context;

public interface LoginOrLogoutViewsInterface {
    void dismiss();
    void enableWhenLoginFailed(int flag);

    void onLogOnSuccess();

    void onLogout();
    void saveUserInfo(Context context);
}
