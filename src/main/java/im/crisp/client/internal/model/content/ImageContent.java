// Stands in for the part of the Crisp chat SDK that is missing here: an image shown in the gallery.
package im.crisp.client.internal.model.content;

import com.google.gson.annotations.SerializedName;

import java.net.URL;

/**
 * No constructor sets the URL; it is filled by deserialization or by a subclass.
 */
public class ImageContent extends MessageContent {
    @SerializedName("url")
    protected URL url;

    public URL getUrl() {
        return url;
    }
}
