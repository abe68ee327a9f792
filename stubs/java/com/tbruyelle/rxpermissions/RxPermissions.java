// Stands in for RxPermissions (com.tbruyelle.rxpermissions, not served): asks Android's permission API; keeps the caller's method name.
package com.tbruyelle.rxpermissions;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

public class RxPermissions {

    private final Activity activity;

    public RxPermissions(Activity activity) {
        this.activity = activity;
    }

    /**
     * isGranted: whether the permission is held; always true before API 23.
     */
    public boolean O000000o(String permission) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
}
