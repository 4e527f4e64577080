/*
 * Runs a timed scan screen: a rotating background and a percentage counting from 0 to 100, after
 * which the page moves to the next screen and closes. The scan type read from the intent decides
 * both the hint text and the destination. Types 1 and 2 go to the power-saving result, or to
 * BatteryCleanActivity when power saving is stale. Type 3 goes to the battery check page. The
 * staleness check runs before the counter starts, so needsCleanup is already fixed when
 * navigateNext reads it, and back is blocked the whole time.
 */
package com.qb.battery.module.battery

import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.view.KeyEvent
import android.view.animation.LinearInterpolator

import androidx.core.content.ContextCompat

import com.qb.battery.R
import com.qb.battery.module.base.BasicActivity
import com.qb.battery.module.result.ResultActivity

import com.gyf.immersionbar.ImmersionBar

import app.constants.AppConfig
import app.util.AnimationUtils
import app.util.EventTracker
import app.util.ResourceUtil
import app.util.StaleCheck

import org.greenrobot.eventbus.EventBus

import kotlinx.android.synthetic.main.activity_battery_scan.*

/**
 *  des:电池扫描页
 */

class BatteryScanActivity : BasicActivity() {
    override fun getLayout(): Int = R.layout.activity_battery_scan
    // Kept so that onDestroy can stop the counter together with its navigation callback.
    private var progressAnimator: ValueAnimator? = null
    private var scanFinished: Boolean = false
    private var needsCleanup: Boolean = false
    private var tag: String = ""
    private var scanType = 0

    companion object launcher {
        /**
         * The type is stored under the key AppConfig.fromNotification and read back in
         * initScan. CLEAR_TOP drops any pages above an existing scan page in the task.
         */
        fun newIntent(context: Context?, type: Int): Intent {
            return Intent(
                context,
                BatteryScanActivity::class.java
            ).apply {
                putExtra(
                    AppConfig.fromNotification,
                    type
                )
                flags =
                    Intent.FLAG_ACTIVITY_CLEAR_TOP
            }
        }
    }

    private fun initScan() {
        ImmersionBar.with(this).barColorInt(
            ContextCompat.getColor(
                this,
                R.color.color_main
            )
        ).fitsSystemWindows(false).init()
        // A missing extra gives 0, which sets no hint text and matches no destination in
        // navigateNext.
        scanType = intent.getIntExtra(AppConfig.fromNotification, 0)
        // Only the power-saving types 1 and 2 check staleness. When power saving is due, it routes to
        // BatteryCleanActivity instead of the result page.
        if (scanType == 1 || scanType == 2){
            if (StaleCheck.isPowerSavingStale()) {
                needsCleanup = true
                val eventBus = EventBus.getDefault()
                // Once the page knows it will hand over to the clean page, it takes itself off the
                // default EventBus.
                eventBus.unregister(this)
            }
        }
        AnimationUtils.startRotateAnimation(ivBatteryScanBg)
        startProgressAnimation(scanType)
    }

    @SuppressLint("RestrictedApi")
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // Both the down and up events for back are consumed, so the user cannot leave mid-scan;
        // all other keys pass through.
        if (event.keyCode == KeyEvent.KEYCODE_BACK) {
            return true
        }
        return super.dispatchKeyEvent(event)
    }

    private fun startActivityAndFinish(clazz: Class<*>) {
        // Calling finish() right after the start keeps this scan page out of the back stack.
        startActivity(Intent(this, clazz))
        finish()
    }

    private fun navigateNext() {
        // Types other than 1, 2 and 3 match no branch, so the page neither moves on nor closes.
        when (scanType) {
            1,
            2 -> {
                if (needsCleanup) {
                    startActivityAndFinish(BatteryCleanActivity::class.java)
                } else {
                    openResultPage()
                }
            }
            3 -> {
                startActivityAndFinish(BatteryExaminationActivity::class.java)
            }
        }
    }


    private fun openResultPage() {
        // The extras give ResultActivity its result type and fragment options, and CLEAR_TOP
        // clears any pages above an existing ResultActivity in the task.
        val intent = Intent(this, ResultActivity::class.java)
        intent.putExtra("result_act", AppConfig.RESULT_POWER_SAVING)
        intent.putExtra("result_fg_need_interest", true)
        intent.putExtra("result_fg_need_pre_load_ad", true)
        intent.putExtra("result_fg_need_show_value", false)
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        startActivity(intent)
        finish()
    }


    private fun startProgressAnimation(type: Int) {
        // 1:通知栏省电 2:省电 3:电池体检
        when (type) {
            1 -> {
                tvBatteryScanDesc.text =
                    ResourceUtil.getString(R.string.phone_battery_scan_hint_text)
                EventTracker.onEvent("notification_bar_saving_click")
            }
            2 -> {
                tvBatteryScanDesc.text =
                    ResourceUtil.getString(R.string.phone_battery_scan_hint_text)
            }
            3 -> {
                tvBatteryScanDesc.text =
                    ResourceUtil.getString(R.string.phone_battery_examination_hint_text)
            }
        }
        // Counts from 0 to 100 linearly over 2000 ms, so each percent takes about 20 ms and the
        // label shows 50% at 1000 ms.
        progressAnimator = ValueAnimator.ofInt(0, 100).apply {
            duration = 2000
            interpolator = LinearInterpolator()
            addUpdateListener { animation ->
                val value = animation.animatedValue as Int
                tvBatteryScanProgress.text =
                    String.format(ResourceUtil.getString(R.string.percent_unit_text), value)
                // Only the final value of 100 triggers navigation. Both branches call
                // navigateNext, and scanFinished is set only when no cleanup is pending.
                if (value == 100) {
                    if (needsCleanup) {
                        navigateNext()
                    } else {
                        scanFinished = true
                        navigateNext()
                    }
                }
            }
            start()
        }

    }


    override fun initViewFlow() {
        initScan()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling stops further update callbacks, so navigation cannot fire after the page is
        // destroyed.
        progressAnimator?.cancel()
    }
}
