package com.talrotia.library.android.interfaces;

import com.talrotia.library.external.BaseLibFragment;
import com.talrotia.library.external.RefreshContentLibFragment;

/**
 * What the library asks of the application (MainHelper.initApplication hands it over): whether
 * the app is in front, the start-up checks, the A-share (port 8000) quote session, and the shared
 * handling of a failed refresh.
 */
public interface AppStatus {
    boolean isAppOnForeground();

    void checkVersion();

    void verifyCompany();

    void initCCOGTCP();

    void closeCCOGTCP();

    /** Registers a code on the A-share feed; true when it will get real-time data. */
    boolean regCCOG(String code);

    void unRegCCOG(String code);

    void onErrorResponse(BaseLibFragment baseFragment, RefreshContentLibFragment childFragment,
                         RefreshContentLibFragment grandChildFragment, boolean showError);
}
