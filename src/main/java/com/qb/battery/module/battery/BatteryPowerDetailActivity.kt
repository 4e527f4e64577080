/*
 * Shows the battery level, the estimated remaining time and a power-use ranking list, plus buttons
 * that open the scan page for power saving or for a battery check. The ranking is one array: the
 * detail items under a "可用时长" header, then up to three recent apps under a "当天耗电排行" header. The
 * remaining apps are appended when the more row is tapped. Two EventBus handlers refresh only the
 * remaining-time text, and the pulse animation started during setup is cancelled in onDestroy.
 */
package com.qb.battery.module.battery

import android.animation.ObjectAnimator
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.qb.battery.R
import com.qb.battery.module.base.BasicActivity
import com.qb.battery.module.battery.adapter.BatteryPowerDetailRankingAdapter
import app.ad.entity.AppInfoEntity

import app.constants.TrackEvents
import app.model.ModelValue
import app.model.TaskIdHolder
import app.util.AnimationUtils
import app.util.AppUtils
import app.util.BatteryInfo
import app.util.EventTracker
import app.util.ResourceUtil

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import kotlinx.android.synthetic.main.activity_battery_power_detail.*

/**
 *  des:电池电量详情
 */

class BatteryPowerDetailActivity : BasicActivity() {
    override fun getLayout(): Int = R.layout.activity_battery_power_detail

    // Holds the first four ranking entries, header included, and is only set when the list is cut
    // short.
    private var appList = arrayListOf<AppInfoEntity>()
    private var animator: ObjectAnimator? = null
    private var rankingAdapter: BatteryPowerDetailRankingAdapter? = null

    override fun initViewFlow() {
        setToolbar(ResourceUtil.getString(R.string.battery_power_detail_title_text))
        EventTracker.onEvent("home_power_details_click")
        tvPowerDetailPredictUseTime.text = BatteryInfo.remainingTimeText
        tvPowerDetailPredictPower.text = String.format(
            ResourceUtil.getString(R.string.battery_power_detail_usable_time_text),
            BatteryInfo.level
        )
        val itemArray = AppUtils.getPowerDetailItems()
        itemArray.add(0, AppInfoEntity().apply {
            appName = "可用时长"
        })
        val dataArray = AppUtils.getRecentUsageApps()
        // With no recent apps, neither the ranking header nor any app is added, and llMore keeps
        // whatever visibility the layout gives it.
        if (dataArray.size > 0) {
            dataArray.add(0, AppInfoEntity().apply {
                appName = "当天耗电排行"
            })

            // The size now counts the header. With 6 apps the list holds 7 entries: take(4) keeps
            // the header and 3 apps, and drop(4) later supplies the other 3.
            if (dataArray.size > 4) {
                appList = dataArray.take(4) as ArrayList<AppInfoEntity>
                llMore.visibility = View.VISIBLE
                itemArray.addAll(appList)
                // A tap appends the held-back apps to the same itemArray, pushes it to the adapter
                // and hides llMore, so the tail is added only once.
                llMore.setOnClickListener {
                    itemArray.addAll(dataArray.drop(4))
                    rankingAdapter?.setList(itemArray)
                    rankingAdapter?.notifyDataSetChanged()
                    llMore.visibility = View.GONE
                }
            } else {
                llMore.visibility = View.GONE
                itemArray.addAll(dataArray)
            }
        }
        rankingAdapter = BatteryPowerDetailRankingAdapter(itemArray)
        rvPowerRankings.layoutManager = LinearLayoutManager(this)
        rvPowerRankings.adapter = rankingAdapter
        rvPowerRankings.isNestedScrollingEnabled = false
        // Type 2 makes the scan page run the in-app power-saving path.
        btnPowerSaving.setOnClickListener {
            EventTracker.onEvent("power_detail_saving_click")
            startActivity(
                BatteryScanActivity.newIntent(this, 2)
            )
        }

        // Type 3 makes the scan page end on the battery check page.
        tvPowerDetailExamination.setOnClickListener {
            startActivity(
                BatteryScanActivity.newIntent(this, 3)
            )
        }
        initPowerSavingAnimation()
    }

    private fun initPowerSavingAnimation() {
        animator = AnimationUtils.startPulseAnimation(slPowerSaving)


    }

    // Refreshes only when the posted ModelValue carries battery info, and the text is read again
    // from BatteryInfo rather than from the event.
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onBatteryChangeEvent(batteryEvent: ModelValue) {
        if (batteryEvent.batteryInfo != null) {
            tvPowerDetailPredictUseTime.text = BatteryInfo.remainingTimeText
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPowerSavingEvent(et: TaskIdHolder) {
        // TaskIdHolder values other than POWER_SAVING_CHANGED are ignored.
        if (et.value == TrackEvents.POWER_SAVING_CHANGED) {
            tvPowerDetailPredictUseTime.text = BatteryInfo.remainingTimeText
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        animator?.cancel()
    }
}
