/*
 * Describes a payment option by name, kind (custom, Alipay or WeChat), method string, payment
 * system and system value, and builds the Alipay and WeChat options from RemoteConfig. alipay and
 * wechat both go through create, which fills every field and derives value from the system via
 * payValue, then overwrite method based on RemoteConfig's target and the configured system.
 * Equality and hashing look only at type, so options of the same kind count as duplicates in sets
 * and maps.
 */
package com.ralvovio.presentation.bean

import com.ralvovio.demo.AppKeeper
import com.ralvovio.demo.AppResources2.StringRes
import com.ralvovio.presentation.remote.RemoteConfig

class PayType {
    companion object {
        const val PAY_TYPE_CUSTOM = 0
        const val PAY_TYPE_ALIPAY = 1
        const val PAY_TYPE_WECHAT = 2

        const val PAY_SYSTEM_DISABLE = 0
        const val PAY_SYSTEM_AUTO = 1
        const val PAY_SYSTEM_PAYTARO = 2
        const val PAY_SYSTEM_LEYUPAY = 3
        const val PAY_SYSTEM_F2F = 4
        const val PAY_SYSTEM_WOLFPAY = 5
        const val PAY_SYSTEM_SMPAY = 6
        const val PAY_SYSTEM_MUGGLE = 7
        const val PAY_SYSTEM_SYM = 8

        const val PAY_SYSTEM_VALUE_PAYTARO = "paytaro"
        const val PAY_SYSTEM_VALUE_LEYUPAY = "leyupay"
        const val PAY_SYSTEM_VALUE_WOLFPAY = "wolfpay"
        const val PAY_SYSTEM_VALUE_MUGGLE = "muggle"

        /**
         * Starts with method ALIPAY_WAP and the system from RemoteConfig.paymentConfig.alipay. A
         * WOLFPAY target forces "alipay"; otherwise MUGGLE gives "ALIPAY", F2F, LEYUPAY, SMPAY and
         * SYM give "alipay", and any other system keeps ALIPAY_WAP. For example,
         * PAY_SYSTEM_LEYUPAY under another target yields method "alipay" and value "leyupay".
         */
        fun alipay(): PayType {
            var name = AppKeeper.getInstance().getString(StringRes.pay_type_alipay)
            val type = create(name, PAY_TYPE_ALIPAY, "ALIPAY_WAP", RemoteConfig.paymentConfig.alipay)
            val alipay = RemoteConfig.paymentConfig.alipay
            when (target()) {
                PAY_SYSTEM_WOLFPAY -> {
                    type.method = "alipay"
                }
                else -> if (alipay == PAY_SYSTEM_MUGGLE) {
                    type.method = "ALIPAY"
                } else if (alipay == PAY_SYSTEM_F2F ||
                    alipay == PAY_SYSTEM_LEYUPAY ||
                    alipay == PAY_SYSTEM_SMPAY ||
                    alipay == PAY_SYSTEM_SYM
                ) {
                    type.method = "alipay"
                }
            }
            return type
        }

        /**
         * Same shape as alipay with a WXPAY default: a WOLFPAY target gives "wxpay"; otherwise
         * MUGGLE gives "WECHAT", F2F, SMPAY and SYM give "wxpay", and LEYUPAY gives lowercase
         * "wechat".
         */
        fun wechat(): PayType {
            var name = AppKeeper.getInstance().getString(StringRes.pay_type_wechat)
            val type = create(name, PAY_TYPE_WECHAT, "WXPAY", RemoteConfig.paymentConfig.wechat)
            val wechat = RemoteConfig.paymentConfig.wechat
            when (target()) {
                PAY_SYSTEM_WOLFPAY -> {
                    type.method = "wxpay"
                }
                else -> if (wechat == PAY_SYSTEM_MUGGLE) {
                    type.method = "WECHAT"
                } else if (wechat == PAY_SYSTEM_F2F || wechat == PAY_SYSTEM_SMPAY) {
                    type.method = "wxpay"
                } else if (wechat == PAY_SYSTEM_LEYUPAY) {
                    type.method = "wechat"
                } else if (wechat == PAY_SYSTEM_SYM) {
                    type.method = "wxpay"
                }
            }
            return type
        }

        fun custom(name: String, system: Int = PAY_SYSTEM_AUTO, value: String = payValue(system)): PayType {
            return create(name, PAY_TYPE_CUSTOM, "Custom", system, value)
        }

        /**
         * The default value is computed from the system argument actually passed, so create(n, t,
         * m, PAY_SYSTEM_PAYTARO) gets value "paytaro" unless value is given explicitly.
         */
        fun create(name: String, type: Int, method: String, system: Int = PAY_SYSTEM_AUTO, value: String = payValue(system)): PayType {
            val payType = PayType()
            payType.name = name
            payType.type = type
            payType.method = method
            payType.system = system
            payType.value = value
            return payType
        }

        /**
         * Only PAYTARO, LEYUPAY and WOLFPAY have a value string; every other system, including
         * DISABLE and AUTO, maps to an empty string.
         */
        private fun payValue(system: Int): String {
            return when (system) {
                PAY_SYSTEM_PAYTARO -> PAY_SYSTEM_VALUE_PAYTARO
                PAY_SYSTEM_LEYUPAY -> PAY_SYSTEM_VALUE_LEYUPAY
                PAY_SYSTEM_WOLFPAY -> PAY_SYSTEM_VALUE_WOLFPAY
                else -> ""
            }
        }

        private fun target(): Int? {
            return RemoteConfig.target()
        }
    }
    var icon: String? = null
    var name: String? = null
    var type = 0
    var method: String? = null
    var system: Int? = PAY_SYSTEM_AUTO
    var value = ""
    /**
     * Compares only type, ignoring name, method, system and value, so two custom options with
     * different names are equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as PayType
        if (type != other.type) return false
        return true
    }

    /**
     * Returns type itself, matching equals.
     */
    override fun hashCode(): Int {
        return type
    }
}
