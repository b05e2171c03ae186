/*
 * Converts a WrappedCollection to and from a JSON array by handing each element to the shared Gson
 * instance. Reading decodes every element with the element type given at construction, while
 * writing picks each element's adapter from the value itself. A JSON null maps to a null wrapper,
 * and a null wrapper is written as JSON null.
 */
package app.json.serialization;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import app.json.util.WrappedCollection;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;

public final class CollectionWrapperAdapter extends TypeAdapter<WrappedCollection<?>> {
    private final Type elementType;
    private final Gson gson;

    public CollectionWrapperAdapter(Gson gson,
                                    Type type) {
        this.gson = gson;
        this.elementType = type;
    }

    public WrappedCollection<?> read(JsonReader jsonReader) throws IOException {
        if (jsonReader.peek() == JsonToken.NULL) {
            // The null token must be consumed so the reader is positioned at the next value.
            jsonReader.nextNull();
            return null;
        }
        // A raw ArrayList holds whatever the element type decodes to, in array order.
        Collection items = new ArrayList();
        jsonReader.beginArray();
        while (jsonReader.hasNext()) {
            items.add(this.gson.fromJson(jsonReader,
                    this.elementType));
        }
        jsonReader.endArray();
        return WrappedCollection.of(items);
    }

    // Each element is written using its runtime class
    public void write(JsonWriter jsonWriter,
                      WrappedCollection<?> wrapperCollection) throws IOException {
        if (wrapperCollection != null) {
            jsonWriter.beginArray();
            for (Object next : wrapperCollection) {
                this.gson.toJson(next,
                        next == null ? Object.class : next.getClass(),
                        jsonWriter);
            }
            jsonWriter.endArray();
            return;
        }
        jsonWriter.nullValue();
    }
}
