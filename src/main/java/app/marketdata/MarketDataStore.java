/*
 * Holds the app's reference market data (AH pairs, brokers, tick tables, warrants, trading days
 * and hours, industries, screens, futures, index lists and US code maps) in static collections,
 * filled by Formatter objects and read back by static lookups. active() builds one parser per
 * field key and registers it in formatters, so a caller can pick the parser for a field and pass
 * its payload to formatData; it must run before data arrives and also sets the parser used by
 * loadLegacyData. Most parsers append to or overwrite shared state, so repeated loads accumulate
 * until clearForLoginOrLoginOut empties the caches. Warrant lookups switch between two sets of
 * maps depending on whether field "8" is in AppUtils.fieldIdSet.
 */
package app.marketdata;

import android.text.TextUtils;

import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.android.util.Bmp108Manager;
import com.talrotia.library.android.util.ConfigurationUtils;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.external.utils.SettingLibHelper;

import app.broker.model.BrokerInfo;
import app.index.model.IndexEntry;
import app.res.StringIds;
import app.trade.format.Formatter;
import app.util.StrokeCounts;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MarketDataStore {

    /**
     * Replaced whole by AdrFormatter from a pipe-separated payload; it stays null until then and
     * again after logout, and hasADR and getADRList treat null as an empty list.
     */
    public static String[] adrCodes;

    public static List<String> codeList = new ArrayList<String>();

    public static List<Long> timestamps = new ArrayList<Long>();

    /**
     * Per-code NameFormatter entries whose type is set by WarrantFormatter and EtfFormatter;
     * written only while useEntityCache is true.
     */
    private static Map<String, NameFormatter> typedEntities = new HashMap<String, NameFormatter>();
    /**
     * A-share name entries keyed by full code such as a dotted "prefix.short" code, filled by
     * AShareFormatter only while useEntityCache is true.
     */
    private static Map<String, NameFormatter> nameEntities = new HashMap<String, NameFormatter>();
    /**
     * Maps an H-share code to its paired A-share code; aShareToAh below holds the same pairs in
     * reverse, and both are filled together by AhCodeFormatter.
     */
    public static Map<String, String> ahToAShare = new HashMap<String, String>();
    public static Map<String, String> aShareToAh = new HashMap<String, String>();
    /**
     * Keyed by A-share code: 1 when the pair's exchange column reads "SSE", 0 when it reads
     * "SZSE"; any other value leaves the code without an entry.
     */
    public static Map<String, Integer> ahExchangeType = new HashMap<String, Integer>();
    /**
     * Price thresholds per tick-table key, in the order SpreadFormatter read them; getSpreadKey
     * scans them front to back and so relies on that order being ascending.
     */
    public static Map<String, List<Double>> spreadLevels = new HashMap<String, List<Double>>();
    /**
     * Per tick-table key, maps each price threshold to the tick size used at or below it; "0" is
     * the default table read by getSmallestSpread and getSpreadByPrice.
     */
    public static Map<String, Map<Double, Double>> spreadTable = new HashMap<String, Map<Double, Double>>();
    /**
     * Warrant code to underlying code, filled by WarrantFormatter and read by getUnderlyingCode
     * when field "8" is active.
     */
    private static Map<String, String> underlyingByWarrant = new HashMap<String, String>();
    /**
     * Security type per code as assigned by WarrantFormatter; getSecType returns -1 for codes not
     * present here.
     */
    public static Map<String, Integer> secTypes = new HashMap<String, Integer>();
    /**
     * Underlying codes that have at least one warrant and are not made of digits only.
     */
    private static List<String> nonNumericCodes = new Vector<String>();

    private static List<String> inlineWarrants = new Vector<String>();

    /**
     * Created in active(); until then loadLegacyData reads data but has no parser to hand it to,
     * so the legacy maps stay empty.
     */
    private static UnderlyingFormatter underlyingFormatter;

    /**
     * HK industries keyed by code; hkIndustryCodes below holds the same codes in input order, and
     * both are rebuilt by HkIndustryFormatter.
     */
    public static Map<String, Industry> industryByCode = new HashMap<String, Industry>();
    public static List<String> hkIndustryCodes = new Vector<String>();
    public static Map<String, Industry> usIndustries = new HashMap<String, Industry>();
    public static List<String> usIndustryCodes = new Vector<String>();
    /**
     * US trading days as yyyyMMdd strings, sorted; fixed-width digit strings sort in date order.
     */
    private static Vector<String> usTradingDays = new Vector<String>();
    /**
     * US names by code from UsMsCodeFormatter; usMsCodes keeps the codes in input order.
     */
    private static Map<String, String> usMsNames = new HashMap<String, String>();
    private static List<String> usMsCodes = new Vector<String>();
    /**
     * Code to IB code from UsMsIbFormatter; usMsReverse holds the reverse, so a value shared by
     * two keys keeps only the key read last.
     */
    private static Map<String, String> usMsIbCodeMap = new HashMap<String, String>();
    private static Map<String, String> usMsReverse = new HashMap<String, String>();

    public static Long lastUpdate = 0L;

    /**
     * Future names in the order first seen, without duplicates, appended by FutureMapFormatter.
     */
    public static List<String> underlyingCodes = new ArrayList<String>();

    /**
     * Sorted contract codes per future name; a name appears here only once its list reaches the
     * minimum count that FutureMapFormatter applies.
     */
    private static Map<String, List<String>> futureMap = new HashMap<String, List<String>>();
    private static Map<String, String> futureNames = new HashMap<String, String>();
    private static Vector<String> hkTradingDays = new Vector<String>();

    /**
     * Trading hours by market, then by session type, updated in place by TradingTimeFormatter.
     */
    private static Map<String, Map<String, TradingHours>> tradingTimeMap = new HashMap<String, Map<String, TradingHours>>();
    /**
     * Starts at "1230" and is replaced by each non-empty cutoff in the trading-time payload, so
     * the last such row wins.
     */
    private static String stockDefCutoff = "1230";
    /**
     * Appended by EtfFormatter on every load, so a repeated load adds the same codes again; isETF
     * only tests membership.
     */
    public static List<String> etfCodes = new ArrayList<String>();
    /**
     * A LinkedHashMap, so iteration follows the registration order in active().
     */
    public static Map<String, Formatter> formatters = new LinkedHashMap<String, Formatter>();

    /**
     * Issue-set names per language key from SettingLibHelper; the three vectors share indexes, so
     * position i names the same set in each language.
     */
    public static Map<Integer, Vector> issueSets = new HashMap<Integer, Vector>();

    /**
     * Screen name to its StockInfo entries, replaced per screen by ScreenFormatter and sorted with
     * StockInfo's own ordering.
     */
    public static final Map<String, List<StockInfo>> screenLists = new HashMap();

    private static Map<String, List<String>> optionLists = new HashMap<String, List<String>>();
    private static Map<String, String> codeAliases = new HashMap<String, String>();
    private static Map<String, List<String>> indexCodeLists = new HashMap<String, List<String>>();
    /**
     * First-column code to second-column key from AhftCodeFormatter; ahftKeys holds the reverse
     * and backs isAHFTIndex.
     */
    public static Map<String, String> ahftCodes = new HashMap<String, String>();
    private static Map<String, String> ahftKeys = new HashMap<String, String>();

    /**
     * First-column code to third-column key from DtdcCodeFormatter; dtdcKeys is the reverse, and
     * getDTDCCode checks both.
     */
    public static Map<String, String> dtdcCodes = new HashMap<String, String>();
    public static Map<String, String> dtdcKeys = new HashMap<String, String>();

    /**
     * Member code to its group key; subIndustryCodes holds each group's members, and a code listed
     * in two groups keeps the later group here.
     */
    public static Map<String, String> subIndustryKey = new HashMap<String, String>();
    public static Map<String, String[]> subIndustryCodes = new HashMap<String, String[]>();
    private static Map<String, String> shortToFullCode = new HashMap<String, String>();
    /**
     * Holds both the short and the full form of each A-share code, so isAShareCode accepts either.
     */
    private static List<String> aShareCodes = new ArrayList<String>();
    private static List<NameFormatter> aShareEntities = new ArrayList<NameFormatter>();
    /**
     * Industry codes sorted by IndustryFormatter; industryList keeps the same entries in input
     * order and industryMap gives them by code.
     */
    public static List<String> industryCodeList = new ArrayList<String>();
    private static List<Industry> industryList = new Vector<Industry>();
    private static Map<String, Industry> industryMap = new HashMap<String, Industry>();
    private static Vector<String> shTradingDays = new Vector<String>();
    /**
     * Like aShareCodes, holds both the full and short form of each Shenzhen code.
     */
    private static List<String> szShareCodes = new ArrayList<String>();
    private static Map<String, NameFormatter> szEntityMap = new HashMap<String, NameFormatter>();
    private static List<NameFormatter> szEntities = new ArrayList<NameFormatter>();
    private static Map<String, String> tradingNames = new HashMap<String, String>();

    private static Map<String, Integer> ccyTypes = new HashMap<String, Integer>();

    private static Map<String, String[]> codeNames = new HashMap<String, String[]>();
    /**
     * Second industry set, filled by IndustryAltFormatter in the same shape as industryMap,
     * industryList and industryCodeList; getIndustryCodes and getIndustryName select it with type
     * 2.
     */
    private static Map<String, Industry> industryMapSub = new HashMap<String, Industry>();
    private static List<Industry> industryListSub = new Vector<Industry>();
    public static List<String> industryCodesSub = new ArrayList<String>();
    private static Vector<String> szTradingDays = new Vector<String>();
    /**
     * Replaced by HotSectorFormatter on each non-null payload.
     */
    private static List<Category> hotSectors = new ArrayList<Category>();
    /**
     * Legacy warrant-to-underlying map filled by UnderlyingFormatter through loadLegacyData; read
     * when field "8" is not active.
     */
    private static Map<String, String> underlyingMap = new HashMap<String, String>();
    /**
     * Legacy counterpart of secTypes, using the same 0, 1 and 2 values.
     */
    public static Map<String, Integer> warrantTypes = new HashMap<String, Integer>();
    /** Turnover (HKD) from which a trade counts as a block trade in the block-trade totals. */
    public static long blockTradeTurnoverThreshold = 1000000L;
    /**
     * Legacy list of inline warrant codes, filled by UnderlyingFormatter.
     */
    private static List<String> inlineWarrantList = new Vector<String>();
    /**
     * Broker details by broker code from BrokerFormatter.
     */
    public static Map<String, BrokerInfo> brokers = new HashMap<String, BrokerInfo>();
    /**
     * Maps each code in a broker's sixth column to that broker's code; a code listed under two
     * brokers maps to the one read last.
     */
    public static Map<String, String> brokerCodeMap = new HashMap<String, String>();
    /**
     * [code, name] pairs ordered by StrokeOrderComparator: traditional name (English when blank)
     * here, simplified name (English when blank) and English name in the next two lists.
     */
    public static ArrayList<String[]> brokerSortedCodes = new ArrayList<String[]>();
    public static ArrayList<String[]> brokerSortedScNames = new ArrayList<String[]>();
    public static ArrayList<String[]> brokerSortedEngNames = new ArrayList<String[]>();

    private static Map<String, StockInfo> prosticToTalrotia = new HashMap<String, StockInfo>();
    private static Map<String, StockInfo> talrotiaToProstick = new HashMap<String, StockInfo>();

    /**
     * Language key ("tc", "sc" or "eng"), then region ("local", "china" or "global"), to the index
     * entries kept for it.
     */
    public static Map<String, Map<String, List<IndexEntry>>> indexJsonMap = new HashMap<String, Map<String, List<IndexEntry>>>();
    /**
     * Per language, index code to {short name, long name} for getIndexName.
     */
    public static Map<String, Map<String, String[]>> indexNames = new HashMap<String, Map<String, String[]>>();

    /**
     * Gates every write to typedEntities, nameEntities, szEntityMap, aShareEntities, szEntities,
     * futureNames and shortToFullCode; while it is false those stay empty.
     */
    private static boolean useEntityCache = false;

    /**
     * Creates every parser, including the legacy one for field "8" data, and registers each under
     * its field key. Most parsers are inner classes tied to this instance, which the trading-day
     * parsers use for getLongtoTime. Calling it again replaces each registered parser and the
     * legacy one.
     */
    public void active() {
        underlyingFormatter = new UnderlyingFormatter();
        AhCodeFormatter ahCodeFormatter = new AhCodeFormatter();
        BrokerFormatter brokerFormatter = new BrokerFormatter();
        SpreadFormatter spreadFormatter = new SpreadFormatter();
        WarrantFormatter warrantFormatter = new WarrantFormatter();
        AdrFormatter adrFormatter = new AdrFormatter();
        HkTradingDayFormatter hkTradingDayFormatter = new HkTradingDayFormatter();
        TradingTimeFormatter tradingTimeFormatter = new TradingTimeFormatter();
        EtfFormatter etfFormatter = new EtfFormatter();
        IssueSetFormatter issueSetFormatter = new IssueSetFormatter();
        SubIndustryFormatter subIndustryFormatter = new SubIndustryFormatter();
        ScreenFormatter screenFormatter = new ScreenFormatter();
        FutureMapFormatter futureMapFormatter = new FutureMapFormatter();
        AhftCodeFormatter ahftCodeFormatter = new AhftCodeFormatter();
        DtdcCodeFormatter dtdcCodeFormatter = new DtdcCodeFormatter();
        AShareFormatter aShareFormatter = new AShareFormatter();
        ShTradingDayFormatter shTradingDayFormatter = new ShTradingDayFormatter();
        SzShareFormatter szShareFormatter = new SzShareFormatter();
        SzTradingDayFormatter szTradingDayFormatter = new SzTradingDayFormatter();
        HkIndustryFormatter hkIndustryFormatter = new HkIndustryFormatter();
        IndustryFormatter industryFormatter = new IndustryFormatter();
        IndustryAltFormatter industryAltFormatter = new IndustryAltFormatter();
        HotSectorFormatter hotSectorFormatter = new HotSectorFormatter();
        UsIndustryFormatter usIndustryFormatter = new UsIndustryFormatter();
        // UnderlyingFormatter is not registered: it parses the same field "8" text into the legacy
        // maps and is reached only through loadLegacyData, while WarrantFormatter handles "8"
        // here.
        formatters.put("4", ahCodeFormatter);
        formatters.put("5", brokerFormatter);
        formatters.put("7", spreadFormatter);
        formatters.put("8", warrantFormatter);
        formatters.put("9", adrFormatter);
        formatters.put("17", hkTradingDayFormatter);
        formatters.put("18", tradingTimeFormatter);
        formatters.put("19", etfFormatter);
        formatters.put("29", issueSetFormatter);
        formatters.put("41", subIndustryFormatter);
        formatters.put("43", screenFormatter);
        formatters.put("37", futureMapFormatter);
        formatters.put("39", ahftCodeFormatter);
        formatters.put("40", dtdcCodeFormatter);
        formatters.put("60", aShareFormatter);
        formatters.put("65", shTradingDayFormatter);
        formatters.put("70", szShareFormatter);
        formatters.put("75", szTradingDayFormatter);
        formatters.put("77", hkIndustryFormatter);
        formatters.put("78", industryFormatter);
        formatters.put("79", industryAltFormatter);
        formatters.put("81", hotSectorFormatter);
        formatters.put("indexJson", new IndexJsonFormatter());
        formatters.put("90_US", usIndustryFormatter);
        formatters.put("87_US", new UsTradingDayFormatter());
        formatters.put("89_US", new UsMsCodeFormatter());
        formatters.put("MS_IB", new UsMsIbFormatter());
    }

    /**
     * Login empties only the US maps; logout empties the wider set in clearLoginOutCaches, which
     * leaves out the US maps. Neither path clears the trading-day vectors, which clearTradingList
     * handles.
     */
    public static void clearForLoginOrLoginOut(boolean isLogin) {
        if (isLogin) {
            clearUsCaches();
        }
        else {
            clearLoginOutCaches();
        }
    }

    public static void clearTradingList() {
        shTradingDays.clear();
        szTradingDays.clear();
        hkTradingDays.clear();
    }

    /**
     * True only for a non-empty code that is a key of the US-to-IB map.
     */
    public static boolean containUSMSCode(String code) {
        if (MarketDataStore.usMsIbCodeMap != null && !TextUtils.isEmpty(code)) {
            return MarketDataStore.usMsIbCodeMap.containsKey(code);
        }
        return false;
    }

    /**
     * Looks the code up as an H-share first and as an A-share second, so either side of a pair
     * returns the other: after "H1,A1,SSE" is loaded, "H1" gives "A1" and "A1" gives "H1". Empty
     * input, no loaded pairs or an unknown code give null.
     */
    public static String getAHCode(String code) {
        if (code != null && !code.equals("")) {
            if (ahToAShare.size() > 0) {
                if (ahToAShare.containsKey(code)) {
                    return ahToAShare.get(code);
                }
                else if (aShareToAh.containsKey(code)) {
                    return aShareToAh.get(code);
                }
                else {
                    return null;
                }
            }
            else {
                return null;
            }
        }
        else {
            return null;
        }
    }

    /**
     * Checks only the H-share side, so an A-share code gives null.
     */
    public static String getAShareCode(String code) {
        if (MarketDataStore.ahToAShare.size() == 0)
            return null;

        return MarketDataStore.ahToAShare.get(code);
    }

    /**
     * With isDetail the code may be a broker code or one of its listed codes; without it only
     * listed codes resolve. Both paths return the BrokerInfo stored under the broker code, or
     * null.
     */
    public static BrokerInfo getBrokerName(String code, boolean isDetail) {
        if (code != null && !code.equals("")) {
            if (isDetail) {
                if (brokers != null && brokers.containsKey(code)) {
                    return brokers.get(code);
                }
                else if (brokerCodeMap != null && brokerCodeMap.containsKey(code)) {
                    return brokers.get(brokerCodeMap.get(code));
                }
            }
            else {
                if (brokerCodeMap != null && brokerCodeMap.containsKey(code)) {
                    return brokers.get(brokerCodeMap.get(code));
                }
            }
        }
        return null;
    }

    /**
     * Tries the forward map and then the reverse one, so either column of a record returns the
     * other; empty input or no records give null.
     */
    public static String getDTDCCode(String code) {
        if (code != null && !code.equals("")) {
            if (MarketDataStore.dtdcCodes.size() > 0) {
                if (MarketDataStore.dtdcCodes.containsKey(code)) {
                    return MarketDataStore.dtdcCodes.get(code);
                }
                else if (MarketDataStore.dtdcKeys.containsKey(code)) {
                    return MarketDataStore.dtdcKeys.get(code);
                }
                else {
                    return null;
                }
            }
            else {
                return null;
            }
        }
        else {
            return null;
        }
    }

    /**
     * Keyed by a ProsticksChart entry's code and returns the Chart entry at the same level and
     * position, as linked by linkProstickScreens.
     */
    public static StockInfo getTalrotiaByProstickCode(String code) {
        return MarketDataStore.talrotiaToProstick == null ? null : MarketDataStore.talrotiaToProstick.get(code);
    }

    /**
     * A code that is a second-column key in the AHFT data is first swapped for its first-column
     * code; the group key is then read from subIndustryKey, null when the code belongs to no
     * group.
     */
    public static String getFutureUnderlying(String code) {
        if (isAHFTIndex(code)) {
            return getFutureUnderlying(getAHFTKeyByValue(code));
        }
        return MarketDataStore.subIndustryKey.get(code);
    }

    /**
     * Joins the current language's local, china and global lists in that order into a new list;
     * null when that language has not been loaded.
     */
    public static List<IndexEntry> getIndexJsonList() {
        String currentLang = SettingLibHelper.getLang();
        Map<String, List<IndexEntry>> map = MarketDataStore.indexJsonMap.get(currentLang);
        if (map == null) {
            return null;
        }
        List<IndexEntry> allList = new ArrayList<IndexEntry>();
        allList.addAll(map.get("local"));
        allList.addAll(map.get("china"));
        allList.addAll(map.get("global"));
        return allList;
    }

    /**
     * Returns the short name, the first element of the stored pair, for the current language; null
     * when the index, language or name is missing.
     */
    public static String getIndexName(String index) {
        if (!TextUtils.isEmpty(index) && MarketDataStore.indexNames != null &&
                MarketDataStore.indexNames.get(SettingLibHelper.getLang()) != null &&
                MarketDataStore.indexNames.get(SettingLibHelper.getLang()).get(index) != null &&
                MarketDataStore.indexNames.get(SettingLibHelper.getLang()).get(index).length >= 1) {
            return MarketDataStore.indexNames.get(SettingLibHelper.getLang()).get(index)[0];
        }
        return null;
    }

    /**
     * Type 0 is the HK list, 1 the first industry set, 2 the second; any other type gives null.
     * The live lists are returned, so later loads change what callers hold.
     */
    public static List<String> getIndustryCodes(int type) {
        if (type == 0) {
            return hkIndustryCodes;
        }
        else if (type == 1) {
            return MarketDataStore.industryCodeList;
        }
        else if (type == 2) {
            return MarketDataStore.industryCodesSub;
        }
        return null;
    }

    /**
     * The type picks the map as in getIndustryCodes; nameType 0 gives the traditional name, 1 the
     * simplified, 2 the English. An unknown industry or any other nameType gives null.
     */
    public static String getIndustryName(int type, String industry, int nameType) {
        Industry industryEntity = null;
        String industryName = null;
        if (type == 0) {
            industryEntity = industryByCode.get(industry);
        }
        else if (type == 1) {
            industryEntity = industryMap.get(industry);
        }
        else if (type == 2) {
            industryEntity = industryMapSub.get(industry);
        }
        if (industryEntity == null) {
            return null;
        }
        switch (nameType) {
            case 0:
                industryName = industryEntity.getTraName();
                break;
            case 1:
                industryName = industryEntity.getSimName();
                break;
            case 2:
                industryName = industryEntity.getEngName();
                break;
        }
        return industryName;
    }

    public static String getIndustryNameUS(String industry) {
        Industry industryEntity = MarketDataStore.usIndustries.get(industry);
        if (null != industryEntity) {
            return industryEntity.getEngName();
        }
        else {
            return null;
        }
    }

    /**
     * Keyed by a Chart entry's code and returns the ProsticksChart entry paired with it.
     */
    public static StockInfo getProsticByTalrotiaCode(String code) {
        return MarketDataStore.prosticToTalrotia == null ? null : MarketDataStore.prosticToTalrotia.get(code);
    }

    /**
     * With field "8" active it first empties the legacy maps and then reads secTypes, returning -1
     * for an unknown code or an empty map; otherwise it falls back to the legacy lookup.
     */
    public static int getSecType(String parameter) {
        if (AppUtils.fieldIdSet.contains("8")) {
            MarketDataStore.clearDerivedCaches();
            if (secTypes.size() == 0 || MarketDataStore.secTypes.get(parameter) == null) {
                return -1;
            }
            return secTypes.get(parameter);
        }
        return MarketDataStore.getSecTypeTemp(parameter);
    }

    /**
     * Loads the legacy data lazily on the first call that finds warrantTypes empty; if the load
     * adds nothing or the code is absent, the result is -1.
     */
    public static int getSecTypeTemp(String parameter) {
        if (MarketDataStore.warrantTypes == null || MarketDataStore.warrantTypes.size() == 0) {
            MarketDataStore.loadLegacyData();
        }
        if (MarketDataStore.warrantTypes.size() == 0 || MarketDataStore.warrantTypes.get(parameter) == null) {
            return -1;
        }
        return MarketDataStore.warrantTypes.get(parameter);
    }

    /**
     * Smallest tick size in the default ("0") spread table, or NaN when the table is missing.
     */
    public static Double getSmallestSpread() {
        // Reads only the default table; other keys in spreadTable are not considered.
        Map<Double, Double> table = MarketDataStore.spreadTable.get("0");

        if (table == null) {
            return Double.NaN;
        }

        // The table's values, which are tick sizes, are sorted rather than its thresholds, so the
        // first element is the smallest tick: {0.25→0.001, 0.5→0.005} gives 0.001.
        List<Double> keys = new ArrayList<Double>(table.values());
        Collections.sort(keys);
        return keys.get(0);
    }

    /**
     * Tick size for a price, looked up in the default ("0") spread table.
     * Shanghai and Shenzhen A-share codes always use 0.01.
     *
     * @param code  quote code
     * @param price price text
     * @return tick size, or null when it cannot be determined
     */
    public static Double getSpreadByPrice(String code, String price) {
        Map<Double, Double> defaultTable = MarketDataStore.spreadTable.get("0");

        // Exchange prefixes are checked before the price, so these codes get 0.01 even with an
        // empty or unparseable price.
        if (!TextUtils.isEmpty(code) && (code.startsWith("SH.") || code.startsWith("A.") || code.startsWith("SZ."))) {
            return 0.01;
        }
        if (TextUtils.isEmpty(price)) {
            return null;
        }

        // An unparseable price falls back to the smallest tick as the price value, which lands it
        // in the lowest band.
        Double priceNumber = StringUtil.parseDouble(price, getSmallestSpread());
        if (defaultTable != null) {
            List<Double> keys = new ArrayList<Double>(defaultTable.keySet());
            Collections.sort(keys);
            Double target = null;
            // Thresholds are sorted ascending and the first one at or above the price chooses the
            // band: with {0.25→0.001, 0.5→0.005, 10→0.01}, price "0.3" stops at 0.5 and gives
            // 0.005. A price above every threshold leaves target null, and containsKey then fails,
            // so the result is null.
            for (int i = 0; i < keys.size(); i++) {
                if (priceNumber <= keys.get(i)) {
                    target = keys.get(i);
                    break;
                }
            }
            return defaultTable.containsKey(target) ? defaultTable.get(target) : null;
        }

        return null;
    }

    /**
     * Returns the first threshold the price falls under, so the list must be ascending. Lowering
     * (offset < 0) keeps a price that sits exactly on a threshold in that band, while raising
     * moves it to the next: with [0.25, 0.5, 10], price 0.5 gives 0.5 going down and 10 going up.
     * A price past every threshold gets the last one.
     */
    public static Double getSpreadKey(List<Double> spreadLevel, Double price, int offset) {
        if (spreadLevel == null) {
            return null;
        }
        for (int i = 0; i < spreadLevel.size(); i++) {
            // 减价
            if (offset < 0) {
                if (price <= spreadLevel.get(i)) {
                    return spreadLevel.get(i);
                }
            }
            else {
                if (price < spreadLevel.get(i)) {
                    return spreadLevel.get(i);
                }
            }
        }
        return spreadLevel.get(spreadLevel.size() - 1);
    }

    /**
     * Moves the price by offset ticks, one at a time, picking the band again after each step so
     * the tick changes across a threshold. With levels [0.25, 0.5] and ticks {0.25→0.001,
     * 0.5→0.005}, 0.249 with +2 gives 0.25 then 0.255, and 0.255 with -2 gives 0.25 then 0.249.
     * Offset 0 returns the price unchanged; a code without levels returns null.
     */
    public static Double getSpreadPrice(String code, Double price, int offset) {
        List<Double> spreadLevel = spreadLevels.get(code);
        Double key = getSpreadKey(spreadLevel, price, offset);
        if (key == null) {
            return null;
        }

        Double value;

        // plus
        if (offset > 0) {
            // Each step is rounded to three decimals so repeated additions of values such as 0.005
            // don't drift.
            for (int i = 0; i < offset; i++) {
                key = getSpreadKey(spreadLevel, price, offset);
                value = spreadTable.get(code).get(key);
                price = getDoubleValue(price + value);
            }
        }
        else {
            // decrease
            for (int j = 0; j > offset; j--) {
                key = getSpreadKey(spreadLevel, price, offset);
                value = spreadTable.get(code).get(key);
                // On the way down a band with no tick entry leaves the price unchanged for that
                // step.
                if (value != null) {
                    price = getDoubleValue(price - value);
                }
            }
        }

        return price;
    }

    /**
     * Uses the loaded mapping when present; otherwise derives the IB form by dropping the leading
     * "US." and turning the remaining dots into spaces, so "US.AB.C" becomes "AB C". Empty input
     * gives "".
     */
    public static String getUSIBCode(String usmsCode) {
        if (TextUtils.isEmpty(usmsCode)) {
            return "";
        }
        String ibCode = null;
        if (usMsIbCodeMap != null) {
            ibCode = usMsIbCodeMap.get(usmsCode);
        }
        return ibCode == null ? usmsCode.replaceFirst("US.", "").replace(".", " ") : ibCode;
    }

    /**
     * Reverse of getUSIBCode: a mapped value wins, otherwise "US." is prefixed and spaces become
     * dots, so "AB C" becomes "US.AB.C". Empty input gives "".
     */
    public static String getUSMSCode(String ibCode) {
        if (TextUtils.isEmpty(ibCode)) {
            return "";
        }
        String usMsCode = "";
        if (usMsReverse != null) {
            usMsCode = usMsReverse.get(ibCode);
        }
        return usMsCode == null ? "US." + ibCode.replace(" ", ".") : usMsCode;
    }

    /**
     * Same switch as getSecType: with field "8" active the legacy maps are emptied and
     * underlyingByWarrant answers, giving null for unknown codes or when it is empty.
     */
    public static String getUnderlyingCode(String parameter) {
        if (AppUtils.fieldIdSet.contains("8")) {
            MarketDataStore.clearDerivedCaches();
            return underlyingByWarrant.size() == 0 ? null : underlyingByWarrant.get(parameter);
        }
        return MarketDataStore.getUnderlyingCodeTemp(parameter);
    }

    /**
     * Loads the legacy data when underlyingMap is empty; still null for unknown codes or when the
     * load adds nothing.
     */
    public static String getUnderlyingCodeTemp(String parameter) {
        if (MarketDataStore.underlyingMap == null || MarketDataStore.underlyingMap.size() == 0) {
            MarketDataStore.loadLegacyData();
        }
        return MarketDataStore.underlyingMap.size() == 0 ? null : MarketDataStore.underlyingMap.get(parameter);
    }

    /**
     * Linear scan of the ADR codes; false before any ADR payload arrives or after logout.
     */
    public static boolean hasADR(String code) {
        if (adrCodes == null) return false;
        for (int i = 0; i < adrCodes.length; i++) {
            if (adrCodes[i].equals(code)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Checks only the H-share side of the pairs.
     */
    public static boolean isAHCode(String code) {
        if (ahToAShare == null) {
            return false;
        }
        else {
            return ahToAShare.containsKey(code) ? true : false;
        }
    }

    public static boolean isETF(String code) {
        if (etfCodes == null) {
            return false;
        }
        return etfCodes.contains(code);
    }

    /**
     * Same switch as getSecType: with field "8" active it empties the legacy maps and checks
     * inlineWarrants, otherwise the legacy list answers.
     */
    public static boolean isInlineWarrant(String parameter) {

        if (AppUtils.fieldIdSet.contains("8")) {
            MarketDataStore.clearDerivedCaches();
            if (inlineWarrants == null) return false;
            return inlineWarrants.contains(parameter);

        }
        else {
            return MarketDataStore.isInlineWarrantLegacy(parameter);
        }
    }

    /**
     * Once the US-to-IB map has entries it alone decides; before that any code starting with "US."
     * counts as US.
     */
    public static boolean isUSCode(String code) {
        if (usMsIbCodeMap != null && !usMsIbCodeMap.isEmpty()) {
            return usMsIbCodeMap.containsKey(code);
        }
        else if (!TextUtils.isEmpty(code)) {
            return code.startsWith("US.");
        }
        return false;
    }

    /**
     * Unlike isUSCode there is no prefix fallback: an empty or unloaded map always gives false.
     */
    public static boolean isUSContainsCode(String code) {
        if (usMsIbCodeMap == null || usMsIbCodeMap.isEmpty()) {
            return false;
        }
        else {
            return usMsIbCodeMap.containsKey(code);
        }
    }

    // Legacy parser for field 8 data; fills the temporary underlying, security type and inline warrant caches.
    class UnderlyingFormatter implements Formatter {

        /**
         * Shares the record layout of WarrantFormatter but only writes underlyingMap, warrantTypes
         * and inlineWarrantList. It adds to those maps without clearing them; a null or blank
         * payload leaves them as they are.
         */
        @Override
        public Object formatData(String field, String command, Object data) {
            if (data == null) {
                return null;
            }

            String codes = data.toString();

            if (codes.trim().equals("")) {
                return null;
            }

            // Records are separated by "|"; in each, comma item 0 is the underlying and later
            // items are warrant entries, each a code followed by a space and tag text.
            final String codesArray[] = codes.split("\\|");
            for (int i = 0; i < codesArray.length; i++) {
                String array[] = codesArray[i].split(",");

                // array[0] 輪證正股
                Map<String, List<String>> tempMap = new HashMap<String, List<String>>();
                // Only the text before the first space is kept as the code.
                String waeShare = array[0].split(" ")[0];
                // Security type: 0 other, 1 warrant, 2 bull/bear contract; default 0.
                MarketDataStore.warrantTypes.put(waeShare, 0);
                Pattern p = Pattern.compile("[0-9]+");

                // 跳過 無權證 正股
                if (array.length == 1) {
                    continue;
                }

                List<String> allWarrantList = new ArrayList<String>();
                List<String> callList = new ArrayList<String>();
                List<String> putList = new ArrayList<String>();
                List<String> bullList = new ArrayList<String>();
                List<String> bearList = new ArrayList<String>();
                // Tags are tested in a fixed order, WAR_INL, CALL, PUT, BULL, BEAR, by substring
                // over the whole item, so the first match decides, and a code listed again later
                // takes the type from its last entry.
                for (int j = 1; j < array.length; j++) {
                    String warrantCodeVA = array[j];
                    String warrantCode = warrantCodeVA.split(" ")[0];

                    MarketDataStore.underlyingMap.put(warrantCode, waeShare);

                    allWarrantList.add(warrantCode);

                    // 分门别类 權證
                    if (warrantCodeVA.contains("WAR_INL")) {
                        // array[j] inline war
                        MarketDataStore.warrantTypes.put(warrantCode, 1);
                        MarketDataStore.inlineWarrantList.add(warrantCode);
                    }
                    else if (warrantCodeVA.contains("CALL")) {
                        // array[j] call war
                        callList.add(warrantCode);
                        MarketDataStore.warrantTypes.put(warrantCode, 1);
                    }
                    else if (warrantCodeVA.contains("PUT")) {
                        // array[j] put war
                        putList.add(warrantCode);
                        MarketDataStore.warrantTypes.put(warrantCode, 1);
                    }
                    else if (warrantCodeVA.contains("BULL")) {
                        // array[j] bull war
                        bullList.add(warrantCode);
                        MarketDataStore.warrantTypes.put(warrantCode, 2);
                    }
                    else if (warrantCodeVA.contains("BEAR")) {
                        // array[j] bear war
                        bearList.add(warrantCode);
                        MarketDataStore.warrantTypes.put(warrantCode, 2);
                    }
                    else { // 其他
                        MarketDataStore.warrantTypes.put(warrantCode, 0);
                    }
                }
                if (allWarrantList.size() != 0)
                    tempMap.put("ALL", allWarrantList);
                if (callList.size() != 0)
                    tempMap.put("CALL", callList);
                if (putList.size() != 0)
                    tempMap.put("PUT", putList);
                if (bullList.size() != 0)
                    tempMap.put("BULL", bullList);
                if (bearList.size() != 0)
                    tempMap.put("BEAR", bearList);
            }
            return null;
        }
    }

    /**
     * Each "|" record reads "H,A,EXCHANGE" and both directions are written at once, so "H1,A1,SSE"
     * stores H1→A1, A1→H1 and A1→1. Pairs from earlier loads stay; a repeated code is overwritten.
     */
    class AhCodeFormatter implements Formatter {

        @Override
        public Object formatData(String field, String command, Object stocks) {
            if (stocks == null) {
                return null;
            }

            String code = stocks.toString();

            if (code.trim().equals("")) {
                return null;
            }

            // Every record must have at least three comma items; each item is split again for each
            // read.
            String[] ahCodes = code.split("\\|");
            for (int i = 0; i < ahCodes.length; i++) {
                String hCode = ahCodes[i].split(",")[0];
                String aCode = ahCodes[i].split(",")[1];
                String exchangeType = ahCodes[i].split(",")[2];
                ahToAShare.put(hCode, aCode);
                aShareToAh.put(aCode, hCode);
                if (exchangeType.equals("SSE")) {
                    ahExchangeType.put(aCode, 1);
                }
                else if (exchangeType.equals("SZSE")) {
                    ahExchangeType.put(aCode, 0);
                }
            }
            return null;
        }
    }

    class BrokerFormatter implements Formatter {

        /**
         * Records are "|" separated with comma columns: broker code, English, traditional,
         * simplified, region, then a space-separated list of codes that identify the broker.
         */
        @Override
        public Object formatData(String field, String command, Object stocks) {
            if (stocks == null) {
                return null;
            }

            String message = stocks.toString();

            if (message.trim().equals("")) {
                return null;
            }

            Map<String, String> tempMap = new HashMap<String, String>();
            String tempArray[] = message.split("\\|");
            for (String temp : tempArray) {
                String tempBankArray[] = temp.split(",");
                String code = tempBankArray[0];
                String engName = tempBankArray[1];
                String tcName = tempBankArray[2];
                String scName = tempBankArray[3];
                String region = tempBankArray[4];
                String bankCodeArray[] = tempBankArray[5].split(" ");
                BrokerInfo b = new BrokerInfo();
                b.setCode(code);
                b.setScName(scName);
                b.setTcName(tcName);
                b.setEngName(engName);
                b.setRegion(region);
                b.setBrokersStrings(bankCodeArray);

                MarketDataStore.brokers.put(code, b);

                String sortedCode[] = new String[2];
                sortedCode[0] = code;
                // A blank localized name falls back to English so every sort entry has text to
                // compare.
                sortedCode[1] = tcName == null || tcName.equals("") ? engName : tcName;
                String sortedSC[] = new String[2];
                sortedSC[0] = code;
                sortedSC[1] = scName == null || scName.equals("") ? engName : scName;
                String sortedEng[] = new String[2];
                sortedEng[0] = code;
                sortedEng[1] = engName;
                brokerSortedCodes.add(sortedCode);
                brokerSortedScNames.add(sortedSC);
                brokerSortedEngNames.add(sortedEng);

                // The reverse map lets getBrokerName resolve any listed code to this broker.
                for (String anBankCodeArray : bankCodeArray) {
                    MarketDataStore.brokerCodeMap.put(anBankCodeArray, code);
                }
            }

            // All three lists are re-sorted after each load, including entries added by earlier
            // loads, since they are only cleared at logout.
            StrokeOrderComparator cSC = new StrokeOrderComparator();
            Collections.sort(MarketDataStore.brokerSortedCodes, cSC);
            Collections.sort(MarketDataStore.brokerSortedScNames, cSC);
            Collections.sort(MarketDataStore.brokerSortedEngNames, cSC);

            return tempMap;
        }
    }

    class SpreadFormatter implements Formatter {

        /**
         * Tables are "$" separated, each "key:bands"; bands are split on "|" and then "&", and
         * each piece is a "threshold tick" pair divided by a space. Thresholds go to spreadLevels
         * and threshold→tick to spreadTable under that key.
         */
        @Override
        public Object formatData(String field, String command, Object stocks) {
            if (stocks == null) {
                return null;
            }

            String spread = stocks.toString();

            if (spread.trim().equals("")) {
                return null;
            }

            String spreadSs[] = spread.split("\\$");
            for (int i = 0; i < spreadSs.length; i++) {
                String spreadSsSs[] = spreadSs[i].split(":");
                String exchange = spreadSsSs[0];
                // An earlier list or table for the same key is extended, not replaced.
                List<Double> spreadSsSsSsList = MarketDataStore.spreadLevels.get(exchange);
                if (spreadSsSsSsList == null) {
                    spreadSsSsSsList = new ArrayList<Double>();
                }
                Map<Double, Double> table = MarketDataStore.spreadTable.get(exchange);
                if (table == null) {
                    table = new HashMap<Double, Double>();
                    MarketDataStore.spreadTable.put(exchange, table);
                }
                String spreadSsSsSs[] = spreadSs[i].split(":")[1].split("\\|");
                for (int j = 0; j < spreadSsSsSs.length; j++) {
                    String spreadSsSsSsSs[] = spreadSsSsSs[j].split("&");
                    for (int k = 0; k < spreadSsSsSsSs.length; k++) {
                        String tempStr = spreadSsSsSsSs[k];
                        Double key = 0.0;
                        Double value = 0.0;
                        // For a piece with commas, the second comma field is first stored as a
                        // threshold with tick 0.0, and the third comma field then goes through the
                        // normal "threshold tick" parsing below.
                        if (tempStr.contains(",")) {
                            tempStr = tempStr.split(",")[2];
                            key = Double.valueOf(spreadSsSsSsSs[k].split(",")[1]);
                            table.put(key, value);
                            spreadSsSsSsList.add(key);
                        }
                        // A pair whose numbers do not parse is logged with the whole payload and
                        // skipped, and parsing carries on with the next piece.
                        try {
                            key = Double.valueOf(tempStr.split(" ")[0]);
                            value = Double.valueOf(tempStr.split(" ")[1]);
                            spreadSsSsSsList.add(key);
                            table.put(key, value);
                        }
                        catch (NumberFormatException e) {
                            System.err.println("formatter7: " + spread);
                        }
                    }
                }
                // A new list is published once filled: the quote pages read it from the main thread.
                MarketDataStore.spreadLevels.put(exchange, spreadSsSsSsList);
            }

            return null;
        }

    }

    class WarrantFormatter implements Formatter {

        /**
         * Parses the field "8" warrant list into secTypes, underlyingByWarrant, inlineWarrants and
         * nonNumericCodes, using the same record layout as UnderlyingFormatter. When
         * useEntityCache is on it also sets a type on each code's NameFormatter: 0 for the
         * underlying, 1 inline, 4 call, 3 put, 5 bull, 6 bear; other warrants get no NameFormatter
         * type.
         */
        @Override
        public Object formatData(String field, String command, Object wars) {
            if (wars == null) {
                return null;
            }

            String codes = wars.toString();

            if (codes.trim().equals("")) {
                return null;
            }

            final String codesArray[] = codes.split("\\|");
            for (int i = 0; i < codesArray.length; i++) {
                String array[] = codesArray[i].split(",");

                // array[0] 輪證正股
                Map<String, List<String>> tempMap = new HashMap<String, List<String>>();
                String waeShare = array[0].split(" ")[0];
                // Security type: 0 other, 1 warrant, 2 bull/bear contract; default 0.
                MarketDataStore.secTypes.put(waeShare, 0);
                if (useEntityCache) {
                    NameFormatter typedEntity = typedEntities.get(waeShare);
                    if (typedEntity == null) {
                        typedEntity = new NameFormatter();
                        typedEntities.put(waeShare, typedEntity);
                    }
                    typedEntity.setType(0);
                }

                Pattern p = Pattern.compile("[0-9]+");

                // 跳過 無權證 正股
                if (array.length == 1) {
                    continue;
                }
                // Only underlyings that passed the skip above, so those with warrants, can be
                // recorded here; a code such as "123" matches, while one with letters is added.
                if (!p.matcher(waeShare).matches()) {
                    nonNumericCodes.add(waeShare);
                }

                List<String> allWarrantList = new ArrayList<String>();
                List<String> callList = new ArrayList<String>();
                List<String> putList = new ArrayList<String>();
                List<String> bullList = new ArrayList<String>();
                List<String> bearList = new ArrayList<String>();
                for (int j = 1; j < array.length; j++) {
                    String warrantCodeVA = array[j];
                    String warrantCode = warrantCodeVA.split(" ")[0];

                    MarketDataStore.underlyingByWarrant.put(warrantCode, waeShare);

                    allWarrantList.add(warrantCode);

                    // 分门别类 權證
                    if (warrantCodeVA.contains("WAR_INL")) {
                        // array[j] inline war
                        MarketDataStore.secTypes.put(warrantCode, 1);
                        MarketDataStore.inlineWarrants.add(warrantCode);
                        if (useEntityCache) {
                            NameFormatter war = typedEntities.get(warrantCode);
                            if (war == null) {
                                war = new NameFormatter();
                                typedEntities.put(warrantCode, war);
                            }
                            war.setType(1);
                        }
                    }
                    else if (warrantCodeVA.contains("CALL")) {
                        // array[j] call war
                        callList.add(warrantCode);
                        MarketDataStore.secTypes.put(warrantCode, 1);
                        if (useEntityCache) {
                            NameFormatter war = typedEntities.get(warrantCode);
                            if (war == null) {
                                war = new NameFormatter();
                                typedEntities.put(warrantCode, war);
                            }
                            war.setType(4);
                        }
                    }
                    else if (warrantCodeVA.contains("PUT")) {
                        // array[j] put war
                        putList.add(warrantCode);
                        MarketDataStore.secTypes.put(warrantCode, 1);
                        if (useEntityCache) {
                            NameFormatter war = typedEntities.get(warrantCode);
                            if (war == null) {
                                war = new NameFormatter();
                                typedEntities.put(warrantCode, war);
                            }
                            war.setType(3);
                        }
                    }
                    else if (warrantCodeVA.contains("BULL")) {
                        // array[j] bull war
                        bullList.add(warrantCode);
                        MarketDataStore.secTypes.put(warrantCode, 2);
                        if (useEntityCache) {
                            NameFormatter war = typedEntities.get(warrantCode);
                            if (war == null) {
                                war = new NameFormatter();
                                typedEntities.put(warrantCode, war);
                            }
                            war.setType(5);
                        }
                    }
                    else if (warrantCodeVA.contains("BEAR")) {
                        // array[j] bear war
                        bearList.add(warrantCode);
                        MarketDataStore.secTypes.put(warrantCode, 2);
                        if (useEntityCache) {
                            NameFormatter war = typedEntities.get(warrantCode);
                            if (war == null) {
                                war = new NameFormatter();
                                typedEntities.put(warrantCode, war);
                            }
                            war.setType(6);
                        }
                    }
                    else { // 其他
                        MarketDataStore.secTypes.put(warrantCode, 0);
                    }
                }
                if (allWarrantList.size() != 0)
                    tempMap.put("ALL", allWarrantList);
                if (callList.size() != 0)
                    tempMap.put("CALL", callList);
                if (putList.size() != 0)
                    tempMap.put("PUT", putList);
                if (bullList.size() != 0)
                    tempMap.put("BULL", bullList);
                if (bearList.size() != 0)
                    tempMap.put("BEAR", bearList);
            }

            return null;
        }

    }

    class AdrFormatter implements Formatter {

        /**
         * Replaces the whole ADR list; a blank payload keeps the previous one.
         */
        @Override
        public Object formatData(String field, String command, Object stocks) {
            if (stocks == null) {
                return null;
            }

            String codes = stocks.toString();

            if (codes.trim().equals("")) {
                return null;
            }

            MarketDataStore.adrCodes = codes.split("\\|");
            return null;
        }

    }

    class HkTradingDayFormatter implements Formatter {

        @Override
        public Object formatData(String field, String command, Object stocks) {
            // The vector is cleared before the blank check, so a blank payload leaves no HK
            // trading days while a null one keeps the old list. Each item is epoch milliseconds
            // turned into a yyyyMMdd string, and the sort puts them in date order.
            if (stocks == null) {
                return null;
            }

            MarketDataStore.hkTradingDays.clear();
            String date = stocks.toString();

            if (date.trim().equals("")) {
                return null;
            }

            String[] dates = date.split("\\|");

            for (int i = 0; i < dates.length; i++) {
                MarketDataStore.hkTradingDays.add(MarketDataStore.this.getLongtoTime(dates[i]));
            }

            Collections.sort(hkTradingDays);
            return null;
        }

    }

    public static class TradingTimeFormatter implements Formatter {

        /**
         * Static, unlike most parsers, since it needs no instance method. Rows are "|" separated
         * as "market,type" optionally followed by five times: AM open, AM close, cutoff, PM open,
         * PM close. Hours objects are reused per market and type, so a later row overwrites an
         * earlier one.
         */
        @Override
        public Object formatData(String field, String command, Object stocks) {
            if (stocks == null) {
                return null;
            }

            String date = stocks.toString();

            if (date.trim().equals("")) {
                return null;
            }

            String[] marketSet = date.split("\\|");

            for (int i = 0; i < marketSet.length; i++) {
                String[] marketDescription = marketSet[i].split(",");
                String market = marketDescription[0];
                String type = marketDescription[1];
                String pmClose = "", amOpen = "", amClose = "", cutoff = "", pmOpen = "";
                // Any row whose column count is not exactly 7 keeps all five times empty, which
                // also clears them on an existing entry.
                if (marketDescription.length == 7) {
                    amOpen = marketDescription[2];
                    amClose = marketDescription[3];
                    cutoff = marketDescription[4];
                    pmOpen = marketDescription[5];
                    pmClose = marketDescription[6];
                }

                Map<String, TradingHours> typeMap = MarketDataStore.tradingTimeMap.get(market);

                if (typeMap == null) {
                    typeMap = new HashMap<String, TradingHours>();
                    MarketDataStore.tradingTimeMap.put(market, typeMap);
                }

                TradingHours hours = typeMap.get(type);

                if (hours == null) {
                    hours = new TradingHours();
                    typeMap.put(type, hours);
                }

                // Only a non-empty cutoff replaces the shared default, so rows without times leave
                // it unchanged.
                if (!cutoff.equals("")) {
                    MarketDataStore.stockDefCutoff = cutoff;
                }

                hours.setAmOpen(amOpen);
                hours.setAmClose(amClose);
                hours.setCutOff(cutoff);
                hours.setPmOpen(pmOpen);
                hours.setPmClose(pmClose);
            }

            return null;
        }

    }

    class EtfFormatter implements Formatter {

        /**
         * Appends each "|" separated code to etfCodes and, with useEntityCache on, marks its
         * NameFormatter with type 0.
         */
        @Override
        public Object formatData(String field, String command, Object stocks) {
            if (stocks == null) {
                return null;
            }

            String codes = stocks.toString();
            if (codes.trim().equals("")) {
                return null;
            }
            String[] codeArray = codes.split("\\|");

            for (int i = 0; i < codeArray.length; i++) {
                MarketDataStore.etfCodes.add(codeArray[i]);
                if (useEntityCache) {
                    NameFormatter entity = typedEntities.get(codeArray[i]);
                    if (entity == null) {
                        entity = new NameFormatter();
                        typedEntities.put(codeArray[i], entity);
                    }
                    entity.setType(0);
                }
            }

            return null;
        }

    }

    class IssueSetFormatter implements Formatter {

        /**
         * Entries are "&&" separated, each "english,simplified,traditional"; entries without
         * exactly three comma items are skipped.
         */
        @Override
        public Object formatData(String field, String command, Object stocks) {
            if (stocks == null) {
                return null;
            }

            String message = stocks.toString();

            if (message.trim().equals("")) {
                return null;
            }

            String datas[] = message.split("&&");

            Vector tcVector = new Vector();
            Vector scVector = new Vector();
            Vector enVector = new Vector();
            // Fresh vectors are stored before parsing, so every load replaces the previous sets,
            // and a payload with no valid entries leaves all three empty.
            MarketDataStore.issueSets.put(SettingLibHelper.ENG, enVector);
            MarketDataStore.issueSets.put(SettingLibHelper.TC, tcVector);
            MarketDataStore.issueSets.put(SettingLibHelper.SC, scVector);
            for (int i = 0; i < datas.length; i++) {
                String[] issueSet = datas[i].split(",");
                if (issueSet == null || issueSet.length != 3) {
                    continue;
                }
                String enName = issueSet[0];
                String scName = issueSet[1];
                String tcName = issueSet[2];
                enVector.add(enName);
                scVector.add(scName);
                tcVector.add(tcName);
            }

            return null;
        }
    }

    class SubIndustryFormatter implements Formatter {

        /**
         * Groups are "$" separated as "key:member1|member2"; each group's members are stored as
         * given and each member is mapped back to its key.
         */
        @Override
        public Object formatData(String field, String command, Object stocks) {
            if (stocks == null) {
                return null;
            }

            String codes = stocks.toString();
            if (codes.trim().equals("")) {
                return null;
            }
            String spreadSs[] = codes.split("\\$");
            for (int i = 0; i < spreadSs.length; i++) {
                String spreadSsSs[] = spreadSs[i].split(":");
                String key = spreadSsSs[0];
                String spreadSsSsSs[] = spreadSsSs[1].split("\\|");
                MarketDataStore.subIndustryCodes.put(key, spreadSsSsSs);
                for (int j = 0; j < spreadSsSsSs.length; j++) {
                    MarketDataStore.subIndustryKey.put(spreadSsSsSs[j], key);
                }
            }

            return null;
        }

    }

    static class ScreenFormatter implements Formatter {

        /**
         * Parses one screen group "group:screen@zone=pos|code|tc|sc|en,...$zone=...#screen@...";
         * the group name before the first ":" is not stored. Every StockInfo takes its zone name
         * as level and its first field as position.
         */
        @Override
        public Object formatData(String field, String command, Object stocks) {
            if (stocks == null) {
                return null;
            }

            String codes = stocks.toString();
            if (codes.trim().equals("")) {
                return null;
            }

            String mainGroup[] = codes.split(":");
            String groupName = mainGroup[0];
            String subGroup[] = mainGroup[1].split("#");
            for (int i = 0; i < subGroup.length; i++) {
                List<StockInfo> stockInfoList = new ArrayList<StockInfo>();
                String screenParts[] = subGroup[i].split("@");
                String screenName = screenParts[0];
                String zoneStocks[] = screenParts[1].split("\\$");
                for (int j = 0; j < zoneStocks.length; j++) {
                    String zoneStocksArray[] = zoneStocks[j].split("=");
                    String zoneName = zoneStocksArray[0];
                    String zoneStocksArrayDetail[] = zoneStocksArray[1].split(",");
                    for (int k = 0; k < zoneStocksArrayDetail.length; k++) {
                        StockInfo stockInfo = new StockInfo();
                        String zoneStocksArrayDetailPerStock[] = zoneStocksArrayDetail[k].split("\\|");
                        String stockPos = zoneStocksArrayDetailPerStock[0];
                        String stockCode = zoneStocksArrayDetailPerStock[1];
                        String stockTCName = zoneStocksArrayDetailPerStock[2];
                        String stockSCName = zoneStocksArrayDetailPerStock[3];
                        String stockENName = zoneStocksArrayDetailPerStock[4];
                        stockInfo.setLevel(zoneName);
                        stockInfo.setPosition(stockPos);
                        stockInfo.setCode(stockCode);
                        stockInfo.setFullTcName(stockTCName);
                        stockInfo.setFullScName(stockSCName);
                        stockInfo.setFullEnName(stockENName);
                        stockInfoList.add(stockInfo);
                    }
                }
                // Sorted with StockInfo's own ordering, and then the whole list for that screen
                // name replaces any earlier one.
                Collections.sort(stockInfoList);
                List<StockInfo> scl = MarketDataStore.screenLists.get(screenName);
                MarketDataStore.screenLists.put(screenName, stockInfoList);
            }

            // Runs after every screen load so the Chart and ProsticksChart pairs follow the newest
            // lists; the link maps are only updated, never emptied here.
            MarketDataStore.initScreenLinks();

            return null;
        }

    }

    class FutureMapFormatter implements Formatter {
        /**
         * Lists still below the minimum count wait here, per parser instance, so a later payload
         * can add to them before they are published to futureMap.
         */
        private Map<String, List<String>> futureMapSet = new HashMap<String, List<String>>();

        @Override
        public Object formatData(String field, String command, Object stocks) {
            // Parses "$" separated futures as "NAME:month|month", each month entry holding a dot
            // followed either by a code or by "code,englishName". Contracts are merged without
            // duplicates into the name's list, which is sorted and published once it is long
            // enough.
            if (stocks == null) {
                return null;
            }

            String codes = stocks.toString();

            if (codes.trim().equals("")) {
                return null;
            }

            String[] market = codes.split("\\$");

            for (int i = 0; i < market.length; i++) {
                String futureName = market[i].split(":")[0];
                if (!MarketDataStore.underlyingCodes.contains(futureName))
                    MarketDataStore.underlyingCodes.add(futureName);
                String[] futureMonths = market[i].split(":")[1].split("\\|");
                // A published list is reused and grows in place; otherwise a pending list is taken
                // out of futureMapSet and either published or put back below.
                List<String> futureMonthList = MarketDataStore.futureMap.get(futureName);
                if (futureMonthList == null) {
                    futureMonthList = this.futureMapSet.get(futureName);
                    if (futureMonthList == null) {
                        futureMonthList = new ArrayList<String>();
                    }
                    else {
                        this.futureMapSet.remove(futureName);
                    }
                }
                for (int j = 0; j < futureMonths.length; j++) {
                    // Takes the text between the first and second dot; anything after a second dot
                    // is dropped.
                    String futureMonth = futureMonths[j].split("\\.")[1];
                    String[] futureMonthDetail = futureMonth.split("\\,");
                    // With exactly two comma parts the first is the contract code and the second
                    // the English name; any other shape keeps the whole text as the code.
                    if (futureMonthDetail.length == 2) {
                        String code = futureMonth.split("\\,")[0];
                        String enName = futureMonth.split("\\,")[1];
                        if (useEntityCache) {
                            futureNames.put(futureName, enName);
                        }
                        if (!futureMonthList.contains(code)) {
                            futureMonthList.add(code);
                        }
                    }
                    else if (!futureMonthList.contains(futureMonth)) {
                        futureMonthList.add(futureMonth);
                    }
                }
                Collections.sort(futureMonthList);
                // Most names need four contracts before they are published; the names listed below
                // need three. A name with three contracts waits in futureMapSet until a later load
                // brings a fourth.
                int minLimit = 4;
                if (futureName.equals("GLD") || futureName.equals("HKA") || futureName.equals("HLA")
                        || futureName.equals("SWB") || futureName.equals("BCA") || futureName.equals("VHS")
                        || futureName.equals("CUS")) {
                    minLimit = 3;
                }

                if (futureMonthList.size() < minLimit) {
                    this.futureMapSet.put(futureName, futureMonthList);
                }
                else {
                    MarketDataStore.futureMap.put(futureName, futureMonthList);
                }
            }

            return null;
        }

    }

    class AhftCodeFormatter implements Formatter {

        /**
         * Records are "#" separated with "|" fields; at least three fields are needed, and the
         * first two are stored in both directions.
         */
        @Override
        public Object formatData(String field, String command, Object stocks) {
            if (stocks == null) {
                return null;
            }

            String codes = stocks.toString();

            if (codes.trim().equals("")) {
                return null;
            }

            String aCodes[] = codes.split("#");
            for (int i = 0; i < aCodes.length; i++) {
                String dtdcTrans[] = aCodes[i].split("\\|");
                if (dtdcTrans.length < 3) {
                    continue;
                }
                String valueCode = dtdcTrans[0];
                String valueKey = dtdcTrans[1];
                MarketDataStore.ahftCodes.put(valueCode, valueKey);
                MarketDataStore.ahftKeys.put(valueKey, valueCode);
            }

            return null;
        }

    }


    class DtdcCodeFormatter implements Formatter {

        /**
         * Same layout as AhftCodeFormatter, but at least four fields are needed and the first and
         * third are stored in both directions.
         */
        @Override
        public Object formatData(String field, String command, Object stocks) {
            if (stocks == null) {
                return null;
            }

            String codes = stocks.toString();

            if (codes.trim().equals("")) {
                return null;
            }

            String aCodes[] = codes.split("#");
            for (int i = 0; i < aCodes.length; i++) {
                String dtdcTrans[] = aCodes[i].split("\\|");
                if (dtdcTrans.length < 4) {
                    continue;
                }
                String valueCode = dtdcTrans[0];
                String valueKey = dtdcTrans[2];
                MarketDataStore.dtdcCodes.put(valueCode, valueKey);
                MarketDataStore.dtdcKeys.put(valueKey, valueCode);
            }

            return null;
        }

    }


    class ShTradingDayFormatter implements Formatter {

        /**
         * Same as HkTradingDayFormatter for the Shanghai trading days: cleared before the blank
         * check, converted to yyyyMMdd, sorted.
         */
        @Override
        public Object formatData(String field, String command, Object stocks) {
            if (stocks == null) {
                return null;
            }

            MarketDataStore.shTradingDays.clear();
            String date = stocks.toString();

            if (date.trim().equals("")) {
                return null;
            }

            String[] dates = date.split("\\|");

            for (int i = 0; i < dates.length; i++) {
                MarketDataStore.shTradingDays.add(MarketDataStore.this.getLongtoTime(dates[i]));
            }

            Collections.sort(shTradingDays);
            return null;
        }
    }


    class AShareFormatter implements Formatter {

        /**
         * Records are "|" separated as "PREFIX.short,market,tc,sc,en[,pinyin]"; codes without a
         * dot are skipped. Both the short and full code go into aShareCodes, and names are kept
         * only when useEntityCache is on.
         */
        @Override
        public Object formatData(String field, String command, Object stocks) {
            if (stocks == null) {
                return null;
            }

            String codes = stocks.toString();

            if (codes.trim().equals("")) {
                return null;
            }

            String[] codesArray = codes.split("\\|");

            for (String temp : codesArray) {
                String tempCodesArray[] = temp.split(",");
                String code = tempCodesArray[0];
                if (!code.contains(".")) {
                    continue;
                }
                // Takes the part after the first dot, so "SH.600000" yields "600000".
                String shortCode = code.split("\\.")[1];
                if (useEntityCache) {
                    shortToFullCode.put(shortCode, code);
                }
                String market = tempCodesArray[1];
                MarketDataStore.aShareCodes.add(shortCode);
                MarketDataStore.aShareCodes.add(code);
                if (useEntityCache) {
                    String tcName = tempCodesArray[2];
                    String scName = tempCodesArray[3];
                    String enName = tempCodesArray[4];
                    NameFormatter entity = nameEntities.get(code);
                    if (entity == null) {
                        entity = new NameFormatter();
                        nameEntities.put(code, entity);
                    }
                    entity.setTcName(tcName);
                    entity.setScName(scName);
                    entity.setEnName(enName);
                    entity.setType(0);
                    // The pinyin column is read only when the record has exactly six items.
                    if (tempCodesArray.length == 6) {
                        entity.setPyName(tempCodesArray[5]);
                    }

                    MarketDataStore.aShareEntities.add(entity);
                }
            }

            return null;
        }
    }


    class SzShareFormatter implements Formatter {

        /**
         * Same record layout as AShareFormatter for Shenzhen codes. Market values other than CHA,
         * A and SMA are logged but the code is still stored.
         */
        @Override
        public Object formatData(String field, String command, Object stocks) {
            if (stocks == null) {
                return null;
            }

            String codes = stocks.toString();

            if (codes.trim().equals("")) {
                return null;
            }

            String[] codesArray = codes.split("\\|");

            for (String temp : codesArray) {
                // The -1 limit keeps trailing empty columns, so the column count below reflects
                // blank names instead of dropping them.
                String tempCodesArray[] = temp.split(",", -1);
                if (tempCodesArray.length <= 0) {
                    continue;
                }
                String code = tempCodesArray[0];
                if (!code.contains(".")) {
                    continue;
                }
                String shortCode = code.split("\\.")[1];
                String market = tempCodesArray[1];
                MarketDataStore.szShareCodes.add(code);
                MarketDataStore.szShareCodes.add(shortCode);
                if (!market.equals("CHA") && !market.equals("A") && !market.equals("SMA")) {
                    System.err.println("Format70 : " + code + "/" + market);
                }

                if (useEntityCache) {
                    NameFormatter entity = szEntityMap.get(code);
                    if (entity == null) {
                        entity = new NameFormatter();
                        szEntityMap.put(code, entity);
                    }
                    String tcName, scName, enName;
                    // Three columns give only a traditional name, four add simplified, five or
                    // more add English; fewer than three give empty names.
                    if (tempCodesArray.length == 3) {
                        tcName = tempCodesArray[2];
                        scName = "";
                        enName = "";
                    }
                    else if (tempCodesArray.length == 4) {
                        tcName = tempCodesArray[2];
                        scName = tempCodesArray[3];
                        enName = "";
                    }
                    else if (tempCodesArray.length >= 5) {
                        tcName = tempCodesArray[2];
                        scName = tempCodesArray[3];
                        enName = tempCodesArray[4];
                    }
                    else {
                        System.err
                                .println("get name have some errors in DataLoadScreen's Formatter60. data = " + temp);
                        tcName = "";
                        scName = "";
                        enName = "";
                    }
                    entity.setTcName(tcName);
                    entity.setScName(scName);
                    entity.setEnName(enName);
                    entity.setType(0);
                    if (tempCodesArray.length >= 6) {
                        entity.setPyName(tempCodesArray[5]);
                    }

                    MarketDataStore.szEntities.add(entity);

                }
            }

            return null;
        }
    }


    class SzTradingDayFormatter implements Formatter {

        /**
         * Same as HkTradingDayFormatter for the Shenzhen trading days: cleared before the blank
         * check, converted to yyyyMMdd, sorted.
         */
        @Override
        public Object formatData(String field, String command, Object stocks) {
            if (stocks == null) {
                return null;
            }

            MarketDataStore.szTradingDays.clear();
            ;
            String date = stocks.toString();

            if (date.trim().equals("")) {
                return null;
            }

            String[] dates = date.split("\\|");

            for (int i = 0; i < dates.length; i++) {
                MarketDataStore.szTradingDays.add(MarketDataStore.this.getLongtoTime(dates[i]));
            }

            Collections.sort(szTradingDays);
            return null;
        }

    }

    class HkIndustryFormatter implements Formatter {
        int index = 0;

        /**
         * Rows are "code,traditional,simplified,english"; both HK industry collections are rebuilt
         * from scratch on each non-blank payload.
         */
        @Override
        public Object formatData(String field, String command, Object stocks) {
            if (stocks == null) {
                return null;
            }

            String values = stocks.toString();

            if (values.trim().equals("")) {
                return null;
            }

            hkIndustryCodes.clear();
            industryByCode.clear();
            String[] valueArray = values.split("\\|");

            for (int i = 0; i < valueArray.length; i++) {
                Industry industry = new Industry();
                String array[] = valueArray[i].split(",");
                String industryName = array[0];
                String traName = array[1];
                String simName = array[2];
                String engName = array[3];

                // Codes exactly two characters long are left out of both the list and the map.
                if (industryName.length() != 2) {

                    hkIndustryCodes.add(industryName);
                    industry.setSimName(simName);
                    industry.setTraName(traName);
                    industry.setEngName(engName);
                    industry.setIndustryCode(industryName);
                    industryByCode.put(industryName, industry);
                }
            }
            return null;

        }
    }

    class IndustryFormatter implements Formatter {

        /**
         * Rebuilds the first industry set from "code,traditional,simplified,english" rows; only
         * the code list is sorted, while industryList keeps input order.
         */
        @Override
        public Object formatData(String field, String command, Object stocks) {
            if (stocks == null) {
                return null;
            }

            String values = stocks.toString();

            if (values.trim().equals("")) {
                return null;
            }
            MarketDataStore.industryCodeList.clear();
            MarketDataStore.industryList.clear();
            ;
            MarketDataStore.industryMap.clear();
            ;
            String[] valueArray = values.split("\\|");

            for (String temp : valueArray) {
                String array[] = temp.split(",");
                String code = array[0];
                String name1 = array[1];
                String name2 = array[2];
                String name3 = array[3];
                Industry industry = new Industry();
                industry.setIndustryCode(code);
                industry.setTraName(name1);
                industry.setEngName(name3);
                industry.setSimName(name2);

                MarketDataStore.industryMap.put(code, industry);
                MarketDataStore.industryList.add(industry);
                MarketDataStore.industryCodeList.add(code);
            }
            Collections.sort(industryCodeList);
            return null;
        }

    }

    class IndustryAltFormatter implements Formatter {

        /**
         * Same as IndustryFormatter but rebuilds the second industry set used by type 2 lookups.
         */
        @Override
        public Object formatData(String field, String command, Object stocks) {
            if (stocks == null) {
                return null;
            }

            String values = stocks.toString();

            if (values.trim().equals("")) {
                return null;
            }
            MarketDataStore.industryCodesSub.clear();
            MarketDataStore.industryListSub.clear();
            ;
            MarketDataStore.industryMapSub.clear();
            ;
            String[] valueArray = values.split("\\|");

            for (String temp : valueArray) {
                String array[] = temp.split(",");
                String code = array[0];
                String name1 = array[1];
                String name2 = array[2];
                String name3 = array[3];
                Industry industry = new Industry();
                industry.setIndustryCode(code);
                industry.setTraName(name1);
                industry.setEngName(name3);
                industry.setSimName(name2);

                MarketDataStore.industryMapSub.put(code, industry);
                MarketDataStore.industryListSub.add(industry);
                MarketDataStore.industryCodesSub.add(code);
            }
            Collections.sort(industryCodesSub);
            return null;
        }

    }

    class HotSectorFormatter implements Formatter {

        /**
         * Clears the sectors before the blank check, so a blank payload leaves none. Rows are
         * "level,english,traditional,simplified[,codes]", a column order unlike the industry rows,
         * and rows with fewer than four columns are skipped.
         */
        @Override
        public Object formatData(String field, String command, Object stocks) {
            if (stocks == null) {
                return null;
            }

            MarketDataStore.hotSectors.clear();
            ;
            String values = stocks.toString();

            if (values.trim().equals("")) {
                return null;
            }

            String[] valueArray = values.split("\\|");

            for (String temp : valueArray) {
                String array[] = temp.split(",");

                if (array.length < 4) {
                    continue;
                }
                String level = array[0];
                String name1 = array[1];
                String name2 = array[2];
                String name3 = array[3];
                String codes = null;
                // A missing fifth column leaves the sector with no stock codes rather than failing
                // the row.
                try {
                    codes = array[4];
                }
                catch (ArrayIndexOutOfBoundsException e) {

                }
                Category category = new Category();
                category.setLevel(level);
                category.setTcName(name2);
                category.setEnName(name1);
                category.setScName(name3);
                if (codes != null)
                    category.setS_Codes(codes.split(" "));

                MarketDataStore.hotSectors.add(category);
            }
            return null;
        }

    }

    class IndexJsonFormatter implements Formatter {

        @Override
        public Object formatData(String field, String command, Object stocks) {
            // Cleared before the null check, so even a null payload removes every language's index
            // lists; indexNames is only overwritten per language, not cleared.
            MarketDataStore.indexJsonMap.clear();
            if (stocks == null) {
                return null;
            }

            String json = stocks.toString();
            try {
                // Only the first object of the array is read; it needs "tc", "sc" and "eng", each
                // with "local", "china" and "global" objects holding an "items" array. A
                // JSONException stops parsing, keeping the languages completed before it.
                JSONArray array = new JSONArray(json);
                if (array.length() > 0) {
                    JSONObject root = array.getJSONObject(0);
                    String[] langs = {"tc", "sc", "eng"};
                    for (int i = 0; i < 3; i++) {
                        JSONObject langObject = root.getJSONObject(langs[i]);
                        Map<String, List<IndexEntry>> regionMap = new HashMap<String, List<IndexEntry>>();
                        Map<String, String[]> nameMap = new HashMap<String, String[]>();
                        if (langObject != null) {
                            String[] regions = {"local", "china", "global"};
                            for (int j = 0; j < 3; j++) {
                                JSONArray items = langObject.getJSONObject(regions[j]).getJSONArray("items");
                                List<IndexEntry> entries = new ArrayList<IndexEntry>();
                                for (int k = 0; k < items.length(); k++) {
                                    JSONObject item = items.getJSONObject(k);
                                    // DJI and SPI are listed only when the configuration allows them
                                    if (item != null && (TextUtils.isEmpty(item.getString("code"))
                                            || (ConfigurationUtils.isNeedShowGlobal_DJI()
                                            || !"DJI.DJI".equalsIgnoreCase(item.getString("code")))
                                            && (ConfigurationUtils.isNeedShowGlobal_SPI()
                                            || !"GLOBAL.SPI".equalsIgnoreCase(item.getString("code"))))) {
                                        IndexEntry entry = new IndexEntry(item.getString("code"),
                                                item.getString("name"), item.getString("longName"),
                                                item.getString("header"), item.getString("hasDetail"),
                                                item.getString("realtime"));
                                        entries.add(entry);
                                        // Names are keyed by index code, so a code listed in two
                                        // regions keeps the last pair read.
                                        nameMap.put(entry.getCode(), new String[]{entry.getName(), entry.getLongName()});
                                    }
                                }
                                regionMap.put(regions[j], entries);
                            }
                        }
                        MarketDataStore.indexJsonMap.put(langs[i], regionMap);
                        MarketDataStore.indexNames.put(langs[i], nameMap);
                    }
                }
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    class UsIndustryFormatter implements Formatter {
        int index = 0;

        /**
         * Rows are "code,english"; both US industry collections are rebuilt, and two-character
         * codes are left out as in HkIndustryFormatter.
         */
        @Override
        public Object formatData(String field, String command, Object stocks) {
            if (stocks == null) {
                return null;
            }

            String values = stocks.toString();

            if (values.trim().equals("")) {
                return null;
            }

            usIndustryCodes.clear();
            usIndustries.clear();
            ;
            String[] valueArray = values.split("\\|");

            for (int i = 0; i < valueArray.length; i++) {
                Industry industry = new Industry();
                String array[] = valueArray[i].split(",");
                String industryName = array[0];
                String engName = array[1];

                if (industryName.length() != 2) {

                    usIndustryCodes.add(industryName);
                    industry.setEngName(engName);
                    industry.setIndustryCode(industryName);
                    usIndustries.put(industryName, industry);
                }
            }
            return null;
        }
    }

    class UsTradingDayFormatter implements Formatter {

        @Override
        public Object formatData(String field, String command, Object stocks) {
            // Same as the other trading-day parsers, but dates go through the US date format
            // variant of getLongtoTime.
            if (stocks == null) {
                return null;
            }

            MarketDataStore.usTradingDays.clear();
            String date = stocks.toString();

            if (date.trim().equals("")) {
                return null;
            }

            String[] dates = date.split("\\|");

            for (int i = 0; i < dates.length; i++) {
                MarketDataStore.usTradingDays.add(MarketDataStore.this.getLongtoTime(dates[i], true));
            }

            Collections.sort(usTradingDays);
            return null;
        }
    }

    class UsMsCodeFormatter implements Formatter {

        /**
         * Rebuilds the US code list and names from "code,name" rows; two-character codes are left
         * out.
         */
        @Override
        public Object formatData(String field, String command, Object stocks) {
            if (stocks == null) {
                return null;
            }

            String values = stocks.toString();

            if (values.trim().equals("")) {
                return null;
            }

            usMsNames.clear();
            usMsCodes.clear();
            ;
            String[] valueArray = values.split("\\|");

            for (int i = 0; i < valueArray.length; i++) {
                String array[] = valueArray[i].split(",");
                String code = array[0];
                String name1 = array[1];

                if (code.length() != 2) {
                    usMsCodes.add(code);
                    usMsNames.put(code, name1);
                }
            }

            return null;
        }
    }

    class UsMsIbFormatter implements Formatter {

        /**
         * The payload is a JSON object mapping each code to its IB code, and the values must be
         * strings. Both maps are cleared before parsing, so a parse error leaves them empty; the
         * live forward map is returned.
         */
        @Override
        public Object formatData(String field, String command, Object stocks) {
            if (stocks == null) {
                return null;
            }

            String values = stocks.toString();
            if (values.trim().equals("")) {
                return null;
            }

            try {
                MarketDataStore.usMsIbCodeMap.clear();
                MarketDataStore.usMsReverse.clear();
                JSONObject jsonobj = new JSONObject(values);
                Iterator<String> keys = jsonobj.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    String value = (String) jsonobj.get(key);
                    MarketDataStore.usMsIbCodeMap.put(key, value);
                    MarketDataStore.usMsReverse.put(value, key);
                }
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
            return MarketDataStore.usMsIbCodeMap;
        }
    }

    // Orders [code, name] pairs by the first differing character of the name; characters without a
    // stroke count come first in code point order, the rest follow by stroke count, then code point.
    public class StrokeOrderComparator implements Comparator<String[]> {

        /**
         * Compares the names in slot 1 only; the codes in slot 0 play no part.
         */
        @Override
        public int compare(String[] lhs, String[] rhs) {
            String left = lhs[1];
            String right = rhs[1];
            int i = 0;
            while (i < left.length() && i < right.length()) {
                int leftCode = left.codePointAt(i);
                int rightCode = right.codePointAt(i);
                if (leftCode == rightCode) {
                    i++;
                    continue;
                }
                int leftStroke = StrokeCounts.stroke(leftCode);
                int rightStroke = StrokeCounts.stroke(rightCode);
                if ((leftStroke < 0) != (rightStroke < 0)) {
                    return leftStroke < 0 ? -1 : 1;
                }
                if (leftStroke < 0 || leftStroke == rightStroke) {
                    return leftCode - rightCode;
                }
                return leftStroke - rightStroke;
            }
            // When one name is a prefix of the other, the shorter sorts first.
            return left.length() - right.length();
        }
    }

    /**
     * Converts epoch milliseconds in text to a yyyyMMdd string. Text that Long.parseLong rejects,
     * such as "1.5E12", goes through BigDecimal's plain form first. Passing true selects the US
     * date format from StringUtil; no argument or false selects the default one.
     */
    public String getLongtoTime(String longtime, boolean... isUS) {
        long currentLendar = 0;
        try {
            currentLendar = Long.parseLong(longtime);
        }
        catch (Exception e) {
            BigDecimal longBig = new BigDecimal(longtime);
            currentLendar = Long.parseLong(longBig.toPlainString());
        }

        boolean isResult = false;
        if (isUS != null && isUS.length > 0)
            isResult = isUS[0];

        Date date = new Date(currentLendar);
        SimpleDateFormat currentSimpleDateFormat = isResult ? StringUtil.getSimpleDateFormatUS("yyyyMMdd") : StringUtil
                .getSimpleDateFormat("yyyyMMdd");
        return currentSimpleDateFormat.format(date);
    }

    /**
     * Rounds to three decimals with Math.round, so 0.2549999 becomes 0.255; getSpreadPrice uses it
     * after every tick step.
     */
    public static double getDoubleValue(double d) {
        return Math.round(d * 1000) / 1000.000;
    }

    /**
     * Empties the US industry and code maps on login; usTradingDays is not touched.
     */
    private static void clearUsCaches() {
        MarketDataStore.usIndustryCodes.clear();
        MarketDataStore.usIndustries.clear();
        MarketDataStore.usMsNames.clear();
        MarketDataStore.usMsCodes.clear();
        MarketDataStore.usMsIbCodeMap.clear();
        MarketDataStore.usMsReverse.clear();
    }

    /**
     * Loads the legacy data once the list is empty, then tests membership.
     */
    private static boolean isInlineWarrantLegacy(String parameter) {
        if (MarketDataStore.inlineWarrantList == null || MarketDataStore.inlineWarrantList.size() == 0) {
            MarketDataStore.loadLegacyData();
        }

        if (MarketDataStore.inlineWarrantList == null) {
            return false;
        }

        return MarketDataStore.inlineWarrantList.contains(parameter);
    }

    /**
     * Prefers the field "8" text that Bmp108Manager holds and falls back to the bundled raw
     * resource; a failed read becomes "", which the parser ignores. Results are added to the
     * legacy maps without clearing them first.
     */
    private static void loadLegacyData() {
        int filename = StringIds.data_8_108;
        String data = Bmp108Manager.read108DataTemp("8");
        if (TextUtils.isEmpty(data)) {
            try {
                data = AppUtils.readRawData(filename);
            }
            catch (Exception e) {
                data = "";
            }
        }
        if (underlyingFormatter != null) {
            underlyingFormatter.formatData("8", "108", data);
        }
    }

    /**
     * Like the getters below, returns the live collection, not a copy, so later loads and clears
     * show through to callers.
     */
    public static List<StockInfo> getScreenList(String key) {
        return screenLists.get(key);
    }

    public static Vector<String> getIssueSet(int key) {
        return issueSets.get(key);
    }

    public static String getStockDefCutoff() {
        return stockDefCutoff;
    }

    public static Map<String, List<String>> getFUTURE_MAP() {
        return futureMap;
    }

    public static Map<String, Map<String, TradingHours>> getTRADING_TIME_MAP() {
        return tradingTimeMap;
    }

    public static Vector<String> getTradingDay_HK() {
        return hkTradingDays;
    }

    public static Vector<String> getTradingDay_SH() {
        return shTradingDays;
    }

    public static Vector<String> getTradingDay_US() {
        return usTradingDays;
    }

    public static Vector<String> getTradingDay_SZ() {
        return szTradingDays;
    }

    public static String[] getADRList() {
        if (adrCodes == null) {
            return new String[0];
        }
        else {
            return adrCodes;
        }
    }

    public static List<Category> getHotSectorList() {
        return hotSectors;
    }

    public static Map<String, String> getUsMsIbMap() {
        return usMsIbCodeMap;
    }

    public static List<StockInfo> getFutureIndexList() {
        return getScreenList("FuturesQuote");
    }

    public static List<StockInfo> getFutureDepthIndexList() {
        return getScreenList("FuturesPriceDepth");
    }

    public static boolean isAHFTIndex(String code) {
        return MarketDataStore.ahftKeys.get(code) != null;
    }

    public static String getAHFTKeyByValue(String value) {
        return MarketDataStore.ahftKeys.get(value);
    }

    public static String getAHFTCode(String code) {
        return MarketDataStore.ahftCodes.get(code);
    }

    public static List<IndexEntry> getLocalIndexJsonList() {
        return getRegionIndexJson("local");
    }

    static void initScreenLinks() {
        linkProstickScreens();
    }

    /**
     * Pairs Chart and ProsticksChart entries that share level and position; only levels 1 and 2
     * are matched. prosticToTalrotia is keyed by the Chart code and holds the ProsticksChart entry,
     * and talrotiaToProstick is the reverse. Existing pairs are overwritten here, never removed.
     */
    private static void linkProstickScreens() {
        // Both screens must be loaded; until then the link maps keep whatever they held.
        List<StockInfo> talrotiaStocks = getScreenList("Chart");
        List<StockInfo> prosticsStocks = getScreenList("ProsticksChart");
        if (talrotiaStocks == null || prosticsStocks == null)
            return;
        // A later Chart entry with the same level and position replaces an earlier one in these
        // lookups.
        Map<String, StockInfo> zonesLevel1 = new HashMap<String, StockInfo>();
        Map<String, StockInfo> zonesLevel2 = new HashMap<String, StockInfo>();
        for (int i = 0, j = talrotiaStocks.size(); i < j; i++) {
            StockInfo stockInfo = talrotiaStocks.get(i);
            if (stockInfo.getLevel().equals("1")) {
                zonesLevel1.put(stockInfo.getPosition(), stockInfo);
            }
            else if (stockInfo.getLevel().equals("2")) {
                zonesLevel2.put(stockInfo.getPosition(), stockInfo);
            }
        }

        for (int i = 0, j = prosticsStocks.size(); i < j; i++) {
            StockInfo stockInfo = prosticsStocks.get(i);
            String position = stockInfo.getPosition();
            if (stockInfo.getLevel().equals("1")) {
                StockInfo position_talrotia = zonesLevel1.get(position);
                if (position_talrotia != null) {
                    prosticToTalrotia.put(position_talrotia.getCode(), stockInfo);
                    talrotiaToProstick.put(stockInfo.getCode(), position_talrotia);
                }
            }
            else if (stockInfo.getLevel().equals("2")) {
                StockInfo position_talrotia = zonesLevel2.get(position);
                if (position_talrotia != null) {
                    prosticToTalrotia.put(position_talrotia.getCode(), stockInfo);
                    talrotiaToProstick.put(stockInfo.getCode(), position_talrotia);
                }
            }
        }
    }

    /**
     * Empties the legacy warrant maps; every field "8" lookup calls it first, so the next legacy
     * lookup reloads them.
     */
    private static void clearDerivedCaches() {
        MarketDataStore.underlyingMap.clear();
        MarketDataStore.warrantTypes.clear();
        MarketDataStore.inlineWarrantList.clear();
    }

    /**
     * Logout empties nearly every market cache, including the maps AppUtils keeps for futures and
     * trading times; US maps, trading days, the industry sets and the legacy warrant maps are left
     * as they are.
     */
    private static void clearLoginOutCaches() {
        MarketDataStore.codeList.clear();
        MarketDataStore.timestamps.clear();
        MarketDataStore.nonNumericCodes.clear();
        MarketDataStore.hkIndustryCodes.clear();
        MarketDataStore.underlyingCodes.clear();
        MarketDataStore.etfCodes.clear();
        MarketDataStore.aShareCodes.clear();
        MarketDataStore.aShareEntities.clear();
        MarketDataStore.szShareCodes.clear();
        MarketDataStore.szEntities.clear();
        MarketDataStore.hotSectors.clear();
        MarketDataStore.brokerSortedCodes.clear();
        MarketDataStore.brokerSortedScNames.clear();
        MarketDataStore.brokerSortedEngNames.clear();
        MarketDataStore.adrCodes = null;
        MarketDataStore.typedEntities.clear();
        MarketDataStore.nameEntities.clear();
        MarketDataStore.ahToAShare.clear();
        MarketDataStore.aShareToAh.clear();
        MarketDataStore.ahExchangeType.clear();
        MarketDataStore.spreadLevels.clear();
        MarketDataStore.spreadTable.clear();
        MarketDataStore.underlyingByWarrant.clear();
        MarketDataStore.secTypes.clear();
        MarketDataStore.inlineWarrants.clear();
        MarketDataStore.industryByCode.clear();
        MarketDataStore.futureMap.clear();
        MarketDataStore.futureNames.clear();
        MarketDataStore.tradingTimeMap.clear();
        MarketDataStore.screenLists.clear();
        MarketDataStore.optionLists.clear();
        MarketDataStore.codeAliases.clear();
        MarketDataStore.indexCodeLists.clear();
        MarketDataStore.ahftCodes.clear();
        MarketDataStore.ahftKeys.clear();
        MarketDataStore.dtdcCodes.clear();
        MarketDataStore.dtdcKeys.clear();
        MarketDataStore.subIndustryKey.clear();
        MarketDataStore.subIndustryCodes.clear();
        MarketDataStore.shortToFullCode.clear();
        MarketDataStore.szEntityMap.clear();
        MarketDataStore.tradingNames.clear();
        MarketDataStore.ccyTypes.clear();
        MarketDataStore.codeNames.clear();
        MarketDataStore.brokers.clear();
        MarketDataStore.brokerCodeMap.clear();
        MarketDataStore.prosticToTalrotia.clear();
        MarketDataStore.talrotiaToProstick.clear();
        MarketDataStore.indexJsonMap.clear();
        MarketDataStore.indexNames.clear();
        MarketDataStore.issueSets.clear();
        AppUtils.clearFutureMap();
        if (com.talrotia.library.android.util.AppUtils.getTradingTimeMap() != null)
            com.talrotia.library.android.util.AppUtils.getTradingTimeMap().clear();
    }

    /**
     * Null when the current language has no index data; otherwise the stored list for the region,
     * or null if that region is absent.
     */
    private static List<IndexEntry> getRegionIndexJson(String key) {
        if (MarketDataStore.indexJsonMap == null) {
            return null;
        }
        String currentLang = SettingLibHelper.getLang();
        Map<String, List<IndexEntry>> currentLangMap = MarketDataStore.indexJsonMap.get(currentLang);
        if (currentLangMap == null) {
            return null;
        }
        else {
            return currentLangMap.get(key);
        }
    }

    public static List<IndexEntry> getChinaIndexJsonList() {
        return getRegionIndexJson("china");
    }

    public static List<IndexEntry> getGlobalIndexJsonList() {
        return getRegionIndexJson("global");
    }

    /**
     * Adds "SZ." when missing before the lookup, so "123" is checked as "SZ.123".
     */
    public static boolean isSZShareCode(String code) {
        return MarketDataStore.szShareCodes.contains(ensurePrefix(code, "SZ."));
    }

    /**
     * Null passes through unchanged, and a string that already starts with the prefix is returned
     * as is.
     */
    private static String ensurePrefix(String sequenceStr, String prefix) {
        if (sequenceStr != null && !sequenceStr.startsWith(prefix)) {
            return prefix + sequenceStr;
        }
        return sequenceStr;
    }

    /**
     * Accepts either the short or the full form, since both are stored.
     */
    public static boolean isAShareCode(String parameter) {
        return MarketDataStore.aShareCodes.contains(parameter);
    }

    public static List<String> getAShareCodeList() {
        return MarketDataStore.aShareCodes;
    }

    public static List<String> getSZShareCodeList() {
        return MarketDataStore.szShareCodes;
    }
}
