package app.request;

import android.text.TextUtils;

import app.trade.format.BidAskFormatter;
import app.trade.format.BidAskQtyFormatter;
import app.trade.format.BidAskSummaryAShareFormatter;
import app.trade.format.BidAskSummaryFormatter;
import app.trade.format.BrokerFormatter;
import app.trade.format.BuySellFormatter;
import app.trade.format.DepthFormatter;
import app.trade.format.DoubleFormatter;
import app.trade.format.Formatter;
import app.trade.format.LongFormatter;
import app.trade.format.MemoFormatter;
import app.trade.format.OptionFormatter;
import app.trade.format.OutstandingDistributionFormatter;
import app.trade.format.SummaryFormatter;
import app.trade.format.PriceUDFormatter;
import app.trade.format.StringFormatter;
import app.trade.format.TransFormatter;
import app.trade.format.TransQueueFormatter;
import app.trade.format.TurnoverCBBCFormatter;
import app.trade.format.TurnoverWarrFormatter;
import app.trade.format.VcmTriggerFormatter;
import chart.format.D_ChartFormatter;
import chart.format.M_ChartFormatter;
import chart.format.WarrantChartFormatter;
import detail.format.AnaFormatter;
import detail.format.RegionFormatter;
import detail.format.SpeBroFormatter;
import detail.format.SpeFlowFormatter;
import detail.format.SpeStkFormatter;
import detail.format.Top5Formatter;
import field.FieldMapper;
import market.format.FluctuationFormatter;
import market.format.LimitDownFormatter;
import market.format.LimitUpFormatter;
import market.format.OrderRatioAHFormatter;
import market.format.OrderRatioFormatter;
import market.format.TurnOverRateFormatter;

