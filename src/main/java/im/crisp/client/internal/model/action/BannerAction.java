// Stands in for the part of the Crisp chat SDK that is missing here: the action of the dead-session banner.
package im.crisp.client.internal.model.action;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.Serializable;

public final class BannerAction implements Serializable {
    private final String email;

    public BannerAction(String email) {
        this.email = email;
    }

    /**
     * Does nothing without an email, or when no app handles mailto. The address goes into the URI
     * as given.
     */
    public void execute(Context context) {
        if (email == null) return;
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email));
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
        }
    }
}
