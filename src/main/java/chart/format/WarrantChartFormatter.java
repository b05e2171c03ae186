/*
 * Builds a DerivativeChartData from comma-separated warrant history lines through a single shared
 * instance. formatList parses each line into a DerivativeRecord and turns its epoch-millisecond
 * timestamp into a yyyyMMdd date. It splits shares traded into LP buy, LP sell and others, and
 * moves those figures to the further fields when the warrant count rose since the previous line.
 * Only previousNoofwar and firstStockCode carry over between lines.
 */
package chart.format;

import com.talrotia.library.android.util.StringUtil;

import java.util.Date;
import java.util.List;

import model.DerivativeChartData;
import model.DerivativeRecord;

import app.trade.format.BaseFormatter;

public class WarrantChartFormatter extends BaseFormatter {

    private static WarrantChartFormatter instance;

    private WarrantChartFormatter() {
    }

    /**
     * Creates the instance on the first call and returns that same one on every later call.
     */
    public static WarrantChartFormatter getInstance() {
        if (null == instance) {
            instance = new WarrantChartFormatter();
        }
        return instance;
    }

    @Override
    public synchronized Object formatString(String value) {
        return null;
    }

    @Override
    public synchronized Object formatList(List<String> value) {
        if (value == null) {
            return null;
        } else {
            DerivativeChartData chartData = new DerivativeChartData();
            String firstStockCode = null;
            Long previousNoofwar = null;
            for (int i = 0; i < value.size(); i++) {
                DerivativeRecord dailyQuote = new DerivativeRecord();
                final String temp[] = value.get(i).split(",");
                // A line with one field or an empty code makes the whole result null, dropping
                // records already parsed. A line with fewer than 16 fields, or a non-numeric
                // field, throws instead.
                if (temp == null || temp.length <= 1 || temp[0].isEmpty()) {
                    return null;
                }
                dailyQuote.setStockCode(temp[0]);
                // The first line's stock code becomes the chart's stock.
                if (firstStockCode == null)
                    firstStockCode = dailyQuote.getStockCode();
                dailyQuote.setDate(temp[1]);
                String timestemp = temp[1];
                // Field 1 is read as milliseconds since the epoch, and its yyyyMMdd form replaces
                // the raw value set two lines above.
                Date myDate = new Date(Long.parseLong(timestemp));
                String date = StringUtil.getSimpleDateFormat("yyyyMMdd").format(myDate);
                dailyQuote.setDate(date);
                dailyQuote.setAvgpricebuy(Double.valueOf(temp[2]));
                dailyQuote.setLpbuy(Long.valueOf(temp[3]));
                dailyQuote.setAvgpricesell(Double.valueOf(temp[4]));
                dailyQuote.setLpsell(Long.valueOf(temp[5]));
                dailyQuote.setOutstanding(Long.valueOf(temp[6]));
                dailyQuote.setOutstandingpercent(Double.valueOf(temp[7]));
                dailyQuote.setSharestraded(Long.valueOf(temp[8]));
                dailyQuote.setNoofwar(Long.valueOf(temp[9]));
                dailyQuote.setIv(Double.valueOf(temp[10]));
                dailyQuote.setHv20(Double.valueOf(temp[11]));
                dailyQuote.setRs19(Double.valueOf(temp[12]));
                dailyQuote.setRsi14(Double.valueOf(temp[13]));
                dailyQuote.setUnderlyhv(Double.valueOf(temp[14]));
                dailyQuote.setClose(Double.valueOf(temp[15]));

                Long noofwar = dailyQuote.getNoofwar();
                Long lpBuy = dailyQuote.getLpbuy();
                Long lpSell = dailyQuote.getLpsell();
                Long allShares = dailyQuote.getSharestraded();
                long remains = allShares;
                dailyQuote.setDraw(true);
                if (lpBuy != null && lpSell != null) {
                    // Others is what LP buy and sell leave of shares traded. For example, 1000
                    // traded with 300 bought and 200 sold gives 500, while 400 and 700 give -100
                    // and the record is marked not to draw.
                    remains = allShares - lpBuy - lpSell;
                    dailyQuote.setOthers4Common(remains);
                }
                if (remains < 0) {
                    dailyQuote.setDraw(false);
                }
                // the warrant count grew since the previous record: move the figures to the further fields
                if (previousNoofwar != null
                        && noofwar != null
                        && (noofwar - previousNoofwar >= 1)) {
                    // For example, counts of 12 then 13 move this record's LP and others figures
                    // to the further fields and null the common ones.
                    dailyQuote.setFurtherSell(dailyQuote.getLpsell());
                    dailyQuote.setFurtherBuy(dailyQuote.getLpbuy());
                    dailyQuote.setOthers4Further(dailyQuote.getOthers4Common());
                    dailyQuote.setLpsell(null);
                    dailyQuote.setLpbuy(null);
                    dailyQuote.setOthers4Common(null);
                }
                previousNoofwar = dailyQuote.getNoofwar();
                // A record with no shares traded is left out of the map but still sets
                // previousNoofwar for the next line.
                if (allShares > 0) {
                    chartData.addToMap(dailyQuote.getDate(), dailyQuote);
                }

            }
            chartData.setStockStock(firstStockCode);
            return chartData;
        }
    }
}
