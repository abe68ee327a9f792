/*
 * Binder contract for a post-message channel with two one-way calls. The nested abstract stub
 * reads a callback binder and optional arguments from each transaction, in caller order, and
 * passes them to onMessageChannelReady or onPostMessage. It then writes only a no-exception
 * header, since neither call returns a value.
 */
package com.ralvovio.demo;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface PostMessageService extends IInterface {

    void onMessageChannelReady(CustomTabsCallback callback, Bundle extras) throws RemoteException;

    void onPostMessage(CustomTabsCallback callback, String message, Bundle extras) throws RemoteException;

    abstract class PostMessageServiceStub extends Binder implements PostMessageService {

        public PostMessageServiceStub() {
            // Registers this object under the descriptor, so a same-process lookup with that
            // descriptor returns it directly.
            this.attachInterface(this, "android.support.customtabs.IPostMessageService");
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // extras stays null when the caller's presence marker is 0.
            Bundle extras = null;
            switch (code) {
                case 2:
                    // Throws SecurityException unless the caller wrote this descriptor first.
                    data.enforceInterface("android.support.customtabs.IPostMessageService");
                    IBinder readyBinder = data.readStrongBinder();
                    CustomTabsCallback readyCallback = CustomTabsCallback.Proxy.asInterface(readyBinder);
                    // A nonzero presence int means a Bundle follows; 0 means none was sent.
                    if (data.readInt() != 0) {
                        extras = Bundle.CREATOR.createFromParcel(data);
                    }

                    this.onMessageChannelReady(readyCallback, extras);
                    // The header is written even though there is no result, so the caller can read
                    // whether an exception occurred.
                    reply.writeNoException();
                    return true;
                case 3:
                    data.enforceInterface("android.support.customtabs.IPostMessageService");
                    IBinder messageBinder = data.readStrongBinder();
                    CustomTabsCallback messageCallback = CustomTabsCallback.Proxy.asInterface(messageBinder);
                    String message = data.readString();
                    if (data.readInt() != 0) {
                        extras = Bundle.CREATOR.createFromParcel(data);
                    }

                    this.onPostMessage(messageCallback, message, extras);
                    reply.writeNoException();
                    return true;
                // The reply is the descriptor string.
                case INTERFACE_TRANSACTION:
                    reply.writeString("android.support.customtabs.IPostMessageService");
                    return true;
                default:
                    // Codes other than 2, 3 and INTERFACE_TRANSACTION go to Binder.onTransact,
                    // which returns false for any code it does not handle.
                    return super.onTransact(code, data, reply, flags);
            }
        }

    }
}
