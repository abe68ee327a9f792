/*
 * A ticket with an Open, Replied or Closed state that travels through Android Parcels. The parcel
 * constructor reads fields in the exact order writeToParcel writes them, and isClosed reports only
 * the Closed state.
 */
package com.ralvovio.presentation.bean

import android.os.Parcel
import android.os.Parcelable
import java.util.Date

class Ticket() : Parcelable {
    enum class State {
        Open, Replied, Closed
    }

    var id: String? = null
    var title: String? = null
    var level: Int? = null
    var content: String? = null
    var createDate: Date? = null
    var status = State.Open
    /**
     * Stays null on a Ticket rebuilt from a parcel, since the parcel constructor never reads it.
     */
    var replies: List<Reply>? = null

    constructor(parcel: Parcel) : this() {
        id = parcel.readString()
        title = parcel.readString()
        level = parcel.readValue(Int::class.java.classLoader) as? Int
        content = parcel.readString()
        createDate = parcel.readSerializable() as? Date
        // Cast without a null check; status is a non-null property, so writeToParcel always writes
        // a State here.
        status = parcel.readSerializable() as State
    }

    val isClosed: Boolean
        get() = status == State.Closed

    // Replies are not written to the parcel.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(title)
        parcel.writeValue(level)
        parcel.writeString(content)
        parcel.writeSerializable(createDate)
        parcel.writeSerializable(status)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Ticket> {
        override fun createFromParcel(parcel: Parcel): Ticket {
            return Ticket(parcel)
        }

        override fun newArray(size: Int): Array<Ticket?> {
            return arrayOfNulls(size)
        }
    }
}
