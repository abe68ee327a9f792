/*
 * Wraps a remote binder in a Messenger so MessengerConnection can send through it, and writes only
 * that binder into a parcel.
 */
package com.google.firebase.iid;

import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

/**
 * The remote side's messenger, built from its binder; it travels in a parcel as that binder.
 */
final class MessengerWrapper implements IpcMessageSender, Parcelable {
    /**
     * The Parcelable contract requires this static field to be named CREATOR.
     */
    public static final Parcelable.Creator CREATOR = new MessengerCreator();

    private final Messenger messenger;

    MessengerWrapper(IBinder binder) {
        messenger = new Messenger(binder);
    }

    @Override
    public void send(Message message) throws RemoteException {
        messenger.send(message);
    }

    @Override
    public IBinder asBinder() {
        return messenger.getBinder();
    }

    @Override
    public int describeContents() {
        // Zero, because the parcel carries a binder and no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeStrongBinder(messenger.getBinder());
    }
}
