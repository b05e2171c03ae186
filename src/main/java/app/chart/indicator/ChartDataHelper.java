/*
 * Turns comma-separated price history rows into ChartData bar series, merges live quote updates
 * into those series, and runs technical-indicator calculators over the result. Each builder sorts
 * the rows by their leading millisecond timestamp. Minute periods then label each row with a
 * 12-digit yyyyMMddHHmm string, and today's rows are rounded to the period's bucket through
 * IndexChecker.groupMin. Longer periods are bucketed with a TimeGrouper picked from the period
 * code. The period predicates decide which grouper, date format and merge rules apply, and
 * per-market today and five-day strings are read once and cached in static fields shared by every
 * call. The setReturnCodeData methods update a ChartData in place and look bars up by binary
 * search, so its dates list must be sorted ascending.
 */
package app.chart.indicator;

import android.text.TextUtils;

import app.marketdata.MarketDataStore;
import app.marketdata.TradingHours;
import stockcode.IndexChecker;
import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.chart.ui.ti.TiParameter;
import com.talrotia.library.chart.ui.ti.parameter.BBollParameter;
import com.talrotia.library.chart.ui.ti.parameter.BWParameter;
import com.talrotia.library.chart.ui.ti.parameter.DmiParameter;
import com.talrotia.library.chart.ui.ti.parameter.EnvParameter;
import com.talrotia.library.chart.ui.ti.parameter.KDJParameter;
import com.talrotia.library.chart.ui.ti.parameter.MaParameter;
import com.talrotia.library.chart.ui.ti.parameter.MacdParameter;
import com.talrotia.library.chart.ui.ti.parameter.MomParameter;
import com.talrotia.library.chart.ui.ti.parameter.ObvParameter;
import com.talrotia.library.chart.ui.ti.parameter.PBParameter;
import com.talrotia.library.chart.ui.ti.parameter.RocParameter;
import com.talrotia.library.chart.ui.ti.parameter.SarParameter;
import com.talrotia.library.chart.ui.ti.parameter.SriParameter;
import com.talrotia.library.chart.ui.ti.parameter.StcParameter;
import com.talrotia.library.chart.ui.ti.parameter.VolParameter;
import com.talrotia.library.chart.ui.ti.parameter.WillianParameter;
import model.QuoteData;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Chart Data Helper
 */

public class ChartDataHelper {
    /**
     * Compared with each update's time string in setReturnCodeDataForMinute. When isAllTimePeriod
     * is set and the two match, the bar's stored volume is kept instead of adding the update's
     * volume. Nothing in this class assigns it.
     */
    public static String cachedDay;
    /**
     * Millisecond origin for the linear groupers. It comes from a calendar returned by
     * StringUtil.getCalendar(false) with every field cleared and then only year, month and day
     * set, so it falls at midnight of that day in that calendar's zone.
     */
    static final long epochMillis;
    /**
     * The same origin day computed with the US calendar, so US buckets line up with midnight in
     * that calendar's zone. getTimeGroupper picks between the two origins.
     */
    static final long epochUsMillis;
    static {
        Calendar cal = StringUtil.getCalendar(false);
        // clear() wipes the current time of day, so only the three fields set below count.
        cal.clear();
        cal.set(Calendar.YEAR, 1980);
        cal.set(Calendar.MONTH, Calendar.JANUARY);
        cal.set(Calendar.DAY_OF_MONTH, 7);
        epochMillis = cal.getTimeInMillis();
        Calendar usCal = StringUtil.getCalendar(true);
        usCal.clear();
        usCal.set(Calendar.YEAR, 1980);
        usCal.set(Calendar.MONTH, Calendar.JANUARY);
        usCal.set(Calendar.DAY_OF_MONTH, 7);

        epochUsMillis = usCal.getTimeInMillis();
    }

    /**
     * Maps a millisecond time to a bucket key. Two times belong to the same bar exactly when their
     * keys are equal; callers only compare keys for equality and never read their meaning.
     */
    protected interface TimeGrouper {
        public long group(long time);
    }

    /**
     * Bucket key for month bars: midnight of the last day of the time's month.
     */
    protected static class MonthTimeGrouper implements TimeGrouper {

        private boolean useUsCalendar;

        public MonthTimeGrouper(boolean useUsCalendar) {
            this.useUsCalendar = useUsCalendar;
        }

        public long group(long time) {
            Calendar c = StringUtil.getCalendar(useUsCalendar);
            c.setTimeInMillis(time);
            // The hour is set and the smaller fields cleared, so every time within the month
            // yields the same millisecond value.
            c.set(Calendar.HOUR_OF_DAY, 0);
            c.clear(Calendar.MINUTE);
            c.clear(Calendar.SECOND);
            c.clear(Calendar.MILLISECOND);
            // Moving to day 1, adding a month and subtracting one day (86400000 ms) lands on the
            // month's last day. For example, any time in a 30-day month yields day 30 at 00:00,
            // and any time in February yields the 28th or 29th.
            c.set(Calendar.DAY_OF_MONTH, 1);
            c.add(Calendar.MONTH, 1);
            return c.getTimeInMillis() - 86400000L;
        }

    }

    /**
     * Bucket key for year bars.
     */
    protected static class YearTimeGrouper implements TimeGrouper {

        private boolean useUsCalendar;

        public YearTimeGrouper(boolean useUsCalendar) {
            this.useUsCalendar = useUsCalendar;
        }

        public long group(long time) {
            Calendar c = StringUtil.getCalendar(useUsCalendar);
            c.setTimeInMillis(time);
            // Returns the plain year number rather than milliseconds. It is only compared for
            // equality, so it still separates years.
            return c.get(Calendar.YEAR);
        }

    }

    /**
     * Fixed-length buckets counted from origin, used for minute, day and week bars.
     */
    protected static class LinearTimeGrouper implements TimeGrouper {

        private long origin;
        protected long interval;
        private long offset;

        public LinearTimeGrouper(long origin, long interval, long offset) {
            this.origin = origin;
            this.interval = interval;
            this.offset = offset;
        }

        public long group(long time) {
            // Rounds time down to the start of its interval counted from origin, then adds offset.
            // Example with interval and offset both 300000: time = origin + 720000 gives 720000 %
            // 300000 = 120000, so the key is origin + 600000 + 300000 = origin + 900000, the end
            // of that five-minute bucket. Java's % keeps the sign of time - origin, so times
            // before origin round up to the boundary above them instead.
            return time - ((time - origin) % interval) + offset;
        }
    }

    /**
     * @return the time grouper for the period, or null when the period has none
     */
    protected static TimeGrouper getTimeGroupper(String timePeriod, boolean useUsCalendar) {
        // The origin follows the calendar flag, so bucket edges fall at midnight in the matching
        // zone.
        long origin = useUsCalendar ? epochUsMillis : epochMillis;
        TimeGrouper grouper = null;
        // Minute periods use an offset equal to the interval, so each key is the bucket's closing
        // time. The branch order matters: is5Min also accepts the five-day codes, so those codes
        // get the five-minute grouper. Three-minute, ten-minute and unknown codes match no branch
        // and get null.
        if (is1Min(timePeriod)) {
            grouper = new LinearTimeGrouper(origin, 60000L, 60000L);
        } else if (is5Min(timePeriod)) {
            grouper = new LinearTimeGrouper(origin, 300000L, 300000L);
        } else if (is15Min(timePeriod)) {
            grouper = new LinearTimeGrouper(origin, 900000L, 900000L);
        } else if (is30Min(timePeriod)) {
            grouper = new LinearTimeGrouper(origin, 1800000L, 1800000L);
        } else if (is60Min(timePeriod)) {
            grouper = new LinearTimeGrouper(origin, 3600000L, 3600000L);
        } else if (isDay(timePeriod)) {
            // Day buckets use offset 0, so the key is the bucket's start at midnight of the
            // origin's calendar.
            grouper = new LinearTimeGrouper(origin, 86400000L, 0L);
        } else if (isWeek(timePeriod)) {
            // Week buckets are seven days (604800000 ms) counted from origin. Each key is placed
            // five days (432000000 ms) past the week start; the offset only shifts the key, not
            // which days share a bucket.
            grouper = new LinearTimeGrouper(origin, 604800000L, 432000000L);
        } else if (isMonth(timePeriod)) {
            grouper = new MonthTimeGrouper(useUsCalendar);
        } else if (isYear(timePeriod)) {
            grouper = new YearTimeGrouper(useUsCalendar);
        }
        return grouper;
    }

