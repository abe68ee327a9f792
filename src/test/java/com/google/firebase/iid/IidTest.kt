/*
 * Robolectric tests of the Firebase instance-ID token flow. The first test covers TokenRecord
 * encoding, parsing and staleness. The second routes the Play services REGISTER bind to a
 * RegisterService binder, turns auto-init on, and waits for the stored record to hold the reply.
 */
package com.google.firebase.iid

import android.content.ComponentName
import android.content.Intent
import com.google.android.gms.iid.RegisterService
import com.google.firebase.events.Event
import com.ralvovio.demo.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

/** The Firebase IID pieces against the Play services stand-in. */
@RunWith(RobolectricTestRunner::class)
class IidTest {

    @Test
    fun tokenRecordRoundTripsAndGoesStaleAfterSevenDaysOrAVersionChange() {
        // A record encoded now under version 5 parses back with its token, and it becomes stale as
        // soon as the caller's version differs, as with 6.
        val fresh = TokenRecord.parse(TokenRecord.encode("tok", "5", System.currentTimeMillis()))!!
        assertEquals("tok", fresh.token)
        assertFalse(fresh.isStale("5"))
        assertTrue(fresh.isStale("6"))
        // Eight days old is past the seven-day limit, so the record is stale even though the
        // version still matches.
        assertTrue(TokenRecord.parse(TokenRecord.encode("tok", "5", System.currentTimeMillis() - TimeUnit.DAYS.toMillis(8)))!!.isStale("5"))
    }

    @Test
    fun autoInitChangeSendsATokenRequestThroughTheMessengerAndKeepsTheReply() {
        val app = RuntimeEnvironment.getApplication()
        val gms = Robolectric.setupService(RegisterService::class.java)
        // Robolectric answers bindService for the REGISTER intent aimed at com.google.android.gms
        // with this service's binder; without this mapping the bind would find no service.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
            Intent("com.google.android.c2dm.intent.REGISTER").setPackage("com.google.android.gms"),
            ComponentName("com.google.android.gms", RegisterService::class.java.name), gms.onBind(null))
        val connection = MessengerConnection(MessengerConnection.Client(app, Executors.newSingleThreadScheduledExecutor()))
        // The starting record holds "old" under version 4 while the current version is 5.
        val iid = FirebaseInstanceId(connection, "5", TokenRecord.encode("old", "4", System.currentTimeMillis()), true)

        // An "enabled" event handed to the listener starts the token request; waitFor returns once
        // the stored token is no longer "old".
        TokenRefreshListener(iid.autoRefresh).handle(Event(String::class.java, "enabled"))
        waitFor { TokenRecord.parse(iid.getTokenRecord())!!.token != "old" }
        assertEquals("stub-token-${app.packageName}-1", TokenRecord.parse(iid.getTokenRecord())!!.token)
        // The reply is stored tagged with the current version 5, so it does not count as stale.
        assertFalse(TokenRecord.parse(iid.getTokenRecord())!!.isStale("5"))
    }
}
