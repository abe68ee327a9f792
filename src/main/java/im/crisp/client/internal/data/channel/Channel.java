// Stands in for the part of the Crisp chat SDK that is missing here: a contact channel button of the header.
package im.crisp.client.internal.data.channel;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import im.crisp.client.R;
import im.crisp.client.bus.CrispBus;

/**
 * A contact button's type and value. The icon and the action taken on open both follow the type.
 */
public final class Channel {
    private final ChannelType type;
    private final String value;

    public Channel(ChannelType type, String value) {
        this.type = type;
        this.value = value;
    }

    public ChannelType getType() {
        return type;
    }

    /**
     * PHONE and any other type not listed fall through to the phone icon.
     */
    public int getIconResource() {
        switch (type) {
            case HELPDESK:
                return R.drawable.ic_channel_helpdesk;
            case EMAIL:
                return R.drawable.ic_channel_email;
            default:
                return R.drawable.ic_channel_phone;
        }
    }

    /**
     * HELPDESK ignores value and asks the bus to refresh. Email opens ACTION_SENDTO on a mailto:
     * URI built from value, and phone opens ACTION_DIAL on a tel: URI.
     */
    public void open(Activity activity) {
        if (type == ChannelType.HELPDESK) {
            CrispBus.getInstance().refresh();
            return;
        }
        Uri uri = Uri.parse((type == ChannelType.EMAIL ? "mailto:" : "tel:") + value);
        Intent intent = new Intent(type == ChannelType.EMAIL ? Intent.ACTION_SENDTO : Intent.ACTION_DIAL, uri);
        // Without a handling app nothing happens, rather than startActivity throwing
        // ActivityNotFoundException.
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivity(intent);
        }
    }
}
