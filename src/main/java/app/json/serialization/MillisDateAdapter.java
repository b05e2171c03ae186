/*
 * Maps dates to and from JSON integers of milliseconds since the epoch, with no scaling in either
 * direction; the base class handles negative values.
 */
package app.json.serialization;

import java.util.Date;

public class MillisDateAdapter extends TimestampDateAdapter {
    public MillisDateAdapter(boolean allowNegative) {
        super(allowNegative);
    }

    protected Date fromTimestamp(long timestamp) {
        return new Date(timestamp);
    }

    protected long toTimestamp(Date date) {
        return date.getTime();
    }
}
