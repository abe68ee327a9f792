package im.crisp.client.json;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;

/**
 * Internal adapter factory that is responsible for processing type adapters.
 *
 * @param <C> Type of the whole object.
 */
public abstract class AbstractAdapterFactory<C> implements TypeAdapterFactory {
    /**
     * Only this exact raw type is handled; subclasses are not matched.
     */
    private final Class<C> type;

    /*package*/ AbstractAdapterFactory(Class<C> type) {
        this.type = type;
    }

    private TypeAdapter<C> createAdapter(
            final Gson gson, final TypeToken<C> typeToken) {
        // getDelegateAdapter skips this factory, so the delegate does not loop back into the
        // adapter built here.
        final TypeAdapter<C> delegate = gson.getDelegateAdapter(this, typeToken);
        final TypeAdapter<JsonElement> elementAdapter =
                gson.getAdapter(JsonElement.class);

        return new TypeAdapter<C>() {

            @Override
            public void write(JsonWriter out, C value)
                    throws IOException {
                // Order matters: the delegate builds the tree, beforeWrite may edit it, and only
                // then is it written.
                JsonElement tree = delegate.toJsonTree(value);
                beforeWrite(value, tree);
                elementAdapter.write(out, tree);
            }

            @Override
            public C read(JsonReader in) throws IOException {
                // The whole tree is read first so that afterRead can rewrite it before the
                // delegate maps it to an object.
                JsonElement tree = elementAdapter.read(in);
                afterRead(tree);
                return delegate.fromJsonTree(tree);
            }
        };
    }

    /**
     * Override point for subclasses to properly process serialized tree before other registered adapters write it out.
     */
    protected abstract void beforeWrite(C value,
                                        JsonElement tree);

    /**
     * Override point for subclasses to properly process serialized tree before it is used by type delegate adapter to read it into a Java object.
     */
    protected abstract void afterRead(JsonElement tree);

    @SuppressWarnings("unchecked")
    @Override
    public final <T> TypeAdapter<T> create(Gson gson,
                                           TypeToken<T> typeToken) {
        // Returning null for any other type lets Gson ask the next factory.
        return typeToken.getRawType() == type ? (TypeAdapter<T>) createAdapter(gson, (TypeToken<C>) typeToken) : null;
    }
}
