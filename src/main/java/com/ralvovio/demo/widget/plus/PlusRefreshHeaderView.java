/*
 * Pull-to-refresh header that shows an arrow image and spins it a full circle each second while
 * refreshing. The constructors chain to one that inflates the header layout into this frame and
 * finds the arrow. onRefreshing builds a single endless rotation animator on first use and
 * restarts it each time. onReset and onComplete end the animator, and onReset also sets the arrow
 * back to 0 degrees.
 */
package com.ralvovio.demo.widget.plus;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ralvovio.common.widget.plus.RefreshHeader;
import com.ralvovio.demo.ResourceIds;

public class PlusRefreshHeaderView extends FrameLayout implements RefreshHeader {
    public PlusRefreshHeaderView(Context context) {
        this(context, null);
    }

    public PlusRefreshHeaderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlusRefreshHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        inflate(context, ResourceIds.Layout.plus_pull_refresh, this);
        arrowImage = findViewById(ResourceIds.Id.image);
    }

    ImageView arrowImage;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height spec becomes AT_MOST 536,870,911 (Integer.MAX_VALUE >> 2), which fits
        // MeasureSpec's 30-bit size, so the header measures to its content whatever height the
        // parent offers.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }

    @Override
    public void setIsHeaderOrFooter(boolean isHeaderOrFooter) {

    }

    @Override
    public void onPull(float percent) {

    }

    @Override
    public void onReset() {
        arrowImage.setRotation(0);
        if(rotationAnimator != null){
            rotationAnimator.end();
        }
    }

    @Override
    public void onRefreshing() {
        arrowImage.setRotation(0);
        if(rotationAnimator == null){
            rotationAnimator = ObjectAnimator.ofFloat(arrowImage, "rotation", 0,360);
            rotationAnimator.setDuration(1000);
            rotationAnimator.setInterpolator(new LinearInterpolator());
            // Repeats forever, restarting from 0 degrees each cycle, until end() is called.
            rotationAnimator.setRepeatCount(ObjectAnimator.INFINITE);
            rotationAnimator.setRepeatMode(ObjectAnimator.RESTART);
        }
        rotationAnimator.start();
    }

    @Override
    public void onRelease() {

    }

    ObjectAnimator rotationAnimator;

    @Override
    public void onComplete() {
        if(rotationAnimator != null){
            // end() jumps to the final value, 360 degrees, which looks the same as 0.
            rotationAnimator.end();
        }
    }
}
