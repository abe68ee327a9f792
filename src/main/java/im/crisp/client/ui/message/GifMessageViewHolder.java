/*
 * Plays an animated GIF inside a chat message. bind asks ImageCache for the animation with this
 * holder as the callback. On success every frame is decoded up front, cropped to the message size
 * and wrapped in a rounded drawable, then a java.util.Timer cycles through the frames, posting
 * each swap to the UI thread. A failure or a new start cancels the running timer.
 */
package im.crisp.client.ui.message;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import im.crisp.client.Crisp;
import im.crisp.client.R;
import im.crisp.client.cache.ImageCache;
import im.crisp.client.internal.model.content.AnimationContent;
import im.crisp.client.internal.utils.GifDecoder;
import im.crisp.client.internal.utils.ScaledBitmapDrawable;
import im.crisp.client.internal.util.SdkInfo;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

final class GifMessageViewHolder extends MessageHolder implements ImageCache.GifCallback {

    /**
     * Pixel values for 6 dp and 7 dp, computed once when the class is loaded.
     */
    public static final int GIF_MARGIN_HORIZONTAL = (int) SdkInfo.dpToPx(6);
    public static final int GIF_MARGIN_VERTICAL = (int) SdkInfo.dpToPx(7);

    private AppCompatImageView gifView;

    private Timer gifTimer;

    GifMessageViewHolder(View itemView) {
        super(itemView);

        //
        // References
        //

        this.gifView = itemView.findViewById(R.id.image_message);
    }

    @Override
    public void onFailure() {

        this.stopTimer();
    }

    /**
     * cancel discards the scheduled task and purge drops it from the queue. The field is nulled
     * because a cancelled Timer cannot schedule again, so startGif always makes a new one.
     */
    void stopTimer() {

        if (this.gifTimer != null) {

            this.gifTimer.cancel();
            this.gifTimer.purge();
            this.gifTimer = null;
        }

    }

    @Override
    public void onSuccess(GifDecoder decoder) {

        this.startGif(decoder);
    }

    private void startGif(GifDecoder decoder) {

        this.stopTimer(); // Cancel previous timer
        this.gifTimer = new Timer();

        float width = ScaledBitmapDrawable.MESSAGE_WIDTH; // Desired width
        float height = ScaledBitmapDrawable.MESSAGE_HEIGHT; // Desired height

        int sourceWidth = decoder.getWidth();
        int sourceHeight = decoder.getHeight();

        float widthScale = width / sourceWidth;
        float heightScale = height / sourceHeight;
        // Cover-and-crop example: for a 200 by 100 target and a 400 by 400 source, the scales are
        // 0.5 and 0.25, so 0.5 is used. The crop is 400 by 200 at left 0 and top 100, the centred
        // band that scales down to exactly 200 by 100.
        float scale = Math.max(widthScale, heightScale); // Scale source to cover desired width and/or height

        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);

        int cropWidth = (int) Math.floor(width / scale);
        int cropHeight = (int) Math.floor(height / scale);
        int cropLeft = (sourceWidth - cropWidth) / 2;
        int cropTop = (sourceHeight - cropHeight) / 2;

        final int duration = decoder.getDuration();
        final int frameCount = decoder.getFrameCount();

        final ArrayList<ScaledBitmapDrawable> frames = new ArrayList<>(frameCount);
        for (int i = 0; i < frameCount; i++) {

            // The decoder is advanced before each read, and all frames are built here so each
            // timer tick only swaps a drawable.
            decoder.advance();
            frames.add(new ScaledBitmapDrawable(
                    Bitmap.createBitmap(decoder.getCurrentFrame(), cropLeft, cropTop, cropWidth, cropHeight, matrix, false),
                    ScaledBitmapDrawable.DEFAULT_RADIUS
            ));
        }

        TimerTask gifTask = new TimerTask() {

            // Index of the next frame to show; with three frames it runs 0, 1, 2, 0 and so on.
            private int frameIndex = 0;

            private void showFrame(ArrayList<ScaledBitmapDrawable> frames,
                                   int numberOfFrames) {
                this.showFrame(frames, frameIndex, numberOfFrames);
            }

            private void showFrame(ArrayList<ScaledBitmapDrawable> frames,
                                   int index,
                                   int numberOfFrames) {

                Drawable frame = frames.get(index);
                gifView.setImageDrawable(frame);

                int nextIndex = index + 1; // Increment for next iteration
                // If reached end of list, start from the beginning
                this.frameIndex = nextIndex < numberOfFrames ? nextIndex : 0;
            }

            @Override
            public void run() {

                // Timer runs its tasks on its own background thread, so the view update is posted
                // to the UI thread, where frameIndex is read and advanced.
                Crisp.runOnUiThread(() -> this.showFrame(frames, frameCount));
            }
        }; // task

        // Show each frame in a specific timespan defined by ratio between
        // animation duration and number of frames
        long delay = 0;
        // The period is in milliseconds. Integer division, e.g. 1000 over 3 frames gives 333, and
        // at least the 1 ms that the Timer needs.
        long period = Math.max(1, duration / frameCount);
        this.gifTimer.schedule(gifTask, delay, period);
    }

    final void bind(AnimationContent animationContent) {
        ImageCache.getInstance().fetchGif(animationContent, this);
    }
}
