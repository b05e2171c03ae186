/*
 * Holds a volume, a loatISC value and a turnover rate, each stored as given; getVolumn and
 * setVolumn read and write the volume field.
 */
package app.market.data;

public class VolumeStats {

    private Long volume;
    private Double loatISC;
    private Double turnOverRate ;

    public Double getLoatISC() {
        return loatISC;
    }

    public Double getTurnOverRate() {
        return turnOverRate;
    }

    public Long getVolumn() {
        return volume;
    }

    public void setLoatISC(Double loatISC) {
        this.loatISC = loatISC;
    }

    public void setTurnOverRate(Double turnOverRate) {
        this.turnOverRate = turnOverRate;
    }

    public void setVolumn(Long volumn) {
        this.volume = volumn;
    }
}
