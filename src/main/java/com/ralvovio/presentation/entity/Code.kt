package com.ralvovio.presentation.entity

/**
 * One invite code of invite/fetch.
 */
class Code {
    /**
     * Holds null when an entry carries no code.
     */
    var code: String? = null
}
