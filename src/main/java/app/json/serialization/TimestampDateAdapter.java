/*
 * Base for adapters that store a date as one JSON integer; subclasses choose the unit through
 * fromTimestamp and toTimestamp, and this class applies the shared rule for values before the
 * epoch.
 */
package app.json.serialization;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.Date;

abstract class TimestampDateAdapter extends TypeAdapter<Date> {
    private final boolean allowNegative;

    protected abstract Date fromTimestamp(long timestamp);

    protected abstract long toTimestamp(Date date);

    public TimestampDateAdapter(boolean allowNegative) {
        this.allowNegative = allowNegative;
    }

    // Negative timestamps are treated as null unless explicitly allowed
    public final Date read(JsonReader jsonReader) throws IOException {
        // With allowNegative false, -5 yields null, while 0 reaches fromTimestamp as the epoch.
        long nextLong = jsonReader.nextLong();
        return (nextLong >= 0 || this.allowNegative) ? fromTimestamp(nextLong) : null;
    }

    public final void write(JsonWriter jsonWriter, Date date) throws IOException {
        // The sign is checked on milliseconds before conversion, so when negatives are not allowed
        // a date before the epoch is written as JSON null.
        if (date.getTime() >= 0 || this.allowNegative) {
            jsonWriter.value(toTimestamp(date));
        } else {
            jsonWriter.nullValue();
        }
    }
}
