/*
 * Converts MessageOrigin to and from a bare JSON string. Reading builds it from the string with
 * its constructor, and writing emits getValue(), so both directions pass through the same value.
 */
package im.crisp.client.json;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import im.crisp.client.internal.model.ChatMessage.MessageOrigin;

import java.lang.reflect.Type;

public class OriginAdapter implements JsonDeserializer<MessageOrigin>, JsonSerializer<MessageOrigin> {

    @Override
    public MessageOrigin deserialize(JsonElement json, Type type, JsonDeserializationContext context) throws JsonParseException {
        try {
            return new MessageOrigin(json.getAsString());
        } catch (ClassCastException | EnumConstantNotPresentException e) {
            throw new JsonParseException(e);
        }
    }

    @Override
    public JsonElement serialize(MessageOrigin origin, Type type, JsonSerializationContext jsonSerializationContext) {
        return new JsonPrimitive(origin.getValue());
    }
}
