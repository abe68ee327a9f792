package com.ralvovio.presentation.bean

/**
 * The panel's answer to a check-in; msg is shown to the user.
 */
class Result {
    /**
     * Nullable, so check it before showing it to the user.
     */
    var msg: String? = null
}
