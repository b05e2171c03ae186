/*
 * Reads and writes dates as RFC 3339 strings, using a formatter built lazily for each thread from
 * the adapter's time zone and leniency.
 */
package app.json.serialization;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import io.gsonfire.util.RFC3339DateFormat;

import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.TimeZone;

public final class Rfc3339DateAdapter extends TypeAdapter<Date> {
    private final boolean lenient;
    private final TimeZone timeZone;
    // DateFormat is not thread-safe, so each thread gets its own instance
    private final ThreadLocal<DateFormat> dateFormatCache = new ThreadLocal<>();

    public Rfc3339DateAdapter(TimeZone timeZone, boolean lenient) {
        this.timeZone = timeZone;
        this.lenient = lenient;
    }

    /**
     * The first call on a thread creates and stores that thread's formatter; later calls on the
     * same thread reuse it.
     */
    private DateFormat getFormat() {
        DateFormat format = dateFormatCache.get();
        if (format == null) {
            format = new RFC3339DateFormat(timeZone, lenient);
            dateFormatCache.set(format);
        }
        return format;
    }

    @Override
    public Date read(JsonReader jsonReader) throws IOException {
        String str = jsonReader.nextString();
        try {
            return getFormat().parse(str);
        } catch (ParseException e) {
            // Parse failures become IOException, the checked type TypeAdapter methods declare,
            // with the offending text kept in the message and the cause attached.
            throw new IOException("Could not parse date " + str, e);
        }
    }

    @Override
    public void write(JsonWriter jsonWriter, Date date) throws IOException {
        jsonWriter.value(getFormat().format(date));
    }
}
