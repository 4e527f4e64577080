/*
 * Drives the home screen: it shows battery level, temperature, voltage and remaining capacity, and
 * status texts for memory boost, junk clean, power saving and cooling. Battery data comes from
 * CleanManager at start and later from ModelValue events. Each status that is still fresh
 * schedules a delayed TaskIdHolder event through TimeHelper, and when that event arrives
 * onTaskEvent reruns the same refresh. While charging, a Timer cycles a light through the circle
 * row and an ObjectAnimator moves the halo; stopChargingAnimations, onDestroyView and onDetach
 * tear both down. Clicks open scan or detail screens, some behind permission dialogs that finish
 * in onActivityResult.
 */
package com.qb.battery.module.home.ui

import android.animation.ObjectAnimator
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.clean.CleanManager
import app.constants.AppConfig
import app.constants.TrackEvents
import app.model.ModelValue
import app.model.TaskIdHolder
import app.model.TaskIdValue
import app.ad.entity.BatteryInfo
import app.update.presenter.ConfigPresenter
import app.update.view.ConfigView
import app.util.AnimationUtils
import app.util.AppPrefs
import app.util.AppUtils
import app.util.BatteryInfo as BatteryHelper
import app.util.DecimalRounder
import app.util.DeviceUtils
import app.util.DialogHelper
import app.util.EventTracker
import app.util.JsonUtils
import app.util.RandomHelper
import app.util.ResourceUtil
import app.util.StaleCheck
import app.util.TimeHelper
import app.util.setHighlightText
import com.qb.battery.App
import com.qb.battery.R
import com.qb.battery.module.base.BaseFragment
import com.qb.battery.module.battery.BatteryCoolingAnimActivity
import com.qb.battery.module.battery.BatteryCoolingScanActivity
import com.qb.battery.module.battery.BatteryPowerDetailActivity
import com.qb.battery.module.battery.BatteryScanActivity
import com.qb.battery.module.battery.CheckPowerConsumptionActivity
import com.qb.battery.module.boost.ui.PhoneBoostActivity
import com.qb.battery.module.clean.PhoneCleanActivity
import com.qb.battery.module.service.CleanService
import kotlinx.android.synthetic.main.fragment_home.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.util.Timer
import java.util.TimerTask

class HomeFragment : BaseFragment<ConfigView, ConfigPresenter>(), ConfigView, View.OnClickListener{

    /**
     * Last level bound by bindBatteryInfo; onPowerSavingClick compares it with 50. It stays 0
     * until battery info arrives, so a click before then opens the saving scan.
     */
    private var batteryLevel = 0
    /**
     * Size passed to AppUtils.formatFileSize in the stale clean branch; onRubbishScanned fills it
     * from AppPrefs.waitPhoneCleanSize.
     */
    private var rubbishSize = 0L
    /**
     * Both request codes are matched in onActivityResult to resume the flow after the system
     * settings screen.
     */
    private val REQUEST_WRITE_SETTINGS = 1001
    private val REQUEST_USAGE_ACCESS = 1002
    /**
     * Non-null while the circle cycle runs; startChargingCircleTimer uses it as a guard so
     * repeated battery events never start a second Timer.
     */
    private var chargingTimer: Timer? = null
    /**
     * Level for which the halo animation was last started. It is reset to 0 when charging stops or
     * the view is destroyed, so the next charging event starts the animation again.
     */
    private var lastLevel: Int = 0

    private var recyclerView: RecyclerView? = null

    /**
     * Pulse animator returned by AnimationUtils; kept so onDestroyView and onDetach can cancel it.
     */
    private var powerSavingAnimator: ObjectAnimator? = null
    /**
     * Halo translation; replaced by updateHalo whenever the charging level changes.
     */
    private var rechargingHaloAnimator: ObjectAnimator? = null
    override fun getLayoutId() = R.layout.fragment_home

    override fun createPresenter(): ConfigPresenter = ConfigPresenter()

    override fun initView(view: View?) {
        checkActivity()
        initPage()
    }

    override fun loadData() {
    }

