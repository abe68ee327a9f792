package im.crisp.client.json;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import im.crisp.client.cache.DataCache;
import im.crisp.client.internal.model.ChatMessage;
import im.crisp.client.internal.model.ChatMessage.MessageType;
import im.crisp.client.internal.model.content.MessageContent;
import im.crisp.client.internal.model.content.TextContent;
import im.crisp.client.model.base.event.MessageUpdatedEvent;

import java.lang.reflect.Type;

/**
 * Builds a MessageUpdatedEvent for a message already held in DataCache. The cached message
 * supplies the type, because it is never read from this payload.
 */
public final class MessageUpdateDeserializer implements JsonDeserializer<MessageUpdatedEvent> {

    @Override
    public MessageUpdatedEvent deserialize(JsonElement json, Type type, JsonDeserializationContext context) throws JsonParseException {
        try {
            JsonObject data = json.getAsJsonObject();
            long f = data.getAsJsonPrimitive("fingerprint").getAsLong();
            // An unknown fingerprint fails the parse, so an update for a message not yet cached is
            // never turned into an event.
            ChatMessage msg = DataCache.getDefault().getMessage(f);
            if (msg == null) {
                throw new IllegalArgumentException("message with fingerprint " + f + "not found");
            }
            MessageType t = msg.getType();
            Class<? extends MessageContent> clazz = MessageType.TYPE_TO_CLASS.get(t);
            if (clazz == null)
                throw new JsonParseException("type field: expected one of [text, file, animation, audio, picker, field] found " + t);
            MessageContent content;
            JsonElement _content = data.get("content");
            if (_content.isJsonPrimitive()) {
                content = new TextContent(_content.getAsString());
            } else {
                content = context.deserialize(_content.getAsJsonObject(), clazz);
            }
            return new MessageUpdatedEvent(f, content);
        } catch (JsonParseException | IllegalArgumentException e) {
            throw new JsonParseException(e);
        }
    }
}
