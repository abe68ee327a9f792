// Stands in for the part of the Crisp chat SDK that is missing here: the gallery state: the images to show and the one to start at.
package im.crisp.client.internal.model.content;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public final class StateContent implements Serializable {
    private final ArrayList<ImageContent> images;
    private final int position;

    public StateContent(List<ImageContent> images, int position) {
        // Copies the caller's list. getImages then returns this copy itself, not another one.
        this.images = new ArrayList<>(images);
        this.position = position;
    }

    public ArrayList<ImageContent> getImages() {
        return images;
    }

    public int getPosition() {
        return position;
    }
}
