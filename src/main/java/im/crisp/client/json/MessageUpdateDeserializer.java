/*
 * Builds a MessageUpdatedEvent from JSON, reading only fingerprint and content from the payload.
 * The message type does not come from the payload. It comes from the ChatMessage that
 * DataCache.getDefault() holds under that fingerprint, so the original message must be cached
 * before its update is decoded. Content follows the same rule as for sent messages: a bare string
 * becomes TextContent, and an object is decoded into the class mapped to the cached type.
 */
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

public final class MessageUpdateDeserializer implements JsonDeserializer<MessageUpdatedEvent> {

    @Override
    public MessageUpdatedEvent deserialize(JsonElement json, Type type, JsonDeserializationContext context) throws JsonParseException {
        try {
            JsonObject data = json.getAsJsonObject();
            long fingerprint = data.getAsJsonPrimitive("fingerprint").getAsLong();
            ChatMessage message = DataCache.getDefault().getMessage(fingerprint);
            // An unknown fingerprint throws IllegalArgumentException, which the catch below turns
            // into JsonParseException.
            if (message == null) {
                throw new IllegalArgumentException("message with fingerprint " + fingerprint + "not found");
            }
            MessageType messageType = message.getType();
            Class<? extends MessageContent> contentClass = MessageType.TYPE_TO_CLASS.get(messageType);
            if (contentClass == null)
                throw new JsonParseException("type field: expected one of [text, file, animation, audio, picker, field] found " + messageType);
            MessageContent content;
            JsonElement contentJson = data.get("content");
            if (contentJson.isJsonPrimitive()) {
                content = new TextContent(contentJson.getAsString());
            } else {
                content = context.deserialize(contentJson.getAsJsonObject(), contentClass);
            }
            return new MessageUpdatedEvent(fingerprint, content);
        } catch (JsonParseException | IllegalArgumentException e) {
            throw new JsonParseException(e);
        }
    }
}
