package com.ralvovio.demo

import android.app.Activity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The start: the launcher activity through the Application, followed to the screen it opens. */
@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Test
    fun start() {
        val panel = startPanel()
        // A panel in loginless mode: the app opens its main screen with the panel's shared line link.
        panel.config["loginless"] = 1
        // A non-empty link is needed for loginless mode. It is the panel's subscribe URL with the
        // guest user's token.
        panel.config["loginless_link"] = panel.baseUrl + "api/v1/client/subscribe?token=" + panel.addUser("guest@mail.example", "guest1").token
        val splash = launchApp()
        val screen: Activity = nextScreen(splash)
        // Printed to the test log, to show which screen opened and what it shows.
        println("Screen: " + screen.javaClass.name)
        println("Text: " + visibleText(screen.window.decorView).joinToString(" | "))
        assertEquals(AppNavigator.mainActivityClass, screen.javaClass)
    }
}
