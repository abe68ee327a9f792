/*
 * Default framed layout that adds a NestedScrollView, built from this view's attributes and style,
 * filling the whole area.
 */
package com.ralvovio.common.widget.plus.df;

import android.content.Context;
import android.util.AttributeSet;

import androidx.core.widget.NestedScrollView;

public class PlusDefaultNestedRecyclerView extends PlusDefaultFrameLayout {
    private NestedScrollView scrollView;

    public PlusDefaultNestedRecyclerView(Context context) {
        this(context, null);
    }

    public PlusDefaultNestedRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlusDefaultNestedRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Added after the superclass constructor has run, so it follows any children added during
        // that constructor.
        scrollView = new NestedScrollView(context, attrs, defStyleAttr);
        addView(scrollView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }
}
