package im.crisp.client.model.base.event;

import com.google.gson.annotations.SerializedName;

import im.crisp.client.model.base.SocketEvent;

import java.util.Date;

/**
 * ComposeEvent represents an event that signals if an operator is typing.
 * This class extends SocketEvent and provides information about the compose event,
 * including the event name, type of compose action, and timestamp.
 */
public class ComposeEvent extends SocketEvent {
    /**
     * The event name associated with ComposeEvent.
     */
    public static final String EVENT_NAME = "message:compose:received";

    /**
     * Private constructor for ComposeEvent. Initializes the eventName with the predefined constant.
     */
    private ComposeEvent() {
        // The constructor is private, so other classes cannot build this directly. The name must
        // be set here because the field is transient.
        eventName = EVENT_NAME;
    }

    /**
     * The type of compose action represented by the ComposeEvent.
     * This field is used to store and transmit the type of compose action.
     */
    @SerializedName("type")
    private ComposeAction type;

    /**
     * The timestamp associated with the compose event.
     * This field is used to store and transmit the timestamp information.
     */
    @SerializedName("timestamp")
    private Date timestamp;

    /**
     * Enumeration representing the types of compose actions in a chat.
     */
    public enum ComposeAction {
        /**
         * Signifies the start of the composing action. Represented by the string value "start".
         */
        @SerializedName("start")
        START,

        /**
         * Signifies the end or stop of the composing action. Represented by the string value "stop".
         */
        @SerializedName("stop")
        STOP
    }

    /**
     * @return The type of compose action represented by the ComposeEvent.
     */
    public final ComposeAction getType() {
        // Null when "type" is absent or holds a value other than "start" or "stop". The timestamp
        // is stored but has no getter.
        return type;
    }
}
