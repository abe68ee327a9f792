package com.ralvovio.presentation.vm

/**
 * A page that shows loading, error and content states.
 */
interface IPageLoading {
    /**
     * No error detail is passed; onLoadingError only signals the state.
     */
    fun onLoading()
    fun onLoadingError()
    fun onLoadingSuccess()
}
