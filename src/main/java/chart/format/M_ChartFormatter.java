/*
 * Intraday feed data for the inherited code and type becomes lists of maps keyed by a day plus a
 * minute bucket. formatString parses a '#'-separated block of '|' records and keeps only blank or
 * U sessions, moving early-morning times to the next day. formatList parses epoch-millisecond rows
 * and buckets only the rows of today.
 */
package chart.format;

import android.text.TextUtils;

import com.talrotia.library.android.util.StringUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.chart.indicator.ChartDataHelper;

import app.trade.format.BaseFormatter;

import stockcode.IndexChecker;

/**
 * Singleton that maps intraday records to minute keys grouped by IndexChecker.groupMin for the
 * current code and type.
 */
public class M_ChartFormatter extends BaseFormatter {

    private static M_ChartFormatter instance;

    /**
     * This one format object is shared by all calls and reassigned for each row in formatList.
     */
    private static SimpleDateFormat dateFormat;

    private Map<String, Map<String, Map<String, Object[]>>> cache = Collections.synchronizedMap(new HashMap<String, Map<String, Map<String, Object[]>>>());

    private M_ChartFormatter() {

    }

    /**
     * Takes a 12-character yyyyMMddHHmm value and returns its 8-character day followed by the
     * grouped HHmm. Any other length returns null, and formatList skips such rows.
     */
    private  synchronized static String buildMinuteKey(String code, String dateStr, String type) {
        String returnDateStr = null;
        if (dateStr.length() == 12) { // yyyyMMddHHmm
            String dateStrNew = dateStr.substring(0, 8);
            String minuteStr = dateStr.substring(8);
            int chartType = ChartDataHelper.GetChartType(type);
            returnDateStr = dateStrNew + IndexChecker.groupMin(code, IndexChecker.getSecurityType(code), chartType, minuteStr);
        }
        return returnDateStr;
    }

    /**
     * Groups the joined hour and minute, e.g. "09" and "31" as "0931", using the instance's code
     * and type.
     */
    private synchronized String groupMinuteKey(String hours, String mins) {
        /** minute key */
        String timeKey = null;
        final int sType = IndexChecker.getSecurityType(code);
        final int gcfType = ChartDataHelper.GetChartType(type);
        final String dateTime = hours + mins;
        timeKey = IndexChecker.groupMin(code, sType, gcfType, dateTime);
        return timeKey;
    }

    public synchronized static M_ChartFormatter getInstance() {
        if (null == instance) {
            instance = new M_ChartFormatter();
        }
        return instance;
    }

    @Override
    public synchronized Object formatString(String value) {
        String today = ChartDataHelper.getToday(code);
        if (today == null) return null;
        if (value == null || value.trim().equals("")) {
            return null;
        }
        String[] splitRecords = value.split("#");
        String endTime = "";
        String startTime = "";
        String key = null;
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (int i = 0; i < splitRecords.length; i++) {
            Map<String, Object> map = new HashMap<String, Object>();
            // The limit of 6 keeps any further '|' inside the last field. So a record with fewer
            // than six fields is skipped, but one with more is not.
            String[] eachData = splitRecords[i].split("\\|", 6);
            if (eachData.length != 6) {
                continue;
            }
            // only records with a blank or "U" session flag are used

            String session = " ";
            // An empty session flag is treated as blank, so it passes the check below.
            if (eachData[2] != null && !eachData[2].equals("")) {
                session = eachData[2];
            }
            if (!session.equals(" ") && !session.equals("U")) {
                continue;
            }
            if (eachData[4] == null || eachData[4].equals("")) {
                continue;
            }

            // The time in field 4 is HH:mm. A time without ':' throws
            // ArrayIndexOutOfBoundsException on timeSplit[1].
            String[] timeSplit = eachData[4].split(":");
            String time = groupMinuteKey(timeSplit[0], timeSplit[1]);
            /** date time key for mapping in the structure */
            String day = today;
            // Hours 0 to 5 belong to the next calendar day, e.g. 02:15 is keyed under
            // getNextDay(today). An empty hour stays on today.
            if (!TextUtils.isEmpty(timeSplit[0]) && StringUtil.parseToInt(timeSplit[0]) >= 0 && StringUtil.parseToInt(timeSplit[0]) < 6) { // Next day
                day = ChartDataHelper.getNextDay(today);
            }
            key = day + time;
            if (startTime.equals("")) {
                startTime = key;
            }
            String recordTime = day + timeSplit[0] + timeSplit[1];
            // endTime is the latest day+HHmm seen so far. It is compared as a string, which
            // follows time order while all values have the same width.
            if (recordTime.compareTo(endTime) > 0) {
                endTime = recordTime;
            }
            if ((endTime != null) && !"".equals(endTime)) {
                // Field 4 becomes "key|endTime", so each record carries its bucket and the latest
                // raw time up to it. Every kept record gets its own one-entry map.
                eachData[4] = key + "|" + endTime;
                map.put(key, eachData);
            }
            list.add(map);
        }
        return list;
    }

    @Override
    public  synchronized Object formatList(List<String> value) {
        // A null today skips bucketing, so every row keeps its raw yyyyMMddHHmm key.
        String today = ChartDataHelper.getToday(code);
        if (value == null) {
            return null;
        } else {
            String keyDate = null;
            List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
            Map<String, Object> map = new HashMap<String, Object>();

            for (int i = 0; i < value.size(); i++) {
                String[] values = value.get(i).split(",");
                String dateTime = values[0];
                Date myDate = new Date(Long.parseLong(dateTime));
                dateFormat = ChartDataHelper.isUSStockIndex(code) ? StringUtil.getSimpleDateFormatUS("yyyyMMddHHmm") : StringUtil.getSimpleDateFormat("yyyyMMddHHmm");
                String date = dateFormat.format(myDate);
                if (keyDate == null)
                    keyDate = date;
                // Only rows of today are bucketed. A row whose bucket comes back null or empty is
                // dropped.
                if (today != null && date.indexOf(today) == 0) {
                    date = buildMinuteKey(code, date, type);
                    if (date == null || "".equals(date)) {
                        continue;
                    }
                }
                values[0] = date;
                // All rows share one map, so a later row with the same key replaces the earlier
                // one. The list holds that same map once per row.
                map.put(date, values);
                list.add(map);
            }
            return list;
        }

    }


}
