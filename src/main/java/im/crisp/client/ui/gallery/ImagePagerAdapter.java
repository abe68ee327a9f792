/*
 * Supplies a ViewPager with one full-size ZoomImageView per ImageContent, created on demand for
 * each page position. The created view is itself the page key, which is why isViewFromObject
 * compares by identity and destroyItem removes that same object from the container.
 */
package im.crisp.client.ui.gallery;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import im.crisp.client.internal.model.content.ImageContent;

import java.lang.ref.WeakReference;
import java.util.List;

public class ImagePagerAdapter extends PagerAdapter {

    private final Context context;
    /**
     * Held weakly so the adapter does not keep the listener alive. If the listener has been
     * cleared, new pages get a null listener.
     */
    private final WeakReference<ZoomImageView.Listener> listener;
    private final List<ImageContent> items;

    public ImagePagerAdapter(Context context, List<ImageContent> items, ZoomImageView.Listener listener) {
        this.context = context;
        this.items = items;
        this.listener = new WeakReference<>(listener);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ZoomImageView image = new ZoomImageView(context);
        // The page index is stored so the view can pass it back through
        // Listener.onPositionChanged.
        image.setPosition(position);
        image.setListener(listener.get());
        image.setImageURL(items.get(position).getUrl());
        container.addView(image, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return image;
    }
}