    /**
     * 初始化界面
     */
    private fun initPage() {
        // Every state is bound before the click listeners are attached.
        EventTracker.onEvent("home_page")
        // If CleanManager has no battery info yet, the battery views keep their layout defaults
        // until a ModelValue event arrives.
        loadBatteryInfo()
        updateMemoryUsage()
        // These refresh calls may schedule delayed events that come back through onTaskEvent.
        refreshPowerSavingState()
        refreshCoolingState()
        initPowerSavingAnimator()
        // Either shows the video row from stored config or asks the presenter for config, which
        // lands in showConfig.
        updateVideoModule()
        tvPhoneBoost.setOnClickListener(this)
        tvPhoneClean.setOnClickListener(this)
        btnPowerSaving.setOnClickListener(this)
        tvBatteryCooling.setOnClickListener(this)
        ivBatteryContentWhite.setOnClickListener(this)
        tvExamination.setOnClickListener(this)
        ivScrollTop.setOnClickListener(this)
    }

    /**
     * 加载电池信息
     */
    private fun loadBatteryInfo() {
        CleanManager.batteryInfo?.let {
            bindBatteryInfo(it)
        }
    }

    /**
     * 绑定电池数据
     */
    private fun bindBatteryInfo(batteryInfo: BatteryInfo) {
        // Called both at start and from onBatteryEvent, so every battery event redraws all battery
        // views.
        val level = batteryInfo.level
        //当前电量
        batteryLevel = level
        tvBatteryPower.text =
            String.format(ResourceUtil.getString(R.string.main_battery_power_unit_text), level)

        // 根据电量设置电池图标
        if (level > 20) {
            ivBatteryContentTop.setImageResource(R.drawable.ic_main_battery_content_top_green)
            ivBatteryBottom.setImageResource(R.drawable.ic_main_battery_bottom_green)
            ivBatteryContent.setBackgroundResource(R.drawable.ic_main_battery_content_green)
        } else {
            ivBatteryContentTop.setImageResource(R.drawable.ic_main_battery_content_top)
            ivBatteryBottom.setImageResource(R.drawable.ic_main_battery_bottom)
            ivBatteryContent.setBackgroundResource(R.drawable.ic_main_battery_content)
        }

        // Same threshold of 50 that onPowerSavingClick uses, so the button text matches the screen
        // the click opens.
        if (level > 50) {
            btnPowerSaving.text = ResourceUtil.getString(R.string.main_check_power_consumption_text)
        } else {
            btnPowerSaving.text = ResourceUtil.getString(R.string.main_save_power_text)
        }

        // 电池温度
        val temperature = batteryInfo.temperature
        // The raw value is divided by 10 and rounded; for example 312 becomes 31.2.
        val temp = DecimalRounder.roundToOneDecimal(temperature / 10.0)
        //电池容量
        val batteryCapacity = BatteryHelper.batteryCapacity
        // 电池剩余容量（mAh）
        val levelStr = DecimalRounder.roundToTwoDecimals((batteryInfo.level / 100.0f).toString())
        val surplus = batteryCapacity * levelStr.toDouble()
        val batteryCapacityConversion = surplus.toInt()
        // 当前设备是否处于"充电中"状态（如USB连接或无线充电）。
        if (BatteryHelper.isChargingStatus(batteryInfo.status)) {
            // Charging: resizes the fill and starts or updates the halo and circle cycle.
            updateChargingHalo(true, level)
        } else {
            // Not charging: stop the Timer and halo first, reset lastLevel so a later charge
            // restarts the halo, hide it, then still resize the fill.
            stopChargingAnimations()
            lastLevel = 0
            ivRechargingHalo.visibility = View.GONE
            updateChargingHalo(false, level)
        }

        // The rounded value is stored in BatteryHelper; the text below and the COOLING_CHANGED
        // handler both read it back from there.
        BatteryHelper.setTemperature(temp)

        tvTemperature.text =
            String.format(
                ResourceUtil.getString(R.string.main_battery_temperature_unit_text),
                BatteryHelper.temperature
            )
        // Voltage is divided by 1000 and rounded; 4123 becomes 4.1.
        tvCurrentVoltage.text = String.format(
            ResourceUtil.getString(R.string.main_battery_voltage_unit_text),
            DecimalRounder.roundToOneDecimal(batteryInfo.voltage / 1000.0)
        )
        tvCurrentElectricQuantity.text = String.format(
            ResourceUtil.getString(R.string.main_battery_electric_quantity_unit_text),
            batteryCapacityConversion
        )
    }

