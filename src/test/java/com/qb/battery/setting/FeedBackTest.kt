/*
 * Tests the feedback screen against the stub backend. An empty feedback, and then a missing
 * contact, each get a hint toast and send nothing, while a filled form is posted, thanked and
 * closed. When the backend's key differs from the app's, the server's message is toasted, the
 * screen stays open and nothing is stored.
 */
package com.qb.battery.setting

import android.widget.EditText
import com.qb.battery.R
import com.qb.battery.TestSupport
import com.qb.battery.TestSupport.waitFor
import com.qb.battery.TestSupport.app
import com.qb.battery.module.setting.FeedBackActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import stubs.server.BackendServer

@RunWith(RobolectricTestRunner::class)
class FeedBackTest {

    private val server = BackendServer().start()

    @Before
    fun pointAppAtServer() {
        TestSupport.freshInstall()
        TestSupport.online(server)
    }

    @After
    fun stop() = server.stop()

    @Test
    fun hintsUntilFilledThenSentAndClosed() {
        val screen = Robolectric.buildActivity(FeedBackActivity::class.java).setup().get()
        val submit = screen.findViewById<android.view.View>(R.id.tvSubmit)!!
        submit.performClick()
        assertEquals(app.getString(R.string.feedback_hint_7), ShadowToast.getTextOfLatestToast())
        screen.findViewById<EditText>(R.id.etFeedback)!!.setText("Boost hangs at 99%")
        submit.performClick()
        assertEquals(app.getString(R.string.feedback_hint_6), ShadowToast.getTextOfLatestToast())
        // Idling lets any queued request run, so the empty list proves that nothing was sent
        // without a contact.
        TestSupport.idle()
        assertTrue(server.suggestions.isEmpty())

        screen.findViewById<EditText>(R.id.etPhone)!!.setText("13800138000")
        submit.performClick()
        // The request runs off the main thread, so waitFor polls until the screen finishes.
        waitFor { screen.isFinishing }
        assertEquals(listOf(mapOf("contact" to "13800138000", "content" to "Boost hangs at 99%")), server.suggestions)
        assertEquals(app.getString(R.string.feedback_hint_10), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun refusedRequestShowsServerMessage() {
        // A different key makes the server reject the sign of the request.
        server.secretKey = "another key" // the server no longer accepts the app's sign
        val screen = Robolectric.buildActivity(FeedBackActivity::class.java).setup().get()
        screen.findViewById<EditText>(R.id.etFeedback)!!.setText("Clean finds nothing")
        screen.findViewById<EditText>(R.id.etPhone)!!.setText("me@mail.cn")
        screen.findViewById<android.view.View>(R.id.tvSubmit)!!.performClick()
        waitFor { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("sign mismatch", ShadowToast.getTextOfLatestToast())
        assertFalse(screen.isFinishing)
        assertTrue(server.suggestions.isEmpty())
    }
}
