// Stands in for the part of the Crisp chat SDK that is missing here: a chat message and its type/sender/origin.
package im.crisp.client.internal.model;

import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import im.crisp.client.Crisp;
import im.crisp.client.R;
import im.crisp.client.cache.DataCache;
import im.crisp.client.internal.data.content.FieldContent;
import im.crisp.client.internal.data.content.FileContent;
import im.crisp.client.internal.data.content.IdentityMessage;
import im.crisp.client.internal.model.content.AnimationContent;
import im.crisp.client.internal.model.content.ImageContent;
import im.crisp.client.internal.model.content.MessageContent;
import im.crisp.client.internal.model.content.TextContent;
import im.crisp.client.internal.util.SdkInfo;
import im.crisp.client.model.base.event.ArticleEvent;
import im.crisp.client.model.base.event.Session;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.Date;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One chat message. Its annotated fields mirror the server's JSON keys, while sending, failed,
 * pending and sendDate track local delivery. Gson writes the three unannotated non-transient
 * fields under their own field names.
 */
public final class ChatMessage implements Serializable {

    /**
     * Gson type for reading a JSON preview array as List<PreviewContent>. The anonymous TypeToken
     * subclass keeps the generic argument, which a plain class literal would lose.
     */
    public static final Type PREVIEW_LIST_TYPE = new TypeToken<List<PreviewContent>>() {}.getType();

    @SerializedName("content")
    private MessageContent content;
    @SerializedName("fingerprint")
    private long fingerprint;
    @SerializedName("from")
    private MessageSender from;
    @SerializedName("is_me")
    private boolean isMe;
    @SerializedName("origin")
    private MessageOrigin origin;
    @SerializedName("preview")
    private List<PreviewContent> preview;
    @SerializedName("timestamp")
    private Date timestamp;
    @SerializedName("type")
    private MessageType type;
    @SerializedName("read")
    private boolean read;
    @SerializedName("user")
    private Sender user;

    /**
     * transient, so both Java serialization and Gson skip it by default, and it is false after any
     * restore.
     */
    private transient boolean sending;
    private boolean failed;
    private boolean pending;
    private Date sendDate;

