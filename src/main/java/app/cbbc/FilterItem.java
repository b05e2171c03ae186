package app.cbbc;

/**
 * One choice of the warrant/CBBC filter labels: the text shown, its position in its group and
 * the filter expression it adds to the sort request ("" adds nothing).
 */
public class FilterItem {

    private final String name;
    private final int position;
    private final String filter;

    public FilterItem(String name, int position, String filter) {
        this.name = name;
        this.position = position;
        this.filter = filter;
    }

    public String getName() {
        return name;
    }

    public String getFilter() {
        return filter;
    }
}