    /**
     * 刷新省电状态
     */
    private fun refreshPowerSavingState() {
        // Stale: store a random app count derived from the user app count. Fresh: schedule
        // POWER_SAVING_CHANGED for when the saved state expires.
        if (StaleCheck.isPowerSavingStale()) {//电量陈旧，有耗电app本地生成
            val appCount = AppUtils.getUserAppCount(App.instance)
            val randomAppCount = RandomHelper.randomCount(appCount)
            AppPrefs.savePowerAppNum = randomAppCount
        } else {
            // Remaining time is the valid duration minus the time since the last save. If the
            // duration were 600000 ms and the save was 200000 ms ago, the event fires in 400000
            // ms.
            val timeValue = TimeHelper.getValidDuration() - (System.currentTimeMillis() - AppPrefs.cleanTimeBattery)
            TimeHelper.postDelayedEvent(TrackEvents.POWER_SAVING_CHANGED, timeValue)
        }
    }

    /**
     * 更新内存使用
     */
    private fun updateMemoryUsage() {
        // Stale: read the live usage percent, store it and post MEMORY_USAGE_CHANGED; the percent
        // is then shown in red.
        if (StaleCheck.isBoostStale()) {//陈旧
            val percent = AppUtils.getMemoryUsagePercent()
            val completeString =
                String.format(
                    ResourceUtil.getString(R.string.main_memory_usage_text),
                    percent
                )
            AppPrefs.savePhoneBoostPercent = percent
            EventBus.getDefault().post(TaskIdHolder(TrackEvents.MEMORY_USAGE_CHANGED))
            // Highlighting starts at character 4 of the formatted string and runs to its end, so
            // it depends on the prefix length of the string resource.
            tvPhoneBoost.setHighlightText(
                content = completeString,
                startIndex = 4,
                endIndex = completeString.length,
                color = ContextCompat.getColor(
                    App.instance,
                    R.color.color_ff2929
                )
            )
        } else {

            // Fresh: schedule BOOST_CHANGED for when the boost state expires, then show the
            // reduced percent in green.
            val timeValue = TimeHelper.getValidDuration() - (System.currentTimeMillis() - AppPrefs.phoneBoostTime)
            TimeHelper.postDelayedEvent(TrackEvents.BOOST_CHANGED, timeValue)
            // The shown value after a boost is the saved usage minus the stored gain.
            val percent = (AppPrefs.savePhoneBoostPercent - AppPrefs.phoneBoostUpPercent).toString()
            val completeString =
                String.format(
                    ResourceUtil.getString(R.string.main_memory_usage_text),
                    percent
                )
            tvPhoneBoost.setHighlightText(
                content = completeString,
                startIndex = 4,
                endIndex = completeString.length,
                color = ContextCompat.getColor(
                    App.instance,
                    R.color.color_00c459
                )
            )
        }
    }

    /**
     * 更新垃圾状态
     */
    private fun updateRubbishStatus() {
        // Only reached through onRubbishScanned. Stale shows the pending size in red; fresh shows
        // the cleaned size in green.
        if (StaleCheck.isCleanStale()) {//陈旧
            val formatFileSize = AppUtils.formatFileSize(rubbishSize)
            val completeString =
                String.format(ResourceUtil.getString(R.string.main_rubbish_wait_text), formatFileSize)
            // Here only the formatted size at the start of the string is highlighted, from index 0
            // to its length.
            tvPhoneClean.setHighlightText(
                content = completeString,
                startIndex = 0,
                endIndex = formatFileSize.length,
                color = ContextCompat.getColor(App.instance, R.color.color_ff2929)
            )
        } else {

            // Same remaining-time scheme as the other states, keyed on the last clean time.
            val timeValue = TimeHelper.getValidDuration() - (System.currentTimeMillis() - AppPrefs.phoneCleanTime)
            TimeHelper.postDelayedEvent(TrackEvents.CLEAN_CHANGED, timeValue)
            val content = AppUtils.formatFileSize(AppPrefs.currentPhoneCleanSize)
            val completeString =
                String.format(ResourceUtil.getString(R.string.main_rubbish_already_text), content)
            // The cleaned-state highlight starts at index 3 and runs to the end of the string.
            tvPhoneClean.setHighlightText(
                content = completeString,
                startIndex = 3,
                endIndex = completeString.length,
                color = ContextCompat.getColor(App.instance, R.color.color_00c459)
            )
        }
    }

