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
 * Event for a sent message. Its fields and conversion match MessageReceivedEvent exactly; only the
 * event name is "message:sent".
 */
public final class MessageSentEvent extends SocketEvent {
    /**
     * The event name associated with MessageSentEvent.
     */
    public static final String EVENT_NAME = "message:sent";

    /**
     * Represents the content of the sent event message.
     * This field is used to store and transmit the content of the sent message.
     */
    @SerializedName("content")
    private MessageContent content;

    /**
     * Represents a unique fingerprint for the sent event message.
     * This field is used to store and transmit the unique fingerprint of the message.
     */
    @SerializedName("fingerprint")
    private long fingerprint;

    /**
     * Represents the sender of the sent event message.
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
     * Represents the origin of the sent event message.
     * This field is used to store and transmit the origin of the message.
     */
    @SerializedName("origin")
    private MessageOrigin origin;

    /**
     * Represents additional preview content for the sent event message.
     * This list may contain multiple items of preview content.
     */
    @SerializedName("preview")
    private List<PreviewContent> preview;

    /**
     * Represents the timestamp when the sent event message was sent.
     * This field is used to store and transmit the timestamp of the message.
     */
    @SerializedName("timestamp")
    private Date timestamp;

    /**
     * Represents the type of the sent event message.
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
     * Public constructor for MessageSentEvent. Initializes the eventName with the predefined constant.
     */
    public MessageSentEvent() {
        // Sets the transient eventName. The constructor with fields relies on this through this().
        eventName = EVENT_NAME;
    }

    /**
     * Constructs a new MessageSentEvent with the given parameters.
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
    public MessageSentEvent(MessageContent content, long fingerprint, MessageSender from, boolean isMe, MessageOrigin origin, List<PreviewContent> preview, Date timestamp, MessageType type, boolean read, Sender user) {
        // Must run before the assignments so the event name is always set.
        this();

        // Values are kept as given, with no copies. Later changes to the caller's preview list or
        // date show up here.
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
     * Converts the sent event message to a ChatMessage object.
     *
     * @return A ChatMessage representation of the sent event message.
     */
    public ChatMessage toMessage() {
        // Arguments must follow ChatMessage's constructor order. The new message shares content,
        // preview and timestamp objects with this event.
        return new ChatMessage(content, fingerprint, from, isMe, origin, preview, timestamp, type, read, user);
    }
}
