package com.ralvovio.presentation.bean

/**
 * Input of the sign-in, sign-up and password forms; token holds the captcha answer.
 */
class UserEditor {
    var email = ""
    var password = ""
    var oldPassword: String? = null
    var code: String? = null
    var wechat: String? = null
    var auto = false
    var token: String? = null

    /**
     * Returns this, so the captcha answer can be chained onto a filled editor.
     */
    fun captcha(token: String?): UserEditor {
        this.token = token
        return this
    }
}
