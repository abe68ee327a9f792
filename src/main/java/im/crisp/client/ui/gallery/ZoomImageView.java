/*
 * Shows one bitmap that starts fitted and centred in the space above a bottom inset. When the
 * bitmap is larger than that space, the user can pinch-zoom and drag it. setBitmap runs the setup
 * in order: updateScaleLimits measures the view and bitmap, resetToFit draws the fitted image, and
 * notifyPosition reports where the image ends. Zooming redraws a scaled copy of the bitmap, while
 * panning only moves it with a translation matrix, and scale, offsetX and offsetY hold that state
 * between gestures. The first pinch turns on drag handling and tells the listener that zooming
 * began.
 */
package im.crisp.client.ui.gallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

import im.crisp.client.internal.utils.BaseView;
import im.crisp.client.internal.util.SdkInfo;

import java.lang.ref.WeakReference;

public final class ZoomImageView extends BaseView {

    private static final int ALIGN_HORIZONTAL = 0;
    private static final int ALIGN_VERTICAL = 1;

    /**
     * Height kept free below the fitted image. It is taken off the view height only for fitting
     * and centring, not for the zoom and pan bounds.
     */
    private static final int BOTTOM_INSET = (int) SdkInfo.dpToPx(72);

    public interface Listener {
        void onPositionChanged(int position, int translationY);
        void onZoomStarted(ZoomImageView v);
    }

    private WeakReference<Listener> listener;

    private GestureDetector gestureDetector;
    private ScaleGestureDetector scaleDetector;

    private Bitmap bitmap;
    private int position;
    private int bitmapWidth, bitmapHeight;
    private int viewWidth, viewHeight;
    private int usableHeight;

    /**
     * Records which axis limits the zoom-out; scaleAt clamps only along that axis.
     */
    private int alignment;
    private float maxScale, minScale, fitScale;
    private float scale;
    private float offsetX, offsetY;
    private boolean interacting;

    public ZoomImageView(Context context) {
        super(context);
    }

    public ZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ZoomImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Reads the measured size, so it only gives useful values after layout. Example: a view 1000
     * wide with 1500 usable height and a 2000x1000 bitmap give fitScale = min(0.5, 1.5) = 0.5. The
     * zoom limits and alignment are set only when fitScale is below 1, and a bitmap that already
     * fits keeps the previous values.
     */
    private void updateScaleLimits() {
        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();
        usableHeight = viewHeight - BOTTOM_INSET;
        bitmapWidth = bitmap.getWidth();
        bitmapHeight = bitmap.getHeight();
        fitScale = Math.min((float)viewWidth / (float)bitmapWidth, (float)usableHeight / (float)bitmapHeight);
        if (fitScale < 1.0f) {
            minScale = Math.min((float)viewWidth / (float)bitmapWidth, (float)viewHeight / (float)bitmapHeight);
            alignment = (minScale == (float)viewWidth / (float)bitmapWidth) ? ALIGN_HORIZONTAL : ALIGN_VERTICAL;
            maxScale = Math.max((float)bitmapWidth / (float)viewWidth, (float)bitmapHeight / (float)viewHeight);
        }
    }

    /**
     * Clamps the new offset on each axis. If the scaled image is wider than the view, x stays in
     * [viewWidth - sw, 0] so no gap shows at an edge; if it is narrower, x stays in [0, viewWidth
     * - sw] so the image stays inside the view. For example, viewWidth 1000 and sw 1500 limit x to
     * -500..0.
     */
    private void scrollBy(float dx, float dy) {
        float x = offsetX -dx;
        float y = offsetY -dy;
        int sw = (int) (bitmapWidth * scale);
        int sh = (int) (bitmapHeight * scale);
        if (sw >= viewWidth) {
            if (x >= 0) {
                x = 0;
            } else if (x < viewWidth - sw) {
                x = viewWidth - sw;
            }
        } else {
            if (x <= 0) {
                x = 0;
            } else if (x > viewWidth - sw) {
                x = viewWidth - sw;
            }
        }
        if (sh >= viewHeight) {
            if (y >= 0) {
                y = 0;
            } else if (y < viewHeight - sh) {
                y = viewHeight - sh;
            }
        } else {
            if (y <= 0) {
                y = 0;
            } else if (y > viewHeight - sh) {
                y = viewHeight - sh;
            }
        }
        Matrix matrix = new Matrix();
        matrix.setTranslate(x, y);
        setImageMatrix(matrix);
        offsetX = x;
        offsetY = y;
    }

