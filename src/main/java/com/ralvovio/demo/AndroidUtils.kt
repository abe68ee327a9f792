/*
 * Device and app queries for Kotlin and Java callers. Most of them read the application context
 * from AppKeeper on each call, so they work only after AppKeeper.onCreate has set its instance.
 */
package com.ralvovio.demo

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Rect
import android.net.ConnectivityManager
import android.os.Build
import android.view.View
import android.view.inputmethod.InputMethodManager

object AndroidUtils {

    private val context: Context
        get() = AppKeeper.getInstance().context

    @JvmStatic
    @Suppress("DEPRECATION")
    fun getVersionCode(): Int = try {
        // An unknown package name reads as version 0.
        context.packageManager.getPackageInfo(context.packageName, 0).versionCode
    } catch (e: PackageManager.NameNotFoundException) {
        0
    }

    val versionCode: Int
        /**
         * The JVM getter gets another name so it does not clash with getVersionCode().
         */
        @JvmName("versionCodeValue") get() = getVersionCode()

    @JvmStatic
    fun getSdkVersion(): Int = Build.VERSION.SDK_INT

    @JvmStatic
    fun getScreenWidth(): Int = context.resources.displayMetrics.widthPixels

    @JvmStatic
    fun getScreenHeight(): Int = context.resources.displayMetrics.heightPixels

    @JvmStatic
    fun isAppInstalled(context: Context?, packageName: String): Boolean {
        // A null context counts as not installed.
        if (context == null) return false
        return try {
            context.packageManager.getPackageInfo(packageName, 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }

    @JvmStatic
    @Suppress("DEPRECATION")
    fun isNetworkAvailable(): Boolean {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // With no active network the call gives null, which reads as false.
        return cm.activeNetworkInfo?.isConnected == true
    }

    /**
     * The soft keyboard counts as shown when it covers more than a fifth of the window.
     */
    @JvmStatic
    fun isSoftInputShown(activity: Activity): Boolean {
        val root = activity.window.decorView
        val visible = Rect()
        root.getWindowVisibleDisplayFrame(visible)
        // Example: a window 2000 px tall whose visible frame ends at 1500 leaves 500 px covered.
        // That is above 400, so the keyboard counts as shown.
        return root.height - visible.bottom > root.height / 5
    }

    @JvmStatic
    fun setSoftInputVisible(view: View, visible: Boolean) {
        val imm = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        if (visible) {
            // showSoftInput acts only for the focused view, so focus is requested first.
            view.requestFocus()
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
        } else {
            imm.hideSoftInputFromWindow(view.windowToken, 0)
        }
    }
}

/**
 * Extension form that forwards a nullable receiver, so a null context gives false.
 */
fun Context?.isAppInstalled(packageName: String): Boolean = AndroidUtils.isAppInstalled(this, packageName)
