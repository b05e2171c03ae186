/*
 * Keeps the indicator parameter objects of a chart, builds them with their defaults, copies one
 * set into another, and reads and writes them as flat preference entries. Every key is the chart
 * key, an underscore, an indicator prefix and a field name, so the first SMA day of "TI-Chart1" is
 * stored as "TI-Chart1_sma_day1". Reading starts from a fresh default config and overwrites only
 * the values found, so an absent key keeps the default. getTiUsedConfig and setTiUsedConfig use
 * matching key strings, so a key renamed in one must be renamed in the other. Otherwise the saved
 * value is passed over on the next read.
 */
package app.chart.drawing;

import android.content.SharedPreferences;

import com.talrotia.library.chart.ui.ti.parameter.BBollParameter;
import com.talrotia.library.chart.ui.ti.parameter.DmiParameter;
import com.talrotia.library.chart.ui.ti.parameter.KDJParameter;
import com.talrotia.library.chart.ui.ti.parameter.MaParameter;
import com.talrotia.library.chart.ui.ti.parameter.MacdParameter;
import com.talrotia.library.chart.ui.ti.parameter.ObvParameter;
import com.talrotia.library.chart.ui.ti.parameter.RocParameter;
import com.talrotia.library.chart.ui.ti.parameter.SarParameter;
import com.talrotia.library.chart.ui.ti.parameter.SriParameter;
import com.talrotia.library.chart.ui.ti.parameter.StcParameter;
import com.talrotia.library.chart.ui.ti.parameter.VolParameter;
import com.talrotia.library.chart.ui.ti.parameter.WillianParameter;

/**
 * The technical-indicator settings of a chart (TiConfig), their defaults, and saving them in the
 * chart preferences under a chart key ("TI-Chart1" for the full chart, the small chart's own key).
 */
public class TiConfigs {

    /**
     * One parameter object per indicator. The chart reads them under their indicator names (sma,
     * kdj, stc...), the setting page edits them under the *Config names, and the drawers read the
     * STC and OBV options under the *Params names: each group names the same objects, so a
     * saved setting shows in the chart at once.
     */
    public static class TiConfig {
        /**
         * The int given to newMa sets the parameter's type: 0, 1 and 2 for sma, ema and wma. The
         * type is never read from or written to preferences, so a loaded config always has these
         * values.
         */
        public MaParameter sma = newMa(0);
        public MaParameter ema = newMa(1);
        public MaParameter wma = newMa(2);
        public KDJParameter kdj = new KDJParameter();
        public SarParameter sar = new SarParameter();
        public BBollParameter bb = new BBollParameter();
        public DmiParameter dmi = new DmiParameter();
        public MacdParameter macd = new MacdParameter();
        public ObvParameter obv = new ObvParameter();
        public RocParameter roc = new RocParameter();
        public SriParameter rsi = new SriParameter();
        /**
         * stc is built with type 1 and stcl with type 0. The alias fields below tie stc to the
         * fast config and params and stcl to the slow ones.
         */
        public StcParameter stc = newStc(1);
        public StcParameter stcl = newStc(0);
        public VolParameter vol = new VolParameter();
        public WillianParameter will = new WillianParameter();

        /**
         * Field initializers run in declaration order, so these aliases must stay below the fields
         * they copy; placed above, they would take null. Each alias is set once, so assigning a
         * new object to sma later would leave maConfig on the old one.
         */
        public MaParameter maConfig = sma;
        public MaParameter emaConfig = ema;
        public MaParameter wmaConfig = wma;
        public KDJParameter kdjConfig = kdj;
        public SarParameter sarConfig = sar;
        public BBollParameter bbConfig = bb;
        public DmiParameter dmiConfig = dmi;
        public MacdParameter macdConfig = macd;
        public ObvParameter obvConfig = obv;
        public RocParameter rocConfig = roc;
        public SriParameter rsiConfig = rsi;
        public StcParameter stcFastConfig = stc;
        public StcParameter stcSlowConfig = stcl;
        public VolParameter volConfig = vol;
        public WillianParameter willConfig = will;

        /**
         * These are the same objects as obv, stc and stcl, not copies, so a drawer reading them
         * sees edits made through the other names.
         */
        public ObvParameter obvParams = obv;
        public StcParameter fastStcParams = stc;
        public StcParameter slowStcParams = stcl;

        private static MaParameter newMa(int type) {
            MaParameter p = new MaParameter();
            p.setType(type);
            return p;
        }

