/*
 * Holds one indicator window as text: sequence number, start and end time, reference, lower and
 * upper price, plus indicator and valid flags. Values are stored as given with no parsing or range
 * check, so a lower price above the upper one is kept as is.
 */
package app.market.data;

public class IndicatorRecord {
    String seqNo;
    String startTime;
    String endTime;
    String refPrice;
    String lowPrice;
    String upperPrice;
    boolean indicator;
    boolean valid;

    /**
     * Starting every string at "" rather than null lets toString and the getters work on a record
     * that has not been filled yet.
     */
    public IndicatorRecord() {
        super();
        this.seqNo = "";
        this.startTime = "";
        this.endTime = "";
        this.refPrice = "";
        this.lowPrice = "";
        this.upperPrice = "";
        this.indicator = false;
        this.valid = false;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getLowPrice() {
        return lowPrice;
    }

    public String getRefPrice() {
        return refPrice;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getUpperPrice() {
        return upperPrice;
    }

    public boolean isIndicator() {
        return indicator;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setIndicator(boolean indicator) {
        this.indicator = indicator;
    }

    public void setLowPrice(String lowPrice) {
        this.lowPrice = lowPrice;
    }

    public void setRefPrice(String refPrice) {
        this.refPrice = refPrice;
    }

    public void setSeqNo(String seqNo) {
        this.seqNo = seqNo;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setUpperPrice(String upperPrice) {
        this.upperPrice = upperPrice;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    @Override
    public String toString() {
        // The valid flag is not printed; e.g. a fresh record prints each label with an empty value
        // and ends with indicator=false.
        return "seqNo=" + seqNo + "\t startTime=" + startTime + "\t endTime=" + endTime + "\t refPrice=" + refPrice
                + "\t lowPrice=" + lowPrice + "\t upperPrice=" + upperPrice + "\t indicator=" + indicator;
    }

}
