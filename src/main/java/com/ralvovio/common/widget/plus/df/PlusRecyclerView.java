/*
 * Extends the default framed layout with a RecyclerView list and a load-more footer, and turns
 * load status changes into content, error and footer states. initViews takes a footer declared in
 * the layout by id, or adds the default footer when none exists and load-more is on.
 * setLayoutManager attaches the footer to the list, and setOnLoadMoreListener routes the footer's
 * callback to the registered listener. onLoadStatusChanged picks the view to show for errors and
 * passes every status to updateFooter, which maps the status, loading type and loadMoreEnabled to
 * one footer call. setAdapter and setLayoutManager have no effect until setRecycler has given the
 * view a list.
 */
package com.ralvovio.common.widget.plus.df;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

import com.ralvovio.common.widget.plus.LoadMoreFooter;
import com.ralvovio.common.widget.plus.LoadMoreListener;
import com.ralvovio.common.widget.plus.LoadStatus;
import com.ralvovio.common.widget.plus.LoadType;
import com.ralvovio.common.widget.plus.PlusRecyclerDecorationView;
import com.ralvovio.common.widget.recyclerview.adapter.AdapterPlus;
import com.ralvovio.demo.AppResources;
import com.ralvovio.demo.DebugLog;
import com.ralvovio.demo.StringUtils;

public class PlusRecyclerView extends PlusDefaultFrameLayout {
    PlusRecyclerDecorationView footerView;

    private RecyclerView recyclerView;

    public PlusRecyclerView(Context context) {
        super(context);
    }

