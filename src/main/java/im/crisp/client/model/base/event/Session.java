package im.crisp.client.model.base.event;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import im.crisp.client.cache.DataCache;
import im.crisp.client.internal.model.ChatEvent.ChatEventType;
import im.crisp.client.internal.data.Operator;
import im.crisp.client.internal.model.ResponseMetrics;
import im.crisp.client.internal.model.SessionContext;
import im.crisp.client.internal.model.SessionMode;
import im.crisp.client.internal.model.SessionPreferences;
import im.crisp.client.internal.model.SessionStatus;
import im.crisp.client.internal.model.SessionStorage;
import im.crisp.client.internal.model.SyncState;
import im.crisp.client.model.base.SocketEvent;
import im.crisp.client.json.GsonHolder;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.URL;
import java.util.Date;
import java.util.EnumSet;
import java.util.List;

/**
 * Session represents a WebSocket event for managing a chat session.
 * It contains information about the session, including session identifiers,
 * preferences, storage settings, and availability of operators.
 */
public final class Session extends SocketEvent implements Serializable {
    /**
     * The event name associated with the Session event.
     */
    public static final String EVENT_NAME = "session:joined";

    /**
     * Constructs a new Session event with the event name set.
     */
    public Session() {
        // Sets the transient event name. readObject sets the same value again after
        // deserialization.
        eventName = EVENT_NAME;
    }

    /**
     * Represents a unique session identifier for the current session.
     * This field is used to identify a specific session.
     */
    @SerializedName("session_id")
    private String sessionId;

    /**
     * Represents a session hash or fingerprint.
     */
    @SerializedName("session_hash")
    private String sessionHash;

    /**
     * Represents the timestamp of the last activity.
     * This field is used to store and transmit the timestamp of the last activity.
     */
    @SerializedName("last_active")
    private Date lastActive;

    /**
     * Represents a buster for cache invalidation.
     * This field is used to store the buster value for cache management.
     */
    @SerializedName("buster")
    private long buster;

    /**
     * Represents whether the session has been initiated.
     * This field is used to store and transmit whether the session has been initiated.
     */
    @SerializedName("initiated")
    private boolean initiated;

    /**
     * Represents the socket flag of the session.
     * This field is used to store and transmit the socket flag of the session.
     */
    @SerializedName("socket")
    private boolean socket;

    /**
     * The visitor's email.
     */
    private String email;

    /**
     * The visitor's phone.
     */
    private String phone;

    /**
     * The visitor's nickname.
     */
    private String nickname;

    /**
     * Represents a URL associated with the session.
     */
    private URL url;

    /**
     * Represents the mode of the session.
     * This field is used to store and transmit the mode of the session.
     */
    private SessionMode mode;

    /**
     * Represents a list of segments for the session.
     * This field is used to store and transmit a list of segments associated with the session.
     */
    @SerializedName("segments")
    private List<String> segments;

    /**
     * Represents data associated with the session.
     * This field is used to store and transmit data associated with the session.
     */
    @SerializedName("data")
    private JsonObject data;

    /**
     * Represents whether users are available.
     * This field is used to store and transmit whether users are currently available.
     */
    @SerializedName("users_available")
    private boolean usersAvailable;

    /**
     * Represents the timestamp of the last availability change.
     * This field is used to store and transmit the timestamp of the last availability change.
     */
    @SerializedName("last_available")
    private Date lastAvailable;

    /**
     * Represents response metrics for the session.
     * This field is used to store and transmit response metrics for the session.
     */
    @SerializedName("response_metrics")
    private ResponseMetrics responseMetrics;

    /**
     * Represents the count of operators.
     * This field is used to store and transmit the count of operators.
     */
    @SerializedName("count_operators")
    private int countOperators;

    /**
     * Represents a list of active operators for the session.
     * This field is used to store and transmit a list of active operators.
     */
    @SerializedName("active_operators")
    private List<Operator> activeOperators;

    /**
     * Represents the status of the session.
     * This field is used to store and transmit the status of the session.
     */
    @SerializedName("status")
    private SessionStatus status;

    /**
     * Represents the storage settings for the session.
     * This field is used to store and transmit storage settings for the session.
     */
    @SerializedName("storage")
    private SessionStorage storage;

    /**
     * Represents synchronization settings for the session.
     * This field is used to store and transmit synchronization settings for the session.
     */
    @SerializedName("sync")
    private SyncState sync;

    /**
     * Represents the context associated with the current session.
     * This field is used to store and transmit context information related to the session.
     */
    @SerializedName("context")
    private SessionContext context;

    /**
     * Sets the visitor's email and marks both email and phone as required.
     *
     * @param email The visitor's email address.
     */
    public void setEmail(String email) {
        // Any call, even with null, sets both the email and phone flags to required. storage must
        // already be loaded.
        this.email = email;
        markContactRequired();
    }

