/*
 * Keeps every shimmer setting in a ShimmerHelper that works on this view's own Paint, so
 * TextView's normal drawing shows the effect. Calls for color, offset, shimmering and the setup
 * callback pass straight through to the helper. The view feeds the helper its size and draw
 * events: it calls start on each size change and updateAnimation on each draw, and isSetUp reports
 * whether start has run.
 */
package com.romainpiel.shimmer;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView whose text carries the moving highlight that ShimmerHelper draws; the text color is
 * the gradient's primary color.
 */
public class ShimmerTextView extends TextView implements ShimmerViewBase {

    private ShimmerHelper shimmerHelper;

    public ShimmerTextView(Context context) {
        super(context);
        init(null);
    }

    public ShimmerTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public ShimmerTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        // The helper gets the view's Paint, so changes it makes there apply when TextView draws;
        // attrs is null when the view is built from code.
        shimmerHelper = new ShimmerHelper(this, getPaint(), attrs);
        shimmerHelper.setPrimaryColor(getCurrentTextColor());
    }

    public float getOffset() {
        return shimmerHelper.getOffset();
    }

    public void setOffset(float offset) {
        shimmerHelper.setOffset(offset);
    }

    public int getReflectionColor() {
        return shimmerHelper.getReflectionColor();
    }

    public void setReflectionColor(int color) {
        shimmerHelper.setReflectionColor(color);
    }

    @Override
    public boolean isShimmering() {
        return shimmerHelper.isShimmering();
    }

    @Override
    public void setShimmering(boolean isShimmering) {
        shimmerHelper.setShimmering(isShimmering);
    }

    @Override
    public void setAnimationSetupCallback(ShimmerHelper.AnimationSetupCallback callback) {
        shimmerHelper.setAnimationSetupCallback(callback);
    }

    @Override
    public boolean isSetUp() {
        return shimmerHelper.isStarted();
    }

    @Override
    public void setTextColor(int color) {
        super.setTextColor(color);
        // TextView's constructor can call setTextColor before init has run, while shimmerHelper is
        // still null; init then reads the current text color itself.
        if (shimmerHelper != null) {
            shimmerHelper.setPrimaryColor(getCurrentTextColor());
        }
    }

    @Override
    public void setTextColor(ColorStateList colors) {
        super.setTextColor(colors);
        if (shimmerHelper != null) {
            shimmerHelper.setPrimaryColor(getCurrentTextColor());
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // This runs on every size change, including the first, which is when isSetUp can first
        // turn true.
        shimmerHelper.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Updating before super.onDraw lets this frame's text use the animation state just
        // computed.
        shimmerHelper.updateAnimation();
        super.onDraw(canvas);
    }
}
