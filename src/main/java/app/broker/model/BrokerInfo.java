package app.broker.model;

/**
 * One broker of the broker table (code, names in three languages, region and the broker numbers
 * it trades under), as MarketDataStore reads it from the "108" broker list.
 */
public class BrokerInfo {

    private String code;
    private String engName;
    private String tcName;
    private String scName;
    private String region;
    private String[] brokersStrings;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getEngName() {
        return engName;
    }

    public void setEngName(String engName) {
        this.engName = engName;
    }

    public String getTcName() {
        return tcName;
    }

    public void setTcName(String tcName) {
        this.tcName = tcName;
    }

    public String getScName() {
        return scName;
    }

    public void setScName(String scName) {
        this.scName = scName;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String[] getBrokersStrings() {
        return brokersStrings;
    }

    public void setBrokersStrings(String[] brokersStrings) {
        this.brokersStrings = brokersStrings;
    }
}
