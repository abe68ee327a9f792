// Stands in for the part of the Crisp chat SDK that is missing here: the message content update.
package im.crisp.client.socket.event;

import com.google.gson.annotations.SerializedName;

import im.crisp.client.internal.bus.socket.OutgoingAction;
import im.crisp.client.internal.model.content.MessageContent;

public final class MessageUpdateEvent extends OutgoingAction {
    @SerializedName("fingerprint")
    private final long fingerprint;
    @SerializedName("content")
    private final MessageContent content;

    /**
     * Sends the fingerprint and the new content under "fingerprint" and "content".
     */
    public MessageUpdateEvent(long fingerprint, MessageContent content) {
        eventName = "message:update";
        this.fingerprint = fingerprint;
        this.content = content;
    }
}
