// Stands in for the part of the Crisp chat SDK that is missing here: a link preview of a text message.
package im.crisp.client.internal.model;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.net.URL;

/**
 * Gson reads the top-level keys into these fields, and image and embed come from the nested
 * "preview" object.
 */
public final class PreviewContent implements Serializable {
    @SerializedName("url")
    private String url;
    @SerializedName("website")
    private String website;
    @SerializedName("title")
    private String title;
    @SerializedName("preview")
    private Preview preview;

    /**
     * Falls back to the website name. With title null and website "example.org" it returns
     * "example.org"; with both null it returns null.
     */
    public String getTitle() { return title != null ? title : website; }
    public boolean hasIcon() { return false; }
    public int getIconResId() { return 0; }
    public boolean hasImage() { return preview != null && preview.image != null; }
    /**
     * Null when the preview object is absent or has no image.
     */
    public URL getImageUrl() { return preview != null ? preview.image : null; }
    /**
     * Any non-null embed string counts as a video, whatever its content.
     */
    public boolean isVideo() { return preview != null && preview.embed != null; }

    public void open(Context context) {
        if (url == null) return;
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // resolveActivity returns null when no app can view the address; the check skips
        // startActivity then, because that call would throw ActivityNotFoundException.
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
        }
    }

    private static final class Preview implements Serializable {
        @SerializedName("image")
        private URL image;
        @SerializedName("embed")
        private String embed;
    }
}
