/*
 * Holds one process-wide set of ad display switches, a grid keyed by screen and access level where
 * every cell starts as false, plus a server token that callers set and read later. The single
 * instance is built lazily through a holder class on the first getInstance call.
 */
package config;

import com.talrotia.centaline.vioo.ViooWebpageUrlConstants;

import java.util.Arrays;

import util.quote.GridTable;

import static com.talrotia.centaline.vioo.ViooWebpageUrlConstants.Query.Access.PRIVATE;
import static com.talrotia.centaline.vioo.ViooWebpageUrlConstants.Query.Access.PUBLIC;
import static com.talrotia.centaline.vioo.ViooWebpageUrlConstants.Query.Screen.INFO;
import static com.talrotia.centaline.vioo.ViooWebpageUrlConstants.Query.Screen.IPO;
import static com.talrotia.centaline.vioo.ViooWebpageUrlConstants.Query.Screen.ME;
import static com.talrotia.centaline.vioo.ViooWebpageUrlConstants.Query.Screen.QUOTES;
import static com.talrotia.centaline.vioo.ViooWebpageUrlConstants.Query.Screen.TRADE;

/**
 * 广告显示开关的配置
 */
public class AdShowConfig {

    private final GridTable<
            ViooWebpageUrlConstants.Query.Screen,
            ViooWebpageUrlConstants.Query.Access,
            Boolean> centerAdShowStatusTable;

    private String serverToken;

    private AdShowConfig() {
        ViooWebpageUrlConstants.Query.Screen[] screen =
                new ViooWebpageUrlConstants.Query.Screen[]{QUOTES, INFO, TRADE, IPO, ME};
        ViooWebpageUrlConstants.Query.Access[] access =
                new ViooWebpageUrlConstants.Query.Access[]{PRIVATE, PUBLIC};
        // One row per access value and one column per screen, so two rows of five, filled with
        // false so every cell starts switched off.
        Boolean[][] defaultDisplayArray = new Boolean[access.length][screen.length];
        for (Boolean[] array : defaultDisplayArray) Arrays.fill(array, false);
        centerAdShowStatusTable = GridTable.fromArrays(screen, access, defaultDisplayArray);
    }

    public static AdShowConfig getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * The JVM initializes this class only when getInstance first touches it, and class
     * initialization runs once, so creation is lazy and happens once even across threads.
     */
    private static class SingletonHolder {
        private static final AdShowConfig instance = new AdShowConfig();
    }

    public GridTable<
            ViooWebpageUrlConstants.Query.Screen,
            ViooWebpageUrlConstants.Query.Access,
            Boolean> getCenterAdShowStatusTable() {
        // Returns the singleton's own table reference, so every caller works with the same grid.
        return centerAdShowStatusTable;
    }

    public String getServerToken() {
        return serverToken;
    }

    public void setServerToken(String serverToken) {
        this.serverToken = serverToken;
    }
}
