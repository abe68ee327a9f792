// Stands in for the part of the Crisp chat SDK that is missing here: the GIF search request.
package im.crisp.client.internal.socket.event.outgoing;

import com.google.gson.annotations.SerializedName;

import im.crisp.client.internal.bus.socket.OutgoingAction;

public final class AnimationListRequest extends OutgoingAction {
    @SerializedName("query")
    private final String query;

    public AnimationListRequest(String query) {
        // Event name of the request. The search text is serialized under "query".
        eventName = "media:animation:list";
        this.query = query;
    }
}
