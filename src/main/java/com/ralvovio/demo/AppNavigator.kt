/*
 * Starts in-app screens and outside apps from any Context. In-app screens get explicit Intents.
 * Web content goes to ParentPlusWebActivity with a title plus either a url with optional headers
 * or raw data. Store, browser and Telegram links use ACTION_VIEW. Most outside launches catch
 * ActivityNotFoundException and only print it, so callers get no sign that nothing opened;
 * openTelegram shows an error message instead.
 */
package com.ralvovio.demo

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import com.ralvovio.demo.ui.ForgetActivity
import com.ralvovio.demo.ui.MainBaseActivity
import com.ralvovio.demo.ui.MainDrawerActivity
import com.ralvovio.demo.ui.MainNewActivity
import com.ralvovio.demo.ui.ParentActivity
import com.ralvovio.demo.ui.ParentPlusWebActivity
import com.ralvovio.demo.ui.SignInActivity
import com.ralvovio.demo.ui.SignUpActivity
import com.ralvovio.presentation.remote.RemoteConfig

object AppNavigator {

    /**
     * Main activity class chosen from the configured mode.
     */
    val mainActivityClass: Class<out MainBaseActivity>
        get() {
            // Since the mode is a fixed constant, every read returns the same class; DEFAULT_MODE
            // is tested first, and MODE_NIGHT and any other value give MainNewActivity.
            val mode = ThemeConstants.MODE_DAY
            return when {
                mode == ThemeConstants.DEFAULT_MODE -> MainDrawerActivity::class.java
                mode == ThemeConstants.MODE_NIGHT -> MainNewActivity::class.java
                else -> MainNewActivity::class.java
            }
        }

    /**
     * With from false the main screen starts without animation, and only if the context is a
     * ParentActivity; otherwise nothing happens.
     */
    fun openMain(context: Context, from: Boolean = true) {
        if (from) {
            context.startActivity(Intent(context, mainActivityClass))
        } else {
            if (context is ParentActivity) {
                context.startActivityNoAnim(Intent(context, mainActivityClass))
            }
        }
    }

    fun openSignIn(context: Context) {
        startActivity(context, SignInActivity::class.java)
    }

    fun openSignUp(context: Context) {
        startActivity(context, SignUpActivity::class.java)
    }

    fun openForgetPassword(context: Context) {
        startActivity(context, ForgetActivity::class.java)
    }

    fun openWebPage(context: Context, title: String, url: String, header: Map<String, String>? = null) {
        val intent = Intent(context, ParentPlusWebActivity::class.java)
            .putExtra("title", title)
            .putExtra("url", url)

        // A null or empty map adds no header extra; otherwise each entry becomes a string in a
        // nested Bundle under "header".
        if (header != null && header.isNotEmpty()) {
            val bundle = Bundle()
            header.keys.forEach {
                bundle.putString(it, header[it])
            }
            intent.putExtra("header", bundle)
        }

        context.startActivity(intent)
    }

    fun openWebPageWithData(context: Context, title: String, data: String?) {
        val intent = Intent(context, ParentPlusWebActivity::class.java)
            .putExtra("title", title)
            .putExtra("data", data)

        context.startActivity(intent)
    }

    fun openStore(context: Context, packageName: String) {
        try {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse("market://details?id=$packageName")
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.setPackage("com.android.vending")

            // Falls back to the https store page when no app handles the market URI; if that page
            // does not resolve either, it is still started, and the catch below absorbs the
            // resulting ActivityNotFoundException.
            if (intent.resolveActivity(context.packageManager) != null) {
                context.startActivity(intent)
            } else {
                val browserIntent = Intent(Intent.ACTION_VIEW)
                browserIntent.data = Uri.parse("https://play.google.com/store/apps/details?id=$packageName")

                if (browserIntent.resolveActivity(context.packageManager) != null) {
                    context.startActivity(browserIntent)
                } else {
                    context.startActivity(browserIntent)
                    DebugLog.debugDefault("do nothing~")
                }
            }
        } catch (e: ActivityNotFoundException) {
            e.printStackTrace()
        }
    }

    fun openPrivacy(context: Context) {
        val title = context.getString(ResourceIds.StringIds.about_privacy)
        val url = "https://"
        openWebPage(context, title, url)
    }

    /**
     * Hands the URL to an app outside this one (a browser or the payment app), with the title on
     * the chooser.
     */
    fun openBrowser(context: Context, title: String, url: String?) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url ?: ""))
        // NEW_TASK lets the chooser start from a non-Activity context; a null url gives an empty
        // Uri.
        val chooser = Intent.createChooser(intent, title).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            context.startActivity(chooser)
        } catch (e: ActivityNotFoundException) {
            e.printStackTrace()
        }
    }

    fun rateApp(context: Context) {
        val packageName = context.packageName
        openStore(context, packageName)
        // Runs even when no store page opened, because openStore swallows
        // ActivityNotFoundException.
        ConfigStore.getInstance().markRated()
    }

    fun openTelegram(context: Context?) {
        val telegramGroup = RemoteConfig.instance.getTelegramGroup()
        val groupIntent = Intent(Intent.ACTION_VIEW, Uri.parse(telegramGroup))

        // The official client is tried first; if it is installed but starting it throws, the else
        // if skips the other client and control reaches the error message, which only a
        // ParentActivity context shows.
        if (AndroidUtils.isAppInstalled(context, "org.telegram.messenger")) {
            try {
                groupIntent.setPackage("org.telegram.messenger")
                context?.startActivity(groupIntent)
                return
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else if (AndroidUtils.isAppInstalled(context, "org.thunderdog.challegram")) {
            try {
                groupIntent.setPackage("org.thunderdog.challegram")
                context?.startActivity(groupIntent)
                return
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        if (context is ParentActivity) {
            context.showMessageRes(ResourceIds.StringIds.error_telegram_group)
        }
    }

    /**
     * A plain explicit Intent with no flags, started on whatever Context the caller passed.
     */
    private fun startActivity(context: Context, c: Class<out Activity>) {
        context.startActivity(Intent(context, c))
    }
}
