package com.ralvovio.common.widget.plus;

/**
 * 加载更多的底部页
 */

public interface LoadMoreFooter {


    /**
     * 刷新刚刚开始的布局
     */
    void hide();

    /**
     * 加载更多过程的布局
     */
    void showLoading();

    /**
     * 错误提示view
     */
    void showError();

    /**
     * 没有更多数据时
     */
    void showNoMore();

    /**
     * 数据为空时
     */
    void showEmpty();

}