    /**
     * 刷新电池降温状态
     */
    private fun refreshCoolingState() {
        // Nothing is shown here; a fresh cooling only schedules COOLING_CHANGED, which redraws the
        // temperature when it fires.
        if (!StaleCheck.isCoolingStale()) {
            val timeValue = TimeHelper.getValidDuration() - (System.currentTimeMillis() - AppPrefs.batteryCoolingTime)
            TimeHelper.postDelayedEvent(TrackEvents.COOLING_CHANGED, timeValue)
        }
    }

    override fun showLoading() {
    }

    override fun hideLoading() {
    }

    override fun showError() {
    }

    /**
     * Each branch either opens a screen directly or goes through a permission check first.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.btnPowerSaving -> {//省电扫描
                onPowerSavingClick()
            }

            R.id.ivBatteryContentWhite -> {//电池
                // The battery image leads to the power detail screen, but only after usage access
                // is granted.
                checkUsageAccessPermission()
            }

            R.id.tvBatteryCooling -> {//电池降温
                onBatteryCoolingClick()
            }

            R.id.tvPhoneBoost -> {//手机加速
                EventTracker.onEvent("home_speed_click")
                startActivity(Intent(mActivity, PhoneBoostActivity::class.java))
            }

            R.id.tvExamination -> {//电池检测
                EventTracker.onEvent("home_battery_check_click")
                // Same launcher as startSavingScan, but with 3 instead of 2.
                startActivity(
                    BatteryScanActivity.launcher.newIntent(
                        mActivity,
                        3
                    )
                )
            }

            R.id.tvPhoneClean -> {//手机清理
                EventTracker.onEvent("home_clean_click")
                startActivity(Intent(mActivity, PhoneCleanActivity::class.java))
            }

            R.id.ivScrollTop -> {//滚动到顶部
                // Scrolls the scroll view back to the top.
                nsvHome.scrollTo(0, 0)
            }
        }
    }

    /**
     * Presenter callback. The config is saved to prefs and AppConfig before the video switch is
     * read.
     */
    override fun showConfig(data: Map<String, String>) {
        val json = JsonUtils.toJson(data)
        AppPrefs.appConfig = json
        AppConfig.appConfigJson = json
        val value = AppUtils.getJsonValue("moduleSwitch", "video_list")

        // Only the exact value "1" shows the video row; any other value hides it.
        if (!TextUtils.isEmpty(value) && "1" == value) {
            llKsVideo.visibility = View.VISIBLE
            loadKsVideo()
        } else {
            llKsVideo.visibility = View.GONE
        }
    }


    /**
     * 电池降温
     */
    private fun onBatteryCoolingClick() {
        // The tap is tracked before choosing between the scan and the result screen.
        EventTracker.onEvent("home_battery_cooling_click")
        // A cooling that is due leads to a new scan. Otherwise the result screen opens without
        // showing a value.
        if (StaleCheck.isCoolingStale()) {
            startActivity(Intent(mActivity, BatteryCoolingScanActivity::class.java))
        } else {
            startActivity(Intent(mActivity, BatteryCoolingAnimActivity::class.java).apply {
                // Tells the result screen not to show a value.
                putExtra("result_fg_need_show_value", false)
            })
        }
    }

    /**
     * 启动省电扫描界面
     */
    private fun startSavingScan() {
        EventTracker.onEvent("home_saving_click")
        // Opens the scan screen with 2, unlike the 3 used by the battery check button.
        startActivity(BatteryScanActivity.launcher.newIntent(mActivity, 2))
    }

