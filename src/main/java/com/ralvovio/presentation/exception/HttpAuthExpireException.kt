/*
 * An HttpResponseException subtype that passes its code and non-null message to the parent
 * constructor.
 */
package com.ralvovio.presentation.exception

open class HttpAuthExpireException(
    private val code: Int,
    override val message: String
) : HttpResponseException(code, message)
