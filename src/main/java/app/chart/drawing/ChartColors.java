/*
 * Holds the chart palette as ARGB ints and hands out a shared instance for the style chosen in
 * currentStyleId. The constructor fills a dark palette, and applyLightStyle overwrites it with a
 * light one for style 1; getHardCodeHolder combines the two to build a fresh instance. getCur
 * caches one instance and rebuilds it under a lock whenever its styleId no longer matches
 * currentStyleId. fillEditorByHolder writes a palette into a SharedPreferences editor under keys
 * prefixed by the style number, fillHolderByHolder copies the same set of colors between
 * instances, and saveStyle stores the chosen style number.
 */
package app.chart.drawing;

import android.content.SharedPreferences;
import android.graphics.Color;

import com.talrotia.library.android.util.AppUtils;

public class ChartColors {

    public static SharedPreferences preferences;
    /**
     * getCur reads this without locking, so volatile makes a change from another thread visible.
     * getCur compares it with the cached instance's styleId, so assigning it is what switches the
     * palette getCur returns.
     */
    public static volatile int currentStyleId = 0;
    /**
     * Preference key under which saveStyle stores the style number.
     */
    private static String styleKey = "style1";

    /**
     * Style this palette belongs to: 0 as constructed, 1 once applyLightStyle has run. It picks
     * the key prefix in fillEditorByHolder and is the value getCur compares with currentStyleId.
     */
    public int styleId = 0;
    /**
     * Each color below is an int from Color.rgb, so alpha is 255 and the channels sit in the low
     * 24 bits; for example Color.rgb(16, 19, 24) is 0xFF101318.
     */
    public int background;
    public int dataAreaBg;
    public int axisText;
    public int priceText;
    public int gridline;
    public int borderLine;
    public int recordSelectBg;
    public int recordSelectText;
    public int txtHighLow;
    public int candleUp;
    public int candleDown;
    public int stockLine1;
    public int stockLine2;
    public int stockLine3;
    public int stockLine4;
    public int stockLine5;
    public int extraLine;
    public int highlightBg;
    public int splineOrOhlc;
    public int maLine1;
    public int maLine2;
    public int maLine3;
    public int maLine4;
    public int bollingerUpDown;
    public int bollingerMiddle;
    public int sar;
    public int volUp;
    public int volDown;
    public int volLabel;
    public int volSma;
    public int macdLine1;
    public int macdLine2;
    public int macdDiff;
    public int macdAboveDiff;
    public int macdBelowDiff;
    public int stcK;
    public int stcD;
    public int stclK;
    public int stclD;
    public int rsi;
    public int rsiSma;
    public int roc;
    public int highlightText;
    public int dmiPlus;
    public int dmiMinus;
    public int dmiAdx;
    public int dmiAdxr;
    public int obv;
    public int will;
    public int willSma;
    public int kdjK;
    public int kdjD;
    public int kdjJ;
    public int volumeLabelBg;
    public int tableBg;
    public int tableBorder;
    public int tableText;

