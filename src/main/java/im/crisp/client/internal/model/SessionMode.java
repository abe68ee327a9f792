// Stands in for the part of the Crisp chat SDK that is missing here: the mode of a session.
package im.crisp.client.internal.model;

import com.google.gson.annotations.SerializedName;

/**
 * CHAT is read and written as "chat". Any other value reads as null.
 */
public enum SessionMode {
    @SerializedName("chat")
    CHAT
}