        private static StcParameter newStc(int type) {
            StcParameter p = new StcParameter();
            p.setType(type);
            return p;
        }
    }

    /**
     * Each call builds a new config, so callers may change it without affecting any other chart.
     */
    public static TiConfig getHardCodeConfig() {
        return new TiConfig();
    }

    /**
     * Copies every setting of src into dest (the parameter objects of dest stay the same).
     */
    public static void fillConfigByConfig(TiConfig dest, TiConfig src) {
        // With either argument null nothing is copied.
        if (dest == null || src == null) {
            return;
        }
        // Values are copied into dest's existing objects rather than replacing them, which keeps
        // every alias in dest pointing at the updated settings.
        copyMa(dest.sma, src.sma);
        copyMa(dest.ema, src.ema);
        copyMa(dest.wma, src.wma);
        dest.kdj.setRsvDay(src.kdj.getRsvDay());
        dest.kdj.setkDay(src.kdj.getkDay());
        dest.kdj.setdDay(src.kdj.getdDay());
        dest.kdj.setShowK(src.kdj.isShowK());
        dest.kdj.setShowD(src.kdj.isShowD());
        dest.kdj.setShowJ(src.kdj.isShowJ());
        dest.sar.setMinSpeed(src.sar.getMinSpeed());
        dest.sar.setMaxSpeed(src.sar.getMaxSpeed());
        dest.bb.setBollDays(src.bb.getBollDays());
        dest.bb.setNoStdDev(src.bb.getNoStdDev());
        dest.dmi.setDayInterval(src.dmi.getDayInterval());
        dest.dmi.setShowADXR(src.dmi.getShowADXR());
        dest.macd.setMacd1(src.macd.getMacd1());
        dest.macd.setMacd2(src.macd.getMacd2());
        dest.macd.setDiff(src.macd.getDiff());
        dest.obv.setbWc(src.obv.getbWc());
        dest.roc.setDayInterval(src.roc.getDayInterval());
        dest.rsi.setDay(src.rsi.getDay());
        dest.rsi.setShowSma(src.rsi.getShowSma());
        dest.rsi.setSmaDay(src.rsi.getSmaDay());
        copyStc(dest.stc, src.stc);
        copyStc(dest.stcl, src.stcl);
        dest.vol.setDay(src.vol.getDay());
        dest.vol.setShowSma(src.vol.getShowSma());
        dest.vol.setSmaDay(src.vol.getSmaDay());
        dest.will.setN_diff(src.will.getN_diff());
        dest.will.setShowSma(src.will.getShowSma());
        dest.will.setSmaDay(src.will.getSmaDay());
    }

