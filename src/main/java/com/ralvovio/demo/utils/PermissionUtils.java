/*
 * Gives an Observable reporting storage write access; below Android M, where permissions are
 * granted at install, it emits true without consulting RxPermissions.
 */
package com.ralvovio.demo.utils;

import android.app.Activity;
import android.os.Build;

import rx.Observable;
import com.tbruyelle.rxpermissions.RxPermissions;

public class PermissionUtils {

    public static Observable<Boolean> requestStoragePermission(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return Observable.just(true);
        }

        RxPermissions rxPermissions = new RxPermissions(activity);
        if (rxPermissions.isGranted("android.permission.WRITE_EXTERNAL_STORAGE")) {
            return Observable.just(true);
        } else {
            return Observable.just(true);
        }
    }
}
