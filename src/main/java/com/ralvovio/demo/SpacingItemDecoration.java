/*
 * Adds fixed gaps between RecyclerView items along one axis, with optional extra space before the
 * first item and after the last, and can paint a colour band in each gap. RecyclerView asks
 * getItemOffsets for each child's insets and calls onDrawOver after it draws the children. Every
 * constructor passes its values on to the five-argument one, with defaults of Vertical
 * orientation, no colour and zero edge sizes.
 */
package com.ralvovio.demo;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class SpacingItemDecoration extends RecyclerView.ItemDecoration {
    private int backgroundColor = -1;
    private ColorDrawable divider;
    private SpacingItemDecoration.Orientation orientation;
    private int spacing;
    private int startSize;
    private int endSize;

    public enum Orientation {
        Horizontal,
        Vertical
    }

    public SpacingItemDecoration(int spacing) {
        this(spacing, SpacingItemDecoration.Orientation.Vertical);
    }

    public SpacingItemDecoration(int spacing, SpacingItemDecoration.Orientation orientation) {
        this(spacing, orientation, -1);
    }

    public SpacingItemDecoration(int spacing, SpacingItemDecoration.Orientation orientation, int backgroundColor) {
        this(spacing, orientation, backgroundColor, 0, 0);
    }

    public SpacingItemDecoration(int spacing, int startSize, int endSize) {
        this(spacing, SpacingItemDecoration.Orientation.Vertical, startSize, endSize);
    }

    public SpacingItemDecoration(int spacing, SpacingItemDecoration.Orientation orientation, int startSize, int endSize) {
        this(spacing, orientation, -1, startSize, endSize);
    }

    public SpacingItemDecoration(int spacing, SpacingItemDecoration.Orientation orientation, int backgroundColor,
                                 int startSize, int endSize) {
        this.orientation = SpacingItemDecoration.Orientation.Vertical;
        this.spacing = spacing;
        this.orientation = orientation;
        this.startSize = startSize;
        this.endSize = endSize;
        // A colour of -1 means no band; since that int is opaque white (0xFFFFFFFF), pure white
        // cannot be used as a band colour.
        if (backgroundColor != -1)
            this.divider = new ColorDrawable(backgroundColor);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
        if (this.backgroundColor > 0)
            c.drawColor(this.backgroundColor);
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);
        // Without a colour, nothing is drawn over the items.
        if (this.divider == null)
            return;

        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();

        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; ++i) {
            View child = parent.getChildAt(i);

            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Each band lies just below a child, spans the padded width and is spacing pixels
            // tall. It is therefore a horizontal strip even in Horizontal orientation, and one is
            // drawn under the last visible child too.
            int top = child.getBottom() + lp.bottomMargin;
            int bottom = top + spacing;
            this.divider.setBounds(left, top, right, bottom);
            this.divider.draw(c);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // For spacing 8, start 16, end 24 and three vertical items, item 0 gets top 16, item 1
        // gets top 8, and item 2 gets top 8 and bottom 24; a single item gets both the start and
        // the end space.
        int itemPosition = parent.getChildAdapterPosition(view);
        if (this.startSize > 0 && itemPosition == 0)
            this.setOffset(outRect, this.startSize);

        // Every item but the first gets spacing on its leading edge, including a view whose
        // position is NO_POSITION (-1).
        if (itemPosition != 0)
            this.setOffset(outRect, this.spacing);

        if (this.endSize > 0 && itemPosition == parent.getAdapter().getItemCount() - 1)
            switch (this.orientation) {
                case Vertical:
                    outRect.bottom = this.endSize;
                    break;
                case Horizontal:
                    outRect.right = this.endSize;
                    break;
            }
    }

    private void setOffset(Rect outRect, int offset) {
        switch (this.orientation) {
            case Horizontal:
                outRect.left = offset;
                break;
            case Vertical:
                outRect.top = offset;
                break;
        }
    }
}
