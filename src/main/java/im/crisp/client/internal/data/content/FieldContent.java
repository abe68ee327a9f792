// Stands in for the part of the Crisp chat SDK that is missing here: a form-field message content.
package im.crisp.client.internal.data.content;

import com.google.gson.annotations.SerializedName;

import im.crisp.client.internal.model.content.MessageContent;

/**
 * A form field sent as a message. The placeholder is read from the "explain" key.
 */
public final class FieldContent extends MessageContent {
    @SerializedName("id")
    private String id;
    @SerializedName("text")
    private String text;
    @SerializedName("explain")
    private String placeholder;
    @SerializedName("value")
    private String value;
    /**
     * Set only through setSubmittedValue and independent of value.
     */
    private String submittedValue;

    public String getText() { return text; }
    public String getPlaceholder() { return placeholder; }
    public String getValue() { return value; }
    public void setValue(String value) { this.value = value; }
    public String getSubmittedValue() { return submittedValue; }
    public void setSubmittedValue(String submittedValue) { this.submittedValue = submittedValue; }
}
