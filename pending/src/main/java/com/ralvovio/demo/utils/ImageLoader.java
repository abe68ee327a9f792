package com.ralvovio.demo.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.ralvovio.demo.RequestBuilder;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.O000O00o;
import com.bumptech.glide.load.resource.bitmap.O00oOoOo;
import com.ralvovio.demo.ResourceIds;
import com.ralvovio.demo.RequestListener;
import com.ralvovio.demo.Target;

public class ImageLoader {
	/**
	 * Clears the ImageView background once the image is ready; this casts model to ImageView, so
	 * it fits only requests whose model is the view.
	 */
	static NoOpRequestListener loadListener = new NoOpRequestListener<Drawable>() {
        @Override
        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
            ((ImageView) model).setBackgroundResource(ResourceIds.Drawable2.transparent);
            return super.onResourceReady(resource, model, target, dataSource, isFirstResource);
        }
    };

    /**
     * Returning false from both methods lets the loader carry on with its default handling of the
     * target.
     */
    static class NoOpRequestListener<R> implements RequestListener<R> {

        @Override
        public boolean onLoadFailed(GlideException e, Object model, Target<R> target, boolean isFirstResource) {
            return  false;
        }

        @Override
        public boolean onResourceReady(R resource, Object model, Target<R> target, com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
            return false;
        }
    }

    public static void loadImage(Context context, ImageView target, String url) {
        loadImageWithPlaceholder(context, target, url, ResourceIds.Drawable2.draw_loading_image, ResourceIds.Drawable2.draw_loading_image);
    }

    public static void loadImageWithPlaceholder(Context context, ImageView target, String url, int placeHolder, int errorPlaceHolder) {
        // Requests for a missing or finishing Activity are skipped, since loading into a finishing
        // Activity's context is rejected.
        if (!isContextValid(context)) {
            return;
        }

        // The first resource is shown while loading, the second on failure.
        RequestBuilder glideBuilder = com.bumptech.glide.Glide.with(context).load(url).O000000o(placeHolder).
                O00000Oo(errorPlaceHolder).O000000o(createCircleCrop(context));
        glideBuilder.into(target);
    }

    public static void loadLogo(Context context, ImageView target, String url) {
        if(!isContextValid(context)) {
            return;
        }

        RequestBuilder glideBuilder = com.bumptech.glide.Glide.with(context).load(url)
                .O000000o(ResourceIds.Drawable2.ic_logo_new)
                .O00000Oo(ResourceIds.Drawable2.ic_logo_new)
                .O000000o(createCircleCrop(context), new O00oOoOo());
        glideBuilder.into(target);
    }

    public static void loadCircleImage(Context context, ImageView target, int resourceId) {
        if(!isContextValid(context)) {
            return;
        }

        RequestBuilder glideBuilder = com.bumptech.glide.Glide.with(context).load(resourceId).
                O000000o(ResourceIds.Drawable2.draw_loading_image_circle).O00000Oo(ResourceIds.Drawable2.draw_loading_image_circle).O000000o(createCircleCrop(context), new O00oOoOo());
        glideBuilder.into(target);
    }

    /**
     * The context argument is unused; a new transform is made each call.
     */
    private static O000O00o createCircleCrop(Context mContext) {
        return new O000O00o();
    }

    /**
     * Non-Activity contexts, such as the application context, are always accepted.
     */
    private static boolean isContextValid(Context mContext) {
        if (mContext == null) {
            return false;
        }

        if (mContext instanceof Activity) {
            Activity activity = (Activity) mContext;
            return !activity.isFinishing();
        }

        return true;
    }
}
