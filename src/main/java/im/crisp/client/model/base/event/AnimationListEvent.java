package im.crisp.client.model.base.event;

import com.google.gson.annotations.SerializedName;

import im.crisp.client.internal.model.content.AnimationContent;
import im.crisp.client.model.base.SocketEvent;

import java.util.Date;
import java.util.List;

/**
 * Reply listing GIF search results. The id date is stored but not exposed.
 */
public final class AnimationListEvent extends SocketEvent {

    /**
     * The event name associated with AnimationListEvent.
     */
    public static final String EVENT_NAME = "media:animation:listed";

    /**
     * Private constructor for AnimationListEvent. Initializes the eventName with the predefined constant.
     */
    private AnimationListEvent() {
        eventName = EVENT_NAME;
    }

    /**
     * Identifier of the GIF search, sent as a date.
     */
    @SerializedName("id")
    private Date date;

    /**
     * Represents the list of GIF search results obtained from the search operation.
     */
    @SerializedName("results")
    private List<AnimationContent> results;

    /**
     * @return The list of GIF search results obtained from the search operation.
     */
    public List<AnimationContent> getResults() {
        // Returns the stored list as held. It is null when "results" was absent.
        return results;
    }
}
