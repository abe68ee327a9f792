/*
 * Holds one process-wide, mutable ServiceListener reference, null until some caller assigns it.
 */
package com.ralvovio.demo

object ConfigHolder {
    var config:ServiceListener? = null
}
