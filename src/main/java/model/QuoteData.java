package model;

/**
 * One bar (or one snapshot) of chart data: date key, open, high, low, close, volume and the
 * transaction number it was updated from. Zero means "not given" for the prices, as the chart
 * helpers test it.
 */
public class QuoteData {

    private String date;
    private double open;
    private double high;
    private double low;
    private double close;
    private long volume;
    private long transno;
    /** True for a bar read from a history line rather than built from a live quote. */
    private boolean newLine;
    /** True when the bar came from the history server (HS) rather than a push. */
    private boolean updateFromHS;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public double getOpen() {
        return open;
    }

    public void setOpen(double open) {
        this.open = open;
    }

    public double getHigh() {
        return high;
    }

    public void setHigh(double high) {
        this.high = high;
    }

    public double getLow() {
        return low;
    }

    public void setLow(double low) {
        this.low = low;
    }

    public double getClose() {
        return close;
    }

    public void setClose(double close) {
        this.close = close;
    }

    public long getVolume() {
        return volume;
    }

    public void setVolume(long volume) {
        this.volume = volume;
    }

    public long getTransno() {
        return transno;
    }

    public void setTransno(long transno) {
        this.transno = transno;
    }

    public boolean isNewLine() {
        return newLine;
    }

    public void setNewLine(boolean newLine) {
        this.newLine = newLine;
    }

    public boolean isUpdateFromHS() {
        return updateFromHS;
    }

    public void setUpdateFromHS(boolean updateFromHS) {
        this.updateFromHS = updateFromHS;
    }
}
