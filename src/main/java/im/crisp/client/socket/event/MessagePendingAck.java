// Stands in for the part of the Crisp chat SDK that is missing here: the pending acknowledgement of a received message.
package im.crisp.client.socket.event;

import com.google.gson.annotations.SerializedName;

import im.crisp.client.internal.bus.socket.OutgoingAction;
import im.crisp.client.internal.model.ChatMessage;

import java.util.Collections;
import java.util.List;

public final class MessagePendingAck extends OutgoingAction {
    @SerializedName("origin")
    private final String origin;
    @SerializedName("fingerprints")
    private final List<Long> fingerprints;

    public MessagePendingAck(ChatMessage message) {
        eventName = "message:acknowledge:pending";
        // Origin is sent as null when the message has none.
        this.origin = message.getOrigin() != null ? message.getOrigin().getValue() : null;
        // A one-element, immutable list holding this message's fingerprint.
        this.fingerprints = Collections.singletonList(message.getFingerprint());
    }
}
