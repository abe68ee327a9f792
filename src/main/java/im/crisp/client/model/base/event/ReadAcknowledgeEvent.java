package im.crisp.client.model.base.event;

import com.google.gson.annotations.SerializedName;

import im.crisp.client.internal.model.ChatMessage.MessageOrigin;
import im.crisp.client.model.base.SocketEvent;

import java.util.List;

/**
 * Represents an event for acknowledging the read status of one or more messages.
 * This class is used for indicating which messages have been read.
 */
public final class ReadAcknowledgeEvent extends SocketEvent {

    /**
     * The event name associated with ReadAcknowledgeEvent.
     */
    public static final String EVENT_NAME = "message:acknowledge:read:send";

    /**
     * Private constructor for ReadAcknowledgeEvent. Initializes the eventName with the predefined constant.
     */
    private ReadAcknowledgeEvent() {
        // The constructor is private. This event's name ends in ":send", unlike the received
        // events in this package.
        eventName = EVENT_NAME;
    }

    /**
     * The ID of the website where the messages were read.
     * This field is used to store and transmit the ID of the website where the messages were read.
     */
    @SerializedName("website_id")
    private String websiteId;

    /**
     * The origin of the messages.
     * This field is used to store and transmit the origin of the messages.
     */
    @SerializedName("origin")
    private MessageOrigin origin;

    /**
     * The fingerprints of the messages being acknowledged as read.
     * This field is used to store and transmit the fingerprints of the messages.
     */
    @SerializedName("fingerprints")
    private List<Long> fingerprints;

    /**
     * @return The fingerprints of the messages being acknowledged as read.
     */
    public final List<Long> getFingerprints() {
        // Returns the stored list itself. Entries are Long fingerprints of the same type as the
        // long fingerprint on the message events, and the list is null when the field was absent.
        return fingerprints;
    }
}
