// Stands in for the part of the Crisp chat SDK that is missing here: the request that joins a session.
package im.crisp.client.socket.event;

import com.google.gson.annotations.SerializedName;

import im.crisp.client.internal.bus.socket.OutgoingAction;

public final class SessionJoinEvent extends OutgoingAction {
    @SerializedName("session_id")
    private final String sessionId;

    public SessionJoinEvent(String sessionId) {
        eventName = "session:join";
        // The session id goes under "session_id".
        this.sessionId = sessionId;
    }
}
