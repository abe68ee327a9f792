// Stands in for the part of the Crisp chat SDK that is missing here: the typing notice of the visitor.
package im.crisp.client.socket.event;

import com.google.gson.annotations.SerializedName;

import im.crisp.client.internal.bus.socket.OutgoingAction;

public final class ComposeMessageEvent extends OutgoingAction {
    @SerializedName("excerpt")
    private final String excerpt;
    @SerializedName("type")
    private final ComposeType type;

    public ComposeMessageEvent(String excerpt, ComposeType type) {
        // The excerpt travels with the typing state.
        eventName = "message:compose:send";
        this.excerpt = excerpt;
        this.type = type;
    }

    /**
     * Gson writes these constants as "start" and "stop".
     */
    public enum ComposeType {
        @SerializedName("start")
        START,
        @SerializedName("stop")
        STOP
    }
}