    /**
     * Builds the dark palette with styleId left at 0; getHardCodeHolder layers the light style on
     * top when style 1 is wanted.
     */
    public ChartColors() {
        background = Color.rgb(16, 19, 24);
        dataAreaBg = Color.rgb(16, 19, 24);
        axisText = Color.rgb(153, 153, 153);
        priceText = Color.rgb(137, 145, 152);
        gridline = Color.rgb(34, 42, 52);
        borderLine = Color.rgb(137, 145, 152);
        recordSelectBg = Color.rgb(255, 80, 10);
        recordSelectText = Color.rgb(255, 255, 255);
        txtHighLow = Color.rgb(255, 125, 0);
        candleUp = Color.rgb(255, 68, 51);
        candleDown = Color.rgb(50, 166, 50);

        stockLine1 = Color.rgb(162, 252, 233);
        stockLine2 = Color.rgb(70, 255, 20);
        stockLine3 = Color.rgb(204, 90, 255);
        stockLine4 = Color.rgb(255, 216, 0);
        stockLine5 = Color.rgb(255, 125, 0);
        extraLine = Color.rgb(185, 228, 253);
        highlightBg = Color.rgb(24, 39, 54);

        splineOrOhlc = Color.rgb(0, 180, 220);
        maLine1 = Color.rgb(220, 168, 42);
        maLine2 = Color.rgb(40, 255, 255);
        maLine3 = Color.rgb(188, 34, 132);
        maLine4 = Color.rgb(38, 139, 198);
        bollingerUpDown = Color.rgb(38, 139, 198);
        bollingerMiddle = Color.rgb(188, 34, 132);
        sar = Color.rgb(220, 168, 42);

        // Volume bars take the candle colors by value, so these lines must stay after candleUp and
        // candleDown are set. Placed earlier, they would copy 0, and a later change to candleUp
        // does not carry over to them.
        volUp = candleUp;
        volDown = candleDown;
        volLabel = Color.rgb(179, 179, 179);
        volSma = Color.rgb(38, 139, 198);

        macdLine1 = Color.rgb(38, 139, 198);
        macdLine2 = Color.rgb(188, 34, 132);
        macdDiff = Color.rgb(179, 179, 179);
        // MACD histogram bars likewise copy the candle colors as they stand at this point.
        macdAboveDiff = candleUp;
        macdBelowDiff = candleDown;

        stcK = Color.rgb(188, 34, 132);
        stcD = Color.rgb(38, 139, 198);
        stclK = Color.rgb(188, 34, 132);
        stclD = Color.rgb(38, 139, 198);
        rsi = Color.rgb(38, 139, 198);
        rsiSma = Color.rgb(188, 34, 132);
        roc = Color.rgb(38, 139, 198);
        highlightText = Color.WHITE;

        dmiPlus = Color.rgb(38, 139, 198);
        dmiMinus = Color.rgb(188, 34, 132);
        dmiAdx = Color.rgb(220, 168, 42);
        dmiAdxr = Color.rgb(40, 255, 255);

        obv = Color.rgb(38, 139, 198);
        will = Color.rgb(38, 139, 198);
        willSma = Color.rgb(188, 34, 132);

        kdjK = Color.rgb(188, 34, 132);
        kdjD = Color.rgb(38, 139, 198);
        kdjJ = Color.rgb(220, 168, 42);

        volumeLabelBg = Color.rgb(255, 255, 255);
        tableBg = Color.rgb(35, 44, 57);
        tableBorder = Color.rgb(53, 61, 75);
        tableText = Color.rgb(255, 255, 255);

    }

    /**
     * Turns a dark-constructed instance into the light palette and sets styleId to 1, which both
     * getCur's cache check and the preference key prefix depend on. It is private and only reached
     * through getHardCodeHolder.
     */
    private void applyLightStyle() {
        styleId = 1;
        background = Color.rgb(255, 255, 255);
        dataAreaBg = Color.rgb(16, 19, 24);
        axisText = Color.rgb(204, 204, 204);
        priceText = Color.rgb(138, 145, 151);
        gridline = Color.rgb(201, 203, 208);
        borderLine = Color.rgb(138, 145, 151);
        recordSelectBg = Color.rgb(255, 80, 10);
        recordSelectText = Color.rgb(255, 255, 255);
        txtHighLow = Color.rgb(255, 125, 0);
        candleUp = Color.rgb(255, 68, 51);
        candleDown = Color.rgb(50, 166, 50);

        stockLine1 = Color.rgb(0, 161, 189);
        stockLine2 = Color.rgb(125, 168, 0);
        stockLine3 = Color.rgb(70, 43, 167);
        stockLine4 = Color.rgb(244, 121, 32);
        stockLine5 = Color.rgb(124, 90, 22);
        splineOrOhlc = Color.rgb(0, 161, 189);
        extraLine = Color.rgb(70, 153, 247);
        highlightBg = Color.rgb(230, 246, 244);

        maLine1 = Color.rgb(220, 168, 42);
        maLine2 = Color.rgb(16, 191, 182);
        maLine3 = Color.rgb(205, 57, 209);
        maLine4 = Color.rgb(29, 140, 252);

        bollingerUpDown = Color.rgb(29, 140, 252);
        bollingerMiddle = Color.rgb(205, 57, 209);
        sar = Color.rgb(220, 168, 42);

        // These are reassigned after the light candle colors so that volume and MACD bars keep
        // matching them.
        volUp = candleUp;
        volDown = candleDown;
        volLabel = Color.rgb(102, 102, 102);
        volSma = Color.rgb(29, 140, 252);

        macdLine1 = Color.rgb(29, 140, 252);
        macdLine2 = Color.rgb(205, 57, 209);
        macdDiff = Color.rgb(102, 102, 102);
        macdAboveDiff = candleUp;
        macdBelowDiff = candleDown;

        stcK = Color.rgb(205, 57, 209);
        stcD = Color.rgb(29, 140, 252);
        stclK = Color.rgb(205, 57, 209);
        stclD = Color.rgb(29, 140, 252);

        rsi = Color.rgb(29, 140, 252);
        rsiSma = Color.rgb(205, 57, 209);
        roc = Color.rgb(29, 140, 252);
        highlightText = Color.BLACK;

        dmiPlus = Color.rgb(29, 140, 252);
        dmiMinus = Color.rgb(205, 57, 209);
        dmiAdx = Color.rgb(220, 168, 42);
        dmiAdxr = Color.rgb(16, 191, 182);

        obv = Color.rgb(29, 140, 252);
        will = Color.rgb(29, 140, 252);
        willSma = Color.rgb(205, 57, 209);

        kdjK = Color.rgb(205, 57, 209);
        kdjD = Color.rgb(29, 140, 252);
        kdjJ = Color.rgb(220, 168, 42);

        volumeLabelBg = Color.rgb(35, 44, 57);
        tableBg = Color.rgb(35, 44, 57);
        tableBorder = Color.rgb(53, 61, 75);
        tableText = Color.rgb(255, 255, 255);
    }

