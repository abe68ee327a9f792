// Stands in for the part of the Crisp chat SDK that is missing here: a file message content.
package im.crisp.client.internal.data.content;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.gson.annotations.SerializedName;

import im.crisp.client.internal.model.content.ImageContent;

/**
 * A file attachment whose name and MIME type come from the JSON. Opening it hands the URL to
 * another app.
 */
public final class FileContent extends ImageContent {
    @SerializedName("name")
    private String name;
    @SerializedName("type")
    private String type;

    @Override
    public String getName() {
        return name;
    }

    /**
     * Decides by MIME prefix: "image/png" gives true, "application/pdf" gives false, and a missing
     * type gives false.
     */
    public boolean isImage() {
        return type != null && type.startsWith("image/");
    }

    @Override
    public void download(Context context) {
        // The inherited url can be absent, and then download does nothing.
        if (url == null) return;
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url.toString()));
        // Needed because the context passed in may not be an Activity, and starting an activity
        // from such a context requires a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Only starts the activity when some app can view the URL, so a missing viewer causes no
        // crash.
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
        }
    }
}
