/*
 * Wraps a request's outcome as loading, a successful value, or a thrown failure.
 */
package com.ralvovio.presentation.vm

abstract class Resource<out T> {
    class Loading<T>() : Resource<T>()
    data class Success<T>(val data: T) : Resource<T>()
    data class Failure<T>(val throwable: Throwable) : Resource<T>()
}
