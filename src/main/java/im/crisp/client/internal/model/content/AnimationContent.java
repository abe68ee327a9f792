// Stands in for the part of the Crisp chat SDK that is missing here: an animation (GIF) message content.
package im.crisp.client.internal.model.content;

import com.google.gson.annotations.SerializedName;

import java.net.URL;

/**
 * The URL and the type string are serialized under "url" and "type". Only the URL has a getter.
 */
public final class AnimationContent extends MessageContent {
    @SerializedName("url")
    private URL url;
    @SerializedName("type")
    private String type;

    public AnimationContent(URL url, String type) {
        this.url = url;
        this.type = type;
    }

    public URL getUrl() {
        return url;
    }
}
