package com.ralvovio.presentation.bean

/**
 * A checked coupon: type 1 takes value cents off, type 2 takes value percent off.
 */
class Promo {
    var code: String? = null
    /**
     * Example: type 1 with value 500 takes 5.00 off, and type 2 with value 20 takes 20% off.
     */
    var type = 0
    var value = 0
}
