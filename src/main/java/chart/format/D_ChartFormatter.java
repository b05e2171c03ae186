/*
 * Singleton formatter that turns feed data into chart records for the inherited code, field and
 * type values. formatString maps one value of a quote field to a QuoteData that holds just that
 * field. formatList parses rows of epoch milliseconds and OHLCV into a ChartData keyed by yyyyMMdd
 * day. For weekly or monthly types it folds the last two bars into one, and it runs the technical
 * indicators when cached settings exist. Every method that reads those inherited values is
 * synchronized on the single instance.
 */
package chart.format;

import com.talrotia.library.android.util.StringUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import model.ChartData;
import model.MainChartMap;
import model.QuoteData;

import app.chart.indicator.ChartDataHelper;

import app.chart.indicator.TechnicalIndicatorUtil;

import app.trade.format.BaseFormatter;

public class D_ChartFormatter extends BaseFormatter {

    private static D_ChartFormatter instance;

    private SimpleDateFormat dateFormat;
    /**
     * Indicator settings keyed by code, then type. formatList runs
     * TechnicalIndicatorUtil.tiHandler with the map for the current code and type, but only when
     * that map is non-empty.
     */
    private Map<String, Map<String, Map<String, Object[]>>> cache = Collections.synchronizedMap(new HashMap<String, Map<String, Map<String, Object[]>>>());

    private D_ChartFormatter() {

    }

    /**
     * Lazy creation under the class lock, so concurrent first calls still share one instance.
     */
    public static synchronized D_ChartFormatter getInstance() {
        if (null == instance) {
            instance = new D_ChartFormatter();
        }
        return instance;
    }

    @Override
    public synchronized Object formatString(final String value) {
        // When no trading day is known for the code, the value is dropped before any parsing.
        String today = ChartDataHelper.getToday(code);
        if (today == null) return null;
        if (field.equals("34")) {
        }

        if (value == null || value.trim().equals("")) {
            return null;
        }


        // The record starts empty and gets only the field named by field. Any other field id
        // returns it with nothing set, and a non-numeric value throws NumberFormatException.
        QuoteData record = new QuoteData();
        if (field.equals("34")) { // (last quote price)
            Double close = Double.valueOf(value);
            // A zero price leaves close unset, e.g. "0" or "0.0" for field 34.
            if (close != 0) {
                record.setClose(close);
            }
        } else if (field.equals("37")) { // (trade volume)
            record.setVolume(Long.valueOf(value));
        } else if (field.equals("38")) { // (trade volume)
            record.setVolume(Long.valueOf(value));
        } else if (field.equals("54")) { // (open)
            record.setOpen(Double.valueOf(value));
        } else if (field.equals("41")) { // (high)
            Double high = Double.valueOf(value);
            if (record.getHigh() < high) {
                record.setHigh(high);
            }
        } else if (field.equals("42")) { // (low)
            Double low = Double.valueOf(value);
            // A zero low is skipped. Otherwise the low is kept when it is lower than the record's
            // low, or when that low is still 0.
            if (low != 0) {
                if ((record.getLow() > low) || record.getLow() == 0) {
                    record.setLow(low);
                }
            }
        }
        return record;
    }

    @Override
    public synchronized Object formatList(List<String> value) {
        String today = ChartDataHelper.getToday(code);
        if (today == null) return null;
        String istockDate = null;
        if (value == null) {
            return null;
        } else {
            ChartData record = new ChartData();
            MainChartMap mainStructer = record.getMainMap();
            Set<String> changeSet = record.getRefreshKeySet();
            for (int i = 0; i < value.size(); i++) {
                QuoteData dailyQuote = new QuoteData();
                // Each row is "epochMillis,open,high,low,close,volume". A row with fewer than six
                // parts throws ArrayIndexOutOfBoundsException.
                String[] temp = value.get(i).split(",");
                String timestemp = temp[0];
                Date myDate = new Date(Long.parseLong(timestemp));
                // US indexes use StringUtil's US date format; other codes use its default one.
                SimpleDateFormat dateFormat = ChartDataHelper.isUSStockIndex(code) ? StringUtil.getSimpleDateFormatUS("yyyyMMdd") : StringUtil.getSimpleDateFormat("yyyyMMdd");

                String date = dateFormat.format(myDate);
                if (istockDate == null)
                    istockDate = date;
                changeSet.add(date);
                dailyQuote.setDate(date);
                dailyQuote.setOpen(Double.valueOf(temp[1]));
                dailyQuote.setHigh(Double.valueOf(temp[2]));
                dailyQuote.setLow(Double.valueOf(temp[3]));
                dailyQuote.setClose(Double.valueOf(temp[4]));
                dailyQuote.setVolume(Long.valueOf(temp[5]));
                dailyQuote.setNewLine(true);
                dailyQuote.setUpdateFromHS(true);
                mainStructer.updateMap(date, dailyQuote);
            }
            // Only these week and month types can need their last two bars merged; mergeLatestDays
            // checks the same list again before doing anything.
            if ("I101".equalsIgnoreCase(type)
                    || "I102".equalsIgnoreCase(type)
                    || "I104".equalsIgnoreCase(type)
                    || "I105".equalsIgnoreCase(type)) {
                mergeLatestDays(record, type);
            }
            if (cache.get(code) != null && cache.get(code).get(type) != null && cache.get(code).get(type).size() > 0) {
                record.setDisTI(true);
                TechnicalIndicatorUtil.tiHandler(true, record, cache.get(code).get(type));
            }
            record.setStockStock(code);
            record.setRealtime4LastRecord(istockDate);
            return record;
        }

    }