    public ChatMessage(MessageContent content, long fingerprint, MessageSender from, boolean isMe,
                       MessageOrigin origin, List<PreviewContent> preview, Date timestamp,
                       MessageType type, boolean read, Sender user) {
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

    /** A message the visitor writes now, sent by the bus. */
    public static ChatMessage fromContent(MessageContent content) {
        // The current time in milliseconds becomes the fingerprint, which getId also returns. The
        // type is looked up by the exact runtime class, so a content class missing from
        // CLASS_TO_TYPE gives a null type.
        ChatMessage message = new ChatMessage(content, System.currentTimeMillis(), MessageSender.USER, true,
                new MessageOrigin(SdkInfo.DEFAULT_ORIGIN), null, new Date(),
                MessageType.CLASS_TO_TYPE.get(content.getClass()), false, null);
        // Left pending, isSent and isDelivered both report false until setSending(false) or
        // setPending(false) clears it.
        message.pending = true;
        // getSendDate prefers this value over timestamp.
        message.sendDate = new Date();
        return message;
    }

    /** The first message of an empty conversation, from the website. */
    public static ChatMessage createInitial(String origin) {
        // Crisp.getContext() must be non-null here, because getString is called on it directly.
        String text = Crisp.getContext().getString(R.string.chat_chat_message_text_initial);
        // The fixed negative fingerprint -10001 keeps this local message apart from server ones.
        // Sender.website() has no user id, so isFromOperator() is false and isFromBot() is true.
        return new ChatMessage(new TextContent(text), -10001L, MessageSender.OPERATOR, false,
                new MessageOrigin(origin), null, new Date(), MessageType.TEXT, true, Sender.website());
    }

    /** The identity prompt (-10002), or null when the settings ask for no contact or the session holds one they ask for. */
    public static ChatMessage createContactPrompt(Date date) {
        ArticleEvent settings = DataCache.getDefault().getSettings();
        Session session = DataCache.getDefault().getSession();
        // && binds tighter than ||, so the session check runs only when a session exists. With
        // requirements set and a null session, the method always goes on to build the prompt.
        if (settings == null || settings.settings == null || !settings.settings.hasRequirements()
                || session != null && session.hasContact(settings.settings.getRequiredTypes())) {
            return null;
        }
        // The prompt asks for the same set of types that the gate above checked.
        IdentityMessage prompt = IdentityMessage.forTypes(settings.settings.getRequiredTypes());
        return new ChatMessage(prompt, -10002L, MessageSender.OPERATOR, false,
                new MessageOrigin(SdkInfo.DEFAULT_ORIGIN), null, date, MessageType.PICKER, true, Sender.website());
    }

    /** The typing dots (-10003) shown while an operator composes. */
    public static ChatMessage createOperatorComposing() {
        // Empty text with fingerprint -10003. Like the other website messages, it is already read,
        // and isFromBot() is true.
        return new ChatMessage(new TextContent(""), -10003L, MessageSender.OPERATOR, false,
                new MessageOrigin(SdkInfo.DEFAULT_ORIGIN), null, new Date(), MessageType.TEXT, true, Sender.website());
    }

    /**
     * getId and getFingerprint return the same value.
     */
    public long getId() { return fingerprint; }
    public long getFingerprint() { return fingerprint; }
    public MessageContent getContent() { return content; }
    public void setContent(MessageContent content) { this.content = content; }
    public MessageType getType() { return type; }
    public Date getDate() { return timestamp; }
    public Date getTimestamp() { return timestamp; }
    public Sender getSender() { return user; }
    public MessageOrigin getOrigin() { return origin; }
    /**
     * Only the first preview is exposed; a null or empty list gives null.
     */
    public PreviewContent getPreviews() { return preview == null || preview.isEmpty() ? null : preview.get(0); }
    /**
     * An operator message counts as human only when its user carries a user id. A null user or a
     * website() sender falls to isFromBot instead.
     */
    public boolean isFromOperator() { return from == MessageSender.OPERATOR && user != null && user.getUserId() != null; }
    public boolean isFromBot() { return from == MessageSender.OPERATOR && !isFromOperator(); }
    public boolean isFromUser() { return from == MessageSender.USER; }
    public boolean isRead() { return read; }
    public void setRead(boolean read) { this.read = read; }
    /**
     * Only operator messages can be unread, so a visitor's own message with read false still
     * returns false here.
     */
    public boolean isUnread() { return !read && from == MessageSender.OPERATOR; }
    /** True once the send attempt is over (acknowledged or failed); false while pending. */
    public boolean isSent() { return !pending; }
    /** True when the server acknowledged it (or it never needed to be). */
    public boolean isDelivered() { return !pending && !failed; }
    public boolean hasImageContent() { return content instanceof ImageContent; }
    /**
     * Ending a send (false) also clears pending, so isSent() turns true. Starting one (true)
     * leaves pending as it was.
     */
    public void setSending(boolean sending) { this.sending = sending; if (!sending) pending = false; }
    public void setFailed(boolean failed) { this.failed = failed; }
    /**
     * Re-queueing clears failed, so a retried message reads as neither delivered nor failed until
     * its next result.
     */
    public void setPending(boolean pending) { this.pending = pending; if (pending) failed = false; }
    /**
     * Messages built from server JSON without a sendDate fall back to their timestamp.
     */
    public Date getSendDate() { return sendDate != null ? sendDate : timestamp; }
    public void setSendDate(Date sendDate) { this.sendDate = sendDate; }

    public enum MessageSender {
        @SerializedName("user")
        USER,
        @SerializedName("operator")
        OPERATOR
    }

    public enum MessageType {
        @SerializedName("text")
        TEXT,
        @SerializedName("file")
        FILE,
        @SerializedName("animation")
        ANIMATION,
        @SerializedName("audio")
        AUDIO,
        @SerializedName("picker")
        PICKER,
        @SerializedName("field")
        FIELD;

        /**
         * TYPE_TO_CLASS and CLASS_TO_TYPE are not inverses. AUDIO and FILE both map to
         * FileContent, and FileContent maps back only to FILE. ImageContent maps to FILE, while
         * FILE maps back to FileContent.
         */
        public static final Map<MessageType, Class<? extends MessageContent>> TYPE_TO_CLASS = new EnumMap<>(MessageType.class);
        public static final Map<Class<? extends MessageContent>, MessageType> CLASS_TO_TYPE = new HashMap<>();

        static {
            TYPE_TO_CLASS.put(TEXT, TextContent.class);
            TYPE_TO_CLASS.put(FILE, FileContent.class);
            TYPE_TO_CLASS.put(ANIMATION, AnimationContent.class);
            TYPE_TO_CLASS.put(AUDIO, FileContent.class);
            TYPE_TO_CLASS.put(PICKER, IdentityMessage.class);
            TYPE_TO_CLASS.put(FIELD, FieldContent.class);
            CLASS_TO_TYPE.put(TextContent.class, TEXT);
            CLASS_TO_TYPE.put(FileContent.class, FILE);
            CLASS_TO_TYPE.put(ImageContent.class, FILE);
            CLASS_TO_TYPE.put(AnimationContent.class, ANIMATION);
            CLASS_TO_TYPE.put(IdentityMessage.class, PICKER);
            CLASS_TO_TYPE.put(FieldContent.class, FIELD);
        }
    }

    /** Where a message comes from ("chat", "urn:..."), kept as the string the server sends. */
    public static final class MessageOrigin implements Serializable {
        /**
         * The raw origin string, such as SdkInfo.DEFAULT_ORIGIN "chat" for locally built messages.
         */
        private final String value;

        public MessageOrigin(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }
}
