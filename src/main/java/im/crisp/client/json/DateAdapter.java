/*
 * Converts java.util.Date to and from JSON as a number of milliseconds since the epoch, with the
 * untyped Gson interface methods delegating to the typed helpers.
 */
package im.crisp.client.json;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.Date;

/**
 * A date serializer and deserializer
 */
@SuppressWarnings("unused")
public final class DateAdapter
        implements JsonDeserializer, JsonSerializer {
    public Date deserializeDate(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {
        try {
            // A value of 1000 becomes one second after the epoch; only a ClassCastException is
            // rewrapped as JsonParseException here.
            long timestamp = json.getAsLong();
            return new Date(timestamp);

        } catch (ClassCastException e) {
            throw new JsonParseException(e);
        }
    }

    public JsonElement serializeDate(Date src, Type typeOfSrc,
                                     JsonSerializationContext context) {
        // Writes getTime(), so serializing and then deserializing keeps the instant to the
        // millisecond.
        return new JsonPrimitive(src.getTime());
    }

    @Override
    public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        return deserializeDate(json, typeOfT, context);
    }

    @Override
    public JsonElement serialize(Object src, Type typeOfSrc, JsonSerializationContext context) {
        // The cast assumes Gson calls this only for Date, the type it is registered under in
        // GsonHolder.
        return serializeDate((Date) src, typeOfSrc, context);
    }
}
