/*
 * Implements a FrameLayout that lets the user drag a header down at the top of its content, or a
 * footer up at the bottom, and fires a refresh or load-more callback when the drag passes a
 * threshold. onFinishInflate finds the header, content, footer and optional scroll view by id and
 * checks their types. onMeasure records the header and footer heights, and onLayout places the
 * children using headerOffset, footerOffset and contentOffset. Touch events pass through
 * onInterceptTouchEvent, which sets scrollState, and then through onTouchEvent and handleTouch,
 * which accumulate pullDistance and move the views either with the Scroller (style 0) or by
 * changing offsets and re-laying out. After a callback, the host calls finishRefresh or
 * finishLoadMore to animate back and clear the busy flags.
 */
package com.ralvovio.common.widget.plus;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.Scroller;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.NestedScrollingChild;
import androidx.core.view.ViewCompat;

import com.google.android.material.appbar.AppBarLayout;
import com.ralvovio.demo.AppResources;

import java.util.ArrayList;
import java.util.List;

public class PlusRefreshLayout extends FrameLayout {
    public static String TAG = PlusRefreshLayout.class.getSimpleName();

    /**
     * Values stored in scrollState: no pull, pulling the header down, and pulling the footer up.
     */
    private static byte STATE_NORMAL = 0;
    private static byte STATE_PULL_DOWN = 1;
    private static byte STATE_PULL_UP = 2;

    protected View headerView;
    protected View contentView;
    protected View footerView;
    protected View scrollView;
    protected AppBarLayout appBarLayout;
    /**
     * Current distance during the stepped return animation; animateStep lowers it by smoothLength
     * on each step until it reaches its target.
     */
    private int animOffset;

    // Touch event related values
    private int activePointerId;
    /**
     * Y of the previous move event seen by handleTouch; 0 means there is no earlier sample, so the
     * first move after resetTouch adds no delta.
     */
    private float lastY;
    /**
     * Last positions used by onInterceptTouchEvent and onTouchEvent to judge the direction of each
     * move; they are overwritten on every move and zeroed by resetTouch, and a value of 0 or below
     * makes the move handlers skip direction detection.
     */
    float touchDownY;
    float touchDownX;

    /**
     * Raw finger movement of the latest move; totalDeltaY sums these since the gesture began, and
     * pullDistance sums the resisted, sign-inverted steps actually applied to the views.
     */
    private int deltaY;
    private int totalDeltaY;
    private int pullDistance;

    /**
     * Multiplied by .3 and subtracted from the pull ratio in getRatio, so larger values slow the
     * pull; the default .01 removes .003.
     */
    private float friction = .01f;

    protected boolean refreshEnabled = true;
    protected boolean loadMoreEnabled = true;

    /**
     * Pixel heights; headerHeight and footerHeight come from measurement unless a setter fixed
     * them, and a non-zero refreshHeight replaces headerHeight as the release threshold for
     * refresh.
     */
    protected int headerHeight;
    protected int refreshHeight;
    protected int footerHeight;

    /**
     * Offsets read by layoutChildren: headerOffset brings the header down from its hidden spot
     * above the top, footerOffset brings the footer up from below the bottom, and contentOffset
     * shifts the content and extra children vertically.
     */
    private int headerOffset;
    private int footerOffset;
    private int contentOffset;

    /**
     * Pull styles 0 to 3: 0 scrolls the whole layout through the Scroller, 1 moves only the header
     * or footer, 2 shows it fully and moves the content, and 3 moves both, with the header or
     * footer at half rate.
     */
    private int headerStyle = 0;
    private int footerStyle = 0;

    /**
     * duration delays finishRefresh and finishLoadMore; smoothLength is the pixels per return step
     * and smoothDuration the millis between steps, so with 50 and 3 a 200-pixel return takes four
     * steps.
     */
    private int duration = 300;
    private int smoothLength = 50;
    private int smoothDuration = 3;

    private int refreshBackgroundRes;
    private int loadMoreBackgroundRes;

    protected OnRefreshListener refreshListener;
    protected LoadMoreListener loadMoreListener;
    protected OnErrorListener onErrorListener;

    /**
     * Set by startRefresh and startLoadMore and cleared only in the delayed runnables of
     * finishRefresh and finishLoadMore; while either is set, canRefresh or canLoadMore returns
     * false, so a second pull cannot fire the callback again.
     */
    private boolean refreshing;
    private boolean loadingMore;

    /**
     * Set from the direction of each move; a pull state makes onInterceptTouchEvent take the
     * gesture from the children and routes onTouchEvent to handleTouch.
     */
    private int scrollState = STATE_NORMAL;
    /**
     * In coordinator mode, true only while the app bar offset is 0; used instead of asking the
     * content whether it can scroll.
     */
    private boolean appBarExpanded = true;
    /**
     * When a setter has fixed a height, onMeasure keeps that value instead of the measured one.
     */
    private boolean headerHeightSet;
    private boolean footerHeightSet;

