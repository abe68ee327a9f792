/*
 * Reserves blank space at one end of a RecyclerView's items, so that a view drawn over the list
 * has room to sit there. Span count, direction and reversal come from the layout manager through
 * updateLayoutInfo, which the constructor calls. getItemOffsets uses these values to give extra
 * space only to the items of the first row or of the last row. The spacing sizes are set through
 * the chained setters, and items take them up once decorations are invalidated.
 */
package com.ralvovio.common.widget.plus;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

public class PlusItemDecoration extends RecyclerView.ItemDecoration {
    RecyclerView.LayoutManager layoutManager;
    /**
     * Stays 1 for a layout manager of any type not handled in updateLayoutInfo.
     */
    private int spanCount = 1;
    private boolean isVertical;
    private boolean isReverse;
    /**
     * true reserves space before the first row; false reserves it after the last row.
     */
    private boolean isLeadingEdge = true;

    /**
     * Applied only in vertical lists, as a top or bottom offset.
     */
    private int spacingEdge;
    /**
     * Applied only in horizontal lists, as a left or right offset.
     */
    private int spacingInner;

    PlusItemDecoration(RecyclerView.LayoutManager layoutManager) {
        this.layoutManager = layoutManager;
        updateLayoutInfo();
    }

    public PlusItemDecoration setEdgeSpacing(int pixels) {
        this.spacingEdge = pixels;
        return this;
    }

    public PlusItemDecoration setInnerSpacing(int pixels) {
        this.spacingInner = pixels;
        return this;
    }

    PlusItemDecoration setLeadingEdge(boolean leading) {
        this.isLeadingEdge = leading;
        return this;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        boolean isFirstOrLast;
        if (isLeadingEdge) {
            // Positions below spanCount form the first row; with 3 spans these are positions 0, 1
            // and 2.
            isFirstOrLast = parent.getChildLayoutPosition(view) < spanCount;
        } else {
            int totalCount = layoutManager.getItemCount();
            int columns = 1;
            // Finds the size of the last row. With 10 items and 3 spans, the remainder is 1, so
            // only position 9 counts. With 9 items the remainder is 0, a full row, so positions 6
            // to 8 count. An empty list keeps 1.
            if (totalCount > 0 && spanCount > 1) {
                int remainder = totalCount % spanCount;
                columns = remainder != 0 ? remainder : spanCount;
            }
            isFirstOrLast = parent.getChildLayoutPosition(view) >= totalCount - columns;
        }

        // Only one axis gets space: edge spacing in vertical lists and inner spacing in horizontal
        // ones. Items outside the chosen row get zero on both axes.
        int edgeSpacing = isFirstOrLast && isVertical ? spacingEdge : 0;
        int innerSpacing = isFirstOrLast && !isVertical ? spacingInner : 0;

        // A reversed layout starts at the bottom or right, so the leading space moves to that side
        // and the trailing space moves to the top or left.
        if (isLeadingEdge) {
            if (isReverse) {
                outRect.bottom = edgeSpacing;
                outRect.right = innerSpacing;
            } else {
                outRect.top = edgeSpacing;
                outRect.left = innerSpacing;
            }
        } else {
            if (isReverse) {
                outRect.top = edgeSpacing;
                outRect.left = innerSpacing;
            } else {
                outRect.bottom = edgeSpacing;
                outRect.right = innerSpacing;
            }
        }
    }

    public void updateLayoutInfo() {
        // GridLayoutManager extends LinearLayoutManager, so it must be tested first or its span
        // count would be read as 1.
        if (layoutManager instanceof GridLayoutManager) {
            GridLayoutManager glm = (GridLayoutManager) layoutManager;
            spanCount = glm.getSpanCount();
            isReverse = glm.getReverseLayout();
            isVertical = glm.getOrientation() == OrientationHelper.VERTICAL;
        } else if (layoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager llm = (LinearLayoutManager) layoutManager;
            spanCount = 1;
            isReverse = llm.getReverseLayout();
            isVertical = llm.getOrientation() == OrientationHelper.VERTICAL;
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            StaggeredGridLayoutManager sglm = (StaggeredGridLayoutManager) layoutManager;
            spanCount = sglm.getSpanCount();
            isReverse = sglm.getReverseLayout();
            isVertical = sglm.getOrientation() == OrientationHelper.VERTICAL;
        }
    }
}
