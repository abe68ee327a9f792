/*
 * Extends the pull-to-refresh layout with three full-size overlay views, for first load, error and
 * empty data, and picks which of them shows from a LoadStatus. Callers report progress through
 * startLoading or showLoading, showContent, showEmpty, showError and the finish methods. Most of
 * these first call resetState to end any refresh or load-more in progress. The status changes then
 * go through setLoadingState, which stores the status and lets onLoadStatusChanged hide or show
 * the overlays. Subclasses build their views in initViews and initLayout, which run after
 * inflation, and each overlay setter replaces the previous child of the same kind.
 */
package com.ralvovio.common.widget.plus;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.ralvovio.demo.AppResources;

/**
 * 带有多种状态展示view的列表自定义view
 * loadingView 加载中提示
 * errorView  错误重试
 * emptyView  数据为空的提示
 * 自定义下拉刷新和上拉加载提示view
 */
public class PlusFrameLayout extends PlusRefreshLayout {

    protected View loadingView;

    protected View errorView;

    protected View emptyView;

    /**
     * Last type passed to onLoadingTypeChanged; it starts as Get and is only read back through
     * getLoadingType.
     */
    private LoadType loadingType = LoadType.Get;

    /**
     * Status last passed to setLoadingState; the overlays are driven from the argument there, not
     * read back from this field.
     */
    private LoadStatus loadingState = LoadStatus.None;

    public PlusFrameLayout(Context context) {
        this(context, null);
    }