    /**
     * 省电扫描
     */
    private fun onPowerSavingClick() {
        //电量大于50跳转查询耗电量
        if (batteryLevel > 50) {
            // Above 50 the consumption check opens, but only with write-settings permission.
            checkWriteSettingsPermission()
        } else {
            //启动省电扫描
            startSavingScan()
        }
    }

    /**
     * 检查权限 弹出提示框
     */
    private fun checkWriteSettingsPermission() {
        // Without write-settings permission a dialog explains it first; with it, the consumption
        // screen opens at once.
        if (!Settings.System.canWrite(App.instance)) {
            // 未授予写入系统设置权限，弹出提示对话框引导用户去设置页面授权
            DialogHelper.showHomePermissionDialog(
                mActivity!!,
                ResourceUtil.getString(R.string.home_power_detail_permission_dialog_power_title_text),
                ResourceUtil.getString(R.string.home_power_detail_permission_dialog_power_content_text),
                object : DialogHelper.DialogListener {
                    override fun onConfirm() {
                        // The package URI opens this app's own entry in the write-settings screen;
                        // the result returns under REQUEST_WRITE_SETTINGS.
                        val intent = Intent(
                            Settings.ACTION_MANAGE_WRITE_SETTINGS,
                            Uri.parse("package:" + AppUtils.getSelfPackageName(App.instance))
                        )
                        startActivityForResult(intent, REQUEST_WRITE_SETTINGS)
                    }

                    // Cancelling leaves the user on the home screen with nothing opened.
                    override fun onCancel() {

                    }

                })

        } else {
            // 已授予写入系统设置权限，跳转到耗电检查页面
            startActivity(Intent(mActivity, CheckPowerConsumptionActivity::class.java))
        }
    }

