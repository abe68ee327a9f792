/*
 * Stores avatars, image previews and GIFs in one disk cache under the app cache directory and
 * shows them in image views. Avatar keys are fixed strings or a prefix plus the operator id;
 * preview and GIF keys are a prefix plus the URL's hashCode. Each display method reads the cache
 * first. On a miss, AvatarLoader fetches avatars, which are saved as PNG; previews and GIFs are
 * downloaded by AsyncTasks that write raw bytes into the cache and then read them back the same
 * way as a hit. All drawing is posted to the UI thread and goes through drawScaledBitmap, which
 * picks a layout by scale type.
 */
package im.crisp.client.cache;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.jakewharton.disklrucache.DiskLruCache;

import im.crisp.client.Crisp;
import im.crisp.client.R;
import im.crisp.client.internal.data.Operator;
import im.crisp.client.internal.model.content.AnimationContent;
import im.crisp.client.avatar.AvatarLoader;
import im.crisp.client.avatar.AvatarLoader.AvatarListener;
import im.crisp.client.ui.gallery.ZoomImageView;
import im.crisp.client.internal.utils.ColoredCircleDrawable;
import im.crisp.client.internal.utils.GifDecoder;
import im.crisp.client.internal.utils.RoundedDrawable;
import im.crisp.client.internal.utils.RoundedImageView;
import im.crisp.client.internal.utils.ThemeHelper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.concurrent.ConcurrentLinkedQueue;

import javax.net.ssl.HttpsURLConnection;

/**
 * Process-wide singleton that owns the DiskLruCache and the queue of running GIF downloads.
 */
public final class ImageCache {

    /**
     * Receives the outcome of fetchGif: onSuccess with a decoder already read from the disk cache,
     * or onFailure for a null URL, a failed or cancelled download, or data that could not be
     * decoded.
     */
    public interface GifCallback {

        void onSuccess(@NonNull GifDecoder decoder);

        void onFailure();
    }

    private static final String TAG = "CrispImageCache";
    private static final String CACHE_PATH = "/im.crisp.client/cache/img";
    private static final String WEBSITE_AVATAR_KEY = "avatar_website";
    private static final String OPERATOR_AVATAR_PREFIX = "avatar_operator_";
    private static final String GIF_PREFIX = "gif_";
    private static final String PREVIEW_PREFIX = "preview_";

    /**
     * 20 * 1024 * 1024 = 20,971,520 bytes; DiskLruCache evicts least recently used entries once
     * the total goes past this.
     */
    private static final int MAX_CACHE_SIZE = 20 * 1024 * 1024; // 20 MB

    /**
     * Each entry holds a single value, so every stream below uses index 0.
     */
    private static final int VALUE_COUNT = 1;
    private static ImageCache instance;

    /**
     * Stays unset if opening the cache throws IOException in the constructor.
     */
    private DiskLruCache diskCache;
    /**
     * GIF tasks started by fetchGif that have not finished; a task leaves the queue in
     * onPostExecute, in onCancelled, or when cancelTasks cancels it.
     */
    private ConcurrentLinkedQueue<GifDownloadTask> pendingTasks;

