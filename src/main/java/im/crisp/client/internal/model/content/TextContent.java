// Stands in for the part of the Crisp chat SDK that is missing here: a text message content.
package im.crisp.client.internal.model.content;

public final class TextContent extends MessageContent {
    private final String text;

    /**
     * May be empty, as in the operator typing message.
     */
    public TextContent(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
