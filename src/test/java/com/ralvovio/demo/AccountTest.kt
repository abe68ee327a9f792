/*
 * Drives the account screens against a panel: session renewal and sign-out, sign-up with an
 * emailed code, the sign-in screen's refusals, password reset and change, check-in, invite codes
 * and commissions, and the share page. Every test starts from a fresh panel with no user signed
 * in. Screens opened through open are kept and destroyed after the test. The type, click and
 * toastAfter helpers act on those screens, and signInFails turns a failed sign-in into its
 * message.
 */
package com.ralvovio.demo

import android.app.Activity
import android.content.ClipboardManager
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.navigation.NavigationView
import com.ralvovio.demo.ui.*
import com.ralvovio.stubs.PanelServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast

/** The account screens against the stand-in panel. */
@RunWith(RobolectricTestRunner::class)
class AccountTest {
    private lateinit var panel: PanelServer

    @Before
    fun setUp() {
        panel = startPanel().reachedBySplash()
        // UserSession is a singleton that outlives a test, so a session left from an earlier test
        // is ended here.
        if (UserSession.getInstance().isLoggedIn) UserSession.getInstance().logout()
    }

    /** Screens this test opened; destroyed after it, so their bus handlers don't answer the next test's events. */
    private val opened = mutableListOf<ActivityController<*>>()

    @After
    fun tearDown() {
        // Screens go before the panel, so none of their handlers run against a panel already shut
        // down.
        opened.forEach { it.destroy() }
        panel.shutdown()
    }

    /**
     * Builds the screen through setup and records its controller for tearDown.
     */
    private fun <T : Activity> open(screen: Class<T>): T = Robolectric.buildActivity(screen).setup().also { opened.add(it) }.get()

    private fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    private fun Activity.click(id: Int) = findViewById<View>(id).performClick()

    private fun toastAfter(action: () -> Unit): String {
        // Resetting first keeps an earlier toast from being taken as this action's answer.
        ShadowToast.reset()
        action()
        waitFor { ShadowToast.getTextOfLatestToast() != null }
        return ShadowToast.getTextOfLatestToast().toString()
    }

    private fun signInFails(email: String, password: String) =
        runCatching { signIn(email, password) }.exceptionOrNull()?.message

