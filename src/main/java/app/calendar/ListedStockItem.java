/*
 * Holds one listed IPO as plain text fields, each read and written through a matching getter and
 * setter with no checks or conversion, so an unset field stays null and the format is whatever the
 * caller stored.
 */
package app.calendar;

/**
 * One listed IPO of the new-stocks list: code, name, latest nominal price, listing price, first-day
 * opening price, listing date, first-day and accumulated change, oversubscription rate and one-lot
 * success rate, all as the page shows them (text).
 */
public class ListedStockItem {

    private String code;
    private String name;
    /**
     * The latest price and listprice are kept apart; no gain against the listing price is worked
     * out here, and any change shown comes only from preChg or updown as set.
     */
    private String nominal;
    private String listprice;
    private String openPrice;
    /**
     * Text, not a date type, so sorting or comparing by listing date needs the caller to parse it.
     */
    private String date;
    private String preChg;
    private String updown;
    /**
     * Stored as given; no percent sign or scaling is added or removed here.
     */
    private String subRate;
    private String lotSuc;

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

    public String getListprice() {
        return listprice;
    }

    public void setListprice(String listprice) {
        this.listprice = listprice;
    }

    public String getOpenPrice() {
        return openPrice;
    }

    public void setOpenPrice(String openPrice) {
        this.openPrice = openPrice;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getPreChg() {
        return preChg;
    }

    public void setPreChg(String preChg) {
        this.preChg = preChg;
    }

    public String getUpdown() {
        return updown;
    }

    public void setUpdown(String updown) {
        this.updown = updown;
    }

    public String getSubRate() {
        return subRate;
    }

    public void setSubRate(String subRate) {
        this.subRate = subRate;
    }

    public String getLotSuc() {
        return lotSuc;
    }

    public void setLotSuc(String lotSuc) {
        this.lotSuc = lotSuc;
    }
}
