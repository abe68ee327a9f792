package im.crisp.client.model.base.event;

import com.google.gson.annotations.SerializedName;

import im.crisp.client.model.base.SocketEvent;

import java.util.Date;
import java.util.List;

/**
 * Reply to an article suggestion request. Results are plain strings, and the query echoed in
 * "suggest" is stored but not exposed.
 */
public final class ArticleSuggestionEvent extends SocketEvent {

    /**
     * The event name associated with ArticleSuggestionEvent.
     */
    public static final String EVENT_NAME = "helpdesk:article:suggested";

    /**
     * Private constructor for ArticleSuggestionEvent. Initializes the eventName with the predefined constant.
     */
    private ArticleSuggestionEvent() {
        // The constructor is private. The transient eventName gets its value only here.
        eventName = EVENT_NAME;
    }

    /**
     * Identifier of the article suggestion, sent as a date.
     */
    @SerializedName("id")
    private Date date;

    /**
     * Represents the query parameters used for this search/suggest operation.
     * This field is used to store and transmit the search query details.
     */
    @SerializedName("suggest")
    private SuggestQuery suggest;

    /**
     * Represents the list of suggest results obtained from the suggest operation.
     * This field is used to store and transmit the suggest results.
     */
    @SerializedName("results")
    private List<String> results;

    /**
     * @return The first result in the list of suggested links obtained from the search suggestions.
     */
    public String getFirstResult() {
        // An empty list gives null. A payload without "results" leaves the list null, and this
        // call then throws NullPointerException.
        return results.isEmpty() ? null : results.get(0);
    }

    /**
     * Represents all results in the list of suggested links obtained from the search suggestions.
     */
    public List<String> getResults() {
        // Returns the stored list itself, not a copy.
        return results;
    }

    /**
     * The SuggestQuery class represents a query used for searching suggestions.
     * It contains information such as the query part, locale, and limit.
     */
    private static final class SuggestQuery {
        /**
         * The search query keywords.
         */
        @SerializedName("part")
        private String part;

        /**
         * The locale of the search query.
         */
        @SerializedName("locale")
        private String locale;

        /**
         * The limit of search results.
         */
        @SerializedName("limit")
        private int limit;
    }
}
