/*
 * Maps dates to and from JSON integers of whole seconds since the epoch.
 */
package app.json.serialization;

import java.util.Date;

public final class SecondsDateAdapter extends TimestampDateAdapter {
    public SecondsDateAdapter(boolean allowNegative) {
        super(allowNegative);
    }

    protected Date fromTimestamp(long timestamp) {
        return new Date(timestamp * 1000);
    }

    protected long toTimestamp(Date date) {
        // Integer division drops the sub-second part toward zero: 1500 ms is written as 1, which
        // reads back as 1000 ms.
        return date.getTime() / 1000;
    }
}
