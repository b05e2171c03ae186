package app.market2;

import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.TransTextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.market.data.BullBearSummary;
import app.market.data.IndicatorDay;
import app.marketdata.MarketDataStore;
import app.model.QuoteData;

/**
 * Shared state and helpers of the market pages: the list/grid view mode and its siblings (static,
 * so every page and the header buttons see one value), the index list handed to the index quote
 * page, the forex/commodity icons, the two-part bars (quota used against the daily limit, bull
 * against bear) and the setters that copy a quote reply's field map into a QuoteData row.
 */
public class BarLayoutHelper {

    /** List view mode of the market pages: 0 collapsed, 1 expanded rows and fields; toggled by the header buttons. */
    public static int viewMode = 0;
    /** 1 shows the expanded rows (chart, turnover, volume) of the index and watchlist lists. */
    public static int displayMode = 0;
    /** 0 picks the collapsed HK stock field list for the industry stock list, any other value the expanded one. */
    public static int hkStockFieldList = 0;
    /** 0 sends every rank list through the HK collapsed request; otherwise each list type has its own request. */
    public static int IS_DELAY = 1;

    /** Index list and position handed to the index quote page; the page resets the position to -1. */
    public static int indexPosition = -1;
    public static final List<String> indexCodes = new ArrayList<String>();

    /** Forex/commodity code to its icon: a drawable id or, for oil, a theme attribute id. */
    public static final HashMap<String, Integer> iconMap = new HashMap<String, Integer>();

    /** Quota pseudo-codes that the global index list carries but that are no indexes. */
    public static final String[] excludedGlobalIndexCodes = {"GLOBAL.HDQ", "GLOBAL.HDL", "GLOBAL.KDQ", "GLOBAL.KDL", "GLOBAL.SDL", "GLOBAL.ZDL"};

    public static void initIndexData(List<String> codes, String code) {
        indexCodes.clear();
        if (codes != null) {
            indexCodes.addAll(codes);
        }
        indexPosition = indexCodes.indexOf(code);
    }

