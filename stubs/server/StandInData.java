package stubs.server;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The stand-in's small data set, shared by every endpoint class: a few HK, A-share and US stocks, indexes,
 * futures, warrants/CBBC and one trading account. Handlers compute their replies from it and from its state.
 */
public final class StandInData {

    /** One instrument. Prices in its own currency; change and percentage are computed from last and previous close. */
    public static final class Stock {
        public final String code, market, nameEn, nameZh, type;
        public double last, prevClose, open, high, low;
        public long volume;
        public final int lot;

        Stock(String code, String market, String type, String nameEn, String nameZh, double last, double prevClose, int lot, long volume) {
            this.code = code;
            this.market = market;
            this.type = type;
            this.nameEn = nameEn;
            this.nameZh = nameZh;
            this.last = last;
            this.prevClose = prevClose;
            this.open = prevClose;
            this.high = Math.max(last, prevClose);
            this.low = Math.min(last, prevClose);
            this.lot = lot;
            this.volume = volume;
        }

        public double change() {
            return Math.round((last - prevClose) * 1000) / 1000.0;
        }

        public double changePercent() {
            return prevClose == 0 ? 0 : Math.round((last - prevClose) / prevClose * 10000) / 100.0;
        }

        public double turnover() {
            return Math.round(last * volume);
        }
    }

    /** Every instrument by code (HK codes 5 digits, A-shares 6 digits with .SH/.SZ market, US tickers). */
    public final Map<String, Stock> stocks = new LinkedHashMap<>();

    /** The one trading account: id, password, cash, holdings (code -> quantity) and its orders. */
    public final String accountId = "80001234";
    public String accountPassword = "pass1234";
    public double cash = 1_000_000;
    public final Map<String, Long> holdings = new LinkedHashMap<>();
    public final List<Map<String, String>> orders = new ArrayList<>();

    // Pairs and groups among the instruments: the A-share of an HK stock (AH), the RMB counter of an HK
    // product (dual counter), the issuer of each warrant/CBBC, and industries with their member stocks
    // (code, English, traditional, simplified name, members).
    public final Map<String, String> ahPairs = new LinkedHashMap<>();
    public final Map<String, String> dualCounters = new LinkedHashMap<>();
    public final Map<String, String> issuers = new LinkedHashMap<>();
    public final List<String[]> industries = new ArrayList<>();
    /** The call price of each CBBC, in points of its underlying. */
    public final Map<String, Double> callPrices = new LinkedHashMap<>();

    /**
     * The terms of a warrant or CBBC: its strike (a CBBC's is its call price), entitlement ratio (how many of it make
     * one share or one index point), the quantity issued and still outstanding, its last trading day and expiry.
     */
    public static final class Terms {
        public final double strike, ratio;
        public final long issued, outstanding;
        public final LocalDate lastTradingDay, expiry;

        Terms(double strike, double ratio, long issued, long outstanding, LocalDate expiry) {
            this.strike = strike;
            this.ratio = ratio;
            this.issued = issued;
            this.outstanding = outstanding;
            while (expiry.getDayOfWeek() == DayOfWeek.SATURDAY || expiry.getDayOfWeek() == DayOfWeek.SUNDAY) expiry = expiry.minusDays(1);
            this.expiry = expiry;
            // trading ends on the weekday before expiry
            LocalDate last = expiry.minusDays(1);
            while (last.getDayOfWeek() == DayOfWeek.SATURDAY || last.getDayOfWeek() == DayOfWeek.SUNDAY) last = last.minusDays(1);
            this.lastTradingDay = last;
        }
    }

    /** The terms of each warrant and CBBC; they expire some months after the day the stand-in starts. */
    public final Map<String, Terms> terms = new LinkedHashMap<>();

