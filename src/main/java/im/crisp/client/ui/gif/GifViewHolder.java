package im.crisp.client.ui.gif;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import im.crisp.client.Crisp;
import im.crisp.client.R;
import im.crisp.client.bus.CrispBus;
import im.crisp.client.cache.ImageCache;
import im.crisp.client.internal.model.content.AnimationContent;
import im.crisp.client.internal.utils.GifDecoder;
import im.crisp.client.internal.utils.ScaledBitmapDrawable;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Row of the GIF picker. Gets decoded GIFs back from ImageCache and animates them with its own
 * Timer, one per holder.
 */
final class GifViewHolder extends RecyclerView.ViewHolder implements ImageCache.GifCallback {

    private final AppCompatImageView gifView;

    private Timer gifTimer;

    GifViewHolder(View itemView) {
        super(itemView);

        //
        // References
        //

        this.gifView = itemView.findViewById(R.id.image_gif);
    }

    /**
     * Tapping a picker entry reports the animation through CrispBus.sendAnimation.
     */
    private static void onImageClicked(AnimationContent animationContent,
                                       View v) {
        CrispBus.getInstance().sendAnimation(animationContent);
    }

    /**
     * A failed fetch stops any animation still running from an earlier bind of this recycled
     * holder.
     */
    @Override
    public void onFailure() {
        this.stopTimer();
    }

    /**
     * Does nothing when no timer is running. The field is cleared so the next startGif creates a
     * fresh Timer. GifAdapter also calls it when the row is recycled.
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

    /**
     * Renders every frame once, cropped and scaled to the picker size. The timer then only swaps
     * drawables on the UI thread.
     */
    private void startGif(GifDecoder decoder) {
        this.stopTimer(); // Cancel previous timer
        this.gifTimer = new Timer();

        float width = ScaledBitmapDrawable.PICKER_WIDTH; // Desired width
        float height = ScaledBitmapDrawable.PICKER_HEIGHT; // Desired height

        int sourceWidth = decoder.getWidth();
        int sourceHeight = decoder.getHeight();

        float widthScale = width / sourceWidth;
        float heightScale = height / sourceHeight;
        // Example: a 200x100 source into a 100x100 target gives scales 0.5 and 1.0. The larger
        // one, 1.0, makes the source cover both sides.
        float scale = Math.max(widthScale, heightScale); // Scale source to cover desired width and/or height

        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);

        // The crop is in source pixels. In the example it is 100/1.0 = 100 wide, with left
        // (200-100)/2 = 50 and top 0, so the scaled result matches the target.
        int cropWidth = (int) Math.floor(width / scale);
        int cropHeight = (int) Math.floor(height / scale);
        int cropLeft = (sourceWidth - cropWidth) / 2;
        int cropTop = (sourceHeight - cropHeight) / 2;

        final int duration = decoder.getDuration();
        final int frameCount = decoder.getFrameCount();

        final ArrayList<ScaledBitmapDrawable> frames = new ArrayList<>(frameCount);
        for (int i = 0; i < frameCount; i++) {

            decoder.advance();
            frames.add(new ScaledBitmapDrawable(
                    Bitmap.createBitmap(decoder.getCurrentFrame(), cropLeft, cropTop, cropWidth, cropHeight, matrix, false),
                    ScaledBitmapDrawable.DEFAULT_RADIUS
            ));
        }

        TimerTask gifTask = new TimerTask() {

            private int frameIndex = 0;

            private void showFrame(ArrayList<ScaledBitmapDrawable> frames,
                                   int numberOfFrames) {
                this.showFrame(frames, frameIndex, numberOfFrames);
            }

            private void showFrame(ArrayList<ScaledBitmapDrawable> frames,
                                   int index,
                                   int numberOfFrames) {

                // frameIndex wraps to 0 after the last frame, so playback loops until the timer is
                // stopped.
                Drawable frame = frames.get(index);
                gifView.setImageDrawable(frame);

                int nextIndex = index + 1; // Increment for next iteration
                // If reached end of list, start from the beginning
                this.frameIndex = nextIndex < numberOfFrames ? nextIndex : 0;
            }

            @Override
            public void run() {

                // The timer thread only posts here, because setImageDrawable must run on the UI
                // thread.
                Crisp.runOnUiThread(() -> this.showFrame(frames, frameCount));
            }
        }; // task

        // Show each frame in a specific timespan defined by ratio between
        // animation duration and number of frames
        long delay = 0;
        // Timer periods are in milliseconds. Integer division drops the remainder: 1000 over 10
        // frames gives 100, and 1000 over 3 gives 333. A shorter animation than its frame count
        // still gets the 1 ms that the Timer needs.
        long period = Math.max(1, duration / frameCount);
        this.gifTimer.schedule(gifTask, delay, period);
    }

    /**
     * fetchGif answers through onSuccess or onFailure on this holder.
     */
    final void bind(AnimationContent animationContent) {

        ImageCache.getInstance().fetchGif(animationContent, this);

        this.gifView.setOnClickListener((v) -> GifViewHolder.onImageClicked(animationContent, v));
    }
}
