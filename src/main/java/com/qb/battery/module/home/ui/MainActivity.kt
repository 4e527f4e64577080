/*
 * Hosts a three-page pager with a tab bar kept in step with it, checks for app updates through its
 * presenter, and exits the app on a quick double back press. Tab clicks, page swipes and
 * power-connect events all end in selectTab, which moves the pager and highlights exactly one tab.
 * Power events read and write shared AppConfig flags. The companion exposes the current instance
 * to other code.
 */
package com.qb.battery.module.home.ui

import android.Manifest
import android.annotation.SuppressLint
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager

import com.qb.battery.R
import com.qb.battery.module.base.BaseActivity
import com.qb.battery.module.home.adapter.MainPageAdapter

import app.clean.ActivityStack
import app.constants.AppConfig
import app.model.PowerConnectValue
import app.ui.showToast
import app.update.AppUpdateManager
import app.ad.entity.AppVersionEntity
import app.update.presenter.VersionPresenter
import app.update.view.VersionView
import app.util.BatteryInfo
import app.util.EventTracker
import app.util.ResourceUtil

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import kotlinx.android.synthetic.main.activity_main.*

import pub.devrel.easypermissions.EasyPermissions

class MainActivity : BaseActivity<VersionView, VersionPresenter>(), VersionView, View.OnClickListener {

    /**
     * Zero makes the first back press always show the hint, since the elapsed time is then the
     * whole clock value.
     */
    private var lastBackPressTime: Long = 0
    private var pendingRecharge = false

    private val permissions = arrayOf(
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_EXTERNAL_STORAGE
    )
    /**
     * Request code handed to EasyPermissions so its answer can be matched when the result comes
     * back.
     */
    private val RC_PERM = 1024

    /**
     * 权限申请
     */
    private fun requestStoragePermissions() {
        // Asks only when at least one of the two permissions is missing; if both are granted,
        // nothing is shown.
        if (!EasyPermissions.hasPermissions(this, *permissions)) {
            EasyPermissions.requestPermissions(
                this,
                "请允许获取以下权限，否则功能无法正常使用",
                RC_PERM, *permissions
            )
        }
    }

    override fun createPresenter(): VersionPresenter {
        return VersionPresenter()
    }

