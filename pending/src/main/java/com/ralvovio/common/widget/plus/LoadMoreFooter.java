package com.ralvovio.common.widget.plus;

/**
 * 加载更多的底部页
 */

public interface LoadMoreFooter {


    /**
     * 刷新刚刚开始的布局
     */
    void onRefresh();

    /**
     * 加载更多过程的布局
     */
    void onLoadMore();

    /**
     * 错误提示view
     */
    void onError();

    /**
     * 错误时重试
     */
    void onRetry();

    /**
     * 数据为空时
     */
    void onEmpty();

}
