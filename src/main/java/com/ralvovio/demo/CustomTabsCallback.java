package com.ralvovio.demo;

import android.os.IBinder;
import android.os.IInterface;

/**
 * The browser's session callback binder ("android.support.customtabs.ICustomTabsCallback") as the
 * custom-tabs service sees it.
 */
public interface CustomTabsCallback extends IInterface {

    final class Proxy implements CustomTabsCallback {
        private final IBinder remote;

        /**
         * Private, so instances come only from asInterface.
         */
        private Proxy(IBinder remote) {
            this.remote = remote;
        }

        /**
         * Null for a null binder, like the generated AIDL stubs.
         */
        public static CustomTabsCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // A binder in this process hands back its own interface, which is used directly. Only
            // a remote binder gets a Proxy.
            IInterface local = binder.queryLocalInterface("android.support.customtabs.ICustomTabsCallback");
            if (local instanceof CustomTabsCallback) {
                return (CustomTabsCallback) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return remote;
        }
    }
}
