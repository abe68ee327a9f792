package im.crisp.client.model.base.event;

import com.google.gson.annotations.SerializedName;

import im.crisp.client.internal.model.Channels;
import im.crisp.client.internal.model.ChatEvent;
import im.crisp.client.internal.data.Operator;
import im.crisp.client.internal.model.settings.Helpdesk;
import im.crisp.client.model.base.SocketEvent;
import im.crisp.client.json.GsonHolder;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;

/**
 * Holds the website settings payload under event name "settings". Session reads it from DataCache
 * to check contact requirements and whether a chat can start. All fields are public and mutable.
 */
public final class ArticleEvent extends SocketEvent {

    /**
     * The event name associated with ArticleEvent.
     */
    public static final String EVENT_NAME = "settings";

    /**
     * Public constructor for ArticleEvent. Initializes the eventName with the predefined constant.
     */
    public ArticleEvent() {
        eventName = EVENT_NAME;
    }

    /**
     * The WebSocket settings event containing plugin configuration data.
     * This data includes information about the plugin's website, domain,
     * mailer, trial state, configuration, availability, operators,
     * and channels.
     */
    @SerializedName("channels")
    public Channels channels;
    @SerializedName("domain")
    public String domain;
    @SerializedName("mailer")
    public String mailer;
    @SerializedName("online")
    public boolean online;
    @SerializedName("operators")
    public List<Operator> operators;
    @SerializedName("settings")
    public ChatEvent settings;
    @SerializedName("helpdesk")
    public Helpdesk helpdesk = new Helpdesk();
    @SerializedName("trial")
    public boolean trial;
    @SerializedName("website")
    public String website;

    /**
     * Custom deserialization logic using Gson for this class.
     *
     * @throws ClassNotFoundException If the class being deserialized is not found.
     * @throws IOException If an I/O error occurs during deserialization.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        // Java serialization is replaced here. The whole object travels as one UTF string, is read
        // back into a separate instance, and is copied field by field.
        final ArticleEvent data = GsonHolder.getGson().fromJson(in.readUTF(), ArticleEvent.class);
        // eventName is transient, so it is restored by hand. Fields added to the class must also
        // be copied below, or they are lost after a round trip.
        eventName = EVENT_NAME;
        channels = data.channels;
        domain = data.domain;
        mailer = data.mailer;
        online = data.online;
        operators = data.operators;
        settings = data.settings;
        trial = data.trial;
        helpdesk = data.helpdesk;
        website = data.website;
    }

    /**
     * Custom serialization logic using Gson for this class.
     *
     * @throws IOException If an I/O error occurs during serialization.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        // writeUTF only accepts strings up to 65535 bytes once encoded. Larger settings throw
        // UTFDataFormatException.
        out.writeUTF(GsonHolder.getGson().toJson(this));
    }
}
