package com.ralvovio.common.widget.plus;

/**
 * This fires at most once until updateDecoration arms the decoration view again.
 */
public interface LoadMoreListener {

    /**
     * 加载更多的回调
     */
    void onLoadMore();

}
