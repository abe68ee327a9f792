package im.crisp.client.model.base.event;

import com.google.gson.annotations.SerializedName;

import im.crisp.client.internal.model.content.MessageContent;
import im.crisp.client.model.base.SocketEvent;

/**
 * MessageUpdatedEvent represents an event for updating an existing message.
 * This class extends SocketEvent and provides information about the message update event,
 * including the event name, updated message content, and its unique fingerprint.
 */
public class MessageUpdatedEvent extends SocketEvent {

    /**
     * The event name associated with MessageUpdatedEvent.
     */
    public static final String EVENT_NAME = "message:updated";

    /**
     * Public constructor for MessageUpdatedEvent. Initializes the eventName with the predefined constant.
     */
    public MessageUpdatedEvent() {
        // Sets the transient eventName. The two-argument constructor calls this first.
        eventName = EVENT_NAME;
    }

    /**
     * The updated content of the message.
     * This field is used to store and transmit the updated content of the message.
     */
    @SerializedName("content")
    private MessageContent content;

    /**
     * The unique fingerprint of the message being updated.
     * This field is used to store and transmit the unique fingerprint of the message.
     */
    @SerializedName("fingerprint")
    private long fingerprint;

    /**
     * Constructs a new MessageUpdatedEvent with the given parameters.
     *
     * @param fingerprint The unique fingerprint of the message.
     * @param content     The updated content of the message.
     */
    public MessageUpdatedEvent(long fingerprint, MessageContent content) {
        // Without this call, the event name would stay null.
        this();

        this.content = content;
        this.fingerprint = fingerprint;
    }

    /**
     * @return The updated content of the message.
     */
    public MessageContent getContent() {
        // Null when the payload had no "content" field.
        return content;
    }

    /**
     * @return The unique fingerprint of the message.
     */
    public long getFingerprint() {
        // The field is a primitive long, so a payload without "fingerprint" reads as 0.
        return fingerprint;
    }
}
