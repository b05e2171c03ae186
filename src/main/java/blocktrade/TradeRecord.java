/*
 * A plain holder with one getter and setter per field and no checks or derived values. Turnover is
 * stored as given, not computed from price and volume, so a caller that changes one must keep the
 * others consistent.
 */
package blocktrade;

/**
 * One trade of the block-trade list: code, time, transaction number, price (x1000, as an integer),
 * volume, turnover (price x volume, so x1000 too), trade type and bid/ask flag.
 */
public class TradeRecord {

    private String code;
    private String time;
    private int transNo;
    /**
     * Price and volume are boxed and start null, while transNo and turnover are primitives that
     * start at 0; unboxing an unset one, as in arithmetic, throws NullPointerException.
     */
    private Integer price;
    private Long volume;
    private long turnover;
    private String transType;
    private String bidAskFlg;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public int getTransNo() {
        return transNo;
    }

    public void setTransNo(int transNo) {
        this.transNo = transNo;
    }

    public Integer getPrice() {
        return price;
    }

    public void setPrice(Integer price) {
        this.price = price;
    }

    public Long getVolume() {
        return volume;
    }

    public void setVolume(Long volume) {
        this.volume = volume;
    }

    public long getTurnover() {
        return turnover;
    }

    public void setTurnover(long turnover) {
        this.turnover = turnover;
    }

    public String getTransType() {
        return transType;
    }

    public void setTransType(String transType) {
        this.transType = transType;
    }

    public String getBidAskFlg() {
        return bidAskFlg;
    }

    public void setBidAskFlg(String bidAskFlg) {
        this.bidAskFlg = bidAskFlg;
    }

}
