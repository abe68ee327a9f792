// Stands in for the part of the Crisp chat SDK that is missing here: the status of a session.
package im.crisp.client.internal.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

/**
 * Either field is null when absent. A type other than "healthy" or "dead" also reads as null.
 */
public final class SessionStatus implements Serializable {
    @SerializedName("type")
    private Type type;
    @SerializedName("date")
    private Date date;

    public Type getType() { return type; }
    public Date getDate() { return date; }

    public enum Type {
        @SerializedName("healthy")
        HEALTHY,
        @SerializedName("dead")
        DEAD
    }
}
