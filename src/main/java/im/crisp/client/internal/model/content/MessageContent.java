// Stands in for the part of the Crisp chat SDK that is missing here: the base of message contents.
package im.crisp.client.internal.model.content;

import android.content.Context;

import java.io.Serializable;

/**
 * ChatMessage picks the message type of a subclass by its exact class in
 * MessageType.CLASS_TO_TYPE.
 */
public abstract class MessageContent implements Serializable {

    /** The name shown for downloadable content; null for other content. */
    public String getName() {
        return null;
    }

    /** Opens downloadable content; other content does nothing. */
    public void download(Context context) {
    }
}
