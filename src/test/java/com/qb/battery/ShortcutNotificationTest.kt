/*
 * Checks the shortcut notification that CleanService posts. Its four icons show a warn or a normal
 * image depending on how recently each job ran, and each shortcut opens its screen. The test
 * changes the stored times, refreshes the notification either with
 * CleanService.sendRefreshBroadcast or with an EventBus event, and rebuilds the view each time.
 * Destroying the service must drop its receiver.
 */
package com.qb.battery

import android.app.NotificationManager
import android.content.Context
import android.widget.FrameLayout
import android.widget.ImageView
import app.model.EventValue
import app.util.AppPrefs
import com.qb.battery.module.battery.BatteryCoolingAnimActivity
import com.qb.battery.module.battery.BatteryCoolingScanActivity
import com.qb.battery.module.battery.BatteryScanActivity
import com.qb.battery.module.boost.ui.PhoneBoostActivity
import com.qb.battery.module.clean.PhoneCleanActivity
import com.qb.battery.module.service.CleanService
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ShortcutNotificationTest {

    @Before
    fun freshInstall() {
        TestSupport.freshInstall()
    }

    /** The notification as the status bar shows it. */
    private fun shown(): android.view.View {
        val nm = TestSupport.app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // The notification with id 277 is read, and its RemoteViews are inflated into a new parent
        // so the test can read and click real views.
        val n = shadowOf(nm).getNotification(277)
        return n.contentView.apply(TestSupport.app, FrameLayout(TestSupport.app))
    }

    /**
     * Returns the resource id the icon's drawable was loaded from, so icons are compared by
     * resource.
     */
    private fun android.view.View.icon(id: Int) = shadowOf(findViewById<ImageView>(id)!!.drawable).createdFromResId

    /**
     * Clicking fires the view's pending intent, and the started activity is read from the
     * application rather than from an activity.
     */
    private fun android.view.View.opens(id: Int): android.content.Intent {
        findViewById<android.view.View>(id)!!.performClick()
        return shadowOf(TestSupport.app).nextStartedActivity
    }

    @Test
    fun shortcutsOpenScreensAndIconsFollowFreshness() {
        // At first only cooling is recent, so only the temperature icon is normal and its shortcut
        // opens the cooling animation.
        AppPrefs.batteryCoolingTime = System.currentTimeMillis()
        val service = Robolectric.buildService(CleanService::class.java).create()
        var view = shown()
        assertEquals(R.drawable.icon_fixed_boost_warn, view.icon(R.id.ivNotifyBoost))
        assertEquals(R.drawable.icon_fixed_clean_warn, view.icon(R.id.ivNotifyClean))
        assertEquals(R.drawable.icon_fixed_battery_warn, view.icon(R.id.ivNotifyBattery))
        assertEquals(R.drawable.icon_fixed_temp_normal, view.icon(R.id.ivNotifyTemperature))
        assertEquals(PhoneBoostActivity::class.java.name, view.opens(R.id.llNotifyBoost).component!!.className)
        assertEquals(PhoneCleanActivity::class.java.name, view.opens(R.id.llNotifyClean).component!!.className)
        val saving = view.opens(R.id.llNotifyBattery)
        assertEquals(BatteryScanActivity::class.java.name, saving.component!!.className)
        // The battery shortcut passes 1 in fromNotification, while the home rows pass 2 and 3.
        assertEquals(1, saving.getIntExtra("fromNotification", 0))
        assertEquals(BatteryCoolingAnimActivity::class.java.name, view.opens(R.id.llNotifyTemperature).component!!.className)

        // Making boost recent and clearing cooling swaps those two icons, and the temperature
        // shortcut now opens the cooling scan.
        AppPrefs.phoneBoostTime = System.currentTimeMillis()
        AppPrefs.batteryCoolingTime = 0
        CleanService.sendRefreshBroadcast(TestSupport.app)
        TestSupport.idle()
        view = shown()
        assertEquals(R.drawable.icon_fixed_boost_normal, view.icon(R.id.ivNotifyBoost))
        assertEquals(R.drawable.icon_fixed_temp_warn, view.icon(R.id.ivNotifyTemperature))
        assertEquals(BatteryCoolingScanActivity::class.java.name, view.opens(R.id.llNotifyTemperature).component!!.className)

        AppPrefs.phoneCleanTime = System.currentTimeMillis()
        AppPrefs.cleanTimeBattery = System.currentTimeMillis()
        // The view is read right after the post with no idle, so the redraw must happen during the
        // post itself.
        EventBus.getDefault().post(EventValue(45660001))
        view = shown()
        assertEquals(R.drawable.icon_fixed_clean_normal, view.icon(R.id.ivNotifyClean))
        assertEquals(R.drawable.icon_fixed_battery_normal, view.icon(R.id.ivNotifyBattery))
        service.destroy()
        // After destroy, no registered receiver may still listen for CleanService.actionClean.
        assertTrue(shadowOf(TestSupport.app).registeredReceivers.none { it.intentFilter.hasAction(CleanService.actionClean) })
    }
}