    private ImageCache() {
        pendingTasks = new ConcurrentLinkedQueue<>();
        Context context = Crisp.getApplicationContext();
        File cacheFolder = context.getCacheDir();
        try {
            String cachePath = cacheFolder.getCanonicalPath() + CACHE_PATH;
            // Arguments are app version 1, VALUE_COUNT values per key and the size limit.
            diskCache = DiskLruCache.open(new File(cachePath), 1, VALUE_COUNT, MAX_CACHE_SIZE);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static ImageCache getInstance() {
        // Created lazily on first use, which reads the application context from Crisp, so that
        // context must be available by then.
        if (instance == null) instance = new ImageCache();
        return instance;
    }

    public void displayOperatorAvatar(
            @NonNull final AppCompatImageView view,
            final int size,
            @NonNull final Operator operator) {
        // A default operator is looked up under the website avatar key rather than a per-operator
        // key.
        final boolean isOperatorDefault = operator.isDefault();
        Bitmap bitmap;
        if (isOperatorDefault) {
            bitmap = loadWebsiteAvatar();
        } else {
            bitmap = loadOperatorAvatar(operator);
        }
        if (bitmap != null) {
            // FIT_XY falls to the default branch of drawScaledBitmap, which scales the bitmap to
            // size x size.
            showSquareBitmap(view, size, -1.0f, ImageView.ScaleType.FIT_XY, bitmap);
        } else {
            // The placeholder stays in the view until the listener draws the fetched avatar or the
            // fallback.
            showPlaceholder(view, size);
            AvatarListener listener = new AvatarListener() {
                @Override
                public void onAvatarLoaded(@NonNull final Bitmap bitmap) {
                    showSquareBitmap(view, size, -1.0f, ImageView.ScaleType.FIT_XY, bitmap);
                    // Saved as PNG under avatar_operator_ plus the operator id, the key
                    // loadOperatorAvatar reads.
                    saveOperatorAvatar(bitmap, operator);
                }

                @Override
                public void onError(@NonNull final Throwable throwable) {
                    Log.e(TAG, throwable.getLocalizedMessage());
                    // fall back to the website avatar
                    if (!isOperatorDefault) {
                        showWebsiteAvatar(view, size);
                    }
                }
            };
            // The listener draws through showSquareBitmap, which posts to the UI thread, so it
            // does not depend on the thread that calls it back.
            AvatarLoader.loadOperatorAvatar(listener, operator.id);
        }
    }

    /**
     * Unlike displayOperatorAvatar, a miss shows no placeholder, and a failed fetch is only
     * logged.
     */
    public void showWebsiteAvatar(@NonNull final AppCompatImageView view, final int size) {
        Bitmap bitmap = loadWebsiteAvatar();
        if (bitmap != null) {
            showSquareBitmap(view, size, -1.0f, ImageView.ScaleType.FIT_XY, bitmap);
        } else {
            AvatarListener listener =
                    new AvatarListener() {
                        @Override
                        public void onAvatarLoaded(@NonNull final Bitmap bitmap) {
                            showSquareBitmap(view, size, -1.0f, ImageView.ScaleType.FIT_XY, bitmap);
                            saveWebsiteAvatar(bitmap);
                        }

                        @Override
                        public void onError(@NonNull final Throwable throwable) {
                            Log.e(TAG, throwable.getLocalizedMessage());
                        }
                    };
            AvatarLoader.loadWebsiteAvatar(listener);
        }
    }

    public final void fetchGif(@NonNull final AnimationContent animationContent, @NonNull final GifCallback callback) {
        URL gifUrl = animationContent.getUrl();
        if (gifUrl == null) {
            callback.onFailure();
        } else {
            // A cache hit is read and decoded at once on the calling thread, and the callback runs
            // before fetchGif returns.
            GifDecoder decoder = loadGif(gifUrl);
            if (decoder != null) {
                callback.onSuccess(decoder);
            } else {
                GifDownloadTask task = new GifDownloadTask(callback);
                // Queued before execute so cancelTasks can reach the task while it runs.
                pendingTasks.add(task);
                task.execute(gifUrl);
            }
        }
    }

    public void displayPreview(@NonNull final RoundedImageView view, @NonNull final URL imageUrl) {
        final int width = view.getMeasuredWidth();
        // A width of 0 means the view is not measured yet; then nothing is loaded, drawn or
        // downloaded.
        if (width > 0) {
            final Bitmap bitmap = loadPreview(imageUrl);
            if (bitmap != null) {
                float proportion;
                ImageView.ScaleType scaleType;
                int height;
                // A zoom view gets the whole bitmap through the MATRIX branch at its own height;
                // other views are cropped to width x PREVIEW_HEIGHT with rounded corners.
                if (view instanceof ZoomImageView) {
                    proportion = 0f;
                    scaleType = ImageView.ScaleType.MATRIX;
                    height = view.getMeasuredHeight();
                } else {
                    proportion = RoundedDrawable.PREVIEW_RADIUS;
                    height = RoundedDrawable.PREVIEW_HEIGHT;
                    scaleType = ImageView.ScaleType.CENTER_CROP;
                }
                showScaledBitmap(view, width, height, proportion, scaleType, bitmap);
            } else {
                // Preview tasks are not added to pendingTasks, so cancelTasks does not stop them.
                new PreviewDownloadTask(view).execute(imageUrl);
            }
        }
    }

    public final void cancelTasks() {
        Iterator<GifDownloadTask> iter = pendingTasks.iterator();
        while (iter.hasNext()) {
            GifDownloadTask task = iter.next();
            // cancel(true) returns false for a task that has already finished; that task is left
            // in the queue. Removing through the iterator is allowed on ConcurrentLinkedQueue, and
            // the later remove(this) in onCancelled then finds nothing.
            if (task.cancel(true)) iter.remove();
        }
    }

    private void showScaledBitmap(
            @NonNull final AppCompatImageView view,
            final int width,
            final int height,
            final float radius,
            final ImageView.ScaleType scaleType,
            @NonNull final Bitmap bitmap) {
        // Drawing changes view state, so it is posted to the UI thread whatever thread the caller
        // is on.
        Crisp.runOnUiThread(() -> drawScaledBitmap(view, scaleType, bitmap, width, height, radius));
    }

    private void showSquareBitmap(
            @NonNull final AppCompatImageView view,
            final int size,
            final float radius,
            final ImageView.ScaleType scaleType,
            @NonNull final Bitmap bitmap) {
        showScaledBitmap(view, size, size, radius, scaleType, bitmap);
    }

    private void showPlaceholder(@NonNull final AppCompatImageView view, final int size) {
        Context context = Crisp.getApplicationContext();
        if (context != null) {
            // Skipped entirely when Crisp has no application context.
            Crisp.runOnUiThread(() -> drawPlaceholder(view, size, context));
        }
    }

    private static void drawPlaceholder(@NonNull final AppCompatImageView view, final int size, @NonNull final Context context) {
        int color = ThemeHelper.theme.getThemeColor().getShade600();
        // Circle in the theme's 600 shade drawn behind the placeholder image; drawScaledBitmap
        // replaces it with a transparent background.
        Drawable background = new ColoredCircleDrawable(color, size);
        view.setBackground(background);

        Resources resources = context.getResources();
        Bitmap bitmap = BitmapFactory.decodeResource(
                resources, R.drawable.avatar_placeholder);
        // The resource is decoded and scaled to size x size on every call; nothing is cached.
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, size, size, false);
        Drawable placeholder = new RoundedDrawable(scaledBitmap, -1.0f);
        view.setImageDrawable(placeholder);
    }

    private boolean saveWebsiteAvatar(@NonNull final Bitmap bitmap) {
        return saveBitmap(bitmap, WEBSITE_AVATAR_KEY);
    }

    private boolean saveOperatorAvatar(
            @NonNull final Bitmap bitmap,
            @NonNull final Operator operator) {
        return saveBitmap(bitmap, OPERATOR_AVATAR_PREFIX + operator.id);
    }

    private boolean saveBitmap(@NonNull final Bitmap bitmap, @NonNull final String bitmapKey) {
        try {
            DiskLruCache.Editor diskEditor = diskCache.edit(bitmapKey);
            // DiskLruCache returns no editor while another edit of the same key is open, and the
            // save is reported as failed.
            if (diskEditor == null) return false;

            OutputStream outputStream = diskEditor.newOutputStream(0);
            // PNG is lossless, so the quality value 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
            // The entry becomes readable by get only after commit.
            diskEditor.commit();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    @Nullable
    private Bitmap loadPreview(@NonNull final URL imageUrl) {
        // Example: a URL whose hashCode is -42 maps to the key "preview_-42", the same key
        // PreviewDownloadTask writes.
        return loadBitmap(PREVIEW_PREFIX + imageUrl.hashCode());
    }

    @Nullable
    private Bitmap loadOperatorAvatar(@NonNull final Operator operator) {
        return loadBitmap(OPERATOR_AVATAR_PREFIX + operator.id);
    }

    @Nullable
    private Bitmap loadWebsiteAvatar() {
        return loadBitmap(WEBSITE_AVATAR_KEY);
    }

    @Nullable
    private Bitmap loadBitmap(@NonNull final String bitmapKey) {
        try {
            DiskLruCache.Snapshot diskSnapshot = diskCache.get(bitmapKey);
            // A key that was never committed, or has been evicted, gives no snapshot and counts as
            // a miss.
            if (diskSnapshot == null) return null;
            InputStream inputStream = diskSnapshot.getInputStream(0);
            // decodeStream returns null for bytes that are not a decodable image, and callers
            // treat that the same as a miss.
            return BitmapFactory.decodeStream(inputStream);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Nullable
    private GifDecoder loadGif(@NonNull final URL gifUrl) {
        try {
            DiskLruCache.Snapshot diskSnapshot = diskCache.get(GIF_PREFIX + gifUrl.hashCode());
            if (diskSnapshot == null) return null;
            InputStream gifStream = diskSnapshot.getInputStream(0);
            GifDecoder gifDecoder = new GifDecoder();
            // available() on the cached file stream is passed as the content length hint.
            int status = gifDecoder.read(gifStream, gifStream.available());
            // 0: decoded, 1: decoding error, 2: could not be opened
            switch (status) {
                case GifDecoder.STATUS_OPEN_ERROR:
                    Log.e(TAG, "GIF: Unable to open " + gifUrl.toString());
                    return null;
                case GifDecoder.STATUS_FORMAT_ERROR:
                    Log.e(TAG, "GIF: Error decoding " + gifUrl.toString());
                    return null;
                case GifDecoder.STATUS_OK:
                    return gifDecoder;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Downloads a preview straight into its cache entry in the background, then redraws the view
     * from the cache in onPostExecute, which AsyncTask runs on the UI thread.
     */
    private final class PreviewDownloadTask extends AsyncTask<URL, Void, URL> {

        private final RoundedImageView view;

        private PreviewDownloadTask(@NonNull RoundedImageView view) {
            this.view = view;
        }

        @Override
        protected URL doInBackground(final URL... params) {
            HttpsURLConnection connection = null;
            OutputStream outputStream = null;
            InputStream inputStream = null;

            try {
                URL imageUrl = params[0];
                // The editor is opened before connecting, so if another edit of this key is in
                // progress the task ends with null before any network traffic.
                DiskLruCache.Editor diskEditor = getInstance()
                        .diskCache
                        .edit(PREVIEW_PREFIX + imageUrl.hashCode());
                if (diskEditor == null) return null;
                outputStream = diskEditor.newOutputStream(0);

                connection = (HttpsURLConnection) imageUrl.openConnection();
                connection.connect();

                // Any status other than 200 yields null, and onPostExecute then leaves the view as
                // it is.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return null;
                }

                inputStream = connection.getInputStream();
                final int CHUNK_SIZE = 4096;
                byte data[] = new byte[CHUNK_SIZE];
                int count;
                // Copies the response in 4096-byte chunks until read returns -1 at end of stream.
                while ((count = inputStream.read(data)) != -1) {
                    outputStream.write(data, 0, count);
                }
                // Committed before returning so that loadPreview in onPostExecute finds the entry.
                diskEditor.commit();
                return imageUrl;
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Close failures are ignored; disconnect still runs after them.
                try {
                    if (outputStream != null) {
                        outputStream.close();
                    }
                    if (inputStream != null) {
                        inputStream.close();
                    }
                } catch (IOException e) {
                    /*NOP*/
                }
                if (connection != null) connection.disconnect();
            }
            return null;
        }

        @Override
        protected void onPostExecute(@Nullable final URL imageUrl) {
            if (imageUrl != null) {
                Bitmap bitmap = loadPreview(imageUrl);
                if (bitmap != null) {
                    // Width and height are read again on completion, so the bitmap fits the view's
                    // size at that moment.
                    int width = view.getMeasuredWidth();
                    ImageView.ScaleType scaleType;
                    int imageHeight;
                    float corners;
                    if (view instanceof ZoomImageView) {
                        corners = 0f;
                        scaleType = ImageView.ScaleType.MATRIX;
                        imageHeight = view.getMeasuredHeight();
                    } else {
                        corners = RoundedDrawable.PREVIEW_RADIUS;
                        imageHeight = RoundedDrawable.PREVIEW_HEIGHT;
                        scaleType = ImageView.ScaleType.CENTER_CROP;
                    }
                    showScaledBitmap(view, width, imageHeight, corners, scaleType, bitmap);
                }
            }
        }
    }

    /**
     * Same download path as PreviewDownloadTask, but it reports to a GifCallback, checks for
     * cancellation on each chunk and keeps itself in pendingTasks while it runs.
     */
    private final class GifDownloadTask extends AsyncTask<URL, Void, URL> {

        private final GifCallback callback;

        private GifDownloadTask(@NonNull final GifCallback callback) {
            this.callback = callback;
        }

        @Override
        protected URL doInBackground(final URL... params) {
            HttpsURLConnection connection = null;
            OutputStream outputStream = null;
            InputStream inputStream = null;

            try {
                URL gifUrl = params[0];
                DiskLruCache.Editor diskEditor = getInstance()
                        .diskCache
                        .edit(GIF_PREFIX + gifUrl.hashCode());
                if (diskEditor == null) return null;
                outputStream = diskEditor.newOutputStream(0);

                connection = (HttpsURLConnection) gifUrl.openConnection();
                connection.connect();

                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return null;
                }

                inputStream = connection.getInputStream();
                final int CHUNK_SIZE = 4096;
                byte data[] = new byte[CHUNK_SIZE];
                int count;
                while ((count = inputStream.read(data)) != -1) {
                    // Returns before commit, handing the URL to onCancelled, which removes the
                    // key.
                    if (isCancelled()) return gifUrl;
                    outputStream.write(data, 0, count);
                }
                diskEditor.commit();
                return gifUrl;
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (outputStream != null) {
                        outputStream.close();
                    }
                    if (inputStream != null) {
                        inputStream.close();
                    }
                } catch (IOException e) {
                    /*NOP*/
                }
                if (connection != null) connection.disconnect();
            }
            return null;
        }

        /**
         * Runs on the UI thread in place of onPostExecute after cancel; gifUrl is null when the
         * download had already ended with null.
         */
        @Override
        protected void onCancelled(@Nullable final URL gifUrl) {
            pendingTasks.remove(this);
            callback.onFailure();
            if (gifUrl != null) removeGif(gifUrl);
        }

        @Override
        protected void onPostExecute(@Nullable final URL gifUrl) {
            // Leaves the queue first, so cancelTasks cannot reach a task that has finished.
            pendingTasks.remove(this);
            if (gifUrl == null) {
                callback.onFailure();
            } else {
                // Reads back the entry just committed; loadGif decodes the GIF here on the UI
                // thread.
                GifDecoder decoder = getInstance().loadGif(gifUrl);
                if (decoder != null) {
                    callback.onSuccess(decoder);
                } else {
                    callback.onFailure();
                }
            }
        }
    }

    private boolean removeGif(@NonNull final URL gifUrl) {
        try {
            // True only when an entry for the key existed and was removed.
            return getInstance().diskCache.remove(GIF_PREFIX + gifUrl.hashCode());
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    private static void drawScaledBitmap(
            final AppCompatImageView view,
            final ImageView.ScaleType scaleType,
            final Bitmap bitmap,
            final int width,
            final int height,
            final float radius) {
        // Clears the background, such as the placeholder circle, before the bitmap is shown.
        view.setBackgroundResource(android.R.color.transparent);
        switch (scaleType) {
            case CENTER_CROP:
                int bitmapWidth = bitmap.getWidth();
                int bitmapHeight = bitmap.getHeight();
                // Example: a 300x200 target and a 600x600 bitmap give widthSpace 0.5 and
                // heightSpace 0.333, so scale 0.5; the crop is 600x400 at offset (0, 100), which
                // the matrix scales to 300x200.
                float widthSpace = (1.0f * width) / bitmapWidth;
                float heightSpace = (1.0f * height) / bitmapHeight;
                // The larger factor makes the scaled bitmap cover both target sides, and the
                // surplus is trimmed evenly from both edges.
                float scale = Math.max(widthSpace, heightSpace);
                Matrix scalePerformer = new Matrix();
                scalePerformer.setScale(scale, scale);

                int scaledTileWidth = (int) Math.floor(width / scale);
                int scaledTileHeight = (int) Math.floor(height / scale);
                int offsetX = (bitmapWidth - scaledTileWidth) / 2;
                int offsetY = (bitmapHeight - scaledTileHeight) / 2;
                Bitmap validBitmap =
                        Bitmap.createBitmap(
                                bitmap,
                                offsetX,
                                offsetY,
                                scaledTileWidth,
                                scaledTileHeight,
                                scalePerformer,
                                false);
                RoundedDrawable rounded =
                        new RoundedDrawable(validBitmap, radius);
                ((RoundedImageView) view).setDrawable(rounded);
                break;
            case MATRIX:
                ((ZoomImageView) view).setBitmap(bitmap);
                break;
            default:
                // Reached by the FIT_XY avatar calls: the bitmap is stretched to width x height
                // without keeping its aspect ratio.
                Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, false);
                Drawable drawable =
                        new RoundedDrawable(scaled, radius);
                view.setImageDrawable(drawable);
                break;
        }
    }
}
