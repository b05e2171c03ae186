package app.market;

import com.talrotia.library.android.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import app.market.data.CashFlowStruct;

/**
 * Parses the money-flow history lines of the chart server's MoneyFlowServlet, newest day first.
 * Each line is
 * "epochMillis,amBuy,pmBuy,amSell,pmSell,cashFlow,blockAmBuy,blockPmBuy,blockAmSell,blockPmSell,blockCashFlow,turnover".
 * Lines with fewer fields (such as the reply's time-stamp lines) are skipped; blank numbers read
 * as zero.
 */
public class TradeRecordParser {

    private static final int FIELD_COUNT = 12;

    /**
     * Returns one CashFlowStruct per usable line, in the order given; null input gives null.
     */
    public static List<CashFlowStruct> format(List<String> records) {
        if (records == null) {
            return null;
        }
        List<CashFlowStruct> list = new ArrayList<CashFlowStruct>();
        for (String line : records) {
            if (line == null) {
                continue;
            }
            String[] datas = line.split(",");
            if (datas.length < FIELD_COUNT) {
                continue;
            }
            long time = StringUtil.parseToLong(datas[0].trim(), -1);
            if (time < 0) {
                continue;
            }
            CashFlowStruct struct = new CashFlowStruct();
            struct.setTime(time);
            struct.setAmBuy(StringUtil.parseDouble(datas[1].trim(), 0));
            struct.setPmBuy(StringUtil.parseDouble(datas[2].trim(), 0));
            struct.setAmSell(StringUtil.parseDouble(datas[3].trim(), 0));
            struct.setPmSell(StringUtil.parseDouble(datas[4].trim(), 0));
            struct.setCashFlow(StringUtil.parseDouble(datas[5].trim(), 0));
            struct.setBlockAmBuy(StringUtil.parseDouble(datas[6].trim(), 0));
            struct.setBlockPmBuy(StringUtil.parseDouble(datas[7].trim(), 0));
            struct.setBlockAmSell(StringUtil.parseDouble(datas[8].trim(), 0));
            struct.setBlockPmSell(StringUtil.parseDouble(datas[9].trim(), 0));
            struct.setBlockCashFlow(StringUtil.parseDouble(datas[10].trim(), 0));
            struct.setTurnOver(StringUtil.parseDouble(datas[11].trim(), 0));
            list.add(struct);
        }
        return list;
    }
}
