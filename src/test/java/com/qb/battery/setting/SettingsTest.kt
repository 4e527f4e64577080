/*
 * Tests the settings tab: its rows, the version label and the manual update check against the stub
 * backend. openSettings resets the install, opens the main screen, lets the update check run at
 * launch and switches to the settings tab. That launch check already offers a newer release, so
 * tests that check manually dismiss its dialog first. The download flow starts NotificationService
 * by hand, builds the progress screen it starts, and then waits for the install intent, the saved
 * file and the completion flag.
 */
package com.qb.battery.setting

import android.content.Context
import android.content.Intent
import android.os.Environment
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import app.util.PrivacyLinks
import com.qb.battery.R
import com.qb.battery.TestSupport
import com.qb.battery.TestSupport.waitFor
import com.qb.battery.TestSupport.app
import com.qb.battery.module.home.ui.MainActivity
import com.qb.battery.module.setting.FeedBackActivity
import com.qb.battery.module.setting.HtmlWebActivity
import com.qb.battery.module.upgrade.DownloadProgress
import com.qb.battery.module.upgrade.NotificationService
import com.qb.battery.module.upgrade.TranslucentActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowToast
import stubs.server.BackendServer
import java.io.File

@RunWith(RobolectricTestRunner::class)
class SettingsTest {

    private val server = BackendServer().start()

    @After
    fun stop() = server.stop()

    @Test
    fun rowsOpenFeedbackAndAgreementsAndShowVersion() {
        val main = openSettings()
        assertEquals("Version 1.0.0", main.findViewById<TextView>(R.id.tvAppVersion)!!.text.toString())
        main.findViewById<View>(R.id.clFeedBack)!!.performClick()
        assertEquals(FeedBackActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        // Each agreement row opens the web screen, which must load the matching PrivacyLinks URL.
        for ((row, url) in listOf(R.id.clPrivacyAgreement to PrivacyLinks.getPrivacyPolicyUrl(),
                R.id.clUserAgreement to PrivacyLinks.getUserAgreementUrl())) {
            main.findViewById<View>(row)!!.performClick()
            val intent = shadowOf(main).nextStartedActivity
            val web = Robolectric.buildActivity(HtmlWebActivity::class.java, intent).setup().get()
            assertEquals(url, shadowOf(web.findViewById<WebView>(R.id.webView)).lastLoadedUrl)
        }
    }

    @Test
    fun newerReleaseIsShownDownloadedAndInstalled() {
        // Mounted external storage gives the download a place to write its file.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        val main = openSettings()
        // Opening the app offered the release first, and the user declined it there.
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_update_cancel)!!.performClick()
        val dialog = checkUpdate(main)
        assertEquals("V1.1.0", dialog.findViewById<TextView>(R.id.tv_version)!!.text.toString())
        assertTrue(dialog.findViewById<TextView>(R.id.tv_desc)!!.text.toString().startsWith("Faster junk scan"))
        dialog.findViewById<TextView>(R.id.tv_update_cancel)!!.performClick()
        assertFalse(dialog.isShowing)

        checkUpdate(main).findViewById<TextView>(R.id.tv_update)!!.performClick()
        val serviceIntent = shadowOf(app).nextStartedService
        assertEquals(NotificationService::class.java.name, serviceIntent.component!!.className)
        // Robolectric does not run started services by itself, so the test builds the service from
        // the captured intent and delivers one start command.
        Robolectric.buildService(NotificationService::class.java, serviceIntent).create().startCommand(0, 1)
        val progress = Robolectric.buildActivity(TranslucentActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        // The file is named after the release version and lives in the app's external downloads
        // folder.
        val file = File(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "1.1.0.apk")
        var install: Intent? = null
        waitFor { install = shadowOf(app).nextStartedActivity; install != null }
        assertEquals(Intent.ACTION_VIEW, install!!.action)
        assertEquals("com.qb.battery.fileprovider", install!!.data!!.authority)
        // The saved file must have the same content as the server's release file.
        assertEquals(File("stubs/server/release.apk").readText(), file.readText())
        assertTrue(app.getSharedPreferences("sugarBean", Context.MODE_PRIVATE).getBoolean("download_complete_flag", false))
        assertEquals(100, progress.findViewById<DownloadProgress>(R.id.dpDownload)!!.progress)
        assertTrue(progress.findViewById<DownloadProgress>(R.id.dpDownload)!!.progressDrawable != null) // the theme's seek bar
        assertTrue(progress.isFinishing)
    }

    @Test
    fun missingReleaseFileIsNotInstalledAndSaysFailed() {
        server.data.getAsJsonObject("release").addProperty("file", "missing.apk")
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        openSettings()
        // The launch check's dialog is still showing; accepting it starts the download of a file
        // the server does not have.
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_update)!!.performClick()
        Robolectric.buildService(NotificationService::class.java, shadowOf(app).nextStartedService).create().startCommand(0, 1)
        // Consumes the start of the progress screen, so the null check below can only be satisfied
        // if no install was started.
        shadowOf(app).nextStartedActivity // the progress screen
        waitFor { ShadowToast.getTextOfLatestToast() == app.getString(R.string.update_download_failed) }
        assertEquals(null, shadowOf(app).nextStartedActivity)
        // download_complete_flag stays false when the download fails.
        assertFalse(app.getSharedPreferences("sugarBean", Context.MODE_PRIVATE).getBoolean("download_complete_flag", false))
    }

    @Test
    fun unreachableBackendSaysNetworkError() {
        val main = openSettings()
        // Stopping the server after the tab is open makes only the manual check fail, not the
        // launch check.
        server.stop()
        main.findViewById<View>(R.id.clAppUpdate)!!.performClick()
        waitFor { ShadowToast.getTextOfLatestToast() == app.getString(R.string.common_network_error) }
    }

    @Test
    fun noNewerReleaseSaysAlreadyLatest() {
        // The server now reports 1.0.0 and the app shows Version 1.0.0, so no release is newer.
        server.data.getAsJsonObject("release").addProperty("version", "1.0.0")
        val main = openSettings()
        main.findViewById<View>(R.id.clAppUpdate)!!.performClick()
        waitFor { ShadowToast.getTextOfLatestToast() != null }
        assertEquals(app.getString(R.string.update_hint_5), ShadowToast.getTextOfLatestToast())
    }

    private fun openSettings(): MainActivity {
        TestSupport.freshInstall()
        TestSupport.online(server)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        TestSupport.settle() // the update check that opening the app starts
        main.findViewById<View>(R.id.clSettingTab)!!.performClick()
        TestSupport.idle()
        return main
    }

    private fun checkUpdate(main: MainActivity): android.app.Dialog {
        val before = ShadowDialog.getLatestDialog()
        main.findViewById<View>(R.id.clAppUpdate)!!.performClick()
        // Waits for a dialog other than the one shown before the tap, so the launch check's older
        // dialog is not taken for this one.
        waitFor { ShadowDialog.getLatestDialog().let { it != null && it !== before && it.isShowing } }
        return ShadowDialog.getLatestDialog()
    }
}
