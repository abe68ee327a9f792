/*
 * Binder contract for a custom tabs service: the interface declares eight calls, and the nested
 * abstract stub serves them. The stub receives transactions, reads arguments from the Parcel in
 * the same order the caller wrote them, calls the matching abstract method and writes a
 * no-exception header and the result into the reply. Codes 2 through 9 map in declaration order to
 * warmup, newSession, mayLaunchUrl, extraCommand, updateVisuals, prepareUrl, postMessage and
 * validateRelationship. INTERFACE_TRANSACTION answers with the descriptor string, and any other
 * code goes to Binder's default handling.
 */
package com.ralvovio.demo;

import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

public interface CustomTabsService extends IInterface {
    boolean warmup(long flags) throws RemoteException;

    boolean newSession(CustomTabsCallback callback) throws RemoteException;

    boolean mayLaunchUrl(CustomTabsCallback callback, Uri url, Bundle extras, List<Bundle> otherBundles) throws RemoteException;

    Bundle extraCommand(String command, Bundle args) throws RemoteException;

    boolean updateVisuals(CustomTabsCallback callback, Bundle bundle) throws RemoteException;

    boolean prepareUrl(CustomTabsCallback callback, Uri url) throws RemoteException;

    int postMessage(CustomTabsCallback callback, String message, Bundle extras) throws RemoteException;

    boolean validateRelationship(CustomTabsCallback callback, int relation, Uri origin, Bundle extras) throws RemoteException;

    /**
     * Subclasses implement the eight interface methods; this class does only the Parcel
     * unmarshalling and marshalling around them.
     */
    abstract class CustomTabsServiceStub extends Binder implements CustomTabsService {

