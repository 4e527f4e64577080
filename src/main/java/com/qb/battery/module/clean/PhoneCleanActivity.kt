/*
 * Runs the phone-clean flow in one frame container by swapping fragments: a scan screen first,
 * then the rubbish list when the scan fragment asks for it, then the cleaning screen. mFragment
 * records the screen on display so that the back button can decide what to do. The pending clean
 * size is read from prefs at creation and handed to both the exit dialog and the cleaning
 * fragment. The notification flag from the launch intent decides where a cancelled exit goes.
 */
package com.qb.battery.module.clean

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import app.constants.AppConfig
import app.util.AppPrefs
import app.util.DeviceUtils
import app.util.DialogHelper
import app.util.EventTracker
import com.qb.battery.R
import com.qb.battery.module.base.BaseActivity
import com.qb.battery.module.base.BasePresenter
import com.qb.battery.module.base.BaseView
import kotlin.properties.Delegates

class PhoneCleanActivity : BaseActivity<BaseView, BasePresenter<BaseView>>(), BaseView {

    private var cleanSize: Long = 0
    /**
     * Set in onCreateFollow and at each swap; reading it before the first assignment throws
     * IllegalStateException.
     */
    private var mFragment: Fragment by Delegates.notNull()
    private var fromNotification = false

    override fun createPresenter(): BasePresenter<BaseView> = BasePresenter()

    private fun showExitDialog() {
        DialogHelper.showCleanBackHint(this, cleanSize, object : DialogHelper.DialogListener {
            override fun onConfirm() {
                // Confirming the exit hint moves on to the cleaning screen with the same pending
                // size instead of leaving.
                showCleaning(cleanSize)
            }

            override fun onCancel() {
                if (fromNotification) {
                    // A launch from the notification goes on to the main screen rather than only
                    // closing this one.
                    DeviceUtils.goToMain(this@PhoneCleanActivity)
                } else {
                    finish()
                }
            }
        })
    }

    fun showCleaning(cleanSize: Long) {
        mFragment = PhoneCleaningFragment.newInstance(cleanSize)
        // The state-loss commit lets the swap run even after state is saved, but the change can be
        // lost if the activity is later restored.
        supportFragmentManager.beginTransaction().replace(R.id.frameContent, mFragment).commitAllowingStateLoss()
    }

    override fun onBackPressed() {
        // Only the rubbish list answers back, with the exit dialog. On the scan and cleaning
        // screens the press is consumed without calling super, so the activity stays.
        if (mFragment is PhoneRubbishFragment) {
            showExitDialog()
        }
    }

    override fun onCreateFollow(savedInstanceState: Bundle?) {
        // Read once here, so later changes to the pref are not seen by this screen.
        cleanSize = AppPrefs.waitPhoneCleanSize
        fromNotification = intent.getBooleanExtra(AppConfig.fromNotification, false)
        if (fromNotification) {
            // 通知栏清理入口的点击事件
            EventTracker.onEvent("notification_bar_clean_click")
        }
        mFragment = PhoneCleanScanFragment()
        supportFragmentManager.beginTransaction().replace(R.id.frameContent, mFragment).commitAllowingStateLoss()
    }

    fun showRubbishFragment() {
        mFragment = PhoneRubbishFragment()
        supportFragmentManager.beginTransaction().replace(R.id.frameContent, mFragment).commitAllowingStateLoss()
    }

    override fun getLayoutId(): Int = R.layout.activity_phone_clean

    override fun showLoading() {
    }

    override fun hideLoading() {
    }

    override fun showError() {
    }

    companion object Launcher {

        fun createIntent(context: Context?, fromNotification: Boolean) = Intent(context, PhoneCleanActivity::class.java)
                .apply {
                    putExtra(AppConfig.fromNotification, fromNotification)
                    // CLEAR_TOP reuses an instance already in the task and removes the activities
                    // above it.
                    flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                }
    }
}
