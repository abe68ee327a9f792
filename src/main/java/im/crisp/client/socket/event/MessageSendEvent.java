// Stands in for the part of the Crisp chat SDK that is missing here: a message the visitor sends.
package im.crisp.client.socket.event;

import com.google.gson.annotations.SerializedName;

import im.crisp.client.internal.bus.socket.OutgoingAction;
import im.crisp.client.internal.model.ChatMessage;
import im.crisp.client.internal.model.content.MessageContent;

/**
 * Outgoing message:send payload built from a ChatMessage; Gson writes each field under the
 * snake_case name in its annotation.
 */
public final class MessageSendEvent extends OutgoingAction {
    @SerializedName("session_id")
    private final String sessionId;
    @SerializedName("type")
    private final ChatMessage.MessageType type;
    @SerializedName("from")
    private final ChatMessage.MessageSender from;
    @SerializedName("origin")
    private final ChatMessage.MessageOrigin origin;
    /**
     * Taken from the message's getFingerprint, the same value the ack events send as their
     * single-item list.
     */
    @SerializedName("fingerprint")
    private final long fingerprint;
    @SerializedName("content")
    private final MessageContent content;

    /**
     * Private, so instances come from fromMessage. The sender is always USER, whatever the message
     * holds; type, origin, fingerprint and content are read from the message.
     */
    private MessageSendEvent(ChatMessage message, String sessionId) {
        eventName = "message:send";
        this.sessionId = sessionId;
        this.type = message.getType();
        this.from = ChatMessage.MessageSender.USER;
        this.origin = message.getOrigin();
        this.fingerprint = message.getFingerprint();
        this.content = message.getContent();
    }

    public static MessageSendEvent fromMessage(ChatMessage message, String sessionId) {
        return new MessageSendEvent(message, sessionId);
    }

    /**
     * Only type and content have getters; the other fields are reachable only through
     * serialization.
     */
    public ChatMessage.MessageType getType() {
        return type;
    }

    public MessageContent getContent() {
        return content;
    }
}
