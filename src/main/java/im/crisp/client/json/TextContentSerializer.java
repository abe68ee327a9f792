/*
 * Changes how a MessageSendEvent is written. After the normal JSON is built, beforeWrite replaces
 * the content of a text message with its plain string, the same flat form the deserializers above
 * accept. Reading is left unchanged.
 */
package im.crisp.client.json;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import im.crisp.client.internal.model.ChatMessage;
import im.crisp.client.internal.model.content.TextContent;
import im.crisp.client.socket.event.MessageSendEvent;

/**
 * Serializer that encodes MessageSendEvent text content inside the JSON
 */
public final class TextContentSerializer extends AbstractAdapterFactory<MessageSendEvent> {

    TextContentSerializer() {
        super(MessageSendEvent.class);
    }

    @Override
    protected void afterRead(JsonElement jsonElement) {
        // Do nothing
    }

    @Override
    protected void beforeWrite(MessageSendEvent src, JsonElement json) {
        if (src.getType() == ChatMessage.MessageType.TEXT) {
            JsonObject data = json.getAsJsonObject();
            TextContent content = (TextContent) src.getContent();
            // add replaces any existing content member, so {"content":{...}} becomes
            // {"content":"hi"}. Other message types keep their object form.
            data.add("content", new JsonPrimitive(content.getText()));
        }
    }
}
