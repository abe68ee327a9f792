package im.crisp.client.model.base.event;

import com.google.gson.annotations.SerializedName;

import im.crisp.client.model.base.SocketEvent;

/**
 * IncomingEvent represents a specific type of incoming event that occurs during a chat session.
 * This class extends SocketEvent, allowing it to be used to report errors within a session.
 */
public final class IncomingEvent extends SocketEvent {
    /**
     * The event name associated with IncomingEvent.
     */
    public static final String EVENT_NAME = "session:error";

    /**
     * Public constructor for IncomingEvent. Initializes the eventName with the predefined constant.
     */
    public IncomingEvent() {
        // Public constructor that sets the transient event name "session:error".
        eventName = EVENT_NAME;
    }

    /**
     * Overrides the getError method from SocketEvent: stores the value of the type field
     * as the error message and returns it.
     *
     * @return The type of incoming event as the error message.
     */
    @Override
    public String getError() {
        // The assignment has a side effect: each call overwrites errorMessage with type. Any
        // "error" value from the payload is lost after the first call, and the result is null when
        // "type" is absent.
        return errorMessage = type;
    }

    /**
     * The type of the incoming event.
     * This field is used to store and transmit the type of the incoming event.
     */
    @SerializedName("type")
    private String type;

    /**
     * The value of the incoming event.
     */
    @SerializedName("value")
    private String value;
}
