// Stands in for the part of the Crisp chat SDK that is missing here: a plain circle behind avatars.
package im.crisp.client.internal.utils;

public final class ColoredCircleDrawable extends RoundedDrawable {
    public ColoredCircleDrawable(int color, int size) {
        // A negative radius makes RoundedDrawable draw a circle, and the bounds are a size by size
        // square.
        super(color, -1f);
        setBounds(0, 0, size, size);
    }
}