    public StandInData() {
        add("00001", "HK", "STOCK", "CK HUTCHISON", "長和", 41.35, 40.90, 500, 6_120_000);
        add("00005", "HK", "STOCK", "HSBC HOLDINGS", "匯豐控股", 62.80, 63.45, 400, 21_300_000);
        add("00700", "HK", "STOCK", "TENCENT", "騰訊控股", 318.60, 312.00, 100, 15_800_000);
        add("00941", "HK", "STOCK", "CHINA MOBILE", "中國移動", 71.15, 71.15, 500, 9_900_000);
        add("02800", "HK", "ETF", "TRACKER FUND", "盈富基金", 18.02, 17.88, 500, 88_000_000);
        add("12345", "HK", "WARRANT", "TENCENT CALL 2612", "騰訊認購", 0.215, 0.198, 10000, 4_000_000);
        add("67890", "HK", "CBBC", "HSI BULL 2612", "恒指牛證", 0.088, 0.095, 10000, 12_000_000);
        add("600519", "SH", "STOCK", "KWEICHOW MOUTAI", "貴州茅台", 1688.00, 1701.50, 100, 2_500_000);
        add("000001", "SZ", "STOCK", "PING AN BANK", "平安銀行", 11.62, 11.40, 100, 95_000_000);
        add("AAPL", "US", "STOCK", "APPLE INC", "蘋果", 227.48, 225.00, 1, 48_000_000);
        add("MSFT", "US", "STOCK", "MICROSOFT CORP", "微軟", 415.10, 418.22, 1, 19_000_000);
        add("HSI", "HK", "INDEX", "HANG SENG INDEX", "恒生指數", 19850.32, 19720.11, 1, 0);
        add("HSCEI", "HK", "INDEX", "HS CHINA ENT", "國企指數", 7102.55, 7080.40, 1, 0);
        add("000001.SH", "SH", "INDEX", "SSE COMPOSITE", "上證指數", 3350.12, 3362.80, 1, 0);
        add("DJI", "US", "INDEX", "DOW JONES", "道瓊斯", 43120.50, 43010.25, 1, 0);
        add("HSIF", "HK", "FUTURE", "HSI FUTURES", "恒指期貨", 19862.0, 19705.0, 1, 120_000);
        // An A-share paired with an HK stock, the RMB counter of the tracker fund, a REIT and a leveraged product
        add("600941", "SH", "STOCK", "CHINA MOBILE A", "中國移動A", 105.20, 104.10, 100, 8_000_000);
        add("82800", "HK", "DUAL", "TRACKER FUND RMB", "盈富基金－Ｒ", 16.58, 16.46, 500, 210_000);
        add("00823", "HK", "REIT", "EXAMPLE REIT", "範例房產信託", 35.90, 36.25, 100, 7_400_000);
        add("07200", "HK", "LIP", "EXAMPLE 2X HSI", "範例兩倍恒指", 6.125, 6.030, 200, 31_000_000);
        ahPairs.put("00941", "600941");
        dualCounters.put("02800", "82800");
        issuers.put("12345", "EXAMPLE-A");
        issuers.put("67890", "EXAMPLE-B");
        callPrices.put("67890", 19000.0);
        LocalDate today = LocalDate.now(ZoneId.of("Asia/Hong_Kong"));
        terms.put("12345", new Terms(350.0, 50, 40_000_000, 2_000_000, today.plusMonths(6)));
        terms.put("67890", new Terms(callPrices.get("67890"), 10000, 100_000_000, 6_000_000, today.plusMonths(9)));
        industries.add(new String[] {"HKIND.IT", "Software & Services", "軟件服務", "软件服务", "00700"});
        industries.add(new String[] {"HKIND.TEL", "Telecommunications", "電訊", "电讯", "00941"});
        industries.add(new String[] {"HKIND.FIN", "Banks", "銀行", "银行", "00005"});
        industries.add(new String[] {"HKIND.CON", "Conglomerates", "綜合企業", "综合企业", "00001"});
        industries.add(new String[] {"USIND.TECH", "Technology Hardware", "科技硬件", "科技硬件", "AAPL"});
        industries.add(new String[] {"USIND.SOFT", "Software", "軟件", "软件", "MSFT"});
        holdings.put("00700", 200L);
        holdings.put("00005", 800L);
    }

    private void add(String code, String market, String type, String en, String zh, double last, double prev, int lot, long volume) {
        stocks.put(code, new Stock(code, market, type, en, zh, last, prev, lot, volume));
    }

    /** The instruments of one market and type (null = any), in data-set order. */
    public List<Stock> list(String market, String type) {
        List<Stock> out = new ArrayList<>();
        for (Stock s : stocks.values()) {
            if ((market == null || market.equals(s.market)) && (type == null || type.equals(s.type))) out.add(s);
        }
        return out;
    }
}
