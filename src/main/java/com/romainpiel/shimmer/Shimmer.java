/*
 * Builder-style duration and repeat settings feed an ObjectAnimator that start creates for each
 * run and cancel stops. The animator drives the view's "offset" property through its setOffset
 * setter. When the animation ends, the view's shimmering flag is cleared and a redraw is posted.
 */
package com.romainpiel.shimmer;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.view.View;

/**
 * Runs the shimmer on a view: the highlight's offset is animated from 0 to the view's width. The
 * animation waits for the view's setup when the view has no size yet.
 */
public class Shimmer {
    private long duration = 1000;
    private int repeatCount = ObjectAnimator.INFINITE;
    private ObjectAnimator animator;

    public Shimmer setDuration(long duration) {
        this.duration = duration;
        return this;
    }

    public Shimmer setRepeatCount(int repeatCount) {
        this.repeatCount = repeatCount;
        return this;
    }

    public <V extends View & ShimmerViewBase> void start(final V shimmerView) {
        // While an animation runs, start does nothing, so repeated calls never stack animators.
        // After it ends or is cancelled, the next start replaces it.
        if (animator != null && animator.isRunning()) {
            return;
        }
        final Runnable animate = () -> {
            shimmerView.setShimmering(true);
            // The width is read only when this runs, which is why it waits for setup: a view
            // without a size would animate from 0 to 0.
            animator = ObjectAnimator.ofFloat(shimmerView, "offset", 0, shimmerView.getWidth());
            animator.setRepeatCount(repeatCount);
            animator.setDuration(duration);
            animator.addListener(new AnimatorListenerAdapter() {
                // With the default infinite repeat count, this runs only after cancel, because
                // Android's cancel also fires onAnimationEnd.
                @Override
                public void onAnimationEnd(Animator animation) {
                    shimmerView.setShimmering(false);
                    shimmerView.postInvalidate();
                }
            });
            animator.start();
        };
        if (shimmerView.isSetUp()) {
            animate.run();
        } else {
            shimmerView.setAnimationSetupCallback(target -> animate.run());
        }
    }

    public void cancel() {
        if (animator != null) {
            animator.cancel();
        }
    }
}
