package com.ralvovio.presentation.bean

/**
 * One billing cycle of a plan: value is the panel's period key, priceValue the price in cents.
 */
class PayCycle {
    /**
     * price is display text; arithmetic uses priceValue in cents, e.g. 1500 for 15.00.
     */
    var name: String? = null
    var price: String? = null
    var priceValue = 0
    var value: String? = null
}
