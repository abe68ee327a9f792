package com.ralvovio.common.widget.plus;

/**
 * 点击错误view时的监听
 */
public interface OnErrorListener {

    /**
     * 点击错误view 的回调
     */
    void onRetry();

}
