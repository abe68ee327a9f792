// Stands in for the part of the Crisp chat SDK that is missing here: an image view showing rounded drawables.
package im.crisp.client.internal.utils;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * The rounding comes from the RoundedDrawable it is given. The view itself clips nothing.
 */
public class RoundedImageView extends AppCompatImageView {
    public RoundedImageView(Context context) {
        super(context);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Accepts only RoundedDrawable, so callers cannot pass a plain drawable through this setter.
     */
    public void setDrawable(RoundedDrawable drawable) {
        setImageDrawable(drawable);
    }
}