    /**
     * 检查应用使用情况权限
     */
    private fun checkUsageAccessPermission() {
        // Same dialog pattern as for write settings, but for usage access leading to the power
        // detail screen.
        val hasUsageStatsAccess = DeviceUtils.hasUsageStatsAccess(App.instance)
        if (!hasUsageStatsAccess) {
            DialogHelper.showHomePermissionDialog(
                mActivity!!,
                ResourceUtil.getString(R.string.home_power_detail_permission_dialog_title_text),
                ResourceUtil.getString(R.string.home_power_detail_permission_dialog_content_text),
                object : DialogHelper.DialogListener {
                    override fun onConfirm() {
                        // 如果没有权限，引导用户到系统设置页面授予权限
                        val intent = Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS)
                        // Usage access settings have no package URI here; the result returns under
                        // REQUEST_USAGE_ACCESS.
                        startActivityForResult(intent, REQUEST_USAGE_ACCESS);
                    }

                    override fun onCancel() {

                    }
                })
        } else {
            startActivity(Intent(mActivity, BatteryPowerDetailActivity::class.java))
        }
    }

    /**
     * resultCode is not used; each branch checks the permission again directly and moves on only
     * if it is now granted.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Returns early when the fragment is no longer attached, so no screen is started.
        if (activity == null) return
        if (requestCode == REQUEST_WRITE_SETTINGS) {
            // 写入系统设置权限结果
            if (Settings.System.canWrite(mActivity)) {
                // 用户已授予权限，跳转到耗电检查页面
                startActivity(Intent(mActivity, CheckPowerConsumptionActivity::class.java))
            }
        } else if (requestCode == REQUEST_USAGE_ACCESS) {
            val hasUsageStatsAccess = DeviceUtils.hasUsageStatsAccess(App.instance)
            if (hasUsageStatsAccess) {
                // Tracked only when access was granted from the dialog flow.
                EventTracker.onEvent("home_power_details_authority_click")
                startActivity(Intent(mActivity, BatteryPowerDetailActivity::class.java))
            }
        }
    }

    /**
     * 初始化省电动画效果
     */
    private fun initPowerSavingAnimator() {
        // The animator is kept so it can be cancelled with the view.
        powerSavingAnimator = AnimationUtils.startPulseAnimation(slPowerSaving)
    }

    /**
     * 更新充电光环
     */
    private fun updateChargingHalo(isCharging: Boolean, level: Int) {
        // Posted so the view has been laid out and its height is measured; the activity check
        // skips the work if the fragment has been detached.
        ivBatteryContentWhite.post {
            if (activity != null) {
                val totalHeight = ivBatteryContentWhite.height
                val padding =
                    DeviceUtils.getDimensionPixelOffset(R.dimen.dp_21)
                // For example, a height of 300 px minus 60 px padding gives 240; at level 50 the
                // fill is 120 px.
                val contentHeight = totalHeight - padding

                val fillHeight = (contentHeight / 100.0f * level).toInt()
                // 根据电量调整电池内容高度
                val params = ivBatteryContent.layoutParams
                params.height = fillHeight
                ivBatteryContent.layoutParams = params

                if (isCharging) {
                    ivRechargingHalo.visibility = View.VISIBLE
                    // The Timer start is guarded inside, so each charging event only updates the
                    // halo.
                    startChargingCircleTimer(fillHeight.toFloat(), level)
                }
            }
        }
    }


    /**
     * updateHalo runs on every call, even when the Timer is already running, so the halo follows
     * level changes.
     */
    private fun startChargingCircleTimer(fillHeight: Float, level: Int) {
        updateHalo(fillHeight, level)
        if (chargingTimer != null) {
            return  // 如果已经有定时器在运行，就不再开启新的
        }
        // Each tick darkens the previous circle and lights index i; i wraps after 3. Trace: tick 1
        // darkens the last child and lights 0; ticks 2 to 4 light 1 to 3; then i resets to 0 and
        // lightenedIndex to -1.
        var i = 0
        var lightenedIndex = i - 1
        val childCount = llRechargingCircle.childCount
        chargingTimer = Timer()
        val task = object : TimerTask() {
            override fun run() {
                if (lightenedIndex >= 0) {
                    setChargingCircleImage(lightenedIndex, R.drawable.ic_main_recharging_dark)
                }
                if (i == 0) {
                    setChargingCircleImage(childCount - 1, R.drawable.ic_main_recharging_dark)
                }
                setChargingCircleImage(i, R.drawable.ic_main_recharging_light)
                i++
                lightenedIndex++
                if (i > 3) {
                    i = 0
                    lightenedIndex = i - 1
                }
            }

        }
        // Runs at once and then every 500 ms on the Timer thread, which is why
        // setChargingCircleImage switches to the UI thread.
        chargingTimer?.schedule(task, 0, 500)
    }

    /**
     * TimerTask runs on the Timer thread, so view changes are handed to the UI thread. The
     * view check drops ticks that arrive after the fragment's view is gone.
     */
    private fun setChargingCircleImage(index: Int, resourceId: Int) {
        mActivity?.runOnUiThread {
            if (view != null) {
                (llRechargingCircle.getChildAt(index) as ImageView).setImageResource(resourceId)
            }
        }
    }

    /**
     * 光环流动效果
     */
    private fun startHaloAnimation(fillHeight: Float) {
        // Moves the halo up by the fill height over 1000 ms and repeats without end until
        // cancelled.
        rechargingHaloAnimator = ObjectAnimator.ofFloat(
            ivRechargingHalo, "translationY",
            0f, -fillHeight
        ).apply {
            duration = 1000
            repeatCount = ObjectAnimator.INFINITE
            start()
        }
    }

    /**
     * 更新充电光环动画
     */
    private fun updateHalo(fillHeight: Float, level: Int) {
        // An unchanged level keeps the running animation; a new level cancels it and starts one
        // matching the new fill height.
        if (lastLevel != level) {
            if (rechargingHaloAnimator?.isRunning == true) {
                rechargingHaloAnimator?.cancel()
                startHaloAnimation(fillHeight)
            } else {
                startHaloAnimation(fillHeight);
            }
        }
        lastLevel = level
    }

    /**
     * 停止充电动画
     */
    private fun stopChargingAnimations() {
        // The halo animator is cancelled and cleared only while running; a stopped one is left as
        // is.
        if (rechargingHaloAnimator != null && rechargingHaloAnimator!!.isRunning) {
            rechargingHaloAnimator!!.cancel()
            rechargingHaloAnimator = null
        }

        if (chargingTimer != null) {
            chargingTimer!!.cancel()
            chargingTimer = null
        }

        //llRechargingCircle这个有可能为空
        if(llRechargingCircle == null){
            return
        }
        // Puts every circle back to the dark image so no light is left from the last tick.
        val childCount = llRechargingCircle.childCount
        for (j in 0 until childCount) {
            val imageView = llRechargingCircle.getChildAt(j) as ImageView
            imageView.setImageResource(R.drawable.ic_main_recharging_dark)
        }
    }

    override fun onDestroyView() {
        // The animations and the Timer stop with the view; a new view starts them again.
        powerSavingAnimator?.cancel()
        stopChargingAnimations()
        // Lets the next view restart the halo on its first charging event.
        lastLevel = 0
        super.onDestroyView()
    }

    /**
     * Animations and the Timer are stopped here as well, for a fragment that leaves its activity.
     */
    override fun onDetach() {
        // Cancels again after detach; the calls are harmless when onDestroyView has already
        // cleared them.
        super.onDetach()
        // 在退出时停止动画
        powerSavingAnimator?.let {
            powerSavingAnimator?.cancel()
        }
        stopChargingAnimations()
    }

    /**
     * 观察异步任务广播
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onAppListEvent(eventTaskId: TaskIdValue) {
        // Sticky, so an APP_LIST_LOADED posted before this subscriber existed is still delivered;
        // other values are ignored.
        if (eventTaskId.value == TrackEvents.APP_LIST_LOADED) {
            onRubbishScanned()
        }
    }

    /**
     * 电池信息订阅
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onBatteryEvent(et: ModelValue) {
        // Events without battery info change nothing.
        et.batteryInfo?.let {
            bindBatteryInfo(it)
        }
    }

    /**
     * 任务事件订阅
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onTaskEvent(et: TaskIdHolder) {
        // Each value reruns the matching refresh, which may schedule the next delayed event.
        when (et.value) {
            TrackEvents.POWER_SAVING_CHANGED -> {
                refreshPowerSavingState()
            }

            TrackEvents.COOLING_CHANGED -> {
                // 降温
                refreshCoolingState()
                // Redraws the temperature from the value stored by bindBatteryInfo.
                tvTemperature.text =
                    String.format(
                        ResourceUtil.getString(R.string.main_battery_temperature_unit_text),
                        BatteryHelper.temperature
                    )
            }

            TrackEvents.BOOST_CHANGED -> {
                // 手机加速
                updateMemoryUsage()
            }

            TrackEvents.CLEAN_CHANGED -> {
                // Cleared before onRubbishScanned reloads it from prefs.
                rubbishSize = 0L
                onRubbishScanned()
            }
        }
        // Sent for every TaskIdHolder delivered here, including values no branch matches.
        CleanService.sendRefreshBroadcast(mActivity!!)
    }

    /**
     * 文件扫描完成
     */
    private fun onRubbishScanned() {
        // Reads the pending size from prefs, redraws the clean text and asks CleanService to
        // refresh.
        rubbishSize = AppPrefs.waitPhoneCleanSize
        updateRubbishStatus()
        CleanService.sendRefreshBroadcast(mActivity!!)
    }

    /**
     * 加载视频
     */
    private fun loadKsVideo() {

    }

    /**
     * 视频模块
     */
    private fun updateVideoModule() {
        // An empty value makes the presenter load config, which reaches showConfig; a non-empty
        // value other than "1" leaves the row as the layout sets it.
        val value = AppUtils.getJsonValue("moduleSwitch", "video_list")
        if (!TextUtils.isEmpty(value)) {
            if ("1" == value) {
                llKsVideo.visibility = View.VISIBLE
                loadKsVideo()
            }
        } else {
            mPresenter.loadConfig()
        }
    }

    private fun checkActivity() {
        if (activity == null) return
    }
}
