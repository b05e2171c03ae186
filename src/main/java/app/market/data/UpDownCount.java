/*
 * Holds four share counts: up, unchanged, down and with no trades. Values are stored as given,
 * unset ones read as null, and no total is computed from them.
 */
package app.market.data;

public class UpDownCount {
    /** The Shares of Up*/
    private Long up;
    /** The Shares of No Change*/
    private Long no;
    /** The Shares of Down*/
    private Long down;
    /** The Shares of No Trades*/
    private Long noTrv;

    public Long getDown() {
        return down;
    }

    public Long getNo() {
        return no;
    }

    public Long getNoTrv() {
        return noTrv;
    }

    public Long getUp() {
        return up;
    }

    public void setDown(Long down) {
        this.down = down;
    }

    public void setNo(Long no) {
        this.no = no;
    }

    public void setNoTrv(Long noTrv) {
        this.noTrv = noTrv;
    }

    public void setUp(Long up) {
        this.up = up;
    }

    @Override
    public String toString() {

        // Unset counts print as null; e.g. with only up set to 5 the text begins up=5;no=null;.
        StringBuffer temp = new StringBuffer();
        temp.append("up=").append(up).append(";");
        temp.append("no=").append(no).append(";");
        temp.append("down=").append(down).append("noTrv=").append(noTrv);
        return temp.toString();
    }

}
