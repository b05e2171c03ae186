package app.marketdata;

/**
 * Holds a name in each language together with copies of it that have symbols removed.
 */

public class NameFormatter {
    private String tcName;
    private String scName;
    private String enName;
    private String pyName;
    // English name with / * + - . and spaces removed
    private String noSpecialSymbolEnName;
    // simplified Chinese name with / * + - . and spaces removed
    private String noSpecialSymbolScName;
    // traditional Chinese name with / * + - . and spaces removed
    private String noSpecialSymbolTcName;
    private String enNameStripped, scNameStripped, tcNameStripped;
    private int type,sortIndex,rankIndex,countIndex,slotIndex;


    {
        // -1 marks an index or type that has not been set.
        type = -1;
        sortIndex = -1;
        rankIndex = -1;
        countIndex = -1;
        slotIndex = -1;
    }

    /**
     * @param name that want to be stripped all the symbol
     * @return all the symbol  has been removed
     */
    public String removeAllSymbol(String name){
        // Items are split on ",", so a comma itself can never be removed. The list also covers
        // some full-width punctuation. Example: "A-B (C)" becomes "ABC". A null name throws
        // NullPointerException.
        String[] notNeedSymbolArray = "/,*,+,-, ,.,!,@,#,%,^,&,\uff08,\uff09,<,>,?,\uff1a,\u201c,\u2018,{,},_,',\ufe52,(,),\"".split(",");
        for(String symbol : notNeedSymbolArray)
            name = name.replace(symbol, "");
        return name;
    }

    /**
     * remove the symbols / * + - . and spaces
     * @param name
     * @return
     */
    public String removeNotNeedSymbol(String name){
        // The list is split on ",", so commas are kept. Example: "A.B-C D" becomes "ABCD".
        String[] notNeedSymbolArray = "/,*,+,-, , ,.".split(",");
        for(String symbol : notNeedSymbolArray)
            name = name.replace(symbol, "");
        return name;
    }

    /**
     * Each name setter derives both stripped forms from the same input. Calling
     * setNoSpecialSymbol* directly lets them drift apart. A null name throws.
     */
    public void setEnName(String enName) {
        this.enName = enName;
        this.setNoSpecialSymbolEnName(removeNotNeedSymbol(enName));
        this.enNameStripped = removeAllSymbol(enName);
    }

    public void setScName(String scName) {
        this.scName = scName;
        this.setNoSpecialSymbolScName(removeNotNeedSymbol(scName));
        this.scNameStripped = removeAllSymbol(scName);
    }

    public void setTcName(String tcName) {
        this.tcName = tcName;
        this.setNoSpecialSymbolTcName(removeNotNeedSymbol(tcName));
        this.tcNameStripped = removeAllSymbol(tcName);
    }

    public void setNoSpecialSymbolEnName(String noSpecialSymbolEnName) {
        this.noSpecialSymbolEnName = noSpecialSymbolEnName;
    }

    public void setNoSpecialSymbolScName(String noSpecialSymbolScName) {
        this.noSpecialSymbolScName = noSpecialSymbolScName;
    }

    public void setPyName(String pyName) {
        this.pyName = pyName;
    }

    public void setNoSpecialSymbolTcName(String noSpecialSymbolTcName) {
        this.noSpecialSymbolTcName = noSpecialSymbolTcName;
    }

    public void setType(int type) {
        this.type = type;
    }
}
