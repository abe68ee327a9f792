package com.ralvovio.demo

/**
 * Logs this text under the default tag.
 */
fun String.debugDefault() = DebugLog.debugDefault(this)

/**
 * Logs the message with this text as the tag.
 */
fun String.debug(message: String) = DebugLog.debug(this, message)
