/*
 * Exercises MainActivity's three-tab pager and its battery feed. Tabs switch by tap and by swipe,
 * and exactly one tab is selected each time. A charging battery, or a power-connected broadcast,
 * moves the pager to the charging tab. A recreated screen keeps one result fragment, and back
 * hints once before exiting. Sticky battery broadcasts update the readings on the home and
 * charging tabs. Every screen opened is kept in opened and destroyed after the test.
 */
package com.qb.battery

import android.content.Intent
import android.os.BatteryManager
import android.view.View
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import app.util.AppPrefs
import app.util.BatteryInfo
import com.qb.battery.module.home.ui.MainActivity
import com.qb.battery.module.home.ui.RechargeFragment
import com.qb.battery.module.result.ResultFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @Before
    fun freshInstall() {
        TestSupport.freshInstall()
        AppPrefs.agreePrivateFlag = true
    }

    /**
     * Holds every controller built in the test, so close() can tear each one down afterwards.
     */
    private val opened = mutableListOf<ActivityController<MainActivity>>()

    // An activity left alive stays subscribed to the process-wide EventBus.
    @After
    fun close() = opened.forEach { if (!it.get().isDestroyed) it.pause().stop().destroy() }

    /**
     * The controller is added to opened as soon as it is built, before any assert can fail.
     */
    private fun open(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().also { opened += it }.get()
    private fun MainActivity.pager() = findViewById<ViewPager>(R.id.vpMain)!!
    private fun MainActivity.text(id: Int) = findViewById<TextView>(id)!!.text.toString()
    /**
     * Gives the selection state of the home, charging and settings tabs, in pager order.
     */
    private fun MainActivity.selectedTabs() =
        listOf(R.id.tvHomeTab, R.id.tvRechargeTab, R.id.clSettingTab).map { findViewById<View>(it)!!.isSelected }

    @Test
    fun tabsSwitchByTapAndSwipe() {
        TestSupport.sendBattery(40)
        val main = open()
        // Tapping the settings tab moves the pager to page 2.
        main.findViewById<View>(R.id.clSettingTab)!!.performClick()
        assertEquals(2, main.pager().currentItem)
        assertEquals(listOf(false, false, true), main.selectedTabs())
        main.findViewById<View>(R.id.tvRechargeTab)!!.performClick()
        assertEquals(listOf(false, true, false), main.selectedTabs())
        main.findViewById<View>(R.id.tvHomeTab)!!.performClick()
        assertEquals(listOf(true, false, false), main.selectedTabs())

        val pager = main.pager()
        // A fake drag of 70% of the pager width to the left passes the page-turn point. The looper
        // then runs for a second so the settle ends on page 1 and the tab bar follows the page
        // change.
        pager.beginFakeDrag()
        pager.fakeDragBy(-pager.width * 0.7f)
        pager.endFakeDrag()
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS)
        assertEquals(1, pager.currentItem)
        assertEquals(listOf(false, true, false), main.selectedTabs())
    }

    @Test
    fun chargingOpensOnChargingTabAndPowerConnectedMovesThere() {
        // A charging state present at open puts the pager on page 1. close() then destroys that
        // screen so the next open stands alone.
        TestSupport.sendBattery(60, BatteryManager.BATTERY_STATUS_CHARGING)
        assertEquals(1, open().pager().currentItem)
        close()

        TestSupport.sendBattery(60)
        val main = open()
        assertEquals(0, main.pager().currentItem)
        // Disconnect is sent before connect, and the pager must end on the charging tab once the
        // connect broadcast is handled.
        TestSupport.app.sendBroadcast(Intent(Intent.ACTION_POWER_DISCONNECTED))
        TestSupport.app.sendBroadcast(Intent(Intent.ACTION_POWER_CONNECTED))
        TestSupport.idle()
        assertEquals(1, main.pager().currentItem)
        assertEquals(listOf(false, true, false), main.selectedTabs())
    }

    @Test
    fun recreatedScreenKeepsOneResultOnTheChargingTab() {
        TestSupport.sendBattery(40)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().also { opened += it }
        // After recreate(), the restored RechargeFragment must hold exactly one ResultFragment, so
        // restoring and rebuilding together do not add a second one.
        main.recreate() // a rotation
        val recharge = main.get().supportFragmentManager.fragments.first { it is RechargeFragment }
        assertEquals(1, recharge.childFragmentManager.fragments.count { it is ResultFragment })
    }

    @Test
    fun backOnceHintsTwiceExits() {
        TestSupport.sendBattery(40)
        val main = open()
        // The first back press only shows the hint toast; the second, right after it, finishes the
        // activity.
        main.onBackPressed()
        assertEquals(main.getString(R.string.main_back_hint_text), ShadowToast.getTextOfLatestToast())
        assertFalse(main.isFinishing)
        main.onBackPressed()
        assertTrue(main.isFinishing)
    }

    @Test
    fun batteryFeedShowsOnHomeAndChargingTabs() {
        TestSupport.sendBattery(30)
        val main = open()
        assertEquals(main.getString(R.string.main_save_power_text), main.text(R.id.btnPowerSaving))

        // Temperature 315 means 31.5 °C and voltage 4120 mV shows as 4.2V. The shown temperature
        // is accepted at 0 to 3 whole degrees above the raw value.
        TestSupport.sendBattery(64, BatteryManager.BATTERY_STATUS_DISCHARGING, temperature = 315, voltage = 4120)
        assertEquals("64%", main.text(R.id.tvBatteryPower))
        val shown = main.text(R.id.tvTemperature).removeSuffix("°C").toDouble()
        assertTrue("$shown", shown - 31.5 in listOf(0.0, 1.0, 2.0, 3.0))
        assertEquals("4.2V", main.text(R.id.tvCurrentVoltage))
        // Remaining charge is capacity times the level fraction, truncated; with a 3000 mAh
        // capacity at 64% that would be 1920mAh.
        assertEquals("${(BatteryInfo.batteryCapacity * 0.64).toInt()}mAh", main.text(R.id.tvCurrentElectricQuantity))
        // At 30% the button reads save power and at 64% it reads check power consumption, so its
        // text follows the level.
        assertEquals(main.getString(R.string.main_check_power_consumption_text), main.text(R.id.btnPowerSaving))
        assertEquals(View.GONE, main.findViewById<View>(R.id.ivRechargingHalo)!!.visibility)

        // Each charging level must select exactly one stage image: 50% selects DC, 85% selects
        // cycle, and 100% selects trickle.
        for ((level, stage) in listOf(50 to R.id.ivDCCharge, 85 to R.id.ivCycleCharge, 100 to R.id.ivTrickleCharge)) {
            TestSupport.sendBattery(level, BatteryManager.BATTERY_STATUS_CHARGING)
            assertEquals("$level%", main.text(R.id.tvRechargePower))
            assertEquals(listOf(stage), listOf(R.id.ivDCCharge, R.id.ivCycleCharge, R.id.ivTrickleCharge)
                .filter { main.findViewById<View>(it)!!.isSelected })
            // Time left is (100 − level) × capacity / 1500 × 60 / 100 minutes. For example, at
            // 3000 mAh and 50% that is 50 × 1.2 = 60, which shows as 1 hour and 0 minutes; at 100%
            // it is 0.
            val minutes = (100 - level) * (BatteryInfo.batteryCapacity / 1500f * 60 / 100f)
            assertEquals(main.getString(R.string.time_hours_minutes_text, "${(minutes / 60).toInt()}", "${(minutes % 60).toInt()}"),
                main.text(R.id.tvRechargeUseTime))
        }
        // After the charging states, the hint text and the visible halo show the charging view.
        assertEquals(main.getString(R.string.main_power_recharge_text), main.text(R.id.tvRechargeUseTimeHint))
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.ivRechargingHalo)!!.visibility)
    }
}
