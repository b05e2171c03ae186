package field;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import app.marketdata.MarketDataStore;
import app.util.PropertyLoader;

/**
 * The quote field catalogue, read from the classpath (config/*.properties, PropertyLoader):
 * which formatter turns each field's text into its value, for HK/A-share and for US quotes, and
 * the special fields a page asks for that the server sends as several real fields. AppInitializer
 * builds it at start-up, which also registers the parsers of the "108" code tables
 * (MarketDataStore.active); the getters load the catalogue on first use too.
 */
public class FieldMapper {

    private static Map<String, String[]> formatterMap;
    private static Map<String, String[]> usFormatterMap;
    private static Map<String, Object> specialFieldMap;

    public FieldMapper(Context context) {
        load();
        new MarketDataStore().active();
    }

    private static synchronized void load() {
        if (formatterMap != null) {
            return;
        }
        usFormatterMap = PropertyLoader.construct(PropertyLoader.readValues("formatter_us.properties"));
        Map<String, Object> special = new HashMap<String, Object>();
        special.putAll(PropertyLoader.construct(PropertyLoader.readValues("special_field.properties")));
        specialFieldMap = special;
        formatterMap = PropertyLoader.construct(PropertyLoader.readValues("formatter_hk.properties"));
    }

    /** Formatter name to the field ids it formats. */
    public static Map<String, String[]> getFormatterMap(boolean isUS) {
        load();
        return isUS ? usFormatterMap : formatterMap;
    }

    /** Special field id to the real field ids (String[]) it is made of. */
    public static Map<String, Object> getSpecialFieldMap() {
        load();
        return specialFieldMap;
    }
}