    /**
     * Example: style 1 gives "Chart 1 Color ", so the background key becomes "Chart 1 Color
     * background"; the trailing space is part of every key.
     */
    private static String colorKeyPrefix(int styleId) {
        return "Chart " + styleId + " Color ";
    }

    /**
     * Queues one putInt per color under the holder's style prefix but never commits, so the caller
     * has to call apply or commit on the editor. Some keys differ from the field names (stockLine1
     * is "stock1", dmiPlus is "dmiP"), so code reading them back must use these exact strings.
     * axisText, priceText, borderLine, extraLine, highlightBg, volLabel, highlightText and the
     * label and table colors are not written.
     */
    public static void fillEditorByHolder(ChartColors holder, SharedPreferences.Editor e) {
        String prefix = colorKeyPrefix(holder.styleId);

        e.putInt(prefix + "background", holder.background);
        e.putInt(prefix + "dataAreaBg", holder.dataAreaBg);
        e.putInt(prefix + "gridline", holder.gridline);

        e.putInt(prefix + "recordSelectBg", holder.recordSelectBg);
        e.putInt(prefix + "recordSelectText", holder.recordSelectText);
        e.putInt(prefix + "txtHighLow", holder.txtHighLow);
        e.putInt(prefix + "candleUp", holder.candleUp);
        e.putInt(prefix + "candleDown", holder.candleDown);

        e.putInt(prefix + "stock1", holder.stockLine1);
        e.putInt(prefix + "stock2", holder.stockLine2);
        e.putInt(prefix + "stock3", holder.stockLine3);
        e.putInt(prefix + "stock4", holder.stockLine4);
        e.putInt(prefix + "stock5", holder.stockLine5);
        e.putInt(prefix + "splineOrOhlc", holder.splineOrOhlc);

        e.putInt(prefix + "ma1", holder.maLine1);
        e.putInt(prefix + "ma2", holder.maLine2);
        e.putInt(prefix + "ma3", holder.maLine3);
        e.putInt(prefix + "ma4", holder.maLine4);
        e.putInt(prefix + "bbUpDown", holder.bollingerUpDown);
        e.putInt(prefix + "bbMiddle", holder.bollingerMiddle);
        e.putInt(prefix + "sar", holder.sar);

        e.putInt(prefix + "volUp", holder.volUp);
        e.putInt(prefix + "volDown", holder.volDown);
        e.putInt(prefix + "volSma", holder.volSma);

        e.putInt(prefix + "macd1", holder.macdLine1);
        e.putInt(prefix + "macd2", holder.macdLine2);
        e.putInt(prefix + "macdDiff", holder.macdDiff);
        e.putInt(prefix + "macdAboveDiff", holder.macdAboveDiff);
        e.putInt(prefix + "macdBelowDiff", holder.macdBelowDiff);

        e.putInt(prefix + "stcK", holder.stcK);
        e.putInt(prefix + "stcD", holder.stcD);
        e.putInt(prefix + "stclK", holder.stclK);
        e.putInt(prefix + "stclD", holder.stclD);
        e.putInt(prefix + "rsi", holder.rsi);
        e.putInt(prefix + "rsiSma", holder.rsiSma);
        e.putInt(prefix + "roc", holder.roc);

        e.putInt(prefix + "dmiP", holder.dmiPlus);
        e.putInt(prefix + "dmiN", holder.dmiMinus);
        e.putInt(prefix + "dmiAdx", holder.dmiAdx);
        e.putInt(prefix + "dmiAdxr", holder.dmiAdxr);

        e.putInt(prefix + "obv", holder.obv);

        e.putInt(prefix + "will", holder.will);
        e.putInt(prefix + "willSma", holder.willSma);

        e.putInt(prefix + "kdjK", holder.kdjK);
        e.putInt(prefix + "kdjD", holder.kdjD);
        e.putInt(prefix + "kdjJ", holder.kdjJ);
    }

