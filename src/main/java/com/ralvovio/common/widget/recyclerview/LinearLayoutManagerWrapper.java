/*
 * Wraps LinearLayoutManager so that an IndexOutOfBoundsException raised while laying out children
 * is absorbed, and so that predictive item animations are turned off.
 */
package com.ralvovio.common.widget.recyclerview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class LinearLayoutManagerWrapper extends LinearLayoutManager {

    public LinearLayoutManagerWrapper(Context context) {
        super(context);
    }

    public LinearLayoutManagerWrapper(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // swallow index errors thrown while laying out children
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            // The exception is only printed and not rethrown, so the layout pass that threw is
            // left unfinished.
            e.printStackTrace();
        }
    }

    /**
     * Returning false keeps RecyclerView from running its predictive pre-layout pass for item
     * changes.
     */
    @Override
    public boolean supportsPredictiveItemAnimations() {
        return false;
    }
}
