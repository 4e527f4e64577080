/*
 * Checks the rows on MainActivity's home tab. Each tap opens its screen with the expected type
 * extra, and the cooling row picks its screen by its last-use time. A missing write-settings or
 * usage-access permission first shows a dialog that leads to system settings and then on to the
 * screen. The boost and clean rows colour their text by whether each job was done recently. Every
 * test starts from a fresh install with consent already given, so MainActivity opens without the
 * splash.
 */
package com.qb.battery

import android.app.AppOpsManager
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.os.Process
import android.provider.Settings
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import app.model.TaskIdValue
import app.util.AppPrefs
import com.qb.battery.module.battery.BatteryCoolingAnimActivity
import com.qb.battery.module.battery.BatteryCoolingScanActivity
import com.qb.battery.module.battery.BatteryPowerDetailActivity
import com.qb.battery.module.battery.BatteryScanActivity
import com.qb.battery.module.battery.CheckPowerConsumptionActivity
import com.qb.battery.module.boost.ui.PhoneBoostActivity
import com.qb.battery.module.clean.PhoneCleanActivity
import com.qb.battery.module.home.ui.MainActivity
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class HomeRowsTest {

    @Before
    fun freshInstall() {
        TestSupport.freshInstall()
        AppPrefs.agreePrivateFlag = true
    }

    /**
     * setup() takes the activity through create, start, resume and visible, so its views and click
     * listeners are live.
     */
    private fun open(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    /** Taps a home row and returns the screen it opened and its int type extra ("fromNotification"). */
    private fun MainActivity.tap(id: Int): Intent {
        // The click may post work, so idle() runs it first; that way the started intent is
        // recorded before nextStartedActivity pops it.
        findViewById<View>(id)!!.performClick()
        TestSupport.idle()
        return shadowOf(this).nextStartedActivity
    }

    /**
     * Presses the permission button on the most recent dialog, which is the one the previous tap
     * opened.
     */
    private fun confirmLatestDialog() {
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.findViewById<View>(R.id.tvOpenPermission)!!.performClick()
    }

    @Test
    fun rowsOpenTheirScreens() {
        // The battery state is broadcast before opening, so the screen starts with a known level
        // of 40% and discharging.
        TestSupport.sendBattery(40)
        val main = open()
        assertEquals(PhoneBoostActivity::class.java.name, main.tap(R.id.tvPhoneBoost).component!!.className)
        assertEquals(PhoneCleanActivity::class.java.name, main.tap(R.id.tvPhoneClean).component!!.className)
        val saving = main.tap(R.id.btnPowerSaving)
        assertEquals(BatteryScanActivity::class.java.name, saving.component!!.className)
        // The power-saving and examination rows both open BatteryScanActivity and differ only in
        // fromNotification, 2 and 3.
        assertEquals(2, saving.getIntExtra("fromNotification", 0))
        val exam = main.tap(R.id.tvExamination)
        assertEquals(BatteryScanActivity::class.java.name, exam.component!!.className)
        assertEquals(3, exam.getIntExtra("fromNotification", 0))
        // With batteryCoolingTime unset, the cooling row opens the scan. Once that time is set to
        // now, the same row opens the animation, so the row branches on that stored time.
        assertEquals(BatteryCoolingScanActivity::class.java.name, main.tap(R.id.tvBatteryCooling).component!!.className)
        AppPrefs.batteryCoolingTime = System.currentTimeMillis()
        assertEquals(BatteryCoolingAnimActivity::class.java.name, main.tap(R.id.tvBatteryCooling).component!!.className)
        // Usage access granted: the detail opens directly.
        assertEquals(BatteryPowerDetailActivity::class.java.name, main.tap(R.id.ivBatteryContentWhite).component!!.className)

        // Scrolling down 300 px and pressing the top button must bring scrollY back to 0.
        val scroll = main.findViewById<NestedScrollView>(R.id.nsvHome)!!
        scroll.scrollTo(0, 300)
        main.findViewById<View>(R.id.ivScrollTop)!!.performClick()
        assertEquals(0, scroll.scrollY)
    }

    @Test
    fun permissionDialogsLeadToSettingsThenToTheScreen() {
        TestSupport.sendBattery(80)
        // The usage-access settings activity is registered so that an ACTION_USAGE_ACCESS_SETTINGS
        // intent resolves to something the package manager can start.
        val usage = ComponentName("com.android.settings", "com.android.settings.UsageAccess")
        shadowOf(TestSupport.app.packageManager).addActivityIfNotPresent(usage)
        shadowOf(TestSupport.app.packageManager).addIntentFilterForActivity(usage,
            IntentFilter(Settings.ACTION_USAGE_ACCESS_SETTINGS).apply { addCategory(Intent.CATEGORY_DEFAULT) })
        // Both permissions are denied through AppOps, one as errored and one as ignored, and each
        // row still shows its dialog, so both modes count as not granted.
        appOp(AppOpsManager.OPSTR_WRITE_SETTINGS, AppOpsManager.MODE_ERRORED)
        appOp(AppOpsManager.OPSTR_GET_USAGE_STATS, AppOpsManager.MODE_IGNORED)
        val main = open()

        main.findViewById<View>(R.id.btnPowerSaving)!!.performClick()
        confirmLatestDialog()
        // Confirming the dialog starts the write-settings screen for a result.
        val write = shadowOf(main).nextStartedActivityForResult
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, write.intent.action)
        // Permission is granted before the result comes back, so handling the result finds it
        // allowed and goes on to CheckPowerConsumptionActivity. Result code 0 with null data still
        // leads there, so the result's content does not decide it.
        appOp(AppOpsManager.OPSTR_WRITE_SETTINGS, AppOpsManager.MODE_ALLOWED)
        shadowOf(main).receiveResult(write.intent, 0, null)
        assertEquals(CheckPowerConsumptionActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        // A second tap, now with permission, opens the same screen directly.
        assertEquals(CheckPowerConsumptionActivity::class.java.name, main.tapped(R.id.btnPowerSaving))

        main.findViewById<View>(R.id.ivBatteryContentWhite)!!.performClick()
        confirmLatestDialog()
        // Usage access is still ignored, so the detail row asks first and then leads to the
        // usage-access settings.
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(main).nextStartedActivityForResult.intent.action)
    }

    /**
     * Sets the AppOps mode of op for this app's uid and package name.
     */
    private fun appOp(op: String, mode: Int) = shadowOf(TestSupport.app.getSystemService(AppOpsManager::class.java))
        .setMode(op, Process.myUid(), TestSupport.app.packageName, mode)

    private fun MainActivity.tapped(id: Int) = tap(id).component!!.className

    @Test
    fun boostAndCleanRowsReadDoneApart() {
        // A cleanable size and the sticky scan result give the clean row a value to show.
        AppPrefs.waitPhoneCleanSize = 5_000_000L
        EventBus.getDefault().postSticky(TaskIdValue(10021))
        AppPrefs.phoneBoostTime = System.currentTimeMillis()
        TestSupport.sendBattery(40)
        var main = open()
        // With boost done just now and clean not done, the two rows read in different colours. The
        // second half swaps the two times, and the colours swap with them.
        assertEquals(listOf(R.color.color_00c459, R.color.color_ff2929), main.rowColors())

        AppPrefs.phoneBoostTime = 0
        AppPrefs.phoneCleanTime = System.currentTimeMillis()
        main = open()
        assertEquals(listOf(R.color.color_ff2929, R.color.color_00c459), main.rowColors())
    }

    /**
     * Maps each row's single ForegroundColorSpan back to the colour resource it came from.
     * single() fails if a row has no span, several spans, or a colour that matches neither
     * resource.
     */
    private fun MainActivity.rowColors() = listOf(R.id.tvPhoneBoost, R.id.tvPhoneClean).map { id ->
        val text = findViewById<TextView>(id)!!.text as Spanned
        val color = text.getSpans(0, text.length, ForegroundColorSpan::class.java).single().foregroundColor
        listOf(R.color.color_00c459, R.color.color_ff2929).single { ContextCompat.getColor(this, it) == color }
    }
}
