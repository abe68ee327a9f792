/*
 * Builds a ChatMessage from a message JSON object by reading its fields one by one and passing
 * from, origin, preview, timestamp, user, type and structured content to the other adapters
 * registered on the same Gson. The type field selects the content class through TYPE_TO_CLASS,
 * while primitive content is treated as plain text. Wrong shapes and bad values surface as
 * JsonParseException.
 */
package im.crisp.client.json;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import im.crisp.client.internal.model.ChatMessage;
import im.crisp.client.internal.model.Sender;
import im.crisp.client.internal.model.content.MessageContent;
import im.crisp.client.internal.model.content.TextContent;

import java.lang.reflect.Type;
import java.util.Date;
import java.util.List;

/**
 * Message deserializer
 */
@SuppressWarnings("unused")
public final class MessageDeserializer implements JsonDeserializer {
    public ChatMessage parseMessage(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {
        try {
            JsonObject rootObject = json.getAsJsonObject();

            // The fingerprint number becomes the message's long timestamp argument; a non-numeric
            // string throws NumberFormatException, which is rewrapped below.
            long timestamp = rootObject.getAsJsonPrimitive("fingerprint").getAsLong();

            ChatMessage.MessageSender from = context.deserialize(
                    rootObject.getAsJsonPrimitive("from"), ChatMessage.MessageSender.class);

            // is_me, and read further down, are optional and default to false when absent.
            boolean isFromMe = rootObject.has("is_me") &&
                    rootObject.getAsJsonPrimitive("is_me").getAsBoolean();

            ChatMessage.MessageOrigin origin = context.deserialize(
                    rootObject.getAsJsonPrimitive("origin"), ChatMessage.MessageOrigin.class);

            // Preview key is not always available, so we are checking this
            List preview = null;
            if (rootObject.has("preview")) {
                JsonElement previewJson = rootObject.get("preview");
                // An explicit null is treated like a missing key, because getAsJsonArray casts the
                // member and would fail for JsonNull.
                if (!previewJson.isJsonNull()) {
                    preview = context.deserialize(rootObject.getAsJsonArray("preview"),
                            ChatMessage.PREVIEW_LIST_TYPE);
                }
            }

            boolean isRead = rootObject.has("read") &&
                    rootObject.getAsJsonPrimitive("read").getAsBoolean();

            // Parsed by DateAdapter, so this is epoch milliseconds and separate from fingerprint.
            Date date = context.deserialize(
                    rootObject.getAsJsonPrimitive("timestamp"), Date.class);

            Sender user = context.deserialize(
                    rootObject.getAsJsonObject("user"), Sender.class);

            ChatMessage.MessageType type = context.deserialize(
                    rootObject.getAsJsonPrimitive("type"), ChatMessage.MessageType.class);

            Class<?> contentClass = ChatMessage.MessageType.TYPE_TO_CLASS.get(type);
            // A type with no entry in TYPE_TO_CLASS stops parsing with the error below.
            if (contentClass == null) {
                throw new JsonParseException("type field: expected one of [text, file, animation, audio, picker, field] found "
                        + type);
            }

            MessageContent content;
            JsonElement contentJson = rootObject.get("content");
            // String content such as "Hello" becomes TextContent directly, without using
            // contentClass; an object is deserialized as contentClass.
            if (contentJson.isJsonPrimitive()) {
                content = new TextContent(contentJson.getAsString());
            } else {
                content = context.deserialize(
                        contentJson.getAsJsonObject(), contentClass);
            }

            return new ChatMessage(content, timestamp, from, isFromMe,
                    origin, preview, date, type, isRead, user);

        } catch (JsonParseException | IllegalStateException | NumberFormatException e) {
            // Rewrapping gives callers a single exception type and keeps the original as the
            // cause.
            throw new JsonParseException(e);
        }
    }

    @Override
    public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        return parseMessage(json, typeOfT, context);
    }
}
