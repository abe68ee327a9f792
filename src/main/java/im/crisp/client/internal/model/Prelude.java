// Stands in for the part of the Crisp chat SDK that is missing here: the prelude answer of the settings service.
package im.crisp.client.internal.model;

import com.google.gson.annotations.SerializedName;

/**
 * The boolean and long fields read false and 0 when their keys are absent.
 */
public final class Prelude {
    @SerializedName("socket")
    public boolean socketEnabled;
    @SerializedName("buster")
    public long buster;
}
