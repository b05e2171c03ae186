package app.brilerel;

public class USSectionConfig extends QuoteRequestBase{


    //STATIC
    public static int pageIndex;
    public static int pageCount;
}
