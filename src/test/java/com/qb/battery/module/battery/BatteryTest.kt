/*
 * Tests the battery screens: power saving, cooling, examination, the power consumption check and
 * power detail. Each test resets the install and feeds a battery broadcast through TestSupport. It
 * then taps a home row and builds whatever activity the app started next, advancing the main
 * looper past each screen's timed delays. Posted is registered on the default EventBus for every
 * test, so the last task ids and events of a flow can be checked. assertResult checks the result
 * intent's type and, when asked, whether it requests a value to be shown.
 */
package com.qb.battery.module.battery

import android.app.Activity
import android.app.usage.UsageStatsManager
import android.content.Intent
import android.os.BatteryManager
import android.provider.Settings
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.constants.AppConfig
import app.model.EventValue
import app.model.TaskIdHolder
import app.util.AppPrefs
import app.util.BatteryInfo
import com.qb.battery.R
import com.qb.battery.TestSupport
import com.qb.battery.TestSupport.app
import com.qb.battery.module.battery.adapter.BatteryPowerDetailRankingAdapter
import com.qb.battery.module.home.ui.HomeFragment
import com.qb.battery.module.home.ui.MainActivity
import com.qb.battery.module.result.ResultActivity
import com.qb.battery.widget.CheckPowerConsumptionView
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowUsageStatsManager.UsageStatsBuilder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.concurrent.TimeUnit

/** Collects the task ids and events the screens post. */
class Posted {
    /**
     * Task ids and event codes go into one list in arrival order, so tests compare only its tail.
     */
    val ids = ArrayList<Int>()
    @Subscribe fun on(e: TaskIdHolder) { ids += e.value }
    @Subscribe fun on(e: EventValue) { ids += e.event }
}

@RunWith(RobolectricTestRunner::class)
class BatteryTest {
    private val posted = Posted()

    @Before fun setUp() {
        TestSupport.freshInstall()
        EventBus.getDefault().register(posted)
    }

    @After fun tearDown() = EventBus.getDefault().unregister(posted)

