/*
 * Gives US section request classes static page index and count fields.
 */
package app.brilerel;

public abstract class USSectionConfig extends QuoteRequestBase{


    //STATIC
    public static int pageIndex;
    public static int pageCount;
}
