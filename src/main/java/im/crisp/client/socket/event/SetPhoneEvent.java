// Stands in for the part of the Crisp chat SDK that is missing here: the visitor phone update.
package im.crisp.client.socket.event;

import com.google.gson.annotations.SerializedName;

import im.crisp.client.internal.bus.socket.OutgoingAction;

public final class SetPhoneEvent extends OutgoingAction {
    @SerializedName("phone")
    private final String phone;

    public SetPhoneEvent(String phone) {
        eventName = "session:set_phone";
        // The phone goes under "phone".
        this.phone = phone;
    }
}
