/*
 * Hosts the phone boost flow in a single frame. It opens on the scan fragment, which may call
 * showBoostingFragment to replace itself in the same container. Launch intents carry a flag for
 * whether the tap came from the notification bar, and that flag only triggers an analytics event.
 */
package com.qb.battery.module.boost.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.fragment.app.Fragment

import com.qb.battery.R
import com.qb.battery.module.base.BaseActivity
import com.qb.battery.module.base.BasePresenter
import com.qb.battery.module.base.BaseView

import app.constants.AppConfig
import app.util.EventTracker

import kotlin.properties.Delegates

/**
 * Phone boost entry page.
 */
class PhoneBoostActivity : BaseActivity<BaseView, BasePresenter<BaseView>>(), BaseView {

    private var mFragment by Delegates.notNull<Fragment>()

    companion object {
        // FLAG_ACTIVITY_CLEAR_TOP clears any activities above an existing instance of this page in
        // the task.
        fun createIntent(context: Context?, fromNotification: Boolean): Intent {
            val intent = Intent(context, PhoneBoostActivity::class.java)
            intent.putExtra(AppConfig.fromNotification, fromNotification)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            return intent
        }
    }

    override fun createPresenter() = BasePresenter<BaseView>()

    override fun showError() {
    }

    override fun showLoading() {
    }

    override fun hideLoading() {
    }

    override fun onCreateFollow(savedInstanceState: Bundle?) {
        val fromNotification = intent.getBooleanExtra(AppConfig.fromNotification, false)
        if (fromNotification) {
            EventTracker.onEvent("notification_bar_speed_click")
        }

        showScanFragment()
    }

    override fun getLayoutId() = R.layout.activity_phone_boost

    private fun showScanFragment() {
        mFragment = PhoneBoostScanFragment()
        // commitAllowingStateLoss lets the swap run even after the activity has saved its state,
        // but the swap may then not be restored.
        supportFragmentManager.beginTransaction().replace(R.id.frameContent, mFragment).commitAllowingStateLoss()
    }

    fun showBoostingFragment() {
        mFragment = PhoneBoostingFragment()
        supportFragmentManager.beginTransaction().replace(R.id.frameContent, mFragment).commitAllowingStateLoss()
    }

    /**
     * This override is empty and does not call super, so the back key neither leaves nor changes
     * this page.
     */
    override fun onBackPressed() {
    }
}
