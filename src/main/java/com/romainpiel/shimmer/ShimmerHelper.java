/*
 * Does the drawing side of the shimmer through a Paint it shares with the view. It builds a
 * horizontal gradient (primary, reflection, primary) and slides it by translating the shader's
 * local matrix. start builds the shader and, on its first call only, fires the setup callback that
 * Shimmer registers to begin animating. setOffset invalidates the view so each animator step
 * forces a redraw, and updateAnimation applies the offset while shimmering and strips the shader
 * otherwise.
 */
package com.romainpiel.shimmer;

import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class ShimmerHelper {

    private boolean shimmering;
    private boolean started;

    private View view;
    private Paint paint;
    private Matrix matrix;
    private float offset;

    private int reflectionColor;
    private int primaryColor;

    private LinearGradient shader;

    private ShimmerHelper.AnimationSetupCallback animationSetupCallback;

    public ShimmerHelper(View view, Paint paint, AttributeSet attrs) {
        this.view = view;
        this.paint = paint;
        init(attrs);
    }

    public float getOffset() {
        return offset;
    }

    public void setOffset(float offset) {
        this.offset = offset;
        view.invalidate();
    }

    public void setShimmering(boolean isShimmering) {
        shimmering = isShimmering;
    }

    public boolean isShimmering() {
        return shimmering;
    }

    public boolean isStarted() {
        return started;
    }

    public void setAnimationSetupCallback(ShimmerHelper.AnimationSetupCallback animationSetupCallback) {
        this.animationSetupCallback = animationSetupCallback;
    }

    public int getPrimaryColor() {
        return primaryColor;
    }

    public void setPrimaryColor(int primaryColor) {
        this.primaryColor = primaryColor;
        // Colours are re-applied only after start, since start builds the shader from whatever
        // colours are current.
        if (started) {
            createShader();
        }
    }

    public int getReflectionColor() {
        return reflectionColor;
    }

    public void setReflectionColor(int reflectionColor) {
        this.reflectionColor = reflectionColor;
        if (started) {
            createShader();
        }
    }

    private void init(AttributeSet attrs) {
        reflectionColor = Color.WHITE;

        if (attrs != null) {
            // Reads reflectionColor from the ShimmerView styleable, defaulting to white. A read
            // failure is logged and keeps the default.
            TypedArray a = view.getContext().obtainStyledAttributes(attrs, R.styleable.ShimmerView, 0, 0);

            if (a != null) {
                try {
                    reflectionColor = a.getColor(R.styleable.ShimmerView_reflectionColor, Color.WHITE);
                } catch (Exception e) {
                    Log.e("ShimmerTextView", "Error while creating the view:", e);
                } finally {
                    a.recycle();
                }
            }
        }

        matrix = new Matrix();
    }

    private void createShader() {
        int color = primaryColor;
        // The gradient spans x from -width to 0 with the reflection colour at its middle. CLAMP
        // paints everything right of 0 in primaryColor, so at offset 0 the highlight lies off the
        // left edge: width 200 puts the peak at -100.
        shader = new LinearGradient(
                -view.getWidth(),
                0,
                0,
                0,
                new int[]{color, reflectionColor, color},
                new float[]{0, 0.5f, 1},
                Shader.TileMode.CLAMP);
        paint.setShader(shader);
    }

    protected void start() {
        createShader();

        if (!started) {
            started = true;

            if (animationSetupCallback != null) {
                animationSetupCallback.onSetup(view);
            }
        }
    }

    public void updateAnimation() {
        if (shimmering) {
            // Restores the shader after the non-shimmering branch removed it from the paint.
            if (paint.getShader() == null) {
                paint.setShader(shader);
            }
            // The shift is twice the offset. As the offset runs from 0 to width, the highlight
            // peak moves from -width/2 to 1.5*width, fully crossing the view: width 200 moves it
            // from -100 to 300.
            matrix.setTranslate(2 * offset, 0);
            shader.setLocalMatrix(matrix);
        } else {
            paint.setShader(null);
        }
    }

    public interface AnimationSetupCallback {

        void onSetup(View target);
    }
}
