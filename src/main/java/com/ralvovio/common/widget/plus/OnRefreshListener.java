package com.ralvovio.common.widget.plus;

public interface OnRefreshListener {

    /**
     * Called once a pull passes the trigger height and a refresh starts.
     */
    void onRefresh();

}