    /**
     * Sets the visitor's last available date.
     *
     * @param date The visitor's last available date.
     */
    public void setLastAvailable(Date date) {
        lastAvailable = date;
    }

    /**
     * Sets the visitor's phone and marks both email and phone as required.
     *
     * @param phone The visitor's phone number.
     */
    public void setPhone(String phone) {
        // Like setEmail, this sets both the email and phone flags to required, whatever the value
        // passed.
        this.phone = phone;
        markContactRequired();
    }

    /**
     * Set whether users are currently available.
     *
     * @param flag True if users are available, otherwise false.
     */
    public final void setUsersAvailable(boolean flag) {
        usersAvailable = flag;
    }

    /**
     * Updates the contact requirements.
     *
     * @param isSocketOpened If true, the phone is marked as not required; otherwise the requirements are reset.
     */
    public final void updateContactRequirements(boolean isSocketOpened) {
        // Only the phone flag is cleared when the socket is open. Otherwise cR.reset() decides all
        // flags, and the email flag is then overwritten in both branches.
        if (isSocketOpened) {
            setPhoneRequired(false);
        } else {
            resetRequirements();
        }
        // The email stays required as long as the contact requirements are not satisfied.
        boolean satisfied = isContactRequirementSatisfied();
        // Must come after the check, because the EMAIL branch reads the current email flag;
        // writing it first would change the result.
        setEmailRequired(!satisfied);
    }

    /**
     * Checks the contact requirements from the website settings against the visitor's
     * email and phone.
     *
     * @return False if there are no settings or no requirements, if an email is set while
     *         the email is not marked as required, or if a phone is set; otherwise true.
     */
    private boolean isContactRequirementSatisfied() {
        // A null cached settings object means unsatisfied. When one exists, its settings field is
        // expected to be non-null, since it is used without a check.
        final ArticleEvent settings = DataCache.getDefault().getSettings();
        if (settings != null && settings.settings.hasRequirements()) {

            // Any single requirement can end the check with false. Requirement types other than
            // EMAIL and PHONE are ignored.
            for (ChatEventType requirement : settings.settings.getRequiredTypes()) {
                switch (requirement) {
                    case EMAIL:
                        // Example: requirements [EMAIL] with an email set and the email flag false
                        // gives false. With no email set, it gives true.
                        if (email != null) {
                            if (!isEmailRequired()) {
                                return false;
                            }
                        }
                        break;
                    case PHONE:
                        // Whenever PHONE is a requirement, any phone set, even an empty string,
                        // makes the result false.
                        if (phone != null) {
                            return false;
                        }
                        break;
                }
            }

            // Reached only when no requirement failed. That includes a list whose entries are all
            // types other than EMAIL and PHONE.
            return true;
        }
        // No cached settings, or settings without requirements, also gives false. canStartChat
        // then returns false too.
        return false;
    }

    /**
     * Sets the email requirement status.
     *
     * @param flag True if the email is required, otherwise false.
     */
    private void setEmailRequired(boolean flag) {
        // storage and its preferences must be non-null here. These helpers throw
        // NullPointerException if no "storage" was loaded.
        final SessionPreferences preferences = storage.getPreferences();
        SessionPreferences.ContactRequirements cR = preferences.getContactRequirements();
        // Created on first use and attached to the preferences, so later reads see the same
        // object.
        if (cR == null) {
            cR = new SessionPreferences.ContactRequirements();
            preferences.setContactRequirements(cR);
        }
        cR.setEmailRequired(flag);
    }

    /**
     * Sets the phone requirement status.
     *
     * @param flag True if the phone is required, otherwise false.
     */
    private void setPhoneRequired(boolean flag) {
        final SessionPreferences preferences = storage.getPreferences();
        SessionPreferences.ContactRequirements cR = preferences.getContactRequirements();
        if (cR == null) {
            cR = new SessionPreferences.ContactRequirements();
            preferences.setContactRequirements(cR);
        }
        cR.setPhoneRequired(flag);
    }

    /**
     * Sets both email and phone as required.
     */
    private void markContactRequired() {
        // The email flag is set before the phone flag. Either call creates the requirements object
        // if it is missing.
        setEmailRequired(true);
        setPhoneRequired(true);
    }

    /**
     * Resets the contact requirements.
     */
    private void resetRequirements() {
        final SessionPreferences preferences = storage.getPreferences();
        SessionPreferences.ContactRequirements cR = preferences.getContactRequirements();
        if (cR == null) {
            cR = new SessionPreferences.ContactRequirements();
            preferences.setContactRequirements(cR);
        }
        // What reset sets each flag to is decided by ContactRequirements.
        cR.reset();
    }

