package com.qb.battery.module

import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.widget.TextView
import app.clean.CleanManager
import app.model.TaskIdValue
import app.util.AppPrefs
import com.qb.battery.R
import com.qb.battery.TestSupport
import com.qb.battery.module.boost.ui.PhoneBoostActivity
import com.qb.battery.module.home.ui.MainActivity
import com.qb.battery.module.result.ResultActivity
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class BoostCleanTest {

    /** A consented phone with 12 apps: the app's background scan fills CleanManager. */
    private fun phoneWithApps() {
        AppPrefs.agreePrivateFlag = true
        val am = TestSupport.app.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        shadowOf(am).setMemoryInfo(ActivityManager.MemoryInfo().apply { totalMem = 8L shl 30; availMem = 3L shl 30 })
        for (i in 1..12) TestSupport.installApp("com.example.app$i", "App $i")
        EventBus.getDefault().removeStickyEvent(TaskIdValue::class.java)
        TestSupport.app.startBackgroundInit()
        while (EventBus.getDefault().getStickyEvent(TaskIdValue::class.java) == null) Thread.sleep(20)
    }

    private fun Activity.text(id: Int) = findViewById<TextView>(id)!!.text.toString()

    private fun run(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** Taps a home row and returns the screen it opens, set up. */
    private fun <T : Activity> fromHome(row: Int, cls: Class<T>): T {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<TextView>(row)!!.performClick()
        val next = shadowOf(main).nextStartedActivity
        assertEquals(cls.name, next.component!!.className)
        return Robolectric.buildActivity(cls, next).setup().get()
    }

    private fun result(from: Activity): ResultActivity {
        val next = shadowOf(from).nextStartedActivity
        assertEquals(ResultActivity::class.java.name, next.component!!.className)
        return Robolectric.buildActivity(ResultActivity::class.java, next).setup().get()
    }

    @Test
    fun phoneBoostScansBoostsAndShowsResult() {
        phoneWithApps()
        val boost = fromHome(R.id.tvPhoneBoost, PhoneBoostActivity::class.java)
        // Robolectric's frames move the clock: setup runs the scan (0..100 %) and the boosting screen.
        assertTrue(boost.isFinishing)
        val apps = CleanManager.runningAppData.mCleanAppSize
        assertTrue(apps > 0)
        assertEquals(apps, AppPrefs.phoneBoostCleanAppSize)
        assertTrue(System.currentTimeMillis() - AppPrefs.phoneBoostTime < 10_000)
        val res = result(boost)
        assertEquals("Speed: +${AppPrefs.phoneBoostUpPercent}%", res.text(R.id.tvFunTitle))
        assertEquals("$apps background apps closed", res.text(R.id.tvFunDesc))

        val again = fromHome(R.id.tvPhoneBoost, PhoneBoostActivity::class.java)
        assertEquals("Your phone is already fast", result(again).text(R.id.tvFunTitle))
    }
}
