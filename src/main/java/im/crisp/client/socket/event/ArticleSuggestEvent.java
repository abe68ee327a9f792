// Stands in for the part of the Crisp chat SDK that is missing here: the helpdesk suggestion request.
package im.crisp.client.socket.event;

import com.google.gson.annotations.SerializedName;

import im.crisp.client.internal.bus.socket.OutgoingAction;

public final class ArticleSuggestEvent extends OutgoingAction {
    @SerializedName("part")
    private final String part;

    public ArticleSuggestEvent(String part) {
        // Sent as the helpdesk suggestion event, with the text under "part".
        eventName = "helpdesk:article:suggest";
        this.part = part;
    }
}
