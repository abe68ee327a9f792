/*
 * Parcelable plan record whose prices arrive as nullable cents under JSON field names and are
 * turned into PayCycle entries for display. payCycle picks the first priced cycle, payCycles lists
 * every priced one, and resetPayCycle always builds the reset entry. Each call creates fresh
 * PayCycle objects, loads names from app strings and formats prices with formatPrice. Parceling
 * goes through writeToParcel and readFrom, which must keep the same field order.
 */
package com.ralvovio.presentation.bean

import android.os.Parcel
import android.os.Parcelable
import com.alibaba.fastjson.annotation.JSONField
import com.ralvovio.demo.AppKeeper
import com.ralvovio.demo.AppResources2.StringRes
import java.math.BigDecimal
import java.util.ArrayList

class Plan() : Parcelable {
    var id: String? = null
    @JSONField(name = "group_id")
    var groupId: String? = null
    @JSONField(name = "transfer_enable")
    var transferEnable: String? = null
    var name: String? = null
    var show = 0
    var renew = 0
    var content: String? = null

    // Prices are stored in cents.
    @JSONField(name = "month_price")
    var priceMonth: Int? = null

    @JSONField(name = "quarter_price")
    var priceQuarter: Int? = null

    @JSONField(name = "half_year_price")
    var priceSemiAnnual: Int? = null

    @JSONField(name = "year_price")
    var priceAnnual: Int? = null

    @JSONField(name = "onetime_price")
    var priceOneTime: Int? = null

    @JSONField(name = "reset_price")
    var priceReset: Int? = null

    /**
     * Reads fields back in writeToParcel's order; prices use readValue with an as? Int cast, so a
     * price written as null comes back as null rather than zero. Returns this via apply so CREATOR
     * can chain it onto a new Plan.
     */
    private fun readFrom(parcel: Parcel) = apply {
        id = parcel.readString()
        groupId = parcel.readString()
        transferEnable = parcel.readString()
        name = parcel.readString()
        show = parcel.readInt()
        renew = parcel.readInt()
        content = parcel.readString()
        priceMonth = parcel.readValue(Int::class.java.classLoader) as? Int
        priceQuarter = parcel.readValue(Int::class.java.classLoader) as? Int
        priceSemiAnnual = parcel.readValue(Int::class.java.classLoader) as? Int
        priceAnnual = parcel.readValue(Int::class.java.classLoader) as? Int
        priceOneTime = parcel.readValue(Int::class.java.classLoader) as? Int
        priceReset = parcel.readValue(Int::class.java.classLoader) as? Int
    }

    /**
     * Built even when priceReset is null, which is treated as 0 and shown as "0.00"; value carries
     * the JSON field name reset_price.
     */
    val resetPayCycle: PayCycle
        get() {
            val payCycle = PayCycle()
            payCycle.name = AppKeeper.getInstance().getString(StringRes.plan_cycle_reset)
            payCycle.price = formatPrice((priceReset ?: 0) / 100.0)
            payCycle.priceValue = priceReset ?: 0
            payCycle.value = "reset_price"
            return payCycle
        }

    /**
     * Returns the first set price in the order month, quarter, half year, year, one-time,
     * returning early from inside let. The reset price is never considered, and null comes back
     * only when all five are null. For example, with priceMonth null and priceQuarter 5000, the
     * result is the quarter cycle priced "50.00".
     */
    val payCycle: PayCycle?
        get() {
            var payCycle: PayCycle
            priceMonth?.let {
                payCycle = PayCycle()
                payCycle.name = AppKeeper.getInstance().getString(StringRes.plan_cycle_month)
                payCycle.price = formatPrice(it / 100.0)
                payCycle.priceValue = it
                payCycle.value = "month_price"
                return payCycle
            }

            priceQuarter?.let {
                payCycle = PayCycle()
                payCycle.name = AppKeeper.getInstance().getString(StringRes.plan_cycle_quarter)
                payCycle.price = formatPrice(it / 100.0)
                payCycle.priceValue = it
                payCycle.value = "quarter_price"
                return payCycle
            }

            priceSemiAnnual?.let {
                payCycle = PayCycle()
                payCycle.name = AppKeeper.getInstance().getString(StringRes.plan_cycle_semi_annual)
                payCycle.price = formatPrice(it / 100.0)
                payCycle.priceValue = it
                payCycle.value = "half_year_price"
                return payCycle
            }

            priceAnnual?.let {
                payCycle = PayCycle()
                payCycle.name = AppKeeper.getInstance().getString(StringRes.plan_cycle_annual)
                payCycle.price = formatPrice(it / 100.0)
                payCycle.priceValue = it
                payCycle.value = "year_price"
                return payCycle
            }

            priceOneTime?.let {
                payCycle = PayCycle()
                payCycle.name = AppKeeper.getInstance().getString(StringRes.plan_cycle_once)
                payCycle.price = formatPrice(it / 100.0)
                payCycle.priceValue = it
                payCycle.value = "onetime_price"
                return payCycle
            }

            return null
        }

