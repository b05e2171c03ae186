/*
 * Drives loading of numbered reference-data sets such as "17", "60" or "90_US". It works out which
 * sets are still missing from MarketDataStore, builds lists of codes to request and sends the
 * network requests. Each response goes through format108Data, which passes the payload to the
 * formatter registered for that id and refreshes a per-market today value for four ids. It also
 * records the id as loaded in AppUtils.fieldIdSet and can persist the data through Bmp108Manager.
 * The default code lists are built on first use and cached per instance.
 */
package app.util;

import android.text.TextUtils;

import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.android.util.Bmp108Manager;
import com.talrotia.library.android.util.StringUtil;
import com.android.volley.Response;

import app.chart.indicator.ChartDataHelper;
import app.chart2.NewsAuthorUtils;
import app.marketdata.MarketDataStore;
import app.request.RequestApi;
import app.res.StringRes;
import app.trade.format.Formatter;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class CodeListLoader {

    int pendingIndex = 0;
    private int selectedIndex = -1;
    private List<String> bmpCodes;
    private List<String> usCodes;
    /**
     * Each entry is a comma-separated group. getBmp108Codes splits the groups and joins them in
     * order, giving 19 codes from 70 through indexJson.
     */
    String[] defaultCodeGroups = new String[]{"70,29", "4,7,9,18,19,37,40,43,60", "8,39,77,78,79,41,81", "indexJson"};

    /**
     * Returns null for a null array; otherwise a new Vector holding the same strings in order, so
     * split results can be passed to addAll.
     */
    private List<String> toList(String[] strs) {
        if (strs == null) return null;
        Vector<String> list = new Vector<>();
        for (String s : strs) {
            list.add(s);
        }
        return list;
    }

    /**
     * Skips ids already recorded in fieldIdSet, except the four market ids 17, 65, 75 and 87_US,
     * which are reprocessed on every call. Example: once "indexJson" is in the set, a second
     * indexJson response returns here without being formatted.
     */
    public void finishInitBrokerNames(String fieldId, String data, boolean saveBmp) {

        if (!fieldId.equals("17") && !fieldId.equals("65") && !fieldId.equals("75")
                && !fieldId.equals("87_US") && AppUtils.fieldIdSet.contains(fieldId))
            return;

        format108Data(fieldId, data, saveBmp);
    }

    public void format108Data(String fieldId, String data, boolean saveBmp) {

        // If no formatter is registered for the id, the data is not parsed. Non-empty data still
        // marks the id as loaded and may still be written.
        Formatter formatter = MarketDataStore.formatters.get(fieldId);
        if (formatter != null) {
            formatter.formatData(fieldId, "108", data);
            // After formatting, ids 17, 65, 75 and 87_US refresh that market's today value in
            // ChartDataHelper, and 17 also runs NewsAuthorUtils.checkTradeDay.
            if (fieldId.equals("17")) {
                ChartDataHelper.todayHk = AppUtils.getToday_HK();
                NewsAuthorUtils.checkTradeDay();
            } else if (fieldId.equals("65")) {
                ChartDataHelper.todaySh = AppUtils.getToday_SH();
            } else if (fieldId.equals("75")) {
                ChartDataHelper.todaySz = AppUtils.getToday_SZ();
            } else if (fieldId.equals("87_US")) {
                ChartDataHelper.todayUs = AppUtils.getToday_US();
            }
        }

        // Empty data returns here before the id is recorded, so a later call for the same id is
        // not filtered out.
        if (StringUtil.isEmpty(data)) return;

        AppUtils.fieldIdSet.add(fieldId);

        // Persisting is skipped for the four market ids and for 81 and 37, even when saveBmp is
        // true.
        if (saveBmp && !fieldId.equals("17") && !fieldId.equals("65") && !fieldId.equals("75")
                && !fieldId.equals("87_US") && !"81".equals(fieldId)
                && !"37".equals(fieldId)) {
            Bmp108Manager.write108Data(fieldId, data);
        }
    }


    /**
     * On first use, builds the non-US list from defaultCodeGroups or the US list (90_US, MS_IB)
     * and caches it in a field. It always returns a new copy, so callers can change the result
     * without touching the cache.
     */
    public List<String> getBmp108Codes(boolean isUs) {
        List<String> result = null;
        if (!isUs) {
            if (bmpCodes == null) {
                bmpCodes = new ArrayList<>();
                String[] codes = defaultCodeGroups;
                if (codes != null && codes.length > 0) {
                    for (String c : codes) {
                        bmpCodes.addAll(toList(c.split(",")));
                    }
                }
            }
        } else if (isUs) {
            if (usCodes == null) {
                usCodes = new ArrayList<>();
                usCodes.add("90_US");
                usCodes.add("MS_IB");
            }
        }
        if (isUs) {
            result = new ArrayList<>(usCodes);
        } else {
            result = new ArrayList<>(bmpCodes);
        }

        return result;
    }

    /**
     * Returns two lists: index 0 holds non-US ids and index 1 holds US ids whose MarketDataStore
     * collection is null or empty, meaning still to be loaded. Example: if only etfCodes and
     * usIndustryCodes are empty, the result is [["19"], ["90_US"]].
     */
    public List<String>[] getSs108Codes() {
        List<String> cur = new ArrayList<>();

        if (MarketDataStore.getAShareCodeList().size() == 0) {
            cur.add("60");
        }

        if (MarketDataStore.getSZShareCodeList().size() == 0) {
            cur.add("70");
        }

        if (MarketDataStore.brokerSortedCodes == null || MarketDataStore.brokerSortedCodes.size() == 0) {
            cur.add("5");
        }

        if (MarketDataStore.spreadLevels == null || MarketDataStore.spreadLevels.size() == 0) {
            cur.add("7");
        }

        if (MarketDataStore.secTypes == null || MarketDataStore.secTypes.size() == 0) {
            cur.add("8");
        }

        if (MarketDataStore.ahToAShare == null || MarketDataStore.ahToAShare.size() == 0) {
            cur.add("4");
        }

        if (AppUtils.getTradingTimeMap() == null || AppUtils.getTradingTimeMap().size() == 0) {
            cur.add("18");
        }

        if (MarketDataStore.adrCodes == null || MarketDataStore.adrCodes.length == 0) {
            cur.add("9");
        }
        if (MarketDataStore.etfCodes == null || MarketDataStore.etfCodes.size() == 0) {
            cur.add("19");
        }
        if (MarketDataStore.dtdcCodes == null || MarketDataStore.dtdcCodes.size() == 0) {
            cur.add("40");
        }
        if (MarketDataStore.underlyingCodes == null || MarketDataStore.underlyingCodes.size() == 0) {
            cur.add("37");
        }

        if (MarketDataStore.subIndustryKey == null || MarketDataStore.subIndustryKey.size() == 0) {
            cur.add("41");
        }

        if (MarketDataStore.ahftCodes == null || MarketDataStore.ahftCodes.size() == 0) {
            cur.add("39");
        }
        if (MarketDataStore.screenLists == null || MarketDataStore.screenLists.size() == 0) {
            cur.add("43");
        }
        if (MarketDataStore.hkIndustryCodes == null || MarketDataStore.hkIndustryCodes.size() == 0) {
            cur.add("77");
        }
        if (MarketDataStore.industryCodeList == null || MarketDataStore.industryCodeList.size() == 0) {
            cur.add("78");
        }
        if (MarketDataStore.industryCodesSub == null || MarketDataStore.industryCodesSub.size() == 0) {
            cur.add("79");
        }

        if (MarketDataStore.getHotSectorList().size() == 0)
            cur.add("81");

        if (MarketDataStore.indexJsonMap == null || MarketDataStore.indexJsonMap.size() == 0) {
            cur.add("indexJson");
        }

        if (MarketDataStore.issueSets == null || MarketDataStore.issueSets.isEmpty()) {
            cur.add("29");
        }

        List<String> usCur = new ArrayList<>();

        if (MarketDataStore.usIndustryCodes == null || MarketDataStore.usIndustryCodes.size() == 0) {
            usCur.add("90_US");
        }
        if (MarketDataStore.getUsMsIbMap() == null || MarketDataStore.getUsMsIbMap().size() == 0) {
            usCur.add("MS_IB");
        }

        return new List[]{cur, usCur};
    }

    /**
     * Requests MS_IB on its own and sends the other US codes in one request, each with "_US"
     * removed and followed by a comma. Example: [90_US, MS_IB] calls requestMSIBMap() and then
     * requestUS108Data(null, "90,").
     */
    public void requestAllUSCodes() {
        List<String> list = getBmp108Codes(true);
        if (list != null && list.size() > 0) {
            String codes = "";
            for (String code : list) {
                // Matches any code that is a suffix of "MS_IB"; in the cached US list only MS_IB
                // itself matches.
                if ("MS_IB".endsWith(code)) {
                    requestMSIBMap();
                } else {
                    codes += code.replace("_US", "") + ",";
                }
            }
            // Sent even when every code took the MS_IB branch, in which case codes is the empty
            // string.
            RequestApi.requestUS108Data(null, codes);
        }
    }

    /**
     * Fetches a list of lines and splits it into groups. A "content" line opens a group seeded
     * with "1,1,1", the two lines after it are dropped, and later lines are added until a "*****"
     * line closes the group. Lines outside a group are ignored. Example: [content, a, b, c, *****,
     * d] gives one group, ["1,1,1", "c"]. The index JSON request starts right after this one is
     * sent, without waiting for its response.
     */
    public void requestHKAShareCodes() {
        RequestCommand.send4ListData(new Response.Listener<List<String>>() {
            @Override
            public void onResponse(List<String> response) {
                int count = response.size();
                List<Vector> containturls = new ArrayList<>();
                Vector currentContainList = null;
                int currentStartIndex = -1;
                for (int i = 0; i < count; i++) {
                    if ("content".equals(response.get(i))) {
                        currentContainList = new Vector();
                        currentContainList.add("1,1,1");
                        containturls.add(currentContainList);
                        currentStartIndex = i;
                    } else if ("*****".equals(response.get(i))) {
                        currentStartIndex = -1;
                        currentContainList = null;
                    } else {
                        // the two lines right after "content" are skipped
                        if (currentStartIndex != -1) {
                            if (i - currentStartIndex != 1 && i - currentStartIndex != 2) {
                                currentContainList.add(response.get(i));
                            }
                        }
                    }
                }

                if (containturls.size() > 0) {
                    for (final Vector group : containturls) {
                        if (group != null) {
                            // Runs on the callback thread before each group's task is queued; only
                            // processData runs on the thread pool.
                            Bmp108Manager.initBmpBrokerNameSender();
                            AppUtils.threadPool.execute(new Runnable() {
                                @Override
                                public void run() {
                                    Bmp108Manager.getBmpProcess().processData(group);
                                }
                            });
                        }
                    }
                }


            }
        }, null, AppUtils.getString(StringRes.com_talrotia_108_selector), null);

        requestIndexJsonData();
    }

    public void requestIndexJsonData() {
        String url = AppUtils.getString(StringRes.com_talrotia_index_json);
        RequestCommand.send4StringData(new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Blank responses are dropped; anything else goes through finishInitBrokerNames
                // with saving on.
                if (!StringUtil.isEmpty(response))
                    finishInitBrokerNames("indexJson", response, true);
            }
        }, null, url, null);
    }

    public void requestMSIBMap() {
        RequestCommand.send4StringData(new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Same routing as the index JSON response, under the MS_IB id.
                if (!TextUtils.isEmpty(response))
                    finishInitBrokerNames("MS_IB", response, true);
            }
        }, null, AppUtils.getString(StringRes.url_us_ms_ib_code), null);
    }

}
