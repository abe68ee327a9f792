// Stands in for the part of the Crisp chat SDK that is missing here: the helpdesk of the website.
package im.crisp.client.internal.model.settings;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public final class Helpdesk implements Serializable {
    @SerializedName("url")
    private String url;

    /** The helpdesk to open; it has no address when the website has no helpdesk. */
    public Helpdesk resolve(boolean withLocale) {
        // Returns this same object whatever withLocale is.
        return this;
    }

    /**
     * Null when there is no URL.
     */
    public Uri getUrl() {
        return url != null ? Uri.parse(url) : null;
    }

    /**
     * Does nothing without a URL, or when no app can view it.
     */
    public void open(Activity activity) {
        if (url == null) return;
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivity(intent);
        }
    }
}
