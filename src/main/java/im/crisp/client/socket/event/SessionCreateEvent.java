// Stands in for the part of the Crisp chat SDK that is missing here: the request that creates a session.
package im.crisp.client.socket.event;

import im.crisp.client.internal.bus.socket.OutgoingAction;

public final class SessionCreateEvent extends OutgoingAction {

    public SessionCreateEvent() {
        // Carries no payload beyond its event name.
        eventName = "session:create";
    }
}
