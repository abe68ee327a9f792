// Stands in for the part of the Crisp chat SDK that is missing here: the storage of a session.
package im.crisp.client.internal.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public final class SessionStorage implements Serializable {
    @SerializedName("preferences")
    private SessionPreferences preferences = new SessionPreferences();

    /**
     * Never returns null. An explicit null in the JSON overrides the initializer, so it is
     * recreated here.
     */
    public SessionPreferences getPreferences() {
        if (preferences == null) preferences = new SessionPreferences();
        return preferences;
    }
}
