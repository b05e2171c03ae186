package app.trade.format;

/**
 * Turns the raw data of one field type for a code into a typed value.
 */
public interface Formatter  {
    /**
     * Formats the raw data received for the given code and field type.
     * @return the formatted value, or null when there is nothing to format
     */
    public Object formatData(String code, String type, Object args);
}
