package im.crisp.client.model.base.event;

import com.google.gson.annotations.SerializedName;

import im.crisp.client.model.base.SocketEvent;

import java.util.Date;
import java.util.List;

/**
 * Reply to a help desk article search. Only the results list is exposed; the id date and the query
 * sent back in "search" are kept but never read through this class.
 */
public final class ArticleSearchEvent extends SocketEvent {

    /**
     * The event name associated with ArticleSearchEvent.
     */
    public static final String EVENT_NAME = "helpdesk:article:searched";

    /**
     * Private constructor for ArticleSearchEvent. Initializes the eventName with the predefined constant.
     */
    private ArticleSearchEvent() {
        // The constructor is private. eventName is transient, so this is the only place it gets
        // its value.
        eventName = EVENT_NAME;
    }

    /**
     * Identifier of the article search, sent as a date.
     */
    @SerializedName("id")
    private Date searchDate;

    /**
     * Represents the search query parameters used for this search operation.
     */
    @SerializedName("search")
    private SearchQuery search;

    /**
     * Represents the list of search results obtained from the search operation.
     * This field is used to store and transmit the search results.
     */
    @SerializedName("results")
    private List<SearchResult> results;

    /**
     * @return The list of search results obtained from the search operation.
     */
    public List<SearchResult> getResults() {
        // Returns the stored list itself, not a copy. It is null when the payload had no "results"
        // field.
        return results;
    }

    /**
     * Represents a SearchResult object containing information about a search result.
     * This class encapsulates details such as the article's locale, slug, and title.
     */
    public static final class SearchResult {
        /**
         * The locale or language associated with the search result.
         */
        @SerializedName("locale")
        private String locale;

        /**
         * The slug or unique identifier for the search result.
         */
        @SerializedName("slug")
        private String slug;

        /**
         * The title or name of the search result.
         */
        @SerializedName("title")
        private String title;

        /**
         * @return The locale or language associated with the search result.
         */
        public final String getLocale() {
            // Locale, slug and title are plain strings as sent; each may be null when its field is
            // missing.
            return locale;
        }

        /**
         * @return The slug or unique identifier for the search result.
         */
        public final String getSlug() {
            return slug;
        }

        /**
         * @return The title or name of the search result.
         */
        public final String getTitle() {
            return title;
        }
    }

    /**
     * Represents a SearchQuery object containing parameters used for a search operation.
     * This class encapsulates information such as the search query itself, the locale,
     * and the maximum number of search results to retrieve.
     */
    private static final class SearchQuery {
        /**
         * The search query or keywords used to initiate the search.
         */
        @SerializedName("query")
        private String query;

        /**
         * The locale or language associated with the search query.
         */
        @SerializedName("locale")
        private String locale;

        /**
         * The maximum number of search results to retrieve for this query.
         */
        @SerializedName("limit")
        private int limit;
    }
}