    /**
     * Copies from s into holder the same colors that fillEditorByHolder writes. The holder keeps
     * its own styleId and every color outside that set, so the two methods should change together
     * when a color is added.
     */
    public static void fillHolderByHolder(ChartColors holder, ChartColors s) {
        holder.background = s.background;
        holder.dataAreaBg = s.dataAreaBg;
        holder.gridline = s.gridline;

        holder.recordSelectBg = s.recordSelectBg;
        holder.recordSelectText = s.recordSelectText;
        holder.txtHighLow = s.txtHighLow;
        holder.candleUp = s.candleUp;
        holder.candleDown = s.candleDown;

        holder.stockLine1 = s.stockLine1;
        holder.stockLine2 = s.stockLine2;
        holder.stockLine3 = s.stockLine3;
        holder.stockLine4 = s.stockLine4;
        holder.stockLine5 = s.stockLine5;
        holder.splineOrOhlc = s.splineOrOhlc;

        holder.maLine1 = s.maLine1;
        holder.maLine2 = s.maLine2;
        holder.maLine3 = s.maLine3;
        holder.maLine4 = s.maLine4;
        holder.bollingerUpDown = s.bollingerUpDown;
        holder.bollingerMiddle = s.bollingerMiddle;
        holder.sar = s.sar;

        holder.volUp = s.volUp;
        holder.volDown = s.volDown;
        holder.volSma = s.volSma;

        holder.macdLine1 = s.macdLine1;
        holder.macdLine2 = s.macdLine2;
        holder.macdDiff = s.macdDiff;
        holder.macdAboveDiff = s.macdAboveDiff;
        holder.macdBelowDiff = s.macdBelowDiff;

        holder.stcK = s.stcK;
        holder.stcD = s.stcD;
        holder.stclK = s.stclK;
        holder.stclD = s.stclD;
        holder.rsi = s.rsi;
        holder.rsiSma = s.rsiSma;
        holder.roc = s.roc;

        holder.dmiPlus = s.dmiPlus;
        holder.dmiMinus = s.dmiMinus;
        holder.dmiAdx = s.dmiAdx;
        holder.dmiAdxr = s.dmiAdxr;

        holder.obv = s.obv;

        holder.will = s.will;
        holder.willSma = s.willSma;

        holder.kdjK = s.kdjK;
        holder.kdjD = s.kdjD;
        holder.kdjJ = s.kdjJ;
    }

    /**
     * Cached palette for getCur; volatile so that the unlocked read in getCur sees a fully built
     * instance published by another thread.
     */
    private static volatile ChartColors currentHolder;

    /**
     * Double-checked locking: the first test skips the lock on the common path, and the second
     * test inside the lock stops two threads that both saw a mismatch from building twice.
     * Example: if currentStyleId is set to 1 while the cache has styleId 0, the next call builds a
     * light holder and later calls return it directly. Callers share the returned object, so a
     * change to its fields is seen by every caller.
     */
    public static ChartColors getCur() {
        if (currentHolder == null || currentHolder.styleId != currentStyleId) {
            synchronized (ChartColors.class) {
                if (currentHolder == null || currentHolder.styleId != currentStyleId) {
                    currentHolder = getHardCodeHolder(currentStyleId);
                }
            }
        }
        return currentHolder;
    }

    /**
     * Returns a new instance on each call, so callers may change it without touching the cached
     * one. Style 1 gives the light palette; any other value gives the dark one with styleId 0.
     */
    public static ChartColors getHardCodeHolder(int styleId) {
        ChartColors c = new ChartColors();
        if (styleId == 1) {
            c.applyLightStyle();
        }
        return c;
    }

    /**
     * Writes the style number synchronously with commit into the chart parameter preferences. It
     * does not touch currentStyleId, so getCur keeps returning the old palette until that field is
     * set.
     */
    public static void saveStyle(int style) {
        SharedPreferences.Editor e = AppUtils.getChartParameterForPref().edit();
        e.putInt(styleKey, style);
        e.commit();
    }
}
