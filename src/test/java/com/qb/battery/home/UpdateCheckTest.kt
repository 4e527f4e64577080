/*
 * Drives the app's start-up update offer against a stub backend, and the test edits the backend's
 * release data between launches. Each launch goes through the splash screen. It then either builds
 * the main screen or hands the splash's next intent to the main screen already open, and settles
 * pending work so the check finishes before any dialog is read. Together the launches show three
 * things: a declined optional release is not offered again, a forced release comes back on every
 * launch and cannot be dismissed, and a release no newer than the app shows nothing at all.
 */
package com.qb.battery.home

import android.app.Dialog
import android.view.View
import android.widget.TextView
import app.util.AppPrefs
import com.qb.battery.R
import com.qb.battery.TestSupport
import com.qb.battery.module.home.ui.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubs.server.BackendServer

@RunWith(RobolectricTestRunner::class)
class UpdateCheckTest {

    /**
     * The server is started for each test instance, so every test gets its own backend; stop()
     * shuts it down after the test.
     */
    private val server = BackendServer().start()

    @After
    fun stop() = server.stop()

    /** Opens the app from its launcher intent; a main screen already open gets the splash's intent. */
    private fun openApp(main: ActivityController<MainActivity>? = null): ActivityController<MainActivity> {
        val next = shadowOf(TestSupport.launchSplash()).nextStartedActivity
        // Reusing the controller through newIntent keeps the same activity, so later launches can
        // be compared with the dialogs it showed before.
        val opened = main?.newIntent(next) ?: Robolectric.buildActivity(MainActivity::class.java, next).setup()
        TestSupport.settle()
        return opened
    }

    @Test
    fun openingTheAppOffersANewerReleaseUntilDeclinedAndAForcedOneEveryTime() {
        TestSupport.freshInstall()
        AppPrefs.agreePrivateFlag = true
        TestSupport.online(server)
        val main = openApp()
        var last: Dialog = ShadowDialog.getLatestDialog()
        assertTrue(last.isShowing)
        assertEquals("V1.1.0", last.findViewById<TextView>(R.id.tv_version)!!.text.toString())
        assertTrue(last.findViewById<TextView>(R.id.tv_desc)!!.text.toString().startsWith("Faster junk scan"))
        last.findViewById<View>(R.id.tv_update_cancel)!!.performClick()
        assertFalse(last.isShowing)
        openApp(main)
        // No new dialog appeared and the latest one is still the declined dialog, so the declined
        // version is remembered across launches.
        assertSame(last, ShadowDialog.getLatestDialog())

        // Edits to the server's JSON apply to the next check without restarting the server.
        val release = server.data.getAsJsonObject("release")
        release.addProperty("isForcedUpgrade", true)
        for (i in 1..2) {
            openApp(main)
            val forced = ShadowDialog.getLatestDialog()
            assertNotSame(last, forced)
            assertEquals(View.GONE, forced.findViewById<View>(R.id.tv_update_cancel)!!.visibility)
            // Back leaves the forced dialog open and only tapping update closes it; the loop
            // repeats to show it returns on the next launch.
            forced.onBackPressed()
            assertTrue(forced.isShowing)
            forced.findViewById<View>(R.id.tv_update)!!.performClick()
            last = forced
        }

        release.addProperty("version", "1.0.0")
        openApp(main)
        // With version 1.0.0 no new dialog and no toast appear, so the launch check stays silent
        // when no release is newer.
        assertSame(last, ShadowDialog.getLatestDialog())
        assertFalse(last.isShowing)
        assertNull(ShadowToast.getTextOfLatestToast())
    }
}
