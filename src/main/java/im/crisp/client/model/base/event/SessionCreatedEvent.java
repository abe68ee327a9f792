package im.crisp.client.model.base.event;

import com.google.gson.annotations.SerializedName;

import im.crisp.client.model.base.SocketEvent;

/**
 * SessionCreatedEvent represents an event generated when a new session is created.
 * This class extends SocketEvent and provides information about the session creation event,
 * including the event name and the session identifier.
 */
public final class SessionCreatedEvent extends SocketEvent {
    /**
     * The event name associated with SessionCreatedEvent.
     */
    public static final String EVENT_NAME = "session:created";

    /**
     * Public constructor for SessionCreatedEvent. Initializes the eventName with the predefined constant.
     */
    public SessionCreatedEvent() {
        // Public constructor that sets the transient event name.
        eventName = EVENT_NAME;
    }

    /**
     * The unique session identifier associated with the created session.
     * This field is used to store and transmit the session identifier.
     */
    @SerializedName("session_id")
    private String sessionId;

    /**
     * @return The unique session identifier for the created session.
     */
    public final String getSessionId() {
        // Null when the payload carried no "session_id".
        return sessionId;
    }
}
