/*
 * Wraps an array of memo strings, storing the passed array reference.
 */
package app.market.data;

public class Memo {
    private String[] memo;

    public void setMemo(String[] memo) {
        this.memo = memo;
    }
}