    /**
     * Lists every set price in the same order as payCycle, so its first element matches what
     * payCycle returns. Each value field is the matching JSON field name, the reset price is left
     * out, and an empty list means no cycle price is set.
     */
    val payCycles: List<PayCycle>
        get() {
            val payCycles: MutableList<PayCycle> = ArrayList()
            priceMonth?.let { priceMonth ->
                val month = PayCycle()
                month.name = AppKeeper.getInstance().getString(StringRes.plan_cycle_month)
                month.price = formatPrice(priceMonth / 100.0)
                month.priceValue = priceMonth
                month.value = "month_price"
                payCycles.add(month)
            }

            priceQuarter?.let {
                val quarter = PayCycle()
                quarter.name = AppKeeper.getInstance().getString(StringRes.plan_cycle_quarter)
                quarter.price = formatPrice(it / 100.0)
                quarter.priceValue = it
                quarter.value = "quarter_price"
                payCycles.add(quarter)
            }

            priceSemiAnnual?.let {
                val halfYear = PayCycle()
                halfYear.name = AppKeeper.getInstance().getString(StringRes.plan_cycle_semi_annual)
                halfYear.price = formatPrice(it / 100.0)
                halfYear.priceValue = it
                halfYear.value = "half_year_price"
                payCycles.add(halfYear)
            }

            priceAnnual?.let {
                val year = PayCycle()
                year.name = AppKeeper.getInstance().getString(StringRes.plan_cycle_annual)
                year.price = formatPrice(it / 100.0)
                year.priceValue = it
                year.value = "year_price"
                payCycles.add(year)
            }

            priceOneTime?.let {
                val once = PayCycle()
                once.name = AppKeeper.getInstance().getString(StringRes.plan_cycle_once)
                once.price = formatPrice(it / 100.0)
                once.priceValue = it
                once.value = "onetime_price"
                payCycles.add(once)
            }

            return payCycles
        }

    /**
     * Rounds half up to two decimals. The cent division can land just below the true value; for
     * example, 1999 / 100.0 is a double slightly under 19.99, and setScale(2, ROUND_HALF_UP) still
     * yields "19.99". toString keeps trailing zeros, so 5000 cents gives "50.00".
     */
    fun formatPrice(price: Double): String {
        val decimal = BigDecimal(price).setScale(2, BigDecimal.ROUND_HALF_UP)
        return decimal.toString()
    }

    /**
     * Fields must be written in exactly the order readFrom reads them; changing one
     * side alone shifts every later field.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(groupId)
        parcel.writeString(transferEnable)
        parcel.writeString(name)
        parcel.writeInt(show)
        parcel.writeInt(renew)
        parcel.writeString(content)
        // writeValue rather than writeInt keeps null prices distinct from zero; readFrom's
        // readValue relies on this.
        parcel.writeValue(priceMonth)
        parcel.writeValue(priceQuarter)
        parcel.writeValue(priceSemiAnnual)
        parcel.writeValue(priceAnnual)
        parcel.writeValue(priceOneTime)
        parcel.writeValue(priceReset)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Rebuilds a Plan through the no-arg constructor and the private readFrom, which the companion
     * object is allowed to call.
     */
    companion object CREATOR : Parcelable.Creator<Plan> {
        override fun createFromParcel(parcel: Parcel): Plan {
            return Plan().readFrom(parcel)
        }

        override fun newArray(size: Int): Array<Plan?> {
            return arrayOfNulls(size)
        }
    }
}
