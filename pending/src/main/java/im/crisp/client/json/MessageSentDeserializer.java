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

/**
 * Builds a MessageSentEvent from a message payload; the content class is chosen from the message
 * type through MessageType.TYPE_TO_CLASS.
 */
public final class MessageSentDeserializer implements JsonDeserializer<MessageSentEvent> {

    @Override
    public MessageSentEvent deserialize(JsonElement json, Type type, JsonDeserializationContext context) throws JsonParseException {
        try {
            JsonObject data = json.O000O0Oo();
            long f = data.O00000o0("fingerprint").O00000o();
            MessageSender from = context.deserialize(data.O00000o0("from"), MessageSender.class);
            // is_me, and read below, stay false when the first check on the key fails; otherwise
            // they take the field's own value.
            boolean isMe = data.O000000o("is_me") && data.O00000o0("is_me").O00000oo();
            MessageOrigin origin = context.deserialize(data.O00000o0("origin"), MessageOrigin.class);
            List preview = null;
            if (data.O000000o("preview"))
                preview = context.deserialize(data.O00000o("preview"), ChatMessage.PREVIEW_LIST_TYPE);
            boolean read = data.O000000o("read") && data.O00000o0("read").O00000oo();
            Date timestamp = context.deserialize(data.O00000o0("timestamp"), Date.class);

            Sender user = context.deserialize(data.O00000oO("user"), Sender.class);

            MessageType t = context.deserialize(data.O00000o0("type"), MessageType.class);

            // A type with no entry in TYPE_TO_CLASS gives null and is rejected here, so no event
            // is built without a content class.
            Class<? extends MessageContent> clazz = MessageType.TYPE_TO_CLASS.get(t);
            if (clazz == null)
                throw new JsonParseException("type field: expected one of [text, file, animation, audio, picker, field] found " + t);
            MessageContent content;
            JsonElement _content = data.O00000Oo("content");
            // An element that passes this check is wrapped directly as TextContent; any other
            // element is deserialized into the class mapped from the type.
            if (_content.O000O00o()) {
                content = new TextContent(_content.O00000Oo());
            } else {
                content = context.deserialize(_content.O000O0Oo(), clazz);
            }
            return new MessageSentEvent(content, f, from, isMe, origin, preview, timestamp, t, read, user);
        } catch (JsonParseException | IllegalStateException | NumberFormatException e) {
            throw new JsonParseException(e);
        }
    }
}