    /**
     * When true, handleTouch uses getActionMasked and getScrollRatio; otherwise it uses the raw
     * getAction and the linear getRatio.
     */
    private boolean doubleScrollable = false;

    /**
     * Tracks the layout's own scroll for style 0; smoothScrollBy starts from the Scroller's final
     * position so consecutive calls chain, and computeScroll applies the result.
     */
    private Scroller scroller = new Scroller(getContext());
    private boolean pointerDown = false;

    /**
     * Marks activePointerId as absent after up or cancel, which makes a later move in handleTouch
     * return false.
     */
    private final int invalidPointer = -1;
    /**
     * Shapes getScrollRatio so that resistance grows as the pull nears the height of the header or
     * footer.
     */
    DecelerateInterpolator  decelerateInterpolator = new DecelerateInterpolator(0.2f);
    /**
     * Read from the plus_is_coo attribute; when true, the content must be a CoordinatorLayout
     * whose first child is the AppBarLayout, and the scroll checks use the app bar and scrollView.
     */
    private boolean coordinatorModeSet;

    public PlusRefreshLayout(Context context) {
        this(context, null);
    }

    public PlusRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Only attributes actually present in the XML or the style are visited, so the field defaults
     * stay for the rest; the array is recycled even if a read throws.
     */
    public PlusRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, AppResources.Styleable.PlusRefreshLayout, defStyleAttr, 0);

        try {
            int n = a.getIndexCount();
            for (int i = 0; i < n; i++) {
                int attr = a.getIndex(i);
                if (attr == AppResources.Styleable.PlusRefreshLayout_plus_enabled_up) {
                    setRefreshEnabled(a.getBoolean(attr, true));
                } else if (attr == AppResources.Styleable.PlusRefreshLayout_plus_enabled_down) {
                    setLoadMoreEnabled(a.getBoolean(attr, true));
                } else if (attr == AppResources.Styleable.PlusRefreshLayout_plus_style_up) {
                    headerStyle = a.getInt(attr, 0);
                } else if (attr == AppResources.Styleable.PlusRefreshLayout_plus_style_down) {
                    footerStyle = a.getInt(attr, 0);
                } else if (attr == AppResources.Styleable.PlusRefreshLayout_plus_friction) {
                    setFriction(a.getFloat(attr, .01f));
                } else if (attr == AppResources.Styleable.PlusRefreshLayout_plus_duration) {
                    duration = a.getInt(attr, 300);
                } else if (attr == AppResources.Styleable.PlusRefreshLayout_plus_smooth_duration) {
                    smoothDuration = a.getInt(attr, 3);
                } else if (attr == AppResources.Styleable.PlusRefreshLayout_plus_smooth_length) {
                    smoothLength = a.getInt(attr, 50);
                } else if (attr == AppResources.Styleable.PlusRefreshLayout_plus_bg_up) {
                    refreshBackgroundRes = a.getResourceId(attr, android.R.color.transparent);
                } else if (attr == AppResources.Styleable.PlusRefreshLayout_plus_bg_down) {
                    loadMoreBackgroundRes = a.getResourceId(attr, android.R.color.transparent);
                } else if (attr == AppResources.Styleable.PlusRefreshLayout_plus_is_coo) {
                    coordinatorModeSet = a.getBoolean(attr, false);
                }
            }
        } finally {
            a.recycle();
        }
    }

    /**
     * Registers the offset listener so appBarExpanded follows the app bar; onFinishInflate calls
     * it once, after appBarLayout is found.
     */
    private void bindAppBarListener() {
        if (appBarLayout != null) {
            appBarLayout.addOnOffsetChangedListener(this::onAppBarOffsetChanged);
        }
    }

    /**
     * Any offset other than 0, including a partly collapsed bar, counts as not expanded.
     */
    private void onAppBarOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        appBarExpanded = verticalOffset == 0;
    }

    /**
     * Function to change the background of refresh header.
     *
     * @param refreshBackgroundRes The resource for the background
     */
    public void setRefreshBackgroundResource(int refreshBackgroundRes) {
        // Applied as this layout's own background on the next header move in handleTouch, not
        // immediately.
        this.refreshBackgroundRes = refreshBackgroundRes;
    }

    /**
     * Function to change the background of loadMore footer.
     *
     * @param loadMoreBackgroundRes The resource for the background
     */
    public void setLoadMoreBackgroundResource(int loadMoreBackgroundRes) {
        // Applied as this layout's background on the next footer move in handleTouch.
        this.loadMoreBackgroundRes = loadMoreBackgroundRes;
    }

    /**
     * Sets the header height
     *
     * @param height Integer value for the height
     */
    public void setHeaderHeight(int height) {
        // Also marks the height as fixed, so onMeasure stops overwriting it with the measured
        // height.
        this.headerHeight = height;
        headerHeightSet = true;
    }

    /**
     * Sets the header height used to trigger the refresh listener
     *
     * @param height Integer value for the height
     */
    public void setRefreshHeight(int height) {
        // 0 makes getCompleteRefreshHeight fall back to headerHeight.
        this.refreshHeight = height;
    }

    /**
     * Sets the footer height
     *
     * @param height Integer value for the height
     */
    public void setFooterHeight(int height) {
        this.footerHeight = height;
        footerHeightSet = true;
    }

    /**
     * Sets the refresh enabled state
     *
     * @param enabled Boolean state to enable or disable
     */
    public void setRefreshEnabled(boolean enabled) {
        // Checked by canRefresh on the next pull; a refresh that is already running is not
        // stopped.
        this.refreshEnabled = enabled;
    }

    /**
     * Sets the loadMore enabled state
     *
     * @param enabled Boolean state to enable or disable
     */
    public void setLoadMoreEnabled(boolean enabled) {
        this.loadMoreEnabled = enabled;
    }

    /**
     * registers a listener for the refresh event
     *
     * @param listener Listener to register
     */
    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    /**
     * registers a listener for the loadMore event
     *
     * @param listener Listener to register
     */
    public void setOnLoadMoreListener(LoadMoreListener listener) {
        loadMoreListener = listener;
    }

    /**
     * @return LoadMoreListener 获取loadMoreListener
     */
    public LoadMoreListener getLoadMoreListener() {
        return loadMoreListener;
    }

    public OnRefreshListener getOnRefreshListener() {
        return refreshListener;
    }

    public OnErrorListener getOnErrorListener() {
        return onErrorListener;
    }

    public boolean getLoadMoreEnabled() {
        return loadMoreEnabled;
    }

    /**
     * Sets the custom friction applied to pull.  Higher means more resistance
     *
     * @param friction float
     */
    public void setFriction(float friction) {
        this.friction = friction;
    }

    /**
     * Sets the delay in millis before a refresh or load more is finished
     */
    public void setDuration(int duration) {
        this.duration = duration;
    }

    /**
     * Sets the length in pixels for each step of return animation
     */
    public void setSmoothLength(int smoothLength) {
        this.smoothLength = smoothLength;
    }

    /**
     * Sets the delay in millis between the steps of return animation
     */
    public void setSmoothDuration(int smoothDuration) {
        this.smoothDuration = smoothDuration;
    }

    /**
     * Function to set the style of the header and footer.
     *
     * @param headerStyle
     * @param footerStyle
     */
    public void setStyles(int headerStyle, int footerStyle) {
        // Orders the children for drawing and touch: bringChildToFront moves a view to the end of
        // the child list, so each later call wins. The content moves first when a style is 2 or 3,
        // the header or footer next when its style is 0 or 1, and finally all extra children go on
        // top in their original order.
        this.headerStyle = headerStyle;
        this.footerStyle = footerStyle;

        if (headerStyle == 2 || headerStyle == 3) {
            bringChildToFront(contentView);
        }
        if (this.footerStyle == 2 || this.footerStyle == 3) {
            bringChildToFront(contentView);
        }

        if (headerView != null) {
            if (this.headerStyle == 0 || this.headerStyle == 1) {
                bringChildToFront(headerView);
            }
        }
        if (footerView != null) {
            if (this.footerStyle == 0 || this.footerStyle == 1) {
                bringChildToFront(footerView);
            }
        }

        // Extra children are collected first because bringChildToFront reorders the children while
        // the loop reads them by index.
        int n = getChildCount();
        List<View> extraViews = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            View view = getChildAt(i);
            if (view != headerView && view != footerView && view != contentView) {
                extraViews.add(view);
            }
        }
        for (View view : extraViews) {
            bringChildToFront(view);
        }
    }

    @Override
    protected void onFinishInflate() {
        // Children are looked up by fixed ids; a layout with no children leaves every view null
        // and fails the content check below.
        if (this.getChildCount() > 0) {
            headerView = findViewById(AppResources.ResId.plus_refresh_header);
            contentView = findViewById(AppResources.ResId.plus_content_view);
            footerView = findViewById(AppResources.ResId.plus_refresh_footer);
            scrollView = findViewById(AppResources.ResId.plus_scroll_view);
        }
        if (contentView == null) {
            throw new IllegalStateException("mContentView is null");
        } else {
            // In coordinator mode the first child of the CoordinatorLayout is cast to
            // AppBarLayout, so any other first child throws ClassCastException; scrollView must
            // also exist and implement NestedScrollingChild.
            if (coordinatorModeSet) {
                if (contentView instanceof CoordinatorLayout) {
                    appBarLayout = (AppBarLayout) ((CoordinatorLayout) contentView).getChildAt(0);

                    bindAppBarListener();
                } else {
                    throw new IllegalStateException("mContentView is not CoordinatorLayout");
                }

                if (scrollView == null) {
                    throw new IllegalStateException("mScrollView is null");
                } else {
                    if (!(scrollView instanceof NestedScrollingChild)) {
                        throw new IllegalStateException("mScrollView is not NestedScrollingChild");
                    }
                }
            }
        }

        // Header and footer must both implement RefreshHeader, the type that getHeaderInterface
        // and getFooterInterface cast to; the flag set below tells each instance which role it
        // plays.
        if (headerView != null && !(headerView instanceof RefreshHeader)) {
            throw new IllegalStateException("mHeaderView  error");
        }

        if (footerView != null && !(footerView instanceof RefreshHeader)) {
            throw new IllegalStateException("mFooterView error");
        }

        if (headerView != null) {
            getHeaderInterface().setIsHeaderOrFooter(true);
        }
        if (footerView != null) {
            getFooterInterface().setIsHeaderOrFooter(false);
        }

        super.onFinishInflate();
        // contentView is known to be non-null here, which setStyles needs for bringChildToFront.
        setStyles(headerStyle, footerStyle);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        layoutChildren();
    }

    private void layoutChildren() {
        int paddleft = getPaddingLeft();
        int paddtop = getPaddingTop();

        if (headerView != null) {
            ViewGroup.MarginLayoutParams lp = (MarginLayoutParams) headerView.getLayoutParams();
            int left = paddleft + lp.leftMargin;
            // With headerOffset 0 the header sits exactly headerHeight above the top edge, fully
            // hidden; for example, headerHeight 120 and offset 40 with no padding or margin put
            // its top at -80, showing the bottom 40 pixels.
            int top = paddtop + lp.topMargin - headerHeight + headerOffset;
            int right = left + headerView.getMeasuredWidth();
            int bottom = top + headerView.getMeasuredHeight();
            headerView.layout(left, top, right, bottom);
        }

        if (footerView != null) {
            ViewGroup.MarginLayoutParams lp = (MarginLayoutParams) footerView.getLayoutParams();
            int left = paddleft + lp.leftMargin;
            // The footer starts just below the layout's measured height and rises by footerOffset;
            // with height 1000 and offset 60, its top is at 940.
            int top = paddtop + getMeasuredHeight() + lp.topMargin - footerOffset;
            int right = left + footerView.getMeasuredWidth();
            int bottom = top + footerView.getMeasuredHeight();
            footerView.layout(left, top, right, bottom);
        }

        if (contentView != null) {
            ViewGroup.MarginLayoutParams lp = (MarginLayoutParams) contentView.getLayoutParams();
            int left = paddleft + lp.leftMargin;
            // A positive contentOffset moves the content down for header styles; footer styles set
            // it negative to move the content up.
            int top = paddtop + lp.topMargin + contentOffset;
            int right = left + contentView.getMeasuredWidth();
            int bottom = top + contentView.getMeasuredHeight();
            contentView.layout(left, top, right, bottom);
        }

        // layout extra views besides header, footer and content
        int n = getChildCount();
        for (int i = 0; i < n; i++) {
            View child = getChildAt(i);
            if (child != headerView && child != footerView && child != contentView) {
                ViewGroup.MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
                int left = paddleft + lp.leftMargin;
                // Extra children move together with the content.
                int top = paddtop + lp.topMargin + contentOffset;
                int right = left + child.getMeasuredWidth();
                int bottom = top + child.getMeasuredHeight();
                child.layout(left, top, right, bottom);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super measures all children once; header, footer and content are then measured again
        // with their margins, and the header and footer heights, margins included, are stored
        // unless a setter fixed them.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (headerView != null) {
            measureChildWithMargins(headerView, widthMeasureSpec, 0, heightMeasureSpec, 0);
            MarginLayoutParams lp = (MarginLayoutParams) headerView.getLayoutParams();
            if (!headerHeightSet) {
                headerHeight = headerView.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            }
        }
        if (footerView != null) {
            measureChildWithMargins(footerView, widthMeasureSpec, 0, heightMeasureSpec, 0);
            MarginLayoutParams lp = (MarginLayoutParams) footerView.getLayoutParams();
            if (!footerHeightSet) {
                footerHeight = footerView.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            }
        }
        if (contentView != null) {
            measureChildWithMargins(contentView, widthMeasureSpec, 0, heightMeasureSpec, 0);
        }

        int n = getChildCount();
        for (int i = 0; i < n; i++) {
            View child = getChildAt(i);
            if (child != headerView && child != footerView && child != contentView) {
                measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            }
        }
    }

    /**
     * A refresh may start only when none is running, it is enabled, a header exists and the
     * content is at its top.
     */
    public boolean canRefresh() {
        return !refreshing && refreshEnabled && headerView != null && !canScrollUp();
    }

    /**
     * Load-more may start only when none is running, it is enabled, a footer exists and the
     * content is at its bottom.
     */
    public boolean canLoadMore() {
        return !loadingMore && loadMoreEnabled && footerView != null && !canScrollDown();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Pointer 0 becomes the active pointer for handleTouch, and the down position is
                // stored for the first move comparison.
                activePointerId = 0;
                touchDownY = ev.getY();
                touchDownX = ev.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                // A stored position of 0 or below, as after resetTouch, skips detection for this
                // move.
                if (touchDownY <= 0 || touchDownX <= 0) return super.onInterceptTouchEvent(ev);
                float moveY = ev.getY(), moveX = ev.getX();
                float dY = moveY - touchDownY;
                float dX = moveX - touchDownX;
                // The reference is replaced on every move, so direction comes from consecutive
                // events, not from the down point; moving from (100,200) to (103,210) gives dY 10
                // and dX 3, a vertical pull down.
                touchDownY = moveY;
                touchDownX = moveX;

                boolean isValideDirection = Math.abs(dY) > Math.abs(dX);
                if (dY > 2 && isValideDirection && canRefresh()) {
                    // On pull down
                    scrollState = STATE_PULL_DOWN;
                } else if (dY < 0 && isValideDirection && canLoadMore()) {
                    // On pull up
                    scrollState = STATE_PULL_UP;
                } else {
                    // Normal
                    scrollState = STATE_NORMAL;
                }
                // Returning true intercepts: the children receive ACTION_CANCEL and later events
                // of the gesture come to onTouchEvent.
                if (scrollState == STATE_PULL_UP || scrollState == STATE_PULL_DOWN) return true;
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (canScrollDown() || canScrollUp()) {
            if (canRefresh()) return handleTouch(event, true);
            if (canLoadMore()) return handleTouch(event, false);
            return super.onTouchEvent(event);
        }

        if (scrollState == STATE_PULL_DOWN) {
            if (canRefresh()) return handleTouch(event, true);
            return super.onTouchEvent(event);
        }
        if (scrollState == STATE_PULL_UP) {
            if (canLoadMore()) return handleTouch(event, false);
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDownY = event.getY();
                touchDownX = event.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                // Consumes the move without detection until a usable down position has been
                // stored.
                if (touchDownY <= 0 || touchDownX <= 0) return true;
                float moveY = event.getY(), moveX = event.getX();
                float dY = moveY - touchDownY;
                float dX = moveX - touchDownX;
                touchDownY = moveY;
                touchDownX = moveX;

                boolean isValideDirection = Math.abs(dY) > Math.abs(dX);
                // Unlike interception, any positive dY counts as a pull down here.
                if (dY > 0 && isValideDirection && canRefresh()) {
                    // On pull down
                    scrollState = STATE_PULL_DOWN;
                } else if (dY < 0 && isValideDirection && canLoadMore()) {
                    // On pull up
                    scrollState = STATE_PULL_UP;
                } else {
                    // Normal
                    scrollState = STATE_NORMAL;
                }

                break;
        }
        return true;
    }

    /**
     * Drives one pull of the header or, when isHeader is false, the footer: moves add a resisted
     * step to pullDistance and move the views; up or cancel either settles at the threshold and
     * starts the callback or springs back; pointer down and up hand over the tracked finger.
     */
    private boolean handleTouch(MotionEvent event, boolean isHeader) {
        final int actionIndex = event.getActionIndex();
        int currentAction;
        if (doubleScrollable) {
            currentAction = event.getActionMasked();
        } else {
            currentAction = event.getAction();
        }
        switch (currentAction) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                activePointerId = invalidPointer;
                // Drags of 3 pixels or less leave everything in place; with headerHeight 150 and
                // no refreshHeight, a release at pullDistance -180 starts a refresh, while -100
                // springs back.
                if (Math.abs(pullDistance) > 3) {
                    if (isHeader) {
                        if (Math.abs(pullDistance) > getCompleteRefreshHeight()) {
                            // In style 0 the negative threshold is an absolute scroll position;
                            // other styles animate from the released pull down to headerHeight,
                            // which works because resetTouch runs only afterwards and pullDistance
                            // is still set.
                            scrollByAmount(true, false, -getCompleteRefreshHeight(), headerHeight);
                            getHeaderInterface().onRefreshing();
                            startRefresh();
                        } else {
                            // scrollY 0 makes the offset styles animate from the full header
                            // height down to 0.
                            scrollByAmount(true, false, 0, 0);
                        }
                    } else {
                        if (Math.abs(pullDistance) > footerHeight) {
                            // For style 0 the target is a scroll position: the content's overflow
                            // past this layout plus footerHeight keeps the footer showing, so
                            // content 1000 tall in a 1000-pixel layout with footer 80 scrolls to
                            // 80.
                            scrollByAmount(false, false, contentView.getMeasuredHeight() - getMeasuredHeight() + footerHeight, footerHeight);
                            getFooterInterface().onRefreshing();
                            startLoadMore();
                        } else {
                            scrollByAmount(false, false, contentView.getMeasuredHeight() - getMeasuredHeight(), 0);
                        }
                    }
                }
                // Clears the gesture state so the next pull starts from zero.
                resetTouch();

                return super.onTouchEvent(event);
            case MotionEvent.ACTION_DOWN:
                // Starts tracking the first pointer, and lastY gives the base for the first delta.
                activePointerId = event.getPointerId(0);
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                final int pointerIndex;
                float currentY;

                // After up or cancel there is no active pointer, so a stray move is refused.
                if (activePointerId == invalidPointer) {
                    Log.e("ACTION_MOVE", "Got ACTION_MOVE event but don't have an" + " active pointer id.");
                    return false;
                }

                pointerIndex = event.findPointerIndex(activePointerId);

                try {
                    // The header follows the active pointer's index while the footer reads the
                    // primary pointer; if reading the pointer throws, the layout's own Y is used
                    // instead.
                    currentY = isHeader ? event.getY(pointerIndex) : event.getY();
                }catch (Exception e){
                    e.printStackTrace();
                    currentY = getY();
                }

                // No delta is added while lastY is 0, the value resetTouch leaves after a finished
                // pull.
                if (lastY > 0) {
                    deltaY = (int) (currentY - lastY);
                    totalDeltaY += deltaY;
                }
                lastY = currentY;

                // Views move only while the total drag since the gesture began points the right
                // way; a header drag pulled back above its start stops moving them.
                boolean scrollCondition = isHeader ? totalDeltaY > 0 : totalDeltaY < 0;

                if (scrollCondition) {
                    float ratio;
                    // The ratio scales finger movement into view movement: getRatio falls with the
                    // drag length and getScrollRatio with pullDistance relative to the view
                    // height; negative ratios are clamped to 0 so a step never reverses.
                    ratio = doubleScrollable ? getScrollRatio(isHeader ? headerView : footerView) : getRatio();
                    if (ratio < 0) ratio = 0;
                    // The sign is inverted so a downward finger gives a negative step, matching a
                    // negative scroll in style 0; deltaY 20 with ratio 0.75 gives pullStep -15.
                    int pullStep = -(int) (deltaY * ratio);
                    pullDistance += pullStep;

                    if (isHeader) {
                        lastY = currentY;
                        setBackgroundResource(refreshBackgroundRes);
                        scrollByAmount(true, true, pullStep, pullDistance);
                        // onRelease fires on every move past the threshold, then onPull reports
                        // progress as pullDistance over headerHeight, so 90 of 150 gives 0.6.
                        if (Math.abs(pullDistance) > getCompleteRefreshHeight())
                            getHeaderInterface().onRelease();
                        getHeaderInterface().onPull((float) Math.abs(pullDistance) / headerHeight);
                    } else {
                        setBackgroundResource(loadMoreBackgroundRes);
                        scrollByAmount(false, true, pullStep, pullDistance);
                        if (Math.abs(pullDistance) > footerHeight) getFooterInterface().onRelease();
                        getFooterInterface().onPull((float) Math.abs(pullDistance) / footerHeight);
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Lifting a finger other than the tracked one leaves tracking unchanged; when the
                // tracked finger lifts, lastY is also moved to the remaining finger so the gap
                // between them is not counted as a drag.
                pointerDown = false;
                Log.d(TAG, "ACTION_POINTER_UP ID " + event.getPointerId(actionIndex));
                if (activePointerId == event.getPointerId(actionIndex)) {
                    // 这是主要的指示踪迹的指针向上，随着它改变，向一个新的活动指针和相应地调整控制。
                    final int newPointerIndex = actionIndex == 0 ? 1 : 0;
                    activePointerId = event.getPointerId(newPointerIndex);
                    lastY = event.getY(newPointerIndex);

                    Log.d("ACTION_POINTER_UP", "松开的是活动手指");
                }
                return super.onTouchEvent(event);
            case MotionEvent.ACTION_POINTER_DOWN:
                pointerDown = true;
                // A new finger takes over tracking at once, and resetting lastY to its position
                // keeps deltaY from jumping.
                activePointerId = event.getPointerId(actionIndex);
                Log.d(TAG, "ACTION_POINTER_DOWN ID " + activePointerId);
                lastY = event.getY(actionIndex);
                break;
            default:
                return super.onTouchEvent(event);
        }
        return true;
    }

    /**
     * Starts near 1 and falls as the total drag nears the layout's height; in a 1000-pixel layout,
     * 250 pixels dragged with friction .01 gives 0.75 - 0.003 = 0.747.
     */
    private float getRatio() {
        return (1 - Math.abs(totalDeltaY) / (float) getMeasuredHeight()) - friction * .3f;
    }

    /**
     * Returns 0 once the pull reaches the view's height, so the view cannot be dragged further;
     * below that, the remaining fraction goes through the decelerate curve, so a pull of 60 on a
     * 200-pixel view gives input 0.7.
     */
    private float getScrollRatio(View view) {
        int viewHeight = view.getMeasuredHeight();

        if (Math.abs(pullDistance) >= viewHeight) {
            return 0;
        } else {
            float input = 1 - (float)Math.abs(pullDistance) / view.getMeasuredHeight();
            return  decelerateInterpolator.getInterpolation(input);
        }
    }

    /**
     * Zeroing the down positions and lastY also switches off direction detection and delta
     * accumulation until a new down event stores fresh values.
     */
    private void resetTouch() {
        touchDownX = 0;
        touchDownY = 0;
        scrollState = STATE_NORMAL;

        lastY = 0;
        totalDeltaY = 0;
        pullDistance = 0;
    }

    /**
     * Style 0 moves the whole layout with the Scroller: during a drag it moves by deltaY, and on
     * release it moves to deltaY as an absolute position. Other styles ignore deltaY and pass the
     * absolute value of scrollY to the offset-based overload.
     */
    private void scrollByAmount(boolean isHeader, boolean move, int deltaY, int scrollY) {
        int pull = Math.abs(scrollY);
        if (isHeader) {
            if (headerStyle == 0) {
                if (move) {
                    smoothScrollBy(0, deltaY);
                } else {
                    smoothScrollTo(0, deltaY);
                }
            } else {
                scrollByAmount(isHeader, move, pull);
            }
        } else {
            if (footerStyle == 0) {
                if (move) {
                    smoothScrollBy(0, deltaY);
                } else {
                    smoothScrollTo(0, deltaY);
                }
            } else {
                scrollByAmount(isHeader, move, pull);
            }
        }
    }

    /**
     * Measured from the Scroller's final position, not its current one, so a target set during a
     * running animation is still reached exactly.
     */
    public void smoothScrollTo(int x, int y) {
        smoothScrollBy(x - scroller.getFinalX(), y - scroller.getFinalY());
    }

    /**
     * Each call restarts the Scroller from where the previous animation would end, and invalidate
     * leads to computeScroll applying it.
     */
    public void smoothScrollBy(int dx, int dy) {
        scroller.startScroll(scroller.getFinalX(), scroller.getFinalY(), dx, dy);
        invalidate();
    }

    /**
     * When move is true, the offsets are set at once for the given distance; otherwise the stepped
     * animation takes over. Style 3 gives half the motion to the header, so headerHeight 120 and
     * scrollY 60 give headerOffset 90 while the content moves 60.
     */
    private void scrollByAmount(boolean isHeader, boolean move, int scrollY) {
        if (move) {
            if (isHeader) {
                if (headerStyle == 1) {
                    headerOffset = scrollY;
                } else if (headerStyle == 2) {
                    headerOffset = headerHeight;
                    contentOffset = scrollY;
                } else if (headerStyle == 3) {
                    headerOffset = headerHeight / 2 + scrollY / 2;
                    contentOffset = scrollY;
                }
            } else {
                if (footerStyle == 1) {
                    footerOffset = scrollY;
                } else if (footerStyle == 2) {
                    footerOffset = footerHeight;
                    contentOffset = -scrollY;
                } else if (footerStyle == 3) {
                    footerOffset = footerHeight / 2 + scrollY / 2;
                    contentOffset = -scrollY;
                }
            }
        } else {
            animateToTarget(isHeader, scrollY, isHeader ? headerHeight : footerHeight);
        }
        // Offsets take effect only through layoutChildren, so every change requests a new layout.
        requestLayout();
    }

    /**
     * Handles two targets: the full height, where the animation starts from the released pull
     * distance and shrinks to that height, and 0, where it starts from the full height; for any
     * other target the offsets stay as they are.
     */
    private void animateToTarget(final boolean isHeader, final int target, int defaultTarget) {
        if (target == defaultTarget) {
            animOffset = Math.abs(pullDistance);
            animateStep(isHeader, target);
        } else if (target == 0) {
            animOffset = defaultTarget;
            animateStep(isHeader,target);
        }
    }

    /**
     * Each step lowers animOffset by smoothLength and applies it through the move branch; once it
     * reaches or passes the target, the target itself is applied and no more steps are posted.
     * From 200 to 0 with length 50 the offsets are 150, 100, 50 and then 0.
     */
    private void animateStep(final boolean isHeader, final int target) {
        animOffset -= smoothLength;
        if (animOffset <= target) {
            scrollByAmount(isHeader, true, target);
        } else {
            scrollByAmount(isHeader, true, animOffset);
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    animateStep(isHeader, target);
                }
            }, smoothDuration);
        }
    }

    /**
     * 结束刷新时执行此方法
     */
    public void finishRefresh() {
        // Ignored unless a refresh is running; after duration millis it returns the header to 0,
        // clears refreshing so a new pull is allowed, and tells the header to show completion and
        // then reset.
        if (!refreshing) return;
        postDelayed(new Runnable() {
            @Override
            public void run() {
                scrollByAmount(true, false, 0, 0);
                refreshing = false;
                getHeaderInterface().onComplete();
                getHeaderInterface().onReset();
            }
        }, duration);
    }

    /**
     * 结束加载更多时执行此方法
     */
    public void finishLoadMore() {
        // Ignored unless loading is running; after duration millis it returns the footer to its
        // resting position, clears loadingMore and tells the footer to complete and reset.
        if (!loadingMore) return;
        postDelayed(new Runnable() {
            @Override
            public void run() {
                scrollByAmount(false, false,
                        contentView.getMeasuredHeight() - PlusRefreshLayout.this.getMeasuredHeight(), 0);
                loadingMore = false;
                getFooterInterface().onComplete();
                getFooterInterface().onReset();
            }
        }, duration);
    }

    /**
     * Release threshold for refresh, falling back to headerHeight when no refreshHeight was set.
     */
    private int getCompleteRefreshHeight() {
        return refreshHeight == 0 ? headerHeight : refreshHeight;
    }

    /**
     * 开始刷新的方法
     */
    private void startRefresh() {
        // refreshing is set before the listener runs, so a finishRefresh called from inside
        // onRefresh is still honored.
        refreshing = true;
        if (refreshListener != null) refreshListener.onRefresh();
    }

    /**
     * 开始加载更多的方法
     */
    private void startLoadMore() {
        // loadingMore is set before the listener runs, so finishLoadMore called from inside
        // onLoadMore still takes effect.
        loadingMore = true;
        if (loadMoreListener != null) loadMoreListener.onLoadMore();
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();
        }
        super.computeScroll();
    }

    /**
     * onFinishInflate has already checked the type; callers must make sure the header exists
     * before using the result.
     */
    private RefreshHeader getHeaderInterface() {
        return (RefreshHeader) headerView;
    }

    private RefreshHeader getFooterInterface() {
        return (RefreshHeader) footerView;
    }

    /**
     * Return the scroll state for the content view
     *
     * @return boolean manifesting if view can scroll up
     */
    protected boolean canScrollUp() {
        if (coordinatorModeSet) {
            return !appBarExpanded;
        }
        return canViewScrollUp(contentView);
    }


    /**
     * Below API 14 an AbsListView counts as scrolled when its first visible item is not the first,
     * or the first child sits above the top padding, and other views also check their scrollY;
     * from API 14 on only canScrollVertically(-1) is asked.
     */
    private boolean canViewScrollUp(View view) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            if (view instanceof AbsListView) {
                final AbsListView absListView = (AbsListView) view;
                return absListView.getChildCount() > 0
                        && (absListView.getFirstVisiblePosition() > 0 || absListView
                        .getChildAt(0).getTop() < absListView.getPaddingTop());
            } else {
                return ViewCompat.canScrollVertically(view, -1) || view.getScrollY() > 0;
            }
        } else {
            return ViewCompat.canScrollVertically(view, -1);
        }
    }

    /**
     * In coordinator mode an expanded app bar blocks load-more, because the bar can still
     * collapse; otherwise the scroll view decides.
     */
    protected boolean canScrollDown() {
        if (coordinatorModeSet) {
            return appBarExpanded || canViewScrollDown(scrollView);
        }
        return canViewScrollDown(contentView);
    }


    /**
     * Checks the bottom edge the same way canViewScrollUp checks the top, asking
     * canScrollVertically(1) from API 14 on.
     */
    private boolean canViewScrollDown(View view) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            if (view instanceof AbsListView) {
                final AbsListView absListView = (AbsListView) view;
                int lastPosition = absListView.getChildCount() - 1;
                return absListView.getChildCount() > 0
                        && (absListView.getLastVisiblePosition() < lastPosition || absListView
                        .getChildAt(lastPosition).getBottom() > absListView.getPaddingBottom());
            } else {
                return ViewCompat.canScrollVertically(view, 1) || view.getScrollY() < 0;
            }
        } else {
            return ViewCompat.canScrollVertically(view, 1);
        }
    }

    /**
     * Turning this on makes handleTouch match masked actions, so secondary-finger down and up
     * events reach their cases, and uses the interpolated ratio that stops the pull at the header
     * or footer height.
     */
    public void setDoubleScrollable(boolean doubleScrollable) {
        this.doubleScrollable = doubleScrollable;
    }
}
