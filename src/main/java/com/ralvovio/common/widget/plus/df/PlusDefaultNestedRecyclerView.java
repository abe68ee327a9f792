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
        // The frame's own attrs and defStyle are passed on to the scroll view, so the attributes
        // apply to both views.
        scrollView = new NestedScrollView(context, attrs, defStyleAttr);
        // The -1, -1 arguments are MATCH_PARENT for both width and height.
        addView(scrollView, -1, -1);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }
}