    @Test
    fun autoSignInWhenSessionExpiredAndSignOut() {
        panel.addUser("ann@panel.test", "secret1")
        signIn("ann@panel.test", "secret1")
        // Expired sessions make the main screen sign in again by itself: one login request came
        // from signIn, and the wait requires a second.
        panel.expireSessions()
        val main = open(MainDrawerActivity::class.java)
        waitFor { panel.requests.count { it == "api/v1/passport/auth/login" } >= 2 }
        waitFor { UserSession.getInstance().getEmail() == "ann@panel.test" }
        // The drawer's exit action signs out and opens the sign-in screen.
        main.findViewById<NavigationView>(R.id.leftNavigate).menu.performIdentifierAction(R.id.actionExit, 0)
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(UserSession.getInstance().isLoggedIn)
        assertEquals(SignInActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }

    @Test
    fun signUpWithEmailedCodeThenSignIn() {
        val screen = open(SignUpActivity::class.java)
        screen.type(R.id.inputUsername, "new@panel.test")
        screen.click(R.id.btnSendCode)
        // The panel records the emailed code, and it is typed in as a user would.
        waitFor { panel.emailCodes["new@panel.test"] != null }
        screen.type(R.id.inputCode, panel.emailCodes.getValue("new@panel.test"))
        screen.type(R.id.inputPassword, "secret2")
        screen.click(R.id.btnSubmit)
        waitFor { screen.isFinishing }
        val signIn = open(SignInActivity::class.java)
        // No field is typed here; signing in is expected to succeed with what the sign-up screen
        // left behind.
        signIn.click(R.id.btnSubmit)
        waitFor { UserSession.getInstance().isLoggedIn }
    }

    @Test
    fun signInScreenSaysWhyItRefusesThenOpensMain() {
        panel.addUser("ann@panel.test", "secret1")
        val screen = open(SignInActivity::class.java)
        screen.type(R.id.inputUsername, "ann@panel.test")
        screen.type(R.id.inputPassword, "")
        // An empty password is refused with the app's own message.
        assertEquals(screen.getString(R.string.error_input_password), toastAfter { screen.click(R.id.btnSubmit) })
        screen.type(R.id.inputPassword, "wrong1")
        // A wrong password is refused, and the toast ends with the panel's text.
        assertTrue(toastAfter { screen.click(R.id.btnSubmit) }.endsWith("Incorrect email or password"))
        screen.type(R.id.inputPassword, "secret1")
        screen.click(R.id.btnSubmit)
        assertTrue(nextScreen(screen) is MainDrawerActivity)
        assertTrue(screen.isFinishing)
    }

    @Test
    fun forgotPasswordLocksResendThenNewPasswordWorks() {
        panel.addUser("ann@panel.test", "secret1")
        val screen = open(ForgetActivity::class.java)
        screen.type(R.id.inputUsername, "ann@panel.test")
        screen.click(R.id.btnSendCode)
        val send = screen.findViewById<TextView>(R.id.btnSendCode)
        // After sending, the button is disabled and shows a 60-second countdown.
        waitFor { !send.isEnabled }
        assertEquals("60s", send.text.toString())
        screen.type(R.id.inputCode, panel.emailCodes.getValue("ann@panel.test"))
        screen.type(R.id.inputPassword, "secret9")
        screen.click(R.id.btnSubmit)
        waitFor { screen.isFinishing }
        // The old password no longer works, and the new one does.
        assertTrue(signInFails("ann@panel.test", "secret1")!!.endsWith("Incorrect email or password"))
        signIn("ann@panel.test", "secret9")
    }

    @Test
    fun changePasswordRetiresTheOldOne() {
        panel.addUser("ann@panel.test", "secret1")
        signIn("ann@panel.test", "secret1")
        val screen = open(UpdatePasswordActivity::class.java)
        // The email is typed even though the user is signed in.
        screen.type(R.id.inputUsername, "ann@panel.test")
        screen.click(R.id.btnSendCode)
        waitFor { panel.emailCodes["ann@panel.test"] != null }
        screen.type(R.id.inputCode, panel.emailCodes.getValue("ann@panel.test"))
        screen.type(R.id.inputPassword, "secret9")
        screen.click(R.id.btnSubmit)
        waitFor { screen.isFinishing }
        assertTrue(signInFails("ann@panel.test", "secret1")!!.endsWith("Incorrect email or password"))
    }

    @Test
    fun checkInRefreshesTheFiguresThePanelAnswers() {
        val user = panel.addUser("ann@panel.test", "secret1")
        signIn("ann@panel.test", "secret1")
        val main = open(MainDrawerActivity::class.java)
        waitFor { UserSession.getInstance().getEmail() == "ann@panel.test" }
        // The balance is raised only after the main screen has loaded, so only the check-in can
        // bring the new figure.
        user.balance = 500
        main.findNavHeaderView<View>(R.id.btnCheckin)!!.performClick()
        // 500 cents show as 5.00.
        waitFor { main.findNavHeaderView<TextView>(R.id.textMoney)!!.text.toString() == "5.00" }
    }

    @Test
    fun inviteShowsCodesAndCommissions() {
        val ann = panel.addUser("ann@panel.test", "secret1")
        // Gives Ann a second code, shown as the second row.
        ann.inviteCodes.add("NEXT${ann.id}")
        val friend = panel.addUser("bob@panel.test", "secret1", invitedBy = ann)
        panel.markPaid(panel.addOrder(friend, panel.addPlan("Pro", 2500), "month_price").tradeNo)
        panel.markPaid(panel.addOrder(friend, panel.addPlan("Lite", 1200), "month_price").tradeNo)
        signIn("ann@panel.test", "secret1")
        val screen = open(InviteActivity::class.java)
        waitFor { visibleText(screen.window.decorView).contains("NEXT${ann.id}") && screen.shareUrl != null }
        // The panel's cents (250 + 120) show as yuan, in the rows and in the total alike.
        assertTrue(visibleText(screen.window.decorView).containsAll(listOf("INV${ann.id}", "10%", "2.5", "1.2", "3.7")))
        // The raw cent total must not appear anywhere.
        assertFalse(visibleText(screen.window.decorView).contains("370"))

        // The second row's buttons: its own code, and the panel's invite link.
        val row = screen.findViewById<RecyclerView>(R.id.recyclerCode).findViewHolderForAdapterPosition(1)!!.itemView
        val clipboard = screen.getSystemService(ClipboardManager::class.java)
        row.findViewById<View>(R.id.btnCopyCode).performClick()
        assertEquals("NEXT${ann.id}", clipboard.primaryClip!!.getItemAt(0).text)
        row.findViewById<View>(R.id.btnCopyLink).performClick()
        // The link uses the INV code even on the NEXT row.
        assertEquals(panel.baseUrl + "register?code=INV${ann.id}", clipboard.primaryClip!!.getItemAt(0).text)
    }

    @Test
    fun shareShowsQrOfTheDownloadLink() {
        // Publishes version 1, so the main screen has a download link to fetch.
        panel.publishVersion(1, "1.0")
        panel.addUser("ann@panel.test", "secret1")
        signIn("ann@panel.test", "secret1")
        open(MainDrawerActivity::class.java)
        waitFor { panel.requests.contains("client/api/v1/version") && ConfigStore.getInstance().lastVersion.url != null }
        // The stored QR code carries exactly the published version's url.
        assertEquals(panel.version!!.getString("url"), ConfigStore.getInstance().qrCode.content)
        val screen = open(ShareActivity::class.java)
        val store = Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + screen.packageName))
        // Only a browser resolves the store link, and checkActivities makes an unresolved start
        // throw.
        shadowOf(screen.packageManager).addResolveInfoForIntent(store, ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "browser"; name = "Browser" } })
        shadowOf(screen.application).checkActivities(true)
        screen.click(R.id.btnFeedback) // no store app: the page opens in the browser
        assertEquals(store.data, shadowOf(screen).nextStartedActivity.data)
        // The share screen shows the QR image.
        assertNotNull(screen.findViewById<ImageView>(R.id.qrCode).drawable)
    }
}