        public CustomTabsServiceStub() {
            // attachInterface registers this object under the descriptor, so a same-process
            // queryLocalInterface with that descriptor returns it directly, without marshalling.
            this.attachInterface(this, "android.support.customtabs.ICustomTabsService");
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code != INTERFACE_TRANSACTION) {
                // uri and arguments start as null and stay null whenever the caller's presence
                // marker is 0.
                Uri uri = null;
                Bundle arguments = null;
                switch (code) {
                    case 2:
                        // enforceInterface checks that the caller wrote this descriptor first and
                        // throws SecurityException on a mismatch.
                        data.enforceInterface("android.support.customtabs.ICustomTabsService");
                        long warmupFlags = data.readLong();
                        boolean warmedUp = this.warmup(warmupFlags);
                        reply.writeNoException();
                        // Boolean results travel back as the int 1 or 0.
                        reply.writeInt(warmedUp ? 1 : 0);
                        return true;
                    case 3:
                        data.enforceInterface("android.support.customtabs.ICustomTabsService");
                        IBinder sessionBinder = data.readStrongBinder();
                        CustomTabsCallback sessionCallback = CustomTabsCallback.Proxy.asInterface(sessionBinder);
                        boolean sessionCreated = this.newSession(sessionCallback);
                        reply.writeNoException();
                        reply.writeInt(sessionCreated ? 1 : 0);
                        return true;
                    case 4:
                        data.enforceInterface("android.support.customtabs.ICustomTabsService");
                        IBinder launchBinder = data.readStrongBinder();
                        CustomTabsCallback launchCallback = CustomTabsCallback.Proxy.asInterface(launchBinder);
                        // Each nullable Parcelable is preceded by a presence int: a nonzero value
                        // means the object follows, and 0 means null with nothing after it.
                        if (data.readInt() != 0) {
                            uri = Uri.CREATOR.createFromParcel(data);
                        }

                        if (data.readInt() != 0) {
                            arguments = Bundle.CREATOR.createFromParcel(data);
                        }

                        // createTypedArrayList reads a length-prefixed list and returns null when
                        // the length is -1.
                        List<Bundle> otherBundles = data.createTypedArrayList(Bundle.CREATOR);
                        boolean mayLaunch = this.mayLaunchUrl(launchCallback, uri, arguments, otherBundles);
                        reply.writeNoException();
                        reply.writeInt(mayLaunch ? 1 : 0);
                        return true;
                    case 5:
                        data.enforceInterface("android.support.customtabs.ICustomTabsService");
                        String command = data.readString();
                        if (data.readInt() != 0) {
                            arguments = Bundle.CREATOR.createFromParcel(data);
                        }

                        Bundle commandResult = this.extraCommand(command, arguments);
                        reply.writeNoException();
                        // The reply uses the same presence convention: 1 followed by the Bundle,
                        // or 0 alone for null.
                        if (commandResult != null) {
                            reply.writeInt(1);
                            // Flag 1 is Parcelable.PARCELABLE_WRITE_RETURN_VALUE, marking the
                            // Bundle as a return value.
                            commandResult.writeToParcel(reply, 1);
                        } else {
                            reply.writeInt(0);
                        }

                        return true;
                    case 6:
                        data.enforceInterface("android.support.customtabs.ICustomTabsService");
                        IBinder visualsBinder = data.readStrongBinder();
                        CustomTabsCallback visualsCallback = CustomTabsCallback.Proxy.asInterface(visualsBinder);
                        if (data.readInt() != 0) {
                            arguments = Bundle.CREATOR.createFromParcel(data);
                        }

                        boolean visualsUpdated = this.updateVisuals(visualsCallback, arguments);
                        reply.writeNoException();
                        reply.writeInt(visualsUpdated ? 1 : 0);
                        return true;
                    case 7:
                        data.enforceInterface("android.support.customtabs.ICustomTabsService");
                        IBinder prepareBinder = data.readStrongBinder();
                        CustomTabsCallback prepareCallback = CustomTabsCallback.Proxy.asInterface(prepareBinder);
                        if (data.readInt() != 0) {
                            uri = Uri.CREATOR.createFromParcel(data);
                        }

                        boolean prepared = this.prepareUrl(prepareCallback, uri);
                        reply.writeNoException();
                        reply.writeInt(prepared ? 1 : 0);
                        return true;
                    case 8:
                        data.enforceInterface("android.support.customtabs.ICustomTabsService");
                        IBinder messageBinder = data.readStrongBinder();
                        CustomTabsCallback messageCallback = CustomTabsCallback.Proxy.asInterface(messageBinder);
                        String message = data.readString();
                        if (data.readInt() != 0) {
                            arguments = Bundle.CREATOR.createFromParcel(data);
                        }

                        int messageResult = this.postMessage(messageCallback, message, arguments);
                        reply.writeNoException();
                        // The int result is passed back unchanged, with no 0 or 1 mapping.
                        reply.writeInt(messageResult);
                        return true;
                    case 9:
                        data.enforceInterface("android.support.customtabs.ICustomTabsService");
                        IBinder relationBinder = data.readStrongBinder();
                        CustomTabsCallback relationCallback = CustomTabsCallback.Proxy.asInterface(relationBinder);
                        // relation is read before the uri marker. Reads must follow the caller's
                        // write order exactly, or every later field is misread.
                        int relation = data.readInt();
                        if (data.readInt() != 0) {
                            uri = Uri.CREATOR.createFromParcel(data);
                        }

                        if (data.readInt() != 0) {
                            arguments = Bundle.CREATOR.createFromParcel(data);
                        }

                        boolean validated = this.validateRelationship(relationCallback, relation, uri, arguments);
                        reply.writeNoException();
                        reply.writeInt(validated ? 1 : 0);
                        return true;
                    default:
                        // Binder.onTransact handles the framework's own codes and returns false
                        // for any other code.
                        return super.onTransact(code, data, reply, flags);
                }
            } else {
                // The descriptor string is written with no enforceInterface check and no exception
                // header.
                reply.writeString("android.support.customtabs.ICustomTabsService");
                return true;
            }
        }

    }
}
