package com.ralvovio.demo

import com.ralvovio.presentation.bean.UserEditor
import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.ralvovio.common.cache.DiskCache
import com.ralvovio.presentation.entity.HostEntity
import com.ralvovio.stubs.PanelServer
import com.ralvovio.presentation.remote.RemoteConfig
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Starts the stand-in panel and points the app's cached config host (`_rch`) at it. */
fun startPanel(): PanelServer {
    val panel = PanelServer().start()
    // The cached host is read before any config fetch, so the app's first request reaches this
    // panel.
    DiskCache(AppKeeper.getInstance().context).put("_rch", HostEntity(panel.baseUrl, 0))
    return panel
}

/** Points the app at this panel as it finds its host: the splash fetches the config and resolves the base URL. */
fun PanelServer.reachedBySplash(): PanelServer = also {
    // Launches only when the base URL is not already this panel's. nextScreen waits until the
    // splash has resolved it and moved on.
    if (RemoteConfig.getBaseUrl() != baseUrl) nextScreen(launchApp())
}

/** Starts the app as the launcher does: the manifest's launcher activity. */
fun launchApp(): Activity {
    val app = RuntimeEnvironment.getApplication()
    return launch(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
}

/** Signs in through the app's repository, as the sign-in screen's view-model does. */
fun signIn(email: String, password: String) =
    UserRepository.login(UserEditor().also { it.email = email; it.password = password }).toBlocking().first()

/** Turns the main looper until [done] holds, so the app's background requests can answer. */
fun waitFor(timeoutMs: Long = 10000, done: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (!done()) {
        // Throws IllegalStateException("timed out") once the timeout passes with done still false.
        check(System.currentTimeMillis() < end) { "timed out" }
        shadowOf(Looper.getMainLooper()).idle()
        // The pause lets background threads answer before the looper is idled again.
        Thread.sleep(20)
    }
}

/** Creates, starts and resumes the activity an intent names, as Android would. */
@Suppress("UNCHECKED_CAST")
fun launch(intent: Intent): Activity =
    Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()

/** The screen that [from] started next, once it has started one. */
fun nextScreen(from: Activity): Activity {
    var next: Intent? = null
    waitFor { next = shadowOf(from).nextStartedActivity; next != null }
    return launch(next!!)
}

/** The text of every visible text view under [view], in layout order. */
fun visibleText(view: View): List<String> = when {
    // A hidden or gone view hides its whole subtree, children included.
    view.visibility != View.VISIBLE -> emptyList()
    // Blank texts are left out, so empty placeholders do not shift the list.
    view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
    view is ViewGroup -> (0 until view.childCount).flatMap { visibleText(view.getChildAt(it)) }
    else -> emptyList()
}

/** What the main thread throws while [block] runs, caught instead of failing the test at once. */
fun crashesDuring(block: () -> Unit): List<Throwable> {
    val crashes = mutableListOf<Throwable>()
    // Restored in finally, so a throwing block still leaves the thread's own handler in place.
    val handler = Thread.currentThread().uncaughtExceptionHandler
    Thread.currentThread().setUncaughtExceptionHandler { _, e -> crashes += e }
    try {
        block()
    } finally {
        Thread.currentThread().uncaughtExceptionHandler = handler
    }
    return crashes
}
