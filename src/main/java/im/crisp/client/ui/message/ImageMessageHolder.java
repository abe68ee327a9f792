/*
 * Shows an image message: the constructor fills the layout's placeholder frame with a BaseView,
 * and setImage passes the message URL to that view for loading.
 */
package im.crisp.client.ui.message;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import im.crisp.client.R;
import im.crisp.client.internal.utils.BaseView;
import im.crisp.client.internal.util.SdkInfo;

import java.net.URL;

/**
 * View holder for a View of Image Message
 *
 */
final class ImageMessageHolder extends MessageHolder {

    /**
     * Sizes and margins in pixels, converted from dp once. The list adapter applies them to the
     * content stub before inflating an image row.
     */
    public static final int IMAGE_WIDTH = (int) SdkInfo.dpToPx(180);
    public static final int IMAGE_HEIGHT = (int) SdkInfo.dpToPx(100);
    public static final int IMAGE_MARGIN_HORIZONTAL = (int) SdkInfo.dpToPx(6);
    public static final int IMAGE_MARGIN_VERTICAL = (int) SdkInfo.dpToPx(7);

    private BaseView imageView;

    ImageMessageHolder(Context context, View itemView) {
        super(itemView);

        FrameLayout placeholder = itemView.findViewById(R.id.image_message_placeholder);
        imageView = new BaseView(context);
        placeholder.addView(imageView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        ));
    }

    final void setImage(URL url) {
        // Loading is delegated to BaseView; the holder keeps no URL of its own.
        imageView.setImageURL(url);
    }

}
