/*
 * Bundles the inputs needed to create a view by name (context, optional attributes and parent, and
 * a fallback creator) into one immutable value. Equality and hashing cover all five fields, so two
 * requests with equal fields can stand in for each other as map keys or in sets.
 */
package com.ralvovio.demo

import android.content.Context
import android.util.AttributeSet
import android.view.View

class InflateRequest constructor(
    name: String,
    context: Context,
    attrs: AttributeSet? = null,
    parent: View? = null,
    fallbackViewCreator: ViewFallbackCreator
) {
    val name: String
    val context: Context
    val attrs: AttributeSet?
    val parent: View?
    val fallbackViewCreator: ViewFallbackCreator

    init {
        this.name = name
        this.context = context
        this.attrs = attrs
        this.parent = parent
        this.fallbackViewCreator = fallbackViewCreator
    }

    override fun toString(): String {
        return "InflateRequest(name=" + name + ", context=" + context + ", attrs=" + this.attrs + ", parent=" + this.parent + ", fallbackViewCreator=" + this.fallbackViewCreator + ")"
    }

    /**
     * Folds the fields in declaration order with the usual multiplier 31, and a null attrs or
     * parent adds 0, so it stays consistent with equals below.
     */
    override fun hashCode(): Int {
        var result: Int = name.hashCode()
        result = result * 31 + context.hashCode()
        result = result * 31 + if (attrs != null) attrs.hashCode() else 0
        result = result * 31 + if (parent != null) parent.hashCode() else 0
        return result * 31 + fallbackViewCreator.hashCode()
    }

    /**
     * Identical references short-circuit to true; otherwise the other object must be an
     * InflateRequest whose five fields are all equal by equals, with two nulls counting as equal.
     */
    override fun equals(other: Any?): Boolean {
        return if (this !== other) {
            if (other is InflateRequest) {
                if ((name == other.name) && (context == other.context) && (this.attrs == other.attrs) && (this.parent == other.parent) && (this.fallbackViewCreator == other.fallbackViewCreator)) {
                    true
                } else {
                    false
                }
            } else {
                false
            }
        } else {
            true
        }
    }

    companion object {
    }
}
