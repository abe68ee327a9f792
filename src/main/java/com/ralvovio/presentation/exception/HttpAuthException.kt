/*
 * An HttpResponseException subtype built with no arguments, whose message property is null.
 */
package com.ralvovio.presentation.exception

open class HttpAuthException : HttpResponseException() {
    override val message: String? = null
}
