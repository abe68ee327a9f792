/*
 * Wraps a DiskCache created with either its no-argument or its Context constructor; it exposes no
 * methods of its own.
 */
package com.ralvovio.common.cache;

import android.content.Context;

public class RxDiskCache {

    private DiskCache diskCache;

    public RxDiskCache() {
        diskCache = new DiskCache();
    }

    public RxDiskCache(Context context) {
        diskCache = new DiskCache(context);
    }

}