    /**
     * Today strings per market. All four are filled from AppUtils on the first getToday call and
     * reused afterwards. They are public and are never reset in this class, so new values only
     * appear if outside code sets them back to null.
     */
    public static String todayHk = null;
    public static String todaySh = null;
    public static String todaySz = null;
    public static String todayUs = null;
    /**
     * Cached results of get5day and getHkLastDay. Each is computed once from MarketDataStore's
     * trading day for its market and kept for later calls.
     */
    private static String fiveDayHk = null;
    private static String lastDayHk = null;
    private static String fiveDaySh;
    private static String fiveDaySz;
    private static String fiveDayUs;

    /**
     * All four markets are loaded together on the first call, whatever code is passed. The market
     * is then chosen in this order: the SH index check, the SZ index check, the US prefix, and HK
     * for everything else.
     */
    public static String getToday(String code) {
        if (todayHk == null) {
            todayHk = AppUtils.getToday_HK();
        }
        if (todaySh == null) {
            todaySh = AppUtils.getToday_SH();
        }
        if (todaySz == null) {
            todaySz = AppUtils.getToday_SZ();
        }
        if (todayUs == null) {
            todayUs = AppUtils.getToday_US();
        }
        if (IndexChecker.is_SH_Stock_Index(code)) {
            return todaySh;
        } else if (IndexChecker.is_SZ_Stock_Index(code)) {
            return todaySz;
        } else if (isUSStockIndex(code)) {
            return todayUs;
        } else {
            return todayHk;
        }
    }

    /**
     * Uses the same lazy caching and market choice as getToday. Each value is AppUtils.get5thDay
     * of that market's trading day. The builders append "0000" to it and drop minute rows whose
     * label sorts before it.
     */
    public static String get5day(String code) {
        if (fiveDayHk == null) {
            fiveDayHk = AppUtils.get5thDay(MarketDataStore.getTradingDay_HK());
        }

        if (fiveDaySh == null) {
            fiveDaySh = AppUtils.get5thDay(MarketDataStore.getTradingDay_SH());
        }

        if (fiveDaySz == null) {
            fiveDaySz = AppUtils.get5thDay(MarketDataStore.getTradingDay_SZ());
        }

        if (fiveDayUs == null) {
            fiveDayUs = AppUtils.get5thDay(MarketDataStore.getTradingDay_US());
        }

        if (IndexChecker.is_SH_Stock_Index(code)) {
            return fiveDaySh;
        } else if (IndexChecker.is_SZ_Stock_Index(code)) {
            return fiveDaySz;
        } else if (isUSStockIndex(code)) {
            return fiveDayUs;
        } else {
            return fiveDayHk;
        }
    }

    /**
     * Only the HK value is offered. It is cached after the first call, like the five-day values.
     */
    public static String getHkLastDay() {
        if (lastDayHk == null) {
            lastDayHk = AppUtils.getLastDay(MarketDataStore.getTradingDay_HK());
        }
        return lastDayHk;
    }

