// Stands in for the part of the Crisp chat SDK that is missing here: the chat settings of the website.
package im.crisp.client.internal.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.EnumSet;

public final class ChatEvent implements Serializable {
    @SerializedName("tile")
    public String tile;
    @SerializedName("text_theme")
    public String themeText;
    @SerializedName("activity_metrics")
    public boolean activityMetrics;
    @SerializedName("status_health_dead")
    public boolean deadAlertEnabled;
    @SerializedName("email_visitors")
    public boolean emailVisitors;
    @SerializedName("phone_visitors")
    public boolean phoneVisitors;
    @SerializedName("force_identify")
    public boolean forceIdentify;
    @SerializedName("enrich")
    public boolean startable = true;

    /**
     * True when at least one contact field is asked for. ChatMessage.createContactPrompt checks
     * this first and returns null when it is false.
     */
    public boolean hasRequirements() {
        return emailVisitors || phoneVisitors;
    }

    /**
     * Builds a new set on each call, so a caller may change it freely. With both flags set it
     * holds EMAIL and PHONE; with neither it is empty, which matches hasRequirements() returning
     * false.
     */
    public EnumSet<ChatEventType> getRequiredTypes() {
        EnumSet<ChatEventType> types = EnumSet.noneOf(ChatEventType.class);
        if (emailVisitors) types.add(ChatEventType.EMAIL);
        if (phoneVisitors) types.add(ChatEventType.PHONE);
        return types;
    }

    public boolean isForced() {
        return forceIdentify;
    }

    public boolean isStartable() {
        return startable;
    }

    /** A contact detail the website asks visitors for. */
    public enum ChatEventType {
        EMAIL("email"),
        PHONE("phone");

        /**
         * The lowercase key of the type, for example "email" for EMAIL.
         */
        private final String label;

        ChatEventType(String label) {
            this.label = label;
        }

        public String getLabel() {
            return label;
        }
    }
}
