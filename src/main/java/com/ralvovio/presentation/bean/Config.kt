/*
 * Holds app settings that fastjson fills from JSON. Where a JSONField annotation is present, it
 * gives the JSON key that differs from the Kotlin name, such as captcha_login for captchaLogin.
 * Each initial value stays in place when the JSON leaves its key out.
 */
package com.ralvovio.presentation.bean

import com.alibaba.fastjson.annotation.JSONField

class Config {
    /**
     * These constants are the values compared against target. Its initial value 0 matches none of
     * them.
     */
    companion object {
        const val TARGET_V2BOARD = 1
        const val TARGET_MALIO = 2
        const val TARGET_UIM_DEV = 3
        const val TARGET_UIM = 4
        const val TARGET_STAFF = 5
        const val TARGET_COOL = 6
        const val TARGET_SHUSHEN = 7
    }

    /**
     * The captcha and code settings are integer flags. The captcha flags start at 1 and the code
     * flags at 0 until the JSON sets them.
     */
    @JSONField(name = "captcha_register")
    var captchaRegister: Int = 1

    @JSONField(name = "captcha_login")
    var captchaLogin: Int = 1

    @JSONField(name = "captcha_checkin")
    var captchaCheckin: Int = 1

    @JSONField(name = "code_register")
    var codeRegister: Int = 0

    @JSONField(name = "code_login")
    var codeLogin: Int = 0

    @JSONField(name = "expire_time")
    var expireTime: Long = 0

    @JSONField(name = "payment_config")
    var paymentConfig: PaymentConfig? = null

    var notice: Int = 1

    var checkin: Int = 1

    @JSONField(name = "line_flag_regex")
    var lineLocationRegex: String = ""

    @JSONField(name = "line_exclude_loc")
    var lineExcludeLoc: Int = 1

    @JSONField(name = "loginless_link")
    var loginlessLink: String = ""

    var email: String? = null

    var hosts: MutableList<String>? = null

    var target: Int? = 0

    @JSONField(name = "malio_plans")
    var malioPlans: Int = 1

    var tg: String? = null

    var crisp: String? = null

    var loginless: Int = 0

    @JSONField(name = "aclUrl")
    var aclUrl: String? = null

    @JSONField(name = "ad_switch")
    var adSwitch: Int = 0

    /**
     * The JSON keys are capitalised, Alipay and Wechat, so the annotations are needed to map them
     * onto these lowercase properties.
     */
    class PaymentConfig {
        @JSONField(name = "Alipay")
        var alipay: Int = 1

        @JSONField(name = "Wechat")
        var wechat: Int = 1
    }
}
