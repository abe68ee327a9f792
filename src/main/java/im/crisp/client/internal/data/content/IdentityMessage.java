// Stands in for the part of the Crisp chat SDK that is missing here: a picker message content (also the identity prompt).
package im.crisp.client.internal.data.content;

import com.google.gson.annotations.SerializedName;

import im.crisp.client.Crisp;
import im.crisp.client.R;
import im.crisp.client.internal.model.ChatEvent.ChatEventType;
import im.crisp.client.internal.model.content.MessageContent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Message content showing a text with a list of options. A single selection is tracked across the
 * options, and a free-text value can also be stored.
 */
public final class IdentityMessage extends MessageContent {
    @SerializedName("text")
    private String text;
    @SerializedName("choices")
    private List<IdentityOption> options = new ArrayList<>();
    private String value;

    /** The contact prompt: one option per contact type the settings require. */
    public static IdentityMessage forTypes(Set<ChatEventType> types) {
        // Needs Crisp.getContext() to be set for the strings. An empty set gives a prompt with its
        // text and no options.
        IdentityMessage message = new IdentityMessage();
        message.text = Crisp.getContext().getString(R.string.chat_chat_message_text_identity_main);
        // Options follow the set's iteration order. Each key is the type's label; EMAIL gets the
        // email pick text and every other type gets the phone text.
        for (ChatEventType type : types) {
            message.options.add(new IdentityOption(type.getLabel(), Crisp.getContext().getString(
                    type == ChatEventType.EMAIL ? R.string.chat_chat_message_text_identity_pick_email
                            : R.string.chat_chat_message_text_identity_pick_phone)));
        }
        return message;
    }

    public String getContent() { return text; }
    public List<IdentityOption> getOptions() { return options; }
    public String getValue() { return value; }
    public void setValue(String value) { this.value = value; }

    public void selectOption(IdentityOption option) {
        for (IdentityOption o : options) {
            // Exclusive selection: each option is set or cleared on every call. An argument with a
            // null key clears all of them, options sharing a key are all selected, and a null
            // argument throws.
            o.selected = o.key != null && o.key.equals(option.key);
        }
    }

    public void setSelectedOption(IdentityOption option) {
        // Same behavior as selectOption under a setter-style name.
        selectOption(option);
    }

    /**
     * One choice of the picker. Its key is serialized as "value", and selected starts out false
     * until selectOption sets it.
     */
    public static final class IdentityOption implements Serializable {
        @SerializedName("value")
        private String key;
        @SerializedName("label")
        private String label;
        @SerializedName("selected")
        private boolean selected;

        public IdentityOption(String key, String label) {
            this.key = key;
            this.label = label;
        }

        public String getKey() { return key; }
        public String getLabel() { return label; }
        public boolean isSelected() { return selected; }
    }
}
