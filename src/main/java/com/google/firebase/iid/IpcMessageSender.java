/*
 * Binder interface for sending an android Message, which may throw RemoteException.
 */
package com.google.firebase.iid;

import android.os.IInterface;
import android.os.Message;
import android.os.RemoteException;

interface IpcMessageSender extends IInterface {
    void send(Message message) throws RemoteException;
}
