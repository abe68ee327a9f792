// Stands in for the part of the Crisp chat SDK that is missing here: an image view loading its picture from an address.
package im.crisp.client.internal.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import im.crisp.client.cache.ImageCache;

import java.net.URL;

/**
 * Image view that loads its picture from an address once it has a width. If it has no width yet,
 * the load waits for onSizeChanged.
 */
public class BaseView extends RoundedImageView {
    protected boolean fitted;
    private URL imageUrl;

    public BaseView(Context context) {
        super(context);
        init(context);
    }

    public BaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BaseView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    protected void init(Context context) {
    }

    /** Loads the image at the address once the view has a size. */
    public void setImageURL(URL url) {
        imageUrl = url;
        // A new address starts out unfitted, so the next size change may load it.
        fitted = false;
        // With no measured width yet, nothing loads here; onSizeChanged uses the stored address
        // later.
        if (url != null && getMeasuredWidth() > 0) {
            ImageCache.getInstance().displayPreview(this, url);
        }
    }

    public void setBitmap(Bitmap bitmap) {
        setImageBitmap(bitmap);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Loads only when an address is set, the new width is positive and the picture is not yet
        // fitted.
        if (imageUrl != null && w > 0 && !fitted) {
            ImageCache.getInstance().displayPreview(this, imageUrl);
        }
    }
}
