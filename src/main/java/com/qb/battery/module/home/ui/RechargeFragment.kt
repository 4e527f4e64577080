/*
 * Shows the device's battery state while charging or discharging. initView draws the cached
 * battery snapshot, and later EventBus battery events on the main thread redraw it through the
 * same updateBatteryInfo path. updateBatteryInfo sets the percent text, sizes the fill bar, and
 * picks charge-time or remaining-time text. When charging, it hands the level to
 * updateChargeStage, which highlights one of three stage rings and keeps a single rotation
 * animator on it. The three mode flags and the animator are shared state: a stage change, a
 * discharge or onDetach stops the rotation. An embedded ResultFragment is notified of battery
 * updates when the temperature changes.
 */
package com.qb.battery.module.home.ui

import android.animation.ObjectAnimator
import android.view.View
import android.widget.ImageView

import com.qb.battery.R
import com.qb.battery.module.base.BaseFragment
import com.qb.battery.module.battery.BatteryScanActivity
import com.qb.battery.module.result.ResultFragment

import app.clean.CleanManager
import app.constants.AppConfig
import app.constants.TrackEvents
import app.model.ModelValue
import app.model.TaskIdHolder
import app.ad.entity.BatteryInfo
import app.update.presenter.BlankPresenter
import app.update.view.BlankView
import app.util.AnimationUtils
import app.util.BatteryInfo as BatteryUtil
import app.util.DeviceUtils
import app.util.ResourceUtil
import app.util.SpannableHelper

import kotlinx.android.synthetic.main.fragment_recharge.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 充电界面
 */
class RechargeFragment : BaseFragment<BlankView, BlankPresenter>(), BlankView {
    //快充动画
    private var dcMode = false

    //常快动画
    private var cycleMode = false

    //慢充动画
    private var trickleMode = false

    /**
     * Child fragment held in flBatteryChargeContainer. It is null until addResultFragment runs, so
     * onBatteryUpdate calls made before then are skipped by the safe call.
     */
    private var resultFragment: ResultFragment? = null
    override fun getLayoutId(): Int {
        return R.layout.fragment_recharge
    }

    override fun loadData() {

    }

    override fun showLoading() {
    }

    override fun hideLoading() {
    }

    override fun showError() {
    }

    override fun initView(view: View?) {
        // This runs before addResultFragment, so the first update records lastTemperature without
        // notifying the result fragment.
        refreshBatteryInfo()
        tvRechargeExamination.setOnClickListener {
            startActivity(BatteryScanActivity.launcher.newIntent(mActivity, 3))
        }
        addResultFragment()
    }

    private fun addResultFragment() {
        // A recreated view keeps the result fragment that the child fragment manager restored.
        resultFragment = childFragmentManager.findFragmentById(R.id.flBatteryChargeContainer) as ResultFragment?
        if (resultFragment != null) return
        // commitAllowingStateLoss lets the add go through even after the host has saved its state,
        // at the risk of the transaction being lost on restore.
        resultFragment = ResultFragment.newInstance("", AppConfig.RESULT_RECHARGE, false, false, false)
        childFragmentManager.beginTransaction()
            .add(R.id.flBatteryChargeContainer, resultFragment!!)
            .commitAllowingStateLoss()
    }

    /**
     * Stopping here keeps the rotation from outliving the fragment's views.
     */
    override fun onDetach() {
        super.onDetach()
        stopAnimation()
    }