import com.talrotia.library.storage.struct.QuoteStruct;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class QuoteStructFormatter {

    /**
     * volatile, so that once getInstance reads a non-null value without the lock, it sees a fully
     * constructed instance.
     */
    private static volatile QuoteStructFormatter instance;

    /**
     * Maps a field id to its formatter for sequence numbers not starting with US. It is public,
     * static and mutable, and filled by initFormatter. formatStruct drops any field whose id has
     * no formatter here.
     */
    public static Map<String, Formatter> formatters = new HashMap<String, Formatter>();
    /**
     * Same as formatters, but for sequence numbers starting with US; built from
     * FieldMapper.getFormatterMap(true).
     */
    public static Map<String, Formatter> usFormatters = new HashMap<String, Formatter>();

    /**
     * Instance references to each formatter singleton. Formatting goes through the static maps,
     * which hold these same objects.
     */
    StringFormatter stringFormatter;
    DoubleFormatter doubleFormatter;
    LongFormatter longFormatter;
    BidAskFormatter bidAskFormatter;
    BuySellFormatter buySellFormatter;
    BidAskSummaryFormatter bidAskSummaryFormatter;
    BidAskSummaryAShareFormatter bidAskSummaryAShareFormatter;
    BrokerFormatter brokerFormatter;
    TransQueueFormatter transQueueFormatter;
    TransFormatter transFormatter;
    TurnoverCBBCFormatter turnoverCbbcFormatter;
    TurnoverWarrFormatter turnoverWarrFormatter;
    OutstandingDistributionFormatter outstandingDistributionFormatter;
    PriceUDFormatter priceUdFormatter;
    SummaryFormatter priceAduiFormatter;
    MemoFormatter memoFormatter;
    OptionFormatter optionFormatter;

    AnaFormatter anaFormatter;
    RegionFormatter regionFormatter;
    SpeBroFormatter speBroFormatter;
    SpeFlowFormatter speFlowFormatter;
    SpeStkFormatter speStkFormatter;

    D_ChartFormatter dChartFormatter;
    M_ChartFormatter mChartFormatter;

    BidAskQtyFormatter bidAskQtyFormatter;
    DepthFormatter futureDepthFormatter;
    Top5Formatter top5Formatter;
    LimitUpFormatter limitUpFormatter;
    LimitDownFormatter limitDownFormatter;

    FluctuationFormatter fluctuationFormatter;
    OrderRatioFormatter orderRatioFormatter;
    OrderRatioAHFormatter orderRatioAhFormatter;
    TurnOverRateFormatter turnOverRateFormatter;

    WarrantChartFormatter warrantChartFormatter;

    VcmTriggerFormatter vcmTriggerFormatter;

    /**
     * Private, so getInstance is the only way to obtain an instance. Construction fills both
     * static maps before any instance can call formatStruct.
     */
    private QuoteStructFormatter() {
        initFormatter();
    }

    /**
     * Turns FieldMapper's map of formatter name to field-id array into field-id-to-formatter
     * entries in des. Example: if FieldMapper gives DoubleFormatter -> {"A","B"}, des gains "A"
     * and "B", both pointing to the DoubleFormatter singleton. A name with no entry in src puts
     * null for all of its ids. An id listed under two names keeps whichever entry the loop visits
     * last. des is not cleared first.
     */
    private void fillFormatters(Map<String, Formatter> des, Map<String, Formatter> src, boolean isUS) {
        Map<String, String[]> types = FieldMapper.getFormatterMap(isUS);
        for (Map.Entry<String, String[]> entry : types.entrySet()) {
            Formatter formatter = src.get(entry.getKey());
            String[] value = entry.getValue();
            for (int i = 0; i < value.length; i++) {
                des.put(value[i], formatter);
            }
        }
    }

    /**
     * Double-checked locking: the outer null test skips the lock once the instance exists. The
     * inner test stops two threads that both saw null from each building an instance.
     */
    public static QuoteStructFormatter getInstance() {
        if (instance == null) {
            synchronized (QuoteStructFormatter.class) {
                if (instance == null) {
                    instance = new QuoteStructFormatter();
                }
            }
        }
        return instance;
    }

    /**
     * Returns the same QuoteStruct after replacing its field map. Only fields whose id has a
     * formatter are kept, each under the id from the real-to-alias map, or under its own id if the
     * map lacks it. Example: with seqNum "US1" and a field "I1US" that has a formatter, isUS is
     * true and usFormatters supplies the formatter. realToAliasUs maps I1US to itself, so the
     * formatted value is stored under I1US.
     */
    public QuoteStruct formatStruct(String seqNum, QuoteStruct quoteStruct) {
        boolean isUS = false;
        // A null or empty seqNum, or any prefix other than uppercase US, selects the non-US maps;
        // "us1" counts as non-US.
        if (!TextUtils.isEmpty(seqNum) && seqNum.startsWith("US")) {
            isUS = true;
        }
        Map<String, Object> fieldValueMap = quoteStruct.getFieldValueMap();
        Iterator<Map.Entry<String, Object>> iteratorData = fieldValueMap.entrySet().iterator();
        HashMap<String, String> map = AliasFieldMaps.getRealAliasFieldMap(isUS);
        Map<String, Object> newFieldMap = new HashMap<String, Object>();
        while (iteratorData.hasNext()) {
            Map.Entry<String, Object> entry = iteratorData.next();
            String fieldId = entry.getKey();
            Object object = entry.getValue();
            if (fieldId.startsWith("I")||fieldId.startsWith("i")) {
                System.err.println("");
            }
            Map<String, Formatter> formatMap = isUS ? usFormatters : formatters;
            Formatter formatter = formatMap.get(fieldId);
            if (formatter != null) {
                // formatObj stays null when formatData throws, so a failing field is kept with a
                // null value instead of being removed.
                Object formatObj = null;
                try {
                    formatObj = formatter.formatData(seqNum, fieldId, object);
                } catch (Exception e) {

                }
                try {
                    // The formatted value is also written back into the struct's original map; the
                    // struct is given newFieldMap in its place after the loop.
                    fieldValueMap.put(fieldId, formatObj);
                    // The lookup runs after the write-back, so the original map keeps the incoming
                    // id while newFieldMap gets the mapped one.
                    if (map.containsKey(fieldId)) {
                        fieldId = map.get(fieldId);
                    }
                    newFieldMap.put(fieldId, formatObj);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        //覆盖原有 map
        quoteStruct.setFieldValueMap(newFieldMap);
        return quoteStruct;
    }

    /**
     * Registers each formatter singleton under a string name, then expands both static maps
     * through fillFormatters. fillFormatters matches these names exactly against the names
     * FieldMapper.getFormatterMap returns. The method is public, so it can run again after
     * construction; it puts into the existing maps without clearing them.
     */
    public void initFormatter() {

        Map<String, Formatter> map = new HashMap<String, Formatter>();

        stringFormatter = StringFormatter.getInstance();
        map.put("StringFormatter", stringFormatter);

        doubleFormatter = DoubleFormatter.getInstance();
        map.put("DoubleFormatter", doubleFormatter);

        longFormatter = LongFormatter.getInstance();
        map.put("LongFormatter", longFormatter);

        bidAskFormatter = BidAskFormatter.getInstance();
        map.put("BidAskFormatter", bidAskFormatter);

        buySellFormatter = BuySellFormatter.getInstance();
        map.put("BuySellFormatter", buySellFormatter);

        bidAskSummaryFormatter = BidAskSummaryFormatter.getInstance();
        // These keys are matched as written against FieldMapper's names. Changing one here without
        // the matching change there leaves that name's field ids mapped to null, and formatStruct
        // then drops those fields.
        map.put("BidAskSummarryFormatter", bidAskSummaryFormatter);
        bidAskSummaryAShareFormatter = BidAskSummaryAShareFormatter.getInstance();
        map.put("BidAskSummarryAShareFormatter", bidAskSummaryAShareFormatter);
        brokerFormatter = BrokerFormatter.getInstance();
        map.put("BrokerFormatter", brokerFormatter);


        transQueueFormatter = TransQueueFormatter.getInstance();
        map.put("TransQueueFormatter", transQueueFormatter);


        transFormatter = TransFormatter.getInstance();
        map.put("TransFormatter", transFormatter);

        turnoverCbbcFormatter = TurnoverCBBCFormatter.getInstance();
        map.put("TurnoverCBBCFormatter", turnoverCbbcFormatter);

        turnoverWarrFormatter = TurnoverWarrFormatter.getInstance();
        map.put("TurnoverWarrFormatter", turnoverWarrFormatter);

        outstandingDistributionFormatter = OutstandingDistributionFormatter.getInstance();
        map.put("OutstandingDistributionFormatter", outstandingDistributionFormatter);

        priceUdFormatter = PriceUDFormatter.getInstance();
        map.put("PriceUDFormatter", priceUdFormatter);

        // The SummaryFormatter singleton is registered under the PriceADUIFormatter name, so it
        // formats the field ids that FieldMapper lists under that name.
        priceAduiFormatter = SummaryFormatter.getInstance();
        map.put("PriceADUIFormatter", priceAduiFormatter);

        memoFormatter = MemoFormatter.getInstance();
        map.put("MemoFormatter", memoFormatter);

        anaFormatter = AnaFormatter.getInstance();
        map.put("AnaFormatter", anaFormatter);

        regionFormatter = RegionFormatter.getInstance();
        map.put("RegionFormatter", regionFormatter);

        speBroFormatter = SpeBroFormatter.getInstance();
        map.put("SpeBroFormatter", speBroFormatter);

        speFlowFormatter = SpeFlowFormatter.getInstance();
        map.put("SpeFlowFormatter", speFlowFormatter);

        speStkFormatter = SpeStkFormatter.getInstance();
        map.put("SpeStkFormatter", speStkFormatter);

        dChartFormatter = D_ChartFormatter.getInstance();
        map.put("D_ChartFormatter", dChartFormatter);

        mChartFormatter = M_ChartFormatter.getInstance();
        map.put("M_ChartFormatter", mChartFormatter);

        bidAskQtyFormatter = BidAskQtyFormatter.getInstance();
        map.put("BidAskQtyFormatter", bidAskQtyFormatter);

        futureDepthFormatter = DepthFormatter.getInstance();
        map.put("FutureDepthFormatter", futureDepthFormatter);

        top5Formatter = Top5Formatter.getInstance();
        map.put("Top5Formatter", top5Formatter);

        optionFormatter = OptionFormatter.getInstance();
        map.put("OptionFormatter", optionFormatter);

        limitUpFormatter = LimitUpFormatter.getInstanc();
        map.put("LimitUpFormatter", limitUpFormatter);

        limitDownFormatter = LimitDownFormatter.getInstanc();
        map.put("LimitDownFormatter", limitDownFormatter);

        fluctuationFormatter = FluctuationFormatter.getInstanc();
        map.put("FluctuationFormatter", fluctuationFormatter);

        orderRatioFormatter = OrderRatioFormatter.getInstanc();
        map.put("OrderRatioFormatter", orderRatioFormatter);

        orderRatioAhFormatter = OrderRatioAHFormatter.getInstanc();
        map.put("OrderRatioAHFormatter", orderRatioAhFormatter);

        turnOverRateFormatter = TurnOverRateFormatter.getInstanc();
        map.put("TurnOverRateFormatter", turnOverRateFormatter);

        warrantChartFormatter = WarrantChartFormatter.getInstance();
        map.put("WarrantChartFormatter", warrantChartFormatter);

        vcmTriggerFormatter = VcmTriggerFormatter.getInstance();
        map.put("VcmTriggerFomatter", vcmTriggerFormatter);

        // Both maps come from the one name table, so US and non-US fields share each formatter
        // instance; only the field-id lists differ.
        fillFormatters(formatters, map, false);
        fillFormatters(usFormatters, map, true);
    }
}
