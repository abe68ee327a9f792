/*
 * Callbacks that a refresh header or footer view receives through a pull, from drag to reset.
 */
package com.ralvovio.common.widget.plus;

public interface RefreshHeader {

    void onPull(float y);

    void onRelease();

    void onRefreshing();

    void onComplete();

    /**
     * 设置 当前view 是头部还是尾部
     */
    void setIsHeaderOrFooter(boolean isHeaderOrFooter);

    void onReset();
}
