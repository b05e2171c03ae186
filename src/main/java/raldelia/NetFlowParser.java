/*
 * Splits comma-separated daily and monthly flow rows into maps of strings keyed by field name.
 * Daily rows also feed parallel lists of dates, "dq" values and net flow, in the string form that
 * NetFlowChart.setData takes.
 */
package raldelia;

import com.talrotia.library.android.util.StringUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class NetFlowParser {

    /**
     * Appends to four outputs in step: dateList, dqValues, netFlowValues and dayList. Field 0 is
     * epoch milliseconds, shown as MM-dd. A row with fewer than seven fields throws on index
     * access before anything is appended, so it is left out of every list. Example: fields 3 and 4
     * of 120 and 80 give a net flow of "40.0".
     */
    static void parseDailyFlow(List<String> dailyList, List<HashMap<String, String>> dayList, List<String> dqValues, List<String> netFlowValues, List<String> dateList) {

        SimpleDateFormat dateFormat = StringUtil.getSimpleDateFormat("MM-dd");
        for (String day : dailyList) {
            try {
                String[] values = day.split(",");
                HashMap<String, String> mapDay = new HashMap<>();
                String date = dateFormat.format(new Date(StringUtil.parseToLong(values[0])));
                mapDay.put("date", date);
                mapDay.put("dq", values[1]);
                mapDay.put("dl", values[2]);
                mapDay.put("bt", values[3]);
                mapDay.put("st", values[4]);
                mapDay.put("tt", values[5]);
                mapDay.put("trv", values[6]);
                dateList.add(date);

                // When field 5 is zero, negative or not a number both series get "NaN", staying
                // aligned with dateList; otherwise net flow is field 3 minus field 4.
                if(StringUtil.parseDouble(values[5]) <= 0) {
                    dqValues.add("NaN");
                    netFlowValues.add("NaN");
                } else {
                    dqValues.add(values[1]);
                    netFlowValues.add(String.valueOf(StringUtil.parseDouble(values[3]) - StringUtil.parseDouble(values[4])));
                }

                dayList.add(mapDay);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Field 0 becomes a yyyy-MM date and fields 1 to 6 are stored under paired keys; as with daily
     * rows, a row with fewer than seven fields throws before its map is added and is skipped.
     */
    static void parseMonthlyFlow(List<String> monthlyList, List<HashMap<String, String>> divideList) {

        SimpleDateFormat dateFormat = StringUtil.getSimpleDateFormat("yyyy-MM");
        for (String month : monthlyList) {
            try {
                String[] values = month.split(",");
                HashMap<String, String> mapMonth = new HashMap<>();
                mapMonth.put("date", dateFormat.format(new Date(StringUtil.parseToLong(values[0]))));
                mapMonth.put("bt", values[1]);
                mapMonth.put("abt", values[2]);
                mapMonth.put("st", values[3]);
                mapMonth.put("ast", values[4]);
                mapMonth.put("tt", values[5]);
                mapMonth.put("att", values[6]);
                divideList.add(mapMonth);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
