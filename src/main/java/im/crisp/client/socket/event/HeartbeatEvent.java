// Stands in for the part of the Crisp chat SDK that is missing here: the session heartbeat.
package im.crisp.client.socket.event;

import im.crisp.client.internal.bus.socket.OutgoingAction;

public final class HeartbeatEvent extends OutgoingAction {

    public HeartbeatEvent() {
        // Carries no payload beyond its event name.
        eventName = "session:heartbeat";
    }
}
