/*
 * Mutable record of four strings that start empty, not null.
 */
package com.ralvovio.presentation.bean

class Notification {
    var id = ""
    var title = ""
    var content = ""
    var time = ""
}
