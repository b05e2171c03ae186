/*
 * Holds an industry's code and its traditional, simplified and English names, each name with a
 * setter and getter; the code can be set here but has no getter.
 */
package app.marketdata;

public class Industry {

    private String industryCode;
    private String traName;
    private String simName;
    private String engName;

    public String getEngName() {
        return engName;
    }

    public String getSimName() {
        return simName;
    }

    public String getTraName() {
        return traName;
    }

    public void setEngName(String engName) {
        this.engName = engName;
    }

    public void setIndustryCode(String industryCode) {
        this.industryCode = industryCode;
    }

    public void setSimName(String simName) {
        this.simName = simName;
    }

    public void setTraName(String traName) {
        this.traName = traName;
    }

}
