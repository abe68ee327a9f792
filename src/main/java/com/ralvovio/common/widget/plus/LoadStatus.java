package com.ralvovio.common.widget.plus;

/**
 * 加载状态
 */
public enum LoadStatus {
    /**
     * Error shows the error view and Empty shows the empty view. The other three states hide all
     * three views.
     */
    None,       //默认状态
    NoMore,      //没有数据了
    Error,        //错误
    Loading,      //加载中
    Empty       //数据为空
}
