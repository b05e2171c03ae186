/*
 * Holds bull and bear turnover figures, their percentages and the overall turnover. Each value is
 * stored as given and no percentage is derived from the turnovers here, so every field stays null
 * until it is set.
 */
package app.market.data;

public class BullBearTurnover {
    /** Bull Turnover */
    private Long bullTurnover;
    /** Bear Turnover */
    private Long bearTurnover;
    /** Bull % */
    private Double bullPercent;
    /** Bear % */
    private Double bearPercent;
    /** All Turnover*/
    private Long allTurnover;

    public Long getAllTurnover() {
        return allTurnover;
    }

    public void setAllTurnover(Long allTurnover) {
        this.allTurnover = allTurnover;
    }

    public void setBearPercent(Double bearPercent) {
        this.bearPercent = bearPercent;
    }

    public void setBearTurnover(Long bearTurnover) {
        this.bearTurnover = bearTurnover;
    }

    public void setBullPercent(Double bullPercent) {
        this.bullPercent = bullPercent;
    }

    public void setBullTurnover(Long bullTurnover) {
        this.bullTurnover = bullTurnover;
    }


}
