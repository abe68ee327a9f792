/*
 * TextView that sizes its left and right compound drawables each time
 * setCompoundDrawablesWithIntrinsicBounds runs. They are either scaled to the text size with their
 * aspect ratio kept, or set to the width and height from XML. The constructor reads these
 * attributes and then re-applies the existing drawables so they take the configured size.
 */
package com.ralvovio.common.widget.text;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.ralvovio.demo.AppResources;

// drawable尺寸可以直接在xml中设置
public class TextViewPlus extends AppCompatTextView {

    /**
     * Defaults to true, so the XML width and height are used only when this is turned off.
     */
    private boolean alignTextLineHeight;
    /**
     * -1 when the attribute is absent.
     */
    private int drawableHeight;
    private int drawableWidth;

    public TextViewPlus(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray array = context.obtainStyledAttributes(attrs, AppResources.Styleable.TextViewPlus);
        alignTextLineHeight = array.getBoolean(AppResources.Styleable.TextViewPlus_drawableAlignTextLingHeight, true);
        drawableHeight = array.getDimensionPixelSize(AppResources.Styleable.TextViewPlus_drawableHeight, -1);
        drawableWidth = array.getDimensionPixelSize(AppResources.Styleable.TextViewPlus_drawableWidth, -1);
        array.recycle();

        // The fields were still unset while the super constructor ran, so the drawables are
        // applied again here with the attribute values now in place.
        refreshCompoundDrawables();
    }

    private void refreshCompoundDrawables() {
        // getCompoundDrawables returns left, top, right and bottom in that order, and passing them
        // back runs the override below.
        Drawable[] compoundDrawables = getCompoundDrawables();
        setCompoundDrawablesWithIntrinsicBounds(compoundDrawables[0], compoundDrawables[1], compoundDrawables[2], compoundDrawables[3]);
    }

    /**
     * 根据xml配置重设左右drawable的尺寸
     */
    @Override
    public void setCompoundDrawablesWithIntrinsicBounds
    (@Nullable Drawable left, @Nullable Drawable top, @Nullable Drawable right, @Nullable Drawable bottom) {
        if (left != null) {
            int drawableHeight = alignTextLineHeight ? (int) getTextSize() : this.drawableHeight;
            // Example: text size 42 px and an icon with intrinsic size 64 x 32 give height 42 and
            // width 64 / 32 * 42 = 84. The float division keeps the ratio, and the result is
            // truncated to int.
            int drawableWidth = alignTextLineHeight ? (int) ((float) left.getIntrinsicWidth() / left.getIntrinsicHeight() * drawableHeight) : this.drawableWidth;
            left.setBounds(0, 0, drawableWidth, drawableHeight);
        }
        if (right != null) {
            int drawableHeight = alignTextLineHeight ? (int) getTextSize() : this.drawableHeight;
            int drawableWidth = alignTextLineHeight ? (int) ((float) right.getIntrinsicWidth() / right.getIntrinsicHeight() * drawableHeight) : this.drawableWidth;
            right.setBounds(0, 0, drawableWidth, drawableHeight);
        }
        // Top and bottom drawables always keep their intrinsic size, whatever the attributes say.
        if (top != null) {
            top.setBounds(0, 0, top.getIntrinsicWidth(), top.getIntrinsicHeight());
        }
        if (bottom != null) {
            bottom.setBounds(0, 0, bottom.getIntrinsicWidth(), bottom.getIntrinsicHeight());
        }
        // setCompoundDrawables uses the bounds already set on each drawable.
        setCompoundDrawables(left, top, right, bottom);
    }
}
