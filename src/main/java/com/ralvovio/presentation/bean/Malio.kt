/*
 * Models the plan catalogue that fastjson reads from JSON: plan ids per billing period, localised
 * plan and class listings, and traffic packages. Info.Item, its Feature list and ClassName.Item
 * implement Parcelable, so one entry can be placed in an Intent or Bundle and rebuilt on the other
 * side. Each parcel constructor reads fields in the same order as writeToParcel writes them. Cycle
 * is not read from JSON; instances are built in code through Cycle.create.
 */
package com.ralvovio.presentation.bean

import android.os.Parcel
import android.os.Parcelable

import com.alibaba.fastjson.annotation.JSONField

class Malio {
    @JSONField(name = "plans_id")
    var ids: List<Id>? = null

    @JSONField(name = "trial_plan_id")
    var trialId: String? = null

    @JSONField(name = "plans_info")
    var infos: List<Info>? = null

    @JSONField(name = "class_name")
    var classes: List<ClassName>? = null

    @JSONField(name = "traffic_plans")
    var trafficPlans: List<Traffic>? = null

    class Id {
        var key: String? = ""
        var values: Value? = null

        class Value {
            /**
             * These JSON keys begin with a digit, which a Kotlin property name cannot, so each
             * period needs an explicit key.
             */
            @JSONField(name = "1month")
            var month1: String? = ""

            @JSONField(name = "3month")
            var month3: String? = ""

            @JSONField(name = "6month")
            var month6: String? = ""

            @JSONField(name = "12month")
            var month12: String? = ""

            @JSONField(name = "24month")
            var month24: String? = ""
        }
    }

    class Info {
        var lang: String? = null

        var items: MutableList<Item>? = null

        class Item() : Parcelable {
            var id: String? = null
            var name: String? = null
            var price: String? = ""
            var currency: String? = ""
            var billing: String? = ""
            var features: MutableList<Feature>? = null

            /**
             * The reads must follow writeToParcel's order exactly: id, name, price, currency,
             * billing, features. Adding or moving a field in only one of the two methods shifts
             * every later value.
             */
            constructor(parcel: Parcel) : this() {
                id = parcel.readString()
                name = parcel.readString()
                price = parcel.readString()
                currency = parcel.readString()
                billing = parcel.readString()
                // A null features list is written as a length of -1 by writeTypedList, and
                // createTypedArrayList turns that back into null.
                features = parcel.createTypedArrayList(Feature)
            }

            override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.writeString(id)
                parcel.writeString(name)
                parcel.writeString(price)
                parcel.writeString(currency)
                parcel.writeString(billing)
                parcel.writeTypedList(features)
            }

            /**
             * 0 means the parcel carries no file descriptors.
             */
            override fun describeContents(): Int {
                return 0
            }

            /**
             * Naming the companion CREATOR exposes it as the static CREATOR field that Android
             * looks up when it unparcels an Item.
             */
            companion object CREATOR : Parcelable.Creator<Item> {
                override fun createFromParcel(parcel: Parcel): Item {
                    return Item(parcel)
                }

                override fun newArray(size: Int): Array<Item?> {
                    return arrayOfNulls(size)
                }
            }

            class Feature() : Parcelable {
                var support: Boolean = false
                var name: String = ""

                constructor(parcel: Parcel) : this() {
                    // Any nonzero byte reads back as true, matching the 1 or 0 that writeToParcel
                    // stores.
                    support = parcel.readByte() != 0.toByte()
                    // A null string falls back to an empty string, so name stays non-null after
                    // unparcelling.
                    name = parcel.readString() ?: ""
                }

                override fun writeToParcel(parcel: Parcel, flags: Int) {
                    parcel.writeByte(if (support) 1 else 0)
                    parcel.writeString(name)
                }

                override fun describeContents(): Int {
                    return 0
                }

                companion object CREATOR : Parcelable.Creator<Feature> {
                    override fun createFromParcel(parcel: Parcel): Feature {
                        return Feature(parcel)
                    }

                    override fun newArray(size: Int): Array<Feature?> {
                        return arrayOfNulls(size)
                    }
                }
            }
        }
    }

    class ClassName {

        /**
         * The parcel order is id, then name, and the constructor and writeToParcel must keep the
         * same order.
         */
        class Item() : Parcelable {
            var id: String? = null

            var name: String? = null

            constructor(parcel: Parcel) : this() {
                id = parcel.readString()
                name = parcel.readString()
            }

            override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.writeString(id)
                parcel.writeString(name)
            }

            override fun describeContents(): Int {
                return 0
            }

            companion object CREATOR : Parcelable.Creator<Item> {
                override fun createFromParcel(parcel: Parcel): Item {
                    return Item(parcel)
                }

                override fun newArray(size: Int): Array<Item?> {
                    return arrayOfNulls(size)
                }
            }

        }

        var lang: String? = null

        var items: MutableList<Item>? = null
    }

    class Traffic {
        /**
         * The JSON key is shopid, which is read into planId.
         */
        @JSONField(name = "shopid")
        var planId: String? = null

        var traffic: String? = null

        var price: String? = null
    }

    class Cycle {
        companion object {
            /**
             * The name is required, while the value may be null. For example, create("1month",
             * null) gives a cycle with no value.
             */
            fun create(name: String, value: String?): Cycle {
                val cycle = Cycle()
                cycle.name = name
                cycle.value = value
                return cycle
            }
        }

        var name: String? = ""

        var value: String? = ""
    }
}
