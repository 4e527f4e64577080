/*
 * Runs the power-saving sweep screen: a battery icon spins while a rolling view walks through a
 * random pick of installed non-system apps, and a counter and hint text follow its progress. When
 * the reported count reaches the number of picked apps, the sweep time and a random extra-minutes
 * value are saved, two EventBus events are posted, and the result screen replaces this one. Back
 * presses are swallowed, and coming back to this screen after it was stopped closes it.
 */
package com.qb.battery.module.battery

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.view.KeyEvent
import android.view.animation.LinearInterpolator
import app.constants.AppConfig
import app.constants.TrackEvents
import app.model.EventValue
import app.model.TaskIdHolder
import app.util.AppPrefs
import app.util.RandomHelper
import app.util.ResourceUtil
import com.qb.battery.R
import com.qb.battery.module.base.BasicActivity
import com.qb.battery.module.result.ResultActivity
import com.qb.battery.widget.AutoVerRollImageView
import com.gyf.immersionbar.ImmersionBar
import org.greenrobot.eventbus.EventBus
import kotlinx.android.synthetic.main.activity_battery_clean.*

class BatteryCleanActivity : BasicActivity() {

    // Held so onDestroy can cancel the endless spin; null until startRotation runs.
    private var rotationAnimator: ObjectAnimator? = null

    // Picks up to AppPrefs.savePowerAppNum non-system packages and feeds them to ivAutoVerRoll,
    // whose count callback drives the text and the hand-off to the result screen.
    private fun startAppScan() {
        val cleanCount = AppPrefs.savePowerAppNum
        val installedPackages = packageManager.getInstalledPackages(0)
        val list = ArrayList<PackageInfo>()
        // Shuffling first makes the pick random rather than the first packages in package-manager
        // order.
        installedPackages.shuffle()
        for (packageInfo in installedPackages) {
            val applicationInfo = packageInfo.applicationInfo
            // System apps are skipped, so only user-installed packages can be picked.
            if (applicationInfo!!.flags and ApplicationInfo.FLAG_SYSTEM != 0) {
                continue
            }
            list.add(packageInfo)
            // Stops once cleanCount apps are kept; with a cleanCount of zero or less this never
            // matches after the first add, so every non-system package is kept.
            if (list.size == cleanCount) {
                break
            }
        }
        // Captured once and used by the callback as the finish target; e.g. a cleanCount of 8 with
        // only 5 user apps gives totalCount 5.
        val totalCount = list.size

        tvAppCount.text = "0"
        tvSleepApp.text = String.format(ResourceUtil.getString(R.string.phone_battery_clean_hint_text2), 0, totalCount)

        ivAutoVerRoll.setData(list)
        ivAutoVerRoll.setOnAppCountChange(object : AutoVerRollImageView.OnAppCountChangeListener {
            override fun onCountChanged(count: Int) {
                // The callback can still fire after finish(), so it returns early rather than
                // touching views or saving state again.
                if (isFinishing) {
                    return
                }
                if (tvSleepApp != null) {
                    tvSleepApp.text = String.format(ResourceUtil.getString(R.string.phone_battery_clean_hint_text2), count, totalCount)
                }

                if (tvAppCount != null) {
                    tvAppCount.text = count.toString()
                }
                // Reaching totalCount is the only finish path; state is saved and both events are
                // posted before launchResult closes this screen.
                if (count == totalCount) {
                    AppPrefs.cleanTimeBattery = System.currentTimeMillis()
                    AppPrefs.saveBatteryMoreTime = RandomHelper.randomExtraMinutes()
                    EventBus.getDefault().post(EventValue(TrackEvents.REFRESH_NOTIFICATION))
                    EventBus.getDefault().post(TaskIdHolder(TrackEvents.POWER_SAVING_CHANGED))
                    launchResult()
                }
            }
        })
    }

    override fun getLayout(): Int {
        return R.layout.activity_battery_clean
    }

    @SuppressLint("RestrictedApi")
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        if (event.keyCode == KeyEvent.KEYCODE_BACK) {
            return true
        }
        return super.dispatchKeyEvent(event)
    }

    override fun initViewFlow() {
        ImmersionBar.with(this).fitsSystemWindows(false).init()
        startRotation()
        startAppScan()
    }

    private fun startRotation() {
        // Two full turns (0 to 720 degrees) per second at constant speed, repeated until onDestroy
        // cancels it.
        rotationAnimator = ObjectAnimator.ofFloat(ivBatteryClean, "rotation", 0f, 720f).apply {
            duration = 1000L
            repeatCount = ValueAnimator.INFINITE
            interpolator = LinearInterpolator()
        }
        rotationAnimator?.start()
    }

    // Opens the result screen as power-saving with all three flags on; CLEAR_TOP clears screens
    // above an existing result instance in the task, and finish removes this one.
    private fun launchResult() {
        val intent = Intent(this, ResultActivity::class.java)
        intent.putExtra("result_act", AppConfig.RESULT_POWER_SAVING)
        intent.putExtra("result_fg_need_interest", true)
        intent.putExtra("result_fg_need_pre_load_ad", true)
        intent.putExtra("result_fg_need_show_value", true)
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        startActivity(intent)
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        rotationAnimator?.cancel()

    }

    // A return from the stopped state closes the screen instead of showing it again.
    override fun onRestart() {
        super.onRestart()
        finish()
    }

}