    /**
     * The settings saved under chartKey, each missing value taking its default.
     */
    public static TiConfig getTiUsedConfig(String chartKey, SharedPreferences pref) {
        // Defaults come first, so each getter below passes the built-in value as the fallback for
        // a missing key.
        TiConfig c = getHardCodeConfig();
        // Without preferences the defaults are returned unchanged.
        if (pref == null) {
            return c;
        }
        // With chartKey "TI-Chart1" this gives "TI-Chart1_", and readMa then adds "sma_day1" after
        // "sma_".
        String k = chartKey + "_";
        readMa(pref, k + "sma_", c.sma);
        readMa(pref, k + "ema_", c.ema);
        readMa(pref, k + "wma_", c.wma);
        c.kdj.setRsvDay(pref.getInt(k + "kdj_rsv", c.kdj.getRsvDay()));
        c.kdj.setkDay(pref.getInt(k + "kdj_k", c.kdj.getkDay()));
        c.kdj.setdDay(pref.getInt(k + "kdj_d", c.kdj.getdDay()));
        c.kdj.setShowK(pref.getBoolean(k + "kdj_showK", c.kdj.isShowK()));
        c.kdj.setShowD(pref.getBoolean(k + "kdj_showD", c.kdj.isShowD()));
        c.kdj.setShowJ(pref.getBoolean(k + "kdj_showJ", c.kdj.isShowJ()));
        // The SAR speeds are kept as float in preferences, so a double speed comes back rounded to
        // float precision.
        c.sar.setMinSpeed(pref.getFloat(k + "sar_min", (float) c.sar.getMinSpeed()));
        c.sar.setMaxSpeed(pref.getFloat(k + "sar_max", (float) c.sar.getMaxSpeed()));
        c.bb.setBollDays(pref.getInt(k + "bb_days", c.bb.getBollDays()));
        // The standard-deviation count also goes through float, the same as the SAR speeds.
        c.bb.setNoStdDev(pref.getFloat(k + "bb_std", (float) c.bb.getNoStdDev()));
        c.dmi.setDayInterval(pref.getInt(k + "dmi_days", c.dmi.getDayInterval()));
        c.dmi.setShowADXR(pref.getBoolean(k + "dmi_adxr", c.dmi.getShowADXR()));
        c.macd.setMacd1(pref.getInt(k + "macd_1", c.macd.getMacd1()));
        c.macd.setMacd2(pref.getInt(k + "macd_2", c.macd.getMacd2()));
        c.macd.setDiff(pref.getInt(k + "macd_diff", c.macd.getDiff()));
        c.obv.setbWc(pref.getBoolean(k + "obv_wc", c.obv.getbWc()));
        c.roc.setDayInterval(pref.getInt(k + "roc_days", c.roc.getDayInterval()));
        c.rsi.setDay(pref.getInt(k + "rsi_days", c.rsi.getDay()));
        c.rsi.setShowSma(pref.getBoolean(k + "rsi_showSma", c.rsi.getShowSma()));
        c.rsi.setSmaDay(pref.getInt(k + "rsi_sma", c.rsi.getSmaDay()));
        // The separate prefixes "stc_" and "stcl_" keep the two STC parameter sets from
        // overwriting each other's keys.
        readStc(pref, k + "stc_", c.stc);
        readStc(pref, k + "stcl_", c.stcl);
        c.vol.setDay(pref.getInt(k + "vol_days", c.vol.getDay()));
        c.vol.setShowSma(pref.getBoolean(k + "vol_showSma", c.vol.getShowSma()));
        c.vol.setSmaDay(pref.getInt(k + "vol_sma", c.vol.getSmaDay()));
        c.will.setN_diff(pref.getInt(k + "will_days", c.will.getN_diff()));
        c.will.setShowSma(pref.getBoolean(k + "will_showSma", c.will.getShowSma()));
        c.will.setSmaDay(pref.getInt(k + "will_sma", c.will.getSmaDay()));
        return c;
    }

    /**
     * Puts every setting of config under chartKey; the caller applies or commits the editor.
     */
    public static void setTiUsedConfig(String chartKey, TiConfig c, SharedPreferences.Editor editor) {
        // With no config or no editor nothing is written, and the editor is left as it was.
        if (c == null || editor == null) {
            return;
        }
        // The prefix matches the one built in getTiUsedConfig, so the values written here are the
        // ones read back there.
        String k = chartKey + "_";
        writeMa(editor, k + "sma_", c.sma);
        writeMa(editor, k + "ema_", c.ema);
        writeMa(editor, k + "wma_", c.wma);
        editor.putInt(k + "kdj_rsv", c.kdj.getRsvDay());
        editor.putInt(k + "kdj_k", c.kdj.getkDay());
        editor.putInt(k + "kdj_d", c.kdj.getdDay());
        editor.putBoolean(k + "kdj_showK", c.kdj.isShowK());
        editor.putBoolean(k + "kdj_showD", c.kdj.isShowD());
        editor.putBoolean(k + "kdj_showJ", c.kdj.isShowJ());
        // The casts match the getFloat reads, since a stored float read with another getter would
        // not come back.
        editor.putFloat(k + "sar_min", (float) c.sar.getMinSpeed());
        editor.putFloat(k + "sar_max", (float) c.sar.getMaxSpeed());
        editor.putInt(k + "bb_days", c.bb.getBollDays());
        editor.putFloat(k + "bb_std", (float) c.bb.getNoStdDev());
        editor.putInt(k + "dmi_days", c.dmi.getDayInterval());
        editor.putBoolean(k + "dmi_adxr", c.dmi.getShowADXR());
        editor.putInt(k + "macd_1", c.macd.getMacd1());
        editor.putInt(k + "macd_2", c.macd.getMacd2());
        editor.putInt(k + "macd_diff", c.macd.getDiff());
        editor.putBoolean(k + "obv_wc", c.obv.getbWc());
        editor.putInt(k + "roc_days", c.roc.getDayInterval());
        editor.putInt(k + "rsi_days", c.rsi.getDay());
        editor.putBoolean(k + "rsi_showSma", c.rsi.getShowSma());
        editor.putInt(k + "rsi_sma", c.rsi.getSmaDay());
        // Only the four day values of each STC set are written; the type stays as newStc set it.
        writeStc(editor, k + "stc_", c.stc);
        writeStc(editor, k + "stcl_", c.stcl);
        editor.putInt(k + "vol_days", c.vol.getDay());
        editor.putBoolean(k + "vol_showSma", c.vol.getShowSma());
        editor.putInt(k + "vol_sma", c.vol.getSmaDay());
        editor.putInt(k + "will_days", c.will.getN_diff());
        editor.putBoolean(k + "will_showSma", c.will.getShowSma());
        editor.putInt(k + "will_sma", c.will.getSmaDay());
    }

