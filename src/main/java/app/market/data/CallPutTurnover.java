/*
 * Holds call and put turnover, their percentages and the overall turnover. Values are stored
 * exactly as passed and the percentages are not recomputed from the turnovers, so whoever sets
 * them decides whether they agree. Unset fields read as null.
 */
package app.market.data;

public class CallPutTurnover {
    /** Call Turnover*/
    private Long callTurnover;
    /** Put Turnover*/
    private Long putTurnover;
    /** Call percentage*/
    private Double callPercent;
    /** Put percentage*/
    private Double putPercent;
    /** All Turnover*/
    private Long allTurnover;

    public Long getAllTurnover() {
        return allTurnover;
    }

    public Double getCallPercent() {
        return callPercent;
    }

    public Double getPutPercent() {
        return putPercent;
    }

    public void setAllTurnover(Long allTurnover) {
        this.allTurnover = allTurnover;
    }

    public void setCallPercent(Double callPercent) {
        this.callPercent = callPercent;
    }

    public void setCallTurnover(Long callTurnover) {
        this.callTurnover = callTurnover;
    }

    public void setPutPercent(Double putPercent) {
        this.putPercent = putPercent;
    }

    public void setPutTurnover(Long putTurnover) {
        this.putTurnover = putTurnover;
    }
}
