/*
 * Holds a content string and a generable flag, empty and false by default.
 */
package com.ralvovio.presentation.bean

class Qrcode {

    var content = ""
    var generable = false
}