    //-----------------------------------------------------------------------------

    private static void copyMa(MaParameter dest, MaParameter src) {
        // Unlike readMa, this copies the type as well, so dest takes src's type even where it
        // differs from the default.
        dest.setDay1(src.getDay1());
        dest.setDay2(src.getDay2());
        dest.setDay3(src.getDay3());
        dest.setDay4(src.getDay4());
        dest.setDay5(src.getDay5());
        dest.setSma1(src.getSma1());
        dest.setSma2(src.getSma2());
        dest.setSma3(src.getSma3());
        dest.setSma4(src.getSma4());
        dest.setSma5(src.getSma5());
        dest.setType(src.getType());
    }

    /**
     * Copies the type along with the four day values, as copyMa does.
     */
    private static void copyStc(StcParameter dest, StcParameter src) {
        dest.setKDay(src.getKDay());
        dest.setDDay(src.getDDay());
        dest.setpKDay(src.getpKDay());
        dest.setpDDay(src.getpDDay());
        dest.setType(src.getType());
    }

    /**
     * Each read falls back on p's current value, so a missing key leaves that field as it was. The
     * type is not read.
     */
    private static void readMa(SharedPreferences pref, String k, MaParameter p) {
        p.setDay1(pref.getInt(k + "day1", p.getDay1()));
        p.setDay2(pref.getInt(k + "day2", p.getDay2()));
        p.setDay3(pref.getInt(k + "day3", p.getDay3()));
        p.setDay4(pref.getInt(k + "day4", p.getDay4()));
        p.setDay5(pref.getInt(k + "day5", p.getDay5()));
        // The Sma flags are stored under "show1" to "show5", matching writeMa.
        p.setSma1(pref.getBoolean(k + "show1", p.getSma1()));
        p.setSma2(pref.getBoolean(k + "show2", p.getSma2()));
        p.setSma3(pref.getBoolean(k + "show3", p.getSma3()));
        p.setSma4(pref.getBoolean(k + "show4", p.getSma4()));
        p.setSma5(pref.getBoolean(k + "show5", p.getSma5()));
    }

    /**
     * Writes the five days as "day1" to "day5" and the five Sma flags as "show1" to "show5" under
     * prefix k, the exact keys readMa reads.
     */
    private static void writeMa(SharedPreferences.Editor editor, String k, MaParameter p) {
        editor.putInt(k + "day1", p.getDay1());
        editor.putInt(k + "day2", p.getDay2());
        editor.putInt(k + "day3", p.getDay3());
        editor.putInt(k + "day4", p.getDay4());
        editor.putInt(k + "day5", p.getDay5());
        editor.putBoolean(k + "show1", p.getSma1());
        editor.putBoolean(k + "show2", p.getSma2());
        editor.putBoolean(k + "show3", p.getSma3());
        editor.putBoolean(k + "show4", p.getSma4());
        editor.putBoolean(k + "show5", p.getSma5());
    }

    /**
     * The STC keys are "k", "d", "pk" and "pd" after the prefix, matching writeStc; a missing one
     * keeps p's current value.
     */
    private static void readStc(SharedPreferences pref, String k, StcParameter p) {
        p.setKDay(pref.getInt(k + "k", p.getKDay()));
        p.setDDay(pref.getInt(k + "d", p.getDDay()));
        p.setpKDay(pref.getInt(k + "pk", p.getpKDay()));
        p.setpDDay(pref.getInt(k + "pd", p.getpDDay()));
    }

    /**
     * With the prefix "TI-Chart1_stc_" the first key written is "TI-Chart1_stc_k".
     */
    private static void writeStc(SharedPreferences.Editor editor, String k, StcParameter p) {
        editor.putInt(k + "k", p.getKDay());
        editor.putInt(k + "d", p.getDDay());
        editor.putInt(k + "pk", p.getpKDay());
        editor.putInt(k + "pd", p.getpDDay());
    }
}
