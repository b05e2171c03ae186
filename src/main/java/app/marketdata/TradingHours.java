/*
 * Holds a market's trading session times as strings: morning open and close, a cut-off, and
 * afternoon open and close. Each setter turns a blank value into null, so every getter returns
 * either null or text with content. toString joins the five with commas in that order.
 */
package app.marketdata;

public class TradingHours {
    private String amOpen = null;
    private String amClose = null;
    private String cutOff = null;
    private String pmOpen = null;
    private String pmClose = null;

    public void setAmClose(String amClose) {
        // trim makes "  " compare equal to "", so whitespace-only input is stored as null. Null
        // input stays null, and any other value is kept untrimmed.
        if(amClose!=null && amClose.trim().equals(""))
            amClose = null;
        this.amClose = amClose;
    }

    public void setAmOpen(String amOpen) {
        if(amOpen!=null && amOpen.trim().equals(""))
            amOpen = null;
        this.amOpen = amOpen;
    }

    public void setCutOff(String cutOff) {
        if(cutOff!=null && cutOff.trim().equals(""))
            cutOff = null;
        this.cutOff = cutOff;
    }

    public void setPmClose(String pmClose) {
        if(pmClose!=null && pmClose.trim().equals(""))
            pmClose = null;
        this.pmClose = pmClose;
    }

    public void setPmOpen(String pmOpen) {
        if(pmOpen!=null && pmOpen.trim().equals(""))
            pmOpen = null;
        this.pmOpen = pmOpen;
    }

    public String getAmClose(){
        return amClose;
    }

    public String getAmOpen(){
        return amOpen;
    }

    public String getCutOff(){
        return cutOff;
    }

    public String getPmClose(){
        return pmClose;
    }

    public String getPmOpen(){
        return pmOpen;
    }

    @Override
    public String toString() {
        // A field that was never set or was blank prints as "null", for example
        // "09:30,null,null,null,null".
        return amOpen+","+amClose+","+cutOff+","+pmOpen+","+pmClose;
    }
}
