// Stands in for the part of the Crisp chat SDK that is missing here: the tiled header background.
package im.crisp.client.internal.util;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

/**
 * Fills its bounds with a tile repeated by a BitmapShader, which is built on the first draw.
 */
public final class TiledDrawable extends Drawable {
    private final Paint paint = new Paint();
    private final Drawable tile;
    private final Shader.TileMode mode;

    public TiledDrawable(Drawable tile, Shader.TileMode mode) {
        this.tile = tile;
        this.mode = mode;
    }

    @Override
    public void draw(Canvas canvas) {
        // The shader is made only once. After that the check is false, so later changes to the
        // tile's drawing are not picked up.
        if (paint.getShader() == null && tile != null) {
            // A drawable without an intrinsic size reports -1. Math.max turns that into 1, because
            // createBitmap throws on zero or negative sizes.
            int w = Math.max(1, tile.getIntrinsicWidth());
            int h = Math.max(1, tile.getIntrinsicHeight());
            Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            tile.setBounds(0, 0, w, h);
            tile.draw(new Canvas(bitmap));
            paint.setShader(new BitmapShader(bitmap, mode, mode));
        }
        // With a null tile the paint has no shader, and the rectangle is drawn in the paint's
        // plain color.
        canvas.drawRect(getBounds(), paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Reported as TRANSLUCENT because the tile bitmap is ARGB_8888 and may hold transparent
        // pixels.
        return PixelFormat.TRANSLUCENT;
    }
}
