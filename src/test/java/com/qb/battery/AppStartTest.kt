package com.qb.battery

import android.os.Looper
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.viewpager.widget.ViewPager
import app.util.AppPrefs
import com.qb.battery.module.home.ui.MainActivity
import com.qb.battery.module.home.ui.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    @Test
    fun firstStartAsksConsentThenOpensHomeTab() {
        val app = RuntimeEnvironment.getApplication()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertFalse(AppPrefs.agreePrivateFlag)
        val splash = Robolectric.buildActivity(SplashActivity::class.java, launch).setup().get()

        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        dialog.findViewById<TextView>(R.id.tvAgree)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()

        assertTrue(AppPrefs.agreePrivateFlag)
        assertTrue(splash.isFinishing)
        val next = shadowOf(splash).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        assertEquals(0, main.findViewById<ViewPager>(R.id.vpMain)!!.currentItem)
        assertTrue(main.findViewById<TextView>(R.id.tvHomeTab)!!.isSelected)
    }
}
