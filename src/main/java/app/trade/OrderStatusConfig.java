/*
 * Holds app-wide trading settings as public static fields: four on/off flags plus lists and maps
 * of status, market and currency codes, all filled once by the static initializer when the class
 * first loads. The flags are not final and the collections are mutable, so any code can change
 * them and every reader sees the change.
 */
package app.trade;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrderStatusConfig {
    public static boolean allowBuy = true;
    public static boolean secondPasswordRequired = false;
    public static boolean allowCancel = false;
    public static boolean allowAmend = true;
    public static final List<String> feStatusCodes = new ArrayList<>();
    public static final List<String> cancelStatusCodes = new ArrayList<>();
    public static final List<String> rejectStatusCodes = new ArrayList<>();
    public static final Map<String, String> marketPrefixMap = new HashMap<>();
    public static final List<String> prefixedMarkets = new ArrayList<>();
    public static final Map<String, String> currencyMap = new HashMap<>();
    public static final List<String> marketsWithPrefix = new ArrayList<>();
    public static final List<String> pendingMarkets = new ArrayList<>();
    /**
     * Both status lists share REJ, PTR, PTC, DIS, CAN and FFL; only the active list also holds PTA
     * and HLD.
     */
    public static final List<String> activeStatusCodes = new ArrayList<>();
    public static final List<String> closedStatusCodes = new ArrayList<>();
    static {
        feStatusCodes.add("FEX");
        cancelStatusCodes.add("CAN");
        rejectStatusCodes.add("REJ");
        // HKEX maps to an empty prefix and SH-A to "SH."; a market absent from the map gives null
        // from get.
        marketPrefixMap.put("HKEX", "");
        marketPrefixMap.put("SH-A", "SH.");
        prefixedMarkets.add("SH-A");
        currencyMap.put("RMB", "CNY");
        marketsWithPrefix.add("SH-A");
        marketsWithPrefix.add("SZ-A");
        marketsWithPrefix.add("HKEX");

        activeStatusCodes.add("REJ");
        activeStatusCodes.add("PTR");
        activeStatusCodes.add("PTC");
        activeStatusCodes.add("PTA");
        activeStatusCodes.add("DIS");
        activeStatusCodes.add("CAN");
        activeStatusCodes.add("FFL");
        activeStatusCodes.add("HLD");

        closedStatusCodes.add("REJ");
        closedStatusCodes.add("PTR");
        closedStatusCodes.add("PTC");
        closedStatusCodes.add("DIS");
        closedStatusCodes.add("CAN");
        closedStatusCodes.add("FFL");
    }
}