    private void scaleAt(float s, float sx, float sy) {
        final Matrix matrix = new Matrix();
        matrix.setScale(s, s);
        // Each step redraws from the original bitmap at scale s, not from an earlier scaled copy.
        setImageBitmap(Bitmap.createBitmap(bitmap, 0, 0, bitmapWidth, bitmapHeight, matrix, false));
        int imageFocusX = (int) (sx - offsetX);
        int imageFocusY = (int) (sy - offsetY);
        // Shifts the offset so the point under the focus stays in place. At scale 0.5, offset 0
        // and focus 100, moving to s = 1 maps that point to 200, so x becomes -100.
        float x = offsetX - ((int) (imageFocusX / scale * s) - imageFocusX);
        float y = offsetY - ((int) (imageFocusY / scale * s) - imageFocusY);
        int sw = (int) (bitmapWidth * s);
        int sh = (int) (bitmapHeight * s);
        // Only the alignment axis is clamped, which keeps the image edge-to-edge there. The other
        // axis keeps the focus-based offset.
        switch (alignment) {
            case ALIGN_HORIZONTAL:
                if (x < viewWidth - sw) {
                    x = viewWidth - sw;
                } else if (x > 0) {
                    x = 0;
                }
                break;
            case ALIGN_VERTICAL:
                if (y < viewHeight - sh) {
                    y = viewHeight - sh;
                } else if (y > 0) {
                    y = 0;
                }
                break;
        }
        Matrix translation = new Matrix();
        translation.setTranslate(x, y);
        setImageMatrix(translation);
        scale = s;
        offsetX = x;
        offsetY = y;
    }

    /**
     * Pinch events always reach the scale detector, but drags reach the scroll detector only once
     * a zoom has started, so the fitted image cannot be panned.
     */
    private boolean onTouch(View v, MotionEvent event) {
        boolean r = scaleDetector.onTouchEvent(event);
        if (interacting) {
            r |= gestureDetector.onTouchEvent(event);
        }
        return r;
    }

    private void startInteraction() {
        interacting = true;
        updateTouchListener();
        Listener l = listener.get();
        if (l != null) {
            l.onZoomStarted(this);
        }
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            if (!interacting) {
                startInteraction();
            }
            // The new scale is relative to the current one and clamped to [minScale, maxScale].
            // For example, scale 0.5 with a factor of 1.2 gives 0.6 if that lies within range.
            float t = scale * detector.getScaleFactor();
            t = Math.max(minScale, Math.min(t, maxScale));
            scaleAt(t, detector.getFocusX(), detector.getFocusY());
            return true;
        }
    }

    private class ScrollListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            scrollBy(distanceX, distanceY);
            return true;
        }
    }

    private void initGestureDetectors(Context context) {
        scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
        gestureDetector = new GestureDetector(context, new ScrollListener());
    }

    @Override
    protected void init(Context context) {
        setScaleType(ImageView.ScaleType.MATRIX);
        initGestureDetectors(context);
    }

    private void notifyPosition() {
        Listener l;
        if ((l = listener.get()) != null) {
            // bottom edge of the fitted image once centred in the usable height
            float imageHeight = bitmapHeight * fitScale;
            // Example: usableHeight 1000, bitmapHeight 800 and fitScale 0.5 give imageHeight 400
            // and a reported value of 400 + 300 = 700.
            l.onPositionChanged(position, (int) (imageHeight + (usableHeight - imageHeight) / 2.0f));
        }
    }

    private void updateTouchListener() {
        View.OnTouchListener t = null;
        // Only images larger than the usable area get a touch listener; for any other image the
        // listener is cleared with null.
        if (fitScale < 1.0f) {
            t = this::onTouch;
        }
        setOnTouchListener(t);
    }

    /**
     * Returns to the fitted, centred state and ends any interaction. interacting is cleared before
     * updateTouchListener, so drags are ignored again, and centring uses usableHeight so the image
     * sits above the inset.
     */
    public final void resetToFit() {
        interacting = false;
        updateTouchListener();
        scale = fitScale;
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        setImageBitmap(Bitmap.createBitmap(bitmap, 0, 0, bitmapWidth, bitmapHeight, matrix, false));
        offsetX = (viewWidth - bitmapWidth * scale) / 2.0f;
        offsetY =  (usableHeight - bitmapHeight * scale) / 2.0f;
        Matrix translation = new Matrix();
        translation.setTranslate(offsetX, offsetY);
        setImageMatrix(translation);
        fitted = true;
    }

    @Override
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        updateScaleLimits();
        resetToFit();
        notifyPosition();
    }

    public final void setPosition(int position) {
        this.position = position;
    }

    public final void setListener(Listener l) {
        // Wrapped weakly so the view does not keep the listener alive. A null listener gives an
        // empty reference, which every caller checks before use.
        listener = new WeakReference<>(l);
    }
}
