/*
 * Builds a MessageSentEvent from a Gson JSON object. Scalar fields are read directly, while from,
 * origin, timestamp, user, type and preview go to the context so their registered adapters decode
 * them. The message type picks the content class through MessageType.TYPE_TO_CLASS, and content is
 * decoded into that class unless it arrives as a bare string. Parse, state and number errors are
 * all rethrown as JsonParseException.
 */
package im.crisp.client.json;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import im.crisp.client.internal.model.ChatMessage;
import im.crisp.client.internal.model.ChatMessage.MessageOrigin;
import im.crisp.client.internal.model.ChatMessage.MessageSender;
import im.crisp.client.internal.model.ChatMessage.MessageType;
import im.crisp.client.internal.model.Sender;
import im.crisp.client.internal.model.content.MessageContent;
import im.crisp.client.internal.model.content.TextContent;
import im.crisp.client.model.base.event.MessageSentEvent;

import java.lang.reflect.Type;
import java.util.Date;
import java.util.List;

public final class MessageSentDeserializer implements JsonDeserializer<MessageSentEvent> {

    @Override
    public MessageSentEvent deserialize(JsonElement json, Type type, JsonDeserializationContext context) throws JsonParseException {
        try {
            JsonObject data = json.getAsJsonObject();
            long fingerprint = data.getAsJsonPrimitive("fingerprint").getAsLong();
            MessageSender from = context.deserialize(data.getAsJsonPrimitive("from"), MessageSender.class);
            // is_me and read are optional: a missing key gives false, while a key that is present
            // but not a boolean throws and is wrapped below.
            boolean isMe = data.has("is_me") && data.getAsJsonPrimitive("is_me").getAsBoolean();
            MessageOrigin origin = context.deserialize(data.getAsJsonPrimitive("origin"), MessageOrigin.class);
            List preview = null;
            // preview stays null both when the key is absent and when it holds JSON null, so the
            // event may carry a null preview.
            if (data.has("preview") && !data.get("preview").isJsonNull())
                preview = context.deserialize(data.getAsJsonArray("preview"), ChatMessage.PREVIEW_LIST_TYPE);
            boolean read = data.has("read") && data.getAsJsonPrimitive("read").getAsBoolean();
            Date timestamp = context.deserialize(data.getAsJsonPrimitive("timestamp"), Date.class);

            Sender user = context.deserialize(data.getAsJsonObject("user"), Sender.class);

            MessageType messageType = context.deserialize(data.getAsJsonPrimitive("type"), MessageType.class);

            // The type is checked before content is read, so an unknown type fails even when
            // content is a plain string.
            Class<? extends MessageContent> contentClass = MessageType.TYPE_TO_CLASS.get(messageType);
            if (contentClass == null)
                throw new JsonParseException("type field: expected one of [text, file, animation, audio, picker, field] found " + messageType);
            MessageContent content;
            JsonElement contentJson = data.get("content");
            // A primitive content value always becomes TextContent, whatever class the type maps
            // to. For example, {"type":"text","content":"hi"} gives TextContent("hi") without
            // calling the context.
            if (contentJson.isJsonPrimitive()) {
                content = new TextContent(contentJson.getAsString());
            } else {
                content = context.deserialize(contentJson.getAsJsonObject(), contentClass);
            }
            return new MessageSentEvent(content, fingerprint, from, isMe, origin, preview, timestamp, messageType, read, user);
        } catch (JsonParseException | IllegalStateException | NumberFormatException e) {
            throw new JsonParseException(e);
        }
    }
}
