/*
 * Loads images into an ImageView through Glide, each cropped to a circle. Every public method
 * first checks that the context can still host a load and returns silently if not. It then builds
 * a request from a URL or drawable resource, with a placeholder and an error drawable, and hands
 * it to the view.
 */
package com.ralvovio.demo.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.ralvovio.demo.ResourceIds;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

public class ImageLoader {
	/**
	 * On a ready drawable it sets a transparent background on the model cast to ImageView, then
	 * returns the base result, false.
	 */
	static NoOpRequestListener loadListener = new NoOpRequestListener<Drawable>() {
        @Override
        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
            ((ImageView) model).setBackgroundResource(ResourceIds.Drawable2.transparent);
            return super.onResourceReady(resource, model, target, dataSource, isFirstResource);
        }
    };

    /**
     * Returning false from both callbacks leaves Glide's normal handling in place, so the target
     * still receives the image or the error drawable.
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
        // The same loading drawable serves as both placeholder and error image.
        loadImageWithPlaceholder(context, target, url, ResourceIds.Drawable2.draw_loading_image, ResourceIds.Drawable2.draw_loading_image);
    }

    public static void loadImageWithPlaceholder(Context context, ImageView target, String url, int placeHolder, int errorPlaceHolder) {
        if (!isContextValid(context)) {
            return;
        }

        RequestBuilder glideBuilder = com.bumptech.glide.Glide.with(context).load(url).placeholder(placeHolder).
                error(errorPlaceHolder).transform(createCircleCrop(context));
        glideBuilder.into(target);
    }

    public static void loadLogo(Context context, ImageView target, String url) {
        if(!isContextValid(context)) {
            return;
        }

        RequestBuilder glideBuilder = com.bumptech.glide.Glide.with(context).load(url)
                .placeholder(ResourceIds.Drawable2.ic_logo_new)
                .error(ResourceIds.Drawable2.ic_logo_new)
                .transform(createCircleCrop(context), new CenterCrop());
        glideBuilder.into(target);
    }

    public static void loadImage(Context context, ImageView target, int resourceId) {
        if(!isContextValid(context)) {
            return;
        }

        RequestBuilder glideBuilder = com.bumptech.glide.Glide.with(context).load(resourceId).
                placeholder(ResourceIds.Drawable2.draw_loading_image_circle).error(ResourceIds.Drawable2.draw_loading_image_circle).transform(createCircleCrop(context), new CenterCrop());
        glideBuilder.into(target);
    }

    private static CircleCrop createCircleCrop(Context context) {
        return new CircleCrop();
    }

    /**
     * A finishing activity is rejected so no request is started for a screen that is closing; any
     * other non-null context, such as an application context, passes.
     */
    private static boolean isContextValid(Context context) {
        if (context == null) {
            return false;
        }

        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            return !activity.isFinishing();
        }

        return true;
    }
}
