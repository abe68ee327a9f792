/*
 * Holds one notice: its id, title, content and optional creation time.
 */
package com.ralvovio.presentation.entity

class NoticeEntity {
    var created_at: Long? = null
    var id = ""
    var title = ""
    var content = ""
}
