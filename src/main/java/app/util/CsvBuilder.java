package app.util;

/**
 * A Util class that provide handling of CSV construction
 *
 */
public class CsvBuilder {

    private final StringBuilder buffer = new StringBuilder();

    /**
     * to append a single character
     *
     * @param ch character to append
     */
    public void append(char ch) {
        buffer.append(ch);
    }

    /**
     * Append a field
     *
     * @param field the integer field to append into CSV
     */
    public void append(int field) {
        // Every field is prefixed with a comma and nothing is quoted: header "H", then 1 and "a",
        // gives "H,1,a".
        buffer.append(",");
        buffer.append(String.valueOf(field));
    }

    /**
     * Append a field
     *
     * @param field to add, if null, will add empty field
     */
    public void append(String field) {
        // A null field becomes an empty field.
        String trimmed = field == null ? "" : field;
        buffer.append(",");
        buffer.append(trimmed);
    }

    public void appendHeader(String header) {
        buffer.append(header);
    }

    @Override
    public String toString() {
        return buffer.toString();
    }
}
