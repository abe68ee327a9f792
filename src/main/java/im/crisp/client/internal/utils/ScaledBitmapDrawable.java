// Stands in for the part of the Crisp chat SDK that is missing here: a GIF frame drawable.
package im.crisp.client.internal.utils;

import android.graphics.Bitmap;

/**
 * Draws exactly like a bitmap RoundedDrawable with the given radius. This class does not apply the
 * size constants.
 */
public final class ScaledBitmapDrawable extends RoundedDrawable {
    public static final float DEFAULT_RADIUS = RoundedDrawable.DEFAULT_RADIUS;
    public static final float PICKER_WIDTH = 200f;
    public static final float PICKER_HEIGHT = 150f;
    public static final float MESSAGE_WIDTH = 400f;
    public static final float MESSAGE_HEIGHT = 300f;

    public ScaledBitmapDrawable(Bitmap bitmap, float radius) {
        super(bitmap, radius);
    }
}
