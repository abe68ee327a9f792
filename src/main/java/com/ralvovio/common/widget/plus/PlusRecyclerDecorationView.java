/*
 * A view tied to a RecyclerView that appears only when the list reaches its start (leading) or its
 * end (trailing), and is moved by translation so it follows the scroll. attachRecyclerView
 * installs a PlusItemDecoration sized to this view plus its margins, so the list leaves a gap
 * where the view sits, and registers scroll and child-detach listeners. Each of those listeners,
 * and the first changed layout after attaching, recomputes visibility. When the view becomes
 * visible it may call the LoadMoreListener, gated by flags that updateDecoration and hiding
 * re-arm.
 */
package com.ralvovio.common.widget.plus;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.ralvovio.common.widget.recyclerview.adapter.HeaderAdapter;

import java.util.Arrays;

/**
 * 绑定到 recyclerView 上并跟随其滚动的头部或尾部view，
 * 通过 ItemDecoration 为其预留空间，显示时可触发加载更多
 */
public class PlusRecyclerDecorationView extends FrameLayout {
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private LoadMoreListener loadMoreListener;
    private PlusItemDecoration spacingDecoration;
    private boolean loadEnabled;
    /**
     * Starts false, so after creation no load fires until the view has been hidden once.
     */
    private boolean canLoadMore;
    private boolean loadMoreReady;
    private boolean isReverseLayout;
    private boolean isVerticalOrientation;
    private boolean isLeading;
    /**
     * Set by each attach, so the next changed layout pushes the measured size into the decoration.
     */
    private boolean pendingUpdate;

    public PlusRecyclerDecorationView(Context context) {
        super(context);
    }

    public PlusRecyclerDecorationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PlusRecyclerDecorationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    {
        // This instance initializer runs for every constructor. By default the view is leading,
        // loading is enabled and load-more is armed.
        isLeading = true;
        loadEnabled = true;
        loadMoreReady = true;
    }


    public void setLoadEnabled(boolean loadEnabled) {
        this.loadEnabled = loadEnabled;
    }

    public void setLoadMoreListener(LoadMoreListener listener) {
        this.loadMoreListener = listener;
    }

    public void updateDecoration() {
        loadMoreReady = true;
    }


    public void attachRecyclerView(RecyclerView recyclerView, boolean isLeading) {
        // Fails at once, because orientation, spacing and visibility checks all read the layout
        // manager.
        if (recyclerView.getLayoutManager() == null) {
            throw new IllegalStateException("no LayoutManager.");
        }

        this.isLeading = isLeading;
        // Detaches the decoration and listeners from any previous list, so only one list drives
        // this view.
        if (this.recyclerView != null) {
            this.recyclerView.removeItemDecoration(spacingDecoration);
            this.recyclerView.removeOnScrollListener(scrollListener);
            this.recyclerView.removeOnChildAttachStateChangeListener(childAttachListener);
        }
        this.recyclerView = recyclerView;
        this.layoutManager = recyclerView.getLayoutManager();
        updateOrientation();

        pendingUpdate = true;
        // Removes the old decoration from the new list too, which covers attaching to the same
        // list twice.
        if (spacingDecoration != null) {
            this.recyclerView.removeItemDecoration(spacingDecoration);
        }
        // isLeading becomes the decoration's leading-edge flag.
        spacingDecoration = new PlusItemDecoration(layoutManager).setLeadingEdge(isLeading);
        this.recyclerView.addItemDecoration(spacingDecoration);

        // Before this view is measured its size is zero, so in that case the spacing is set later
        // in onLayout.
        if (getWidth() > 0 && getHeight() > 0) {
            int[] size = getSizeWithMargins();
            spacingDecoration.setInnerSpacing(size[0]).setEdgeSpacing(size[1]);
            recyclerView.invalidateItemDecorations();
        }

        // Removing before adding keeps a listener from being registered twice when the same list
        // is attached again.
        recyclerView.removeOnScrollListener(scrollListener);
        recyclerView.addOnScrollListener(scrollListener);
        recyclerView.removeOnChildAttachStateChangeListener(childAttachListener);
        recyclerView.addOnChildAttachStateChangeListener(childAttachListener);
    }