    /**
     * Custom deserialization logic using Gson for this class.
     *
     * @throws ClassNotFoundException If the class being deserialized is not found.
     * @throws IOException If an I/O error occurs during deserialization.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        // Fields without @SerializedName (email, phone, nickname, url, mode) use their Java field
        // names in the stored string. Renaming them breaks reading older data.
        final Session data = GsonHolder.getGson().fromJson(in.readUTF(), Session.class);
        // eventName is transient and not part of the stored string, so it is restored here.
        eventName = EVENT_NAME;
        sessionId = data.sessionId;
        sessionHash = data.sessionHash;
        lastActive = data.lastActive;
        buster = data.buster;
        initiated = data.initiated;
        socket = data.socket;
        email = data.email;
        phone = data.phone;
        nickname = data.nickname;
        url = data.url;
        mode = data.mode;
        segments = data.segments;
        this.data = data.data;
        usersAvailable = data.usersAvailable;
        lastAvailable = data.lastAvailable;
        responseMetrics = data.responseMetrics;
        countOperators = data.countOperators;
        activeOperators = data.activeOperators;
        status = data.status;
        storage = data.storage;
        sync = data.sync;
        context = data.context;
        // errorMessage is copied here. ArticleEvent's readObject does not copy it.
        errorMessage = data.errorMessage;
    }

    /**
     * Custom serialization logic using Gson for this class.
     *
     * @throws IOException If an I/O error occurs during serialization.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        // The whole session becomes one writeUTF string. Beyond 65535 encoded bytes this throws
        // UTFDataFormatException.
        out.writeUTF(GsonHolder.getGson().toJson(this));
    }

    /** False once the session comes from the server rather than from the disk cache. */
    private transient boolean cached;

    public void setCached(boolean cached) {
        this.cached = cached;
    }

    /** Marks the saved email as refused by the server: it is dropped, and the contact alert asks again. */
    public void setEmailInvalid(boolean invalid) {
        if (invalid) email = null;
        setEmailRequired(invalid);
        setPhoneRequired(invalid);
    }

    /** True when the session holds an email or phone of the given types. */
    public boolean hasContact(EnumSet<ChatEventType> types) {
        return types.contains(ChatEventType.EMAIL) && email != null || types.contains(ChatEventType.PHONE) && phone != null;
    }

    /**
     * @return The list of active operators for the session.
     */
    public final List<Operator> getActiveOperators() {
        return activeOperators;
    }

    /**
     * @return The buster value for cache invalidation.
     */
    public final long getBuster() {
        return buster;
    }

    /**
     * @return The timestamp of the last availability change.
     */
    public Date getLastAvailable() {
        return lastAvailable;
    }

    /**
     * @return The visitor's nickname.
     */
    public final String getNickname() {
        return nickname;
    }

    /**
     * @return The response metrics for the session.
     */
    public final ResponseMetrics getResponseMetrics() {
        return responseMetrics;
    }

    /**
     * @return The session hash or fingerprint.
     */
    public final String getSessionHash() {
        return sessionHash;
    }

    /**
     * @return The unique session identifier for the current session.
     */
    public final String getSessionId() {
        return sessionId;
    }

    /**
     * @return The status of the session.
     */
    public final SessionStatus getStatus() {
        return status;
    }

    /**
     * @return The availability of users.
     */
    public final boolean isUsersAvailable() {
        return usersAvailable;
    }

    /**
     * Checks if the visitor's email is marked as required.
     *
     * @return True if the email is required, otherwise false.
     */
    public final boolean isEmailRequired() {
        // Returns false until a ContactRequirements object exists. storage must be non-null.
        final SessionPreferences preferences = storage.getPreferences();
        final SessionPreferences.ContactRequirements cR = preferences.getContactRequirements();
        return cR != null && cR.isEmailRequired();
    }

    /**
     * Checks if the visitor's phone is marked as required.
     *
     * @return True if the phone is required, otherwise false.
     */
    public final boolean isPhoneRequired() {
        // Same rule as isEmailRequired: false when no ContactRequirements object exists yet.
        final SessionPreferences preferences = storage.getPreferences();
        final SessionPreferences.ContactRequirements cR = preferences.getContactRequirements();
        return cR != null && cR.isPhoneRequired();
    }

    /**
     * Check if the visitor is allowed to click on the button to start chatting.
     *
     * @return True if the contact requirements are satisfied and the settings allow starting a chat.
     */
    public final boolean canStartChat() {
        // Settings are read again only when the first check passed. This relies on the cache still
        // holding non-null settings at that second call.
        return isContactRequirementSatisfied() && DataCache.getDefault().getSettings().settings.isStartable();
    }
}
