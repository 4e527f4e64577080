/*
 * Drives the app's launch through the splash screen under Robolectric. On a first start the
 * consent dialog appears, and agreeing records consent, finishes the splash, starts the service
 * and the installed-app scan, and opens the main screen on its home tab. The two policy links open
 * web pages, and declining keeps the dialog up. A later start skips the dialog. Each test begins
 * from TestSupport.freshInstall, so consent and sticky events left by another test cannot leak in.
 */
package com.qb.battery

import android.text.Spanned
import android.text.style.ClickableSpan
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.viewpager.widget.ViewPager
import app.model.TaskIdValue
import app.util.AppPrefs
import app.util.AppUtils
import com.qb.battery.module.home.ui.MainActivity
import com.qb.battery.module.service.CleanService
import com.qb.battery.module.setting.HtmlWebActivity
import com.qb.battery.TestSupport.launchSplash
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    @Before
    fun freshInstall() {
        TestSupport.freshInstall()
    }

    @Test
    fun firstStartAsksConsentThenOpensHomeTab() {
        // Eight launchable apps are installed so the app scan has packages to go through.
        for (i in 1..8) TestSupport.installApp("com.example.app$i", "App $i")
        assertFalse(AppPrefs.agreePrivateFlag)
        val splash = launchSplash()

        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        // Clicking agree runs the dialog's handler, and idle() drains the main looper so any work
        // the click posted has run before the asserts.
        dialog.findViewById<TextView>(R.id.tvAgree)!!.performClick()
        TestSupport.idle()

        assertTrue(AppPrefs.agreePrivateFlag)
        assertTrue(splash.isFinishing)
        // Background start: the shortcut notification's service and the installed-app scan.
        val service = shadowOf(TestSupport.app).nextStartedService
        assertEquals(CleanService::class.java.name, service.component!!.className)
        var scanned: TaskIdValue? = null
        // The scan runs off the main thread, so its sticky TaskIdValue is polled up to 100 times
        // at 50 ms apart, about five seconds. The loop stops at the first non-null result; if none
        // comes, scanned stays null and the !! below fails the test.
        for (i in 1..100) {
            scanned = EventBus.getDefault().getStickyEvent(TaskIdValue::class.java) ?: run { Thread.sleep(50); null }
            if (scanned != null) break
        }
        assertEquals(10021, scanned!!.value)
        // The size the scan stored in AppPrefs must equal what AppUtils computes at this moment.
        assertEquals(AppUtils.getCleanableSize(), AppPrefs.waitPhoneCleanSize)

        val next = shadowOf(splash).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        // The intent the splash fired is the one used to build MainActivity, so the screen starts
        // exactly as the splash asked.
        val controller = Robolectric.buildActivity(MainActivity::class.java, next).setup()
        val main = controller.get()
        assertEquals(0, main.findViewById<ViewPager>(R.id.vpMain)!!.currentItem)
        assertTrue(main.findViewById<TextView>(R.id.tvHomeTab)!!.isSelected)
        // The sticky scan result reaches the home tab's clean row.
        val clean = main.findViewById<TextView>(R.id.tvPhoneClean)!!.text.toString()
        assertTrue(clean, clean.startsWith(AppUtils.formatFileSize(AppPrefs.waitPhoneCleanSize)))
        // The activity is destroyed so it does not stay alive into later tests.
        controller.pause().stop().destroy()
    }

    @Test
    fun privacyLinksOpenPagesAndNotAgreeKeepsDialog() {
        val splash = launchSplash()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        val text = dialog.findViewById<TextView>(R.id.tvPolicyContent)!!.text as Spanned
        // Spans are sorted by start offset, so links[0] is the first link in the text and links[1]
        // the second, matching the order of titles and urls checked below.
        val links = text.getSpans(0, text.length, ClickableSpan::class.java).sortedBy { text.getSpanStart(it) }
        assertEquals(2, links.size)
        // Each onClick starts one activity, and nextStartedActivity pops it at once, so pages
        // holds one intent per link in text order.
        val pages = links.map { link ->
            link.onClick(dialog.findViewById(R.id.tvPolicyContent)!!)
            shadowOf(splash).nextStartedActivity
        }
        assertEquals(listOf(HtmlWebActivity::class.java.name, HtmlWebActivity::class.java.name), pages.map { it.component!!.className })
        assertEquals(listOf("用户协议", "隐私政策"), pages.map { it.getStringExtra("title") })
        assertTrue(pages[0].getStringExtra("url")!!.endsWith("/user.html"))
        assertTrue(pages[1].getStringExtra("url")!!.endsWith("/privacy.html"))
        // The second page is built for real to check that the title extra becomes the toolbar
        // title and the url extra is what the WebView loads.
        val web = Robolectric.buildActivity(HtmlWebActivity::class.java, pages[1]).setup().get()
        assertEquals("隐私政策", web.findViewById<androidx.appcompat.widget.Toolbar>(R.id.toolbar)!!.title)
        assertEquals(pages[1].getStringExtra("url"), shadowOf(web.findViewById<android.webkit.WebView>(R.id.webView)).lastLoadedUrl)

        // Declining must change nothing: the dialog stays up, the splash stays alive, consent
        // stays unset, a toast names the app, and no screen is started.
        dialog.findViewById<TextView>(R.id.tvNotAgree)!!.performClick()
        TestSupport.idle()
        assertTrue(dialog.isShowing)
        assertFalse(splash.isFinishing)
        assertFalse(AppPrefs.agreePrivateFlag)
        assertEquals("You need to agree to the terms to use ${splash.getString(R.string.app_name)}", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(splash).nextStartedActivity)
    }

    @Test
    fun secondStartGoesStraightToMain() {
        // With consent already stored, the splash shows no dialog, finishes, and starts
        // MainActivity.
        AppPrefs.agreePrivateFlag = true
        val splash = launchSplash()
        assertNull(ShadowDialog.getLatestDialog())
        assertTrue(splash.isFinishing)
        assertEquals(MainActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
    }
}
