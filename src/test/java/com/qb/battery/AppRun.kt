/*
 * Runs the steps in order: backend and test state first, then the splash activity and its privacy
 * dialog, then the main activity built from the intent the splash started. save draws a view into
 * a bitmap of that view's size and writes it as a PNG, and the native graphics mode makes that
 * real drawing.
 */
package com.qb.battery

import android.graphics.Bitmap
import android.graphics.Canvas
import android.provider.Settings
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.qb.battery.module.home.ui.MainActivity
import com.qb.battery.module.home.ui.SplashActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import stubs.server.BackendServer
import java.io.File

/**
 * Starts the app as its host would, on a fresh install on a phone with a few apps, with the
 * backend stand-in running on this machine and the app pointed at it: the launcher activity, the
 * privacy dialog agreed as a user would, then the home tab. Prints each screen reached and saves a
 * PNG of it under target/. Run with the README's command; `mvn test` leaves it out.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppRun {

    private fun save(name: String, view: View) {
        // createBitmap throws for a zero width or height, so each save comes after the view is
        // visible and idled.
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        val file = File("target/$name.png")
        // PNG is lossless, so the quality value of 100 has no effect.
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Reached: $name (${file.path})")
    }

    @Test
    fun run() {
        val server = BackendServer().start()
        TestSupport.online(server)
        TestSupport.sendBattery(76)
        val app = TestSupport.app
        // A brightness of 128 out of 255 gives screens that read it a known value.
        Settings.System.putInt(app.contentResolver, Settings.System.SCREEN_BRIGHTNESS, 128)
        // Eight packages, app1 to app8, so lists of installed apps have entries.
        for (i in 1..8) TestSupport.installApp("com.example.app$i", "App $i")
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val splash = Robolectric.buildActivity(SplashActivity::class.java, launch).setup().visible().get()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        TestSupport.idle()
        save("privacy-dialog", dialog.window!!.decorView)
        dialog.findViewById<TextView>(R.id.tvAgree)!!.performClick()
        TestSupport.idle()
        // Built from the intent the splash actually started, so its extras match a real launch.
        val main = Robolectric.buildActivity(MainActivity::class.java, shadowOf(splash).nextStartedActivity)
            .setup().visible().get()
        TestSupport.settle()
        save("home", main.window.decorView)
        // The update check on opening found the stand-in's newer release: its dialog is over home.
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.let { save("update-dialog", it.window!!.decorView) }
        server.stop()
    }
}