    /**
     * Merges the latest bar into the one before it when both fall in the same week (I101, I104) or
     * the same month (I102, I105) of the same year.
     */
    private synchronized void mergeLatestDays(ChartData record, String type) {
        boolean isSame = false;
        Calendar calendar1 = new GregorianCalendar();
        Calendar calendar2 = new GregorianCalendar();

        if (!"I101".equalsIgnoreCase(type)
                && !"I102".equalsIgnoreCase(type)
                && !"I104".equalsIgnoreCase(type)
                && !"I105".equalsIgnoreCase(type)) {
            return;
        }

        String latesttwo[] = record.getLatestTwoDate();
        if (latesttwo == null || latesttwo.length != 2) {
            return;
        } else {
            try {
                dateFormat = ChartDataHelper.isUSStockIndex(code) ? StringUtil.getSimpleDateFormatUS("yyyyMMdd") : StringUtil.getSimpleDateFormat("yyyyMMdd");
                calendar1.setTime(dateFormat.parse(latesttwo[0]));
                calendar2.setTime(dateFormat.parse(latesttwo[1]));
            } catch (ParseException e) {
                // An unparsable date nulls latesttwo, which leaves isSame false, so no merge
                // happens.
                latesttwo = null;
                e.printStackTrace();
            }

            if (latesttwo != null) {
                if ("I101".equalsIgnoreCase(type)) {
                    // Week numbers alone can match across years, so the year is compared too. A
                    // week that spans New Year gives two different years and is not merged.
                    isSame = ((calendar1.get(Calendar.WEEK_OF_YEAR) == calendar2.get(Calendar.WEEK_OF_YEAR)) && calendar1.get(Calendar.YEAR) == calendar2.get(Calendar.YEAR));
                } else if ("I102".equalsIgnoreCase(type)) {
                    isSame = ((calendar1.get(Calendar.MONTH) == calendar2.get(Calendar.MONTH)) && calendar1.get(Calendar.YEAR) == calendar2.get(Calendar.YEAR));
                } else if ("I104".equalsIgnoreCase(type)) {
                    isSame = ((calendar1.get(Calendar.WEEK_OF_YEAR) == calendar2.get(Calendar.WEEK_OF_YEAR)) && calendar1.get(Calendar.YEAR) == calendar2.get(Calendar.YEAR));
                } else if ("I105".equalsIgnoreCase(type)) {
                    isSame = (((calendar1.get(Calendar.MONTH) == calendar2.get(Calendar.MONTH)) && calendar1.get(Calendar.YEAR) == calendar2.get(Calendar.YEAR)));
                }

            }
            if (isSame) {
                // Index 0 is read as the latest bar and index 1 as the one before it. The earlier
                // bar takes the latest bar's open, the higher high, the lower low and the summed
                // volume, then index 0 is removed.
                QuoteData lastQute = record.getMainMap().getStruct(latesttwo[0]);
                QuoteData secondToLastQuote = record.getMainMap().getStruct(latesttwo[1]);
                secondToLastQuote.setOpen(lastQute.getOpen());
                // The 0.00001 margin keeps floating-point noise from replacing a high, e.g. a
                // latest high of 10.50 against 10.20 gives 0.30, so the high becomes 10.50.
                if ((lastQute.getHigh() - secondToLastQuote.getHigh()) > 0.00001) {
                    secondToLastQuote.setHigh(lastQute.getHigh());
                }
                if ((lastQute.getLow() - secondToLastQuote.getLow()) < -0.00001) {
                    secondToLastQuote.setLow(lastQute.getLow());
                }
                secondToLastQuote.setVolume(lastQute.getVolume() + secondToLastQuote.getVolume());
                record.removeOneFromMainChart(latesttwo[0]);

            }
        }


    }
}
