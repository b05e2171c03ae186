package storage;

import com.talrotia.library.storage.struct.QuoteStruct;

import java.util.HashMap;
import java.util.Map;

/**
 * Per-code store of values that build up over several replies or pushes (transaction queue,
 * bid/ask spread map), kept as one QuoteStruct per code. Cleared on a new trade day, a page
 * change and logout (resetMap).
 */
public class IqStorage {

    private static final Map<String, QuoteStruct> storage = new HashMap<String, QuoteStruct>();

    public static synchronized QuoteStruct getIQStorage(String code) {
        QuoteStruct struct = storage.get(code);
        if (struct == null) {
            struct = new QuoteStruct(code);
            storage.put(code, struct);
        }
        return struct;
    }

    public static synchronized void resetMap() {
        storage.clear();
    }
}
