/*
 * Runs a battery check screen. One progress row is added to llContent for each string in
 * check_power_consumption_content. Each row's completion starts the next row, so the rows run in
 * order. The last row's completion reaches the listener from initViewFlow, which opens
 * ResultActivity and finishes this screen. When the third row finishes, the screen may be dimmed
 * to 80%, at most three times a day, using a date and counter kept in AppPrefs.
 */
package com.qb.battery.module.battery

import android.annotation.SuppressLint
import android.content.Intent
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.constants.AppConfig
import app.util.AnimationUtils
import app.util.AppPrefs
import app.util.BatteryInfo
import app.util.DeviceUtils
import app.util.EventTracker
import app.util.TimeFormat
import com.qb.battery.App
import com.qb.battery.R
import com.qb.battery.module.base.BasicActivity
import com.qb.battery.module.result.ResultActivity
import com.qb.battery.widget.CheckPowerConsumptionView
import com.gyf.immersionbar.ImmersionBar

class CheckPowerConsumptionActivity: BasicActivity() {

    private var hasStarted: Boolean = false
    private var resultPending: Boolean? = null

    override fun getLayout(): Int {
        return R.layout.activity_check_power_consumption
    }

    // 检测过程中屏蔽返回键
    @SuppressLint("RestrictedApi")
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        return when (event.keyCode) {
            KeyEvent.KEYCODE_BACK -> {
                // Returning true marks every back key event as handled, so default back handling
                // cannot close the screen before openResultPage calls finish().
                true
            }
            else -> {
                super.dispatchKeyEvent(event)
            }
        }
    }

    override fun initViewFlow() {
        ImmersionBar.with(this).barColor(R.color.color_00c459).fitsSystemWindows(true).init()
        EventTracker.onEvent("home_power_testing_click")
        AnimationUtils.startRotateAnimation(findViewById<ImageView>(R.id.ivProgressBg))

        val tvResiduePowerUseTime = findViewById<TextView>(R.id.tvResiduePowerUseTime)!!
        tvResiduePowerUseTime.text = BatteryInfo.remainingTimeText
        // This listener is attached only to the last row, so the result page opens after that row
        // completes.
        addCheckItems(resources.getStringArray(R.array.check_power_consumption_content), object : CheckPowerConsumptionView.OnCheckCompleteListener {
            override fun onCheckComplete() {
                openResultPage()
            }
        })
    }

    // 将屏幕亮度降低20%
    private fun lowerBrightness(screenBrightness: Int) {
        // Brightness is switched to manual mode before the new level is set. A level of 200
        // becomes 160, and 101 becomes 80.8, truncated to 80.
        DeviceUtils.setManualBrightnessMode(this)
        // Sets 80% of the current level, truncated to an integer.
        DeviceUtils.setScreenBrightness(this, (screenBrightness - 0.2f * screenBrightness).toInt())
    }

    /**
     * Only row 0 is started here, and each non-last row's listener starts the row after it. With
     * an empty array no row is added and onCheckComplete is never reached.
     */
    private fun addCheckItems(strings: Array<String>, onCheckComplete: CheckPowerConsumptionView.OnCheckCompleteListener) {
        val viewList = ArrayList<CheckPowerConsumptionView>()
        for (index in strings.indices) {
            val context = App.instance
            val item = strings[index]
            val checkItemView = CheckPowerConsumptionView(context)
            checkItemView.setTitle(item)
            findViewById<LinearLayout>(R.id.llContent)!!.addView(checkItemView)
            viewList.add(checkItemView)

            if (index != strings.size - 1) {
                val space = View(applicationContext)
                val spaceHeight = DeviceUtils
                        .getDimensionPixelOffset(R.dimen.dp_10)

                // Width and height are both spaceHeight, giving a square gap between rows.
                val layoutParams = LinearLayout.LayoutParams(spaceHeight, spaceHeight)
                space.layoutParams = layoutParams
                findViewById<LinearLayout>(R.id.llContent)!!.addView(space)
                val pos = index
                checkItemView.setListener(object : CheckPowerConsumptionView.OnCheckCompleteListener {
                    override fun onCheckComplete() {
                        val nextView = viewList.get(pos + 1)
                        nextView.startProgressAnimation()
                        // 第三项检测完成时降低亮度, 每日最多降低三次
                        if (pos == 2) {
                            //查询记录
                            val currentDate = TimeFormat.formatNow("yyyy-MM-dd").replace("-", "")
                            val time = AppPrefs.powerConsumptionTime
                            val count = AppPrefs.powerConsumptionCount
                            val currentBrightness = DeviceUtils.getScreenBrightness(this@CheckPowerConsumptionActivity)
                            // 0.3 * 255 is 76.5, so a level of 76 or lower leaves brightness,
                            // counter and date untouched. This return leaves only the callback;
                            // the next row is already started.
                            if (currentBrightness < 0.3 * 255) {
                                return
                            } else {
                                // On the same day the counter rises on every run. The fourth run
                                // stores 4, and 4 <= 3 fails, so only the first three runs of a
                                // day dim the screen.
                                if (currentDate.toInt() == time) {
                                    AppPrefs.powerConsumptionCount = count + 1
                                    if (count + 1 <= 3 && currentBrightness > 0.3 * 255) {
                                        lowerBrightness(currentBrightness)
                                    }
                                } else {
                                    AppPrefs.powerConsumptionCount = 1
                                    AppPrefs.powerConsumptionTime = currentDate.toInt()
                                    lowerBrightness(currentBrightness)
                                }
                            }
                        }
                    }
                })
                if (index == 0) {
                   checkItemView.startProgressAnimation()
                }
            } else if (index == strings.size - 1) {
                checkItemView.setListener(ListenerWrapper(onCheckComplete))
            }
        }
    }

    /**
     * FLAG_ACTIVITY_CLEAR_TOP removes activities above an existing ResultActivity in the task.
     * finish() drops this screen so that back from the results does not return here.
     */
    private fun openResultPage() {
        val intent = Intent(this, ResultActivity::class.java).apply {
            putExtra("result_act", AppConfig.RESULT_POWER_CHECK)
            putExtra("result_fg_need_interest", true)
            putExtra("result_fg_need_pre_load_ad", true)
            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        }
        startActivity(intent)
        finish()
    }

}
