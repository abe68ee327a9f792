// Stands in for the part of the Crisp chat SDK that is missing here: rounded colour and bitmap drawables.
package im.crisp.client.internal.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

/**
 * Fills its bounds with a rounded rectangle, painted with one colour or with a bitmap shader.
 */
public class RoundedDrawable extends Drawable {
    public static final float DEFAULT_RADIUS = 8f;
    public static final float CORNER_RADIUS = 4f;
    public static final float PREVIEW_RADIUS = 8f;
    public static final int PREVIEW_HEIGHT = 300;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private final Bitmap bitmap;
    private final float radius;

    /** A rounded rectangle of one colour; a negative radius makes a circle. */
    public RoundedDrawable(int color, float radius) {
        this.bitmap = null;
        this.radius = radius;
        paint.setColor(color);
    }

    /** A bitmap with rounded corners; a negative radius makes a circle. */
    public RoundedDrawable(Bitmap bitmap, float radius) {
        this.bitmap = bitmap;
        this.radius = radius;
        // The bitmap is drawn unscaled from the canvas origin. CLAMP repeats the edge pixels
        // wherever the bounds reach past it.
        paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
    }

    @Override
    public void draw(Canvas canvas) {
        rect.set(getBounds());
        // A negative radius uses half the shorter side. Square bounds give a circle, and 60 by 40
        // bounds give radius 20, a pill shape.
        float r = radius < 0 ? Math.min(rect.width(), rect.height()) / 2f : radius;
        canvas.drawRoundRect(rect, r, r, paint);
    }

    @Override
    public int getIntrinsicWidth() {
        // -1 means a colour fill has no size of its own and takes the size of its bounds.
        return bitmap != null ? bitmap.getWidth() : -1;
    }

    @Override
    public int getIntrinsicHeight() {
        return bitmap != null ? bitmap.getHeight() : -1;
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
        // Always translucent, because the rounded corners leave transparent pixels.
        return PixelFormat.TRANSLUCENT;
    }
}
