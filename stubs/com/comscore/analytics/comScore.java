// Stand-in for the comScore analytics SDK (com.comscore.analytics.comScore), which no registry the
// build uses serves. It only counts foreground sessions. Only the members the app calls.
package com.comscore.analytics;

public class comScore {

    private static int foregroundCount = 0;

    public static synchronized void onEnterForeground() {
        foregroundCount++;
    }

    public static synchronized void onExitForeground() {
        if (foregroundCount > 0) {
            foregroundCount--;
        }
    }
}
