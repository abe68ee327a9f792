package im.crisp.client.model.base.event;

import com.google.gson.annotations.SerializedName;

import im.crisp.client.internal.model.ChatMessage;
import im.crisp.client.internal.model.ChatMessage.MessageOrigin;
import im.crisp.client.internal.model.ChatMessage.MessageSender;
import im.crisp.client.internal.model.ChatMessage.MessageType;
import im.crisp.client.internal.model.content.MessageContent;
import im.crisp.client.internal.model.PreviewContent;
import im.crisp.client.internal.model.Sender;
import im.crisp.client.model.base.SocketEvent;

import java.util.Date;
import java.util.List;

/**
 * Event for an incoming message. It carries the same ten fields, in the same order, as
 * MessageSentEvent and the ChatMessage constructor. Only the event name differs from
 * MessageSentEvent.
 */
public final class MessageReceivedEvent extends SocketEvent {

    /**
     * The event name associated with MessageReceivedEvent.
     */
    public static final String EVENT_NAME = "message:received";

    /**
     * Represents the content of the received event message.
     * This field is used to store and transmit the content of the received message.
     */
    @SerializedName("content")
    private MessageContent content;

    /**
     * Represents a unique fingerprint for the received event message.
     * This field is used to store and transmit the unique fingerprint of the message.
     */
    @SerializedName("fingerprint")
    private long fingerprint;

    /**
     * Represents the sender of the received event message.
     * This field is used to store and transmit the sender of the message.
     */
    @SerializedName("from")
    private MessageSender from;

    /**
     * Represents whether the message is from the current user.
     * This field is used to store and transmit whether the message is from the current user.
     */
    @SerializedName("is_me")
    private boolean isMe;

    /**
     * Represents the origin of the received event message.
     * This field is used to store and transmit the origin of the message.
     */
    @SerializedName("origin")
    private MessageOrigin origin;

    /**
     * Represents additional preview content for the received event message.
     * This list may contain multiple items of preview content.
     */
    @SerializedName("preview")
    private List<PreviewContent> preview;

    /**
     * Represents the timestamp when the received event message was sent.
     * This field is used to store and transmit the timestamp of the message.
     */
    @SerializedName("timestamp")
    private Date timestamp;

    /**
     * Represents the type of the received event message.
     * This field is used to store and transmit the type of the message.
     */
    @SerializedName("type")
    private MessageType type;

    /**
     * Represents whether the message has been read.
     * This field is used to store and transmit whether the message has been read by the user.
     */
    @SerializedName("read")
    private boolean read;

    /**
     * Represents the user associated with the event message.
     * This field is used to store and transmit the user of the message.
     */
    @SerializedName("user")
    private Sender user;

    /**
     * Public constructor for MessageReceivedEvent. Initializes the eventName with the predefined constant.
     */
    public MessageReceivedEvent() {
        // This public no-arg constructor is the one that sets the transient eventName. The
        // field-taking constructor reaches it through this().
        eventName = EVENT_NAME;
    }

    /**
     * Constructs a new MessageReceivedEvent with the given parameters.
     *
     * @param content     The content of the message.
     * @param fingerprint The unique fingerprint of the message.
     * @param from        The sender of the message.
     * @param isMe        Indicates whether the message is from the current user.
     * @param origin      The origin of the message.
     * @param preview     Additional preview content for the message.
     * @param timestamp   The timestamp when the message was sent.
     * @param type        The type of the message.
     * @param read        Indicates whether the message has been read.
     * @param user        The user associated with the message.
     */
    public MessageReceivedEvent(MessageContent content, long fingerprint, MessageSender from, boolean isMe, MessageOrigin origin, List<PreviewContent> preview, Date timestamp, MessageType type, boolean read, Sender user) {
        // Must stay first. Without it, an event built from values would have a null event name.
        this();

        // References are stored as given. The preview list, content and timestamp stay shared with
        // the caller.
        this.content = content;
        this.fingerprint = fingerprint;
        this.from = from;
        this.isMe = isMe;
        this.origin = origin;
        this.preview = preview;
        this.timestamp = timestamp;
        this.type = type;
        this.read = read;
        this.user = user;
    }

    /**
     * Converts the received event message to a ChatMessage object.
     *
     * @return A ChatMessage representation of the received event message.
     */
    public ChatMessage toMessage() {
        // Arguments are passed in ChatMessage's constructor order, so reordering fields here
        // changes what lands where. errorMessage is not carried into the ChatMessage.
        return new ChatMessage(content, fingerprint, from, isMe, origin, preview, timestamp, type, read, user);
    }
}
