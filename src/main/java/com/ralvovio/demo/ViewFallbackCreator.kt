/*
 * Lets callers supply their own way to build a view by name when the normal route does not produce
 * one; null means no view.
 */
package com.ralvovio.demo

import android.content.Context
import android.util.AttributeSet
import android.view.View

interface ViewFallbackCreator {
    @Throws(ClassNotFoundException::class, IllegalAccessException::class)
    fun createView(
        parent: View?,
        name: String,
        context: Context,
        attrs: AttributeSet
    ): View?
}
