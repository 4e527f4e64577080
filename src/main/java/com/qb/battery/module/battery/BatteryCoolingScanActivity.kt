/*
 * Shows the cooling scan: it displays the battery temperature, spins a scan icon, and a background
 * thread adds the apps from AppUtils.getTopLaunchApps to a seven-column grid one at a time, 200 ms
 * apart, updating a running count. Once every app is added, it opens BatteryCoolingAnimActivity
 * with the app count as feverAppSize and finishes. onDestroy sets stopped, which the thread checks
 * before each app and again before the hand-off.
 */
package com.qb.battery.module.battery

import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.view.KeyEvent
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import app.constants.AppConfig
import app.ui.pxToDp
import app.ad.entity.AppInfoEntity
import app.util.AnimationUtils
import app.util.AppUtils
import app.util.BatteryInfo
import app.util.EventTracker
import app.util.ResourceUtil
import com.qb.battery.R
import com.qb.battery.module.base.BasicActivity
import com.qb.battery.module.battery.adapter.BatteryCoolingAdapter
import com.qb.battery.widget.GridSpacingItemDecoration
import com.gyf.immersionbar.ImmersionBar
import kotlinx.android.synthetic.main.activity_battery_cooling.*

class BatteryCoolingScanActivity : BasicActivity() {
    // Returned by AnimationUtils.startRotateAnimation and cancelled in onDestroy.
    private var scanAnimator: ObjectAnimator? = null
    // Written on the main thread in onDestroy and read by the scan thread.
    private var stopped = false
    private var fromNotification = false

    override fun getLayout(): Int {
        return R.layout.activity_battery_cooling
    }

    @SuppressLint("RestrictedApi")
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        if (event.keyCode == KeyEvent.KEYCODE_BACK) {
            return true
        }
        return super.dispatchKeyEvent(event)
    }

    override fun initViewFlow() {
        ImmersionBar.with(this).statusBarColorInt(ContextCompat.getColor(this, R.color.color_00c459)).navigationBarColor(R.color.white).fitsSystemWindows(true).init()
        fromNotification = intent.getBooleanExtra(AppConfig.fromNotification, false)
        // The notification-bar click is tracked only when the launching intent carries the
        // fromNotification flag.
        if (fromNotification) EventTracker.onEvent("notification_bar_battery_cooling_click")
        tvTemperature.text = String.format(ResourceUtil.getString(R.string.temperature_unit_text), BatteryInfo.temperature.toString())
        scanAnimator = AnimationUtils.startRotateAnimation(ivScan)
        rvFeverApp.layoutManager = GridLayoutManager(this, 7)
        // The spacing decoration is added only when none exists, so spacing does not stack if
        // initViewFlow runs again.
        if (rvFeverApp.itemDecorationCount == 0) {
            rvFeverApp.addItemDecoration(GridSpacingItemDecoration(7, pxToDp(resources.getDimension(R.dimen.dp_20)), true))
        }
        // Starts empty; rows appear as the scan thread adds them.
        val adapter = BatteryCoolingAdapter(ArrayList<AppInfoEntity>())
        rvFeverApp.adapter = adapter
        Thread(Runnable {
            val list = AppUtils.getTopLaunchApps()
            for (i in list.indices) {
                // Activity / fragment 滑出界面 无需执行应用扫描操作
                if (stopped) break
                // E.g. 10 apps take about 2 seconds before the hand-off.
                Thread.sleep(200)
                // Read per iteration so each posted Runnable adds its own app.
                val appInfo = list[i]
                runOnUiThread(object : Runnable {
                    override fun run() {
                        adapter.addAppInfo(appInfo)
                        // Shows the count of apps added so far, so the last number shown is list.size.
                        tvFeverQuestion.text = (i + 1).toString()
                    }
                })
            }
            if (stopped) return@Runnable
            runOnUiThread(object : Runnable {
                override fun run() {
                    // The next screen counts down from list.size; an empty list sends 0, which
                    // takes its already-cool branch.
                    startActivity(Intent(this@BatteryCoolingScanActivity, BatteryCoolingAnimActivity::class.java).apply {
                        putExtra("result_fg_need_show_value", true)
                        putExtra("preloadAd", true)
                        putExtra("feverAppSize", list.size)
                    })
                    finish()
                }
            })
        }).start()
    }

    override fun onDestroy() {
        super.onDestroy()
        scanAnimator?.cancel()
        stopped = true
    }

    companion object {
        /**
         * Builds the launch intent with the fromNotification flag that initViewFlow reads;
         * CLEAR_TOP clears screens above an existing instance in the task.
         */
        fun newIntent(context: Context?, fromNotification: Boolean): Intent {
            return Intent(context, BatteryCoolingScanActivity::class.java).apply {
                putExtra(AppConfig.fromNotification, fromNotification)
                flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            }
        }
    }
}
