// Stands in for the part of the Crisp chat SDK that is missing here: the visitor email update.
package im.crisp.client.socket.event;

import com.google.gson.annotations.SerializedName;

import im.crisp.client.internal.bus.socket.OutgoingAction;

public final class SetEmailEvent extends OutgoingAction {
    @SerializedName("email")
    private final String email;

    public SetEmailEvent(String email) {
        eventName = "session:set_email";
        // The email goes under "email".
        this.email = email;
    }
}
