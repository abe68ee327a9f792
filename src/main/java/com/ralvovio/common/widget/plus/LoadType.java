package com.ralvovio.common.widget.plus;

/**
 * 请求数据的类型
 */

public enum LoadType {

    /**
     * Only Get shows the loading view. More sets the state to Loading, and the other types set it
     * to None.
     */
    Get,   //第一次去请求数据

    More,  //加载更多

    Refresh  //刷新

}
