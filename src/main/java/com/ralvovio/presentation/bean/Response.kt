package com.ralvovio.presentation.bean

/**
 * An answer whose content the app does not read.
 */
class Response
