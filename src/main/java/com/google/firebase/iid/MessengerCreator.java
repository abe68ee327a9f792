/*
 * Parcelable creator that rebuilds a MessengerWrapper from the strong binder read out of a parcel.
 * It yields null when the parcel holds no binder, and newArray allocates typed MessengerWrapper
 * arrays.
 */
package com.google.firebase.iid;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

final class MessengerCreator implements Parcelable.Creator {
    @Override
    public final Object[] newArray(int size) {
        return new MessengerWrapper[size];
    }

    @Override
    public final Object createFromParcel(Parcel parcel) {
        IBinder binder = parcel.readStrongBinder();
        if (binder != null) {
            return new MessengerWrapper(binder);
        }
        return null;
    }
}
