package im.crisp.client.model.base.event;

import com.google.gson.annotations.SerializedName;

import im.crisp.client.model.base.SocketEvent;

/**
 * UsersAvailableEvent represents an event triggered when users' availability status changes.
 * This class extends SocketEvent and provides information about the availability status change,
 * including whether users are available or not.
 */
public final class UsersAvailableEvent extends SocketEvent {
    /**
     * The event name associated with UsersAvailableEvent.
     */
    public static final String EVENT_NAME = "website:users:available";

    /**
     * Public constructor for UsersAvailableEvent. Initializes the eventName with the predefined constant
     * and sets the availability status based on the provided boolean value.
     *
     * @param flag A boolean indicating whether users are available or not.
     */
    public UsersAvailableEvent(boolean flag) {
        // This is the only constructor. Every instance built through it has both the event name
        // and the availability flag set.
        eventName = EVENT_NAME;
        available = flag;
    }

    /**
     * Indicates whether users are available or not.
     * This field is used to store and transmit the availability status information.
     */
    @SerializedName("available")
    private boolean available;

    /**
     * @return Whether users are available or not.
     */
    public final boolean isAvailable() {
        // The field is a primitive boolean, so a payload without "available" reads as false.
        return available;
    }
}