    /**
     * Returns the yyyyMMdd string one day (86400000 ms) later, so a month's last day rolls into
     * the next month. If the string cannot be parsed, the stack trace is printed and the input
     * comes back unchanged.
     */
    public static String getNextDay(String day) {
        try {
            SimpleDateFormat sdf = StringUtil.getSimpleDateFormat("yyyyMMdd");
            Date date = sdf.parse(day);
            day = sdf.format(new Date(date.getTime() + 86400000L));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return day;
    }

    /**
     * Rewrites a trailing "2400" as "0000" of the next day: date D plus "2400" becomes
     * getNextDay(D) plus "0000". Null or empty strings, and strings of eight characters or fewer,
     * are returned as given. Any other time part is simply re-joined unchanged.
     */
    public static String convertTime24To00(String time) {
        if (!TextUtils.isEmpty(time) && time.length() > 8) {
            String date = time.substring(0, 8);
            String hourMinute = time.substring(8);
            if ("2400".equals(hourMinute)) {
                date = getNextDay(date);
                hourMinute = "0000";
            }
            time = date + hourMinute;
        }
        return time;
    }

    /**
     * A null code gives null without calling IndexChecker. A null or empty trading key also gives
     * null; otherwise AppUtils.getTradingTime looks up the hours for that key.
     */
    public static TradingHours getTimeInfo(String code) {
        if (code == null) {
            return null;
        }
        String tradingKey = IndexChecker.getTradingKey(code, IndexChecker.getSecurityType(code));
        return tradingKey != null && !"".equals(tradingKey) ? AppUtils.getTradingTime(tradingKey) : null;
    }

    /**
     * This is a case-sensitive prefix test, so lower-case codes do not match.
     */
    public static boolean isAShareStockIndex(String code) {
        return !TextUtils.isEmpty(code) && (code.startsWith("SH.") || code.startsWith("SZ.") || code.startsWith("CSI.") || code.startsWith("SZSE."));
    }

    /**
     * Wider than the six single-interval checks: it also accepts the ten-minute and five-day
     * codes, which have no grouper in getTimeGroupper. The builders use it to choose the 12-digit
     * label path instead of grouping.
     */
    public static boolean isMin(String period) {
        return is1Min(period) || is3Min(period) || is5Min(period) || is15Min(period) || is30Min(period) || is60Min(period) || "I10".equals(period) || "I10A".equals(period) || "I5day".equals(period) || "I5dayA".equals(period);
    }

    public static boolean is1Min(String period) {
        return ("I1".equals(period) || "I1A".equals(period) || "I1US".equals(period));
    }

    public static boolean is3Min(String period) {
        return ("I3".equals(period) || "I3A".equals(period) || "I3US".equals(period));
    }

    /**
     * Also true for the five-day codes, so those codes are grouped and labelled as five-minute
     * bars.
     */
    public static boolean is5Min(String period) {
        return ("I5".equals(period) || "I5A".equals(period) || is5Day(period) || "I5US".equals(period));
    }

    public static boolean is15Min(String period) {
        return ("I15".equals(period) || "I15A".equals(period) || "I15US".equals(period));
    }

    public static boolean is30Min(String period) {
        return ("I30".equals(period) || "I30A".equals(period) || "I30US".equals(period));
    }

    public static boolean is60Min(String period) {
        return ("I60".equals(period) || "I60A".equals(period) || "I60US".equals(period));
    }

    public static boolean is5Day(String period) {
        return "I5day".equals(period) || "I5dayA".equals(period);
    }

    /**
     * isDay, isWeek, isMonth and isYear each accept three codes, one of them with a US suffix.
     * getCorrectInterval picks among the three by security type.
     */
    public static boolean isDay(String period) {
        return ("I100".equals(period) || "I103".equals(period) || "I100US".equals(period));
    }

    public static boolean isWeek(String period) {
        return ("I101".equals(period) || "I104".equals(period) || "I101US".equals(period));
    }

    public static boolean isMonth(String period) {
        return ("I102".equals(period) || "I105".equals(period) || "I102US".equals(period));
    }

    public static boolean isYear(String period) {
        return ("I106".equals(period) || "I107".equals(period) || "I106US".equals(period));
    }

    /**
     * The code is upper-cased first, so a code starting with US in any letter case counts. Null or
     * empty gives false.
     */
    public static boolean isUSStockIndex(String code) {
        return !TextUtils.isEmpty(code) && code.toUpperCase().startsWith("US");
    }

    public static boolean isDayWeekMonthYear(String period) {
        return isDay(period) || isWeek(period) || isMonth(period) || isYear(period);
    }

    /**
     * Tells whether two date strings fall in the same bar for the period. A string that fails to
     * parse keeps the value 0 and is grouped as time 0. The period must be one that
     * getTimeGroupper maps to a grouper, since group is called without a null check.
     */
    private static boolean isSameGroup(String timePeriod, String time0, String time1, boolean useUsCalendar) {
        TimeGrouper grouper = getTimeGroupper(timePeriod, useUsCalendar);
        SimpleDateFormat sdf = getDateFormat(timePeriod, useUsCalendar);
        long time0Long = 0L, time1Long = 0L;
        try {
            time0Long = sdf.parse(time0).getTime();
            time1Long = sdf.parse(time1).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return grouper.group(time0Long) == grouper.group(time1Long);
    }

    /**
     * @param timePeriod
     * @param useUsCalendar
     * @return the date format
     */
    private static SimpleDateFormat getDateFormat(String timePeriod, boolean useUsCalendar) {
        // Minute periods (isMin) use the 12-digit yyyyMMddHHmm pattern and all others the 8-digit
        // yyyyMMdd pattern. The US variant is taken when the calendar flag is set.
        return isMin(timePeriod) ? (useUsCalendar ? StringUtil.getSimpleDateFormatUS("yyyyMMddHHmm") : StringUtil.getSimpleDateFormat("yyyyMMddHHmm")) : (useUsCalendar ? StringUtil.getSimpleDateFormatUS("yyyyMMdd") : StringUtil.getSimpleDateFormat("yyyyMMdd")); // "201210121712" : "20121012";
    }

    // For times up to 06:00, shifts the time back six hours and adds 600 to the formatted value
    private static String tradeTimeCutShift(SimpleDateFormat sdf, String time, boolean useUsCalendar) {
        // The shift applies only to all-digit strings longer than four characters whose last four
        // digits are at most 600, meaning HHmm up to 06:00. Example: D plus "0130" moves back six
        // hours (21600000 ms) to the previous day's "1930", and adding 600 makes it that day's
        // "2530". Early-morning rows therefore carry the previous date in the builders'
        // today-prefix check.
        if (time.length() > 4 && TextUtils.isDigitsOnly(time) && Integer.valueOf(time.substring(time.length() - 4, time.length())) <= 600) {
            try {
                Date date = (useUsCalendar ? StringUtil.getSimpleDateFormatUS("yyyyMMddHHmm") : StringUtil.getSimpleDateFormat("yyyyMMddHHmm")).parse(time);
                time = String.valueOf(Long.valueOf(sdf.format(new Date(date.getTime() - 21600000L))) + 600L);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return time;
    }

    /**
     * Rounds a row count up to a tier for the initial list capacity: below 32 gives 32, below 72
     * gives 72, then 108, 162 and 240; from 240 on it is the count itself. For example, 50 rows
     * give 72 and 0 rows give 32. It only presizes the lists and never caps them.
     */
    private static int capacityFor(int max) {
        int itemsOnWindow;
        if (max < 32) itemsOnWindow = 32;
        else if (max < 72) itemsOnWindow = 72;
        else if (max < 108) itemsOnWindow = 108;
        else if (max < 162) itemsOnWindow = 162;
        else if (max < 240) itemsOnWindow = 240;
        else itemsOnWindow = max;
        return itemsOnWindow;
    }

    /**
     * @return the volume chart data built from the records, or null when records is null
     */
    public static ChartData createChartDataForVol(String id, List<String> records, String timePeriod) {
        // Each record is "millis,volume,…", and fields past the second are ignored here. Opens,
        // highs, lows and closes stay empty in the result.
        if (records == null) {
            return null;
        } else {
            boolean useUsCalendar = ChartDataHelper.isUSStockIndex(id);
            Pattern pattern = Pattern.compile("\\,");
            int maxRows = capacityFor(records.size());
            ArrayList<String> dates = new ArrayList<>(maxRows);
            ArrayList<Long> volumes = new ArrayList<>(maxRows);
            ArrayList<Double> opens = new ArrayList<>(maxRows);
            ArrayList<Double> highs = new ArrayList<>(maxRows);
            ArrayList<Double> lows = new ArrayList<>(maxRows);
            ArrayList<Double> closes = new ArrayList<>(maxRows);
            TimeGrouper timeGrouper = getTimeGroupper(timePeriod, useUsCalendar);
            SimpleDateFormat sdf = getDateFormat(timePeriod, useUsCalendar);
            // Sorts the caller's list in place by the leading millisecond timestamp. Empty rows
            // and rows without a comma sort before all others.
            Collections.sort(records, new Comparator<String>() {

                @Override
                public int compare(String lhs, String rhs) {
                    if (TextUtils.isEmpty(lhs) || !lhs.contains(",")) return TextUtils.isEmpty(rhs) || !rhs.contains(",") ? 0 : -1;
                    if (TextUtils.isEmpty(rhs) || !rhs.contains(",")) return 1;
                    else {
                        int result = 0;
                        try {
                            // The first field is read as a long millisecond time. If parsing
                            // throws, the trace is printed and the pair counts as equal.
                            long lhsTime = StringUtil.parseToLong(lhs.substring(0, lhs.indexOf(",")));
                            long rhsTime = StringUtil.parseToLong(rhs.substring(0, rhs.indexOf(",")));
                            result = lhsTime < rhsTime ? -1 : (lhsTime == rhsTime ? 0 : 1);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return result;
                    }
                }
            });

            // After the loop, items and time0 hold the last row read and feed lastDate, which
            // stays null when records is empty.
            String[] items = null;
            long time0 = -1;
            if (isMin(timePeriod)) {
                // Minute path: each row is labelled by its own yyyyMMddHHmm string rather than a
                // grouper. Rows belonging to today are rounded to the period's bucket by
                // groupTodayTime, so several rows can share one label. Rows from earlier days keep
                // their exact minute.
                String today = getToday(id);
                // "0" never equals a 12-digit label, so the first usable row always opens a bar.
                // index is the position of the currently open bar.
                String n5dayo = "0";
                int index = -1;
                for (int i = 0, s = records.size(); i < s; i++) {
                    items = pattern.split(records.get(i));
                    time0 = StringUtil.parseToLong(items[0]);

                    String n5day = sdf.format(new Date(time0));
                    // The early-morning shift lets rows after midnight but before 06:00 count as
                    // today when the previous date is today.
                    if (!TextUtils.isEmpty(n5day) && !TextUtils.isEmpty(today) && (tradeTimeCutShift(sdf, n5day, useUsCalendar).indexOf(today) == 0)) {
                        n5day = groupTodayTime(id, n5day, timePeriod);
                    }
                    if (items.length >= 2) {
                        long volume = StringUtil.parseToLong(items[1], 0L);

                        // A new label opens a bar. A repeated label replaces the bar's volume with
                        // this row's, so the last row in a bucket wins rather than being summed.
                        // Rows with fewer than two fields neither open a bar nor change n5dayo.
                        if (n5day != null && n5dayo != null && !n5dayo.equals(n5day)) {
                            dates.add(n5day);
                            volumes.add(volume);
                            index++;
                        } else {
                            volumes.set(index, volume);
                        }
                        n5dayo = n5day;
                    }
                }

            } else {
                // Other periods bucket rows by the grouper, which must be non-null here. group0
                // starts at 0, so the first row opens a bar unless its key is itself 0.
                long group0 = 0L;
                for (int i = 0, s = records.size(); i < s; i++) {
                    items = pattern.split(records.get(i));
                    if (items != null && items.length >= 2) {
                        time0 = StringUtil.parseToLong(items[0]);
                        long group = timeGrouper.group(time0);
                        long volume = StringUtil.parseToLong(items[1], 0L);

                        // In this builder a bar keeps the date of its first row; only its volume
                        // changes afterwards.
                        if (group0 != group) {
                            dates.add(sdf.format(new Date(time0)));
                            volumes.add(volume);
                        } else {
                            // When AppUtils.isDynamicSession is false, the last row of the list
                            // adds its volume to the bar's; every other repeat replaces it.
                            // Example: a bar volume of 800 and a final row of 200 give 1000
                            // outside a dynamic session and 200 inside one.
                            if (!AppUtils.isDynamicSession && i == s - 1)
                                volumes.set(volumes.size() - 1, volume + volumes.get(volumes.size() - 1));
                            else
                                volumes.set(volumes.size() - 1, volume);
                        }

                        group0 = group;
                    }
                }
            }
            ChartData data = new ChartData();
            data.dates = dates;
            data.opens = opens;
            data.highs = highs;
            data.lows = lows;
            data.closes = closes;
            data.volumes = volumes;
            // lastDate is the formatted time of the last row whose time was parsed, even if that
            // row added nothing to the series.
            if (items != null) {
                data.lastDate = sdf.format(new Date(time0));
            }
            return data;
        }
    }

    /**
     * @return the line chart data built from the records, or null when records is null
     */
    public static ChartData createChartDataLine(String id, List<String> records, String timePeriod) {
        // Works like createChartDataForVol, but the second field is kept as the close price (NaN
        // when it does not parse), and only dates and closes are filled.
        if (records == null) {
            return null;
        } else {
            boolean useUsCalendar = ChartDataHelper.isUSStockIndex(id);
            Pattern pattern = Pattern.compile("\\,");
            int maxRows = capacityFor(records.size());
            ArrayList<String> dates = new ArrayList<String>(maxRows);
            ArrayList<Long> volumes = new ArrayList<Long>(maxRows);
            ArrayList<Double> opens = new ArrayList<Double>(maxRows);
            ArrayList<Double> highs = new ArrayList<Double>(maxRows);
            ArrayList<Double> lows = new ArrayList<Double>(maxRows);
            ArrayList<Double> closes = new ArrayList<Double>(maxRows);
            TimeGrouper timeGrouper = getTimeGroupper(timePeriod, useUsCalendar);
            SimpleDateFormat sdf = getDateFormat(timePeriod, useUsCalendar);
            // Same in-place ordering as in createChartDataForVol: rows without a comma come first,
            // then the rest by leading timestamp.
            Collections.sort(records, new Comparator<String>() {

                @Override
                public int compare(String lhs, String rhs) {
                    if (TextUtils.isEmpty(lhs) || !lhs.contains(",")) return TextUtils.isEmpty(rhs) || !rhs.contains(",") ? 0 : -1;
                    if (TextUtils.isEmpty(rhs) || !rhs.contains(",")) return 1;
                    else {
                        int result = 0;
                        try {
                            long lhsTime = StringUtil.parseToLong(lhs.substring(0, lhs.indexOf(",")));
                            long rhsTime = StringUtil.parseToLong(rhs.substring(0, rhs.indexOf(",")));
                            result = lhsTime < rhsTime ? -1 : (lhsTime == rhsTime ? 0 : 1);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return result;
                    }
                }
            });

            String[] items = null;
            long time0 = -1;
            if (isMin(timePeriod)) {
                String today = getToday(id);
                String fiveDay = null;
                boolean isFiveday = false;

                // For five-day codes, the window starts at the fifth trading day from get5day plus
                // "0000". Labels of equal length sort like numbers, so a plain string comparison
                // drops the rows before the window.
                if (is5Day(timePeriod)) {
                    fiveDay = get5day(id) + "0000";
                    isFiveday = true;
                }

                String n5dayo = "0";
                int index = -1;
                for (int i = 0, s = records.size(); i < s; i++) {
                    items = pattern.split(records.get(i));
                    time0 = StringUtil.parseToLong(items[0]);

                    String n5day = sdf.format(new Date(time0));
                    if (isFiveday && (fiveDay.compareTo(n5day) > 0)) {
                        continue;
                    }
                    if (!TextUtils.isEmpty(n5day) && !TextUtils.isEmpty(today) && (tradeTimeCutShift(sdf, n5day, useUsCalendar).indexOf(today) == 0)) {
                        n5day = groupTodayTime(id, n5day, timePeriod);
                    }
                    if (items.length >= 2) {
                        double c = StringUtil.parseDouble(items[1], Double.NaN);

                        // Uses the same label logic as the volume builder, but the stored value is
                        // the close, so each bucket shows the price of its last row.
                        if (n5day != null && n5dayo != null && !n5dayo.equals(n5day)) {
                            dates.add(n5day);
                            closes.add(c);
                            index++;
                        } else {
                            closes.set(index, c);
                        }
                        n5dayo = n5day;
                    }
                }

            } else {
                // Here a repeated group replaces both the date and the close, so each bar carries
                // the date and price of its last row. For example, day rows within one week yield
                // one bar dated on that week's last row.
                long group0 = 0L;
                for (int i = 0, s = records.size(); i < s; i++) {
                    items = pattern.split(records.get(i));
                    // Rows with fewer than two fields are skipped without touching time0, so
                    // lastDate reflects the last usable row.
                    if (items == null || items.length < 2) {
                        continue;
                    }
                    time0 = StringUtil.parseToLong(items[0]);
                    long group = timeGrouper.group(time0);
                    double c = StringUtil.parseDouble(items[1], Double.NaN);

                    if (group0 != group) {
                        dates.add(sdf.format(new Date(time0)));
                        closes.add(c);
                    } else {
                        dates.set(dates.size() - 1, sdf.format(new Date(time0)));
                        closes.set(closes.size() - 1, c);
                    }

                    group0 = group;
                }
            }
            ChartData data = new ChartData();
            data.dates = dates;
            data.opens = opens;
            data.highs = highs;
            data.lows = lows;
            data.closes = closes;
            data.volumes = volumes;
            if (items != null) {
                data.lastDate = sdf.format(new Date(time0));
            }
            return data;
        }
    }

    /**
     * @return the chart data built from the records, or null when records is null
     */
    public static ChartData createChartData(String id, List<String> records, String timePeriod) {
        // Same as the four-argument form with isAllTimePeriod false: no five-day window, no date
        // window for day-like bars, and no lastClose.
        return createChartData(id, records, timePeriod, false);
    }

    /**
     * @return the chart data built from the records, or null when records is null
     */
    public static ChartData createChartData(String id, List<String> records, String timePeriod, boolean isAllTimePeriod) {
        // Each record is "millis,open,high,low,close,volume", and rows with fewer than six fields
        // add nothing. Price fields that do not parse become NaN, and a bad volume becomes 0.
        if (records == null) {
            return null;
        } else {
            boolean useUsCalendar = ChartDataHelper.isUSStockIndex(id);
            Pattern pattern = Pattern.compile("\\,");
            int maxRows = capacityFor(records.size());
            ArrayList<String> dates = new ArrayList<String>(maxRows);
            ArrayList<Long> volumes = new ArrayList<Long>(maxRows);
            ArrayList<Double> opens = new ArrayList<Double>(maxRows);
            ArrayList<Double> highs = new ArrayList<Double>(maxRows);
            ArrayList<Double> lows = new ArrayList<Double>(maxRows);
            ArrayList<Double> closes = new ArrayList<Double>(maxRows);
            TimeGrouper timeGrouper = getTimeGroupper(timePeriod, useUsCalendar);
            SimpleDateFormat sdf = getDateFormat(timePeriod, useUsCalendar);
            // Same in-place ordering as in createChartDataForVol: rows without a comma come first,
            // then the rest by leading timestamp.
            Collections.sort(records, new Comparator<String>() {

                @Override
                public int compare(String lhs, String rhs) {
                    if (TextUtils.isEmpty(lhs) || !lhs.contains(",")) return TextUtils.isEmpty(rhs) || !rhs.contains(",") ? 0 : -1;
                    if (TextUtils.isEmpty(rhs) || !rhs.contains(",")) return 1;
                    else {
                        int result = 0;
                        try {
                            long lhsTime = StringUtil.parseToLong(lhs.substring(0, lhs.indexOf(",")));
                            long rhsTime = StringUtil.parseToLong(rhs.substring(0, rhs.indexOf(",")));
                            result = lhsTime < rhsTime ? -1 : (lhsTime == rhsTime ? 0 : 1);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return result;
                    }
                }
            });

            // Stays null unless isAllTimePeriod keeps a window with at least one row before it.
            // Its value ends up in lastClose.
            Double preClose = null;
            String[] items = null;
            long time0 = -1;
            if (isMin(timePeriod)) {
                String today = getToday(id);
                String fiveDay = null;
                boolean isFiveday = false;

                // The window applies to every code accepted by is5Min, which includes the plain
                // five-minute codes as well as the five-day ones.
                if (isAllTimePeriod && is5Min(timePeriod)) {
                    fiveDay = get5day(id) + "0000";
                    isFiveday = true;
                }

                String n5dayo = "0";
                int index = -1;
                // -10 marks that no row has been kept yet. The first kept row stores its index
                // minus one, which points at the row just before the window.
                int start5 = -10;
                for (int i = 0, s = records.size(); i < s; i++) {
                    items = pattern.split(records.get(i));
                    time0 = StringUtil.parseToLong(items[0]);

                    String n5day = sdf.format(new Date(time0));
                    if (isFiveday && (fiveDay.compareTo(n5day) > 0)) {
                        continue;
                    }

                    // Example: in rows 0 to 9, if row 4 is the first inside the window, start5
                    // becomes 3 and row 3's close becomes preClose. If row 0 is kept first, start5
                    // is -1 and no preClose is read.
                    if (start5 == -10) {
                        start5 = i - 1;
                    }

                    if (!TextUtils.isEmpty(n5day) && !TextUtils.isEmpty(today) && (tradeTimeCutShift(sdf, n5day, useUsCalendar).indexOf(today) == 0)) {
                        n5day = groupTodayTime(id, n5day, timePeriod);
                    }
                    if (items.length >= 6) {
                        double o = StringUtil.parseDouble(items[1], Double.NaN);
                        double h = StringUtil.parseDouble(items[2], Double.NaN);
                        double l = StringUtil.parseDouble(items[3], Double.NaN);
                        double c = StringUtil.parseDouble(items[4], Double.NaN);
                        long volume = StringUtil.parseToLong(items[5], 0L);

                        // A new label appends a full bar. A repeated label keeps the open, widens
                        // high and low, and takes the latest close and volume. A NaN from a bad
                        // field carries through Math.max and Math.min.
                        if (n5day != null && n5dayo != null && !n5dayo.equals(n5day)) {
                            dates.add(n5day);
                            opens.add(o);
                            highs.add(h);
                            lows.add(l);
                            closes.add(c);
                            volumes.add(volume);
                            index++;
                        } else {
                            highs.set(index, Math.max(highs.get(index), h));
                            lows.set(index, Math.min(lows.get(index), l));
                            closes.set(index, c);
                            volumes.set(index, volume);
                        }
                        n5dayo = n5day;
                    }
                }

                // Field 4 of that row is its close. The range check handles the -1 case, when the
                // very first row is kept.
                if (isAllTimePeriod && start5 >= 0 && start5 < records.size()) {
                    items = pattern.split(records.get(start5));
                    preClose = StringUtil.parseDouble(items[4], Double.NaN);
                }

            } else {
                // today is split into year, zero-based month and day to build the cutoff. If year
                // stays -10, today was empty and the calendar is left as getCalendar returns it.
                String today = getToday(id);
                int year = -10;
                int month = -10;
                int day = -10;

                if (!TextUtils.isEmpty(today)) {
                    year = Integer.valueOf(today.substring(0, 4));
                    month = Integer.valueOf(today.substring(4, 6)) - 1;
                    day = Integer.valueOf(today.substring(6, 8));
                }
                long group0 = 0L;
                for (int i = 0, s = records.size(); i < s; i++) {
                    items = pattern.split(records.get(i));
                    if (items == null || items.length < 6) {
                        continue;
                    }
                    time0 = StringUtil.parseToLong(items[0]);

                    // A new calendar is built for each row because the window is subtracted from
                    // it every time. Reusing one calendar would push the cutoff back further on
                    // every row.
                    Calendar cal = StringUtil.getCalendar(useUsCalendar);
                    if (year != -10) {
                        cal.set(year, month, day);
                    }
                    if (isAllTimePeriod) {//取图表数据的时候，只需要取所需要显示的时间范围内的数据
                        String dateStr = sdf.format(new Date(time0));
                        // The window counts back from today: three months for day bars, one year
                        // for week bars, five years for month bars. Year bars are not limited.
                        if (isDay(timePeriod)) {
                            cal.add(Calendar.MONTH, -3);
                        } else if (isWeek(timePeriod)) {
                            cal.add(Calendar.YEAR, -1);
                        } else if (isMonth(timePeriod)) {
                            cal.add(Calendar.YEAR, -5);
                        }
                        // Year bars skip the window. For other periods, a row is kept only when
                        // isRange finds it later than the cutoff.
                        if (!isYear(timePeriod) && !isRange(cal, dateStr, useUsCalendar)) continue;
                    }

                    // The grouper must be non-null here; every day-like code has one.
                    long group = timeGrouper.group(time0);

                    double o = StringUtil.parseDouble(items[1], Double.NaN);
                    double h = StringUtil.parseDouble(items[2], Double.NaN);
                    double l = StringUtil.parseDouble(items[3], Double.NaN);
                    double c = StringUtil.parseDouble(items[4], Double.NaN);
                    long volume = StringUtil.parseToLong(items[5], 0L);

                    if (group0 != group) {
                        dates.add(sdf.format(new Date(time0)));
                        opens.add(o);
                        highs.add(h);
                        lows.add(l);
                        closes.add(c);
                        volumes.add(volume);
                    } else {
                        // A repeated group moves the bar's date to this row and merges prices as
                        // in the minute path. The open stays that of the group's first kept row.
                        dates.set(dates.size() - 1, sdf.format(new Date(time0)));
                        highs.set(highs.size() - 1, Math.max(highs.get(highs.size() - 1), h));
                        lows.set(lows.size() - 1, Math.min(lows.get(lows.size() - 1), l));
                        closes.set(closes.size() - 1, c);

                        // Volume follows the same rule as in the volume builder: only the final
                        // row outside a dynamic session is added, and other repeats replace the
                        // volume.
                        if (!AppUtils.isDynamicSession && i == s - 1)
                            volumes.set(volumes.size() - 1, volume + volumes.get(volumes.size() - 1));
                        else
                            volumes.set(volumes.size() - 1, volume);
                    }
                    group0 = group;
                }
            }

            ChartData data = new ChartData();
            data.dates = dates;
            data.opens = opens;
            data.highs = highs;
            data.lows = lows;
            data.closes = closes;
            data.volumes = volumes;
            // lastClose is the close just before a kept window, or null.
            data.lastClose = preClose;
            if (items != null) {
                data.lastDate = sdf.format(new Date(time0));
            }
            return data;
        }
    }

    /**
     * nd must start with eight digits in yyyyMMdd form. The result is true only when the row's
     * calendar is strictly later than cal, which is what compareTo returning 1 means here.
     */
    public static boolean isRange(Calendar cal, String nd, boolean useUsCalendar) {
        int year = Integer.valueOf(nd.substring(0, 4));
        int month = Integer.valueOf(nd.substring(4, 6)) - 1;
        // The row's day is reduced by one before comparing, so a row dated on the cutoff day
        // compares as the day before and is excluded. Day 1 becomes day 0, which a lenient
        // calendar rolls to the previous month's last day. Both calendars keep the time of day
        // they were created with, and that also enters the comparison.
        int day = Integer.valueOf(nd.substring(6, 8)) - 1;

        Calendar tmpCal = StringUtil.getCalendar(useUsCalendar);
        tmpCal.set(year, month, day);
        int flag = tmpCal.compareTo(cal);
        return flag == 1;
    }

    /**
     * Formats the millisecond string with the period's pattern. If the result belongs to today
     * after the early-morning shift, it is rounded to the period's bucket as the builders do. For
     * non-minute periods, today's date gives null, because groupTodayTime needs a 12-character
     * label.
     */
    public static String getGroupTime(String code, String period, String time, boolean useUsCalendar) {
        SimpleDateFormat sdf = getDateFormat(period, useUsCalendar);
        String today = getToday(code);
        long timeLong = StringUtil.parseToLong(time);
        String nowTime = sdf.format(new Date(timeLong));
        return !TextUtils.isEmpty(nowTime) && !TextUtils.isEmpty(today) && tradeTimeCutShift(sdf, nowTime, useUsCalendar).indexOf(today) == 0
                ? groupTodayTime(code, nowTime, period) : nowTime;
    }

    /**
     * Keeps the date part and replaces HHmm with IndexChecker.groupMin for the code's security
     * type and numeric chart type. Any label that is not 12 characters returns null.
     */
    private static String groupTodayTime(String code, String nowTime, String period) {
        if (nowTime.length() == 12) {
            String date = nowTime.substring(0, 8);
            String time = nowTime.substring(8);
            int chartType = GetChartType(period);
            String groupNow = IndexChecker.groupMin(code, IndexChecker.getSecurityType(code), chartType, time);
            return date + groupNow;
        }
        return null;
    }

    /**
     * Matching ignores case. Unknown codes, including every day-like code, fall through to 5.
     * strType must not be null.
     */
    public static synchronized int GetChartType(String strType) {
        int chartType = 5;
        if (strType.compareToIgnoreCase("I1") == 0 || strType.compareToIgnoreCase("I1A") == 0 || strType.compareToIgnoreCase("I1US") == 0) {
            chartType = 1;
        } else if (strType.compareToIgnoreCase("I3") == 0 || strType.compareToIgnoreCase("I3A") == 0 || strType.compareToIgnoreCase("I3US") == 0) {
            chartType = 3;
        } else if (strType.compareToIgnoreCase("I10") == 0 || strType.compareToIgnoreCase("I10A") == 0) {
            chartType = 10;
        } else if (strType.compareToIgnoreCase("I5") == 0 || strType.compareToIgnoreCase("I5A") == 0 || strType.compareToIgnoreCase("I5US") == 0 || strType.compareToIgnoreCase("I5S1") == 0 || strType.compareToIgnoreCase("I5S2") == 0 || strType.compareToIgnoreCase("I5day") == 0 || strType.compareToIgnoreCase("I5dayA") == 0) {
            chartType = 5;
        } else if (strType.compareToIgnoreCase("I15") == 0 || strType.compareToIgnoreCase("I15A") == 0 || strType.compareToIgnoreCase("I15US") == 0) {
            chartType = 15;
        } else if (strType.compareToIgnoreCase("I30") == 0 || strType.compareToIgnoreCase("I30A") == 0 || strType.compareToIgnoreCase("I30US") == 0) {
            chartType = 30;
        } else if (strType.compareToIgnoreCase("I60") == 0 || strType.compareToIgnoreCase("I60A") == 0 || strType.compareToIgnoreCase("I60US") == 0) {
            chartType = 60;
        }
        return chartType;
    }

    /**
     * Merges live QuoteData for day, week, month or year bars into chartData. Quotes are first
     * folded into chartData.quote, which must be non-null. Then either a new bar for today is
     * appended or the last bar is updated. Every path returns false.
     */
    public static boolean setReturnCodeDataForDayWeekMonth(Map<String, Object> map, String requestCode, String code, ChartData chartData, boolean isAllTimePeriod) {
        // This is an unchecked cast: the value under requestCode must be a List of QuoteData or
        // null.
        List<QuoteData> quoteDatas = (List<QuoteData>) map.get(requestCode);
        if (quoteDatas != null && quoteDatas.size() > 0) {
            String today = getToday(code);
            if (TextUtils.isEmpty(today)) {
                return false;
            }

            boolean addNewClose = false;
            int maxIndex = -1;
            List<String> dates = chartData.dates;
            List<Long> volumes = chartData.volumes;
            List<Double> opens = chartData.opens;
            List<Double> highs = chartData.highs;
            List<Double> lows = chartData.lows;
            List<Double> closes = chartData.closes;

            if (dates.size() > 0) {
                maxIndex = dates.size() - 1;
                // A new bar is needed unless the last bar's date is today or falls in the same
                // group for requestCode. For week bars, for example, a last bar dated earlier in
                // the current week is updated instead.
                addNewClose = !(today.equals(dates.get(maxIndex)) || isSameGroup(requestCode, today, dates.get(maxIndex), ChartDataHelper.isUSStockIndex(code)));
            } else {
                addNewClose = true;
            }

            // Non-zero fields of each quote overwrite the cached quote in list order, so the last
            // non-zero value wins. The cached volume only ever grows.
            QuoteData cachedQD = chartData.quote;
            for (int i = 0; i < quoteDatas.size(); i++) {
                QuoteData qd = quoteDatas.get(i);
                if (qd != null) {
                    if (qd.getTransno() != 0) {
                        cachedQD.setTransno(qd.getTransno());
                    }
                    if (qd.getClose() != 0) {
                        cachedQD.setClose(qd.getClose());
                    }
                    if (qd.getHigh() != 0) {
                        cachedQD.setHigh(qd.getHigh());
                    }
                    if (qd.getLow() != 0) {
                        cachedQD.setLow(qd.getLow());
                    }
                    if (qd.getOpen() != 0) {
                        cachedQD.setOpen(qd.getOpen());
                    }
                    if (qd.getVolume() > cachedQD.getVolume()) {
                        cachedQD.setVolume(qd.getVolume());
                    }
                }
            }

            // A new bar goes at maxIndex + 1, which is 0 when the series is empty. It is written
            // only when all four prices are non-zero, but lastTransno is updated either way.
            if (addNewClose) {
                int newPos = maxIndex + 1;

                QuoteData lastClose = cachedQD;
                double newOpen = lastClose.getOpen();
                double newHigh = lastClose.getHigh();
                double newLow = lastClose.getLow();
                double newClose = lastClose.getClose();
                long newVol = lastClose.getVolume();

                if ((newOpen != 0 && newHigh != 0 && newLow != 0 && newClose != 0)) {
                    chartData.addOrUpdate(newPos, today, newOpen, newHigh, newLow, newClose, newVol);

                    // lastVolume records the volume already counted, so later updates add only the
                    // growth.
                    chartData.lastVolume = chartData.quote.getVolume();
                    chartData.lastDate = today;
                }
                chartData.lastTransno = chartData.quote.getTransno();
            } else {
                // An update whose positive volume is not above lastVolume changes nothing and
                // returns.
                if (chartData.quote.getVolume() > 0) {
                    if (chartData.quote.getVolume() <= chartData.lastVolume) return false;
                }
                // On the first update lastVolume is 0. Setting it to the quote's volume makes the
                // added growth 0 instead of adding the whole cumulative volume.
                if (chartData.lastVolume == 0) chartData.lastVolume = chartData.quote.getVolume();

                double newOp = chartData.quote.getOpen();
                double newHi = chartData.quote.getHigh();
                double newLo = chartData.quote.getLow();
                double newCl = chartData.quote.getClose();
                if ((newOp == 0 || newHi == 0 || newLo == 0 || newCl == 0)) return false;

                // The bar's own open is kept unless it is 0. High and low widen with the quote,
                // and a non-positive quote close keeps the bar's close.
                newOp = opens.get(maxIndex);
                if (newOp == 0) {
                    newOp = chartData.quote.getOpen();
                }
                newHi = Math.max(highs.get(maxIndex), chartData.quote.getHigh());
                newLo = Math.min(lows.get(maxIndex), chartData.quote.getLow());
                newCl = chartData.quote.getClose() > 0 ? chartData.quote.getClose() : closes.get(maxIndex);
                // Only the growth since the last applied quote is added. Example: bar volume 1000,
                // lastVolume 5000 and quote volume 5300 give 1000 + 300 = 1300.
                long newVol = volumes.get(maxIndex) + chartData.quote.getVolume() - chartData.lastVolume;

                if ((newOp != 0 && newHi != 0 && newLo != 0 && newCl != 0)) {
                    dates.set(maxIndex, today);
                    chartData.addOrUpdate(maxIndex, today, newOp, newHi, newLo, newCl, newVol);
                    chartData.lastVolume = chartData.quote.getVolume();
                    chartData.lastDate = today;
                }
                chartData.lastTransno = chartData.quote.getTransno();
            }
        }

        return false;
    }

    /**
     * The row list under requestCode must be non-null. Every path returns false.
     */
    public static boolean setReturnCodeDataForMinute(Map<String, Object> map, String requestCode, String code, ChartData chartData, boolean isAllTimePeriod) {
        // Each row is a map whose first entry holds a String[] laid out as the comments below
        // describe. Only the first entry of each map is read.
        List<HashMap<String, String[]>> rows = (List<HashMap<String, String[]>>) map.get(requestCode);
        if (rows.size() > 0) {
            List<String> dates = chartData.dates;
            List<Long> volumes = chartData.volumes;
            List<Double> opens = chartData.opens;
            List<Double> highs = chartData.highs;
            List<Double> lows = chartData.lows;

            for (int i = 0; i < rows.size(); i++) {

                HashMap<String, String[]> row = rows.get(i);
                Iterator<Map.Entry<String, String[]>> it = row.entrySet().iterator();

                if (it.hasNext()) {
                    Map.Entry<String, String[]> entry = it.next();
                    final String[] strArr = entry.getValue();
                    //id:0		= price:0
                    //id:1		= volume:1
                    //id:i		= suffix:4
                    //id:_tranno = tranno:5

                    String[] newDate = strArr[4].split("\\|");
                    // Index 4 must hold two parts joined by '|': first the bar label used as the
                    // key into dates, then a time string used to order updates. Any other shape is
                    // ignored.
                    if (newDate.length == 2) {
                        String nTime = newDate[1];
                        String olddate = newDate[0];
                        // The first update seeds lastDate. Later updates whose time sorts before
                        // lastDate as a string are ignored.
                        if (chartData.lastDate == null) {
                            chartData.lastDate = nTime;
                        }
                        if (nTime.compareTo(chartData.lastDate) >= 0) {
                            long currentTransno = -1;
                            // An empty sequence number gives -1, which passes the check below. A
                            // present number must be at least lastTransno, so a repeat of the last
                            // number is still applied.
                            if (strArr[5].length() > 0) {
                                currentTransno = StringUtil.parseToLong(strArr[5]);
                            }
                            if (currentTransno < 0 || currentTransno >= chartData.lastTransno) {
                                double c = StringUtil.parseDouble(strArr[0]);
                                long volume = StringUtil.parseToLong(strArr[1]);
                                double o, h, l;
                                // binarySearch needs dates sorted ascending. A hit updates that
                                // bar; a miss yields the insertion point as -pos - 1 for a new
                                // bar. Example: pos -4 means insert at 3.
                                int pos = Collections.binarySearch(dates, olddate);
                                if (pos >= 0) {
                                    o = opens.get(pos);
                                    h = Math.max(highs.get(pos), c);
                                    l = Math.min(lows.get(pos), c);
                                    // Normally the update's volume is added to the bar's. With
                                    // isAllTimePeriod set and cachedDay equal to the update's
                                    // time, the bar's volume is kept as it is.
                                    if (isAllTimePeriod && cachedDay != null && nTime.compareTo(cachedDay) == 0) {
                                        volume = volumes.get(pos);
                                    } else {
                                        volume += volumes.get(pos);
                                    }
                                } else {
                                    pos = (-pos - 1);
                                    // A new bar starts with open, high, low and close all equal to
                                    // the price.
                                    o = h = l = c;
                                }
                                chartData.addOrUpdate(pos, olddate, o, h, l, c, volume);
                                chartData.lastDate = nTime;
                                // lastTransno becomes -1 here when the update had no sequence
                                // number.
                                chartData.lastTransno = currentTransno;
                            }
                        }
                    }
                }
            }
        }

        return false;
    }

    /**
     * Applies the same filtering by time string and sequence number as setReturnCodeDataForMinute,
     * but only sets or inserts the close at the label's position, with no volume. It always
     * returns false, and the rows list must be non-null.
     */
    public static boolean setReturnCodeDataForMinuteLine(Map<String, Object> map, String requestCode, String code, ChartData chartData, boolean isAllTimePeriod) {
        List<HashMap<String, String[]>> rows = (List<HashMap<String, String[]>>) map.get(requestCode);
        if (rows.size() > 0) {
            List<String> dates = chartData.dates;

            for (int i = 0; i < rows.size(); i++) {
                HashMap<String, String[]> row = rows.get(i);
                Iterator<Map.Entry<String, String[]>> it = row.entrySet().iterator();

                if (it.hasNext()) {
                    Map.Entry<String, String[]> entry = it.next();
                    final String[] strArr = entry.getValue();
                    //id:0		= price:0
                    //id:1		= volume:1
                    //id:i		= suffix:4
                    //id:_tranno = tranno:5
                    String[] newDate = strArr[4].split("\\|");
                    if (newDate.length == 2) {
                        String nTime = newDate[1];
                        String olddate = newDate[0];
                        if (chartData.lastDate == null) {
                            chartData.lastDate = nTime;
                        }
                        if (nTime.compareTo(chartData.lastDate) >= 0) {
                            long currentTransno = -1;
                            if (strArr[5].length() > 0) {
                                currentTransno = StringUtil.parseToLong(strArr[5]);
                            }
                            if (currentTransno < 0 || currentTransno >= chartData.lastTransno) {
                                double c = StringUtil.parseDouble(strArr[0]);
                                int pos = Collections.binarySearch(dates, olddate);
                                if (pos < 0) {
                                    pos = (-pos - 1);
                                }
                                chartData.addOrUpdate(pos, olddate, c);
                                chartData.lastDate = nTime;
                                chartData.lastTransno = currentTransno;
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Runs each parameter through the single-parameter form in list order, writing into the same
     * map, which is also returned. A null or empty list returns the map unchanged.
     */
    public static HashMap<TiParameter, List<Double>[]> calTiData(ChartData oringalData, List<TiParameter> list, HashMap<TiParameter, List<Double>[]> tiDatas) {
        if (list == null || list.size() <= 0) return tiDatas;
        for (int i = 0; i < list.size(); i++) {
            tiDatas = calTiData(oringalData, list.get(i), tiDatas);
        }
        return tiDatas;
    }

    /**
     * tiDatas must be non-null whenever a calculator is built. The result is stored under the
     * parameter and replaces any earlier entry for an equal key. Null data or an unknown parameter
     * type leaves the map as it was.
     */
    public static HashMap<TiParameter, List<Double>[]> calTiData(ChartData oringalData, TiParameter lastesParameter, HashMap<TiParameter, List<Double>[]> tiDatas) {
        if (oringalData != null) {
            TiCalculator tical = createCalculator(lastesParameter);
            if (tical != null) {
                tical.setOringalData(oringalData);
                tiDatas.put(lastesParameter, tical.GetTIdata());
            }
        }
        return tiDatas;
    }


    /**
     * Picks the calculator by the parameter's runtime class, testing in this order, and returns
     * null for any other class.
     */
    private static TiCalculator createCalculator(TiParameter lastesParameter) {
        TiCalculator tical = null;
        if (lastesParameter instanceof MacdParameter) {
            tical = new MacdIndicator((MacdParameter) lastesParameter);
        } else if (lastesParameter instanceof MaParameter) {
            tical = new MaCalculator((MaParameter) lastesParameter);
        } else if (lastesParameter instanceof SarParameter) {
            tical = new SarCalculator((SarParameter) lastesParameter);
        } else if (lastesParameter instanceof SriParameter) {
            tical = new SriCalculator((SriParameter) lastesParameter);
        } else if (lastesParameter instanceof BBollParameter) {
            tical = new BollingerIndicator((BBollParameter) lastesParameter);
        } else if (lastesParameter instanceof VolParameter) {
            tical = new VolCalculator((VolParameter) lastesParameter);
        } else if (lastesParameter instanceof ObvParameter) {
            tical = new ObvIndicator((ObvParameter) lastesParameter);
        } else if (lastesParameter instanceof RocParameter) {
            tical = new RocCalculator((RocParameter) lastesParameter);
        } else if (lastesParameter instanceof MomParameter) {
            tical = new MomentumIndicator((MomParameter) lastesParameter);
        } else if (lastesParameter instanceof DmiParameter) {
            tical = new DmiIndicator((DmiParameter) lastesParameter);
        } else if (lastesParameter instanceof StcParameter) {
            tical = ((StcParameter) lastesParameter).getType() == 0 ? new StcCalculator((StcParameter) lastesParameter) : new StcCalculator((StcParameter) lastesParameter);
        } else if (lastesParameter instanceof EnvParameter) {
            tical = new EnvelopeIndicator((EnvParameter) lastesParameter);
        } else if (lastesParameter instanceof BWParameter) {
            tical = new BandWidthIndicator((BWParameter) lastesParameter);
        } else if (lastesParameter instanceof PBParameter) {
            tical = new PBCalculator((PBParameter) lastesParameter);
        } else if (lastesParameter instanceof WillianParameter) {
            tical = new WillianCalculator((WillianParameter) lastesParameter);
        } else if (lastesParameter instanceof KDJParameter) {
            tical = new KdjIndicator((KDJParameter) lastesParameter);
        }
        return tical;
    }

    /**
     * Turns a period code into the variant used by the code's market. Day-like codes are chosen by
     * IndexChecker.getSecurityType. Minute codes are chosen by the US prefix first, then the
     * A-share prefixes.
     */
    public static String getCorrectInterval(String code, String type) {
        String ch_type = type;

        if (isDayWeekMonthYear(type)) {
            // Types 2 and 31 get their own code families, and any other type gets the plain codes.
            // In each case a year code reaches the last else.
            switch (IndexChecker.getSecurityType(code)) {
                case 2:
                    if (isDay(type)) {
                        ch_type = "I103";
                    } else if (isWeek(type)) {
                        ch_type = "I104";
                    } else if (isMonth(type)) {
                        ch_type = "I105";
                    } else {
                        ch_type = "I107";
                    }
                    break;
                case 31:
                    if (isDay(type)) {
                        ch_type = "I100US";
                    } else if (isWeek(type)) {
                        ch_type = "I101US";
                    } else if (isMonth(type)) {
                        ch_type = "I102US";
                    } else {
                        ch_type = "I106US";
                    }
                    break;
                default:
                    if (isDay(type)) {
                        ch_type = "I100";
                    } else if (isWeek(type)) {
                        ch_type = "I101";
                    } else if (isMonth(type)) {
                        ch_type = "I102";
                    } else {
                        ch_type = "I106";
                    }
                    break;
            }

        } else {
            // The A-share check runs only when the code is not US, so US takes precedence.
            boolean US = isUSStockIndex(code);
            boolean otherA = false;
            if (!US) {
                otherA = isAShareStockIndex(code);
            }

            if (is1Min(type)) {
                if (US) {
                    ch_type = "I1US";
                } else if (otherA) {
                    ch_type = "I1A";
                } else {
                    ch_type = "I1";
                }
            } else if (is3Min(type)) {
                if (US) {
                    ch_type = "I3US";
                } else if (otherA) {
                    ch_type = "I3A";
                } else {
                    ch_type = "I3";
                }
                // US three-minute charts use the five-minute interval
                if (US) {
                    ch_type = "I5US";
                }
            } else if (is5Min(type)) {
                // Five-day codes also match is5Min and come back as a five-minute code. Ten-minute
                // and unrecognised codes match no branch and are returned unchanged.
                if (US) {
                    ch_type = "I5US";
                } else if (otherA) {
                    ch_type = "I5A";
                } else {
                    ch_type = "I5";
                }
            } else if (is15Min(type)) {
                if (US)
                    ch_type = "I15US";
                else if (otherA) {
                    ch_type = "I15A";
                } else
                    ch_type = "I15";
            } else if (is30Min(type)) {
                if (US)
                    ch_type = "I30US";
                else if (otherA) {
                    ch_type = "I30A";
                } else
                    ch_type = "I30";
            } else if (is60Min(type)) {
                if (US)
                    ch_type = "I60US";
                else if (otherA) {
                    ch_type = "I60A";
                } else
                    ch_type = "I60";
            }
        }
        return ch_type;
    }

}
