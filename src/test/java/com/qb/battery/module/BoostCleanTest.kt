/*
 * Tests phone boost, junk clean and the result screen by tapping home rows and building each
 * screen from the intent the previous screen started. phoneWithApps sets up a consented phone with
 * 8 GiB total memory, 3 GiB free and twelve installed apps. It starts the app's background init
 * and blocks until a TaskIdValue sticky event appears, which signals that CleanManager has been
 * filled, so every test that reads CleanManager must call it first. Timed flows are advanced by
 * idling the main looper for a given number of milliseconds. AppPrefs timestamps decide whether a
 * feature counts as recently done and so goes straight to the result.
 */
package com.qb.battery.module

import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.ExpandableListView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import app.clean.CleanManager
import app.constants.AppConfig
import app.model.TaskIdValue
import app.util.AppPrefs
import app.util.AppUtils.formatFileSize
import com.qb.battery.module.clean.PhoneCleanActivity
import rubbish.expand.adapter.RubbishExpandAdapter
import com.qb.battery.R
import com.qb.battery.TestSupport
import com.qb.battery.module.battery.BatteryCoolingScanActivity
import com.qb.battery.module.battery.BatteryScanActivity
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
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h2000dp") // a screen tall enough to show the whole rubbish list
class BoostCleanTest {

    /** A consented phone with 12 apps: the app's background scan fills CleanManager. */
    private fun phoneWithApps() {
        TestSupport.freshInstall()
        AppPrefs.agreePrivateFlag = true
        val am = TestSupport.app.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // 8L shl 30 is 8 GiB and 3L shl 30 is 3 GiB; the clean test later checks that the 8 GiB
        // total survives the refresh after a clean.
        shadowOf(am).setMemoryInfo(ActivityManager.MemoryInfo().apply { totalMem = 8L shl 30; availMem = 3L shl 30 })
        for (i in 1..12) TestSupport.installApp("com.example.app$i", "App $i")
        // The sticky event from an earlier run is removed first; otherwise the wait loop below
        // would return before this scan had finished.
        EventBus.getDefault().removeStickyEvent(TaskIdValue::class.java)
        TestSupport.app.startBackgroundInit()
        // Polls on the test thread because the scan runs off the main looper; there is no timeout,
        // so a scan that never posts hangs the test.
        while (EventBus.getDefault().getStickyEvent(TaskIdValue::class.java) == null) Thread.sleep(20)
    }

    private fun Activity.text(id: Int) = findViewById<TextView>(id)!!.text.toString()
    private fun View.text(id: Int) = findViewById<TextView>(id)!!.text.toString()

    /**
     * Advances the paused main looper's clock so delayed posts and animations due within ms run.
     */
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
        // mCleanAppSize is the number of apps the boost closed; the same count must be stored in
        // phoneBoostCleanAppSize and shown as the progress text.
        val apps = CleanManager.runningAppData.mCleanAppSize
        assertTrue(apps > 0)
        assertEquals(apps, AppPrefs.phoneBoostCleanAppSize)
        assertTrue(System.currentTimeMillis() - AppPrefs.phoneBoostTime < 10_000)
        assertEquals("$apps", boost.text(R.id.tvProgress))
        val res = result(boost)
        assertEquals("Speed: +${AppPrefs.phoneBoostUpPercent}%", res.text(R.id.tvFunTitle))
        assertEquals("$apps background apps closed", res.text(R.id.tvFunDesc))

