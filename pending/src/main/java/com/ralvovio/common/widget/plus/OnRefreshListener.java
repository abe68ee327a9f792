package com.ralvovio.common.widget.plus;

public interface OnRefreshListener {

    /**
     * This is the single retry callback for a failed load.
     */
    void onRetry();

}
