/*
 * Converts prices and quantities between numbers and comma-grouped display strings. Each method
 * returns null for null input; the parse methods also return null for an empty string.
 */
package trade;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;

import app.trade.TradeUtil;

public class PriceFormatter {

    private static final NumberFormat priceFormat3 = new DecimalFormat("#,###,##0.000");
    private static final NumberFormat priceFormat2 = new DecimalFormat("#,###,##0.00");
    private static final NumberFormat quantityFormat = new DecimalFormat("#,###,###");

    public static String formatPriceUs(Double price) {
        if (price == null) {
            return null;
        }

        // Prices below 1 keep three decimals: 0.5 gives "0.500", while 12.5 gives "12.50".
        return price < 1 ? priceFormat3.format(price) : priceFormat2.format(price);
    }

    public static Double parsePriceString(String value) {
        if (value == null || value.equals("")) {
            return null;
        }

        double price = 0;
        try {
            // The pattern accepts grouping commas, so "1,234.5" gives 1234.5; DecimalFormat stops
            // at the first character it cannot read.
            Number number = priceFormat3.parse(value);
            if (number != null) {
                price = number.doubleValue();
            }
        } catch (ParseException e) {
            // An unparsable string falls through to 0.0, not null.
            e.printStackTrace();
        }
        return price;
    }

    public static Integer parseQuantityString(String value) {
        if (value == null || value.equals("")) {
            return null;
        }
        // Grouping commas are stripped before integer parsing, so "1,200" gives 1200.
        return TradeUtil.parseToInt(value.replace(",", ""));
    }

    public static String formatPrice(Double price) {
        if (price == null) {
            return null;
        }
        // Always three decimals, unlike formatPriceUs.
        return priceFormat3.format(price);
    }

    public static String formatQuantity(Integer quantity) {
        if (quantity == null) {
            return null;
        }
        // Whole numbers with grouping, e.g. 1234567 gives "1,234,567".
        return quantityFormat.format(quantity);
    }
}