        // phoneBoostTime was just set, so a second boost goes straight to the result with the
        // already-fast title.
        val again = fromHome(R.id.tvPhoneBoost, PhoneBoostActivity::class.java)
        assertEquals("Your phone is already fast", result(again).text(R.id.tvFunTitle))
    }

    @Test
    fun junkCleanListsSelectsCleansAndShowsResult() {
        phoneWithApps()
        val cache = CleanManager.cacheData.mCacheList.sumOf { it.cacheSize }
        val memory = CleanManager.runningAppData.mAppList.sumOf { it.memorySize }
        val clean = fromHome(R.id.tvPhoneClean, PhoneCleanActivity::class.java)
        // Both rubbish groups start selected, so the total and the selected size both equal cache
        // plus memory; the total is split across a number view and a unit view.
        assertEquals(formatFileSize(cache + memory), clean.text(R.id.tvTotalSize) + clean.text(R.id.tvTotalUnit))
        assertEquals("Selected: " + formatFileSize(cache + memory), clean.text(R.id.tvSelectSize))
        val lv = clean.findViewById<ExpandableListView>(R.id.lvRubbish)!!
        val rows = (0 until lv.childCount).map { lv.getChildAt(it) }
        val groups = rows.filter { it.tag is RubbishExpandAdapter.GroupHolder }
        assertEquals(2, groups.size)
        // Unchecking the first group leaves only the memory size selected, which shows that the
        // first group holds the cache entries.
        groups[0].findViewById<View>(R.id.iv_select)!!.performClick()
        assertEquals("Selected: " + formatFileSize(memory), clean.text(R.id.tvSelectSize))
        groups[1].findViewById<View>(R.id.iv_select)!!.performClick()
        // With both groups unchecked, cleaning is refused with a toast instead of starting.
        clean.findViewById<View>(R.id.tvCleanResult)!!.performClick()
        assertEquals("Please select the junk to clean", ShadowToast.getTextOfLatestToast())
        // The row right after the second group's header is its first child; selecting only it
        // makes the button show that app's memory size.
        rows[rows.indexOf(groups[1]) + 1].findViewById<View>(R.id.iv_select)!!.performClick()
        val one = CleanManager.runningAppData.mAppList[0].memorySize
        assertEquals("Clean " + formatFileSize(one), clean.text(R.id.tvCleanResult))

        // Back in the middle of the list opens a confirm dialog, and cancel there leaves the
        // screen without cleaning.
        clean.findViewById<View>(R.id.llBack)!!.performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_cancel)!!.performClick()
        assertTrue(clean.isFinishing)

        // A fresh screen starts with everything selected again, so cleaning at once records the
        // full cache plus memory size.
        val again = fromHome(R.id.tvPhoneClean, PhoneCleanActivity::class.java)
        again.findViewById<View>(R.id.tvCleanResult)!!.performClick()
        run(10_000)
        assertEquals(cache + memory, AppPrefs.currentPhoneCleanSize)
        assertEquals(8L shl 30, CleanManager.runningAppData.mTotalMemorySize) // the refresh after the clean keeps it
        assertTrue(System.currentTimeMillis() - AppPrefs.phoneCleanTime < 10_000)
        assertEquals(formatFileSize(cache + memory) + " of junk cleaned", result(again).text(R.id.tvFunTitle))

        assertEquals("Your phone is already clean", result(fromHome(R.id.tvPhoneClean, PhoneCleanActivity::class.java)).text(R.id.tvFunTitle))

        // Moving phoneCleanTime back three minutes is enough for the clean screen to list rubbish
        // again instead of showing the already-clean result.
        AppPrefs.phoneCleanTime -= 3 * 60_000 // three minutes later: the rubbish list again; back, then confirm
        val waiting = AppPrefs.waitPhoneCleanSize
        val third = fromHome(R.id.tvPhoneClean, PhoneCleanActivity::class.java)
        third.findViewById<View>(R.id.llBack)!!.performClick()
        // Confirming in the back dialog cleans, and the result reports waitPhoneCleanSize as it
        // was read before the screen opened.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_ok)!!.performClick()
        run(10_000)
        assertEquals(formatFileSize(waiting) + " of junk cleaned", result(third).text(R.id.tvFunTitle))
    }

    @Test
    fun leavingAScanOrTheCleaningMidwayOpensNoResult() {
        phoneWithApps()
        AppPrefs.phoneBoostTime = System.currentTimeMillis() // boosted and cleaned just now: each scan would end on the result
        AppPrefs.phoneCleanTime = AppPrefs.phoneBoostTime
        for (cls in listOf(PhoneBoostActivity::class.java, PhoneCleanActivity::class.java)) {
            // Running the whole lifecycle without idling destroys the screen before any delayed
            // step runs, so its scheduled start of the result screen must not fire afterwards.
            Robolectric.buildActivity(cls).create().start().resume().pause().stop().destroy()
            run(5_000)
            assertEquals(null, shadowOf(TestSupport.app).nextStartedActivity)
        }
        AppPrefs.phoneCleanTime = 0
        val clean = Robolectric.buildActivity(PhoneCleanActivity::class.java).create().start().resume()
        // Starts the cleaning step directly with a size of 1000, and runs the pending fragment
        // transaction so that step is really showing before teardown.
        clean.get().showCleaning(1000)
        clean.get().supportFragmentManager.executePendingTransactions()
        clean.pause().stop().destroy()
        run(10_000)
        // phoneCleanTime staying at 0 shows that an interrupted clean records nothing.
        assertEquals(0L, AppPrefs.phoneCleanTime)
        assertEquals(null, shadowOf(TestSupport.app).nextStartedActivity)
    }

    @Test
    fun boostWorksOnAPhoneWithNoOtherApps() {
        TestSupport.freshInstall()
        AppPrefs.agreePrivateFlag = true
        TestSupport.app.startBackgroundInit()
        // No extra apps are installed here, so the background init alone must still post the
        // TaskIdValue.
        TestSupport.waitFor { EventBus.getDefault().getStickyEvent(TaskIdValue::class.java) != null }
        val boost = fromHome(R.id.tvPhoneBoost, PhoneBoostActivity::class.java)
        assertEquals(0, CleanManager.runningAppData.mCleanAppSize)
        assertEquals("0 background apps closed", result(boost).text(R.id.tvFunDesc))
    }

    @Test
    fun resultScreenShowsEachTypeAndOnlyStaleOtherCards() {
        phoneWithApps()
        AppPrefs.saveBatteryMoreTime = 25
        // Maps each result type to the scan screen its card opens; 114 has no card of its own.
        val screens = mapOf(121 to PhoneBoostActivity::class.java, 112 to BatteryScanActivity::class.java,
            113 to BatteryCoolingScanActivity::class.java, 122 to PhoneCleanActivity::class.java)
        // Expected toolbar title and headline for each type; nothing has been recorded yet, so the
        // values are zero, and the 25 minutes comes from saveBatteryMoreTime.
        val heads = mapOf(112 to "Power Saving|Extra 25 min of battery", 113 to "Battery Cooling|Battery cooled down",
            114 to "Power Check|Power check complete", 121 to "Phone Boost|Speed: +0%", 122 to "Phone Clean|0.00B of junk cleaned")
        for ((type, head) in heads) {
            val intent = Intent(TestSupport.app, ResultActivity::class.java).putExtra("result_act", type)
                .putExtra("result_fg_need_show_value", true).putExtra("result_fg_need_interest", true)
            val res = Robolectric.buildActivity(ResultActivity::class.java, intent).setup().get()
            assertEquals(head, "${res.findViewById<Toolbar>(R.id.toolbar)!!.title}|${res.text(R.id.tvFunTitle)}")
            val rv = res.findViewById<RecyclerView>(R.id.rvResult)!!
            val cards = (0 until rv.childCount).map { rv.getChildAt(it).findViewById<TextView>(R.id.tvItemAction)!! }
            // every feature is stale on this phone: all cards but the one just done (114 is power saving's check)
            val expected = listOf(121, 112, 113, 122).filter { it != type && !(type == 114 && it == 112) }
            assertEquals(expected.size, cards.size)
            cards[0].performClick()
            // Tapping the first card starts its scan screen and finishes the result screen.
            assertEquals(screens[expected[0]]!!.name, shadowOf(res).nextStartedActivity.component!!.className)
            assertTrue(res.isFinishing)
        }
        AppPrefs.phoneBoostTime = System.currentTimeMillis() // boosted just now: no boost card
        val res = Robolectric.buildActivity(ResultActivity::class.java,
            Intent(TestSupport.app, ResultActivity::class.java).putExtra("result_act", 113)).setup().get()
        val rv = res.findViewById<RecyclerView>(R.id.rvResult)!!
        // With boost done just now and type 113 shown, only the two remaining cards appear,
        // identified here by their action texts.
        assertEquals(listOf("立即省电", "立即清理"), (0 until rv.childCount).map { rv.getChildAt(it).text(R.id.tvItemAction) })
        res.findViewById<View>(R.id.tvExamination)!!.performClick()
        val scan = shadowOf(res).nextStartedActivity
        assertEquals(BatteryScanActivity::class.java.name, scan.component!!.className)
        // A fromNotification value of 3 marks the examination scan, the same value BatteryTest
        // gets from the home examination row.
        assertEquals(3, scan.getIntExtra(AppConfig.fromNotification, 0)) // the examination scan
    }
}