    private fun run(ms: Long) = ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS)
    /**
     * Reads the app-wide queue of started activities, so each call consumes one intent whichever
     * screen started it.
     */
    private fun next(): Intent = shadowOf(app).nextStartedActivity
    @Suppress("UNCHECKED_CAST")
    private fun <T : Activity> open(i: Intent): T =
        Robolectric.buildActivity(Class.forName(i.component!!.className) as Class<T>, i).setup().get()
    private fun homeTap(id: Int): Intent {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Taps the view inside HomeFragment's own view, then idles so the activity start is queued
        // before it is read.
        main.supportFragmentManager.fragments.first { it is HomeFragment }.requireView().v<View>(id).performClick()
        TestSupport.idle()
        return next()
    }
    private fun <T : View> Activity.v(id: Int): T = findViewById<T>(id)!!
    private fun <T : View> View.v(id: Int): T = findViewById<T>(id)!!
    private fun text(a: Activity, id: Int) = a.v<TextView>(id).text.toString()
    private fun assertResult(i: Intent, type: Int, showValue: Boolean?) {
        assertEquals(ResultActivity::class.java.name, i.component!!.className)
        assertEquals(type, i.getIntExtra("result_act", 0))
        // The default is the opposite of the expected value, so a missing extra fails the check
        // instead of passing by default.
        if (showValue != null) assertEquals(showValue, i.getBooleanExtra("result_fg_need_show_value", !showValue))
    }

    @Test
    fun powerSavingSleepsUserAppsThenShowsAlreadySaved() {
        TestSupport.sendBattery(30)
        listOf("a", "b", "c").forEach { TestSupport.installApp("com.user.$it", it) }
        // A system app is installed alongside three user apps; the number of apps put to sleep is
        // read from AppPrefs rather than fixed.
        TestSupport.installApp("com.sys", "sys", system = true)
        val scan = homeTap(R.id.btnPowerSaving)
        assertEquals(2, scan.getIntExtra(AppConfig.fromNotification, 0))
        open<BatteryScanActivity>(scan)
        // 2100 ms covers the scan screen's delay before it starts the next screen.
        run(2100)
        val clean = open<BatteryCleanActivity>(next())
        val n = AppPrefs.savePowerAppNum
        // The clean screen spends 600 ms per app, so for n apps it needs 600 * n before the count
        // and the result are ready.
        run(600L * n)
        assertEquals("$n", text(clean, R.id.tvAppCount))
        assertResult(next(), 112, true)
        assertTrue(System.currentTimeMillis() - AppPrefs.cleanTimeBattery < 60_000)
        assertTrue(AppPrefs.saveBatteryMoreTime in 30..49)
        // The last two posts are fixed codes for this flow; cooling ends with the same first code
        // followed by 601.
        assertEquals(listOf(45660001, 600), posted.ids.takeLast(2))

        // cleanTimeBattery is now recent, so the second run skips the clean screen and the result
        // has no value to show.
        open<BatteryScanActivity>(homeTap(R.id.btnPowerSaving))
        run(2100)
        assertResult(next(), 112, false)
    }

    @Test
    fun coolingListsLauncherAppsCountsDownThenShowsAlreadyCooled() {
        // Temperature is given in tenths of a degree, as in the platform battery broadcast, so 380
        // reads as about 38 °C.
        TestSupport.sendBattery(60, temperature = 380)
        listOf("a", "b").forEach { TestSupport.installApp("com.user.$it", it) }
        val scan = open<BatteryCoolingScanActivity>(homeTap(R.id.tvBatteryCooling))
        assertTrue(text(scan, R.id.tvTemperature).removeSuffix("°C").toDouble() in 38.0..41.0)
        var anim: Intent? = null
        // The scan for hot apps runs off the main thread, so this polls up to 100 times, 50 ms
        // apart, until the animation screen has been started.
        repeat(100) { if (anim == null) { Thread.sleep(50); TestSupport.idle(); anim = shadowOf(app).nextStartedActivity } }
        assertEquals(2, scan.v<RecyclerView>(R.id.rvFeverApp).adapter!!.itemCount)
        assertEquals("2", text(scan, R.id.tvFeverQuestion))
        assertEquals(2, anim!!.getIntExtra("feverAppSize", 0))
        open<BatteryCoolingAnimActivity>(anim!!)
        run(3100)
        assertResult(next(), 113, true)
        assertTrue(System.currentTimeMillis() - AppPrefs.batteryCoolingTime < 60_000)
        assertEquals(listOf(45660001, 601), posted.ids.takeLast(2))

        // After a recent cooling, the home row opens the animation screen directly with the
        // already-cooled text.
        val again = open<BatteryCoolingAnimActivity>(homeTap(R.id.tvBatteryCooling))
        assertEquals(app.getString(R.string.battery_cooling_anim_already_text), text(again, R.id.tvBatteryCoolingAnimDesc))
        run(2100)
        assertResult(next(), 113, false)
    }

    @Test
    fun examinationShowsHealthAndBatteryRowsAndLinksProlongLife() {
        // Voltage is given in millivolts; 4000 shows as 4.0V in the second row.
        TestSupport.sendBattery(80, status = BatteryManager.BATTERY_STATUS_CHARGING, voltage = 4000)
        val scan = homeTap(R.id.tvExamination)
        assertEquals(3, scan.getIntExtra(AppConfig.fromNotification, 0))
        open<BatteryScanActivity>(scan)
        run(2100)
        val exam = open<BatteryExaminationActivity>(next())
        assertEquals(app.getString(R.string.battery_examination_good_status_text), text(exam, R.id.tvHealthStatus))
        val rows = exam.v<RecyclerView>(R.id.rvBatteryMsg)
        assertEquals(4, rows.adapter!!.itemCount)
        // getChildAt relies on all four rows being laid out; row 1 holds the voltage and row 2 the
        // status.
        assertEquals("4.0V", rows.getChildAt(1).v<TextView>(R.id.tvBatteryExaminationValue).text)
        assertEquals(app.getString(R.string.battery_examination_charging_text),
            rows.getChildAt(2).v<TextView>(R.id.tvBatteryExaminationValue).text)
        exam.v<View>(R.id.tvProlongLife).performClick()
        val life = open<BatteryProLongLifeActivity>(next())
        assertEquals(app.getString(R.string.battery_examination_prolong_life_text), life.supportActionBar!!.title)
    }

    @Test
    fun powerConsumptionChecksItemsInTurnLowersBrightnessThirdTimeToday() {
        TestSupport.sendBattery(80)
        Settings.System.putInt(app.contentResolver, Settings.System.SCREEN_BRIGHTNESS, 200)
        // Today's date as a yyyyMMdd integer together with a count of 2 makes this check the third
        // one today.
        AppPrefs.powerConsumptionTime = SimpleDateFormat("yyyyMMdd").format(Date()).toInt()
        AppPrefs.powerConsumptionCount = 2
        val check = open<CheckPowerConsumptionActivity>(homeTap(R.id.btnPowerSaving))
        assertEquals(BatteryInfo.remainingTimeText.toString(), text(check, R.id.tvResiduePowerUseTime))
        val content = check.v<LinearLayout>(R.id.llContent)
        val items = (0 until content.childCount).map { content.getChildAt(it) }.filterIsInstance<CheckPowerConsumptionView>()
        assertEquals(4, items.size)
        val bars = items.map { it.getChildAt(1) as ProgressBar }
        run(4100)
        assertTrue(bars.all { it.progress == it.max })
        // The third check today lowers the brightness from 200 to 160.
        assertEquals(160, Settings.System.getInt(app.contentResolver, Settings.System.SCREEN_BRIGHTNESS))
        assertEquals(3, AppPrefs.powerConsumptionCount)
        // Passing null skips the show-value check for type 114.
        assertResult(next(), 114, null)
    }

    @Test
    fun powerDetailRanksUsageOpensScansAndRefreshesOnBattery() {
        TestSupport.sendBattery(50)
        val usage = shadowOf(app.getSystemService(UsageStatsManager::class.java))
        val now = System.currentTimeMillis()
        for (i in 1..5) {
            TestSupport.installApp("com.user.app$i", "App$i")
            // Foreground time grows with i, so App5 has the most use and ranks first among these
            // five apps.
            usage.addUsageStats(UsageStatsManager.INTERVAL_BEST, UsageStatsBuilder.newBuilder()
                .setPackageName("com.user.app$i").setFirstTimeStamp(now - 3_600_000).setLastTimeStamp(now)
                .setTotalTimeInForeground(i * 60_000L).build())
        }
        val detail = open<BatteryPowerDetailActivity>(homeTap(R.id.ivBatteryContentWhite))
        assertEquals("Battery level: 50%", text(detail, R.id.tvPowerDetailPredictPower))
        val time = text(detail, R.id.tvPowerDetailPredictUseTime)
        assertEquals(BatteryInfo.remainingTimeText.toString(), time)
        val adapter = detail.v<RecyclerView>(R.id.rvPowerRankings).adapter as BatteryPowerDetailRankingAdapter
        // The first page holds 10 entries, with App5, App4 and App3 at its end in order of
        // foreground time; More then appends the other two and hides itself.
        assertEquals(10, adapter.data.size)
        assertEquals(listOf("App5", "App4", "App3"), adapter.data.drop(7).map { it.appName })
        detail.v<View>(R.id.llMore).performClick()
        assertEquals(listOf("App2", "App1"), adapter.data.drop(10).map { it.appName })
        assertEquals(View.GONE, detail.v<View>(R.id.llMore).visibility)

        // The power saving and examination buttons start scans marked 2 and 3, the same values the
        // home rows use.
        detail.v<View>(R.id.btnPowerSaving).performClick()
        assertEquals(2, next().getIntExtra(AppConfig.fromNotification, 0))
        detail.v<View>(R.id.tvPowerDetailExamination).performClick()
        assertEquals(3, next().getIntExtra(AppConfig.fromNotification, 0))

        AppPrefs.cleanTimeBattery = now
        AppPrefs.saveBatteryMoreTime = 30
        // With power saving just done and a lower level, this broadcast refreshes the predicted
        // time text.
        TestSupport.sendBattery(40)
        assertNotEquals(time, text(detail, R.id.tvPowerDetailPredictUseTime))
        assertEquals(BatteryInfo.remainingTimeText.toString(), text(detail, R.id.tvPowerDetailPredictUseTime))
    }
}
