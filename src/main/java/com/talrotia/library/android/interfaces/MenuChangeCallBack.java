package com.talrotia.library.android.interfaces;

/**
 * Implemented by the main screen: switches tabs, language, the more-menu popup and the banner ad.
 */
public interface MenuChangeCallBack {
    void changeLan();

    void changeMainMenu(int menuId);

    void jumpToAccount();

    void operateMorePop(String type);

    void updateAD(String url);
}
