package com.ralvovio.demo.ui

import android.os.Bundle
import android.widget.TextView
import com.ralvovio.connect.ConnectManager
import rx.functions.Action1
import com.ralvovio.demo.AppNavigator
import com.ralvovio.demo.Countdown
import rx.functions.Func1
import rx.Observable
import com.ralvovio.demo.R
import com.ralvovio.demo.UserSession
import com.ralvovio.demo.display
import com.ralvovio.demo.isDisplaying
import com.ralvovio.demo.utils.PermissionUtils
import com.ralvovio.presentation.bean.Config
import com.ralvovio.presentation.entity.HostEntity
import com.ralvovio.presentation.remote.RemoteConfig

/**
 * Launch screen. Fades in the app name, requests permissions and then
 * opens either the main screen or the welcome screen.
 */
class SplashActivity : ParentActivity() {

    private var startTime = 0L

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
    }

    override fun onInitView(savedInstanceState: Bundle?) {
        super.onInitView(savedInstanceState)

        // Recorded when the view is initialised; not read in this class.
        startTime = System.currentTimeMillis()
        display()

        val tvName: TextView = findViewById(R.id.textName)
        tvName.animate().alpha(1f).setDuration(1000).start()

        // Navigation starts only once the permission request emits, whatever its result; an error
        // just prints and leaves the splash open.
        PermissionUtils.requestStoragePermission(this).subscribe(
            Action1<Boolean> { proceed() },
            StackTracePrinter
        )
    }

    private fun proceed() {
        // When a provider is connected, the screen waits two seconds before moving on, and remote
        // config is not fetched here.
        if (ConnectManager.isProviderConnected) {
            // Already connected: short countdown, then continue
            Countdown.countdown(2)
                .doOnCompleted { openNextScreen() }
                .subscribe(NoOpIntegerAction, Action1<Throwable>(Throwable::printStackTrace))

        } else {
            // Read once and captured, so the fetch callback below decides with the same value that
            // was used to continue early.
            val hasCachedConfig = RemoteConfig.isInitialized()

            if (hasCachedConfig) {
                // Cached config is available: continue right away,
                // the remote data below is still loaded.
                openNextScreen()
            }

            // Runs even when continuing early, so the host, config and string are still refreshed.
            // Each step starts only after the previous one emits; an error anywhere goes to
            // ErrorPrinter and, without cached config, continues as the callback below would.
            RemoteConfig.fetchHosts()
                .flatMap(FetchConfigMapper)
                .flatMap(FetchStringMapper)
                .doOnError { if (!hasCachedConfig) openNextScreen() }
                .subscribe(object : Action1<String> {
                    override fun call(str: String) {
                        // Without cached config, continue once the remote data has arrived
                        if (!hasCachedConfig) openNextScreen()
                    }
                }, ErrorPrinter)
        }
    }

    // ── Navigation ────────────────────────────────────────────────────────────

    /**
     * Opens the main screen when the config is ready or the user is logged in,
     * otherwise the welcome screen. Does nothing if [isDisplaying] reports true.
     */
    fun openNextScreen() {
        // Guards against opening a second screen: with a cached config this can be called once
        // right away and again from other paths, and only the first call should navigate.
        if (isDisplaying) return

        if (RemoteConfig.isLoginless()) openMainScreen()
        else if (UserSession.getInstance().isLoggedIn) openMainScreen()
        else openWelcome()
    }

    private fun openMainScreen() {
        AppNavigator.openMain(this, false)
        // Finishing removes the splash so back does not return to it.
        finish()
    }

    private fun openWelcome() {
        AppNavigator.openSignIn(self())
        finish()
    }

    // ── Immersive ─────────────────────────────────────────────────────────────

    override fun isImmersionEnabled(): Boolean = true

    // ── Companion ─────────────────────────────────────────────────────────────

    companion object

    // ── Callbacks ─────────────────────────────────────────────────────────────

    /** Fetch the remote config after the host is loaded. */
    private object FetchConfigMapper : Func1<HostEntity, Observable<Config>> {
        override fun call(hostEntity: HostEntity) = RemoteConfig.fetchConfig()
    }

    /** Fetch the string after the config is loaded. */
    private object FetchStringMapper : Func1<Config, Observable<String>> {
        override fun call(config: Config) = RemoteConfig.resolveHost()
    }

    /** No-op handler for the countdown items. */
    private object NoOpIntegerAction : Action1<Int> {
        override fun call(integer: Int?) {}
    }

    private object ErrorPrinter : Action1<Throwable> {
        override fun call(e: Throwable) {
            e.printStackTrace()
        }
    }

    private object StackTracePrinter : Action1<Throwable> {
        override fun call(t: Throwable) {
            t.printStackTrace()
        }
    }
}