    /** Fills industryCodes with the industries of type (MarketDataStore.getIndustryCodes: 0 HK, code table 77), by English name (nameType 2); codes without a name go last. */
    public static void getIndustryOrderByEnName(List<String> industryCodes, final int type) {
        if (industryCodes == null) {
            return;
        }
        industryCodes.clear();
        industryCodes.addAll(MarketDataStore.getIndustryCodes(type));
        Collections.sort(industryCodes, new Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                String nameA = MarketDataStore.getIndustryName(type, a, 2);
                String nameB = MarketDataStore.getIndustryName(type, b, 2);
                if (nameA == null) {
                    return nameB == null ? 0 : 1;
                }
                if (nameB == null) {
                    return -1;
                }
                return nameA.compareToIgnoreCase(nameB);
            }
        });
    }

    /**
     * Quota bar: the part still available (daily quota balance) against the daily limit. The two
     * bars share their parent by weight; the percentage of the limit left is shown beside them.
     * Missing values or a zero limit leave an empty bar and "--".
     */
    public static void set(Long balance, Long limit, View balanceBar, View restBar, TransTextView percentView) {
        float ratio = 0f;
        String text = "--";
        if (balance != null && limit != null && limit > 0) {
            ratio = Math.max(0f, Math.min(1f, balance.floatValue() / limit.floatValue()));
            text = StringUtil.formatRoundNumber(ratio * 100d, 2) + "%";
        }
        setWeight(balanceBar, ratio);
        setWeight(restBar, 1f - ratio);
        if (percentView != null) {
            percentView.setText(text);
        }
    }

    /** Bull/bear bar of the CBBC distribution: shares of the total equivalent shares, as weights and texts. */
    public static void handleOutstandingBar(BullBearSummary summary, View percentLayout, TransTextView bullText, TransTextView bearText, TransTextView bullBar, TransTextView bearBar) {
        double bull = summary.getTotalBullEquivalentShare() == null ? 0d : summary.getTotalBullEquivalentShare();
        double bear = summary.getTotalBearEquivalentShare() == null ? 0d : summary.getTotalBearEquivalentShare();
        double total = bull + bear;
        if (total <= 0) {
            percentLayout.setVisibility(View.GONE);
            return;
        }
        percentLayout.setVisibility(View.VISIBLE);
        float bullRatio = (float) (bull / total);
        bullText.setText(StringUtil.formatRoundNumber(bullRatio * 100d, 2) + "%");
        bearText.setText(StringUtil.formatRoundNumber((1d - bullRatio) * 100d, 2) + "%");
        setWeight(bullBar, bullRatio);
        setWeight(bearBar, 1f - bullRatio);
    }

    private static void setWeight(View view, float weight) {
        if (view == null || !(view.getLayoutParams() instanceof LinearLayout.LayoutParams)) {
            return;
        }
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
        params.weight = weight;
        view.setLayoutParams(params);
    }

    /** Fields every list row shows: name, prices (3 decimals), change, turnover, volume and the labels; the index page's open. */
    public static void setReturnCodeData(String code, QuoteData data, Map<String, Object> map) {
        data.setCode(code);
        if (map.containsKey("2") || map.containsKey("3") || map.containsKey("4")) {
            data.setName(AppUtils.processCodeName(map.get("2"), map.get("3"), map.get("4")));
        }
        if (map.containsKey("9")) {
            data.setMthHigh(StringUtil.formatStockNominal(map.get("9"), 3));
        }
        if (map.containsKey("10")) {
            data.setMthLow(StringUtil.formatStockNominal(map.get("10"), 3));
        }
        if (map.containsKey("11")) {
            data.setWkHigh52(StringUtil.formatRoundNumber(map.get("11"), 3, 4, false));
        }
        if (map.containsKey("12")) {
            data.setWkLow52(StringUtil.formatRoundNumber(map.get("12"), 3, 4, false));
        }
        if (map.containsKey("34")) {
            data.setNominal(StringUtil.formatStockNominal(map.get("34"), 3));
        }
        if (map.containsKey("36")) {
            data.setChgPercent(StringUtil.formatChgPer(map.get("36"), 2, true));
        }
        if (map.containsKey("37")) {
            data.setTurnover(map.get("37") == null ? "" : StringUtil.formatToKBM((Number) map.get("37"), 2));
        }
        if (map.containsKey("38")) {
            data.setVolume(map.get("38") == null ? "" : StringUtil.formatToKBM((Number) map.get("38"), 2));
        }
        if (map.containsKey("40")) {
            data.setChg(StringUtil.formateChg(map.get("40"), 3, true));
        }
        if (map.containsKey("41")) {
            data.setHigh(StringUtil.formatRoundNumber(map.get("41"), 3, 4, false));
        }
        if (map.containsKey("42")) {
            data.setLow(StringUtil.formatRoundNumber(map.get("42"), 3, 4, false));
        }
        if (map.containsKey("54")) {
            data.setOpen(StringUtil.formatRoundNumber(map.get("54"), 3, 4, false));
        }
        if (map.containsKey("49")) {
            data.setPrvClose(StringUtil.formatRoundNumber(map.get("49"), 3, 4, false));
        }
        if (map.containsKey("286")) {
            data.setSuspend(map.get("286") != null ? "" + map.get("286") : "");
        }
        if (map.containsKey("223")) {
            data.setEvent(map.get("223") != null ? "" + map.get("223") : "");
        }
        if (map.containsKey("217")) {
            data.setHk_ip_date(map.get("217") != null ? "" + map.get("217") : "");
        }
        if (map.containsKey("422")) {
            IndicatorDay indicatorDay = (IndicatorDay) map.get("422");
            if (indicatorDay != null) {
                data.setVcmIndicator(indicatorDay.getMoringIndicator().isIndicator() || indicatorDay.getAfternoonIndicator().isIndicator());
            }
        }
    }

    /** HK stocks: P/E, yield and market cap (list type 0 shows P/E and yield). */
    public static void setReturnCodeDataHK(String code, QuoteData data, Map<String, Object> map) {
        if (map.containsKey("43")) {
            data.setPeRatio(StringUtil.formatRoundNumber(map.get("43"), 2, 4, false));
        }
        if (map.containsKey("55")) {
            String yield = StringUtil.formatRoundNumber(map.get("55"), 2, 4, false);
            data.setYield(TextUtils.isEmpty(yield) ? "" : yield + "%");
        }
        if (map.containsKey("18")) {
            data.setMktCap(map.get("18") == null ? "" : StringUtil.formatToKBM((Number) map.get("18"), 2));
        }
    }

    /** ETFs: yield and P/E (list type 4), as for stocks; the common fields come from setReturnCodeData. */
    public static void setReturnCodeDataETF(String code, QuoteData data, Map<String, Object> map) {
        setReturnCodeDataHK(code, data, map);
    }

    /** Short-sell list: short-sell turnover (78) and P/E (list type 3). */
    public static void setReturnCodeDataShortSell(String code, QuoteData data, Map<String, Object> map) {
        if (map.containsKey("78")) {
            data.setShortSell(map.get("78") == null ? "" : StringUtil.format2KBMIncludeLan((Number) map.get("78"), 2));
        }
        if (map.containsKey("43")) {
            data.setPeRatio(StringUtil.formatRoundNumber(map.get("43"), 2, 4, false));
        }
    }

    /** Warrants: exercise price (20) and implied volatility (64) (list type 1), plus the warrant terms. */
    public static void setReturnCodeDataWarrant(String code, QuoteData data, Map<String, Object> map) {
        if (map.containsKey("20")) {
            data.setIep(map.get("20") == null ? "" : StringUtil.formatRoundNumber(map.get("20"), 3));
        }
        if (map.containsKey("64")) {
            data.setIV(map.get("64") == null ? "" : StringUtil.formatRoundNumber(map.get("64"), 2) + "%");
        }
        setDerivativeTerms(data, map);
    }

    /** CBBC: exercise price (20) and distance to call in % (202) (list type 2), call price and distance to call, plus the common terms. */
    public static void setReturnCodeDataCbbc(String code, QuoteData data, Map<String, Object> map) {
        if (map.containsKey("20")) {
            data.setIep(map.get("20") == null ? "" : StringUtil.formatRoundNumber(map.get("20"), 3));
        }
        if (map.containsKey("202")) {
            data.setIev(map.get("202") == null ? "" : StringUtil.formatRoundNumber(map.get("202"), 2, true) + "%");
        }
        if (map.containsKey("28")) {
            data.setCall_price(map.get("28") == null ? "" : StringUtil.formatRoundNumber(map.get("28"), 3));
        }
        if (map.containsKey("202")) {
            data.setTo_call(map.get("202") == null ? "" : StringUtil.formatRoundNumber(map.get("202"), 2, true) + "%");
        }
        if (map.containsKey("203")) {
            data.setTo_call_pre(map.get("203") == null ? "" : StringUtil.formatRoundNumber(map.get("203"), 3));
        }
        setDerivativeTerms(data, map);
    }

    private static void setDerivativeTerms(QuoteData data, Map<String, Object> map) {
        if (map.containsKey("16")) {
            data.setSec_type(map.get("16") == null ? "" : map.get("16").toString());
        }
        if (map.containsKey("20")) {
            data.setEx_price(map.get("20") == null ? "" : StringUtil.formatRoundNumber(map.get("20"), 3));
        }
        if (map.containsKey("68")) {
            data.setGearing_r(map.get("68") == null ? "" : StringUtil.formatRoundNumber(map.get("68"), 3));
        }
        if (map.containsKey("75")) {
            data.setO_qty(map.get("75") == null ? "" : StringUtil.formatToKBM((Number) map.get("75"), 2));
        }
        if (map.containsKey("76")) {
            data.setO_qty_pre(map.get("76") == null ? "" : StringUtil.formatRoundNumber(map.get("76"), 2) + "%");
        }
        if (map.containsKey("79")) {
            data.setPremium(map.get("79") == null ? "" : StringUtil.formatRoundNumber(map.get("79"), 2, true) + "%");
        }
    }
}
