/*
 * Wraps another Gson type adapter so that registered processors and optional hooks run around each
 * conversion. Reading parses the input into a JsonElement tree, shows the tree to the
 * pre-processors, decodes it through the delegate, then runs the hook and the post-processors with
 * both the object and the tree. Writing runs the pre-serialize hook, builds the tree through the
 * delegate, lets post-processors see it, and only then emits it. The processor config supplies
 * both processor lists and the switch that enables the hooks in both directions.
 */
package app.json.serialization;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.TypeAdapter;
import com.google.gson.internal.bind.JsonTreeReader;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import app.json.processing.PostProcessor;
import app.json.processing.PreProcessor;
import app.json.processing.ProcessorConfig;
import app.json.util.JsonUtils;

import java.io.IOException;

public final class HookedTypeAdapter<T> extends TypeAdapter<T> {
    private final TypeAdapter<T> delegate;
    private final Gson gson;
    private final HookInvoker hooks = new HookInvoker();
    private final ProcessorConfig<? super T> processorConfig;
    private final Class<T> valueClass;

    public HookedTypeAdapter(Class<T> cls,
                             ProcessorConfig<? super T> processorConfig,
                             TypeAdapter<T> typeAdapter,
                             Gson gson) {
        this.processorConfig = processorConfig;
        this.gson = gson;
        this.delegate = typeAdapter;
        this.valueClass = cls;
    }

    /**
     * Replays an already parsed tree through the delegate, carrying over the outer reader's
     * leniency so the delegate accepts the same syntax the stream did.
     */
    private T deserializeElement(JsonElement jsonElement,
                                 boolean lenient) throws IOException {
        JsonTreeReader jsonTreeReader = new JsonTreeReader(jsonElement);
        jsonTreeReader.setLenient(lenient);
        return this.delegate.read(jsonTreeReader);
    }

    private void runPostDeserializers(T obj,
                                      JsonElement jsonElement) {
        for (PostProcessor<? super T> processor : this.processorConfig.getPostProcessors()) {
            processor.postDeserialize(obj,
                    jsonElement,
                    this.gson);
        }
    }

    private void runPostSerializers(JsonElement jsonElement,
                                    T obj) {
        for (PostProcessor<? super T> processor : this.processorConfig.getPostProcessors()) {
            processor.postSerialize(jsonElement,
                    obj,
                    this.gson);
        }
    }

    private void runPreDeserializers(JsonElement jsonElement) {
        for (PreProcessor<? super T> processor : this.processorConfig.getPreProcessors()) {
            processor.preDeserialize(this.valueClass,
                    jsonElement,
                    this.gson);
        }
    }

    public T read(JsonReader jsonReader) throws IOException {
        JsonElement element = new JsonParser().parse(jsonReader);
        // Pre-processors run before decoding, so any change they make to the tree is what the
        // delegate reads.
        runPreDeserializers(element);
        T value = deserializeElement(element,
                jsonReader.isLenient());
        // The hook runs before the post-processors, so they see the value after the hook has run.
        if (this.processorConfig.isHooksEnabled()) {
            this.hooks.postDeserialize(value,
                    element,
                    this.gson);
        }
        runPostDeserializers(value,
                element);
        return value;
    }

    public void write(JsonWriter jsonWriter,
                      T obj) throws IOException {
        if (this.processorConfig.isHooksEnabled()) {
            this.hooks.preSerialize(obj);
        }
        // The tree is built before anything is written so that post-processors can act on it
        // before it reaches the writer.
        JsonElement jsonTree = JsonUtils.toJsonTree(this.delegate,
                jsonWriter,
                obj);
        runPostSerializers(jsonTree,
                obj);
        // Gson writes the tree as a JsonElement, so any changes the post-processors made to it
        // appear in the output.
        this.gson.toJson(jsonTree,
                jsonWriter);
    }
}