    public PlusRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PlusRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    protected void initViews() {
        super.initViews();
        // A footer placed in the layout must implement LoadMoreFooter, since getFooterWrapper
        // casts to it; any other type fails at once with IllegalStateException.
        footerView = findViewById(AppResources.ResId.plus_recycler_footer);
        if (footerView != null && !(footerView instanceof LoadMoreFooter)) {
            throw new IllegalStateException("mRecyclerFooter  error");
        }
        if (footerView == null) {
            if (loadMoreEnabled) {
                footerView = new PlusDefaultRecyclerFooterView(getContext());
                addView(footerView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            }
        }

        if (footerView != null) {
            // Applies the current flag to the footer, whether it was declared in the layout or
            // created here.
            footerView.setLoadEnabled(loadMoreEnabled);
        }
    }

    @Override
    public void setLoadMoreEnabled(boolean loadMoreEnabled) {
        super.setLoadMoreEnabled(loadMoreEnabled);
        if (footerView != null) {
            footerView.setLoadEnabled(loadMoreEnabled);
        }
        // Disabling hides the footer at once; enabling does not show it until a later status
        // change.
        if (!loadMoreEnabled) {
            if (getFooterWrapper() != null) {
                getFooterWrapper().hide();
            }
        }
    }

    @Override
    public void setOnLoadMoreListener(LoadMoreListener listener) {
        super.setOnLoadMoreListener(listener);
        if (footerView != null) {
            // The callback reads getLoadMoreListener when it fires, not the listener passed here.
            // If no footer exists yet, nothing is wired.
            footerView.setLoadMoreListener(() -> notifyLoadMore());
        }
    }

    private void notifyLoadMore() {
        getLoadMoreListener().onLoadMore();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Exceptions thrown during layout are printed and not rethrown.
        try {
            super.onLayout(changed, l, t, r, b);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setAdapter(AdapterPlus adapter) {
        if (recyclerView != null) {
            recyclerView.setAdapter(adapter);
        }
    }

    public AdapterPlus getAdapter() {
        // Casts whatever adapter the list holds; this throws if setRecycler was never given a
        // list.
        return (AdapterPlus) recyclerView.getAdapter();
    }

    public void setLayoutManager(RecyclerView.LayoutManager layout) {
        if (recyclerView != null) {
            recyclerView.setLayoutManager(layout);
            if (footerView != null) {
                // The footer is attached to the list only here, after the layout manager is set.
                footerView.attachRecyclerView(recyclerView, false);
            }
        }
    }

    public void setRecycler(RecyclerView recycler) {
        this.recyclerView = recycler;
        if (recycler == null) {
            return;
        }
        recycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // back at the top: stop any leftover scrolling shortly afterwards
                if (recyclerView.computeVerticalScrollOffset() == 0) {
                    // For example, a fling that reaches offset 0 posts a check 100 ms later, which
                    // stops the list only if it is still scrolling; each onScrolled call at offset
                    // 0 posts another check.
                    recyclerView.postDelayed(() -> stopScrolling(recyclerView), 100);
                }
            }

            private void stopScrolling(RecyclerView recyclerView) {
                if (recyclerView.getScrollState() != RecyclerView.SCROLL_STATE_IDLE) {
                    recyclerView.stopScroll();
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                DebugLog.debugDefault("onScrollStateChanged " + newState);
            }
        });
    }

    public RecyclerView.LayoutManager getLayoutManager() {
        return recyclerView.getLayoutManager();
    }

    public RecyclerView getRecycler() {
        return recyclerView;
    }

    private LoadMoreFooter getFooterWrapper() {
        // Returns null when no footer exists, so every caller checks the result first.
        return (LoadMoreFooter) footerView;
    }

    @Override
    protected void resetState() {
        super.resetState();
        if (footerView != null) {
            footerView.updateDecoration();
        }
    }

    @Override
    public void onLoadingTypeChanged(LoadType type) {
        super.onLoadingTypeChanged(type);

        // A Get load removes the existing items when there are any; other loading types keep them.
        if (type == LoadType.Get && getAdapter() != null) {
            if (!StringUtils.isEmpty(getAdapter().getItems())) {
                getAdapter().clear();
            }
        }
    }

    @Override
    protected void onLoadStatusChanged(LoadStatus status) {
        DebugLog.dump(status);
        super.onLoadStatusChanged(status);
        switch (status) {
            case Error: {
                // For an error, the view shown depends on the loading type. A Refresh error keeps
                // the content when the adapter already holds items and shows the error view when
                // it holds none; with no adapter or a null item list, the view is left unchanged.
                switch (getLoadingType()) {
                    case Refresh: {
                        if (getAdapter() != null && getAdapter().getItems() != null) {
                            if (getAdapter().getItems().size() > 0) {//并且之前有数据
                                //显示View
                                showContentView();
                            } else {
                                //显示数据错误,列表View为空
                                showErrorView();
                            }
                        }
                        updateFooter(status);
                    }
                    break;
                    case More: {
                        //之前的View继续显示
                        showContentView();
                        //显示底部List异常布局
                        updateFooter(status);
                    }
                    break;
                    default:
                        updateFooter(status);
                        break;
                }
            }
            break;
            default:
                updateFooter(status);
                break;
        }
    }

    private void updateFooter(LoadStatus status) {
        // For example, NoMore during a More load with load-more on shows the no-more footer, while
        // NoMore for any other type hides it. Error during Get or Refresh hides the footer; for
        // other types it shows the error footer only when load-more is on and otherwise leaves it
        // unchanged. Statuses not listed leave the footer as it is.
        switch (status) {
            case Empty:
            case None:
                if (getFooterWrapper() != null) {
                    getFooterWrapper().showEmpty();
                }
                break;
            case Loading:
                // Loading shows the spinner footer only when load-more is on, for any loading
                // type.
                if (loadMoreEnabled) {
                    if (getFooterWrapper() != null) {
                        getFooterWrapper().showLoading();
                    }
                } else {
                    if (getFooterWrapper() != null) {
                        getFooterWrapper().hide();
                    }
                }
                break;
            case NoMore:
                if (getLoadingType() == LoadType.More) {
                    if (loadMoreEnabled) {
                        if (getFooterWrapper() != null) {
                            getFooterWrapper().showNoMore();
                        }
                    } else {
                        if (getFooterWrapper() != null) {
                            getFooterWrapper().hide();
                        }
                    }
                } else {
                    if (getFooterWrapper() != null) {
                        getFooterWrapper().hide();
                    }
                }
                break;
            case Error://没数据没列表的,直接隐藏加载更多布局
                if (getLoadingType() == LoadType.Get || getLoadingType() == LoadType.Refresh) {
                    if (getFooterWrapper() != null) {
                        getFooterWrapper().hide();
                    }
                } else {
                    if (loadMoreEnabled) {
                        if (getFooterWrapper() != null) {
                            getFooterWrapper().showError();
                        }
                    }
                }
                break;
        }
    }
}
