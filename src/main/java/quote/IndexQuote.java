package quote;

import app.market.data.UpDownCount;

/**
 * One index row of the index lists and the index bar: code, name and the formatted texts of its
 * nominal, change, percentage change, high, low, previous close and turnover, plus the up/down
 * count of its constituents (field 92). Values are kept as the display strings the callers set.
 */
public class IndexQuote {

    private String code = "";
    private String name = "";
    private String nominal = "";
    private String change = "";
    private String perChg = "";
    private String high = "";
    private String low = "";
    private String close = "";
    private String turnover = "";
    private UpDownCount priceUpDownStruct;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNominal() {
        return nominal;
    }

    public void setNominal(String nominal) {
        this.nominal = nominal;
    }

    public String getChange() {
        return change;
    }

    public void setChange(String change) {
        this.change = change;
    }

    public String getPerChg() {
        return perChg;
    }

    public void setPerChg(String perChg) {
        this.perChg = perChg;
    }

    public String getHigh() {
        return high;
    }

    public void setHigh(String high) {
        this.high = high;
    }

    public String getLow() {
        return low;
    }

    public void setLow(String low) {
        this.low = low;
    }

    public String getClose() {
        return close;
    }

    public void setClose(String close) {
        this.close = close;
    }

    public String getTurnover() {
        return turnover;
    }

    public void setTurnover(String turnover) {
        this.turnover = turnover;
    }

    public UpDownCount getPriceUpDownStruct() {
        return priceUpDownStruct;
    }

    public void setPriceUpDownStruct(UpDownCount priceUpDownStruct) {
        this.priceUpDownStruct = priceUpDownStruct;
    }
}
