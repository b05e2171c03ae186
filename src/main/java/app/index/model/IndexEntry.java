package app.index.model;

/**
 * One index of the index list (local, China or global region) read by MarketDataStore from the
 * index JSON: code, short and long name, section header, whether it has a detail page and
 * whether it is real-time ("Y"/"N" as the JSON gives them).
 */
public class IndexEntry {

    private String code;
    private String name;
    private String longName;
    private String header;
    private String hasDetail;
    private String realtime;

    public IndexEntry(String code, String name, String longName, String header, String hasDetail, String realtime) {
        this.code = code;
        this.name = name;
        this.longName = longName;
        this.header = header;
        this.hasDetail = hasDetail;
        this.realtime = realtime;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getLongName() {
        return longName;
    }

    public String getHeader() {
        return header;
    }

    public String getHasDetail() {
        return hasDetail;
    }

    public String getRealtime() {
        return realtime;
    }
}