    public PlusFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    /**
     * All constructors end here, so refresh is always enabled on creation. initViews and initLayout
     * run from onFinishInflate, once every subclass has been constructed.
     */
    public PlusFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setRefreshEnabled(true);
    }

    protected void initViews() {

    }

    /**
     * Children declared in XML exist only once inflation finishes, so the subclass setup hooks run
     * here rather than in the constructor.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
        initLayout();
    }

    /**
     * 设置一个头部
     */
    public void setHeaderView(View headerView) {
        // Only one header child is kept: the old one is removed before the new one is added. The
        // argument must not be null, since setId is called on it.
        if (this.headerView != null) {
            removeView(this.headerView);
        }
        this.headerView = headerView;
        this.headerView.setId(AppResources.ResId.plus_refresh_header);
        addView(this.headerView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    /**
     * 设置一个尾部
     */
    public void setFooterView(View footerView) {
        if (this.footerView != null) {
            removeView(this.footerView);
        }
        this.footerView = footerView;
        this.footerView.setId(AppResources.ResId.plus_refresh_footer);
        addView(this.footerView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }


    /**
     * 数据为空时的提示页
     */
    public void setEmptyView(View customView) {
        // A null argument removes the current empty view and adds nothing in its place.
        if (emptyView != null) {
            removeView(emptyView);
        }
        if (customView != null) {
            emptyView = customView;
            addView(emptyView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        }
    }


    /**
     * 错误提示页
     */
    public void setErrorView(View customView) {
        if (errorView != null) {
            removeView(errorView);
        }
        if (customView != null) {
            errorView = customView;
            addView(errorView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        }
    }

    /**
     * 加载中的 页面
     */
    public void setLoadingView(View customView) {
        if (loadingView != null) {
            removeView(loadingView);
        }
        if (customView != null) {
            loadingView = customView;
            addView(loadingView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        }
    }

    public View getErrorView() {
        return errorView;
    }

    public View getEmptyView() {
        return emptyView;
    }

    public View getLoadingView() {
        return loadingView;
    }


    /**
     * 绑定错误页的点击监听回调
     */
    protected void bindErrorListener(OnErrorListener listener) {
        // The click listener is set only on the error view present at call time; with no error
        // view, nothing is bound.
        if (errorView != null) {
            errorView.setOnClickListener(v -> invokeErrorListener(listener, v));
        }
    }

    /**
     * Runs on each click of the error view and forwards straight to onRetry, so the listener must
     * be non-null.
     */
    private static void invokeErrorListener(OnErrorListener listener, View view) {
        listener.onRetry();
    }

    /**
     * 设置错误页view点击事件 回调
     */
    public void setOnErrorListener(OnErrorListener listener) {
        // The listener is kept in the onErrorListener field as well as bound to the current error
        // view.
        this.onErrorListener = listener;
        bindErrorListener(listener);
    }

    protected void initLayout() {
    }

    /**
     * 设置加载状态 来决定展示什么样的页面
     */
    public void setLoadingState(LoadStatus loadingState) {
        this.loadingState = loadingState;
        onLoadStatusChanged(loadingState);
    }

    public LoadStatus getLoadingState() {
        return loadingState;
    }

    public LoadType getLoadingType() {
        return loadingType;
    }

    /**
     * Loading is grouped with None and NoMore, so a loading status shows the list content with
     * every overlay hidden. Error shows only the error view and Empty only the empty view.
     */
    protected void onLoadStatusChanged(LoadStatus loadingState) {
        switch (loadingState) {
            case None:
            case Loading:
            case NoMore:
                hideLoading();
                hideEmptyView();
                hideErrorView();
                break;
            case Error:
                hideLoading();
                hideEmptyView();
                showErrorView();
                break;
            case Empty:
                hideLoading();
                showEmptyView();
                hideErrorView();
                break;
        }
    }


    /**
     * Ends refresh and load-more first, so no spinner stays visible under the error overlay.
     */
    public void showError() {
        resetState();
        setLoadingState(LoadStatus.Error);
    }


    /**
     * 结束刷新和加载更多 并将状态置为加载中
     */
    public void showContent() {
        // After this call all three overlays are hidden, because Loading hides them in
        // onLoadStatusChanged.
        resetState();
        setLoadingState(LoadStatus.Loading);
    }


    public void showEmpty() {
        resetState();
        setLoadingState(LoadStatus.Empty);
    }

    /**
     * Example: Get sets None, which hides every overlay, then shows the loading view. More sets
     * Loading and shows nothing extra. Refresh sets None and leaves the overlays hidden.
     */
    public void onLoadingTypeChanged(LoadType type) {
        this.loadingType = type;
        // showLoading must come after setLoadingState, because setLoadingState hides the
        // loading view.
        setLoadingState(type == LoadType.More ? LoadStatus.Loading : LoadStatus.None);
        if (type == LoadType.Get) {
            showLoading();
        }
    }


    /**
     * Does the same as startLoading: both only forward to onLoadingTypeChanged.
     */
    public void showLoading(LoadType type) {
        onLoadingTypeChanged(type);
    }

    public void startLoading(LoadType type) {
        onLoadingTypeChanged(type);
    }

    /**
     * Both finish methods only end refresh and load-more and hide the loading view; the stored
     * status and the error and empty views are left as they are.
     */
    public void finishLoading() {
        resetState();
    }

    public void onLoadFinished() {
        resetState();
    }

    /**
     * A failed load is shown the same way as showError, after refresh and load-more are ended.
     */
    public void onLoadFailed() {
        showError();
    }

    protected void initStateViews() {
    }

    protected void initChildViews() {
    }

    /**
     * Shows the content alone: the loading, empty and error views are hidden.
     */
    protected void showContentView() {
        hideLoading();
        hideEmptyView();
        hideErrorView();
    }

    /**
     * Shared first step of the show and finish methods: it ends refresh and load-more, then hides
     * the first-load view.
     */
    protected void resetState() {
        finishRefresh();
        finishLoadMore();
        hideLoading();
    }


    /**
     * 显示 第一次加载数据时的loadingView
     */
    protected synchronized void showLoading() {
        // The visibility check makes repeated calls no-ops, so onLoadingViewShow runs only on a
        // real change from hidden to visible.
        if (loadingView != null && loadingView.getVisibility() != VISIBLE) {
            loadingView.setVisibility(VISIBLE);
            onLoadingViewShow();
        }
    }

    protected synchronized void hideLoading() {
        // Likewise, onLoadingViewHide runs only when the view was not already GONE, so hiding
        // twice fires the hook once.
        if (loadingView != null && loadingView.getVisibility() != View.GONE) {
            loadingView.setVisibility(View.GONE);
            onLoadingViewHide();
        }
    }


    /**
     * Hook for subclasses; the default only writes a debug log entry.
     */
    protected void onLoadingViewShow() {
        Log.d("PlusFrameLayout", "onLoadingViewShow");
    }


    protected void onLoadingViewHide() {
        Log.d("PlusFrameLayout", "onLoadingViewHide");
    }


    /**
     * Unlike the loading view, the error and empty views have no show or hide hooks.
     */
    protected synchronized void showErrorView() {
        if (errorView != null && errorView.getVisibility() != VISIBLE) {
            errorView.setVisibility(VISIBLE);
        }
    }

    protected synchronized void hideErrorView() {
        if (errorView != null && errorView.getVisibility() != GONE) {
            errorView.setVisibility(GONE);
        }
    }

    protected synchronized void showEmptyView() {
        if (emptyView != null && emptyView.getVisibility() != VISIBLE) {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    protected synchronized void hideEmptyView() {
        if (emptyView != null && emptyView.getVisibility() != GONE) {
            emptyView.setVisibility(View.GONE);
        }
    }
}