    /**
     * The flags and the animator reference are cleared only while the animator is running. A null
     * or finished animator leaves the flags as they were.
     */
    private fun stopAnimation() {
        if (animator?.isRunning == true) {
            animator?.cancel()
            animator = null
            dcMode = false
            cycleMode = false
            trickleMode = false
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun updateBatteryInfo(batteryInfo: BatteryInfo) {
        // Battery events can arrive while the fragment has no activity; the views are then left
        // untouched.
        if (activity == null) {
            return
        }
        val level = batteryInfo.level
        tvRechargePower.text = ResourceUtil.getString(R.string.main_battery_power_unit_text)
            .format(batteryInfo.level)
        // post defers sizing until the battery image has been laid out, so width is measured
        // rather than 0. For example, an inner width of 200 px at level 45 gives a 90 px fill.
        ivRechargeBattery.post {
            if (activity != null) {
                val totalWidth =
                    ivRechargeBattery.width - DeviceUtils.getDimensionPixelOffset(R.dimen.dp_18)
                // The level is used as a percentage of the inner width.
                val newWidth = (totalWidth / 100.0f * level).toInt()
                val lp = ivRechargePower.layoutParams
                lp.width = newWidth
                ivRechargePower.layoutParams = lp
            }
        }
        val batteryUtil = BatteryUtil
        // While charging, the time views show the estimated charge time and the stage rings follow
        // the level.
        if (batteryUtil.isChargingStatus(batteryInfo.status)) {
            tvRechargeUseTimeHint.text =
                ResourceUtil.getString(R.string.main_power_recharge_text)
            tvRechargeUseTime.text = SpannableHelper.formatTime(
                batteryUtil.chargingHours.toString(),
                batteryUtil.chargingMinutes.toString()
            )

            updateChargeStage(level)
        } else {
            tvRechargeUseTimeHint.text =
                ResourceUtil.getString(R.string.main_power_consumption_text)
            tvRechargeUseTime.text = batteryUtil.remainingTimeText

            // Discharging clears all three stage indicators and stops any rotation.
            resetChargeIndicators()
        }

        // The result view is notified only when the temperature changes. Since lastTemperature starts at
        // 0.0, the first nonzero reading always notifies.
        val temperature = batteryUtil.temperature
        if (lastTemperature != temperature) {
            resultFragment?.onBatteryUpdate()
            lastTemperature = temperature
        }
    }

    /**
     * Levels below 80 select the fast stage 0, 80 to 99 the constant stage 1, and 100 or above the
     * trickle stage 2; a level of 85, for example, selects the cycle ring. Entering a new stage
     * stops the old rotation and leaves only that stage's flag set. Repeated calls within one
     * stage keep the running animator.
     */
    private fun updateChargeStage(level: Int) {
        val animationTargetView: ImageView
        when {
            level < 80 -> {
                selectChargeStage(0)
                if (!dcMode) {
                    stopAnimation()
                    dcMode = true
                    cycleMode = false
                    trickleMode = false
                }
                animationTargetView = ivDCChargeCircle
            }
            80 <= level && 99 >= level -> {
                selectChargeStage(1)
                if (!cycleMode) {
                    stopAnimation()
                    cycleMode = true
                    dcMode = false
                    trickleMode = false
                }
                animationTargetView = ivCycleChargeCircle
            }
            else -> {
                selectChargeStage(2)
                if (!trickleMode) {
                    stopAnimation()
                    trickleMode = true
                    dcMode = false
                    cycleMode = false
                }
                animationTargetView = ivTrickleChargeCircle
            }
        }

        // A stage change stops the rotation above, and a new one-second reverse rotation starts
        // only when animator is null afterwards.
        if (dcMode || cycleMode || trickleMode) {
            if (animator == null) {
                animator =
                    AnimationUtils.startReverseRotation(animationTargetView, 1000L)
            }
        }
    }

    /**
     * Reads the last battery snapshot held by CleanManager. If there is none yet, the views keep
     * their layout defaults until a battery event arrives.
     */
    private fun refreshBatteryInfo() {
        val batteryInfo = CleanManager.batteryInfo
        if (batteryInfo != null) {
            updateBatteryInfo(batteryInfo)
        }
    }

    private fun resetChargeIndicators() {
        ivDCChargeCircle.setImageResource(R.drawable.ic_recharge_circle)
        ivDCCharge.isSelected = false

        ivCycleChargeCircle.setImageResource(R.drawable.ic_recharge_circle)
        ivCycleCharge.isSelected = false

        ivTrickleChargeCircle.setImageResource(R.drawable.ic_recharge_circle)
        ivTrickleCharge.isSelected = false

        stopAnimation()
    }

    /**
     * Temperature last forwarded to the result fragment, compared by exact equality.
     */
    private var lastTemperature = 0.0

    // 当前充电状态
    private fun selectChargeStage(stage: Int) {
        // Each stage shows the moving ring and the selected state on its own indicator and resets
        // the other two. Any value other than 0, 1 or 2 changes nothing.
        when (stage) {
            0 -> {//快充
                ivDCChargeCircle.setImageResource(R.drawable.ic_recharge_move_circle)
                ivDCCharge.isSelected = true

                ivCycleChargeCircle.setImageResource(R.drawable.ic_recharge_circle)
                ivCycleCharge.isSelected = false

                ivTrickleChargeCircle.setImageResource(R.drawable.ic_recharge_circle)
                ivTrickleCharge.isSelected = false
            }
            1 -> {//常快
                ivDCChargeCircle.setImageResource(R.drawable.ic_recharge_circle)
                ivDCCharge.isSelected = false

                ivCycleChargeCircle.setImageResource(R.drawable.ic_recharge_move_circle)
                ivCycleCharge.isSelected = true

                ivTrickleChargeCircle.setImageResource(R.drawable.ic_recharge_circle)
                ivTrickleCharge.isSelected = false
            }
            2 -> { //慢充
                ivDCChargeCircle.setImageResource(R.drawable.ic_recharge_circle)
                ivDCCharge.isSelected = false

                ivCycleChargeCircle.setImageResource(R.drawable.ic_recharge_circle)
                ivCycleCharge.isSelected = false

                ivTrickleChargeCircle.setImageResource(R.drawable.ic_recharge_move_circle)
                ivTrickleCharge.isSelected = true
            }
        }
    }

    /**
     * Becomes true on the first onResume and is not reset anywhere in this class.
     */
    private var hasResumed = false
    override fun onResume() {
        super.onResume()
        if (!hasResumed) {
            hasResumed = true
        }
    }

    override fun createPresenter(): BlankPresenter {
        return BlankPresenter()
    }

    /**
     * Rotation on the active stage ring. It is null when none has started or after stopAnimation
     * cancelled a running one.
     */
    private var animator: ObjectAnimator? = null

    /**
     * Delivered on the main thread, so the views can be updated directly. Events without battery
     * info are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onBatteryEvent(batteryEvent: ModelValue) {
        val batteryInfo = batteryEvent.batteryInfo
        if (batteryInfo != null) {
            updateBatteryInfo(batteryInfo)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUseTimeEvent(et: TaskIdHolder) {
        if (et.value == TrackEvents.POWER_SAVING_CHANGED) {
            if (!BatteryUtil.isCharging) {
                tvRechargeUseTime.text = BatteryUtil.remainingTimeText
            }
        }
    }
}
