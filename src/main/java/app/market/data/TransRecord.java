package app.market.data;

/**
 * One transaction (trade tick) of a stock: price, volume, trade type, bid/ask flag, time and the
 * exchange's transaction number. Price and volume stay null until set.
 */
public class TransRecord {

    private Double price;
    private Long volume;
    /**
     * Volume as the server sent it, for rows shown without parsing (pre-IPO trades).
     */
    private String volumeStr;
    private String transType;
    private String bidAskFlag;
    private String time;
    private String transNo;
    /**
     * True for the newest record of a push, so the list flashes it once.
     */
    private boolean lasted;

    public Double getPrice() {
        return price;
    }

    public void setPrice(Double price) {
        this.price = price;
    }

    public Long getVolume() {
        return volume;
    }

    public void setVolume(Long volume) {
        this.volume = volume;
    }

    public String getVolumeStr() {
        return volumeStr;
    }

    public void setVolumeStr(String volumeStr) {
        this.volumeStr = volumeStr;
    }

    public String getTransType() {
        return transType;
    }

    public void setTransType(String transType) {
        this.transType = transType;
    }

    public String getBidAskFlag() {
        return bidAskFlag;
    }

    public void setBidAskFlag(String bidAskFlag) {
        this.bidAskFlag = bidAskFlag;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getTransNo() {
        return transNo;
    }

    public void setTransNo(String transNo) {
        this.transNo = transNo;
    }

    public boolean isLasted() {
        return lasted;
    }

    public void setLasted(boolean lasted) {
        this.lasted = lasted;
    }
}
