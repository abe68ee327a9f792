// Stands in for the part of the Crisp chat SDK that is missing here: the contact channels of the website.
package im.crisp.client.internal.model;

import com.google.gson.annotations.SerializedName;

import im.crisp.client.internal.data.channel.Channel;
import im.crisp.client.internal.data.channel.ChannelType;
import im.crisp.client.internal.model.action.BannerAction;

import java.io.Serializable;
import java.util.ArrayList;

public final class Channels implements Serializable {
    @SerializedName("email")
    public String email;
    @SerializedName("phone")
    public String phone;
    @SerializedName("helpdesk")
    public boolean helpdesk;

    /**
     * Builds a new list in the order helpdesk, email, phone, holding only the channels that are
     * present. The list is empty when none is.
     */
    public ArrayList<Channel> toList() {
        ArrayList<Channel> list = new ArrayList<>();
        if (helpdesk) list.add(new Channel(ChannelType.HELPDESK, null));
        if (email != null) list.add(new Channel(ChannelType.EMAIL, email));
        if (phone != null) list.add(new Channel(ChannelType.PHONE, phone));
        return list;
    }

    /** What the dead-session banner does: write to the website by email when it has one. */
    public BannerAction getBannerAction() {
        // A null email gives an action that does nothing when executed.
        return new BannerAction(email);
    }
}