    private void updateOrientation() {
        if (layoutManager instanceof GridLayoutManager) {
            GridLayoutManager glm = (GridLayoutManager) layoutManager;
            isReverseLayout = glm.getReverseLayout();
            isVerticalOrientation = glm.getOrientation() == OrientationHelper.VERTICAL;
        } else if (layoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager llm = (LinearLayoutManager) layoutManager;
            isReverseLayout = llm.getReverseLayout();
            isVerticalOrientation = llm.getOrientation() == OrientationHelper.VERTICAL;
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            StaggeredGridLayoutManager sglm = (StaggeredGridLayoutManager) layoutManager;
            isReverseLayout = sglm.getReverseLayout();
            isVerticalOrientation = sglm.getOrientation() == OrientationHelper.VERTICAL;
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Runs only when this view's bounds changed after an attach, which is when its measured
        // size becomes known.
        if (changed && pendingUpdate) {
            if (spacingDecoration != null) {
                int[] size = getSizeWithMargins();
                spacingDecoration.setInnerSpacing(size[0]).setEdgeSpacing(size[1]);
                recyclerView.invalidateItemDecorations();
            }
            refreshVisibility();
        }
        super.onLayout(changed, left, top, right, bottom);
    }

    /**
     * Returns {width plus left and right margins, height plus top and bottom margins} and also
     * writes both values to the decoration, which must already exist. Example: a height of 120
     * with top and bottom margins of 8 gives an edge spacing of 136. Without MarginLayoutParams
     * the margins count as zero.
     */
    private int[] getSizeWithMargins() {
        int heightMargin = 0;
        int widthMargin = 0;

        if (getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) getLayoutParams();
            heightMargin = mlp.topMargin + mlp.bottomMargin;
            widthMargin = mlp.leftMargin + mlp.rightMargin;
        }

        spacingDecoration.setEdgeSpacing(getHeight() + heightMargin).setInnerSpacing(getWidth() + widthMargin);
        return new int[]{getWidth() + widthMargin, getHeight() + heightMargin};
    }

    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            refreshVisibility();
        }
    };

    private final RecyclerView.OnChildAttachStateChangeListener childAttachListener = new RecyclerView.OnChildAttachStateChangeListener() {
        @Override
        public void onChildViewDetachedFromWindow(View view) {
            // Posted rather than run at once, since a child can detach in the middle of
            // RecyclerView's own layout or scroll pass.
            post(this::invalidateDecorations);
        }

        @Override
        public void onChildViewAttachedToWindow(View view) {
        }

        private void invalidateDecorations() {
            // Skips the invalidation while RecyclerView is computing a layout, but still updates
            // visibility.
            if (!recyclerView.isComputingLayout()) {
                recyclerView.invalidateItemDecorations();
            }
            refreshVisibility();
        }
    };

    /**
     * A leading view shows when the first item is visible and a trailing view when the last item
     * is; with no items, either view is hidden.
     */
    private void refreshVisibility() {
        if (isLeading) {
            setContentVisible(hasItems() && isAtStart());
        } else {
            setContentVisible(hasItems() && isAtEnd());
        }
    }

    private void setContentVisible(boolean visible) {
        // INVISIBLE rather than GONE keeps this view laid out, so its size still feeds the spacing
        // and the translation.
        setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        if (visible) {
            // Both flags are needed. canLoadMore comes back only after the view has been hidden,
            // and loadMoreReady only through updateDecoration, so each time the view scrolls into
            // sight triggers at most one load.
            if (loadEnabled && loadMoreReady && canLoadMore && loadMoreListener != null) {
                loadMoreListener.onLoadMore();
                canLoadMore = false;
                loadMoreReady = false;
            }
            // Recomputed on each scroll while visible, so the view keeps tracking the list's start
            // or end.
            int translationOffset = getTranslationOffset();
            if (isVerticalOrientation) {
                setTranslationY(translationOffset);
            } else {
                setTranslationX(translationOffset);
            }
        } else {
            this.canLoadMore = true;
        }
    }

    /**
     * A leading view follows the list start and a trailing view follows the end; a reversed layout
     * swaps the two.
     */
    private int getTranslationOffset() {
        return isLeading ? computeOffset(!isReverseLayout) : computeOffset(isReverseLayout);
    }

    /**
     * At the start, the view moves back by the scroll offset. At the end, a scroll range of 2000,
     * a size of 100 and an offset of 1500 give 2000 - 100 - 1500 = 400.
     */
    private int computeOffset(boolean isStart) {
        return isStart ? -getScrollOffset() : getScrollRange() - getSize() - getScrollOffset();
    }

    private boolean hasItems() {
        if (recyclerView.getAdapter() == null) {
            return false;
        }
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        // For a HeaderAdapter its getDataCount is checked instead of getItemCount.
        return adapter instanceof HeaderAdapter ?
                ((HeaderAdapter) adapter).getDataCount() > 0 :
                adapter.getItemCount() > 0;
    }

    private int getScrollOffset() {
        return isVerticalOrientation ?
                recyclerView.computeVerticalScrollOffset() :
                recyclerView.computeHorizontalScrollOffset();
    }

    private int getSize() {
        return isVerticalOrientation ? getHeight() : getWidth();
    }

    private int getScrollRange() {
        return isVerticalOrientation ?
                recyclerView.computeVerticalScrollRange() :
                recyclerView.computeHorizontalScrollRange();
    }

    private boolean isAtStart() {
        // Grid is tested before Linear because it is a subclass; both take the same branch result
        // here.
        if (layoutManager instanceof GridLayoutManager) {
            return ((GridLayoutManager) layoutManager).findFirstVisibleItemPosition() == 0;
        } else if (layoutManager instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition() == 0;
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            StaggeredGridLayoutManager sglm = (StaggeredGridLayoutManager) layoutManager;
            // There is one position per span; after sorting, the smallest one must be 0.
            int[] positions = sglm.findFirstVisibleItemPositions(null);
            Arrays.sort(positions);
            return positions[0] == 0;
        }
        return false;
    }

    private boolean isAtEnd() {
        if (layoutManager instanceof GridLayoutManager) {
            return ((GridLayoutManager) layoutManager).findLastVisibleItemPosition() ==
                    layoutManager.getItemCount() - 1;
        } else if (layoutManager instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition() ==
                    layoutManager.getItemCount() - 1;
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            StaggeredGridLayoutManager sglm = (StaggeredGridLayoutManager) layoutManager;
            int[] positions = sglm.findLastVisibleItemPositions(null);
            Arrays.sort(positions);
            // After sorting, index spanCount - 1 holds the largest last-visible position, and a
            // value at or past the last item index means the end is showing. Any other layout
            // manager returns false, which keeps the view hidden.
            return positions[sglm.getSpanCount() - 1] >= layoutManager.getItemCount() - 1;
        }
        return false;
    }
}