    override fun onCreateFollow(savedInstanceState: Bundle?) {
        // The companion keeps the most recently created activity until it is replaced or destroyed.
        instance = this
        checkForUpdate()

        val fragments = ArrayList<Fragment>()
        fragments.add(HomeFragment())
        fragments.add(RechargeFragment())
        fragments.add(SettingFragment())
        val adapter = MainPageAdapter(supportFragmentManager, fragments, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT)
        // With three fragments the limit is 2, so every page stays attached whichever one is
        // visible.
        vpMain.offscreenPageLimit = fragments.size - 1
        vpMain.adapter = adapter

        // Starts on the charge page when the device is already charging, otherwise on home.
        if(!BatteryInfo.isCharging){
            selectTab(0)
        }else{
            showChargePage()
        }

        vpMain.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {}

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

            // Also runs when selectTab sets the item in code, so clicks and power events pass
            // through here as well as swipes.
            override fun onPageSelected(position: Int) {
                if (position == 1) {
                    EventTracker.onEvent("nav_bar_charge_click")
                    markPendingRecharge()
                }
                selectTab(position)
            }

        })

        tvHomeTab.setOnClickListener(this)
        tvRechargeTab.setOnClickListener(this)
        clSettingTab.setOnClickListener(this)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Forwards the result so EasyPermissions can match it against RC_PERM.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_main
    }

    override fun showLoading() {
    }

    override fun hideLoading() {
    }

    override fun showError() {
    }

    override fun showVersionError(msg: String?) {
        msg?.showToast()
    }

    override fun showVersion(appVersionEntity: AppVersionEntity?) {
        // If provide returns null, the version result is dropped.
        AppUpdateManager.provide(this)?.checkUpdate(appVersionEntity, true)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cleared only when it still points here, so destroying an older activity does not wipe a
        // newer one stored in onCreateFollow.
        if (instance == this) instance = null
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        if (intent == null) return
        // A new intent with fromSplash true repeats the version check; other new intents change
        // nothing.
        val fromSplash = intent.getBooleanExtra("fromSplash", false)
        if (fromSplash) {
            checkForUpdate()
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tvHomeTab -> {
                // Tapping the tab already shown returns before any event or selection.
                if (vpMain.currentItem == 0) return
                selectTab(0)
            }
            R.id.tvRechargeTab -> {
                if (vpMain.currentItem == 1) return
                EventTracker.onEvent("nav_bar_charge_click")
                markPendingRecharge()
                selectTab(1)
            }
            R.id.clSettingTab -> {
                if (vpMain.currentItem == 2) return
                selectTab(2)
            }
        }
    }

    private fun checkForUpdate() {
        mPresenter?.checkVersion()
    }

    private fun exitApp() {
        try {
            // Notifications are cancelled before the activity stack is closed; an exception in
            // cancelAll skips the stack exit and is only printed.
            val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.cancelAll()
            ActivityStack.exitApp(true)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 拦截返回键实现再按一次退出
     */
    override fun onBackPressed() {
        // Example: a press at 10000 ms stores that time; a second press at 11500 ms (1500 ms
        // later) exits, while one at 12500 ms shows the hint again and restarts the window.
        if (System.currentTimeMillis() - lastBackPressTime < 2000) {
            exitApp()
        } else {
            ResourceUtil.getString(R.string.main_back_hint_text).showToast()
            lastBackPressTime = System.currentTimeMillis()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPowerEvent(powerEvent: PowerConnectValue) {
        // Acts only on a change from disconnected to connected as recorded in
        // AppConfig.powerConnected, so repeated connect events do not reopen the charge page.
        if (powerEvent.powerConnected) {
            if (!AppConfig.powerConnected) {
                AppConfig.powerConnected = true
                showChargePage()
                // Every event sets isFirstLaunch to true below, so this branch runs whenever the
                // flag was already true before this event, for example after any earlier power
                // event.
                if (AppConfig.isFirstLaunch) {
                    pendingRecharge = false
                    markPendingRecharge()
                }
            }
        } else {
            AppConfig.powerConnected = false
        }
        AppConfig.isFirstLaunch = true
    }

    private fun markPendingRecharge() {
        // Idempotent: repeated calls leave the flag true.
        if (!pendingRecharge) {
            pendingRecharge = true
        }
    }

    private fun showChargePage() {
        // Skips re-selecting the charge tab, but the page event is logged on every call.
        if (vpMain.currentItem != 1) {
            selectTab(1)
        }
        EventTracker.onEvent("home_charge_page")
    }

    private fun selectTab(position: Int) {
        // Positions outside 0 to 2 move the pager but leave the tab highlights unchanged.
        vpMain.currentItem = position
        when (position) {
            0 -> {
                tvHomeTab.isSelected = true
                tvRechargeTab.isSelected = false
                clSettingTab.isSelected = false

                EventTracker.onEvent("nav_bar_home_click")
            }
            // No event is logged here; callers that reach the charge page log their own.
            1 -> {
                tvHomeTab.isSelected = false
                tvRechargeTab.isSelected = true
                clSettingTab.isSelected = false
            }
            2 -> {
                tvHomeTab.isSelected = false
                tvRechargeTab.isSelected = false
                clSettingTab.isSelected = true
                EventTracker.onEvent("nav_bar_set_click")
            }
        }
    }

    companion object {
        /**
         * Holds an activity in a static field until onDestroy clears it.
         */
        @SuppressLint("StaticFieldLeak")
        private var instance: MainActivity? = null

        fun getInstance(): MainActivity? {
            return instance
        }

        /**
         * Replaces the stored instance without the identity check that onDestroy uses.
         */
        fun setInstance(instance: MainActivity?) {
            this.instance = instance
        }
    }

}
