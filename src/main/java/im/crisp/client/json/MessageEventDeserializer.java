/*
 * Parses a received-message JSON object into a MessageReceivedEvent with the same field rules as
 * MessageDeserializer: a numeric fingerprint, optional is_me and read flags, a nullable preview, a
 * DateAdapter timestamp, a TYPE_TO_CLASS content lookup and a plain-text fallback for primitive
 * content. The event constructor takes the same ten arguments in the same order, so a change to
 * the message format has to be made in both deserializers.
 */
package im.crisp.client.json;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import im.crisp.client.model.base.event.MessageReceivedEvent;
import im.crisp.client.internal.model.ChatMessage;
import im.crisp.client.internal.model.Sender;
import im.crisp.client.internal.model.content.MessageContent;
import im.crisp.client.internal.model.content.TextContent;

import java.lang.reflect.Type;
import java.util.Date;
import java.util.List;

/**
 * Crisp MessageReceivedEvent deserializer.
 */
@SuppressWarnings("unused")
public final class MessageEventDeserializer implements JsonDeserializer {
    public MessageReceivedEvent parseMessage(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {
        try {
            JsonObject rootObject = json.getAsJsonObject();

            // Read as a long; a string like "12ab" throws NumberFormatException, which the catch
            // rewraps.
            long timestamp = rootObject.getAsJsonPrimitive("fingerprint").getAsLong();

            ChatMessage.MessageSender from = context.deserialize(
                    rootObject.getAsJsonPrimitive("from"), ChatMessage.MessageSender.class);

            // Absent is_me or read keys default to false instead of failing.
            boolean isFromMe = rootObject.has("is_me") &&
                    rootObject.getAsJsonPrimitive("is_me").getAsBoolean();

            ChatMessage.MessageOrigin origin = context.deserialize(
                    rootObject.getAsJsonPrimitive("origin"), ChatMessage.MessageOrigin.class);

            // As in MessageDeserializer, a missing or JSON null preview stays null.
            List preview = rootObject.has("preview") && !rootObject.get("preview").isJsonNull() ?
                    context.deserialize(rootObject.getAsJsonArray("preview"), ChatMessage.PREVIEW_LIST_TYPE) : null;

            boolean isRead = rootObject.has("read") &&
                    rootObject.getAsJsonPrimitive("read").getAsBoolean();

            // Decoded by DateAdapter from epoch milliseconds; for example, 1000 is one second
            // after the epoch.
            Date date = context.deserialize(
                    rootObject.getAsJsonPrimitive("timestamp"), Date.class);

            // user must be an object, and parsing it is left to ParticipantDeserializer as
            // registered in GsonHolder.
            Sender user = context.deserialize(
                    rootObject.getAsJsonObject("user"), Sender.class);

            ChatMessage.MessageType type = context.deserialize(
                    rootObject.getAsJsonPrimitive("type"), ChatMessage.MessageType.class);

            Class<?> contentClass = ChatMessage.MessageType.TYPE_TO_CLASS.get(type);
            // Fails when the type has no content class, before any content is read.
            if (contentClass == null) {
                throw new JsonParseException("type field: expected one of [text, file, animation, audio, picker, field] found "
                        + type);
            }

            MessageContent content;
            JsonElement contentJson = rootObject.get("content");
            // Primitive content becomes TextContent whatever the type; objects are parsed as the
            // class chosen for the type.
            if (contentJson.isJsonPrimitive()) {
                content = new TextContent(contentJson.getAsString());
            } else {
                content = context.deserialize(contentJson.getAsJsonObject(), contentClass);
            }

            // The argument order matches the ChatMessage construction in MessageDeserializer.
            return new MessageReceivedEvent(content, timestamp, from, isFromMe,
                    origin, preview, date, type, isRead, user);

        } catch (JsonParseException | IllegalStateException | NumberFormatException e) {
            // Any of the three caught failures leaves as one JsonParseException that carries the
            // original cause.
            throw new JsonParseException(e);
        }
    }

    @Override
    public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        return parseMessage(json, typeOfT, context);
    }
}
